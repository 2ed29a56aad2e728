/*
 * Stores four attributes (two Dates, a Boolean and an Integer) and three to-one links (a
 * SystemUser and two Contacts), and sends every read and write through the object context when one
 * is attached. Attribute getters and setters call prepareForAccess before touching the field, and
 * setters then report the old and new value through propertyChanged. Relationship setters first
 * check the target and rebind it to this context, then store it in a ValueHolder. The string-keyed
 * methods call those same accessors, so key-based and typed access take one path, and keys not
 * listed here go to PersistentObject.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.SystemUser;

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
 * Abstract, so it is only used through a subclass; KeyCoding is met by the key-based overrides
 * further down.
 */
public abstract class _ContactDuplicate extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String IS_FALSE_POSITIVE_PROPERTY = "isFalsePositive";
    public static final String MATCH_SCORE_PROPERTY = "matchScore";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String CREATED_BY_USER_PROPERTY = "createdByUser";
    public static final String FIRST_CONTACT_PROPERTY = "firstContact";
    public static final String SECOND_CONTACT_PROPERTY = "secondContact";
    
    /**
     * Holds the seven property names in declaration order and is returned by
     * getEntityPropertyKeys; it is built once, when the class loads.
     */
    public static final Set<String> _PropertyKeys; 
	static { 
		Set<String> propertyKeys = new LinkedHashSet<String>();
		propertyKeys.add(CREATED_ON_PROPERTY);
		propertyKeys.add(IS_FALSE_POSITIVE_PROPERTY);
		propertyKeys.add(MATCH_SCORE_PROPERTY);
		propertyKeys.add(MODIFIED_ON_PROPERTY);
		propertyKeys.add(CREATED_BY_USER_PROPERTY);
		propertyKeys.add(FIRST_CONTACT_PROPERTY);
		propertyKeys.add(SECOND_CONTACT_PROPERTY);
		// Wrapped read-only so that a caller holding this shared set cannot add or remove keys.
		_PropertyKeys = Collections.unmodifiableSet(propertyKeys);
	} 

    /**
     * Attribute values sit directly in these fields; code that reads a field without its getter
     * skips the context's prepareForAccess call.
     */
    protected Date createdOn;
    protected Boolean isFalsePositive;
    protected Integer matchScore;
    protected Date modifiedOn;

    /**
     * Each to-one relationship is kept in a ValueHolder rather than a typed field, and the getters
     * cast its value back to SystemUser or Contact.
     */
    protected ValueHolder createdByUser;
    protected ValueHolder firstContact;
    protected ValueHolder secondContact;

    public Date getCreatedOn() {
        if( objectContext != null ) {
            // The false flag marks a plain attribute; the relationship accessors below pass true
            // instead.
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        if( objectContext != null ) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        // The old value is captured before the assignment because propertyChanged needs both
        // values to record the change; with no context the field is simply overwritten and nothing
        // is recorded.
        Object oldValue = this.createdOn;
        this.createdOn = createdOn;
        if( objectContext != null ) {
        	objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, createdOn);
        }
    }
    

    public Boolean getIsFalsePositive() {
        if( objectContext != null ) {
            objectContext.prepareForAccess(this, IS_FALSE_POSITIVE_PROPERTY, false);
        }
        return isFalsePositive;
    }

    public void setIsFalsePositive(Boolean isFalsePositive) {
        if( objectContext != null ) {
            objectContext.prepareForAccess(this, IS_FALSE_POSITIVE_PROPERTY, false);
        }
        Object oldValue = this.isFalsePositive;
        this.isFalsePositive = isFalsePositive;
        if( objectContext != null ) {
        	objectContext.propertyChanged(this, IS_FALSE_POSITIVE_PROPERTY, oldValue, isFalsePositive);
        }
    }
    

    public Integer getMatchScore() {
        if( objectContext != null ) {
            objectContext.prepareForAccess(this, MATCH_SCORE_PROPERTY, false);
        }
        return matchScore;
    }

    public void setMatchScore(Integer matchScore) {
        if( objectContext != null ) {
            objectContext.prepareForAccess(this, MATCH_SCORE_PROPERTY, false);
        }
        Object oldValue = this.matchScore;
        this.matchScore = matchScore;
        if( objectContext != null ) {
        	objectContext.propertyChanged(this, MATCH_SCORE_PROPERTY, oldValue, matchScore);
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
    

    public SystemUser getCreatedByUser() {
        if( objectContext != null ) {
            // Passes true, the relationship case, before the ValueHolder is read.
            objectContext.prepareForAccess(this, CREATED_BY_USER_PROPERTY, true);
        }
        return (SystemUser)createdByUser.getValue();
    }

    /**
     * With a context and a non-null user, a DELETED target, or a NEW target owned by a different
     * context, throws IllegalArgumentException before anything is stored; null skips the checks
     * and stores null.
     */
    public void setCreatedByUser(SystemUser createdByUser) { 
        if( objectContext != null ) {
        	if(createdByUser != null) {
	        	if(createdByUser.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + createdByUser);
		        }
        	
				// Only NEW objects from another context are rejected; an already committed object
				// from another context passes and is replaced on the next step by this context's
				// own instance.
				if(!getObjectContext().equals(createdByUser.getObjectContext()) && createdByUser.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + createdByUser);
				} 
			
				// use the instance of the related record that belongs to this object's context
				createdByUser = (SystemUser)getObjectContext().localObject(createdByUser.getObjectId(), null);
			}
			// Runs after the rebinding, and for null as well, so the context prepares the
			// relationship before setValue replaces it.
			objectContext.prepareForAccess(this, CREATED_BY_USER_PROPERTY, true);
        }


        // Without a context none of the checks run and the argument is stored exactly as passed.
        this.createdByUser.setValue(createdByUser);
    }
    

    public Contact getFirstContact() {
        if( objectContext != null ) {
            objectContext.prepareForAccess(this, FIRST_CONTACT_PROPERTY, true);
        }
        return (Contact)firstContact.getValue();
    }

    public void setFirstContact(Contact firstContact) { 
        if( objectContext != null ) {
        	if(firstContact != null) {
	        	if(firstContact.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + firstContact);
		        }
        	
				if(!getObjectContext().equals(firstContact.getObjectContext()) && firstContact.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + firstContact);
				} 
			
				// use the instance of the related record that belongs to this object's context
				firstContact = (Contact)getObjectContext().localObject(firstContact.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, FIRST_CONTACT_PROPERTY, true);
        }


        this.firstContact.setValue(firstContact);
    }
    

    public Contact getSecondContact() {
        if( objectContext != null ) {
            objectContext.prepareForAccess(this, SECOND_CONTACT_PROPERTY, true);
        }
        return (Contact)secondContact.getValue();
    }

    public void setSecondContact(Contact secondContact) { 
        if( objectContext != null ) {
        	if(secondContact != null) {
	        	if(secondContact.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + secondContact);
		        }
        	
				if(!getObjectContext().equals(secondContact.getObjectContext()) && secondContact.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + secondContact);
				} 
			
				// use the instance of the related record that belongs to this object's context
				secondContact = (Contact)getObjectContext().localObject(secondContact.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, SECOND_CONTACT_PROPERTY, true);
        }


        this.secondContact.setValue(secondContact);
    }
    


    /**
     * Returns the shared read-only set itself, not a copy.
     */
    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Static, so it answers from the key alone: each of the seven keys maps to its declared Java
     * type, for example matchScore to Integer.class and firstContact to Contact.class.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if (CREATED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        else if (IS_FALSE_POSITIVE_PROPERTY.equals(key)) {
            return Boolean.class;
        }
        else if (MATCH_SCORE_PROPERTY.equals(key)) {
            return Integer.class;
        }
        else if (MODIFIED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        else if (CREATED_BY_USER_PROPERTY.equals(key)) {
            return SystemUser.class;
        }
        else if (FIRST_CONTACT_PROPERTY.equals(key)) {
            return Contact.class;
        }
        else if (SECOND_CONTACT_PROPERTY.equals(key)) {
            return Contact.class;
        }
        // Any other key, null included, is resolved by PersistentObject's static lookup.
        return PersistentObject.getDataTypeForKey(key);
    }
    
	@Override
    public void setValueForKey(String key, Object value) {
    	// A null key is ignored silently instead of being passed on.
    	if(key == null) {
    		return;
    	}
    
		// Skips the write when the new value equals the current one, so no propertyChanged is
		// raised: setting matchScore to 80 when it is already 80 returns here. Only BigDecimal,
		// Integer, String and Date are compared, so a Boolean or a related object is written even
		// when unchanged; setting isFalsePositive to TRUE twice calls the setter twice.
		if (value != null && getValueForKey(key) != null){
			if (value instanceof BigDecimal) {
			    BigDecimal newValue = (BigDecimal) value	;
			    BigDecimal oldValue = (BigDecimal) getValueForKey(key);
			    // compareTo ignores scale, so 2.0 and 2.00 count as equal and the write is
			    // skipped.
			    if (newValue.compareTo(oldValue) == 0){
			    	return;
			    }
			}
			else if (value instanceof Integer) {
			    Integer newValue = (Integer) value;
			    // The current value is cast to the new value's type, so an Integer passed for a
			    // key that holds a Date fails here with ClassCastException before any setter runs.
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
			    // Dates are compared by instant, so two separate Date objects for the same
			    // millisecond count as unchanged.
			    if (newValue.compareTo(oldValue) == 0){
			    	return;
			    }
			}
		}
		else if (value == null && getValueForKey(key) == null){
			return;
		}
    
    
        // Each key goes to its typed setter; the cast throws ClassCastException when a non-null
        // value does not match the key's type.
        if(CREATED_ON_PROPERTY.equals(key)) {
            setCreatedOn((Date)value);
            return;
        } 
        if(IS_FALSE_POSITIVE_PROPERTY.equals(key)) {
            setIsFalsePositive((Boolean)value);
            return;
        } 
        if(MATCH_SCORE_PROPERTY.equals(key)) {
            setMatchScore((Integer)value);
            return;
        } 
        if(MODIFIED_ON_PROPERTY.equals(key)) {
            setModifiedOn((Date)value);
            return;
        } 
        // Relationship keys go through the checked setters, so a deleted Contact or SystemUser, or
        // a new one from another context, is rejected here too.
        if(CREATED_BY_USER_PROPERTY.equals(key)) {
            setCreatedByUser((SystemUser)value);
            return;
        } 
        if(FIRST_CONTACT_PROPERTY.equals(key)) {
            setFirstContact((Contact)value);
            return;
        } 
        if(SECOND_CONTACT_PROPERTY.equals(key)) {
            setSecondContact((Contact)value);
            return;
        }      
        // Keys not handled above are written by PersistentObject.
        super.setValueForKey(key, value);
    }
	
	@Override
    public Object getValueForKey(String key) {
        // Each branch calls the getter rather than reading the field, so key-based reads also
        // trigger prepareForAccess.
        if(CREATED_ON_PROPERTY.equals(key)) {
            return getCreatedOn();
        } 
        if(IS_FALSE_POSITIVE_PROPERTY.equals(key)) {
            return getIsFalsePositive();
        } 
        if(MATCH_SCORE_PROPERTY.equals(key)) {
            return getMatchScore();
        } 
        if(MODIFIED_ON_PROPERTY.equals(key)) {
            return getModifiedOn();
        } 
        if(CREATED_BY_USER_PROPERTY.equals(key)) {
            return getCreatedByUser();
        } 
        if(FIRST_CONTACT_PROPERTY.equals(key)) {
            return getFirstContact();
        } 
        if(SECOND_CONTACT_PROPERTY.equals(key)) {
            return getSecondContact();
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
    	// The current value under the key is treated as a List; when it is null the scan is
    	// skipped and super adds the value.
    	List<Object> list = (List<Object>)getValueForKey(aKey);
    	if(list != null) {
    		// A linear scan with equals, so a value equal to one already present is dropped even
    		// if it is a different instance.
    		for(int i = 0; i < list.size(); i++) {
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
    	// The same null-key guard as setValueForKey; every other key, known or not, goes straight
    	// to super.
    	if(aKey == null) {
    		return;
    	}
    
    	super.removeValueForKey(aKey, aValue);
    }
    
    
    /**
     * Adds no checks of its own, so validating this entity means only what PersistentObject does.
     */
    @Override
    public void validateForSave(ValidationResult result) {
        super.validateForSave(result);
    }


}
