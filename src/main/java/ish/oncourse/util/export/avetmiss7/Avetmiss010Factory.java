package ish.oncourse.util.export.avetmiss7;

import ish.oncourse.PreferenceController;
import ish.oncourse.common.ExportJurisdiction;

import java.util.Map;

/**
 * NAT00010, the training organisation file: a single line of the organisation's details, all taken from the
 * preferences.
 */
public class Avetmiss010Factory extends AvetmissFactory {

	public Avetmiss010Factory(Map<Class<? extends AvetmissFactory>, AvetmissFactory> factories, ExportJurisdiction jurisdiction) {
		super(factories, jurisdiction);
	}

	/**
	 * Creates the line of the organisation.
	 */
	public void createLine() {
		PreferenceController pref = PreferenceController.getController();
		StringBuilder line = new StringBuilder();
		// The field widths of the national layout add up to 268.
		line.append(upperPadField(10, pref.getAvetmissID()));
		line.append(padField(100, pref.getAvetmissCollegeName()));
		line.append(padField(2, pref.getAvetmissType()));
		line.append(padField(50, pref.getAvetmissAddress1()));
		line.append(padField(50, pref.getAvetmissAddress2()));
		line.append(padField(50, pref.getAvetmissSuburb()));
		line.append(padField(4, pref.getAvetmissPostcode()));
		line.append(padField(2, pref.getAvetmissState()));

		// the national layout ends with the state; every other flavour adds the contact details
		if (!ExportJurisdiction.PLAIN.equals(jurisdiction)) {
			line.append(padField(60, pref.getAvetmissContactName()));
			// The organisation's postcode picks the area code for both the phone and the fax
			// number.
			line.append(padTelephone(pref.getAvetmissPhone(), pref.getAvetmissPostcode()));
			line.append(padTelephone(pref.getAvetmissFax(), pref.getAvetmissPostcode()));
			line.append(padField(80, pref.getAvetmissEmail()));
		}
		// Victoria adds a field for the name of the software that made the files, which is optional and left blank
		if (ExportJurisdiction.VIC.equals(jurisdiction)) {
			line.append(padField(20));
		}
		putLine(pref, line);
	}
}
