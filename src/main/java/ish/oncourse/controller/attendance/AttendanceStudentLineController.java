/*
 * Drives one enrolment's line in the attendance grid and marks all sessions of that student at
 * once. A plain click on the label keyed MARK_ALL_SESSIONS opens a popup of five attendance types.
 * Each item calls setAttendanceType, which either writes the type to each of the enrolment's
 * attendances or, for absent with reason and partial, opens an AttendanceNoteController on the
 * first attendance. In that case the whole list is kept for getAttendancesToUpdate. updateView
 * refreshes the student cell controllers below this line and then the line itself. The direct
 * parent is the AttendanceController.
 */
package ish.oncourse.controller.attendance;

import ish.common.types.AttendanceType;
import ish.oncourse.cayenne.Attendance;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.qe.TwoViewController;
import ish.oncourse.view.attendance.AttendanceDetail;
import ish.oncourse.view.attendance.AttendanceLine;
import ish.view.components.LabelComponent;
import ish.view.components.PopupMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

/**
 * Controller for the line of one enrolment in the attendance view. Lets the user
 * mark all sessions of the student at once.
 */
public class AttendanceStudentLineController extends TwoViewController<Enrolment> implements MultiAttendanceController{

	
	public static final String MARK_ALL_SESSIONS = "mark_all_sessions";

	/**
	 * Holds the enrolment's own attendance list, taken straight from getAttendances, only after a
	 * note-needing type is chosen. It is null before that.
	 */
	private List<Attendance> attendancesToUpdate;

	public AttendanceStudentLineController(ViewController parent, CayenneContext context,Enrolment record) throws IllegalStateException, NullPointerException {
		super(parent, context, record, false);
	}


	public boolean cancelEditRecord(boolean showDialog) {
		// Loops over a snapshot of the children, so cancelling one does not disturb the loop if
		// the child list changes. Children are cancelled without dialogs, and the superclass
		// decides the result.
		ArrayList<ViewController> copy = new ArrayList<ViewController>(getChildControllers());
		for (ViewController vc : copy) {
			if (vc instanceof EditController) {
				((EditController) vc).cancelEditRecord(false);

			}
		}
		return super.cancelEditRecord(showDialog);
	}
	
	protected void init() {
		setLineView(new AttendanceLine(this, attendanceController().getAllViewLines()));
		
		// Passing false marks this detail as a student line; the two header controllers pass true.
		setViewPanel(new AttendanceDetail(this, false), "CONTROL_PANEL_NONE");
		super.init();
	}
	
	public String getEntityName() {
		return Enrolment.class.getSimpleName();
	}
	
	public String getRecordDescription() {
		return null;
	}
	
	public AttendanceLine getLineView() {
		return (AttendanceLine)super.getLineView();
	}
	
	public void select() {
		
	}
	private JMenuItem getMenuItem(String text, ImageIcon icon, final AttendanceType type) {
		JMenuItem result = new JMenuItem();
    	result.setText(text);
    	result.setIcon(icon);
    	result.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setAttendanceType(type);
			}
		});
    	return result;
	}

	public void setAttendanceType(AttendanceType type) {
		// Picks between the note path and direct writing. For example, PARTIAL goes to the note
		// path, while ATTENDED is written to every attendance.
		if(AttendanceType.DID_NOT_ATTEND_WITH_REASON.equals(type) || AttendanceType.PARTIAL.equals(type)) {
			// these types need a note, which is then applied to all attendances of the enrolment
			attendancesToUpdate = getRecord().getAttendances();
			// nothing is marked when the class has no sessions
			if (attendancesToUpdate.isEmpty()) {
				// With no attendances the method returns before updateView, so nothing is marked
				// or redrawn.
				return;
			}
			// The first attendance gets the type and an empty note and becomes the record the note
			// editor opens on. The editor runs in a child context and takes thisController() as
			// its parent.
			Attendance attendance = attendancesToUpdate.get(0);
			CayenneContext context = getContext().createChildContext();
			attendance.setAttendanceType(type);
			attendance.setNote("");
			new AttendanceNoteController(thisController(), context, attendance, true);
		} else {		
			for (Attendance a : getRecord().getAttendances()) {
				a.setAttendanceType(type);
			}
		}
		
		// Redraws the whole grid after the choice, in both branches.
		attendanceController().updateView();
	}	
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only "newValue" events are checked for the popup; all events still reach the superclass
		// below.
		if ("newValue".equals(evt.getNewValue())) {
			if (evt.getSource() instanceof LabelComponent) {
				LabelComponent source = (LabelComponent) evt.getSource();
				if (MARK_ALL_SESSIONS.equals(source.getClickActionKey() )) {
					PopupMenu popup = new PopupMenu(getFrame());
				
					String title = "mark all sessions for this student as...";
					// A disabled first item serves as the popup title.
					JMenuItem header = new JMenuItem(title);
					header.setEnabled(false);
					popup.add(header);
					
					popup.add(getMenuItem("Attended", Attendance.ATTENDED, AttendanceType.ATTENDED));
					popup.add(getMenuItem("Absent with reason", Attendance.ABSENT_WITH_REASON, AttendanceType.DID_NOT_ATTEND_WITH_REASON));
					popup.add(getMenuItem("Absent without reason ", Attendance.ABSENT_NO_REASON, AttendanceType.DID_NOT_ATTEND_WITHOUT_REASON));
					popup.add(getMenuItem("Partial attendance ", Attendance.PARTIAL_ATTENDANCE, AttendanceType.PARTIAL));
					popup.add(getMenuItem("Not marked ", Attendance.NOT_MARKED, AttendanceType.UNMARKED));
					popup.add(new JSeparator());
					// Opens below the label, at x 0 and y equal to the label height.
					popup.show(source, 0, source.getHeight());
				}
			}
		}
		super.propertyChange(evt);
	}
	
	public void updateView() {
		// Each child AttendanceStudentCellController redraws its own cell first, then this line
		// refreshes its own components. Other child types are left alone.
		if (getChildControllers() != null) {
			for (ViewController vc : getChildControllers()) {
				if (vc instanceof AttendanceStudentCellController) {
					AttendanceStudentCellController acc = (AttendanceStudentCellController) vc;
					acc.refreshCustomComponents();
				}
			}
		}	
		refreshCustomComponents();
	}


	/* (non-Javadoc)
	 * @see ish.oncourse.controller.attendance.MultiAttendanceController#getAttendancesToUpdate()
	 */
	public List<Attendance> getAttendancesToUpdate() {
		return attendancesToUpdate;
	}


	/* (non-Javadoc)
	 * @see ish.oncourse.controller.attendance.MultiAttendanceController#multipleUpdateMessage()
	 */
	public String multipleUpdateMessage() {
		return "students for all sessions";
	}

	public AttendanceController attendanceController() {
		// The line sits directly under the AttendanceController.
		return (AttendanceController) super.getParentController();
	}


}
