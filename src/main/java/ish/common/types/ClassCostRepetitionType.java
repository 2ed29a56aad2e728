package ish.common.types;

import ish.common.util.DisplayableExtendedEnumeration;

/**
 * How a class budget item or pay rate is counted, e.g. '$10 per student @ 5 students'.
 */
public enum ClassCostRepetitionType implements DisplayableExtendedEnumeration {

	/**
	 * The unit names label a count in text, e.g. '$10 per student @ 5 students' uses the plural
	 * name.
	 */
	FIXED(1, "fixed", "item", "items"),
	PER_SESSION(2, "per session", "session", "sessions"),
	PER_ENROLMENT(3, "per student", "student", "students"),
	/**
	 * The only type whose count is entered by hand. ClassCostUtil keeps that count and derives
	 * every other count from the class.
	 */
	PER_UNIT(4, "per unit", "unit", "units"),
	DISCOUNT(5, "discount", "discount", "discounts"),
	PER_TIMETABLED_HOUR(6, "per timetabled hour", "hour", "hours"),
	/**
	 * Counted as timetabled hours times budgeted places. For example, 10 hours with 12 places is
	 * 120 units.
	 */
	PER_STUDENT_CONTACT_HOUR(7, "per student contact hour", "student contact hour", "student contact hours");

	private final Integer value;
	private final String displayName;
	private final String singularUnitName;
	private final String multipleUnitsName;

	private ClassCostRepetitionType(int value, String displayName, String singularUnitName, String multipleUnitsName) {
		this.value = value;
		this.displayName = displayName;
		this.singularUnitName = singularUnitName;
		this.multipleUnitsName = multipleUnitsName;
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
	 * @return the name of one unit counted, e.g. "student"
	 */
	public String getSingularUnitName() {
		return singularUnitName;
	}

	/**
	 * @return the name of several units counted, e.g. "students"
	 */
	public String getMultipleUnitsName() {
		return multipleUnitsName;
	}
}
