/*
 * Builds the tutor attendance note form. It shows read-only tutor name, session start, and payable
 * and full session durations. Below these come an attendance icon and type picker, the attended
 * duration, an editable note, and an approval checkbox with the approver's name beside it. All
 * components are built first and then placed in a two-column MigLayout, so the order of adding
 * decides the rows. The attended-duration field is kept as an instance field and stays disabled
 * until setDurationEditable enables it.
 */
package ish.oncourse.view.attendance;

import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.attendance.AttendanceTutorNoteController;
import ish.view.StyleManager;
import ish.view.components.CheckBox;
import ish.view.components.Label;
import ish.view.components.LabelComponent;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public class AttendanceTutorNote extends ViewPanel {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(AttendanceTutorNote.class);

	public static final ImageIcon ARROW_DOWN = ResourcesUtil.imageIcon("/resources/images/arrow_down.png");

	private TextFieldWithLabel duration;
	
	public AttendanceTutorNote(EditController<?> controller) {
		super(controller);
		initComponents();
	}
	
	private void initComponents() {		
		TextFieldWithLabel tutorName = new TextFieldWithLabel();
		tutorName.setPropertyKey("tutor_name");
		tutorName.setLabelText("Tutor");
		tutorName.setEnabled(false);
		
		TextFieldWithLabel sessionDate = new TextFieldWithLabel();
		sessionDate.setPropertyKey("session_startdatetime");
		sessionDate.setLabelText("Session");
		sessionDate.setEnabled(false);

		Label attendanceLabel = new Label();
		attendanceLabel.setText("Attendance:");
		attendanceLabel.setFont(StyleManager.EntryFieldFont);
		
		LabelComponent icon = new LabelComponent();		
		icon.setPropertyKey("attendance_icon");		
		icon.setOpaque(false);
		// The icon and the type label share one click action, so clicking either triggers it.
		icon.setClickActionKey(AttendanceTutorNoteController.CHANGE_TUTOR_ATTENDANCE_ACTION);
		icon.setLabelText(null);
		
		LabelComponent attend = new LabelComponent();
		attend.setPropertyKey("attendanceType");		
		attend.setOpaque(false);
		attend.setClickActionKey(AttendanceTutorNoteController.CHANGE_TUTOR_ATTENDANCE_ACTION);
		attend.setIcon(ARROW_DOWN);
		attend.setFont(StyleManager.EntryFieldFont);
		attend.setHorizontalTextPosition(SwingConstants.RIGHT);

		duration = new TextFieldWithLabel();
		duration.setPropertyKey("durationMinutes");
		duration.setLabelText("Attended for (minutes)");
		duration.setEnabled(false);
		
		TextFieldWithLabel sDurPayable = new TextFieldWithLabel();
		sDurPayable.setPropertyKey("session.payable_time");
		sDurPayable.setLabelText("Session payable duration");
		sDurPayable.setEnabled(false);

		TextFieldWithLabel sDur = new TextFieldWithLabel();
		sDur.setPropertyKey("session.durationProperty");
		sDur.setLabelText("Session duration (minutes)");
		sDur.setEnabled(false);

		TextAreaWithLabel note = new TextAreaWithLabel();
		note.setPropertyKey("note");
		note.setLabelText("Note");

		CheckBox approved = new CheckBox();
		approved.setLabelText("Approved for payroll by");
		approved.setPropertyKey("approved");
		approved.setFont(StyleManager.EntryFieldFont);

		TextFieldWithLabel approvedBy = new TextFieldWithLabel();
		approvedBy.setPropertyKey("approvedByUser.fullName");
		// Has no label of its own, so it sits beside the checkbox whose text ends with "by".
		approvedBy.setLabelText(null);
		approvedBy.setFont(StyleManager.SmallLabelFont);
		approvedBy.setEnabled(false);

		// wrap 2 puts two cells in each row. Name and session each span a full row, and the two
		// session durations share a row. Next come the attendance sub-panel with the attended
		// duration, then the note across both columns at least 150 px high, then the checkbox with
		// the approver.
		setLayout(new MigLayout("wrap 2, align left top, hidemode 3", "[fill, grow][fill, grow]"));		
		add(tutorName, "span 2");
		add(sessionDate, "span 2");
		add(sDurPayable);
		add(sDur);
		
		JPanel sub = new JPanel();
		sub.setOpaque(false);
		// split 3 on the first component added packs the label, icon and type into one cell, at
		// fixed widths of 100, 20 and 100 px.
		sub.setLayout(new MigLayout("wrap 3", "[100][20][100]"));
		sub.add(attendanceLabel, "split 3, grow, w 100!");
		sub.add(icon, "w 20!");
		sub.add(attend, "w 100!");
		
		add(sub);		
		add(duration);
		add(note, "span 2, h 150::");	
		add(approved);		
		add(approvedBy);
	}
	
	/**
	 * Switches only the attended-duration field; the other read-only fields stay disabled.
	 */
	public void setDurationEditable(boolean set) {
		duration.setEnabled(set);
	}
}
