package ish.common.types;

import ish.common.util.DisplayableExtendedEnumeration;

/**
 * Status of the redemption of a voucher by a payment.
 */
public enum VoucherPaymentStatus implements DisplayableExtendedEnumeration {

	/**
	 * The values are stored as 1 and 2. Any other stored number is read back as null by
	 * TypesUtil.getEnumForDatabaseValue.
	 */
	APPROVED(1, "Approved"),
	REJECTED(2, "Rejected");

	private final Integer value;
	private final String displayName;

	private VoucherPaymentStatus(int value, String displayName) {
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
