package ish.util;

import java.text.ParseException;

/**
 * A formatter of plain values for the fields: empty text stands for no value (null), so a field can be cleared,
 * and typing inserts rather than overwrites.
 */
public class DefaultFormatter extends javax.swing.text.DefaultFormatter {

	private static final long serialVersionUID = 1L;

	public DefaultFormatter() {
		// Typing inserts, where the Swing formatter would overwrite by default.
		setOverwriteMode(false);
	}

	@Override
	public Object stringToValue(String text) throws ParseException {
		// Blank text becomes null, so clearing a field is accepted rather than rejected.
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		return super.stringToValue(text);
	}
}
