/*
 * Counts the highlighted class's successful enrolments and checks whether any of them was paid
 * with a voucher; from that it decides whether credit notes may be offered. It then seeds the
 * form's keys and builds the view. Changes to the refund and retain check boxes pass through
 * valueChanged to enableFeeFields, which sets the access of the fields that depend on them. On
 * Proceed the form is validated and the sheet is disposed. The parent list then gets the chosen
 * refund flag, fee, tax and account.
 */
package ish.oncourse.controller.entity;

import ish.common.types.AccountType;
import ish.common.types.EnrolmentStatus;
import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.math.Money;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.PaymentInLine;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.ClassCancellationView;
import ish.util.AccountUtil;
import ish.util.MoneyFormatter;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.CustomComponentInterface;

import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.text.DefaultFormatter;

/**
 * Sheet over the class list that asks how the highlighted class is cancelled: with credit notes reversing the
 * enrolment fees (optionally keeping an administrative fee on an account), or by only cancelling the enrolments. The
 * work is done by {@link ClassListController#cancelClasses(boolean, Money, Tax, Account)}.
 */
public class ClassCancellationController extends ViewController {

	public static final String MESSAGE = "message";
	public static final String VOUCHER_MESSAGE = "voucher_message";
	public static final String REFUND = "refund";
	public static final String RETAIN = "retain";
	public static final String CANCELLATION_FEE = " cancellation_fee";
	public static final String CANCELLATION_FEE_TAX = " cancellation_fee_tax";
	public static final String CANCELLATION_FEE_ACCOUNT = " cancellation_fee_account";

	private final CourseClass courseClass;

	/** Credit notes are offered when the class has active enrolments and none of them was paid with a voucher. */
	private boolean allowRefund;
	private boolean paidWithVoucher;
	private int activeEnrolments;

	/**
	 * @param parent the class list whose highlighted class is cancelled
	 */
	public ClassCancellationController(ViewController parent) {
		super(parent, true);
		// Only the first highlighted record is used. The parent must be a ClassListController with
		// at least one highlighted class, or this cast or get(0) throws.
		this.courseClass = ((ClassListController) parent).highlightedRecords().get(0);
		// init() runs here, after courseClass is assigned, because init() reads it.
		init();
	}

	@Override
	protected void init() {
		// Only SUCCESS enrolments are counted and checked for vouchers. For example, with three
		// enrolments of which two succeeded, activeEnrolments becomes 2.
		for (Enrolment enrolment : courseClass.getEnrolments()) {
			if (EnrolmentStatus.SUCCESS.equals(enrolment.getStatus())) {
				activeEnrolments++;
				// Once a voucher is found the flag stays true, and the || skips checking the
				// remaining enrolments.
				paidWithVoucher = paidWithVoucher || isPaidWithVoucher(enrolment);
			}
		}
		// With no active enrolments no credit notes are offered, even when nothing was paid with a
		// voucher.
		allowRefund = activeEnrolments > 0 && !paidWithVoucher;

		// The refund box starts checked exactly when credit notes are allowed.
		setValueForKey(REFUND, allowRefund);
		setValueForKey(RETAIN, Boolean.FALSE);
		setValueForKey(CANCELLATION_FEE, Money.ZERO);
		// A default tax and account are seeded even while retain is off, because Proceed passes
		// them to the list either way.
		setValueForKey(CANCELLATION_FEE_TAX, Tax.getDefaultTax(getContext()));
		setValueForKey(CANCELLATION_FEE_ACCOUNT, AccountUtil.getDefaultStudentEnrolmentsAccount(getContext(), Account.class));
		setViewPanel(new ClassCancellationView(this, allowRefund), CONTROL_PANEL_EDIT);

		super.init();

		fireEvent(new AccessRightsChangeEvent(this, CONTROL_PANEL_PREV_PROPERTY, 0));
		fireEvent(new AccessRightsChangeEvent(this, CONTROL_PANEL_NEXT_PROPERTY, 0));
		// The save button is relabelled; actionPerformed still recognises it by
		// CONTROL_PANEL_SAVE_PROPERTY.
		fireEvent(new CustomPropertyChangeEvent(this, CONTROL_PANEL_SAVE_PROPERTY, LABEL_CHANGED, "Proceed"));
		// Applies the starting values so the fee fields open in the state that matches refund and
		// retain.
		enableFeeFields();
	}

	/**
	 * Walks the payment lines of the enrolment's invoice; any payment carrying at least one
	 * voucher counts. Without an invoice line or invoice the answer is false.
	 */
	private static boolean isPaidWithVoucher(Enrolment enrolment) {
		if (enrolment.getInvoiceLine() == null || enrolment.getInvoiceLine().getInvoice() == null) {
			return false;
		}
		for (PaymentInLine line : enrolment.getInvoiceLine().getInvoice().getPaymentInLines()) {
			if (line.getPaymentIn() != null && !line.getPaymentIn().getVouchers().isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The administrative fee can be retained only with credit notes, and is entered only when retained.
	 */
	private void enableFeeFields() {
		boolean refund = Boolean.TRUE.equals(getValueForKey(REFUND));
		// Retain only counts while refund is on, so a leftover RETAIN of true still leaves the fee
		// fields locked when refund is off.
		boolean retain = refund && Boolean.TRUE.equals(getValueForKey(RETAIN));
		fireEvent(new AccessRightsChangeEvent(this, RETAIN, refund ? 4 : 1));
		fireEvent(new AccessRightsChangeEvent(this, CANCELLATION_FEE, retain ? 4 : 1));
		fireEvent(new AccessRightsChangeEvent(this, CANCELLATION_FEE_TAX, retain ? 4 : 1));
		fireEvent(new AccessRightsChangeEvent(this, CANCELLATION_FEE_ACCOUNT, retain ? 4 : 1));
	}

	@Override
	public Object getValueForKey(String key) {
		if (MESSAGE.equals(key)) {
			// For example, one enrolment gives "with 1 active enrolment." and two give "with 2
			// active enrolments.".
			return "You are about to cancel class " + courseClass.getUniqueCode() + " with " + activeEnrolments + " active enrolment"
					+ (activeEnrolments == 1 ? "" : "s") + ".";
		} else if (VOUCHER_MESSAGE.equals(key)) {
			// The empty string leaves the voucher note blank when no voucher was used.
			return paidWithVoucher ? "Some enrolments were paid with vouchers. No automatic credit notes can be created. "
					+ "You can create credit notes manually." : "";
		}
		return super.getValueForKey(key);
	}

	@Override
	public void valueChanged(CustomComponentInterface source, Object value) {
		super.valueChanged(source, value);
		if (REFUND.equals(source.getPropertyKey()) && !Boolean.TRUE.equals(value)) {
			// Unchecking refund also clears retain, and the event redraws that box. Otherwise a
			// hidden true would survive and reappear when refund is checked again.
			setValueForKey(RETAIN, Boolean.FALSE);
			fireEvent(new CustomValueChangeEvent(this, RETAIN));
		}
		if (REFUND.equals(source.getPropertyKey()) || RETAIN.equals(source.getPropertyKey())) {
			enableFeeFields();
		}
	}

	@Override
	public DefaultFormatter getFormatterForKey(String key) {
		if (CANCELLATION_FEE.equals(key)) {
			return MoneyFormatter.getInstance();
		}
		return super.getFormatterForKey(key);
	}

	@Override
	public Map<String, ?> getChoicesForKey(String key) {
		if (CANCELLATION_FEE_TAX.equals(key)) {
			return Tax.getTaxes();
		} else if (CANCELLATION_FEE_ACCOUNT.equals(key)) {
			return Account.getAccountsForType(AccountType.INCOME);
		}
		return super.getChoicesForKey(key);
	}

	@Override
	public ValidationResult performLocalValidation() {
		ValidationResult vr = super.performLocalValidation();
		// The fee fields are checked only when both boxes are on. A fee of zero passes; only null
		// or negative fails.
		if (Boolean.TRUE.equals(getValueForKey(REFUND)) && Boolean.TRUE.equals(getValueForKey(RETAIN))) {
			Money fee = (Money) getValueForKey(CANCELLATION_FEE);
			if (fee == null || fee.isLessThan(Money.ZERO)) {
				vr.addFailure(ValidationFailure.validationFailure(this, CANCELLATION_FEE, "Please enter the fee to retain."));
			}
			if (getValueForKey(CANCELLATION_FEE_TAX) == null) {
				vr.addFailure(ValidationFailure.validationFailure(this, CANCELLATION_FEE_TAX, "Please choose the tax of the fee."));
			}
			if (getValueForKey(CANCELLATION_FEE_ACCOUNT) == null) {
				vr.addFailure(ValidationFailure.validationFailure(this, CANCELLATION_FEE_ACCOUNT, "Please choose the account of the fee."));
			}
		}
		return vr;
	}

	@Override
	public void setDefaultButton() {
		// Makes Proceed the frame's default button.
		fireEvent(new CustomPropertyChangeEvent(this, CONTROL_PANEL_SAVE_PROPERTY, DEFAULT_BUTTON_CHANGED, getFrame()));
	}

	/**
	 * It is a sheet on the list's frame, so it has no title of its own.
	 */
	@Override
	public void setFrameTitle(ViewController controller) {
	}

	@Override
	public String getPreferenceIdentifier() {
		return "cancelClass";
	}

	/**
	 * Proceed closes the sheet and cancels the class; without a retained fee the whole fee is credited.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() instanceof CustomComponentInterface
				&& CONTROL_PANEL_SAVE_PROPERTY.equals(((CustomComponentInterface) e.getSource()).getPropertyKey())) {
			// Validation runs first; any failure keeps the sheet open and nothing is cancelled.
			processValidation();
			if (getValidationResult().hasFailures()) {
				return;
			}
			// allowRefund is checked again, so credit notes are never requested when the class is
			// not eligible, whatever REFUND holds.
			boolean refund = allowRefund && Boolean.TRUE.equals(getValueForKey(REFUND));
			boolean retain = refund && Boolean.TRUE.equals(getValueForKey(RETAIN));
			ClassListController list = (ClassListController) getParentController();
			dispose();
			// The tax and account go to the list even when no fee is retained, but then the fee is
			// Money.ZERO. For example, refund on, retain off and a fee of 20 entered still send
			// zero.
			list.cancelClasses(refund, retain ? (Money) getValueForKey(CANCELLATION_FEE) : Money.ZERO,
					(Tax) getValueForKey(CANCELLATION_FEE_TAX), (Account) getValueForKey(CANCELLATION_FEE_ACCOUNT));
			// the list drops the class from filters it no longer matches, with or without enrolments to cancel
			list.updateList();
			return;
		}
		// Buttons other than Proceed are handled by the base controller.
		super.actionPerformed(e);
	}
}
