package ish.common.types;

import ish.common.util.DisplayableExtendedEnumeration;

/**
 * Kind of product; the product's type attribute holds the database value.
 */
public enum ProductType implements DisplayableExtendedEnumeration {

	/**
	 * This number is kept in the product's type attribute, so renumbering would turn existing
	 * products into another kind.
	 */
	ARTICLE(1, "Article"),
	MEMBERSHIP(2, "Membership"),
	VOUCHER(3, "Voucher");

	private final Integer value;
	private final String displayName;

	private ProductType(int value, String displayName) {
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
