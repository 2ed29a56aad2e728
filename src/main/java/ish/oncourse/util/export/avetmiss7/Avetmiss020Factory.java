package ish.oncourse.util.export.avetmiss7;

import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.Site;
import ish.oncourse.common.ExportJurisdiction;

import java.util.Map;

/**
 * NAT00020, the training organisation delivery location file: a line for each site where training was delivered. A
 * site without a postcode is reported with the postcode and suburb of the organisation.
 */
public class Avetmiss020Factory extends AvetmissFactory {

	public Avetmiss020Factory(Map<Class<? extends AvetmissFactory>, AvetmissFactory> factories, ExportJurisdiction jurisdiction) {
		super(factories, jurisdiction);
	}

	/**
	 * Creates the line of a delivery location, once per site.
	 */
	public void createLine(Site site) {
		// A site used by many outcomes still gets a single line.
		if (hasLine(site)) {
			return;
		}
		PreferenceController pref = PreferenceController.getController();
		// An empty postcode also replaces the suburb with the organisation's, so the postcode,
		// state and suburb describe one place.
		boolean noPostcode = site.getPostcode() == null || site.getPostcode().length() == 0;
		String postcode = noPostcode ? pref.getAvetmissPostcode() : site.getPostcode();

		StringBuilder line = new StringBuilder();
		line.append(upperPadField(10, pref.getAvetmissID()));
		line.append(padField(10, String.valueOf(site.getRecordId())));
		line.append(upperPadField(100, site.getName()));
		line.append(padField(4, postcode, '0'));
		// The state is derived from the same postcode written just before it.
		line.append(padField(2, avetmissPostCodeID(postcode)));
		line.append(upperPadField(50, noPostcode ? pref.getAvetmissSuburb() : site.getSuburb()));
		// a site without a country is in Australia (1102)
		line.append(padField(4, site.getCountry() == null ? "1102" : String.valueOf(site.getCountry().getSaccCode())));
		if (!ExportJurisdiction.PLAIN.equals(jurisdiction)) {
			// Every flavour but the national one ends with this blank 4 character field.
			line.append(padField(4));
		}
		putLine(site, line);
	}
}
