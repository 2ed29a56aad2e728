/*
 * Writes the AVETMISS 100 prior-education file, NAT00100.txt, with one line per student who has a
 * prior qualification recorded. Each line is the 10-character student number followed by a
 * three-character qualification code. Students with no code, NONE or the default option get no
 * line. The 080 file carries the matching yes/no flag. Only one qualification per student is read,
 * so a student appears at most once.
 */
package ish.oncourse.util.export.avetmiss6;

import ish.common.types.AvetmissStudentPriorEducation;
import ish.oncourse.cayenne.Student;
import ish.oncourse.common.ExportJurisdiction;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * A class that extracts data and exports in the AVETMISS v6.0 file format. Report: 100.
 */
public class Avetmiss100 extends AvetmissExport {

    private static final Logger logger = Logger.getLogger(Avetmiss100.class);
    /**
     * Null until setStudents is called; runExport logs an error and returns false while it is
     * null.
     */
    private Collection<Student> students;
    
    public Avetmiss100(String destinationPath, ExportJurisdiction jurisdiction) throws FileNotFoundException {
        super(destinationPath, jurisdiction, "NAT00100.txt");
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

            // Null students, a null code, NONE and the default option are skipped, so this file
            // lists only students with a real prior qualification.
            if (student == null || student.getPriorEducationCode() == null) {
                // nothing to report
            } else if (AvetmissStudentPriorEducation.NONE.equals(student.getPriorEducationCode())) {
                // nothing to report
            } else if (AvetmissStudentPriorEducation.DEFAULT_POPUP_OPTION.equals(student.getPriorEducationCode())) {
                // nothing to report
            } else {
                out.write(padField(10, student.getStudentNumber().toString()));

                // Each listed qualification has its own three-digit code; MISC and any other
                // unlisted value both come out as 990.
                if (AvetmissStudentPriorEducation.BACHELOR.equals(student.getPriorEducationCode())) {
                    out.write(padField(3, "008"));
                } else if (AvetmissStudentPriorEducation.ADVANCED_DIPLOMA.equals(student.getPriorEducationCode())) {
                    out.write(padField(3, "410"));
                } else if (AvetmissStudentPriorEducation.DIPLOMA.equals(student.getPriorEducationCode())) {
                    out.write(padField(3, "420"));
                } else if (AvetmissStudentPriorEducation.CERTIFICATE_IV.equals(student.getPriorEducationCode())) {
                    out.write(padField(3, "511"));
                } else if (AvetmissStudentPriorEducation.CERTIFICATE_III.equals(student.getPriorEducationCode())) {
                    out.write(padField(3, "514"));
                } else if (AvetmissStudentPriorEducation.CERTIFICATE_II.equals(student.getPriorEducationCode())) {
                    out.write(padField(3, "521"));
                } else if (AvetmissStudentPriorEducation.CERTIFICATE_I.equals(student.getPriorEducationCode())) {
                    out.write(padField(3, "524"));
                } else if (AvetmissStudentPriorEducation.MISC.equals(student.getPriorEducationCode())) {
                    out.write(padField(3, "990"));
                } else {
                    out.write(padField(3, "990"));
                }
                
                // Each record ends with CRLF and is flushed before the next student; the stream is
                // closed once, after the loop.
                out.write("\r\n".getBytes());
                out.flush();
            }
        }

        out.close();
    }
}
