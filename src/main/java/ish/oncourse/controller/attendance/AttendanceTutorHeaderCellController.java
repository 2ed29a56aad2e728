/*
 * Drives one session's tutor header cell in the attendance grid and marks all tutors of that
 * session at once. A plain click on the label keyed MARK_ALL_TUTORS_ACTION opens a popup of five
 * attendance types. Choosing one writes that type to each TutorAttendance of the session, with no
 * note editor for any type. The grid is then refreshed through the AttendanceController two levels
 * up, and the parent's percentage icon is updated. The grandparent must be an
 * AttendanceController, since both init and setAttendanceType cast to it.
 */
package ish.oncourse.controller.attendance;

import ish.common.types.AttendanceType;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.Attendance;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Session;
import ish.oncourse.cayenne.TutorAttendance;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.attendance.AttendanceTutorHeaderCell;
import ish.view.components.LabelComponent;
import ish.view.components.PopupMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

import org.apache.log4j.Logger;

/**
 * Controller for the tutor header cell of a session in the attendance view. Lets the
 * user mark all tutors of the session at once.
 */
public class AttendanceTutorHeaderCellController extends EditController<Session> {
	private static final Logger logger = Logger.getLogger(AttendanceStudentCellController.class);
	
	
	public static final String MARK_ALL_TUTORS_ACTION = "mark_all_tutors_action";
	
	public AttendanceTutorHeaderCellController(ViewController parent, CayenneContext context, Session record) throws IllegalStateException, NullPointerException {
		super(parent, context, record, false);
	}

	protected void init() {
		// attendanceController() casts the grandparent, so init fails with a ClassCastException
		// unless that controller is an AttendanceController.
		setViewPanel(new AttendanceTutorHeaderCell(this, attendanceController().getAllViewLines()));
		super.init();
	}

	public String getEntityName() {
		return Session.class.getSimpleName();
	}

	public String getRecordDescription() {
		return null;
	}
	
	public void setAttendanceType(AttendanceType type) {
		// A session whose tutor list is null is left unchanged, but the grid is still refreshed
		// below.
		if(getRecord().getSessionTutors() != null) {	
			// Absent with reason and partial are written directly here, unlike the student
			// controllers, which open a note editor for them.
			for(TutorAttendance a : getRecord().getSessionTutors()) {
				a.setAttendanceType(type);
			}
		}
		((AttendanceController) thisController().getParentController().getParentController()).updateView();
		// After the grandparent redraws the grid, this event makes the parent recalculate its
		// percentage icon.
		thisController().getParentController().fireEvent(new CustomValueChangeEvent(thisController().getParentController(),"attendance_percent_icon"));
	}	
	
	private JMenuItem getMenuItem(String text, ImageIcon icon, final AttendanceType type) {
		JMenuItem result = new JMenuItem();
    	result.setText(text);
    	result.setIcon(icon);
    	// The listener captures the chosen type, so clicking the item calls setAttendanceType with
    	// that type.
    	result.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setAttendanceType(type);
			}
		});
    	return result;
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getSource() instanceof LabelComponent) {
			LabelComponent source = (LabelComponent) evt.getSource();
				// Only a plain-click event from the label keyed MARK_ALL_TUTORS_ACTION opens the
				// popup. The first item is disabled and serves as a title, and the popup opens
				// below the label.
				if ("newValue".equals(evt.getNewValue()) && MARK_ALL_TUTORS_ACTION.equals(source.getClickActionKey())) {
					PopupMenu popup = new PopupMenu(getFrame());
					
					String title = "mark all tutors for this session as...";
					JMenuItem header = new JMenuItem(title);
					header.setEnabled(false);
					popup.add(header);
					
					popup.add(getMenuItem("Attended", Attendance.ATTENDED, AttendanceType.ATTENDED));
					popup.add(getMenuItem("Absent with reason", Attendance.ABSENT_WITH_REASON, AttendanceType.DID_NOT_ATTEND_WITH_REASON));
					popup.add(getMenuItem("Absent without reason ", Attendance.ABSENT_NO_REASON, AttendanceType.DID_NOT_ATTEND_WITHOUT_REASON));
					popup.add(getMenuItem("Partial attendance ", Attendance.PARTIAL_ATTENDANCE, AttendanceType.PARTIAL));
					popup.add(getMenuItem("Not marked ", Attendance.NOT_MARKED, AttendanceType.UNMARKED));
					popup.show(source, 0, source.getHeight());
				}
		}
			
		// Every event, popup or not, is still passed to the superclass.
		super.propertyChange(evt);
	}
	

	public AttendanceController attendanceController() {
		return (AttendanceController) getParentController().getParentController();
	}

}
