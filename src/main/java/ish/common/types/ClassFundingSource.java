package ish.common.types;

import ish.common.util.DisplayableExtendedEnumeration;

/**
 * AVETMISS funding source of a class, enrolment or outcome, with its national AVETMISS code.
 */
public enum ClassFundingSource implements DisplayableExtendedEnumeration {

	/**
	 * The database value (0 to 7) and the AVETMISS code differ. Reports need getAvetmissCode, not
	 * getDatabaseValue.
	 */
	COMMONWEALTH_AND_STATE_GENERAL(0, "Commonwealth and state - general recurrent", "11"),
	COMMONWEALTH_SPECIFIC(1, "Commonwealth - specific purpose", "13"),
	STATE_SPECIFIC(2, "State - specific purpose", "15"),
	DOMESTIC_FULL_FEE(3, "Domestic full fee-paying client", "20"),
	INTERNATIONAL_FULL_FEE(4, "International full fee-paying client", "30"),
	INTERNATIONAL_ONSHORE(5, "International onshore client", "31"),
	INTERNATIONAL_OFFSHORE(6, "International offshore client", "32"),
	REVENUE_FROM_OTHER_TO(7, "Revenue from other registered training organisation", "80");

	private final Integer value;
	private final String displayName;
	/**
	 * Held as a String so each code keeps the exact two digits reported.
	 */
	private final String avetmissCode;

	private ClassFundingSource(int value, String displayName, String avetmissCode) {
		this.value = value;
		this.displayName = displayName;
		this.avetmissCode = avetmissCode;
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

	/**
	 * @return the two digit AVETMISS funding source code
	 */
	public String getAvetmissCode() {
		return avetmissCode;
	}
}
