package ish.oncourse.controller.classcost;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ClassCost;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.entity.ClassEditController;
import ish.oncourse.view.classcost.ClassCostFeeIncomeEditView;
import ish.view.components.ProgressComponent;

/**
 * Edits the class's fee income cost. A commit copies the fee, tax adjustment and tax onto the
 * class being edited in the parent controller.
 */
public class FeeIncomeClassCostEditController extends ClassCostEditController {

	public FeeIncomeClassCostEditController(ViewController parent, CayenneContext context, ClassCost record, Boolean isModal) throws IllegalStateException, NullPointerException {
		super(parent, context, record, isModal);
	}

	public void init() {
		if (isNewRecord() && isModal() && getParentController() != null
				&& getParentController() instanceof ClassEditController) {
			// A new record opened modally from a class editor is tied to that class and given the
			// "Student fee" description. This happens before the view panel is built and
			// super.init() runs.
			getClassCost().setCourseClass(((ClassEditController)getParentController()).getRecord());
			getRecord().setDescription("Student fee");
		}

		setViewPanel(new ClassCostFeeIncomeEditView(this), "CONTROL_PANEL_EDIT");

		super.init();

		//the 'previous/next' buttons shouldn't be shown in this controller
		fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_NEXT_PROPERTY", 0));
		fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_PREV_PROPERTY", 0));
	}

	/**
	 * After a commit of changes, the deposit must be recalculated, so
	 * fire the appropriate event.
	 *
	 * @param closeFrame specifies frame close.
	 *
	 * @param progress specifies progress component to be notified.
	 */
	public boolean commitChanges(boolean closeFrame, ProgressComponent progress) {
		boolean result = commitChanges(closeFrame, progress, true);
		// The copy runs only when the commit succeeded, a parent exists and the connection is
		// up. The parent is cast to ClassEditController here without the instanceof check
		// that init() makes.
		if (result && getParentController() != null && !controllerManager().isConnectionLost()) {
			((ClassEditController) getParentController()).getRecord().setFeeExGst(getRecord().getPerUnitAmountExTax());
			((ClassEditController) getParentController()).getRecord().setTaxAdjustment(getRecord().getTaxAdjustment());
			((ClassEditController) getParentController()).getRecord().setTax(
					(Tax)getParentController().getContext().localObject(getRecord().getTax_2()));
			// The parent redisplays the deposit and fee summary from the values just copied.
			getParentController().fireEvent(new CustomValueChangeEvent(getParentController(), "deposit"));
			getParentController().fireEvent(new CustomValueChangeEvent(getParentController(), "summary_fee"));
			
			((ClassEditController) getParentController()).refreshBudget();
			
		}

		
		return result;
	}

	@Override
	public String getMainLabel() {
		return "Fee income";
	}

	@Override
	public boolean cancelEditRecord(boolean showDialog) {
		boolean result = super.cancelEditRecord(showDialog);
		//if 'new' fee was cancelled, the edit class controller must be updated to display current fee/authorised
		if (result && isModal() && getParentController() != null) {
			// Reloads the parent's cost list so it again shows the current fee and authorised
			// values.
			getParentController().fireEvent(new CustomValueChangeEvent(getParentController(), "costs"));
		}
		return result;
	}
	
	@Override
	public void setValueForKey(String key, Object value) {
		super.setValueForKey(key, value);
		// Keeps the two amount fields in step. Editing the inc-tax amount refreshes the ex-tax
		// one. Editing the tax or the ex-tax amount refreshes the inc-tax one.
		if ("per_unit_amount_inc".equals(key)) {
			fireEvent(new CustomValueChangeEvent(this, "perUnitAmountExTax"));
		} else if ("tax".equals(key) || "perUnitAmountExTax".equals(key)) {
			fireEvent(new CustomValueChangeEvent(this, "per_unit_amount_inc"));
		}
	}


}
