/*
 * Holds the fields and relationships of a received payment as an Apache Cayenne persistent object,
 * and exposes them through typed getters and setters and through string-keyed access. Each typed
 * accessor first asks the attached object context to prepare the property, and each attribute
 * setter then reports the old and new value to that context. The key-based methods getValueForKey,
 * setValueForKey, addValueForKey and removeValueForKey dispatch on the property-name constants to
 * those typed accessors, and they hand other keys to the superclass. When no object context is
 * attached, the accessors skip the context calls and read or write the fields directly.
 */
package ish.oncourse.cayenne.glue;

import ish.common.types.CreditCardType;
import ish.common.types.PaymentSource;
import ish.common.types.PaymentStatus;
import ish.common.types.PaymentType;
import ish.foundation.KeyCoding;
import ish.math.Money;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.PaymentInLine;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.SystemUser;
import ish.oncourse.cayenne.Voucher;
import ish.oncourse.cayenne.VoucherPaymentIn;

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
 * Generated base of PaymentIn: money received from a payer, allocated to invoices by its lines.
 */
public abstract class _PaymentIn extends PersistentObject implements KeyCoding {

	private static final long serialVersionUID = 1L;

	/**
	 * These property names are passed to the object context in prepareForAccess and
	 * propertyChanged, and the key-based methods below compare against them, so one string
	 * identifies a property in every path. The first twenty are attributes.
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
	public static final String CREDIT_CARD_CLIENT_REFERENCE_PROPERTY = "creditCardClientReference";
	public static final String GATEWAY_REFERENCE_PROPERTY = "gatewayReference";
	public static final String ID_PROPERTY = "id";
	public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
	public static final String PRIVATE_NOTES_PROPERTY = "privateNotes";
	public static final String RECONCILED_PROPERTY = "reconciled";
	public static final String SESSION_ID_PROPERTY = "sessionId";
	public static final String SOURCE_PROPERTY = "source";
	public static final String STATUS_PROPERTY = "status";
	public static final String TYPE_PROPERTY = "type";
	/**
	 * The remaining seven names are relationships. Four are to-one (accountIn,
	 * administrationCentre, createdBy, payer) and three are to-many lists (paymentInLines,
	 * voucherPaymentsIn, vouchers).
	 */
	public static final String ACCOUNT_IN_PROPERTY = "accountIn";
	public static final String ADMINISTRATION_CENTRE_PROPERTY = "administrationCentre";
	public static final String CREATED_BY_PROPERTY = "createdBy";
	public static final String PAYER_PROPERTY = "payer";
	public static final String PAYMENT_IN_LINES_PROPERTY = "paymentInLines";
	public static final String VOUCHER_PAYMENTS_IN_PROPERTY = "voucherPaymentsIn";
	public static final String VOUCHERS_PROPERTY = "vouchers";

	/**
	 * This set holds all 27 property names, attributes first, then the to-one and to-many
	 * relationships. The static block below builds it once, and getEntityPropertyKeys hands out
	 * this same instance.
	 */
	public static final Set<String> _PropertyKeys;

	static {
		// A LinkedHashSet keeps insertion order, so callers iterating the keys see them in the
		// order of the constants. The unmodifiable wrapper assigned below stops any caller from
		// changing the shared set.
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
		properties.add(CREDIT_CARD_CLIENT_REFERENCE_PROPERTY);
		properties.add(GATEWAY_REFERENCE_PROPERTY);
		properties.add(ID_PROPERTY);
		properties.add(MODIFIED_ON_PROPERTY);
		properties.add(PRIVATE_NOTES_PROPERTY);
		properties.add(RECONCILED_PROPERTY);
		properties.add(SESSION_ID_PROPERTY);
		properties.add(SOURCE_PROPERTY);
		properties.add(STATUS_PROPERTY);
		properties.add(TYPE_PROPERTY);
		properties.add(ACCOUNT_IN_PROPERTY);
		properties.add(ADMINISTRATION_CENTRE_PROPERTY);
		properties.add(CREATED_BY_PROPERTY);
		properties.add(PAYER_PROPERTY);
		properties.add(PAYMENT_IN_LINES_PROPERTY);
		properties.add(VOUCHER_PAYMENTS_IN_PROPERTY);
		properties.add(VOUCHERS_PROPERTY);
		_PropertyKeys = Collections.unmodifiableSet(properties);
	}

	/**
	 * Attribute values. The accessors below wrap reads and writes of them in object-context calls,
	 * and the key-based methods reach them through those accessors.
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
	protected String creditCardClientReference;
	protected String gatewayReference;
	protected Long id;
	protected Date modifiedOn;
	protected String privateNotes;
	protected Boolean reconciled;
	protected String sessionId;
	protected PaymentSource source;
	protected PaymentStatus status;
	protected PaymentType type;
	/**
	 * To-one relationships are kept in ValueHolder wrappers. The getters return getValue() cast to
	 * the target type, and the setters store the new target with setValue().
	 */
	protected ValueHolder accountIn;
	protected ValueHolder administrationCentre;
	protected ValueHolder createdBy;
	protected ValueHolder payer;
	/**
	 * To-many relationships. The getters handle a null list by returning an empty one, while the
	 * add and remove methods write to the list directly.
	 */
	protected List<PaymentInLine> paymentInLines;
	protected List<VoucherPaymentIn> voucherPaymentsIn;
	protected List<Voucher> vouchers;

	public Money getAmount() {
		// objectContext is null while the object is not registered with a context; the accessor
		// then just returns the field.
		if (objectContext != null) {
			// Attribute getters pass false for lazy faulting, since a plain value has no
			// relationship fault to resolve. The context can still bring a hollow object's data in
			// before the field is read.
			objectContext.prepareForAccess(this, AMOUNT_PROPERTY, false);
		}
		return amount;
	}

	/**
	 * The property is prepared before the old value is read, so oldValue is the stored amount even
	 * on a hollow object. propertyChanged then gets both values so the context can record the
	 * change for its next commit. Every attribute setter below follows the same three steps.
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

	/**
	 * The Date instance held in the field is returned itself. Changing it in place alters this
	 * object without any propertyChanged call.
	 */
	public Date getCreatedOn() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
		return createdOn;
	}

	/**
	 * The given Date is stored as passed, with no copy. Later changes made to it through the
	 * caller's reference are not reported to the context.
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

	public String getCreditCardClientReference() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREDIT_CARD_CLIENT_REFERENCE_PROPERTY, false);
		}
		return creditCardClientReference;
	}

	public void setCreditCardClientReference(String creditCardClientReference) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREDIT_CARD_CLIENT_REFERENCE_PROPERTY, false);
		}
		Object oldValue = this.creditCardClientReference;
		this.creditCardClientReference = creditCardClientReference;
		if (objectContext != null) {
			objectContext.propertyChanged(this, CREDIT_CARD_CLIENT_REFERENCE_PROPERTY, oldValue, creditCardClientReference);
		}
	}

	public String getGatewayReference() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, GATEWAY_REFERENCE_PROPERTY, false);
		}
		return gatewayReference;
	}

	public void setGatewayReference(String gatewayReference) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, GATEWAY_REFERENCE_PROPERTY, false);
		}
		Object oldValue = this.gatewayReference;
		this.gatewayReference = gatewayReference;
		if (objectContext != null) {
			objectContext.propertyChanged(this, GATEWAY_REFERENCE_PROPERTY, oldValue, gatewayReference);
		}
	}

	/**
	 * id is handled like any other attribute here: there is no guard against replacing it, and a
	 * change is reported to the context as usual.
	 */
	public Long getId() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ID_PROPERTY, false);
		}
		return id;
	}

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
	 * The Boolean wrapper can be null as well as true or false, for example before the value is
	 * set. Callers that unbox it must handle null.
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

	public String getSessionId() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, SESSION_ID_PROPERTY, false);
		}
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, SESSION_ID_PROPERTY, false);
		}
		Object oldValue = this.sessionId;
		this.sessionId = sessionId;
		if (objectContext != null) {
			objectContext.propertyChanged(this, SESSION_ID_PROPERTY, oldValue, sessionId);
		}
	}

	public PaymentSource getSource() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, SOURCE_PROPERTY, false);
		}
		return source;
	}

	public void setSource(PaymentSource source) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, SOURCE_PROPERTY, false);
		}
		Object oldValue = this.source;
		this.source = source;
		if (objectContext != null) {
			objectContext.propertyChanged(this, SOURCE_PROPERTY, oldValue, source);
		}
	}

	public PaymentStatus getStatus() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, STATUS_PROPERTY, false);
		}
		return status;
	}

	/**
	 * A new status is reported like any other attribute. This class puts no rule on which status
	 * may follow which.
	 */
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

	public Account getAccountIn() {
		if (objectContext != null) {
			// Relationship accessors pass true, which lets the context resolve the relationship if
			// it is still a fault before getValue() is read.
			objectContext.prepareForAccess(this, ACCOUNT_IN_PROPERTY, true);
		}
		return (Account) accountIn.getValue();
	}

	/**
	 * A deleted target, or a NEW target from another context, is refused; any other target is replaced by its
	 * instance in this context. Null clears the relationship.
	 */
	public void setAccountIn(Account accountIn) {
		if (objectContext != null) {
			if (accountIn != null) {
				if (accountIn.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + accountIn);
				}
				// The context check refuses only NEW objects from another context. A committed
				// Account fetched elsewhere has an ObjectId that this context can look up, so it
				// is accepted; one created there and not yet committed is refused.
				if (!getObjectContext().equals(accountIn.getObjectContext()) && accountIn.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + accountIn);
				}
				// The target is swapped for this context's instance with the same ObjectId, so the
				// stored relationship points at an object of this payment's own context.
				accountIn = (Account) getObjectContext().localObject(accountIn.getObjectId(), null);
			}
			// The preparation comes after the checks, so a refused target throws before this
			// relationship is read or changed.
			objectContext.prepareForAccess(this, ACCOUNT_IN_PROPERTY, true);
		}
		// The change is written through the ValueHolder's setValue; this method makes no
		// propertyChanged call itself.
		this.accountIn.setValue(accountIn);
	}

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
				// This uses the same rule as setAccountIn. A Site read in another context is
				// swapped for this context's copy, and a Site only just created in another context
				// throws.
				if (!getObjectContext().equals(administrationCentre.getObjectContext()) && administrationCentre.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + administrationCentre);
				}
				administrationCentre = (Site) getObjectContext().localObject(administrationCentre.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, ADMINISTRATION_CENTRE_PROPERTY, true);
		}
		this.administrationCentre.setValue(administrationCentre);
	}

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
				// After the checks, the SystemUser stored is this context's instance. The caller's
				// own reference, from whatever context it came, is not what ends up in the holder.
				createdBy = (SystemUser) getObjectContext().localObject(createdBy.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, CREATED_BY_PROPERTY, true);
		}
		this.createdBy.setValue(createdBy);
	}

	public Contact getPayer() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PAYER_PROPERTY, true);
		}
		return (Contact) payer.getValue();
	}

	/**
	 * A deleted target, or a NEW target from another context, is refused; any other target is replaced by its
	 * instance in this context. Null clears the relationship.
	 */
	public void setPayer(Contact payer) {
		if (objectContext != null) {
			if (payer != null) {
				if (payer.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + payer);
				}
				if (!getObjectContext().equals(payer.getObjectContext()) && payer.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + payer);
				}
				// When objectContext is null, none of these checks or swaps run, and the given
				// Contact, or null, is stored directly.
				payer = (Contact) getObjectContext().localObject(payer.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, PAYER_PROPERTY, true);
		}
		this.payer.setValue(payer);
	}

	public List<PaymentInLine> getPaymentInLines() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PAYMENT_IN_LINES_PROPERTY, true);
		}
		// This returns a snapshot: a new ArrayList copy wrapped read-only, or an empty list when
		// the field is null. A list already returned does not show later additions or removals.
		// Membership changes go through addToPaymentInLines and removeFromPaymentInLines.
		return paymentInLines == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<PaymentInLine>(paymentInLines));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToPaymentInLines(PaymentInLine object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				// The line is replaced by this context's instance before it is added, so the list
				// holds objects of this payment's context. A committed line from another context
				// is accepted this way.
				object = (PaymentInLine) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, PAYMENT_IN_LINES_PROPERTY, true);
		}
		// The list is changed directly. This method makes no propertyChanged call and does not
		// check for duplicates; addValueForKey does that check.
		this.paymentInLines.add(object);
	}

	public void removeFromPaymentInLines(PaymentInLine object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PAYMENT_IN_LINES_PROPERTY, true);
		}
		// List.remove drops the first element equal to the argument and leaves the list unchanged
		// if there is none.
		this.paymentInLines.remove(object);
	}

	public List<VoucherPaymentIn> getVoucherPaymentsIn() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, VOUCHER_PAYMENTS_IN_PROPERTY, true);
		}
		// This behaves like getPaymentInLines: a read-only copy, or an empty list when the field
		// is null.
		return voucherPaymentsIn == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<VoucherPaymentIn>(voucherPaymentsIn));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToVoucherPaymentsIn(VoucherPaymentIn object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				// This is the same swap as for payment lines. Only a NEW object from another
				// context is refused before the swap.
				object = (VoucherPaymentIn) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, VOUCHER_PAYMENTS_IN_PROPERTY, true);
		}
		this.voucherPaymentsIn.add(object);
	}

	public void removeFromVoucherPaymentsIn(VoucherPaymentIn object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, VOUCHER_PAYMENTS_IN_PROPERTY, true);
		}
		this.voucherPaymentsIn.remove(object);
	}

	/**
	 * Vouchers can only be read through this class. There are no add or remove methods for them,
	 * and the key-based add and remove pass the vouchers key to the superclass.
	 */
	public List<Voucher> getVouchers() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, VOUCHERS_PROPERTY, true);
		}
		return vouchers == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<Voucher>(vouchers));
	}

	/**
	 * The shared read-only set from the static block is returned; no copy is made for each call.
	 */
	public static Set<String> getEntityPropertyKeys() {
		return _PropertyKeys;
	}

	/**
	 * @return the type of the attribute, or the target type of the relationship (the element type for to-many)
	 */
	public static Class<?> getDataTypeForKey(String key) {
		// Each key is tested in turn with equals on the constant, so a null key matches none of
		// them. For example, "payer" gives Contact.class and "paymentInLines" gives
		// PaymentInLine.class rather than List.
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
		if (CREDIT_CARD_CLIENT_REFERENCE_PROPERTY.equals(key)) {
			return String.class;
		}
		if (GATEWAY_REFERENCE_PROPERTY.equals(key)) {
			return String.class;
		}
		if (ID_PROPERTY.equals(key)) {
			return Long.class;
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			return Date.class;
		}
		if (PRIVATE_NOTES_PROPERTY.equals(key)) {
			return String.class;
		}
		if (RECONCILED_PROPERTY.equals(key)) {
			return Boolean.class;
		}
		if (SESSION_ID_PROPERTY.equals(key)) {
			return String.class;
		}
		if (SOURCE_PROPERTY.equals(key)) {
			return PaymentSource.class;
		}
		if (STATUS_PROPERTY.equals(key)) {
			return PaymentStatus.class;
		}
		if (TYPE_PROPERTY.equals(key)) {
			return PaymentType.class;
		}
		if (ACCOUNT_IN_PROPERTY.equals(key)) {
			return Account.class;
		}
		if (ADMINISTRATION_CENTRE_PROPERTY.equals(key)) {
			return Site.class;
		}
		if (CREATED_BY_PROPERTY.equals(key)) {
			return SystemUser.class;
		}
		if (PAYER_PROPERTY.equals(key)) {
			return Contact.class;
		}
		if (PAYMENT_IN_LINES_PROPERTY.equals(key)) {
			return PaymentInLine.class;
		}
		if (VOUCHER_PAYMENTS_IN_PROPERTY.equals(key)) {
			return VoucherPaymentIn.class;
		}
		if (VOUCHERS_PROPERTY.equals(key)) {
			return Voucher.class;
		}
		// Null and unknown keys are answered by PersistentObject.getDataTypeForKey.
		return PersistentObject.getDataTypeForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object value) {
		// A null key is ignored without error.
		if (key == null) {
			return;
		}
		// an unchanged value is not set again, so the record does not become modified
		Object oldValue = getValueForKey(key);
		// When both values are non-null, BigDecimal values count as equal by compareTo, so 2.5
		// replacing 2.50 is skipped even though equals would differ on scale. Integer, String and
		// Date use equals. Other types, such as Long, Boolean, enums and related objects, skip
		// this check and reach the dispatch below.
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
		// Only attributes and to-one relationships are dispatched here. To-many keys and unknown
		// keys reach super.setValueForKey.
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
		if (CREDIT_CARD_CLIENT_REFERENCE_PROPERTY.equals(key)) {
			setCreditCardClientReference((String) value);
			return;
		}
		if (GATEWAY_REFERENCE_PROPERTY.equals(key)) {
			setGatewayReference((String) value);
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
		if (PRIVATE_NOTES_PROPERTY.equals(key)) {
			setPrivateNotes((String) value);
			return;
		}
		if (RECONCILED_PROPERTY.equals(key)) {
			setReconciled((Boolean) value);
			return;
		}
		if (SESSION_ID_PROPERTY.equals(key)) {
			setSessionId((String) value);
			return;
		}
		if (SOURCE_PROPERTY.equals(key)) {
			setSource((PaymentSource) value);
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
		// Relationship values go through the typed setters, so the deleted and other-context
		// checks and the swap to this context's instance apply to key-based writes too.
		if (ACCOUNT_IN_PROPERTY.equals(key)) {
			setAccountIn((Account) value);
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
		if (PAYER_PROPERTY.equals(key)) {
			setPayer((Contact) value);
			return;
		}
		// The superclass receives to-many keys and any key not matched above.
		super.setValueForKey(key, value);
	}

	@Override
	public Object getValueForKey(String key) {
		// Every key here is read through its typed getter, so a key-based read gets the same
		// context preparation. To-many keys return the read-only snapshot lists.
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
		if (CREDIT_CARD_CLIENT_REFERENCE_PROPERTY.equals(key)) {
			return getCreditCardClientReference();
		}
		if (GATEWAY_REFERENCE_PROPERTY.equals(key)) {
			return getGatewayReference();
		}
		if (ID_PROPERTY.equals(key)) {
			return getId();
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			return getModifiedOn();
		}
		if (PRIVATE_NOTES_PROPERTY.equals(key)) {
			return getPrivateNotes();
		}
		if (RECONCILED_PROPERTY.equals(key)) {
			return getReconciled();
		}
		if (SESSION_ID_PROPERTY.equals(key)) {
			return getSessionId();
		}
		if (SOURCE_PROPERTY.equals(key)) {
			return getSource();
		}
		if (STATUS_PROPERTY.equals(key)) {
			return getStatus();
		}
		if (TYPE_PROPERTY.equals(key)) {
			return getType();
		}
		if (ACCOUNT_IN_PROPERTY.equals(key)) {
			return getAccountIn();
		}
		if (ADMINISTRATION_CENTRE_PROPERTY.equals(key)) {
			return getAdministrationCentre();
		}
		if (CREATED_BY_PROPERTY.equals(key)) {
			return getCreatedBy();
		}
		if (PAYER_PROPERTY.equals(key)) {
			return getPayer();
		}
		if (PAYMENT_IN_LINES_PROPERTY.equals(key)) {
			return getPaymentInLines();
		}
		if (VOUCHER_PAYMENTS_IN_PROPERTY.equals(key)) {
			return getVoucherPaymentsIn();
		}
		if (VOUCHERS_PROPERTY.equals(key)) {
			return getVouchers();
		}
		// Null and unknown keys go to super.getValueForKey, since equals on a constant is false
		// for both.
		return super.getValueForKey(key);
	}

	@Override
	public void addValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		// The membership test prevents duplicates: adding the same line twice leaves one entry. It
		// runs on the snapshot from getPaymentInLines, which prepares the relationship before the
		// copy is made.
		if (PAYMENT_IN_LINES_PROPERTY.equals(key)) {
			if (!getPaymentInLines().contains(value)) {
				addToPaymentInLines((PaymentInLine) value);
			}
			return;
		}
		if (VOUCHER_PAYMENTS_IN_PROPERTY.equals(key)) {
			if (!getVoucherPaymentsIn().contains(value)) {
				addToVoucherPaymentsIn((VoucherPaymentIn) value);
			}
			return;
		}
		// Other keys go to super.addValueForKey, including vouchers, which has no add method here.
		super.addValueForKey(key, value);
	}

	@Override
	public void removeValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		if (PAYMENT_IN_LINES_PROPERTY.equals(key)) {
			// There is no membership test before removing. An object not in the list leaves it
			// unchanged.
			removeFromPaymentInLines((PaymentInLine) value);
			return;
		}
		if (VOUCHER_PAYMENTS_IN_PROPERTY.equals(key)) {
			removeFromVoucherPaymentsIn((VoucherPaymentIn) value);
			return;
		}
		// Other keys, vouchers included, go to super.removeValueForKey.
		super.removeValueForKey(key, value);
	}

	@Override
	public void validateForSave(ValidationResult result) {
		// This method adds no checks of its own, so result gets only what the superclass
		// validation puts in it.
		super.validateForSave(result);
	}
}
