/*
 * Builds the attendance note form. It holds an optional message, the attendance icon and type
 * picker, two read-only duration fields and a note area. The attended-duration field is kept as an
 * instance field so setDurationEditable can enable it later. It starts disabled.
 */
package ish.oncourse.view.attendance;

import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.attendance.AttendanceNoteController;
import ish.view.StyleManager;
import ish.view.components.LabelComponent;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public class AttendanceNote extends ViewPanel {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(AttendanceNote.class);

	public static final ImageIcon ARROW_DOWN = ResourcesUtil.imageIcon("/resources/images/arrow_down.png");

	private TextFieldWithLabel duration;

	private String message;
	
	public AttendanceNote(EditController<?> controller) {
		super(controller);
		initComponents();
	}
	
	/**
	 * message must be assigned before initComponents, which reads it to decide whether to add the
	 * message label.
	 */
	public AttendanceNote(EditController<?> controller, String message) {
		super(controller);
		this.message = message;
		initComponents();
	}

	private void initComponents() {
		setLayout(new MigLayout("wrap 2","[fill, grow][fill, grow]"));

		JPanel status = new JPanel();
		status.setLayout(new MigLayout("wrap 2, align left top,","[fill, grow][fill, grow]"));
		
		// With the one-argument constructor message is null, so no message label is added.
		if (message != null) {
			LabelComponent msg = new LabelComponent();
			// Wrapped in HTML with a trailing line break and non-breaking space, which leaves a
			// blank line under the message.
			msg.setLabelText("<html>" + message + "<br/>&nbsp;</html>");
			msg.setFont(StyleManager.SubHeadFont);
			status.add(msg, "w 216::");
		}
		
		LabelComponent icon = new LabelComponent();		
		icon.setPropertyKey("attendance_icon");		
		icon.setOpaque(false);
		// The icon and the type label share one click action, so clicking either triggers it.
		icon.setClickActionKey(AttendanceNoteController.CHANGE_ATTENDANCE_ACTION);
		status.add(icon, "w 16::");
		
		LabelComponent attend = new LabelComponent();
		attend.setPropertyKey("attendanceType");		
		attend.setOpaque(false);
		attend.setClickActionKey(AttendanceNoteController.CHANGE_ATTENDANCE_ACTION);
		attend.setIcon(ARROW_DOWN);
		attend.setHorizontalTextPosition(SwingConstants.RIGHT);
		status.add(attend, "w 200::");
		
		// The status panel spans both columns. The two duration fields then share the next row,
		// and the note spans the last row.
		add(status, "span 2, grow, w 200:200:200");

		duration = new TextFieldWithLabel();
		duration.setPropertyKey("durationMinutes");
		duration.setLabelText("Duration (minutes)");
		duration.setEnabled(false);
		add(duration, "grow, w 120::");

		TextFieldWithLabel sDur = new TextFieldWithLabel();
		sDur.setPropertyKey("session.durationProperty");
		sDur.setLabelText("Session duration");
		sDur.setEnabled(false);
		add(sDur, "grow, w 120::");

		TextAreaWithLabel note = new TextAreaWithLabel();
		note.setPropertyKey("note");
		note.setLabelText("Note");
		add(note, "span 2, grow, h 250::");
		
	}
	
	public void setDurationEditable(boolean set) {
		duration.setEnabled(set);
	}
}
