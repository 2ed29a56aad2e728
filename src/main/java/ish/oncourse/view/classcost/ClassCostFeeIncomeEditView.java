package ish.oncourse.view.classcost;

import ish.oncourse.controller.classcost.FeeIncomeClassCostEditController;

/**
 * Edit view of the student fee of a class: the fee each student is invoiced, excluding and including tax. Saving it writes the
 * fee back to the class.
 */
public class ClassCostFeeIncomeEditView extends ClassCostEditView {

	private static final long serialVersionUID = 1L;

	public ClassCostFeeIncomeEditView(FeeIncomeClassCostEditController controller) {
		super(controller);
		addField("description", "Description", "newline, span 2");
		// There are no repetition fields here, unlike the other cost views. This is a single fee
		// for each student.
		addField("perUnitAmountExTax", "Fee ex tax", "newline");
		addField("per_unit_amount_inc", "Fee inc tax", "");
		addCombo("tax", "Tax", "newline");
		addCalculatedAmounts();
	}
}
