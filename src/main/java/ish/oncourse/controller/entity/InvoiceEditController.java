package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.event.AccessRightsChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.math.Money;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.InvoiceView;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.validation.ValidationWarning;
import ish.view.components.CustomComponentInterface;

import java.beans.PropertyChangeEvent;

import org.apache.log4j.Logger;

/**
 * Edit window for an invoice. It opens line or enrolment editors and checks lines, a zero total
 * and permission for credit notes.
 */
public class InvoiceEditController extends EditController<Invoice> {

	private static final Logger logger = Logger.getLogger(InvoiceEditController.class);

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            the parent controller
	 * @param context
	 *            the context in which the Invoice to be edited has been
	 *            retrieved
	 * @param record
	 *            the Invoice to be edited
	 * @param isModal
	 *            determines whether opened window is MODAL or NORMAL
	 */
	public InvoiceEditController(ViewController parent, CayenneContext context, Invoice record,
			Boolean isModal) throws IllegalStateException, NullPointerException {
		super(parent, context, record, isModal);
	}

	/**
	 * method to reset the view
	 */
	public void init() {
		try {

			// Set before super.init() runs.
			keyCode = ish.common.types.KeyCode.INVOICE;

			setViewPanel(new InvoiceView(this), "CONTROL_PANEL_EDIT");

			super.init();

			if (isNewRecord()) {
				// The invoice number field gets rights level 0 only for a new invoice.
				fireEvent(new AccessRightsChangeEvent(this, "invoiceNumber", 0));
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	/**
	 * return the Invoice current database record
	 * 
	 * @return the Invoice record
	 */
	public Invoice getRecord() {
		return (Invoice)super.getRecord();
	}

	/**
	 * returns the entity name to display in the frame titlebar
	 */
	public String getEntityName() {
		return "Invoice";
	}

	/**
	 * return the description of the current database record to display in the
	 * window titlebar
	 * 
	 * @return the description string
	 */
	public String getRecordDescription() {
		if (this.getRecord().getDescription() == null)
			return "#" + this.getRecord().getInvoiceNumber() ;
		else
			return "#" + this.getRecord().getInvoiceNumber() + " " + this.getRecord().getDescription();
	}

	public String getPreferenceIdentifier() {
		return "invoice.edit";
	}

	/**
	 * respond to events e.g. from the view
	 * 
	 * @param evt
	 *            the event issued with
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// A line belonging to an enrolment opens the enrolment editor instead of the line editor.
		// Both editors use this controller's context.
		if ("LOAD_RECORD_ACTION".equals(evt.getPropertyName()) && evt.getNewValue() instanceof InvoiceLine) {
			InvoiceLine aLine = (InvoiceLine) evt.getNewValue();
			if (aLine.getEnrolment() != null)
				controllerManager().addController(
						ControllerFactory.createEditController(aLine.getEnrolment(), this, true, getContext()));
			else
				controllerManager().addController(
					ControllerFactory.createEditController(aLine, this, true, getContext()));
		} else
			super.propertyChange(evt);
	}

	/**
	 * method to respond to various value changed events
	 */
	public void valueChanged(CustomComponentInterface source, Object value) {
		super.valueChanged(source, value);
		// Runs after super.valueChanged(), so the record already holds the new contact. Its
		// address then overwrites billToAddress.
		if ("contact".equals(source.getPropertyKey())) {
			if (this.getRecord() != null && this.getRecord().getContact_2() != null) {
				this.setValueForKey("billToAddress", this.getRecord().getContact_2().getAddress());
				fireEvent(new CustomValueChangeEvent(this, "billToAddress"));
			}
		}
	}

	@Override
	public ValidationResult performLocalValidation() {
		ValidationResult vr = super.performLocalValidation();
		if (getRecord().getInvoiceLines() == null || getRecord().getInvoiceLines().size() == 0) {
			vr.addFailure(ValidationFailure.validationFailure(this, "invoiceLines", "Please enter some invoice lines."));
		}
		// A missing or zero total is added as a warning, unlike the missing-lines failure above.
		if (getRecord().getTotalIncTax()==null || getRecord().getTotalIncTax().compareTo(Money.ZERO)==0) {
			vr.addFailure(ValidationWarning.validationWarning(getRecord(),"invoice_total_inc_property","The invoice is " + Money.ZERO.toString()));
		}

		// Checked only for new invoices. A negative total needs INVOICE_CREDIT at level 2,
		// otherwise a warning is added.
		if (isNewRecord() && getRecord().getTotal().compareTo(Money.ZERO)<0
				&& !LoginController.getCurrentUser().can(KeyCode.INVOICE_CREDIT, 2)) {
			vr.addFailure(ValidationWarning.validationWarning(getRecord(),"invoice_total_inc_property","No permission to create credit note"));
		}
		
		return vr;
	}
}
