package ish.oncourse.util.export.avetmiss6;

import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.Certificate;
import ish.oncourse.cayenne.Outcome;
import ish.oncourse.cayenne.Qualification;
import ish.oncourse.common.ExportJurisdiction;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Exports Avetmiss file: NAT00130.txt (qualifications completed).
 * 
 * Writes one line for each qualification certificate (not revoked, created by the export end date) that holds one of the
 * exported outcomes: organisation identifier (10), program identifier (10), student identifier (10), year completed (4)
 * and whether the certificate was issued (printed) (1). Each qualification reported is added to the qualification set
 * given, so that the NAT00030 file written after this one describes it.
 */
public class Avetmiss130 extends AvetmissExport {

	private static final Logger logger = Logger.getLogger(Avetmiss130.class);

	private Collection<Outcome> outcomes;
	private Collection<Qualification> qualifications;
	private Date exportEndDate;
	private final SimpleDateFormat yearFormatter = new SimpleDateFormat("yyyy");

	public Avetmiss130(String destinationPath, ExportJurisdiction jurisdiction) throws FileNotFoundException {
		super(destinationPath, jurisdiction, "NAT00130.txt");
	}

	public void setOutcomes(Collection<Outcome> outcomes) {
		this.outcomes = outcomes;
	}

	/**
	 * @param qualifications the qualifications of the export, to which the completed ones are added
	 */
	public void setQualifications(Collection<Qualification> qualifications) {
		this.qualifications = qualifications;
	}

	/**
	 * @param exportEndDate certificates created after it are left out; null for no limit
	 */
	public void setExportEndDate(Date exportEndDate) {
		this.exportEndDate = exportEndDate;
	}

	/**
	 * Check the outcomes and qualifications are set before attempting to run the export.
	 */
	@Override
	public boolean runExport() {
		// Without both collections no file is written. The new Exception puts the caller's stack
		// in the log.
		if (outcomes == null || qualifications == null) {
			logger.error("Outcomes or qualifications not set.", new Exception());
			return false;
		}
		return super.runExport();
	}

	@Override
	protected void export() throws FileNotFoundException, IOException {
		// The set writes a certificate held by several outcomes only once, in the order first
		// found.
		Set<Certificate> certificates = new LinkedHashSet<Certificate>();
		for (Outcome outcome : outcomes) {
			for (Certificate certificate : outcome.getCertificates()) {
				if (Boolean.TRUE.equals(certificate.getIsQualification()) && certificate.getRevokedOn() == null
						&& certificate.getQualification() != null && certificate.getStudent() != null
						&& certificate.getCreatedOn() != null
						&& (exportEndDate == null || !certificate.getCreatedOn().after(exportEndDate))) {
					certificates.add(certificate);
				}
			}
		}

		for (Certificate certificate : certificates) {
			// These qualifications are described by the NAT00030 file written after this one. A
			// list would get one entry per certificate.
			qualifications.add(certificate.getQualification());

			out.write(upperPadField(10, PreferenceController.getController().getAvetmissID()));
			out.write(upperPadField(10, certificate.getQualification().getNationalCode()));
			out.write(padField(10, certificate.getStudent().getStudentNumber().toString()));
			out.write(padField(4, yearFormatter.format(certificate.getCreatedOn())));
			out.write(padField(certificate.getPrintedOn() != null));
			// Each record ends with CR LF.
			out.write("\r\n".getBytes());
			out.flush();
		}

		// The stream is closed here, so export cannot write again.
		out.close();
	}
}
