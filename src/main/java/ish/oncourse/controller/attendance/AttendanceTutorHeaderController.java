/*
 * Drives the header row of a class's tutor attendance grid, whose record is a CourseClass. It
 * builds the line view and detail panel in header mode, and it requires the parent to be an
 * AttendanceController. When a label whose click key is MARK_EVERYTHING_ACTION is clicked, it
 * opens a popup of five attendance types. Choosing one writes that type to every TutorAttendance
 * in every session of the class, then asks the parent to redraw. Cancelling an edit cancels each
 * child EditController before this controller's own cancel runs.
 */
package ish.oncourse.controller.attendance;

import ish.common.types.AttendanceType;
import ish.oncourse.cayenne.Attendance;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Session;
import ish.oncourse.cayenne.TutorAttendance;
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

public class AttendanceTutorHeaderController extends TwoViewController<CourseClass> {

	/**
	 * Click action key that a LabelComponent must carry to open the whole-class popup;
	 * propertyChange compares it with getClickActionKey.
	 */
	public static final String	MARK_EVERYTHING_ACTION	= "mark_everything_action";

	public AttendanceTutorHeaderController(ViewController parentController, CayenneContext context, CourseClass record)
			throws IllegalStateException, NullPointerException {
		super(parentController, context, record, false);
	}

	@Override
	protected void init() {
		// getAttendanceController casts the parent, so a parent of any other type throws
		// ClassCastException here during init.
		setLineView(new AttendanceLine(true, true, this, getAttendanceController().getAllViewLines()));
		setViewPanel(new AttendanceDetail(this, true), "CONTROL_PANEL_NONE");
		super.init();
	}

	@Override
	public boolean cancelEditRecord(boolean userCancel) {
		//iterate over a copy because cancelling a child may change the children list
		List<ViewController> children = new ArrayList<>(getChildControllers());
		// Children are cancelled with userCancel false; only this controller's own cancel receives
		// the caller's flag.
		for (ViewController child : children) {
			if (child instanceof EditController<?>) {
				EditController<?> editController = (EditController<?>) child;
				editController.cancelEditRecord(false);
			}
		}
		return super.cancelEditRecord(userCancel);
	}

	@Override
	public String getEntityName() {
		return "";
	}

	@Override
	public String getRecordDescription() {
		return null;
	}

	@Override
	public AttendanceLine getLineView() {
		return (AttendanceLine) super.getLineView();
	}

	@Override
	public void select() {
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getSource() instanceof LabelComponent) {
			LabelComponent label = (LabelComponent) evt.getSource();
			// A label reports a click by firing a change whose new value is the string "newValue";
			// any other event only reaches super.
			if ("newValue".equals(evt.getNewValue())) {
				if (MARK_EVERYTHING_ACTION.equals(label.getClickActionKey())) {
					PopupMenu popup = new PopupMenu(getFrame());
					JMenuItem header = new JMenuItem("mark ALL tutors in ALL sessions as...");
					// Disabled item that works as a title line above the five choices.
					header.setEnabled(false);
					popup.add(header);
					popup.add(getMenuItem("Attended", Attendance.ATTENDED, AttendanceType.ATTENDED));
					popup.add(getMenuItem("Absent with reason", Attendance.ABSENT_WITH_REASON, AttendanceType.DID_NOT_ATTEND_WITH_REASON));
					popup.add(getMenuItem("Absent without reason ", Attendance.ABSENT_NO_REASON, AttendanceType.DID_NOT_ATTEND_WITHOUT_REASON));
					popup.add(getMenuItem("Partial attendance ", Attendance.PARTIAL_ATTENDANCE, AttendanceType.PARTIAL));
					popup.add(getMenuItem("Not marked ", Attendance.NOT_MARKED, AttendanceType.UNMARKED));
					popup.show(label, 0, label.getHeight());
				}
			}
		}

		// Runs for every event, including the click that opened the popup.
		super.propertyChange(evt);
	}

	/**
	 * The listener captures type, so the "Absent with reason" item calls
	 * setAttendanceType(DID_NOT_ATTEND_WITH_REASON).
	 */
	private JMenuItem getMenuItem(String label, ImageIcon icon, final AttendanceType type) {
		JMenuItem result = new JMenuItem();
		result.setText(label);
		result.setIcon(icon);
		result.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent ignore) {
				setAttendanceType(type);
			}
		});
		return result;
	}

	public void setAttendanceType(final AttendanceType type) {
		// A class with no sessions, or sessions without tutors, changes nothing but still triggers
		// the parent redraw below.
		if (getRecord().getSessions() != null) {
			for (Session sesh : getRecord().getSessions()) {
				if (sesh.getSessionTutors() != null) {
					for (TutorAttendance attendance : sesh.getSessionTutors()) {
						// Only the records in this controller's context change; nothing is
						// committed here.
						attendance.setAttendanceType(type);
					}
				}
			}
		}
		((AttendanceController) getParentController()).updateView();
	}

	public AttendanceController getAttendanceController() {
		return (AttendanceController) getParentController();
	}
}
