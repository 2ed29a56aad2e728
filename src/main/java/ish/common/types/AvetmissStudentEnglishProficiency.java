package ish.common.types;

import ish.common.util.DisplayableExtendedEnumeration;

/**
 * AVETMISS proficiency in spoken English; the database values are the AVETMISS codes.
 */
public enum AvetmissStudentEnglishProficiency implements DisplayableExtendedEnumeration {

	/**
	 * DEFAULT_POPUP_OPTION stores 0 and shows as not stated. The other values are the codes
	 * reported, so they must stay as they are.
	 */
	DEFAULT_POPUP_OPTION(0, "not stated"),
	VERY_WELL(1, "very well"),
	WELL(2, "well"),
	NOT_WELL(3, "not well"),
	NOT_AT_ALL(4, "not at all");

	private final Integer value;
	private final String displayName;

	private AvetmissStudentEnglishProficiency(int value, String displayName) {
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
