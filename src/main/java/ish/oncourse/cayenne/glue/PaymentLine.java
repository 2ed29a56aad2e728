package ish.oncourse.cayenne.glue;

import ish.math.Money;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.PaymentInterface;
import ish.oncourse.cayenne.PaymentLineInterface;

/**
 * Base of the lines that allocate part of a payment (in or out) to an invoice.
 */
public abstract class PaymentLine extends PersistentObject implements PaymentLineInterface {

	private static final long serialVersionUID = 1L;

	public static final String PAYMENT_PROPERTY = "payment";

	@Override
	public abstract Money getAmount();

	@Override
	public abstract Invoice getInvoice();

	@Override
	public abstract PaymentInterface getPayment();

	@Override
	public Object getValueForKey(String key) {
		// Answered from getPayment(), which each subclass implements, so in and out lines both
		// serve the "payment" key.
		if (PAYMENT_PROPERTY.equals(key)) {
			return getPayment();
		}
		return super.getValueForKey(key);
	}
}
