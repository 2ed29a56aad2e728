package ish.oncourse.controller.payslip;

import ish.math.Money;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;

/**
 * Use this interface to provide line item detail for payslip view fields
 * lines.
 */
public interface PayslipViewLineListing {

	/**
	 * Implement the corresponding {@link BenUIObject#getValueForKey} method
	 * using this {@link String} as the key for the actual dollar rate.
	 */
	public static final String ACTUAL_RATE_KEY = "actualRate";

	/**
	 * Implement the corresponding {@link BenUIObject#getValueForKey} method
	 * using this {@link String} as the key for the actual number of units, such
	 * as hours.
	 */
	public static final String ACTUAL_UNITS_KEY = "actualUnits";

	/**
	 * Implement the corresponding {@link BenUIObject#getValueForKey} method
	 * using this {@link String} as the key for the budget rate - expected amount
	 * before the payslip was sent or resent in a recalculation context.
	 */
	public static final String BUDGET_RATE_KEY = "budgetRate";

	/**
	 * Implement the corresponding {@link BenUIObject#getValueForKey} method
	 * using this {@link String} as the key for the dates that are included as
	 * this view line.
	 */
	public static final String DATES_FOR_KEY = "datesFor";

	/**
	 * Implement the corresponding {@link BenUIObject#getValueForKey} method
	 * using this {@link String} as the key for the amount of rostered units -
	 * what was expected of the hourly worker.
	 */
	public static final String ROSTERED_UNITS_KEY = "rosteredUnits";

	/**
	 * Implement the corresponding {@link BenUIObject#getValueForKey} method
	 * using this {@link String} as the key for the total amount - actual units
	 * multiplied by actual rate.
	 */
	public static final String TOTAL_KEY = "total";

	/**
	 * The actual rate paid, typically the rate per unit per period (hour).
	 */
	Money getActualRate();

	/**
	 * The actual units, typically hours worked.
	 */
	BigDecimal getActualUnits();

	/**
	 * The budget, or expected rate, per period (hour).
	 */
	Money getBudgetRate();

	/**
	 * Indicates the dates involved in this abstraction.
	 */
	Collection<Date> getDatesFor();

	/**
	 * The units rostered, or expected payment units.
	 */
	BigDecimal getRosteredUnits();

	/**
	 * This is the actual units multiplied by the actual rate that is paid.
	 */
	Money getTotal();
}
