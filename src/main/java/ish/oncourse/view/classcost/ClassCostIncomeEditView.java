package ish.oncourse.view.classcost;

import ish.oncourse.controller.classcost.IncomeClassCostEditController;

/**
 * Edit view of an income or funding of a class: what it is, whom it is invoiced to, how it repeats, and the amount each
 * excluding and including tax.
 */
public class ClassCostIncomeEditView extends ClassCostEditView {

	private static final long serialVersionUID = 1L;

	public ClassCostIncomeEditView(IncomeClassCostEditController controller) {
		super(controller);
		addField("description", "Description", "newline, span 2");
		// Of the cost views, only this one asks whom to invoice. That choice comes before the
		// repetition fields.
		addCombo("invoiceToStudent", "Invoice to", "newline");
		addRepetitionFields();
		// It uses the same pair of ex-tax and inc-tax keys as the fee view.
		addField("perUnitAmountExTax", "Amount ex tax", "newline");
		addField("per_unit_amount_inc", "Amount inc tax", "");
		addCombo("tax", "Tax", "newline");
		addCalculatedAmounts();
	}
}
