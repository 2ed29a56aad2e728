package ish.oncourse.util.export.avetmiss6;

import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.Country;
import ish.oncourse.cayenne.Site;
import ish.oncourse.common.ExportJurisdiction;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * Exports Avetmiss file: NAT00020.txt.
 * 
 * This writes a line for each of the supplied sites. If a
 * <code>Site</code> does not have a postcode it uses the postcode and suburb
 * from preferences.
 * 
 */
public class Avetmiss020 extends AvetmissExport {

	private static final Logger logger = Logger.getLogger(Avetmiss020.class);

	/** The sites to be exported. */
	private Collection<Site> sites;
	
	private Site adminSite;

	/**
	 * Constructor.
	 * 
	 * @param jurisdiction
	 *            used to do some fiddling with how the output is formatted.
	 * @throws FileNotFoundException
	 *             if <code>file</code> cannot be generated.
	 */
	public Avetmiss020(String destinationPath, ExportJurisdiction jurisdiction) throws FileNotFoundException {
		super(destinationPath, jurisdiction, "NAT00020.txt");
		// The super creates the data output stream.
		this.setSites(null);
	}

	/**
	 * @param sites
	 *            to be processed for this export.
	 */
	public void setSites(Collection<Site> sites) {
		this.sites = sites;
	}
	
	public void setAdminSite(Site site) {
		this.adminSite = site;
	}

	/**
	 * Check the sites are set before attempting to run the export.
	 */
	public boolean runExport() {
		// The constructor leaves sites null, so setSites must be called. Otherwise nothing is
		// written and false is returned; the new Exception only supplies a stack trace to the log.
		if (sites == null) {
			logger.error("Sites not set.", new Exception());
			return false;
		} else {
			return super.runExport();
		}
	}

	/**
	 * Performs the export by iterating over preset {@link Site}s
	 * 
	 */
	protected void export() throws FileNotFoundException, IOException {
		/* Iterate through all sites... */
		for (Site site : sites) {

			out.write(upperPadField(10, PreferenceController.getController().getAvetmissID()));
			// A null record id throws NullPointerException here.
			out.write(padField(10, site.getRecordId().toString()));
			out.write(upperPadField(100, site.getName()));

			// The three postcode-related fields are chosen by the same empty-postcode test. A site
			// without a postcode takes postcode, state code and suburb all from preferences, which
			// keeps them consistent.
			if (site.getPostcode() == null || site.getPostcode().length() == 0) {
				// Padded to 4 with '0' as the pad character rather than space.
				out.write(padField(4, PreferenceController.getController().getAvetmissPostcode(), '0'));
			} else {
				out.write(padField(4, site.getPostcode(), '0'));
			}

			if (site.getPostcode() == null || site.getPostcode().length() == 0) {
				out.write(padField(2, avetmissPostCodeID(PreferenceController
						.getController().getAvetmissPostcode())));
			} else {
				out.write(padField(2, avetmissPostCodeID(site.getPostcode())));
			}

			if (site.getPostcode() == null || site.getPostcode().length() == 0) {
				out.write(upperPadField(50, PreferenceController.getController()
						.getAvetmissSuburb()));
			} else {
				out.write(upperPadField(50, site.getSuburb()));
			} 
			
			Country aCountry = site.getCountry(); 
			// A null country writes the fixed "1102". A country with a null SACC code throws
			// NullPointerException out of export.
			out.write(padField(4, (aCountry == null ? "1102" : aCountry.getSaccCode().toString())));

			// Non-PLAIN jurisdictions get an extra 4-character blank field.
			if (!ExportJurisdiction.PLAIN.equals(jurisdiction)) {
				out.write(padField(4, ""));
			}

			out.write("\r\n".getBytes());

			out.flush();
		}

		out.close();
	}
}
