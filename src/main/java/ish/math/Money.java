package ish.math;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * An amount of money: an immutable BigDecimal kept rounded half up to cents, so 1.005 is 1.01 and two amounts equal
 * exactly when they have the same number of cents. Stored in entities and sent to the server, hence Serializable.
 */
public final class Money implements Comparable<Money>, Serializable {

	private static final long serialVersionUID = 1L;

	public static final Money ZERO = new Money(BigDecimal.ZERO);

	private static final int SCALE = 2;

	private final BigDecimal amount;

	/**
	 * @param amount the amount, rounded half up to cents; null gives zero
	 */
	public Money(BigDecimal amount) {
		// Every result passes through this constructor, so arithmetic stays at cents. For example,
		// 0.125 becomes 0.13 and -0.125 becomes -0.13, because half up rounds away from zero.
		this.amount = (amount == null ? BigDecimal.ZERO : amount).setScale(SCALE, RoundingMode.HALF_UP);
	}

	public Money add(Money other) {
		return new Money(amount.add(other.amount));
	}

	public Money subtract(Money other) {
		return new Money(amount.subtract(other.amount));
	}

	public Money multiply(BigDecimal factor) {
		// The product is rounded once, after multiplying: 10.00 × 0.333 gives 3.33.
		return new Money(amount.multiply(factor));
	}

	/**
	 * @return this amount divided by the divisor, rounded to cents
	 */
	public Money divide(BigDecimal divisor) {
		// Rounding happens inside the division, so a quotient that never terminates, such as 10 /
		// 3, gives 3.33 rather than an ArithmeticException. A zero divisor still throws.
		return new Money(amount.divide(divisor, SCALE, RoundingMode.HALF_UP));
	}

	/**
	 * @return the ratio of this amount to the other, rounded to two decimals (0.25 for 50 / 200)
	 */
	public Money divide(Money divisor) {
		return divide(divisor.amount);
	}

	public Money negate() {
		return new Money(amount.negate());
	}

	public Money abs() {
		return new Money(amount.abs());
	}

	public boolean isZero() {
		return amount.signum() == 0;
	}

	public boolean isGreaterThan(Money other) {
		return compareTo(other) > 0;
	}

	public boolean isLessThan(Money other) {
		return compareTo(other) < 0;
	}

	/**
	 * @return the whole units, the cents truncated
	 */
	public int intValue() {
		return amount.intValue();
	}

	/**
	 * @return the whole units, the cents truncated
	 */
	public long longValue() {
		return amount.longValue();
	}

	public BigDecimal toBigDecimal() {
		return amount;
	}

	@Override
	public int compareTo(Money other) {
		return amount.compareTo(other.amount);
	}

	@Override
	public boolean equals(Object other) {
		// BigDecimal.equals also compares scale, and it agrees with compareTo only because every
		// amount has scale 2.
		return other instanceof Money && amount.equals(((Money) other).amount);
	}

	@Override
	public int hashCode() {
		return amount.hashCode();
	}

	/**
	 * @return the plain amount with two decimals and no currency symbol, e.g. "-12.50"
	 */
	@Override
	public String toString() {
		return amount.toPlainString();
	}
}
