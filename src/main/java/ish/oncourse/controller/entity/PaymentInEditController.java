package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.PaymentInView;

/**
 * Shows one payment in with the lines allocating it to invoices. A payment in is kept as it was processed (it is undone
 * by a payment out), so the view is read-only and closes with OK.
 */
public class PaymentInEditController extends EditController<PaymentIn> {

	public PaymentInEditController(ViewController parent, CayenneContext context, PaymentIn record, Boolean isModal)
			throws IllegalStateException, NullPointerException {
		super(parent, context, record, isModal);
	}

	@Override
	protected void init() {
		keyCode = KeyCode.PAYMENT_IN;
		// Only an OK button is offered, with no save.
		setViewPanel(new PaymentInView(this), CONTROL_PANEL_OK);
		super.init();
	}

	@Override
	public String[] getPrefetches() {
		// The payer and each line's invoice are fetched with the payment for the view and the
		// description.
		return new String[] { "payer", "paymentInLines.invoice" };
	}

	/**
	 * Nothing of a payment in is changed here: every field is shown read-only.
	 */
	@Override
	protected boolean canSave() {
		return false;
	}

	@Override
	public String getEntityName() {
		return "Payment In";
	}

	@Override
	public String getRecordDescription() {
		// A payment without a payer is described by an empty string.
		return getRecord().getPayer() == null ? "" : getRecord().getPayer().getName(false);
	}
}
