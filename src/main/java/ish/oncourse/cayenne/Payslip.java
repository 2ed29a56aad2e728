/*
 * Adds status flags, a total of the pay lines and the IPayslip adapters to the generated tutor-pay
 * entity. onEntityCreation starts a new pay as COMPLETED, setIsFinalised moves it to FINALISED or
 * back to APPROVED, and validateForDelete blocks deleting a saved finalised pay.
 */
package ish.oncourse.cayenne;

import ish.common.types.PayslipStatus;
import ish.math.Money;
import ish.oncourse.cayenne.glue._Payslip;
import ish.payroll.IPayrollLine;
import ish.payroll.IPayslip;
import ish.validation.ValidationFailure;

import java.util.List;
import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;

/**
 * A tutor pay: the pay lines paid to a contact. It is completed, then approved, then finalised; a finalised pay cannot change.
 */
public class Payslip extends _Payslip implements IPayslip {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PropertyKeys;

	public Boolean getIsFinalised() {
		return PayslipStatus.FINALISED.equals(getStatus());
	}

	/**
	 * Passing false acts only on a finalised pay and steps it back to APPROVED; a COMPLETED or
	 * APPROVED pay is left as it is, so false never returns a pay to COMPLETED.
	 */
	public void setIsFinalised(boolean finalised) {
		if (finalised) {
			setStatus(PayslipStatus.FINALISED);
		} else if (getIsFinalised()) {
			setStatus(PayslipStatus.APPROVED);
		}
	}

	public Boolean getIsApproved() {
		return PayslipStatus.APPROVED.equals(getStatus());
	}

	/**
	 * @return the sum of the pay lines
	 */
	public Money getTotal() {
		// Starts from zero, so a pay with no lines totals zero; lines of 100 and 50 give 150.
		Money result = Money.ZERO;
		for (PayLine line : getPaylines()) {
			result = result.add(line.getTotal());
		}
		return result;
	}

	@Override
	public void setContact(ContactInterface contact) {
		// Casts to Contact, so any other ContactInterface implementation throws
		// ClassCastException.
		setContact((Contact) contact);
	}

	/**
	 * Links through the line's side of the relationship; the cast requires a PayLine.
	 */
	@Override
	public void addPayline(IPayrollLine line) {
		((PayLine) line).setPayslip(this);
	}

	@Override
	public List<PayLine> getPayslipPaymentLines() {
		return getPaylines();
	}

	@Override
	public void onEntityCreation() {
		super.onEntityCreation();
		if (getStatus() == null) {
			setStatus(PayslipStatus.COMPLETED);
		}
	}

	@Override
	public void validateForSave(ValidationResult result) {
		super.validateForSave(result);
		if (getContact_2() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, CONTACT_PROPERTY, "The tutor pay must have a contact."));
		}
	}

	@Override
	public void validateForDelete(ValidationResult result) {
		super.validateForDelete(result);
		// A finalised pay that was never saved may still be discarded; only saved finalised pays
		// are refused.
		if (getIsFinalised() && !isNewRecord()) {
			result.addFailure(ValidationFailure.validationFailure(this, STATUS_PROPERTY, "A finalised tutor pay cannot be deleted."));
		}
	}
}
