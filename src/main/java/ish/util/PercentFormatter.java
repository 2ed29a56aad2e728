package ish.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * Formatter of ratios (BigDecimal) shown as percentages for the fields: 0.125 shows as "12.5%". Users type the
 * percentage, with or without the sign ("12.5", "12.5%"). Empty text is no value.
 */
public class PercentFormatter extends DefaultFormatter {

	private static final long serialVersionUID = 1L;

	private final DecimalFormat format;

	/**
	 * Shows up to two decimal places, as needed.
	 */
	public PercentFormatter() {
		// Zero to two places: 0.125 shows as "12.5%" and 0.1 as "10%".
		this(0, 2);
	}

	/**
	 * @param fractionDigits the number of decimal places always shown
	 */
	public PercentFormatter(int fractionDigits) {
		this(fractionDigits, fractionDigits);
	}

	private PercentFormatter(int minimumFractionDigits, int maximumFractionDigits) {
		format = (DecimalFormat) DecimalFormat.getPercentInstance();
		format.setMinimumFractionDigits(minimumFractionDigits);
		format.setMaximumFractionDigits(maximumFractionDigits);
		format.setParseBigDecimal(true);
		setValueClass(BigDecimal.class);
	}

	/**
	 * @return the ratio as a percentage with up to two decimal places, e.g. "12.5%"; "" for no value
	 */
	public static String formatPercent(BigDecimal ratio) {
		// A new formatter on each call, so no format object is shared between callers.
		return ratio == null ? "" : new PercentFormatter().format.format(ratio);
	}

	@Override
	public String valueToString(Object value) throws ParseException {
		return value == null ? "" : format.format(value);
	}

	@Override
	public Object stringToValue(String text) throws ParseException {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		// Removes the percent sign and grouping, and makes the decimal separator a dot so
		// BigDecimal can read it.
		String number = text.replace("%", "").replace(String.valueOf(format.getDecimalFormatSymbols().getGroupingSeparator()), "").trim()
				.replace(format.getDecimalFormatSymbols().getDecimalSeparator(), '.');
		try {
			// The text is a percentage and the value a ratio: "12.5" gives 0.125. A negative entry
			// stays negative.
			return new BigDecimal(number).movePointLeft(2);
		} catch (NumberFormatException e) {
			throw new ParseException("Not a percentage: " + text, 0);
		}
	}
}
