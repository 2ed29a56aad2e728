/*
 * Drives one tutor's row in the class attendance grid, whose record is a CourseClassTutor. It
 * builds a non-header line view and detail panel, using the view lines of the AttendanceController
 * parent. Clicking a label keyed MARK_ALL_SESSIONS opens a popup of five attendance types. The
 * chosen type is passed to each child AttendanceTutorCellController, so every session cell in the
 * row gets it. updateView refreshes those cells and then the row itself.
 */
package ish.oncourse.controller.attendance;

import ish.common.types.AttendanceType;
import ish.oncourse.cayenne.Attendance;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.CourseClassTutor;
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

public class AttendanceTutorLineController extends TwoViewController<CourseClassTutor> {

	/**
	 * Click action key a LabelComponent must carry to open this row's popup.
	 */
	public static final String	MARK_ALL_SESSIONS	= "mark_all_sessions";

	public AttendanceTutorLineController(ViewController parentController, CayenneContext context, CourseClassTutor record) throws IllegalStateException,
			NullPointerException {
		super(parentController, context, record, false);
	}

	@Override
	public boolean cancelEditRecord(boolean userCancel) {
		//iterate over a copy because cancelling a child may change the children list
		List<ViewController> children = new ArrayList<>(getChildControllers());
		// Each child edit controller is cancelled with userCancel false; only the row's own
		// cancel, through super, gets the caller's flag.
		for (ViewController child : children) {
			if (child instanceof EditController<?>) {
				EditController<?> editController = (EditController<?>) child;
				editController.cancelEditRecord(false);
			}
		}
		return super.cancelEditRecord(userCancel);
	}

	@Override
	protected void init() {
		// getParentController is the overridden version below, so the view lines come from the
		// AttendanceController parent.
		setLineView(new AttendanceLine(true, false, this, getParentController().getAllViewLines()));
		setViewPanel(new AttendanceDetail(this, false), "CONTROL_PANEL_NONE");
		super.init();
	}

	@Override
	public String getEntityName() {
		return "CourseClassTutor";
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

	public void updateView() {
		// Cell controllers are refreshed first and the row's own components afterwards; children
		// of other types are skipped.
		if (getChildControllers() != null) {
			for (ViewController vc : getChildControllers()) {
				if (vc instanceof AttendanceTutorCellController) {
					AttendanceTutorCellController acc = (AttendanceTutorCellController) vc;
					acc.refreshCustomComponents();
				}
			}
		}
		refreshCustomComponents();
	}

	private JMenuItem getMenuItem(String label, ImageIcon icon, final AttendanceType type) {
		JMenuItem result = new JMenuItem();
		result.setText(label);
		result.setIcon(icon);
		result.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent ignore) {
				// Only AttendanceTutorCellController children receive the type, so each cell
				// applies it to its own session's record.
				for (ViewController child : getChildControllers()) {
					if (child instanceof AttendanceTutorCellController) {
						AttendanceTutorCellController controller = (AttendanceTutorCellController) child;
						controller.setAttendanceType(type);
					}
				}
			}
		});
		return result;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// The string test comes first, and instanceof guards the cast, so events from other
		// sources go straight to super.
		if ("newValue".equals(evt.getNewValue()) && evt.getSource() instanceof LabelComponent) {
			LabelComponent label = (LabelComponent) evt.getSource();
			if (MARK_ALL_SESSIONS.equals(label.getClickActionKey())) {
				PopupMenu popup = new PopupMenu(getFrame());

				// Disabled item that works as a title line for the menu.
				JMenuItem header = new JMenuItem("mark all sessions for this tutor as...");
				header.setEnabled(false);
				popup.add(header);

				popup.add(getMenuItem("Attended", Attendance.ATTENDED, AttendanceType.ATTENDED));
				popup.add(getMenuItem("Absent with reason", Attendance.ABSENT_WITH_REASON, AttendanceType.DID_NOT_ATTEND_WITH_REASON));
				popup.add(getMenuItem("Absent without reason ", Attendance.ABSENT_NO_REASON, AttendanceType.DID_NOT_ATTEND_WITHOUT_REASON));
				popup.add(getMenuItem("Partial attendance ", Attendance.PARTIAL_ATTENDANCE, AttendanceType.PARTIAL));
				popup.add(getMenuItem("Not marked ", Attendance.NOT_MARKED, AttendanceType.UNMARKED));
				// Separator placed after the last choice, before the menu is shown under the
				// label.
				popup.add(new JSeparator());
				popup.show(label, 0, label.getHeight());
			}
		}

		super.propertyChange(evt);
	}

	@Override
	public AttendanceController getParentController() {
		return (AttendanceController) super.getParentController();
	}
}
