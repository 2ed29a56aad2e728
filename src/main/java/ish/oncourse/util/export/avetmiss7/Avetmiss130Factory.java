package ish.oncourse.util.export.avetmiss7;

import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.Certificate;
import ish.oncourse.cayenne.Outcome;
import ish.oncourse.common.ExportJurisdiction;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * NAT00130, the program completed file: a line for each qualification certificate awarded to a student. Creating it
 * also creates the lines of the qualification (NAT00030) and of the student (NAT00080 and its detail files).
 */
public class Avetmiss130Factory extends AvetmissFactory {

	private static final Logger logger = Logger.getLogger(Avetmiss130Factory.class);

	private Date exportEndDate;

	public Avetmiss130Factory(Map<Class<? extends AvetmissFactory>, AvetmissFactory> factories, ExportJurisdiction jurisdiction) {
		super(factories, jurisdiction);
	}

	/**
	 * @param exportEndDate the end of the export period: certificates created after it are left to a later export;
	 *            null for no end
	 */
	public void setExportEndDate(Date exportEndDate) {
		this.exportEndDate = exportEndDate;
	}

	/**
	 * Creates the lines of the qualification certificates, not revoked, that the outcomes are part of.
	 */
	public void createLines(Collection<Outcome> outcomes) {
		for (Outcome outcome : outcomes) {
			for (Certificate certificate : outcome.getCertificates()) {
				// Revoked certificates and certificates that are not qualifications are skipped. A
				// certificate created exactly at the end date, or with no creation date, is
				// included.
				if (certificate.getRevokedOn() == null && Boolean.TRUE.equals(certificate.getIsQualification())
						&& (exportEndDate == null || certificate.getCreatedOn() == null || !certificate.getCreatedOn().after(exportEndDate))) {
					createLine(certificate);
				}
			}
		}
	}

	/**
	 * Creates the line of a qualification certificate, once per certificate: the program completed in the year the
	 * certificate was created, issued once it was printed.
	 */
	public void createLine(Certificate certificate) {
		// A certificate reached through several outcomes gets only one line.
		if (hasLine(certificate)) {
			return;
		}
		// Such a certificate is only logged and gets no line. Its qualification and student lines
		// are also not created from it.
		if (certificate.getQualification() == null || certificate.getStudent() == null) {
			logger.error("Certificate " + certificate.getCertificateNumber() + " without a qualification or a student is not exported.");
			return;
		}
		getFactory(Avetmiss030Factory.class).createLine(certificate.getQualification());
		getFactory(Avetmiss080Factory.class).createLine(certificate.getStudent(), false);

		StringBuilder line = new StringBuilder();
		line.append(upperPadField(10, PreferenceController.getController().getAvetmissID()));
		line.append(upperPadField(10, certificate.getQualification().getNationalCode()));
		line.append(padField(10, String.valueOf(certificate.getStudent().getStudentNumber())));
		// A certificate with no creation date is reported in the current year.
		Calendar completed = Calendar.getInstance();
		if (certificate.getCreatedOn() != null) {
			completed.setTime(certificate.getCreatedOn());
		}
		line.append(padField(4, completed.get(Calendar.YEAR)));
		// The issued flag is Y only once the certificate has a printed date.
		line.append(certificate.getPrintedOn() != null ? "Y" : "N");
		putLine(certificate, line);
	}
}
