package ish.oncourse.util.export.avetmiss7;

import ish.common.types.EnrolmentStatus;
import ish.common.types.OutcomeStatus;
import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Certificate;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.Outcome;
import ish.oncourse.cayenne.Site;
import ish.oncourse.common.ExportJurisdiction;
import ish.view.frame.IshFrame;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;

/**
 * Runs in the background to perform export of the collected outcomes to
 * AVETMISS files.
 */
public class ExportRunner extends Thread {

    private static final Logger logger = Logger.getLogger(ExportRunner.class);

    private String destinationPath;

    private Date exportStartDate;
    private Date exportEndDate;

    private OutcomeStatus defaultOutcome;

    private boolean isVet = false;

    private ExportJurisdiction jurisdiction;

    /**
     * The outcomes are kept in a set, so an outcome reached by several of the date-range queries
     * is exported only once.
     */
    private final Collection<Outcome> outcomeList = new HashSet<>();
    private boolean builtFromDates = false;
    /** The failure that stopped the outcomes from being read by dates, or null. */
    private Exception dataError;

    private final CayenneContext context = ContextManager.getSharedContext();

    private final SimpleDateFormat exportFilenameFormatter = new SimpleDateFormat("yyyyMMdd-HHmmss");

    /**
     * Performs export of the element list to AVETMISS
     */
    @Override
    public void run() {
        if (dataError != null) {
            IshFrame.createGlobalModalDialog("The AVETMISS export data could not be read: " + dataError, "Export error",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        // The factories fill this map in their constructors, and the export loop below writes one
        // file per entry. Every factory must therefore be created before that loop runs.
        final Map<Class<? extends AvetmissFactory>, AvetmissFactory> factories = new HashMap<>();

        // each factory registers itself in the map when constructed
        final Avetmiss010Factory avetmiss010Factory = new Avetmiss010Factory(factories, jurisdiction);
        new Avetmiss020Factory(factories, jurisdiction);
        new Avetmiss030Factory(factories, jurisdiction);
        new Avetmiss060Factory(factories, jurisdiction);
        final Avetmiss080Factory avetmiss080Factory = new Avetmiss080Factory(factories, jurisdiction);
        new Avetmiss085Factory(factories, jurisdiction);
        new Avetmiss090Factory(factories, jurisdiction);
        new Avetmiss100Factory(factories, jurisdiction);
        final Avetmiss120Factory avetmiss120Factory = new Avetmiss120Factory(factories, jurisdiction);
        final Avetmiss130Factory avetmiss130Factory = new Avetmiss130Factory(factories, jurisdiction);

        // Dates, the default outcome and the admin site are set before any line is created, so
        // every line can use them.
        avetmiss080Factory.setExportEndDate(exportEndDate);
        avetmiss120Factory.setExportEndDate(exportEndDate);
        avetmiss120Factory.setDefaultOutcome(defaultOutcome);
        avetmiss130Factory.setExportEndDate(exportEndDate);

        List<Site> adminSites = context.performQuery(new SelectQuery(Site.class, ExpressionFactory.matchExp("isAdministrationCentre", true)));
        // At least one site must be flagged as the administration centre, or get(0) throws. When
        // several are flagged, the first one returned is used.
        Site adminSite = adminSites.get(0);
        avetmiss120Factory.setAdminSite(adminSite);

        // NAT010 gets a single line created here. The other registered factories with no
        // createLine call in this method can still produce files through the loop below.
        avetmiss010Factory.createLine();

        logger.info("AVETMISS export for " + outcomeList.size() + " outcomes. Now constructing outcome objects...");

        for (Outcome o : outcomeList) {
            avetmiss120Factory.createLine(o);
        }

        logger.info("Outcome data constructed. Now creating certificate objects...");

        // A date-range export takes certificates by their own creation date within the range. A
        // class- or enrolment-based export takes only the certificates linked to the collected
        // outcomes.
        if (builtFromDates) {
            SelectQuery query = new SelectQuery(Certificate.class);
            query.andQualifier(ExpressionFactory.matchExp("revokedOn", null));
            query.andQualifier(ExpressionFactory.matchExp("isQualification", true));
            query.andQualifier(ExpressionFactory.lessOrEqualExp("createdOn", exportEndDate));
            query.andQualifier(ExpressionFactory.greaterOrEqualExp("createdOn", exportStartDate));

            List<Certificate> certificates = context.performQuery(query);
            for (Certificate certificate : certificates) {
                avetmiss130Factory.createLine(certificate);
            }
        } else {
            avetmiss130Factory.createLines(outcomeList);
        }

        logger.info("Certificate data constructed. Now writing files...");

        // A separator is appended only when missing, so "C:\out" and "C:\out\" both lead to the
        // same folder. A null destination path throws here, so it must be set before the thread
        // starts.
        if (!destinationPath.endsWith(System.getProperty("file.separator"))) {
            destinationPath += System.getProperty("file.separator");
        }

        // A timestamp subfolder such as "20240131-154502" keeps each run apart. Two runs started
        // within the same second would write to the same folder.
        destinationPath += exportFilenameFormatter.format(Calendar.getInstance().getTime());

        try {
            new File(destinationPath).mkdirs();

            for (Map.Entry<Class<? extends AvetmissFactory>, AvetmissFactory> factory : factories.entrySet()) {
                // Each file is named from the digits in its factory's class name, zero-padded to
                // five places: Avetmiss080Factory gives "080", parsed as 80, so the file is
                // NAT00080.txt. A factory class name without digits would make Integer.valueOf
                // throw before any file is written.
                factory.getValue().export(new File(destinationPath, String.format("NAT%05d.txt", Integer.valueOf(factory.getKey().getSimpleName().replaceAll("[^0-9]", "")))));
                logger.info(factory.getKey() + " done.");
            }

            exportCompleted(true);

        } catch (IOException e) {
            exportCompleted(false);
        }

    }

    /**
     * Called after the export completes; shows the result to the user.
     */
    protected void exportCompleted(boolean success) {
        if (success) {
            IshFrame.createGlobalModalDialog("The AVETMISS export files were created in " + destinationPath, "Export result",
                    JOptionPane.INFORMATION_MESSAGE);
        } else {
            IshFrame.createGlobalModalDialog("The destination path " + destinationPath + " could not be written to.", "Export error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Initializes the element list by adding the outcomes of all enrolments
     * from the specified list of course classes, which are needed for AVETMISS
     * export.
     *
     * @param classList is the list of course classes to select enrolments from
     */
    public void initFromClassList(Collection<CourseClass> classList) {
        for (CourseClass courseClass : classList) {
            if (!courseClass.getSuppressAvetmissExport()) {
                initFromEnrolmentList(courseClass.getEnrolments());
            }
        }
    }

    /**
     * Initializes the element list by adding all relevant outcomes of the
     * enrolments in the list
     *
     * @param enrolmentList is the list of enrolments used to initialize
     */
    public void initFromEnrolmentList(Collection<Enrolment> enrolmentList) {
        for (Enrolment e : enrolmentList) {
            // exclude results for non-reporting course classes
            if (!EnrolmentStatus.SUCCESS.equals(e.getStatus()) || e.getCourseClass().getSuppressAvetmissExport()) {
                continue;
            }

            // If either date is missing, no date filtering is done and every outcome of a
            // successful enrolment is taken, including outcomes without dates.
            if (exportEndDate == null || exportStartDate == null) {
                outcomeList.addAll(e.getOutcomes());
                continue;
            }

            for (Outcome outcome : e.getOutcomes()) {

                // Outcomes lacking a start or end date cannot be checked against the range, so
                // they are dropped here.
                if (outcome.getStartDate() == null || outcome.getEndDate() == null) {
                    continue;
                }

                // Inclusive overlap test: an outcome is kept when it ends on or after the start
                // date and starts on or before the end date. An outcome ending exactly on the
                // start date still counts.
                if ((outcome.getEndDate().after(exportStartDate) || outcome.getEndDate().equals(exportStartDate))
                        && (outcome.getStartDate().before(exportEndDate) || outcome.getStartDate().equals(exportEndDate))) {
                    outcomeList.add(outcome);
                }

            }
        }
    }

    public void initFromDateRange() {
        // This flag is set before the queries run. If a query below fails, the failure is kept
        // and the run reports it instead of writing files.
        builtFromDates = true;

        try {
            SelectQuery query = new SelectQuery(CourseClass.class);
            query.andQualifier(ExpressionFactory.matchExp("suppressAvetmissExport", Boolean.FALSE));
            query.andQualifier(ExpressionFactory.lessOrEqualExp("startDateTime", exportEndDate));
            query.andQualifier(ExpressionFactory.greaterOrEqualExp("endDateTime", exportStartDate));

            if (isVet) {
                query.andQualifier(ExpressionFactory.matchExp("course.isVET", true));
            }

            List<CourseClass> classesList = context.performQuery(query);

            for (CourseClass courseClass : classesList) {
                for (Enrolment enrolment : courseClass.getEnrolments()) {

                    if (!EnrolmentStatus.SUCCESS.equals(enrolment.getStatus())) {
                        continue;
                    }

                    for (Outcome outcome : enrolment.getOutcomes()) {

                        if (outcome.getStartDate() == null || outcome.getEndDate() == null) {
                            continue;
                        }

                        if ((outcome.getEndDate().after(exportStartDate) || outcome.getEndDate().equals(exportStartDate))
                                && (outcome.getStartDate().before(exportEndDate) || outcome.getStartDate().equals(exportEndDate))) {
                            outcomeList.add(outcome);
                        }

                    }
                }
            }

            // also pick up outcomes by their own dates
            query = new SelectQuery(Outcome.class);
            query.andQualifier(ExpressionFactory.lessOrEqualExp("startDate", exportEndDate));
            query.andQualifier(ExpressionFactory.greaterOrEqualExp("endDate", exportStartDate));
            query.andQualifier(ExpressionFactory.matchExp("enrolment.status", EnrolmentStatus.SUCCESS));
            if (isVet) {
                query.andQualifier(ExpressionFactory.matchExp("enrolment.courseClass.course.isVET", Boolean.TRUE));
            }
            query.andQualifier(ExpressionFactory.matchExp("enrolment.courseClass.suppressAvetmissExport", Boolean.FALSE));

            List<Outcome> results = context.performQuery(query);
            outcomeList.addAll(results);

            // also select outcomes that are missing either their start or their end date
            SelectQuery additionalOutcomesQuery = new SelectQuery(Outcome.class);
            // This selects outcomes that have a start date but no end date, or no start date but
            // an end date. Either half can match, depending on how the query joins the two.
            additionalOutcomesQuery.andQualifier(ExpressionFactory.lessOrEqualExp("startDate", exportEndDate)
                    .andExp(ExpressionFactory.matchExp("endDate", null)));
            additionalOutcomesQuery.orQualifier(ExpressionFactory.matchExp("startDate", null)
                    .andExp(ExpressionFactory.greaterOrEqualExp("endDate", exportStartDate)));
            if (isVet) {
                additionalOutcomesQuery.andQualifier(ExpressionFactory.matchExp("enrolment.courseClass.course.isVET", Boolean.TRUE));
            }
            additionalOutcomesQuery.andQualifier(ExpressionFactory.matchExp("enrolment.courseClass.suppressAvetmissExport", Boolean.FALSE));
            additionalOutcomesQuery.andQualifier(ExpressionFactory.matchExp("enrolment.status", EnrolmentStatus.SUCCESS));
            final List<Outcome> additionalOutcomes = context.performQuery(additionalOutcomesQuery);
            for ( Outcome outcome : additionalOutcomes) {
                final Date startDate = outcome.getStartDate();
                final Date endDate = outcome.getEndDate();
                // A missing date is treated as open-ended. The date that is present is checked
                // inclusively, so an outcome touching the range only at a boundary day is kept.
                if ((startDate == null || !startDate.after(exportEndDate)) && (endDate == null || !endDate.before(exportStartDate)))
                    outcomeList.add(outcome);
            }

			/*
			 * Distance learning enrolments are selected without a date range
			 * on the class; their outcomes are filtered by date below.
			 */
            query = new SelectQuery(Enrolment.class);
            query.andQualifier(ExpressionFactory.matchExp("status", EnrolmentStatus.SUCCESS));
            query.andQualifier(ExpressionFactory.matchExp("courseClass.suppressAvetmissExport", Boolean.FALSE));
            if (isVet) {
                query.andQualifier(ExpressionFactory.matchExp("courseClass.course.isVET", Boolean.TRUE));
            }

            // Distance learning classes are picked without any class date range, because their
            // class dates may not match the outcome period. Their outcomes are then filtered by
            // the same inclusive test.
            query.andQualifier(ExpressionFactory.matchExp("courseClass.isDistantLearningCourse", Boolean.TRUE));

            List<Enrolment> enrolmentList = context.performQuery(query);

            for (Enrolment enrolment : enrolmentList) {

                if (!EnrolmentStatus.SUCCESS.equals(enrolment.getStatus())) {
                    continue;
                }

                for (Outcome outcome : enrolment.getOutcomes()) {

                    if (outcome.getStartDate() == null || outcome.getEndDate() == null) {
                        continue;
                    }

                    if ((outcome.getEndDate().after(exportStartDate) || outcome.getEndDate().equals(exportStartDate))
                            && (outcome.getStartDate().before(exportEndDate) || outcome.getStartDate().equals(exportEndDate))) {
                        outcomeList.add(outcome);
                    }

                }
            }

        } catch (Exception e) {
            logger.error("Error getting data.", e);
            dataError = e;
        }
    }

    /**
     * Sets the destination file path for the further export
     *
     * @param destinationPath is the file path
     */
    public void setDestinationPath(String destinationPath) {
        this.destinationPath = destinationPath;
    }

    /**
     * Method to set export start date
     * <p/>
     * If no date is specified, start date selection will not be furthered.
     *
     * @param exportStartDate is a start date
     */
    public void setExportStartDate(Date exportStartDate) {
        this.exportStartDate = exportStartDate;
    }

    /**
     * Method to set export end date
     * <p/>
     * If no date is specified, end date selection will not be furthered.
     *
     * @param exportEndDate is an end date
     */
    public void setExportEndDate(Date exportEndDate) {
        this.exportEndDate = exportEndDate;
    }

    /**
     * Method to set the default outcome which is exported to NAT120.
     *
     * @param defaultOutcome the default value
     */
    public void setDefaultOutcome(OutcomeStatus defaultOutcome) {
        this.defaultOutcome = defaultOutcome;
    }


    /**
     * Called to make the export chain export vet only data.
     *
     * @param vet whether only VET data is exported
     */
    public void setVet(boolean vet) {
        this.isVet = vet;
    }

    /**
     * @param jurisdiction to set
     */
    public void setJurisdiction(ExportJurisdiction jurisdiction) {
        this.jurisdiction = jurisdiction;
    }

}
