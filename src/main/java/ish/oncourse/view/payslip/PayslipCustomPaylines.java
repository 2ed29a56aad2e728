/*
 * Holds a block of custom pay lines under a bold heading and a grey, right-aligned subheading.
 * Lines do not go through addChildLine. Instead addTo stacks each one as a new right-aligned row
 * in an inner panel, and removeFrom and removeAllLines take lines out of that panel. The ViewLine
 * children panel sits in a fourth row below it.
 */
package ish.oncourse.view.payslip;

import ish.oncourse.controller.ViewController;
import ish.view.StyleManager;
import ish.view.components.LabelComponent;
import ish.view.components.ViewLine;

import java.awt.Color;
import java.awt.Font;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class PayslipCustomPaylines extends ViewLine {

	/**
	 * Set by initComponents during construction; every line method below works on this panel.
	 */
	private JPanel panel;
	private static final long serialVersionUID = 1L;

	public PayslipCustomPaylines(ViewController controller, List<ViewLine> allViewLines) {
		super(controller, allViewLines);
		initComponents();

	}

	/**
	 * Method to setup this line components.
	 */
	private void initComponents() {

		MigLayout migLayout = new MigLayout("align right top, insets 0 0 0 0, fill", "fill", "[fill]");
		setLayout(migLayout);

		StringBuilder rowConstraints = new StringBuilder();
		rowConstraints.append("[]");

		// Subheadings
		LabelComponent heading = new LabelComponent();
		heading.setPropertyKey("headingDescription");
		heading.setFont(StyleManager.EntryFieldFont.deriveFont(Font.BOLD));
		add(heading, "newline, alignx left");

		rowConstraints.append("[]");
		LabelComponent subheadingLabel = new LabelComponent();

		subheadingLabel.setPropertyKey("subheadingsDescription");
		subheadingLabel.setFont(StyleManager.SublistCellFont);
		subheadingLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		subheadingLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		subheadingLabel.setForeground(Color.GRAY);
		subheadingLabel.setFont(StyleManager.SublistCellFont);
		add(subheadingLabel, "newline, alignx right, gapright 15");

		// The final row constraints are [][][fill][]: heading, subheading, the inner panel filling
		// its row, then the children panel. They replace the [fill] passed to the constructor.
		rowConstraints.append("[fill]");

		panel = new JPanel();
		// Inside the panel there is a 5-pixel gap between the first and second lines and a
		// 10-pixel gap between the second and third.
		panel.setLayout(new MigLayout("insets 0 0 0 0, fill", "fill", "[fill]5[fill]10[fill]"));
		panel.setBorder(null);

		// components of this class
		add(panel, "newline, align right, gapright 0");

		// children of this class
		rowConstraints.append("[]");
		add(getChildrenPanel(), "newline");

		migLayout.setRowConstraints(rowConstraints.toString());

		setBorder(null);

	}

	public void addTo(JPanel line) {
		
		panel.add(line, "newline, align right, gapright 0, grow");
		// invalidate followed by revalidate makes Swing lay the panel out again, so the new row
		// gets space immediately.
		invalidate();
		revalidate();

	}

	public void removeFrom(JPanel line) {
		panel.remove(line);
		repaint();
	}

	public void removeAllLines() {
		panel.removeAll();

	}

	public void repaintLines() {
		panel.invalidate();
	}

}
