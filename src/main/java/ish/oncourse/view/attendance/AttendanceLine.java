/*
 * Builds one row of the left-hand column of the attendance view in one of four shapes, chosen by
 * the tutor and header flags: student line, tutor line, student header or tutor header. Each shape
 * sets its own MigLayout of fixed-width columns followed by a growing column. Each takes its row
 * height from the AttendanceView constants, 20 px for lines and 40 px for headers, so it lines up
 * with the session cells beside it. Name and mark labels carry the down-arrow icon and a click
 * action key.
 */
package ish.oncourse.view.attendance;

import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.EditController;
import ish.view.StyleManager;
import ish.view.components.Label;
import ish.view.components.LabelComponent;
import ish.view.components.ViewLine;

import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

/**
 * presents a student or tutor line of attendance view, or its header
 */
public class AttendanceLine extends ViewLine {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(AttendanceLine.class);
	public static final ImageIcon ARROW_DOWN = ResourcesUtil.imageIcon("/resources/images/arrow_down.png");
	
	/**
	 * Shortcut for a student line: both flags false.
	 */
	public AttendanceLine(EditController<?> controller,
			List<ViewLine> allViewLines) {
		this(false, false, controller, allViewLines);
	}

	public AttendanceLine(boolean tutor, boolean header, EditController<?> controller,
			List<ViewLine> allViewLines) {
		super(controller, allViewLines, false);
		// Opaque, so a background tint set by AttendanceView.addLine is painted.
		setOpaque(true);
		if (header) {
			if ( tutor ) {
				initTutorHeader();
			} else {
				initHeader();
			}
		} else if ( tutor ) {
			initTutorComponents();
		} else {
			initStudentComponents();
		}
	}
	
	private void initStudentComponents() {
		LabelComponent name = new LabelComponent();
		LabelComponent percent = new LabelComponent();
		LabelComponent icon = new LabelComponent();
		
		name.setPropertyKey("student.contact.full_name");
		name.setFont(StyleManager.EntryFieldFont);
		name.setClickActionKey("mark_all_sessions");
		name.setIcon(ARROW_DOWN);
		name.setHorizontalTextPosition(SwingConstants.RIGHT);
		name.setToolTipText("Set attendance for all sessions");
		
		percent.setPropertyKey("attendance_percent");
		percent.setFont(StyleManager.EntryFieldFont);
		
		icon.setPropertyKey("attendance_percent_icon");
		
		// Fixed columns of 188, 18 and 35 px hold the name, percent icon and percent, in the order
		// they are added. The last column grows to take the spare width. hidemode 3 makes hidden
		// labels take no space.
		setLayout(new MigLayout("hidemode 3", "2[188!]1[18!]2[35!]17[grow, fill]0", AttendanceView.ATTENDANCE_LINE_ROW_HEIGHT_FORMAT));
		add(name, "h 16::");
		add(icon, "w 18::");
		add(percent, "w 35::");
	}

	private void initTutorComponents() {
		LabelComponent name = new LabelComponent();
		
		name.setPropertyKey("tutor.contact.full_name");
		name.setFont(StyleManager.EntryFieldFont);
		name.setClickActionKey("mark_all_sessions");
		name.setIcon(ARROW_DOWN);
		name.setHorizontalTextPosition(SwingConstants.RIGHT);
		
		// Tutor lines have only the name, so its fixed column is widened to 230 px.
		setLayout(new MigLayout("hidemode 3", "2[230!]31[grow, fill]0", AttendanceView.ATTENDANCE_LINE_ROW_HEIGHT_FORMAT));
		add(name, "h 16::");
	}

	private void initTutorHeader() {
		Label name = new Label();
		name.setText("Tutor");
		name.setFont(StyleManager.SubHeadFont);
		
		LabelComponent mark = new LabelComponent();
		mark.setLabelText("Mark all tutors...  ");
		mark.setClickActionKey("mark_everything_action");
		mark.setHorizontalTextPosition(SwingConstants.RIGHT);
		mark.setIcon(ARROW_DOWN);
		mark.setCustomComponentListener(getViewController());
		
		// Header rows have no insets and use the 40 px header height.
		setLayout(new MigLayout("insets 0, hidemode 3, gapy 0!", "0[100!]20[60!]76[grow, fill]0", AttendanceView.ATTENDANCE_HEADER_ROW_HEIGHT_FORMAT));
		add(name);
		add(mark);
	}

	private void initHeader() {
		// Same as initTutorHeader except for the heading and mark texts.
		Label name = new Label();
		name.setText("Student");
		name.setFont(StyleManager.SubHeadFont);
		
		LabelComponent mark = new LabelComponent();
		mark.setLabelText("Mark all students...");
		mark.setClickActionKey("mark_everything_action");
		mark.setHorizontalTextPosition(SwingConstants.RIGHT);
		mark.setIcon(ARROW_DOWN);
		mark.setCustomComponentListener(getViewController());
		
		setLayout(new MigLayout("insets 0, hidemode 3, gapy 0!", "0[100!]20[60!]76[grow, fill]0", AttendanceView.ATTENDANCE_HEADER_ROW_HEIGHT_FORMAT));
		add(name);
		add(mark);
	}
	
}
