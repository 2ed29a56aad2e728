package ish.common.types;

import ish.common.util.DisplayableExtendedEnumeration;

/**
 * Where a payment, invoice or voucher was created.
 */
public enum PaymentSource implements DisplayableExtendedEnumeration {

	/**
	 * The numbers are stored in the database, so keep each one fixed; changing one would reread
	 * existing rows as another source.
	 */
	SOURCE_ONCOURSE(1, "office"),
	SOURCE_WEB(2, "website");

	private final Integer value;
	private final String displayName;

	private PaymentSource(int value, String displayName) {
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
