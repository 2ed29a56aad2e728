package ish.oncourse.util.export.avetmiss6;

import ish.oncourse.common.ExportJurisdiction;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Base of the writers of one file of an AVETMISS (or AQTF) export. The constructor creates the file in the export folder;
 * {@link #runExport()} lets the subclass write its fixed-width records into {@link #out} and reports whether that
 * succeeded. Fields are built with the pad methods: text is left-justified and blank-filled, numbers are right-justified
 * and zero-filled, both cut to the field width; one character is one byte (ISO-8859-1), so every record keeps its width.
 */
public abstract class AvetmissExport {

	private static final Logger logger = Logger.getLogger(AvetmissExport.class);

	/** The AVETMISS training organisation type identifiers by their names (the choices of the avetmiss.type preference). */
	public static final Map<String, String> TrainingOrg_Types;

	static {
		// LinkedHashMap keeps the entries in this order for the choices, and the map is then
		// wrapped as unmodifiable.
		Map<String, String> types = new LinkedHashMap<String, String>();
		types.put("School - Government", "21");
		types.put("School - Catholic", "25");
		types.put("School - Independent", "27");
		types.put("Technical and Further Education institute", "31");
		types.put("University - Government", "41");
		types.put("University - Catholic", "43");
		types.put("University - Independent", "45");
		types.put("Enterprise - Government", "51");
		types.put("Enterprise - Non-government", "53");
		types.put("Community-based adult education provider", "61");
		types.put("Privately operated registered training organisation", "91");
		types.put("Professional association", "93");
		types.put("Industry association", "95");
		types.put("Equipment and/or product manufacturer or supplier", "97");
		types.put("Other training provider", "99");
		TrainingOrg_Types = Collections.unmodifiableMap(types);
	}

	/** The file being written. */
	protected final OutputStream out;

	/** The flavour of the export, which decides the state-specific fields. */
	protected ExportJurisdiction jurisdiction;

	/** AVETMISS dates: DDMMYYYY. */
	protected final SimpleDateFormat dateFormatter = new SimpleDateFormat("ddMMyyyy");

	private final File file;

	/**
	 * Creates the file in the export folder.
	 * 
	 * @param destinationPath the export folder
	 * @param jurisdiction the flavour of the export
	 * @param fileName the name of the file, e.g. NAT00010.txt
	 * @throws FileNotFoundException if the file cannot be created
	 */
	public AvetmissExport(String destinationPath, ExportJurisdiction jurisdiction, String fileName) throws FileNotFoundException {
		this.jurisdiction = jurisdiction;
		this.file = new File(destinationPath, fileName);
		// An existing file of the same name is overwritten.
		this.out = new BufferedOutputStream(new FileOutputStream(file));
	}

	/**
	 * Writes the records of the file.
	 */
	protected abstract void export() throws FileNotFoundException, IOException;

	/**
	 * Writes the file and closes it.
	 * 
	 * @return true if every record was written, false if the export failed (the file then holds the records written
	 *         before the failure)
	 */
	public boolean runExport() {
		try {
			// Any exception, including a runtime one, is turned into false instead of being
			// thrown.
			export();
			return true;
		} catch (Exception e) {
			logger.warn("The AVETMISS export of " + file + " failed.", e);
			return false;
		} finally {
			try {
				// Closing in finally releases the file whether export returned or threw. Closing
				// also flushes the buffered records.
				out.close();
			} catch (IOException e) {
				logger.warn("Could not close " + file, e);
			}
		}
	}

	/**
	 * @return a blank field of the width
	 */
	protected byte[] padField(int length) {
		return padField(length, "");
	}

	/**
	 * @return the text left-justified in a field of the width, filled with blanks and cut to the width; blank for null
	 */
	protected byte[] padField(int length, String value) {
		return padField(length, value, ' ');
	}

	/**
	 * @return the text left-justified in a field of the width, filled with the character and cut to the width; null
	 *         gives a field of the fill character
	 */
	protected byte[] padField(int length, String value, char fill) {
		StringBuilder field = new StringBuilder(value == null ? "" : value);
		// The value is cut before filling, so a longer value loses its end: padField(3, "ABCD")
		// gives "ABC".
		if (field.length() > length) {
			field.setLength(length);
		}
		while (field.length() < length) {
			field.append(fill);
		}
		// ISO-8859-1 gives one byte per character, so a field's byte length equals its width. A
		// character outside that set is written as '?'.
		return field.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	/**
	 * @return the whole part of the number right-justified in a field of the width, filled with zeros (cut to the width
	 *         if longer); blank for null
	 */
	protected byte[] padField(int length, Number value) {
		if (value == null) {
			return padField(length);
		}
		// For example, 42 in a width of 4 is "0042". The fraction of a non-integer Number is
		// dropped.
		return padField(length, String.format("%0" + length + "d", value.longValue()));
	}

	/**
	 * @return a one-character flag: Y for true, N for false
	 */
	protected byte[] padField(boolean value) {
		return padField(1, value ? "Y" : "N");
	}

	/**
	 * @return the text in upper case, left-justified in a field of the width
	 */
	protected byte[] upperPadField(int length, String value) {
		return padField(length, value == null ? null : value.toUpperCase());
	}

	/**
	 * A telephone number as a 20 character field: its digits only, with the area code of the state of the postcode put
	 * in front of an 8 digit local number.
	 * 
	 * @param phone the number as entered
	 * @param postcode the postcode of the address the number belongs to
	 */
	protected byte[] padTelephone(String phone, String postcode) {
		String digits = phone == null ? "" : phone.replaceAll("[^0-9]", "");
		// Only an 8 digit number gets an area code. "9555 1234" with postcode 2000 becomes
		// "0295551234"; "(02) 9555 1234" already has 10 digits and is kept as is.
		if (digits.length() == 8) {
			String areaCode = areaCode(avetmissPostCodeID(postcode));
			// Other territories, overseas and unknown postcodes have no area code, so the 8 digits
			// are kept.
			if (areaCode != null) {
				digits = areaCode + digits;
			}
		}
		return padField(20, digits);
	}

	/**
	 * @return the telephone area code of the state with the AVETMISS state identifier, null if there is none
	 */
	private static String areaCode(String stateID) {
		if ("01".equals(stateID) || "08".equals(stateID)) {
			return "02";
		} else if ("02".equals(stateID) || "06".equals(stateID)) {
			return "03";
		} else if ("03".equals(stateID)) {
			return "07";
		} else if ("04".equals(stateID) || "05".equals(stateID) || "07".equals(stateID)) {
			return "08";
		}
		return null;
	}

	/**
	 * The AVETMISS state identifier of a postcode: 01 NSW, 02 VIC, 03 QLD, 04 SA, 05 WA, 06 TAS, 07 NT, 08 ACT, 09 other
	 * Australian territories, 99 overseas ("OSPC"); "@@" when the postcode is missing or not an Australian one.
	 */
	protected String avetmissPostCodeID(String postcode) {
		if (postcode == null) {
			return "@@";
		}
		// Trimmed before parsing. "0800" parses to 800 and gives "07".
		String code = postcode.trim();
		if ("OSPC".equalsIgnoreCase(code)) {
			return "99";
		}
		int p;
		try {
			p = Integer.parseInt(code);
		} catch (NumberFormatException e) {
			return "@@";
		}
		// Order matters: the ACT ranges and 2899, 6798 and 6799 lie inside the NSW and WA ranges,
		// so they are tested first. 2600 gives "08", while 2700 gives "01".
		if (p >= 800 && p <= 999) {
			return "07";
		} else if ((p >= 200 && p <= 299) || (p >= 2600 && p <= 2619) || (p >= 2900 && p <= 2920)) {
			return "08";
		} else if (p == 2899 || p == 6798 || p == 6799) {
			return "09";
		} else if (p >= 1000 && p <= 2999) {
			return "01";
		} else if ((p >= 3000 && p <= 3999) || (p >= 8000 && p <= 8999)) {
			return "02";
		} else if ((p >= 4000 && p <= 4999) || (p >= 9000 && p <= 9999)) {
			return "03";
		} else if (p >= 5000 && p <= 5999) {
			return "04";
		} else if (p >= 6000 && p <= 6999) {
			return "05";
		} else if (p >= 7000 && p <= 7999) {
			return "06";
		}
		// Numbers in no range, such as 500, 10000 or negative ones, end here.
		return "@@";
	}
}
