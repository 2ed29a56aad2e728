/*
 * Builds and writes an AVETMISS or AQTF export on its own thread. run first gathers outcomes in
 * one of three ways: from classes or enrolments handed to the constructor, or by querying the
 * shared Cayenne context for the date range. It then derives the student, class, qualification and
 * international-student sets from those outcomes. Next it makes a timestamped folder under the
 * destination, picks the administration-centre site, and hands the shared sets to the per-file
 * writers, which run in a fixed order. The outcome of the run (success, partial files or failure)
 * is reported in a modal dialog.
 */
package ish.oncourse.util.export.avetmiss6;

import ish.common.types.ClassFundingSource;
import ish.common.types.EnrolmentStatus;
import ish.common.types.OutcomeStatus;
import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.Outcome;
import ish.oncourse.cayenne.Qualification;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.Student;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.common.ExportJurisdiction;
import ish.view.frame.IshFrame;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;

public class ExportRunner extends Thread {

	private final static Logger logger = Logger.getLogger(ExportRunner.class);

	private String destinationPath;
	private Date exportStartDate;
	private Date exportEndDate;
	/**
	 * All queries made here, for the admin site and for the date range, go through this shared
	 * context.
	 */
	private final CayenneContext context = ContextManager.getSharedContext();

	/**
	 * The sets start empty and are filled by the build methods; being sets, they drop an item
	 * added by more than one step, so an outcome found both through its class and through its own
	 * dates is held once.
	 */
	private Collection<Outcome> outcomeList;
	private Collection<CourseClass> classList;
	private Collection<Enrolment> enrolmentList;
	private Collection<Student> studentList;
	private Collection<Student> internationalStudentList;
	private Collection<Site> siteList;
	private Collection<Qualification> qualificationList;

	/**
	 * Captured when the runner is created, not when run starts; it names the export folder and is
	 * also the export date given to 080.
	 */
	private Calendar currentDate = Calendar.getInstance();
	private SimpleDateFormat exportFilenameFormatter = new SimpleDateFormat("yyyyMMdd-HHmmss");
	private OutcomeStatus defaultOutcome;
	private Site adminSite;
	/**
	 * Restricts only the date-range queries to courses flagged isVET; the class and enrolment
	 * paths never read it.
	 */
	private boolean isVet = false;
	/**
	 * AQTF selects the three-file AQTF export; any other value, null included, runs the AVETMISS
	 * writers and is passed to each of them.
	 */
	private ExportJurisdiction jurisdiction;
	/** The failure that stopped the data from being read by dates, or null. */
	private Exception dataError;

	/**
	 * Leaves every set empty, so run falls through to buildDataFromDates.
	 */
	public ExportRunner(String destinationPath, Date exportStartDate, Date exportEndDate, boolean isVet, OutcomeStatus defaultOutcome,
			ExportJurisdiction jurisdiction) {
		outcomeList = new HashSet<Outcome>();
		classList = new HashSet<CourseClass>();
		enrolmentList = new HashSet<Enrolment>();
		studentList = new HashSet<Student>();
		internationalStudentList = new HashSet<Student>();
		siteList = new HashSet<Site>();
		qualificationList = new HashSet<Qualification>();

		this.destinationPath = destinationPath;
		this.exportStartDate = exportStartDate;
		this.exportEndDate = exportEndDate;
		this.isVet = isVet;
		this.defaultOutcome = defaultOutcome;
		this.jurisdiction = jurisdiction;
	}

	/**
	 * Seeds the class or the enrolment set from objectList, chosen by the type of its first
	 * element; all elements must share that type for the unchecked casts to hold. A list whose
	 * first element is neither type seeds nothing, and run then uses the date range.
	 */
	public ExportRunner(String destinationPath, Date exportStartDate, Date exportEndDate, boolean isVet, OutcomeStatus defaultOutcome,
			ExportJurisdiction jurisdiction, Collection<? extends PersistentObject> objectList) {
		outcomeList = new HashSet<Outcome>();
		classList = new HashSet<CourseClass>();
		enrolmentList = new HashSet<Enrolment>();
		studentList = new HashSet<Student>();
		internationalStudentList = new HashSet<Student>();
		siteList = new HashSet<Site>();
		qualificationList = new HashSet<Qualification>();

		this.destinationPath = destinationPath;
		this.exportStartDate = exportStartDate;
		this.exportEndDate = exportEndDate;
		this.isVet = isVet;
		this.defaultOutcome = defaultOutcome;
		this.jurisdiction = jurisdiction;

		if (objectList != null) {
			PersistentObject firstElement = objectList.iterator().next();
			if (firstElement instanceof CourseClass) {
				classList.addAll((Collection<CourseClass>) objectList);
			} else if (firstElement instanceof Enrolment) {
				enrolmentList.addAll((Collection<Enrolment>) objectList);
			}
		}
	}

	@Override
	public void run() {
		logger.info("Building export data...");
		// Class selection wins over enrolment selection; only when both sets are empty is the date
		// range queried.
		if (classList.size() > 0) {
			buildDataFromClasses();
		} else if (enrolmentList.size() > 0) {
			buildDataFromEnrolments();
		} else {
			buildDataFromDates();
		}
		// Only the date path records dataError; when it is set, no folder is made and no writer
		// runs.
		if (dataError != null) {
			IshFrame.createGlobalModalDialog("The AVETMISS export data could not be read: " + dataError, "Export result", 1);
			return;
		}
		logger.info("Data built. AVETMISS export for " + classList.size() + " classes.");

		// The separator is appended so the formatted time becomes a subfolder: a destination
		// "exports" becomes "exports" + separator + the yyyyMMdd-HHmmss time. The field itself is
		// changed, so the dialogs below show the full folder path.
		if (!destinationPath.endsWith(System.getProperty("file.separator"))) {
			destinationPath += System.getProperty("file.separator");
		}
		destinationPath += exportFilenameFormatter.format(currentDate.getTime());
		File exportDir = new File(destinationPath);
		exportDir.mkdirs();

		List<Site> adminSites = context.performQuery(new SelectQuery(Site.class, ExpressionFactory
				.matchExp("isAdministrationCentre", true)));
		// The first site returned with isAdministrationCentre set becomes the admin site that 020
		// and 120 receive.
		adminSite = adminSites.get(0);

		try {
			boolean success;
			
			if (ExportJurisdiction.AQTF.equals(jurisdiction)) {
				success = runAQTF();
			} else {
				success = runAvetmiss();
			}

			// false means some writer failed and every writer after it was skipped, so the folder
			// holds only the files written up to that point.
			if (success) {
				IshFrame.createGlobalModalDialog("The AVETMISS export files were created in " + destinationPath, "Export result",
						1);
			} else {
				IshFrame.createGlobalModalDialog(
						"There was an error in the AVETMISS export due to invalid or missing data. Update your records and then try the export again. Partial AVETMISS export files were created in "
								+ destinationPath, "Export result", 1);
			}

		} catch (FileNotFoundException e) {
			logger.error("Could not create export file.", e);
			IshFrame.createGlobalModalDialog("The AVETMISS export files could not be created in " + destinationPath + ": "
					+ e.getMessage(), "Export result", 1);
		}

	}

	/**
	 * Creates all ten writers on the same folder, hands them the shared sets, then runs them in
	 * sequence. Each step is result && runExport(), so the first writer returning false stops the
	 * rest: if 080 fails, then 085, 090, 100, 120, 020, 130 and 030 never run.
	 */
	private boolean runAvetmiss() throws FileNotFoundException {
		boolean result = true;

		Avetmiss010 export010 = new Avetmiss010(destinationPath, jurisdiction);
		Avetmiss020 export020 = new Avetmiss020(destinationPath, jurisdiction);
		Avetmiss030 export030 = new Avetmiss030(destinationPath, jurisdiction);
		Avetmiss060 export060 = new Avetmiss060(destinationPath, jurisdiction);
		Avetmiss080 export080 = new Avetmiss080(destinationPath, jurisdiction);
		Avetmiss085 export085 = new Avetmiss085(destinationPath, jurisdiction);
		Avetmiss090 export090 = new Avetmiss090(destinationPath, jurisdiction);
		Avetmiss100 export100 = new Avetmiss100(destinationPath, jurisdiction);
		Avetmiss120 export120 = new Avetmiss120(destinationPath, jurisdiction);
		Avetmiss130 export130 = new Avetmiss130(destinationPath, jurisdiction);

		export080.setExportDate(currentDate);

		export120.setExportEndDate(exportEndDate);
		export120.setDefaultOutcome(defaultOutcome);
		logger.info("Passing empty site set to export 120.");
		// 120 and 020 receive the same siteList instance, and 130 and 030 the same
		// qualificationList; 120 runs before 020 and 130 before 030 below.
		export120.setSites(siteList);
		export120.setAdminSite(adminSite);

		logger.info("Passing site set reference to export 020.");
		export020.setSites(siteList);
		export020.setAdminSite(adminSite);

		logger.info("Passing " + qualificationList.size() + " qualifications to export 030.");
		export030.setQualifications(qualificationList);		
		export130.setQualifications(qualificationList);

		logger.info("Passing " + outcomeList.size() + "  outcomes to export 060");
		export060.setOutcomes(outcomeList);

		logger.info("Passing " + studentList.size() + " students to export 080, 085, 090, 100.");
		export080.setStudents(studentList);
		export085.setStudents(studentList);
		export090.setStudents(studentList);
		export100.setStudents(studentList);

		logger.info("Passing " + outcomeList.size() + " outcomes to export 120.");
		export120.setOutcomes(outcomeList);		
		
		logger.info("Passing " + outcomeList.size() + " outcomes to export 130.");
		export130.setOutcomes(outcomeList);
		export130.setExportEndDate(exportEndDate);

		logger.info("Passing " + internationalStudentList.size() + " international students to export 80.");
		export080.setInternationalStudents(internationalStudentList);
		
		// The order of runExport calls differs from the order of construction; 020 and 030 come
		// late, after 120 and 130.
		result = (result && export010.runExport());
		logger.info("010 done.");

		result = (result && export060.runExport());
		logger.info("060 done.");

		result = (result && export080.runExport());
		logger.info("080 done.");

		result = (result && export085.runExport());
		logger.info("085 done.");

		result = (result && export090.runExport());
		logger.info("090 done.");

		result = (result && export100.runExport());
		logger.info("100 done.");

		result = (result && export120.runExport());
		logger.info("120 done.");

		result = (result && export020.runExport());
		logger.info("020 done.");

		result = (result && export130.runExport());
		logger.info("130 done.");
		
		result = (result && export030.runExport());
		logger.info("030 done.");

		return result;
	}

	/**
	 * Uses the same short-circuit scheme as runAvetmiss with three writers, each given only the
	 * outcome set; the admin site and other sets are not used.
	 */
	private boolean runAQTF() throws FileNotFoundException {
		boolean result = true;

		AqtfOrganisation aqtfOrganisations = new AqtfOrganisation(destinationPath);
		AqtfQualifications aqtfQualifications = new AqtfQualifications(destinationPath);
		AqtfUnits aqtfUnits = new AqtfUnits(destinationPath);
		
		logger.info("Passing " + outcomeList.size() + " outcomes to exports.");
		aqtfOrganisations.setOutcomes(outcomeList);
		aqtfQualifications.setOutcomes(outcomeList);
		aqtfUnits.setOutcomes(outcomeList);
		
		result = (result && aqtfOrganisations.runExport());
		logger.info("AQTF Organisations done.");

		result = (result && aqtfQualifications.runExport());
		logger.info("AQTF Qualifications done.");

		result = (result && aqtfUnits.runExport());
		logger.info("AQTF Units done.");

		return result;
	}
	
	/**
	 * Keeps outcomes of successful enrolments in classes not marked suppressAvetmissExport. With
	 * both range dates set, an outcome is kept when it overlaps the range inclusively: for a range
	 * of days 10 to 20, an outcome on days 5 to 10 is kept, 20 to 25 is kept, 21 to 25 is dropped,
	 * and one missing either date is dropped. With either range date null, every outcome of the
	 * enrolment is kept, dated or not.
	 */
	private void buildDataFromClasses() {
		for (CourseClass cc : classList) {
			if (!cc.getSuppressAvetmissExport()) {
				for (Enrolment e : cc.getEnrolments()) {
					if (EnrolmentStatus.SUCCESS.equals(e.getStatus())) {
						if (exportEndDate != null && exportStartDate != null) {
							for (Outcome outcome : e.getOutcomes()) {
								if (outcome.getStartDate() != null && outcome.getEndDate() != null) {
									if ((outcome.getEndDate().after(exportStartDate) || outcome.getEndDate().equals(exportStartDate))
											&& (outcome.getStartDate().before(exportEndDate) || outcome.getStartDate().equals(
													exportEndDate))) {
										outcomeList.add(outcome);
									}
								}
							}
						} else {
							outcomeList.addAll(e.getOutcomes());
						}
					}
				}
			}
		}
		buildDataPhase2();
	}

	/**
	 * Applies the same rules as buildDataFromClasses, but tests enrolment status first and reads
	 * the suppress flag from each enrolment's own class.
	 */
	private void buildDataFromEnrolments() {
		for (Enrolment e : enrolmentList) {
			if (EnrolmentStatus.SUCCESS.equals(e.getStatus())) {
				if (!e.getCourseClass().getSuppressAvetmissExport()) {
					if (exportEndDate != null && exportStartDate != null) {
						for (Outcome outcome : e.getOutcomes()) {
							if (outcome.getStartDate() != null && outcome.getEndDate() != null) {
								if ((outcome.getEndDate().after(exportStartDate) || outcome.getEndDate().equals(exportStartDate))
										&& (outcome.getStartDate().before(exportEndDate) || outcome.getStartDate().equals(exportEndDate))) {
									outcomeList.add(outcome);
								}
							}
						}
					} else {
						outcomeList.addAll(e.getOutcomes());
					}
				}
			}
		}
		buildDataPhase2();
	}

	/**
	 * Both range dates must be non-null here; the in-memory comparisons would throw, and the catch
	 * below would keep the failure, so that the run reports it and writes no files.
	 */
	private void buildDataFromDates() {
		try {

			SelectQuery query2;
			SelectQuery query;
			// Step 1. Outcomes of successful enrolments in classes running within the date range.
			query = new SelectQuery(CourseClass.class);
			// Class overlap is tested on the class dates in the database, and each outcome is then
			// checked again on its own dates, so a class in range can still contribute no
			// outcomes.
			query.andQualifier(ExpressionFactory.matchExp("suppressAvetmissExport", Boolean.FALSE));
			query.andQualifier(ExpressionFactory.lessOrEqualExp("startDateTime", exportEndDate));
			query.andQualifier(ExpressionFactory.greaterOrEqualExp("endDateTime", exportStartDate));
			if (isVet) {
				query.andQualifier(ExpressionFactory.matchExp("course.isVET", true));
			}
			List<CourseClass> classesList = context.performQuery(query);
			for (CourseClass cc : classesList) {
				for (Enrolment e : cc.getEnrolments()) {
					if (EnrolmentStatus.SUCCESS.equals(e.getStatus())) {
						for (Outcome outcome : e.getOutcomes()) {
							if (outcome.getStartDate() != null && outcome.getEndDate() != null) {
								if ((outcome.getEndDate().after(exportStartDate) || outcome.getEndDate().equals(exportStartDate))
										&& (outcome.getStartDate().before(exportEndDate) || outcome.getStartDate().equals(exportEndDate))) {
									outcomeList.add(outcome);
								}
							}
						}
					}
				}
			}

			// Step 2. Add outcomes of successful enrolments whose own dates fall within the range.
			query = new SelectQuery(Outcome.class);

			// Step 2 finds outcomes by their own dates whatever the class dates, so an outcome of
			// a class that ran outside the range is still included.
			query.andQualifier(ExpressionFactory.lessOrEqualExp("startDate", exportEndDate));
			query.andQualifier(ExpressionFactory.greaterOrEqualExp("endDate", exportStartDate));
			query.andQualifier(ExpressionFactory.matchExp("enrolment.status", EnrolmentStatus.SUCCESS));
			if (isVet) {
				query.andQualifier(ExpressionFactory.matchExp("enrolment.courseClass.course.isVET", true));
			}
			query.andQualifier(ExpressionFactory.matchExp("enrolment.courseClass.suppressAvetmissExport", Boolean.FALSE));

			outcomeList.addAll(context.performQuery(query));

			// Outcomes with one of the dates empty; a missing date is taken as open-ended below.
			query2 = new SelectQuery(Outcome.class);
			// orQualifier joins the second case to the first with OR, and each later andQualifier
			// wraps that whole OR, giving (start before range end and no end) or (no start and end
			// after range start), then the VET, suppress and status filters. An outcome with both
			// dates empty matches neither case.
			query2.andQualifier(ExpressionFactory.lessOrEqualExp("startDate", exportEndDate).andExp(
					ExpressionFactory.matchExp("endDate", null)));
			query2.orQualifier(ExpressionFactory.matchExp("startDate", null).andExp(
					ExpressionFactory.greaterOrEqualExp("endDate", exportStartDate)));
			if (isVet) {
				query2.andQualifier(ExpressionFactory.matchExp("enrolment.courseClass.course.isVET", true));
			}
			query2.andQualifier(ExpressionFactory.matchExp("enrolment.courseClass.suppressAvetmissExport", Boolean.FALSE));
			query2.andQualifier(ExpressionFactory.matchExp("enrolment.status", EnrolmentStatus.SUCCESS));
			List<Outcome> additionalOutcomes = context.performQuery(query2);

			// Rows from query2 already meet this test; the loop filters again in memory, treating
			// the empty date as open-ended.
			for (Outcome outcome : additionalOutcomes) {
				Date startDate = outcome.getStartDate();
				Date endDate = outcome.getEndDate();
				// The date that is present is checked inclusively, as in the query above.
				if ((startDate == null || !startDate.after(exportEndDate)) && (endDate == null || !endDate.before(exportStartDate))) {
					outcomeList.add(outcome);
				}
			}

			// Step 3. Outcomes of successful enrolments in distant learning classes.
			query = new SelectQuery(Enrolment.class);
			query.andQualifier(ExpressionFactory.matchExp("status", EnrolmentStatus.SUCCESS));
			query.andQualifier(ExpressionFactory.matchExp("courseClass.suppressAvetmissExport", Boolean.FALSE));
			if (isVet) {
				query.andQualifier(ExpressionFactory.matchExp("courseClass.course.isVET",
						true));
			}
			query.andQualifier(ExpressionFactory.matchExp("courseClass.isDistantLearningCourse", true));

			List<Enrolment> enrolments = context.performQuery(query);
			for (Enrolment e : enrolments) {
				if (EnrolmentStatus.SUCCESS.equals(e.getStatus())) {
					for (Outcome outcome : e.getOutcomes()) {
						if (outcome.getStartDate() != null && outcome.getEndDate() != null) {
							if ((outcome.getEndDate().after(exportStartDate) || outcome.getEndDate().equals(exportStartDate))
									&& (outcome.getStartDate().before(exportEndDate) || outcome.getStartDate().equals(exportEndDate))) {
								outcomeList.add(outcome);
							}
						}
					}
				}
			}

			// Reached only if all three steps succeed; an exception partway leaves the sets partly
			// filled, but dataError makes run stop before anything is written.
			buildDataPhase2();

		} catch (Exception e) {
			logger.error("Error getting data.", e);
			dataError = e;
		}
	}
	
	/**
	 * Each outcome adds its enrolment's student and class. classList is a set, so classes given to
	 * the constructor stay and the classes of gathered outcomes are added to them.
	 */
	private void buildDataPhase2() {
		for (Outcome o : outcomeList) {
			studentList.add(o.getEnrolment().getStudent());
			CourseClass cc = o.getEnrolment().getCourseClass();
			classList.add(cc);
			
			// Qualifications of module outcomes are included for QLD, otherwise only when the course is sufficient for the qualification
			if (cc.getCourse().getQualification() != null && o.getModule() != null && (ExportJurisdiction.QLD.equals(jurisdiction) || cc.getCourse().getIsSufficientForQualification())) {
				qualificationList.add(cc.getCourse().getQualification());
			}
			// Funding source is read per outcome, so a student with one international full-fee
			// outcome among others is in both student sets.
			if (ClassFundingSource.INTERNATIONAL_FULL_FEE.equals(o.getFundingSource())) {
				internationalStudentList.add(o.getEnrolment().getStudent());
			}
		}
	}
}
