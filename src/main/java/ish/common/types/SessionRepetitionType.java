package ish.common.types;

import ish.common.util.DisplayableExtendedEnumeration;

/**
 * Repetition of sessions and unavailable rules. The database value of a regular repetition is the java.util.Calendar field it steps; NONE and CUSTOM are negative.
 */
public enum SessionRepetitionType implements DisplayableExtendedEnumeration {

	/**
	 * Example: 11 is Calendar.HOUR_OF_DAY, 5 DAY_OF_MONTH, 3 WEEK_OF_YEAR, 2 MONTH and 1 YEAR. The
	 * negative values cannot clash with any Calendar field.
	 */
	NONE_CHOICE(-1, "none"),
	HOUR_CHOICE(11, "hour"),
	DAY_CHOICE(5, "day"),
	WEEK_CHOICE(3, "week"),
	MONTH_CHOICE(2, "month"),
	YEAR_CHOICE(1, "year"),
	CUSTOM_CHOICE(-2, "custom");

	private final Integer value;
	private final String displayName;

	private SessionRepetitionType(int value, String displayName) {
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
