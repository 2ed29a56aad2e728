/*
 * Extends ProductItem with an expiry date attribute and a to-one contact relationship, adding both
 * to the inherited property keys and key-based access. The expiry date follows the usual pattern
 * of preparing the property through the attached context, assigning, then reporting old and new
 * values. The contact is kept inside a ValueHolder, and setContact validates the target and moves
 * it into this object's context before storing it. Keys not handled here fall through to
 * ProductItem.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.ProductItem;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _Membership extends ProductItem implements KeyCoding {

    private static final long serialVersionUID = 1L;

    public static final String EXPIRY_DATE_PROPERTY = "expiryDate";
	public static final String CONTACT_PROPERTY = "contact";
    
    public static final Set<String> _PropertyKeys;
    
    static {
    	Set<String> propertyKeys = new LinkedHashSet<String>();
        // Inherited keys come first, so iteration yields ProductItem's properties followed by
        // expiryDate and contact.
        propertyKeys.addAll(ProductItem._PropertyKeys);
        propertyKeys.add(EXPIRY_DATE_PROPERTY);
        propertyKeys.add(CONTACT_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }
    
    protected Date expiryDate;
    
    /**
     * The related contact lives inside this holder rather than in a Contact field; the accessors
     * unwrap it with getValue and setValue.
     */
    protected ValueHolder contact;



    public Date getExpiryDate() {
        if(objectContext != null) {
        	objectContext.prepareForAccess(this, EXPIRY_DATE_PROPERTY, false);
        }
        return this.expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        if(objectContext != null) {
        	objectContext.prepareForAccess(this, EXPIRY_DATE_PROPERTY, false);
        }
        Object oldValue = this.expiryDate;
        this.expiryDate = expiryDate;
        if(objectContext != null) {
        	objectContext.propertyChanged(this, EXPIRY_DATE_PROPERTY, oldValue, expiryDate);
        }
    }



    /**
     * Prepares the relationship with lazy faulting on before reading the holder, then casts the
     * held value to Contact.
     */
    public Contact getContact() {
        if(objectContext != null) {
        	objectContext.prepareForAccess(this, CONTACT_PROPERTY, true);
        }
        return (Contact)this.contact.getValue();
    }

    /**
     * With a context attached, a DELETED contact is refused, as is a NEW contact that belongs to
     * another context; any other contact is replaced by the instance with the same ObjectId in
     * this context. A null contact skips the checks and null is stored in the holder.
     */
    public void setContact(Contact contact) {
        if(objectContext != null) {
        	if(contact != null) {
	    		// validates the object
	        	if(contact.getPersistenceState() == PersistenceState.DELETED) {
	                throw new IllegalArgumentException("Cannot setup a relationship from " + this
	                        + " to a deleted record: " + contact);
	            }

	            if(!getObjectContext().equals(contact.getObjectContext())
	                    && contact.getPersistenceState() == PersistenceState.NEW) {
	                throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: "
	                        + this + " and " + contact);
	            }

	            contact = (Contact)getObjectContext().localObject(contact.getObjectId(), null);
        	}
       		objectContext.prepareForAccess(this, CONTACT_PROPERTY, true);
        }
        this.contact.setValue(contact);
    }

    
    public static Set<String> getEntityPropertyKeys() {
    	return _PropertyKeys;
    }

    public static Class<?> getDataTypeForKey(String key) {
        if(EXPIRY_DATE_PROPERTY.equals(key)) {
            return Date.class;
        }
        if(CONTACT_PROPERTY.equals(key)) {
            return Contact.class;
        }

        return ProductItem.getDataTypeForKey(key);
    }


    /**
     * Same no-change filter as the other entities: equal BigDecimal, Integer, String or Date
     * values and null over null are dropped. expiryDate and contact go to their setters, so keyed
     * writes get setContact's checks; other keys go to ProductItem.
     */
    public void setValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }

        // filter out unchanged values
        if (value != null && getValueForKey(key) != null) {
	        if (value instanceof BigDecimal) {
	            if (((BigDecimal)value).compareTo((BigDecimal)getValueForKey(key)) == 0) {
	                return;
	            }
	        } else if (value instanceof Integer) {
	            if (((Integer)value).compareTo((Integer)getValueForKey(key)) == 0) {
	                return;
	            }
	        } else if (value instanceof String) {
	            if (((String)value).equals(getValueForKey(key))) {
	                return;
	            }
	        } else if (value instanceof java.util.Date) {
	            if (((java.util.Date)value).compareTo((java.util.Date)getValueForKey(key)) == 0) {
	                return;
	            }
	        }
        } else if (value == null && getValueForKey(key) == null) {
            return;
        }

        if(EXPIRY_DATE_PROPERTY.equals(key)) {
            setExpiryDate((Date)value);
            return;
        }
        if(CONTACT_PROPERTY.equals(key)) {
            setContact((Contact)value);
            return;
        }
        super.setValueForKey(key, value);
    }

    public Object getValueForKey(String key) {
        if(EXPIRY_DATE_PROPERTY.equals(key)) {
            return getExpiryDate();
        }
        if(CONTACT_PROPERTY.equals(key)) {
            return getContact();
        }

        return super.getValueForKey(key);
    }


    @SuppressWarnings("unchecked")
	public void addValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }
        // Declares no to-many relationship of its own, so after this duplicate check every add is
        // delegated to the parent.
        List<Object> v = (List<Object>)getValueForKey(aKey);
        
        if (v != null) {
            for (int i = 0; i < v.size(); i++) {
                if (v.get(i).equals(aValue)) {
                    return;
                }
            }
        }
        super.addValueForKey(aKey, aValue);
    }
    
    /**
     * Only a null key is handled here; all removals are left to the parent.
     */
    public void removeValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }
        super.removeValueForKey(aKey, aValue);
    }

	/**
	 * Adds no field checks; validation is entirely ProductItem's.
	 */
	@Override
	public void validateForSave(ValidationResult result) {
	
		super.validateForSave(result);
	}

}
