package ish.oncourse.cayenne;

import ish.common.types.ProductStatus;
import ish.oncourse.cayenne.glue._ProductItem;

import java.util.Set;

/**
 * An item sold of a product (a voucher, a membership, an article), on the invoice line it was sold on.
 */
public class ProductItem extends _ProductItem {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PropertyKeys;

	@Override
	public void onEntityCreation() {
		super.onEntityCreation();
		// A new item starts active unless a status was set earlier.
		if (getStatus() == null) {
			setStatus(ProductStatus.ACTIVE);
		}
	}
}
