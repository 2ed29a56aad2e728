/*
 * Drives the header line of the attendance grid and marks every student in every session of the
 * class at once. A plain click on the label keyed MARK_EVERYTHING_ACTION opens a popup of five
 * attendance types, and each item calls setAttendanceType. Absent with reason and partial are
 * gathered into one list across all sessions. Only the first attendance is set, and an
 * AttendanceNoteController is opened on it, while the list stays available through
 * getAttendancesToUpdate. Any other type is written to each attendance directly. The direct parent
 * is the AttendanceController, which supplies the line sizes and is refreshed at the end of every
 * setAttendanceType call.
 */
package ish.oncourse.controller.attendance;

import ish.common.types.AttendanceType;
import ish.oncourse.cayenne.Attendance;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Session;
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

import org.apache.log4j.Logger;

/**
 * Controller for the header line of the attendance view. Lets the user mark all
 * students in all sessions of the class at once.
 */
public class AttendanceStudentHeaderController extends TwoViewController<CourseClass> implements MultiAttendanceController {
	private static Logger logger = Logger.getLogger(AttendanceStudentHeaderController.class);

	public static final String MARK_EVERYTHING_ACTION = "mark_everything_action";


	/**
	 * A fresh list built on each note-needing choice, so later changes to the sessions' own lists
	 * do not alter it. It is null before the first such choice.
	 */
	private List<Attendance> attendancesToUpdate;
	
	public AttendanceStudentHeaderController(ViewController parent, CayenneContext context, CourseClass record) throws IllegalStateException, NullPointerException {
		super(parent, context, record, false);
	}

	
	public boolean cancelEditRecord(boolean showDialog) {
		// Loops over a snapshot of the children, so the loop does not depend on the live list if
		// cancelling a child changes it. Children are cancelled without dialogs, and the
		// superclass call decides the result.
		ArrayList<ViewController> copy = new ArrayList<ViewController>(getChildControllers());
		for (ViewController vc : copy) {
			if (vc instanceof EditController) {
				((EditController) vc).cancelEditRecord(false);

			}
		}
		return super.cancelEditRecord(showDialog);
	}
	
	protected void init() {
		// The line view needs the AttendanceController's view lines, so the parent must be that
		// controller before init runs.
		setLineView(new AttendanceLine(false, true, this, attendanceController().getAllViewLines()));
		setViewPanel(new AttendanceDetail(this, true), "CONTROL_PANEL_NONE");
		super.init();

	}

	public String getEntityName() {
		return "";
	}

	public String getRecordDescription() {
		return null;
	}

	public AttendanceLine getLineView() {
		return (AttendanceLine) super.getLineView();
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getSource() instanceof LabelComponent) {
			LabelComponent source = (LabelComponent) evt.getSource();
			if ("newValue".equals(evt.getNewValue()) && MARK_EVERYTHING_ACTION.equals(source.getClickActionKey())) {
				PopupMenu popup = new PopupMenu(getFrame());
				
				String title = "mark ALL students in ALL sessions as...";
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
		super.propertyChange(evt);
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
		// If the class has no session list nothing is marked, but updateView below still runs.
		if(getRecord().getSessions() != null) {	
			
			if(AttendanceType.DID_NOT_ATTEND_WITH_REASON.equals(type) || AttendanceType.PARTIAL.equals(type)) {
				// these types need a note, which is then applied to all attendances of the class
				attendancesToUpdate = new ArrayList<Attendance>();
				
				// Flattens every session's attendances in session order. For example, sessions
				// holding 3, null and 2 attendances give a list of 5, and the null session is
				// skipped.
				for (Session session : getRecord().getSessions()) {
					if(session.getAttendance() != null) {
						for (Attendance a : session.getAttendance()) {
							attendancesToUpdate.add(a);
						}
					}
				}
				
				// Nothing is marked when no session has any attendance.
				if (!attendancesToUpdate.isEmpty()) {
					// The first gathered attendance, from the first session that has any, is set
					// and gets an empty note. It becomes the record the note editor opens on.
					Attendance attendance = attendancesToUpdate.get(0);
					getContext().createChildContext();
					attendance.setAttendanceType(type);
					attendance.setNote("");
					// The note editor runs in a child context and takes thisController() as its
					// parent, which exposes the full list through getAttendancesToUpdate.
					new AttendanceNoteController(thisController(), getContext().createChildContext(), attendance, true);
				}

			} else {	
				// Types without a note are applied to each attendance of each session; sessions
				// whose attendance is null are skipped.
				for (Session session:getRecord().getSessions()) {
					if(session.getAttendance() != null) {
						for(Attendance a : session.getAttendance()) {
							a.setAttendanceType(type);
						}
					}

				}
			}	
		}
		((AttendanceController)getParentController()).updateView();
	}


	/**
	 * no action on selection
	 */
	public void select() {

	}
	


	/* (non-Javadoc)
	 * @see ish.oncourse.controller.attendance.MultiAttendanceController#getAttendancesToUpdate()
	 */
	public List<Attendance> getAttendancesToUpdate() {
		// Null until a note-needing type has been chosen at least once.
		return attendancesToUpdate;
	}


	/* (non-Javadoc)
	 * @see ish.oncourse.controller.attendance.MultiAttendanceController#multipleUpdateMessage()
	 */
	public String multipleUpdateMessage() {
		return "students for all sessions";
	}

	public AttendanceController attendanceController() {
		// Unlike the per-session header cell, this controller sits directly under the
		// AttendanceController.
		return (AttendanceController) getParentController();
	}

}
