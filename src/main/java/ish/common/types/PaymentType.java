package ish.common.types;

import ish.common.util.DisplayableExtendedEnumeration;

/**
 * Means of a payment.
 */
public enum PaymentType implements DisplayableExtendedEnumeration {

	/**
	 * These numbers are what the database stores. Keep each one fixed, and give a new type an
	 * unused number rather than reordering.
	 */
	CASH(1, "Cash"),
	CHEQUE(2, "Cheque"),
	CREDIT_CARD(3, "Credit card"),
	EFT(4, "EFT"),
	PAYPAL(5, "PayPal"),
	INTERNAL(6, "Internal"),
	CONTRA(7, "Contra"),
	OTHER(8, "Other");

	private final Integer value;
	private final String displayName;

	private PaymentType(int value, String displayName) {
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
