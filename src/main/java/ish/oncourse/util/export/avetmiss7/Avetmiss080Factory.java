package ish.oncourse.util.export.avetmiss7;

import ish.common.types.AvetmissStudentDisabilityType;
import ish.common.types.AvetmissStudentEnglishProficiency;
import ish.common.types.AvetmissStudentIndigenousStatus;
import ish.common.types.AvetmissStudentPriorEducation;
import ish.common.types.AvetmissStudentSchoolLevel;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Student;
import ish.oncourse.common.ExportJurisdiction;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * NAT00080, the client file: a line for each student. Creating it also creates the student's lines of the client
 * postal details (NAT00085), disability (NAT00090) and prior educational achievement (NAT00100) files. Unknown values
 * are written as "@" characters, the AVETMISS "not stated".
 */
public class Avetmiss080Factory extends AvetmissFactory {

	/** Language codes of English: the proficiency in spoken English is not asked of their speakers. */
	private static final List<Integer> ENGLISH_CODES = Arrays.asList(1201, 9700, 9701, 9702, 9799);

	/** Country of birth codes of Australia, under which an indigenous status is reported. */
	private static final List<Integer> AUSTRALIAN_COUNTRIES = Arrays.asList(0, 1100, 1101, 1102, 1603, 1199);

	private final Set<Student> internationalStudents = new HashSet<Student>();

	private Date exportEndDate;

	public Avetmiss080Factory(Map<Class<? extends AvetmissFactory>, AvetmissFactory> factories, ExportJurisdiction jurisdiction) {
		super(factories, jurisdiction);
	}

	/**
	 * @param exportEndDate the end of the export period, at which the ages of the students are taken; null for today
	 */
	public void setExportEndDate(Date exportEndDate) {
		this.exportEndDate = exportEndDate;
	}

	/**
	 * Creates the line of a student, with those of the files of the student's details.
	 * 
	 * @param international true if the student is reported as an international full fee-paying client: one such
	 *            outcome is enough, and the student's postcode is then written as "OSPC"
	 */
	public void createLine(Student student, boolean international) {
		// Skipped without a contact, or when the student already has a line. The exception is the
		// first international call for a student, which builds the line again with "OSPC" and
		// state "99".
		if (student == null || student.getContact_2() == null || (hasLine(student) && (!international || internationalStudents.contains(student)))) {
			return;
		}
		if (international) {
			// Once marked, the student is written as international for the rest of the export;
			// later non-international calls stop at the guard.
			internationalStudents.add(student);
		}
		Contact contact = student.getContact_2();
		Calendar exportDate = Calendar.getInstance();
		// Without an end date, ages are taken at the time of the export.
		if (exportEndDate != null) {
			exportDate.setTime(exportEndDate);
		}

		// the age at the export date, -1 when the birth date is unknown
		int age = -1;
		Calendar birthDate = null;
		if (contact.getBirthDate() != null) {
			birthDate = Calendar.getInstance();
			birthDate.setTime(contact.getBirthDate());
			// For example, born 10 March 2000 with an end date of 1 Jan 2024 gives 24 - 1 = 23. An
			// unknown birth date leaves -1, which is under 6, so the date field becomes "@" and a
			// null date is never formatted.
			age = exportDate.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);
			if (exportDate.get(Calendar.DAY_OF_YEAR) < birthDate.get(Calendar.DAY_OF_YEAR)) {
				age--;
			}
		}

		StringBuilder line = new StringBuilder();
		line.append(padField(10, String.valueOf(student.getStudentNumber())));
		line.append(padField(60, contact.getLastName() + ", " + contact.getFirstName()));

		// highest school level: the database values are the AVETMISS codes
		AvetmissStudentSchoolLevel schoolLevel = student.getHighestSchoolLevel();
		if (schoolLevel == null || AvetmissStudentSchoolLevel.DEFAULT_POPUP_OPTION.equals(schoolLevel)
				|| !AvetmissStudentSchoolLevel.isValid(schoolLevel, age)) {
			line.append("@@");
		} else {
			line.append(padField(2, schoolLevel.getDatabaseValue()));
		}

		// year the school level was completed: from 1900 to the export year, and not before the age of 11
		int yearCompleted = student.getYearSchoolCompleted() == null ? -1 : student.getYearSchoolCompleted();
		// A null year becomes -1 and so "@@@@". Someone born in 1990 cannot have completed school
		// before 2001.
		if (yearCompleted > exportDate.get(Calendar.YEAR) || yearCompleted < 1900
				|| (birthDate != null && yearCompleted < birthDate.get(Calendar.YEAR) + 11)) {
			line.append("@@@@");
		} else {
			line.append(padField(4, yearCompleted));
		}

		line.append(contact.getIsMale() == null ? "@" : contact.getIsMale() ? "M" : "F");
		// the birth date is written for ages from 6 to 94 only
		line.append(age < 6 || age > 94 ? "@@@@@@@@" : dateFormatter.format(contact.getBirthDate()));
		// International students get "OSPC" whatever postcode their contact has.
		line.append(internationalStudents.contains(student) ? "OSPC" : postcode(contact.getPostcode()));

		// indigenous status: the database values are the AVETMISS codes; other than "neither" only for those born in
		// Australia
		AvetmissStudentIndigenousStatus indigenous = student.getIndigenousStatus();
		// "@" whenever the country of birth is unknown, even with a status set. "Neither" is
		// written for any country.
		if (student.getCountryOfBirth() == null || indigenous == null || AvetmissStudentIndigenousStatus.DEFAULT_POPUP_OPTION.equals(indigenous)) {
			line.append("@");
		} else if (AvetmissStudentIndigenousStatus.NEITHER.equals(indigenous)
				|| AUSTRALIAN_COUNTRIES.contains(student.getCountryOfBirth().getSaccCode())) {
			line.append(indigenous.getDatabaseValue());
		} else {
			line.append("@");
		}

		int language = -1;
		try {
			// Any runtime failure (no language, no code, not a number) gives "@@@@" and leaves
			// language at -1, which blanks the English proficiency below.
			language = Integer.parseInt(student.getLanguage().getAbsCode().trim());
			line.append(padField(4, language));
		} catch (RuntimeException e) {
			line.append("@@@@");
		}

		// labour force status: school students and those under 16 are "not in the labour force" (08)
		Boolean atSchool = student.getIsStillAtSchool();
		int labourStatus = student.getLabourForceStatus() == null ? -1 : student.getLabourForceStatus().getDatabaseValue();
		// An unknown age (-1) does not count as under 16.
		if (Boolean.TRUE.equals(atSchool) || (age >= 0 && age < 16)) {
			line.append("08");
		} else if (labourStatus >= 1 && labourStatus <= 8) {
			line.append(padField(2, labourStatus));
		} else {
			line.append("@@");
		}

		Integer country = student.getCountryOfBirth() == null ? null : student.getCountryOfBirth().getSaccCode();
		line.append(country == null || country < 0 || country > 9999 ? "@@@@" : padField(4, country));

		// the disability and prior education flags: Y when the NAT00090 and NAT00100 files have lines of the student
		AvetmissStudentDisabilityType disability = student.getDisabilityType();
		if (disability == null || AvetmissStudentDisabilityType.DEFAULT_POPUP_OPTION.equals(disability)) {
			line.append("@");
		} else {
			line.append(AvetmissStudentDisabilityType.NONE.equals(disability) ? "N" : "Y");
		}
		AvetmissStudentPriorEducation priorEducation = student.getPriorEducationCode();
		if (priorEducation == null || AvetmissStudentPriorEducation.DEFAULT_POPUP_OPTION.equals(priorEducation)) {
			line.append("@");
		} else {
			line.append(AvetmissStudentPriorEducation.NONE.equals(priorEducation) ? "N" : "Y");
		}

		// at school: everyone under 15 is
		if ((age >= 0 && age < 15) || Boolean.TRUE.equals(atSchool)) {
			line.append("Y");
		} else {
			line.append(atSchool == null ? "@" : "N");
		}

		// proficiency in spoken English, for a known language other than English; the database values are the codes
		AvetmissStudentEnglishProficiency proficiency = student.getEnglishProficiency();
		// A blank rather than "@" when the language is unknown or is English.
		if (language == -1 || ENGLISH_CODES.contains(language)) {
			line.append(" ");
		} else if (proficiency == null || AvetmissStudentEnglishProficiency.DEFAULT_POPUP_OPTION.equals(proficiency)) {
			line.append("@");
		} else {
			line.append(proficiency.getDatabaseValue());
		}

		String suburb = contact.getSuburb();
		// An empty or missing suburb is written as "NOT PROVIDED".
		line.append(upperPadField(50, suburb == null || suburb.length() == 0 ? "NOT PROVIDED" : suburb));

		// AVETMISS 7: the unique student identifier and the state of the address
		line.append(upperPadField(10, student.getUsi()));
		// "99" goes with the "OSPC" postcode written for international students.
		line.append(internationalStudents.contains(student) ? "99" : avetmissPostCodeID(contact.getPostcode()));

		// the learner identifiers of the state training authorities
		if (ExportJurisdiction.QLD.equals(jurisdiction)) {
			// Queensland and Victoria use identifiers of different widths; the other flavours add
			// no field.
			line.append(padField(10, student.getUniqueLearnerIndentifier()));
		} else if (ExportJurisdiction.VIC.equals(jurisdiction)) {
			line.append(padField(9, student.getUniqueLearnerIndentifier()));
		}
		putLine(student, line);

		// The detail lines are created only after the student's own line is built, and only on
		// calls that pass the guard.
		getFactory(Avetmiss085Factory.class).createLine(student);
		getFactory(Avetmiss090Factory.class).createLine(student);
		getFactory(Avetmiss100Factory.class).createLine(student);
	}

	/**
	 * @return the postcode of 4 digits, or "@@@@" when it is missing or not one from 1 to 9999
	 */
	static String postcode(String postcode) {
		try {
			// A null postcode fails at trim and is caught like a non-number.
			int code = Integer.parseInt(postcode.trim());
			return code <= 0 || code > 9999 ? "@@@@" : padField(4, code);
		} catch (RuntimeException e) {
			return "@@@@";
		}
	}
}
