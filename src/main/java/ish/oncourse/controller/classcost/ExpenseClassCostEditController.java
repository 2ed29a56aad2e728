/*
 * Edits expense budget items. A new modal cost is attached to the parent class, a missing per-unit
 * amount starts at zero, and the "displayed_amount" and "displayed_amount_inc" fields are kept in
 * step when either one or the tax changes.
 */
package ish.oncourse.controller.classcost;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.math.Money;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ClassCost;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.entity.ClassEditController;
import ish.oncourse.view.classcost.ClassCostExpenseEditView;

public class ExpenseClassCostEditController extends ClassCostEditController {

	/**
	 * Designated constructor.
	 * 
	 * @param parent parent controller
	 */
	public ExpenseClassCostEditController(ViewController parent, CayenneContext context, ClassCost record,
			Boolean isModal) throws IllegalStateException, NullPointerException {
		super(parent, context, record, isModal);
	}

     /** Overridden to configure the layout of the class cost specialized edit dialog.
     * @see ish.oncourse.controller.classcost.ClassCostEditController#init()
     */
    @Override
	public void init() {
    	if (isNewRecord() && isModal() && (getParentController() != null) 
    			&& (getParentController() instanceof ClassEditController)) {
    		getClassCost().setCourseClass(((ClassEditController) getParentController()).getRecord());
    	}
    	
    	setViewPanel(new ClassCostExpenseEditView(this), "CONTROL_PANEL_EDIT");
    	// The zero default is set before super.init so the calculated values and labels it
    	// triggers read a non-null amount.
    	if (isNewRecord() && (getRecord().getPerUnitAmountExTax() == null)) {
    		getRecord().setPerUnitAmountExTax(Money.ZERO);
    	}
    	super.init();
		// Sends access value 0, the same value the base class uses for hidden fields, to the next
		// and previous controls.
		fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_NEXT_PROPERTY", 0));
		fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_PREV_PROPERTY", 0));
    }
    
    /**
     * @param key String
     * @param value Object
     */
    @Override
    public void setValueForKey(String key, Object value) {
		// The value is stored first, so the event below makes the view re-read the other amount
		// field after it has been recalculated from the new input.
		super.setValueForKey(key, value);
		if ("displayed_amount_inc".equals(key)) {
			fireEvent(new CustomValueChangeEvent(this, "displayed_amount"));
		} else if ("tax".equals(key) || "displayed_amount".equals(key)) {
			fireEvent(new CustomValueChangeEvent(this, "displayed_amount_inc"));
		}
	}

	@Override
	public String getMainLabel() {
		return "Expense";
	}
}
