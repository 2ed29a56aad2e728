package ish.oncourse.controller.qe;

import ish.common.types.PaymentStatus;
import ish.common.types.PaymentType;
import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.math.Money;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Discount;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.cayenne.PaymentInLine;
import ish.oncourse.cayenne.PaymentLineInterface;
import ish.oncourse.cayenne.ProductItem;
import ish.oncourse.cayenne.Voucher;
import ish.oncourse.cayenne.WaitingList;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.entity.ClassListController;
import ish.oncourse.controller.entity.ContactListController;
import ish.oncourse.controller.entity.EnrolmentListController;
import ish.oncourse.controller.entity.InvoiceListController;
import ish.oncourse.controller.entity.PaymentInListController;
import ish.oncourse.controller.entity.PaymentOutListController;
import ish.oncourse.controller.entity.TraineeshipClassListController;
import ish.oncourse.controller.entity.WaitingListListController;
import ish.oncourse.util.ContactUtil;
import ish.oncourse.util.PaymentPostProcessor;
import ish.oncourse.util.VoucherRedemptionHelper;
import ish.oncourse.view.qe.QEPayment;
import ish.oncourse.view.qe.QEPaymentLine;
import ish.oncourse.view.qe.QEView;
import ish.oncourse.view.qe.QEViewLine;
import ish.persistence.CommonPreferenceController;
import ish.util.BrowserLaunch;
import ish.util.InvoiceUtil;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.ViewUtils;
import ish.view.components.CustomComponent;
import ish.view.components.CustomComponentInterface;
import ish.view.components.ProgressComponent;
import ish.view.components.ViewLine;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.text.DefaultFormatter;

import org.apache.cayenne.Cayenne;
import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.ObjectIdQuery;
import org.apache.cayenne.query.SelectQuery;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Controller for the Quick Enrol window.
 */
public class QEController extends TwoViewController<Invoice> {

	private static final Logger logger = Logger.getLogger(QEController.class);

	public static final String PROMO_CODE = "promo_code";
	public static final String PAYMENT_DESCRIPTION = "payment_description";
	public static final String PREVIOUS_OWING = "previous_owing";
	public static final String QE_TOTAL = "qe_total";
	public static final String PAYMENT_CC_PANEL = "payment_cc_panel";
	public static final String PAYMENT_CHEQUE_PANEL = "payment_cheque_panel";
	public static final String PAYMENT_CASH_PANEL = "payment_cash_panel";
	public static final String PAYMENT_ADD_VOUCHER_ACTION = "payment_add_voucher_action";
	public static final String PAYMENT_VOUCHER_CODE = "payment_voucher_code";
	public static final String PAYMENT_ADDED_VOUCHERS = "payment_added_vouchers";
	public static final String PAYMENT_VALIDATION_MESSAGE = "payment_validation_message";

	private List<QEContactController> contactControllers = new Vector<QEContactController>();
	private List<QEPrivateBookingController> privateBookingControllers = new Vector<QEPrivateBookingController>();
	private List<QEEnrolmentController> enrolmentControllers = new Vector<QEEnrolmentController>();
	private QEConfirmationController confirmationController = null;
	private List<ViewLine> allViewLines;
	private VoucherRedemptionHelper voucherHelper;

	private final List<Discount> promocodes = new Vector<Discount>();

	// Keep the amount in sync, if it was changed automatically and
	// not altered by the user through the GUI.
	// It will not keep in sync once the user changes it, as that
	// will alter this to false:
	private boolean paymentAmountTracksInvoiceTotal = true;

	private boolean payerHasNotProcessedPayments = false;

    private QEPayment paymentView;

	// hold a temporary reference to a single payment object:
	private PaymentIn payment;

	// Prevent changing, as soon as the context was
	// committed:
	private boolean recordsSaved = false;

	/**
	 * Main constructor.
	 * 
	 * @param context
	 *            context to work with
	 * @param record
	 *            record to edit
	 */
	public QEController(ViewController parent, CayenneContext context, Invoice record) {
		super(parent, context, record, false);
		// When the preference asks for zero payments by default, tracking is off from the start
		// and the amount stays zero until typed.
		paymentAmountTracksInvoiceTotal = !PreferenceController.getController().getQEDefaultsToZeroPayment();
		payment = ((org.apache.cayenne.CayenneContext) getContext()).newObject(PaymentIn.class);
		// The amount starts at zero and is only filled once propagateInvoiceLineChange runs with
		// tracking on.
		payment.setAmount(Money.ZERO); // don't set by default
		voucherHelper = new VoucherRedemptionHelper(getContext());

		setLineView(new QEPaymentLine(this, allViewLines));
		
		paymentView = new QEPayment(this);
		ViewUtils.registerCustomListeners(paymentView, this);
		

		fireEvent(new AccessRightsChangeEvent(this, "cc_details_property", 0));
		fireEvent(new AccessRightsChangeEvent(this, "cheque_details_property", 0));

		// ceate the contact controller here so we can then refer to it within
		// the rest of the method.
		addContact();
		// addEnrolment targets the highlighted line. It therefore runs after addContact, which
		// clicks the new contact line.
		addEnrolment();

		// need to refresh the payment_description so the selected payment
		// becomes bold:
		fireEvent(new CustomValueChangeEvent(this, PAYMENT_DESCRIPTION));
	}

	@Override
	public boolean saveFramePosition() {
		return super.saveFramePosition();
	}

	public void addContact() {
		addContact(null);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// When the window becomes active, every enrolment panel reloads its discounts and class
		// fields.
		if (evt.getPropertyName().equals("Frame.active")) {
			for (QEEnrolmentController eContr : getEnrolmentControllers()) {
				eContr.updateDiscountCombo();
				eContr.fireEvent(new CustomValueChangeEvent(this, "courseClass"));
				eContr.fireEvent(new CustomValueChangeEvent(this, "seleced_course"));
				eContr.fireEvent(new CustomValueChangeEvent(this, "courseClass.fee_with_tax"));
				eContr.fireEvent(new CustomValueChangeEvent(this, "courseClass.message"));
				eContr.fireEvent(new CustomValueChangeEvent(this, "courseClass.course.printedBrochureDescription"));
				eContr.fireEvent(new CustomValueChangeEvent(this, "class_selected_name"));
			}
		}
		super.propertyChange(evt);
	}

	@SuppressWarnings("unchecked")
	public void addContact(Contact contact) {
		QEContactController c = new QEContactController(this, getContext(), contact);
		contactControllers.add(c);
		addChild(c);
		getEditView().addToLeftPanel(c.getLineView());
		// do a little bit of housekeeping in case we're not the 1st one being
		// added:
		c.updateGUI();

		// There is only one payment per window. It always goes to the first contact added.
		if (contactControllers.size() == 1) {
			// make sure we add the payment to the 1st controller:
			c.addPayment(this.payment);
		}
		
		//if it is added by copy button we will copy all enrolments and other charges
		if(contactControllers.size() > 1){
			 
			// Extra contacts copy the enrolments and other charges of the first contact only, not
			// those of the contact last shown.
			for(ViewController child : contactControllers.get(0).getChildControllers()){
				if(child instanceof QEEnrolmentController){
					Enrolment existingEnrolment = ((QEEnrolmentController)child).getRecord();
					
					QEEnrolmentController e = c.addEnrolment();
					// An enrolment with no class yet is copied as an empty enrolment.
					if(existingEnrolment.getCourseClass() != null){
						e.setValueForKey("seleced_course",existingEnrolment.getCourseClass().getCourse());

						e.selectClass(existingEnrolment.getCourseClass(), this);
					}
					
					e.update();
					e.processValidation();
					e.refreshCustomComponents();
				}
				
				if(child instanceof QEOtherChargeController){
					QEOtherChargeController oc = c.addOtherCharge();
					InvoiceLine newOC = oc.getRecord();
					InvoiceLine existingOC = ((QEOtherChargeController)child).getRecord();
					
					newOC.setAccount(existingOC.getAccount());
					newOC.setPrepaidFeesAccount(existingOC.getPrepaidFeesAccount());
					newOC.setDescription(existingOC.getDescription());
					newOC.setTax(existingOC.getTax_2());
					newOC.setTitle(existingOC.getTitle());
					newOC.setQuantity(existingOC.getQuantity());
					newOC.setUnit(existingOC.getUnit());
														
					// The tax adjustment is summed from the enrolment's class and each product
					// behind the line.
					Money taxAdjustment = Money.ZERO;
					
					if(existingOC.getEnrolment() != null && existingOC.getEnrolment().getCourseClass() != null)
						taxAdjustment = taxAdjustment.add(existingOC.getEnrolment().getCourseClass().getTaxAdjustment());
					
					for(ProductItem item : existingOC.getProductItems())
					{
						if(item != null && item.getProduct() != null)
						{
							taxAdjustment = taxAdjustment.add(item.getProduct().getTaxAdjustment());
						}
					}		
					// The copied line is priced from the source line's ex-tax price, discount and
					// tax rate.
					InvoiceUtil.fillInvoiceLine(newOC, existingOC.getPriceEachExTax(), existingOC.getDiscountEachExTax(), existingOC.getTax_2().getRate(),taxAdjustment);

					oc.processValidation();
					oc.refreshCustomComponents();
				}
			}
			
		}
		
		processValidation();
		// Passing null simulates a click, which selects the new contact's line.
		c.getLineView().mouseClicked(null);
	}

	/**
	 * Called when the user uses the delete button from within the contact panel.
	 * 
	 * @param controller
	 */
	public void removeContact(QEContactController controller) {
		contactControllers.remove(controller);
		getEditView().removeFromLeftPanel(controller.getLineView());
		// Setting the payer:
		// -------------------
		if (controller.hasPayment()) {
			// The single payment moves to the first remaining contact, who becomes payer. With no
			// contact left, the payer is cleared along with the unprocessed-payment flag, so that
			// validation error disappears.
			controller.removePayment();
			if (contactControllers.size() > 0) {
				setPayer(contactControllers.get(0).getContact());
				contactControllers.get(0).addPayment(payment);
				fireEvent(new CustomValueChangeEvent(this, "payer"));
			} else {
				setPayer(null);
				// make sure the payment doesn't go through...
				payerHasNotProcessedPayments = false;
				fireEvent(new CustomValueChangeEvent(this, "payer"));
			}
		}

		// The contact's own edits are cancelled without showing a dialog.
		controller.cancelEditRecord(false);
		// Notify the discounts panels about the changed invoice lines:
		// ------------------------------------------------------------
		propagateInvoiceLineChange();
		if (contactControllers != null) {
			// we need to force revalidation so
			// the switch to the new contact
			// (to whom the payment moves will be picked
			// up
			for (QEContactController cContr : contactControllers) {
				cContr.processValidation();
			}
		}

		processValidation();

		// Select the 1st contact in the list, if available:
		// -------------------------------------------------
		if (contactControllers.size() > 0) {
			contactControllers.get(0).select();
		} else {
			select();
		}
	}

	public void removeAllEnrolmentsForContact(QEContactController contactController) {

		for (QEEnrolmentController ec : contactController.getEnrolmentControllers()) {
			ec.removeEnrolment();
		}
	}

	/**
	 * Adds an enrolment for the currently active QEContactController.
	 * 
	 */
	public void addEnrolment() {
		try {
			// The highlighted line decides which contact gets the enrolment. If the line belongs
			// to this controller, the payer contact is used.
			ViewController highlighted = getHighlightedLine().getViewController();
			QEContactController c = null;
			if (highlighted instanceof QEContactController) {
				c = (QEContactController) highlighted;
			} else if (highlighted instanceof QEController) {
				c = getPayerContactController();
			} else {
				c = (QEContactController) highlighted.getParentController();
			}
			QEEnrolmentController e = c.addEnrolment();
			enrolmentControllers.add(e);
			e.getLineView().mouseClicked(null);

			propagateInvoiceLineChange();
		}

		catch (Exception ex) {
		}
	}

	/**
	 * Adds a QEEnrolmentController for the passed contact and passed course (possibly adding a contactController, if none exists for the passed contact).
	 * 
	 * @param contact
	 * @param course
	 */
	@SuppressWarnings("unchecked")
	public void addEnrolmentForContactAndCourse(Contact contact, Course course) {
		// Create a new contactController for the contact:
		QEContactController controller = null;
		// see if we know the contact already...
		for (QEContactController contactController : this.getContactControllers()) {
			// Contacts are matched by unique code, not by object identity.
			if (contactController.getContact() != null && contactController.getContact().getUniqueCode().equals(contact.getUniqueCode())) {
				controller = contactController;
			}
		}
		if (controller == null) {
			controller = new QEContactController(this, getContext(), contact);
		}
		contactControllers.add(controller);
		addChild(controller);
		getEditView().addToLeftPanel(controller.getLineView());
		// do a little bit of housekeeping in case we're not the 1st one being added:
		controller.updateGUI();

		if (contactControllers.size() == 1) {
			// make sure we add the payment to the 1st controller:
			controller.addPayment(this.payment);
			// The first contact becomes the invoice contact directly, without going through
			// setPayer.
			getInvoice().setContact(contact);
		}
		QEEnrolmentController enrolmentController = controller.addEnrolment();
		// set the course on the enrolment eBean:
		enrolmentController.setValueForKey("seleced_course", course);
		enrolmentController.update();
		enrolmentController.processValidation();
		enrolmentController.refreshCustomComponents();
	}

	/**
	 * Removes all contacts (including associated objects, such as enrolment, discountscontroller and pbcontroller).
	 */
	public void removeAllContacts() {

		// The list is copied because removeContact removes entries from contactControllers while
		// looping.
		List<QEContactController> contactControllers = new ArrayList<QEContactController>(getContactControllers());

		for (QEContactController cc : contactControllers) {
			removeContact(cc);
		}

	}

	public List<QEEnrolmentController> getEnrolmentControllers() {
		return enrolmentControllers;
	}

	public List<QEContactController> getContactControllers() {
		return contactControllers;
	}

	/**
	 * @return true if there is at least one contact in the form.
	 */
	public boolean hasContacts() {
		return contactControllers.size() > 0;
	}

	/**
	 * Adds an other charge to every contact.
	 */
	public void addOtherCharge() {
		// Add the other charge to _all_ contact controllers:
		// -------------------------------------------------
		boolean firstControllerSelected = false;
		// Every contact gets a line, but only the first contact's line is selected. With no
		// contacts, nothing is added.
		for (QEContactController c : contactControllers) {
			c.addOtherCharge();

			if (!firstControllerSelected) {
				c.getLineView().mouseClicked(null);
				firstControllerSelected = true;
			}
		}
		propagateInvoiceLineChange();
	}

	/**
	 * The method called by the GUI when the user presses the add membership button.
	 * 
	 */
	public void addMembership() {

		boolean firstControllerSelected = false;

		for (QEContactController c : contactControllers) {
			c.addMembership();
			if (!firstControllerSelected) {
				c.getLineView().mouseClicked(null);
				firstControllerSelected = true;
			}
		}

		propagateInvoiceLineChange();
	}

	/**
	 * Adds a voucher to _all_ contact controllers.
	 */
	public void addVoucher() {
		// Make sure we can sell vouchers:
		// ------------------------------
		if (!PreferenceController.getController().getLicenseVoucher()) {
			getFrame().createModalDialog("Your license does not allow you to sell vouchers.");
			return;
		}

		boolean firstControllerSelected = false;

		for (QEContactController c : contactControllers) {
			c.addVoucher();

			if (!firstControllerSelected) {
				c.getLineView().mouseClicked(null);
				firstControllerSelected = true;
			}
		}

		propagateInvoiceLineChange();
	}

	/**
	 * Adds a private bookings controller.
	 * 
	 */
	public void addPrivateBooking() {
		// A new class object is created in the context for each private booking.
		CourseClass courseClass = ((org.apache.cayenne.CayenneContext) getContext()).newObject(CourseClass.class);
		QEPrivateBookingController c = new QEPrivateBookingController(this, getContext(), courseClass);
		privateBookingControllers.add(c);
		addChild(c);
		getEditView().addToLeftPanel(c.getLineView());
		getEditView().revalidate();
		processValidation();
		c.getLineView().mouseClicked(null);
	}

	/**
	 * Updates the previousOwing and total fields as well as any discounts panels visible on the form (a new discount might now be applicable) - should be propagated any changes to invoicelines and/or journal changes.
	 */
	public void propagateInvoiceLineChange() {
		// not to interfere with the save operation:
		if (recordsSaved) {
			return;
		}

		// Adjust the payment's total if the payment was not edited by the
		// user directly:
		if (paymentAmountTracksInvoiceTotal) {
			// The payment amount is the sum of all lines across all contacts, plus what the payer
			// owes, minus any voucher payments. For example, 120.00 of lines plus 30.00 owing
			// minus a 50.00 voucher sets the amount to 100.00.
			Money total = getInvoiceTotal();
			if (getInvoice().getContact_2() != null) {
				total = total.add(getInvoice().amountOwingForPayer());
			}

			if (getInvoice().getContact_2() != null) {
				// The voucher helper is rebuilt from the current lines only when a payer exists.
				// Without one, the voucher payments it already holds are still subtracted below.
				voucherHelper.setInvoice(getInvoice());
				voucherHelper.clearInvoiceLines();
				voucherHelper.addInvoiceLines(getAllInvoiceLines());
				voucherHelper.processAgainstInvoices();
			}

			// deduct voucher values off the invoice total:
			for (PaymentIn p : voucherHelper.getVoucherPayments()) {
				total = total.subtract(p.getAmount());
			}

			// A negative result, for example when vouchers exceed the total, is clamped so the
			// payment is never below zero.
			if (total.compareTo(Money.ZERO) <= 0) {
				payment.setAmount(Money.ZERO);
			} else {
				payment.setAmount(total);
			}

		}
		// Fire events to notify the discounts panels about the changed invoice lines:
		fireEvent(new CustomValueChangeEvent(this, PREVIOUS_OWING));
		fireEvent(new CustomValueChangeEvent(this, QE_TOTAL));
		fireEvent(new CustomValueChangeEvent(this, "amount"));
		fireEvent(new CustomValueChangeEvent(this, "amount_negated"));

		// notification of discounts
		for (QEEnrolmentController c : enrolmentControllers) {
			// Each enrolment panel refreshes its applied fee, because discounts may depend on the
			// new totals.
			c.fireEvent(new CustomValueChangeEvent(c, "fee_aplied"));
		}
		fireEvent(new CustomValueChangeEvent(this, "type"));
		fireEvent(new CustomValueChangeEvent(this, PAYMENT_DESCRIPTION));
		processValidation();
	}

	/**
	 * Refreshes the invoice lines of all enrolments in the given class after its price changed.
	 * 
	 * @param cclass
	 */
	@SuppressWarnings("unchecked")
	public void updateInvoiceLinesAfterClassPriceChange(CourseClass cclass) {

		if (contactControllers == null || cclass == null) {
			return;
		}

		for (QEContactController cc : contactControllers) {

			if (cc.getChildControllers() != null) {

				for (ViewController vc : cc.getChildControllers()) {

					if (vc instanceof QEEnrolmentController) {
						Enrolment e = ((QEEnrolmentController) vc).getRecord();

						if (e.getCourseClass() != null && e.getCourseClass().equals(cclass)) {
							// The class fee ex GST replaces the price, while the line keeps its
							// own discount and tax rate.
							InvoiceUtil.fillInvoiceLine(e.getInvoiceLine(), cclass.getFeeExGst(), e.getInvoiceLine().getDiscountEachExTax(), e.getInvoiceLine().getTax_2().getRate(),cclass.getTaxAdjustment());
						}
					}
				}
			}
		}
	}

	/**
	 * Cancels the enrolments made to a class that is being deleted, directly through cancelEditRecord.
	 * 
	 * @param cclass
	 *            the class that will be deleted.
	 */
	@SuppressWarnings("unchecked")
	public void removeEnrolmentsAfterClassDeleted(CourseClass cclass) {

		if (contactControllers == null || cclass == null) {
			return;
		}

		for (QEContactController cc : contactControllers) {

			List<QEEnrolmentController> toDelete = new ArrayList<QEEnrolmentController>();

			for (QEEnrolmentController ec : getEnrolmentControllers()) {

				if (ec.getRecord().getCourseClass() != null && ec.getRecord().getCourseClass().equals(cclass)) {
					toDelete.add(ec);
					ec.cancelEditRecord(false);
				}
			}

			enrolmentControllers.removeAll(toDelete);
			cc.processValidation();
			cc.refreshCustomComponents();
		}
	}

	@Override
	public void select() {
		// After saving, the current view is left in place. Before that, the payment view shows
		// only while there is at least one contact.
		if (recordsSaved != true) {
			if (contactControllers != null && contactControllers.size() > 0) {
				getEditView().setEditView(paymentView);
			} else {
				getEditView().setEditView(null);
			}
		}
	}

	/**
	 * The default TwoViewController's control panel isn't used by QE.
	 */
	@Override
	protected void init() {
		// The list of view lines is created before the views are set up. getHighlightedLine and
		// getAllViewLines depend on it being non-null.
		allViewLines = new ArrayList<ViewLine>();
		setViewPanel(new QEView(this), "CONTROL_PANEL_NONE");
		super.init();

		fireEvent(new AccessRightsChangeEvent(this, "ok_button", 0));
	}

	/**
	 * Return a String to the TwoViewController super-class, which it can use to store preferences about the currently visible section of the GUI.
	 * 
	 * @return the preference identifier.
	 */
	@Override
	public String getPreferenceIdentifier() {
		return "quickEnrol";
	}

	/**
	 * Sets the frame title, showing the number of enrolments entered.
	 * 
	 * @param controller
	 *            ViewController for which the frame title should be set
	 */
	@Override
	public void setFrameTitle(ViewController controller) {
		if (hasFrame()) {
			int enrolmentsCount = this.getEnrolmentsCount();
			// This gives, for example, "Quick Enrol (1 enrolment)" and "Quick Enrol (3
			// enrolments)".
			getFrame().setTitle("Quick Enrol (" + enrolmentsCount + " enrolment" + (enrolmentsCount == 1 ? "" : "s") + ")");
		}
	}

	/**
	 * Checks whether the contact of the passed controller is also entered by another controller.
	 * 
	 * @param pContact
	 *            the record being inspected for duplication.
	 */
	public boolean contactEnteredTwice(QEContactController pContact) {

		if (contactControllers == null || contactControllers.size() <= 1) {
			return false;
		}

		for (QEContactController contr : contactControllers) {
			// Contacts are compared by identity. Two controllers that both have no contact also
			// count as entered twice.
			if (pContact != contr && contr.getContact() == pContact.getContact()) {
				return true;
			}
		}

		return false;
	}

	public void contactSelected(Contact contact, boolean prospectPayer) {
		// special case - deleting originally added contact:
		boolean oldContactStillOnList = false;

		if (contactControllers != null) {
			for (QEContactController tempContact : contactControllers) {
				if (contact == tempContact.getRecord()) {
					oldContactStillOnList = true;
				}
			}
		}
		// A prospective payer is applied when it is not among the entered contacts, or when no
		// payer is set yet.
		if (prospectPayer && (!oldContactStillOnList || getRecord().getContact_2() == null)) {

			setPayer(contact);
		}
	}

	private void setPayer(Contact newContact) {
		getRecord().setContact(newContact);
		if (payment != null) {
			payment.setPayer(newContact);
			// A missing or unsaved contact cannot have pending payments, so no query is run.
			// Otherwise the query excludes this window's payment.
			if (newContact == null || newContact.isNewRecord()) {
				payerHasNotProcessedPayments = false;
			} else {
				payerHasNotProcessedPayments = ContactUtil.hasNotProcessedPaymentsExcludePassedPaymentIn(getContext(), newContact, payment);
			}
		}

		// Tell the discount controllers that there is a new payer:
		if (contactControllers.size() > 1) {
			for (QEContactController qecc : contactControllers) {
				qecc.fireEvent(new CustomValueChangeEvent(this, "payer"));
			}
		}
		// update the totals and the discount controllers:
		propagateInvoiceLineChange();
	}

	private boolean hasValidContact(QEContactController aController) {
		// don't create an issue when the frame is destroyed / disposed:
		if (aController.hasRecord()) {
			Contact contact = aController.getContact();
			String fullName = contact.getName(false);

			// A name made only of whitespace does not count as a valid contact.
			return fullName != null && !"".equals(fullName = fullName.trim());
		}
		return false;
	}

	public List<Discount> getPromoCodes() {
		return promocodes;
	}

	@Override
	public QEViewLine getLineView() {
		return (QEViewLine) super.getLineView();
	}

	/**
	 * @return total across all contacts of invoice total excluding any previous debt for any payer.
	 */
	@SuppressWarnings("unchecked")
	private Money getInvoiceTotal() {
		Money result = Money.ZERO;
		if (contactControllers == null) {
			return result;
		}

		for (QEContactController cc : contactControllers) {

			if (cc.getChildControllers() != null) {

				for (ViewController vc : cc.getChildControllers()) {

					if (vc instanceof QEEnrolmentController) {
						Enrolment e = ((QEEnrolmentController) vc).getRecord();
						InvoiceLine il = e.getInvoiceLine();
						// This (and the code bit below) should deal with the
						// case of created, but not persisted invoiceLines
						if (il == null) {
							// A missing invoice line is created on the fly so the total can be
							// summed. This adds a new object to the context.
							il = (InvoiceLine) ((org.apache.cayenne.CayenneContext) vc.getContext()).newObject(InvoiceLine.class);

							e.setInvoiceLine(il);
							// the class may have been chosen before the line existed
							e.updateInvoiceLine();
						}
						// Each line adds its price including tax minus its discount including tax.
						// For example, 110.00 - 11.00 adds 99.00.
						result = result.add(il.getPriceTotalIncTax().subtract(il.getDiscountTotalIncTax()));
					}
					if (vc instanceof QEOtherChargeController) {
						InvoiceLine il = ((QEOtherChargeController) vc).getRecord();
						result = result.add(il.getPriceTotalIncTax().subtract((il.getDiscountTotalIncTax())));
					}
					if (vc instanceof QEVoucherController) {
						InvoiceLine il = ((QEVoucherController) vc).getRecord();
						result = result.add(il.getPriceTotalIncTax()).subtract(il.getDiscountTotalIncTax());
					}
				}
			}
		}
		return result;
	}

	@Override
	public Object getValueForKey(String key) {
		if (PAYMENT_DESCRIPTION.equals(key)) {
			// With no payment object, the description reads as credit card.
			if (payment == null) {
				return "Payment: Credit card";
			} else if (payment.getAmount().equals(Money.ZERO)) {
				return "Payment: None";
			} else if (payment.getType() == PaymentType.CASH) {
				return "Payment: Cash";
			} else if (payment.getType() == PaymentType.CHEQUE) {
				return "Payment: Cheque";
			} else if (payment.getType() == PaymentType.CREDIT_CARD) {
				return "Payment: Credit card";
			} else if (payment.getType() == PaymentType.OTHER) {
				return "Payment: Other";
			} else {
				return "Payment";
			}
		} else if ("customerReference".equals(key)) {
			return getRecord().getCustomerReference();
		} else if (PREVIOUS_OWING.equals(key)) {
			return getRecord().amountOwingForPayerWithoutThisInvoice();
		} else if (QE_TOTAL.equals(key)) {
			// This is the balance left after payment: line total, plus previous owing excluding
			// this invoice, minus the payment. For example, 120.00 + 30.00 - 100.00 shows 50.00.
			Money result = getInvoiceTotal();

			if (getInvoice().getContact_2() != null) {
				result = result.add(getInvoice().amountOwingForPayerWithoutThisInvoice());
			}

			if (payment != null) {
				result = result.subtract(payment.getAmount());
			}
			return result;
		} else if ("type".equals(key)) {
			return payment.getType();
		} else if ("amount".equals(key)) {
			return payment.getAmount();
		} else if ("amount_negated".equals(key)) {
			// negated payment amount, or null when no payment amount is entered
			if (!payment.getAmount().equals(Money.ZERO)) {
				return payment.getValueForKey(key);
			} else {
				return null;
			}
		} else if ("chequeBank".equals(key)) {
			return payment.getChequeBank();
		} else if ("chequeBranch".equals(key)) {
			return payment.getChequeBranch();
		} else if ("chequeDrawer".equals(key)) {
			return payment.getChequeDrawer();
		} else if (PAYMENT_ADDED_VOUCHERS.equals(key)) {
			return voucherHelper.getVouchers();
		}
		return super.getValueForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object value) {
		if ("amount".equals(key)) {
			if (payment != null) {
				payment.setAmount((Money) value);
				// Track this state, so we know if we need to overwrite
				// the amount when the payment amount has not been edited:
				paymentAmountTracksInvoiceTotal = payment.getAmount().equals(getRecord().amountOwingForPayer());
			}
			return;
		} else if ("customerReference".equals(key)) {
			getRecord().setCustomerReference((String) value);
			return;
		} else if ("type".equals(key)) {
			payment.setType((PaymentType) value);
			// notify this controller that it should update the title of it's
			// line view
			fireEvent(new CustomValueChangeEvent(this, PAYMENT_DESCRIPTION));
			// show the details panel matching the payment type
			if (payment.getType().equals(PaymentType.CREDIT_CARD)) {
				fireEvent(new AccessRightsChangeEvent(this, "cc_details_property", 4));
				fireEvent(new AccessRightsChangeEvent(this, "cheque_details_property", 0));
			} else if (payment.getType().equals(PaymentType.CHEQUE)) {
				fireEvent(new AccessRightsChangeEvent(this, "cc_details_property", 0));
				fireEvent(new AccessRightsChangeEvent(this, "cheque_details_property", 4));
			} else {
				fireEvent(new AccessRightsChangeEvent(this, "cc_details_property", 0));
				fireEvent(new AccessRightsChangeEvent(this, "cheque_details_property", 0));
			}
			return;
		}
		else if ("chequeBank".equals(key))
		{
			payment.setChequeBank((String)value);
			return;
		}
		else if ("chequeBranch".equals(key))
		{
			payment.setChequeBranch((String)value);
			return;
		}
		else if ("chequeDrawer".equals(key))
		{
			payment.setChequeDrawer((String)value);
			return;
		}
		// "contact" changes the payer and then also reaches super.setValueForKey. The keys above
		// return before super.
		if ("contact".equals(key)) {
			setPayer((Contact) value);
		}
		super.setValueForKey(key, value);
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() instanceof CustomComponent) {
			CustomComponent source = (CustomComponent) evt.getSource();
			// Once the confirmation controller exists, the OK button is handled by it alone.
			if ("ok_button".equals(source.getPropertyKey()) && confirmationController != null) {
				confirmationController.actionPerformed(evt);
				return;
			} else if (PAYMENT_ADD_VOUCHER_ACTION.equals(source.getPropertyKey())) {
				String voucherCode = (String) getValueForKey(PAYMENT_VOUCHER_CODE);
				// A blank code adds nothing, but totals are still recomputed and the field is
				// reset.
				if (StringUtils.trimToNull(voucherCode) != null) {
					// Vouchers are looked up by code together with the payer contact. An unmatched
					// code is not added, but the added-vouchers list is still shown.
					Voucher voucher = VoucherRedemptionHelper.getVoucherByCodeAndContact(getContext(), voucherCode, getPayerContactController().getContact());
					if (voucher != null) {
						voucherHelper.addVoucher(voucher);
					}
					// showing the added vouchers:
					fireEvent(new AccessRightsChangeEvent(this, PAYMENT_ADDED_VOUCHERS, 1));
				}
				// this will trigger the execution of the voucherHelper before the invoice get's saved - which will result in lower payments (due to the negative amount of the voucher being subtracted		
				propagateInvoiceLineChange();				
				// after the processing, reset the voucher code to null and refresh the GUI:
				setValueForKey(PAYMENT_VOUCHER_CODE, null);
				fireEvent(new CustomValueChangeEvent(this, PAYMENT_ADDED_VOUCHERS));					
				fireEvent(new CustomValueChangeEvent(this, PAYMENT_VOUCHER_CODE));
				
			}
		}
		super.actionPerformed(evt);
	}

	/**
	 * Must propagate the change of the payer to every discount panel....
	 */
	@Override
	public void valueChanged(CustomComponentInterface source, Object value) {
		Contact oldContact = null;

		if ("contact".equals(source.getPropertyKey())) {
			// The old payer is captured before super.valueChanged applies the new value.
			oldContact = getInvoice().getContact_2();
		}
		super.valueChanged(source, value);
		if ("amount".equals(source.getPropertyKey())) {
			fireEvent(new CustomValueChangeEvent(this, QE_TOTAL));
			fireEvent(new CustomValueChangeEvent(this, "amount_negated"));

		} else if ("contact".equals(source.getPropertyKey())) {

			// The invoice's contact was updated, make sure to only fire
			// an event if the contact really changed
			if (oldContact == null ? value != null : !oldContact.equals(value)) {
				// If the old payer was one of the Contact Controllers for this enrolment, remove the email enrolment label and the payment from that controller
				// and add them to the new contact, if it exists in this enrolment.
				if (contactControllers != null) {
					for (QEContactController cContr : contactControllers) {
						// without an old payer the payment leaves the panel that holds it
						if (oldContact != null ? oldContact.equals(cContr.getContact()) : cContr.hasPayment() && !value.equals(cContr.getContact())) {
							// The payment and the tax invoice wording move from the old payer's
							// panel to the new payer's panel.
							cContr.fireEvent(new CustomPropertyChangeEvent(this, "email_confirmation", "label_changed", "Email enrolment confirmation"));
							cContr.removePayment();
						} else if (((Contact) value).equals(cContr.getContact())) {
							cContr.fireEvent(new CustomPropertyChangeEvent(this, "email_confirmation", "label_changed",
									"Email enrolment confirmation and tax invoice"));
							cContr.addPayment(payment);
						}
					}
				}
				propagateInvoiceLineChange();
			}
		} else if (PROMO_CODE.equals(source.getPropertyKey())) {
			logger.debug("Promocode value changed");
			// The promo list is rebuilt from scratch on every change. Clearing the field therefore
			// removes all promo discounts.
			promocodes.clear();

			if (getValueForKey(PROMO_CODE) != null) {
				String promocode_string = (String) getValueForKey(PROMO_CODE);

				Pattern pattern = Pattern.compile(",");
				String[] elements = pattern.split(promocode_string);

				for (String element : elements) {
					// Each trimmed element is used as a case-insensitive LIKE pattern on the
					// discount code.
					Expression exp = ExpressionFactory.likeIgnoreCaseExp("code", element.trim());
					// A discount matches only while it is within its validity window. validFrom
					// must be before now or null, and validTo after now or null.
					exp = exp.andExp(ExpressionFactory.lessExp("validFrom", new Date()).orExp(ExpressionFactory.matchExp("validFrom", null)));
					exp = exp.andExp(ExpressionFactory.greaterExp("validTo", new Date()).orExp(ExpressionFactory.matchExp("validTo", null)));
					List<Discount> list = (List<Discount>) getContext().performQuery(new SelectQuery(Discount.class, exp));

					// All discounts matching one element are added, which raises the count
					// compared in performLocalValidation.
					if (list.size() > 0) {
						promocodes.addAll(list);
					}
				}
			}

			logger.debug("promocodes size : " + promocodes.size());

			// Update the discounts combo in every enrolment panel
			if (contactControllers != null) {
				for (QEContactController cContr : contactControllers) {
					if (cContr.getEnrolmentControllers() != null) {
						for (QEEnrolmentController eContr : cContr.getEnrolmentControllers()) {
							eContr.updateDiscounts();
						}
					}
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<String, ?> getChoicesForKey(String key) {
		if ("type".equals(key)) {
			return PaymentIn.getPaymentInTypes();
		} else if ("creditCardType".equals(key)) {
            return CommonPreferenceController.getCCAvailableTypes(PreferenceController.getController());
            
		} else if ("contact".equals(key)) {
			// only show the enrolled contacts
			return getMapOfContacts();
		} else {
			return super.getChoicesForKey(key);
		}
	}

	public Map<String, Contact> getMapOfContacts() {
		Hashtable<String, Contact> contactHashtable = new Hashtable<String, Contact>();
		if (contactControllers != null) {
			for (QEContactController aController : contactControllers) {
				if (aController.getContact() != null) {
					Contact contact = aController.getContact();
					// Contacts are keyed by name, so two contacts with the same name leave only
					// the last one as a choice.
					contactHashtable.put(contact.getName(false), contact);
				}
			}
		}
		return contactHashtable;
	}

	@Override
	public DefaultFormatter getFormatterForKey(String key) {
		if ("amount".equals(key) || "amount_negated".equals(key)
				|| "creditCardName".equals(key)) {
			return PersistentObject.getDefaultFormatterForKey(PaymentIn.class, key);
		} else if ("customerReference".equals(key)) {
			return PersistentObject.getDefaultFormatterForKey(Invoice.class, key);
		} else if (PROMO_CODE.equals(key)) {
			DefaultFormatter result = new ish.util.DefaultFormatter();
			result.setValueClass(String.class);
			result.setOverwriteMode(false);
			return result;
		} else if ("chequeBank".equals(key)) {
			return PersistentObject.getDefaultFormatterForKey(PaymentIn.class, key);
		} else if ("chequeBranch".equals(key)) {
			return PersistentObject.getDefaultFormatterForKey(PaymentIn.class, key);
		} else if ("chequeDrawer".equals(key)) {
			return PersistentObject.getDefaultFormatterForKey(PaymentIn.class, key);
		} else if (PAYMENT_VOUCHER_CODE.equals(key)) {
			DefaultFormatter formatter = new DefaultFormatter();
			formatter.setValueClass(String.class);
			formatter.setOverwriteMode(false);
			return formatter;
		} else {
			return super.getFormatterForKey(key);
		}
	}

	private void checkInvoiceLines(CayenneContext oc) {
		Iterator i;
		int count = 0;
		if (oc != null) {
			i = oc.uncommittedObjects().iterator();
			while (i.hasNext()) {
				Object po = i.next();

				if (po instanceof InvoiceLine) {
					InvoiceLine line = (InvoiceLine) po;

					if (StringUtils.isBlank(line.getTitle())) {
						throw new IllegalStateException("Failed to init invoiceLine title:" + line);
					}
					count++;
				}
			}
		}

		logger.debug("Invoice lines okay:" + count);
	}

	/**
	 * @return true if all objects were successfully saved.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean commitChanges(boolean disposeFrameAfterCommit, ProgressComponent progress) {

		// The payment object is created once per window and must still be new here. A re-save is
		// reported and logged, and the method then carries on.
		if (!payment.isNewRecord()) {
			getFrame().createModalDialog(
					"There seem to be a problem with saving the records, "
							+ "please report the bug to Examplesoft describing the conditions leading to it.");
			logger.error("Re-saving a payment in", new IllegalStateException("Re-saving a payment in"));
		}

		// This needs a payer on the invoice, because getContact_2() is dereferenced directly.
		getRecord().setBillToAddress(getRecord().getContact_2().getAddress());

		ArrayList<Enrolment> enrolments = new ArrayList<Enrolment>();
        boolean success;

		if (contactControllers != null) {

			for (QEContactController cc : contactControllers) {
				cc.setupTheContactRelationship();

				// Update the enrolments being saved:
				// Remove any affected waiting list entries:
				if (cc.getChildControllers() != null) {

					for (ViewController vc : cc.getChildControllers()) {

						if (vc instanceof QEEnrolmentController) {

							// At this point, inspect and complete the
							// record:
							QEEnrolmentController enrolmentController = (QEEnrolmentController) vc;
							enrolmentController.getRecord().updateInvoiceLineDescriptionData();
							// Each enrolment's invoice line is attached to this invoice only now,
							// at save time.
							enrolmentController.getRecord().getInvoiceLine().setInvoice(this.getInvoice());

							if (StringUtils.isBlank(enrolmentController.getRecord().getInvoiceLine().getTitle())) {
								throw new IllegalStateException("Failed to update invoiceLine title");
							}
							
							enrolments.add(enrolmentController.getRecord());

							if (cc.getRecord().getStudent() != null && cc.getRecord().getStudent().getWaitingLists().size() > 0) {
								ArrayList<WaitingList> waitingLists = new ArrayList<WaitingList>(cc.getRecord().getStudent().getWaitingLists());

								for (WaitingList waitingList : waitingLists) {
									// Only waiting list entries for the same course as this
									// enrolment are deleted. Entries for other courses stay.
									if (waitingList.getCourse().equals(enrolmentController.getRecord().getCourseClass().getCourse())) {
										// remove waiting list for this course by this payer.
										getContext().deleteObjects(waitingList);
									}
								}
							}
						} else if (vc instanceof QEOtherChargeController) {
							((QEOtherChargeController) vc).getRecord().setInvoice(this.getInvoice());
						} else if (vc instanceof QEVoucherController) {
							((QEVoucherController) vc).createVouchers();
							((QEVoucherController) vc).getRecord().setInvoice(this.getInvoice());
						}
					}
				}
			}
		}

		// Make sure the capacity attributes of each CourseClass that
		// might have been posted as a PrivateBooking is set to the
		// current enrolment count, to block later enrolments:
		// -----------------------------------------------------------
		if (privateBookingControllers != null) {
			for (QEPrivateBookingController pbc : privateBookingControllers) {
				CourseClass cclass = pbc.getRecord();
				// Setting both minimum and maximum places to the current enrolment count closes
				// the private class to later enrolments.
				cclass.setMinimumPlaces(cclass.getEnrolments().size());
				cclass.setMaximumPlaces(cclass.getEnrolments().size());
			}
		}

		// This throws before the commit if any uncommitted invoice line in the context still has a
		// blank title.
		checkInvoiceLines(getContext());
        
		Vector<PaymentLineInterface> paymentInLines = new Vector<PaymentLineInterface>();
		
		// allocate against all of the payer's invoices when there is a payment amount or payer credit,
		// otherwise only against this invoice:
		Contact payer = getInvoice().getContact_2();
		// A positive payment, or a payer with credit, is spread across all of the payer's
		// invoices. Otherwise the zero amount is allocated only against this invoice.
		if(payment.getAmount().isGreaterThan(Money.ZERO) || ContactUtil.hasCredit(payer))
			// now generate the payment lines
			InvoiceUtil.allocateMoneyToInvoices(payment.getAmount(),getInvoice().getContact_2().getInvoices(),payment,paymentInLines,true);
		else
			InvoiceUtil.allocateMoneyToInvoices(payment.getAmount(),Arrays.asList(getInvoice()),payment,paymentInLines,true);
		
		// A payment of exactly zero is saved as an internal payment, whatever type the user
		// picked.
		if (Money.ZERO.equals(payment.getAmount()))
			payment.setType(PaymentType.INTERNAL);

		// If allocation left this invoice without any payment line, a zero-amount line is still
		// created so the payment stays linked to the invoice. With no lines at all, the payment is
		// also turned into an internal one.
		if (((Invoice) getRecord()).getPaymentInLines().size() == 0) {

			if (paymentInLines.size() == 0)
				payment.setType(PaymentType.INTERNAL);

			PaymentInLine pinline = (PaymentInLine)InvoiceUtil.paymentLineForInvoiceAndPayment(payment, getRecord());
			pinline.setAmount(Money.ZERO);
		}
		success = false;

		try {
			// This is the first commit. If it fails or throws, nothing is known about what reached
			// the database, so the window is disposed and the user must check by hand.
			success = super.commitChanges(false, progress, false);
			logger.debug("context commited " + success);
		} catch (Exception e) {
			logger.warn("there was a problem when saving the enrolment.", e);
		}
		// If the 1st save actions fail, then we're doomed - and will leave the
		// user with a message that we're not able to verify if anything was
		// written to the database:
		if (!success) {
			progress.dispose();
			this.getFrame().createModalDialog(
					"There was an unexpected problem when saving the enrolment, the status of the enrolment and payment cannot be verified, please do it manually.", "Ok");
			this.dispose();
			return false;
		}

		Boolean postProcessingResult = Boolean.FALSE;

		// After the initial write of the records, just force an update on the status of the payment:
		// (the update's return value can be used to determine if the GUI can be closed or not).
		// -----------------------------------------------------------------------------------------------------

        recordsSaved = true;
		// recordsSaved is already true here, so propagateInvoiceLineChange returns at once and
		// select keeps the current view. Any edits fired while post-processing runs can therefore
		// no longer change the saved amount.
		disableGUIElementsAfterSave();
		try {
			progress.setText("Processing the enrolment");

			// refetch the payment object, so any change done during the
			// save is being passed over to PaymentPostProcessor:
			ObjectIdQuery q = new ObjectIdQuery(payment.getObjectId(), false, ObjectIdQuery.CACHE_REFRESH);
			// The payment is refetched with CACHE_REFRESH so the post-processor sees values
			// written during the commit.
			payment = (PaymentIn) Cayenne.objectForQuery(payment.getObjectContext(), q);
			// A non-null session id means card details are taken in the web browser. The status
			// becomes CARD_DETAILS_REQUIRED and is committed before post-processing.
			String sessionId = payment.getSessionId();
			// the card details are entered in the web browser
			if(sessionId != null)
			{
				if (progress != null) {
					progress.setText("Complete payment in web browser");
				}

				BrowserLaunch.openURL(String.format("https://payments.example/services/payment/%s", sessionId));
				payment.setStatus(PaymentStatus.CARD_DETAILS_REQUIRED);
				payment.setModifiedOn(new Date());
				success = super.commitChanges(false, progress);
				if (!success) {
					progress.dispose();
					this.getFrame().createModalDialog(
							"There was an unexpected problem when saving the enrolment, the status of the enrolment and payment cannot be verified, please do it manually.", "Ok");
					this.dispose();
					return false;
				}
				// refetch payment, so the status is up to date
				payment = (PaymentIn) Cayenne.objectForQuery(payment.getObjectContext(), q);
			} else {
				// The progress component is disposed here only when no browser step follows. The
				// browser branch keeps it open to show its text.
				progress.dispose();
			}
			logger.debug("starting the postprocessor");

			PaymentPostProcessor processor = new PaymentPostProcessor(this, payment, enrolments);

			postProcessingResult = processor.process();
			logger.debug("postprocessor result : " + postProcessingResult);

		} catch (Exception e) {
			// The context save will already have succeeded when
			// we get here. Anything left will have to be resolved
			// manually:
			logger.error("The postprocessing of the payment failed", e);
		}

		// The records were already commited to the db, so
		// transition this payment in object to the hollow state.
		if (!getPayment().isNewRecord()) {
			// The payment is already stored, so it is made hollow and its next access reloads it
			// from the database.
			getPayment().setPersistenceState(PersistenceState.HOLLOW);
		}

		// update the affected listControllers so we always work with up to date data:
		List<ListController<? extends PersistentObject>> controllers = new Vector<ListController<? extends PersistentObject>>();
		controllers.addAll(this.controllerManager().getListControllersOfType(ContactListController.class));
		controllers.addAll(this.controllerManager().getListControllersOfType(ClassListController.class));
		controllers.addAll(this.controllerManager().getListControllersOfType(EnrolmentListController.class));
		controllers.addAll(this.controllerManager().getListControllersOfType(TraineeshipClassListController.class));

		controllers.addAll(this.controllerManager().getListControllersOfType(InvoiceListController.class));
		controllers.addAll(this.controllerManager().getListControllersOfType(WaitingListListController.class));
		controllers.addAll(this.controllerManager().getListControllersOfType(PaymentInListController.class));
		controllers.addAll(this.controllerManager().getListControllersOfType(PaymentOutListController.class));
		for (ListController<? extends PersistentObject> lc : controllers) {
			lc.updateList();
		}

		// The exact processing chain must be guided by the result of the post-
		// processing:
		// ------------------------------------------------------------------
		if (Boolean.TRUE.equals(postProcessingResult) && (getPayment().isNewRecord() || PaymentStatus.isFinalState(getPayment().getStatus()))) {

			// The confirmation view appears only when post-processing returned true and the
			// payment is either still new or in a final state. Every other outcome disposes the
			// window.
			getInvoice().setPersistenceState(PersistenceState.HOLLOW);
			// recreate the new view of the enrolments, so we can now access the attachments.
			List<Enrolment> completedEnrolments = new ArrayList<Enrolment>();
			// Each enrolment is refetched after saving so the confirmation works with the stored
			// state.
			for (Enrolment e : enrolments) {
				ObjectIdQuery idQuery = new ObjectIdQuery(e.getObjectId(), false, ObjectIdQuery.CACHE_REFRESH);
				completedEnrolments.add((Enrolment) Cayenne.objectForQuery(payment.getContext(), idQuery));
			}
			confirmationController = new QEConfirmationController(this, getInvoice(), completedEnrolments);
			fireEvent(new AccessRightsChangeEvent(this, "ok_button", 4));
			fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_SAVE_PROPERTY", 0));
			// the controller is disposed in the action listener, after the confirmation controller has acted.
		} else {
			dispose();
		}
		// The method returns true even when the window was disposed, because the first commit
		// already succeeded.
		return true;

	}

	private void disableGUIElementsAfterSave() {
		fireEvent(new AccessRightsChangeEvent(this, "add_button", 0));
		setLineViewEnabled(false, true);
	}

	@Override
	public String getEntityName() {
		return "Quick enrol";
	}

	@Override
	public String getRecordDescription() {
		return "Quick enrol";
	}

	public void savePaymentQueued() {
		getFrame().removeSheet();

		// The queued status is committed and the window then closes; if the commit throws, the
		// user is told and the window stays open.
		payment.setStatus(PaymentStatus.QUEUED);
		try {
			getContext().commitChanges();
		} catch (Exception e) {
			logger.fatal("this exception is not recoverable", e);
			if (!controllerManager().isConnectionLost()) {
				showMessage("The queued payment could not be saved: " + e.getMessage());
			}
			return;
		}
		this.dispose();
	}

	public Invoice getInvoice() {
		return getRecord();
	}

	@SuppressWarnings("unchecked")
	@Override
	public ValidationResult performLocalValidation() {
		ValidationResult validationResult = super.performLocalValidation();
		if (payment != null) {
			payment.validateForSave(validationResult);
		}
		
		// If the user typed an invalid promocode, make sure we warn:
		if (getValueForKey(PROMO_CODE) != null && !getValueForKey(PROMO_CODE).equals("")) {

			String promocode_string = (String) getValueForKey(PROMO_CODE);
			Pattern pattern = Pattern.compile(",");
			String[] elements = pattern.split(promocode_string);

			// The number of comma-separated codes must equal the number of matching discounts.
			// "A,B" with only A valid gives 2 against 1 and fails. A single code matching two
			// discounts also fails. Trailing empty parts are dropped by split, so "A," counts as
			// one code.
			if (elements == null || elements.length != promocodes.size()) {
				validationResult.addFailure(ValidationFailure.validationFailure(this, PROMO_CODE, "The entered promotional code is not valid"));
			}
		}

		// Make sure that the user enrolled students somewhere:
		// ----------------------------------------------------------
		boolean hasEnrolmentsOrOtherCharges = false;
		if (getEnrolmentControllers() != null) {
contactControllers: {
					for (QEEnrolmentController controller: getEnrolmentControllers()) {

						// A controller counts only while its parent still lists it as a child.
						// Removed enrolment controllers can stay in enrolmentControllers, so
						// membership is checked here.
						if (controller.getParentController() != null && controller.getParentController().getChildControllers().contains(controller)) {

							hasEnrolmentsOrOtherCharges = true;
							break contactControllers;
						}
					}
				}
		}

		// Private bookings contain the enrolments, so accept the user doing
		// a private booking only
		// ---------------------------------------------------------------
privateBookingControllers: {
				if (!hasEnrolmentsOrOtherCharges && getPrivateBookingControllers() != null) {
					for (QEPrivateBookingController controller: getPrivateBookingControllers()) {
						if (controller.getParentController() != null && controller.getParentController().getChildControllers().contains(controller)) {
							hasEnrolmentsOrOtherCharges = true;
							break privateBookingControllers;
						}
					}
				}
			}

			// fallback check, in case the user added an
			// OtherCharge and did no enrolment or a private
			// booking for a client:
contactControllers: {
					if (!hasEnrolmentsOrOtherCharges && getContactControllers() != null) {
						for (QEContactController controller : getContactControllers()) {

							if (controller.getOtherChargeControllers() != null) {
								for (QEOtherChargeController otherCharge : controller.getOtherChargeControllers()) {

									if (otherCharge.getParentController() != null && otherCharge.getParentController().getChildControllers().contains(otherCharge)) {

										hasEnrolmentsOrOtherCharges = true;
										break contactControllers;
									}
								}
							}
							if (controller.getVoucherControllers() != null) {
								for (QEVoucherController voucher : controller.getVoucherControllers()) {

									if (voucher.getParentController() != null && voucher.getParentController().getChildControllers().contains(voucher)) {

										hasEnrolmentsOrOtherCharges = true;
										break contactControllers;
									}
								}
							}
						}
					}
				}

		if (!hasEnrolmentsOrOtherCharges) {

			validationResult.addFailure(ValidationFailure.validationFailure(this, PAYMENT_DESCRIPTION, "At least one enrolment, private booking or other charge should be added"));
		}

		// payerHasNotProcessedPayments is a flag set only if the payer has an unprocessed payment.
		if (payerHasNotProcessedPayments) {
			ValidationFailure vf = ValidationFailure.validationFailure(this, PAYMENT_DESCRIPTION, "This payer already has a payment being processed by the system and you cannot continue with this payment. "
					+ "Please wait 15 minutes and try again, or select a different payer.");
			validationResult.addFailure(vf);

			// show the validation message in the payment validation label:
			setValueForKey(PAYMENT_VALIDATION_MESSAGE, vf.getDescription());
		} else {
			// clear the text where the last validation message is displayed.
			setValueForKey(PAYMENT_VALIDATION_MESSAGE, null);
		}

		// The message label refreshes on every validation, so a cleared message also disappears.
		fireEvent(new CustomValueChangeEvent(this, PAYMENT_VALIDATION_MESSAGE));
		return validationResult;
	}

	@Override
	public QEView getEditView() {
		return (QEView) super.getEditView();
	}

	/**
	 * @return the QEContactController for which the payment was entered. As the user can pick and choose who is the payer for multiple contacts, each one having a payment set assigned to it, we return the "first" QEContactController with a payment.
	 */
	public QEContactController getPayerContactController() {
		// This returns the first contact holding the payment, or null when there is none.
		if (contactControllers != null) {
			for (QEContactController controller : contactControllers) {
				if (controller.hasPayment()) {
					return controller;
				}
			}
		}
		return null;
	}

	public PaymentIn getPayment() {
		return payment;
	}

	public List<Contact> getEnteredContacts() {
		ArrayList<Contact> list = new ArrayList<Contact>();
		for (QEContactController contr : contactControllers) {
			if (contr.getRecord() != null) {
				list.add(contr.getRecord());
			}
		}
		return list;
	}

	/**
	 * Returns the list of QEPrivateBookingControllers.
	 * 
	 * @return the private booking controllers
	 */
	public List<QEPrivateBookingController> getPrivateBookingControllers() {
		return privateBookingControllers;
	}

	/**
	 * This method is called by the QEPrivateBookingController for every private booking we create. It will then append the private enrolments we have done to the enrolment controllers, so we can continue with the procedure of adding an email confirmation and the pricing.
	 * 
	 * @param record
	 *            <code>CourseClass</code>
	 */
	@SuppressWarnings("unchecked")
	public void addEnrolmentsForPrivateBooking(CourseClass record) {
		for (QEContactController cc : contactControllers) {

			QEEnrolmentController enrolmentController = null;

			for (QEEnrolmentController ec : cc.getEnrolmentControllers()) {
				CourseClass courseClass = ec.getEnrolment().getCourseClass();
				// This reuses the contact's enrolment already on this class, or the first one with
				// no class yet. Only when neither exists is a new enrolment added.
				if (record.equals(courseClass) || courseClass == null) {
					enrolmentController = ec;
					break;
				}
			}
			if (enrolmentController == null) {

				enrolmentController = cc.addEnrolment();
				enrolmentControllers.add(enrolmentController);
			}
			enrolmentController.setValueForKey("seleced_course", record.getCourse());
			enrolmentController.selectClass(record, this);

			// Refresh the GUI.
			enrolmentController.update();
			enrolmentController.processValidation();
			enrolmentController.refreshCustomComponents();
		}
	}

	@Override
	public void postValidationDelegate() {
		super.postValidationDelegate();
		// Keep the save control hidden once the enrolments
		// were processed:
		// ---------------------------------------------------------
		if (confirmationController != null) {
			// Once the confirmation stage is reached, the save control stays hidden after each
			// validation.
			fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_SAVE_PROPERTY", 0));
		}
	}

	/**
	 * @return A count on all enrolments entered into this form.
	 */
	public int getEnrolmentsCount() {
		int count = 0;

		if (getContactControllers() != null) {

			for (QEContactController controller : getContactControllers()) {

				if (controller.getEnrolmentControllers() != null) {
					// The count covers enrolment panels under each contact, including ones without
					// a class.
					count += controller.getEnrolmentControllers().size();
				}
			}
		}

		return count;
	}

	// invoice lines used for the voucher calculations
	private List<InvoiceLine> getAllInvoiceLines() {
		List<InvoiceLine> invoiceLines = new ArrayList<InvoiceLine>();

		if (contactControllers != null) {
			for (QEContactController cc : contactControllers) {
				if (cc.getChildControllers() != null) {
					for (ViewController vc : cc.getChildControllers()) {

						if (vc instanceof QEEnrolmentController) {
							Enrolment e = ((QEEnrolmentController) vc).getRecord();
							// Enrolments without a class are left out of the voucher calculation,
							// and voucher lines are never added here.
							if (e.getCourseClass() != null)
								invoiceLines.add(e.getInvoiceLine());
						} else if (vc instanceof QEOtherChargeController) {
							invoiceLines.add(((QEOtherChargeController) vc).getRecord());
						}
					}
				}

			}
		}
		return invoiceLines;
	}

	@Override
	public boolean cancelEditRecord(boolean showDialog) {
		// Voucher changes are discarded before the records themselves are cancelled.
		voucherHelper.discardChanges();
		return super.cancelEditRecord(showDialog);
	}

	protected ViewLine getHighlightedLine() {
		// This returns the first highlighted line, or null when none is highlighted.
		for (ViewLine p : allViewLines)
			if (p.getIsHighlighted())
				return p;
		return null;
	}

	public List<ViewLine> getAllViewLines() {
		return allViewLines;
	}
}
