/*
 * Edits one TutorAttendance, meaning one tutor in one session, in a dialog. init gives a missing
 * type the value UNMARKED, installs the AttendanceTutorNote view and pushes the computed tutor
 * name and session time. It also sends rights of 0 for the previous and next controls and relabels
 * the minutes field. A label keyed CHANGE_TUTOR_ATTENDANCE_ACTION opens a popup that sets the type
 * and refreshes the dependent fields. Changing the payable minutes clears approval. Commit pushes
 * changes to the parent context and closes, and cancel rolls back locally. After every action the
 * grandparent row controller is asked to redraw.
 */
package ish.oncourse.controller.attendance;

import ish.common.types.AttendanceType;
import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.Attendance;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.TutorAttendance;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.attendance.AttendanceTutorNote;
import ish.util.DurationFormatter;
import ish.view.components.LabelComponent;
import ish.view.components.PopupMenu;
import ish.view.components.ProgressComponent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.text.SimpleDateFormat;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.text.DefaultFormatter;

import org.apache.log4j.Logger;

public class AttendanceTutorNoteController extends EditController<TutorAttendance> {

	private final static Logger	logger						= Logger.getLogger(AttendanceTutorNoteController.class);

	/**
	 * Click action key that opens the per-tutor attendance popup.
	 */
	public static String CHANGE_TUTOR_ATTENDANCE_ACTION = "tutor_note_change_attendance";
	/**
	 * Computed key: getValueForKey builds the session time text, and getFormatterForKey gives it a
	 * plain formatter.
	 */
	public static final String	START_DATETIME				= "session_startdatetime";
	/**
	 * Computed key resolved to the tutor contact's name.
	 */
	public static final String	TUTOR_NAME					= "tutor_name";

	public AttendanceTutorNoteController(ViewController parentController, CayenneContext context, TutorAttendance record, boolean isModal)
			throws IllegalStateException, NullPointerException {
		super(parentController, context, record, isModal);
	}

	@Override
	protected void init() {
		// Gives the record a type before the view binds, so an unmarked attendance shows as
		// UNMARKED; opening the dialog therefore modifies the record.
		if (getRecord().getAttendanceType() == null) {
			getRecord().setAttendanceType(AttendanceType.UNMARKED);
		}

		setViewPanel(new AttendanceTutorNote(this), "CONTROL_PANEL_EDIT");
		super.init();

		// Fired after super.init, once the view exists, so the computed name and time values get
		// displayed.
		thisController().fireEvent(new CustomValueChangeEvent(thisController(), START_DATETIME));
		thisController().fireEvent(new CustomValueChangeEvent(thisController(), TUTOR_NAME));

		fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_PREV_PROPERTY", 0));
		fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_NEXT_PROPERTY", 0));

		// Sets whether the minutes field can be edited before the field is relabelled as payable
		// time.
		updateView();
		fireEvent(new CustomPropertyChangeEvent(this, "durationMinutes", "label_changed", "Payable time (minutes)"));
	}

	@Override
	public String getPreferenceIdentifier() {
		return "attendance_tutor_note_edit";
	}

	@Override
	public void setFrameTitle(ViewController parentController) {
		getFrame().setTitle("Tutor Attendance");
	}

	@Override
	public DefaultFormatter getFormatterForKey(String key) {
		if (TUTOR_NAME.equals(key) || START_DATETIME.equals(key))
			return new ish.util.DefaultFormatter();
		// Shows the session duration using the minutes pattern.
		if ("session.durationProperty".equals(key))
			return new DurationFormatter("m'min'");
		return super.getFormatterForKey(key);
	}

	@Override
	public String getEntityName() {
		return "SessionCourseClassTutor";
	}

	@Override
	public String getRecordDescription() {
		return "Tutor Attendance Note";
	}

	@Override
	public boolean commitChanges(boolean disposeFrameAfterCommit, ProgressComponent progressComponent) {
		// Changes go only to the parent context and the dialog always closes; the method returns
		// true in every case.
		getContext().commitChangesToParent();
		dispose();
		return true;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// The grandparent must be an AttendanceTutorLineController; its row and cells are redrawn
		// after each action so they show the edited record.
		super.actionPerformed(event);
		((AttendanceTutorLineController) getParentController().getParentController()).updateView();
	}

	public void setAttendanceType(final AttendanceType type) {
		// With no record, the events and updateView still run.
		if (getRecord() != null) {
			getRecord().setAttendanceType(type);
		}
		// A new type can change the icon, approval and minutes, so all four bound values are
		// refreshed.
		thisController().fireEvent(new CustomValueChangeEvent(thisController(), "attendance_icon"));
		thisController().fireEvent(new CustomValueChangeEvent(thisController(), "attendanceType"));
		thisController().fireEvent(new CustomValueChangeEvent(thisController(), "approved"));
		thisController().fireEvent(new CustomValueChangeEvent(thisController(), "durationMinutes"));
		updateView();
	}

	private JMenuItem getMenuItem(ImageIcon icon, final AttendanceType type) {
		JMenuItem result = new JMenuItem();
		// The menu text comes from the type's toString.
		result.setText(type.toString());
		result.setIcon(icon);
		result.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent ignore) {
				setAttendanceType(type);
			}
		});
		return result;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getSource() instanceof LabelComponent) {
			LabelComponent label = (LabelComponent) evt.getSource();
			if ("newValue".equals(evt.getNewValue())) {
				if (CHANGE_TUTOR_ATTENDANCE_ACTION.equals(label.getClickActionKey())) {
					PopupMenu popup = new PopupMenu(getFrame());

					JMenuItem header = new JMenuItem("mark attendance for this tutor as...");
					header.setEnabled(false);
					popup.add(header);

					popup.add(getMenuItem(Attendance.ATTENDED, AttendanceType.ATTENDED));
					popup.add(getMenuItem(Attendance.ABSENT_WITH_REASON, AttendanceType.DID_NOT_ATTEND_WITH_REASON));
					popup.add(getMenuItem(Attendance.ABSENT_NO_REASON, AttendanceType.DID_NOT_ATTEND_WITHOUT_REASON));
					popup.add(getMenuItem(Attendance.PARTIAL_ATTENDANCE, AttendanceType.PARTIAL));
					popup.add(getMenuItem(Attendance.NOT_MARKED, AttendanceType.UNMARKED));

					popup.show(label, 0, label.getHeight());
				}
			}
		}
		super.propertyChange(evt);
	}

	@Override
	public void setValueForKey(String key, Object value) {
		// Approval is cleared only when the value really changes: 60 to 45 clears it, 60 to 60
		// keeps it, null over 60 clears it and null over null keeps it.
		if ("durationMinutes".equals(key)) {
			Integer current = getRecord().getDurationMinutes();
			if (value == null && current != null || value != null && value.equals(current) == false) {
				getRecord().setApproved(false);
				thisController().fireEvent(new CustomValueChangeEvent(thisController(), "approved"));
				thisController().fireEvent(new CustomValueChangeEvent(thisController(), "approvedByUser.fullName"));
			}
			// When the new value is null, the field is refreshed again so the view reloads it from
			// the record.
			if (value == null) {
				thisController().fireEvent(new CustomValueChangeEvent(thisController(), "durationMinutes"));
			}
		} else if ("approved".equals(key)) {
			// The approval is stored before the approver name is refreshed, so the refresh reads
			// the new state.
			super.setValueForKey(key, value);
			thisController().fireEvent(new CustomValueChangeEvent(thisController(), "approvedByUser.fullName"));
		}
		// Every key, including the two handled above, is finally passed to super.
		super.setValueForKey(key, value);
	}

	public void updateView() {
		((AttendanceTutorNote) getEditView()).setDurationEditable(AttendanceType.PARTIAL.equals(getRecord().getAttendanceType()));
		logger.warn("approved by " + (getRecord().getApprovedByUser() == null ? "NULL" : getRecord().getApprovedByUser().getValueForKey("fullName")));
	}

	@Override
	public Object getValueForKey(String key) {
		if (TUTOR_NAME.equals(key)) {
			return getRecord().getTutor().getContact_2().getName(false);
		} else if (START_DATETIME.equals(key)) {
			// "not set" is returned if either the start or the end is missing; otherwise the text
			// gives the weekday, date and start time, followed by "to" and the end time.
			if (getRecord().getSession().getStartDatetime() == null || getRecord().getSession().getEndDatetime() == null) {
				return "not set";
			}
			return (new SimpleDateFormat("E, dd MMM yyyy HH:mm")).format(getRecord().getSession().getStartDatetime()) + " to "
					+ (new SimpleDateFormat("HH:mm")).format(getRecord().getSession().getEndDatetime());
		}
		return super.getValueForKey(key);
	}

	@Override
	public boolean cancelEditRecord(boolean force) {
		// Local changes are discarded whatever force is; only a modal controller closes its frame,
		// and the result is always true.
		getContext().rollbackChangesLocally();
		if (isModal()) {
			dispose();
		}
		return true;
	}
}
