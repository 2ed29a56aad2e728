/*
 * Cancels a sold voucher by building, in the voucher's own Cayenne context, a credit note that
 * reverses the line that sold it and adds an optional fee line. It then recomputes what both
 * invoices owe and allocates a zero contra payment across the buyer's invoices. The checks run
 * first and return before any object is made, so a refused refund leaves the context untouched.
 */
package ish.oncourse.util;

import ish.common.types.PaymentSource;
import ish.common.types.PaymentType;
import ish.common.types.ProductStatus;
import ish.math.Money;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.InvoiceInterface;
import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.cayenne.PaymentLineInterface;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.cayenne.Voucher;
import ish.util.InvoiceUtil;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.cayenne.ObjectContext;
import org.apache.cayenne.validation.ValidationResult;

/**
 * Refunds of things sold.
 */
public final class RefundHelper {

	/**
	 * The class holds only static methods and is never instantiated.
	 */
	private RefundHelper() {
	}

	/**
	 * Cancels an active voucher and credits its buyer: a credit note reverses the invoice line that sold it, less a
	 * cancellation fee (a line of its own, if the fee is above zero), and a contra payment of zero settles the
	 * credit note against what the buyer owes. Nothing is committed; problems are added to the result.
	 *
	 * @param cancellationFee the part of the price the college keeps, or null for none
	 * @param tax the tax on the fee
	 * @param account the income account of the fee
	 */
	public static void refundVoucher(Voucher voucher, Money cancellationFee, Tax tax, Account account, ValidationResult result) {
		if (!ProductStatus.ACTIVE.equals(voucher.getStatus())) {
			result.addFailure(ValidationFailure.validationFailure(voucher, "status", "Only an active voucher can be refunded."));
			return;
		}
		InvoiceLine lineToRefund = voucher.getInvoiceLine();
		if (lineToRefund == null) {
			result.addFailure(ValidationFailure.validationFailure(voucher, "status", "The voucher is not related to any invoice."));
			return;
		}
		// A fee counts only when given and above zero: a fee of 5 adds a fee line, while null or 0
		// adds none and needs no tax or account.
		boolean withFee = cancellationFee != null && Money.ZERO.isLessThan(cancellationFee);
		// This check runs before the first new object, so a missing tax or account leaves no
		// half-built credit note behind.
		if (withFee && (tax == null || account == null)) {
			result.addFailure(ValidationFailure.validationFailure(voucher, "status", "The cancellation fee needs a tax and an account."));
			return;
		}
		ObjectContext context = voucher.getObjectContext();
		// The credit note copies its addresses, notes, debtors account and contact from this
		// invoice.
		Invoice invoiceToRefund = lineToRefund.getInvoice_2();

		Invoice refundInvoice = context.newObject(Invoice.class);
		refundInvoice.setBillToAddress(invoiceToRefund.getBillToAddress());
		refundInvoice.setDescription("Refund for voucher : " + voucher.getCode());
		refundInvoice.setPrivateNotes(invoiceToRefund.getPrivateNotes());
		refundInvoice.setPublicNotes(invoiceToRefund.getPublicNotes());
		refundInvoice.setShippingAddress(invoiceToRefund.getShippingAddress());
		// The credit note is dated today and falls due at once.
		refundInvoice.setInvoiceDate(new Date());
		refundInvoice.setDateDue(new Date());
		refundInvoice.setDebtorsAccount(invoiceToRefund.getDebtorsAccount());
		refundInvoice.setContact(invoiceToRefund.getContact_2());

		InvoiceLine refundLine = context.newObject(InvoiceLine.class);
		refundLine.setInvoice(refundInvoice);
		refundLine.setAccount(lineToRefund.getAccount());
		refundLine.setPrepaidFeesAccount(lineToRefund.getPrepaidFeesAccount());
		refundLine.setTitle(lineToRefund.getTitle());
		refundLine.setDescription("Refund for voucher : " + voucher.getCode());
		refundLine.setUnit(lineToRefund.getUnit());
		refundLine.setQuantity(BigDecimal.ONE);
		refundLine.setTax(lineToRefund.getTax_2());
		// Every amount is negated: a line sold at 50 ex tax with 5 tax becomes -50 and -5, and a
		// null discount becomes zero.
		refundLine.setPriceEachExTax(lineToRefund.getPriceEachExTax().negate());
		refundLine.setDiscountEachExTax(lineToRefund.getDiscountEachExTax() == null ? Money.ZERO : lineToRefund.getDiscountEachExTax().negate());
		refundLine.setTaxEach(lineToRefund.getTaxEach().negate());

		if (withFee) {
			InvoiceLine feeLine = context.newObject(InvoiceLine.class);
			feeLine.setInvoice(refundInvoice);
			// The account and tax may come from another context, so they are brought into this one
			// before being related to the new line.
			feeLine.setAccount((Account) context.localObject(account));
			feeLine.setPrepaidFeesAccount(lineToRefund.getPrepaidFeesAccount());
			feeLine.setTitle("Cancellation fee");
			feeLine.setDescription("Cancellation fee for voucher : " + voucher.getCode());
			feeLine.setUnit("");
			feeLine.setQuantity(BigDecimal.ONE);
			feeLine.setTax((Tax) context.localObject(tax));
			feeLine.setPriceEachExTax(cancellationFee);
			feeLine.setDiscountEachExTax(Money.ZERO);
		}

		voucher.setStatus(ProductStatus.CANCELLED);

		// Both amounts owing are recomputed from their lines before the contra payment is
		// allocated against them.
		InvoiceUtil.updateAmountOwing(invoiceToRefund);
		InvoiceUtil.updateAmountOwing(refundInvoice);

		PaymentIn contraPayment = context.newObject(PaymentIn.class);
		contraPayment.setPayer(invoiceToRefund.getContact_2());
		contraPayment.setType(PaymentType.CONTRA);
		contraPayment.setSource(PaymentSource.SOURCE_ONCOURSE);
		contraPayment.setAmount(Money.ZERO);
		// The buyer's owing invoices are copied, and the original and the credit note are added
		// when missing, so both take part even when the original is already paid; the contains
		// checks keep either from being listed twice.
		List<InvoiceInterface> invoices = new ArrayList<InvoiceInterface>(invoiceToRefund.getContact_2().getOwingInvoices());
		if (!invoices.contains(invoiceToRefund)) {
			invoices.add(invoiceToRefund);
		}
		if (!invoices.contains(refundInvoice)) {
			invoices.add(refundInvoice);
		}
		InvoiceUtil.allocateMoneyToInvoices(Money.ZERO, invoices, contraPayment, new ArrayList<PaymentLineInterface>());

		// Validation only adds failures to result; the new objects stay in the uncommitted context
		// whatever it holds.
		voucher.validateForSave(result);
		refundInvoice.validateForSave(result);
		refundLine.validateForSave(result);
		contraPayment.validateForSave(result);
	}
}
