package ish.oncourse.cayenne;

import ish.math.Money;

/**
 * The part of a payment (in or out) allocated to one invoice.
 */
public interface PaymentLineInterface extends PersistentObjectI {

	Money getAmount();

	/**
	 * Implementations narrow this to their own payment class.
	 */
	PaymentInterface getPayment();

	InvoiceInterface getInvoice();
}
