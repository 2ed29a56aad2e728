package ish.common.types;

import ish.common.util.DisplayableExtendedEnumeration;

/**
 * Kind of a qualification in the national training register.
 */
public enum QualificationType implements DisplayableExtendedEnumeration {

	/**
	 * Numbering starts at 0 here, so a stored 0 means a qualification, not an unset value. The
	 * numbers are stored and must stay fixed.
	 */
	QUALIFICATION_TYPE(0, "Qualification"),
	COURSE_TYPE(1, "Accredited course"),
	HIGHER_TYPE(2, "Higher education"),
	SKILLSET_TYPE(3, "Skill set"),
	SKILLSET_LOCAL_TYPE(4, "Local skill set");

	private final Integer value;
	private final String displayName;

	private QualificationType(int value, String displayName) {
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
