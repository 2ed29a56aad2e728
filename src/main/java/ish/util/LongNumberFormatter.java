package ish.util;

/**
 * Formatter of whole numbers (Long) for the fields; empty text is no value.
 */
public class LongNumberFormatter extends IntegerNumberFormatter {

	private static final long serialVersionUID = 1L;

	/**
	 * Private: instances are made only through newFormatter(), with Long as the value type.
	 */
	private LongNumberFormatter() {
		super(Long.class);
	}

	/**
	 * @return a new formatter of Long values
	 */
	public static LongNumberFormatter newFormatter() {
		return new LongNumberFormatter();
	}
}
