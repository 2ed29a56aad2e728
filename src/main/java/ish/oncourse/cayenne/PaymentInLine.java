/*
 * Extends the generated payment-in line with a payment key that resolves to its PaymentIn, so
 * key-based lists can reach the parent payment, and adds checks on save. The static key set and
 * getDataTypeForKey both add that key on top of the generated ones, while getPayment delegates to
 * the paymentIn relationship.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._PaymentInLine;
import ish.validation.ValidationFailure;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;

/**
 * The part of a payment in allocated to one invoice (or payslip).
 */
public class PaymentInLine extends _PaymentInLine {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys;

	static {
		// Generated keys come first, in their order, then the payment key; the LinkedHashSet keeps
		// that order and holds the key once even if the generated set already has it.
		Set<String> propkeys = new LinkedHashSet<String>(_PropertyKeys);
		propkeys.add(PAYMENT_PROPERTY);
		allPropertyKeys = Collections.unmodifiableSet(propkeys);
	}

	/**
	 * @return the payment this line belongs to
	 */
	@Override
	public PaymentIn getPayment() {
		return getPaymentIn();
	}

	/**
	 * Answers PaymentIn for the added key and hands every other key to the generated types.
	 */
	public static Class<?> getDataTypeForKey(String key) {
		if (PAYMENT_PROPERTY.equals(key)) {
			return PaymentIn.class;
		}
		return _PaymentInLine.getDataTypeForKey(key);
	}

	@Override
	public void validateForSave(ValidationResult result) {
		// The inherited checks run first, then one failure is added per missing field; all three
		// checks run, so a bare line collects three failures.
		super.validateForSave(result);
		if (getAmount() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, AMOUNT_PROPERTY, "The amount must be set."));
		}
		// Either an invoice or a payslip is enough; the failure is filed under the invoice field.
		if (getInvoice() == null && getPayslip() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, INVOICE_PROPERTY, "The line must be allocated to an invoice or a payslip."));
		}
		if (getPaymentIn() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, PAYMENT_PROPERTY, "The line must belong to a payment."));
		}
	}
}
