package ish.common.types;

import ish.common.util.DisplayableExtendedEnumeration;

/**
 * AVETMISS indigenous status; the database values are the AVETMISS codes.
 */
public enum AvetmissStudentIndigenousStatus implements DisplayableExtendedEnumeration {

	/**
	 * DEFAULT_POPUP_OPTION stores 0, outside the reported codes 1 to 4.
	 */
	DEFAULT_POPUP_OPTION(0, "not stated"),
	ABORIGINAL(1, "Aboriginal"),
	TORRES(2, "Torres Strait Islander"),
	/**
	 * Both is its own code, 3. It is not a combination of 1 and 2.
	 */
	ABORIGINAL_AND_TORRES(3, "Aboriginal and Torres Strait Islander"),
	NEITHER(4, "neither");

	private final Integer value;
	private final String displayName;

	private AvetmissStudentIndigenousStatus(int value, String displayName) {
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
