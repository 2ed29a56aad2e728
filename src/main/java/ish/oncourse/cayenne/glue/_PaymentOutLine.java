/*
 * Holds the money amount, created and modified dates, and the account, invoice and outgoing
 * payment this payment line is linked to, all kept inside a Cayenne object context. Each getter
 * calls prepareForAccess before reading its field, and each setter does so before writing, so a
 * hollow object is filled first. Plain attribute setters then report the old and new values
 * through propertyChanged. Relationship setters first reject deleted targets and new targets from
 * another context, then move the target into this context. The string-keyed methods turn property
 * names into those same getter and setter calls, and hand unknown keys to the superclass.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.math.Money;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.PaymentOut;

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
 * The six property keys are checked first in every key-based method below, and anything else falls
 * through to the PaymentLine superclass.
 */
public abstract class _PaymentOutLine extends PaymentLine implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    public static final String AMOUNT_PROPERTY = "amount";
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String ACCOUNT_IN_PROPERTY = "accountIn";
    public static final String INVOICE_PROPERTY = "invoice";
    public static final String PAYMENT_OUT_PROPERTY = "paymentOut";

    /**
     * Keeps the insertion order of the static block, from amount through paymentOut, and is
     * unmodifiable, so callers can loop over it but cannot add keys.
     */
    public static final Set<String> _PropertyKeys;

    static {
    	Set<String> propertyKeys = new LinkedHashSet<String>();
    	propertyKeys.add(AMOUNT_PROPERTY);
    	propertyKeys.add(CREATED_ON_PROPERTY);
    	propertyKeys.add(MODIFIED_ON_PROPERTY);
    	propertyKeys.add(ACCOUNT_IN_PROPERTY);
    	propertyKeys.add(INVOICE_PROPERTY);
    	propertyKeys.add(PAYMENT_OUT_PROPERTY);
    	_PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }

    protected Money amount;
    protected Date createdOn;
    protected Date modifiedOn;

    /**
     * To-one relationships are held as ValueHolder rather than the entity itself, so reading one
     * goes through getValue and writing one goes through setValue.
     */
    protected ValueHolder accountIn;
    protected ValueHolder invoice;
    protected ValueHolder paymentOut;

    @Override
    public Money getAmount() {
        if(objectContext != null) {
    	    objectContext.prepareForAccess(this, AMOUNT_PROPERTY, false);
    	}
        return amount;
    }

    /**
     * The context is prepared before the old value is read, so a hollow object reports its stored
     * amount and not null as the previous value in propertyChanged.
     */
    public void setAmount(Money amount) {
        if(objectContext != null) {
           objectContext.prepareForAccess(this, AMOUNT_PROPERTY, false);
        }
        Object oldValue = this.amount;
        this.amount = amount;
        if(objectContext != null) {
           objectContext.propertyChanged(this, AMOUNT_PROPERTY, oldValue, amount);
        }
    }

    public Date getCreatedOn() {
        if(objectContext != null) {
    	    objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
    	}
        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        if(objectContext != null) {
           objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        Object oldValue = this.createdOn;
        this.createdOn = createdOn;
        if(objectContext != null) {
           objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, createdOn);
        }
    }

    public Date getModifiedOn() {
        if(objectContext != null) {
    	    objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
    	}
        return modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
        if(objectContext != null) {
           objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        Object oldValue = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if(objectContext != null) {
           objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, modifiedOn);
        }
    }

    /**
     * Passes true to prepareForAccess, as every relationship accessor here does, while the plain
     * attribute accessors pass false.
     */
    public Account getAccountIn() {
        if(objectContext != null) {
    	    objectContext.prepareForAccess(this, ACCOUNT_IN_PROPERTY, true);
    	}
    	return (Account)accountIn.getValue();
    }
    
    /**
     * Without a context no checks are made and the argument is stored as given; with a context,
     * null skips the checks and clears the link.
     */
    public void setAccountIn(Account accountIn) {
        if(objectContext != null) {
            if(accountIn != null) {
                  if(accountIn.getPersistenceState() == PersistenceState.DELETED) {
                        throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + accountIn);                   
                  }
                  // A new object that belongs to another context cannot be moved in, because it
                  // has no committed row to fetch. A committed object from another context passes
                  // this check and is fetched again below.
                  if(!getObjectContext().equals(accountIn.getObjectContext()) && accountIn.getPersistenceState() == PersistenceState.NEW) {
                        throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + accountIn);
                  }
                  // Swaps the argument for its copy registered in this entity's context, so the
                  // stored link never points into a different context.
                  accountIn = (Account)getObjectContext().localObject(accountIn.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, ACCOUNT_IN_PROPERTY, true);
        }
        this.accountIn.setValue(accountIn);
    }

    @Override
    public Invoice getInvoice() {
        if(objectContext != null) {
    	    objectContext.prepareForAccess(this, INVOICE_PROPERTY, true);
    	}
    	return (Invoice)invoice.getValue();
    }
    
    public void setInvoice(Invoice invoice) {
        if(objectContext != null) {
            if(invoice != null) {
                  if(invoice.getPersistenceState() == PersistenceState.DELETED) {
                        throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + invoice);                   
                  }
                  if(!getObjectContext().equals(invoice.getObjectContext()) && invoice.getPersistenceState() == PersistenceState.NEW) {
                        throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + invoice);
                  }
                  invoice = (Invoice)getObjectContext().localObject(invoice.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, INVOICE_PROPERTY, true);
        }
        this.invoice.setValue(invoice);
    }

    public PaymentOut getPaymentOut() {
        if(objectContext != null) {
    	    objectContext.prepareForAccess(this, PAYMENT_OUT_PROPERTY, true);
    	}
    	return (PaymentOut)paymentOut.getValue();
    }
    
    public void setPaymentOut(PaymentOut paymentOut) {
        if(objectContext != null) {
            if(paymentOut != null) {
                  if(paymentOut.getPersistenceState() == PersistenceState.DELETED) {
                        throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + paymentOut);                   
                  }
                  if(!getObjectContext().equals(paymentOut.getObjectContext()) && paymentOut.getPersistenceState() == PersistenceState.NEW) {
                        throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + paymentOut);
                  }
                  paymentOut = (PaymentOut)getObjectContext().localObject(paymentOut.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, PAYMENT_OUT_PROPERTY, true);
        }
        this.paymentOut.setValue(paymentOut);
    }

    public static Set<String> getEntityPropertyKeys()
    {
        return _PropertyKeys;
    }

    /**
     * Maps each key to the Java type of its value, with the three relationships giving their
     * entity classes. Any other key is answered by PersistentObject.
     */
    public static Class<?> getDataTypeForKey(String key)
    {
        if (AMOUNT_PROPERTY.equals(key))
            return Money.class;
        if (CREATED_ON_PROPERTY.equals(key))
            return Date.class;
        if (MODIFIED_ON_PROPERTY.equals(key))
            return Date.class;
        if (ACCOUNT_IN_PROPERTY.equals(key))
            return Account.class;
        if (INVOICE_PROPERTY.equals(key))
            return Invoice.class;
        if (PAYMENT_OUT_PROPERTY.equals(key))
            return PaymentOut.class;
    	return PersistentObject.getDataTypeForKey(key);
    }
    
    /**
     * Returns without writing when the key is null, or when the new and current values count as
     * equal.
     */
    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void setValueForKey(String key, Object value)
    {
        if (key == null) return;
        // Equality is only tested for BigDecimal, Integer, String and Date values. Any other type,
        // Money included, always reaches its setter. For example, setting createdOn to a Date with
        // the same milliseconds returns early, so no propertyChanged is fired.
        if (value != null && getValueForKey(key) != null) {
            if (value instanceof BigDecimal) {
               if (((BigDecimal)value).compareTo((BigDecimal)getValueForKey(key)) == 0) return;
            } else if (value instanceof Integer) {
                if (((Integer)value).compareTo((Integer)getValueForKey(key)) == 0) return;
            } else if (value instanceof String) {
                if (((String)value).equals(getValueForKey(key))) return;
            } else if (value instanceof Date) {
                if (((Date)value).compareTo((Date)getValueForKey(key)) == 0) return;
            } 
        } else if (value == null && getValueForKey(key) == null) {
            return;
        }
    	if (AMOUNT_PROPERTY.equals(key)) {
			setAmount((Money)value);
		} 
		else if (CREATED_ON_PROPERTY.equals(key)) {
			setCreatedOn((Date)value);
		} 
		else if (MODIFIED_ON_PROPERTY.equals(key)) {
			setModifiedOn((Date)value);
		} 
		else if (ACCOUNT_IN_PROPERTY.equals(key)) {
			setAccountIn((Account)value);
		} 
		else if (INVOICE_PROPERTY.equals(key)) {
			setInvoice((Invoice)value);
		} 
		else if (PAYMENT_OUT_PROPERTY.equals(key)) {
			setPaymentOut((PaymentOut)value);
		} 
		else {
			super.setValueForKey(key, value);
		}
    }

    @Override
    public Object getValueForKey(String key)
    {   
    	if (AMOUNT_PROPERTY.equals(key)) {
	        return getAmount();
		}
		if (CREATED_ON_PROPERTY.equals(key)) {
	        return getCreatedOn();
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
	        return getModifiedOn();
		}
		if (ACCOUNT_IN_PROPERTY.equals(key)) {
	        return getAccountIn();
		}
		if (INVOICE_PROPERTY.equals(key)) {
	        return getInvoice();
		}
		if (PAYMENT_OUT_PROPERTY.equals(key)) {
	        return getPaymentOut();
		}
		return super.getValueForKey(key);
    }

    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void addValueForKey(String aKey, Object aValue) {
        if (aKey == null) return;
        // Reads the current value as a list and returns without adding if an equal element is
        // already present. Only then is the value handed to the superclass, because this entity
        // has no to-many keys of its own.
        List list = (List)getValueForKey(aKey);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equals(aValue)) return;
            }
        }
        super.addValueForKey(aKey, aValue);
    }

    /**
     * Drops null keys and leaves all other keys to the superclass.
     */
    @Override
    public void removeValueForKey(String aKey, Object aValue) {
        if (aKey == null) return;
        super.removeValueForKey(aKey, aValue);
    }
    /**
     * Adds no checks of its own and only runs the superclass validation.
     */
    @Override
	public void validateForSave(ValidationResult result) {
		super.validateForSave(result);
	}

}
