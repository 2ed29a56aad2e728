/*
 * Writes one fixed-width line for each qualification to NAT00030.txt. setQualifications must be
 * given a non-null collection before runExport. Otherwise runExport logs an error and returns
 * false without writing. Each line holds the national code, then the level text prefixed to the
 * title, then nominal hours rounded to a whole number, then a two-character code chosen by
 * qualification type. A three-digit level code is worked out from the level text, and the field of
 * education, ANZSCO and a fixed "Y" complete the line.
 */
package ish.oncourse.util.export.avetmiss6;

import ish.oncourse.cayenne.Qualification;
import ish.oncourse.common.ExportJurisdiction;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Collection;

import org.apache.log4j.Logger;

public class Avetmiss030 extends AvetmissExport {

	private Collection<Qualification> qualifications;

	private static final Logger logger = Logger.getLogger(Avetmiss030.class);

	public Avetmiss030(String destinationPath, ExportJurisdiction jurisdiction)
			throws FileNotFoundException {
		// The qualifications field is reset to null after the stream is created, so a caller must
		// call setQualifications before runExport.
		super(destinationPath, jurisdiction, "NAT00030.txt");

		// The super creates the data output stream.
		this.setQualifications(null);
	}

	/**
	 * Sets the list of Qualifications to be exported.
	 * 
	 * @param qualifications
	 *            to be exported.
	 */
	public void setQualifications(Collection<Qualification> qualifications) {
		this.qualifications = qualifications;
	}

	/**
	 * Check the qualifications are set before attempting to run the export.
	 */
	public boolean runExport() {
		if (qualifications == null) {
			logger.error("Qualifications not set.", new Exception());
			return false;
		} else {
			return super.runExport();
		}
	}

	/**
	 * Performs the export by iterating over preset
	 * {@link ish.oncourse.cayenne.Qualification}s
	 * 
	 */
	protected void export() throws FileNotFoundException, IOException {
		/* Iterate through all qualifications... */
		for (Qualification qualification : qualifications) {
			out.write(upperPadField(10, qualification.getNationalCode()));
			// The level, where there is one, is prefixed to the title. A null level keeps the
			// default level 999 below.
			out.write(upperPadField(100, (qualification.getLevel() == null ? "" : qualification.getLevel() + " ")
					+ qualification.getTitle()));

			// Rounds half up to whole hours. For example 37.5 becomes 38 and 37.4 becomes 37. A
			// null value is passed on unchanged.
			BigDecimal nominalHours = qualification.getNominalHours();
			if (nominalHours != null)
				nominalHours = nominalHours.setScale(0, BigDecimal.ROUND_HALF_UP);
			out.write(padField(4, nominalHours));
			// COURSE_TYPE and SKILLSET_TYPE both write "12". Any type other than the three named
			// cases writes "14".
			switch (qualification.getType()) {
			case QUALIFICATION_TYPE:
				out.write(padField(2, "11"));
				break;
			case COURSE_TYPE:
				out.write(padField(2, "12"));
				break;
			case SKILLSET_TYPE:
				out.write(padField(2, "12"));
				break;
			default:
				out.write(padField(2, "14"));
			}

			// Lowercasing makes the phrase tests below case-insensitive, so "Certificate IV in
			// Business" becomes "certificate iv in business".
			String levelN = qualification.getLevel() == null ? "" : qualification.getLevel().toLowerCase();
			int level = 999;
			// The first matching phrase wins, so each longer phrase is tested before a shorter
			// phrase it contains. For example, "certificate iv" is tested before "certificate i",
			// so "certificate iv in business" gives 511 and not 524. In the same way, "advanced
			// diploma" and "graduate diploma" are tested before "diploma". Text that matches no
			// phrase keeps 999.
			if (levelN
					.contains("professional specialist qualification at graduate diploma level"))
				level = 213;
			else if (levelN.contains("graduate diploma"))
				level = 211;
			else if (levelN
					.contains("professional specialist qualification at graduate certificate level"))
				level = 222;
			else if (levelN.contains("graduate certificate"))
				level = 221;
			else if (levelN.contains("bachelor degree (honours)"))
				level = 311;
			else if (levelN.contains("bachelor degree (pass)"))
				level = 312;
			else if (levelN.contains("advanced diploma"))
				level = 411;
			else if (levelN.contains("associate degree"))
				level = 413;
			else if (levelN.contains("diploma"))
				level = 421;
			else if (levelN.contains("certificate iv"))
				level = 511;
			else if (levelN.contains("certificate iii"))
				level = 514;
			else if (levelN.contains("certificate ii"))
				level = 521;
			else if (levelN.contains("certificate i"))
				level = 524;
			else if (levelN.contains("year 12"))
				level = 611;
			else if (levelN.contains("year 11"))
				level = 613;
			else if (levelN.contains("year 10"))
				level = 621;
			else if (levelN.contains("other non-award courses"))
				level = 912;
			else if (levelN.contains("statement of attainment"))
				level = 991;
			else if (levelN.contains("bridging and enabling courses not identifiable by level"))
				level = 992;
			else if (levelN.contains("vocational graduate certificate"))
				level = 221;
			else if (levelN.contains("vocational graduate diploma"))
				level = 211;
			else if (levelN.contains("course in"))
				level = 991;
			else if (levelN.contains("training program in"))
				level = 912;

			out.write(padField(3, level));
			out.write(padField(4, qualification.getFieldOfEducation()));
			out.write(padField(6, qualification.getAnzsco()));

			out.write(padField(1, "Y"));
			out.write("\r\n".getBytes());

			out.flush();
		}

		// The stream is closed only after every qualification is written. An empty collection
		// leaves an empty file.
		out.close();
	}

}
