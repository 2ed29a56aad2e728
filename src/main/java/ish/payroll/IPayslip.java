package ish.payroll;

import ish.oncourse.cayenne.ContactInterface;

import java.util.List;

/**
 * A payslip: the lines paid to one contact.
 */
public interface IPayslip {

	/**
	 * The contact paid by this payslip.
	 */
	void setContact(ContactInterface contact);

	/**
	 * Adds a line to those of this payslip.
	 */
	void addPayline(IPayrollLine line);

	/**
	 * @return the lines on the payslip
	 */
	List<? extends IPayrollLine> getPayslipPaymentLines();
}
