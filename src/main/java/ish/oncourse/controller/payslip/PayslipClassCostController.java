/*
 * Drives one class-cost line on a payslip, nested under a PayslipCourseClassController whose own
 * parent supplies the shared list of view lines. For the CLASS_COST_TYPE_DESCRIPTION_KEY key it
 * builds an HTML heading from the cost's description and repetition type. Cancelling first cancels
 * any child edit controllers without a dialog.
 */
package ish.oncourse.controller.payslip;

import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ClassCost;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.payslip.PayslipClassCostLine;

import org.apache.log4j.Logger;

public class PayslipClassCostController extends PayslipsGroupingController<ClassCost> {
	private static final Logger logger = Logger.getLogger(PayslipClassCostController.class);
	public static final String CLASS_COST_TYPE_DESCRIPTION_KEY = "classCostTypeDescription";
	
	public PayslipClassCostController(ViewController parent, CayenneContext context, ClassCost record) throws IllegalStateException, NullPointerException {
		super(parent, context, record, false);
	}

	@Override
	public boolean cancelEditRecord(boolean showDialog) {
		// cancel edits in child controllers first
		for (ViewController vc : getChildControllers()) {
			if (vc instanceof EditController) {
				((EditController) vc).cancelEditRecord(false);
			}
		}
		return super.cancelEditRecord(showDialog);
	}
	
	private String getClassCostTypeDescription() {
		StringBuilder buff = new StringBuilder();
		// Returns an empty string when there is no record or no repetition type. For example,
		// description "Tutor fee" with display name "Per hour" gives "<b>Tutor fee</b>—[Per
		// hour]".
		if (getRecord() != null && getRecord().getRepetitionType() != null) {
			buff.append("<b>");
			buff.append(getRecord().getDescription());
			buff.append("</b>");
			buff.append("\u2014");
			buff.append('[');
			buff.append(getRecord().getRepetitionType().getDisplayName());
			buff.append(']');
		}
		return buff.toString();
	}

	@Override
	public String getEntityName() {
		return "Class cost";
	}
 
	@Override
	public PayslipClassCostLine getLineView() {
		return (PayslipClassCostLine) super.getLineView();
	}

	@Override
	public String getRecordDescription() {
		return null;
	}
	
	@Override
	public Object getValueForKey(String key) {
		if (CLASS_COST_TYPE_DESCRIPTION_KEY.equals(key)) {
			return getClassCostTypeDescription();
		} else {
			return super.getValueForKey(key);
		}
	}
	
	@Override
	protected void init() {
		// The line view is built from the grandparent's view lines before super.init runs.
		setLineView(new PayslipClassCostLine(this, getParentController().getParentController().getAllViewLines()));
		super.init();
	}

	@Override
	public void select() {
	}

	@Override
	public PayslipCourseClassController getParentController() {
		return (PayslipCourseClassController) super.getParentController();
	}
}
