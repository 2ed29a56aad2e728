package ish.util;

import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.text.NumberFormatter;

/**
 * Formatter of whole numbers (Integer) for the fields; empty text is no value.
 */
public class IntegerNumberFormatter extends NumberFormatter {

	private static final long serialVersionUID = 1L;

	public IntegerNumberFormatter() {
		this(Integer.class);
	}

	/**
	 * Lets a formatter in this package keep the integer parsing but produce another Number class.
	 */
	IntegerNumberFormatter(Class<? extends Number> valueClass) {
		super(NumberFormat.getIntegerInstance());
		setValueClass(valueClass);
		setOverwriteMode(false);
	}

	/**
	 * @return a new formatter of Integer values
	 */
	public static IntegerNumberFormatter newFormatter() {
		return new IntegerNumberFormatter();
	}

	@Override
	public Object stringToValue(String text) throws ParseException {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		// Trimmed, since surrounding spaces would otherwise make the number format reject the
		// text.
		return super.stringToValue(text.trim());
	}
}
