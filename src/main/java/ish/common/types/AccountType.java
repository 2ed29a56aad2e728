package ish.common.types;

import ish.common.util.DisplayableExtendedEnumeration;

/**
 * Type of a general ledger account. Asset and expense accounts carry debit balances, the others credit balances.
 */
public enum AccountType implements DisplayableExtendedEnumeration {

	/**
	 * The values are stored with each account. Add new types with the next free value and leave
	 * existing values as they are.
	 */
	ASSET(1, "Asset"),
	LIABILITY(2, "Liability"),
	EQUITY(3, "Equity"),
	INCOME(4, "Income"),
	EXPENSE(5, "Expense"),
	COS(6, "Cost of sale");

	private final Integer value;
	private final String displayName;

	private AccountType(int value, String displayName) {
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
