package ish.common.types;

import ish.common.util.DisplayableExtendedEnumeration;

/**
 * AVETMISS labour force status; the database values 1 to 8 are the AVETMISS codes.
 */
public enum AvetmissStudentLabourStatus implements DisplayableExtendedEnumeration {

	/**
	 * DEFAULT_POPUP_OPTION stores 0, outside the codes 1 to 8, and shows as not stated. The other
	 * values are reported as they are, so keep them.
	 */
	DEFAULT_POPUP_OPTION(0, "not stated"),
	FULL_TIME(1, "full-time employee"),
	PART_TIME(2, "part-time employee"),
	SELF_EMPLOYED(3, "self-employed, not employing others"),
	EMPLOYER(4, "employer"),
	UNPAID_FAMILY_WORKER(5, "employed - unpaid worker in family business"),
	UNEMPLOYED_SEEKING_FULL_TIME(6, "unemployed - seeking full-time work"),
	UNEMPLOYED_SEEKING_PART_TIME(7, "unemployed - seeking part-time work"),
	UNEMPLOYED_NOT_SEEKING(8, "not employed - not seeking employment");

	private final Integer value;
	private final String displayName;

	private AvetmissStudentLabourStatus(int value, String displayName) {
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
