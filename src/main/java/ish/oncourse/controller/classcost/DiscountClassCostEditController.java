/*
 * Edits discount budget items, whose chosen discount and predicted student percentage are held in
 * a linked DiscountCourseClass object rather than on the cost itself. The DISCOUNT and predicted
 * keys are handled here; all other keys go to the base controller. Selecting a discount creates
 * the link object if there is none, clearing it deletes the link object, and validation fails for
 * a DISCOUNT cost that has no link object.
 */
package ish.oncourse.controller.classcost;

import ish.common.types.ClassCostFlowType;
import ish.event.AccessRightsChangeEvent;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ClassCost;
import ish.oncourse.cayenne.Discount;
import ish.oncourse.cayenne.DiscountCourseClass;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.entity.ClassEditController;
import ish.oncourse.view.classcost.ClassCostDiscountEditView;
import ish.util.PercentFormatter;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;

import java.math.BigDecimal;
import java.util.List;

import javax.swing.text.DefaultFormatter;

public class DiscountClassCostEditController extends ClassCostEditController {

	public static final String DISCOUNT = "discount_prop";
	public static final String PREDICTED_PERCENT_DISPLAYED = "predicted_prop";

	/**
	 * Designated constructor.
	 * 
	 * @param parent parent controller
	 */
	public DiscountClassCostEditController(ViewController parent, CayenneContext context, ClassCost record,
			Boolean isModal) throws IllegalStateException, NullPointerException {
		super(parent, context, record, isModal);
	}

    /** Overridden to configure the layout of the class cost specialized edit dialog.
     * @see ish.oncourse.controller.classcost.ClassCostEditController#init()
     */
    @Override
	public void init() {
    	// A new cost opened modally from a class editor is attached to that editor's class before
    	// anything reads the record.
    	if (isNewRecord() && isModal() && (getParentController() != null) 
    			&& (getParentController() instanceof ClassEditController)) {
    		getClassCost().setCourseClass(((ClassEditController) getParentController()).getRecord());
    	}
    	
    	// The view is installed before super.init, so the label and access events fired there go
    	// out after it exists.
    	setViewPanel(new ClassCostDiscountEditView(this), "CONTROL_PANEL_EDIT");
    	super.init();
		
		// These rights events come after super.init so they are the last ones sent for the
		// discount and description fields.
		fireEvent(new AccessRightsChangeEvent(this, DISCOUNT, 1));
		
		fireEvent(new AccessRightsChangeEvent(this, "description", 1));
    }
    
    /**
     * @param key String
     * @param value Object
     */
    @Override
    public void setValueForKey(String key, Object value) {  
    	// Without a link object the predicted percentage is dropped, because there is nowhere to
    	// store it.
    	if (PREDICTED_PERCENT_DISPLAYED.equals(key)) {
    		if (getClassCost().getDiscountCourseClass() != null) {
    			getClassCost().getDiscountCourseClass().setPredictedStudentsPercentage((BigDecimal) value);
    		}
    	} else if (!DISCOUNT.equals(key)) {
    		super.setValueForKey(key, value);
    	} else if (value == null) {
    		if (getClassCost().getDiscountCourseClass() != null) {
    			getContext().deleteObjects(getClassCost().getDiscountCourseClass());
    		}
    	} else {
			if (getClassCost().getDiscountCourseClass() == null) {
				// The context must be a Cayenne CayenneContext for this cast; the new link object
				// ties together the cost's class, the cost and the chosen discount.
				DiscountCourseClass dcc  = ((org.apache.cayenne.CayenneContext)getContext()).newObject(DiscountCourseClass.class);
				dcc.setCourseClass(getClassCost().getCourseClass());
				dcc.setClassCost(getClassCost());
				dcc.setDiscount((Discount) value);
			} else {
				getClassCost().getDiscountCourseClass().setDiscount((Discount) value);
			}
		}
    }

	/**
	 * @param key String
	 * @return Object
	 */
	@Override
	public Object getValueForKey(String key) {
		if (DISCOUNT.equals(key)) {
			if (getClassCost().getDiscountCourseClass() != null) {
				return getClassCost().getDiscountCourseClass().getDiscount();
			}
			return null;
		} else if (PREDICTED_PERCENT_DISPLAYED.equals(key)) {
			// Reports zero rather than null while no discount is linked.
			if (getClassCost().getDiscountCourseClass() == null) {
				return BigDecimal.ZERO;
			} else {
				return getClassCost().getDiscountCourseClass().getPredictedStudentsPercentage();
			}
		} else {
			return super.getValueForKey(key);
		}
	}

	@Override
	public String getMainLabel() {
		return "Discount";
	}
	
	/**
	 * Discount fields are not hidden or disabled; only revalidate.
	 */
	@Override
	protected void updateFields(List<String> hiddenFields, List<String> disabledFields) {
		// Replaces the base behaviour, so no hide or disable events are sent for discount fields;
		// only validation runs.
		processValidation();
	}

	/** A discount must be selected.
	 * @see ish.oncourse.controller.ViewController#performLocalValidation()
	 */
	@Override
	public ValidationResult performLocalValidation() {
		ValidationResult result = super.performLocalValidation();
		// Only DISCOUNT flow costs need a link object, so other flow types pass this check.
		if (getClassCost().getDiscountCourseClass() == null
				&& ClassCostFlowType.DISCOUNT.equals(getClassCost().getFlowType())) {
			result.addFailure(ValidationFailure.validationFailure(this, DiscountClassCostEditController.DISCOUNT,
					"The discount must be selected."));
		}
		return result;
	}
	
	/**
	 * @see ish.oncourse.controller.ViewController#getFormatterForKey(java.lang.String)
	 */
	@Override
	public DefaultFormatter getFormatterForKey(String key) {
		if (PREDICTED_PERCENT_DISPLAYED.equals(key)) {
			return new PercentFormatter();
		}
		return super.getFormatterForKey(key);
	}

}
