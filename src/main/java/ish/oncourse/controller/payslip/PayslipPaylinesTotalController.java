/*
 * Shows the payslip's "Total" row: its subheadings key returns, as text, the sum of getTotal over
 * every PayslipsGroupingController child of the parent PayslipEditController. Pay line controllers
 * fire a change event on that key through the root controller, so the sum is recomputed after each
 * edit.
 */
package ish.oncourse.controller.payslip;

import ish.math.Money;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Payslip;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.payslip.PayslipPaylinesTotalView;

public class PayslipPaylinesTotalController extends PayslipsGroupingController<Payslip> {
	public static final String HEADING_DESCRIPTION_KEY = "headingDescription";
	public static final String SUBHEADINGS_DESCRIPTION_KEY = "subheadingsDescription";

	public PayslipPaylinesTotalController(final ViewController parent, final CayenneContext context, final Payslip record) throws IllegalStateException, NullPointerException {
		super(parent, context, record, false);	
	}	
	
	public String getEntityName() {
		return "Tutor pay totals";
	}
	
	public String getHeadingDescription() {
		return "Total";
	}
	
    public PayslipPaylinesTotalView getLineView() {
		return (PayslipPaylinesTotalView)super.getLineView();
	}
    
    public String getRecordDescription() {
    	return null;
    }
    
    public String getSubheadingsDescription() {
    	// Null subtotals are skipped. The text is Money's toString, so subtotals of 100 and 50.25
    	// show as Money formats 150.25.
    	PayslipEditController payslipEditController = getParentController();
    	Money total = Money.ZERO;
    	
    	for (ViewController childController : payslipEditController.getChildControllers()) {
    		if (childController instanceof PayslipsGroupingController) {
    			PayslipsGroupingController childGroupingController = (PayslipsGroupingController)childController;
    			Money subtotal = childGroupingController.getTotal();
    			
    			if (subtotal != null) {
    				total = total.add(subtotal);
    			}
    		}
    	}

    	StringBuilder buff = new StringBuilder();
        buff.append(total);
        
    	return buff.toString();
    }
    
	@Override
	public Object getValueForKey(final String key) {
		if (HEADING_DESCRIPTION_KEY.equals(key)) {
			return getHeadingDescription();
		} else if (SUBHEADINGS_DESCRIPTION_KEY.equals(key)) {
			return getSubheadingsDescription();				
		} else {  
			return super.getValueForKey(key);
		}
	}

	@Override
	protected void init() {
		// The line view is built from the parent's view lines before the inherited init runs.
		setLineView(new PayslipPaylinesTotalView(this, getParentController().getAllViewLines()));
		super.init();
	}
	
    public void select() {
    }

    public PayslipEditController getParentController() {
    	// Narrows the parent type; a parent that is not a PayslipEditController throws
    	// ClassCastException.
    	return (PayslipEditController)super.getParentController();
    }
}
