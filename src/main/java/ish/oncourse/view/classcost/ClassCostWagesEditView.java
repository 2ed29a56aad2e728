package ish.oncourse.view.classcost;

import ish.oncourse.controller.classcost.WagesClassCostEditController;

/**
 * Edit view of the wages of a tutor in a class. The role, type and rate come from the pay rate of the tutor's role; they show
 * (and can be changed) only when the wages override it.
 */
public class ClassCostWagesEditView extends ClassCostEditView {

	private static final long serialVersionUID = 1L;

	public ClassCostWagesEditView(WagesClassCostEditController controller) {
		super(controller);
		// The key is the controller's own constant, so the checkbox and the controller name the
		// same property.
		addCheckBox(WagesClassCostEditController.OVERRIDES_DEFAULT_PAYRATE_KEY, "Override the pay rate of the tutor role");
		addCombo("definedTutorRole", "Tutor role", "newline");
		addRepetitionFields();
		addField("displayed_amount", "Cost each", "newline");
		// There is no tax field here. The oncost rate sits beside the cost each instead.
		addField("onCostRate", "Oncosts", "");
		addCheckBox("isSunk", "Sunk cost (paid even if the class is cancelled)");
		addCalculatedAmounts();
	}
}
