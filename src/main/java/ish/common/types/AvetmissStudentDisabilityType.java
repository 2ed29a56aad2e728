package ish.common.types;

import ish.common.util.DisplayableExtendedEnumeration;

/**
 * AVETMISS disability type of a student. DEFAULT_POPUP_OPTION means not stated.
 */
public enum AvetmissStudentDisabilityType implements DisplayableExtendedEnumeration {

	/**
	 * 0 stands for not stated, and NONE takes 99 instead. Because of this, the declaration order
	 * differs from the value order, and sorting by value puts NONE last.
	 */
	DEFAULT_POPUP_OPTION(0, "not stated"),
	NONE(99, "none"),
	HEARING(1, "hearing/deaf"),
	PHYSICAL(2, "physical"),
	INTELLECTUAL(3, "intellectual"),
	LEARNING(4, "learning"),
	MENTAL(5, "mental illness"),
	BRAIN_IMPAIRMENT(6, "acquired brain impairment"),
	VISION(7, "vision"),
	MEDICAL_CONDITION(8, "medical condition"),
	OTHER(9, "other");

	private final Integer value;
	private final String displayName;

	private AvetmissStudentDisabilityType(int value, String displayName) {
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
