/*
 * Runs the cancel-voucher dialog. It either refunds the voucher through RefundHelper, with a
 * cancellation fee, tax and income account, or only marks it cancelled. A refund is offered only
 * when the voucher is active and wholly unredeemed, and that decision is made once in init and
 * also shapes the view. valueChanged enables or disables the fee fields when the refund box
 * changes. commitChanges carries out the refund or cancel before the base commit.
 */
package ish.oncourse.controller.entity;

import ish.common.types.AccountType;
import ish.common.types.ProductStatus;
import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.math.Money;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.cayenne.Voucher;
import ish.oncourse.controller.ViewController;
import ish.oncourse.util.RefundHelper;
import ish.oncourse.view.entity.VoucherCancellationView;
import ish.util.AccountUtil;
import ish.util.MoneyFormatter;
import ish.validation.ValidationResult;
import ish.validation.ValidationWarning;
import ish.view.components.CustomComponentInterface;
import ish.view.components.ProgressComponent;

import java.util.Map;

import javax.swing.text.DefaultFormatter;

public class VoucherCancellationController extends ViewController {
	public static final String REFUND = "refund";
	public static final String RETAIN = "retain";
	public static final String MESSAGE = "message";
	
	public static final String VOUCHER_MESSAGE = "voucher message";

	public static final String CANCELLATION_FEE = " cancellation_fee";
	public static final String CANCELLATION_FEE_TAX = " cancellation_fee_tax";
	public static final String CANCELLATION_FEE_ACCOUNT = " cancellation_fee_account";

	
	/**
	 * Set once in init. It decides the starting refund value, the view layout and the voucher
	 * message.
	 */
	private boolean allowRefund;
	
	private Voucher voucher;
	/**
	 * Optional threshold; when set, a fee above it gives a validation warning rather than a
	 * failure.
	 */
	private Money minimumFeePaid = null;
	
	public VoucherCancellationController(ViewController parent, CayenneContext context, Voucher voucher) {
		super(parent, true, context);
		
		// The voucher is brought into the given context before init runs, because init reads its
		// status and redemption state.
		this.voucher = context.localObject(voucher);
		
		init();
	}

	@Override
	protected void init() {
		// Example: an active voucher whose product value is 100 and whose remaining value is 60
		// counts as partially redeemed, so allowRefund is false and the refund box starts
		// unticked.
		this.allowRefund = ProductStatus.ACTIVE.equals(voucher.getStatus()) && !isPartiallyRedeemed(voucher);
		setValueForKey(REFUND, allowRefund);
		setValueForKey(RETAIN, Boolean.FALSE);
		
		// getValueForKey is overridden to return a fixed text for MESSAGE, so this stores that
		// text as the field's value.
		setValueForKey(MESSAGE, getValueForKey(MESSAGE));

		setValueForKey(CANCELLATION_FEE, Money.ZERO);
		setValueForKey(CANCELLATION_FEE_TAX, Tax.getDefaultTax(this.getContext()));
		setValueForKey(CANCELLATION_FEE_ACCOUNT, AccountUtil.getDefaultStudentEnrolmentsAccount(this.getContext(), Account.class));
		setViewPanel(new VoucherCancellationView(this, allowRefund), "CONTROL_PANEL_EDIT");
		
		super.init();

		fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_PREV_PROPERTY", 0));
		fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_NEXT_PROPERTY", 0));
		fireEvent(new CustomPropertyChangeEvent(this, "CONTROL_PANEL_SAVE_PROPERTY", "label_changed", "Proceed"));
	}
	
	@Override
	public void setDefaultButton()
	{
		fireEvent(new CustomPropertyChangeEvent(this, "CONTROL_PANEL_SAVE_PROPERTY", "default_button_changed", getFrame()));
	}

	@Override
	public Object getValueForKey(String key)
	{
		// Both message keys are built here rather than stored. VOUCHER_MESSAGE is non-empty
		// whenever a refund is not allowed.
		if (MESSAGE.equals(key))
		{
			return "You are about to cancel voucher.";
		}
		else if (VOUCHER_MESSAGE.equals(key))
		{
			if (!allowRefund)
			{
				return "Voucher partially redeemed. No automatic credit note can be created. You can create a credit note manually";
			}
			else
			{
				return "";
			}
		}
		
		return super.getValueForKey(key);
	}

	/**
	 * @see ish.oncourse.controller.ViewController#setFrameTitle(ViewController)
	 */
	@Override
	public void setFrameTitle(ViewController controller) {
	}

	/**
	 * @see AbstractRootController#getPreferenceIdentifier()
	 */
	@Override
	public String getPreferenceIdentifier() {
		return "cancelVoucher";
	}

	/**
	 * @see ViewController#valueChanged(ish.view.components.CustomComponentInterface, java.lang.Object)
	 */
	@Override
	public void valueChanged(CustomComponentInterface source, Object value) {
		super.valueChanged(source, value);

		
		// Ticking refund gives level 4 to the fee, tax, account and retain fields. Unticking gives
		// them level 1 and also resets retain to false and fires a value change so the view shows
		// the reset.
		if (REFUND.equals(source.getPropertyKey())) {
			if ((Boolean) getValueForKey(REFUND)) {
				fireEvent(new AccessRightsChangeEvent(this, CANCELLATION_FEE, 4));
				fireEvent(new AccessRightsChangeEvent(this, CANCELLATION_FEE_TAX, 4));
				fireEvent(new AccessRightsChangeEvent(this, CANCELLATION_FEE_ACCOUNT, 4));
				
				fireEvent(new AccessRightsChangeEvent(this, RETAIN, 4));
			} else {
				fireEvent(new AccessRightsChangeEvent(this, CANCELLATION_FEE, 1));
				fireEvent(new AccessRightsChangeEvent(this, CANCELLATION_FEE_TAX, 1));
				fireEvent(new AccessRightsChangeEvent(this, CANCELLATION_FEE_ACCOUNT, 1));
				setValueForKey(RETAIN, Boolean.FALSE);
				
				fireEvent(new CustomValueChangeEvent(this, RETAIN));
				fireEvent(new AccessRightsChangeEvent(this, RETAIN, 1));
			}
		}
	}

	@Override
	public DefaultFormatter getFormatterForKey(String key) {
		if (CANCELLATION_FEE.equals(key)) {
			return MoneyFormatter.getInstance();
		} else {
			return super.getFormatterForKey(key);
		}
	}

	@Override
	public boolean commitChanges(boolean disposeFrameAfterCommit, ProgressComponent progress) {
		Money cancellationFee = (Money) getValueForKey(CANCELLATION_FEE);
		ValidationResult vr = new ValidationResult();
		// Only the refund path is given vr. The plain cancel path cannot add failures, so the
		// check below can stop only a failed refund.
		if ((Boolean) getValueForKey(REFUND))
			RefundHelper.refundVoucher(voucher, cancellationFee, (Tax) getValueForKey(CANCELLATION_FEE_TAX), (Account) getValueForKey(CANCELLATION_FEE_ACCOUNT), vr);
		else
			cancelVoucher(voucher);
		if (vr.hasFailures()) {
			getFrame().createModalDialog("Could not cancel voucher.");
			// Returning false skips the base commit, so nothing is committed and the frame stays
			// open.
			return false;
		}

		return super.commitChanges(disposeFrameAfterCommit, progress);
	}

	@Override
	public Map<String, ?> getChoicesForKey(String key) {
		if (CANCELLATION_FEE_TAX.equals(key)) {
			// Tax and account pickers are filled here; the account list is limited to income
			// accounts.
			return Tax.getTaxes();
		} else if (CANCELLATION_FEE_ACCOUNT.equals(key)) {
			return Account.getAccountsForType(AccountType.INCOME);
		} else {
			return super.getChoicesForKey(key);
		}
	}

	@Override
	public ValidationResult performLocalValidation() {
		ValidationResult vr = super.performLocalValidation();

		Money cancellationFee = (Money) getValueForKey(CANCELLATION_FEE);
		if (minimumFeePaid != null) {
			if (cancellationFee != null && minimumFeePaid.compareTo(cancellationFee) < 0) {
				vr.addWarning(ValidationWarning.validationWarning(this, CANCELLATION_FEE, "The cancellation fee is greater than the fee paid"));
			}
		}

		return vr;
	}

	/**
	 * @return a boolean indicating if this voucher is at all redeemed or has remaining value is less than the covered value
	 */

	private boolean isPartiallyRedeemed(Voucher v)
	{
		// A null redeemed-course count is treated as zero, so only the value comparison can then
		// mark the voucher as partly used.
		return ((v.getRedeemedCourseCount() != null && v.getRedeemedCourseCount() > 0) || v.getValueRemaining().isLessThan(v.getVoucherProduct().getValue()));
	}
	
	/** cancel one voucher */
	private void cancelVoucher(Voucher voucher)
	{
		// here we go ahead to cancel only if the voucher is in active state
		if (ProductStatus.ACTIVE.equals(voucher.getStatus()))
		{
			// A voucher that is not active is left as it is.
			voucher.setStatus(ProductStatus.CANCELLED);
		}
	}
}
