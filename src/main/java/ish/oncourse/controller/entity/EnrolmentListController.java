/*
 * Drives the enrolment list screen. It defines the table columns, find properties, prefetched
 * relations and the four search-tree filters, and routes quick search to student contact names. A
 * cog menu of bulk actions acts on the highlighted records. Cancellation and confirmation
 * resending run as foxtrot `Worker` jobs behind a progress overlay, and they work on a new
 * dedicated context so that their changes commit or roll back apart from the list's own objects.
 * The other actions hand off to separate controllers that are given this controller.
 */
package ish.oncourse.controller.entity;

import foxtrot.Job;
import foxtrot.Worker;

import ish.common.types.EnrolmentStatus;
import ish.common.types.KeyCode;
import ish.math.Money;
import ish.messaging.MessageHandler;
import ish.oncourse.ContextManager;
import ish.oncourse.PreferenceController;
import ish.oncourse.actions.IActionStrategy;
import ish.oncourse.actions.PermissibleAction;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.Room;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.searchtree.SearchTreeNode;
import ish.oncourse.util.export.avetmiss6.Avetmiss6Controller;
import ish.oncourse.util.export.avetmiss7.Avetmiss7Controller;
import ish.validation.ValidationResult;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.components.ProgressComponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JMenuItem;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.validation.ValidationFailure;
import org.apache.log4j.Logger;

public class EnrolmentListController extends ListController<Enrolment> {
    private static final Logger logger = Logger.getLogger(EnrolmentListController.class);

    @Override
    public List<JMenuItem> getCogMenuItems() {
        List<JMenuItem> cogItems = new ArrayList<JMenuItem>();
        // The highlighted count is read once and drives every item's enabled state and label. For
        // example, a count of 3 gives "Cancel 3 enrolments", and a count of 0 disables all items.
        int count = this.highlightedRecordsCount();

        /* Send a message to all students from selected Enrolments */
        CogItem cog1 = new CogItem(new IActionStrategy() {
            @Override
            public void execute(EventObject event) {
                specialMassMessage();
            }
        }, null);
        // This label's plural test is `count <= 1`, the others use `count > 1`, and both give the
        // singular for 0 and 1.
        cog1.setEnabled(count > 0);
        cog1.setText("Send message to students from " + count + " enrolment" + (count <= 1 ? "" : "s"));

        cogItems.add(cog1);

        /* Cancel selected enrolments */
        CogItem cog2 = new CogItem(new IActionStrategy() {
            @Override
            public void execute(EventObject event) {
                specialCancelEnrolments();
            }
        }, KeyCode.SPECIAL_CANCEL_ENROLMENTS);
        cog2.setEnabled(count > 0);
        cog2.setText("Cancel " + count + " enrolment" + (count > 1 ? "s" : ""));

        cogItems.add(cog2);

        /* Resend enrolment confirmations */
        CogItem cog3 = new CogItem(new IActionStrategy() {
            @Override
            public void execute(EventObject event) {
                resendEnrolmentConfirmations();
            }
        }, KeyCode.SPECIAL_EMAIL_50);
        cog3.setEnabled(count > 0);
        cog3.setText("Resend enrolment confirmation" + (count > 1 ? "s" : ""));

        cogItems.add(cog3);

        CogItem cog4 = new CogItem(new IActionStrategy() {
            @Override
            public void execute(EventObject event) {
                exportAvetmiss6();
            }
        }, KeyCode.SPECIAL_EXPORT_XML);
        cog4.setEnabled(count > 0);
        cog4.setText("AVETMISS 6.1 export");

        cogItems.add(cog4);

        CogItem cog5 = new CogItem(new IActionStrategy() {
            @Override
            public void execute(EventObject event) {
                exportAvetmiss7();
            }
        }, KeyCode.SPECIAL_EXPORT_XML);
        cog5.setEnabled(count > 0);
        cog5.setText("AVETMISS 7 export");

        cogItems.add(cog5);

        // The `null` entry sits between the AVETMISS exports and the certificate item; the loop
        // below skips it.
        cogItems.add(null);

        CogItem certificateCog = new CogItem(new IActionStrategy() {
            @Override
            public void execute(EventObject event) {
                createCertificates();
            }
        }, null);
        certificateCog.setEnabled(count > 0);
        certificateCog.setText("Create certificate" + (count > 1 ? "s" : ""));

        cogItems.add(certificateCog);

        // Register action listener for security checks
        for (JMenuItem cogItem : cogItems) {
            if (cogItem != null) {
                ((PermissibleAction) cogItem.getAction()).setName(cogItem.getText());
                cogItem.addActionListener(this);
            }
        }

        return cogItems;
    }

    @Override
    protected String[] getPrefetches() {
        // These relation paths match the paths read by the table columns (student contact name,
        // class code and course name) and by the invoice link.
        return new String[]{"courseClass", "courseClass.course",
                "student", "student.contact", "invoiceLine"};
    }


    public EnrolmentListController(CayenneContext context, SavedFind sf) {
        super(Enrolment.class, context, true, true, false, sf);

        if (logger.isDebugEnabled()) {
            logger.debug("creating enrolment list view");
        }
    }

    public EnrolmentListController() {
        super(Enrolment.class);
    }

    @Override
    protected void initCoreFilters() {
        String classEndDateProp = "courseClass.endDateTime";

        // "Current active" means the class has no end time or ends at or after now, and the status
        // is in `STATUSES_LEGIT`. `new Date()` is evaluated when the filters are built, so the
        // boundary stays fixed at that moment.
        Expression currentEnrolmentsExp = ExpressionFactory.matchExp(classEndDateProp, null).orExp(
                ExpressionFactory.greaterOrEqualExp(classEndDateProp, new Date()));
        currentEnrolmentsExp = currentEnrolmentsExp.andExp(ExpressionFactory.inExp("status", EnrolmentStatus.STATUSES_LEGIT));

        Expression cancelledEnrolments = ExpressionFactory.inExp("status", EnrolmentStatus.STATUSES_CANCELLATIONS);

        // "Completed active" needs a class end time before the build moment and the status SUCCESS
        // only, not the whole legitimate-status set.
        Expression completedEnrolments = ExpressionFactory.noMatchExp("courseClass.endDateTime", null);
        completedEnrolments = completedEnrolments.andExp(ExpressionFactory.lessExp("courseClass.endDateTime", new Date()));
        completedEnrolments = completedEnrolments.andExp(ExpressionFactory.matchExp("status", EnrolmentStatus.SUCCESS));

        Expression failedEnrolments = ExpressionFactory.inExp("status", EnrolmentStatus.STATUSES_FAILED);

        SearchTreeNode currentEnrolmentsNode = new SearchTreeNode("Current active", currentEnrolmentsExp);
        // Only the "Current active" node is added with `true`; the other three filters are added
        // with `false`.
        addCustomSearchNode(currentEnrolmentsNode, true);

        SearchTreeNode completedEnrolmentsNode = new SearchTreeNode("Completed active", completedEnrolments);
        addCustomSearchNode(completedEnrolmentsNode, false);

        SearchTreeNode cancellledEnrolmentsNode = new SearchTreeNode("Cancelled", cancelledEnrolments);
        addCustomSearchNode(cancellledEnrolmentsNode, false);

        SearchTreeNode otherEnrolmentsNode = new SearchTreeNode("Failed", failedEnrolments);
        addCustomSearchNode(otherEnrolmentsNode, false);
    }

    private void specialMassMessage() {
        // Nothing happens when the selection is null or empty. Contacts are de-duplicated with
        // `contains`, keeping first-seen order, so a student with three selected enrolments is
        // messaged once.
        List<Enrolment> allEnrolments = highlightedRecords();
        if (allEnrolments != null && allEnrolments.size() != 0) {
            List<Contact> massMessageContacts = new ArrayList<Contact>();

            for (Enrolment enr : allEnrolments) {
                Contact contact = enr.getStudent().getContact_2();
                if (!massMessageContacts.contains(contact))
                    massMessageContacts.add(contact);
            }

            // The message editor gets its own new dedicated context rather than the list's
            // context.
            CayenneContext newContext = ContextManager.getNewDedicatedContext();
            new MessageEditController(null, newContext, massMessageContacts);
        }
    }

    private void specialCancelEnrolments() {
        new EnrolmentCancellationController(thisController());
    }

    @Override
    protected PersistentObjectTableColumnModel createTableColumnModel() {
        PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(getObjectClass());
        model.addColumn(new PersistentObjectTableColumn("source", "Source"));
        model.addColumn(new PersistentObjectTableColumn("student.contact.full_name", "Name"));
        model.addColumn(new PersistentObjectTableColumn("courseClass.uniqueCode", "Class"));
        model.addColumn(new PersistentObjectTableColumn("courseClass.course.name", "Course name"));
        model.addColumn(new PersistentObjectTableColumn("status_string", "Status"));
        model.addColumn(new PersistentObjectTableColumn("createdOn", "Enrolled"));

        return model;
    }

    /**
     * Static, so the find properties can be built without a controller instance; each call builds
     * a new `FindProperties`.
     */
    public static FindProperties findProperties() {
        FindProperties props = null;
        props = new FindProperties(Enrolment.class);
        props.add("createdOn");
        props.add("courseClass.code", "Class code");
        props.add("courseClass.course.code", "Course code");
        props.add("courseClass.course.name", "Course name");
        props.add("courseClass.startDateTime", "Class start date");
        props.add("courseClass.endDateTime", "Class end date");
        props.add("source");
        props.add("status");
        props.add("student.contact.firstName");
        props.add("student.contact.lastName");
        props.add("studyReason");
        props.add("student.find_prop_has_email", "Student email (presents or not)");
        props.add("student.contact.postcode", "Student postcode");
        props.add("student.contact.find_prop_age", "Student age");
        props.add("courseClass.feeExGst", "Class fee (Ex Tax)");
        props.add("courseClass.course.tag_find_prop", "Course tagged with");
        props.add("courseClass.tag_find_prop", "Class tagged with");

        return props;
    }

    @Override
    public FindProperties getFindProperties() {
        return EnrolmentListController.findProperties();
    }

    @Override
    public ViewController newRecord() {
        // Adding an enrolment opens the quick-enrol flow instead of a record editor, so no
        // controller is returned.
        controllerManager().createQuickEnrolController();
        return null;
    }

    @Override
    protected void initActions() {
        super.initActions(KeyCode.ENROLMENT);
    }

    public void cancelEnrolments(final boolean refund, final Money cancellationFee, final Tax tax, final Account refundAccount) {

        // The selection is taken when the method is called, before the background job starts.
        final List<Enrolment> enrolments = highlightedRecords();

        final ProgressComponent progressBar = ProgressComponent.createProgressOverlay(getFrame(), false);

        Worker.post(new Job() {
            public Object run() {
                progressBar.setProgress(0, "Canceling " + enrolments.size() + " enrolments");

                CayenneContext context = ContextManager.getNewDedicatedContext();

                List<Enrolment> localisedEnrolments = new ArrayList<Enrolment>();

                for (Enrolment e : enrolments) {
                    // Each enrolment is re-fetched by object id into the dedicated context, so
                    // cancelling changes only those copies and a rollback leaves the list's
                    // objects untouched.
                    localisedEnrolments.add((Enrolment) context.localObject(e.getObjectId(), null));
                }


                ValidationResult
                        validationResults = new ValidationResult();

                List<Enrolment> cancelledEnrolments;

                // The refund path passes on the fee, tax and refund account; the plain path uses
                // only the enrolments. Both paths fill `validationResults` and return the
                // enrolments that were cancelled.
                if (refund) {
                    cancelledEnrolments = Enrolment.refundEnrolments(localisedEnrolments, cancellationFee, tax, refundAccount, validationResults, progressBar);
                } else {
                    cancelledEnrolments = Enrolment.cancelEnrolments(localisedEnrolments, validationResults, progressBar);
                }

                progressBar.setText(" Refreshing lists ...");


                // Any validation failure rolls back the whole batch and shows only the first
                // failure's error. The failure is cast to Cayenne's `ValidationFailure` to read
                // its text.
                if (validationResults.hasFailures()) {
                    progressBar.dispose();
                    context.rollbackChanges();
                    getFrame().createModalDialog("Could not cancel enrolment.<br>" + ((ValidationFailure) validationResults.getFailures().get(0)).getError());
                    return null;
                }


                progressBar.setText("Saving changes ...");


                // An empty cancelled list skips committing, messaging and refreshing, and only
                // closes the overlay.
                if (cancelledEnrolments.size() > 0) {
                    try {
                        // A commit error rolls back the context, shows a dialog and stops before
                        // any messages are sent.
                        context.commitChanges();
                    } catch (Exception e) {

                        progressBar.dispose();

                        getFrame().createModalDialog(
                                "Cannot complete the operation, there are problems with data validation. Class is not cancelled.");
                        // undo unnecessary changes in context
                        context.rollbackChanges();
                        return null;
                    }

                    for (Enrolment enrol : cancelledEnrolments) {
                        // One dialog is shown for each cancelled enrolment that still has
                        // outcomes, so three such enrolments produce three separate dialogs.
                        if (enrol.getOutcomes() != null && !enrol.getOutcomes().isEmpty()) {
                            getFrame().createModalDialog("A certificate has already been created for " + enrol.getStudent().getContact_2().getName()
                                    + " using one or more outcomes from this enrolment. These outcomes will be retained on the student's record.");
                        }
                    }
                    // Cancellation messages are sent only after a successful commit, and the list
                    // is refreshed last.
                    Enrolment.sendEnrolmentCancelMessage(cancelledEnrolments, thisController());

                    progressBar.dispose();

                    updateList();
                } else {
                    progressBar.dispose();
                }

                return null;
            }
        });
    }

    @Override
    public List<String> getReportableEntities() {
        // The only reportable entity is the Cayenne object entity name resolved for this list's
        // object class.
        String entityName = getContext().getEntityResolver().lookupObjEntity(getObjectClass()).getName();
        return Arrays.asList(entityName);
    }

    @Override
    public void setQuickSearchText(String searchString) {
        // Quick search matches names under the `student.contact` path and replaces the current
        // find filter.
        Expression nameExp = Contact.createNameExpressionToSearchContacts(searchString, "student.contact");
        setFindFilter(nameExp);
    }

    private void exportAvetmiss6() {
        new Avetmiss6Controller(thisController());
    }

    private void exportAvetmiss7() {
        new Avetmiss7Controller(thisController());
    }

    public void resendEnrolmentConfirmations() {

        final List<Enrolment> enrolments = highlightedRecords();

        final ProgressComponent progressBar = ProgressComponent.createProgressOverlay(getFrame(), false);

        Worker.post(new Job() {
            public Object run() {

                // If email preferences are not configured, the job stops before any confirmation
                // is queued.
                if (!PreferenceController.getController().hasEmailBeenConfigured()) {
                    progressBar.dispose();
                    getFrame().createModalDialog("Error sending enrolment confirmations: email preferences have not been specified.");
                    return null;
                }

                progressBar.setProgress(0, "Creating confirmations");


                try {
                    Set<Contact> notEmailed = new HashSet<Contact>();
                    for (Enrolment e : enrolments) {
                        // Each enrolment gets its own `MessageHandler` with a fresh dedicated
                        // context and the current user.
                        MessageHandler<Course, Site, Room, CourseClass> messageHandler = new MessageHandler<Course, Site, Room, CourseClass>(ContextManager.getNewDedicatedContext(), PreferenceController.getController(), ContextManager.getObjectTypes(), LoginController.getCurrentUser());
                        // When queueing fails, the student's contact goes into a set, so a student
                        // with several failed enrolments is listed once.
                        if (!messageHandler.queueEnrolmentConfirmation(e)) {
                            notEmailed.add(e.getStudent().getContact_2());
                        }
                    }

                    progressBar.setText(" Refreshing lists ...");

                    progressBar.setText("Saving changes ...");

                    if(notEmailed.isEmpty()) {
                        getFrame().createModalDialog("Enrolment confirmations sent.");
                    } else {
                     StringBuilder notEmailedString = new StringBuilder();
                        for (Contact c : notEmailed) {
                            // A comma goes before every name but the first. Because the set is a
                            // `HashSet`, names may come out in any order, for example "Smith,
                            // Jones".
                            if(notEmailedString.length() > 0)
                                notEmailedString.append(", ");
                        notEmailedString.append(c.getName(true));
                        }
                    getFrame().createModalDialog("Email sending to " + notEmailedString + " failed. Please update their contact record with a valid email address and try again");
                    }

                } catch (IllegalStateException e) {
                    // An `IllegalStateException` from queueing stops the loop and shows its
                    // message; confirmations already queued are not undone here.
                    getFrame().createModalDialog("Error during the sending enrolment confirmations: " + e.getMessage());
                    return null;
                } finally {
                    // The `finally` block closes the overlay on every path after the email check,
                    // including the early return from the catch.
                    progressBar.dispose();
                }


                return null;
            }
        });
    }

    public void createCertificates() {
        // Certificate creation is handed to a separate controller that is given this list
        // controller.
        new EnrolmentCertificateCreationController(thisController());
    }

}
