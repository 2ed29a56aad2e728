package ish.oncourse.view.attendance;

import ish.oncourse.controller.ViewController;
import ish.view.components.ViewPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Fixed width column panel of the attendance view, with header or line row height.
 */
public class AttendanceDetail extends ViewPanel {

	public AttendanceDetail(ViewController controller, boolean isHeader) {
		super(controller);
		// The single column is fixed at 65 pixels with no outer gaps. The header flag picks the 40
		// pixel header row or the 20 pixel line row, so the columns line up with the left side
		// lines.
		setLayout(new MigLayout("", "0[65!]0", isHeader ? AttendanceView.ATTENDANCE_HEADER_ROW_HEIGHT_FORMAT : AttendanceView.ATTENDANCE_LINE_ROW_HEIGHT_FORMAT));		
	}
}
