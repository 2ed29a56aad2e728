/*
 * Drives the custom-paylines group of a payslip under a PayslipEditController, with the payslip
 * itself as its record. It answers fixed text for its heading and subheading keys and a constant
 * for "actualRate", and it opts in to loading modified records.
 */
package ish.oncourse.controller.payslip;

import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Payslip;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.payslip.PayslipCustomPaylines;

import java.math.BigDecimal;

public class PayslipCustomPaylinesController extends PayslipsGroupingController<Payslip> {

	public static final String HEADING_DESCRIPTION_KEY = "headingDescription";
	public static final String SUBHEADINGS_DESCRIPTION_KEY = "subheadingsDescription";

	public PayslipCustomPaylinesController(ViewController parent, CayenneContext context, Payslip record) throws IllegalStateException, NullPointerException {
		super(parent, context, record, false);
	}

	@Override
	protected boolean allowsLoadingModifiedRecords() {
		// Answering true allows modified records to be loaded for this group.
		return true;
	}
	
	@Override
	public String getEntityName() {
		return "Custom paylines";
	}

	@Override
	public PayslipCustomPaylines getLineView() {
		return (PayslipCustomPaylines) super.getLineView();
	}

	
	@Override
	public String getRecordDescription() {
		return null;
	}
	
	public String getSubheadingsDescription() {
		return "Total";
	}

	public String getHeadingDescription() {
		return "Custom paylines";
	}

	@Override
	public Object getValueForKey(String key) {
		// Checked before the other keys, "actualRate" always yields the same BigDecimal of 10000,
		// whatever the payslip holds.
		if ("actualRate".equals(key)) {
			return BigDecimal.valueOf(10000l);
		}
		if (HEADING_DESCRIPTION_KEY.equals(key)) {
			return getHeadingDescription();
		}
		if (SUBHEADINGS_DESCRIPTION_KEY.equals(key)) {
			return getSubheadingsDescription();
		}
		return super.getValueForKey(key);
	}
	
	@Override
	protected void init() {
		// The line view gets the parent's view lines before super.init runs.
		setLineView(new PayslipCustomPaylines(this, getParentController().getAllViewLines()));
		super.init();
	}

	@Override
	public void select() {
	}

	@Override
	public PayslipEditController getParentController() {
		return (PayslipEditController) super.getParentController();
	}
}
