package ish.common.types;

import ish.common.util.DisplayableExtendedEnumeration;

/**
 * Status of a sold product item (voucher, membership, article).
 */
public enum ProductStatus implements DisplayableExtendedEnumeration {

	/**
	 * The numbers are stored with each sold item, so renumbering would change the status of
	 * existing items.
	 */
	ACTIVE(1, "Active"),
	CANCELLED(2, "Cancelled"),
	REDEEMED(3, "Redeemed");

	private final Integer value;
	private final String displayName;

	private ProductStatus(int value, String displayName) {
		this.value = value;
		this.displayName = displayName;
	}

	@Override
	public Integer getDatabaseValue() {
		return value;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Returns the display name, so lists and choice maps show this value by its name.
	 */
	@Override
	public String toString() {
		return displayName;
	}
}
