/*
 * Backs the editing screen for a single enrolment. `init` registers the view and sets blank values
 * for the two cancel keys before the parent initialises, then fires read-only access events for
 * the displayed student, class, status and invoice-line fields. Validation first takes the
 * parent's result and then adds rules about the enrolment's outcomes. Property and action handlers
 * add a permission check before adding outcomes and a jump to the linked invoice. `getValueForKey`
 * supplies the label text for that invoice link.
 */
package ish.oncourse.controller.entity;

import ish.common.types.EnrolmentStatus;
import ish.common.types.KeyCode;
import ish.event.AccessRightsChangeEvent;
import ish.oncourse.AngelApp;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.Outcome;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.EnrolmentView;
import ish.util.Maps;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.SubrecordList;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.Map;

import javax.swing.text.DefaultFormatter;

import org.apache.log4j.Logger;

public class EnrolmentEditController extends EditController<Enrolment> {
    private static final Logger logger = Logger.getLogger(EnrolmentEditController.class);

    public static final String CANCEL_ENROLMENT = "cancel_enrolment";
    public static final String CANCEL_AND_REFUND_ENROLMENT = "refund_enrolment";

    public static final String INVOICE_LINK_ACTION = "invoice_link_action";

    public EnrolmentEditController(ViewController parent, CayenneContext context, Enrolment record, Boolean isModal)  throws IllegalStateException, NullPointerException {
        super(parent, context, record, isModal);
        logger.debug("init");
    }

    @Override
    public void init() {
        keyCode = KeyCode.ENROLMENT;
        setValueForKey(CANCEL_ENROLMENT, "");
        setValueForKey(CANCEL_AND_REFUND_ENROLMENT, "");
        // The view panel and the two cancel keys are set before `super.init()` runs, while the
        // read-only access events below are fired only after it.
        setViewPanel(new EnrolmentView(this), "CONTROL_PANEL_EDIT");

        super.init();

        // disable editing of these fields
        fireEvent(new AccessRightsChangeEvent(this, "status_string", 1));
        fireEvent(new AccessRightsChangeEvent(this, "student.contact.full_name", 1));
        fireEvent(new AccessRightsChangeEvent(this, "courseClass.uniqueCode", 1));
        fireEvent(new AccessRightsChangeEvent(this, "courseClass.course.name", 1));
        fireEvent(new AccessRightsChangeEvent(this, "invoiceLine.discount_applied", 1));
        fireEvent(new AccessRightsChangeEvent(this, "invoiceLine.price", 1));
        fireEvent(new AccessRightsChangeEvent(this, "invoiceLine.total_price", 1));
    }

    @Override
    public Map<String, ?> getChoicesForKey(String key) {
        // The linked map keeps the display order of the three labels and maps them in order to
        // `null`, `true` and `false`, so choosing "Not set" stores `null` rather than a boolean.
        if ("vetIsFullTime".equals(key)) {
            return Maps.asLinkedMap(new String[] {"Not set", "Yes", "No"}, new Boolean[] {null, true, false});
        }
        return super.getChoicesForKey(key);
    }

    /**
     * @see ish.oncourse.controller.EditController#getEntityName()
     */
    @Override
    public String getEntityName() {
        return "Enrolment";
    }

    /**
     * @see ish.oncourse.controller.EditController#getRecordDescription()
     */
    @Override
    public String getRecordDescription(){
        // Falls back to fixed placeholder text when the enrolment has no student or the student
        // has no contact, so the description is never built from a null name.
        if (getEnrolment().getStudent() != null && getEnrolment().getStudent().getContact_2() != null)
            return getEnrolment().getStudent().getContact_2().getName(false);
        else
            return "Student info not available";
    }


    private Enrolment getEnrolment() {
        return getRecord();
    }

    /**
     * Plain formatter for the status_string field.
     */
    @Override
    public DefaultFormatter getFormatterForKey(String key) {
        // Only `status_string` gets a bare `DefaultFormatter`, which shows the value as-is; every
        // other key uses the parent's formatter.
        if ("status_string".equals(key))
            return new DefaultFormatter();
        else
            return super.getFormatterForKey(key);
    }

    @Override
    public ValidationResult performLocalValidation() {
        ValidationResult vr = super.performLocalValidation();
        // Outcome rules apply only to enrolments whose class is not cancelled and whose status is
        // NEW, QUEUED or SUCCESS; other enrolments keep just the parent's result. The null check
        // must come first because the class and status are read from the record.
        if (getEnrolment() != null
                && !getEnrolment().getCourseClass().getIsCancelled()
                && (EnrolmentStatus.NEW.equals(getEnrolment().getStatus())
                        || EnrolmentStatus.QUEUED.equals(getEnrolment().getStatus()) || EnrolmentStatus.SUCCESS.equals(getEnrolment()
                        .getStatus()))) {
            boolean isVetOutcome = false;
            boolean isVetOutcomeSet = false;
            // A null or empty outcome list adds the single "At least one outcome" failure.
            if (getEnrolment().getOutcomes() != null && getEnrolment().getOutcomes().size() != 0) {
                for (Outcome o : getEnrolment().getOutcomes()) {

                    // An outcome counts as VET when it has a module. The first outcome sets the
                    // expected kind, and every later outcome of the other kind adds its own
                    // failure. For example, outcomes [module, none, none] add two "cannot be
                    // mixed" failures.
                    boolean currentIsVet = o.getModule() != null;
                    if (!isVetOutcomeSet) {
                        isVetOutcome = currentIsVet;
                        isVetOutcomeSet = true;
                    } else {
                        if (isVetOutcome != currentIsVet)
                            vr.addFailure(ValidationFailure.validationFailure(getEnrolment(), "outcomes",
                                    "VET and non-VET outcomes cannot be mixed"));
                    }
                }
            } else {
                vr.addFailure(ValidationFailure.validationFailure(getEnrolment(), "outcomes", "At least one outcome must be defined"));
            }
        }
        return vr;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Events from sources other than a `SubrecordList` are dropped here and never reach
        // `super.propertyChange`.
        if (evt.getSource() instanceof SubrecordList) {
            SubrecordList<? extends PersistentObject> sourceList = (SubrecordList<? extends PersistentObject>) evt.getSource();
            // Adding a row to the outcomes list needs the `OUTCOMES` right at level 4. Without it
            // a dialog is shown and the return stops the add event from being passed to the
            // parent.
            if ("outcomes".equals(sourceList.getPropertyKey()) &&
                    "ADD_RECORD_ACTION".equals(evt.getPropertyName()) &&
                        !LoginController.getCurrentUser().can(KeyCode.OUTCOMES, 4)) {
                getFrame().createModalDialog("You have no access to this feature.");
                return;
            }
            super.propertyChange(evt);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals(INVOICE_LINK_ACTION)) {

            // The invoice opens in its own edit controller only if the user has the `INVOICE`
            // right at level 1 and the enrolment has an invoice line with an invoice.
            // `super.actionPerformed` still runs for every command, including this one.
            if(LoginController.getCurrentUser().can(KeyCode.INVOICE, 1)
                    && getRecord().getInvoiceLine() != null && getRecord().getInvoiceLine().getInvoice_2() != null) {
                EditController<?> editController = ControllerFactory.createEditController(getRecord().getInvoiceLine().getInvoice_2(), null, false);
                AngelApp.application().controllerManager().addController(editController);
            }
        }
        super.actionPerformed(e);
    }

    @Override
    public Object getValueForKey(String key) {
        // This gives the label text for the invoice link, such as "Invoice " plus the invoice
        // number, or "No Invoice" when the record, its invoice line or the invoice is missing.
        if (INVOICE_LINK_ACTION.equals(key)) {
            if (getRecord() != null && getRecord().getInvoiceLine() != null && getRecord().getInvoiceLine().getInvoice_2() != null)
                return "Invoice " + getRecord().getInvoiceLine().getInvoice_2().getInvoiceNumber();
            else
                return "No Invoice";
        }
        return super.getValueForKey(key);
    }
}
