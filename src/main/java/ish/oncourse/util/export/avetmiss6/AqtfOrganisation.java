package ish.oncourse.util.export.avetmiss6;

import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.Outcome;
import ish.oncourse.common.ExportJurisdiction;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Writes one line per distinct start year found among the outcomes. Outcomes without a start date
 * add nothing, so an empty list or all-null dates gives an empty file.
 */
public class AqtfOrganisation extends AvetmissExport {

	private static final Logger logger = Logger.getLogger(AqtfOrganisation.class);

	private Collection<Outcome> outcomeList;
	private SimpleDateFormat yearFormatter = new SimpleDateFormat("yyyy");
	
	public AqtfOrganisation(String destinationPath) throws FileNotFoundException {

		super(destinationPath, ExportJurisdiction.AQTF, "AQTF_Organisation.txt");
	}
	
	public void setOutcomes(Collection<Outcome> outcomeList) {
		this.outcomeList = outcomeList;
	}
	
	
	@Override
	protected void export() throws FileNotFoundException, IOException {
			
		// used to store the years already written (each identifying a single output line)
        Set<String> yearSet = new HashSet<String>();
        
        
		// setOutcomes must be called first: a null list throws NullPointerException here.
		for (Outcome o : outcomeList) {
			
			if(o.getStartDate() != null) {
				
				// Year as four digits is the first (and in this case only) column we need from outcomes list.
				String year = yearFormatter.format(o.getStartDate());			
				
				// if we've found this one before (ie it's already in the set) don't write it
				// but if it's unique to us, it does get added to the set and written to our file.
				if (yearSet.add(year) == true) {
					
					logger.debug("Printing line.");
					
					// Lines are written as soon as a new year is seen, so their order follows the
					// first occurrence of each year in outcomeList. Fields are ID (10), college
					// name (100), "N" (1), year (4), then CRLF.
					out.write(upperPadField(10, PreferenceController.getController().getAvetmissID()));
					out.write(padField(100, PreferenceController.getController().getAvetmissCollegeName()));
					out.write(padField(1, "N"));
					out.write(padField(4, year));
					out.write(padField(2, "\r\n"));
					
					out.flush();
				}
			}

			
		}
		
		out.close();			
		
	}

}
