package ish.oncourse.controller.entity;

import ish.common.types.CreditCardType;
import ish.common.types.KeyCode;
import ish.common.types.PaymentStatus;
import ish.common.types.PaymentType;
import ish.event.AccessRightsChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.math.Money;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.cayenne.PaymentLineInterface;
import ish.oncourse.cayenne.PaymentOut;
import ish.oncourse.cayenne.PaymentOutLine;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.util.PaymentPostProcessor;
import ish.oncourse.view.entity.PaymentOutView;
import ish.oncourse.view.financial.RefundCreditCardDetails;
import ish.util.InvoiceUtil;
import ish.util.MoneyFormatter;
import ish.util.RuntimeUtil;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.CustomComponentInterface;
import ish.view.components.ProgressComponent;

import java.beans.PropertyChangeEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.swing.text.DefaultFormatter;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.log4j.Logger;

/**
 * Edits PaymentOut records. Only new records can be edited and saved, while existing ones are
 * shown read-only and closing them saves nothing.
 */
public class PaymentOutEditController extends EditController<PaymentOut> {

	private static Logger logger = Logger
			.getLogger(PaymentOutEditController.class);

	/**
	 * Package.toString adds a "package " prefix, so these keys look like "package
	 * ish.oncourse.controller.entity.paymentIn_amount_left".
	 */
	public static final String AMOUNT_LEFT_PROPERTY = PaymentOutEditController.class
			.getPackage()
			+ ".paymentIn_amount_left";

	public static final String INVOICES = "invoices";

	public static final String TOTAL_OWING_PROPERTY = PaymentOutEditController.class
			.getPackage()
			+ ".payer_total_owing";

	public static final String PENDING_BALANCE_PROPERTY = PaymentOutEditController.class
			.getPackage()
			+ ".pending_balance";

	/**
	 * These are the lines the allocation helpers add to and remove from. They are summed to get
	 * the amount left.
	 */
	private List<PaymentLineInterface> paymentOutLines = new ArrayList<PaymentLineInterface>();

	/* we need it to validate that the user does not allocate more money than owing */
	private Money owingForPayer = Money.ZERO;

	// use the payment in to link when a credit card is refunded
	private PaymentIn refundedPaymentIn;

	// description shown above the refundable credit card payment choice
	private String ccRefundDescription = "Refund the following credit card payment:";

	/**
	 * @param parent , the parent controller
	 */
	public PaymentOutEditController(ViewController parent,
			CayenneContext context, PaymentOut record, Boolean isModal)
			throws IllegalStateException {
		super(parent, context, record, isModal);
	}

	/**
	 * method used to provide the value for the "pending_balance" binding
	 * 
	 * @return pending balance
	 */
	public Money getPendingBalance() {
		// This is the owing net of amounts being paid, plus the payment amount. For example, -100
		// plus 40 gives -60. A null amount is ignored.
		Money pendingBalance = getTotalOwing();
		Money amountToPay = getRecord().getAmount();
		if (amountToPay != null) {
			pendingBalance = pendingBalance.add(amountToPay);
		}
		return pendingBalance;
	}

	/**
	 * method used to provide the value for the "payer_total_owing" binding
	 * 
	 * @return total owing
	 */
	public Money getTotalOwing() {
		// get the total owing for this PaymentOut's payer
		Money totalOwingForPayer = Money.ZERO;

		@SuppressWarnings("unchecked")
		List<Invoice> invoices = (List<Invoice>) getValueForKey(INVOICES);
		if (invoices != null) {
			for (Invoice invoice : invoices) {
				Money amount = invoice.getAmountOwing();
				if (amount != null) {
					totalOwingForPayer = totalOwingForPayer.add(amount);
				}
				// take the amounts currently being paid on the invoice into account
				Money beingPaid = (Money) invoice
						.getValueForKey("invoice_to_be_paid_property");
				// A payment-out line adds its amount to its invoice's owing, so the total after
				// allocation is each invoice's owing plus its amount being paid. For example, owing
				// -100 with 30 being paid gives -70.
				if (beingPaid != null) {
					totalOwingForPayer = totalOwingForPayer.add(beingPaid);
				}
			}
		}

		return totalOwingForPayer;
	}

	/**
	 * like getTotalOwing, but without the amounts being paid
	 */
	public Money getOwing() {
		// get the total owing for this PaymentOut's payer
		Money totalOwingForPayer = Money.ZERO;

		@SuppressWarnings("unchecked")
		List<Invoice> invoices = (List<Invoice>) getValueForKey(INVOICES);
		if (invoices != null) {
			for (Invoice invoice : invoices) {
				Money amount = invoice.getAmountOwing();
				if (amount != null) {
					totalOwingForPayer = totalOwingForPayer.add(amount);
				}
			}
		}

		return totalOwingForPayer;
	}

	/**
	 * overrides the super to setup proxy fields
	 */
	@Override
	public void init() {
		// setup class specific fields
		this.keyCode = KeyCode.PAYMENT_OUT;
		this.setViewPanel(new PaymentOutView(this), "CONTROL_PANEL_EDIT");

		// set default values we need to notice
		this.setValueForKey(AMOUNT_LEFT_PROPERTY, Money.ZERO);

		// Only new records get a default date. If parsing "today" fails, the field stays empty and
		// only a debug message is logged.
		if (this.isNewRecord()) {
			DefaultFormatter datePaidFormatter = this
					.getFormatterForKey("datePaid");
			try {
				this.setValueForKey("datePaid", datePaidFormatter
						.stringToValue("today"));
			} catch (ParseException e) {
				logger.debug("Failed to allocate default date paid", e);
			}
		}

		super.init();

		updateView();
	}

	private void updateView() {
		// update the state
		if (!isNewRecord()) {
			fireEvent(new AccessRightsChangeEvent(this, "chequeBank", 1));
			fireEvent(new AccessRightsChangeEvent(this, "chequeBranch", 1));
			fireEvent(new AccessRightsChangeEvent(this, "chequeDrawer", 1));
			fireEvent(new AccessRightsChangeEvent(this, "creditCardExpiry", 1));
			fireEvent(new AccessRightsChangeEvent(this, "creditCardName", 1));
			fireEvent(new AccessRightsChangeEvent(this, "creditCardNumber", 1));
			fireEvent(new AccessRightsChangeEvent(this, "creditCardType", 1));
			fireEvent(new AccessRightsChangeEvent(this, "payee", 1));
			fireEvent(new AccessRightsChangeEvent(this, "accountOut", 1));
			fireEvent(new AccessRightsChangeEvent(this, "type", 1));
			fireEvent(new AccessRightsChangeEvent(this, "amount", 1));
			fireEvent(new AccessRightsChangeEvent(this, "datePaid", 1));
			fireEvent(new AccessRightsChangeEvent(this,
					"RefundableCreditCardPaymentIns", 1));
			fireEvent(new AccessRightsChangeEvent(this, "paymentOutLines", 1));
		} else {
			fireEvent(new AccessRightsChangeEvent(this, "status", 0));
			fireEvent(new AccessRightsChangeEvent(this, "payee.total_owing", 1));
			fireEvent(new AccessRightsChangeEvent(this,
					"RefundableCreditCardPaymentIns", 4));
		}
		fireEvent(new CustomValueChangeEvent(this, "type"));
		fireEvent(new CustomValueChangeEvent(this, "paymentOutLines"));
	}

	/**
	 * @see ish.oncourse.controller.EditController#setRecord(ish.oncourse.cayenne.PersistentObjectI,
	 *      boolean)
	 */
	@Override
	public void setRecord(PersistentObjectI newRecord, boolean refresh) {
		super.setRecord(newRecord, refresh);
		// Rerun after a record swap so that access rights follow the new record's new or existing
		// state.
		updateView();
	}

	public void makeRefundForPayment(PaymentIn aRefundedPaymentIn) {
		this.refundedPaymentIn = aRefundedPaymentIn;
	}

	/**
	 * @see ish.oncourse.controller.ViewController#defaultFindExpression()
	 */
	public Expression defaultFindExpression() {
		return ExpressionFactory.matchExp("reconciled", true);
	}

	/**
	 * @see ish.oncourse.controller.EditController#setupSaveAction()
	 */
	@Override
	public void setupSaveAction() {
		logger.debug("setupSaveAction...");
		// Existing records get no save action, which matches commitChanges refusing to re-save.
		if (!this.isNewRecord()) {
			return;
		}
		super.setupSaveAction();
	}

	/**
	 * @see ish.oncourse.controller.ViewController#getEntityName()
	 */
	@Override
	public String getEntityName() {
		return "Payment Out";
	}

	/**
	 * @see ish.oncourse.controller.ViewController#getFormatterForKey(java.lang.String)
	 */
	@Override
	public DefaultFormatter getFormatterForKey(String key) {
		if (PaymentOutEditController.TOTAL_OWING_PROPERTY.equals(key)
				|| PaymentOutEditController.PENDING_BALANCE_PROPERTY
						.equals(key)) {
			return MoneyFormatter.getInstance();
		} else if ("status".equals(key)
				|| RefundCreditCardDetails.CREDIT_CARD_DESCRIPTION_PROPERTY
						.equals(key)) {
			return new DefaultFormatter();
		} else if (PaymentOutEditController.AMOUNT_LEFT_PROPERTY.equals(key)
				|| "payee.total_owing".equals(key)) {
			return MoneyFormatter.getInstance();
		} else {
			return super.getFormatterForKey(key);
		}
	}

	/**
	 * @return Returns the paymentOut.
	 */
	public PaymentOut getPaymentOut() {
		return (PaymentOut) this.getRecord();
	}

	@Override
	public String getRecordDescription() {
		return "";
	}

	/**
	 * @see ish.oncourse.controller.ViewController#propertyChange(java.beans.PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// intercept the invoice selection and calculate the payment allocation
		// algorithm
		if (this.isNewRecord()
				&& evt.getPropertyName().equals("SELECT_RECORD_ACTION")) {
			Invoice inv = (Invoice) evt.getNewValue();
			Money m = (Money) inv
					.getValueForKey("invoice_to_be_paid_property");
			Money amountLeft = (Money) this
					.getValueForKey(AMOUNT_LEFT_PROPERTY);
			// A click toggles the invoice. An invoice with nothing to be paid gets money when some
			// is left, and any other invoice has its allocation removed. When both are zero,
			// nothing changes.
			if (m.equals(Money.ZERO) && amountLeft.equals(Money.ZERO)) {
				getFrame()
						.createModalDialog(
								"There is no more money to allocate, unselect some other invoice first");
				return;
			}
			if (m.equals(Money.ZERO) && amountLeft.compareTo(Money.ZERO) > 0) {
				// i wanna add money
				InvoiceUtil.invoiceAllocate(inv, amountLeft, this
						.getPaymentOut(), paymentOutLines);
			} else {
				// i wanna remove money
				InvoiceUtil.invoiceDeallocate(inv, this.getPaymentOut(),
						paymentOutLines);
			}
			inv.updateAmountOwing();
			owingForPayer = InvoiceUtil.amountOwingForPayer(getPaymentOut()
					.getPayee());

			// calculate amountLeft
			Money left = getPaymentOut().getAmount();
			for (PaymentLineInterface poutline : paymentOutLines) {
				left = left.subtract(poutline.getAmount());
			}
			this.setValueForKey(AMOUNT_LEFT_PROPERTY, left);
			// we fire the event after we set the value so we know the binding
			// has updated
			fireEvent(new CustomValueChangeEvent(this, AMOUNT_LEFT_PROPERTY));
			fireEvent(new CustomValueChangeEvent(this,
					"invoice_to_be_paid_property"));
			fireEvent(new CustomValueChangeEvent(this, "amountOwing"));
			fireEvent(new CustomValueChangeEvent(this, "payee.total_owing"));
			fireEvent(new CustomValueChangeEvent(this, INVOICES));
			fireEvent(new CustomValueChangeEvent(this, TOTAL_OWING_PROPERTY));
			fireEvent(new CustomValueChangeEvent(this, PENDING_BALANCE_PROPERTY));

			// Validation runs after the bindings are told, so its messages match the refreshed
			// values.
			processValidation();
		} else {
			// bubble the call up to super
			super.propertyChange(evt);
		}
	}

	/**
	 * remove assigned money from all invoices that have a payment out line
	 */
	private void startAllocatingMoney() {
		// work on a copy of the lines
		ArrayList<PaymentOutLine> list = new ArrayList<PaymentOutLine>(this
				.getPaymentOut().getPaymentOutLines());

		// remove all of the payment out lines for a start
		for (PaymentOutLine pOutL : list) {
			// remove the money assigned from all invoice payment_lines
			InvoiceUtil.invoiceDeallocate(pOutL.getInvoice(), this
					.getPaymentOut(), paymentOutLines);
		}

	}

	/**
	 * @see ish.oncourse.controller.ViewController#valueChanged(CustomComponentInterface,
	 *      java.lang.Object)
	 */
	@Override
	public void valueChanged(CustomComponentInterface source, Object value) {
		super.valueChanged(source, value);
		logger.debug("vchanged: " + source.getPropertyKey() + " value : "
				+ value);

		// Only new records reallocate money, and only on payee or amount changes.
		if (this.isNewRecord()
				&& ("payee".equals(source.getPropertyKey()) || "amount"
						.equals(source.getPropertyKey()))) {
			if ("payee".equals(source.getPropertyKey())) {
				// only get invoices if there is a payee

				if (getPaymentOut().getPayee() != null) {
					this
							.setValueForKey(
									INVOICES,
									getPaymentOut().getPayee()
											.getUnbalancedInvoices());
				} else {
					this.setValueForKey(INVOICES,
							new ArrayList<Invoice>());
				}
				fireEvent(new CustomValueChangeEvent(source, "payee.suburb"));
				fireEvent(new CustomValueChangeEvent(source, "payee.birthDate"));
			}

			// when the payee or amount changes, start assigning money
			// according to owing again
			logger.debug("starting assignment of money");
			// The order matters. All allocations are removed, the owing is recomputed, the amount
			// left is reset to the full amount, and then it is redistributed. With no payee or no
			// amount, distribution returns early and the full amount stays unallocated.
			startAllocatingMoney();
			owingForPayer = InvoiceUtil.amountOwingForPayer(getPaymentOut()
					.getPayee());
			this.setValueForKey(AMOUNT_LEFT_PROPERTY, getPaymentOut()
					.getAmount());
			logger
					.debug("allocating defaults, amount owing : "
							+ owingForPayer);
			distributePaymentOutToInvoices();

			fireEvent(new CustomValueChangeEvent(source, INVOICES));
			fireEvent(new CustomValueChangeEvent(source, AMOUNT_LEFT_PROPERTY));
			fireEvent(new CustomValueChangeEvent(source,
					"invoice_to_be_paid_property"));
			fireEvent(new CustomValueChangeEvent(source, "amountOwing"));
			fireEvent(new CustomValueChangeEvent(source, "payee.total_owing"));
			fireEvent(new CustomValueChangeEvent(source,
					"RefundableCreditCardPaymentIns"));
			fireEvent(new CustomValueChangeEvent(source, TOTAL_OWING_PROPERTY));
			fireEvent(new CustomValueChangeEvent(source,
					PENDING_BALANCE_PROPERTY));

			processValidation();
		}
	}

	/**
	 * method to distribute the new paymentOut value to all of the invoices. all
	 * previous allocations have been removed.
	 */
	private void distributePaymentOutToInvoices() {
		// Without a payee there are no invoices, and without an amount nothing to place, so the
		// amount left keeps whatever the caller set.
		if (getPaymentOut().getPayee() == null || getPaymentOut().getAmount() == null) {
			return;
		}
		// set the value
		Money spendingMoney = getPaymentOut().getAmount();
		List<Invoice> invoicesForPayer = (List<Invoice>) this
				.getValueForKey(INVOICES);

		// The returned value is what could not be placed on any invoice, and it becomes the amount
		// left.
		spendingMoney = InvoiceUtil.allocateMoneyToInvoices(spendingMoney,
				invoicesForPayer, this.getPaymentOut(), paymentOutLines);
		this.setValueForKey(AMOUNT_LEFT_PROPERTY, spendingMoney);
		fireEvent(new CustomValueChangeEvent(this, AMOUNT_LEFT_PROPERTY));
		fireEvent(new CustomValueChangeEvent(this, INVOICES));
	}

	/**
	 * overrides the super to perform some specific checking
	 */
	@Override
	public ValidationResult performLocalValidation() {
		// The checks below apply only to new records.
		ValidationResult validationResult = super.performLocalValidation();

		// add validation on the payment amount when a new record is created
		if (this.isNewRecord()) {
			Money thisPayment = this.getPaymentOut().getAmount();
			Money notAllocated = (Money) this
					.getValueForKey(AMOUNT_LEFT_PROPERTY);

			// cover the case where the owing for payer isn't set yet
			if (owingForPayer == null) {
				owingForPayer = Money.ZERO;
			}

			// The amount must be above zero, so null, zero and negative amounts fail. The upper
			// limit uses getOwing, which ignores amounts being paid, and takes its absolute value
			// because credit shows as negative owing. For example, owing -150 allows at most 150.
			if (thisPayment == null || !(Money.ZERO.compareTo(thisPayment) < 0)) {
				validationResult.addFailure(ValidationFailure
						.validationFailure(this, "amount",
								"The amount to pay must be specified."));
			} else if (thisPayment.isGreaterThan(getOwing().abs())) {
				validationResult
						.addFailure(ValidationFailure
								.validationFailure(this, "amount",
										"The amount to pay cannot exceed the total amount owing."));
			}

			if (PaymentType.CREDIT_CARD.equals(this.getRecord().getType())
					&& this.refundedPaymentIn != null && thisPayment != null) {
				// A refund may not exceed the amount of the payment being refunded. Both the
				// amount and the choice fields are flagged.
				if (refundedPaymentIn.getAmount().isLessThan(thisPayment)) {
					validationResult.addFailure(ValidationFailure
							.validationFailure(this, "amount",
									"The amount to pay exceeds the refundable amount."));
					validationResult
							.addFailure(ValidationFailure
									.validationFailure(
											this,
											"RefundableCreditCardPaymentIns",
											"The amount to pay exceeds the refundable amount."));
				}
			}

			// A credit card payment out needs a selected payment to refund.
			if (PaymentType.CREDIT_CARD.equals(this.getRecord().getType())
					&& this.refundedPaymentIn == null) {
				validationResult.addFailure(ValidationFailure
						.validationFailure(this,
								"RefundableCreditCardPaymentIns",
								"A reference number or payment must be selected."));
			}

			// no point in checking the paymentOutLines when we pay a refund
			if (this.refundedPaymentIn == null) {

				// Without a refund, the payer's owing must be negative (credit), and the amount
				// may not exceed its negation. For example, owing -200 allows 200, and 250 fails.
				if (owingForPayer.compareTo(Money.ZERO) >= 0) {
					validationResult.addFailure(ValidationFailure
							.validationFailure(this, "amount",
									"This contact has no outstanding credit notes."));
				} else if (thisPayment != null
						&& thisPayment.compareTo(Money.ZERO.subtract(owingForPayer)) > 0) {
					validationResult
							.addFailure(ValidationFailure
									.validationFailure(this, "amount",
											"The amount to pay cannot be greater than the total owing."));
				}

				// Every cent must sit on a payment out line. A leftover of 5 or -5 both fail.
				if (notAllocated != null && notAllocated.compareTo(Money.ZERO) != 0) {
					validationResult
							.addFailure(ValidationFailure
									.validationFailure(this,
											AMOUNT_LEFT_PROPERTY,
											"The whole amount has to be allocated."));
				}
			}

			// This check also applies to refunds, so a refund still needs at least one line.
			if (this.getPaymentOut().getPaymentOutLines() == null
					|| this.getPaymentOut().getPaymentOutLines().size() == 0) {
				validationResult
						.addFailure(ValidationFailure.validationFailure(this,
								"paymentOutLines",
								"There are no invoices selected for payment."));
			}
		}

		logger.debug("validation:" + validationResult);
		return validationResult;
	}

	/**
	 * Overrides the super version so we check if this payment is a payment or
	 * just a simple credit note
	 * 
	 * @pre: if a new record, then the user is trying to save by using the
	 *       special credit card process, else just saving a credit note
	 */
	@Override
	public boolean commitChanges(boolean disposeFrameAfterCommit,
			ProgressComponent progress) {

		// A credit card payment with a gateway reference goes through saving and post-processing.
		// Anything else is saved as a credit note.
		if (this.isNewRecord()) {
			// special credit card refunds are saved and processed here
			if (PaymentType.CREDIT_CARD.equals(this.getPaymentOut().getType())
					&& this.getRecord().getPaymentInGatewayReference() != null) {
				// The status is cleared here and left to the post processor. Credit notes instead
				// get SUCCESS before saving.
				getPaymentOut().setStatus(null);

				if (this.getCreditCardRefundDescription() != null) {
					// Null notes count as empty. The reference goes on the first line, and the
					// existing notes follow after a line separator.
					String notes = getPaymentOut().getPrivateNotes();
					if (notes == null) {
						notes = "";
					}
					getPaymentOut()
							.setPrivateNotes(
									"cc reference: "
											+ this
													.getCreditCardRefundDescription()
											+ RuntimeUtil.LINE_SEPARATOR
											+ notes);
				}

				progress.setText("Saving the payment");

				// Committing with false keeps the frame open for post-processing. It is disposed
				// only if the save succeeded.
				boolean success = super.commitChanges(false, progress);
				if (success) {
					try {
						// here we post process things
						progress.setText("Processing the payment");
						// only do this if the payment out doesn't have 0
						if (!getPaymentOut().getAmount().equals(Money.ZERO)) {
							PaymentPostProcessor processor = new PaymentPostProcessor(
									this, this.getPaymentOut(), null);
							processor.process();
						}
					} catch (Exception e) {
						logger.error("The postprocessing of the payment failed",
								e);
						if (!controllerManager().isConnectionLost()) {
							showMessage("The payment was saved, but its processing failed: " + e.getMessage());
						}
					}

					this.dispose();
				}
				// Invoice and payment out lists are refreshed even when the save failed.
				List<ListController<? extends PersistentObject>> controllers = new Vector<ListController<? extends PersistentObject>>();
				controllers
						.addAll(controllerManager()
								.getListControllersOfType(
										InvoiceListController.class));
				controllers
						.addAll(controllerManager()
								.getListControllersOfType(
										PaymentOutListController.class));

				for (ListController<? extends PersistentObject> lc : controllers) {
					lc.updateList();
				}

				return success;
			} else {
				// this one is simply a credit note
				this.getPaymentOut().setStatus(
						PaymentStatus.SUCCESS);

				// This commit disposes the frame itself after saving.
				return super.commitChanges(true, progress);
			}
		}
		// an existing payment out can't be saved again
		else {
			// No save happens here, yet true is returned so the caller closes normally.
			logger.warn("cannot re-save payment out");
			this.dispose();
			return true;
		}
	}

	/**
	 * 
	 * @see ish.oncourse.controller.ViewController#getChoicesForKey(java.lang.String)
	 */
	@Override
	public Map<String, ?> getChoicesForKey(String key) {
		// Both branches offer the same payment types.
		if ("type".equals(key)) {
			if (this.isNewRecord()) {
				return PaymentOut.getPaymentTypes();
			} else {
				return PaymentOut.getPaymentTypes();
			}
		} else if ("RefundableCreditCardPaymentIns".equals(key)) {
			Map<String, Object> results = new LinkedHashMap<String, Object>();

			if (getRecord() != null && getRecord().getPayee() != null) {
				logger.debug("checking previous payments for "
						+ getRecord().getPayee().getName(false));
				// Only credit card payments created within the last eleven months are offered.
				Calendar elevenMonthsAgo = Calendar.getInstance();
				elevenMonthsAgo.add(Calendar.MONTH, -11);
				List<PaymentIn> refundablePaymentIns = ((PaymentOut) getRecord())
						.getRefundableCreditCardPaymentIns(ExpressionFactory
								.greaterOrEqualExp("createdOn", elevenMonthsAgo
										.getTime()));
				logger.debug("payments:" + refundablePaymentIns);
				if (refundablePaymentIns != null) {
					SimpleDateFormat fm = new SimpleDateFormat(
							"EEE dd MMM yy HH:mm", Locale.getDefault());
					for (PaymentIn in : refundablePaymentIns) {
						// The LinkedHashMap keeps query order. Two payments with identical labels
						// collapse into one entry, and the later one wins.
						results.put(fm.format(in.getCreatedOn()) + "  ["
								+ in.getGatewayReference() + " / "
								+ in.getCreditCardClientReference() + "]  "
								+ in.getAmount(), in);
					}
				}
				// clear the selected payment when it is no longer among the
				// choices
				PaymentIn payIn = (PaymentIn) getValueForKey("RefundableCreditCardPaymentIns");
				// Clearing through setValueForKey also wipes the card fields copied from the old
				// selection.
				if (payIn != null && !results.values().contains(payIn)) {
					this.setValueForKey(
							"RefundableCreditCardPaymentIns", null);
				}
			}
			
			logger.debug("previous payments:" + results);

			return results;
		}

		Map<String, ?> choices = super.getChoicesForKey(key);

		return choices;
	}

	/**
	 * Returns an empty string for any type other than credit card, so the label shows nothing.
	 */
	public String getCreditCardRefundDescription() {
		if (PaymentType.CREDIT_CARD.equals(this.getRecord().getType())) {
			return ccRefundDescription;
		}
		return "";
	}

	/**
	 * @see ish.oncourse.controller.ViewController#getValueForKey(java.lang.String)
	 */
	@Override
	public Object getValueForKey(String key) {
		if (RefundCreditCardDetails.CREDIT_CARD_DESCRIPTION_PROPERTY
				.equals(key)) {
			return getCreditCardRefundDescription();
		} else if (PaymentOutEditController.PENDING_BALANCE_PROPERTY
				.equals(key)) {
			return getPendingBalance();
		} else if (PaymentOutEditController.TOTAL_OWING_PROPERTY.equals(key)) {
			return getTotalOwing();
		} else if ("RefundableCreditCardPaymentIns".equals(key)) {
			// This key is served from the field, not from the record.
			return this.refundedPaymentIn;
		} else {
			return super.getValueForKey(key);
		}
	}

	/**
	 * @see ish.oncourse.controller.ViewController#setValueForKey(java.lang.String,
	 *      java.lang.Object)
	 */
	@Override
	public void setValueForKey(String key, Object value) {
		// Choosing a payment in copies its card details and gateway reference onto the record, and
		// null clears them all. The key is still passed on to super afterwards.
		if ("RefundableCreditCardPaymentIns".equals(key)) {
			this.refundedPaymentIn = (PaymentIn) value;
			// set the fields on the presentation model

			String gatewayClientRef = null;
			String ccNumber = null;
			String ccExpiry = null;
			String ccName = null;
			CreditCardType ccType = null;

			if (refundedPaymentIn != null) {
				gatewayClientRef = refundedPaymentIn.getGatewayReference();
				ccNumber = refundedPaymentIn.getCreditCardNumber();
				ccExpiry = refundedPaymentIn.getCreditCardExpiry();
				ccName = refundedPaymentIn.getCreditCardName();
				ccType = refundedPaymentIn.getCreditCardType();
			}
			this.setValueForKey("creditCardExpiry", ccExpiry);
			this.setValueForKey("creditCardName", ccName);
			this.setValueForKey("creditCardNumber", ccNumber);
			this.setValueForKey("creditCardType", ccType);
			this.setValueForKey("paymentInGatewayReference", gatewayClientRef);
			fireEvent(new CustomValueChangeEvent(this,
					"paymentInGatewayReference"));
		}

		super.setValueForKey(key, value);

		// refresh the credit card refund fields when the payee or the type
		// changes
		boolean updatedPayee = "payee".equals(key);
		boolean updatedType = "type".equals(key);
		// The nested setValueForKey calls below use other keys, so they never re-enter this block.
		if (updatedPayee || updatedType) {
			if (PaymentType.CREDIT_CARD.equals(this.getRecord().getType())) {
				Map<String, ?> ccPaymentInChoices = getChoicesForKey("RefundableCreditCardPaymentIns");

				if (ccPaymentInChoices == null
						|| ccPaymentInChoices.size() == 0) {
					fireEvent(new AccessRightsChangeEvent(this,
							"RefundableCreditCardPaymentIns", 0));
					this.ccRefundDescription = "There are no available credit card payments to refund.";
				} else {
					// The first choice is preselected, in the order the query returned the
					// payments. That call also copies the card details onto the record.
					this.setValueForKey("RefundableCreditCardPaymentIns",
							ccPaymentInChoices.values().iterator().next());
					fireEvent(new AccessRightsChangeEvent(this,
							"RefundableCreditCardPaymentIns", 4));
					this.ccRefundDescription = "Refund the following credit card payment:";
				}

				fireEvent(new CustomValueChangeEvent(
						this,
						RefundCreditCardDetails.CREDIT_CARD_DESCRIPTION_PROPERTY));
				fireEvent(new CustomValueChangeEvent(this,
						"RefundableCreditCardPaymentIns"));
				fireEvent(new AccessRightsChangeEvent(this, "datePaid", 1));
			} else {
				// reset the ref payment field
				// reset fields
				refundedPaymentIn = null;
				this.setValueForKey("creditCardExpiry", null);
				this.setValueForKey("creditCardName", null);
				this.setValueForKey("creditCardNumber", null);
				this.setValueForKey("creditCardType", null);
				this.setValueForKey("paymentInGatewayReference", null);
				fireEvent(new AccessRightsChangeEvent(this, "datePaid", 4));
				fireEvent(new AccessRightsChangeEvent(this,
						"RefundableCreditCardPaymentIns", 0));
			}
			fireEvent(new CustomValueChangeEvent(this, AMOUNT_LEFT_PROPERTY));
			fireEvent(new CustomValueChangeEvent(this,
					"invoice_to_be_paid_property"));
			fireEvent(new CustomValueChangeEvent(this, "amountOwing"));
			fireEvent(new CustomValueChangeEvent(this, "payee.total_owing"));

			fireEvent(new CustomValueChangeEvent(this, INVOICES));
			fireEvent(new CustomValueChangeEvent(this, TOTAL_OWING_PROPERTY));
			fireEvent(new CustomValueChangeEvent(this,
					PENDING_BALANCE_PROPERTY));
		}
	}
}
