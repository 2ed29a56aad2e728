package ish.oncourse.cayenne;

import ish.common.types.AttendanceType;
import ish.oncourse.cayenne.glue._TutorAttendance;
import ish.oncourse.controller.LoginController;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The attendance of a tutor (in one of his roles in the class) at a session. Approved attendances are paid.
 */
public class TutorAttendance extends _TutorAttendance {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys;

	static {
		Set<String> propkeys = new LinkedHashSet<String>(_PropertyKeys);
		// Computed keys shared with Attendance, answered in getValueForKey, not stored on the
		// record.
		propkeys.add(Attendance.ATTENDANCE_ICON);
		propkeys.add(Attendance.HAS_NOTE_PROPERTY);
		allPropertyKeys = Collections.unmodifiableSet(propkeys);
	}

	/**
	 * Transient: whether the tutor is ticked for the session in the timetable editor.
	 */
	private transient boolean isSelected = false;

	public boolean getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public Tutor getTutor() {
		return getCourseClassTutor() == null ? null : getCourseClassTutor().getTutor();
	}

	/**
	 * @return the contact of the tutor
	 */
	public Contact getContact_2() {
		return getTutor() == null ? null : getTutor().getContact();
	}

	/**
	 * Approving records the logged-in user as the approver; withdrawing the approval clears the approver.
	 */
	@Override
	public void setApproved(Boolean approved) {
		// Read before the superclass setter, since afterwards the old value is gone.
		boolean wasApproved = Boolean.TRUE.equals(getApproved());
		super.setApproved(approved);
		// Null and false both count as not approved. The approver changes only when approval flips
		// and a context exists: false to true sets the current user, true to null clears it.
		if (getObjectContext() != null && wasApproved != Boolean.TRUE.equals(approved)) {
			setApprovedByUser(wasApproved ? null : LoginController.getCurrentUser());
		}
	}

	@Override
	public Object getValueForKey(String key) {
		if (Attendance.ATTENDANCE_ICON.equals(key)) {
			return Attendance.getIconForType(getAttendanceType());
		} else if (Attendance.HAS_NOTE_PROPERTY.equals(key)) {
			return Attendance.getNoteIcon(getNote());
		}
		return super.getValueForKey(key);
	}

	@Override
	public void onEntityCreation() {
		super.onEntityCreation();
		if (getAttendanceType() == null) {
			setAttendanceType(AttendanceType.UNMARKED);
		}
		if (getApproved() == null) {
			// From null to false the approval does not flip, so no approver is recorded for a new
			// attendance.
			setApproved(Boolean.FALSE);
		}
	}
}
