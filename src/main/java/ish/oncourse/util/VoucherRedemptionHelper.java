package ish.oncourse.util;

import ish.common.types.PaymentSource;
import ish.common.types.PaymentStatus;
import ish.common.types.PaymentType;
import ish.common.types.ProductStatus;
import ish.common.types.VoucherPaymentStatus;
import ish.math.Money;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.cayenne.PaymentInLine;
import ish.oncourse.cayenne.PaymentLineInterface;
import ish.oncourse.cayenne.Voucher;
import ish.oncourse.cayenne.VoucherPaymentIn;
import ish.util.InvoiceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cayenne.ObjectContext;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;

/**
 * Redeems vouchers against the lines of an invoice being made. Each voucher pays, through a payment in of its own
 * (type internal, linked to the voucher), for the lines it applies to: a money voucher up to its remaining value, a
 * voucher for classes the whole price of as many enrolments as it has classes left. The vouchers are used in the
 * order added, each on what the ones before left to pay. The redemption is worked out again on each
 * {@link #processAgainstInvoices()}, from the vouchers' values as they were when added.
 */
public class VoucherRedemptionHelper {

	private final ObjectContext context;
	private Invoice invoice;
	private final List<InvoiceLine> invoiceLines = new ArrayList<InvoiceLine>();
	private final List<Voucher> vouchers = new ArrayList<Voucher>();
	/**
	 * These are the values at the time each voucher was added. restore puts them back before every
	 * working, so repeated processing never subtracts twice.
	 */
	private final Map<Voucher, Money> originalValues = new HashMap<Voucher, Money>();
	private final Map<Voucher, Integer> originalCourseCounts = new HashMap<Voucher, Integer>();
	/**
	 * Each voucher has at most one payment, reused from one working to the next. The entry goes
	 * once the voucher pays nothing.
	 */
	private final Map<Voucher, VoucherPaymentIn> redemptions = new HashMap<Voucher, VoucherPaymentIn>();

	/**
	 * @param context the context of the invoice; the payments are made in it
	 */
	public VoucherRedemptionHelper(ObjectContext context) {
		this.context = context;
	}

	/**
	 * @param contact the payer; a voucher made out to someone else is not found
	 * @return the active, unexpired voucher of the code (case ignored) that anyone or the contact may redeem, or null
	 */
	public static Voucher getVoucherByCodeAndContact(ObjectContext context, String code, Contact contact) {
		// A voucher with no redeemer may be redeemed by anyone. An unsaved contact cannot match a
		// stored voucher, so only vouchers open to anyone are found for it.
		Expression redeemer = ExpressionFactory.matchExp(Voucher.REDEEMABLE_BY_PROPERTY, null);
		if (contact != null && !contact.isNewRecord()) {
			redeemer = redeemer.orExp(ExpressionFactory.matchExp(Voucher.REDEEMABLE_BY_PROPERTY, contact));
		}
		// A LIKE pattern treats % and _ in the code as wildcards. The exact comparison below picks
		// the voucher whose code really matches.
		Expression qualifier = ExpressionFactory.likeIgnoreCaseExp(Voucher.CODE_PROPERTY, code.trim()).andExp(ExpressionFactory.matchExp("status", ProductStatus.ACTIVE))
				.andExp(redeemer);
		@SuppressWarnings("unchecked")
		List<Voucher> result = context.performQuery(new SelectQuery(Voucher.class, qualifier));
		for (Voucher voucher : result) {
			if (!voucher.isExpired() && code.trim().equalsIgnoreCase(voucher.getCode())) {
				return voucher;
			}
		}
		return null;
	}

	public void setInvoice(Invoice invoice) {
		this.invoice = invoice;
	}

	public void clearInvoiceLines() {
		invoiceLines.clear();
	}

	/**
	 * @param lines lines to pay, in the order vouchers are used on them
	 */
	public void addInvoiceLines(List<InvoiceLine> lines) {
		invoiceLines.addAll(lines);
	}

	/**
	 * Adds a voucher to redeem, unless it is added already, used up, or being redeemed by a payment in process.
	 */
	public void addVoucher(Voucher voucher) {
		// localObject brings the voucher into this context, so the list and the maps all key on
		// the same instance.
		Voucher v = (Voucher) context.localObject(voucher);
		if (!vouchers.contains(v) && !v.isFullyRedeemed() && !v.isInUse()) {
			vouchers.add(v);
			originalValues.put(v, v.getRedemptionValue());
			originalCourseCounts.put(v, v.getRedeemedCourseCount());
		}
	}

	/**
	 * @return the vouchers added
	 */
	public List<Voucher> getVouchers() {
		return Collections.unmodifiableList(vouchers);
	}

	/**
	 * @return the payments of the vouchers that redeem something
	 */
	public List<PaymentIn> getVoucherPayments() {
		List<PaymentIn> result = new ArrayList<PaymentIn>();
		for (Voucher voucher : vouchers) {
			if (redemptions.containsKey(voucher)) {
				result.add(redemptions.get(voucher).getPaymentIn());
			}
		}
		return result;
	}

	/**
	 * Works out again what each voucher pays of the invoice lines, and updates the vouchers' payments and remaining
	 * values.
	 */
	public void processAgainstInvoices() {
		Map<InvoiceLine, Money> toPay = new HashMap<InvoiceLine, Money>();
		for (InvoiceLine line : invoiceLines) {
			// Every working starts from the full price of each line. toPay is shared by all
			// vouchers, so each voucher pays only what the ones before left.
			toPay.put(line, line.getFinalPriceToPayIncTax());
		}
		for (Voucher voucher : vouchers) {
			// restore comes first, so what this voucher paid in the last working counts as unused
			// again.
			restore(voucher);
			// A maximum of null or zero makes this a money voucher.
			boolean forClasses = voucher.getVoucherProduct().getMaxCoursesRedemption() != null && voucher.getVoucherProduct().getMaxCoursesRedemption() > 0;
			Money value = voucher.getValueRemaining() == null ? Money.ZERO : voucher.getValueRemaining();
			int classesLeft = forClasses ? voucher.getClassesRemaining() : 0;
			Money redeemed = Money.ZERO;
			int classes = 0;
			for (InvoiceLine line : invoiceLines) {
				Money due = toPay.get(line);
				// For a line with an enrolment, the voucher decides whether it applies. A line
				// without one is paid only by a money voucher with no list of courses.
				boolean applies = line.getEnrolment() != null ? voucher.isApplicableTo(line.getEnrolment()) : !forClasses
						&& voucher.getVoucherProduct().getRedemptionCourses().isEmpty();
				if (!due.isGreaterThan(Money.ZERO) || !applies) {
					continue;
				}
				// A voucher for classes pays the whole amount still due on a line, whatever its
				// price, and uses one class per line.
				if (forClasses && classes < classesLeft) {
					redeemed = redeemed.add(due);
					toPay.put(line, Money.ZERO);
					classes++;
				} else if (!forClasses && value.isGreaterThan(redeemed)) {
					// For example, with a value of 50.00, 30.00 already redeemed and 40.00 due,
					// 20.00 is paid and 20.00 is left on the line.
					Money part = due.isGreaterThan(value.subtract(redeemed)) ? value.subtract(redeemed) : due;
					redeemed = redeemed.add(part);
					toPay.put(line, due.subtract(part));
				}
			}
			// With no invoice set, nothing is redeemed and any earlier payment of the voucher is
			// removed.
			if (redeemed.isGreaterThan(Money.ZERO) && invoice != null) {
				redeem(voucher, redeemed, classes);
			} else {
				removeRedemption(voucher);
			}
		}
	}

	/**
	 * Undoes the redemptions: the vouchers get their values back and their payments are deleted.
	 */
	public void discardChanges() {
		for (Voucher voucher : vouchers) {
			restore(voucher);
			removeRedemption(voucher);
		}
		// removeRedemption has already emptied redemptions, so after this the helper holds no
		// voucher state.
		vouchers.clear();
		originalValues.clear();
		originalCourseCounts.clear();
	}

	private void restore(Voucher voucher) {
		voucher.setRedemptionValue(originalValues.get(voucher));
		voucher.setRedeemedCourseCount(originalCourseCounts.get(voucher));
		voucher.setStatus(ProductStatus.ACTIVE);
	}

	private void redeem(Voucher voucher, Money amount, int classes) {
		VoucherPaymentIn redemption = redemptions.get(voucher);
		if (redemption == null) {
			PaymentIn payment = context.newObject(PaymentIn.class);
			payment.setType(PaymentType.INTERNAL);
			payment.setSource(PaymentSource.SOURCE_ONCOURSE);
			payment.setStatus(PaymentStatus.SUCCESS);
			redemption = context.newObject(VoucherPaymentIn.class);
			redemption.setVoucher(voucher);
			redemption.setPaymentIn(payment);
			redemption.setStatus(VoucherPaymentStatus.APPROVED);
			redemptions.put(voucher, redemption);
		}
		PaymentIn payment = redemption.getPaymentIn();
		payment.setPayer(invoice.getContact_2());
		payment.setAmount(amount);
		redemption.setEnrolmentsCount(classes);
		// The payment is taken off any invoice other than the current one, for example after
		// setInvoice changed the invoice. The list is copied because deallocation changes the
		// payment's lines.
		for (PaymentInLine line : new ArrayList<PaymentInLine>(payment.getPaymentInLines())) {
			if (!invoice.equals(line.getInvoice())) {
				InvoiceUtil.invoiceDeallocate(line.getInvoice(), payment, new ArrayList<PaymentLineInterface>());
			}
		}
		((PaymentInLine) InvoiceUtil.paymentLineForInvoiceAndPayment(payment, invoice)).setAmount(amount);
		invoice.updateAmountOwing();

		// A voucher for classes counts the classes it used. A money voucher loses the amount it
		// paid.
		if (classes > 0) {
			voucher.setRedeemedCourseCount((voucher.getRedeemedCourseCount() == null ? 0 : voucher.getRedeemedCourseCount()) + classes);
		} else {
			voucher.setRedemptionValue(voucher.getRedemptionValue().subtract(amount));
		}
		if (voucher.isFullyRedeemed()) {
			voucher.setStatus(ProductStatus.REDEEMED);
		}
	}

	private void removeRedemption(Voucher voucher) {
		VoucherPaymentIn redemption = redemptions.remove(voucher);
		if (redemption == null) {
			return;
		}
		PaymentIn payment = redemption.getPaymentIn();
		for (PaymentInLine line : new ArrayList<PaymentInLine>(payment.getPaymentInLines())) {
			InvoiceUtil.invoiceDeallocate(line.getInvoice(), payment, new ArrayList<PaymentLineInterface>());
		}
		// Both links are cleared before the redemption and its payment are deleted together.
		redemption.setVoucher(null);
		redemption.setPaymentIn(null);
		context.deleteObjects(redemption, payment);
	}
}
