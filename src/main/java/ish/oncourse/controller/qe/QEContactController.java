/*
 * Manages one contact row of the QE screen. The row's Contact may be null until one is picked or
 * created through the this_object lookup. Child controllers for enrolments, other charges or
 * memberships, and vouchers are kept as children, and their line views are nested under this row's
 * line view. setRecord is the hub when the contact changes: it re-points enrolment students and
 * membership contacts, asks the parent QEController to recompute invoice lines, then refreshes
 * field access through AccessRightsChangeEvents. hasPayment records whether the parent's payment
 * is attached here, and drag-and-drop moves enrolments, charges, private bookings and the payer
 * between rows.
 */
package ish.oncourse.controller.qe;

import ish.common.types.ProductType;
import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.ContactRelation;
import ish.oncourse.cayenne.ContactRelationType;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.cayenne.Membership;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.ProductItem;
import ish.oncourse.cayenne.Student;
import ish.oncourse.cayenne.StudentConcession;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.entity.ContactEditController;
import ish.oncourse.controller.entity.MessageEditController;
import ish.oncourse.util.ContactUtil;
import ish.oncourse.view.qe.QEContact;
import ish.oncourse.view.qe.QEContactLine;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.CustomComponent;
import ish.view.components.CustomComponentInterface;
import ish.view.components.SubrecordList;
import ish.view.components.clairvoyance.ClairvoyanceField;
import ish.view.components.clairvoyance.ClairvoyanceNewObjectPlaceholder;

import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.text.DefaultFormatter;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.log4j.Logger;

public class QEContactController extends TwoViewController<Contact> {
	
	private static final Logger logger = Logger.getLogger(QEContactController.class);

	/**
	 * Read only by getExpressionForKey: a lastName search is narrowed by the typed first name only
	 * when this is non-empty.
	 */
	private String stringFirstName; 

	/**
	 * Set by setRecord to whether a record is now present; updateGUI reads it to swap access
	 * values between the name fields and the this_object lookup.
	 */
	boolean clairDisabled = false;

	/**
	 * Keys in this controller's value store and the view property names used in fired events; the
	 * constructor seeds email as TRUE and print as FALSE.
	 */
	public static final String EMAIL_CONFIRMATION = "email_confirmation";

	public static final String PRINT_CONFIRMATION = "print_confirmation";

	public static final String EMAIL_CONFIRMATION_ICON = "email_confirmation_icon";

	public static final String PRINT_CONFIRMATION_ICON = "print_confirmation_icon";

	/**
	 * Its stored value has the form name+'+'+hash, built by getChoicesForKey and split again by
	 * setupTheContactRelationship.
	 */
	public static final String CONTACT_RELATION_PROXY = "contact_relation_proxy";

	public static final String PAYER_NAME_PROP = "payer";

	public static final String QUICK_RELATIONSHIP_PANEL = "quick_relation_panel";
	
	public static final String FINANCIAL_ITEMS = "financial_items";

	/**
	 * Toggled only by addPayment and removePayment, and passed to the parent's contactSelected
	 * whenever a contact is chosen in the lookup.
	 */
	private boolean hasPayment = false;
	
	/**
	 * A local flag used only while no record is set: the isCompany action toggles it, and
	 * valueChanged reads it when a placeholder creates a new Contact. It is separate from the
	 * record's own isCompany value.
	 */
	private boolean isCompany = false;

	public QEContactController(ViewController parent, CayenneContext context, Contact record)
			throws IllegalStateException, NullPointerException {
		super(parent, context, record, false);
		setValueForKey(EMAIL_CONFIRMATION,Boolean.TRUE);
		setValueForKey(PRINT_CONFIRMATION,Boolean.FALSE);
		// init runs only after both confirmation defaults are stored, so the events fired next
		// reach the views that init builds.
		super.init();
		// Clears the messages list's add-record action; setRecord later sets it to
		// CREATE_MESSAGE_ACTION once a non-null contact is assigned.
		fireEvent(new CustomPropertyChangeEvent(this, "messages",
				"ADD_RECORD_ACTION_PROP", ""));
		// Pushes the seeded confirmation flags to the views, then derives the matching checkbox
		// and icon access from them.
		fireEvent(new CustomValueChangeEvent(this,"email_confirmation"));
		fireEvent(new CustomValueChangeEvent(this,"print_confirmation"));
		updateEmailIcon();
		updatePrintIcon();
	}

	/**
	 * @see ish.oncourse.controller.EditController#getParentController()
	 */
	@Override
	public QEController getParentController() {
		// Narrows the return type; a parent of another type makes this throw ClassCastException.
		return (QEController) super.getParentController();
	}

	public boolean hasPayment() {
		return this.hasPayment;
	}

	/**
	 * Links the payment to the contact's paymentsIn only when a contact is set. It always nests
	 * the parent controller's line view under this row and relabels both confirmation options to
	 * mention the tax invoice.
	 */
	public void addPayment(PaymentIn payment) {
		if(getContact() != null) {
			getContact().addToPaymentsIn(payment);
		}
		getLineView().addChildLine(getParentController().getLineView());
		this.hasPayment = true;
		fireEvent(new CustomPropertyChangeEvent(this, EMAIL_CONFIRMATION,
				"label_changed", "Email enrolment confirmation and tax invoice"));
		fireEvent(new CustomPropertyChangeEvent(this, PRINT_CONFIRMATION,
				"label_changed", "Print enrolment confirmation and tax invoice"));
		// The relationship panel gets 0 here, and removePayment gives it 4 to switch it back.
		fireEvent(new AccessRightsChangeEvent(this,QUICK_RELATIONSHIP_PANEL,0));
	}

	/**
	 * Undoes addPayment's line nesting, flag and labels; the contact's paymentsIn is left as it
	 * is.
	 */
	public void removePayment() {
		getLineView().removeChildLine(getParentController().getLineView());
		this.hasPayment = false;
		fireEvent(new CustomPropertyChangeEvent(this, EMAIL_CONFIRMATION,
				"label_changed", "Email enrolment confirmation"));
		fireEvent(new CustomPropertyChangeEvent(this, PRINT_CONFIRMATION,
				"label_changed", "Print enrolment confirmation"));
		fireEvent(new AccessRightsChangeEvent(this,QUICK_RELATIONSHIP_PANEL,4));
	}

	public void refreshValidation() {
		// Re-runs validation on the children only, not on this controller; a null child list is
		// skipped.
		if (getChildControllers() != null) {
			for (ViewController cContr : getChildControllers()) {
				cContr.processValidation();
			}
		}
	}

	/**
	 * Creates the Enrolment in the shared context. For a non-company contact the contact is first
	 * flagged as a student so that getStudent can supply the enrolment's student. With no contact,
	 * or with a company, the enrolment has no student until setRecord or a drop assigns one.
	 */
	public QEEnrolmentController addEnrolment() {
		Enrolment enrolment = ((org.apache.cayenne.CayenneContext) getContext())
				.newObject(Enrolment.class);
		if (getContact() != null && !getContact().getIsCompany()) {
			if (!getContact().getIsStudent()) {
				getContact().setIsStudent(true);
			}
			enrolment.setStudent(getContact().getStudent());
		}
		QEEnrolmentController eController = new QEEnrolmentController(this, getContext(), enrolment);
		// The parent's enrolment list is updated and invoice lines are recomputed before the child
		// is attached to this controller and its line view.
		getParentController().getEnrolmentControllers().add(eController);
		getParentController().propagateInvoiceLineChange();
		addEnrolment(eController);
		return eController;
	}

	/**
	 * Attaches an existing enrolment controller and nests its line. drop also uses this for
	 * controllers moved from another row, and updateDiscounts runs only once this row is the
	 * parent.
	 */
	private void addEnrolment(QEEnrolmentController eController) {
		this.addChild(eController);
		getLineView().addChildLine(eController.getLineView());
		eController.updateDiscounts();
	}

	/**
	 * Gives the charge controller a null product type, while addMembership passes
	 * ProductType.MEMBERSHIP for the same kind of blank InvoiceLine.
	 */
	public QEOtherChargeController addOtherCharge() {
		InvoiceLine invoiceLine = ((org.apache.cayenne.CayenneContext) getContext())
				.newObject(InvoiceLine.class);
		QEOtherChargeController ocController = new QEOtherChargeController(this, getContext(), invoiceLine, null);
		addOtherCharge(ocController);
		return ocController;
	}

	public QEOtherChargeController addMembership() {
		InvoiceLine invoiceLine = ((org.apache.cayenne.CayenneContext) getContext())
				.newObject(InvoiceLine.class);
		QEOtherChargeController ocController = new QEOtherChargeController(this, getContext(), invoiceLine, ProductType.MEMBERSHIP);
		addOtherCharge(ocController);
		return ocController;
	}
	
	public QEVoucherController addVoucher() {
		InvoiceLine invoiceLine = ((org.apache.cayenne.CayenneContext) getContext())
				.newObject(InvoiceLine.class);
		QEVoucherController voucherController = new QEVoucherController(this, getContext(), invoiceLine);
		addVoucher(voucherController);
		return voucherController;
	}

	/**
	 * Neither this nor addVoucher recomputes invoice lines; drop calls propagateInvoiceLineChange
	 * itself after moving a charge here.
	 */
	public void addOtherCharge(QEOtherChargeController ocController) {
		this.addChild(ocController);
		getLineView().addChildLine(ocController.getLineView());
	}
	
	public void addVoucher(QEVoucherController voucherController) {
		this.addChild(voucherController);
		getLineView().addChildLine(voucherController.getLineView());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ish.oncourse.controller.ViewController#removeChild(ish.oncourse.controller.ViewController)
	 */
	@Override
	public void removeChild(ViewController c) {
		// Only TwoViewController children have a line view to unhook. Invoice lines are recomputed
		// on the parent after any child is removed, including when drop moves a child away.
		if (c instanceof TwoViewController) {
			getLineView().removeChildLine(((TwoViewController<?>) c).getLineView());
		}
		super.removeChild(c);
		getParentController().propagateInvoiceLineChange();
	}

	/**
	 * @see ish.oncourse.controller.qe.TwoViewController#init()
	 */
	@Override
	public void init() {
		// The line view is given the parent's list of all view lines.
		setViewPanel(new QEContact(this), "CONTROL_PANEL_NONE");
		setLineView(new QEContactLine(this, getParentController()
				.getAllViewLines()));
		// The name fields start at 0, the same value updateGUI gives them while clairDisabled is
		// false.
		fireEvent(new AccessRightsChangeEvent(this, "firstName", 0));
		fireEvent(new AccessRightsChangeEvent(this, "lastName", 0));
	}

	/**
	 * @see ish.oncourse.controller.qe.TwoViewController#select()
	 */
	@Override
	public void select() {
		// Shows this row's edit view in the parent's shared edit area.
		getParentController().getEditView().setEditView(getEditView());
	}

	/**
	 * Update the enabled-ness of the contact components and the discount combos of the
	 * enrolment rows.
	 */
	protected void updateGUI() {
		try {
			// Each role flag is false when no contact is set, so an empty row has its student,
			// company and tutor sections switched off.
			final boolean isCompany = getContact() != null && getContact().getIsCompany();
			final boolean isStudent = getContact() != null && getContact().getIsStudent();
			final boolean isTutor = getContact() != null && getContact().getIsTutor();

			enableStudentEntry(isStudent);
			enableCompanyEntry(isCompany);
			enableTutorEntry(isTutor);

			// With a record set, the name fields get 4 and the lookup gets 0, except that
			// firstName stays at 0 for a company. With no record these values are swapped.
			if (clairDisabled) {
				fireEvent(new AccessRightsChangeEvent(this, "firstName", isCompany ? 0 : 4));

				fireEvent(new AccessRightsChangeEvent(this, "lastName", 4));

				fireEvent(new AccessRightsChangeEvent(this, "this_object", 0));
			} else {
				fireEvent(new AccessRightsChangeEvent(this, "firstName", 0));

				fireEvent(new AccessRightsChangeEvent(this, "lastName", 0));

				fireEvent(new AccessRightsChangeEvent(this, "this_object", 4));
			}

			// A role checkbox gets 1 when the contact reports that the role can't be removed;
			// nothing here gives it another value when it can.
			if(getContact() != null && !getContact().canRemoveStudentRole()){
                fireEvent(new AccessRightsChangeEvent(this, "isStudent", 1));
			}
			
			if(getContact() != null && !getContact().canRemoveTutorRole()){
                fireEvent(new AccessRightsChangeEvent(this, "isTutor", 1));
			}

			// Discount choices depend on the contact, so each enrolment's combo is rebuilt.
			if (getEnrolmentControllers() != null) {
				for (QEEnrolmentController eContr : getEnrolmentControllers()) {
					eContr.updateDiscountCombo();
				}
			}

			processValidation();

		} catch (Exception e) {
			// Any failure is logged at warn level and swallowed, so callers such as setRecord
			// still go on to update the icons.
			logger.warn("updating contact gui failed", e);
		}
	}

	public Contact getContact() {
		// May be null, because allowNullRecord permits an empty row.
		return (Contact) super.getRecord();
	}

	/** A contact line starts empty (QEController.addContact(null)) until a contact is found or created. */
	@Override
	public boolean allowNullRecord() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ish.oncourse.controller.ViewController#getEntityName()
	 */
	@Override
	public String getEntityName() {
		return "Student";
	}

	/**
	 * @see ish.oncourse.controller.ViewController#getValueForKey(java.lang.String)
	 */
	@Override
	public Object getValueForKey(String key) {
		// Answers a few synthetic keys before delegating. full_name gets a prompt only while the
		// row is empty, and otherwise falls through to super.
		if ("full_name".equals(key)) {
			if(getContact() == null) {
				return "Enter contact...";
			}
		}
		// Builds "(" + name + ")" from the parent record's contact_2, or returns an empty string
		// when the parent, its record or contact_2 is null.
		if (PAYER_NAME_PROP.equals(key)) {
			if (getParentController() != null
					&& getParentController().getRecord() != null
					&& getParentController().getRecord().getContact_2() != null) {
				return "("
						+ getParentController().getRecord().getContact_2()
								.getName(false) + ")";
			}
			return "";
		}
		
		if (FINANCIAL_ITEMS.equals(key)) {
			// New, unsaved contacts get an empty list instead of being passed to ContactUtil.
			if(getContact() != null && !getContact().isNewRecord()) {
				return ContactUtil.getFinancialItems(getContact());
			} else {
				return Collections.EMPTY_LIST;
			}
		}
		

		// While no contact is chosen, the delivery fields show placeholder labels in place of
		// values.
		if (hasRecord() == false) {
			if ("delivery_email".equals(key)) {
				return "Email";
			}
			if ("delivery_sms".equals(key)) {
				return "Mobile Phone";
			}
			if ("delivery_post".equals(key)) {
				return "Address";
			}
		}
		return super.getValueForKey(key);
	}

	@Override
	public Expression getExpressionForKey(String key) {
        // A firstName lookup is filtered by a case-insensitive like on the entered last name when
        // that is non-empty; otherwise it falls to super.
        if ("firstName".equals(key)) {
			String lastName = (String) getValueForKey("lastName");
			if (lastName != null && lastName.length() > 0) {
				return ExpressionFactory.likeIgnoreCaseExp("lastName", lastName);
			}
        } else if ("lastName".equals(key)) {
        	// A lastName lookup is filtered by first name only when stringFirstName is non-empty.
        	// In every other case it returns null and never reaches super.
        	if (stringFirstName != null && stringFirstName.length() > 0) {
        		String firstName = (String) getValueForKey("firstName");
        		if (firstName != null && firstName.length() > 0) {
        			return ExpressionFactory.likeIgnoreCaseExp("firstName", firstName);
        		}
        	}
        	return null;
        }
		return super.getExpressionForKey(key);
	}

	/**
	 * @see ish.oncourse.controller.EditController#getRecordDescription()
	 */
	@Override
	public String getRecordDescription() {
		// Requires a contact: with an empty row getContact is null, and this throws
		// NullPointerException.
		return getContact().getName(false);
	}

	/**
	 * @see ish.oncourse.controller.EditController#setRecord(ish.oncourse.cayenne.PersistentObjectI,
	 *      boolean)
	 */
	@Override
	public void setRecord(PersistentObjectI newRecord, boolean refresh) {

		logger.info("setting record : " + newRecord);
		// The previous contact is captured before super replaces it, so that its unsaved Student
		// can be cleaned up afterwards.
		Contact oldContact = getContact();
		
		super.setRecord(newRecord, refresh);
		// Role sections are refreshed straight after the swap; updateGUI at the end repeats this
		// together with the access rights.
		enableCompanyEntry(getContact() != null && getContact().getIsCompany());
		enableStudentEntry(getContact() != null && getContact().getIsStudent());
		enableTutorEntry(getContact() != null && getContact().getIsTutor());

		if (oldContact != null) {
			Student oldStudent = oldContact.getStudent();
			
			logger.debug("oldContact:" + oldContact);
			logger.debug("oldStudent:" + oldStudent);
			
			// Cleanup runs only when the contact actually changes and the old student is still
			// unsaved. The student's relationships are nullified. If the old contact is also new,
			// the student is deleted; if not, the saved contact is only unflagged as a student.
			if(oldContact != getContact()) {
				if (oldStudent != null && oldStudent.isNewRecord()) {
					//purge the orphan student 
					oldStudent.nullifyRelationships();
					if (oldContact.isNewRecord()) {
						getContext().deleteObjects(new Student[] { oldStudent });
					} else {
						oldContact.setIsStudent(false); 
					}
				}
			}
		}

		// A null record clears the message add action; a real contact enables
		// CREATE_MESSAGE_ACTION, which propertyChange handles.
		if (newRecord == null) {
			fireEvent(new CustomPropertyChangeEvent(this, "messages", "ADD_RECORD_ACTION_PROP", ""));
		} else {
			fireEvent(new CustomPropertyChangeEvent(this, "messages", "ADD_RECORD_ACTION_PROP", ContactEditController.CREATE_MESSAGE_ACTION));
		}
		logger.info("applying enrolments to new contact");
		// The list is a fresh copy, so the parent's removals don't disturb the loop. A company
		// contact makes the parent drop all of this row's enrolments, and this call repeats on
		// each pass. A person becomes a student if needed, and each enrolment gets that student.
		// With a null contact, enrolments keep their old student.
		List<QEEnrolmentController> list = getEnrolmentControllers();
		for (QEEnrolmentController eContr : list) {
			if (getContact() == null )
				continue;
			if (getContact().getIsCompany()) {
				getParentController().removeAllEnrolmentsForContact(this);
			} else {
				if (getContact() != null && !getContact().getIsStudent() && !getContact().getIsCompany()) {
					getContact().setIsStudent(true);
				}
				eContr.getRecord().setStudent(getRecord().getStudent());
			}
		}
		// Only Membership product items follow the new contact; charges with no product item or
		// with another item type are skipped.
		for (QEOtherChargeController oContr : getOtherChargeControllers()) {
			if (getContact() == null || oContr.getProductItem() == null || !(oContr.getProductItem() instanceof Membership)) {
				continue;
			}
			((Membership) oContr.getProductItem()).setContact(getContact());
		}

		logger.info("applying changes to invoise/payment");

		// Recomputed after students and memberships are reassigned, so the invoice lines reflect
		// the new contact.
		getParentController().propagateInvoiceLineChange();

		// Set after the child updates and before updateGUI, which reads it.
		clairDisabled = newRecord != null;

		logger.info("updating gui");
		updateGUI();
		updateEmailIcon();
		updatePrintIcon();
		logger.info("setRecord completed : " + getRecord());
	}

	/**
	 * @see ish.oncourse.controller.EditController#getChoicesForKey(java.lang.String)
	 */
	@Override
	public Map<String, ?> getChoicesForKey(String key) {
		// Each relation type adds two entries, its to-name and its from-name, each mapped to
		// name+'+'+hash. Example: a type with hash h, to-name A and from-name B gives A→"A+h" and
		// B→"B+h". Insertion order is kept, and a later type with the same display name overwrites
		// the earlier entry.
		if (CONTACT_RELATION_PROXY.equals(key)) {
			Map<String, String> result = new LinkedHashMap<String, String>();
			List<ContactRelationType> list = ContactRelationType.getRelationshipTypes();
			for (ContactRelationType type : list) {
				result.put(type.getToContactName(), type.getToContactName()
						+ "+" + type.hash());
				result.put(type.getFromContactName(), type.getFromContactName()
						+ "+" + type.hash());
			}
			return result;
		}
		return super.getChoicesForKey(key);
	}

	/**
	 * @see ish.oncourse.controller.ViewController#setValueForKey(java.lang.String,
	 *      java.lang.Object)
	 */
	@Override
	public void setValueForKey(String key, Object value) {
		// Choosing a Contact through this_object replaces the record through setRecord, and the
		// value is then also stored by super.
		if ("this_object".equals(key) && value instanceof Contact) {
			setRecord((Contact) value);
		}
		super.setValueForKey(key, value);
	}

	@Override
	public boolean cancelEditRecord(boolean showDialog) {
		// For a new contact, its enrolments are unlinked from the student, and then both the
		// student and the contact are deleted from the context.
		if(getRecord() != null) {
			if(getRecord().isNewRecord()) {
				Student student = getContact().getStudent();
				if(getContact().getIsStudent()) {
					removeEnrolmentsFromStudent(student);
				}
				if (student != null) {
					getContext().deleteObjects(new Student[] { student }); //force nullify of the relationships.
				}
				getContext().deleteObjects(new Contact[] { getContact() }); 			 
			} else {
				
				// For a saved contact, only a student created in this session is removed. The
				// contact is then made HOLLOW so that Cayenne refetches it instead of keeping the
				// edits.
				if(getRecord().getStudent() != null && getRecord().getStudent().isNewRecord()) {
					Student student = getContact().getStudent();
					removeEnrolmentsFromStudent(student);
					getContext().deleteObjects(new Student[] { student }); //force nullify of the relationships.
				}
				getRecord().setPersistenceState(PersistenceState.HOLLOW); //force Cayenne to revert the object.
			}
		}
		
		// The children are copied before iterating, so the loop is unaffected if cancelling a
		// child changes the child list; dispose follows for this row.
		if (getChildControllers() != null) {
			ArrayList<ViewController> childsToDispose = new ArrayList<ViewController>(
					getChildControllers());
			for (ViewController vc : childsToDispose) {
				if (vc instanceof EditController) {
					((EditController) vc).cancelEditRecord(showDialog);
				}
			}
		}
		dispose();
		return true;
	}

	/**
	 * Detaches every enrolment from the student so the student can be deleted without taking them
	 * along.
	 */
	private void removeEnrolmentsFromStudent(Student student) {
		for (Enrolment e : student.getEnrolments()) {
			student.removeFromEnrolments(e);
		}
	}
	

	@Override
	public DefaultFormatter getFormatterForKey(String key) {
		// student.yearSchoolCompleted gets a plain DefaultFormatter; every other key uses
		// Contact's default formatter for that key.
		if ("student.yearSchoolCompleted"
		.equals(key)) {
			return new DefaultFormatter();
		}
		return PersistentObject.getDefaultFormatterForKey(Contact.class, key);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {

		// The whole block is skipped while the row has no record.
		if (evt != null && this.getRecord() != null) {

			if (evt.getSource() instanceof SubrecordList && !ContactEditController.CREATE_MESSAGE_ACTION.equals(evt.getPropertyName())) {

				// new student concession
				@SuppressWarnings("unchecked")
				SubrecordList<PersistentObject> sourceList = (SubrecordList<PersistentObject>) evt.getSource();
				// A StudentConcession editor is opened only when the contact's student is still
				// unsaved, and only for that subrecord list.
				if ("ADD_RECORD_ACTION".equals(evt.getPropertyName())
						&& sourceList.getObjectClass() == StudentConcession.class
						&& getRecord().getStudent().isNewRecord()) {

					controllerManager().addController(
							ControllerFactory.createEditController(
									StudentConcession.class, this, true,
									getContext(), false));
				}
			} else if (ContactEditController.CREATE_MESSAGE_ACTION.equals(evt.getPropertyName())) {

				// create new message
				new MessageEditController(null,
						ContextManager.getNewDedicatedContext(), Arrays
								.asList(this.getRecord()));
			} else {
				super.propertyChange(evt);
			}
		}
		
		// Runs whether or not a record is set: removing concessions changes discount eligibility,
		// so every enrolment's combo is rebuilt.
		if (evt.getSource() instanceof SubrecordList 
				&& ((SubrecordList<?>) evt.getSource()).getObjectClass() == StudentConcession.class
				&& "REMOVE_RECORDS_ACTION".equals(evt.getPropertyName())) {
			for (QEEnrolmentController ec : getEnrolmentControllers()) {
				ec.updateDiscountCombo();
			}
		}
	}

	/**
	 * @see ish.oncourse.controller.EditController#valueChanged(ish.view.components.CustomComponentInterface,
	 *      java.lang.Object)
	 */
	@Override
	public void valueChanged(CustomComponentInterface source, Object value) {
		// Picking in the lookup either creates a new Contact from the placeholder or adopts the
		// chosen one. The parent is then told, and the icons, GUI, custom components and
		// validation are refreshed.
		if (source instanceof ClairvoyanceField
				&& "this_object".equals(source.getPropertyKey())) {
			if (value instanceof ClairvoyanceNewObjectPlaceholder) {

				Contact contact = ((org.apache.cayenne.CayenneContext) getContext())
						.newObject(Contact.class);
				// The company flag is set before setRecord, so that setRecord already treats the
				// new contact as a company.
				if (isCompany) {
					contact.setIsCompany(true);
				}
				setRecord(contact, false);
				// A person's entered text is split by Contact.splitName into first and last name.
				// For a company the whole text becomes lastName, which enableCompanyEntry labels
				// Company name.
				if (!isCompany) {
					String[] name = Contact
							.splitName(((ClairvoyanceNewObjectPlaceholder) value)
									.getEnteredValue());
					getContact().setFirstName(name[0]);
					getContact().setLastName(name[1]);
				} else {
					getContact().setLastName(
							((ClairvoyanceNewObjectPlaceholder) value)
									.getEnteredValue());

				}
			} else {
				setRecord((Contact) value, false);
			}

			getParentController().contactSelected(getContact(), hasPayment);
			((QEContact) getEditView()).updateIcon();
			getLineView().updateIcon();
			updateGUI();
			refreshCustomComponents(source);
			processValidation();
		} else {
			// Other fields are updated by super first. Name edits then refresh full_name,
			// confirmation and email edits refresh the icons, and role flags refresh their
			// sections and validation.
			super.valueChanged(source, value);
			if ("firstName".equals(source.getPropertyKey())
					|| "lastName".equals(source.getPropertyKey())) {
				fireEvent(new CustomValueChangeEvent(this, "full_name"));
			} else if (EMAIL_CONFIRMATION.equals(source.getPropertyKey())) {
				updateEmailIcon();
			} else if (PRINT_CONFIRMATION.equals(source.getPropertyKey())) {
				updatePrintIcon();
			} else if ("email".equals(source.getPropertyKey())) {
				updateEmailIcon();
			}else if ("isStudent".equals(source.getPropertyKey())) {
				if(value != null)
				{
					enableStudentEntry(getContact().getIsStudent());
					processValidation();
				}
			}else if ("isTutor".equals(source.getPropertyKey())) {
				if(value != null)
				{
					enableTutorEntry(getContact().getIsTutor());
					processValidation();
				}
			}else if ("isCompany".equals(source.getPropertyKey())) {
				if(value != null)
				{
					// The new Boolean drives the company layout, and if the record is now a
					// company the parent removes all of this row's enrolments.
					enableCompanyEntry((Boolean)value);
					processValidation();
					if(getRecord().getIsCompany())
					{
						getParentController().removeAllEnrolmentsForContact(this);
					}
					
				}
			}
		}
	}

	private void updateEmailIcon() {
		// The checkbox value depends only on whether the contact has a non-empty email. The icon
		// gets 4 only when an email exists and the email flag is set, and 0 otherwise.
		boolean hasEmail = getContact() != null && getContact().getEmail() != null && getContact().getEmail().length() > 0;
		fireEvent(new AccessRightsChangeEvent(this, EMAIL_CONFIRMATION, hasEmail ? 4 : 1));
		fireEvent(new AccessRightsChangeEvent(this, EMAIL_CONFIRMATION_ICON,
				(hasEmail && getConfirmationEmail() ? 4 : 0)));
	}

	private void updatePrintIcon() {
		// The same pattern as updateEmailIcon, but it keys off whether a contact is set at all.
		fireEvent(new AccessRightsChangeEvent(this, PRINT_CONFIRMATION, getContact() != null ? 4
				: 1));
		fireEvent(new AccessRightsChangeEvent(this, PRINT_CONFIRMATION_ICON,
				(getContact() != null && getConfirmationPrint() ? 4 : 0)));
	}

	public List<QEEnrolmentController> getEnrolmentControllers() {
		// A new filtered list is built on each call, so callers may change the children while
		// iterating the result; getOtherChargeControllers and getVoucherControllers work the same
		// way.
		ArrayList<QEEnrolmentController> list = new ArrayList<QEEnrolmentController>();
		for (ViewController vc : getChildControllers()) {
			if (vc instanceof QEEnrolmentController) {
				list.add((QEEnrolmentController) vc);
			}
		}
		return list;
	}

	public List<QEOtherChargeController> getOtherChargeControllers() {
		ArrayList<QEOtherChargeController> list = new ArrayList<QEOtherChargeController>();
		for (ViewController vc : getChildControllers()) {
			if (vc instanceof QEOtherChargeController) {
				list.add((QEOtherChargeController) vc);
			}
		}
		return list;
	}
	
	public List<QEVoucherController> getVoucherControllers() {
		List<QEVoucherController> voucherControllers = new ArrayList<QEVoucherController>();
		for (ViewController vc : getChildControllers()) {
			if (vc instanceof QEVoucherController) {
				voucherControllers.add((QEVoucherController) vc);
			}
		}
		return voucherControllers;
	}

	/**
	 * @see ish.oncourse.controller.EditController#performLocalValidation()
	 */
	@Override
	public ValidationResult performLocalValidation() {
		ValidationResult validationResult = super.performLocalValidation();

		// Adds a duplicate failure on full_name, attached to the contact or, while none is chosen,
		// to this controller.
		if (getParentController().contactEnteredTwice(this)) {
			validationResult.addFailure(new ValidationFailure(getContact() == null ? this : getContact(), "full_name", "Contact listed twice"));
		}
		return validationResult;
	}

	@Override
	public QEContactLine getLineView() {
		return (QEContactLine) super.getLineView();
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		
		if ((e.getSource() instanceof CustomComponent)) {
			CustomComponent source = ((CustomComponent) e.getSource());

			// add_button on a contact row asks the parent to remove this whole row.
			if ("add_button".equals(source.getPropertyKey())) {
				getParentController().removeContact(this);
			} else
				if (getRecord() != null) {
					// With a record set, the isStudent, isCompany and isTutor actions are fully
					// handled here and return before super.
					if ("isStudent".equals(source.getPropertyKey())) {
						// A company can't take the student role. The dialog is shown, and a value
						// change is fired so the checkbox is refreshed from the unchanged record.
						if(getRecord().getIsCompany() != null && getRecord().getIsCompany()){
							getFrame().createModalDialog("A company contact cannot be a student");
							fireEvent(new CustomValueChangeEvent(this, "isStudent"));
						}else{
							getRecord().setIsStudent(!getRecord().getIsStudent());
							enableStudentEntry(getRecord().getIsStudent());
							processValidation();
						}
						return;
					}else if ("isCompany".equals(source.getPropertyKey())) {
						// Company status can't be changed on a chosen contact.
						getFrame().createModalDialog("Company is not enrolled");
						fireEvent(new CustomValueChangeEvent(this, "isCompany"));
						return;
					} else if ("isTutor".equals(source.getPropertyKey())) {
						getRecord().setIsTutor(
								!getRecord().getIsTutor());
						enableTutorEntry(getRecord().getIsTutor());
						processValidation();
						return;
					}
				} else {
					// With no record, isCompany only flips the local flag, which a later
					// placeholder creation reads; the event still goes on to super.
					if ("isCompany".equals(source.getPropertyKey())) {
						isCompany = !isCompany;
					}
				}
		}
		super.actionPerformed(e);
	}

	public boolean getConfirmationEmail() {
		// A missing value counts as false; getConfirmationPrint follows the same rule.
		Boolean result = (Boolean) getValueForKey(EMAIL_CONFIRMATION);
		return result == null ? false : result.booleanValue();
	}

	public boolean getConfirmationPrint() {
		Boolean result = (Boolean) getValueForKey(PRINT_CONFIRMATION);
		return result == null ? false : result.booleanValue();
	}

	/**
	 * @see java.awt.dnd.DropTargetListener#drop(java.awt.dnd.DropTargetDropEvent)
	 */
	@Override
	public void drop(DropTargetDropEvent dropEvent) {
		try {
			// Any failure, including a bad flavour or cast, is printed and rejected.
			// dropComplete(true) in finally runs on every path, even after rejectDrop.
			TwoViewController<?> dropObject = (TwoViewController<?>) dropEvent.getTransferable().getTransferData(TwoViewController.DATA_FLAVOUR);
			if (dropObject instanceof QEEnrolmentController) {
				if (getContact() == null || !getContact().getIsCompany()) { //only individual is allowed to enrole for a class
					// The enrolment moves: removing it from its old row recomputes that parent's
					// invoice lines, and it is then attached here and pointed at this contact's
					// student.
					QEContactController oldParent = ((QEEnrolmentController) dropObject).getParentController();
					oldParent.removeChild(dropObject);
					addEnrolment((QEEnrolmentController) dropObject);
					if (getContact() != null) {
						((QEEnrolmentController) dropObject).getEnrolment().setStudent(getContact().getStudent());
					}
					getParentController().propagateInvoiceLineChange();
					return;
				} 
			} else if (dropObject instanceof QEOtherChargeController && getContact() == null) {
				// A charge moves only onto a row with no contact; the membership items in its
				// invoice line are then given this row's record.
				QEContactController oldParent = ((QEOtherChargeController) dropObject).getParentController();
				oldParent.removeChild(dropObject);
				addOtherCharge((QEOtherChargeController) dropObject);
				
				InvoiceLine il = ((QEOtherChargeController)dropObject).getRecord();
				for(ProductItem item : il.getProductItems()) {
					if(item != null && item instanceof Membership) {
						((Membership)item).setContact(getRecord());
					}
				}
				getParentController().propagateInvoiceLineChange();
				return;
			} else if (dropObject instanceof QEPrivateBookingController) {
				// A booking with no record is ignored. A booking whose class already has an
				// enrolment in this row is also ignored. Otherwise a new enrolment for that class
				// is added. Each of these cases returns without rejecting.
				if(((QEPrivateBookingController) dropObject).getRecord() == null)return;
				if (getChildControllers() != null) {
					for (ViewController vc : getChildControllers()) {
						if (vc instanceof QEEnrolmentController && ((QEEnrolmentController) vc).getRecord() != null
								&& ((QEPrivateBookingController) dropObject).getRecord().equals(
										((QEEnrolmentController) vc).getRecord().getCourseClass()))
						return;
					}
				}
				QEEnrolmentController ec = addEnrolment();
				ec.getRecord().setCourseClass(
						((QEPrivateBookingController) dropObject).getRecord());
				ec.refreshCustomComponents();
				return;
			} else if (dropObject instanceof QEController && getContact() == null) {
				// The parent QEController itself is dragged to move the payer: it is removed from
				// the current payer row, and its payment is attached here.
				QEContactController oldParent = ((QEController) dropObject).getPayerContactController();
				oldParent.removeChild(dropObject);
				addPayment(((QEController) dropObject).getPayment());
				if (getContact() != null) {
					((QEController) dropObject).getPayment().setPayer(getContact());
					((QEController) dropObject).getInvoice()
							.setContact(getContact());
				}
				return;
				
			}
			
			// Reached by an unknown dragged type, by an enrolment dropped on a company, or by a
			// charge or payer dropped on a row that already has a contact.
			dropEvent.rejectDrop();
			
		} catch (Exception e) {
			e.printStackTrace();
			dropEvent.rejectDrop();

		} finally {
			dropEvent.dropComplete(true);
		}

	}

	/**
	 * @see java.awt.dnd.DragGestureListener#dragGestureRecognized(java.awt.dnd.DragGestureEvent)
	 */
	@Override
	public void dragGestureRecognized(DragGestureEvent dragGestureEvent) {
	}

	/**
	 * @see java.awt.dnd.DropTargetListener#dragEnter(java.awt.dnd.DropTargetDragEvent)
	 */
	@Override
	public void dragEnter(DropTargetDragEvent dropTargetDragEvent) {
		// Highlight is switched on here and off in dragExit.
		getLineView().setDropHighlight(true);
	}

	/**
	 * @see java.awt.dnd.DropTargetListener#dragExit(java.awt.dnd.DropTargetEvent)
	 */
	@Override
	public void dragExit(DropTargetEvent dropTargetEvent) {
		getLineView().setDropHighlight(false);
	}

	private void enableCompanyEntry(boolean enable) {
		if (!enable) {
			fireEvent(new AccessRightsChangeEvent(this,
					"birthDate", 4));
			fireEvent(new AccessRightsChangeEvent(this,
					"isMale", 4));
			fireEvent(new AccessRightsChangeEvent(this,
					"firstName", 4));
			fireEvent(new CustomPropertyChangeEvent(this, "tfn",
					"label_changed", "Tax file number"));
			fireEvent(new CustomPropertyChangeEvent(this, "lastName",
					"label_changed", "Last name"));
		} else {
			// Merges the person's name into lastName and clears firstName. Example: first "Ann"
			// and last "Lee" become last "Ann Lee" with no first name. If only one part is set it
			// is used alone, and if neither is set lastName stays null. This branch requires a
			// contact; a later call on the same contact leaves the merged name unchanged.
			String concatenatedName = null;
			if (getContact().getFirstName() != null) {
				concatenatedName = getContact().getFirstName();
				getContact().setFirstName(null);
			}
			if (getContact().getLastName() != null) {
				if (concatenatedName == null) {
					concatenatedName = getContact().getLastName();
				} else {
					concatenatedName += (" " + getContact().getLastName());
				}
			}
			getContact().setLastName(concatenatedName);
			// The views are told both name values changed, because the contact's name values were
			// just rewritten in place.
			fireEvent(new CustomValueChangeEvent(this, "lastName"));
			fireEvent(new CustomValueChangeEvent(this, "firstName"));
			fireEvent(new AccessRightsChangeEvent(this,
					"birthDate", 0));
			fireEvent(new AccessRightsChangeEvent(this,
					"isMale", 0));
			fireEvent(new AccessRightsChangeEvent(this,
					"firstName", 0));
			fireEvent(new CustomPropertyChangeEvent(this, "tfn",
					"label_changed", "ABN"));
			fireEvent(new CustomPropertyChangeEvent(this, "lastName",
					"label_changed", "Company name"));
		}
	}

	private void enableStudentEntry(boolean enable) {
		if (enable) {
			fireEvent(new AccessRightsChangeEvent(this,"student.concessions", 4));
			fireEvent(new CustomValueChangeEvent(this, "student.concessionNumberObsolete"));
		} else {
			fireEvent(new AccessRightsChangeEvent(this,"student.concessions", 1));
		}
		// getView is null until init builds the panel; the tabs are skipped then, but the
		// concession events are still fired.
		if(getView() !=  null)
		{
			getView().showEnrolmentTab(enable);
			getView().showAvetmissTab(enable);
		}
	}

	private void enableTutorEntry(boolean enable) {
		// Shows or hides the tutor tabs, skipping them when the panel isn't built yet.
		if(getView() !=  null)
		{
			getView().showResumeTab(enable);
			getView().showClassesTab(enable);
		}
	}
	
	private QEContact getView() {
		return (QEContact) getEditView();
	}

	public void setupTheContactRelationship() {
		// Creates a ContactRelation between this contact and the parent record's contact_2 only
		// when a relation choice is stored and the two aren't already linked in either direction.
		// It requires a contact and a parent record.
		if (getValueForKey(CONTACT_RELATION_PROXY) != null
				&& !getContact().getFromContacts().contains(getParentController().getRecord().getContact_2())
				&& !getContact().getToContacts().contains(getParentController().getRecord().getContact_2())) {
			String val = (String) getValueForKey(CONTACT_RELATION_PROXY);
			// Splits at the first '+'. Example: "A+h" picks the type whose hash is h; since A
			// equals that type's to-name, this contact becomes the to-contact and contact_2
			// becomes the from-contact.
			String name = val.substring(0, val.indexOf("+"));
			String typeHash = val.substring(val.indexOf("+") + 1);
			ContactRelation relation = ((org.apache.cayenne.CayenneContext) getContext()).newObject(ContactRelation.class);
			List<ContactRelationType> list = ContactRelationType.getRelationshipTypes();
			for (ContactRelationType type : list) {
				if (type.hash().equals(typeHash)) {
					relation.setRelationType(type);
					if (type.getToContactName().equals(name)) {
						relation.setToContact(getRecord());
						relation.setFromContact(getParentController().getRecord().getContact_2());
					} else {
						relation.setFromContact(getRecord());
						relation.setToContact(getParentController().getRecord().getContact_2());
					}
				}
			}
		}
	}
	
	@Override
	public String[] getPrefetches() {
		// Uses the same prefetch paths as the full contact editor.
		return ContactEditController.CONTACT_PREFETCHES;
	}
}
