package ish.util;

import ish.math.Money;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;

/**
 * Formatter of Money for the fields: shows the amount in the currency format of the default locale ("$1,234.50").
 * Users may type the amount with or without the currency sign and grouping, negative with a minus sign or in
 * brackets. Empty text is no value.
 */
public class MoneyFormatter extends DefaultFormatter {

	private static final long serialVersionUID = 1L;

	/**
	 * This reads the currency format of the default locale when the formatter is built, so set the
	 * locale first.
	 */
	private final DecimalFormat format = (DecimalFormat) NumberFormat.getCurrencyInstance();

	private MoneyFormatter() {
		// Exactly two decimal places: 1234.5 shows as "$1,234.50", and 1234.567 is rounded to
		// cents.
		format.setMinimumFractionDigits(2);
		format.setMaximumFractionDigits(2);
		setValueClass(Money.class);
	}

	/**
	 * @return a new formatter; a formatter serves one field at a time, so each field gets its own
	 */
	public static MoneyFormatter getInstance() {
		return new MoneyFormatter();
	}

	@Override
	public String valueToString(Object value) throws ParseException {
		return value == null ? "" : format.format(((Money) value).toBigDecimal());
	}

	@Override
	public Object stringToValue(String text) throws ParseException {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
		String s = text.trim();
		// Brackets mark a negative amount: "(12.50)" reads as -12.50. A leading minus sign is left
		// for BigDecimal to read.
		boolean negative = s.startsWith("(") && s.endsWith(")");
		// Strips brackets, currency signs, grouping and spaces, and makes the decimal separator a
		// dot: "$1,234.50" becomes "1234.50".
		s = s.replace("(", "").replace(")", "").replace(symbols.getCurrencySymbol(), "").replace("$", "")
				.replace(String.valueOf(symbols.getGroupingSeparator()), "").replace(symbols.getDecimalSeparator(), '.').replaceAll("\\s", "");
		try {
			BigDecimal amount = new BigDecimal(s);
			return new Money(negative ? amount.negate() : amount);
		} catch (NumberFormatException e) {
			throw new ParseException("Not an amount of money: " + text, 0);
		}
	}
}
