/*
 * An article entity whose only added behaviour is defaulting its product type when it is created.
 */
package ish.oncourse.cayenne;

import ish.common.types.ProductType;
import ish.oncourse.cayenne.glue._Article;

import java.util.Set;

/**
 * An article (goods) sold.
 */
public class Article extends _Article {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PropertyKeys;

	@Override
	public void onEntityCreation() {
		super.onEntityCreation();
		// A type already set is kept; only a null one is filled.
		if (getType() == null) {
			setType(ProductType.ARTICLE.getDatabaseValue());
		}
	}
}
