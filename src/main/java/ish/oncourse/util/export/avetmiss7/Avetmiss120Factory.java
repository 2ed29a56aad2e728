package ish.oncourse.util.export.avetmiss7;

import ish.common.types.ClassFundingSource;
import ish.common.types.DeliveryMode;
import ish.common.types.OutcomeStatus;
import ish.common.types.VETFeeExemptionType;
import ish.math.Money;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.Outcome;
import ish.oncourse.cayenne.Qualification;
import ish.oncourse.cayenne.Site;
import ish.oncourse.common.ExportJurisdiction;

import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * NAT00120, the training activity file: a line for each outcome. Creating it also creates the lines of the outcome's
 * delivery location (NAT00020), program (NAT00030), subject (NAT00060) and student (NAT00080 and its detail files).
 */
public class Avetmiss120Factory extends AvetmissFactory {

	private static final Logger logger = Logger.getLogger(Avetmiss120Factory.class);

	/** Recognition and credit transfer results, always delivered in mode 90. */
	private static final EnumSet<OutcomeStatus> RECOGNITION = EnumSet.of(OutcomeStatus.STATUS_ASSESSABLE_RPL_GRANTED,
			OutcomeStatus.STATUS_ASSESSABLE_RPL_NOT_GRANTED, OutcomeStatus.STATUS_ASSESSABLE_RCC_GRANTED,
			OutcomeStatus.STATUS_ASSESSABLE_RCC_NOT_GRANTED, OutcomeStatus.STATUS_ASSESSABLE_CREDIT_TRANSFER);

	private Date exportEndDate;
	private OutcomeStatus defaultOutcome;
	private Site adminSite;

	public Avetmiss120Factory(Map<Class<? extends AvetmissFactory>, AvetmissFactory> factories, ExportJurisdiction jurisdiction) {
		super(factories, jurisdiction);
	}

	/**
	 * @param exportEndDate the end of the export period: an outcome ending after it is still in training (70)
	 */
	public void setExportEndDate(Date exportEndDate) {
		this.exportEndDate = exportEndDate;
	}

	/**
	 * @param defaultOutcome the result written for an outcome of a unit or module whose result is not set; null to
	 *            write it as not set
	 */
	public void setDefaultOutcome(OutcomeStatus defaultOutcome) {
		this.defaultOutcome = defaultOutcome;
	}

	/**
	 * @param adminSite the administration centre, reported as the location of training without a physical site
	 */
	public void setAdminSite(Site adminSite) {
		this.adminSite = adminSite;
	}

	/**
	 * Creates the line of an outcome and the lines of the records it refers to. An outcome without a student is left
	 * out.
	 */
	public void createLine(Outcome outcome) {
		Enrolment enrolment = outcome.getEnrolment();
		// The outcome gets no line, and none of the records it refers to get lines either.
		if (enrolment.getStudent() == null) {
			logger.error("Outcome with no student.");
			return;
		}
		CourseClass courseClass = enrolment.getCourseClass();
		Course course = courseClass.getCourse();
		OutcomeStatus status = outcome.getStatus();

		// the location: the site of the class's room, else (no room, or a virtual site) the administration centre
		Site site = courseClass.getRoom() == null ? null : courseClass.getRoom().getSite_2();
		// adminSite must be set whenever a class may have no room or a virtual site, because the
		// line below reads the site's record id.
		if (site == null || Boolean.TRUE.equals(site.getIsVirtual())) {
			site = adminSite;
		}
		// The records this line refers to get their lines first. Each of those factories keeps one
		// line per record, however many outcomes reach it.
		getFactory(Avetmiss020Factory.class).createLine(site);
		getFactory(Avetmiss060Factory.class).createLine(outcome);
		getFactory(Avetmiss080Factory.class).createLine(enrolment.getStudent(),
				ClassFundingSource.INTERNATIONAL_FULL_FEE.equals(outcome.getFundingSource()));

		// the program: the qualification of a unit's course, where the course leads to it (in QLD always)
		String program = "";
		Qualification qualification = course.getQualification();
		// Only an outcome of a unit has a program. An outcome of a course alone leaves the program
		// blank and gets no NAT00030 line.
		if (outcome.getModule() != null && qualification != null
				&& (ExportJurisdiction.QLD.equals(jurisdiction) || Boolean.TRUE.equals(course.getIsSufficientForQualification()))) {
			program = qualification.getNationalCode();
			getFactory(Avetmiss030Factory.class).createLine(qualification);
		}

		StringBuilder line = new StringBuilder();
		line.append(padField(10, String.valueOf(site.getRecordId())));
		line.append(padField(10, String.valueOf(enrolment.getStudent().getStudentNumber())));
		// The subject is the unit's national code, or the course code when the outcome has no
		// unit.
		line.append(upperPadField(12, outcome.getModule() != null ? outcome.getModule().getNationalCode() : course.getCode()));
		line.append(upperPadField(10, program));
		// A missing start or end date is written as eight zeros.
		line.append(outcome.getStartDate() == null ? "00000000" : dateFormatter.format(outcome.getStartDate()));
		line.append(outcome.getEndDate() == null ? "00000000" : dateFormatter.format(outcome.getEndDate()));
		line.append(deliveryMode(outcome));
		line.append(outcomeIdentifier(outcome));

		// hours: none for a credit transfer
		if (!OutcomeStatus.STATUS_ASSESSABLE_CREDIT_TRANSFER.equals(status) && outcome.getReportableHours() != null) {
			// Reportable hours are rounded to the nearest whole hour, so 12.5 is written as 13.
			line.append(padField(4, Math.round(outcome.getReportableHours().floatValue())));
		} else {
			line.append("0000");
		}
		line.append(padField(2, enrolment.getFundingSource() == null ? null : enrolment.getFundingSource().getAvetmissCode()));
		// commencing program identifier: 3 for a course leading to a qualification, else 8
		line.append(Boolean.TRUE.equals(course.getIsSufficientForQualification()) ? "3" : "8");
		line.append(upperPadField(10, enrolment.getVetTrainingContractID()));
		line.append(upperPadField(10, enrolment.getVetClientID()));

		// study reason, for a program only: the database values are the codes, and a reason not stated is "other" (11)
		if (program.length() == 0 || enrolment.getStudyReason() == null) {
			line.append(padField(2));
		} else {
			int reason = enrolment.getStudyReason().getDatabaseValue();
			// Only database values of 1 or more are taken as codes. A value of 0 is written as 11.
			line.append(padField(2, reason >= 1 ? reason : 11));
		}
		// units for fee exemption are not recorded
		line.append("N");

		// The national file ends with the fee exemption flag. The state files add their own fields
		// after it.
		if (!ExportJurisdiction.PLAIN.equals(jurisdiction)) {
			appendStateFields(line, outcome);
		}
		putLine(outcome, line);
	}

	/**
	 * @return the delivery mode identifier of an outcome: 90 for recognition, else the mode of the outcome, classroom
	 *         based (10) when not set
	 */
	private String deliveryMode(Outcome outcome) {
		OutcomeStatus status = outcome.getStatus();
		// QLD also reports an outcome with no result set as mode 90.
		if (RECOGNITION.contains(status) || (ExportJurisdiction.QLD.equals(jurisdiction) && OutcomeStatus.STATUS_NOT_SET.equals(status))) {
			return "90";
		} else if (ExportJurisdiction.SA.equals(jurisdiction) && OutcomeStatus.STATUS_ASSESSABLE_DET_DID_NOT_START.equals(status)) {
			// In SA, "@@" is written for an outcome that did not start, and the same is written as
			// its outcome identifier.
			return "@@";
		}
		DeliveryMode mode = outcome.getDeliveryMode();
		String code = mode == null ? null : Outcome.DELIVERY_MODES_AVETMISS_EXPORT_MAP.get(mode);
		// A mode that maps to 90 is written as 10, so 90 comes only from the recognition results
		// above.
		return code == null || "90".equals(code) ? "10" : padField(2, code);
	}

	/**
	 * @return the outcome identifier of an outcome
	 */
	private String outcomeIdentifier(Outcome outcome) {
		OutcomeStatus status = outcome.getStatus();
		boolean notSet = status == null || OutcomeStatus.STATUS_NOT_SET.equals(status);
		// This test comes first, so even an outcome with a result is reported as in training when
		// it ends after the period. An outcome ending exactly at the end of the period keeps its
		// result.
		if (exportEndDate != null && outcome.getEndDate() != null && outcome.getEndDate().after(exportEndDate)) {
			// still in training at the end of the period; NSW leaves it blank
			return ExportJurisdiction.NSW.equals(jurisdiction) ? padField(2) : "70";
		} else if (OutcomeStatus.STATUS_ASSESSABLE_DET_DID_NOT_START.equals(status)) {
			if (ExportJurisdiction.SA.equals(jurisdiction)) {
				return "@@";
			}
			// withdrawn (40), except in the national and NSW files which have a code for it
			return ExportJurisdiction.PLAIN.equals(jurisdiction) || ExportJurisdiction.NSW.equals(jurisdiction) ? padField(2,
					status.getDatabaseValue()) : "40";
		} else if ((OutcomeStatus.STATUS_NO_RESULT_QLD.equals(status) || OutcomeStatus.STATUS_SUPERSEDED_QUALIFICATION_QLD.equals(status))
				&& !ExportJurisdiction.QLD.equals(jurisdiction)) {
			// The QLD-only results are written as 00 in every other flavour.
			return "00";
		} else if (notSet && outcome.getModule() == null) {
			// a course without units is non-assessable: satisfactorily completed
			return "81";
		} else if (notSet) {
			// The default result applies only to outcomes of a unit.
			return defaultOutcome == null ? "00" : padField(2, defaultOutcome.getDatabaseValue());
		}
		return padField(2, status.getDatabaseValue());
	}

	/**
	 * Appends the fields that follow the national ones in the files of the state training authorities.
	 */
	private void appendStateFields(StringBuilder line, Outcome outcome) {
		Enrolment enrolment = outcome.getEnrolment();
		OutcomeStatus status = outcome.getStatus();
		// outcome identifier of the training organisation, and funding source of the state training authority
		line.append(padField(3));
		line.append(padField(3, outcome.getVetFundingSourceStateID()));

		// the fee the student paid: none in NSW, nor for a superseded qualification in QLD
		Money fee = enrolment.getInvoiceLine() == null ? null : enrolment.getInvoiceLine().getFinalPriceToPayIncTax();
		// A missing invoice line or price is written as zero fee.
		if (fee == null || ExportJurisdiction.NSW.equals(jurisdiction)
				|| (ExportJurisdiction.QLD.equals(jurisdiction) && OutcomeStatus.STATUS_SUPERSEDED_QUALIFICATION_QLD.equals(status))) {
			line.append("0000");
		} else {
			line.append(padField(4, fee.intValue()));
		}
		// This only warns; the fee is still written as above.
		if (fee != null && (fee.longValue() < 0 || fee.longValue() > 9999)) {
			logger.warn("AVETMISS export: Student fee is over $9999 or less than $0. This cannot be properly reported within the AVETMISS standard.");
		}

		// fee exemption
		VETFeeExemptionType exemption = enrolment.getVetFeeExemptionType();
		// Only an exact zero fee counts as free. A missing fee does not.
		boolean free = fee != null && Money.ZERO.compareTo(fee) == 0;
		switch (jurisdiction) {
			case NSW:
				line.append("N");
				break;
			case VIC:
				// Y, or the letter of a Victorian exemption type; Z for none
				if (VETFeeExemptionType.YES.equals(exemption)) {
					line.append("Y");
				} else {
					// Only a single-letter exemption name from G, H, M, O, P, V or Z is written.
					// Every other exemption, or none, is written as Z.
					line.append(exemption != null && exemption.name().length() == 1 && "GHMOPVZ".contains(exemption.name()) ? exemption.name() : "Z");
				}
				break;
			case QLD:
				if (VETFeeExemptionType.C.equals(exemption)) {
					line.append("C");
				} else if (VETFeeExemptionType.N.equals(exemption)) {
					line.append("N");
				} else {
					line.append(free || VETFeeExemptionType.YES.equals(exemption) ? "Y" : "N");
				}
				break;
			default:
				line.append(free || VETFeeExemptionType.YES.equals(exemption) ? "Y" : "N");
		}

		CourseClass courseClass = enrolment.getCourseClass();
		// Hours attended are written only for a withdrawn outcome that has them recorded.
		// Otherwise the field is left blank.
		boolean withdrawn = OutcomeStatus.STATUS_ASSESSABLE_WITHDRAWN.equals(status) && outcome.getHoursAttended() != null;
		switch (jurisdiction) {
			case NSW:
				// booking purchase order number, project reference number and order number are not recorded
				line.append(padField(12)).append(padField(3)).append(padField(4));
				// A booking id that is not a whole number is treated as absent.
				line.append(padField(10, parseNumber(courseClass.getDetBookingId())));
				line.append(padField(10, courseClass.getVetCourseSiteID()));
				line.append(flag(enrolment.getTrainingPlanDeveloped()));
				break;
			case VIC:
				line.append(upperPadField(12, outcome.getVetPurchasingContractID()));
				line.append(upperPadField(3, outcome.getVetPurchasingContractScheduleID()));
				line.append(withdrawn ? padField(4, outcome.getHoursAttended()) : padField(4));
				line.append(courseClass.getStartDateTime() == null ? "00000000" : dateFormatter.format(courseClass.getStartDateTime()));
				line.append(flag(enrolment.getEligibilityExemptionIndicator()));
				line.append(flag(enrolment.getVetFeeIndicator()));
				// the industry of the student, for the funding sources that ask for it
				if (Arrays.asList("LSG", "PSG", "SSG").contains(outcome.getVetFundingSourceStateID())) {
					line.append(padField(2, enrolment.getStudentIndustryANZSICCode() == null ? null : enrolment.getStudentIndustryANZSICCode().toString()));
				} else {
					line.append(padField(2));
				}
				break;
			case QLD:
				line.append(upperPadField(12, outcome.getVetPurchasingContractID()));
				line.append(upperPadField(3, outcome.getVetPurchasingContractScheduleID()));
				line.append(withdrawn ? padField(4, outcome.getHoursAttended()) : padField(4));
				// An unknown full-time status is written as a single space.
				line.append(enrolment.getVetIsFullTime() == null ? " " : flag(enrolment.getVetIsFullTime()));
				break;
			default:
				line.append(upperPadField(12, outcome.getVetPurchasingContractID()));
				line.append(upperPadField(3, outcome.getVetPurchasingContractScheduleID()));
				line.append(padField(4));
				line.append(upperPadField(10, outcome.getSpecificProgramIdentifier()));
		}
	}

	/**
	 * @return the number the text holds, or null when it holds none
	 */
	private static Integer parseNumber(String text) {
		try {
			// A null text throws inside trim and is caught as well, so it also gives null.
			return Integer.valueOf(text.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}
}
