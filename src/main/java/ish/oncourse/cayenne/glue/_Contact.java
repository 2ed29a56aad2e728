/*
 * Holds the persistent state of a contact record inside an Apache Cayenne object context. The
 * record has twenty-nine plain attributes, three to-one links held in ValueHolders and nineteen
 * to-many lists. Every getter and setter first calls the context's prepareForAccess so data not
 * yet fetched is loaded. Attribute setters report the old and new value through propertyChanged,
 * while relationship setters and list adders swap the given object for this context's own
 * instance. The string-keyed methods send each declared key to its typed accessor and hand other
 * keys to the superclass. validateForSave adds length limits on three text fields before the
 * inherited checks run.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Attendance;
import ish.oncourse.cayenne.ClassCost;
import ish.oncourse.cayenne.ContactAttachmentRelation;
import ish.oncourse.cayenne.ContactDuplicate;
import ish.oncourse.cayenne.ContactInterface;
import ish.oncourse.cayenne.ContactRelation;
import ish.oncourse.cayenne.ContactTagRelation;
import ish.oncourse.cayenne.ContactUnavailableRuleRelation;
import ish.oncourse.cayenne.CorporatePass;
import ish.oncourse.cayenne.Country;
import ish.oncourse.cayenne.CustomField;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.Membership;
import ish.oncourse.cayenne.MessagePerson;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.cayenne.PaymentOut;
import ish.oncourse.cayenne.Payslip;
import ish.oncourse.cayenne.Student;
import ish.oncourse.cayenne.StudentConcession;
import ish.oncourse.cayenne.Tutor;
import ish.oncourse.cayenne.Voucher;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

/**
 * Generated base of Contact: a person or company, with its student and tutor roles, addresses, delivery settings,
 * financial records, tags and attachments.
 */
public abstract class _Contact extends TaggableAttachablePersistentObject implements KeyCoding, ContactInterface {

	private static final long serialVersionUID = 1L;

	/**
	 * These property names are shared by the accessors, prepareForAccess, propertyChanged and the
	 * key-coding methods, so each one must match the name Cayenne maps for this entity.
	 */
	public static final String ALLOW_EMAIL_PROPERTY = "allowEmail";
	public static final String ALLOW_POST_PROPERTY = "allowPost";
	public static final String ALLOW_SMS_PROPERTY = "allowSms";
	public static final String BIRTH_DATE_PROPERTY = "birthDate";
	public static final String CREATED_ON_PROPERTY = "createdOn";
	/**
	 * There are three Integer delivery statuses, one per channel, paired with the allowEmail,
	 * allowPost and allowSms flags; nothing in this class limits their values or links them to the
	 * flags.
	 */
	public static final String DELIVERY_STATUS_EMAIL_PROPERTY = "deliveryStatusEmail";
	public static final String DELIVERY_STATUS_POST_PROPERTY = "deliveryStatusPost";
	public static final String DELIVERY_STATUS_SMS_PROPERTY = "deliveryStatusSms";
	public static final String EMAIL_PROPERTY = "email";
	public static final String FAX_PROPERTY = "fax";
	public static final String FIRST_NAME_PROPERTY = "firstName";
	public static final String HOME_PHONE_PROPERTY = "homePhone";
	public static final String ID_PROPERTY = "id";
	public static final String IS_COMPANY_PROPERTY = "isCompany";
	public static final String IS_MALE_PROPERTY = "isMale";
	public static final String IS_STUDENT_PROPERTY = "isStudent";
	public static final String IS_TUTOR_PROPERTY = "isTutor";
	public static final String LAST_NAME_PROPERTY = "lastName";
	public static final String MESSAGE_PROPERTY = "message";
	public static final String MOBILE_PHONE_PROPERTY = "mobilePhone";
	public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
	public static final String NOTES_PROPERTY = "notes";
	public static final String POSTCODE_PROPERTY = "postcode";
	public static final String STATE_PROPERTY = "state";
	public static final String STREET_PROPERTY = "street";
	public static final String SUBURB_PROPERTY = "suburb";
	public static final String TITLE_PROPERTY = "title";
	/**
	 * uniqueCode is a plain String attribute; neither its setter nor validateForSave checks that
	 * it is unique.
	 */
	public static final String UNIQUE_CODE_PROPERTY = "uniqueCode";
	public static final String WORK_PHONE_PROPERTY = "workPhone";
	/**
	 * country, student and tutor are to-one; every key from attachmentRelations onward names a
	 * to-many list.
	 */
	public static final String COUNTRY_PROPERTY = "country";
	public static final String STUDENT_PROPERTY = "student";
	public static final String TUTOR_PROPERTY = "tutor";
	public static final String ATTACHMENT_RELATIONS_PROPERTY = "attachmentRelations";
	public static final String AUTHORISED_CONCESSIONS_PROPERTY = "authorisedConcessions";
	public static final String CLASS_COSTS_PROPERTY = "classCosts";
	public static final String CORPORATE_PASSES_PROPERTY = "corporatePasses";
	public static final String CUSTOM_FIELDS_PROPERTY = "customFields";
	/**
	 * Two lists hold ContactDuplicate and two hold ContactRelation, so the same element type sits
	 * under different keys; getDataTypeForKey returns the same class for each pair.
	 */
	public static final String FIRST_CONTACT_DUPLICATES_PROPERTY = "firstContactDuplicates";
	public static final String FROM_CONTACTS_PROPERTY = "fromContacts";
	public static final String INVOICES_PROPERTY = "invoices";
	public static final String MARKED_ATTENDANCES_PROPERTY = "markedAttendances";
	public static final String MEMBERSHIPS_PROPERTY = "memberships";
	public static final String MESSAGES_PROPERTY = "messages";
	public static final String PAYMENTS_IN_PROPERTY = "paymentsIn";
	public static final String PAYMENTS_OUT_PROPERTY = "paymentsOut";
	public static final String PAYSLIPS_PROPERTY = "payslips";
	public static final String REDEEMABLE_VOUCHERS_PROPERTY = "redeemableVouchers";
	public static final String SECOND_CONTACT_DUPLICATES_PROPERTY = "secondContactDuplicates";
	public static final String TAGGING_RELATIONS_PROPERTY = "taggingRelations";
	public static final String TO_CONTACTS_PROPERTY = "toContacts";
	public static final String UNAVAILABLE_RULE_RELATIONS_PROPERTY = "unavailableRuleRelations";

	/**
	 * Holds all fifty-one keys in declaration order; it is read-only and shared by every instance.
	 */
	public static final Set<String> _PropertyKeys;

	static {
		// A LinkedHashSet keeps the add order below, so iterating getEntityPropertyKeys gives the
		// attributes first, then the to-one keys, then the lists.
		Set<String> properties = new LinkedHashSet<>();
		properties.add(ALLOW_EMAIL_PROPERTY);
		properties.add(ALLOW_POST_PROPERTY);
		properties.add(ALLOW_SMS_PROPERTY);
		properties.add(BIRTH_DATE_PROPERTY);
		properties.add(CREATED_ON_PROPERTY);
		properties.add(DELIVERY_STATUS_EMAIL_PROPERTY);
		properties.add(DELIVERY_STATUS_POST_PROPERTY);
		properties.add(DELIVERY_STATUS_SMS_PROPERTY);
		properties.add(EMAIL_PROPERTY);
		properties.add(FAX_PROPERTY);
		properties.add(FIRST_NAME_PROPERTY);
		properties.add(HOME_PHONE_PROPERTY);
		properties.add(ID_PROPERTY);
		properties.add(IS_COMPANY_PROPERTY);
		properties.add(IS_MALE_PROPERTY);
		properties.add(IS_STUDENT_PROPERTY);
		properties.add(IS_TUTOR_PROPERTY);
		properties.add(LAST_NAME_PROPERTY);
		properties.add(MESSAGE_PROPERTY);
		properties.add(MOBILE_PHONE_PROPERTY);
		properties.add(MODIFIED_ON_PROPERTY);
		properties.add(NOTES_PROPERTY);
		properties.add(POSTCODE_PROPERTY);
		properties.add(STATE_PROPERTY);
		properties.add(STREET_PROPERTY);
		properties.add(SUBURB_PROPERTY);
		properties.add(TITLE_PROPERTY);
		properties.add(UNIQUE_CODE_PROPERTY);
		properties.add(WORK_PHONE_PROPERTY);
		properties.add(COUNTRY_PROPERTY);
		properties.add(STUDENT_PROPERTY);
		properties.add(TUTOR_PROPERTY);
		properties.add(ATTACHMENT_RELATIONS_PROPERTY);
		properties.add(AUTHORISED_CONCESSIONS_PROPERTY);
		properties.add(CLASS_COSTS_PROPERTY);
		properties.add(CORPORATE_PASSES_PROPERTY);
		properties.add(CUSTOM_FIELDS_PROPERTY);
		properties.add(FIRST_CONTACT_DUPLICATES_PROPERTY);
		properties.add(FROM_CONTACTS_PROPERTY);
		properties.add(INVOICES_PROPERTY);
		properties.add(MARKED_ATTENDANCES_PROPERTY);
		properties.add(MEMBERSHIPS_PROPERTY);
		properties.add(MESSAGES_PROPERTY);
		properties.add(PAYMENTS_IN_PROPERTY);
		properties.add(PAYMENTS_OUT_PROPERTY);
		properties.add(PAYSLIPS_PROPERTY);
		properties.add(REDEEMABLE_VOUCHERS_PROPERTY);
		properties.add(SECOND_CONTACT_DUPLICATES_PROPERTY);
		properties.add(TAGGING_RELATIONS_PROPERTY);
		properties.add(TO_CONTACTS_PROPERTY);
		properties.add(UNAVAILABLE_RULE_RELATIONS_PROPERTY);
		// The wrapped set throws on any change, and the mutable set is not kept anywhere else
		// after this line.
		_PropertyKeys = Collections.unmodifiableSet(properties);
	}

	/**
	 * Read these fields through the getters, because an object fetched as hollow has no values
	 * here until prepareForAccess loads them.
	 */
	protected Boolean allowEmail;
	protected Boolean allowPost;
	protected Boolean allowSms;
	protected Date birthDate;
	protected Date createdOn;
	/**
	 * setValueForKey compares Integer values with equals, so a key-coded write of an equal status
	 * is skipped before it reaches these setters.
	 */
	protected Integer deliveryStatusEmail;
	protected Integer deliveryStatusPost;
	protected Integer deliveryStatusSms;
	protected String email;
	protected String fax;
	protected String firstName;
	protected String homePhone;
	protected Long id;
	protected Boolean isCompany;
	protected Boolean isMale;
	protected Boolean isStudent;
	protected Boolean isTutor;
	protected String lastName;
	protected String message;
	protected String mobilePhone;
	protected Date modifiedOn;
	protected String notes;
	protected String postcode;
	protected String state;
	protected String street;
	protected String suburb;
	protected String title;
	protected String uniqueCode;
	protected String workPhone;
	/**
	 * To-one targets are held in ValueHolders so the related record can be fetched on the first
	 * getValue instead of together with the contact.
	 */
	protected ValueHolder country;
	protected ValueHolder student;
	protected ValueHolder tutor;
	/**
	 * The getters copy these lists and treat null as empty, while addTo and removeFrom change them
	 * in place.
	 */
	protected List<ContactAttachmentRelation> attachmentRelations;
	protected List<StudentConcession> authorisedConcessions;
	protected List<ClassCost> classCosts;
	protected List<CorporatePass> corporatePasses;
	protected List<CustomField> customFields;
	protected List<ContactDuplicate> firstContactDuplicates;
	protected List<ContactRelation> fromContacts;
	protected List<Invoice> invoices;
	protected List<Attendance> markedAttendances;
	protected List<Membership> memberships;
	protected List<MessagePerson> messages;
	protected List<PaymentIn> paymentsIn;
	protected List<PaymentOut> paymentsOut;
	protected List<Payslip> payslips;
	protected List<Voucher> redeemableVouchers;
	protected List<ContactDuplicate> secondContactDuplicates;
	protected List<ContactTagRelation> taggingRelations;
	protected List<ContactRelation> toContacts;
	protected List<ContactUnavailableRuleRelation> unavailableRuleRelations;

	/**
	 * Passing false marks a plain attribute, so no relationship fault is resolved; a detached
	 * contact returns the field as it is.
	 */
	public Boolean getAllowEmail() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ALLOW_EMAIL_PROPERTY, false);
		}
		return allowEmail;
	}

	/**
	 * setValueForKey does not compare Booleans, so a key-coded write of the same flag still
	 * reaches this setter and fires propertyChanged.
	 */
	public void setAllowEmail(Boolean allowEmail) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ALLOW_EMAIL_PROPERTY, false);
		}
		// The old value is read before the assignment so propertyChanged can send both values;
		// with no context, nothing is tracked.
		Object oldValue = this.allowEmail;
		this.allowEmail = allowEmail;
		if (objectContext != null) {
			objectContext.propertyChanged(this, ALLOW_EMAIL_PROPERTY, oldValue, allowEmail);
		}
	}

	public Boolean getAllowPost() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ALLOW_POST_PROPERTY, false);
		}
		return allowPost;
	}

	/**
	 * The flag may be null, TRUE or FALSE, and no setter here ties it to deliveryStatusPost.
	 */
	public void setAllowPost(Boolean allowPost) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ALLOW_POST_PROPERTY, false);
		}
		Object oldValue = this.allowPost;
		this.allowPost = allowPost;
		if (objectContext != null) {
			objectContext.propertyChanged(this, ALLOW_POST_PROPERTY, oldValue, allowPost);
		}
	}

	public Boolean getAllowSms() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ALLOW_SMS_PROPERTY, false);
		}
		return allowSms;
	}

	public void setAllowSms(Boolean allowSms) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ALLOW_SMS_PROPERTY, false);
		}
		Object oldValue = this.allowSms;
		this.allowSms = allowSms;
		if (objectContext != null) {
			objectContext.propertyChanged(this, ALLOW_SMS_PROPERTY, oldValue, allowSms);
		}
	}

	/**
	 * birthDate is a plain Date attribute; no range check is made here, so a future date is
	 * accepted.
	 */
	public Date getBirthDate() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, BIRTH_DATE_PROPERTY, false);
		}
		return birthDate;
	}

	/**
	 * In setValueForKey, Dates are compared with equals, which for java.util.Date means the same
	 * millisecond; a different Date instance for the same instant is therefore skipped there.
	 */
	public void setBirthDate(Date birthDate) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, BIRTH_DATE_PROPERTY, false);
		}
		Object oldValue = this.birthDate;
		this.birthDate = birthDate;
		if (objectContext != null) {
			objectContext.propertyChanged(this, BIRTH_DATE_PROPERTY, oldValue, birthDate);
		}
	}

	public Date getCreatedOn() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
		return createdOn;
	}

	/**
	 * createdOn and modifiedOn are ordinary settable attributes; nothing in this class fills them
	 * in automatically.
	 */
	public void setCreatedOn(Date createdOn) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
		Object oldValue = this.createdOn;
		this.createdOn = createdOn;
		if (objectContext != null) {
			objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, createdOn);
		}
	}

	public Integer getDeliveryStatusEmail() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, DELIVERY_STATUS_EMAIL_PROPERTY, false);
		}
		return deliveryStatusEmail;
	}

	/**
	 * Any Integer, including null or a negative number, is stored as given.
	 */
	public void setDeliveryStatusEmail(Integer deliveryStatusEmail) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, DELIVERY_STATUS_EMAIL_PROPERTY, false);
		}
		Object oldValue = this.deliveryStatusEmail;
		this.deliveryStatusEmail = deliveryStatusEmail;
		if (objectContext != null) {
			objectContext.propertyChanged(this, DELIVERY_STATUS_EMAIL_PROPERTY, oldValue, deliveryStatusEmail);
		}
	}

	public Integer getDeliveryStatusPost() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, DELIVERY_STATUS_POST_PROPERTY, false);
		}
		return deliveryStatusPost;
	}

	public void setDeliveryStatusPost(Integer deliveryStatusPost) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, DELIVERY_STATUS_POST_PROPERTY, false);
		}
		Object oldValue = this.deliveryStatusPost;
		this.deliveryStatusPost = deliveryStatusPost;
		if (objectContext != null) {
			objectContext.propertyChanged(this, DELIVERY_STATUS_POST_PROPERTY, oldValue, deliveryStatusPost);
		}
	}

	public Integer getDeliveryStatusSms() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, DELIVERY_STATUS_SMS_PROPERTY, false);
		}
		return deliveryStatusSms;
	}

	public void setDeliveryStatusSms(Integer deliveryStatusSms) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, DELIVERY_STATUS_SMS_PROPERTY, false);
		}
		Object oldValue = this.deliveryStatusSms;
		this.deliveryStatusSms = deliveryStatusSms;
		if (objectContext != null) {
			objectContext.propertyChanged(this, DELIVERY_STATUS_SMS_PROPERTY, oldValue, deliveryStatusSms);
		}
	}

	public String getEmail() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, EMAIL_PROPERTY, false);
		}
		return email;
	}

	/**
	 * validateForSave rejects an email longer than 100 characters, but this setter accepts it; the
	 * limit only applies when the object is saved.
	 */
	public void setEmail(String email) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, EMAIL_PROPERTY, false);
		}
		Object oldValue = this.email;
		this.email = email;
		if (objectContext != null) {
			objectContext.propertyChanged(this, EMAIL_PROPERTY, oldValue, email);
		}
	}

	public String getFax() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, FAX_PROPERTY, false);
		}
		return fax;
	}

	public void setFax(String fax) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, FAX_PROPERTY, false);
		}
		Object oldValue = this.fax;
		this.fax = fax;
		if (objectContext != null) {
			objectContext.propertyChanged(this, FAX_PROPERTY, oldValue, fax);
		}
	}

	/**
	 * firstName and lastName have no length or null checks anywhere in this class.
	 */
	public String getFirstName() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, FIRST_NAME_PROPERTY, false);
		}
		return firstName;
	}

	public void setFirstName(String firstName) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, FIRST_NAME_PROPERTY, false);
		}
		Object oldValue = this.firstName;
		this.firstName = firstName;
		if (objectContext != null) {
			objectContext.propertyChanged(this, FIRST_NAME_PROPERTY, oldValue, firstName);
		}
	}

	public String getHomePhone() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, HOME_PHONE_PROPERTY, false);
		}
		return homePhone;
	}

	/**
	 * Phone and fax numbers are free text; no format or length check is made in this class.
	 */
	public void setHomePhone(String homePhone) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, HOME_PHONE_PROPERTY, false);
		}
		Object oldValue = this.homePhone;
		this.homePhone = homePhone;
		if (objectContext != null) {
			objectContext.propertyChanged(this, HOME_PHONE_PROPERTY, oldValue, homePhone);
		}
	}

	/**
	 * Overrides the inherited getId. Here id is an ordinary mapped attribute that setId and the id
	 * key of setValueForKey can change.
	 */
	@Override
	public Long getId() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ID_PROPERTY, false);
		}
		return id;
	}

	/**
	 * Long is not among the types setValueForKey compares, so writing an equal id by key still
	 * passes through here and reports a change.
	 */
	public void setId(Long id) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ID_PROPERTY, false);
		}
		Object oldValue = this.id;
		this.id = id;
		if (objectContext != null) {
			objectContext.propertyChanged(this, ID_PROPERTY, oldValue, id);
		}
	}

	public Boolean getIsCompany() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, IS_COMPANY_PROPERTY, false);
		}
		return isCompany;
	}

	/**
	 * Null is a possible third value besides TRUE and FALSE, so callers that unbox it must allow
	 * for it.
	 */
	public void setIsCompany(Boolean isCompany) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, IS_COMPANY_PROPERTY, false);
		}
		Object oldValue = this.isCompany;
		this.isCompany = isCompany;
		if (objectContext != null) {
			objectContext.propertyChanged(this, IS_COMPANY_PROPERTY, oldValue, isCompany);
		}
	}

	public Boolean getIsMale() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, IS_MALE_PROPERTY, false);
		}
		return isMale;
	}

	public void setIsMale(Boolean isMale) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, IS_MALE_PROPERTY, false);
		}
		Object oldValue = this.isMale;
		this.isMale = isMale;
		if (objectContext != null) {
			objectContext.propertyChanged(this, IS_MALE_PROPERTY, oldValue, isMale);
		}
	}

	public Boolean getIsStudent() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, IS_STUDENT_PROPERTY, false);
		}
		return isStudent;
	}

	/**
	 * isStudent and isTutor are separate attributes; this class does not keep them in step with
	 * the student and tutor relationships.
	 */
	public void setIsStudent(Boolean isStudent) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, IS_STUDENT_PROPERTY, false);
		}
		Object oldValue = this.isStudent;
		this.isStudent = isStudent;
		if (objectContext != null) {
			objectContext.propertyChanged(this, IS_STUDENT_PROPERTY, oldValue, isStudent);
		}
	}

	public Boolean getIsTutor() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, IS_TUTOR_PROPERTY, false);
		}
		return isTutor;
	}

	public void setIsTutor(Boolean isTutor) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, IS_TUTOR_PROPERTY, false);
		}
		Object oldValue = this.isTutor;
		this.isTutor = isTutor;
		if (objectContext != null) {
			objectContext.propertyChanged(this, IS_TUTOR_PROPERTY, oldValue, isTutor);
		}
	}

	public String getLastName() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, LAST_NAME_PROPERTY, false);
		}
		return lastName;
	}

	public void setLastName(String lastName) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, LAST_NAME_PROPERTY, false);
		}
		Object oldValue = this.lastName;
		this.lastName = lastName;
		if (objectContext != null) {
			objectContext.propertyChanged(this, LAST_NAME_PROPERTY, oldValue, lastName);
		}
	}

	public String getMessage() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, MESSAGE_PROPERTY, false);
		}
		return message;
	}

	/**
	 * validateForSave limits message to 500 characters; longer text is stored here and only
	 * rejected at save.
	 */
	public void setMessage(String message) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, MESSAGE_PROPERTY, false);
		}
		Object oldValue = this.message;
		this.message = message;
		if (objectContext != null) {
			objectContext.propertyChanged(this, MESSAGE_PROPERTY, oldValue, message);
		}
	}

	public String getMobilePhone() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, MOBILE_PHONE_PROPERTY, false);
		}
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, MOBILE_PHONE_PROPERTY, false);
		}
		Object oldValue = this.mobilePhone;
		this.mobilePhone = mobilePhone;
		if (objectContext != null) {
			objectContext.propertyChanged(this, MOBILE_PHONE_PROPERTY, oldValue, mobilePhone);
		}
	}

	public Date getModifiedOn() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
		}
		return modifiedOn;
	}

	public void setModifiedOn(Date modifiedOn) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
		}
		Object oldValue = this.modifiedOn;
		this.modifiedOn = modifiedOn;
		if (objectContext != null) {
			objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, modifiedOn);
		}
	}

	public String getNotes() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, NOTES_PROPERTY, false);
		}
		return notes;
	}

	/**
	 * notes has no length limit in validateForSave, unlike message, email and street.
	 */
	public void setNotes(String notes) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, NOTES_PROPERTY, false);
		}
		Object oldValue = this.notes;
		this.notes = notes;
		if (objectContext != null) {
			objectContext.propertyChanged(this, NOTES_PROPERTY, oldValue, notes);
		}
	}

	public String getPostcode() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, POSTCODE_PROPERTY, false);
		}
		return postcode;
	}

	public void setPostcode(String postcode) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, POSTCODE_PROPERTY, false);
		}
		Object oldValue = this.postcode;
		this.postcode = postcode;
		if (objectContext != null) {
			objectContext.propertyChanged(this, POSTCODE_PROPERTY, oldValue, postcode);
		}
	}

	public String getState() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, STATE_PROPERTY, false);
		}
		return state;
	}

	public void setState(String state) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, STATE_PROPERTY, false);
		}
		Object oldValue = this.state;
		this.state = state;
		if (objectContext != null) {
			objectContext.propertyChanged(this, STATE_PROPERTY, oldValue, state);
		}
	}

	public String getStreet() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, STREET_PROPERTY, false);
		}
		return street;
	}

	/**
	 * validateForSave limits street to 200 characters; postcode, suburb and state have no limit in
	 * this class.
	 */
	public void setStreet(String street) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, STREET_PROPERTY, false);
		}
		Object oldValue = this.street;
		this.street = street;
		if (objectContext != null) {
			objectContext.propertyChanged(this, STREET_PROPERTY, oldValue, street);
		}
	}

	public String getSuburb() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, SUBURB_PROPERTY, false);
		}
		return suburb;
	}

	public void setSuburb(String suburb) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, SUBURB_PROPERTY, false);
		}
		Object oldValue = this.suburb;
		this.suburb = suburb;
		if (objectContext != null) {
			objectContext.propertyChanged(this, SUBURB_PROPERTY, oldValue, suburb);
		}
	}

	public String getTitle() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, TITLE_PROPERTY, false);
		}
		return title;
	}

	public void setTitle(String title) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, TITLE_PROPERTY, false);
		}
		Object oldValue = this.title;
		this.title = title;
		if (objectContext != null) {
			objectContext.propertyChanged(this, TITLE_PROPERTY, oldValue, title);
		}
	}

	public String getUniqueCode() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, UNIQUE_CODE_PROPERTY, false);
		}
		return uniqueCode;
	}

	public void setUniqueCode(String uniqueCode) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, UNIQUE_CODE_PROPERTY, false);
		}
		Object oldValue = this.uniqueCode;
		this.uniqueCode = uniqueCode;
		if (objectContext != null) {
			objectContext.propertyChanged(this, UNIQUE_CODE_PROPERTY, oldValue, uniqueCode);
		}
	}

	public String getWorkPhone() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, WORK_PHONE_PROPERTY, false);
		}
		return workPhone;
	}

	public void setWorkPhone(String workPhone) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, WORK_PHONE_PROPERTY, false);
		}
		Object oldValue = this.workPhone;
		this.workPhone = workPhone;
		if (objectContext != null) {
			objectContext.propertyChanged(this, WORK_PHONE_PROPERTY, oldValue, workPhone);
		}
	}

	/**
	 * Passing true marks a relationship, so prepareForAccess resolves the fault before the
	 * ValueHolder is read; the value is cast to Country and is null when none is linked.
	 */
	public Country getCountry() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, COUNTRY_PROPERTY, true);
		}
		return (Country) country.getValue();
	}

	/**
	 * A deleted target, or a NEW target from another context, is refused; any other target is replaced by its
	 * instance in this context. Null clears the relationship.
	 */
	public void setCountry(Country country) {
		// The checks and the localObject lookup run only for an attached contact; a detached
		// contact stores the given instance directly.
		if (objectContext != null) {
			if (country != null) {
				// A DELETED country is refused even when it belongs to this same context.
				if (country.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + country);
				}
				// Example: a Country created NEW in context A and passed to a contact in context B
				// throws, because B has no saved row to load; a Country already COMMITTED in A is
				// accepted and re-read into B.
				if (!getObjectContext().equals(country.getObjectContext()) && country.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + country);
				}
				// localObject returns this context's instance for the ObjectId, so the ValueHolder
				// never holds an object registered in another context.
				country = (Country) getObjectContext().localObject(country.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, COUNTRY_PROPERTY, true);
		}
		this.country.setValue(country);
	}

	/**
	 * Returns what the ValueHolder holds once the fault is resolved; the result is null when no
	 * student is linked.
	 */
	public Student getStudent() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, STUDENT_PROPERTY, true);
		}
		return (Student) student.getValue();
	}

	/**
	 * A deleted target, or a NEW target from another context, is refused; any other target is replaced by its
	 * instance in this context. Null clears the relationship.
	 */
	public void setStudent(Student student) {
		// These are the same rules as setCountry: DELETED targets and NEW targets from another
		// context are refused before the local copy is taken.
		if (objectContext != null) {
			if (student != null) {
				if (student.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + student);
				}
				if (!getObjectContext().equals(student.getObjectContext()) && student.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + student);
				}
				student = (Student) getObjectContext().localObject(student.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, STUDENT_PROPERTY, true);
		}
		this.student.setValue(student);
	}

	public Tutor getTutor() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, TUTOR_PROPERTY, true);
		}
		return (Tutor) tutor.getValue();
	}

	/**
	 * A deleted target, or a NEW target from another context, is refused; any other target is replaced by its
	 * instance in this context. Null clears the relationship.
	 */
	public void setTutor(Tutor tutor) {
		// Tutor follows the same checks, and setting it does not change the isTutor flag.
		if (objectContext != null) {
			if (tutor != null) {
				if (tutor.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + tutor);
				}
				if (!getObjectContext().equals(tutor.getObjectContext()) && tutor.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + tutor);
				}
				tutor = (Tutor) getObjectContext().localObject(tutor.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, TUTOR_PROPERTY, true);
		}
		this.tutor.setValue(tutor);
	}

	/**
	 * Overrides the inherited accessor. The result is an unmodifiable snapshot: it cannot be
	 * changed and does not show later additions, so changes must go through the adder and remover.
	 */
	@Override
	public List<ContactAttachmentRelation> getAttachmentRelations() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
		}
		return attachmentRelations == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<ContactAttachmentRelation>(attachmentRelations));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToAttachmentRelations(ContactAttachmentRelation object) {
		// The cross-context check comes before localObject because a NEW object from another
		// context has no row this context could fetch; any other object is replaced by this
		// context's instance.
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (ContactAttachmentRelation) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
		}
		// No duplicate check is made here; only addValueForKey skips an element that is already in
		// the list.
		this.attachmentRelations.add(object);
	}

	/**
	 * The argument is not passed through localObject, so the list's equals decides which element
	 * goes; an absent element leaves the list as it was.
	 */
	public void removeFromAttachmentRelations(ContactAttachmentRelation object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
		}
		this.attachmentRelations.remove(object);
	}

	/**
	 * A null field gives an immutable empty list; otherwise the caller gets a copy taken at the
	 * moment of the call.
	 */
	public List<StudentConcession> getAuthorisedConcessions() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, AUTHORISED_CONCESSIONS_PROPERTY, true);
		}
		return authorisedConcessions == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<StudentConcession>(authorisedConcessions));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToAuthorisedConcessions(StudentConcession object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (StudentConcession) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, AUTHORISED_CONCESSIONS_PROPERTY, true);
		}
		// Concessions added here join the list at once, but copies already returned by
		// getAuthorisedConcessions do not see them.
		this.authorisedConcessions.add(object);
	}

	public void removeFromAuthorisedConcessions(StudentConcession object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, AUTHORISED_CONCESSIONS_PROPERTY, true);
		}
		this.authorisedConcessions.remove(object);
	}

	public List<ClassCost> getClassCosts() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CLASS_COSTS_PROPERTY, true);
		}
		return classCosts == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<ClassCost>(classCosts));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToClassCosts(ClassCost object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (ClassCost) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, CLASS_COSTS_PROPERTY, true);
		}
		// A null argument is not rejected; it is added to the list as null.
		this.classCosts.add(object);
	}

	public void removeFromClassCosts(ClassCost object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CLASS_COSTS_PROPERTY, true);
		}
		this.classCosts.remove(object);
	}

	public List<CorporatePass> getCorporatePasses() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CORPORATE_PASSES_PROPERTY, true);
		}
		return corporatePasses == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<CorporatePass>(corporatePasses));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToCorporatePasses(CorporatePass object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (CorporatePass) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, CORPORATE_PASSES_PROPERTY, true);
		}
		this.corporatePasses.add(object);
	}

	public void removeFromCorporatePasses(CorporatePass object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CORPORATE_PASSES_PROPERTY, true);
		}
		this.corporatePasses.remove(object);
	}

	public List<CustomField> getCustomFields() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CUSTOM_FIELDS_PROPERTY, true);
		}
		return customFields == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<CustomField>(customFields));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToCustomFields(CustomField object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (CustomField) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, CUSTOM_FIELDS_PROPERTY, true);
		}
		this.customFields.add(object);
	}

	public void removeFromCustomFields(CustomField object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CUSTOM_FIELDS_PROPERTY, true);
		}
		this.customFields.remove(object);
	}

	/**
	 * firstContactDuplicates and secondContactDuplicates share the ContactDuplicate type but are
	 * separate lists; adding an object to one does not add it to the other.
	 */
	public List<ContactDuplicate> getFirstContactDuplicates() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, FIRST_CONTACT_DUPLICATES_PROPERTY, true);
		}
		return firstContactDuplicates == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<ContactDuplicate>(firstContactDuplicates));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToFirstContactDuplicates(ContactDuplicate object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (ContactDuplicate) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, FIRST_CONTACT_DUPLICATES_PROPERTY, true);
		}
		this.firstContactDuplicates.add(object);
	}

	public void removeFromFirstContactDuplicates(ContactDuplicate object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, FIRST_CONTACT_DUPLICATES_PROPERTY, true);
		}
		this.firstContactDuplicates.remove(object);
	}

	/**
	 * fromContacts and toContacts both hold ContactRelation; each list changes only through its
	 * own adder and remover.
	 */
	public List<ContactRelation> getFromContacts() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, FROM_CONTACTS_PROPERTY, true);
		}
		return fromContacts == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<ContactRelation>(fromContacts));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToFromContacts(ContactRelation object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (ContactRelation) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, FROM_CONTACTS_PROPERTY, true);
		}
		this.fromContacts.add(object);
	}

	public void removeFromFromContacts(ContactRelation object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, FROM_CONTACTS_PROPERTY, true);
		}
		this.fromContacts.remove(object);
	}

	public List<Invoice> getInvoices() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, INVOICES_PROPERTY, true);
		}
		return invoices == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<Invoice>(invoices));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToInvoices(Invoice object) {
		// As with every adder here, only a NEW invoice from another context is refused; any other
		// invoice is replaced by this context's instance before it is added.
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (Invoice) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, INVOICES_PROPERTY, true);
		}
		this.invoices.add(object);
	}

	/**
	 * Removes the first element equal to the argument, per List.remove; a second equal element, if
	 * one was added, stays.
	 */
	public void removeFromInvoices(Invoice object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, INVOICES_PROPERTY, true);
		}
		this.invoices.remove(object);
	}

	public List<Attendance> getMarkedAttendances() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, MARKED_ATTENDANCES_PROPERTY, true);
		}
		return markedAttendances == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<Attendance>(markedAttendances));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToMarkedAttendances(Attendance object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (Attendance) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, MARKED_ATTENDANCES_PROPERTY, true);
		}
		this.markedAttendances.add(object);
	}

	public void removeFromMarkedAttendances(Attendance object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, MARKED_ATTENDANCES_PROPERTY, true);
		}
		this.markedAttendances.remove(object);
	}

	public List<Membership> getMemberships() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, MEMBERSHIPS_PROPERTY, true);
		}
		return memberships == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<Membership>(memberships));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToMemberships(Membership object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (Membership) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, MEMBERSHIPS_PROPERTY, true);
		}
		this.memberships.add(object);
	}

	public void removeFromMemberships(Membership object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, MEMBERSHIPS_PROPERTY, true);
		}
		this.memberships.remove(object);
	}

	/**
	 * The list holds MessagePerson entries, not messages directly; getDataTypeForKey reports
	 * MessagePerson for the messages key.
	 */
	public List<MessagePerson> getMessages() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, MESSAGES_PROPERTY, true);
		}
		return messages == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<MessagePerson>(messages));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToMessages(MessagePerson object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (MessagePerson) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, MESSAGES_PROPERTY, true);
		}
		this.messages.add(object);
	}

	public void removeFromMessages(MessagePerson object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, MESSAGES_PROPERTY, true);
		}
		this.messages.remove(object);
	}

	public List<PaymentIn> getPaymentsIn() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PAYMENTS_IN_PROPERTY, true);
		}
		return paymentsIn == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<PaymentIn>(paymentsIn));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToPaymentsIn(PaymentIn object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (PaymentIn) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, PAYMENTS_IN_PROPERTY, true);
		}
		this.paymentsIn.add(object);
	}

	public void removeFromPaymentsIn(PaymentIn object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PAYMENTS_IN_PROPERTY, true);
		}
		this.paymentsIn.remove(object);
	}

	public List<PaymentOut> getPaymentsOut() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PAYMENTS_OUT_PROPERTY, true);
		}
		return paymentsOut == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<PaymentOut>(paymentsOut));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToPaymentsOut(PaymentOut object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (PaymentOut) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, PAYMENTS_OUT_PROPERTY, true);
		}
		this.paymentsOut.add(object);
	}

	public void removeFromPaymentsOut(PaymentOut object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PAYMENTS_OUT_PROPERTY, true);
		}
		this.paymentsOut.remove(object);
	}

	public List<Payslip> getPayslips() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PAYSLIPS_PROPERTY, true);
		}
		return payslips == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<Payslip>(payslips));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToPayslips(Payslip object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (Payslip) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, PAYSLIPS_PROPERTY, true);
		}
		this.payslips.add(object);
	}

	public void removeFromPayslips(Payslip object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PAYSLIPS_PROPERTY, true);
		}
		this.payslips.remove(object);
	}

	/**
	 * The list holds Voucher entries under the redeemableVouchers key; the adder and remover
	 * change it in place.
	 */
	public List<Voucher> getRedeemableVouchers() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, REDEEMABLE_VOUCHERS_PROPERTY, true);
		}
		return redeemableVouchers == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<Voucher>(redeemableVouchers));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToRedeemableVouchers(Voucher object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (Voucher) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, REDEEMABLE_VOUCHERS_PROPERTY, true);
		}
		this.redeemableVouchers.add(object);
	}

	public void removeFromRedeemableVouchers(Voucher object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, REDEEMABLE_VOUCHERS_PROPERTY, true);
		}
		this.redeemableVouchers.remove(object);
	}

	public List<ContactDuplicate> getSecondContactDuplicates() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, SECOND_CONTACT_DUPLICATES_PROPERTY, true);
		}
		return secondContactDuplicates == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<ContactDuplicate>(secondContactDuplicates));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToSecondContactDuplicates(ContactDuplicate object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (ContactDuplicate) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, SECOND_CONTACT_DUPLICATES_PROPERTY, true);
		}
		this.secondContactDuplicates.add(object);
	}

	public void removeFromSecondContactDuplicates(ContactDuplicate object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, SECOND_CONTACT_DUPLICATES_PROPERTY, true);
		}
		this.secondContactDuplicates.remove(object);
	}

	/**
	 * Overrides the inherited accessor, so code that works through the tagging base class reads
	 * this same snapshot copy.
	 */
	@Override
	public List<ContactTagRelation> getTaggingRelations() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, TAGGING_RELATIONS_PROPERTY, true);
		}
		return taggingRelations == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<ContactTagRelation>(taggingRelations));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToTaggingRelations(ContactTagRelation object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (ContactTagRelation) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, TAGGING_RELATIONS_PROPERTY, true);
		}
		this.taggingRelations.add(object);
	}

	public void removeFromTaggingRelations(ContactTagRelation object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, TAGGING_RELATIONS_PROPERTY, true);
		}
		this.taggingRelations.remove(object);
	}

	public List<ContactRelation> getToContacts() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, TO_CONTACTS_PROPERTY, true);
		}
		return toContacts == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<ContactRelation>(toContacts));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToToContacts(ContactRelation object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (ContactRelation) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, TO_CONTACTS_PROPERTY, true);
		}
		this.toContacts.add(object);
	}

	public void removeFromToContacts(ContactRelation object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, TO_CONTACTS_PROPERTY, true);
		}
		this.toContacts.remove(object);
	}

	/**
	 * Like the other list getters, this returns a read-only copy; a null list gives an immutable
	 * empty one.
	 */
	public List<ContactUnavailableRuleRelation> getUnavailableRuleRelations() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, UNAVAILABLE_RULE_RELATIONS_PROPERTY, true);
		}
		return unavailableRuleRelations == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<ContactUnavailableRuleRelation>(unavailableRuleRelations));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToUnavailableRuleRelations(ContactUnavailableRuleRelation object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (ContactUnavailableRuleRelation) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, UNAVAILABLE_RULE_RELATIONS_PROPERTY, true);
		}
		this.unavailableRuleRelations.add(object);
	}

	public void removeFromUnavailableRuleRelations(ContactUnavailableRuleRelation object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, UNAVAILABLE_RULE_RELATIONS_PROPERTY, true);
		}
		this.unavailableRuleRelations.remove(object);
	}

	/**
	 * Returns the shared, unmodifiable set from the static block, not a copy.
	 */
	public static Set<String> getEntityPropertyKeys() {
		return _PropertyKeys;
	}

	/**
	 * @return the type of the attribute, or the target type of the relationship (the element type for to-many)
	 */
	public static Class<?> getDataTypeForKey(String key) {
		// Keys are tested in declaration order; the list keys return their element class, so
		// ContactDuplicate and ContactRelation each come back for two keys.
		if (ALLOW_EMAIL_PROPERTY.equals(key)) {
			return Boolean.class;
		}
		if (ALLOW_POST_PROPERTY.equals(key)) {
			return Boolean.class;
		}
		if (ALLOW_SMS_PROPERTY.equals(key)) {
			return Boolean.class;
		}
		if (BIRTH_DATE_PROPERTY.equals(key)) {
			return Date.class;
		}
		if (CREATED_ON_PROPERTY.equals(key)) {
			return Date.class;
		}
		if (DELIVERY_STATUS_EMAIL_PROPERTY.equals(key)) {
			return Integer.class;
		}
		if (DELIVERY_STATUS_POST_PROPERTY.equals(key)) {
			return Integer.class;
		}
		if (DELIVERY_STATUS_SMS_PROPERTY.equals(key)) {
			return Integer.class;
		}
		if (EMAIL_PROPERTY.equals(key)) {
			return String.class;
		}
		if (FAX_PROPERTY.equals(key)) {
			return String.class;
		}
		if (FIRST_NAME_PROPERTY.equals(key)) {
			return String.class;
		}
		if (HOME_PHONE_PROPERTY.equals(key)) {
			return String.class;
		}
		if (ID_PROPERTY.equals(key)) {
			return Long.class;
		}
		if (IS_COMPANY_PROPERTY.equals(key)) {
			return Boolean.class;
		}
		if (IS_MALE_PROPERTY.equals(key)) {
			return Boolean.class;
		}
		if (IS_STUDENT_PROPERTY.equals(key)) {
			return Boolean.class;
		}
		if (IS_TUTOR_PROPERTY.equals(key)) {
			return Boolean.class;
		}
		if (LAST_NAME_PROPERTY.equals(key)) {
			return String.class;
		}
		if (MESSAGE_PROPERTY.equals(key)) {
			return String.class;
		}
		if (MOBILE_PHONE_PROPERTY.equals(key)) {
			return String.class;
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			return Date.class;
		}
		if (NOTES_PROPERTY.equals(key)) {
			return String.class;
		}
		if (POSTCODE_PROPERTY.equals(key)) {
			return String.class;
		}
		if (STATE_PROPERTY.equals(key)) {
			return String.class;
		}
		if (STREET_PROPERTY.equals(key)) {
			return String.class;
		}
		if (SUBURB_PROPERTY.equals(key)) {
			return String.class;
		}
		if (TITLE_PROPERTY.equals(key)) {
			return String.class;
		}
		if (UNIQUE_CODE_PROPERTY.equals(key)) {
			return String.class;
		}
		if (WORK_PHONE_PROPERTY.equals(key)) {
			return String.class;
		}
		if (COUNTRY_PROPERTY.equals(key)) {
			return Country.class;
		}
		if (STUDENT_PROPERTY.equals(key)) {
			return Student.class;
		}
		if (TUTOR_PROPERTY.equals(key)) {
			return Tutor.class;
		}
		if (ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
			return ContactAttachmentRelation.class;
		}
		if (AUTHORISED_CONCESSIONS_PROPERTY.equals(key)) {
			return StudentConcession.class;
		}
		if (CLASS_COSTS_PROPERTY.equals(key)) {
			return ClassCost.class;
		}
		if (CORPORATE_PASSES_PROPERTY.equals(key)) {
			return CorporatePass.class;
		}
		if (CUSTOM_FIELDS_PROPERTY.equals(key)) {
			return CustomField.class;
		}
		if (FIRST_CONTACT_DUPLICATES_PROPERTY.equals(key)) {
			return ContactDuplicate.class;
		}
		if (FROM_CONTACTS_PROPERTY.equals(key)) {
			return ContactRelation.class;
		}
		if (INVOICES_PROPERTY.equals(key)) {
			return Invoice.class;
		}
		if (MARKED_ATTENDANCES_PROPERTY.equals(key)) {
			return Attendance.class;
		}
		if (MEMBERSHIPS_PROPERTY.equals(key)) {
			return Membership.class;
		}
		if (MESSAGES_PROPERTY.equals(key)) {
			return MessagePerson.class;
		}
		if (PAYMENTS_IN_PROPERTY.equals(key)) {
			return PaymentIn.class;
		}
		if (PAYMENTS_OUT_PROPERTY.equals(key)) {
			return PaymentOut.class;
		}
		if (PAYSLIPS_PROPERTY.equals(key)) {
			return Payslip.class;
		}
		if (REDEEMABLE_VOUCHERS_PROPERTY.equals(key)) {
			return Voucher.class;
		}
		if (SECOND_CONTACT_DUPLICATES_PROPERTY.equals(key)) {
			return ContactDuplicate.class;
		}
		if (TAGGING_RELATIONS_PROPERTY.equals(key)) {
			return ContactTagRelation.class;
		}
		if (TO_CONTACTS_PROPERTY.equals(key)) {
			return ContactRelation.class;
		}
		if (UNAVAILABLE_RULE_RELATIONS_PROPERTY.equals(key)) {
			return ContactUnavailableRuleRelation.class;
		}
		// Null and unknown keys fall through to the inherited lookup.
		return PersistentObject.getDataTypeForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object value) {
		// A null key is dropped before any lookup or setter runs.
		if (key == null) {
			return;
		}
		// an unchanged value is not set again, so the record does not become modified
		Object oldValue = getValueForKey(key);
		// Example: writing email with an equal String returns here and reports no change, but
		// writing isCompany TRUE over TRUE is not compared and goes on to setIsCompany. BigDecimal
		// values use compareTo, so 2.0 equals 2.00.
		if (value != null && oldValue != null) {
			if (value instanceof BigDecimal && oldValue instanceof BigDecimal) {
				if (((BigDecimal) value).compareTo((BigDecimal) oldValue) == 0) {
					return;
				}
			} else if (value instanceof Integer || value instanceof String || value instanceof Date) {
				if (value.equals(oldValue)) {
					return;
				}
			}
		} else if (value == null && oldValue == null) {
			// Null over null counts as no change; null over a value, or a value over null, falls
			// through to the setter.
			return;
		}
		// Each attribute and to-one key goes to its typed setter; the cast throws
		// ClassCastException if the value has the wrong type, such as a String for allowEmail.
		if (ALLOW_EMAIL_PROPERTY.equals(key)) {
			setAllowEmail((Boolean) value);
			return;
		}
		if (ALLOW_POST_PROPERTY.equals(key)) {
			setAllowPost((Boolean) value);
			return;
		}
		if (ALLOW_SMS_PROPERTY.equals(key)) {
			setAllowSms((Boolean) value);
			return;
		}
		if (BIRTH_DATE_PROPERTY.equals(key)) {
			setBirthDate((Date) value);
			return;
		}
		if (CREATED_ON_PROPERTY.equals(key)) {
			setCreatedOn((Date) value);
			return;
		}
		if (DELIVERY_STATUS_EMAIL_PROPERTY.equals(key)) {
			setDeliveryStatusEmail((Integer) value);
			return;
		}
		if (DELIVERY_STATUS_POST_PROPERTY.equals(key)) {
			setDeliveryStatusPost((Integer) value);
			return;
		}
		if (DELIVERY_STATUS_SMS_PROPERTY.equals(key)) {
			setDeliveryStatusSms((Integer) value);
			return;
		}
		if (EMAIL_PROPERTY.equals(key)) {
			setEmail((String) value);
			return;
		}
		if (FAX_PROPERTY.equals(key)) {
			setFax((String) value);
			return;
		}
		if (FIRST_NAME_PROPERTY.equals(key)) {
			setFirstName((String) value);
			return;
		}
		if (HOME_PHONE_PROPERTY.equals(key)) {
			setHomePhone((String) value);
			return;
		}
		if (ID_PROPERTY.equals(key)) {
			setId((Long) value);
			return;
		}
		if (IS_COMPANY_PROPERTY.equals(key)) {
			setIsCompany((Boolean) value);
			return;
		}
		if (IS_MALE_PROPERTY.equals(key)) {
			setIsMale((Boolean) value);
			return;
		}
		if (IS_STUDENT_PROPERTY.equals(key)) {
			setIsStudent((Boolean) value);
			return;
		}
		if (IS_TUTOR_PROPERTY.equals(key)) {
			setIsTutor((Boolean) value);
			return;
		}
		if (LAST_NAME_PROPERTY.equals(key)) {
			setLastName((String) value);
			return;
		}
		if (MESSAGE_PROPERTY.equals(key)) {
			setMessage((String) value);
			return;
		}
		if (MOBILE_PHONE_PROPERTY.equals(key)) {
			setMobilePhone((String) value);
			return;
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			setModifiedOn((Date) value);
			return;
		}
		if (NOTES_PROPERTY.equals(key)) {
			setNotes((String) value);
			return;
		}
		if (POSTCODE_PROPERTY.equals(key)) {
			setPostcode((String) value);
			return;
		}
		if (STATE_PROPERTY.equals(key)) {
			setState((String) value);
			return;
		}
		if (STREET_PROPERTY.equals(key)) {
			setStreet((String) value);
			return;
		}
		if (SUBURB_PROPERTY.equals(key)) {
			setSuburb((String) value);
			return;
		}
		if (TITLE_PROPERTY.equals(key)) {
			setTitle((String) value);
			return;
		}
		if (UNIQUE_CODE_PROPERTY.equals(key)) {
			setUniqueCode((String) value);
			return;
		}
		if (WORK_PHONE_PROPERTY.equals(key)) {
			setWorkPhone((String) value);
			return;
		}
		// To-one keys use the relationship setters, so the DELETED and cross-context checks also
		// apply to key-coded writes.
		if (COUNTRY_PROPERTY.equals(key)) {
			setCountry((Country) value);
			return;
		}
		if (STUDENT_PROPERTY.equals(key)) {
			setStudent((Student) value);
			return;
		}
		if (TUTOR_PROPERTY.equals(key)) {
			setTutor((Tutor) value);
			return;
		}
		// No list key is handled here, so list keys go to the superclass like unknown keys; lists
		// change through addValueForKey and removeValueForKey.
		super.setValueForKey(key, value);
	}

	@Override
	public Object getValueForKey(String key) {
		// Each branch calls the public getter so prepareForAccess runs; setValueForKey relies on
		// this to compare against a loaded value rather than an unfetched field.
		if (ALLOW_EMAIL_PROPERTY.equals(key)) {
			return getAllowEmail();
		}
		if (ALLOW_POST_PROPERTY.equals(key)) {
			return getAllowPost();
		}
		if (ALLOW_SMS_PROPERTY.equals(key)) {
			return getAllowSms();
		}
		if (BIRTH_DATE_PROPERTY.equals(key)) {
			return getBirthDate();
		}
		if (CREATED_ON_PROPERTY.equals(key)) {
			return getCreatedOn();
		}
		if (DELIVERY_STATUS_EMAIL_PROPERTY.equals(key)) {
			return getDeliveryStatusEmail();
		}
		if (DELIVERY_STATUS_POST_PROPERTY.equals(key)) {
			return getDeliveryStatusPost();
		}
		if (DELIVERY_STATUS_SMS_PROPERTY.equals(key)) {
			return getDeliveryStatusSms();
		}
		if (EMAIL_PROPERTY.equals(key)) {
			return getEmail();
		}
		if (FAX_PROPERTY.equals(key)) {
			return getFax();
		}
		if (FIRST_NAME_PROPERTY.equals(key)) {
			return getFirstName();
		}
		if (HOME_PHONE_PROPERTY.equals(key)) {
			return getHomePhone();
		}
		if (ID_PROPERTY.equals(key)) {
			return getId();
		}
		if (IS_COMPANY_PROPERTY.equals(key)) {
			return getIsCompany();
		}
		if (IS_MALE_PROPERTY.equals(key)) {
			return getIsMale();
		}
		if (IS_STUDENT_PROPERTY.equals(key)) {
			return getIsStudent();
		}
		if (IS_TUTOR_PROPERTY.equals(key)) {
			return getIsTutor();
		}
		if (LAST_NAME_PROPERTY.equals(key)) {
			return getLastName();
		}
		if (MESSAGE_PROPERTY.equals(key)) {
			return getMessage();
		}
		if (MOBILE_PHONE_PROPERTY.equals(key)) {
			return getMobilePhone();
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			return getModifiedOn();
		}
		if (NOTES_PROPERTY.equals(key)) {
			return getNotes();
		}
		if (POSTCODE_PROPERTY.equals(key)) {
			return getPostcode();
		}
		if (STATE_PROPERTY.equals(key)) {
			return getState();
		}
		if (STREET_PROPERTY.equals(key)) {
			return getStreet();
		}
		if (SUBURB_PROPERTY.equals(key)) {
			return getSuburb();
		}
		if (TITLE_PROPERTY.equals(key)) {
			return getTitle();
		}
		if (UNIQUE_CODE_PROPERTY.equals(key)) {
			return getUniqueCode();
		}
		if (WORK_PHONE_PROPERTY.equals(key)) {
			return getWorkPhone();
		}
		if (COUNTRY_PROPERTY.equals(key)) {
			return getCountry();
		}
		if (STUDENT_PROPERTY.equals(key)) {
			return getStudent();
		}
		if (TUTOR_PROPERTY.equals(key)) {
			return getTutor();
		}
		// List keys return the unmodifiable snapshot, so the returned value cannot be used to
		// change the relationship.
		if (ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
			return getAttachmentRelations();
		}
		if (AUTHORISED_CONCESSIONS_PROPERTY.equals(key)) {
			return getAuthorisedConcessions();
		}
		if (CLASS_COSTS_PROPERTY.equals(key)) {
			return getClassCosts();
		}
		if (CORPORATE_PASSES_PROPERTY.equals(key)) {
			return getCorporatePasses();
		}
		if (CUSTOM_FIELDS_PROPERTY.equals(key)) {
			return getCustomFields();
		}
		if (FIRST_CONTACT_DUPLICATES_PROPERTY.equals(key)) {
			return getFirstContactDuplicates();
		}
		if (FROM_CONTACTS_PROPERTY.equals(key)) {
			return getFromContacts();
		}
		if (INVOICES_PROPERTY.equals(key)) {
			return getInvoices();
		}
		if (MARKED_ATTENDANCES_PROPERTY.equals(key)) {
			return getMarkedAttendances();
		}
		if (MEMBERSHIPS_PROPERTY.equals(key)) {
			return getMemberships();
		}
		if (MESSAGES_PROPERTY.equals(key)) {
			return getMessages();
		}
		if (PAYMENTS_IN_PROPERTY.equals(key)) {
			return getPaymentsIn();
		}
		if (PAYMENTS_OUT_PROPERTY.equals(key)) {
			return getPaymentsOut();
		}
		if (PAYSLIPS_PROPERTY.equals(key)) {
			return getPayslips();
		}
		if (REDEEMABLE_VOUCHERS_PROPERTY.equals(key)) {
			return getRedeemableVouchers();
		}
		if (SECOND_CONTACT_DUPLICATES_PROPERTY.equals(key)) {
			return getSecondContactDuplicates();
		}
		if (TAGGING_RELATIONS_PROPERTY.equals(key)) {
			return getTaggingRelations();
		}
		if (TO_CONTACTS_PROPERTY.equals(key)) {
			return getToContacts();
		}
		if (UNAVAILABLE_RULE_RELATIONS_PROPERTY.equals(key)) {
			return getUnavailableRuleRelations();
		}
		// Keys not declared on this entity are resolved by the superclass.
		return super.getValueForKey(key);
	}

	@Override
	public void addValueForKey(String key, Object value) {
		// A null key is ignored.
		if (key == null) {
			return;
		}
		// Each list key first checks the snapshot with contains, so adding an object already
		// present by equals does nothing; otherwise the typed adder applies its context rules.
		if (ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
			if (!getAttachmentRelations().contains(value)) {
				addToAttachmentRelations((ContactAttachmentRelation) value);
			}
			return;
		}
		if (AUTHORISED_CONCESSIONS_PROPERTY.equals(key)) {
			if (!getAuthorisedConcessions().contains(value)) {
				addToAuthorisedConcessions((StudentConcession) value);
			}
			return;
		}
		if (CLASS_COSTS_PROPERTY.equals(key)) {
			if (!getClassCosts().contains(value)) {
				addToClassCosts((ClassCost) value);
			}
			return;
		}
		if (CORPORATE_PASSES_PROPERTY.equals(key)) {
			if (!getCorporatePasses().contains(value)) {
				addToCorporatePasses((CorporatePass) value);
			}
			return;
		}
		if (CUSTOM_FIELDS_PROPERTY.equals(key)) {
			if (!getCustomFields().contains(value)) {
				addToCustomFields((CustomField) value);
			}
			return;
		}
		if (FIRST_CONTACT_DUPLICATES_PROPERTY.equals(key)) {
			if (!getFirstContactDuplicates().contains(value)) {
				addToFirstContactDuplicates((ContactDuplicate) value);
			}
			return;
		}
		if (FROM_CONTACTS_PROPERTY.equals(key)) {
			if (!getFromContacts().contains(value)) {
				addToFromContacts((ContactRelation) value);
			}
			return;
		}
		if (INVOICES_PROPERTY.equals(key)) {
			if (!getInvoices().contains(value)) {
				addToInvoices((Invoice) value);
			}
			return;
		}
		if (MARKED_ATTENDANCES_PROPERTY.equals(key)) {
			if (!getMarkedAttendances().contains(value)) {
				addToMarkedAttendances((Attendance) value);
			}
			return;
		}
		if (MEMBERSHIPS_PROPERTY.equals(key)) {
			if (!getMemberships().contains(value)) {
				addToMemberships((Membership) value);
			}
			return;
		}
		if (MESSAGES_PROPERTY.equals(key)) {
			if (!getMessages().contains(value)) {
				addToMessages((MessagePerson) value);
			}
			return;
		}
		if (PAYMENTS_IN_PROPERTY.equals(key)) {
			if (!getPaymentsIn().contains(value)) {
				addToPaymentsIn((PaymentIn) value);
			}
			return;
		}
		if (PAYMENTS_OUT_PROPERTY.equals(key)) {
			if (!getPaymentsOut().contains(value)) {
				addToPaymentsOut((PaymentOut) value);
			}
			return;
		}
		if (PAYSLIPS_PROPERTY.equals(key)) {
			if (!getPayslips().contains(value)) {
				addToPayslips((Payslip) value);
			}
			return;
		}
		if (REDEEMABLE_VOUCHERS_PROPERTY.equals(key)) {
			if (!getRedeemableVouchers().contains(value)) {
				addToRedeemableVouchers((Voucher) value);
			}
			return;
		}
		if (SECOND_CONTACT_DUPLICATES_PROPERTY.equals(key)) {
			if (!getSecondContactDuplicates().contains(value)) {
				addToSecondContactDuplicates((ContactDuplicate) value);
			}
			return;
		}
		if (TAGGING_RELATIONS_PROPERTY.equals(key)) {
			if (!getTaggingRelations().contains(value)) {
				addToTaggingRelations((ContactTagRelation) value);
			}
			return;
		}
		if (TO_CONTACTS_PROPERTY.equals(key)) {
			if (!getToContacts().contains(value)) {
				addToToContacts((ContactRelation) value);
			}
			return;
		}
		if (UNAVAILABLE_RULE_RELATIONS_PROPERTY.equals(key)) {
			if (!getUnavailableRuleRelations().contains(value)) {
				addToUnavailableRuleRelations((ContactUnavailableRuleRelation) value);
			}
			return;
		}
		// Attribute and to-one keys are not list keys here and go to the superclass.
		super.addValueForKey(key, value);
	}

	@Override
	public void removeValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		// No contains check is needed, since removing an absent element leaves the list unchanged.
		if (ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
			removeFromAttachmentRelations((ContactAttachmentRelation) value);
			return;
		}
		if (AUTHORISED_CONCESSIONS_PROPERTY.equals(key)) {
			removeFromAuthorisedConcessions((StudentConcession) value);
			return;
		}
		if (CLASS_COSTS_PROPERTY.equals(key)) {
			removeFromClassCosts((ClassCost) value);
			return;
		}
		if (CORPORATE_PASSES_PROPERTY.equals(key)) {
			removeFromCorporatePasses((CorporatePass) value);
			return;
		}
		if (CUSTOM_FIELDS_PROPERTY.equals(key)) {
			removeFromCustomFields((CustomField) value);
			return;
		}
		if (FIRST_CONTACT_DUPLICATES_PROPERTY.equals(key)) {
			removeFromFirstContactDuplicates((ContactDuplicate) value);
			return;
		}
		if (FROM_CONTACTS_PROPERTY.equals(key)) {
			removeFromFromContacts((ContactRelation) value);
			return;
		}
		if (INVOICES_PROPERTY.equals(key)) {
			removeFromInvoices((Invoice) value);
			return;
		}
		if (MARKED_ATTENDANCES_PROPERTY.equals(key)) {
			removeFromMarkedAttendances((Attendance) value);
			return;
		}
		if (MEMBERSHIPS_PROPERTY.equals(key)) {
			removeFromMemberships((Membership) value);
			return;
		}
		if (MESSAGES_PROPERTY.equals(key)) {
			removeFromMessages((MessagePerson) value);
			return;
		}
		if (PAYMENTS_IN_PROPERTY.equals(key)) {
			removeFromPaymentsIn((PaymentIn) value);
			return;
		}
		if (PAYMENTS_OUT_PROPERTY.equals(key)) {
			removeFromPaymentsOut((PaymentOut) value);
			return;
		}
		if (PAYSLIPS_PROPERTY.equals(key)) {
			removeFromPayslips((Payslip) value);
			return;
		}
		if (REDEEMABLE_VOUCHERS_PROPERTY.equals(key)) {
			removeFromRedeemableVouchers((Voucher) value);
			return;
		}
		if (SECOND_CONTACT_DUPLICATES_PROPERTY.equals(key)) {
			removeFromSecondContactDuplicates((ContactDuplicate) value);
			return;
		}
		if (TAGGING_RELATIONS_PROPERTY.equals(key)) {
			removeFromTaggingRelations((ContactTagRelation) value);
			return;
		}
		if (TO_CONTACTS_PROPERTY.equals(key)) {
			removeFromToContacts((ContactRelation) value);
			return;
		}
		if (UNAVAILABLE_RULE_RELATIONS_PROPERTY.equals(key)) {
			removeFromUnavailableRuleRelations((ContactUnavailableRuleRelation) value);
			return;
		}
		super.removeValueForKey(key, value);
	}

	@Override
	public void validateForSave(ValidationResult result) {
		// Each check is independent, so one save can collect several failures. Example: a
		// 101-character email adds the 100-character failure, exactly 100 characters passes, and a
		// null email is skipped.
		if (getEmail() != null && getEmail().length() > 100) {
			result.addFailure(ValidationFailure.validationFailure(this, EMAIL_PROPERTY, "The maximum width for this field is 100."));
		}
		// A street of 201 characters adds a failure against the street property; 200 passes.
		if (getStreet() != null && getStreet().length() > 200) {
			result.addFailure(ValidationFailure.validationFailure(this, STREET_PROPERTY, "The maximum width for this field is 200."));
		}
		// message allows up to 500 characters; one more adds a failure against the message
		// property.
		if (getMessage() != null && getMessage().length() > 500) {
			result.addFailure(ValidationFailure.validationFailure(this, MESSAGE_PROPERTY, "The maximum width for this field is 500."));
		}
		// Inherited validation runs after these checks and adds its failures to the same result.
		super.validateForSave(result);
	}
}
