package ish.common.types;

import ish.common.util.DisplayableExtendedEnumeration;

/**
 * Attendance mark of a student or tutor at a session.
 */
public enum AttendanceType implements DisplayableExtendedEnumeration {

	/**
	 * UNMARKED stores 0. The stored values identify each mark, so keep them when adding or
	 * reordering marks.
	 */
	UNMARKED(0, "Not marked"),
	ATTENDED(1, "Attended"),
	DID_NOT_ATTEND_WITH_REASON(2, "Absent with reason"),
	DID_NOT_ATTEND_WITHOUT_REASON(3, "Absent without reason"),
	PARTIAL(4, "Partial attendance");

	private final Integer value;
	private final String displayName;

	private AttendanceType(int value, String displayName) {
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
