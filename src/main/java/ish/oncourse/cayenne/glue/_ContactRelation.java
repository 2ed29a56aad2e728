/*
 * Stores four attributes (two Dates and two Longs, id and willowId) and three to-one links (two
 * Contacts and a ContactRelationType), routing access through the object context when one is
 * attached. Attribute getters call prepareForAccess, and setters also report old and new values
 * through propertyChanged, the id included. Relationship setters reject deleted targets and new
 * targets from other contexts, rebind the rest to this context's instance, and keep them in
 * ValueHolders. The key-based methods dispatch to the same accessors and hand unknown keys to
 * PersistentObject.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.ContactRelationType;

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
 * Abstract, so it is used only through a subclass; the KeyCoding methods are the overrides near
 * the end.
 */
public abstract class _ContactRelation extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String ID_PROPERTY = "id";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String WILLOW_ID_PROPERTY = "willowId";
    public static final String FROM_CONTACT_PROPERTY = "fromContact";
    public static final String RELATION_TYPE_PROPERTY = "relationType";
    public static final String TO_CONTACT_PROPERTY = "toContact";
    
    /**
     * The seven property names in insertion order, filled once when the class loads.
     */
    public static final Set<String> _PropertyKeys; 
	static { 
		Set<String> propertyKeys = new LinkedHashSet<String>();
		propertyKeys.add(CREATED_ON_PROPERTY);
		propertyKeys.add(ID_PROPERTY);
		propertyKeys.add(MODIFIED_ON_PROPERTY);
		propertyKeys.add(WILLOW_ID_PROPERTY);
		propertyKeys.add(FROM_CONTACT_PROPERTY);
		propertyKeys.add(RELATION_TYPE_PROPERTY);
		propertyKeys.add(TO_CONTACT_PROPERTY);
		// Made unmodifiable so that callers of getEntityPropertyKeys share one set that none of
		// them can change.
		_PropertyKeys = Collections.unmodifiableSet(propertyKeys);
	} 

    /**
     * Attribute fields hold values directly; reading one without its getter skips
     * prepareForAccess.
     */
    protected Date createdOn;
    protected Long id;
    protected Date modifiedOn;
    protected Long willowId;

    /**
     * The three links are ValueHolders, and the getters cast them back to Contact or
     * ContactRelationType.
     */
    protected ValueHolder fromContact;
    protected ValueHolder relationType;
    protected ValueHolder toContact;

    public Date getCreatedOn() {
        if( objectContext != null ) {
            // false is the attribute flag; the relationship getters and setters pass true.
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        if( objectContext != null ) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        // The old value has to be read before the field is overwritten so that propertyChanged
        // receives both values; without a context no change is reported.
        Object oldValue = this.createdOn;
        this.createdOn = createdOn;
        if( objectContext != null ) {
        	objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, createdOn);
        }
    }
    

    public Long getId() {
        if( objectContext != null ) {
            objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        return id;
    }

    public void setId(Long id) {
        if( objectContext != null ) {
            objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        // id is handled like any other attribute here, so changing it is recorded through
        // propertyChanged in the same way.
        Object oldValue = this.id;
        this.id = id;
        if( objectContext != null ) {
        	objectContext.propertyChanged(this, ID_PROPERTY, oldValue, id);
        }
    }
    

    public Date getModifiedOn() {
        if( objectContext != null ) {
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        return modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
        if( objectContext != null ) {
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        Object oldValue = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if( objectContext != null ) {
        	objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, modifiedOn);
        }
    }
    

    public Long getWillowId() {
        if( objectContext != null ) {
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        return willowId;
    }

    public void setWillowId(Long willowId) {
        if( objectContext != null ) {
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        Object oldValue = this.willowId;
        this.willowId = willowId;
        if( objectContext != null ) {
        	objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldValue, willowId);
        }
    }
    

    public Contact getFromContact() {
        if( objectContext != null ) {
            // Prepared with the relationship flag before the holder's value is cast to Contact.
            objectContext.prepareForAccess(this, FROM_CONTACT_PROPERTY, true);
        }
        return (Contact)fromContact.getValue();
    }

    /**
     * With a context attached, a non-null Contact is checked in this order: DELETED throws, then
     * NEW in another context throws, then it is swapped for this context's instance.
     */
    public void setFromContact(Contact fromContact) { 
        if( objectContext != null ) {
        	if(fromContact != null) {
	        	if(fromContact.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + fromContact);
		        }
        	
				// A committed Contact from another context passes this test and is rebound below;
				// only a NEW one from another context fails.
				if(!getObjectContext().equals(fromContact.getObjectContext()) && fromContact.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + fromContact);
				} 
			
				// use the instance of the related record that belongs to this object's context
				fromContact = (Contact)getObjectContext().localObject(fromContact.getObjectId(), null);
			}
			// Also runs when the argument is null, so clearing a link still goes through
			// prepareForAccess.
			objectContext.prepareForAccess(this, FROM_CONTACT_PROPERTY, true);
        }


        // With no context the argument is stored unchecked and is not rebound.
        this.fromContact.setValue(fromContact);
    }
    

    public ContactRelationType getRelationType() {
        if( objectContext != null ) {
            objectContext.prepareForAccess(this, RELATION_TYPE_PROPERTY, true);
        }
        return (ContactRelationType)relationType.getValue();
    }

    /**
     * Follows the same check and rebind sequence as the contact setters, applied to
     * ContactRelationType.
     */
    public void setRelationType(ContactRelationType relationType) { 
        if( objectContext != null ) {
        	if(relationType != null) {
	        	if(relationType.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + relationType);
		        }
        	
				if(!getObjectContext().equals(relationType.getObjectContext()) && relationType.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + relationType);
				} 
			
				// use the instance of the related record that belongs to this object's context
				relationType = (ContactRelationType)getObjectContext().localObject(relationType.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, RELATION_TYPE_PROPERTY, true);
        }


        this.relationType.setValue(relationType);
    }
    

    public Contact getToContact() {
        if( objectContext != null ) {
            objectContext.prepareForAccess(this, TO_CONTACT_PROPERTY, true);
        }
        return (Contact)toContact.getValue();
    }

    public void setToContact(Contact toContact) { 
        if( objectContext != null ) {
        	if(toContact != null) {
	        	if(toContact.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + toContact);
		        }
        	
				if(!getObjectContext().equals(toContact.getObjectContext()) && toContact.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + toContact);
				} 
			
				// use the instance of the related record that belongs to this object's context
				toContact = (Contact)getObjectContext().localObject(toContact.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, TO_CONTACT_PROPERTY, true);
        }


        this.toContact.setValue(toContact);
    }
    


    /**
     * Hands out the shared read-only set, not a copy.
     */
    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Maps each of the seven keys to its Java type, for example willowId to Long.class and
     * relationType to ContactRelationType.class.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if (CREATED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        else if (ID_PROPERTY.equals(key)) {
            return Long.class;
        }
        else if (MODIFIED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        else if (WILLOW_ID_PROPERTY.equals(key)) {
            return Long.class;
        }
        else if (FROM_CONTACT_PROPERTY.equals(key)) {
            return Contact.class;
        }
        else if (RELATION_TYPE_PROPERTY.equals(key)) {
            return ContactRelationType.class;
        }
        else if (TO_CONTACT_PROPERTY.equals(key)) {
            return Contact.class;
        }
        // Any other key, null included, falls back to PersistentObject's static lookup.
        return PersistentObject.getDataTypeForKey(key);
    }
    
	@Override
    public void setValueForKey(String key, Object value) {
    	// A null key is dropped without error.
    	if(key == null) {
    		return;
    	}
    
		// Equal values are skipped only for BigDecimal, Integer, String and Date, and none of
		// these covers Long, so setting willowId to 42 when it already holds 42 still calls
		// setWillowId and raises propertyChanged.
		if (value != null && getValueForKey(key) != null){
			if (value instanceof BigDecimal) {
			    BigDecimal newValue = (BigDecimal) value	;
			    BigDecimal oldValue = (BigDecimal) getValueForKey(key);
			    // compareTo treats 1.0 and 1.00 as the same value, so neither triggers a write.
			    if (newValue.compareTo(oldValue) == 0){
			    	return;
			    }
			}
			else if (value instanceof Integer) {
			    Integer newValue = (Integer) value;
			    // The old value is cast to the new value's class, so a value of the wrong type for
			    // an existing key throws ClassCastException here.
			    Integer oldValue = (Integer) getValueForKey(key);
			    if (newValue.compareTo(oldValue) == 0){
			    	return;
			    }
			}
			else if (value instanceof String) {
			    String newValue = (String) value;
			    String oldValue = (String) getValueForKey(key);
			    if (newValue.equals(oldValue)){
			    	return;
			    }
			}
			else if (value instanceof Date) {
			    Date newValue = (Date) value;
			    Date oldValue = (Date) getValueForKey(key);
			    // Two Date objects for the same instant compare as 0, so the write is skipped.
			    if (newValue.compareTo(oldValue) == 0){
			    	return;
			    }
			}
		}
		else if (value == null && getValueForKey(key) == null){
			return;
		}
    
    
        // Each key goes to its typed setter, and the cast fails with ClassCastException for a
        // non-null value of the wrong type.
        if(CREATED_ON_PROPERTY.equals(key)) {
            setCreatedOn((Date)value);
            return;
        } 
        if(ID_PROPERTY.equals(key)) {
            setId((Long)value);
            return;
        } 
        if(MODIFIED_ON_PROPERTY.equals(key)) {
            setModifiedOn((Date)value);
            return;
        } 
        if(WILLOW_ID_PROPERTY.equals(key)) {
            setWillowId((Long)value);
            return;
        } 
        // The relationship keys reuse the checked setters, so their deleted and foreign-new rules
        // also apply to key-based writes.
        if(FROM_CONTACT_PROPERTY.equals(key)) {
            setFromContact((Contact)value);
            return;
        } 
        if(RELATION_TYPE_PROPERTY.equals(key)) {
            setRelationType((ContactRelationType)value);
            return;
        } 
        if(TO_CONTACT_PROPERTY.equals(key)) {
            setToContact((Contact)value);
            return;
        }      
        // Anything not matched above is written by PersistentObject.
        super.setValueForKey(key, value);
    }
	
	@Override
    public Object getValueForKey(String key) {
        // Reads through the getters, so the context prepares each property just as with a direct
        // call.
        if(CREATED_ON_PROPERTY.equals(key)) {
            return getCreatedOn();
        } 
        if(ID_PROPERTY.equals(key)) {
            return getId();
        } 
        if(MODIFIED_ON_PROPERTY.equals(key)) {
            return getModifiedOn();
        } 
        if(WILLOW_ID_PROPERTY.equals(key)) {
            return getWillowId();
        } 
        if(FROM_CONTACT_PROPERTY.equals(key)) {
            return getFromContact();
        } 
        if(RELATION_TYPE_PROPERTY.equals(key)) {
            return getRelationType();
        } 
        if(TO_CONTACT_PROPERTY.equals(key)) {
            return getToContact();
        }     
        
        return super.getValueForKey(key);
    }
	

    /**
     * Add a value for key to the list stored under that key,
     * unless the list already contains an equal value.
     */
    @SuppressWarnings("unchecked")
	@Override
    public void addValueForKey(final String aKey, final Object aValue) {
    	if(aKey == null) {
    		return;
    	}
    	// The value under the key is cast to a List; a null result skips the scan and the value is
    	// added by super.
    	List<Object> list = (List<Object>)getValueForKey(aKey);
    	if(list != null) {
    		for(int i = 0; i < list.size(); i++) {
    			// Matching uses equals, so an equal value already in the list stops the add even
    			// if it is a different instance.
    			if(list.get(i).equals(aValue)) {
    				return;
    			}
    		}
    	}
    	super.addValueForKey(aKey, aValue);
    }
    
    /** 
     * Remove a value for a specific key.
     */
    @SuppressWarnings("unchecked")
	@Override
    public void removeValueForKey(final String aKey, final Object aValue) {
    	// Besides this null-key guard, removal is handled entirely by super.
    	if(aKey == null) {
    		return;
    	}
    
    	super.removeValueForKey(aKey, aValue);
    }
    
    
    /**
     * Only delegates, so any validation rules come from PersistentObject.
     */
    @Override
    public void validateForSave(ValidationResult result) {
        super.validateForSave(result);
    }


}
