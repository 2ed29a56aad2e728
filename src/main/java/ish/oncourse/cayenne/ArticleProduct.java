/*
 * An article product entity that merges its property keys with those of Product and defaults its
 * product type to article on creation.
 */
package ish.oncourse.cayenne;

import ish.common.types.ProductType;
import ish.oncourse.cayenne.glue._ArticleProduct;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An article (goods) for sale, with its weight.
 */
public class ArticleProduct extends _ArticleProduct {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys;

	static {
		// Its own keys come first; the linked set keeps that order and drops keys that Product
		// repeats.
		Set<String> propkeys = new LinkedHashSet<String>(_PropertyKeys);
		propkeys.addAll(Product.allPropertyKeys);
		allPropertyKeys = Collections.unmodifiableSet(propkeys);
	}

	@Override
	public void onEntityCreation() {
		super.onEntityCreation();
		if (getType() == null) {
			setType(ProductType.ARTICLE.getDatabaseValue());
		}
	}
}
