package ish.oncourse.cayenne;

import ish.math.Money;
import ish.oncourse.cayenne.glue._PayLine;
import ish.payroll.IPayrollLine;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;

/**
 * A line of a tutor pay: a quantity at a value each (excluding tax). Lines generated from wages also keep the budgeted quantity
 * and value they were generated with.
 */
public class PayLine extends _PayLine implements IPayrollLine {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PropertyKeys;

	/**
	 * @return the value each, the rate of the line
	 */
	public Money getPriceEachExTax() {
		return getValue();
	}

	/**
	 * @return the quantity times the value each
	 */
	public Money getTotal() {
		// A missing value or quantity gives zero, never null.
		if (getValue() == null || getQuantity() == null) {
			return Money.ZERO;
		}
		// Example: 2.5 at 40.00 each gives 100.00.
		return getValue().multiply(getQuantity());
	}

	/**
	 * Sets the budgeted quantity and value, and the quantity and value to pay to them.
	 */
	public void setBudget(BigDecimal quantity, Money value) {
		setBudgetedQuantity(quantity);
		setBudgetedValue(value);
		// Tax is zero in both the budget and the actual values, which are ex tax.
		setBudgetedTaxValue(Money.ZERO);
		// The quantity and value to pay start equal to the budget; they can change later while the
		// budget stays.
		setQuantity(quantity);
		setValue(value);
		setTaxValue(Money.ZERO);
	}

	@Override
	public Money getPayslipBudgetAmount() {
		return getBudgetedValue();
	}

	@Override
	public BigDecimal getPayslipBudgetUnits() {
		return getBudgetedQuantity();
	}

	@Override
	public void validateForSave(ValidationResult result) {
		super.validateForSave(result);
		if (getDateFor() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, DATE_FOR_PROPERTY, "The date must be set."));
		}
		if (getQuantity() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, QUANTITY_PROPERTY, "The quantity must be set."));
		}
		if (getValue() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, VALUE_PROPERTY, "The rate must be set."));
		}
	}
}
