/*
 * Holds a payslip's dates, id, notes, private notes and status, its contact, and three lists of
 * pay lines and incoming and outgoing payment lines, all kept inside a Cayenne object context.
 * Every accessor calls prepareForAccess before touching its field. Attribute setters report
 * changes through propertyChanged. The to-one contact setter and the three addTo methods move
 * their argument into this context first. List getters hand out read-only copies, so the only way
 * to change a list is through the matching addTo or removeFrom method. The string-keyed methods
 * route property names to these members, and validateForSave checks how long the two notes fields
 * are before handing on to the Payable superclass.
 */
package ish.oncourse.cayenne.glue;

import ish.common.types.PayslipStatus;
import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.ContactInterface;
import ish.oncourse.cayenne.PayLine;
import ish.oncourse.cayenne.PaymentInLine;
import ish.oncourse.cayenne.PaymentOutLine;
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

public abstract class _Payslip extends Payable implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String ID_PROPERTY = "id";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String NOTES_PROPERTY = "notes";
    public static final String PRIVATE_NOTES_PROPERTY = "privateNotes";
    public static final String STATUS_PROPERTY = "status";
    public static final String CONTACT_PROPERTY = "contact";
    public static final String PAYLINES_PROPERTY = "paylines";
    public static final String PAYMENT_IN_LINES_PROPERTY = "paymentInLines";
    public static final String PAYMENT_OUT_LINES_PROPERTY = "paymentOutLines";

    /**
     * The ten keys keep the order of the static block below, and the set cannot be changed by
     * callers.
     */
    public static final Set<String> _PropertyKeys;

    static {
    	Set<String> propertyKeys = new LinkedHashSet<String>();
    	propertyKeys.add(CREATED_ON_PROPERTY);
    	propertyKeys.add(ID_PROPERTY);
    	propertyKeys.add(MODIFIED_ON_PROPERTY);
    	propertyKeys.add(NOTES_PROPERTY);
    	propertyKeys.add(PRIVATE_NOTES_PROPERTY);
    	propertyKeys.add(STATUS_PROPERTY);
    	propertyKeys.add(CONTACT_PROPERTY);
    	propertyKeys.add(PAYLINES_PROPERTY);
    	propertyKeys.add(PAYMENT_IN_LINES_PROPERTY);
    	propertyKeys.add(PAYMENT_OUT_LINES_PROPERTY);
    	_PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }

    protected Date createdOn;
    protected Long id;
    protected Date modifiedOn;
    protected String notes;
    protected String privateNotes;
    protected PayslipStatus status;

    /**
     * The contact is a single lazily resolved link, while the three lists below hold their
     * entities directly as java.util.List fields.
     */
    protected ValueHolder contact;
    protected List<PayLine> paylines;
    protected List<PaymentInLine> paymentInLines;
    protected List<PaymentOutLine> paymentOutLines;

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

    /**
     * The id is exposed as an ordinary attribute, with the same prepare-then-read path as the
     * other fields.
     */
    public Long getId() {
        if(objectContext != null) {
    	    objectContext.prepareForAccess(this, ID_PROPERTY, false);
    	}
        return id;
    }

    /**
     * The context is prepared before oldValue is read, so the change event carries the stored id
     * even when the object was hollow.
     */
    public void setId(Long id) {
        if(objectContext != null) {
           objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        Object oldValue = this.id;
        this.id = id;
        if(objectContext != null) {
           objectContext.propertyChanged(this, ID_PROPERTY, oldValue, id);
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

    public String getNotes() {
        if(objectContext != null) {
    	    objectContext.prepareForAccess(this, NOTES_PROPERTY, false);
    	}
        return notes;
    }

    public void setNotes(String notes) {
        if(objectContext != null) {
           objectContext.prepareForAccess(this, NOTES_PROPERTY, false);
        }
        Object oldValue = this.notes;
        this.notes = notes;
        if(objectContext != null) {
           objectContext.propertyChanged(this, NOTES_PROPERTY, oldValue, notes);
        }
    }

    public String getPrivateNotes() {
        if(objectContext != null) {
    	    objectContext.prepareForAccess(this, PRIVATE_NOTES_PROPERTY, false);
    	}
        return privateNotes;
    }

    public void setPrivateNotes(String privateNotes) {
        if(objectContext != null) {
           objectContext.prepareForAccess(this, PRIVATE_NOTES_PROPERTY, false);
        }
        Object oldValue = this.privateNotes;
        this.privateNotes = privateNotes;
        if(objectContext != null) {
           objectContext.propertyChanged(this, PRIVATE_NOTES_PROPERTY, oldValue, privateNotes);
        }
    }

    public PayslipStatus getStatus() {
        if(objectContext != null) {
    	    objectContext.prepareForAccess(this, STATUS_PROPERTY, false);
    	}
        return status;
    }

    public void setStatus(PayslipStatus status) {
        if(objectContext != null) {
           objectContext.prepareForAccess(this, STATUS_PROPERTY, false);
        }
        Object oldValue = this.status;
        this.status = status;
        if(objectContext != null) {
           objectContext.propertyChanged(this, STATUS_PROPERTY, oldValue, status);
        }
    }

    /**
     * The entity's own Contact getter, used by getValueForKey. getContact at the end of the class
     * returns the same object typed as ContactInterface.
     */
    public Contact getContact_2() {
        if(objectContext != null) {
    	    objectContext.prepareForAccess(this, CONTACT_PROPERTY, true);
    	}
    	return (Contact)contact.getValue();
    }
    
    /**
     * Rejects a deleted contact, and rejects a new contact from another context. A committed
     * contact from another context is fetched again into this one before it is stored. A null
     * contact clears the link without any checks.
     */
    public void setContact(Contact contact) {
        if(objectContext != null) {
            if(contact != null) {
                  if(contact.getPersistenceState() == PersistenceState.DELETED) {
                        throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + contact);                   
                  }
                  if(!getObjectContext().equals(contact.getObjectContext()) && contact.getPersistenceState() == PersistenceState.NEW) {
                        throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + contact);
                  }
                  contact = (Contact)getObjectContext().localObject(contact.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, CONTACT_PROPERTY, true);
        }
        this.contact.setValue(contact);
    }

    /**
     * Returns an empty list when the field is null. Otherwise it returns an unmodifiable snapshot,
     * so later addToPaylines or removeFromPaylines calls do not show up in a list a caller already
     * holds.
     */
    public List<PayLine> getPaylines() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, PAYLINES_PROPERTY, true);
        }
        return paylines == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<PayLine>(paylines));
    }
    
    /**
     * Only new objects from a different context are refused. Any other non-null line is swapped
     * for its copy in this context before it is appended. The append does not check for
     * duplicates, so adding the same line twice stores it twice.
     */
    public void addToPaylines(PayLine object) {
        if(objectContext != null) {
        	if (object != null) {
	            if(!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
	                throw new IllegalArgumentException("Cannot setup a relationship from " + this +
	                " to a NEW object in different context: " + object);
	            }
	            object = (PayLine)objectContext.localObject(object.getObjectId(), null);
        	}
            objectContext.prepareForAccess(this, PAYLINES_PROPERTY, true);
        }
        paylines.add(object);
    }
    
    /**
     * Removes the first matching entry by equals. Without a context the field is changed directly,
     * with no prepare step.
     */
    public void removeFromPaylines(PayLine object) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, PAYLINES_PROPERTY, true);
        }
        paylines.remove(object);
    }

    public List<PaymentInLine> getPaymentInLines() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, PAYMENT_IN_LINES_PROPERTY, true);
        }
        return paymentInLines == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<PaymentInLine>(paymentInLines));
    }
    
    /**
     * Follows the same rule as addToPaylines. A new line from another context throws, and any
     * other non-null line is localized into this context before it is appended.
     */
    public void addToPaymentInLines(PaymentInLine object) {
        if(objectContext != null) {
        	if (object != null) {
	            if(!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
	                throw new IllegalArgumentException("Cannot setup a relationship from " + this +
	                " to a NEW object in different context: " + object);
	            }
	            object = (PaymentInLine)objectContext.localObject(object.getObjectId(), null);
        	}
            objectContext.prepareForAccess(this, PAYMENT_IN_LINES_PROPERTY, true);
        }
        paymentInLines.add(object);
    }
    
    /**
     * Removes at most one matching entry, and a line that is not in the list leaves it unchanged.
     */
    public void removeFromPaymentInLines(PaymentInLine object) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, PAYMENT_IN_LINES_PROPERTY, true);
        }
        paymentInLines.remove(object);
    }

    public List<PaymentOutLine> getPaymentOutLines() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, PAYMENT_OUT_LINES_PROPERTY, true);
        }
        return paymentOutLines == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<PaymentOutLine>(paymentOutLines));
    }
    
    /**
     * Follows the same rule as addToPaylines. A new line from another context throws, and any
     * other non-null line is localized into this context before it is appended.
     */
    public void addToPaymentOutLines(PaymentOutLine object) {
        if(objectContext != null) {
        	if (object != null) {
	            if(!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
	                throw new IllegalArgumentException("Cannot setup a relationship from " + this +
	                " to a NEW object in different context: " + object);
	            }
	            object = (PaymentOutLine)objectContext.localObject(object.getObjectId(), null);
        	}
            objectContext.prepareForAccess(this, PAYMENT_OUT_LINES_PROPERTY, true);
        }
        paymentOutLines.add(object);
    }
    
    /**
     * Removes at most one matching entry, and a line that is not in the list leaves it unchanged.
     */
    public void removeFromPaymentOutLines(PaymentOutLine object) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, PAYMENT_OUT_LINES_PROPERTY, true);
        }
        paymentOutLines.remove(object);
    }

    public static Set<String> getEntityPropertyKeys()
    {
        return _PropertyKeys;
    }

    /**
     * For the three list keys this returns the element class, such as PayLine, not List. Keys not
     * listed here are resolved by PersistentObject.
     */
    public static Class<?> getDataTypeForKey(String key)
    {
        if (CREATED_ON_PROPERTY.equals(key))
            return Date.class;
        if (ID_PROPERTY.equals(key))
            return Long.class;
        if (MODIFIED_ON_PROPERTY.equals(key))
            return Date.class;
        if (NOTES_PROPERTY.equals(key))
            return String.class;
        if (PRIVATE_NOTES_PROPERTY.equals(key))
            return String.class;
        if (STATUS_PROPERTY.equals(key))
            return PayslipStatus.class;
        if (CONTACT_PROPERTY.equals(key))
            return Contact.class;
        if (PAYLINES_PROPERTY.equals(key))
        	return PayLine.class;
        if (PAYMENT_IN_LINES_PROPERTY.equals(key))
        	return PaymentInLine.class;
        if (PAYMENT_OUT_LINES_PROPERTY.equals(key))
        	return PaymentOutLine.class;
    	return PersistentObject.getDataTypeForKey(key);
    }
    
    /**
     * Skips the write when the key is null, when both old and new are null, or when a BigDecimal,
     * Integer, String or Date value compares equal to the current one. A Long id or a
     * PayslipStatus is not compared, so it always reaches its setter.
     */
    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void setValueForKey(String key, Object value)
    {
        if (key == null) return;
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
    	// Only the seven single-valued keys are handled here. The three list keys fall to the
    	// superclass, and lists are changed through addValueForKey and removeValueForKey.
    	if (CREATED_ON_PROPERTY.equals(key)) {
			setCreatedOn((Date)value);
		} 
		else if (ID_PROPERTY.equals(key)) {
			setId((Long)value);
		} 
		else if (MODIFIED_ON_PROPERTY.equals(key)) {
			setModifiedOn((Date)value);
		} 
		else if (NOTES_PROPERTY.equals(key)) {
			setNotes((String)value);
		} 
		else if (PRIVATE_NOTES_PROPERTY.equals(key)) {
			setPrivateNotes((String)value);
		} 
		else if (STATUS_PROPERTY.equals(key)) {
			setStatus((PayslipStatus)value);
		} 
		else if (CONTACT_PROPERTY.equals(key)) {
			setContact((Contact)value);
		} 
		else {
			super.setValueForKey(key, value);
		}
    }

    @Override
    public Object getValueForKey(String key)
    {   
    	if (CREATED_ON_PROPERTY.equals(key)) {
	        return getCreatedOn();
		}
		if (ID_PROPERTY.equals(key)) {
	        return getId();
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
	        return getModifiedOn();
		}
		if (NOTES_PROPERTY.equals(key)) {
	        return getNotes();
		}
		if (PRIVATE_NOTES_PROPERTY.equals(key)) {
	        return getPrivateNotes();
		}
		if (STATUS_PROPERTY.equals(key)) {
	        return getStatus();
		}
		// The contact key resolves through getContact_2, so the value has the concrete Contact
		// type.
		if (CONTACT_PROPERTY.equals(key)) {
	        return getContact_2();
		}
		if (PAYLINES_PROPERTY.equals(key)) {
			return getPaylines();
		}
		if (PAYMENT_IN_LINES_PROPERTY.equals(key)) {
			return getPaymentInLines();
		}
		if (PAYMENT_OUT_LINES_PROPERTY.equals(key)) {
			return getPaymentOutLines();
		}
		return super.getValueForKey(key);
    }

    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void addValueForKey(String aKey, Object aValue) {
        if (aKey == null) return;
        // Returns without adding when an equal element is already in the list. This check runs
        // before the cast, so a value already present never reaches an addTo method.
        List list = (List)getValueForKey(aKey);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equals(aValue)) return;
            }
        }
        // Each list key goes to its own addTo method, so context checks and localizing apply to
        // values added by key as well.
        if (PAYLINES_PROPERTY.equals(aKey)){
        	addToPaylines((PayLine)aValue);
        }
        else if (PAYMENT_IN_LINES_PROPERTY.equals(aKey)){
        	addToPaymentInLines((PaymentInLine)aValue);
        }
        else if (PAYMENT_OUT_LINES_PROPERTY.equals(aKey)){
        	addToPaymentOutLines((PaymentOutLine)aValue);
        }
        else {
        	super.addValueForKey(aKey, aValue);
        }
    }

    /**
     * Each list key goes to its own removeFrom method. Every other key, including contact, is
     * handled by the superclass.
     */
    @Override
    public void removeValueForKey(String aKey, Object aValue) {
        if (aKey == null) return;
        if (PAYLINES_PROPERTY.equals(aKey)) {
        	removeFromPaylines((PayLine)aValue);
        }
        else if (PAYMENT_IN_LINES_PROPERTY.equals(aKey)) {
        	removeFromPaymentInLines((PaymentInLine)aValue);
        }
        else if (PAYMENT_OUT_LINES_PROPERTY.equals(aKey)) {
        	removeFromPaymentOutLines((PaymentOutLine)aValue);
        }
        else {
        	super.removeValueForKey(aKey, aValue);
        }
    }
    @Override
	public void validateForSave(ValidationResult result) {
		// A string is accepted up to exactly 8000 characters, so 8001 characters adds a failure.
		// Notes and private notes are checked separately, so both may fail in a single call.
		if (getNotes() != null && getNotes().length() > 8000) {
			result.addFailure(ValidationFailure.validationFailure(this, "notes", "The maximum width for this field is 8000."));
		}
		if (getPrivateNotes() != null && getPrivateNotes().length() > 8000) {
			result.addFailure(ValidationFailure.validationFailure(this, "privateNotes", "The maximum width for this field is 8000."));
		}
		// The superclass check runs even when failures were added above, so every failure is
		// gathered in the same result.
		super.validateForSave(result);
	}
	
	/**
	 * Lets callers that only know ContactInterface read the contact, while the stored link keeps
	 * the concrete Contact type.
	 */
	@Override
	public ContactInterface getContact() {
		return getContact_2();
	}
}
