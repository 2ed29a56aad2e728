package ish.util;

import ish.math.Money;

import java.math.BigDecimal;

/**
 * Calculations on amounts of money.
 */
public final class MoneyUtil {

	private MoneyUtil() {
	}

	/**
	 * The amount by which a price with tax differs from its price without tax plus the tax on it (rounded to cents),
	 * so that priceExTax + tax + adjustment is exactly priceIncTax.
	 *
	 * @param priceIncTax the price with tax the user gave
	 * @param priceExTax the price without tax derived from it
	 * @param taxRate the tax rate, e.g. 0.1 for 10%
	 */
	public static Money calculateTaxAdjustment(Money priceIncTax, Money priceExTax, BigDecimal taxRate) {
		// Without both prices there is nothing to reconcile. A null rate counts as no tax.
		if (priceIncTax == null || priceExTax == null) {
			return Money.ZERO;
		}
		Money tax = priceExTax.multiply(taxRate == null ? BigDecimal.ZERO : taxRate);
		// Example: inc 11.00, ex 9.99, rate 0.1 gives tax 1.00 (0.999 rounded) and an adjustment
		// of 0.01.
		return priceIncTax.subtract(priceExTax).subtract(tax);
	}
}
