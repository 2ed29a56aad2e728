/*
 * Writes a single fixed-width line of organisation details, all read from the preference
 * controller, to NAT00010.txt and then closes the stream. The line holds the ID, name, type, two
 * address lines, suburb, postcode and state, then contact details for every jurisdiction except
 * PLAIN, then one more field for VIC only.
 */
package ish.oncourse.util.export.avetmiss6;

import ish.oncourse.PreferenceController;
import ish.oncourse.common.ExportJurisdiction;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.log4j.Logger;

public class Avetmiss010 extends AvetmissExport {

	private static final Logger logger = Logger.getLogger(Avetmiss010.class);

	public Avetmiss010(String destinationPath, ExportJurisdiction jurisdiction) throws FileNotFoundException {
		super(destinationPath, jurisdiction, "NAT00010.txt");
	}

	protected void export() throws FileNotFoundException, IOException {
		out.write(upperPadField(10, PreferenceController.getController().getAvetmissID()));
		out.write(padField(100, PreferenceController.getController().getAvetmissCollegeName()));
		out.write(padField(2, PreferenceController.getController().getAvetmissType()));
		out.write(padField(50, PreferenceController.getController().getAvetmissAddress1()));
		out.write(padField(50, PreferenceController.getController().getAvetmissAddress2()));
		out.write(padField(50, PreferenceController.getController().getAvetmissSuburb()));
		out.write(padField(4, PreferenceController.getController().getAvetmissPostcode()));
		out.write(padField(2, PreferenceController.getController().getAvetmissState()));

		// A PLAIN export stops after the state field, so its line is shorter than the line for any
		// other jurisdiction.
		if (!ExportJurisdiction.PLAIN.equals(jurisdiction)) {
			out.write(padField(60, PreferenceController.getController().getAvetmissContactName()));
			out.write(padTelephone(PreferenceController.getController().getAvetmissPhone(), PreferenceController.getController().getAvetmissPostcode()));
			out.write(padTelephone(PreferenceController.getController().getAvetmissFax(), PreferenceController.getController().getAvetmissPostcode()));
			out.write(padField(80, PreferenceController.getController().getAvetmissEmail()));
		}

		// Only a VIC export gets this 20-character trailing field holding the literal "onCourse".
		if (ExportJurisdiction.VIC == this.jurisdiction){
			out.write(padField(20, "onCourse"));
		}
		
		out.write("\r\n".getBytes());
		
		// The stream is closed here, so export can write only this one line.
		out.flush();
		out.close();
	}
}
