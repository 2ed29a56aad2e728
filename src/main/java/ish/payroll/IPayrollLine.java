package ish.payroll;

import ish.math.Money;

import java.math.BigDecimal;

/**
 * One line of pay, e.g. a session a tutor taught.
 */
public interface IPayrollLine {

	/**
	 * @return the budgeted rate of the line
	 */
	Money getPayslipBudgetAmount();

	/**
	 * @return the budgeted number of units (e.g. hours) of the line
	 */
	BigDecimal getPayslipBudgetUnits();
}
