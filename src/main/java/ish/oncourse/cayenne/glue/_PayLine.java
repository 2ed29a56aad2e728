/*
 * Defines the persistent pay line record: ten plain attributes (budgeted and actual quantity,
 * value and tax, dates, description) and three to-one links to a class cost, a payslip and a
 * session. Each getter first calls objectContext.prepareForAccess so the owning context can
 * resolve the object before the field is read. Each attribute setter reads the old value, stores
 * the new one and reports both through propertyChanged so the context tracks the edit for commit.
 * Relationship setters reject unusable targets and swap the target for its copy in this object's
 * context before storing it in a ValueHolder. String-keyed access (setValueForKey, getValueForKey,
 * getDataTypeForKey) routes each known key to the typed accessor and hands unknown keys to the
 * superclass, and validateForSave adds a length check on the description.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.math.Money;
import ish.oncourse.cayenne.ClassCost;
import ish.oncourse.cayenne.Payslip;
import ish.oncourse.cayenne.Session;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

/**
 * Abstract base for pay lines; shared context and key-coding behaviour comes from PayableLine, and
 * this class adds the columns and links listed below.
 */
public abstract class _PayLine extends PayableLine implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    public static final String BUDGETED_QUANTITY_PROPERTY = "budgetedQuantity";
    public static final String BUDGETED_TAX_VALUE_PROPERTY = "budgetedTaxValue";
    public static final String BUDGETED_VALUE_PROPERTY = "budgetedValue";
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String DATE_FOR_PROPERTY = "dateFor";
    public static final String DESCRIPTION_PROPERTY = "description";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String QUANTITY_PROPERTY = "quantity";
    public static final String TAX_VALUE_PROPERTY = "taxValue";
    public static final String VALUE_PROPERTY = "value";
    public static final String CLASS_COST_PROPERTY = "classCost";
    public static final String PAYSLIP_PROPERTY = "payslip";
    public static final String SESSION_PROPERTY = "session";

    /**
     * Holds all thirteen keys declared above, in declaration order because a LinkedHashSet backs
     * it; it is read-only once built.
     */
    public static final Set<String> _PropertyKeys;

    static {
        Set<String> propertyKeys = new LinkedHashSet<String>();
        propertyKeys.add(BUDGETED_QUANTITY_PROPERTY);
        propertyKeys.add(BUDGETED_TAX_VALUE_PROPERTY);
        propertyKeys.add(BUDGETED_VALUE_PROPERTY);
        propertyKeys.add(CREATED_ON_PROPERTY);
        propertyKeys.add(DATE_FOR_PROPERTY);
        propertyKeys.add(DESCRIPTION_PROPERTY);
        propertyKeys.add(MODIFIED_ON_PROPERTY);
        propertyKeys.add(QUANTITY_PROPERTY);
        propertyKeys.add(TAX_VALUE_PROPERTY);
        propertyKeys.add(VALUE_PROPERTY);
        propertyKeys.add(CLASS_COST_PROPERTY);
        propertyKeys.add(PAYSLIP_PROPERTY);
        propertyKeys.add(SESSION_PROPERTY);
        // Wrapping in an unmodifiable view means callers of getEntityPropertyKeys cannot add or
        // remove keys; any attempt throws UnsupportedOperationException.
        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }
    
    protected BigDecimal budgetedQuantity;
    protected Money budgetedTaxValue;
    protected Money budgetedValue;
    protected Date createdOn;
    protected Date dateFor;
    protected String description;
    protected Date modifiedOn;
    protected BigDecimal quantity;
    protected Money taxValue;
    protected Money value;

        /**
         * The relationship getters call getValue on these holders without a null check, so each
         * holder must be set before a relationship is read or written, or a NullPointerException
         * follows.
         */
        protected ValueHolder classCost;
        protected ValueHolder payslip;
        protected ValueHolder session;


    /**
     * When the line belongs to a context, prepareForAccess runs first with false, marking a plain
     * attribute, so the context can load the object before the field is returned; a line with no
     * context just returns the field. The other attribute getters follow the same pattern.
     */
    public BigDecimal getBudgetedQuantity() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, BUDGETED_QUANTITY_PROPERTY, false);
        }
        return this.budgetedQuantity;
    }

    public void setBudgetedQuantity(BigDecimal budgetedQuantity) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, BUDGETED_QUANTITY_PROPERTY, false);
        }
// The old value must be captured before the assignment below, because propertyChanged needs both
// values to record the change; reading it afterwards would report the new value twice.
Object oldValue = this.budgetedQuantity;
        this.budgetedQuantity = budgetedQuantity;
        if (objectContext != null) {
            // Only a line inside a context reports the change; without one the edit lives only in
            // the field and nothing records it for commit. The other attribute setters repeat
            // these steps.
            objectContext.propertyChanged(this, BUDGETED_QUANTITY_PROPERTY, oldValue, budgetedQuantity);
        }
    }


    public Money getBudgetedTaxValue() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, BUDGETED_TAX_VALUE_PROPERTY, false);
        }
        return this.budgetedTaxValue;
    }

    public void setBudgetedTaxValue(Money budgetedTaxValue) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, BUDGETED_TAX_VALUE_PROPERTY, false);
        }
Object oldValue = this.budgetedTaxValue;
        this.budgetedTaxValue = budgetedTaxValue;
        if (objectContext != null) {
            objectContext.propertyChanged(this, BUDGETED_TAX_VALUE_PROPERTY, oldValue, budgetedTaxValue);
        }
    }


    public Money getBudgetedValue() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, BUDGETED_VALUE_PROPERTY, false);
        }
        return this.budgetedValue;
    }

    public void setBudgetedValue(Money budgetedValue) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, BUDGETED_VALUE_PROPERTY, false);
        }
Object oldValue = this.budgetedValue;
        this.budgetedValue = budgetedValue;
        if (objectContext != null) {
            objectContext.propertyChanged(this, BUDGETED_VALUE_PROPERTY, oldValue, budgetedValue);
        }
    }


    public Date getCreatedOn() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return this.createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
Object oldValue = this.createdOn;
        this.createdOn = createdOn;
        if (objectContext != null) {
            objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, createdOn);
        }
    }


    public Date getDateFor() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, DATE_FOR_PROPERTY, false);
        }
        return this.dateFor;
    }

    public void setDateFor(Date dateFor) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, DATE_FOR_PROPERTY, false);
        }
Object oldValue = this.dateFor;
        this.dateFor = dateFor;
        if (objectContext != null) {
            objectContext.propertyChanged(this, DATE_FOR_PROPERTY, oldValue, dateFor);
        }
    }


    public String getDescription() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, DESCRIPTION_PROPERTY, false);
        }
        return this.description;
    }

    public void setDescription(String description) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, DESCRIPTION_PROPERTY, false);
        }
Object oldValue = this.description;
        this.description = description;
        if (objectContext != null) {
            objectContext.propertyChanged(this, DESCRIPTION_PROPERTY, oldValue, description);
        }
    }


    public Date getModifiedOn() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        return this.modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
Object oldValue = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if (objectContext != null) {
            objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, modifiedOn);
        }
    }


    public BigDecimal getQuantity() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, QUANTITY_PROPERTY, false);
        }
        return this.quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, QUANTITY_PROPERTY, false);
        }
Object oldValue = this.quantity;
        this.quantity = quantity;
        if (objectContext != null) {
            objectContext.propertyChanged(this, QUANTITY_PROPERTY, oldValue, quantity);
        }
    }


    public Money getTaxValue() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, TAX_VALUE_PROPERTY, false);
        }
        return this.taxValue;
    }

    public void setTaxValue(Money taxValue) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, TAX_VALUE_PROPERTY, false);
        }
Object oldValue = this.taxValue;
        this.taxValue = taxValue;
        if (objectContext != null) {
            objectContext.propertyChanged(this, TAX_VALUE_PROPERTY, oldValue, taxValue);
        }
    }


    public Money getValue() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, VALUE_PROPERTY, false);
        }
        return this.value;
    }

    public void setValue(Money value) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, VALUE_PROPERTY, false);
        }
Object oldValue = this.value;
        this.value = value;
        if (objectContext != null) {
            objectContext.propertyChanged(this, VALUE_PROPERTY, oldValue, value);
        }
    }


    /**
     * Passing true tells the context this is a relationship access; the holder's value is then
     * cast to ClassCost, which is null when no class cost is linked.
     */
    public ClassCost getClassCost() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, CLASS_COST_PROPERTY, true);
        }
        return (ClassCost)classCost.getValue();
    }

    /**
     * With a context, a non-null target is checked: a DELETED target is rejected, and a NEW target
     * held by another context is rejected because it cannot be copied across. Any other target is
     * replaced by the copy with the same ObjectId in this line's context. Null clears the link
     * without checks, and a line without a context stores the argument as given.
     */
    public void setClassCost(ClassCost classCost) {
        if (objectContext != null) {
    		if (classCost != null) {
    			if (classCost.getPersistenceState() == PersistenceState.DELETED) {
    			    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + classCost);
    			} else if (!getObjectContext().equals(classCost.getObjectContext()) && 
    						classCost.getPersistenceState() == PersistenceState.NEW) {
    			    throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: "
    																	+ this + " and " + classCost);
    			} else {
    				// localObject returns the instance of the same record that belongs to this
    				// context, so the stored link never points into a different context.
    				classCost = (ClassCost)getObjectContext().localObject(classCost.getObjectId(), null);
    			}
    		}
        	objectContext.prepareForAccess(this, CLASS_COST_PROPERTY, true);
        }
        // The holder is updated whether or not a context exists, and after prepareForAccess when
        // one does.
        this.classCost.setValue(classCost);
    }


    public Payslip getPayslip() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, PAYSLIP_PROPERTY, true);
        }
        return (Payslip)payslip.getValue();
    }

    /**
     * Same checks and context conversion as setClassCost, applied to the payslip link: deleted
     * targets and new targets from another context throw IllegalArgumentException.
     */
    public void setPayslip(Payslip payslip) {
        if (objectContext != null) {
    		if (payslip != null) {
    			if (payslip.getPersistenceState() == PersistenceState.DELETED) {
    			    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + payslip);
    			} else if (!getObjectContext().equals(payslip.getObjectContext()) && 
    						payslip.getPersistenceState() == PersistenceState.NEW) {
    			    throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: "
    																	+ this + " and " + payslip);
    			} else {
    				payslip = (Payslip)getObjectContext().localObject(payslip.getObjectId(), null);
    			}
    		}
        	objectContext.prepareForAccess(this, PAYSLIP_PROPERTY, true);
        }
        this.payslip.setValue(payslip);
    }


    public Session getSession() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, SESSION_PROPERTY, true);
        }
        return (Session)session.getValue();
    }

    /**
     * Same checks and context conversion as setClassCost, applied to the session link.
     */
    public void setSession(Session session) {
        if (objectContext != null) {
    		if (session != null) {
    			if (session.getPersistenceState() == PersistenceState.DELETED) {
    			    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + session);
    			} else if (!getObjectContext().equals(session.getObjectContext()) && 
    						session.getPersistenceState() == PersistenceState.NEW) {
    			    throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: "
    																	+ this + " and " + session);
    			} else {
    				session = (Session)getObjectContext().localObject(session.getObjectId(), null);
    			}
    		}
        	objectContext.prepareForAccess(this, SESSION_PROPERTY, true);
        }
        this.session.setValue(session);
    }


    /**
     * Returns the shared read-only key set itself, not a copy, so every caller sees the same
     * instance.
     */
    public static Set<String> getEntityPropertyKeys() {
	return _PropertyKeys;
    }

    /**
     * Matches the key against each constant in turn and returns its Java type; a key not listed
     * here, including null since equals on a constant returns false for null, falls through to
     * PersistentObject. Being static, it is resolved by the class named in the call, not by the
     * runtime type of an object.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if(BUDGETED_QUANTITY_PROPERTY.equals(key)) {
            return BigDecimal.class;
        }

        if(BUDGETED_TAX_VALUE_PROPERTY.equals(key)) {
            return Money.class;
        }

        if(BUDGETED_VALUE_PROPERTY.equals(key)) {
            return Money.class;
        }

        if(CREATED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }

        if(DATE_FOR_PROPERTY.equals(key)) {
            return Date.class;
        }

        if(DESCRIPTION_PROPERTY.equals(key)) {
            return String.class;
        }

        if(MODIFIED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }

        if(QUANTITY_PROPERTY.equals(key)) {
            return BigDecimal.class;
        }

        if(TAX_VALUE_PROPERTY.equals(key)) {
            return Money.class;
        }

        if(VALUE_PROPERTY.equals(key)) {
            return Money.class;
        }

        if(CLASS_COST_PROPERTY.equals(key)) {
            return ClassCost.class;
        }

        if(PAYSLIP_PROPERTY.equals(key)) {
            return Payslip.class;
        }

        if(SESSION_PROPERTY.equals(key)) {
            return Session.class;
        }

        return PersistentObject.getDataTypeForKey(key);
    }



	/**
	 * A null key is ignored. Before writing, the current value is read and the write is skipped
	 * when nothing would change, so setters, and with them propertyChanged, only run on real
	 * edits.
	 */
	public void setValueForKey(String key, Object val) {
        if ( key == null ) {
            return;
        }
        // The equality shortcut covers only BigDecimal, Integer, String and Date values; Money and
        // related objects always go on to their setter unless both old and new are null. Each
        // comparison casts the current value to the type of val, and getValueForKey can run more
        // than once, each time calling prepareForAccess.
        if (val != null && getValueForKey(key) != null) {
  		if (val instanceof BigDecimal ) 
  		{
    			// compareTo ignores scale, so setting quantity to 2.00 when it holds 2.0 counts as
    			// equal and returns without a write, whereas equals would have treated them as
    			// different.
    			if (((BigDecimal)val).compareTo((BigDecimal)getValueForKey(key)) == 0) 
				return; 
  		}
                  else if (val instanceof Integer)
                  {
                        if (((Integer)val).compareTo((Integer)getValueForKey(key)) == 0) 
                                return; 
                  }
                  else if (val instanceof String)
                  {
                        if (((String)val).equals(getValueForKey(key))) 
                                return; 
                  }
                  else if (val instanceof Date)
                  {
                        if (((Date)val).compareTo((Date)getValueForKey(key)) == 0) 
                                return; 
                  }
        }
	else if (val == null && getValueForKey(key) == null)
        	return;

        // Each key goes through its typed setter so change tracking and relationship checks run;
        // val must be of the cast type or a ClassCastException is thrown.
        if(BUDGETED_QUANTITY_PROPERTY.equals(key)) {
            setBudgetedQuantity((BigDecimal)val);
            return;
        }

        if(BUDGETED_TAX_VALUE_PROPERTY.equals(key)) {
            setBudgetedTaxValue((Money)val);
            return;
        }

        if(BUDGETED_VALUE_PROPERTY.equals(key)) {
            setBudgetedValue((Money)val);
            return;
        }

        if(CREATED_ON_PROPERTY.equals(key)) {
            setCreatedOn((Date)val);
            return;
        }

        if(DATE_FOR_PROPERTY.equals(key)) {
            setDateFor((Date)val);
            return;
        }

        if(DESCRIPTION_PROPERTY.equals(key)) {
            setDescription((String)val);
            return;
        }

        if(MODIFIED_ON_PROPERTY.equals(key)) {
            setModifiedOn((Date)val);
            return;
        }

        if(QUANTITY_PROPERTY.equals(key)) {
            setQuantity((BigDecimal)val);
            return;
        }

        if(TAX_VALUE_PROPERTY.equals(key)) {
            setTaxValue((Money)val);
            return;
        }

        if(VALUE_PROPERTY.equals(key)) {
            setValue((Money)val);
            return;
        }

        if(CLASS_COST_PROPERTY.equals(key)) {
            setClassCost((ClassCost)val);
            return;
        }

        if(PAYSLIP_PROPERTY.equals(key)) {
            setPayslip((Payslip)val);
            return;
        }

        if(SESSION_PROPERTY.equals(key)) {
            setSession((Session)val);
            return;
        }

        // Keys not declared on this entity are handed to the superclass unchanged.
        super.setValueForKey(key, val);
    }   
    /**
     * Dispatches each known key to its getter so prepareForAccess runs as it would for a direct
     * call; any other key, null included, goes to the superclass.
     */
    public Object getValueForKey(String key) {
        if(BUDGETED_QUANTITY_PROPERTY.equals(key)) {
            return getBudgetedQuantity();
        }

        if(BUDGETED_TAX_VALUE_PROPERTY.equals(key)) {
            return getBudgetedTaxValue();
        }

        if(BUDGETED_VALUE_PROPERTY.equals(key)) {
            return getBudgetedValue();
        }

        if(CREATED_ON_PROPERTY.equals(key)) {
            return getCreatedOn();
        }

        if(DATE_FOR_PROPERTY.equals(key)) {
            return getDateFor();
        }

        if(DESCRIPTION_PROPERTY.equals(key)) {
            return getDescription();
        }

        if(MODIFIED_ON_PROPERTY.equals(key)) {
            return getModifiedOn();
        }

        if(QUANTITY_PROPERTY.equals(key)) {
            return getQuantity();
        }

        if(TAX_VALUE_PROPERTY.equals(key)) {
            return getTaxValue();
        }

        if(VALUE_PROPERTY.equals(key)) {
            return getValue();
        }

        if(CLASS_COST_PROPERTY.equals(key)) {
            return getClassCost();
        }

        if(PAYSLIP_PROPERTY.equals(key)) {
            return getPayslip();
        }

        if(SESSION_PROPERTY.equals(key)) {
            return getSession();
        }

        return super.getValueForKey(key);
    }
        /**
         * Skips the add when the list under the key already holds an element equal to aValue: with
         * a list of a and b, adding b returns at once and only a new element reaches the
         * superclass. The cast requires the key to name a list-valued property; a null list skips
         * the scan.
         */
        public void addValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }

        List list = (List)getValueForKey(aKey);
        if (list != null) {
            for (int i=0;i<list.size();i++)
            {
                if (list.get(i).equals(aValue))
                	return;
            }
        }
        super.addValueForKey(aKey,aValue);
    }

    /**
     * A null key is ignored; any other key is passed straight to the superclass with no duplicate
     * or presence check.
     */
    public void removeValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }
        super.removeValueForKey(aKey,aValue);
    }
    /**
     * To declare more specific validations in the subclass,
     * override this method, call super on top of it, and add
     * additional validations.
     *
     * See
     * {@link org.apache.cayenne.validation.ValidationResult ValidationResult}.
     */
    public void validateForSave(ValidationResult result) {
        // A description over 5000 characters records a failure on the description field; null or
        // exactly 5000 characters passes. This check runs before the superclass validations, so
        // its failure is added to the result ahead of theirs.
        if (this.getDescription() != null && this.getDescription().length() > 5000) {
            final ValidationFailure validationFailure = ValidationFailure.validationFailure(this, "description", "The maximum width for this field is 5000.");

            result.addFailure(validationFailure);
        }
        super.validateForSave(result);
    }
}
