package ish.common.types;

import ish.common.util.DisplayableExtendedEnumeration;

/**
 * Type of a credit card.
 */
public enum CreditCardType implements DisplayableExtendedEnumeration {

	/**
	 * Values start at 1 and are stored. Add new card types with the next free value.
	 */
	VISA(1, "Visa"),
	MASTERCARD(2, "MasterCard"),
	AMEX(3, "American Express"),
	DINERS(4, "Diners Club");

	private final Integer value;
	private final String displayName;

	private CreditCardType(int value, String displayName) {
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
