package ish.oncourse.controller.attendance;

import ish.oncourse.cayenne.Attendance;

import java.util.List;

/**
 * Interface for controllers which can update attendance in groups.
 * 
 */
public interface MultiAttendanceController {

	/**
	 * @return the list of the attendances which will be updated
	 */
	List<Attendance> getAttendancesToUpdate();
	
	/**
	 * The multiple update has to specify one line of text in the confirmation dialog.
	 * This is up to implementing controller to decide what will it be.
	 * 
	 * @return one line of text to show in the confirmation dialog.
	 */
	String multipleUpdateMessage();

    /**
     * Returns the attendance controller linked to this group update, alongside the attendance list
     * and confirmation message declared above.
     */
    AttendanceController attendanceController();
}
