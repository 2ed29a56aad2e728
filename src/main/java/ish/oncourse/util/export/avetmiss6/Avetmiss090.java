/*
 * Writes the AVETMISS 090 disability file, NAT00090.txt, with one line per student who has a
 * specific disability type. Each line is the 10-character student number followed by a
 * two-character disability code. Students with no type, the default option or NONE produce no line
 * at all. The 080 file reports the matching yes/no flag. Each student holds a single disability
 * type, so a student appears at most once.
 */
package ish.oncourse.util.export.avetmiss6;

import ish.common.types.AvetmissStudentDisabilityType;
import ish.oncourse.cayenne.Student;
import ish.oncourse.common.ExportJurisdiction;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * A class that extracts data and exports in the AVETMISS v6.0 file format. Report: 090.
 */
public class Avetmiss090 extends AvetmissExport {

	private static final Logger logger = Logger.getLogger(Avetmiss090.class);

	/**
	 * Null until setStudents is called; runExport refuses to run while it is null.
	 */
	private Collection<Student> students;

	public Avetmiss090(String destinationPath, ExportJurisdiction jurisdiction) throws FileNotFoundException {
		super(destinationPath, jurisdiction, "NAT00090.txt");
		setStudents(null);
	}

	public void setStudents(Collection<Student> students) {
		this.students = students;
	}

	@Override
	public boolean runExport() {
		if (students == null) {
			logger.error("Students not set.", new Exception());
			return false;
		}
		return super.runExport();
	}

	@Override
	protected void export() throws FileNotFoundException, IOException {

		for (Student student : students) {
		    // Null students, a null type, the default option and NONE all write nothing, so those
		    // students have no line in this file.
		    if (student == null || student.getDisabilityType() == null) {
                // nothing to report
            } else if (AvetmissStudentDisabilityType.DEFAULT_POPUP_OPTION.equals(student.getDisabilityType())) {
                // nothing to report
            } else if (AvetmissStudentDisabilityType.NONE.equals(student.getDisabilityType())) {
                // nothing to report
            } else {
                out.write(padField(10, student.getStudentNumber().toString()));

                // The listed types map to codes 11 to 19 in order; any other type that reaches
                // this point is written as 99.
                if (AvetmissStudentDisabilityType.HEARING.equals(student.getDisabilityType())) {
                    out.write(padField(2, "11"));
                } else if (AvetmissStudentDisabilityType.PHYSICAL.equals(student.getDisabilityType())) {
                    out.write(padField(2, "12"));
                } else if (AvetmissStudentDisabilityType.INTELLECTUAL.equals(student.getDisabilityType())) {
                    out.write(padField(2, "13"));
                } else if (AvetmissStudentDisabilityType.LEARNING.equals(student.getDisabilityType())) {
                    out.write(padField(2, "14"));
                } else if (AvetmissStudentDisabilityType.MENTAL.equals(student.getDisabilityType())) {
                    out.write(padField(2, "15"));
                } else if (AvetmissStudentDisabilityType.BRAIN_IMPAIRMENT.equals(student.getDisabilityType())) {
                    out.write(padField(2, "16"));
                } else if (AvetmissStudentDisabilityType.VISION.equals(student.getDisabilityType())) {
                    out.write(padField(2, "17"));
                } else if (AvetmissStudentDisabilityType.MEDICAL_CONDITION.equals(student.getDisabilityType())) {
                    out.write(padField(2, "18"));
                } else if (AvetmissStudentDisabilityType.OTHER.equals(student.getDisabilityType())) {
                    out.write(padField(2, "19"));
                } else {
					out.write(padField(2, "99"));
                    }
                // CRLF and the flush happen only inside the reporting branch, so a skipped student
                // leaves no empty line.
                out.write("\r\n".getBytes());
		            out.flush();
		    }
		}

		out.close();
	}

}
