/*
 * Runs the edit form for a student's concession. A new concession takes its student from the
 * parent contact editor before the base init runs. After a successful commit inside a
 * QEContactController, every enrolment controller there refreshes its discount combo. Validation
 * adds one rule: a concession number is required when the concession type asks for one.
 */
package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.StudentConcession;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.qe.QEContactController;
import ish.oncourse.controller.qe.QEEnrolmentController;
import ish.oncourse.view.entity.StudentConcessionEditView;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.ProgressComponent;

import org.apache.log4j.Logger;

public class StudentConcessionEditController extends EditController<StudentConcession> {
	
	private static final Logger logger = Logger.getLogger(StudentConcessionEditController.class);


	public StudentConcessionEditController(ViewController parent, CayenneContext context, StudentConcession record,
			Boolean isModal) throws IllegalStateException, NullPointerException {
		super(parent, context, record, isModal);
	}

	/* (non-Javadoc)
	 * @see ish.oncourse.controller.EditController#init()
	 */
	@Override
	protected void init() {
		// Access follows the CONTACT key code, not a concession-specific one.
		keyCode = KeyCode.CONTACT;
		setViewPanel(new StudentConcessionEditView(this),"CONTROL_PANEL_EDIT");
		// For new records the parent must be an EditController whose record is a Contact with a
		// student. This is set before super.init(), so the view starts with the student filled in.
		if (isNewRecord()) {
			@SuppressWarnings("unchecked")
			EditController<Contact> contr = (EditController<Contact>)this.getParentController();
			getRecord().setStudent(contr.getRecord().getStudent());
		}
		super.init();
	}

	@Override
	public String getEntityName() {
		return "Concession";
	}

	public String getRecordDescription()
	{
		// Shows the concession type's name, or "Concession" when no type is chosen yet.
		return getRecord().getConcessionType() != null ? getRecord().getConcessionType().getName() : "Concession";
	}
	

	public boolean commitChanges(boolean disposeFrameAfterCommit,ProgressComponent progress)
	{
		boolean result = super.commitChanges(disposeFrameAfterCommit, progress);
 		// The refresh runs only when the commit succeeded and the parent is a QEContactController.
 		// This lets discounts that depend on concessions be re-evaluated.
 		if (result && this.getParentController() instanceof QEContactController) {
			QEContactController cc = (QEContactController)this.getParentController();
 			for (QEEnrolmentController ec : cc.getEnrolmentControllers()) {
 				(ec).updateDiscountCombo();
 			}
 		}
		return result;
	}
	
	public ValidationResult performLocalValidation() {
		ValidationResult vr = super.performLocalValidation();

		// Null counts as no concession number. With a type whose hasConcessionNumber is true, both
		// null and "" fail on concessionNumber. A null type skips the check.
		if (getRecord().getConcessionType() != null && Boolean.TRUE.equals(getRecord().getConcessionType().getHasConcessionNumber())) {
			if (getRecord().getConcessionNumber() == null || getRecord().getConcessionNumber().length() == 0) {
				vr.addFailure(ValidationFailure.validationFailure(this,"concessionNumber","Please enter the concession number"));
			}
		}
		return vr;
	}

	
}
