package ish.oncourse.util;

import ish.common.types.PaymentStatus;
import ish.math.Money;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.PaymentIn;
import ish.print.StatementLinePrintableObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.cayenne.ObjectContext;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;

/**
 * A contact's financial position.
 */
public final class ContactUtil {

	private ContactUtil() {
	}

	/**
	 * @return the contact's invoices, credit notes and successful payments as saved, as statement lines, oldest
	 *         first
	 */
	public static List<StatementLinePrintableObject> getFinancialItems(Contact contact) {
		// The list returned by the contact is sorted in place.
		List<StatementLinePrintableObject> result = contact.getStatementLines(false);
		Collections.sort(result, new Comparator<StatementLinePrintableObject>() {
			@Override
			public int compare(StatementLinePrintableObject a, StatementLinePrintableObject b) {
				// Lines without a date go last, and two undated lines are equal. Collections.sort
				// is stable, so lines with equal dates keep their order.
				if (a.getDate() == null || b.getDate() == null) {
					return a.getDate() == null ? (b.getDate() == null ? 0 : 1) : -1;
				}
				return a.getDate().compareTo(b.getDate());
			}
		});
		return result;
	}

	/**
	 * @return true if the contact has an invoice in credit (a credit note not used up)
	 */
	public static boolean hasCredit(Contact contact) {
		// A null contact has no credit.
		if (contact == null) {
			return false;
		}
		for (Invoice invoice : contact.getInvoices()) {
			// A negative amount owing is credit. An invoice with a null amount owing is skipped.
			if (invoice.getAmountOwing() != null && invoice.getAmountOwing().isLessThan(Money.ZERO)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return true if the contact pays a saved payment, other than the one given, that the system is processing
	 *         (queued, in transaction, or waiting for card details)
	 */
	public static boolean hasNotProcessedPaymentsExcludePassedPaymentIn(ObjectContext context, Contact contact, PaymentIn payment) {
		// Only payments saved in the database are found, whatever the context holds unsaved.
		SelectQuery query = new SelectQuery(PaymentIn.class, ExpressionFactory.matchExp("payer", contact).andExp(
				ExpressionFactory.inExp("status", PaymentStatus.QUEUED, PaymentStatus.IN_TRANSACTION, PaymentStatus.CARD_DETAILS_REQUIRED)));
		@SuppressWarnings("unchecked")
		List<PaymentIn> payments = context.performQuery(query);
		for (PaymentIn p : payments) {
			// When the payment given is null, any processing payment counts.
			if (!p.equals(payment)) {
				return true;
			}
		}
		return false;
	}
}
