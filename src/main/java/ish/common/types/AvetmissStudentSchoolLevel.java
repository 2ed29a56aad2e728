package ish.common.types;

import ish.common.util.DisplayableExtendedEnumeration;

/**
 * AVETMISS highest school level completed; the database value of a year level is the year.
 */
public enum AvetmissStudentSchoolLevel implements DisplayableExtendedEnumeration {

	DEFAULT_POPUP_OPTION(0, "not stated"),
	/**
	 * The value 2 keeps this below year 8. isValid ignores every value under 9, so these levels
	 * pass at any age.
	 */
	DID_NOT_GO_TO_SCHOOL(2, "did not go to school"),
	COMPLETED_YEAR_8_OR_BELOW(8, "year 8 or below"),
	COMPLETED_YEAR_9(9, "year 9"),
	COMPLETED_YEAR_10(10, "year 10"),
	COMPLETED_YEAR_11(11, "year 11"),
	COMPLETED_YEAR_12(12, "year 12");

	private final Integer value;
	private final String displayName;

	private AvetmissStudentSchoolLevel(int value, String displayName) {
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

	/**
	 * Checks a school level against the student's age: year 9 to 12 can only have been completed by a student aged at
	 * least the year plus 3 (for example 15 for year 12). An unknown level or an unknown (negative) age is valid.
	 */
	public static boolean isValid(AvetmissStudentSchoolLevel level, int age) {
		// Levels 0, 2 and 8 set no lower age limit, and a negative age stands for an unknown age.
		if (level == null || age < 0 || level.value < 9) {
			return true;
		}
		// For example, year 10 needs age 13 or more, so a 12 year old with year 10 is invalid.
		return age >= level.value + 3;
	}
}
