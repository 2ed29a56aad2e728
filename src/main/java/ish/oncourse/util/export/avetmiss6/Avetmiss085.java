/*
 * Writes the AVETMISS 085 student contact file, NAT00085.txt, as one fixed-width line per student.
 * Each line holds the title, name, a two-line street address, suburb, postcode, a state
 * identifier, three phone numbers and email. A title is derived from gender when none is stored.
 * Suburb and the first address line fall back to NOT PROVIDED. The state identifier and phone
 * formatting both depend on the postcode and are produced by base-class helpers.
 */
package ish.oncourse.util.export.avetmiss6;

import ish.oncourse.cayenne.Student;
import ish.oncourse.common.ExportJurisdiction;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * A class that extracts data and exports in the AVETMISS v6.0 file format. Report: 085.
 */
public class Avetmiss085 extends AvetmissExport {

	/**
	 * Null until setStudents is called; runExport refuses to run while it is null.
	 */
	private Collection<Student> students;
	private static final Logger logger = Logger.getLogger(Avetmiss085.class);

	public Avetmiss085(String destinationPath, ExportJurisdiction jurisdiction) throws FileNotFoundException {
		super(destinationPath, jurisdiction, "NAT00085.txt");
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
		    
		    // Null entries are logged and skipped; the lines that follow assume the student has a
		    // contact.
		    if (student == null) {
		        logger.error("Null student found.");
		        continue;
		    }
		    
		    out.write(padField(10, student.getStudentNumber().toString()));
		    
			// A stored title wins. Otherwise gender gives Mr or Ms, and an unknown gender gives a
			// blank title.
			if (student.getContact_2().getTitle() != null) {
				out.write(padField(4, student.getContact_2().getTitle()));
			} else if (student.getContact_2().getIsMale() == null) {
				out.write(padField(4, " "));
			} else {
				if (Boolean.TRUE.equals(student.getContact_2().getIsMale())) {
					out.write(padField(4, "Mr"));
				} else {
					out.write(padField(4, "Ms"));
				}
			}

			out.write(padField(40, student.getContact_2().getFirstName()));
			out.write(padField(40, student.getContact_2().getLastName()));

			String address = student.getContact_2().getStreet();
			String[] addressSplit = { "", "" };
			
			if (address != null) {
				// The street is split at the first CR or LF into two 50-character lines, so "1
				// Main St\nUnit 2" becomes "1 Main St" and "Unit 2". A street with no line break
				// leaves the second field empty.
				addressSplit = address.split("[\n\r]", 2);
			}
			
			if(addressSplit.length == 0 || addressSplit[0].length() == 0) {
			    addressSplit[0] = "NOT PROVIDED";
			}
			
			out.write(padField(50, addressSplit[0]));
			if (addressSplit.length > 1) {
				out.write(padField(50, addressSplit[1]));
			} else {
				out.write(padField(50, ""));
			}
			
			String suburb = student.getContact_2().getSuburb();
			if (suburb == null || suburb.length() == 0) {
			    out.write(upperPadField(50, "NOT PROVIDED"));
			} else {
			    out.write(upperPadField(50, suburb));
			}
			
			// A null, non-numeric or out-of-range postcode is written as @@@@.
			try {
				int postcode = Integer.parseInt(student.getContact_2().getPostcode());
				if (postcode <= 0 || postcode > 9999) {
					out.write(padField(4, "@@@@"));
				} else {
					out.write(padField(4, postcode));
				}
			} catch (Exception ex) {
				out.write(padField(4, "@@@@"));
			}

			// The two-character identifier is derived from the raw postcode string by the base
			// class.
			out.write(padField(2, avetmissPostCodeID(student.getContact_2().getPostcode())));

			// Home, work and mobile numbers are each formatted by padTelephone, which is given the
			// postcode as well.
			out.write(padTelephone(student.getContact_2().getHomePhone(), student.getContact_2().getPostcode()));

			out.write(padTelephone(student.getContact_2().getWorkPhone(), student.getContact_2().getPostcode()));

			out.write(padTelephone(student.getContact_2().getMobilePhone(), student.getContact_2().getPostcode()));

			out.write(padField(80, student.getContact_2().getEmail()));

			out.write("\r\n".getBytes());
			out.flush();
		}

		out.close();

	}

}
