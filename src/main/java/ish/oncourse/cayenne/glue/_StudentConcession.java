/*
 * Holds the persistent state of a student concession record: eight scalar attributes (dates, a
 * concession number and two Long identifiers) and three to-one relationships, to a Contact, a
 * ConcessionType and a Student. Every getter first asks the attached Cayenne ObjectContext, when
 * there is one, to prepare the property for access, and every scalar setter then reports the old
 * and new values back to that context. The string-keyed methods map the names in _PropertyKeys
 * onto these accessors and hand unknown keys to PersistentObject. validateForSave adds a length
 * check on the concession number before the inherited checks run.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.ConcessionType;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Student;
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

public abstract class _StudentConcession extends  PersistentObject implements KeyCoding
{
    private static final long serialVersionUID = 1L;

	public static final String AUTHORISATION_EXPIRES_ON_PROPERTY = "authorisationExpiresOn";
	public static final String AUTHORISED_ON_PROPERTY = "authorisedOn";
	public static final String CONCESSION_NUMBER_PROPERTY = "concessionNumber";
	public static final String CREATED_ON_PROPERTY = "createdOn";
	public static final String EXPIRES_ON_PROPERTY = "expiresOn";
	public static final String ID_PROPERTY = "id";
	public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
	public static final String WILLOW_ID_PROPERTY = "willowId";

	public static final String AUTHORISED_BY_PROPERTY = "authorisedBy";
	public static final String CONCESSION_TYPE_PROPERTY = "concessionType";
	public static final String STUDENT_PROPERTY = "student";

    /**
     * Lists the attribute names first and the relationship names after them, in declaration order,
     * because a LinkedHashSet keeps insertion order.
     */
    public static final Set<String> _PropertyKeys;

	static {
		Set<String> propertyKeys = new LinkedHashSet<String>();	
		propertyKeys.add(AUTHORISATION_EXPIRES_ON_PROPERTY);
		propertyKeys.add(AUTHORISED_ON_PROPERTY);
		propertyKeys.add(CONCESSION_NUMBER_PROPERTY);
		propertyKeys.add(CREATED_ON_PROPERTY);
		propertyKeys.add(EXPIRES_ON_PROPERTY);
		propertyKeys.add(ID_PROPERTY);
		propertyKeys.add(MODIFIED_ON_PROPERTY);
		propertyKeys.add(WILLOW_ID_PROPERTY);
		propertyKeys.add(AUTHORISED_BY_PROPERTY);
		propertyKeys.add(CONCESSION_TYPE_PROPERTY);
		propertyKeys.add(STUDENT_PROPERTY);

        // The unmodifiable wrapper lets getEntityPropertyKeys hand out this one shared set without
        // callers being able to change it.
        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }	

    protected Date authorisationExpiresOn;
    protected Date authorisedOn;
    protected String concessionNumber;
    protected Date createdOn;
    protected Date expiresOn;
    protected Long id;
    protected Date modifiedOn;
    protected Long willowId;


    /**
     * Relationship targets are reached through these holders' getValue and setValue, with no null
     * check on the holder, so each holder must exist before any relationship getter or setter
     * runs.
     */
    protected ValueHolder authorisedBy;
    protected ValueHolder concessionType;
    protected ValueHolder student;
    

	/**
	 * The false flag marks a plain attribute; the relationship getters below pass true instead.
	 * With no context attached, the field is read directly.
	 */
	public Date getAuthorisationExpiresOn() {
		if (objectContext != null) {
        	objectContext.prepareForAccess(this, "authorisationExpiresOn", false);
        }
        return this.authorisationExpiresOn;
	}
	/**
	 * Access is prepared before the old value is read, so the value reported to the context is the
	 * object's loaded state.
	 */
	public void setAuthorisationExpiresOn(Date authorisationExpiresOn) {
		if (objectContext != null) {
        	objectContext.prepareForAccess(this, "authorisationExpiresOn", false);
        }
        Object oldValue = this.authorisationExpiresOn;
        this.authorisationExpiresOn = authorisationExpiresOn;
        if (objectContext != null) {
        	// Reporting old and new values is how the context learns of the change; assigning the
        	// field alone would leave the change unrecorded.
        	objectContext.propertyChanged(this, "authorisationExpiresOn", oldValue, authorisationExpiresOn);
        }
	}
	    
	public Date getAuthorisedOn() {
		if (objectContext != null) {
        	objectContext.prepareForAccess(this, "authorisedOn", false);
        }
        return this.authorisedOn;
	}
	public void setAuthorisedOn(Date authorisedOn) {
		if (objectContext != null) {
        	objectContext.prepareForAccess(this, "authorisedOn", false);
        }
        Object oldValue = this.authorisedOn;
        this.authorisedOn = authorisedOn;
        if (objectContext != null) {
        	objectContext.propertyChanged(this, "authorisedOn", oldValue, authorisedOn);
        }
	}
	    
	public String getConcessionNumber() {
		if (objectContext != null) {
        	objectContext.prepareForAccess(this, "concessionNumber", false);
        }
        return this.concessionNumber;
	}
	public void setConcessionNumber(String concessionNumber) {
		if (objectContext != null) {
        	objectContext.prepareForAccess(this, "concessionNumber", false);
        }
        Object oldValue = this.concessionNumber;
        this.concessionNumber = concessionNumber;
        if (objectContext != null) {
        	objectContext.propertyChanged(this, "concessionNumber", oldValue, concessionNumber);
        }
	}
	    
	public Date getCreatedOn() {
		if (objectContext != null) {
        	objectContext.prepareForAccess(this, "createdOn", false);
        }
        return this.createdOn;
	}
	public void setCreatedOn(Date createdOn) {
		if (objectContext != null) {
        	objectContext.prepareForAccess(this, "createdOn", false);
        }
        Object oldValue = this.createdOn;
        this.createdOn = createdOn;
        if (objectContext != null) {
        	objectContext.propertyChanged(this, "createdOn", oldValue, createdOn);
        }
	}
	    
	public Date getExpiresOn() {
		if (objectContext != null) {
        	objectContext.prepareForAccess(this, "expiresOn", false);
        }
        return this.expiresOn;
	}
	public void setExpiresOn(Date expiresOn) {
		if (objectContext != null) {
        	objectContext.prepareForAccess(this, "expiresOn", false);
        }
        Object oldValue = this.expiresOn;
        this.expiresOn = expiresOn;
        if (objectContext != null) {
        	objectContext.propertyChanged(this, "expiresOn", oldValue, expiresOn);
        }
	}
	    
	/**
	 * The id and willowId values are stored and tracked exactly like the date and string
	 * attributes, with no extra checks.
	 */
	public Long getId() {
		if (objectContext != null) {
        	objectContext.prepareForAccess(this, "id", false);
        }
        return this.id;
	}
	public void setId(Long id) {
		if (objectContext != null) {
        	objectContext.prepareForAccess(this, "id", false);
        }
        Object oldValue = this.id;
        this.id = id;
        if (objectContext != null) {
        	objectContext.propertyChanged(this, "id", oldValue, id);
        }
	}
	    
	public Date getModifiedOn() {
		if (objectContext != null) {
        	objectContext.prepareForAccess(this, "modifiedOn", false);
        }
        return this.modifiedOn;
	}
	public void setModifiedOn(Date modifiedOn) {
		if (objectContext != null) {
        	objectContext.prepareForAccess(this, "modifiedOn", false);
        }
        Object oldValue = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if (objectContext != null) {
        	objectContext.propertyChanged(this, "modifiedOn", oldValue, modifiedOn);
        }
	}
	    
	public Long getWillowId() {
		if (objectContext != null) {
        	objectContext.prepareForAccess(this, "willowId", false);
        }
        return this.willowId;
	}
	public void setWillowId(Long willowId) {
		if (objectContext != null) {
        	objectContext.prepareForAccess(this, "willowId", false);
        }
        Object oldValue = this.willowId;
        this.willowId = willowId;
        if (objectContext != null) {
        	objectContext.propertyChanged(this, "willowId", oldValue, willowId);
        }
	}
	    
				
	/**
	 * Returns the entity instance of type ish.oncourse.cayenne.Contact
	 */
	public Contact getAuthorisedBy() {
	    // Passing true lets the context resolve the relationship before the holder is read.
	    if (this.objectContext != null) {
	        this.objectContext.prepareForAccess(this, "authorisedBy", true);
	    }
		// Returns null when no Contact is linked.
		return (Contact) authorisedBy.getValue();
	}
		
	/**
	 * Sets the entity to be ish.oncourse.cayenne.Contact.
	 */
	public void setAuthorisedBy(Contact authorisedBy) {
	    // Without a context, all checks and the translation are skipped and the argument is stored
	    // in the holder as given.
	    if (this.objectContext != null) {
	        if (authorisedBy != null) {
	            
	            // A target already marked for deletion is rejected with IllegalArgumentException.
	            if (authorisedBy.getPersistenceState() == PersistenceState.DELETED) {
	                throw new IllegalArgumentException("Cannot setup a relationship from " + this + 
	                        " to a deleted record: " + authorisedBy);
	            }
	            
	            // A committed target from another context is allowed and is translated below by
	            // its ObjectId. A NEW target from another context has no stored row to translate
	            // from, so it is rejected.
	            if (!this.getObjectContext().equals(authorisedBy.getObjectContext()) && 
	                authorisedBy.getPersistenceState() == PersistenceState.NEW) {
	    
	                throw new IllegalArgumentException(
	                    "Cannot setup a relationship between two new objects in different contexts: " + 
	                    this + 
	                    " and " + 
	                    authorisedBy);
	            }
	            
	            // translate registered object to the local copy
	            authorisedBy = (Contact) this.getObjectContext().localObject(authorisedBy.getObjectId(), null);
	        }

	        // Runs after the target has been translated, so the holder only receives the local
	        // instance.
	        this.objectContext.prepareForAccess(this, "authorisedBy", true);
	    }
	    
		// Passing null clears the relationship.
		this.authorisedBy.setValue(authorisedBy);
	}	    
				
	/**
	 * Returns the entity instance of type ish.oncourse.cayenne.ConcessionType
	 */
	public ConcessionType getConcessionType() {
	    // Same flow as getAuthorisedBy, applied to the concession type.
	    if (this.objectContext != null) {
	        this.objectContext.prepareForAccess(this, "concessionType", true);
	    }
		return (ConcessionType) concessionType.getValue();
	}
		
	/**
	 * Sets the entity to be ish.oncourse.cayenne.ConcessionType.
	 */
	public void setConcessionType(ConcessionType concessionType) {
	    // Follows the same rules as setAuthorisedBy: deleted targets and NEW targets from another
	    // context are rejected, and other targets are replaced by this context's copy.
	    if (this.objectContext != null) {
	        if (concessionType != null) {
	            
	            if (concessionType.getPersistenceState() == PersistenceState.DELETED) {
	                throw new IllegalArgumentException("Cannot setup a relationship from " + this + 
	                        " to a deleted record: " + concessionType);
	            }
	            
	            if (!this.getObjectContext().equals(concessionType.getObjectContext()) && 
	                concessionType.getPersistenceState() == PersistenceState.NEW) {
	    
	                throw new IllegalArgumentException(
	                    "Cannot setup a relationship between two new objects in different contexts: " + 
	                    this + 
	                    " and " + 
	                    concessionType);
	            }
	            
	            // translate registered object to the local copy
	            concessionType = (ConcessionType) this.getObjectContext().localObject(concessionType.getObjectId(), null);
	        }

	        this.objectContext.prepareForAccess(this, "concessionType", true);
	    }
	    
		this.concessionType.setValue(concessionType);
	}	    
				
	/**
	 * Returns the entity instance of type ish.oncourse.cayenne.Student
	 */
	public Student getStudent() {
	    // Same flow as getAuthorisedBy, applied to the student.
	    if (this.objectContext != null) {
	        this.objectContext.prepareForAccess(this, "student", true);
	    }
		return (Student) student.getValue();
	}
		
	/**
	 * Sets the entity to be ish.oncourse.cayenne.Student.
	 */
	public void setStudent(Student student) {
	    // Follows the same checks and translation as setAuthorisedBy, applied to the student link.
	    if (this.objectContext != null) {
	        if (student != null) {
	            
	            if (student.getPersistenceState() == PersistenceState.DELETED) {
	                throw new IllegalArgumentException("Cannot setup a relationship from " + this + 
	                        " to a deleted record: " + student);
	            }
	            
	            if (!this.getObjectContext().equals(student.getObjectContext()) && 
	                student.getPersistenceState() == PersistenceState.NEW) {
	    
	                throw new IllegalArgumentException(
	                    "Cannot setup a relationship between two new objects in different contexts: " + 
	                    this + 
	                    " and " + 
	                    student);
	            }
	            
	            // translate registered object to the local copy
	            student = (Student) this.getObjectContext().localObject(student.getObjectId(), null);
	        }

	        this.objectContext.prepareForAccess(this, "student", true);
	    }
	    
		this.student.setValue(student);
	}	    
	
	/**
	 * Returns the shared unmodifiable set, not a copy.
	 */
	public static Set<String> getEntityPropertyKeys() {
	    return _PropertyKeys;
	}
	
	/**
	 * Relationship keys report their entity class, for example "student" gives Student.class. Any
	 * key not matched here, including null, is answered by PersistentObject.
	 */
	public static Class<?> getDataTypeForKey(String key) {
        if ("authorisationExpiresOn".equals(key)) {
            return Date.class;
        }
        if ("authorisedOn".equals(key)) {
            return Date.class;
        }
        if ("concessionNumber".equals(key)) {
            return String.class;
        }
        if ("createdOn".equals(key)) {
            return Date.class;
        }
        if ("expiresOn".equals(key)) {
            return Date.class;
        }
        if ("id".equals(key)) {
            return Long.class;
        }
        if ("modifiedOn".equals(key)) {
            return Date.class;
        }
        if ("willowId".equals(key)) {
            return Long.class;
        }
		if ("authorisedBy".equals(key)) {
			return Contact.class;
		}
		if ("concessionType".equals(key)) {
			return ConcessionType.class;
		}
		if ("student".equals(key)) {
			return Student.class;
		}

        return PersistentObject.getDataTypeForKey(key);
    }
	
	/**
	 * Skips the setter when the new value equals the current one, so no change is reported to the
	 * context. For example, two Date objects with the same millisecond value compare as 0 and the
	 * call returns early. Values that are not BigDecimal, Integer, String or Date, such as a Long
	 * id or an entity, are not compared and always reach their setter.
	 */
	public void setValueForKey(String key, Object value) {
	    if (key == null) {
	        return;
	    } else if (value != null && getValueForKey(key) != null) {
	        // The current value is cast to the new value's type, so both values must be of the
	        // same class for this comparison.
	        if (value instanceof BigDecimal) {
	            if (((BigDecimal)value).compareTo((BigDecimal)getValueForKey(key)) == 0)
	                return;
	        } else if (value instanceof Integer) {
	        	if (((Integer)value).compareTo((Integer)getValueForKey(key)) == 0)
	        		return;
	        } else if (value instanceof String) {
	        	if (((String)value).equals(getValueForKey(key)))
	        		return;
	        } else if (value instanceof Date) {
	        	if (((Date)value).compareTo((Date)getValueForKey(key)) == 0)
	        		return;
	        }
	    } else if (value == null && getValueForKey(key) == null) {
	        return;
	    }
		if ("authorisationExpiresOn".equals(key)) {
			setAuthorisationExpiresOn((Date)value);
			return;
		}
		if ("authorisedOn".equals(key)) {
			setAuthorisedOn((Date)value);
			return;
		}
		if ("concessionNumber".equals(key)) {
			setConcessionNumber((String)value);
			return;
		}
		if ("createdOn".equals(key)) {
			setCreatedOn((Date)value);
			return;
		}
		if ("expiresOn".equals(key)) {
			setExpiresOn((Date)value);
			return;
		}
		if ("id".equals(key)) {
			setId((Long)value);
			return;
		}
		if ("modifiedOn".equals(key)) {
			setModifiedOn((Date)value);
			return;
		}
		if ("willowId".equals(key)) {
			setWillowId((Long)value);
			return;
		}
		if ("authorisedBy".equals(key)) {
			setAuthorisedBy((Contact)value);
			return;
		}
		if ("concessionType".equals(key)) {
			setConcessionType((ConcessionType)value);
			return;
		}
		if ("student".equals(key)) {
			setStudent((Student)value);
			return;
		}

		// Keys not handled above are passed to PersistentObject.
		super.setValueForKey(key, value);
	}
	
	/**
	 * Dispatches by exact, case-sensitive name to the getters above; anything else is looked up by
	 * PersistentObject.
	 */
	public Object getValueForKey(String key) {
		if ("authorisationExpiresOn".equals(key)) {
			return getAuthorisationExpiresOn();
		}
		if ("authorisedOn".equals(key)) {
			return getAuthorisedOn();
		}
		if ("concessionNumber".equals(key)) {
			return getConcessionNumber();
		}
		if ("createdOn".equals(key)) {
			return getCreatedOn();
		}
		if ("expiresOn".equals(key)) {
			return getExpiresOn();
		}
		if ("id".equals(key)) {
			return getId();
		}
		if ("modifiedOn".equals(key)) {
			return getModifiedOn();
		}
		if ("willowId".equals(key)) {
			return getWillowId();
		}
		if ("authorisedBy".equals(key)) {
			return getAuthorisedBy();
		}
		if ("concessionType".equals(key)) {
			return getConcessionType();
		}
		if ("student".equals(key)) {
			return getStudent();
		}

        return super.getValueForKey(key);
    }
	
    /**
     * Treats the key's current value as a List and adds aValue only when no element is equal to
     * it. When the list is null, the add goes straight to PersistentObject.
     */
    public void addValueForKey(String aKey, Object aValue) {
    	if (aKey == null) {
    		return;
    	}

    	List list = (List) getValueForKey(aKey);
		if (list != null) {
    		for (int i = 0; i < list.size(); i++) {
    			// Equality is checked with equals on the stored element, so the order of objects
    			// in the list does not affect the result.
    			if (list.get(i).equals(aValue)) {
    				return ;
    			}
    		}
    	}
	    super.addValueForKey(aKey, aValue);
	}
	
	/**
	 * A null key is ignored; every other key is passed to PersistentObject unchanged.
	 */
	public void removeValueForKey(String aKey, Object aValue) {
		if (aKey == null) {
			return;
		}
		
		super.removeValueForKey(aKey, aValue);
	}

	/**
	 * A concession number of 33 characters adds a failure; 32 characters or a null value passes.
	 * Adding the failure does not stop the check, so the inherited validation still runs and all
	 * failures are collected into the same result.
	 */
	public void validateForSave(ValidationResult result) {
		if ((this.getConcessionNumber() != null) && (this.getConcessionNumber().length() > 32)) {
			result.addFailure(ValidationFailure
		 			.validationFailure(this, "concessionNumber", "The maximum width for this field is 32."));
		}
		super.validateForSave(result);
	}
}
