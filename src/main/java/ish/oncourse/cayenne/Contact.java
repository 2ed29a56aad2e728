/*
 * Models a contact record (a person or a company) as a Cayenne persistent object and maps key
 * strings used by list, search and editing screens to values, types, choices, renderers, sort
 * orders and query expressions. Role flags stay in step with the linked Student and Tutor records:
 * setting a flag creates or deletes the record, and setting the record rewrites the flag.
 * Per-channel delivery status and marketing opt-in fields combine into what the contact can be
 * sent, where a status of DELIVERY_IMPOSSIBLE or above counts as undeliverable. Contact-level
 * rules are applied at creation, save and delete, and the class also builds invoice lists,
 * statement lines, payroll costings and calendar expressions from its relationships.
 */
package ish.oncourse.cayenne;

import com.google.inject.Inject;

import ish.common.types.MessageType;
import ish.common.types.PaymentType;
import ish.math.Money;
import ish.messaging.IContact;
import ish.oncourse.IconStore;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.cayenne.glue._Contact;
import ish.oncourse.entity.services.ContactService;
import ish.oncourse.view.cell.TableCellRendererContactName;
import ish.oncourse.view.cell.TableCellRendererIcon;
import ish.oncourse.view.clairvoyance.ClairvoyanceContactListModel;
import ish.oncourse.view.clairvoyance.ClairvoyanceContactListRenderer;
import ish.payroll.IPayrollCosting;
import ish.payroll.IPayrollGenerating;
import ish.persistence.CommonExpressionFactory;
import ish.print.StatementLinePrintableObject;
import ish.util.InvoiceUtil;
import ish.util.RuntimeUtil;
import ish.validation.ValidationFailure;
import ish.validation.ValidationUtil;
import ish.view.components.clairvoyance.ClairvoyanceListModel;
import ish.view.components.clairvoyance.ClairvoyanceListRenderer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.table.TableCellRenderer;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.Ordering;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.query.SortOrder;
import org.apache.cayenne.validation.ValidationResult;
import org.apache.log4j.Logger;

/**
 * Besides the generated entity accessors, the class answers the messaging, payroll and calendar
 * contracts it implements, so other subsystems can use a contact directly.
 */
public class Contact extends _Contact implements IContact, IPayrollGenerating, CalendarEnabled {

	private static final Logger			logger					= Logger.getLogger(Contact.class);

	private static final long			serialVersionUID		= 1L;

	/**
	 * Threshold for the three deliveryStatus counters: a value of 6 or more marks that channel as
	 * undeliverable in allowMessage, the getWillReceive methods, the delivery labels and the
	 * search expressions, while 0 means deliverable.
	 */
	public static final Integer					DELIVERY_IMPOSSIBLE			= 6;

	/**
	 * Virtual keys that have no column of their own; getValueForKey turns each into a text label
	 * built from a delivery status and an allow flag.
	 */
	public static final String			DELIVERY_POST			= "delivery_post";
	public static final String			DELIVERY_SMS			= "delivery_sms";
	public static final String			DELIVERY_EMAIL			= "delivery_email";

	/**
	 * Search choice labels for the delivery keys; createExpressionForKey compares the chosen value
	 * against these exact strings to pick a query.
	 */
	public static final String			DELIVERY_ACCEPTED		= "Accepted and can be delivered";
	public static final String			DELIVERY_NOT_ACCEPTED	= "Not accepted";
	public static final String			DELIVERY_CANNOT_BE_DELIVERED	= "Cannot be delivered";

	public static final Number			DEFAULT_POPUP_OPTION	= 0;

	/**
	 * Virtual property keys answered in getValueForKey and typed in getDataTypeForKey rather than
	 * read from stored columns.
	 */
	public static final String			UNBALANCED_INVOICES		= "unbalanced_invoices";
	public static final String			TOTAL_OWING_PROPERTY	= "total_owing";
	public static final String			TOTAL_CREDIT_PROPERTY	= "total_credit";
    public static final String          OUTCOMES                = "outcomes";
    public static final String 			WILL_RECEIVE_EMAIL	= "willReceiveEmail";
	public static final String			CALENDAR_URL_PROPERTY	= "calendar_url";

	//Store the information related to the receiving emails of messages.
	private transient boolean willReceiveEmail = true;

	public static final String WILL_RECEIVE_SMS = "willReceiveSms";

	//Store the information related to the receiving sms text messages.
	private transient boolean willReceiveSms = true;

	public static final String WILL_RECEIVE_POST = "willReceivePost";

	//Store the information related to the receiving post of marketing material.
	private transient boolean willReceivePost = true;

	public static final String RELATED_CONTACTS_PROP = "related_contacts";
	public static final String TYPE_PROP = "type_prop";
	public static final String FIND_PROP_AGE = "find_prop_age";
	public static final String FIND_CUSTOM_FIELD = "find_custom_field_prop";
	public static final String WAITINGLIST_COURSE = "waitinglist_course";
	public static final String PROFILE_PICTURE = "profile_picture";

    /**
     * Holds first name + last name + email as they stood before the first call to any of those
     * three setters; it is filled only once, because each setter checks for null before capturing.
     */
    private String                      nameSnapshot            = null;

    /**
     * Guice injects this field; getAge and the "phones" key call it directly, so both depend on
     * the injection having happened.
     */
    @Inject
    private transient ContactService    contactService;

    /**
     * Generated property keys followed by the virtual keys that this class answers in
     * getValueForKey; insertion order is kept and the set cannot be modified afterwards.
     */
    public static final Set<String>     allPropertyKeys;
    static
    {
         Set<String> propkeys = new LinkedHashSet<String>(Contact._PropertyKeys);

         // Add the property descriptions above
         propkeys.add(TYPE_PROP);
         propkeys.add(RELATED_CONTACTS_PROP);
         propkeys.add("contactName");
         propkeys.add(WILL_RECEIVE_EMAIL);
         propkeys.add(WILL_RECEIVE_SMS);
 		 propkeys.add(WILL_RECEIVE_POST);
 		 propkeys.add(DELIVERY_EMAIL);
 		 propkeys.add(DELIVERY_SMS);
 		 propkeys.add(DELIVERY_POST);
         propkeys.add("phones");
         propkeys.add(CALENDAR_URL_PROPERTY);
         propkeys.add(WAITINGLIST_COURSE);

		 allPropertyKeys = Collections.unmodifiableSet(propkeys);
    }

	/**
	 * Maps each delivery choice label to itself, in insertion order, so a choice list shows
	 * accepted, not accepted and cannot be delivered in that sequence.
	 */
	private static final LinkedHashMap<String, String> marketingMatrialDeliveryChoices;

	static {
		marketingMatrialDeliveryChoices = new LinkedHashMap<String, String>();

		marketingMatrialDeliveryChoices.put(DELIVERY_ACCEPTED, DELIVERY_ACCEPTED);
		marketingMatrialDeliveryChoices.put(DELIVERY_NOT_ACCEPTED,  DELIVERY_NOT_ACCEPTED);
		marketingMatrialDeliveryChoices.put(DELIVERY_CANNOT_BE_DELIVERED,  DELIVERY_CANNOT_BE_DELIVERED);
    }

	/**
	 * Types the virtual keys for display and search, checking them before the generated types. Any
	 * key that starts with the custom field search prefix is a String, for example a prefix
	 * followed by "-Level".
	 */
	public static Class<?> getDataTypeForKey(String key) {
		if (key.startsWith(FIND_CUSTOM_FIELD) || "full_name".equals(key))
			return String.class;
		if (TOTAL_OWING_PROPERTY.equals(key) || TOTAL_CREDIT_PROPERTY.equals(key))
			return BigDecimal.class;
		if (FIND_PROP_AGE.equals(key))
			return Integer.class;
		if (RELATED_CONTACTS_PROP.equals(key))
			return ContactRelation.class;
		if (TYPE_PROP.equals(key))
			return ImageIcon.class;
		if (WILL_RECEIVE_SMS.equals(key) || WILL_RECEIVE_EMAIL.equals(key) || WILL_RECEIVE_POST.equals(key))
			return Boolean.class;
		if ( DELIVERY_EMAIL.equals(key)
				|| DELIVERY_SMS.equals(key)
				 || DELIVERY_POST.equals(key)
				 || WAITINGLIST_COURSE.equals(key))
			return String.class;

		return _Contact.getDataTypeForKey(key);
	}

	/**
	 * Returns choice maps for the gender, the yes/no role flags, and the delivery and allow keys;
	 * every other key gets null, meaning no fixed choices.
	 */
	public static Map<String, ?> getChoicesForKey(String key) {
		logger.debug("choices for key :" + key);

		if ("isMale".equals(key))
			return Student.getGenderChoices();
		if ("isStudent".equals(key) || "isTutor".equals(key) || "isCompany".equals(key))
			return Student.YesNoOptionsWithoutNull;
		if (DELIVERY_EMAIL.equals(key) || DELIVERY_SMS.equals(key) || DELIVERY_POST.equals(key))
			return marketingMatrialDeliveryChoices;
		if ("allowEmail".equals(key) || "allowPost".equals(key) || "allowSms".equals(key))
			return marketingMatrialDeliveryChoices;

		return null;
	}

	@Override
	protected TaggableClasses getEntityIdentifier() {
		return TaggableClasses.CONTACT;
	}

	@Override
	protected Expression getRelatedTagsExpression() {
		return null;
	}

	public String getCalendarUrl() {
		String url = PreferenceController.getController().getCollegeURL();

		if (url == null || url.length() == 0) {
			return null;
		} else {
			// trim the http:// if it exists
			if (url.toLowerCase().startsWith("http://"))
				url = url.substring(7);

			StringBuffer buff = new StringBuffer();
			buff.append("webcal://");
			buff.append(url);
			buff.append("/oncourse/calendar/");
			buff.append(getUniqueCode());
			buff.append(".ics");

			return buff.toString();
		}
	}

	/**
	 * @see org.apache.cayenne.CayenneDataObject#onEntityCreation()
	 */
	@Override
	public void onEntityCreation() {
		// Runs before the defaults are filled so the generated entity's own setup is in place
		// first.
		super.onEntityCreation();

		// Role flags default to false. setIsStudent and setIsTutor are overridden here, but with
		// false and no existing flag they remove nothing, because the role getters return false
		// for null.
		if (getIsCompany() == null) {
			setIsCompany(false);
		}

		if (getIsStudent() == null) {
			setIsStudent(false);
		}

		if (getIsTutor() == null) {
			setIsTutor(false);
		}

		// Delivery statuses start at 0 (deliverable) and marketing is allowed on every channel, so
		// allowMessage and the getWillReceive methods can unbox these values without null checks.
		if (getDeliveryStatusEmail() == null) {
			setDeliveryStatusEmail(0);
		}
		if (getDeliveryStatusSms() == null) {
			setDeliveryStatusSms(0);
		}
		if (getDeliveryStatusPost() == null) {
			setDeliveryStatusPost(0);
		}

		if (getAllowEmail() == null) {
			setAllowEmail(true);
		}
		if (getAllowSms() == null) {
			setAllowSms(true);
		}
		if (getAllowPost() == null) {
			setAllowPost(true);
		}

		// Creates one custom field for each defined custom field type, filled with that type's
		// default value, so a new contact already carries every field.
		List<CustomFieldType> types = CustomFieldType.getTypes(this.getObjectContext());
		// Automatically add custom field for all custom field types.
		for (CustomFieldType type : types) {
			CustomField customField = this.getObjectContext().newObject(CustomField.class);
			customField.setValue(type.getDefaultValue());
			customField.setRelatedObject(this);
			customField.setCustomFieldType(type);
			addToCustomFields(customField);
		}
	}



	/**
	 * @see org.apache.cayenne.CayenneDataObject#validateForSave(org.apache.cayenne.validation.ValidationResult)
	 */
	@Override
	public void validateForSave(ValidationResult result) {
		logger.debug("validateForSave");

		// When the ish ValidationResult records that this contact has already been checked as a
		// Contact, the method returns at once so repeated validation in one save adds no duplicate
		// failures.
		if(result instanceof ish.validation.ValidationResult && ((ish.validation.ValidationResult)result).isValidated(this, Contact.class))
			return;
		
		super.validateForSave(result);
		
		// The linked student and tutor records are validated as part of the contact, so their
		// failures land in the same result.
		validateRelatedObject("student", result);
		validateRelatedObject("tutor", result);

		// A company keeps its name in lastName (getCompanyName returns it), so only that field is
		// required; a person needs both first and last names, and whitespace-only values count as
		// empty.
		if(getIsCompany())
		{
			if((getLastName() == null) || (getLastName().trim().length() == 0))
			{
				result.addFailure(ValidationFailure.validationFailure(this, "lastName", "You need to enter a company name."));
			}
		}
		else
		{
			if((getLastName() == null) || (getLastName().trim().length() == 0))
			{
				result.addFailure(ValidationFailure.validationFailure(this, "lastName", "You need to enter a contact last name."));
			}
			if((getFirstName() == null) || (getFirstName().trim().length() == 0))
			{
				result.addFailure(ValidationFailure.validationFailure(this, "firstName", "You need to enter a contact first name."));
			}
		}

		if (getBirthDate() != null && getBirthDate().after(new Date())) {
            result.addFailure(ValidationFailure.validationFailure(this, "birthDate", "The birth date cannot be in future."));
		}
		// Only one email failure is reported: a non-empty address that fails the format check gets
		// the format message, and only a well-formed address goes on to the 100-character length
		// check.
		if ((getEmail() != null) && (getEmail().length() > 0) && (!ValidationUtil.isValidEmailAddress(getEmail()))) {
			result.addFailure(ValidationFailure.validationFailure(this, "email", "Please enter an email address in the correct format."));
		} else if ((getEmail() != null) && (getEmail().length() > 100)) {
			result.addFailure(ValidationFailure.validationFailure(this, "email", "Email addresses are restricted to 100 characters."));
		}
		if ((getStreet() != null) && (getStreet().length() > 200)) {
			result.addFailure(ValidationFailure.validationFailure(this, "street", "Street addresses are restricted to 200 characters."));
		}

		if ((getMessage() != null) && (getMessage().length() > 500)) {
			result.addFailure(ValidationFailure.validationFailure(this, "message", "The message cannot be longer than 500 characters."));
		}
		// For each mandatory custom field type, the loop looks for a field of that type, matched
		// by name, with a non-empty value. A missing value is reported only for a record that is
		// still new, so saving an existing contact does not fail on a mandatory field added later.
		List<CustomFieldType> types = CustomFieldType.getTypes(getObjectContext());
		//Check if any of the mandatory fields are empty.
		for (CustomFieldType type : types) {
			if (type.getIsMandatory() != null && type.getIsMandatory()) {
				boolean set = false;
				for (CustomField cf : this.getCustomFields()) {
					if (cf.getCustomFieldType() != null
							&& cf.getCustomFieldType().getName().equals(type.getName())
							&& cf.getValue() != null
							&& cf.getValue().length() > 0) {
						set = true;
					}
				}

				if (!set && isNewRecord()) {
					result.addFailure(ValidationFailure.validationFailure(this, "custom_field_"
								+ type.getName(), "The " + type.getName() + " cannot be empty."));
				}
			}
		}
	}

	/**
	 * @see org.apache.cayenne.CayenneDataObject#validateForDelete(org.apache.cayenne.validation.ValidationResult)
	 */
	@Override
	public void validateForDelete(ValidationResult result) {
		// Any payments in, any invoices or any sent messages each add a failure, so a contact with
		// financial or messaging history cannot be deleted; several failures can be added
		// together.
		if ((getPaymentsIn() != null) && (getPaymentsIn().size() > 0)) {
			result.addFailure(ValidationFailure.validationFailure(this, "paymentsIn", "There are payments for this contact."));
		}
		if ((getInvoices() != null) && (getInvoices().size() > 0)) {
			result.addFailure(ValidationFailure.validationFailure(this, "invoices", "There are invoices for this contact."));
		}

		if ((getMessages() != null) && (getMessages().size() > 0)) {
			result.addFailure(ValidationFailure.validationFailure(this, "messages",
					"Messages have been sent to this contact and to preserve the historical integrity of the data, the contact cannot be removed."));
		}
	}

	/**
	 * Builds a two-part address. Suburb, state and trimmed postcode are joined with single spaces,
	 * skipping empty parts, and a non-empty street goes in front on its own line. For suburb "A",
	 * no state and postcode " C " the result is "A C", and with street "S" it is "S", the line
	 * separator, then "A C".
	 */
	public String getAddress() {
		String result = "";
		if (getSuburb() != null && !getSuburb().equals("")) {
			result += getSuburb();
		}
		if (getState() != null && !getState().equals("")) {
			if (result.length() > 0) {
				result += " ";
			}
			result += getState();
		}
		if (getPostcode() != null && !getPostcode().trim().equals("")) {
			if (result.length() > 0) {
				result += " ";
			}
			result += getPostcode().trim();
		}
		if (getStreet() != null && !getStreet().equals("")) {
			result = getStreet() + RuntimeUtil.LINE_SEPARATOR + result;
		}
		
		return result;
	}

	public Integer getAge() {
		return contactService.getAge(this);
	}

	/**
	 * Credit invoices are those with a negative amount owing, filtered in memory from the invoices
	 * relationship and ordered by the invoice due ordering.
	 */
	public List<Invoice> getCreditInvoices() {
		Expression qualifier = ExpressionFactory.lessExp("amountOwing", Money.ZERO);
		List<Invoice> result = (List<Invoice>) qualifier.filterObjects(getInvoices());
		Invoice.INVOICES_DUE_ORDERING.orderList(result);
		return result;
	}

	/**
	 * Same in-memory filter as getCreditInvoices but keeps invoices with a positive amount owing.
	 */
	public List<Invoice> getOwingInvoices() {
		Expression qualifier = ExpressionFactory.greaterExp("amountOwing", Money.ZERO);
		List<Invoice> result = (List<Invoice>) qualifier.filterObjects(getInvoices());
		Invoice.INVOICES_DUE_ORDERING.orderList(result);
		return result;
	}

	public List<Invoice> getUnbalancedInvoices() {
		List<Invoice> results = new ArrayList<Invoice>();
		results.addAll(getInvoices());
		if (results.size() > 0) {
			int count = results.size();
			for (int i = 0; i < count; i++) {
				PersistentObject po = results.get(i);
				if (po.getPersistenceState() == PersistenceState.COMMITTED || po.getPersistenceState() == PersistenceState.MODIFIED) {
				} else {
					results.remove(i);
					count--;
				}
			}
		}
		// The returned list is all invoices whose amount owing is not zero, so owing and credit
		// invoices appear together in due order.
		Expression qualifier = ExpressionFactory.noMatchExp("amountOwing", Money.ZERO);
		results = (List<Invoice>) qualifier.filterObjects(getInvoices());
		Invoice.INVOICES_DUE_ORDERING.orderList(results);
		return results;
	}


	public String getName() {
		return getName(false);
	}

	@Override
	public String getName(boolean firstNameFirst) {
		if(getIsCompany())
		{
			return getCompanyName() == null ? "" : getCompanyName();
		}
		else
		{
			if(getFirstName() == null && getLastName() == null)
				return "";

			if (firstNameFirst) {
				return (getFirstName() == null ? "" : (getFirstName() + " ")) + (getLastName() == null ? "" : getLastName());
			} else {
				return (getLastName() == null ? "" : (getLastName() + ", ")) + (getFirstName() == null ? "" : getFirstName());
			}
		}
	}

	@Override
	public Object getValueForKey(String key) {

        // Keys are checked in sequence and the first match wins; anything not handled falls
        // through to the generated entity's lookup.
        if (key == null) return null;
		
		// For custom_field_<name>, the contact's own field of that type is used first, and a null
		// value on a mandatory type gives the type's default. With no field present, the default
		// of a type with that name is returned, and null when no such type exists.
		if (key.startsWith("custom_field_")) {
			String propName = key.replace("custom_field_", "");
			// First use the custom field
			for (CustomField cf : this.getCustomFields()) {
				if (cf.getCustomFieldType().getName().equals(propName))
				{
					String value = cf.getValue();
					if (cf.getCustomFieldType().getIsMandatory() && value == null)
						value = cf.getCustomFieldType().getDefaultValue();
					return value;
				}
			}
			// If no custom field is found, use default
			List<CustomFieldType> types = CustomFieldType.getTypes(this.getObjectContext());
			for (CustomFieldType type : types) {
				if (type.getName().equals(propName))
					 return type.getDefaultValue();
			}
			// Return nothing, no custom field and no default
			return null;
		}
		
		
		if ("calendarUrl".equals(key)) {
			return getCalendarUrl();
		}
		if ("email".equals(key)) {
			return getEmail();
		}
		if ("firstName".equals(key)) {
			return getFirstName();
		}
		if("full_name".equals(key))
			return getName(false);
		if ("lastName".equals(key)) {
			return getLastName();
		}
		if ("mobilePhone".equals(key)) {
			return getMobilePhone();
		}

		if ("postcode".equals(key)) {
			return getPostcode();
		}
		if ("street".equals(key)) {
			return getStreet();
		}

		if ("suburb".equals(key)) {
			return getSuburb();
		}

		if ("totalOwing".equals(key)) {
			return getTotalOwing();
		}
		// Age is answered only when a birth date is set; without one the key falls through to the
		// later checks and finally to the superclass.
		if (FIND_PROP_AGE.equals(key) && getBirthDate() != null) {
			return getAge();
		}
		if("full_name".equals(key))
			return getName(false);

		if (UNBALANCED_INVOICES.equals(key))
			return getUnbalancedInvoices();
		
		// Credit is the negated owing total: the recursive call takes the TOTAL_OWING_PROPERTY
		// branch below, so an owing total of -20 gives a credit of 20.
		if (TOTAL_CREDIT_PROPERTY.equals(key))
			return ((Money)getValueForKey(TOTAL_OWING_PROPERTY)).negate();


        if (TOTAL_OWING_PROPERTY.equals(key))
            return getTotalOwing();

        if ("contactName".equals(key)) {
            return getName(true);
        }

		if (TYPE_PROP.equals(key))
		{
			return getTypeIcon();
		}

		// Each relation is marked with this contact as its origin, plus whether the contact sits
		// on the "to" side, before it is listed, so the caller can show the other party. Transient
		// and deleted relations are left out of the list, although they are still marked.
		if (RELATED_CONTACTS_PROP.equals(key))
		{
			ArrayList<ContactRelation> result = new ArrayList<ContactRelation>();
			for (ContactRelation cr : this.getToContacts())
			{
				cr.orginatingContact = this;
				cr.orginatingContactTo = true;
				if (cr.getPersistenceState() != PersistenceState.TRANSIENT && cr.getPersistenceState() != PersistenceState.DELETED)
					result.add(cr);
			}
			for (ContactRelation cr : this.getFromContacts())
			{
				cr.orginatingContact = this;
				cr.orginatingContactTo = false;
				if (cr.getPersistenceState() != PersistenceState.TRANSIENT && cr.getPersistenceState() != PersistenceState.DELETED)
					result.add(cr);
			}
			return result;
		}
		if (WILL_RECEIVE_EMAIL.equals(key)) {
			return this.getWillReceiveEmail();
		}
		if (WILL_RECEIVE_SMS.equals(key)) {
			return this.getWillReceiveSms();
		}
		if (WILL_RECEIVE_POST.equals(key)) {
			return this.getWillReceivePost();
		}
		// status >= 6 with allowEmail false gives "Email (no marketing and undeliverable)", and
		// with allowEmail true or null gives "Email (undeliverable)". A status below 6 gives
		// "Email" only when allowEmail is true, and "(no marketing)" otherwise. The SMS and post
		// keys below follow the same four cases.
		if (DELIVERY_EMAIL.equals(key)) {
			return getDeliveryStatusEmail() >= DELIVERY_IMPOSSIBLE ?
					(getAllowEmail() != null && !getAllowEmail() ? "Email (no marketing and undeliverable)" : "Email (undeliverable)") :
						(getAllowEmail() != null && getAllowEmail() ? "Email" : "Email (no marketing)");
		}

		if (DELIVERY_SMS.equals(key)) {
			return getDeliveryStatusSms() >= DELIVERY_IMPOSSIBLE ?
					(getAllowSms() != null && !getAllowSms() ? "Mobile Phone (no marketing and undeliverable)" : "Mobile Phone (undeliverable)")
						: getAllowSms() != null && getAllowSms() ? "Mobile Phone" : "Mobile Phone (no marketing)";
		}

		if (DELIVERY_POST.equals(key)) {
			return getDeliveryStatusPost() >= DELIVERY_IMPOSSIBLE ?
					(getAllowPost() != null && !getAllowPost() ? "Address (no marketing and undeliverable)" : "Address (undeliverable)") :
						 getAllowPost() != null && getAllowPost() ? "Address" : "Address (no marketing)";
		}
		if ("phones".equals(key)) {
			return contactService.getPhones(this);
		}

		// Describes the student's waiting lists using only the first list's course name. When that
		// name plus its closing quote, and " and others" if there are more lists, is under 33
		// characters it stays on the same line as the label, otherwise an HTML break is put in.
		// For a course "Pottery" on one list this gives: Student on waiting list for: "Pottery". A
		// contact with no student gives "".
		if(WAITINGLIST_COURSE.equals(key))
		{
			String result = "";
			if (getStudent() == null)
				return result;
			
			int numberWaitingLists = getStudent().getWaitingListCount();
			if (numberWaitingLists < 1)
				result = "Student is on no waiting list";
			else
			{
				result = getStudent().getWaitingLists().get(0).getCourse().getName() + "\"";
				if (numberWaitingLists > 1)
					result += " and others";
				if (result.length() < 33)
					return "Student on waiting list for: \"" + result;
				else
					return "Student on waiting list for: <BR>\"" + result;
			}
			return result;
		}
		if (PROFILE_PICTURE.equals(key))
			return this.getProfilePicture();
		
		if("payments".equals(key))
	        return getPayments();

		if("displayablePayments".equals(key))
			return getDisplayablePayments();

		return super.getValueForKey(key);
	}

	/**
	 * Returns the first attachment whose name is "Profile picture", matched without regard to
	 * case, or null when there is none.
	 */
	public AttachmentInfo getProfilePicture() {
		for (AttachmentInfo bi : this.getAttachmentInfos()) {
			if ("Profile picture".equalsIgnoreCase(bi.getName())) {
				return bi;
			}
		}
		return null;

	}


	public Money getTotalOwing() {
		return InvoiceUtil.amountOwingForPayer(this);
	}

	/**
	 * Company takes precedence, then the combined student and tutor icon, then each single role,
	 * with a plain person icon when no flag is set.
	 */
	private Icon getTypeIcon()
	{
		if(getIsCompany()) return IconStore.COMPANY_ICON;
		if(getIsTutor() && getIsStudent()) return IconStore.STUDENTTUTOR_ICON;
		if(getIsStudent()) return IconStore.STUDENT_ICON;
		if(getIsTutor()) return IconStore.TUTOR_ICON;

		return IconStore.PERSON_ICON;
	}

	/**
	 * The three role getters turn a stored null into false, so callers can unbox them directly,
	 * for example in if (getIsCompany()).
	 */
	@Override
	public Boolean getIsCompany() {
		Boolean result = super.getIsCompany();
		return result == null ? false : result;
	}

	@Override
	public Boolean getIsStudent() {
		Boolean result = super.getIsStudent();
		return result == null ? false : result;
	}

	@Override
	public Boolean getIsTutor() {
		Boolean result = super.getIsTutor();
		return result == null ? false : result;
	}

	public boolean canAddStudentRole() {
		return true;
	}

	public boolean canAddTutorRole() {
		return true;
	}

	/**
	 * A role can be removed only while it is absent or its record is still unsaved; once the
	 * Student has been committed, setIsStudent(false) keeps the record.
	 */
	public boolean canRemoveStudentRole() {
		if (this.getStudent() != null && !this.getStudent().isNewRecord())
			return false;

		return true;
	}

	public boolean canRemoveTutorRole() {
		if (this.getTutor() != null && !this.getTutor().isNewRecord())
			return false;

		return true;
	}

	@Override
	public void setValueForKey(String key, Object value) {
		// For custom_field_<name>, a null or empty value deletes the existing field from the
		// context, and anything else is stored through toString. When the contact has no such
		// field but a type with that name exists, a new field is created and linked, holding null
		// for an empty value.
		if (key.startsWith("custom_field_")) {
			String propName = key.replace("custom_field_", "");
			// first see if there is a custom field in our collection
			for (CustomField cf : this.getCustomFields()) {
				if (cf.getCustomFieldType().getName().equals(propName)) {
					if (value == null || value.toString().length() == 0)
					{
						CustomField cf2 = cf;
						getObjectContext().deleteObjects(cf2);
					}
					else
						cf.setValue(value.toString());
					return;
				}
			}
			// field does not exist yet, check if there is a customfieldtype defined
			List<CustomFieldType> list = CustomFieldType.getTypes(this.getObjectContext(), propName);
			if (list.size() > 0) {
				// create the field
				CustomField cf = this.getObjectContext().newObject(CustomField.class);
				if (value != null && value.toString().length() > 0)
					cf.setValue(value.toString());
				else
					cf.setValue(null);
				cf.setRelatedObject(this);
				cf.setCustomFieldType(list.get(0));
			}
		} else if (key.startsWith("student.") && this.getIsStudent()) {
			this.getStudent().setValueForKey(key.replace("student.", ""), value);
		} else if (WILL_RECEIVE_EMAIL.equals(key)) {
			this.willReceiveEmail = (Boolean) value;
		} else if (WILL_RECEIVE_SMS.equals(key)) {
			this.willReceiveSms = (Boolean) value;
		} else if (WILL_RECEIVE_POST.equals(key)) {
			this.willReceivePost = (Boolean) value;
		} else if ("deliveryStatusEmail".equals(key)) {
			if (value instanceof Boolean) {
				setDeliveryStatusEmail(((Boolean) value) ? DELIVERY_IMPOSSIBLE : 0 );
			} else {
				super.setValueForKey(key, value);
			}
		} else if ("deliveryStatusSms".equals(key)) {
			if (value instanceof Boolean) {
				setDeliveryStatusSms(((Boolean) value) ? DELIVERY_IMPOSSIBLE : 0 );
			} else {
				super.setValueForKey(key, value);
			}
		} else if ("deliveryStatusPost".equals(key)) {
			if (value instanceof Boolean) {
				setDeliveryStatusPost(((Boolean) value) ? DELIVERY_IMPOSSIBLE : 0 );
			} else {
				super.setValueForKey(key, value);
			}
		} else
			super.setValueForKey(key, value);
	}

	/**
	 * Turns a search key, condition name and value into a Cayenne expression. Special keys are
	 * handled first. A special branch that does not return, such as an unrecognised condition,
	 * falls through to the generic builder for Student, Tutor or Contact, which is chosen by the
	 * key's prefix.
	 */
	public static org.apache.cayenne.exp.Expression createExpressionForKey(String key, Object condition, Object value) {
		// value is a number of days. With a null value, NUMBER_= finds students with no enrolments
		// and any other condition finds students with some. Otherwise the reference day is today
		// minus value days: NUMBER_< means an enrolment created after that day ended, NUMBER_>
		// before it began, NUMBER_= within that day and NUMBER_<> outside it. With value 7,
		// NUMBER_< finds enrolments made in roughly the last week.
		if ("student.find_prop_last_enrolled".equals(key)) {
			GregorianCalendar gc = new GregorianCalendar();
			if (value == null) {
				if (condition.equals("NUMBER_="))
					return ExpressionFactory.matchExp("student.enrolments", null);
				else
					return ExpressionFactory.noMatchExp("student.enrolments", null);
			} else {
				gc.add(Calendar.DAY_OF_MONTH, 0 - (Integer) value);

				Date date = gc.getTime();
				if (condition.equals("NUMBER_<"))
					return ExpressionFactory.greaterOrEqualExp("student.enrolments.createdOn", CommonExpressionFactory.nextMidnightMinusOne(date));
				if (condition.equals("NUMBER_>"))
					return ExpressionFactory.lessExp("student.enrolments.createdOn", CommonExpressionFactory.previousMidnight(date));
				if (condition.equals("NUMBER_=")) {
					Expression exp = ExpressionFactory.greaterOrEqualExp("student.enrolments.createdOn", CommonExpressionFactory.previousMidnight(date));
					exp = exp.andExp(ExpressionFactory.lessExp("student.enrolments.createdOn", CommonExpressionFactory.nextMidnight(date)));
					return exp;
				}
				if (condition.equals("NUMBER_<>")) {
					Expression exp = ExpressionFactory.lessExp("student.enrolments.createdOn", CommonExpressionFactory.previousMidnight(date));
					exp = exp.orExp(ExpressionFactory.greaterOrEqualExp("student.enrolments.createdOn", CommonExpressionFactory.nextMidnight(date)));
					return exp;
				}
			}
		} else if ("student.find_prop_number_of_enrolments".equals(key)) {
			return null;
		} else if ("student.enrolments.courseClass.course.tag_find_prop".equals(key)) {
			Expression expression = null;
			String keyPath = "student.enrolments.courseClass.course.taggingRelations+.tag";
			final List<String> additionalTaggables = Course.getAdditionalTaggables();
			expression = ExpressionFactory.matchExp(keyPath, value);
			for (String path : additionalTaggables) {
				expression = expression.orExp(ExpressionFactory.matchExp(path + "+." + keyPath, value));
			}
			return expression;

		} else if ("student.enrolments.courseClass.tag_find_prop".equals(key)) {
			Expression expression = null;
			String keyPath = "student.enrolments.courseClass.taggingRelations+.tag";

			expression = ExpressionFactory.matchExp(keyPath, value);
			return expression;

		} else if ("student.find_prop_with_current_concession".equals(key)) {
			Expression exp = ExpressionFactory.matchExp("student.concessions.concessionType", value);
			return exp.andExp(ExpressionFactory.greaterOrEqualExp("student.concessions.expiresOn", CommonExpressionFactory.previousMidnight(new Date())).orExp(
					ExpressionFactory.matchExp("student.concessions.expiresOn", null)));
		} else if ("student.find_prop_with_expired_concession".equals(key)) {
			Expression exp = ExpressionFactory.matchExp("student.concessions.concessionType", value);
			return exp.andExp(ExpressionFactory.lessExp("student.concessions.expiresOn", CommonExpressionFactory.previousMidnight(new Date())));
		} else if ("tutor.courseClassRoles.courseClass.code".equals(key) || "tutor.courseClassRoles.courseClass.course.code".equals(key)) {
			String path = key;
			if (condition.equals("STRING_CONTAINS")) {
				return ExpressionFactory.likeIgnoreCaseExp(path, "%" + value + "%");
			} else if (condition.equals("STRING_ENDS")) {
				return ExpressionFactory.likeIgnoreCaseExp(path, "%" + value);
			} else if (condition.equals("STRING_=")) {
				return ExpressionFactory.likeIgnoreCaseExp(path, value);
			} else if (condition.equals("STRING_<>")) {
				return ExpressionFactory.noMatchExp(path, value);
			} else if (condition.equals("STRING_BEGINS")) {
				return ExpressionFactory.likeIgnoreCaseExp(path, value + "%");
			}
		} else if ("tutor.sessions.courseClass.course.tag_find_prop".equals(key)) {
			Expression expression = null;
			String keyPath = "tutor.sessions.courseClass.course.taggingRelations+.tag";

			expression = ExpressionFactory.matchExp(keyPath, value);
			return expression;

		} else if ("tutor.sessions.courseClass.tag_find_prop".equals(key)) {
			Expression expression = null;
			String keyPath = "tutor.sessions.courseClass.taggingRelations+.tag";

			expression = ExpressionFactory.matchExp(keyPath, value);
			return expression;

		} else if ("student.find_prop_enroled_in_course_name".equals(key)) {
			String path = "student.enrolments.courseClass.course.name";
			if (condition.equals("STRING_CONTAINS")) {
				return ExpressionFactory.likeIgnoreCaseExp(path, "%" + value + "%");
			} else if (condition.equals("STRING_ENDS")) {
				return ExpressionFactory.likeIgnoreCaseExp(path, "%" + value);
			} else if (condition.equals("STRING_=")) {
				return ExpressionFactory.matchExp(path, value);
			} else if (condition.equals("STRING_<>")) {
				return ExpressionFactory.noMatchExp(path, value);
			} else if (condition.equals("STRING_BEGINS")) {
				return ExpressionFactory.likeIgnoreCaseExp(path, value + "%");
			}
		} else if ("student.find_prop_enroled_in_course_code".equals(key)) {
			String path = "student.enrolments.courseClass.course.code";
			if (condition.equals("STRING_CONTAINS")) {
				return ExpressionFactory.likeIgnoreCaseExp(path, "%" + value + "%");
			} else if (condition.equals("STRING_ENDS")) {
				return ExpressionFactory.likeIgnoreCaseExp(path, "%" + value);
			} else if (condition.equals("STRING_=")) {
				return ExpressionFactory.matchExp(path, value);
			} else if (condition.equals("STRING_<>")) {
				return ExpressionFactory.noMatchExp(path, value);
			} else if (condition.equals("STRING_BEGINS")) {
				return ExpressionFactory.likeIgnoreCaseExp(path, value + "%");
			}
		} else if ("student.find_prop_enroled_in_class_code".equals(key)) {
			String path = "student.enrolments.courseClass.code";
			if (condition.equals("STRING_CONTAINS")) {
				return ExpressionFactory.likeIgnoreCaseExp(path, "%" + value + "%");
			} else if (condition.equals("STRING_ENDS")) {
				return ExpressionFactory.likeIgnoreCaseExp(path, "%" + value);
			} else if (condition.equals("STRING_=")) {
				return ExpressionFactory.matchExp(path, value);
			} else if (condition.equals("STRING_<>")) {
				return ExpressionFactory.noMatchExp(path, value);
			} else if (condition.equals("STRING_BEGINS")) {
				return ExpressionFactory.likeIgnoreCaseExp(path, value + "%");
			}
		} else if (FIND_PROP_AGE.equals(key)) {
			GregorianCalendar gc = new GregorianCalendar();
			if (value == null) {
				if (condition.equals("NUMBER_="))
					return ExpressionFactory.matchExp("birthDate", null);
				else
					return ExpressionFactory.noMatchExp("birthDate", null);
			} else {
				gc.add(Calendar.YEAR, 0 - (Integer) value);
				Date date = gc.getTime();

				if (condition.equals("NUMBER_<"))
					return ExpressionFactory.greaterOrEqualExp("birthDate", CommonExpressionFactory.nextMidnightMinusOne(date));
				if (condition.equals("NUMBER_>"))
					return ExpressionFactory.lessExp("birthDate", CommonExpressionFactory.previousMidnight(date));
				if (condition.equals("NUMBER_=")) {
					GregorianCalendar c = new GregorianCalendar();
					c.setTime(date);
					c.add(Calendar.YEAR, -1);
					Date from = c.getTime();
					Expression exp = ExpressionFactory.greaterOrEqualExp("birthDate", CommonExpressionFactory.previousMidnight(from));
					exp = exp.andExp(ExpressionFactory.lessExp("birthDate", CommonExpressionFactory.nextMidnight(date)));
					return exp;
				}
				if (condition.equals("NUMBER_<>")) {
					GregorianCalendar c = new GregorianCalendar();
					c.setTime(date);
					c.add(Calendar.YEAR, -1);
					Date from = c.getTime();
					Expression exp = ExpressionFactory.greaterOrEqualExp("birthDate", CommonExpressionFactory.previousMidnight(date));
					exp = exp.orExp(ExpressionFactory.lessExp("birthDate", CommonExpressionFactory.nextMidnight(from)));
					return exp;
				}

			}
		} else if (key.startsWith(FIND_CUSTOM_FIELD)) {
			String k = key.replaceAll(FIND_CUSTOM_FIELD + "-", "");
			String path = "customFields.value";
			Expression expr = ExpressionFactory.matchExp("customFields.customFieldType.name", k);
			if (condition.equals("STRING_CONTAINS")) {
				return expr.andExp(ExpressionFactory.likeIgnoreCaseExp(path, "%" + value + "%"));
			} else if (condition.equals("STRING_ENDS")) {
				return expr.andExp(ExpressionFactory.likeIgnoreCaseExp(path, "%" + value));
			} else if (condition.equals("STRING_=")) {
				return expr.andExp(ExpressionFactory.matchExp(path, value));
			} else if (condition.equals("STRING_<>")) {
				return expr.andExp(ExpressionFactory.noMatchExp(path, value));
			} else if (condition.equals("STRING_BEGINS")) {
				return expr.andExp(ExpressionFactory.likeIgnoreCaseExp(path, value + "%"));
			}
		} else if (key.equals(DELIVERY_EMAIL) || key.equals(DELIVERY_SMS) || key.equals(DELIVERY_POST)
				|| key.equals("allowSms") || key.equals("allowEmail") || key.equals("allowPost")) {
			String deliveryStatusProperty = "";
			String allowProperty = "";
			if(key.equals(DELIVERY_EMAIL) || "allowEmail".equals(key)) {
				deliveryStatusProperty = "deliveryStatusEmail";
				allowProperty = "allowEmail";
			} else if(key.equals(DELIVERY_SMS) || "allowSms".equals(key)) {
				deliveryStatusProperty = "deliveryStatusSms";
				allowProperty = "allowSms";
			} else {
				deliveryStatusProperty = "deliveryStatusPost";
				allowProperty = "allowPost";
			}

			if (DELIVERY_CANNOT_BE_DELIVERED.equals(value)) {
				return ExpressionFactory.greaterOrEqualExp(deliveryStatusProperty, DELIVERY_IMPOSSIBLE);
			}
			if (DELIVERY_ACCEPTED.equals(value)) {
				return ExpressionFactory.lessExp(deliveryStatusProperty, DELIVERY_IMPOSSIBLE).andExp(ExpressionFactory.noMatchExp(allowProperty, false));
			}
			if (DELIVERY_NOT_ACCEPTED.equals(value)){
				return ExpressionFactory.matchExp(allowProperty, false);
			}
		}
		if (key.startsWith("student")) {
			return PersistentObject.createExpressionForKey(key, condition, value, Student.class);
		}
		if (key.startsWith("tutor")) {
			return PersistentObject.createExpressionForKey(key, condition, value, Tutor.class);
		}

		return PersistentObject.createExpressionForKey(key, condition, value, Contact.class);

	}

	@Override
	public void setIsStudent(Boolean isStudent) {
		if (isStudent != null) {
			if (isStudent) {
				if (this.getStudent() == null) {
					Student newStudent = getObjectContext().newObject(Student.class);
					// add two relationships to student and to contact
					this.setStudent(newStudent);
					logger.debug("created new student in context:" + getObjectContext() + " student:" + newStudent);
				}
			} else {
				if (Boolean.TRUE.equals(getIsStudent()) && canRemoveStudentRole()) {
					Student aStudent = this.getStudent();
					if (aStudent != null) {
						setStudent(null);
						if (aStudent.getObjectContext() != null) {
							aStudent.getObjectContext().deleteObjects(aStudent);
						}
					}
				}
			}
		}
		super.setIsStudent(isStudent);
	}

	@Override
	public void setIsTutor(Boolean isTutor) {
		if (isTutor != null) {
			if (isTutor) {
				if (this.getTutor() == null) {
					Tutor newTutor = getObjectContext().newObject(Tutor.class);
					// add two relationships to tutor and to contact
					this.setTutor(newTutor);
				}
			} else {
				if (super.getIsTutor() != null && super.getIsTutor() && canRemoveTutorRole()) {
					Tutor aTutor = this.getTutor();
					if (aTutor != null) {
						setTutor(null);
						if (aTutor.getObjectContext() != null) {
							aTutor.getObjectContext().deleteObjects(aTutor);
						}
					}
				}
			}
		}
		super.setIsTutor(isTutor);
	}

	/**
	 * A company's name is stored in the lastName column.
	 */
	public String getCompanyName() {
		return getLastName();
	}

	/**
	 * full_name sorts case-insensitively by last name and then first name. The type icon column
	 * gets an empty list, so it adds no ordering, and every other key returns null.
	 */
	public static List<Ordering> getOrderingsForKey(String key, Boolean ascending) {
		if("full_name".equals(key))
			return Arrays.asList(
					new Ordering("lastName", ascending ? SortOrder.ASCENDING_INSENSITIVE : SortOrder.DESCENDING_INSENSITIVE),
					new Ordering("firstName", ascending ? SortOrder.ASCENDING_INSENSITIVE : SortOrder.DESCENDING_INSENSITIVE)
				);
		if(TYPE_PROP.equals(key))
			return Collections.emptyList();

		return null;
	}

	public static TableCellRenderer getDefaultRendererForKey(String key)
	{
		if("full_name".equals(key))
			return new TableCellRendererContactName();
		if(TYPE_PROP.equals(key))
			return new TableCellRendererIcon();
		// Each will-receive column shows its channel icon for TRUE and no icon for FALSE.
		if(WILL_RECEIVE_EMAIL.equals(key))
			return new TableCellRendererIcon(
					new Boolean [] {Boolean.TRUE, Boolean.FALSE },
					new Icon [] { IconStore.EMAIL_ICON_12, null });
		if(WILL_RECEIVE_SMS.equals(key))
			return new TableCellRendererIcon(
					new Boolean [] {Boolean.TRUE, Boolean.FALSE },
					new Icon [] { IconStore.SMS_ICON_12, null });
		if(WILL_RECEIVE_POST.equals(key))
			return new TableCellRendererIcon(
					new Boolean [] {Boolean.TRUE, Boolean.FALSE },
					new Icon [] { IconStore.POST_ICON_12, null });
		return PersistentObject.getDefaultRendererForKey(key);
	}

	@Override
	public Set<Class<? extends Taggable>> getClassesForTags() {
		// Adds Tutor and Student to the taggable classes while the matching role flag is set, so
		// tags for those roles can be applied through the contact.
		Set<Class<? extends Taggable>> result = new LinkedHashSet<Class<? extends Taggable>>(super.getClassesForTags());
		if (Boolean.TRUE.equals(getIsTutor()))
			result.add(Tutor.class);
		if (Boolean.TRUE.equals(getIsStudent()))
			result.add(Student.class);

		return result;
	}

	@Override
	public void nullifyRelationships() {
		super.nullifyRelationships();

		// Only for an unsaved contact are the role records cleared and payments and invoices
		// detached from it; a committed contact keeps those links here.
		if (isNewRecord()) {
			if (getIsStudent())
				getStudent().nullifyRelationships();
			if (getIsTutor())
				getTutor().nullifyRelationships();
			if (this.getPaymentsIn() != null)
				for (PaymentIn paymentIn : this.getPaymentsIn()) {
					paymentIn.setPayer(null);
				}
			if (this.getPaymentsOut() != null)
				for (PaymentOut out : this.getPaymentsOut()) {
					out.setPayee(null);
				}
			if (this.getInvoices() != null) {
				for (Invoice inv : this.getInvoices()) {
					inv.setContact(null);
				}
			}
		}
	}

	/**
	 * Calls the superclass flag setter directly, which leaves out the overridden setIsStudent and
	 * its creation or deletion, so the flag simply shows whether a Student is now linked.
	 */
	@Override
	public void setStudent(Student student) {
		super.setStudent(student);
		super.setIsStudent(getStudent() != null);
	}

	@Override
	public void setTutor(Tutor tutor) {
		super.setTutor(tutor);
		super.setIsTutor(getTutor() != null);
	}

	/**
	 * Splits a typed name into {first, last}. With a comma after position 0, "Lee, Ann" becomes
	 * {"Ann", "Lee"}. Otherwise the last space splits it, so "Ann Marie Lee" becomes {"Ann Marie",
	 * "Lee"}. A single word such as "Lee" gives {"", "Lee"}.
	 */
	public static String[] splitName(String entryValue) {
		int commaPosition = entryValue.indexOf(",");
		if (commaPosition > 0) {
			String firstname = entryValue.substring(commaPosition).replace(",", "").trim();
			String lastname = entryValue.substring(0, commaPosition).replace(",", "").trim();
			return new String[] { firstname, lastname };
		}
		int spacePosition = entryValue.lastIndexOf(" ");
		if (spacePosition > 0) {
			String firstname = entryValue.substring(0, spacePosition).trim();
			String lastname = entryValue.substring(spacePosition).trim();
			return new String[] { firstname, lastname };
		}
		return new String[] { "", entryValue.trim() };
	}

	/**
	 * Returns null for a null search. The prefix is joined with a dot so the same search works
	 * from a related entity, for example tutor.lastName.
	 */
	public static Expression createNameExpressionToSearchContacts(String searchString, String pathPrefix) {
		if(searchString == null)
			return null;

		String[] names = splitName(searchString);
		if(pathPrefix != null)
			pathPrefix = pathPrefix + ".";
		else
			pathPrefix = "";

		Expression nameExp = null;
		// With a comma the last name must match in full and the first name by prefix; with a space
		// the last name matches by prefix and the first name in full; a single word matches only
		// the last name by prefix. All matches ignore case.
		if (searchString.contains(",")) {
			nameExp = ExpressionFactory.likeIgnoreCaseExp(pathPrefix + "lastName", names[1]);
			nameExp = nameExp.andExp(ExpressionFactory.likeIgnoreCaseExp(pathPrefix + "firstName", names[0] + "%"));
		} else if (searchString.contains(" ")) {
			nameExp = ExpressionFactory.likeIgnoreCaseExp(pathPrefix + "lastName", names[1] + "%");
			nameExp = nameExp.andExp(ExpressionFactory.likeIgnoreCaseExp(pathPrefix + "firstName", names[0]));
		} else {
			nameExp = ExpressionFactory.likeIgnoreCaseExp(pathPrefix + "lastName", names[1] + "%");
		}

		return nameExp;
	}

	public boolean allowMessage(MessageType messageType) {
		return allowMessage(messageType, false);
	}

	/**
	 * A channel is allowed when its marketing flag is true, or ignoreOptOut is set, and its status
	 * is below 6; any other message type is refused.
	 */
	public boolean allowMessage(MessageType messageType, boolean ignoreOptOut) {
		if(MessageType.EMAIL.equals(messageType)) {
			return (getAllowEmail() || ignoreOptOut) &&
				getDeliveryStatusEmail() < DELIVERY_IMPOSSIBLE;
		} else if(MessageType.SMS.equals(messageType)) {
			return (getAllowSms() || ignoreOptOut) &&
				getDeliveryStatusSms() < DELIVERY_IMPOSSIBLE;
		} else if(MessageType.POST.equals(messageType)) {
			return (getAllowPost() || ignoreOptOut) &&
				getDeliveryStatusPost() < DELIVERY_IMPOSSIBLE;
		} else {
			return false;
		}
	}

    /**
     * Plain concatenation, so a null part shows up as the text "null" in the snapshot.
     */
    private String getCurrentNameSnapshot() {
        return getFirstName() + getLastName() + getEmail();
    }

    @Override
    public void setFirstName(String firstName) {

        if(nameSnapshot == null)
            nameSnapshot = getCurrentNameSnapshot();

        // Names and email are stored trimmed.
        String newValue = (firstName == null ? null : firstName.trim());
        super.setFirstName(newValue);
    }

    @Override
    public void setLastName(String lastName) {

        if(nameSnapshot == null)
            nameSnapshot = getCurrentNameSnapshot();

        String newValue = (lastName == null ? null : lastName.trim());
        super.setLastName(newValue);
    }

    @Override
    public void setEmail(String email) {

        if(nameSnapshot == null)
            nameSnapshot = getCurrentNameSnapshot();

        String newValue = (email == null ? null : email.trim());
        // The email delivery status goes back to 0 whenever the trimmed new address differs from
        // the stored one or is null, so an address that bounced before counts as deliverable once
        // it is changed.
        if((newValue == null || !newValue.equals(getEmail()))) {
            setDeliveryStatusEmail(0);
        }
        super.setEmail(newValue);
    }

    @Override
    public void setMobilePhone(String mobilePhone) {
        // Same reset for the SMS status as setEmail does for email, but the number is compared and
        // stored without trimming.
        if(mobilePhone == null || !mobilePhone.equals(getMobilePhone())) {
            setDeliveryStatusSms(0);
        }
        super.setMobilePhone(mobilePhone);
    }

    public static Class<? extends ClairvoyanceListModel> getDefaultClairvoyanceListModelForKey(String key) {
        return ClairvoyanceContactListModel.class;
    }

    public static Class<? extends ClairvoyanceListRenderer> getDefaultClairvoyanceListRendererForKey(String key) {
        return ClairvoyanceContactListRenderer.class;
    }

    /**
     * Payments in come first and then payments out, in relationship order.
     */
    public List<PaymentInterface> getPayments() {
		List<PaymentInterface> aList = new ArrayList();
		aList.addAll(getPaymentsIn());
		aList.addAll(getPaymentsOut());

		return aList;
	}

	/**
	 * Leaves out payments whose type is CONTRA.
	 */
	public List<PaymentInterface> getDisplayablePayments() {
		List<PaymentInterface> payments = new ArrayList<PaymentInterface>();
		for (PaymentInterface payment : getPayments()) {
			if(!PaymentType.CONTRA.equals(payment.getType()))
				payments.add(payment);
		}
		return payments;
	}

    @Override
    public List<IPayrollCosting> payslipCostings(Date until) {
        // An empty class list means no class filter, so every qualifying cost up to the date is
        // returned.
        return payslipCostings(Collections.EMPTY_LIST, until);
    }

    /**
     * Non-tutors always get an empty list. For a tutor, the query returns costs of classes that
     * start before until, are not sunk or belong to a class that is not cancelled, and fall within
     * classes when that list is non-empty.
     */
    public List<IPayrollCosting> payslipCostings(List<CourseClass> classes, Date until) {
        List<IPayrollCosting> results = new ArrayList<IPayrollCosting>();

        if (Boolean.TRUE.equals(getIsTutor())) {
            logger.debug("isTutor... until:" + until);

			String classCancelledPath = "courseClass.isCancelled";
			String startDatePath = "courseClass.startDateTime";

			Expression costsExpression;

			List<Expression> expressions = new ArrayList<Expression>();
			expressions.add(ExpressionFactory.matchExp("contact", this));
			expressions.add(ExpressionFactory.lessExp(startDatePath, until));
			expressions.add(ExpressionFactory.matchExp("isSunk", false).orExp(ExpressionFactory.noMatchExp(classCancelledPath, Boolean.valueOf(true))));
			if(classes != null && classes.size() > 0)
			{
				expressions.add(ExpressionFactory.inExp("courseClass", classes));
			}
			costsExpression = ExpressionFactory.joinExp(Expression.AND, expressions);

			List<ClassCost> costs = ((List<ish.oncourse.cayenne.ClassCost>) this.getObjectContext().performQuery(new SelectQuery(ClassCost.class, costsExpression)));

            logger.debug("classCosts:" + costs.size());

            results.addAll(costs);
        }
        return results;
    }

    @Override
    public String calendarTitle() {
        return getName(false);
    }

    @Override
    public Expression getSessionsExpression() {
        // When both roles are saved, their session expressions are ORed; only saved roles take
        // part, and with none the expression matches nothing.
        if (getTutor() != null && getStudent() != null && !getTutor().isNewRecord() && !getStudent().isNewRecord()) {
            return getTutor().getSessionsExpression().orExp(getStudent().getSessionsExpression());
        } else if (getTutor() != null && !getTutor().isNewRecord()) {
            return getTutor().getSessionsExpression();
        } else if (getStudent() != null && !getStudent().isNewRecord()) {
            return getStudent().getSessionsExpression();
        }
        return ExpressionFactory.expFalse();
    }

	@Override
	public void addToAttachmentRelations(AttachmentRelation relation) {
		addToAttachmentRelations((ContactAttachmentRelation)relation);
	}

	/**
	 * The relation is deleted from its context before being taken off the list.
	 */
	@Override
	public void removeFromAttachmentRelations(AttachmentRelation relation) {
		relation.getObjectContext().deleteObjects(relation);
		removeFromAttachmentRelations((ContactAttachmentRelation)relation);
	}

	public static List<String> getAdditionalTaggables() {
		return new ArrayList<String>();
	}

	@Override
	public List<UnavailableRule> getUnavailableRules() {
		ArrayList<UnavailableRule> rules = new ArrayList<UnavailableRule>();
		for (ContactUnavailableRuleRelation rel : getUnavailableRuleRelations()) {
			rules.add(rel.getRule());
		}
		return rules;
	}

	/**
	 * Builds unsorted lines in three groups: invoices, then successful payments in, then
	 * successful payments out. With boolEntire true each group comes from the loaded
	 * relationships; with false it comes from a fresh query.
	 */
	public ArrayList<StatementLinePrintableObject> getStatementLines(Boolean boolEntire) {
		ArrayList<StatementLinePrintableObject> result = new ArrayList<StatementLinePrintableObject>();

		Iterator<Invoice> invoiceIter = null;

		if (boolEntire) {
			invoiceIter = ((List<Invoice>)getValueForKey("invoices")).iterator();
		} else {
			Expression exp = ExpressionFactory.matchExp("contact", this);
			SelectQuery query = new SelectQuery(Invoice.class, exp);
			invoiceIter = this.getContext().performQuery(query).iterator();
		}

		while (invoiceIter.hasNext()) {
			StatementLinePrintableObject slpo = new StatementLinePrintableObject();
			Invoice invoice = invoiceIter.next();
			slpo.setAmount(invoice.getTotalIncTax().toBigDecimal());
			slpo.setDate(invoice.getInvoiceDate());

			// A negative invoice total is labelled as a credit note, so an invoice of -15.00 reads
			// "Credit note" plus its number.
			if (slpo.getAmount().compareTo(new BigDecimal("0.00")) < 0) {
				slpo.setItem("Credit note " + invoice.getInvoiceNumber());
			} else {
				slpo.setItem("Invoice " + invoice.getInvoiceNumber());
			}

			result.add(slpo);
		}

		Iterator<PaymentIn> paymentInIter = null;
		if(boolEntire){
			paymentInIter = this.getPaymentsIn().iterator();
		} else {
			Expression exp = ExpressionFactory.matchExp("payer", this);
			SelectQuery query = new SelectQuery(PaymentIn.class, exp);
			paymentInIter = this.getContext().performQuery(query).iterator();
		}
		while(paymentInIter.hasNext()){
			StatementLinePrintableObject slpo = new StatementLinePrintableObject();
			PaymentIn paymentIn = paymentInIter.next();
			
			if (paymentIn.isSuccess()) {
				// Payments in are negated so they reduce the statement balance, while payments out
				// below stay positive.
				slpo.setAmount(paymentIn.getAmount().toBigDecimal().negate());
				slpo.setDate(paymentIn.getCreatedOn());
				slpo.setItem("PaymentIn " + paymentIn.getRecordId());
				result.add(slpo);
			}
		}

		Iterator<PaymentOut> paymentOutIter = null;
		if(boolEntire){
			paymentOutIter = getPaymentsOut().iterator();
		} else {
			Expression exp = ExpressionFactory.matchExp("payee", this);
			SelectQuery query = new SelectQuery(PaymentOut.class, exp);
			paymentOutIter = getContext().performQuery(query).iterator();
		}
		while(paymentOutIter.hasNext()){
			StatementLinePrintableObject slpo = new StatementLinePrintableObject();
			PaymentOut paymentOut = paymentOutIter.next();
			
			if (paymentOut.isSuccess()) {
				slpo.setAmount(paymentOut.getAmount().toBigDecimal());
				slpo.setDate(paymentOut.getDatePaid());
				slpo.setItem("PaymentOut " + paymentOut.getRecordId());
				result.add(slpo);
			}
		}

		return result;
	}

	/**
	 * All three getters need the transient switch, contact data for the channel and a status below
	 * 6; for post, street and postcode only need to be non-null, not non-empty.
	 */
	public boolean getWillReceiveEmail() {
		return willReceiveEmail && getEmail() != null && getEmail().length() > 0 && Contact.DELIVERY_IMPOSSIBLE > getDeliveryStatusEmail();
	}

	public boolean getWillReceiveSms() {
		return willReceiveSms && getMobilePhone() != null && getMobilePhone().length() > 0 && Contact.DELIVERY_IMPOSSIBLE > getDeliveryStatusSms();
	}

	public boolean getWillReceivePost() {
		return willReceivePost && getPostcode() != null && getStreet() != null && Contact.DELIVERY_IMPOSSIBLE > getDeliveryStatusPost();
	}

    public String getFullName() {
        return getName();
    }

    @Override
    public IContact getContact() {
        return this;
    }

	
}
