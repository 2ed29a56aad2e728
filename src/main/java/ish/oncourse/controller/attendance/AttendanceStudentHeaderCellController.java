/*
 * Drives one session's student header cell in the attendance grid. A plain click on the label
 * whose click-action key is MARK_ALL_STUDENTS_ACTION opens a popup of five attendance types, and
 * choosing one applies that type to every attendance of the session. Absent with reason and
 * partial need a note, so for those only the first attendance is set and an
 * AttendanceNoteController is opened on it. The whole list is kept in attendancesToUpdate and
 * exposed through the MultiAttendanceController methods. The grandparent controller must be an
 * AttendanceController: it sizes the cell and is refreshed after a bulk change.
 */
package ish.oncourse.controller.attendance;

import ish.common.types.AttendanceType;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.Attendance;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Session;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.qe.TwoViewController;
import ish.oncourse.view.attendance.AttendanceDetail;
import ish.oncourse.view.attendance.AttendanceHeaderCell;
import ish.view.components.LabelComponent;
import ish.view.components.PopupMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

import org.apache.log4j.Logger;

/**
 * Controller for the header cell of a session in the attendance view. Lets the user
 * mark all students of the session at once.
 */
public class AttendanceStudentHeaderCellController extends TwoViewController<Session> implements MultiAttendanceController {
	private static final Logger logger = Logger.getLogger(AttendanceStudentCellController.class);
	
	
	public static final String MARK_ALL_STUDENTS = "mark_all_students";
	/**
	 * Compared with the clicked label's click-action key in propertyChange; only a label carrying
	 * this key opens the mark-all popup.
	 */
	public static final String MARK_ALL_STUDENTS_ACTION = "mark_all_students_action";

	/**
	 * Set only when a note-needing type is chosen, and null before that. It holds the session's
	 * own list from getAttendance, not a copy made here.
	 */
	private List<Attendance> attendancesToUpdate;
	
	public AttendanceStudentHeaderCellController(ViewController parent, CayenneContext context, Session record) throws IllegalStateException, NullPointerException {
		super(parent, context, record, false);
	}

	protected void init() {
		// attendanceController() casts the grandparent, so it must already be an
		// AttendanceController when init runs, or a ClassCastException follows.
		setLineView(new AttendanceHeaderCell(this, attendanceController().getAllViewLines()));
		setViewPanel(new AttendanceDetail(this, true), "CONTROL_PANEL_NONE");
		super.init();
	}

	public boolean cancelEditRecord(boolean showDialog) {
		// Child edit controllers are cancelled with showDialog false, so only the superclass call
		// below may prompt the user and decide the result.
		for (ViewController vc : getChildControllers()) {
			if( vc instanceof EditController) {
				((EditController)vc).cancelEditRecord(false);
				
			}
		}
		return super.cancelEditRecord(showDialog);
	}	
	
	public String getEntityName() {
		return Session.class.getSimpleName();
	}

	public String getRecordDescription() {
		return null;
	}
	
	public AttendanceHeaderCell getLineView() {
		return (AttendanceHeaderCell)super.getLineView();
	}

	/**
	 * no action on selection
	 */
	public void select() {
	}
	
	public void setAttendanceType(AttendanceType type) {
		// Returns with nothing changed when the session has no attendance, which also keeps get(0)
		// below from throwing on an empty list.
		List<Attendance> attendances =getRecord().getAttendance();
		if (attendances == null || attendances.isEmpty()) {
			return;
		}
		
		if(AttendanceType.DID_NOT_ATTEND_WITH_REASON.equals(type) || AttendanceType.PARTIAL.equals(type)) {
			// these types need a note, which is then applied to all attendances of the session
			attendancesToUpdate = attendances;
			// The first attendance gets the type and an empty note and becomes the record the note
			// editor opens on. The editor runs in a child context and takes thisController() as
			// its parent, so it can reach the full list through getAttendancesToUpdate. The view
			// is not refreshed in this branch.
			Attendance attendance = attendances.get(0);
			CayenneContext context = getContext().createChildContext();
			attendance.setAttendanceType(type);
			attendance.setNote("");
			new AttendanceNoteController(thisController(), context, attendance, true);
		} else {	
			if(getRecord().getAttendance() != null) {
				for(Attendance a : attendances) {
					a.setAttendanceType(type);
				}
			}
			
			((AttendanceController) thisController().getParentController().getParentController()).updateView();
			thisController().getParentController().fireEvent(new CustomValueChangeEvent(thisController().getParentController(),"attendance_percent_icon"));
		}
	}
	
	
	
	private JMenuItem getMenuItem(String text, ImageIcon icon, final AttendanceType type) {
		// Each item captures its own type in the listener; for example, the "Partial attendance"
		// item calls setAttendanceType(AttendanceType.PARTIAL) and so takes the note path.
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
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getSource() instanceof LabelComponent) {
			LabelComponent source = (LabelComponent) evt.getSource();
			// Only events whose new value is "newValue" open the popup; any other label event goes
			// straight to the superclass.
			if ("newValue".equals(evt.getNewValue()) && MARK_ALL_STUDENTS_ACTION.equals(source.getClickActionKey() )) {
				PopupMenu popup = new PopupMenu(getFrame());
				
				String title = "mark all students for this session as...";
				// The first item is disabled, so it serves only as a title and cannot be chosen.
				JMenuItem header = new JMenuItem(title);
				header.setEnabled(false);
				popup.add(header);
				
				popup.add(getMenuItem("Attended", Attendance.ATTENDED, AttendanceType.ATTENDED));
				popup.add(getMenuItem("Absent with reason", Attendance.ABSENT_WITH_REASON, AttendanceType.DID_NOT_ATTEND_WITH_REASON));
				popup.add(getMenuItem("Absent without reason ", Attendance.ABSENT_NO_REASON, AttendanceType.DID_NOT_ATTEND_WITHOUT_REASON));
				popup.add(getMenuItem("Partial attendance ", Attendance.PARTIAL_ATTENDANCE, AttendanceType.PARTIAL));
				popup.add(getMenuItem("Not marked ", Attendance.NOT_MARKED, AttendanceType.UNMARKED));
				// The popup opens with its top-left at the label's bottom-left corner (x 0, y
				// equal to the label height).
				popup.show(source, 0, source.getHeight());
			}
		}
		// Runs for every event, including ones that opened the popup, so the superclass still
		// handles them.
		super.propertyChange(evt);
	}

	/* (non-Javadoc)
	 * @see ish.oncourse.controller.attendance.MultiAttendanceController#getAttendancesToUpdate()
	 */
	public List<Attendance> getAttendancesToUpdate() {
		// Null until setAttendanceType has taken the note path at least once.
		return attendancesToUpdate;
	}

	/* (non-Javadoc)
	 * @see ish.oncourse.controller.attendance.MultiAttendanceController#multipleUpdateMessage()
	 */
	public String multipleUpdateMessage() {
		return "students for this session";
	}

	public AttendanceController attendanceController() {
		// The cell sits two levels below the AttendanceController: its parent is the line
		// controller.
		return (AttendanceController) getParentController().getParentController();
	}

}
