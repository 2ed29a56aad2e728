/*
 * Maps one payout record onto a Cayenne-managed persistent object: plain attributes sit in fields,
 * each to-one link sits in a ValueHolder, and the to-many payout lines sit in a List. Every typed
 * getter and setter first asks the object's context to prepare the property, so a record that is
 * not loaded yet is filled before its field is read or overwritten. Setters then report the old
 * and new value to the context so the change is tracked. The key-based methods map a property name
 * onto these typed accessors and pass any name they do not know to PersistentObject.
 * setValueForKey skips values equal to the current one, and the relationship setters re-bind their
 * targets into this object's own context.
 */
package ish.oncourse.cayenne.glue;

import ish.common.types.CreditCardType;
import ish.common.types.PaymentStatus;
import ish.common.types.PaymentType;
import ish.foundation.KeyCoding;
import ish.math.Money;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.PaymentOutLine;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.SystemUser;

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
 * Generated base of PaymentOut: money paid out to a payee (a refund of credit), allocated to invoices by its lines.
 */
public abstract class _PaymentOut extends PersistentObject implements KeyCoding {

	private static final long serialVersionUID = 1L;

	/**
	 * These names are the keys matched by the key-based methods below and passed to the context in
	 * prepareForAccess and propertyChanged, so renaming one changes both lookup and change
	 * tracking.
	 */
	public static final String AMOUNT_PROPERTY = "amount";
	public static final String CHEQUE_BANK_PROPERTY = "chequeBank";
	public static final String CHEQUE_BRANCH_PROPERTY = "chequeBranch";
	public static final String CHEQUE_DRAWER_PROPERTY = "chequeDrawer";
	public static final String CREATED_ON_PROPERTY = "createdOn";
	public static final String CREDIT_CARD_EXPIRY_PROPERTY = "creditCardExpiry";
	public static final String CREDIT_CARD_NAME_PROPERTY = "creditCardName";
	public static final String CREDIT_CARD_NUMBER_PROPERTY = "creditCardNumber";
	public static final String CREDIT_CARD_TYPE_PROPERTY = "creditCardType";
	public static final String DATE_BANKED_PROPERTY = "dateBanked";
	public static final String DATE_PAID_PROPERTY = "datePaid";
	public static final String ID_PROPERTY = "id";
	public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
	public static final String PAYMENT_IN_GATEWAY_REFERENCE_PROPERTY = "paymentInGatewayReference";
	public static final String PRIVATE_NOTES_PROPERTY = "privateNotes";
	public static final String RECONCILED_PROPERTY = "reconciled";
	public static final String STATUS_PROPERTY = "status";
	public static final String TYPE_PROPERTY = "type";
	public static final String ACCOUNT_OUT_PROPERTY = "accountOut";
	public static final String ADMINISTRATION_CENTRE_PROPERTY = "administrationCentre";
	public static final String CREATED_BY_PROPERTY = "createdBy";
	public static final String PAYEE_PROPERTY = "payee";
	public static final String PAYMENT_OUT_LINES_PROPERTY = "paymentOutLines";

	/**
	 * Holds all 23 keys, the 18 attributes followed by the 4 to-one and 1 to-many relationship,
	 * and is shared by every instance.
	 */
	public static final Set<String> _PropertyKeys;

	static {
		// LinkedHashSet keeps insertion order, so iteration follows the order of the adds below;
		// the unmodifiable wrapper stops callers from changing the shared static set.
		Set<String> properties = new LinkedHashSet<>();
		properties.add(AMOUNT_PROPERTY);
		properties.add(CHEQUE_BANK_PROPERTY);
		properties.add(CHEQUE_BRANCH_PROPERTY);
		properties.add(CHEQUE_DRAWER_PROPERTY);
		properties.add(CREATED_ON_PROPERTY);
		properties.add(CREDIT_CARD_EXPIRY_PROPERTY);
		properties.add(CREDIT_CARD_NAME_PROPERTY);
		properties.add(CREDIT_CARD_NUMBER_PROPERTY);
		properties.add(CREDIT_CARD_TYPE_PROPERTY);
		properties.add(DATE_BANKED_PROPERTY);
		properties.add(DATE_PAID_PROPERTY);
		properties.add(ID_PROPERTY);
		properties.add(MODIFIED_ON_PROPERTY);
		properties.add(PAYMENT_IN_GATEWAY_REFERENCE_PROPERTY);
		properties.add(PRIVATE_NOTES_PROPERTY);
		properties.add(RECONCILED_PROPERTY);
		properties.add(STATUS_PROPERTY);
		properties.add(TYPE_PROPERTY);
		properties.add(ACCOUNT_OUT_PROPERTY);
		properties.add(ADMINISTRATION_CENTRE_PROPERTY);
		properties.add(CREATED_BY_PROPERTY);
		properties.add(PAYEE_PROPERTY);
		properties.add(PAYMENT_OUT_LINES_PROPERTY);
		_PropertyKeys = Collections.unmodifiableSet(properties);
	}

	/**
	 * Attribute fields are read and written only after prepareForAccess, so on an object whose
	 * data is not yet fetched they may still be empty until a getter or setter runs.
	 */
	protected Money amount;
	protected String chequeBank;
	protected String chequeBranch;
	protected String chequeDrawer;
	protected Date createdOn;
	protected String creditCardExpiry;
	protected String creditCardName;
	protected String creditCardNumber;
	protected CreditCardType creditCardType;
	protected Date dateBanked;
	protected Date datePaid;
	protected Long id;
	protected Date modifiedOn;
	protected String paymentInGatewayReference;
	protected String privateNotes;
	protected Boolean reconciled;
	protected PaymentStatus status;
	protected PaymentType type;
	/**
	 * The four relationship getters call getValue on these holders without a null check, so each
	 * holder must be assigned before those accessors are used.
	 */
	protected ValueHolder accountOut;
	protected ValueHolder administrationCentre;
	protected ValueHolder createdBy;
	protected ValueHolder payee;
	/**
	 * getPaymentOutLines tolerates null here by returning an empty list, but addToPaymentOutLines
	 * and removeFromPaymentOutLines call the list directly and need it to be non-null.
	 */
	protected List<PaymentOutLine> paymentOutLines;

	/**
	 * Attributes pass false as the last argument to prepareForAccess, while the relationship
	 * accessors pass true; with no context the field is returned as it stands.
	 */
	public Money getAmount() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, AMOUNT_PROPERTY, false);
		}
		return amount;
	}

	/**
	 * prepareForAccess runs before the old value is captured, so propertyChanged receives the
	 * value loaded from storage rather than a field not yet filled; without a context the field is
	 * simply replaced and nothing is tracked.
	 */
	public void setAmount(Money amount) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, AMOUNT_PROPERTY, false);
		}
		Object oldValue = this.amount;
		this.amount = amount;
		if (objectContext != null) {
			objectContext.propertyChanged(this, AMOUNT_PROPERTY, oldValue, amount);
		}
	}

	public String getChequeBank() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CHEQUE_BANK_PROPERTY, false);
		}
		return chequeBank;
	}

	public void setChequeBank(String chequeBank) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CHEQUE_BANK_PROPERTY, false);
		}
		Object oldValue = this.chequeBank;
		this.chequeBank = chequeBank;
		if (objectContext != null) {
			objectContext.propertyChanged(this, CHEQUE_BANK_PROPERTY, oldValue, chequeBank);
		}
	}

	public String getChequeBranch() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CHEQUE_BRANCH_PROPERTY, false);
		}
		return chequeBranch;
	}

	public void setChequeBranch(String chequeBranch) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CHEQUE_BRANCH_PROPERTY, false);
		}
		Object oldValue = this.chequeBranch;
		this.chequeBranch = chequeBranch;
		if (objectContext != null) {
			objectContext.propertyChanged(this, CHEQUE_BRANCH_PROPERTY, oldValue, chequeBranch);
		}
	}

	public String getChequeDrawer() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CHEQUE_DRAWER_PROPERTY, false);
		}
		return chequeDrawer;
	}

	public void setChequeDrawer(String chequeDrawer) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CHEQUE_DRAWER_PROPERTY, false);
		}
		Object oldValue = this.chequeDrawer;
		this.chequeDrawer = chequeDrawer;
		if (objectContext != null) {
			objectContext.propertyChanged(this, CHEQUE_DRAWER_PROPERTY, oldValue, chequeDrawer);
		}
	}

	public Date getCreatedOn() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
		return createdOn;
	}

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

	public String getCreditCardExpiry() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREDIT_CARD_EXPIRY_PROPERTY, false);
		}
		return creditCardExpiry;
	}

	public void setCreditCardExpiry(String creditCardExpiry) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREDIT_CARD_EXPIRY_PROPERTY, false);
		}
		Object oldValue = this.creditCardExpiry;
		this.creditCardExpiry = creditCardExpiry;
		if (objectContext != null) {
			objectContext.propertyChanged(this, CREDIT_CARD_EXPIRY_PROPERTY, oldValue, creditCardExpiry);
		}
	}

	public String getCreditCardName() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREDIT_CARD_NAME_PROPERTY, false);
		}
		return creditCardName;
	}

	public void setCreditCardName(String creditCardName) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREDIT_CARD_NAME_PROPERTY, false);
		}
		Object oldValue = this.creditCardName;
		this.creditCardName = creditCardName;
		if (objectContext != null) {
			objectContext.propertyChanged(this, CREDIT_CARD_NAME_PROPERTY, oldValue, creditCardName);
		}
	}

	public String getCreditCardNumber() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREDIT_CARD_NUMBER_PROPERTY, false);
		}
		return creditCardNumber;
	}

	public void setCreditCardNumber(String creditCardNumber) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREDIT_CARD_NUMBER_PROPERTY, false);
		}
		Object oldValue = this.creditCardNumber;
		this.creditCardNumber = creditCardNumber;
		if (objectContext != null) {
			objectContext.propertyChanged(this, CREDIT_CARD_NUMBER_PROPERTY, oldValue, creditCardNumber);
		}
	}

	public CreditCardType getCreditCardType() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREDIT_CARD_TYPE_PROPERTY, false);
		}
		return creditCardType;
	}

	public void setCreditCardType(CreditCardType creditCardType) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREDIT_CARD_TYPE_PROPERTY, false);
		}
		Object oldValue = this.creditCardType;
		this.creditCardType = creditCardType;
		if (objectContext != null) {
			objectContext.propertyChanged(this, CREDIT_CARD_TYPE_PROPERTY, oldValue, creditCardType);
		}
	}

	public Date getDateBanked() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, DATE_BANKED_PROPERTY, false);
		}
		return dateBanked;
	}

	public void setDateBanked(Date dateBanked) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, DATE_BANKED_PROPERTY, false);
		}
		Object oldValue = this.dateBanked;
		this.dateBanked = dateBanked;
		if (objectContext != null) {
			objectContext.propertyChanged(this, DATE_BANKED_PROPERTY, oldValue, dateBanked);
		}
	}

	public Date getDatePaid() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, DATE_PAID_PROPERTY, false);
		}
		return datePaid;
	}

	public void setDatePaid(Date datePaid) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, DATE_PAID_PROPERTY, false);
		}
		Object oldValue = this.datePaid;
		this.datePaid = datePaid;
		if (objectContext != null) {
			objectContext.propertyChanged(this, DATE_PAID_PROPERTY, oldValue, datePaid);
		}
	}

	public Long getId() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ID_PROPERTY, false);
		}
		return id;
	}

	/**
	 * The id is handled like any other attribute: it goes through the same prepare, assign and
	 * propertyChanged steps, with no guard against changing it.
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

	public String getPaymentInGatewayReference() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PAYMENT_IN_GATEWAY_REFERENCE_PROPERTY, false);
		}
		return paymentInGatewayReference;
	}

	public void setPaymentInGatewayReference(String paymentInGatewayReference) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PAYMENT_IN_GATEWAY_REFERENCE_PROPERTY, false);
		}
		Object oldValue = this.paymentInGatewayReference;
		this.paymentInGatewayReference = paymentInGatewayReference;
		if (objectContext != null) {
			objectContext.propertyChanged(this, PAYMENT_IN_GATEWAY_REFERENCE_PROPERTY, oldValue, paymentInGatewayReference);
		}
	}

	public String getPrivateNotes() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PRIVATE_NOTES_PROPERTY, false);
		}
		return privateNotes;
	}

	public void setPrivateNotes(String privateNotes) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PRIVATE_NOTES_PROPERTY, false);
		}
		Object oldValue = this.privateNotes;
		this.privateNotes = privateNotes;
		if (objectContext != null) {
			objectContext.propertyChanged(this, PRIVATE_NOTES_PROPERTY, oldValue, privateNotes);
		}
	}

	/**
	 * Boolean is boxed, so null is a possible third state besides true and false.
	 */
	public Boolean getReconciled() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, RECONCILED_PROPERTY, false);
		}
		return reconciled;
	}

	public void setReconciled(Boolean reconciled) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, RECONCILED_PROPERTY, false);
		}
		Object oldValue = this.reconciled;
		this.reconciled = reconciled;
		if (objectContext != null) {
			objectContext.propertyChanged(this, RECONCILED_PROPERTY, oldValue, reconciled);
		}
	}

	public PaymentStatus getStatus() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, STATUS_PROPERTY, false);
		}
		return status;
	}

	public void setStatus(PaymentStatus status) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, STATUS_PROPERTY, false);
		}
		Object oldValue = this.status;
		this.status = status;
		if (objectContext != null) {
			objectContext.propertyChanged(this, STATUS_PROPERTY, oldValue, status);
		}
	}

	public PaymentType getType() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, TYPE_PROPERTY, false);
		}
		return type;
	}

	public void setType(PaymentType type) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, TYPE_PROPERTY, false);
		}
		Object oldValue = this.type;
		this.type = type;
		if (objectContext != null) {
			objectContext.propertyChanged(this, TYPE_PROPERTY, oldValue, type);
		}
	}

	/**
	 * Passes true so the context may resolve the related record; the cast assumes the holder only
	 * ever stores an Account, which setAccountOut keeps.
	 */
	public Account getAccountOut() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ACCOUNT_OUT_PROPERTY, true);
		}
		return (Account) accountOut.getValue();
	}

	/**
	 * A deleted target, or a NEW target from another context, is refused; any other target is replaced by its
	 * instance in this context. Null clears the relationship.
	 */
	public void setAccountOut(Account accountOut) {
		// All the checks and the re-binding happen only when this object has a context; a detached
		// object stores the argument as given.
		if (objectContext != null) {
			if (accountOut != null) {
				if (accountOut.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + accountOut);
				}
				// A NEW object in another context is known only by an ObjectId that this context
				// cannot look up, so the lookup on the next step could not return it.
				if (!getObjectContext().equals(accountOut.getObjectContext()) && accountOut.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + accountOut);
				}
				// After this line the holder points at this context's own instance, which may be a
				// different Java object from the one passed in, for example when the caller's
				// Account was fetched in another context.
				accountOut = (Account) getObjectContext().localObject(accountOut.getObjectId(), null);
			}
			// The property is prepared after the target is re-bound and before the holder is
			// written, the same order the attribute setters keep.
			objectContext.prepareForAccess(this, ACCOUNT_OUT_PROPERTY, true);
		}
		this.accountOut.setValue(accountOut);
	}

	/**
	 * Same access pattern as getAccountOut, returning the Site held in its ValueHolder.
	 */
	public Site getAdministrationCentre() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ADMINISTRATION_CENTRE_PROPERTY, true);
		}
		return (Site) administrationCentre.getValue();
	}

	/**
	 * A deleted target, or a NEW target from another context, is refused; any other target is replaced by its
	 * instance in this context. Null clears the relationship.
	 */
	public void setAdministrationCentre(Site administrationCentre) {
		if (objectContext != null) {
			if (administrationCentre != null) {
				if (administrationCentre.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + administrationCentre);
				}
				// A Site that is NEW in this same context passes this test, because the first
				// condition is false, and is then looked up by its own ObjectId.
				if (!getObjectContext().equals(administrationCentre.getObjectContext()) && administrationCentre.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + administrationCentre);
				}
				administrationCentre = (Site) getObjectContext().localObject(administrationCentre.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, ADMINISTRATION_CENTRE_PROPERTY, true);
		}
		this.administrationCentre.setValue(administrationCentre);
	}

	/**
	 * Same access pattern as getAccountOut, returning the SystemUser held in its ValueHolder.
	 */
	public SystemUser getCreatedBy() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREATED_BY_PROPERTY, true);
		}
		return (SystemUser) createdBy.getValue();
	}

	/**
	 * A deleted target, or a NEW target from another context, is refused; any other target is replaced by its
	 * instance in this context. Null clears the relationship.
	 */
	public void setCreatedBy(SystemUser createdBy) {
		if (objectContext != null) {
			if (createdBy != null) {
				if (createdBy.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + createdBy);
				}
				if (!getObjectContext().equals(createdBy.getObjectContext()) && createdBy.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + createdBy);
				}
				// Re-binding here means a SystemUser loaded in a shared read context is stored as
				// this context's copy of that user.
				createdBy = (SystemUser) getObjectContext().localObject(createdBy.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, CREATED_BY_PROPERTY, true);
		}
		this.createdBy.setValue(createdBy);
	}

	/**
	 * Same access pattern as getAccountOut, returning the Contact held in its ValueHolder.
	 */
	public Contact getPayee() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PAYEE_PROPERTY, true);
		}
		return (Contact) payee.getValue();
	}

	/**
	 * A deleted target, or a NEW target from another context, is refused; any other target is replaced by its
	 * instance in this context. Null clears the relationship.
	 */
	public void setPayee(Contact payee) {
		if (objectContext != null) {
			if (payee != null) {
				if (payee.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + payee);
				}
				if (!getObjectContext().equals(payee.getObjectContext()) && payee.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + payee);
				}
				payee = (Contact) getObjectContext().localObject(payee.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, PAYEE_PROPERTY, true);
		}
		// When the argument is null it skips both checks and the lookup, so with or without a
		// context the holder is set to null.
		this.payee.setValue(payee);
	}

	public List<PaymentOutLine> getPaymentOutLines() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PAYMENT_OUT_LINES_PROPERTY, true);
		}
		// Each call copies the list, so the result does not change when lines are added later, and
		// any attempt to modify it throws UnsupportedOperationException; a null field gives an
		// immutable empty list.
		return paymentOutLines == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<PaymentOutLine>(paymentOutLines));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToPaymentOutLines(PaymentOutLine object) {
		if (objectContext != null) {
			if (object != null) {
				// Only the context test is made here; a target that is NEW in this same context,
				// or already stored, is looked up by its ObjectId like the to-one targets.
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (PaymentOutLine) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, PAYMENT_OUT_LINES_PROPERTY, true);
		}
		// The list is appended to without a membership test, so calling this twice with the same
		// line stores it twice; addValueForKey is the path that guards against that.
		this.paymentOutLines.add(object);
	}

	/**
	 * No re-binding happens on removal, so the argument is matched against the stored elements
	 * with equals.
	 */
	public void removeFromPaymentOutLines(PaymentOutLine object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PAYMENT_OUT_LINES_PROPERTY, true);
		}
		// List.remove drops only the first matching element and does nothing if none matches; a
		// line stored twice needs two calls.
		this.paymentOutLines.remove(object);
	}

	/**
	 * Returns the shared unmodifiable set itself, so callers get the same instance each time and
	 * cannot alter it.
	 */
	public static Set<String> getEntityPropertyKeys() {
		return _PropertyKeys;
	}

	/**
	 * @return the type of the attribute, or the target type of the relationship (the element type for to-many)
	 */
	public static Class<?> getDataTypeForKey(String key) {
		// Each test calls equals on the constant, so a null key matches nothing and reaches
		// PersistentObject; for example getDataTypeForKey("payee") returns Contact.class.
		if (AMOUNT_PROPERTY.equals(key)) {
			return Money.class;
		}
		if (CHEQUE_BANK_PROPERTY.equals(key)) {
			return String.class;
		}
		if (CHEQUE_BRANCH_PROPERTY.equals(key)) {
			return String.class;
		}
		if (CHEQUE_DRAWER_PROPERTY.equals(key)) {
			return String.class;
		}
		if (CREATED_ON_PROPERTY.equals(key)) {
			return Date.class;
		}
		if (CREDIT_CARD_EXPIRY_PROPERTY.equals(key)) {
			return String.class;
		}
		if (CREDIT_CARD_NAME_PROPERTY.equals(key)) {
			return String.class;
		}
		if (CREDIT_CARD_NUMBER_PROPERTY.equals(key)) {
			return String.class;
		}
		if (CREDIT_CARD_TYPE_PROPERTY.equals(key)) {
			return CreditCardType.class;
		}
		if (DATE_BANKED_PROPERTY.equals(key)) {
			return Date.class;
		}
		if (DATE_PAID_PROPERTY.equals(key)) {
			return Date.class;
		}
		if (ID_PROPERTY.equals(key)) {
			return Long.class;
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			return Date.class;
		}
		if (PAYMENT_IN_GATEWAY_REFERENCE_PROPERTY.equals(key)) {
			return String.class;
		}
		if (PRIVATE_NOTES_PROPERTY.equals(key)) {
			return String.class;
		}
		if (RECONCILED_PROPERTY.equals(key)) {
			return Boolean.class;
		}
		if (STATUS_PROPERTY.equals(key)) {
			return PaymentStatus.class;
		}
		if (TYPE_PROPERTY.equals(key)) {
			return PaymentType.class;
		}
		if (ACCOUNT_OUT_PROPERTY.equals(key)) {
			return Account.class;
		}
		if (ADMINISTRATION_CENTRE_PROPERTY.equals(key)) {
			return Site.class;
		}
		if (CREATED_BY_PROPERTY.equals(key)) {
			return SystemUser.class;
		}
		if (PAYEE_PROPERTY.equals(key)) {
			return Contact.class;
		}
		if (PAYMENT_OUT_LINES_PROPERTY.equals(key)) {
			// The to-many key reports the element class PaymentOutLine, not List, so a caller
			// building values from this type must wrap them in a collection itself.
			return PaymentOutLine.class;
		}
		// Keys this entity does not declare are resolved by the static method of PersistentObject,
		// which is called directly rather than through overriding.
		return PersistentObject.getDataTypeForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object value) {
		// A null key is ignored with no exception and no change.
		if (key == null) {
			return;
		}
		// an unchanged value is not set again, so the record does not become modified
		Object oldValue = getValueForKey(key);
		// BigDecimal values are compared with compareTo, so 1.0 over 1.00 is treated as unchanged;
		// Integer, String and Date use equals, so "ANZ" over "ANZ" returns here, while other
		// classes such as Boolean, Long or an enum always reach their setter even when equal.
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
			return;
		}
		// Each cast happens only after the comparison above, so a value of the wrong class throws
		// ClassCastException from the matching branch before any field is changed.
		if (AMOUNT_PROPERTY.equals(key)) {
			setAmount((Money) value);
			return;
		}
		if (CHEQUE_BANK_PROPERTY.equals(key)) {
			setChequeBank((String) value);
			return;
		}
		if (CHEQUE_BRANCH_PROPERTY.equals(key)) {
			setChequeBranch((String) value);
			return;
		}
		if (CHEQUE_DRAWER_PROPERTY.equals(key)) {
			setChequeDrawer((String) value);
			return;
		}
		if (CREATED_ON_PROPERTY.equals(key)) {
			setCreatedOn((Date) value);
			return;
		}
		if (CREDIT_CARD_EXPIRY_PROPERTY.equals(key)) {
			setCreditCardExpiry((String) value);
			return;
		}
		if (CREDIT_CARD_NAME_PROPERTY.equals(key)) {
			setCreditCardName((String) value);
			return;
		}
		if (CREDIT_CARD_NUMBER_PROPERTY.equals(key)) {
			setCreditCardNumber((String) value);
			return;
		}
		if (CREDIT_CARD_TYPE_PROPERTY.equals(key)) {
			setCreditCardType((CreditCardType) value);
			return;
		}
		if (DATE_BANKED_PROPERTY.equals(key)) {
			setDateBanked((Date) value);
			return;
		}
		if (DATE_PAID_PROPERTY.equals(key)) {
			setDatePaid((Date) value);
			return;
		}
		if (ID_PROPERTY.equals(key)) {
			setId((Long) value);
			return;
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			setModifiedOn((Date) value);
			return;
		}
		if (PAYMENT_IN_GATEWAY_REFERENCE_PROPERTY.equals(key)) {
			setPaymentInGatewayReference((String) value);
			return;
		}
		if (PRIVATE_NOTES_PROPERTY.equals(key)) {
			setPrivateNotes((String) value);
			return;
		}
		if (RECONCILED_PROPERTY.equals(key)) {
			setReconciled((Boolean) value);
			return;
		}
		if (STATUS_PROPERTY.equals(key)) {
			setStatus((PaymentStatus) value);
			return;
		}
		if (TYPE_PROPERTY.equals(key)) {
			setType((PaymentType) value);
			return;
		}
		// Relationship keys go through the re-binding setters, so a deleted target or a NEW target
		// from another context makes this throw IllegalArgumentException.
		if (ACCOUNT_OUT_PROPERTY.equals(key)) {
			setAccountOut((Account) value);
			return;
		}
		if (ADMINISTRATION_CENTRE_PROPERTY.equals(key)) {
			setAdministrationCentre((Site) value);
			return;
		}
		if (CREATED_BY_PROPERTY.equals(key)) {
			setCreatedBy((SystemUser) value);
			return;
		}
		if (PAYEE_PROPERTY.equals(key)) {
			setPayee((Contact) value);
			return;
		}
		// paymentOutLines has no branch here, so it goes to PersistentObject like any unknown key;
		// lines are changed one at a time through addValueForKey and removeValueForKey.
		super.setValueForKey(key, value);
	}

	@Override
	public Object getValueForKey(String key) {
		// Each branch calls the public getter rather than reading the field, so prepareForAccess
		// runs first; setValueForKey depends on this to compare against the loaded value.
		if (AMOUNT_PROPERTY.equals(key)) {
			return getAmount();
		}
		if (CHEQUE_BANK_PROPERTY.equals(key)) {
			return getChequeBank();
		}
		if (CHEQUE_BRANCH_PROPERTY.equals(key)) {
			return getChequeBranch();
		}
		if (CHEQUE_DRAWER_PROPERTY.equals(key)) {
			return getChequeDrawer();
		}
		if (CREATED_ON_PROPERTY.equals(key)) {
			return getCreatedOn();
		}
		if (CREDIT_CARD_EXPIRY_PROPERTY.equals(key)) {
			return getCreditCardExpiry();
		}
		if (CREDIT_CARD_NAME_PROPERTY.equals(key)) {
			return getCreditCardName();
		}
		if (CREDIT_CARD_NUMBER_PROPERTY.equals(key)) {
			return getCreditCardNumber();
		}
		if (CREDIT_CARD_TYPE_PROPERTY.equals(key)) {
			return getCreditCardType();
		}
		if (DATE_BANKED_PROPERTY.equals(key)) {
			return getDateBanked();
		}
		if (DATE_PAID_PROPERTY.equals(key)) {
			return getDatePaid();
		}
		if (ID_PROPERTY.equals(key)) {
			return getId();
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			return getModifiedOn();
		}
		if (PAYMENT_IN_GATEWAY_REFERENCE_PROPERTY.equals(key)) {
			return getPaymentInGatewayReference();
		}
		if (PRIVATE_NOTES_PROPERTY.equals(key)) {
			return getPrivateNotes();
		}
		if (RECONCILED_PROPERTY.equals(key)) {
			return getReconciled();
		}
		if (STATUS_PROPERTY.equals(key)) {
			return getStatus();
		}
		if (TYPE_PROPERTY.equals(key)) {
			return getType();
		}
		if (ACCOUNT_OUT_PROPERTY.equals(key)) {
			return getAccountOut();
		}
		if (ADMINISTRATION_CENTRE_PROPERTY.equals(key)) {
			return getAdministrationCentre();
		}
		if (CREATED_BY_PROPERTY.equals(key)) {
			return getCreatedBy();
		}
		if (PAYEE_PROPERTY.equals(key)) {
			return getPayee();
		}
		if (PAYMENT_OUT_LINES_PROPERTY.equals(key)) {
			// Returns the copied unmodifiable list from getPaymentOutLines, so changing it through
			// this key throws instead of changing the relationship.
			return getPaymentOutLines();
		}
		return super.getValueForKey(key);
	}

	@Override
	public void addValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		if (PAYMENT_OUT_LINES_PROPERTY.equals(key)) {
			// Membership is tested on a fresh copy using equals before adding, so a line already
			// present is left alone and is not stored twice.
			if (!getPaymentOutLines().contains(value)) {
				addToPaymentOutLines((PaymentOutLine) value);
			}
			// The method returns even when the line was already present, so the superclass never
			// sees this key.
			return;
		}
		super.addValueForKey(key, value);
	}

	@Override
	public void removeValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		if (PAYMENT_OUT_LINES_PROPERTY.equals(key)) {
			// No contains test is needed, because removing a line that is absent leaves the list
			// unchanged.
			removeFromPaymentOutLines((PaymentOutLine) value);
			return;
		}
		// Every other key, attributes included, is left to PersistentObject to handle.
		super.removeValueForKey(key, value);
	}

	@Override
	public void validateForSave(ValidationResult result) {
		// Adds no entity-specific rules of its own; anything collected in the result comes from
		// PersistentObject or from a subclass that overrides this method.
		super.validateForSave(result);
	}
}
