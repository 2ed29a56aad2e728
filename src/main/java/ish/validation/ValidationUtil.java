package ish.validation;

import java.util.regex.Pattern;

/**
 * Checks of common value formats.
 */
public final class ValidationUtil {

	/** local part, "@", then a domain of at least two dot separated labels, the last one alphabetic */
	private static final Pattern EMAIL = Pattern.compile(
			"^[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z]{2,}$");

	private ValidationUtil() {
	}

	/**
	 * @return true if the text is a single email address such as "name@example.com"; false for null
	 */
	public static boolean isValidEmailAddress(String address) {
		// The whole text must match, so surrounding spaces or two addresses fail, as do quoted
		// local parts and IP domains.
		return address != null && EMAIL.matcher(address).matches();
	}
}
