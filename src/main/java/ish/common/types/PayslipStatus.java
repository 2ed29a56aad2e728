package ish.common.types;

import ish.common.util.DisplayableExtendedEnumeration;

/**
 * Stage of a payslip: completed, then approved, then finalised (paid).
 */
public enum PayslipStatus implements DisplayableExtendedEnumeration {

	/**
	 * The numbers follow the stages in order (completed 1, approved 2, finalised 3). They are
	 * stored, so keep them fixed.
	 */
	COMPLETED(1, "Completed"),
	APPROVED(2, "Approved"),
	FINALISED(3, "Finalised");

	private final Integer value;
	private final String displayName;

	private PayslipStatus(int value, String displayName) {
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
