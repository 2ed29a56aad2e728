/*
 * Edits a single outcome recorded for one enrolment, optionally tied to a module. The status field
 * is exposed through the proxy key status_choice, and its choices depend on whether a module is
 * set. Changing the module resets the status and may copy the module's nominal hours into
 * reportable hours. Validation checks the outcome against the other outcomes of the same
 * enrolment, and closing the dialog makes the parent re-run its validation.
 */
package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.common.types.OutcomeStatus;
import ish.event.AccessRightsChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Certificate;
import ish.oncourse.cayenne.Outcome;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.OutcomeEditView;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.CustomComponentInterface;

import java.math.BigDecimal;
import java.util.Map;

import org.apache.log4j.Logger;

public class OutcomeEditController extends EditController<Outcome> {

	private static final Logger logger = Logger.getLogger(OutcomeEditController.class);

	/**
	 * getChoicesForKey, getValueForKey and setValueForKey map this proxy key onto the record's
	 * status.
	 */
	public final static String STATUS_CHOICE_PROXY_PROP = "status_choice";

	public OutcomeEditController(ViewController parent, CayenneContext context, Outcome record, Boolean isModal)
			throws IllegalStateException, NullPointerException {
		super(parent, context, record, isModal);
	}

	@Override
	public void init() {
		// The key code is set before super.init() runs.
		keyCode = KeyCode.OUTCOMES;
		
		// try to set the enrolment when we open from the enrolment
		if (isNewRecord() && isModal() && getParentController() != null && getParentController() instanceof EnrolmentEditController) {
			// This runs before the view panel is built and before super.init(), so a new outcome
			// opened modally from an enrolment dialog already carries that enrolment.
			getRecord().setEnrolment((((EnrolmentEditController)getParentController()).getRecord()));
		}
		
		setViewPanel(new OutcomeEditView(this), "CONTROL_PANEL_EDIT");
		super.init();

		// if the certificate for this outcome is printed lock the module and status fields
		if (getRecord().getCertificates() != null) {
			for (Certificate c : getRecord().getCertificates()) {
				// One printed certificate is enough: both fields get access value 1 and the loop
				// stops, so the events fire at most once.
				if (c.getPrintedOn() != null) {
					fireEvent(new AccessRightsChangeEvent(this, "module", 1));
					fireEvent(new AccessRightsChangeEvent(this, STATUS_CHOICE_PROXY_PROP, 1));
					break;
				}
			}
		}
	}

	@Override
	public String getEntityName() {
		return "Outcome";
	}

	@Override
	public String getRecordDescription() {
		return getRecord().getEnrolment().getStudent().getContact_2().getName(false);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<String, ?> getChoicesForKey(String key) {

		if (STATUS_CHOICE_PROXY_PROP.equals(key)) {
			// Without a module only the non-VET status choices are offered; with a module, all
			// statuses are offered.
			if (getRecord().getModule() == null)
				return OutcomeStatus.STATUS_CHOICES_NON_VET;
			else
				return OutcomeStatus.STATUS_CHOICES_ALL;
		} else {
			return super.getChoicesForKey(key);
		}
	}

	@Override
	public void setValueForKey(String key, Object value) {
		if (STATUS_CHOICE_PROXY_PROP.equals(key)) {
			// Anything that is not an OutcomeStatus, null included, stores STATUS_NOT_SET.
			if (value instanceof OutcomeStatus) {
				getRecord().setStatus((OutcomeStatus) value);
			} else {
				getRecord().setStatus(OutcomeStatus.STATUS_NOT_SET);
			}
		} else {
			super.setValueForKey(key, value);
		}
	}

	@Override
	public Object getValueForKey(String key) {
		if (STATUS_CHOICE_PROXY_PROP.equals(key)) {
			return getRecord().getStatus();
		} else {
			return super.getValueForKey(key);
		}
	}

	@Override
	public void valueChanged(CustomComponentInterface source, Object value) {
		super.valueChanged(source, value);

		if ("module".equals(source.getPropertyKey())) {
			// A different module can change which statuses getChoicesForKey offers, so the status
			// is cleared and the status field is told to refresh.
			getRecord().setStatus(OutcomeStatus.STATUS_NOT_SET);
			fireEvent(new CustomValueChangeEvent(this, OutcomeEditController.STATUS_CHOICE_PROXY_PROP));

			// set the reportable hours to the modules nominal hours when this changes
			if (getRecord().getModule() != null && getRecord().getModule().getNominalHours() != null
					&& getRecord().getModule().getNominalHours().compareTo(new BigDecimal("0")) > 0) {
				getRecord().setReportableHours(getRecord().getModule().getNominalHours());
				fireEvent(new CustomValueChangeEvent(this, "reportableHours"));
			}

		} else if (STATUS_CHOICE_PROXY_PROP.equals(source.getPropertyKey())) {

		}
	}

	@Override
	public ValidationResult performLocalValidation() {
		ValidationResult result = super.performLocalValidation();

		// check that the module has only one outcome and that we don't have a
		// null module and non-vet outcome combination
		if (getRecord().getEnrolment() != null) {
			// Each other outcome of the enrolment is checked, and each clash adds its own failure:
			// with no module here and two other module-less outcomes, two failures result.
			for (Outcome o : getRecord().getEnrolment().getOutcomes()) {
				if (!o.equals(getRecord())) {
					if (getRecord().getModule() == null) {
						if (o.getModule() == null)
							result.addFailure(new ValidationFailure(this, "module",
									"Module has to be selected for this outcome."));
					} else if (getRecord().getModule().equals(o.getModule())) {
						result.addFailure(new ValidationFailure(this, "module",
								"This module is already part of different outcome."));
					}
				}
			}
		}

		return result;
	}

	@Override
	public boolean dispose() {
		// When the connection is lost this step is skipped; otherwise the parent revalidates
		// before this controller is disposed.
		if (getParentController() != null && !controllerManager().isConnectionLost()) {
			// update the parent's validation check
			getParentController().processValidation();
		}
		return super.dispose();
	}
}
