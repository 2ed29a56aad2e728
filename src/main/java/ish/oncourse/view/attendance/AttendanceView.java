/*
 * Lays out the attendance grid as two side-by-side columns of rows: a left panel of ViewLines and
 * a right panel of their matching session-cell panels. Both sit in one outer scroll pane that
 * scrolls only vertically. The right panel has its own pane that scrolls only horizontally, so
 * rows stay aligned while the session columns scroll. addLine appends a pair to both panels at
 * once, and removeAllLines clears both.
 */
package ish.oncourse.view.attendance;

import ish.oncourse.controller.EditController;
import ish.util.RuntimeUtil;
import ish.view.components.ScrollablePanel;
import ish.view.components.ViewLine;
import ish.view.components.ViewPanel;

import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

/**
 * Attendance view: lines on the left, their session cells in a horizontally scrolled panel on the right.
 */
public class AttendanceView extends ViewPanel {
	
	private static final long serialVersionUID = 1L;	
	private static final Logger logger = Logger.getLogger(AttendanceView.class);

	/**
	 * MigLayout row constraints: one row fixed at 20 px for lines or 40 px for headers, with no
	 * gap around it.
	 */
	public static final String ATTENDANCE_LINE_ROW_HEIGHT_FORMAT = "0[20!]0";
	public static final String ATTENDANCE_HEADER_ROW_HEIGHT_FORMAT = "0[40!]0";
	
	JPanel leftPanel = new JPanel();
	
	ScrollablePanel rightPanel = new ScrollablePanel();
	
	public AttendanceView(EditController<?> controller) {
		super(controller);
		
		initComponents();
	}
	
	private void initComponents() {		
		
		rightPanel.setScrollableTracksViewportHeight(true);
		// Tracks the viewport height but not its width, so the cells can grow wider than the
		// visible area and scroll sideways.
		rightPanel.setScrollableTracksViewportWidth(false);

		ScrollablePanel panel = new ScrollablePanel();
		JScrollPane scroll = new JScrollPane(panel);
		scroll.setBorder(null);
		scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scroll.setWheelScrollingEnabled(true);
		
		if(RuntimeUtil.isRunningOnMac()) {
			scroll.getViewport().setBackground(new Color(227,227,227));
		} else {
			scroll.getViewport().setBackground(getBackground());
		}
		
		JScrollPane scrollRight = new JScrollPane(rightPanel);
		scrollRight.setBorder(null);
		scrollRight.setOpaque(false);
		scrollRight.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		scrollRight.setWheelScrollingEnabled(true);
		
		setLayout(new MigLayout("hidemode 3, wrap 1", "[fill, grow]","[grow, fill]"));

		add(scroll);
		
		panel.setLayout(new MigLayout("wrap 2","5[][]","0[grow, fill]0"));
		panel.add(leftPanel);
		panel.add(scrollRight);

		leftPanel.setLayout(new MigLayout("wrap 1, insets 0, gapy 1!", "0[]push", "0[20]0"));
		rightPanel.setLayout(new MigLayout("wrap 1", "0[]0", "0[20]0"));

	}


	/** Adds attendance line */
	public void addLine(ViewLine lineLeft, JPanel lineRight, Color backgroundTint) {
		
		// A null left line skips the whole pair, keeping both panels at equal row counts.
		// lineRight must be non-null whenever lineLeft is.
		if ( lineLeft != null ) {
			
			if (backgroundTint != null) {
				lineLeft.setBackground(backgroundTint);
				lineRight.setBackground(backgroundTint);
			}
			
			leftPanel.add(lineLeft);
			rightPanel.add(lineRight);
			// Each panel is revalidated so it lays out the new row.
			leftPanel.revalidate();
			rightPanel.revalidate();
		}
	}
	
	/**	Removes all view line */
	public void removeAllLines() {
		// Clears both columns together so left and right rows stay paired by position.
		leftPanel.removeAll();
		rightPanel.removeAll();		
	}	
}
