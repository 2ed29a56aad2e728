/*
 * Shows a totals heading row with two bold labels: one keyed by headingDescription on the left,
 * and one keyed by subheadingsDescription docked to the right edge. The layout is set to 570
 * pixels wide.
 */
package ish.oncourse.view.payslip;

import ish.oncourse.controller.ViewController;
import ish.view.StyleManager;
import ish.view.components.LabelComponent;
import ish.view.components.ViewLine;

import java.awt.Font;
import java.util.List;

import net.miginfocom.swing.MigLayout;

public class PayslipPaylinesTotalView extends ViewLine {

	private static final long serialVersionUID = 1L;

	public PayslipPaylinesTotalView(ViewController controller, List<ViewLine> allViewLines) {
		super(controller, allViewLines);
		initComponents();
	}

	/**
	 * Method to setup this line components.
	 */
	private void initComponents() {
		
		MigLayout migLayout = new MigLayout("fill, hidemode 3, width 570", "fill", "fill");
		setLayout(migLayout);

		StringBuilder rowConstraints = new StringBuilder();
		rowConstraints.append("[]");

		// components of this class
		
		// Subheadings
		LabelComponent headingLabel = new LabelComponent();
		headingLabel.setPropertyKey("headingDescription");
		headingLabel.setFont(StyleManager.EntryFieldFont.deriveFont(Font.BOLD));	
		// aligny top keeps the heading at the top of its cell when the row is taller than the
		// label.
		add(headingLabel, "newline, aligny top, gapleft 0");

		LabelComponent total = new LabelComponent();
		total.setPropertyKey("subheadingsDescription");
		total.setFont(StyleManager.EntryFieldFont.deriveFont(Font.BOLD));	
		// dock east takes the label out of the grid and pins it to the container's right side, so
		// it stays right-aligned however long the heading is.
		add(total, "dock east, gap right 0");
				
		migLayout.setRowConstraints(rowConstraints.toString());		
	}

}
