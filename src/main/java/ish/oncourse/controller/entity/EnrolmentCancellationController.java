/*
 * Collects how the highlighted enrolments of an enrolment list are cancelled: whether a credit
 * note is made, whether a fee is retained, and that fee's amount, tax and income account. Values
 * are kept in this controller under the key constants, with defaults set before the view is
 * attached. Changing refund or retain fires the access events of the fee fields again. On Proceed
 * the choices are validated, the sheet is disposed and the list is told to cancel.
 */
package ish.oncourse.controller.entity;

import ish.common.types.AccountType;
import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.math.Money;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.EnrolmentCancellationView;
import ish.util.AccountUtil;
import ish.util.MoneyFormatter;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.CustomComponentInterface;

import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.text.DefaultFormatter;

/**
 * Sheet over the enrolment list that asks how the highlighted enrolments are cancelled, then lets
 * {@link EnrolmentListController#cancelEnrolments(boolean, Money, Tax, Account)} do the work.
 */
public class EnrolmentCancellationController extends ViewController {

	/**
	 * Keys of the values this controller holds; MESSAGE is computed and never stored, and views
	 * must use these constants because the fee keys begin with a space.
	 */
	public static final String MESSAGE = "message";
	public static final String REFUND = "refund";
	public static final String RETAIN = "retain";
	public static final String CANCELLATION_FEE = " cancellation_fee";
	public static final String CANCELLATION_FEE_TAX = " cancellation_fee_tax";
	public static final String CANCELLATION_FEE_ACCOUNT = " cancellation_fee_account";

	/**
	 * Highlighted count at construction; the message does not follow later changes to the
	 * highlight.
	 */
	private final int count;

	/**
	 * @param parent the enrolment list whose highlighted enrolments are cancelled
	 */
	public EnrolmentCancellationController(ViewController parent) {
		super(parent, true);
		// The parent must be an EnrolmentListController or the cast throws ClassCastException;
		// count is set before init(), which builds the view showing the message.
		this.count = ((EnrolmentListController) parent).highlightedRecordsCount();
		init();
	}

	@Override
	protected void init() {
		// Defaults are set before the view panel is created: no refund, no retention, a zero fee,
		// the context's default tax and the default student enrolments account.
		setValueForKey(REFUND, Boolean.FALSE);
		setValueForKey(RETAIN, Boolean.FALSE);
		setValueForKey(CANCELLATION_FEE, Money.ZERO);
		setValueForKey(CANCELLATION_FEE_TAX, Tax.getDefaultTax(getContext()));
		setValueForKey(CANCELLATION_FEE_ACCOUNT, AccountUtil.getDefaultStudentEnrolmentsAccount(getContext(), Account.class));
		setViewPanel(new EnrolmentCancellationView(this), CONTROL_PANEL_EDIT);

		super.init();

		// After the base init, the previous and next controls get access value 0, the save button
		// is relabelled Proceed, and the fee fields get their starting access.
		fireEvent(new AccessRightsChangeEvent(this, CONTROL_PANEL_PREV_PROPERTY, 0));
		fireEvent(new AccessRightsChangeEvent(this, CONTROL_PANEL_NEXT_PROPERTY, 0));
		fireEvent(new CustomPropertyChangeEvent(this, CONTROL_PANEL_SAVE_PROPERTY, LABEL_CHANGED, "Proceed"));
		enableFeeFields();
	}

	/**
	 * The fee fields can be changed only while a credit note is created and the fee is retained.
	 */
	private void enableFeeFields() {
		boolean refund = Boolean.TRUE.equals(getValueForKey(REFUND));
		// Retain counts only under refund, so a RETAIN left true without refund still keeps the
		// fee fields at 1; refund true with retain false gives RETAIN 4 and each fee field 1.
		boolean retain = refund && Boolean.TRUE.equals(getValueForKey(RETAIN));
		fireEvent(new AccessRightsChangeEvent(this, RETAIN, refund ? 4 : 1));
		fireEvent(new AccessRightsChangeEvent(this, CANCELLATION_FEE, retain ? 4 : 1));
		fireEvent(new AccessRightsChangeEvent(this, CANCELLATION_FEE_TAX, retain ? 4 : 1));
		fireEvent(new AccessRightsChangeEvent(this, CANCELLATION_FEE_ACCOUNT, retain ? 4 : 1));
	}

	@Override
	public Object getValueForKey(String key) {
		if (MESSAGE.equals(key)) {
			return "You are about to cancel " + count + " enrolment" + (count == 1 ? "" : "s") + ".";
		}
		return super.getValueForKey(key);
	}

	@Override
	public void valueChanged(CustomComponentInterface source, Object value) {
		super.valueChanged(source, value);
		// Clearing refund also clears retain and fires a value change so the RETAIN control shows
		// false; a change to either key then recomputes access.
		if (REFUND.equals(source.getPropertyKey()) && !Boolean.TRUE.equals(value)) {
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
			// The fee tax is chosen among all taxes and the fee account among income accounts.
			return Tax.getTaxes();
		} else if (CANCELLATION_FEE_ACCOUNT.equals(key)) {
			return Account.getAccountsForType(AccountType.INCOME);
		}
		return super.getChoicesForKey(key);
	}

	@Override
	public ValidationResult performLocalValidation() {
		ValidationResult vr = super.performLocalValidation();
		// The fee fields are checked only when refund and retain are both true; a zero fee passes,
		// while a null or negative one fails.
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
		return "cancelEnrolments";
	}

	/**
	 * Proceed closes the sheet and cancels the enrolments; without a retained fee the whole fee is credited.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the save control, shown as Proceed, is handled here; other actions go to the base
		// class.
		if (e.getSource() instanceof CustomComponentInterface
				&& CONTROL_PANEL_SAVE_PROPERTY.equals(((CustomComponentInterface) e.getSource()).getPropertyKey())) {
			processValidation();
			// On any failure the sheet stays open and nothing is cancelled.
			if (getValidationResult().hasFailures()) {
				return;
			}
			boolean refund = Boolean.TRUE.equals(getValueForKey(REFUND));
			boolean retain = refund && Boolean.TRUE.equals(getValueForKey(RETAIN));
			// fee is null unless a fee is retained, but the tax and account are passed as
			// currently set in every case.
			Money fee = retain ? (Money) getValueForKey(CANCELLATION_FEE) : null;
			Tax tax = (Tax) getValueForKey(CANCELLATION_FEE_TAX);
			Account account = (Account) getValueForKey(CANCELLATION_FEE_ACCOUNT);
			EnrolmentListController list = (EnrolmentListController) getParentController();
			// All values are read before dispose(), and the list cancels the enrolments only after
			// the sheet is disposed.
			dispose();
			list.cancelEnrolments(refund, fee, tax, account);
			return;
		}
		super.actionPerformed(e);
	}
}
