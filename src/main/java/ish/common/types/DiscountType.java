package ish.common.types;

import ish.common.util.DisplayableExtendedEnumeration;

/**
 * How a discount is applied to a fee.
 */
public enum DiscountType implements DisplayableExtendedEnumeration {

	/**
	 * PERCENT is 0, so a discount type stored as 0 reads back as a percent discount.
	 */
	PERCENT(0, "Percent"),
	DOLLAR(1, "Dollar"),
	FEE_OVERRIDE(2, "Fee override");

	private final Integer value;
	private final String displayName;

	private DiscountType(int value, String displayName) {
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
