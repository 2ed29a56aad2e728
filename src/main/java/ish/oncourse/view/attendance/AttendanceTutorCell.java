/*
 * Builds one tutor attendance cell as a single-row GridLayout with two transparent, equal-width
 * labels. They are keyed to "attendance_icon" and "has_note". Unlike AttendanceCell, both labels
 * run "change_action" on click rather than "open_sheet_action".
 */
package ish.oncourse.view.attendance;

import ish.oncourse.controller.EditController;
import ish.view.components.LabelComponent;
import ish.view.components.ViewLine;

import java.awt.GridLayout;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Attendance cell with checkbox and note option 
 */
public class AttendanceTutorCell extends ViewLine {

	private static final long serialVersionUID = 1L;	
	private static final Logger logger = Logger.getLogger(AttendanceTutorCell.class);

	public AttendanceTutorCell(EditController<?> controller,
			List<ViewLine> allViewLines) {
		super(controller, allViewLines);
		setOpaque(false);
		initComponents();
	}

	private void initComponents() {
		
		// GridLayout(1,0) means one row and as many columns as there are components.
		setLayout(new GridLayout(1,0));		
		LabelComponent icon = new LabelComponent();
		icon.setPropertyKey("attendance_icon");
		icon.setClickActionKey("change_action");
		icon.setOpaque(false);
		add(icon);
		
		LabelComponent note = new LabelComponent();
		note.setPropertyKey("has_note");
		note.setClickActionKey("change_action");		
		note.setOpaque(false);
		add(note);		
		
	}
}
