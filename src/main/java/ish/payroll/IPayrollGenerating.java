package ish.payroll;

import java.util.Date;
import java.util.List;

/**
 * A record whose costs lead to pay, e.g. a tutor.
 */
public interface IPayrollGenerating {

	/**
	 * @param until the last day to pay for
	 * @return the costs to pay up to that day
	 */
	List<IPayrollCosting> payslipCostings(Date until);
}
