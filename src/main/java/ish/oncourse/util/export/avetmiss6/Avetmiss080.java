/*
 * Writes the AVETMISS 080 student file, NAT00080.txt, as one fixed-width line per student, built
 * from the student and its contact. The caller must set the students, the export date and the
 * international student list before calling runExport. runExport checks the first two, then hands
 * over to the base class, and export writes each line. Age at the export date is worked out once
 * per student. It then decides whether the school level, year completed, birth date, labour force
 * status and at-school flag are reported or replaced by @ placeholders.
 */
package ish.oncourse.util.export.avetmiss6;

import ish.common.types.AvetmissStudentDisabilityType;
import ish.common.types.AvetmissStudentEnglishProficiency;
import ish.common.types.AvetmissStudentIndigenousStatus;
import ish.common.types.AvetmissStudentPriorEducation;
import ish.common.types.AvetmissStudentSchoolLevel;
import ish.oncourse.cayenne.Student;
import ish.oncourse.common.ExportJurisdiction;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A class that extracts data and exports in the AVETMISS v6.0 file format. Report: 080.
 */
public class Avetmiss080 extends AvetmissExport {

	/**
	 * Null until setStudents is called; runExport logs an error and returns false while it is
	 * null.
	 */
	private Collection<Student> students;
	/**
	 * Reference date for each student's age and the upper bound for the year school was completed;
	 * runExport also refuses to run while it is null.
	 */
	private Calendar exportDate;
	/**
	 * A student in this collection gets OSPC instead of their own postcode; it is looked up for
	 * every written record, so it must be set before export runs.
	 */
	private Collection<Student> internationalStudentList;
	private static final Logger logger = Logger.getLogger(Avetmiss080.class);
	
	/**
	 * Home-language codes for which the English proficiency field is written as a blank.
	 */
	private static final List<Integer> englishCodes = Arrays.asList(new Integer[] { 1201, 9700, 9701, 9702, 9799 });

	/**
	 * Output goes to NAT00080.txt under the destination path; the student collection starts unset,
	 * so setStudents must be called afterwards.
	 */
	public Avetmiss080(String destinationPath, ExportJurisdiction jurisdiction) throws FileNotFoundException {
		super(destinationPath, jurisdiction, "NAT00080.txt");
		setStudents(null);
	}
	
	public void setExportDate(Calendar exportDate) {
		this.exportDate = exportDate;
	}

	public void setStudents(Collection<Student> students) {
		this.students = students;
	}

	public void setInternationalStudents(Collection<Student> internationalStudentList) {
		this.internationalStudentList = internationalStudentList;
	}

	/**
	 * A missing input is logged with a new Exception for its stack trace and gives false without
	 * reaching the base class.
	 */
	@Override
	public boolean runExport() {
		if (students == null) {
			logger.error("Students not set.", new Exception());
			return false;
		}
		if (exportDate == null) {
            logger.error("Export date not set.", new Exception());
            return false;
        }
		return super.runExport();
	}

	@Override
	protected void export() throws FileNotFoundException, IOException {

		String gender;
		Calendar birthDate;

		for (Student aStudent : students) {

			// Stays -1 when the birth date is unknown, and the birth date is then written as "@".
			int studentAge = -1;

			// Students with no contact are skipped entirely, because the name, birth date, gender,
			// suburb and postcode all come from the contact.
			if (aStudent == null || aStudent.getContact_2() == null) {
                continue;
            }
			
			birthDate = null;
			if (aStudent.getContact_2().getBirthDate() != null) {
				birthDate = new GregorianCalendar();
				birthDate.setTime(aStudent.getContact_2().getBirthDate());
				
				// Age is whole years at the export date, found by comparing days of the year. Born
				// on day 200 of 2000 and exported on day 100 of 2020 gives 20 - 1 = 19, because
				// the birthday has not yet come round.
				int cDay = exportDate.get(Calendar.DAY_OF_YEAR);
				int bDay = birthDate.get(Calendar.DAY_OF_YEAR);
				
				studentAge = exportDate.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);
				if (cDay < bDay) {
					studentAge--;
				}
			}
			
			// Fields are written in a fixed order, each with the width passed to padField, so
			// adding or dropping a write shifts every later column.
			out.write(padField(10, aStudent.getStudentNumber().toString()));
			out.write(padField(60, aStudent.getContact_2().getLastName() + ", " + aStudent.getContact_2().getFirstName()));

			AvetmissStudentSchoolLevel highestSchoolLevel = aStudent.getHighestSchoolLevel();


            // isValid is checked first against the computed age, which is -1 when unknown, so even
            // a listed level is written as @@ if it fails that check.
            if (!(AvetmissStudentSchoolLevel.isValid(highestSchoolLevel, studentAge))) {
                out.write(padField(2, "@@"));
            } else if (AvetmissStudentSchoolLevel.DID_NOT_GO_TO_SCHOOL.equals(highestSchoolLevel)) {
				out.write(padField(2, "02"));
			} else if (AvetmissStudentSchoolLevel.COMPLETED_YEAR_8_OR_BELOW.equals(highestSchoolLevel)) {
                out.write(padField(2, "08"));
            } else if (AvetmissStudentSchoolLevel.COMPLETED_YEAR_9.equals(highestSchoolLevel)) {
                out.write(padField(2, "09"));
            } else if (AvetmissStudentSchoolLevel.COMPLETED_YEAR_10.equals(highestSchoolLevel)) {
				out.write(padField(2, "10"));
			} else if (AvetmissStudentSchoolLevel.COMPLETED_YEAR_11.equals(highestSchoolLevel)) {
				out.write(padField(2, "11"));
			} else if (AvetmissStudentSchoolLevel.COMPLETED_YEAR_12.equals(highestSchoolLevel)) {
				out.write(padField(2, "12"));
			} else {
				out.write(padField(2, "@@"));
			}

			// A missing year becomes -1, which the 1900 lower bound below turns into @@@@.
			int yearCompleted = aStudent.getYearSchoolCompleted() == null ? -1 : aStudent.getYearSchoolCompleted();
			
			// A year is rejected if it is after the export year, before 1900, or less than 11
			// years after the birth year. For someone born in 1990, any year before 2001 is
			// written as @@@@.
			if (yearCompleted > exportDate.get(Calendar.YEAR) || yearCompleted < 1900) {
				out.write(padField(4, "@@@@"));
			} else if (birthDate != null && yearCompleted < (11 + birthDate.get(Calendar.YEAR))) {
                out.write(padField(4, "@@@@"));
			} else {
				out.write(padField(4, "" + yearCompleted));
			}

			gender = aStudent.getContact_2().getIsMale() == null ? "@" : aStudent.getContact_2().getIsMale().booleanValue() ? "M" : "F";
			out.write(padField(1, gender));

			// The birth date is written only for ages 6 to 94. An unknown birth date leaves the
			// age at -1, so it lands in the @ branch and the formatter never sees a null date.
			if (studentAge < 6 || studentAge > 94) {
				out.write(padField(8, "@@@@@@@@"));
			} else {
			    out.write(padField(8, dateFormatter.format(aStudent.getContact_2().getBirthDate())));
			}

			int postcode = -1;

			// Being in the international list overrides whatever postcode is stored.
			if (internationalStudentList.contains(aStudent)) {
                out.write(padField(4, "OSPC"));
			} else {
			    try {
					// A null or non-numeric postcode throws here and is caught, giving @@@@ just
					// as an out-of-range number does.
					postcode = Integer.parseInt(aStudent.getContact_2().getPostcode());
					if (postcode <= 0 || postcode > 9999) {
						out.write(padField(4, "@@@@"));
					} else {
						out.write(padField(4, new Integer(postcode).toString()));
					}
				} catch (Exception ex) {
					out.write(padField(4, "@@@@"));
				}
			}

			// Country-of-birth codes under which an Aboriginal or Torres Strait Islander status
			// may be reported. Any other country gives @ unless the status is NEITHER.
			List<Integer> ausCountries = Arrays.asList(new Integer[] { 0, 1100, 1101, 1102, 1603, 1199 });
			AvetmissStudentIndigenousStatus indigenousStatus = aStudent.getIndigenousStatus();

			if (aStudent.getCountryOfBirth() == null || indigenousStatus == null) {
				out.write(padField(1, "@"));
			} else {
				// NEITHER is written as 4 whatever the country, provided a country of birth is
				// set.
				if (indigenousStatus == AvetmissStudentIndigenousStatus.NEITHER) {
					out.write(padField(1, "4"));
				} else {
					if (ausCountries.contains(aStudent.getCountryOfBirth().getSaccCode())) {
						if (indigenousStatus == AvetmissStudentIndigenousStatus.ABORIGINAL) {
							out.write(padField(1, "1"));
						} else if (indigenousStatus == AvetmissStudentIndigenousStatus.ABORIGINAL_AND_TORRES) {
							out.write(padField(1, "3"));
						} else if (indigenousStatus == AvetmissStudentIndigenousStatus.TORRES) {
							out.write(padField(1, "2"));
						} else {
							out.write(padField(1, "@"));
						}
					} else {
						// no valid indigenous status without an Australian country of birth
						out.write(padField(1, "@"));
					}
				}
			}

			int languageAtHome = -1;
			try {
                // Any failure, such as a missing language or a non-numeric code, leaves
                // languageAtHome at -1; that value later decides the proficiency field.
                languageAtHome = Integer.parseInt(aStudent.getLanguage().getAbsCode());
				out.write(padField(4, languageAtHome));
            } catch (Exception e) {
				out.write(padField(4, "@@@@"));
            }

			int stillAtSchool = -1;
			int employmentCategoryId = -1;
			if (aStudent.getIsStillAtSchool() != null) {
				stillAtSchool = aStudent.getIsStillAtSchool() ? 1 : 0;
			}
			if (aStudent.getLabourForceStatus() != null) {
				employmentCategoryId = aStudent.getLabourForceStatus().getDatabaseValue();
			}

			// Students still at school or known to be under 16 get 08 whatever their labour force
			// status. Only stored values 1 to 8 are written as they are.
			if (stillAtSchool == 1 || (studentAge >= 0 && studentAge < 16)) {
				out.write(padField(2, "08"));
			} else if (employmentCategoryId >= 1 && employmentCategoryId <= 8) {
				out.write(padField(2, employmentCategoryId));
			} else {
				out.write(padField(2, "@@"));
			}

			// A missing country becomes -1, and any code outside 0 to 9999 is written as @@@@.
			int saccCode = aStudent.getCountryOfBirth() == null ? -1 : aStudent.getCountryOfBirth().getSaccCode();

			if (saccCode < 0 || saccCode > 9999) {
				out.write(padField(4, "@@@@"));
			} else {
				out.write(padField(4, saccCode));
			}

			// Only a yes/no flag goes here; the detailed disability type is written to the 090
			// file.
			if (aStudent.getDisabilityType() != null && !aStudent.getDisabilityType().equals(AvetmissStudentDisabilityType.DEFAULT_POPUP_OPTION)) {
				if (aStudent.getDisabilityType().equals(AvetmissStudentDisabilityType.NONE)) {
					out.write(padField(1, "N"));
				} else {
					out.write(padField(1, "Y"));
				}
			} else {
				out.write(padField(1, "@"));
			}

			// Only a yes/no flag goes here; the qualification itself is written to the 100 file.
			if (aStudent.getPriorEducationCode() != null && !AvetmissStudentPriorEducation.DEFAULT_POPUP_OPTION.equals(aStudent.getPriorEducationCode())) {
				if (aStudent.getPriorEducationCode().equals(AvetmissStudentPriorEducation.NONE)) {
					out.write(padField(1, "N"));
				} else {
					out.write(padField(1, "Y"));
				}
			} else {
				out.write(padField(1, "@"));
			}

			stillAtSchool = -1;
			if (aStudent.getIsStillAtSchool() != null) {
				stillAtSchool = aStudent.getIsStillAtSchool() ? 1 : 0;
			}

			// Anyone known to be under 15 is reported as still at school.
			if ((studentAge >= 0 && studentAge < 15) || stillAtSchool == 1) {
				out.write(padField(1, "Y"));
			} else if (stillAtSchool == 0) {
				out.write(padField(1, "N"));
			} else {
				out.write(padField(1, "@"));
			}

			AvetmissStudentEnglishProficiency prof = aStudent.getEnglishProficiency();

			// Blank when the home language is in englishCodes or could not be read.
			if (englishCodes.contains(languageAtHome) || languageAtHome == -1) {
				out.write(padField(1, " "));
			} else {
				// proficiency is only reported for a known non-English home language
				if (prof == null) {
					out.write(padField(1, "@"));
				} else if (prof == AvetmissStudentEnglishProficiency.DEFAULT_POPUP_OPTION) {
					out.write(padField(1, "@"));
				} else if (prof == AvetmissStudentEnglishProficiency.NOT_AT_ALL) {
					out.write(padField(1, "4"));
				} else if (prof == AvetmissStudentEnglishProficiency.NOT_WELL) {
					out.write(padField(1, "3"));
				} else if (prof == AvetmissStudentEnglishProficiency.WELL) {
					out.write(padField(1, "2"));
				} else if (prof == AvetmissStudentEnglishProficiency.VERY_WELL) {
					out.write(padField(1, "1"));
				}
			}

			String suburb = aStudent.getContact_2().getSuburb();
			if (suburb == null || suburb.length() == 0) {
				out.write(upperPadField(50, "NOT PROVIDED"));
			} else {
				out.write(upperPadField(50, suburb));
			}

			// Only QLD and VIC add a trailing identifier field, 10 and 9 characters wide. For
			// other jurisdictions the record ends after the suburb.
			if (ExportJurisdiction.QLD.equals(jurisdiction)) {
				out.write(padField(10, aStudent.getUniqueLearnerIndentifier()));
			} else if (ExportJurisdiction.VIC.equals(jurisdiction)) {
			    out.write(padField(9, aStudent.getUniqueLearnerIndentifier()));
			} 

			// Each record ends with CRLF and is flushed on its own; the stream is closed once,
			// after the last student.
			out.write("\r\n".getBytes());
			out.flush();
		}

		out.close();
	}

}
