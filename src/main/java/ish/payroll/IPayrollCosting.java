package ish.payroll;

import ish.oncourse.cayenne.ContactInterface;

import java.util.Date;
import java.util.List;

/**
 * A cost that is paid to a contact in pay lines, e.g. a tutor's wage for a class.
 */
public interface IPayrollCosting {

	/**
	 * Brings the pay lines of this cost up to date.
	 *
	 * @param until the last day to pay for
	 * @param includeUnapprovedAttendance true to pay for attendance not approved yet
	 * @param includeUnmarkedAttendance true to pay for attendance not marked yet
	 */
	void updatePayslipLines(Date until, boolean includeUnapprovedAttendance, boolean includeUnmarkedAttendance);

	/**
	 * @return the lines of this cost up to the day that are not on a payslip yet
	 */
	List<IPayrollLine> unpaidPayslipLines(Date until);

	/**
	 * @return the contact who is paid
	 */
	ContactInterface getContact();
}
