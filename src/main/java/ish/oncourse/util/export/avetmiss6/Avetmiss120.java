/*
 * Writes one fixed-width record per outcome into the NAT00120.txt file of an AVETMISS v6 export,
 * building each field with the inherited padField and upperPadField helpers and writing it to the
 * inherited out stream. Callers set the outcomes, sites collection, admin site, export end date
 * and default outcome before runExport, which stops with false and logs an error while the
 * outcomes are unset. Fields one to thirteen, the study reason and the fee-exemption placeholder
 * are written for every jurisdiction. PLAIN records end there; other jurisdictions add fee,
 * exemption-status and jurisdiction-specific trailing fields. The sites collection is shared
 * state: every delivery location written is added to it.
 */
package ish.oncourse.util.export.avetmiss6;

import ish.common.types.DeliveryMode;
import ish.common.types.OutcomeStatus;
import ish.common.types.StudyReason;
import ish.common.types.VETFeeExemptionType;
import ish.math.Money;
import ish.oncourse.cayenne.Outcome;
import ish.oncourse.cayenne.Site;
import ish.oncourse.common.ExportJurisdiction;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This class is for the NAT00120.txt file of an Avetmiss v6 export.
 *
 */
public class Avetmiss120 extends AvetmissExport {

	private static final Logger logger = Logger.getLogger(Avetmiss120.class);
	/**
	 * Null until setOutcomes is called; runExport uses null to mean the export is not ready.
	 */
	private Collection<Outcome> outcomes;
	private Date exportEndDate;
	/**
	 * When set, replaces an unset or null outcome status in the module outcome field.
	 */
	private OutcomeStatus defaultOutcome;

	/**
	 * Supplied by the caller and written to during export, so it must be mutable and set before
	 * export runs; each record adds the site it reported.
	 */
	private Collection<Site> sites;
	/**
	 * Reported instead of a virtual site, or when the class, room or site cannot be reached.
	 */
	private Site adminSite;

	public Avetmiss120(String destinationPath, ExportJurisdiction jurisdiction)
			throws FileNotFoundException {
		super(destinationPath, jurisdiction, "NAT00120.txt");
		// Both are reset to null, so runExport fails until setOutcomes is called after
		// construction.
		setOutcomes(null);
		setExportEndDate(null);
		this.jurisdiction = jurisdiction;
	}

	/**
	 * When generating avetmiss files before the end of the year, some people
	 * may be coded as completed. These students should actually be coded as
	 * in-training until the end of the year
	 *
	 * @param exportEndDate the end of the export period
	 */
	public void setExportEndDate(Date exportEndDate) {
		this.exportEndDate = exportEndDate;
	}

	public void setSites(Collection<Site> sites) {
		this.sites = sites;
	}

	public void setAdminSite(Site adminSite) {
		this.adminSite = adminSite;
	}

	/**
	 * @param outcomes the outcomes to set
	 */
	public void setOutcomes(Collection<Outcome> outcomes) {
		this.outcomes = outcomes;
	}

	/**
	 * @param defaultOutcome the defaultOutcome to set
	 */
	public void setDefaultOutcome(OutcomeStatus defaultOutcome) {
		this.defaultOutcome = defaultOutcome;
	}

	@Override
	public boolean runExport() {

		if (outcomes == null) {
			logger.error("Outcomes not set.", new Exception());
			return false;
		}

		return super.runExport();
	}

	@Override
	protected void export() throws FileNotFoundException, IOException
	{
		for (Outcome outcome : outcomes)
		{
			// An outcome without a student produces no record at all, not even a partial line.
			if (outcome.getEnrolment().getStudent() == null)
			{
				logger.error("Outcome with no student.");
				continue;
			}

			/*
			 * NAT00120.1: Delivery location (site) identifier
			 */
			try
			{
				// Any null link in this chain throws, and the catch reports the admin site
				// instead.
				Site site = outcome.getEnrolment().getCourseClass().getRoom().getSite_2();

				// Virtual sites are not reported as delivery locations; the admin site stands in
				// for them.
				if (site.getIsVirtual())
				{
					site = adminSite;
				}

				sites.add(site);
				out.write(padField(10, site.getRecordId().toString()));
			}
			catch (Exception ex)
			{
					out.write(padField(10, adminSite.getRecordId().toString()));
					sites.add(adminSite);
			}

			/*
			 * NAT00120.2: Student identifier
			 */
			try
			{
				// Null students were skipped above, so this catch mainly covers a null student
				// number, which is written as ten blanks.
				out.write(padField(10, outcome.getEnrolment().getStudent().getStudentNumber().toString()));
			}
			catch (Exception e)
			{
				//If an outcome's enrolment has no student the field is left blank
				out.write(padField(10));
				logger.error("An outcome enrolment found without a related student",e);
			}

			/*
			 * NAT00120.3:  Unit of competency/module identifier/ accredited course identifier
			 */

			if (outcome.getModule() == null)
			{
				String otherCode;
				try
				{
					otherCode = outcome.getEnrolment().getCourseClass().getCourse().getCode();
					out.write(upperPadField(12, otherCode));
				}
				catch (Exception e)
				{
					//If an outcome's enrolment's courseClass has no course the field is left blank
					out.write(padField(12));
					logger.error("An outcome found without a related course",e);
				}
			}
			else
			{
				// A module's national code wins; the course code is used only for outcomes with no
				// module.
				out.write(upperPadField(12, outcome.getModule().getNationalCode()));
			}

			/*
			 * NAT00120.4: Program identifier
			 */

			String courseID = "";
			
			// The program identifier is only filled for module outcomes, and then only in QLD or
			// when the course is sufficient for a qualification; courseID also decides below
			// whether a study reason is written.
			if (outcome.getModule() != null)
			{
				if (ExportJurisdiction.QLD.equals(jurisdiction) || outcome.getEnrolment().getCourseClass().getCourse().getIsSufficientForQualification())
				{
					try
					{
						// A course without a qualification throws here and leaves courseID empty.
						courseID = outcome.getEnrolment().getCourseClass().getCourse().getQualification().getNationalCode();
					}
					catch (Exception e)
					{
						//If an outcome's enrolment's courseClass has no course program ID is left blank
					}
				}
			}

			out.write(upperPadField(10, courseID));

			// endfield Program identifier

			/*
			 * NAT00120.5: Commencement date
			 */

			if (outcome.getStartDate() != null)
			{
				// Missing start and end dates are written as eight zeros rather than blanks.
				out.write(padField(8, dateFormatter.format(outcome.getStartDate())));
			}
			else
			{
				out.write(padField(8, "00000000"));
			}

			/*
			 * NAT00120.6: End date
			 */

			if (outcome.getEndDate() != null)
			{
				out.write(padField(8, dateFormatter.format(outcome.getEndDate())));
			}
			else
			{
				out.write(padField(8, "00000000"));
			}

			/*
			 * NAT00120.7: Delivery mode identifier
			 */

			OutcomeStatus status = outcome.getStatus();

			// Recognition and credit-transfer outcomes always report delivery mode 90, whatever
			// delivery mode the outcome itself carries.
			if (OutcomeStatus.STATUS_ASSESSABLE_RPL_GRANTED.equals(status) ||
					OutcomeStatus.STATUS_ASSESSABLE_RPL_NOT_GRANTED.equals(status) ||
					OutcomeStatus.STATUS_ASSESSABLE_RCC_GRANTED.equals(status) ||
					OutcomeStatus.STATUS_ASSESSABLE_RCC_NOT_GRANTED.equals(status) ||
					OutcomeStatus.STATUS_ASSESSABLE_CREDIT_TRANSFER.equals(status))
			{
				out.write(padField(2, "90"));
			}
			else if (ExportJurisdiction.QLD.equals(jurisdiction) && OutcomeStatus.STATUS_NOT_SET.equals(status))
			{
				out.write(padField(2, "90"));
			}
			else if (ExportJurisdiction.SA.equals(jurisdiction) && OutcomeStatus.STATUS_ASSESSABLE_DET_DID_NOT_START.equals(status))
			{
				//"@@" is written as a placeholder value for SA
				out.write(padField(2, "@@"));
			}
			else
			{
				DeliveryMode delMode = outcome.getDeliveryMode();
				if (delMode == null)
				{
					out.write(padField(2, "10"));
				}
				else
				{
					// A mode missing from the map, or mapped to 90, is written as 10, so 90 only
					// comes from the status branches above; for example, a mode mapped to "90" on
					// an assessed outcome is written as "10".
					String delModId = Outcome.DELIVERY_MODES_AVETMISS_EXPORT_MAP.get(delMode);

					if (delModId == null
							|| "90".equals(delModId))
					{
						//do mapping the old way
						out.write(padField(2, "10"));
					}
					else
					{
						//do mapping the new way
						out.write(padField(2, delModId));
					}
				}
			}
			// endfield Delivery mode identifier

			/*
			 * NAT00120.8: Module Outcome Identifier
			 */

			if (exportEndDate != null && outcome.getEndDate() != null && outcome.getEndDate().compareTo(exportEndDate) > 0)
			{
				if (ExportJurisdiction.NSW.equals(jurisdiction)) {
					out.write(padField(2));
				} else {
					// The outcome identifier is set to 70 if the end date is after the export end date
					out.write(padField(2, "70"));
				}
			}
			else if (OutcomeStatus.STATUS_ASSESSABLE_DET_DID_NOT_START.equals(status))
			{
				if (ExportJurisdiction.SA.equals(jurisdiction))
				{
					//"@@" is written as a placeholder value for SA
					out.write(padField(2, "@@"));
				}
				else
				{
					// PLAIN and NSW keep the did-not-start status value as stored; other non-SA
					// jurisdictions write 40.
					if (ExportJurisdiction.PLAIN.equals(jurisdiction) ||
						ExportJurisdiction.NSW.equals(jurisdiction))
					{
						// pass-through
						out.write(padField(2, status.getDatabaseValue()));
					}
					else
					{
						out.write(padField(2, "40"));
					}
				}
			}
			else if ((OutcomeStatus.STATUS_NO_RESULT_QLD.equals(status) ||
					OutcomeStatus.STATUS_SUPERSEDED_QUALIFICATION_QLD.equals(status)) &&
					!ExportJurisdiction.QLD.equals(jurisdiction))
			{
				// These QLD-only statuses are reported as 00 outside QLD.
				out.write(padField(2, "00"));
				}
			else if ((status == null || OutcomeStatus.STATUS_NOT_SET.equals(status)) && defaultOutcome != null)
			{
				// The default outcome applies only when the status is null or not set; without a
				// default, such an outcome without a module writes 81, and one with a module falls
				// to the branch below.
				out.write(padField(2, defaultOutcome.getDatabaseValue()));
			}
			else if ((status == null || OutcomeStatus.STATUS_NOT_SET.equals(status)) && outcome.getModule() == null)
			{
				out.write(padField(2, "81"));
			}
			else
			{
				if (status == null)
				{
					// A null status that reaches here, having a module and no default outcome, is
					// written as 00.
					out.write(padField(2, "00"));
				}
				else
				{
					out.write(padField(2, status.getDatabaseValue()));
				}
			}

			// end field Module Outcome Identifier

			/*
			 * NAT00120.9: Reportable hours
			 */

			if (!OutcomeStatus.STATUS_ASSESSABLE_CREDIT_TRANSFER.equals(outcome.getStatus()) && outcome.getReportableHours() != null)
			{
				// Hours are rounded to the nearest whole number, so 12.5 becomes 13;
				// credit-transfer outcomes and null hours report 0000.
				out.write(padField(4, Math.round(outcome.getReportableHours().floatValue())));
			}
			else
			{
				out.write(padField(4, "0000"));
			}

			// endfield Reportable hours

			/*
			 * NAT00120.10: National fund Code
			 */

			out.write(padField(2, "" + outcome.getEnrolment().getFundingSource().getAvetmissCode()));

			// endfield National fund Code

			/*
			 * NAT00120.11: VET in schools flag
			 */

			if (outcome.getEnrolment().getCourseClass().getCourse().getIsSufficientForQualification())
			{
				// Courses sufficient for a qualification write 3, all others 8.
				out.write(padField(1, "3"));
			}
			else
			{
				out.write(padField(1, "8"));
			}

			// endfield VET in schools flag

			/*
			 * NAT00120.12: Purchasing Contract Identifier
			 */

			out.write(upperPadField(10, outcome.getEnrolment().getVetTrainingContractID()));

			// endfield Purchasing Contract Identifier

			/*
			 * NAT00120.13:Client identifier (training contract)
			 */

			out.write(upperPadField(10, outcome.getEnrolment().getVetClientID()));

			// endfield Client identifier (training contract)

			//12 STUDY REASON IDENTIFIER
			try
			{

				//If the program identifier is empty or the enrolment has no study reason,
				//STUDY REASON IDENTIFIER is left empty
				if (courseID.length() == 0 || outcome.getEnrolment().getStudyReason() == null)
				{
					out.write(padField(2));
				}
				else
				{
					// Reasons not matched below, including any other StudyReason value, fall back
					// to 11; for example, STUDY_REASON_PERSONAL_INTEREST becomes 12.
					int studyReasonValue = 11;
					StudyReason studyReason = outcome.getEnrolment().getStudyReason();
					if (StudyReason.STUDY_REASON_JOB.equals(studyReason))
					{
						studyReasonValue = 1;
					}
					else if (StudyReason.STUDY_REASON_DEVELOP_BUSINESS.equals(studyReason))
					{
						studyReasonValue = 2;
					}
					else if (StudyReason.STUDY_REASON_START_BUSINESS.equals(studyReason))
					{
						studyReasonValue = 3;
					}
					else if (StudyReason.STUDY_REASON_CAREER_CHANGE.equals(studyReason))
					{
						studyReasonValue = 4;
					}
					else if (StudyReason.STUDY_REASON_BETTER_JOB.equals(studyReason))
					{
						studyReasonValue = 5;
					}
					else if (StudyReason.STUDY_REASON_JOB_REQUIREMENT.equals(studyReason))
					{
						studyReasonValue = 6;
					}
					else if (StudyReason.STUDY_REASON_EXTRA_JOB_SKILLS.equals(studyReason))
					{
						studyReasonValue = 7;
					}
					else if (StudyReason.STUDY_REASON_FOR_ANOTHER_COURSE.equals(studyReason))
					{
						studyReasonValue = 8;
					}
					else if (StudyReason.STUDY_REASON_PERSONAL_INTEREST.equals(studyReason))
					{
						studyReasonValue = 12;
					}

					out.write(padField(2, studyReasonValue));
				}
			}
			catch (Exception e) 
			{
				// If an outcome is found without an enrolment the field is left blank
				out.write(padField(2));
				logger.error("Outcome found but without an enrolment", new Exception());
			}

			/*
			* 13 UNITS FOR FEE EXEMPTION
			*/
			// not implemented
			out.write(padField(1, "N"));

			// PLAIN records stop after the fee-exemption field; every other jurisdiction appends
			// fields fourteen onward.
			if (!ExportJurisdiction.PLAIN.equals(jurisdiction)) {

				// 14 Outcome identifier - national
				out.write(padField(3));


				/**
				 * 15 Funding source state identifier
				 */
				out.write(padField(3, outcome.getVetFundingSourceStateID()));

				/*
				 * 16: STUDENT FEE
				 */
				Money fee = null;
				try {
					// If the invoice line or price is missing, fee stays null, the catch writes
					// 0000, and the fee-based exemption checks below do not fire.
					fee = outcome.getEnrolment().getInvoiceLine().getFinalPriceToPayIncTax();
					if (ExportJurisdiction.NSW.equals(jurisdiction)) {
						out.write(padField(4, "0000"));
					} else {
						if (ExportJurisdiction.QLD.equals(jurisdiction) &&
								OutcomeStatus.STATUS_SUPERSEDED_QUALIFICATION_QLD.equals(status)) {
							out.write(padField(4, "0000"));
						} else {
							// Only the integer part of the fee is written; values below zero or
							// above 9999 are still written but logged as a warning.
							out.write(padField(4, fee.intValue()));
						}
					}
					
					if (fee.longValue() < 0 || fee.longValue() > 9999) {
						logger.warn("AVETMISS export: Student fee is over $9999 or less than $0. This cannot be properly reported within the AVETMISS standard.");
					}
				} catch (Exception e) {
					out.write(padField(4, "0000"));
				}

				/**
				 * 17: FEE-ADEXEMPTION STATUS
				 */

				switch (jurisdiction) {
					case NSW:
						out.write(padField(1, "N"));
						break;

					case VIC:
						try {
							// Switching on a null exemption type throws NullPointerException,
							// which the catch turns into Z, the same value NO, UNSET and unknown
							// types get.
							switch (outcome.getEnrolment().getVetFeeExemptionType()) {
								case NO:
									out.write(padField(1, "Z"));
									break;
								case YES:
									out.write(padField(1, "Y"));
									break;
								case G:
									out.write(padField(1, "G"));
									break;
								case H:
									out.write(padField(1, "H"));
									break;
								case M:
									out.write(padField(1, "M"));
									break;
								case O:
									out.write(padField(1, "O"));
									break;
								case P:
									out.write(padField(1, "P"));
									break;
								case V:
									out.write(padField(1, "V"));
									break;
								case Z:
									out.write(padField(1, "Z"));
									break;
								case UNSET:
									out.write(padField(1, "Z"));
									break;
								default:
									out.write(padField(1, "Z"));
									break;
							}
						}
						catch (NullPointerException e) {
							out.write(padField(1, "Z"));
						}
						break;
					case QLD:
						// C - Concession
						if (VETFeeExemptionType.C.equals(outcome.getEnrolment().getVetFeeExemptionType())) {
							out.write(padField(1, "C"));
						} else if (VETFeeExemptionType.N.equals(outcome.getEnrolment().getVetFeeExemptionType())) {
							// N - No Fee Exemption
							out.write(padField(1, "N"));
							// Y - State Subsidy Fee Exempt
						} else if (fee != null && Money.ZERO.compareTo(fee) == 0) {
							out.write(padField(1, "Y"));
						} else if (VETFeeExemptionType.YES.equals(outcome.getEnrolment().getVetFeeExemptionType())) {
							out.write(padField(1, "Y"));
						} else {
							out.write(padField(1, "N"));
						}
						break;
					default:
						// Outside VIC, QLD and NSW, a zero fee or an explicit YES type both mean
						// exempt.
						if (fee != null && Money.ZERO.compareTo(fee) == 0) {
							out.write(padField(1, "Y"));
						} else if (VETFeeExemptionType.YES.equals(outcome.getEnrolment().getVetFeeExemptionType())) {
							out.write(padField(1, "Y"));
						} else {
							out.write(padField(1, "N"));
						}
						break;
				}


				/*
				* 18: BOOKING PURCHASE ORDER NUMBER
				* 19: PROJECT REFERENCE NUMBER
				* 20: ORDER NUMBER
				* 21: BOOKING IDENTIFIER
				* 22: SCHOOL IDENTIFIER
				* 23: COMMITMENT IDENTIFIER
				*/

				switch (jurisdiction) {
					case NSW:
						out.write(padField(12));
						out.write(padField(3));
						out.write(padField(4));
						try{
							// A booking id that is missing or not numeric is written as ten
							// blanks.
							out.write(padField(10, Integer.parseInt(outcome.getEnrolment().getCourseClass().getDetBookingId())));
						}catch(Exception e) {
							out.write(padField(10));
						}
						try{
							out.write(padField(10, outcome.getEnrolment().getCourseClass().getVetCourseSiteID().intValue()));
						}catch(Exception e) {
							out.write(padField(10));
						}
						try{
							// A missing training-plan flag throws on unboxing and is written as N.
							out.write(padField(outcome.getEnrolment().getTrainingPlanDeveloped().booleanValue()));
						}catch(Exception e) {
							out.write(padField(1, "N"));
						}
						break;

					case VIC:
						out.write(upperPadField(12, outcome.getVetPurchasingContractID()));
						out.write(upperPadField(3, outcome.getVetPurchasingContractScheduleID()));

						// Hours attended are only reported for withdrawn outcomes; otherwise the
						// four characters are blank.
						if (OutcomeStatus.STATUS_ASSESSABLE_WITHDRAWN.equals(outcome.getStatus()) && outcome.getHoursAttended() != null) {
							out.write(padField(4, outcome.getHoursAttended()));
						} else {
							out.write(padField(4));
						}

						if (outcome.getEnrolment().getCourseClass().getStartDateTime() != null) {
							out.write(padField(8, dateFormatter.format(outcome.getEnrolment().getCourseClass().getStartDateTime())));
						} else {
							out.write(padField(8, "00000000"));
						}
						
						// Boolean.TRUE.equals treats null the same as false, so missing flags
						// write N.
						if (Boolean.TRUE.equals(outcome.getEnrolment().getEligibilityExemptionIndicator())) {
							out.write(padField(1, "Y"));
						} else {
							out.write(padField(1, "N"));
						}

						if (Boolean.TRUE.equals(outcome.getEnrolment().getVetFeeIndicator())) {
							out.write(padField(1, "Y"));
						} else {
							out.write(padField(1, "N"));
						}
						
						List<String> validCodes = Arrays.asList("LSG", "PSG", "SSG");
						// The ANZSIC code is written only for the LSG, PSG and SSG state funding
						// sources; other funding sources leave these two characters blank.
						if (validCodes.contains(outcome.getVetFundingSourceStateID())) {
							out.write(padField(2, outcome.getEnrolment().getStudentIndustryANZSICCode().toString()));
						} else {
							out.write(padField(2));
						}
						break;

					case QLD:
						out.write(upperPadField(12, outcome.getVetPurchasingContractID()));
						out.write(upperPadField(3, outcome.getVetPurchasingContractScheduleID()));
						if (OutcomeStatus.STATUS_ASSESSABLE_WITHDRAWN.equals(outcome.getStatus()) && outcome.getHoursAttended() != null) {
							out.write(padField(4,outcome.getHoursAttended()));
						} else {
							out.write(padField(4));
						}
						// An unknown full-time flag is written as a blank rather than N.
						if (outcome.getEnrolment().getVetIsFullTime() == null) {
							out.write(padField(1));
						} else if (outcome.getEnrolment().getVetIsFullTime()) {
							out.write(padField(1, "Y"));
						} else {
							out.write(padField(1, "N"));
						}
						break;

					// TAS, SA and WA share one layout: contract ids, four blanks, then the
					// specific program identifier.
					case TAS:
						out.write(upperPadField(12, outcome.getVetPurchasingContractID()));
						out.write(upperPadField(3, outcome.getVetPurchasingContractScheduleID()));
						out.write(padField(4));
						out.write(upperPadField(10, outcome.getSpecificProgramIdentifier()));
						break;

					case SA:
						out.write(upperPadField(12, outcome.getVetPurchasingContractID()));
						out.write(upperPadField(3, outcome.getVetPurchasingContractScheduleID()));
						out.write(padField(4));
						out.write(upperPadField(10, outcome.getSpecificProgramIdentifier()));
						break;

					case WA:
						out.write(upperPadField(12, outcome.getVetPurchasingContractID()));
						out.write(upperPadField(3, outcome.getVetPurchasingContractScheduleID()));
						out.write(padField(4));
						out.write(upperPadField(10, outcome.getSpecificProgramIdentifier()));
						break;

					default:
						// Any jurisdiction not listed here and not PLAIN stops the whole export,
						// leaving the file partly written.
						throw new IllegalStateException("AVETMISS export has an invalid jurisdiction");
				}
			}
			// Each record ends with CRLF and is flushed before the next outcome is processed.
			out.write("\r\n".getBytes());
			out.flush();
		}
		// The stream is closed after the last outcome, so the whole file is written in a single
		// export call.
		out.close();
	}
}
