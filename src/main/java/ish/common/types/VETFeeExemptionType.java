package ish.common.types;

import ish.common.util.DisplayableExtendedEnumeration;

/**
 * AVETMISS VET fee exemption of an enrolment: Y (exempt), N (no exemption), C (concession).
 */
public enum VETFeeExemptionType implements DisplayableExtendedEnumeration {

	YES(1, "Yes (Y)"),
	N(2, "No (N)"),
	C(3, "Concession (C)");

	private final Integer value;
	private final String displayName;

	private VETFeeExemptionType(int value, String displayName) {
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
