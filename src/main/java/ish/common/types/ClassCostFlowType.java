package ish.common.types;

import ish.common.util.DisplayableExtendedEnumeration;

/**
 * Direction of a class budget item.
 */
public enum ClassCostFlowType implements DisplayableExtendedEnumeration {

	/**
	 * Numbered from 0 and stored with each budget item. This DISCOUNT is separate from the
	 * repetition type DISCOUNT.
	 */
	EXPENSE(0, "Expense"),
	INCOME(1, "Income"),
	WAGES(2, "Wages"),
	DISCOUNT(3, "Discount");

	private final Integer value;
	private final String displayName;

	private ClassCostFlowType(int value, String displayName) {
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
