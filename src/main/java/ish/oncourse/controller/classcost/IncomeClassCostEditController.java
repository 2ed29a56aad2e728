/*
 * Edits an income class cost: a new record opened modally from a class edit screen is linked to
 * that class, the income view is installed before the parent's init runs, and the previous/next
 * controls are then switched off with access level 0.
 */
package ish.oncourse.controller.classcost;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ClassCost;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.entity.ClassEditController;
import ish.oncourse.view.classcost.ClassCostIncomeEditView;
import ish.view.components.ProgressComponent;

public class IncomeClassCostEditController extends ClassCostEditController {

	public IncomeClassCostEditController(ViewController parent, CayenneContext context, ClassCost record, Boolean isModal) throws IllegalStateException, NullPointerException {
		super(parent, context, record, isModal);
	}

	public void init() {
		// Only a new record opened modally under a ClassEditController parent gets the parent's
		// class; any other record keeps its own class.
		if (isNewRecord() && isModal() && getParentController() != null
				&& getParentController() instanceof ClassEditController) {
			getClassCost().setCourseClass(((ClassEditController)getParentController()).getRecord());
		}

		setViewPanel(new ClassCostIncomeEditView(this), "CONTROL_PANEL_EDIT");

		super.init();

		//the 'previous/next' buttons shouldn't be shown in this controller
		fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_NEXT_PROPERTY", 0));
		fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_PREV_PROPERTY", 0));
	}

	public boolean commitChanges(boolean closeFrame, ProgressComponent progress) {
		// Passes true as the third argument and, unlike the fee income controller, copies nothing
		// back to the parent class.
		return commitChanges(closeFrame, progress, true);
	}

	@Override
	public void setValueForKey(String key, Object value) {
		super.setValueForKey(key, value);
		// Keeps the two amount fields in step: setting the inc-tax amount refreshes the ex-tax
		// field, while changing the tax or the ex-tax amount refreshes the inc-tax field.
		if ("per_unit_amount_inc".equals(key)) {
			fireEvent(new CustomValueChangeEvent(this, "perUnitAmountExTax"));
		} else if ("tax".equals(key) || "perUnitAmountExTax".equals(key)) {
			fireEvent(new CustomValueChangeEvent(this, "per_unit_amount_inc"));
		}
	}

	@Override
	public String getMainLabel() {
		return "Income";
	}
}
