package ish.util;

import ish.math.Money;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.InvoiceInterface;
import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.cayenne.PaymentInLine;
import ish.oncourse.cayenne.PaymentInterface;
import ish.oncourse.cayenne.PaymentLineInterface;
import ish.oncourse.cayenne.PaymentOut;
import ish.oncourse.cayenne.PaymentOutLine;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.cayenne.PersistenceState;

/**
 * Allocation of payments to invoices, and invoice amounts.
 * <p>
 * A payment in pays what an invoice owes; a payment out pays out what a credit note (an invoice owing a negative
 * amount) owes the payer. For a payment, an invoice's "due" is thus its amount owing (payment in) or the negated
 * amount owing (payment out): a positive due can take money of the payment, a negative due gives money to it (a
 * credit note used within a payment in, an unpaid invoice netted within a payment out). Each allocation is one
 * payment line per invoice and payment; the invoice's transient "to be paid" value and selection follow it.
 */
public final class InvoiceUtil {

	/** the oldest invoice first, invoices not saved yet last */
	private static final Comparator<InvoiceInterface> BY_DATE = new Comparator<InvoiceInterface>() {
		@Override
		public int compare(InvoiceInterface a, InvoiceInterface b) {
			// Unsaved invoices sort after all saved ones, whatever their dates.
			if (a.isNewRecord() != b.isNewRecord()) {
				return a.isNewRecord() ? 1 : -1;
			}
			// Every element must be an Invoice, or the cast fails.
			Date da = ((Invoice) a).getInvoiceDate();
			Date db = ((Invoice) b).getInvoiceDate();
			if (da == null || db == null) {
				// Invoices without a date sort after dated ones.
				return da == null ? (db == null ? 0 : 1) : -1;
			}
			return da.compareTo(db);
		}
	};

	private InvoiceUtil() {
	}

	/**
	 * Recalculates the amount owing of the invoice from its total and payment lines.
	 */
	public static void updateAmountOwing(Invoice invoice) {
		invoice.updateAmountOwing();
	}

	/**
	 * @return the sum of what the contact owes on his invoices (negative when he is in credit); zero for no contact
	 */
	public static Money amountOwingForPayer(Contact payer) {
		Money result = Money.ZERO;
		if (payer != null) {
			for (Invoice invoice : payer.getInvoices()) {
				if (invoice.getAmountOwing() != null && !invoice.getIsDeleted()) {
					result = result.add(invoice.getAmountOwing());
				}
			}
		}
		return result;
	}

	/**
	 * Sets the price, discount and tax each of the line: the tax each is the tax on the discounted price plus the tax
	 * adjustment, which keeps a price entered with tax exact.
	 */
	public static void fillInvoiceLine(InvoiceLine line, Money priceEachExTax, Money discountEachExTax, BigDecimal taxRate, Money taxAdjustment) {
		Money discount = discountEachExTax == null ? Money.ZERO : discountEachExTax;
		line.setPriceEachExTax(priceEachExTax);
		line.setDiscountEachExTax(discount);
		// Example: price 100, discount 10, rate 0.1 gives tax each 9, before the adjustment is
		// added.
		Money tax = priceEachExTax.subtract(discount).multiply(taxRate == null ? BigDecimal.ZERO : taxRate);
		line.setTaxEach(taxAdjustment == null ? tax : tax.add(taxAdjustment));
	}

	/**
	 * @return the line of the payment for the invoice, created (with amount zero) if the payment has none
	 */
	public static PaymentLineInterface paymentLineForInvoiceAndPayment(PaymentInterface payment, Invoice invoice) {
		PaymentLineInterface existing = existingLine(invoice, payment);
		if (existing != null) {
			return existing;
		}
		if (payment instanceof PaymentIn) {
			// The line is created in the payment's context, so it is committed with the payment.
			PaymentInLine line = payment.getObjectContext().newObject(PaymentInLine.class);
			line.setAmount(Money.ZERO);
			line.setPaymentIn((PaymentIn) payment);
			line.setInvoice(invoice);
			// The invoice's debtors account is the account out for a payment in, and the account
			// in for a payment out (below).
			line.setAccountOut(invoice.getDebtorsAccount());
			return line;
		}
		PaymentOutLine line = payment.getObjectContext().newObject(PaymentOutLine.class);
		line.setAmount(Money.ZERO);
		line.setPaymentOut((PaymentOut) payment);
		line.setInvoice(invoice);
		line.setAccountIn(invoice.getDebtorsAccount());
		return line;
	}

	/**
	 * Allocates up to the amount of the payment to the invoice, as much as the invoice is due (an earlier
	 * allocation of this payment to it is replaced). Nothing due in the direction of the amount removes the
	 * allocation.
	 *
	 * @param lines the payment's lines the caller keeps; a new line is added to it
	 */
	public static void invoiceAllocate(Invoice invoice, Money amount, PaymentInterface payment, List<PaymentLineInterface> lines) {
		// Example for a payment in: amount 50 and due 30 give 30; amount 50 and due -20 give 0,
		// which removes the allocation.
		Money allocation = cap(amount, due(invoice, payment));
		if (allocation.isZero()) {
			invoiceDeallocate(invoice, payment, lines);
		} else {
			allocate(invoice, allocation, payment, lines);
		}
	}

	/**
	 * Removes the allocation of the payment to the invoice: its line is deleted and taken out of the list.
	 */
	public static void invoiceDeallocate(Invoice invoice, PaymentInterface payment, List<PaymentLineInterface> lines) {
		PaymentLineInterface line = existingLine(invoice, payment);
		if (line != null) {
			// Taken out of the caller's list first, then unlinked from both the invoice and the
			// payment before deletion.
			lines.remove(line);
			if (line instanceof PaymentInLine) {
				((PaymentInLine) line).setInvoice(null);
				((PaymentInLine) line).setPaymentIn(null);
			} else {
				((PaymentOutLine) line).setInvoice(null);
				((PaymentOutLine) line).setPaymentOut(null);
			}
			payment.getObjectContext().deleteObjects(line);
		}
		// The invoice's amount owing and transient values are reset even when there was no line to
		// remove.
		invoice.setValueForKey(Invoice.INVOICE_TO_BE_PAID_PROPERTY, Money.ZERO);
		invoice.setIsSelected(false);
		invoice.updateAmountOwing();
	}

	/**
	 * Allocates the amount of the payment over the invoices, oldest first: what the invoices give (negative due) is
	 * used as far as needed to pay what the others are due, together with the amount.
	 *
	 * @param lines the payment's lines the caller keeps; new lines are added to it
	 * @return the part of the amount not allocated
	 */
	public static Money allocateMoneyToInvoices(Money amount, List<? extends InvoiceInterface> invoices, PaymentInterface payment, List<PaymentLineInterface> lines) {
		return allocateMoneyToInvoices(amount, invoices, payment, lines, false);
	}

	/**
	 * As {@link #allocateMoneyToInvoices(Money, List, PaymentInterface, List)}, and if allocateRemainder is true
	 * the part of the amount left over is allocated to the newest invoice too (overpaying it), so that the payment's
	 * lines add up to its amount.
	 *
	 * @return the part of the amount not allocated (zero when allocateRemainder is true and there is an invoice)
	 */
	public static Money allocateMoneyToInvoices(Money amount, List<? extends InvoiceInterface> invoices, PaymentInterface payment,
			List<PaymentLineInterface> lines, boolean allocateRemainder) {
		// A copy is sorted, so the caller's list keeps its order.
		List<InvoiceInterface> sorted = new ArrayList<InvoiceInterface>(invoices);
		Collections.sort(sorted, BY_DATE);
		Money owed = Money.ZERO;
		Money credit = Money.ZERO;
		for (InvoiceInterface i : sorted) {
			Money due = due((Invoice) i, payment);
			if (due.isGreaterThan(Money.ZERO)) {
				owed = owed.add(due);
			} else {
				// Dues of zero land here too but add nothing to the credit.
				credit = credit.subtract(due);
			}
		}
		// the credit is used only as far as the amount does not pay what is owed
		Money creditToUse = owed.subtract(amount);
		if (creditToUse.isGreaterThan(credit)) {
			creditToUse = credit;
		}
		Money available = amount;
		for (InvoiceInterface i : sorted) {
			// Due is worked out again from the invoice each time, after the allocations made so
			// far.
			Money due = due((Invoice) i, payment);
			if (due.isLessThan(Money.ZERO) && creditToUse.isGreaterThan(Money.ZERO)) {
				Money used = cap(creditToUse, due.negate());
				// A credit is allocated as a negative line amount, and it adds to what is
				// available for the invoices owed.
				allocate((Invoice) i, used.negate(), payment, lines);
				creditToUse = creditToUse.subtract(used);
				available = available.add(used);
			}
		}
		for (InvoiceInterface i : sorted) {
			Money due = due((Invoice) i, payment);
			// Invoices owed are paid oldest first, each up to its due, until the available money
			// runs out.
			if (due.isGreaterThan(Money.ZERO) && available.isGreaterThan(Money.ZERO)) {
				Money paid = cap(available, due);
				allocate((Invoice) i, paid, payment, lines);
				available = available.subtract(paid);
			}
		}
		if (allocateRemainder && !available.isZero() && !sorted.isEmpty()) {
			Invoice newest = (Invoice) sorted.get(sorted.size() - 1);
			PaymentLineInterface line = existingLine(newest, payment);
			// Adds to the newest invoice's existing line: 30 already allocated plus 20 left over
			// gives 50.
			allocate(newest, line == null ? available : line.getAmount().add(available), payment, lines);
			available = Money.ZERO;
		}
		return available;
	}

	/**
	 * @return what the invoice is due to the payment, counting back an earlier allocation of this payment to it where the amount
	 *         owing counts it
	 */
	private static Money due(Invoice invoice, PaymentInterface payment) {
		// The amount owing is refreshed first, so due reflects the payment's current lines.
		invoice.updateAmountOwing();
		Money owing = invoice.getAmountOwing() == null ? Money.ZERO : invoice.getAmountOwing();
		PaymentLineInterface line = existingLine(invoice, payment);
		Money allocated = line == null || line.getAmount() == null || !Invoice.isCounted(payment) ? Money.ZERO : line.getAmount();
		// For a payment out the sign flips: a credit note owing -40 with nothing allocated is due
		// 40.
		return payment instanceof PaymentOut ? allocated.subtract(owing) : owing.add(allocated);
	}

	/**
	 * @return the amount, limited to the limit if both have the same sign; zero if they differ in sign
	 */
	private static Money cap(Money amount, Money limit) {
		if (amount.isGreaterThan(Money.ZERO) && limit.isGreaterThan(Money.ZERO)) {
			return amount.isGreaterThan(limit) ? limit : amount;
		} else if (amount.isLessThan(Money.ZERO) && limit.isLessThan(Money.ZERO)) {
			// For negatives the limit is the floor: amount -50 and limit -20 give -20; amount -10
			// and limit -20 give -10.
			return amount.isLessThan(limit) ? limit : amount;
		}
		return Money.ZERO;
	}

	private static void allocate(Invoice invoice, Money amount, PaymentInterface payment, List<PaymentLineInterface> lines) {
		PaymentLineInterface line = paymentLineForInvoiceAndPayment(payment, invoice);
		if (line instanceof PaymentInLine) {
			((PaymentInLine) line).setAmount(amount);
		} else {
			((PaymentOutLine) line).setAmount(amount);
		}
		// Reallocating to an invoice reuses its line, so the list does not take it twice.
		if (!lines.contains(line)) {
			lines.add(line);
		}
		invoice.setValueForKey(Invoice.INVOICE_TO_BE_PAID_PROPERTY, amount);
		invoice.setIsSelected(true);
		invoice.updateAmountOwing();
	}

	private static PaymentLineInterface existingLine(Invoice invoice, PaymentInterface payment) {
		List<? extends PaymentLineInterface> lines = payment instanceof PaymentIn ? ((PaymentIn) payment).getPaymentInLines()
				: ((PaymentOut) payment).getPaymentOutLines();
		for (PaymentLineInterface line : lines) {
			// Deleted lines are skipped, so an allocation removed before commit is not found
			// again.
			if (invoice.equals(line.getInvoice()) && line.getPersistenceState() != PersistenceState.DELETED) {
				return line;
			}
		}
		return null;
	}
}
