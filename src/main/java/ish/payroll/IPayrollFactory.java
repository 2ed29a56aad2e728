package ish.payroll;

/**
 * Makes the payslips of a pay run.
 */
public interface IPayrollFactory {

	/**
	 * @return a new, empty payslip
	 */
	IPayslip newInstance();
}
