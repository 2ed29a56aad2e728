package ish.oncourse.cayenne;

import ish.math.Money;

/**
 * An invoice as the payment allocation sees it: what it totals and what is still owing on it.
 */
public interface InvoiceInterface extends PersistentObjectI {

	/**
	 * @return the total of the invoice lines including tax
	 */
	Money getTotalIncTax();

	/**
	 * Can be negative, as for a credit note.
	 */
	Money getAmountOwing();

	void setAmountOwing(Money amountOwing);
}
