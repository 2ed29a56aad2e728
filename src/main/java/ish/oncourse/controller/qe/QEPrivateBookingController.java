/*
 * Controls a private-booking entry on the quick-enrol screen, backed by a CourseClass record
 * flagged as a private booking and shown as a panel and a line view. A course or code change
 * copies pricing from the course's latest saved class and asks the parent QEController to add
 * enrolments; fee edits recompute the fees and push the price to the invoice lines. Validation
 * requires the record to pass its save validation and to have at least one enrolment, and the
 * result is sent to listeners and to the line view. Cancelling first cancels each child edit
 * controller and then disposes this one.
 */
package ish.oncourse.controller.qe;

import ish.common.types.AccountType;
import ish.event.CustomValueChangeEvent;
import ish.event.ValidationChangeEvent;
import ish.math.Money;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.CourseClassTutor;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.entity.TutorRoleEditController;
import ish.oncourse.view.qe.QEPrivateBooking;
import ish.oncourse.view.qe.QEPrivateBookingLine;
import ish.oncourse.view.qe.QEViewLine;
import ish.util.MoneyUtil;
import ish.validation.ValidationResult;
import ish.view.components.CustomComponentInterface;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.apache.cayenne.validation.SimpleValidationFailure;
import org.apache.log4j.Logger;

/**
 * This class is controller for a sub-ordinate QuickEnrol panel 
 * that is used for arranging business logic manipulation with the 
 * QEPrivateBookingLine entry control.
 * 
 */
public class QEPrivateBookingController extends TwoViewController<CourseClass> { 

	/**
	 * Keys answered by getValueForKey: COURSE_CLASS returns the record itself and SHORT_DESC_PROP
	 * returns a display string.
	 */
	public static final String COURSE_CLASS = "course_class_prop";

	private static final Logger logger = Logger.getLogger(QEPrivateBookingController.class);

	public static final String SITE_PROP = "selected_site";
	public static final String SHORT_DESC_PROP = "short_desc";

	public QEPrivateBookingController(ViewController parent,
	                CayenneContext context, CourseClass record)
	                throws IllegalStateException, NullPointerException {
		super(parent, context, record, false);
		super.init();
	}
	
	/**
	 * Marks the record as a private booking, fills in default start time,
	 * session length and repeat interval, and sets up the views.
	 */
	@Override
	protected void init() {

		// Defaults are set only for null fields, so a reused record keeps its own values: the
		// start time becomes now, sessions last 60 minutes and the repeat interval is 1.
		getRecord().setIsPrivateBooking(true);

		if (getRecord().getStartDateTime() == null)
			getRecord().setStartDateTime(new Date());

		if (getRecord().getMinutesPerSession() == null)
			getRecord().setMinutesPerSession(60);

		if (getRecord().getSessionRepeatInterval() == null) 
			getRecord().setSessionRepeatInterval(1);

		setViewPanel(new QEPrivateBooking(this), "CONTROL_PANEL_NONE");
		// The line view shares the parent's list of view lines.
		setLineView(new QEPrivateBookingLine(this, getParentController().getAllViewLines()));

	}
	
	@Override
	public QEViewLine getLineView() {
		return (QEViewLine) super.getLineView();
	}
	
	@Override
	public QEController getParentController() {
		return (QEController) super.getParentController();
	}
	
	public void select() {
		getParentController().getEditView().setEditView(getEditView());
	}

	public String getEntityName() {
		return null;
	}

	public String getRecordDescription() {
		return null;
	}
	
	public Object getValueForKey(String key) {
		logger.debug("getValueForKey(" + key + ")");
		// This gives "Private booking" until a course is chosen, then, for example, "Course name
		// (code)".
		if (SHORT_DESC_PROP.equals(key)) {
			if (getRecord().getCourse() == null) {
				return "Private booking";
			} else {
				return getRecord().getCourse().getName() + " (" + getRecord().getUniqueCode() + ")";
			}
		} else if ("course".equals(key)) {
			return getRecord().getCourse();
		} else if (COURSE_CLASS.equals(key)) {
			return getRecord();
		} else {
			return super.getValueForKey(key);
		}
	}

	@Override
	public void valueChanged(CustomComponentInterface source, Object value) {
		super.valueChanged(source, value);

		// A course or code change copies tax, fee, tax adjustment and income account from the
		// course's latest saved class; without such a class the record keeps its own values. With
		// no course set, the booking's enrolments are removed instead.
		if("course".equals(source.getPropertyKey()) || "code".equals(source.getPropertyKey()))
		{
			// copy tax, fee and income account from the course's latest saved class
			if (getRecord() != null && getRecord().getCourse() != null)
			{
				CourseClass latestClass = getRecord().getCourse().getLatestSavedClass();
				if (latestClass != null) {
					getRecord().setTax(latestClass.getTax_2());
					getRecord().setFeeExGst(latestClass.getFeeExGst());
					getRecord().setTaxAdjustment(latestClass.getTaxAdjustment());
					getRecord().setIncomeAccount(latestClass.getIncomeAccount());
				} 
				// These events fire even when the course has no saved class, so the fields always
				// redisplay the current record values.
				fireEvent(new CustomValueChangeEvent(source, "code"));
				fireEvent(new CustomValueChangeEvent(source, "incomeAccount"));
				fireEvent(new CustomValueChangeEvent(source, "tax"));
                fireEvent(new CustomValueChangeEvent(source, "feeExGst"));
				fireEvent(new CustomValueChangeEvent(source, "fee_with_tax"));
				
				// Enrolments are added before validation reruns, since validation fails a booking
				// with no enrolments.
				getParentController().addEnrolmentsForPrivateBooking(getRecord());
				processValidation();				
			} else if (getRecord() != null) {
		        getParentController().removeEnrolmentsAfterClassDeleted(getRecord());			
			}
			fireEvent(new CustomValueChangeEvent(source, SHORT_DESC_PROP));
		} else if (("fee_with_tax".equals(source.getPropertyKey()) || "feeExGst".equals(source.getPropertyKey())))
		{
			// Only the tax-inclusive fee needs converting here; a feeExGst edit is already stored
			// by the base handler. For example, 110 at rate 0.1 gives 110 / 1.1 = 100 ex tax, and
			// the tax adjustment is derived from both amounts and the rate.
			if ("fee_with_tax".equals(source.getPropertyKey())) {
				Money feeIncTax = (Money) value;
				BigDecimal taxRate = ((Tax) getValueForKey("tax")).getRate();
				Money feeExTax = feeIncTax.divide(BigDecimal.ONE.add(taxRate));
				getRecord().setFeeExGst(feeExTax);
				getRecord().setTaxAdjustment(MoneyUtil.calculateTaxAdjustment(feeIncTax, feeExTax, taxRate));
			}

			// The new class price is applied to the invoice lines first and then propagated as an
			// invoice-line change.
			getParentController().updateInvoiceLinesAfterClassPriceChange(getRecord());
			getParentController().propagateInvoiceLineChange();
			
			fireEvent(new CustomValueChangeEvent(source, "feeExGst"));
			fireEvent(new CustomValueChangeEvent(source, "fee_with_tax"));
		}
		
	}
	
	@Override
	public ValidationResult performLocalValidation() {
		ValidationResult vr = super.performLocalValidation();
		// The record's own save checks add their failures into the same result.
		getRecord().validateForSave(vr);
		if (getRecord().getEnrolments().size() == 0) {
			vr.addFailure(new SimpleValidationFailure(getRecord(), "The newly created private booking must have enrolments"));
		}
		// The result is announced as a validation event and shown on the line view, so both show
		// the same outcome.
		fireEvent(new ValidationChangeEvent(this, vr), false);
		if (getLineView() != null) {
			getLineView().setValidationMessage(vr);
		}
		return vr;
	}

	@Override
	public Map<String,?> getChoicesForKey(String key) {
		if("incomeAccount".equals(key)) {
			return Account.getAccountsForType(AccountType.INCOME);
		}
		if ("deliveryMode".equals(key)) {
            return CourseClass.getChoicesForKey("deliveryMode");
        }
		if ("fundingSource".equals(key)) {
            return CourseClass.getChoicesForKey("fundingSource");
	    }
		if("tax".equals(key)) {
			return Tax.getTaxes();
		}
		return super.getChoicesForKey(key);
	}
	
	@Override
	public void setValueForKey(String key, Object value) {
		// After the base store, the paired fee fields are re-announced so they stay in step: a
		// tax-inclusive fee refreshes feeExGst, while tax or feeExGst refresh fee_with_tax. A
		// course change re-announces course.code.
		super.setValueForKey(key, value);
		if ("fee_with_tax".equals(key)) {
			fireEvent(new CustomValueChangeEvent(this, "feeExGst"));
		} else if ("tax".equals(key) || "feeExGst".equals(key)) {
			fireEvent(new CustomValueChangeEvent(this, "fee_with_tax"));
		} else if ("course".equals(key)) {
			fireEvent(new CustomValueChangeEvent(this, "course.code"), true);
		}
	}
	
	@Override
	public boolean cancelEditRecord(boolean showDialog) {
		
		if (getChildControllers() != null) {
			// The children are copied into a new list before iterating, so children that change
			// the child list while being cancelled do not disturb the loop.
			ArrayList<ViewController> childsToDispose = new ArrayList<ViewController>(getChildControllers());
			for (ViewController vc : childsToDispose) {
				if (vc instanceof EditController) {
					((EditController) vc).cancelEditRecord(showDialog);
				}
			}
		}
		
		// The controller is disposed and true is returned whatever each child's cancel returned.
		dispose();
		return true;
	}
	
	public void addTutor() {
		// The new tutor role is created in this controller's context and linked to the booking's
		// class, and its editor is registered with the controller manager.
		CourseClassTutor role = ((org.apache.cayenne.CayenneContext)getContext()).newObject(CourseClassTutor.class);
		role.setCourseClass(getRecord());
		
		TutorRoleEditController trec = new TutorRoleEditController(thisController(), 
				getContext(), role, true, true);
		
		controllerManager().addController(trec);
				
	}

}
