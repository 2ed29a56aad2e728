/*
 * Shows one class-cost row: a single label keyed by classCostTypeDescription in a one-column
 * MigLayout with zero edge gaps. Each child line passed to addChildLine is stacked below it on its
 * own full-width row.
 */
package ish.oncourse.view.payslip;

import ish.oncourse.controller.payslip.PayslipClassCostController;
import ish.view.StyleManager;
import ish.view.components.LabelComponent;
import ish.view.components.ViewLine;

import java.util.List;

import net.miginfocom.swing.MigLayout;

public class PayslipClassCostLine extends ViewLine {

	private static final long serialVersionUID = 1L;

	public PayslipClassCostLine(PayslipClassCostController controller, List<ViewLine> allViewLines) {
		super(controller, allViewLines);
		initComponents();
	}

	private void initComponents() {
		
		// hidemode 3 removes invisible components from the layout entirely, so hidden children
		// leave no blank row.
		MigLayout servicesLayout = new MigLayout("fill, insets 0, align left center, hidemode 3", "0[]0");
		setLayout(servicesLayout);

		StringBuilder rowConstraints = new StringBuilder();
		rowConstraints.append("[]");

		// description
		LabelComponent type = new LabelComponent();

		type.setPropertyKey("classCostTypeDescription");
		type.setFont(StyleManager.EntryFieldFont);
		// w pref! pins the label at its preferred width, so the column neither stretches nor
		// squeezes it.
		add(type, "newline, alignx left, span, w pref!");

		servicesLayout.setRowConstraints(rowConstraints.toString());
	}

	/**
	 * Adds the child line on a new row spanning all columns.
	 */
	@Override
	public void addChildLine(ViewLine line) {
		// A null line is ignored rather than added.
		if (line != null) {
			add(line, "newline, grow, span");
		}

	}
}
