package ish.oncourse.util.export.avetmiss6;

import ish.common.types.OutcomeStatus;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.Outcome;
import ish.oncourse.common.ExportJurisdiction;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.log4j.Logger;

/**
 * Aggregates outcomes into one line per year, state and qualification national code, with an
 * enrolment and a completion count for each line.
 */
public class AqtfQualifications extends AvetmissExport {

	private static final Logger logger = Logger
			.getLogger(AqtfQualifications.class);

	private Collection<Outcome> outcomeList;
	private SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");


	/**
	 * A single line of the output file.
	 */
	private class QualificationOutputLine {

		String orgId;
		String year;
		String qualId;
		String qualDescription;
		String state;
		int enrolmentCount = 0;
		int completionCount = 0;

		public String toString() {
			return "orgId: " + this.orgId + ", year: " + this.year
					+ ", qualId: " + this.qualId;

		}
	}

	/**
	 * Constructor
	 */
	public AqtfQualifications(String destinationPath)
			throws FileNotFoundException {

		super(destinationPath, ExportJurisdiction.AQTF, "AQTF_Qualifications.txt");
	}

	/**
	 * @param outcomeList
	 *            to be processed for this export.
	 */
	public void setOutcomes(Collection<Outcome> outcomeList) {
		this.outcomeList = outcomeList;
	}


	/**
	 * Export functionality for AQTF Qualifications.
	 */
	@Override
	protected void export() throws FileNotFoundException, IOException {

		// We'll use a hash map (of QualificationOutputLine objects) to store the output values
		HashMap<String, QualificationOutputLine> output = new HashMap<String, AqtfQualifications.QualificationOutputLine>();
		// enrolments already counted, so each enrolment is counted once however many outcomes it has
		HashSet<Object> countedEnrolments = new HashSet<Object>();

		// iterate over our list of outcomes (supplied via setOutcomes)
		for (Outcome o : outcomeList) {

			
			// Any exception while reading this outcome skips it. Causes include a null enrolment,
			// class, room, site, course or qualification, and a null start date passed to the
			// formatter.
			try {
				
				
				// the class start date as a four-digit year
				String year = yearFormat.format(o.getEnrolment()
						.getCourseClass().getStartDateTime());
				
				// get the state for this outcome
				String state = o.getEnrolment().getCourseClass()
						.getRoom().getSite_2().getState();

				// get the qualification code for this outcome
				String qualId = o.getEnrolment().getCourseClass()
						.getCourse().getQualification().getNationalCode();
				
				// if these values were all set successfully for this outcome, form a key
				if (year != null && state != null && qualId != null) {
					
					// we're just concatenating them here. This will be the key to our unique entries in our collection.
					String key = year + state + qualId;
					
					// see if this key already exists in our collection
					QualificationOutputLine qualOL = output.get(key);
				
					// if that entry didn't exist, instantiate a new empty one and put some initial values into it
					if (qualOL == null) {
						qualOL = new QualificationOutputLine();
						qualOL.orgId = PreferenceController.getController()
								.getAvetmissID();
						qualOL.year = year;
						qualOL.qualId = qualId;
						// The description comes from the first outcome seen for this key. Later
						// outcomes with the same key never change it.
						qualOL.qualDescription = o.getEnrolment()
								.getCourseClass().getCourse()
								.getQualification().getTitle();
						qualOL.state = state;

						// now put this one into the collection since there were otherwise no entries with this key yet.
						output.put(key, qualOL);
					}
					
					if (!countedEnrolments.add(o.getEnrolment()))
						continue;

					// increment enrolment count
					qualOL.enrolmentCount = qualOL.enrolmentCount + 1;

					// count the outcomes of this enrolment that are not passed
					Expression exp = ExpressionFactory.noMatchExp("status", OutcomeStatus.STATUS_ASSESSABLE_PASS);
					// An enrolment whose outcomes are all passed gives 0 here and counts as
					// complete. Any single non-pass status, including a null one, prevents
					// completion.
					int notPassedCount = exp.filterObjects(o.getEnrolment().getOutcomes()).size();
					
					// increment completion count if all outcomes of the enrolment are passed
					if (notPassedCount == 0)
						qualOL.completionCount = qualOL.completionCount + 1;
				}


			} catch (Exception e) {
				// outcomes with incomplete data are skipped
			}
		}

		//	now iterate over the hash map and write each output line to the file.
		for (QualificationOutputLine qualOL : output.values()) {

			// HashMap iteration order is unspecified, so lines do not follow input order. Widths
			// are 10, 4, 12, 100, 4, 6, 6 plus CRLF.
			logger.debug("Printing line: " + qualOL.toString());
			out.write(upperPadField(10, qualOL.orgId));
			out.write(padField(4, qualOL.year));
			out.write(padField(12, qualOL.qualId));
			out.write(padField(100, qualOL.qualDescription));
			out.write(padField(4, qualOL.state));
			out.write(padField(6, qualOL.enrolmentCount));
			out.write(padField(6, qualOL.completionCount));
			out.write(padField(2, "\r\n"));

			out.flush();
		}

		out.close();

	}

}
