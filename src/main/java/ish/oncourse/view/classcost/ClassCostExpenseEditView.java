package ish.oncourse.view.classcost;

import ish.oncourse.controller.classcost.ExpenseClassCostEditController;

/**
 * Edit view of an expense of a class: what it is, how it repeats, and the cost each excluding and including tax.
 */
public class ClassCostExpenseEditView extends ClassCostEditView {

	private static final long serialVersionUID = 1L;

	public ClassCostExpenseEditView(ExpenseClassCostEditController controller) {
		super(controller);
		addField("description", "Description", "newline, span 2");
		// The repetition fields come between the description and the cost, in the same order as
		// the income and wages views.
		addRepetitionFields();
		// the controller names the first "Cost" or "Cost each" by the repetition type
		addField("displayed_amount", "Cost", "newline");
		addField("displayed_amount_inc", "Cost inc tax", "");
		addCombo("tax", "Tax", "newline");
		// Of the cost views, only the expense and wages views offer the sunk flag.
		addCheckBox("isSunk", "Sunk cost (spent even if the class is cancelled)");
		addCalculatedAmounts();
	}
}
