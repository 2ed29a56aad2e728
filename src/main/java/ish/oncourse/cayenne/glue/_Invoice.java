/*
 * Holds the persisted state of an invoice for Apache Cayenne: sixteen plain attributes, four
 * to-one relationships kept in ValueHolder fields and four to-many relationships kept in lists.
 * Every accessor first calls prepareForAccess on the attached ObjectContext, so a hollow object or
 * an unresolved relationship is loaded before its field is read. Every attribute setter then
 * reports the old and new value through propertyChanged so the context can track the change. The
 * key-coding methods map the string constants onto those same accessors and pass unknown keys to
 * the superclass, and validateForSave checks text lengths before delegating upward.
 */
package ish.oncourse.cayenne.glue;

import ish.common.types.PaymentSource;
import ish.foundation.KeyCoding;
import ish.math.Money;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.CorporatePass;
import ish.oncourse.cayenne.InvoiceAttachmentRelation;
import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.cayenne.PaymentInLine;
import ish.oncourse.cayenne.PaymentOutLine;
import ish.oncourse.cayenne.SystemUser;
import ish.validation.ValidationFailure;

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
 * Abstract, so instances always come from a subclass; getValueForKey, setValueForKey,
 * addValueForKey and removeValueForKey below override inherited versions, and each ends by
 * delegating to super for keys this class does not handle.
 */
public abstract class _Invoice extends AttachablePersistentObject implements KeyCoding {

    /**
     * Fixed so the serialized form keeps the same class version identifier whenever the class is
     * recompiled.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Attribute names; each string is passed to prepareForAccess and propertyChanged and used as a
     * key-coding key, so renaming one changes which mapped property the context resolves and which
     * key callers must use.
     */
    public static final String AMOUNT_OWING_PROPERTY = "amountOwing";
    public static final String BILL_TO_ADDRESS_PROPERTY = "billToAddress";
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String CUSTOMER_PO_PROPERTY = "customerPO";
    public static final String CUSTOMER_REFERENCE_PROPERTY = "customerReference";
    public static final String DATE_DUE_PROPERTY = "dateDue";
    public static final String DESCRIPTION_PROPERTY = "description";
    public static final String ID_PROPERTY = "id";
    public static final String INVOICE_DATE_PROPERTY = "invoiceDate";
    public static final String INVOICE_NUMBER_PROPERTY = "invoiceNumber";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String PRIVATE_NOTES_PROPERTY = "privateNotes";
    public static final String PUBLIC_NOTES_PROPERTY = "publicNotes";
    public static final String SHIPPING_ADDRESS_PROPERTY = "shippingAddress";
    public static final String SOURCE_PROPERTY = "source";
    public static final String WILLOW_ID_PROPERTY = "willowId";

    /**
     * Relationship names, used the same way as the attribute names above; the first four here and
     * the last three are to-many keys, the others are to-one.
     */
    public static final String ATTACHMENT_RELATIONS_PROPERTY = "attachmentRelations";
    public static final String CONTACT_PROPERTY = "contact";
    public static final String CORPORATE_PASS_USED_PROPERTY = "corporatePassUsed";
    public static final String CREATED_BY_USER_PROPERTY = "createdByUser";
    public static final String DEBTORS_ACCOUNT_PROPERTY = "debtorsAccount";
    public static final String INVOICE_LINES_PROPERTY = "invoiceLines";
    public static final String PAYMENT_IN_LINES_PROPERTY = "paymentInLines";
    public static final String PAYMENT_OUT_LINES_PROPERTY = "paymentOutLines";

    /**
     * Every key this entity answers to, 16 attributes followed by 8 relationships, published
     * through getEntityPropertyKeys.
     */
    public static final Set<String> _PropertyKeys;
    static {
        // A LinkedHashSet keeps insertion order, so iteration yields the attributes in the order
        // listed and then the relationships.
        Set<String> propertyKeys = new LinkedHashSet<String>();
        propertyKeys.add(AMOUNT_OWING_PROPERTY);
        propertyKeys.add(BILL_TO_ADDRESS_PROPERTY);
        propertyKeys.add(CREATED_ON_PROPERTY);
        propertyKeys.add(CUSTOMER_PO_PROPERTY);
        propertyKeys.add(CUSTOMER_REFERENCE_PROPERTY);
        propertyKeys.add(DATE_DUE_PROPERTY);
        propertyKeys.add(DESCRIPTION_PROPERTY);
        propertyKeys.add(ID_PROPERTY);
        propertyKeys.add(INVOICE_DATE_PROPERTY);
        propertyKeys.add(INVOICE_NUMBER_PROPERTY);
        propertyKeys.add(MODIFIED_ON_PROPERTY);
        propertyKeys.add(PRIVATE_NOTES_PROPERTY);
        propertyKeys.add(PUBLIC_NOTES_PROPERTY);
        propertyKeys.add(SHIPPING_ADDRESS_PROPERTY);
        propertyKeys.add(SOURCE_PROPERTY);
        propertyKeys.add(WILLOW_ID_PROPERTY);
        propertyKeys.add(ATTACHMENT_RELATIONS_PROPERTY);
        propertyKeys.add(CONTACT_PROPERTY);
        propertyKeys.add(CORPORATE_PASS_USED_PROPERTY);
        propertyKeys.add(CREATED_BY_USER_PROPERTY);
        propertyKeys.add(DEBTORS_ACCOUNT_PROPERTY);
        propertyKeys.add(INVOICE_LINES_PROPERTY);
        propertyKeys.add(PAYMENT_IN_LINES_PROPERTY);
        propertyKeys.add(PAYMENT_OUT_LINES_PROPERTY);
        // Wrapped as unmodifiable so callers sharing this static set cannot add or remove keys.
        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }

    /**
     * Attribute fields; each is read and written only through its accessor when the object is
     * attached to a context, because reading the field directly would skip resolving a hollow
     * object.
     */
    protected Money amountOwing;
    protected String billToAddress;
    protected Date createdOn;
    protected String customerPO;
    protected String customerReference;
    protected Date dateDue;
    protected String description;
    /**
     * Boxed, so it stays null until a value is assigned or loaded.
     */
    protected Long id;
    protected Date invoiceDate;
    protected Long invoiceNumber;
    protected Date modifiedOn;
    protected String privateNotes;
    protected String publicNotes;
    protected String shippingAddress;
    /**
     * Held as the PaymentSource enum value itself; getDataTypeForKey reports PaymentSource for
     * this key.
     */
    protected PaymentSource source;
    protected Long willowId;

    /**
     * To-many relationship lists; a null list is reported by its getter as an empty list.
     */
    protected List<InvoiceAttachmentRelation> attachmentRelations;
    /**
     * To-one relationships are reached through ValueHolder, so getValue and setValue go through
     * the holder rather than a plain reference field.
     */
    protected ValueHolder contact;
    protected ValueHolder corporatePassUsed;
    protected ValueHolder createdByUser;
    protected ValueHolder debtorsAccount;
    protected List<InvoiceLine> invoiceLines;
    protected List<PaymentInLine> paymentInLines;
    protected List<PaymentOutLine> paymentOutLines;

    /**
     * Pattern shared by every attribute getter: when attached, prepareForAccess with false as the
     * last argument resolves the object before the field is returned; when detached (objectContext
     * null) the raw field is returned as is.
     */
    public Money getAmountOwing() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, AMOUNT_OWING_PROPERTY, false);
        }
        return this.amountOwing;
    }

    /**
     * Pattern shared by every attribute setter: prepareForAccess runs before the old value is
     * captured so oldValue is the loaded value and not an unfetched field, then the new value is
     * stored and propertyChanged hands both values to the context for change tracking.
     */
    public void setAmountOwing(Money amountOwing) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, AMOUNT_OWING_PROPERTY, false);
        }
        // Captured as Object because propertyChanged takes untyped old and new values.
        Object oldValue = this.amountOwing;
        this.amountOwing = amountOwing;
        // On a detached object no notification is sent; the field simply changes.
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, AMOUNT_OWING_PROPERTY, oldValue, amountOwing);
        }
    }

    /**
     * Returns the stored text unchanged; validateForSave allows at most 32000 characters.
     */
    public String getBillToAddress() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, BILL_TO_ADDRESS_PROPERTY, false);
        }
        return this.billToAddress;
    }

    /**
     * Same prepare, store and notify order as setAmountOwing; length is not checked here, only in
     * validateForSave.
     */
    public void setBillToAddress(String billToAddress) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, BILL_TO_ADDRESS_PROPERTY, false);
        }
        Object oldValue = this.billToAddress;
        this.billToAddress = billToAddress;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, BILL_TO_ADDRESS_PROPERTY, oldValue, billToAddress);
        }
    }

    /**
     * Read through the context like the other attributes; nothing in this class fills it
     * automatically.
     */
    public Date getCreatedOn() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return this.createdOn;
    }

    /**
     * Same order of steps as setAmountOwing; the date is stored as the given reference.
     */
    public void setCreatedOn(Date createdOn) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        Object oldValue = this.createdOn;
        this.createdOn = createdOn;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, createdOn);
        }
    }

    /**
     * validateForSave allows at most 100 characters for this value.
     */
    public String getCustomerPO() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CUSTOMER_PO_PROPERTY, false);
        }
        return this.customerPO;
    }

    /**
     * Change-tracked like the other setters; the 100-character limit applies only at
     * validateForSave.
     */
    public void setCustomerPO(String customerPO) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CUSTOMER_PO_PROPERTY, false);
        }
        Object oldValue = this.customerPO;
        this.customerPO = customerPO;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, CUSTOMER_PO_PROPERTY, oldValue, customerPO);
        }
    }

    /**
     * validateForSave allows at most 5000 characters for this value.
     */
    public String getCustomerReference() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CUSTOMER_REFERENCE_PROPERTY, false);
        }
        return this.customerReference;
    }

    /**
     * Change-tracked like the other setters; the 5000-character limit applies only at
     * validateForSave.
     */
    public void setCustomerReference(String customerReference) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CUSTOMER_REFERENCE_PROPERTY, false);
        }
        Object oldValue = this.customerReference;
        this.customerReference = customerReference;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, CUSTOMER_REFERENCE_PROPERTY, oldValue, customerReference);
        }
    }

    /**
     * Plain date attribute, resolved through the context before it is returned.
     */
    public Date getDateDue() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, DATE_DUE_PROPERTY, false);
        }
        return this.dateDue;
    }

    /**
     * Stores the due date and reports the change; no ordering against invoiceDate is checked here.
     */
    public void setDateDue(Date dateDue) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, DATE_DUE_PROPERTY, false);
        }
        Object oldValue = this.dateDue;
        this.dateDue = dateDue;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, DATE_DUE_PROPERTY, oldValue, dateDue);
        }
    }

    /**
     * validateForSave allows at most 32000 characters for this value.
     */
    public String getDescription() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, DESCRIPTION_PROPERTY, false);
        }
        return this.description;
    }

    /**
     * Change-tracked like the other setters; the length limit applies only at validateForSave.
     */
    public void setDescription(String description) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, DESCRIPTION_PROPERTY, false);
        }
        Object oldValue = this.description;
        this.description = description;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, DESCRIPTION_PROPERTY, oldValue, description);
        }
    }

    /**
     * Overrides an inherited getId, and the id is resolved through the context like any other
     * attribute.
     */
    @Override
    public Long getId() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        return this.id;
    }

    /**
     * The id goes through the same change tracking as other attributes, so setting it marks the
     * object as modified in its context.
     */
    public void setId(Long id) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        Object oldValue = this.id;
        this.id = id;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, ID_PROPERTY, oldValue, id);
        }
    }

    /**
     * Plain date attribute, resolved through the context before it is returned.
     */
    public Date getInvoiceDate() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, INVOICE_DATE_PROPERTY, false);
        }
        return this.invoiceDate;
    }

    /**
     * Stores the date and reports the change to the context.
     */
    public void setInvoiceDate(Date invoiceDate) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, INVOICE_DATE_PROPERTY, false);
        }
        Object oldValue = this.invoiceDate;
        this.invoiceDate = invoiceDate;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, INVOICE_DATE_PROPERTY, oldValue, invoiceDate);
        }
    }

    /**
     * Boxed Long, so null means no number has been stored.
     */
    public Long getInvoiceNumber() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, INVOICE_NUMBER_PROPERTY, false);
        }
        return this.invoiceNumber;
    }

    /**
     * Stores the number and reports the change; this class does not check it for uniqueness.
     */
    public void setInvoiceNumber(Long invoiceNumber) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, INVOICE_NUMBER_PROPERTY, false);
        }
        Object oldValue = this.invoiceNumber;
        this.invoiceNumber = invoiceNumber;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, INVOICE_NUMBER_PROPERTY, oldValue, invoiceNumber);
        }
    }

    /**
     * Plain date attribute, resolved through the context before it is returned.
     */
    public Date getModifiedOn() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        return this.modifiedOn;
    }

    /**
     * Stores the given date; nothing in this class sets it automatically on change.
     */
    public void setModifiedOn(Date modifiedOn) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        Object oldValue = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, modifiedOn);
        }
    }

    /**
     * validateForSave allows at most 32000 characters for this value.
     */
    public String getPrivateNotes() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, PRIVATE_NOTES_PROPERTY, false);
        }
        return this.privateNotes;
    }

    /**
     * Change-tracked like the other setters; the length limit applies only at validateForSave.
     */
    public void setPrivateNotes(String privateNotes) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, PRIVATE_NOTES_PROPERTY, false);
        }
        Object oldValue = this.privateNotes;
        this.privateNotes = privateNotes;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, PRIVATE_NOTES_PROPERTY, oldValue, privateNotes);
        }
    }

    /**
     * validateForSave allows at most 32000 characters for this value.
     */
    public String getPublicNotes() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, PUBLIC_NOTES_PROPERTY, false);
        }
        return this.publicNotes;
    }

    /**
     * Change-tracked like the other setters; the length limit applies only at validateForSave.
     */
    public void setPublicNotes(String publicNotes) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, PUBLIC_NOTES_PROPERTY, false);
        }
        Object oldValue = this.publicNotes;
        this.publicNotes = publicNotes;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, PUBLIC_NOTES_PROPERTY, oldValue, publicNotes);
        }
    }

    /**
     * validateForSave allows at most 32000 characters for this value.
     */
    public String getShippingAddress() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, SHIPPING_ADDRESS_PROPERTY, false);
        }
        return this.shippingAddress;
    }

    /**
     * Change-tracked like the other setters; the length limit applies only at validateForSave.
     */
    public void setShippingAddress(String shippingAddress) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, SHIPPING_ADDRESS_PROPERTY, false);
        }
        Object oldValue = this.shippingAddress;
        this.shippingAddress = shippingAddress;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, SHIPPING_ADDRESS_PROPERTY, oldValue, shippingAddress);
        }
    }

    /**
     * Returns the stored PaymentSource enum value, or null if none is set.
     */
    public PaymentSource getSource() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, SOURCE_PROPERTY, false);
        }
        return this.source;
    }

    /**
     * Stores the enum and reports the change; setValueForKey always reaches this setter for this
     * key, since its equality shortcut does not cover enums.
     */
    public void setSource(PaymentSource source) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, SOURCE_PROPERTY, false);
        }
        Object oldValue = this.source;
        this.source = source;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, SOURCE_PROPERTY, oldValue, source);
        }
    }

    /**
     * Boxed Long resolved through the context like the other attributes.
     */
    public Long getWillowId() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        return this.willowId;
    }

    /**
     * Change-tracked like the other setters; as a Long it is never skipped by the equality
     * shortcut in setValueForKey.
     */
    public void setWillowId(Long willowId) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        Object oldValue = this.willowId;
        this.willowId = willowId;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldValue, willowId);
        }
    }

    /**
     * Pattern shared by the to-many getters: prepareForAccess with true lets the context resolve
     * the relationship, then the result is a snapshot copy wrapped as unmodifiable, so changing it
     * throws UnsupportedOperationException and later adds are not reflected in it; a null list
     * yields an empty list.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<InvoiceAttachmentRelation> getAttachmentRelations() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
        }
        return this.attachmentRelations == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<InvoiceAttachmentRelation>(this.attachmentRelations));
    }

    /**
     * Pattern shared by the to-many adders: when attached and the argument is non-null, an object
     * that is NEW in another context is rejected, and any other object is replaced by this
     * context's instance for the same ObjectId, so the list only holds objects from the invoice's
     * own context. When detached, the argument is added as given, and a null argument is also
     * added as given.
     */
    public void addToAttachmentRelations(InvoiceAttachmentRelation object) {
        if (this.objectContext != null) {
            if (object != null) {
                // A NEW object in another context has only a temporary id there, so it cannot be
                // found from this context; objects that are already committed pass this check and
                // are looked up by id.
                if (!this.getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
                }
                // localObject with a null prototype returns this context's instance for the id,
                // which is then added in place of the caller's object.
                object = (InvoiceAttachmentRelation) this.objectContext.localObject(object.getObjectId(), null);
            }
            // Resolves the relationship before the backing list is changed, so the add lands in
            // the loaded list.
            this.objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
        }
        // Adds to the backing list, not a copy; duplicates are not filtered here, only in
        // addValueForKey.
        this.attachmentRelations.add(object);
    }

    /**
     * Pattern shared by the to-many removers: List.remove uses equals and drops only the first
     * match, an absent object leaves the list unchanged, and the argument is not swapped for this
     * context's instance first.
     */
    public void removeFromAttachmentRelations(InvoiceAttachmentRelation object) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
        }
        this.attachmentRelations.remove(object);
    }

    /**
     * Pattern shared by the to-one getters: resolves the relationship through the context, then
     * casts the holder's value to the related type.
     */
    public Contact getContact() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CONTACT_PROPERTY, true);
        }
        return (Contact)contact.getValue();
    }

    /**
     * Pattern shared by the to-one setters: a non-null target must not be DELETED and must not be
     * NEW in another context, otherwise IllegalArgumentException is thrown before anything
     * changes; it is then swapped for this context's instance. For example, a Contact that is NEW
     * in this same context passes both checks, while null skips them and clears the relationship.
     */
    public void setContact(Contact contact) {
        if (this.objectContext != null) {
            if (contact != null) {
                // A record already marked for deletion is refused so the relationship never points
                // at it.
                if (contact.getPersistenceState() == PersistenceState.DELETED) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + contact);
                }
                // A NEW object from another context has only a temporary id, which localObject
                // could not use.
                if (!this.getObjectContext().equals(contact.getObjectContext()) && contact.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + contact);
                }
                // Converts the argument to the instance held by the invoice's own context, so the
                // holder stores an object from that context.
                contact = (Contact) this.getObjectContext().localObject(contact.getObjectId(), null);
            }
            // Resolves the holder before setValue replaces its content.
            this.objectContext.prepareForAccess(this, CONTACT_PROPERTY, true);
        }
        // The new value is stored through the ValueHolder.
        this.contact.setValue(contact);
    }

    /**
     * Resolves the relationship and casts the holder's value to CorporatePass; returns null when
     * none is set.
     */
    public CorporatePass getCorporatePassUsed() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CORPORATE_PASS_USED_PROPERTY, true);
        }
        return (CorporatePass)corporatePassUsed.getValue();
    }

    /**
     * Same DELETED check, cross-context NEW check and localObject swap as setContact; null clears
     * the relationship.
     */
    public void setCorporatePassUsed(CorporatePass corporatePassUsed) {
        if (this.objectContext != null) {
            if (corporatePassUsed != null) {
                if (corporatePassUsed.getPersistenceState() == PersistenceState.DELETED) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + corporatePassUsed);
                }
                if (!this.getObjectContext().equals(corporatePassUsed.getObjectContext()) && corporatePassUsed.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + corporatePassUsed);
                }
                corporatePassUsed = (CorporatePass) this.getObjectContext().localObject(corporatePassUsed.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, CORPORATE_PASS_USED_PROPERTY, true);
        }
        this.corporatePassUsed.setValue(corporatePassUsed);
    }

    /**
     * Resolves the relationship and casts the holder's value to SystemUser.
     */
    public SystemUser getCreatedByUser() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CREATED_BY_USER_PROPERTY, true);
        }
        return (SystemUser)createdByUser.getValue();
    }

    /**
     * Same checks and context swap as setContact, applied to a SystemUser; null clears the
     * relationship.
     */
    public void setCreatedByUser(SystemUser createdByUser) {
        if (this.objectContext != null) {
            if (createdByUser != null) {
                if (createdByUser.getPersistenceState() == PersistenceState.DELETED) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + createdByUser);
                }
                if (!this.getObjectContext().equals(createdByUser.getObjectContext()) && createdByUser.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + createdByUser);
                }
                createdByUser = (SystemUser) this.getObjectContext().localObject(createdByUser.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, CREATED_BY_USER_PROPERTY, true);
        }
        this.createdByUser.setValue(createdByUser);
    }

    /**
     * Resolves the relationship and casts the holder's value to Account.
     */
    public Account getDebtorsAccount() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, DEBTORS_ACCOUNT_PROPERTY, true);
        }
        return (Account)debtorsAccount.getValue();
    }

    /**
     * Same checks and context swap as setContact, applied to an Account; null clears the
     * relationship.
     */
    public void setDebtorsAccount(Account debtorsAccount) {
        if (this.objectContext != null) {
            if (debtorsAccount != null) {
                if (debtorsAccount.getPersistenceState() == PersistenceState.DELETED) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + debtorsAccount);
                }
                if (!this.getObjectContext().equals(debtorsAccount.getObjectContext()) && debtorsAccount.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + debtorsAccount);
                }
                debtorsAccount = (Account) this.getObjectContext().localObject(debtorsAccount.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, DEBTORS_ACCOUNT_PROPERTY, true);
        }
        this.debtorsAccount.setValue(debtorsAccount);
    }

    /**
     * Snapshot semantics as in getAttachmentRelations: the result is an unmodifiable copy, and an
     * empty list is returned when the field is null.
     */
    @SuppressWarnings("unchecked")
    public List<InvoiceLine> getInvoiceLines() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, INVOICE_LINES_PROPERTY, true);
        }
        return this.invoiceLines == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<InvoiceLine>(this.invoiceLines));
    }

    /**
     * Same cross-context check and localObject swap as addToAttachmentRelations, for invoice
     * lines.
     */
    public void addToInvoiceLines(InvoiceLine object) {
        if (this.objectContext != null) {
            if (object != null) {
                if (!this.getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
                }
                object = (InvoiceLine) this.objectContext.localObject(object.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, INVOICE_LINES_PROPERTY, true);
        }
        this.invoiceLines.add(object);
    }

    /**
     * Removes the first line equal to the argument, or nothing when it is absent.
     */
    public void removeFromInvoiceLines(InvoiceLine object) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, INVOICE_LINES_PROPERTY, true);
        }
        this.invoiceLines.remove(object);
    }

    /**
     * Unmodifiable snapshot of the payment-in lines, or an empty list when the field is null.
     */
    @SuppressWarnings("unchecked")
    public List<PaymentInLine> getPaymentInLines() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, PAYMENT_IN_LINES_PROPERTY, true);
        }
        return this.paymentInLines == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<PaymentInLine>(this.paymentInLines));
    }

    /**
     * Same cross-context check and localObject swap as addToAttachmentRelations, for payment-in
     * lines.
     */
    public void addToPaymentInLines(PaymentInLine object) {
        if (this.objectContext != null) {
            if (object != null) {
                if (!this.getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
                }
                object = (PaymentInLine) this.objectContext.localObject(object.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, PAYMENT_IN_LINES_PROPERTY, true);
        }
        this.paymentInLines.add(object);
    }

    /**
     * Removes the first equal entry, or nothing when it is absent.
     */
    public void removeFromPaymentInLines(PaymentInLine object) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, PAYMENT_IN_LINES_PROPERTY, true);
        }
        this.paymentInLines.remove(object);
    }

    /**
     * Unmodifiable snapshot of the payment-out lines, or an empty list when the field is null.
     */
    @SuppressWarnings("unchecked")
    public List<PaymentOutLine> getPaymentOutLines() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, PAYMENT_OUT_LINES_PROPERTY, true);
        }
        return this.paymentOutLines == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<PaymentOutLine>(this.paymentOutLines));
    }

    /**
     * Same cross-context check and localObject swap as addToAttachmentRelations, for payment-out
     * lines.
     */
    public void addToPaymentOutLines(PaymentOutLine object) {
        if (this.objectContext != null) {
            if (object != null) {
                if (!this.getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
                }
                object = (PaymentOutLine) this.objectContext.localObject(object.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, PAYMENT_OUT_LINES_PROPERTY, true);
        }
        this.paymentOutLines.add(object);
    }

    /**
     * Removes the first equal entry, or nothing when it is absent.
     */
    public void removeFromPaymentOutLines(PaymentOutLine object) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, PAYMENT_OUT_LINES_PROPERTY, true);
        }
        this.paymentOutLines.remove(object);
    }

    /**
     * Returns the shared static set itself, which callers cannot modify.
     */
    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Maps a key to its value type; to-many keys report the element type, so "invoiceLines" yields
     * InvoiceLine.class and not List.class. Keys not matched here, null included, go to
     * PersistentObject.getDataTypeForKey.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if (AMOUNT_OWING_PROPERTY.equals(key)) {
            return Money.class;
        }
        if (BILL_TO_ADDRESS_PROPERTY.equals(key)) {
            return String.class;
        }
        if (CREATED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if (CUSTOMER_PO_PROPERTY.equals(key)) {
            return String.class;
        }
        if (CUSTOMER_REFERENCE_PROPERTY.equals(key)) {
            return String.class;
        }
        if (DATE_DUE_PROPERTY.equals(key)) {
            return Date.class;
        }
        if (DESCRIPTION_PROPERTY.equals(key)) {
            return String.class;
        }
        if (ID_PROPERTY.equals(key)) {
            return Long.class;
        }
        if (INVOICE_DATE_PROPERTY.equals(key)) {
            return Date.class;
        }
        if (INVOICE_NUMBER_PROPERTY.equals(key)) {
            return Long.class;
        }
        if (MODIFIED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if (PRIVATE_NOTES_PROPERTY.equals(key)) {
            return String.class;
        }
        if (PUBLIC_NOTES_PROPERTY.equals(key)) {
            return String.class;
        }
        if (SHIPPING_ADDRESS_PROPERTY.equals(key)) {
            return String.class;
        }
        if (SOURCE_PROPERTY.equals(key)) {
            return PaymentSource.class;
        }
        if (WILLOW_ID_PROPERTY.equals(key)) {
            return Long.class;
        }
        if (ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
            return InvoiceAttachmentRelation.class;
        }
        if (CONTACT_PROPERTY.equals(key)) {
            return Contact.class;
        }
        if (CORPORATE_PASS_USED_PROPERTY.equals(key)) {
            return CorporatePass.class;
        }
        if (CREATED_BY_USER_PROPERTY.equals(key)) {
            return SystemUser.class;
        }
        if (DEBTORS_ACCOUNT_PROPERTY.equals(key)) {
            return Account.class;
        }
        if (INVOICE_LINES_PROPERTY.equals(key)) {
            return InvoiceLine.class;
        }
        if (PAYMENT_IN_LINES_PROPERTY.equals(key)) {
            return PaymentInLine.class;
        }
        if (PAYMENT_OUT_LINES_PROPERTY.equals(key)) {
            return PaymentOutLine.class;
        }
        // Only reached when the key is not one of this entity's 24 keys.
        return PersistentObject.getDataTypeForKey(key);
    }

    /**
     * Sets a value by key through the typed setters, so change tracking and the relationship
     * checks still apply; a null key is ignored.
     */
    @Override
    public void setValueForKey(String key, Object value)
    {
        if (key == null) {
            return;
        }

        /* This if-else if block skips setting a property
         * to the value it already has.
         */
        if (value != null && getValueForKey(key) != null) {
            // Values are compared with compareTo, so scale is ignored: stored 1.5 and new 1.50
            // compare as 0 and nothing is set or reported. The stored value is cast to the new
            // value's type, and types outside these four checks, such as Long, enums and related
            // objects, always reach their setter.
            if (value instanceof java.math.BigDecimal && ((java.math.BigDecimal) value).compareTo((java.math.BigDecimal) getValueForKey(key)) == 0) {
                return;
            }
            // Same compareTo shortcut for Integer values.
            if (value instanceof Integer && ((Integer) value).compareTo((Integer) getValueForKey(key)) == 0) {
                return;
            }
            // Exact, case-sensitive match; "ABC" and "abc" differ and the setter runs.
            if (value instanceof String && ((String) value).equals(getValueForKey(key))) {
                return;
            }
            // Dates compare to the millisecond, so equal instants are skipped even when they are
            // different Date objects.
            if (value instanceof java.util.Date && ((java.util.Date) value).compareTo((java.util.Date) getValueForKey(key)) == 0) {
                return;
            }
        }
        else
            if (value == null && getValueForKey(key) == null) {
                // Setting null over null is skipped; setting null over a value, or a value over
                // null, goes on to the setter.
                return;
            }
        // Dispatch covers the attributes and the four to-one relationships; to-many keys are not
        // matched here and go to super.
        if (AMOUNT_OWING_PROPERTY.equals(key)) {
            this.setAmountOwing((Money)value);
            return;
        }
        if (BILL_TO_ADDRESS_PROPERTY.equals(key)) {
            this.setBillToAddress((String)value);
            return;
        }
        if (CREATED_ON_PROPERTY.equals(key)) {
            this.setCreatedOn((Date)value);
            return;
        }
        if (CUSTOMER_PO_PROPERTY.equals(key)) {
            this.setCustomerPO((String)value);
            return;
        }
        if (CUSTOMER_REFERENCE_PROPERTY.equals(key)) {
            this.setCustomerReference((String)value);
            return;
        }
        if (DATE_DUE_PROPERTY.equals(key)) {
            this.setDateDue((Date)value);
            return;
        }
        if (DESCRIPTION_PROPERTY.equals(key)) {
            this.setDescription((String)value);
            return;
        }
        if (ID_PROPERTY.equals(key)) {
            this.setId((Long)value);
            return;
        }
        if (INVOICE_DATE_PROPERTY.equals(key)) {
            this.setInvoiceDate((Date)value);
            return;
        }
        if (INVOICE_NUMBER_PROPERTY.equals(key)) {
            this.setInvoiceNumber((Long)value);
            return;
        }
        if (MODIFIED_ON_PROPERTY.equals(key)) {
            this.setModifiedOn((Date)value);
            return;
        }
        if (PRIVATE_NOTES_PROPERTY.equals(key)) {
            this.setPrivateNotes((String)value);
            return;
        }
        if (PUBLIC_NOTES_PROPERTY.equals(key)) {
            this.setPublicNotes((String)value);
            return;
        }
        if (SHIPPING_ADDRESS_PROPERTY.equals(key)) {
            this.setShippingAddress((String)value);
            return;
        }
        if (SOURCE_PROPERTY.equals(key)) {
            this.setSource((PaymentSource)value);
            return;
        }
        if (WILLOW_ID_PROPERTY.equals(key)) {
            this.setWillowId((Long)value);
            return;
        }
        // To-one keys use the validated setters, so a deleted or foreign NEW target still throws
        // IllegalArgumentException from here.
        if (CONTACT_PROPERTY.equals(key)) {
            this.setContact((Contact)value);
            return;
        }
        if (CORPORATE_PASS_USED_PROPERTY.equals(key)) {
            this.setCorporatePassUsed((CorporatePass)value);
            return;
        }
        if (CREATED_BY_USER_PROPERTY.equals(key)) {
            this.setCreatedByUser((SystemUser)value);
            return;
        }
        if (DEBTORS_ACCOUNT_PROPERTY.equals(key)) {
            this.setDebtorsAccount((Account)value);
            return;
        }
        // Only keys not matched above reach the superclass.
        super.setValueForKey(key, value);
    }

    /**
     * Reads a value by key through the typed getters, so context resolution happens and to-many
     * keys return unmodifiable snapshot copies; a null key matches no constant and goes to super.
     */
    @Override
    public Object getValueForKey(String key)
    {
        if (AMOUNT_OWING_PROPERTY.equals(key)) {
            return this.getAmountOwing();
        }
        if (BILL_TO_ADDRESS_PROPERTY.equals(key)) {
            return this.getBillToAddress();
        }
        if (CREATED_ON_PROPERTY.equals(key)) {
            return this.getCreatedOn();
        }
        if (CUSTOMER_PO_PROPERTY.equals(key)) {
            return this.getCustomerPO();
        }
        if (CUSTOMER_REFERENCE_PROPERTY.equals(key)) {
            return this.getCustomerReference();
        }
        if (DATE_DUE_PROPERTY.equals(key)) {
            return this.getDateDue();
        }
        if (DESCRIPTION_PROPERTY.equals(key)) {
            return this.getDescription();
        }
        if (ID_PROPERTY.equals(key)) {
            return this.getId();
        }
        if (INVOICE_DATE_PROPERTY.equals(key)) {
            return this.getInvoiceDate();
        }
        if (INVOICE_NUMBER_PROPERTY.equals(key)) {
            return this.getInvoiceNumber();
        }
        if (MODIFIED_ON_PROPERTY.equals(key)) {
            return this.getModifiedOn();
        }
        if (PRIVATE_NOTES_PROPERTY.equals(key)) {
            return this.getPrivateNotes();
        }
        if (PUBLIC_NOTES_PROPERTY.equals(key)) {
            return this.getPublicNotes();
        }
        if (SHIPPING_ADDRESS_PROPERTY.equals(key)) {
            return this.getShippingAddress();
        }
        if (SOURCE_PROPERTY.equals(key)) {
            return this.getSource();
        }
        if (WILLOW_ID_PROPERTY.equals(key)) {
            return this.getWillowId();
        }
        if (ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
            return this.getAttachmentRelations();
        }
        if (CONTACT_PROPERTY.equals(key)) {
            return this.getContact();
        }
        if (CORPORATE_PASS_USED_PROPERTY.equals(key)) {
            return this.getCorporatePassUsed();
        }
        if (CREATED_BY_USER_PROPERTY.equals(key)) {
            return this.getCreatedByUser();
        }
        if (DEBTORS_ACCOUNT_PROPERTY.equals(key)) {
            return this.getDebtorsAccount();
        }
        if (INVOICE_LINES_PROPERTY.equals(key)) {
            return this.getInvoiceLines();
        }
        if (PAYMENT_IN_LINES_PROPERTY.equals(key)) {
            return this.getPaymentInLines();
        }
        if (PAYMENT_OUT_LINES_PROPERTY.equals(key)) {
            return this.getPaymentOutLines();
        }
        // Keys not matched above are answered by the superclass.
        return super.getValueForKey(key);
    }

    /**
     * Adds to a to-many relationship by key, skipping a value that is already present; a null key
     * is ignored.
     */
    @Override
    public void addValueForKey(String aKey, Object aValue)
    {
        if (aKey == null) {
            return;
        }

        // Uses the getter's snapshot list only to test for duplicates; the real add goes through
        // the typed adder below.
        List list = (List)this.getValueForKey(aKey);
        if (list != null) {
            // -- Check if already contains
            for (int i = 0; i < list.size(); i++) {
                // A linear equals scan, so adding an invoice line already in the list returns
                // before addToInvoiceLines is called.
                if (list.get(i).equals(aValue)) return;
            }
        }
        
        // Only the four to-many keys are dispatched here; every other key goes to super.
        if (ATTACHMENT_RELATIONS_PROPERTY.equals(aKey)) {
            this.addToAttachmentRelations((InvoiceAttachmentRelation)aValue);
            return;
        }
        if (INVOICE_LINES_PROPERTY.equals(aKey)) {
            this.addToInvoiceLines((InvoiceLine)aValue);
            return;
        }
        if (PAYMENT_IN_LINES_PROPERTY.equals(aKey)) {
            this.addToPaymentInLines((PaymentInLine)aValue);
            return;
        }
        if (PAYMENT_OUT_LINES_PROPERTY.equals(aKey)) {
            this.addToPaymentOutLines((PaymentOutLine)aValue);
            return;
        }
        // Keys not matched above go to the superclass.
        super.addValueForKey(aKey, aValue);
    }

    /**
     * Removes from a to-many relationship by key; no presence check is needed because removing an
     * absent object leaves the list unchanged.
     */
    @Override
    public void removeValueForKey(String aKey, Object aValue)
    {
        if (aKey == null) {
            return;
        }

        if (ATTACHMENT_RELATIONS_PROPERTY.equals(aKey)) {
            this.removeFromAttachmentRelations((InvoiceAttachmentRelation)aValue);
            return;
        }
        if (INVOICE_LINES_PROPERTY.equals(aKey)) {
            this.removeFromInvoiceLines((InvoiceLine)aValue);
            return;
        }
        if (PAYMENT_IN_LINES_PROPERTY.equals(aKey)) {
            this.removeFromPaymentInLines((PaymentInLine)aValue);
            return;
        }
        if (PAYMENT_OUT_LINES_PROPERTY.equals(aKey)) {
            this.removeFromPaymentOutLines((PaymentOutLine)aValue);
            return;
        }
        // Keys not matched above go to the superclass.
        super.removeValueForKey(aKey, aValue);
    }

    /**
     * Checks text length limits and records each breach as a failure in result rather than
     * throwing, and every field is checked, so several failures can be reported together; null
     * fields pass. The test is length greater than the limit, so a customerPO of exactly 100
     * characters passes and one of 101 fails.
     */
    @Override
    public void validateForSave(ValidationResult result) {
        if (this.getBillToAddress() != null) {
            // String.length counts UTF-16 code units, so characters outside the Basic Multilingual
            // Plane count as two.
            if (this.getBillToAddress().length() > 32000) {
                result.addFailure(ValidationFailure.validationFailure(this, BILL_TO_ADDRESS_PROPERTY, "The maximum width for this field is 32000."));
            }
        }
        if (this.getCustomerPO() != null) {
            if (this.getCustomerPO().length() > 100) {
                result.addFailure(ValidationFailure.validationFailure(this, CUSTOMER_PO_PROPERTY, "The maximum width for this field is 100."));
            }
        }
        if (this.getCustomerReference() != null) {
            if (this.getCustomerReference().length() > 5000) {
                result.addFailure(ValidationFailure.validationFailure(this, CUSTOMER_REFERENCE_PROPERTY, "The maximum width for this field is 5000."));
            }
        }
        if (this.getDescription() != null) {
            if (this.getDescription().length() > 32000) {
                result.addFailure(ValidationFailure.validationFailure(this, DESCRIPTION_PROPERTY, "The maximum width for this field is 32000."));
            }
        }
        if (this.getPrivateNotes() != null) {
            if (this.getPrivateNotes().length() > 32000) {
                result.addFailure(ValidationFailure.validationFailure(this, PRIVATE_NOTES_PROPERTY, "The maximum width for this field is 32000."));
            }
        }
        if (this.getPublicNotes() != null) {
            if (this.getPublicNotes().length() > 32000) {
                result.addFailure(ValidationFailure.validationFailure(this, PUBLIC_NOTES_PROPERTY, "The maximum width for this field is 32000."));
            }
        }
        if (this.getShippingAddress() != null) {
            if (this.getShippingAddress().length() > 32000) {
                result.addFailure(ValidationFailure.validationFailure(this, SHIPPING_ADDRESS_PROPERTY, "The maximum width for this field is 32000."));
            }
        }
        // The superclass validation runs after these checks, adding to the same result.
        super.validateForSave(result);
    }
}
