package ish.common.types;

import ish.common.util.DisplayableExtendedEnumeration;

/**
 * The kind of record a general ledger transaction was created from (the transaction's table name).
 */
public enum AccountTransactionType implements DisplayableExtendedEnumeration {

	/**
	 * The database values are stored with each transaction. Changing or reusing one changes what
	 * existing transactions are recorded as.
	 */
	INVOICE_LINE(1, "Invoice line"),
	PAYMENT_IN_LINE(2, "Payment in line"),
	PAYMENT_OUT_LINE(3, "Payment out line"),
	JOURNAL(4, "Journal");

	private final Integer value;
	private final String displayName;

	private AccountTransactionType(int value, String displayName) {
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
