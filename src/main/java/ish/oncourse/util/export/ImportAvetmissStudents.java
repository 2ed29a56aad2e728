package ish.oncourse.util.export;

import ish.common.types.AvetmissStudentDisabilityType;
import ish.common.types.AvetmissStudentEnglishProficiency;
import ish.common.types.AvetmissStudentIndigenousStatus;
import ish.common.types.AvetmissStudentLabourStatus;
import ish.common.types.AvetmissStudentPriorEducation;
import ish.common.types.AvetmissStudentSchoolLevel;
import ish.common.types.TypesUtil;
import ish.common.util.DisplayableExtendedEnumeration;
import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Country;
import ish.oncourse.cayenne.Language;
import ish.oncourse.cayenne.Student;
import ish.persistence.CommonPreferenceController;
import ish.util.SwingUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;

/**
 * Imports students from AVETMISS student files: NAT00080.txt (student details) and NAT00085.txt (student contact
 * details) of a folder, in the fixed-width layout the AVETMISS 6 export writes. Each student identifier found in either
 * file becomes a new contact with a student role; the "not stated" values ("@" fields, "NOT PROVIDED") are left empty.
 * Each student is saved on its own, so a record the server refuses does not stop the others.
 */
public class ImportAvetmissStudents {

	private static final Logger logger = Logger.getLogger(ImportAvetmissStudents.class);

	private static final String FILE_080 = "NAT00080.txt";
	private static final String FILE_085 = "NAT00085.txt";
	private static final String NOT_PROVIDED = "NOT PROVIDED";

	private ImportAvetmissStudents() {
	}

	/**
	 * Asks for the folder of the AVETMISS files, imports the students and tells the result.
	 * 
	 * @param parent the window the messages belong to
	 */
	public static void start(JFrame parent) {
		File folder = SwingUtil.selectDirDialog(null, "Choose the folder of the AVETMISS files (" + FILE_080 + ", " + FILE_085 + ")");
		if (folder == null) {
			return;
		}
		File file080 = findFile(folder, FILE_080);
		File file085 = findFile(folder, FILE_085);
		if (file080 == null && file085 == null) {
			JOptionPane.showMessageDialog(parent, "The folder " + folder + " holds neither " + FILE_080 + " nor " + FILE_085 + ".");
			return;
		}
		try {
			// readLines gives an empty map when a file is missing, so either file may be absent.
			Map<String, String> lines080 = readLines(file080);
			Map<String, String> lines085 = readLines(file085);
			// The identifiers of NAT00080 come first, in file order. Identifiers found only in
			// NAT00085 follow.
			List<String> ids = new ArrayList<String>(lines080.keySet());
			for (String id : lines085.keySet()) {
				if (!ids.contains(id)) {
					ids.add(id);
				}
			}
			int imported = 0;
			List<String> failures = new ArrayList<String>();
			for (String id : ids) {
				try {
					importStudent(lines080.get(id), lines085.get(id));
					imported++;
				} catch (RuntimeException e) {
					logger.warn("Student " + id + " could not be imported.", e);
					failures.add("Student " + id + ": " + e.getMessage());
				}
			}
			StringBuilder message = new StringBuilder(imported + " student(s) imported.");
			if (!failures.isEmpty()) {
				message.append("\n").append(failures.size()).append(" student(s) could not be imported:");
				// At most 20 failures are listed. The count above gives the total.
				for (String failure : failures.subList(0, Math.min(20, failures.size()))) {
					message.append("\n").append(failure);
				}
			}
			JOptionPane.showMessageDialog(parent, message.toString());
		} catch (IOException e) {
			logger.error("The AVETMISS files could not be read.", e);
			JOptionPane.showMessageDialog(parent, "The AVETMISS files could not be read: " + e.getMessage());
		}
	}

	/**
	 * @return the file of the folder with the name in any case, null if there is none
	 */
	private static File findFile(File folder, String name) {
		File[] files = folder.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile() && f.getName().equalsIgnoreCase(name)) {
					return f;
				}
			}
		}
		return null;
	}

	/**
	 * @return the non-blank lines of the file by their student identifier (the first 10 characters), in file order;
	 *         empty for no file
	 */
	private static Map<String, String> readLines(File file) throws IOException {
		if (file == null) {
			return Collections.emptyMap();
		}
		Map<String, String> result = new LinkedHashMap<String, String>();
		// ISO-8859-1 maps every byte to a character, so reading never fails on malformed text.
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1)) {
			// A line whose first 10 characters are blank or all '@' is skipped. A later line with
			// the same identifier replaces the earlier one but keeps its place.
			String id = field(line, 0, 10);
			if (id != null) {
				result.put(id, line);
			}
		}
		return result;
	}

	/**
	 * @return the trimmed text of the field, null when it is blank, beyond the line, or "not stated" (only '@')
	 */
	private static String field(String line, int start, int length) {
		// A field that starts beyond the line is null. A field cut short by the line's end keeps
		// what is there, so a 10-character field at 5 of "abcdefg" gives "fg".
		if (line == null || start >= line.length()) {
			return null;
		}
		String value = line.substring(start, Math.min(line.length(), start + length)).trim();
		// "@@@@" is taken as not stated, but "@A" is kept.
		return value.length() == 0 || value.matches("@+") ? null : value;
	}

	private static Integer number(String value) {
		// Only plain digits become a number, so "12a" and "-1" give null.
		return value != null && value.matches("\\d+") ? Integer.valueOf(value) : null;
	}

	private static <T extends DisplayableExtendedEnumeration> T code(String value, Class<T> type) {
		return TypesUtil.getEnumForDatabaseValue(number(value), type);
	}

	private static Boolean flag(String value) {
		return "Y".equals(value) ? Boolean.TRUE : "N".equals(value) ? Boolean.FALSE : null;
	}

	/**
	 * Creates and saves the contact and student of one student identifier.
	 * 
	 * @param line080 its NAT00080 line, or null
	 * @param line085 its NAT00085 line, or null
	 */
	private static void importStudent(String line080, String line085) {
		// Each student gets a context of its own, so a refused commit undoes only that student.
		CayenneContext context = ContextManager.getNewDedicatedContext();
		Contact contact = context.newObject(Contact.class);
		contact.setIsStudent(true);
		Student student = contact.getStudent();

		if (line085 != null) {
			contact.setTitle(field(line085, 10, 4));
			contact.setFirstName(field(line085, 14, 40));
			contact.setLastName(field(line085, 54, 40));
			String street = field(line085, 94, 50);
			String street2 = field(line085, 144, 50);
			// "NOT PROVIDED" is dropped from the first street line only. The second line is still
			// used.
			if (NOT_PROVIDED.equals(street)) {
				street = null;
			}
			if (street2 != null) {
				street = street == null ? street2 : street + "\n" + street2;
			}
			contact.setStreet(street);
			contact.setSuburb(field(line085, 194, 50));
			// The postcode is kept as text only when it is all digits, so leading zeros survive:
			// "0800" stays "0800".
			contact.setPostcode(number(field(line085, 244, 4)) == null ? null : field(line085, 244, 4));
			String state = field(line085, 248, 2);
			// The two-letter state is looked up among the values and the key is stored. If several
			// values match, the last match wins.
			for (Map.Entry<String, String> e : CommonPreferenceController.AddressStates.entrySet()) {
				if (e.getValue().equals(state)) {
					contact.setState(e.getKey());
				}
			}
			contact.setHomePhone(field(line085, 250, 20));
			contact.setWorkPhone(field(line085, 270, 20));
			contact.setMobilePhone(field(line085, 290, 20));
			contact.setEmail(field(line085, 310, 80));
		}

		if (line080 != null) {
			// The NAT00080 name is used only when NAT00085 gave no last name.
			if (contact.getLastName() == null) {
				String name = field(line080, 10, 60);
				String[] names = Contact.splitName(name == null ? "" : name);
				contact.setFirstName(names[0]);
				contact.setLastName(names[1]);
			}
			student.setHighestSchoolLevel(code(field(line080, 70, 2), AvetmissStudentSchoolLevel.class));
			student.setYearSchoolCompleted(number(field(line080, 72, 4)));
			String gender = field(line080, 76, 1);
			contact.setIsMale("M".equals(gender) ? Boolean.TRUE : "F".equals(gender) ? Boolean.FALSE : null);
			contact.setBirthDate(date(field(line080, 77, 8)));
			// The NAT00085 postcode is preferred. The NAT00080 one only fills a gap.
			if (contact.getPostcode() == null && number(field(line080, 85, 4)) != null) {
				contact.setPostcode(field(line080, 85, 4));
			}
			student.setIndigenousStatus(code(field(line080, 89, 1), AvetmissStudentIndigenousStatus.class));
			String language = field(line080, 90, 4);
			if (language != null) {
				student.setLanguage((Language) first(context, Language.class, Language.ABS_CODE_PROPERTY, language));
			}
			student.setLabourForceStatus(code(field(line080, 94, 2), AvetmissStudentLabourStatus.class));
			Integer country = number(field(line080, 96, 4));
			if (country != null) {
				student.setCountryOfBirth((Country) first(context, Country.class, Country.SACC_CODE_PROPERTY, country));
			}
			// Only 'N' is mapped, to NONE. Any other value leaves the type empty.
			if ("N".equals(field(line080, 100, 1))) {
				student.setDisabilityType(AvetmissStudentDisabilityType.NONE);
			}
			if ("N".equals(field(line080, 101, 1))) {
				student.setPriorEducationCode(AvetmissStudentPriorEducation.NONE);
			}
			student.setIsStillAtSchool(flag(field(line080, 102, 1)));
			student.setEnglishProficiency(code(field(line080, 103, 1), AvetmissStudentEnglishProficiency.class));
			if (contact.getSuburb() == null) {
				contact.setSuburb(field(line080, 104, 50));
			}
			student.setUniqueLearnerIndentifier(field(line080, 154, 10));
		}
		// This check comes after both files because the suburb may come from either.
		if (NOT_PROVIDED.equals(contact.getSuburb())) {
			contact.setSuburb(null);
		}

		try {
			context.commitChanges();
		} catch (RuntimeException e) {
			// The rollback discards this student's changes. The exception is thrown again so start
			// counts the failure.
			context.rollbackChanges();
			throw e;
		}
	}

	/**
	 * @return the AVETMISS date (DDMMYYYY), null if it is not one
	 */
	private static Date date(String value) {
		if (value == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy");
		// Strict parsing rejects impossible dates such as "31022000" instead of rolling them over
		// into March.
		format.setLenient(false);
		try {
			return format.parse(value);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * @return the first record of the entity whose property has the value, null if there is none
	 */
	private static Object first(CayenneContext context, Class<?> entity, String property, Object value) {
		List<?> found = context.performQuery(new SelectQuery(entity, ExpressionFactory.matchExp(property, value)));
		return found.isEmpty() ? null : found.get(0);
	}
}
