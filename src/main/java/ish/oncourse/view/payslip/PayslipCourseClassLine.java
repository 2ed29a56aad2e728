/*
 * Renders a course class heading, with the class description in an enlarged bold font and the
 * class dates beside it. initComponents builds this header row once, from the constructor. Later
 * calls to addChildLine append full-width rows beneath it.
 */
package ish.oncourse.view.payslip;

import ish.oncourse.controller.payslip.PayslipCourseClassController;
import ish.view.StyleManager;
import ish.view.components.LabelComponent;
import ish.view.components.ViewLine;

import java.awt.Font;
import java.util.List;

import net.miginfocom.swing.MigLayout;

public class PayslipCourseClassLine extends ViewLine {

	private static final long serialVersionUID = 1L;

	public PayslipCourseClassLine(PayslipCourseClassController controller, List<ViewLine> allViewLines) {
		super(controller, allViewLines);
		initComponents();
	}

	private Font derivedFont() {
		// Bold at 1.2 times the entry field size, so a 12-point entry font gives 14.4 points. A
		// new Font is derived on every call.
		Font enrolmentFont = StyleManager.EntryFieldFont.deriveFont(Font.BOLD, StyleManager.EntryFieldFont.getSize2D() * 1.2f);
		return enrolmentFont;
	}

	private void initComponents() {
		MigLayout migLayout = new MigLayout("aligny top, alignx left, fill, ins 0", "grow", "");
		setLayout(migLayout);

		StringBuilder rowConstraints = new StringBuilder();
		rowConstraints.append("[]");

		// Class code
		LabelComponent uniqueCode = new LabelComponent();
		uniqueCode.setPropertyKey("classDescription");
		uniqueCode.setFont(derivedFont());
		add(uniqueCode, "newline, pad 0, alignx left");

		// Class dates
		LabelComponent dates = new LabelComponent();
		dates.setPropertyKey("classDates");
		dates.setFont(StyleManager.EntryFieldFont);
		// There is no newline here, so the dates stay on the description's row, aligned right and
		// kept at least 2 pixels from it.
		add(dates, "alignx right, gapleft 2");

		migLayout.setRowConstraints(rowConstraints.toString());
	}

	/**
	 * Adds the child line on a new row spanning all columns.
	 */
	@Override
	public void addChildLine(ViewLine line) {
		if (line != null) {
			add(line, "newline, span, grow");
		}
	}

}
