/*
 * Builds the header cell of one student session column as a single label. The label shows
 * "startdatetime_forAttendance" with a down-arrow icon, and a click runs
 * "mark_all_students_action". The constructor clears opacity before adding the label. ARROW_DOWN
 * is loaded once, when the class initialises, and every instance shares it.
 */
package ish.oncourse.view.attendance;

import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.EditController;
import ish.view.components.LabelComponent;
import ish.view.components.ViewLine;

import java.util.List;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

/**
 * Renders header of attendance table Mark all option
 * 
 */

public class AttendanceHeaderCell extends ViewLine {

	public static final ImageIcon	ARROW_DOWN              = ResourcesUtil.imageIcon("/resources/images/arrow_down.png");

	
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(AttendanceHeaderCell.class);	

	
	public AttendanceHeaderCell(EditController<?> controller, List<ViewLine> allViewLines) {		
		super(controller, allViewLines);		
		setOpaque(false);
		initComponents();
	}

	private void initComponents() {
		
		LabelComponent date = new LabelComponent();
		date.setPropertyKey("startdatetime_forAttendance");
		date.setClickActionKey("mark_all_students_action");
		date.setCustomIcon(ARROW_DOWN, 11, 15);

		add(date, "h 26::");
		
	}

}
