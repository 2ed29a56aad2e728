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

import org.apache.log4j.Logger;

/**
 * Aggregates outcomes into one line per year, state and module national code. Completion is judged
 * per outcome, not per enrolment.
 */
public class AqtfUnits extends AvetmissExport {


	private static final Logger logger = Logger
			.getLogger(AqtfUnits.class);

	private Collection<Outcome> outcomeList;
	private SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");


	// a private class as an intermediate step, to encapsulate a single line of the output file.
	private class UnitOutputLine {

		String orgId;
		String year;
		String moduleId;
		String moduleDescription;
		String state;
		int enrolmentCount = 0;
		int completionCount = 0;

		public String toString() {
			return "orgId: " + this.orgId + ", year: " + this.year
					+ ", moduleId: " + this.moduleId;

		}
	}

	
	/**
	 * Constructor
	 */
	public AqtfUnits(String destinationPath)
			throws FileNotFoundException {

		super(destinationPath, ExportJurisdiction.AQTF, "AQTF_Units.txt");
	}

	
	/**
	 * @param outcomeList
	 *            to be processed for this export.
	 */
	public void setOutcomes(Collection<Outcome> outcomeList) {
		this.outcomeList = outcomeList;
	}

	
	/**
	 * Export functionality for AQTF Units.
	 */
	@Override
	protected void export() throws FileNotFoundException, IOException {

		// the output hash map. This is used to hold the values before writing
		// it to file, so that enrolment/completion counts can be incremented.
		HashMap<String, UnitOutputLine> output = new HashMap<String, AqtfUnits.UnitOutputLine>();

		for (Outcome outcome : outcomeList) {

			logger.debug("Processing outcome.");

			try {

				// The year comes from the outcome's own start date, not the class start date used
				// in AqtfQualifications. A null date throws and the outcome is skipped.
				String year = yearFormat.format(outcome.getStartDate());
				String state = outcome.getEnrolment().getCourseClass()
						.getRoom().getSite_2().getState();
				String moduleId = outcome
						.getModule().getNationalCode();

				if (year != null && state != null && moduleId != null) {

					
					String key = year + state + moduleId; // just a convenient way to address
															// the items we want to increment.

					// set up output ref if this is a new entry else grab the current one
					// from the map.
					UnitOutputLine unitOL = output.get(key);

					// A new entry is put in the map before any counting. An exception after this
					// point therefore still leaves the line in the output.
					if (unitOL == null) {

						unitOL = new UnitOutputLine();
						unitOL.orgId = PreferenceController
								.getController().getAvetmissID();
						unitOL.year = year;
						unitOL.moduleId = moduleId;
						unitOL.moduleDescription = outcome
								.getModule().getTitle();
						unitOL.state = state;

						// since this was our first entry, let's add it to the map here.
						output.put(key, unitOL);
					}

					// anyway, whether this is a new entry or not, we get to increment our enrolment value.
					unitOL.enrolmentCount = unitOL.enrolmentCount + 1;

					// A null status throws after enrolmentCount has already been incremented. That
					// outcome ends up counted as enrolled but not completed.
					if (outcome.getStatus().equals(
							OutcomeStatus.STATUS_ASSESSABLE_PASS))
						unitOL.completionCount = unitOL.completionCount + 1;
				}

			} catch (Exception e) {
				// outcomes with incomplete data are skipped
			}
		}

		// now iterate over the map and write each output line to the file.
		for (UnitOutputLine unitOL : output.values()) {

			// Lines come out in HashMap iteration order, not input order.
			logger.debug("Printing line: " + unitOL.toString());
			out.write(upperPadField(10, unitOL.orgId));
			out.write(padField(4, unitOL.year));
			out.write(upperPadField(12, unitOL.moduleId));
			out.write(padField(100, unitOL.moduleDescription));
			out.write(upperPadField(4, unitOL.state));
			out.write(padField(6, unitOL.enrolmentCount));
			out.write(padField(6, unitOL.completionCount));
			out.write(padField(2, "\r\n"));

			out.flush();
		}

		out.close();

	}

}
