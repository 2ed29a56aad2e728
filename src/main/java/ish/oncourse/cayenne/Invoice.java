package ish.oncourse.cayenne;

import ish.common.types.PaymentSource;
import ish.common.types.PaymentStatus;
import ish.common.types.PaymentType;
import ish.math.Money;
import ish.oncourse.controller.LoginController;
import ish.oncourse.cayenne.glue._Invoice;
import ish.util.AccountUtil;
import ish.validation.ValidationFailure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.query.Ordering;
import org.apache.cayenne.query.SortOrder;
import org.apache.cayenne.validation.ValidationResult;
import org.apache.log4j.Logger;

/**
 * An invoice, or a credit note when its total is negative. The amount owing is the total including tax less the money paid in
 * against it, plus the money paid out (refunded) against it.
 */
public class Invoice extends _Invoice implements InvoiceInterface {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(Invoice.class);

	public static final String INVOICE_TOTAL_INC_PROPERTY = "invoice_total_inc_property";
	public static final String INVOICE_TOTAL_PROPERTY = "invoice_total_property";
	public static final String INVOICE_TO_BE_PAID_PROPERTY = "invoice_to_be_paid_property";
	public static final String IS_SELECTED_PROPERTY = "is_selected";
	public static final String PAYMENT_LINES_PROPERTY = "paymentLines";

	/** Orders invoices by due date, the oldest first. */
	public static final Ordering INVOICES_DUE_ORDERING = new Ordering(DATE_DUE_PROPERTY, SortOrder.ASCENDING);

	public static final Set<String> allPropertyKeys;

	static {
		// Adds the computed totals and the payment lines to the stored keys, as a read-only set.
		Set<String> propkeys = new LinkedHashSet<String>(_PropertyKeys);
		propkeys.add(INVOICE_TOTAL_INC_PROPERTY);
		propkeys.add(INVOICE_TOTAL_PROPERTY);
		propkeys.add(PAYMENT_LINES_PROPERTY);
		allPropertyKeys = Collections.unmodifiableSet(propkeys);
	}

	/**
	 * Transient state of an invoice picked in a payment allocation list: whether it is selected and how much is to be paid on it.
	 */
	private transient boolean isSelected = false;
	/**
	 * Transient: not stored. A new instance starts unselected with nothing to pay.
	 */
	private transient Money toBePaid = Money.ZERO;

	/**
	 * @return the contact (payer) of this invoice
	 */
	public Contact getContact_2() {
		return getContact();
	}

	/**
	 * @return the sum of the invoice lines, excluding tax, after discounts
	 */
	public Money getTotal() {
		Money result = Money.ZERO;
		for (InvoiceLine line : getInvoiceLines()) {
			result = result.add(line.getFinalPriceToPayExTax());
		}
		return result;
	}

	/**
	 * @return the sum of the invoice lines including tax, after discounts
	 */
	public Money getTotalIncTax() {
		Money result = Money.ZERO;
		for (InvoiceLine line : getInvoiceLines()) {
			result = result.add(line.getFinalPriceToPayIncTax());
		}
		return result;
	}

	/**
	 * @return the tax of all the invoice lines
	 */
	public Money getTotalTax() {
		return getTotalIncTax().subtract(getTotal());
	}

	/**
	 * Recalculates the amount owing: the total including tax less the lines of payments in, plus the lines of payments out. Only the
	 * lines of payments that succeeded and are saved (or being saved) count (and of contras, which only move the payer's credit): a payment being taken or processed
	 * does not change what the invoice owes yet.
	 */
	public void updateAmountOwing() {
		// For example, a total of 110 with 50 paid in and 20 refunded leaves 80 owing. A negative
		// total gives a negative owing.
		Money owing = getTotalIncTax();
		for (PaymentInLine line : getPaymentInLines()) {
			if (isCounted(line.getPaymentIn()) && line.getAmount() != null) {
				owing = owing.subtract(line.getAmount());
			}
		}
		for (PaymentOutLine line : getPaymentOutLines()) {
			if (isCounted(line.getPaymentOut()) && line.getAmount() != null) {
				owing = owing.add(line.getAmount());
			}
		}
		logger.debug("amount owing of invoice " + getInvoiceNumber() + " : " + owing);
		setAmountOwing(owing);
	}

	/**
	 * @return true if the lines of the payment count in the amounts owing of its invoices: a payment not saved yet counts
	 *         only as it is saved
	 */
	public static boolean isCounted(PaymentInterface payment) {
		// By precedence, a contra counts whatever its status. Any other payment must have
		// succeeded and be either saved or new in a context that is committing it.
		return payment != null && (PaymentStatus.SUCCESS.equals(payment.getStatus()) && (!payment.isNewRecord()
				|| payment.getObjectContext() instanceof CayenneContext && ((CayenneContext) payment.getObjectContext()).isCommitting())
				|| PaymentType.CONTRA.equals(payment.getType()));
	}

	/**
	 * @return what the payer of this invoice owes on all his invoices, this one included
	 */
	public Money amountOwingForPayer() {
		Money result = amountOwingForPayerWithoutThisInvoice();
		// This invoice's own owing is read as stored; null counts as nothing.
		return getAmountOwing() == null ? result : result.add(getAmountOwing());
	}

	/**
	 * @return what the payer of this invoice owes on his other invoices
	 */
	public Money amountOwingForPayerWithoutThisInvoice() {
		Money result = Money.ZERO;
		if (getContact() != null) {
			for (Invoice invoice : getContact().getInvoices()) {
				// Compared by equals so this invoice is left out. Deleted invoices and null
				// amounts are skipped.
				if (!invoice.equals(this) && invoice.getAmountOwing() != null && !invoice.getIsDeleted()) {
					result = result.add(invoice.getAmountOwing());
				}
			}
		}
		return result;
	}

	/**
	 * @return the lines of payments in and payments out made against this invoice
	 */
	public List<PaymentLineInterface> getPaymentLines() {
		List<PaymentLineInterface> result = new ArrayList<PaymentLineInterface>(getPaymentInLines());
		result.addAll(getPaymentOutLines());
		return result;
	}

	public Boolean getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(Boolean isSelected) {
		// Null reads as unselected.
		this.isSelected = Boolean.TRUE.equals(isSelected);
	}

	@Override
	public Object getValueForKey(String key) {
		// Computed keys are answered here, before the stored properties.
		if (INVOICE_TOTAL_INC_PROPERTY.equals(key)) {
			return getTotalIncTax();
		} else if (INVOICE_TOTAL_PROPERTY.equals(key)) {
			return getTotal();
		} else if (INVOICE_TO_BE_PAID_PROPERTY.equals(key)) {
			return toBePaid;
		} else if (IS_SELECTED_PROPERTY.equals(key)) {
			return getIsSelected();
		} else if (PAYMENT_LINES_PROPERTY.equals(key)) {
			return getPaymentLines();
		}
		return super.getValueForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object value) {
		if (INVOICE_TO_BE_PAID_PROPERTY.equals(key)) {
			// A null amount to pay is kept as zero; any other value must be Money.
			toBePaid = value == null ? Money.ZERO : (Money) value;
		} else if (IS_SELECTED_PROPERTY.equals(key)) {
			setIsSelected((Boolean) value);
		} else {
			super.setValueForKey(key, value);
		}
	}

	public static Class<?> getDataTypeForKey(String key) {
		// Keeps the types in line with getValueForKey.
		if (INVOICE_TOTAL_INC_PROPERTY.equals(key) || INVOICE_TOTAL_PROPERTY.equals(key) || INVOICE_TO_BE_PAID_PROPERTY.equals(key)) {
			return Money.class;
		} else if (IS_SELECTED_PROPERTY.equals(key)) {
			return Boolean.class;
		}
		return _Invoice.getDataTypeForKey(key);
	}

	@Override
	public void onEntityCreation() {
		super.onEntityCreation();
		if (getSource() == null) {
			setSource(PaymentSource.SOURCE_ONCOURSE);
		}
		if (getInvoiceDate() == null) {
			setInvoiceDate(new Date());
		}
		if (getDateDue() == null) {
			// The due date defaults to the invoice date, so the invoice date is set first.
			setDateDue(getInvoiceDate());
		}
		if (getAmountOwing() == null) {
			setAmountOwing(Money.ZERO);
		}
		if (getCreatedByUser() == null && LoginController.getCurrentUser() != null) {
			// The current user is fetched into this invoice's context, as a relationship joins
			// objects of one context.
			setCreatedByUser((SystemUser) getObjectContext().localObject(LoginController.getCurrentUser().getObjectId(), null));
		}
		if (getDebtorsAccount() == null) {
			setDebtorsAccount(AccountUtil.getDefaultDebtorsAccount(getContext(), Account.class));
		}
	}

	@Override
	public void validateForSave(ValidationResult result) {
		super.validateForSave(result);
		if (getContact() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, CONTACT_PROPERTY, "The invoice must have a contact."));
		}
		if (getDateDue() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, DATE_DUE_PROPERTY, "The due date must be set."));
		}
	}

	/**
	 * Invoices are kept: they are cancelled by credit notes.
	 */
	@Override
	public boolean canBeDeletedFromDatabase() {
		return false;
	}

	@Override
	public void addToInvoiceLines(InvoiceLine line) {
		super.addToInvoiceLines(line);
		// Lines of a saved invoice leave its stored owing alone; a new invoice or a new line
		// recalculates it.
		if (isNewRecord() || line.isNewRecord()) {
			updateAmountOwing();
		}
	}

	@Override
	public void removeFromInvoiceLines(InvoiceLine line) {
		super.removeFromInvoiceLines(line);
		if (isNewRecord() || line.isNewRecord()) {
			updateAmountOwing();
		}
	}

	@Override
	public void addToAttachmentRelations(AttachmentRelation relation) {
		// The cast picks the overload typed for invoice relations; any other relation type throws
		// ClassCastException.
		addToAttachmentRelations((InvoiceAttachmentRelation) relation);
	}

	@Override
	public void removeFromAttachmentRelations(AttachmentRelation relation) {
		// As above, any relation that is not an invoice relation throws ClassCastException.
		removeFromAttachmentRelations((InvoiceAttachmentRelation) relation);
	}

	@Override
	public String getShortRecordDescription() {
		return "invoice " + getInvoiceNumber();
	}
}
