/*
 * Gives each AVETMISS reason for study the integer stored in the database and the phrase shown to
 * users. TypesUtil finds a value by either one.
 */
package ish.common.types;

import ish.common.util.DisplayableExtendedEnumeration;

/**
 * AVETMISS reason for study of an enrolment.
 */
public enum StudyReason implements DisplayableExtendedEnumeration {

	STUDY_REASON_NOT_STATED(0, "not stated"),
	STUDY_REASON_JOB(1, "to get a job"),
	STUDY_REASON_DEVELOP_BUSINESS(2, "to develop my existing business"),
	STUDY_REASON_START_BUSINESS(3, "to start my own business"),
	STUDY_REASON_CAREER_CHANGE(4, "to try for a different career"),
	STUDY_REASON_BETTER_JOB(5, "to get a better job or promotion"),
	STUDY_REASON_JOB_REQUIREMENT(6, "it was a requirement of my job"),
	STUDY_REASON_EXTRA_JOB_SKILLS(7, "I wanted extra skills for my job"),
	STUDY_REASON_FOR_ANOTHER_COURSE(8, "to get into another course of study"),
	/**
	 * The stored codes jump from 8 to 11, so a value's ordinal is not its database value and
	 * lookups must use getDatabaseValue.
	 */
	STUDY_REASON_OTHER(11, "other reasons"),
	STUDY_REASON_PERSONAL_INTEREST(12, "for personal interest or self-development");

	/**
	 * Boxed from the int constructor parameter, so it is never null.
	 */
	private final Integer value;
	private final String displayName;

	private StudyReason(int value, String displayName) {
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
