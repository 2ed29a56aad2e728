package ish.common.types;

import ish.common.util.DisplayableExtendedEnumeration;

/**
 * How the expiry of a product (voucher, membership) is set.
 */
public enum ExpiryType implements DisplayableExtendedEnumeration {

	/**
	 * The values are stored with each product, so keep them unchanged.
	 */
	DAYS(1, "Days"),
	LIFETIME(2, "Lifetime");

	private final Integer value;
	private final String displayName;

	private ExpiryType(int value, String displayName) {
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
