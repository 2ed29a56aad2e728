package ish.math;

import ish.common.util.DisplayableExtendedEnumeration;

/**
 * Rounding applied to a discounted price.
 */
public enum MoneyRounding implements DisplayableExtendedEnumeration {

	/**
	 * The numbers are stored with each discount. Keep them fixed so that existing discounts keep
	 * their rounding.
	 */
	ROUNDING_NONE(0, "No rounding"),
	ROUNDING_10C(1, "Nearest 10 cents"),
	ROUNDING_50C(2, "Nearest 50 cents"),
	ROUNDING_1D(3, "Nearest dollar");

	private final Integer value;
	private final String displayName;

	private MoneyRounding(int value, String displayName) {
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
