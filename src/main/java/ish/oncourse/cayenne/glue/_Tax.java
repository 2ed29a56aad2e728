/*
 * Maps a tax record with seven plain attributes (dates, description, id, GST flag, rate and code),
 * two to-many lists of course classes and invoice lines, and two to-one accounts. Each typed
 * accessor first asks the attached object context to prepare the property, and the attribute
 * setters report old and new values to the context after assigning. The KeyCoding methods route
 * string keys to those accessors and fall back to PersistentObject for unknown keys, while
 * validateForSave checks text widths before running the parent's checks. The list getters hand
 * back read-only copies, so list changes go through the add and remove methods.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.InvoiceLine;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _Tax extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L;

    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String DESCRIPTION_PROPERTY = "description";
    public static final String ID_PROPERTY = "id";
    public static final String IS_GSTTAX_TYPE_PROPERTY = "isGSTTaxType";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String RATE_PROPERTY = "rate";
    public static final String TAX_CODE_PROPERTY = "taxCode";
    public static final String COURSE_CLASSES_PROPERTY = "courseClasses";
    public static final String INVOICE_LINES_PROPERTY = "invoiceLines";
    public static final String PAYABLE_TO_ACCOUNT_PROPERTY = "payableToAccount";
    public static final String RECEIVABLE_FROM_ACCOUNT_PROPERTY = "receivableFromAccount";

    /**
     * Holds only this class's eleven keys in declaration order, attributes before relationships,
     * wrapped read-only; PersistentObject's own keys are not merged in.
     */
    public static final Set<String> _PropertyKeys;

    static {
        Set<String> properties = new LinkedHashSet<>();
        properties.add(CREATED_ON_PROPERTY);
        properties.add(DESCRIPTION_PROPERTY);
        properties.add(ID_PROPERTY);
        properties.add(IS_GSTTAX_TYPE_PROPERTY);
        properties.add(MODIFIED_ON_PROPERTY);
        properties.add(RATE_PROPERTY);
        properties.add(TAX_CODE_PROPERTY);
        properties.add(COURSE_CLASSES_PROPERTY);
        properties.add(INVOICE_LINES_PROPERTY);
        properties.add(PAYABLE_TO_ACCOUNT_PROPERTY);
        properties.add(RECEIVABLE_FROM_ACCOUNT_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(properties);
    }

    /**
     * Attribute fields; the accessors consult the context before each read and write and report
     * every change afterwards.
     */
    protected Date createdOn;
    protected String description;
    protected Long id;
    protected Boolean isGSTTaxType;
    protected Date modifiedOn;
    protected BigDecimal rate;
    protected String taxCode;

    /**
     * Backing lists for the to-many relationships; the add and remove methods change them in
     * place, while the getters return copies.
     */
    protected List<CourseClass> courseClasses;
    protected List<InvoiceLine> invoiceLines;

    /**
     * To-one relationships kept in value holders, read and written only through getValue and
     * setValue.
     */
    protected ValueHolder payableToAccount;
    protected ValueHolder receivableFromAccount;

    /**
     * Attribute getters pass false to prepareForAccess and relationship getters pass true; with no
     * context the field is returned as it stands.
     */
    public Date getCreatedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return createdOn;
    }

    /**
     * Prepares the property, keeps the previous value, assigns, then passes old and new values to
     * propertyChanged so the context can record the change; without a context only the field is
     * set. The other attribute setters follow the same order.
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
    public String getDescription() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, DESCRIPTION_PROPERTY, false);
        }
        return description;
    }

    public void setDescription(String description) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, DESCRIPTION_PROPERTY, false);
        }
        Object oldValue = this.description;
        this.description = description;
        if (objectContext != null) {
            objectContext.propertyChanged(this, DESCRIPTION_PROPERTY, oldValue, description);
        }
    }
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
    public Boolean getIsGSTTaxType() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, IS_GSTTAX_TYPE_PROPERTY, false);
        }
        return isGSTTaxType;
    }

    public void setIsGSTTaxType(Boolean isGSTTaxType) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, IS_GSTTAX_TYPE_PROPERTY, false);
        }
        Object oldValue = this.isGSTTaxType;
        this.isGSTTaxType = isGSTTaxType;
        if (objectContext != null) {
            objectContext.propertyChanged(this, IS_GSTTAX_TYPE_PROPERTY, oldValue, isGSTTaxType);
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
    public BigDecimal getRate() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, RATE_PROPERTY, false);
        }
        return rate;
    }

    public void setRate(BigDecimal rate) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, RATE_PROPERTY, false);
        }
        Object oldValue = this.rate;
        this.rate = rate;
        if (objectContext != null) {
            objectContext.propertyChanged(this, RATE_PROPERTY, oldValue, rate);
        }
    }
    public String getTaxCode() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, TAX_CODE_PROPERTY, false);
        }
        return taxCode;
    }

    public void setTaxCode(String taxCode) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, TAX_CODE_PROPERTY, false);
        }
        Object oldValue = this.taxCode;
        this.taxCode = taxCode;
        if (objectContext != null) {
            objectContext.propertyChanged(this, TAX_CODE_PROPERTY, oldValue, taxCode);
        }
    }
    /**
     * Returns an unmodifiable snapshot: an empty list when the field is null, otherwise a copy, so
     * later adds or removes are not seen through it and writes to it throw.
     */
    public List<CourseClass> getCourseClasses() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, COURSE_CLASSES_PROPERTY, true);
        }
        return this.courseClasses == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(this.courseClasses));
    }

    /**
     * A new object from another context is refused; any other object is replaced by this context's
     * local copy of the same id before being appended. There is no duplicate check here, so two
     * direct calls with the same class append it twice, unlike addValueForKey.
     */
    public void addToCourseClasses(CourseClass obj) {
        if (objectContext != null) {
            if (obj != null) {
                if (!(this.getObjectContext().equals(obj.getObjectContext())) && obj.getPersistenceState() == 2) {
                    throw new IllegalArgumentException( "Cannot setup a relationship from " + this + " to a NEW object in different context: " + obj);
                }
                obj = (CourseClass) objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, COURSE_CLASSES_PROPERTY, true);
        }
        this.courseClasses.add((CourseClass)obj);
    }

    /**
     * Removes the first element equal to obj; an element that is not present leaves the list
     * unchanged.
     */
    public void removeFromCourseClasses(CourseClass obj) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, COURSE_CLASSES_PROPERTY, true);
        }
        this.courseClasses.remove((CourseClass)obj);
    }
    public List<InvoiceLine> getInvoiceLines() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, INVOICE_LINES_PROPERTY, true);
        }
        return this.invoiceLines == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(this.invoiceLines));
    }

    public void addToInvoiceLines(InvoiceLine obj) {
        if (objectContext != null) {
            if (obj != null) {
                if (!(this.getObjectContext().equals(obj.getObjectContext())) && obj.getPersistenceState() == 2) {
                    throw new IllegalArgumentException( "Cannot setup a relationship from " + this + " to a NEW object in different context: " + obj);
                }
                obj = (InvoiceLine) objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, INVOICE_LINES_PROPERTY, true);
        }
        this.invoiceLines.add((InvoiceLine)obj);
    }

    public void removeFromInvoiceLines(InvoiceLine obj) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, INVOICE_LINES_PROPERTY, true);
        }
        this.invoiceLines.remove((InvoiceLine)obj);
    }

    /**
     * Prepares the relationship and casts the holder's value; a null result means no account is
     * linked.
     */
    public Account getPayableToAccount() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, PAYABLE_TO_ACCOUNT_PROPERTY, true);
        }
        return (Account)payableToAccount.getValue();
    }

    /**
     * Refuses a target in the deleted state and a new target from another context, then stores
     * this context's local copy of the account; a null argument skips the checks and clears the
     * link. The receivable setter below applies the same rules.
     */
    public void setPayableToAccount(Account payableToAccount) {
        if (objectContext != null) {
            if (payableToAccount != null) {
                if (payableToAccount.getPersistenceState() == 6) {
                    throw new IllegalArgumentException("Cannot setup a relationship from "
                            + this + " to a deleted record: "
                            + payableToAccount);
                } else if (!(this.getObjectContext().equals(payableToAccount.getObjectContext())) && payableToAccount.getPersistenceState() == 2) {
                    throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: "
                            + this + " and "
                            + payableToAccount);
                }
                payableToAccount = (Account)this.getObjectContext().localObject(payableToAccount.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, PAYABLE_TO_ACCOUNT_PROPERTY, true);
        }
        this.payableToAccount.setValue(payableToAccount);
    }
    public Account getReceivableFromAccount() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, RECEIVABLE_FROM_ACCOUNT_PROPERTY, true);
        }
        return (Account)receivableFromAccount.getValue();
    }

    public void setReceivableFromAccount(Account receivableFromAccount) {
        if (objectContext != null) {
            if (receivableFromAccount != null) {
                if (receivableFromAccount.getPersistenceState() == 6) {
                    throw new IllegalArgumentException("Cannot setup a relationship from "
                            + this + " to a deleted record: "
                            + receivableFromAccount);
                } else if (!(this.getObjectContext().equals(receivableFromAccount.getObjectContext())) && receivableFromAccount.getPersistenceState() == 2) {
                    throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: "
                            + this + " and "
                            + receivableFromAccount);
                }
                receivableFromAccount = (Account)this.getObjectContext().localObject(receivableFromAccount.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, RECEIVABLE_FROM_ACCOUNT_PROPERTY, true);
        }
        this.receivableFromAccount.setValue(receivableFromAccount);
    }

    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }
    
    /**
     * Returns the element type for to-many keys, so courseClasses yields CourseClass rather than a
     * list type; keys not listed here are resolved by PersistentObject.
     */
    public static Class<?> getDataTypeForKey(String key) {
        
                    if(CREATED_ON_PROPERTY.equals(key)) {
                return Date.class;
            }
                    if(DESCRIPTION_PROPERTY.equals(key)) {
                return String.class;
            }
                    if(ID_PROPERTY.equals(key)) {
                return Long.class;
            }
                    if(IS_GSTTAX_TYPE_PROPERTY.equals(key)) {
                return Boolean.class;
            }
                    if(MODIFIED_ON_PROPERTY.equals(key)) {
                return Date.class;
            }
                    if(RATE_PROPERTY.equals(key)) {
                return BigDecimal.class;
            }
                    if(TAX_CODE_PROPERTY.equals(key)) {
                return String.class;
            }
                    if(COURSE_CLASSES_PROPERTY.equals(key)) {
                return CourseClass.class;
            }
                    if(INVOICE_LINES_PROPERTY.equals(key)) {
                return InvoiceLine.class;
            }
                    if(PAYABLE_TO_ACCOUNT_PROPERTY.equals(key)) {
                return Account.class;
            }
                    if(RECEIVABLE_FROM_ACCOUNT_PROPERTY.equals(key)) {
                return Account.class;
            }
                return PersistentObject.getDataTypeForKey(key);
    }

    @Override
    public void setValueForKey(String key, Object value) {

        if(key == null) {
            return;
        }

        // Short-circuits writes that would change nothing: BigDecimal by compareTo (a rate of 0.10
        // replacing 0.1 is skipped), Integer and Date likewise, String by equals, and two nulls.
        // Long and Boolean values have no branch, so setting id to its current value still calls
        // the setter and notifies the context.
        if(value != null && getValueForKey(key) != null) {
            if(value instanceof BigDecimal) {
                if(((BigDecimal)value).compareTo((BigDecimal) getValueForKey(key)) == 0) {
                    return;
                }
            } else if(value instanceof Integer) {
                if(((Integer)value).compareTo((Integer) getValueForKey(key)) == 0) {
                    return;
                }
            } else if(value instanceof String) {
                if(((String)value).equals(getValueForKey(key))) {
                    return;
                }
            }else if(value instanceof Date) {
                if(((Date)value).compareTo((Date) getValueForKey(key)) == 0) {
                    return;
                }
            }
        } else if(value == null && getValueForKey(key) == null) {
            return;
        }

                    // Only attribute and to-one keys are routed here; the two list keys have no
                    // branch and go on to PersistentObject.setValueForKey.
                    if(CREATED_ON_PROPERTY.equals(key)) {
                    setCreatedOn((Date)value);
                    return;
            }
                    if(DESCRIPTION_PROPERTY.equals(key)) {
                    setDescription((String)value);
                    return;
            }
                    if(ID_PROPERTY.equals(key)) {
                    setId((Long)value);
                    return;
            }
                    if(IS_GSTTAX_TYPE_PROPERTY.equals(key)) {
                    setIsGSTTaxType((Boolean)value);
                    return;
            }
                    if(MODIFIED_ON_PROPERTY.equals(key)) {
                    setModifiedOn((Date)value);
                    return;
            }
                    if(RATE_PROPERTY.equals(key)) {
                    setRate((BigDecimal)value);
                    return;
            }
                    if(TAX_CODE_PROPERTY.equals(key)) {
                    setTaxCode((String)value);
                    return;
            }
                    if(PAYABLE_TO_ACCOUNT_PROPERTY.equals(key)) {
                    setPayableToAccount((Account)value);
                    return;
            }
                    if(RECEIVABLE_FROM_ACCOUNT_PROPERTY.equals(key)) {
                    setReceivableFromAccount((Account)value);
                    return;
            }
            
            super.setValueForKey(key, value);
    }

    /**
     * List keys come back as the getters' read-only copies, so changing the returned value does
     * not change the relationship.
     */
    @Override
    public Object getValueForKey(String key) {
            
                    if(CREATED_ON_PROPERTY.equals(key)) {
                    return getCreatedOn();
            }
                    if(DESCRIPTION_PROPERTY.equals(key)) {
                    return getDescription();
            }
                    if(ID_PROPERTY.equals(key)) {
                    return getId();
            }
                    if(IS_GSTTAX_TYPE_PROPERTY.equals(key)) {
                    return getIsGSTTaxType();
            }
                    if(MODIFIED_ON_PROPERTY.equals(key)) {
                    return getModifiedOn();
            }
                    if(RATE_PROPERTY.equals(key)) {
                    return getRate();
            }
                    if(TAX_CODE_PROPERTY.equals(key)) {
                    return getTaxCode();
            }
                    if(COURSE_CLASSES_PROPERTY.equals(key)) {
                    return getCourseClasses();
            }
                    if(INVOICE_LINES_PROPERTY.equals(key)) {
                    return getInvoiceLines();
            }
                    if(PAYABLE_TO_ACCOUNT_PROPERTY.equals(key)) {
                    return getPayableToAccount();
            }
                    if(RECEIVABLE_FROM_ACCOUNT_PROPERTY.equals(key)) {
                    return getReceivableFromAccount();
            }
            
        return super.getValueForKey(key);
    }

    @Override
    public void addValueForKey(String aKey, Object aValue){
        if(aKey == null) {
            return;
        }

        // Looks up the key's current list and returns early if an equal element is already
        // present, so through this path a course class or invoice line is added at most once; a
        // null list skips the check.
        List<Object> list = (List<Object>) getValueForKey(aKey);

        if(list != null) {
            for(int i = 0; i < list.size(); i++) {
                if(list.get(i).equals(aValue)) {
                    return;
                }
            }
        }
                    // Only the two list keys are handled locally; any other key goes to
                    // PersistentObject.
                    if(COURSE_CLASSES_PROPERTY.equals(aKey)) {
                    addToCourseClasses((CourseClass)aValue);
                    return;
            }
                if(INVOICE_LINES_PROPERTY.equals(aKey)) {
                addToInvoiceLines((InvoiceLine)aValue);
                return;
        }
                    
        super.addValueForKey(aKey, aValue);
    }
    
    @Override
    public void removeValueForKey(String aKey, Object aValue) {
        if(aKey == null) {
            return;
        }
                // Removal is delegated without any presence check; keys other than the two lists
                // go to the parent.
                if(COURSE_CLASSES_PROPERTY.equals(aKey)) {
                 removeFromCourseClasses((CourseClass)aValue);
                 return;
        }
                if(INVOICE_LINES_PROPERTY.equals(aKey)) {
                 removeFromInvoiceLines((InvoiceLine)aValue);
                 return;
        }
                    
        super.removeValueForKey(aKey, aValue);
    }


    @Override
    public void validateForSave(ValidationResult result) {
                        // Text longer than the column width adds a failure without stopping later
                        // checks: a 501-character description and an 11-character tax code give
                        // two failures, while exactly 500 and 10 pass. Null values are not checked
                        // here.
                        if (getDescription() != null && getDescription().length() > 500) {
            result.addFailure(ValidationFailure.validationFailure(this, DESCRIPTION_PROPERTY, "The maximum width for this field is 500."));
        }
                if (getTaxCode() != null && getTaxCode().length() > 10) {
            result.addFailure(ValidationFailure.validationFailure(this, TAX_CODE_PROPERTY, "The maximum width for this field is 10."));
        }
                
        // Parent validation runs after the width checks and adds its failures to the same result.
        super.validateForSave(result);
    }

}
