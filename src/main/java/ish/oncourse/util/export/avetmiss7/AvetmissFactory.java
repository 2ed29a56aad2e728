package ish.oncourse.util.export.avetmiss7;

import ish.oncourse.common.ExportJurisdiction;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the factories of the AVETMISS 7 files. Each factory builds the fixed-width lines of one NAT file, one line
 * per record it is given, and writes them to that file. A factory registers itself under its class in the map that
 * all the factories of one export share, so that it can hand the records a line refers to (the student, the site,
 * the subject of an outcome...) to the factories of their files.
 */
public abstract class AvetmissFactory {

	/** AVETMISS dates: day, month, year. */
	protected final SimpleDateFormat dateFormatter = new SimpleDateFormat("ddMMyyyy");

	/**
	 * Chooses how some lines are built; it is fixed for the life of the factory.
	 */
	protected final ExportJurisdiction jurisdiction;

	/**
	 * Shared by every factory of one export, so a factory can reach the others through getFactory.
	 */
	private final Map<Class<? extends AvetmissFactory>, AvetmissFactory> factories;

	/** The lines by the record each one stands for, in the order they were first created: a record has one line. */
	private final Map<Object, String> lines = new LinkedHashMap<Object, String>();

	/**
	 * @param factories the factories of the export, which this one joins
	 * @param jurisdiction the flavour of the export
	 */
	protected AvetmissFactory(Map<Class<? extends AvetmissFactory>, AvetmissFactory> factories, ExportJurisdiction jurisdiction) {
		this.factories = factories;
		this.jurisdiction = jurisdiction;
		// Registers under the concrete class, so a second factory of the same class replaces the
		// first in the shared map.
		factories.put(getClass(), this);
	}

	/**
	 * @return the factory of the given class in the same export
	 */
	protected <T extends AvetmissFactory> T getFactory(Class<T> type) {
		// Gives null when no factory of that class has joined this export.
		return type.cast(factories.get(type));
	}

	/**
	 * Sets the line of a record, replacing the one it had.
	 */
	protected void putLine(Object record, CharSequence line) {
		// Records are keys by equals and hashCode; replacing a line keeps the record's first place
		// in the file.
		lines.put(record, line.toString());
	}

	/**
	 * @return true if the record has a line already
	 */
	protected boolean hasLine(Object record) {
		return lines.containsKey(record);
	}

	/**
	 * Writes the lines, each ended by CR LF, to the file; a factory without lines writes an empty file.
	 */
	public void export(File file) throws IOException {
		// ISO-8859-1 bytes: a character outside that set is written as the writer's replacement
		// character instead of failing.
		try (Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.ISO_8859_1))) {
			for (String line : lines.values()) {
				out.write(line);
				out.write("\r\n");
			}
		}
	}

	/**
	 * @return a blank field of the width
	 */
	protected static String padField(int width) {
		return padField(width, "", ' ');
	}

	/**
	 * Text is left-aligned and filled with blanks, numbers are right-aligned and filled with zeros (a BigDecimal
	 * rounded half up to a whole number), null is blank; what is longer than the width is cut.
	 */
	protected static String padField(int width, Object value) {
		if (value instanceof BigDecimal) {
			// Half up rounds away from zero: 2.5 becomes 3 and -2.5 becomes -3, so width 3 gives
			// "003".
			value = ((BigDecimal) value).setScale(0, BigDecimal.ROUND_HALF_UP).longValue();
		}
		if (value instanceof Number) {
			// Zero-padded to the width: 42 at width 5 gives "00042"; a negative keeps its sign
			// first, -5 at width 4 gives "-005".
			String digits = String.format("%0" + width + "d", ((Number) value).longValue());
			// A number wider than the field keeps its leftmost digits: 12345 at width 4 gives
			// "1234".
			return digits.substring(0, width);
		}
		return padField(width, value == null ? "" : value.toString(), ' ');
	}

	/**
	 * @return the text, left-aligned and filled on the right with the character, cut to the width
	 */
	protected static String padField(int width, String value, char fill) {
		// Null is treated as empty text, so the field is all fill; width 0 gives "".
		StringBuilder field = new StringBuilder(value == null ? "" : value);
		while (field.length() < width) {
			field.append(fill);
		}
		return field.substring(0, width);
	}

	/**
	 * @return the text in upper case, left-aligned and filled with blanks
	 */
	protected static String upperPadField(int width, String value) {
		return padField(width, value == null ? "" : value.toUpperCase());
	}

	/**
	 * @return "Y" for true, "N" otherwise
	 */
	protected static String flag(Boolean value) {
		return Boolean.TRUE.equals(value) ? "Y" : "N";
	}

	/**
	 * A telephone number of 20 characters: its digits, with the area code of the postcode's state put before a local
	 * number of 8 digits.
	 */
	protected static String padTelephone(String phone, String postcode) {
		// Spaces, brackets and any other non-digits are dropped; a null phone gives a blank field.
		String digits = phone == null ? "" : phone.replaceAll("[^0-9]", "");
		// Only a local number of exactly 8 digits gets an area code; 10 digits or any other length
		// is kept as given.
		if (digits.length() == 8) {
			String state = avetmissPostCodeID(postcode);
			if ("01".equals(state) || "08".equals(state)) {
				// For example "9876 5432" with postcode 2000 becomes "0298765432", then
				// blank-filled to 20.
				digits = "02" + digits;
			} else if ("02".equals(state) || "06".equals(state)) {
				digits = "03" + digits;
			} else if ("03".equals(state)) {
				digits = "07" + digits;
			} else if ("04".equals(state) || "05".equals(state) || "07".equals(state)) {
				// States 09, 99 and "@@" match no branch, so their 8 digits get no area code.
				digits = "08" + digits;
			}
		}
		return padField(20, digits);
	}

	/**
	 * The AVETMISS state identifier of a postcode: 01 NSW, 02 VIC, 03 QLD, 04 SA, 05 WA, 06 TAS, 07 NT, 08 ACT, 09
	 * other Australian territories, 99 overseas ("OSPC"), and "@@" for a missing or unknown postcode.
	 */
	protected static String avetmissPostCodeID(String postcode) {
		// The overseas marker is matched ignoring case and surrounding blanks.
		if (postcode != null && "OSPC".equalsIgnoreCase(postcode.trim())) {
			return "99";
		}
		int code;
		try {
			// A null postcode throws here too and, like text that is not a number, gives "@@".
			code = Integer.parseInt(postcode.trim());
		} catch (RuntimeException e) {
			return "@@";
		}
		// The ACT ranges lie inside the NSW range 1000 to 2999 and 200 to 299, so this test must
		// come before the NSW one.
		if (code >= 200 && code <= 299 || code >= 2600 && code <= 2619 || code >= 2900 && code <= 2920) {
			return "08";
		} else if (code >= 800 && code <= 999) {
			return "07";
		} else if (code == 2899 || code == 6798 || code == 6799) {
			return "09";
		} else if (code >= 1000 && code <= 2999) {
			return "01";
		} else if (code >= 3000 && code <= 3999 || code >= 8000 && code <= 8999) {
			return "02";
		} else if (code >= 4000 && code <= 4999 || code >= 9000 && code <= 9999) {
			return "03";
		} else if (code >= 5000 && code <= 5999) {
			return "04";
		} else if (code >= 6000 && code <= 6999) {
			return "05";
		} else if (code >= 7000 && code <= 7999) {
			return "06";
		}
		// Reached by codes outside every range, such as 0 to 199 or 10000 and above.
		return "@@";
	}
}
