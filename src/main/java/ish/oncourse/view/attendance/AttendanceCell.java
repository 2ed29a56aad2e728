/*
 * Builds one attendance cell as a single-row GridLayout with two transparent labels of equal
 * width. The first label is keyed to "attendance_icon" and runs "change_action" on click. The
 * second is keyed to "has_note" and runs "open_sheet_action".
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
public class AttendanceCell extends ViewLine {

	private static final long serialVersionUID = 1L;	
	private static final Logger logger = Logger.getLogger(AttendanceCell.class);

	public AttendanceCell(EditController<?> controller,
			List<ViewLine> allViewLines) {
		super(controller, allViewLines);
		// Transparent, so whatever the parent paints behind the cell stays visible.
		setOpaque(false);
		initComponents();
	}

	private void initComponents() {
		
		setLayout(new GridLayout(1,0));		
		LabelComponent icon = new LabelComponent();
		icon.setPropertyKey("attendance_icon");
		icon.setClickActionKey("change_action");
		icon.setOpaque(false);
		add(icon);
		
		LabelComponent note = new LabelComponent();
		note.setPropertyKey("has_note");
		note.setClickActionKey("open_sheet_action");		
		note.setOpaque(false);
		add(note);		
		
	}
}
