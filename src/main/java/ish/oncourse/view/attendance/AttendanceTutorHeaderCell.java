/*
 * Builds the header cell of one tutor session column as a single-column GridLayout. It stacks the
 * session start time, the session duration and a row holding only the down-arrow icon. All three
 * labels run "mark_all_tutors_action", so a click anywhere in the header triggers it.
 */
package ish.oncourse.view.attendance;

import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.EditController;
import ish.view.components.LabelComponent;
import ish.view.components.ViewLine;

import java.awt.GridLayout;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

public class AttendanceTutorHeaderCell extends ViewLine {

	public static final ImageIcon	ARROW_DOWN              = ResourcesUtil.imageIcon("/resources/images/arrow_down.png");

	
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(AttendanceTutorHeaderCell.class);	

	
	public AttendanceTutorHeaderCell(EditController<?> controller, List<ViewLine> allViewLines) {		
		super(controller, allViewLines);		
		setOpaque(false);
		initComponents();
	}

	private void initComponents() {

		// Zero rows and one column: a row is added with each component, so the order of adding
		// sets the top-to-bottom order.
		setLayout(new GridLayout(0, 1));
		
		LabelComponent date = new LabelComponent();
		date.setPropertyKey("startdatetime_forAttendance");
		date.setClickActionKey("mark_all_tutors_action");
		
		LabelComponent hours = new LabelComponent();
		hours.setPropertyKey("durationProperty");
		hours.setClickActionKey("mark_all_tutors_action");
		
		add(date);

		// Has no property key and serves only to show the arrow.
		LabelComponent emptyLabel = new LabelComponent();
		emptyLabel.setCustomIcon(ARROW_DOWN, 11, 1);
		emptyLabel.setClickActionKey("mark_all_tutors_action");
		emptyLabel.setHorizontalTextPosition(SwingConstants.CENTER);

		add(hours, "h 15::");
		// Added last, so the arrow sits in the bottom row under date and hours.
		add(emptyLabel);
	}

}
