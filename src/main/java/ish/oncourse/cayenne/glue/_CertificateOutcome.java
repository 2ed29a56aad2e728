/*
 * Stores a link between a certificate and an outcome as a persistent record, together with
 * creation and modification dates, an id and a willowId. Each of these can be read and written
 * through a typed accessor or through a string key. Plain attributes live in fields and report
 * each change to the object context. The two relationships live in value holders, and the targets
 * are checked and moved into this object's context before they are stored. setValueForKey drops
 * writes that would leave a value unchanged and then dispatches on the key name. getValueForKey,
 * getDataTypeForKey and the key set use the same six names, and unknown keys go to
 * PersistentObject.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Certificate;
import ish.oncourse.cayenne.Outcome;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _CertificateOutcome extends PersistentObject implements KeyCoding {
	private static final long serialVersionUID = 1L; 

    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String ID_PROPERTY = "id";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String WILLOW_ID_PROPERTY = "willowId";
    public static final String CERTIFICATE_PROPERTY = "certificate";
    public static final String OUTCOME_PROPERTY = "outcome";

    /** Immutable set of accessible property names. */
    public static final Set<String> _PropertyKeys;
    static {
        // Only the six names declared here are added, in declaration order, and the set is wrapped
        // read-only before it is published.
        Set<String> s = new LinkedHashSet<String>();

        s.add(CREATED_ON_PROPERTY );
        s.add(ID_PROPERTY );
        s.add(MODIFIED_ON_PROPERTY );
        s.add(WILLOW_ID_PROPERTY );
        s.add(CERTIFICATE_PROPERTY );
        s.add(OUTCOME_PROPERTY );
        _PropertyKeys = Collections.unmodifiableSet(s);
    }

	/**
	 * Attribute values are kept in plain fields, while the related objects are kept in ValueHolder
	 * fields that are read and written only through getValue and setValue.
	 */
	protected Date createdOn;
	protected Long id;
	protected Date modifiedOn;
	protected Long willowId;
	
	protected ValueHolder certificate;
	protected ValueHolder outcome;
	

	
	public Date getCreatedOn() { 
            if (objectContext != null) {
                // The false flag marks an attribute read, in contrast with the true flag used for
                // the two relationships below.
                objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
            }
            return createdOn;
	}
	
	public void setCreatedOn(Date createdOn)   {
            if (objectContext != null) {
                objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
            }
            // The old value is captured before the assignment so that propertyChanged can report
            // both the old and the new value; every attribute setter below follows this pattern.
            Object oldValue = this.createdOn;
            this.createdOn = createdOn;
            if (objectContext != null) {
                // Without a context the field changes and no change is recorded anywhere.
                objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, createdOn);
            }
	}
		
	public Long getId() { 
            if (objectContext != null) {
                objectContext.prepareForAccess(this, ID_PROPERTY, false);
            }
            return id;
	}
	
	public void setId(Long id)   {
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
	
	public void setModifiedOn(Date modifiedOn)   {
            if (objectContext != null) {
                objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
            }
            Object oldValue = this.modifiedOn;
            this.modifiedOn = modifiedOn;
            if (objectContext != null) {
                objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, modifiedOn);
            }
	}
		
	public Long getWillowId() { 
            if (objectContext != null) {
                objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
            }
            return willowId;
	}
	
	public void setWillowId(Long willowId)   {
            if (objectContext != null) {
                objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
            }
            Object oldValue = this.willowId;
            this.willowId = willowId;
            if (objectContext != null) {
                objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldValue, willowId);
            }
	}
		
	public Certificate getCertificate()  {
            if (objectContext != null) {
                objectContext.prepareForAccess(this,CERTIFICATE_PROPERTY,true);
            }
            // The cast relies on the holder holding only a Certificate, which is the case while
            // writes go through setCertificate or the certificate key.
            return (Certificate)certificate.getValue();
        }
	
	public void setCertificate(Certificate certificate)   {
            if (objectContext != null) {
                if (certificate != null) {
                    // Linking to a deleted certificate fails at once with
                    // IllegalArgumentException, before anything is stored.
                    if(certificate.getPersistenceState() == PersistenceState.DELETED) {
                        throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + certificate);
                    }
                    // Only a different context combined with the NEW state is refused. A
                    // certificate from another context in any other non-deleted state passes and
                    // is replaced below by this context's instance.
                    if (!this.getObjectContext().equals(certificate.getObjectContext())
                                    && certificate.getPersistenceState() == PersistenceState.NEW) {
                            throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + certificate);
                    }
                    // localObject returns the object with the same id in this object's context, so
                    // the holder never points into another context.
                    certificate = (Certificate)this.getObjectContext().localObject(certificate.getObjectId(), null);
                }
                objectContext.prepareForAccess(this,CERTIFICATE_PROPERTY,true);
            }
            this.certificate.setValue(certificate);
	}
	
	public Outcome getOutcome()  {
            if (objectContext != null) {
                objectContext.prepareForAccess(this,OUTCOME_PROPERTY,true);
            }
            return (Outcome)outcome.getValue();
        }
	
	public void setOutcome(Outcome outcome)   {
            if (objectContext != null) {
                if (outcome != null) {
                    if(outcome.getPersistenceState() == PersistenceState.DELETED) {
                        throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + outcome);
                    }
                    if (!this.getObjectContext().equals(outcome.getObjectContext())
                                    && outcome.getPersistenceState() == PersistenceState.NEW) {
                            throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + outcome);
                    }
                    // This is the same move into this object's context as for the certificate,
                    // applied to the outcome.
                    outcome = (Outcome)this.getObjectContext().localObject(outcome.getObjectId(), null);
                }
                objectContext.prepareForAccess(this,OUTCOME_PROPERTY,true);
            }
            this.outcome.setValue(outcome);
	}
	
	
	/** Returns an immutable set containing the property names. */
    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }
    
    /** Returns data type for the property with the given name. */
    public static Class<?> getDataTypeForKey(String propertyName) {
		// Each name maps to the Java type of its accessor; any other name, null included, is
		// looked up by PersistentObject.
		if(CREATED_ON_PROPERTY.equals(propertyName)) {
			return Date.class;
		}
		if(ID_PROPERTY.equals(propertyName)) {
			return Long.class;
		}
		if(MODIFIED_ON_PROPERTY.equals(propertyName)) {
			return Date.class;
		}
		if(WILLOW_ID_PROPERTY.equals(propertyName)) {
			return Long.class;
		}
		if(CERTIFICATE_PROPERTY.equals(propertyName)) {
			return Certificate.class;
		}
		if(OUTCOME_PROPERTY.equals(propertyName)) {
			return Outcome.class;
		}
		return PersistentObject.getDataTypeForKey(propertyName);
    }
    
    
    public void setValueForKey(String key, Object val) {
        if(key == null) {
            return;
        }
		// Only BigDecimal, Integer, String and Date values are compared. Because id and willowId
		// are Long, setting willowId to 42 when it already holds 42 still reaches setWillowId and
		// reports a change. Date.compareTo compares millisecond times, so a different Date object
		// for the same instant counts as equal and the write is skipped.
		if(val != null && (getValueForKey(key) != null )) {
			if(val instanceof java.math.BigDecimal) {
				if(((java.math.BigDecimal)val).compareTo((java.math.BigDecimal)getValueForKey(key)) == 0) {
					return;
				}
			} else if(val instanceof java.lang.Integer) {
				if(((java.lang.Integer)val).compareTo((java.lang.Integer)getValueForKey(key)) == 0) {
					return;
				}
			} else if(val instanceof String) {
				if(((String)val).equals(getValueForKey(key))) {
					return;
				}
			} else if(val instanceof java.util.Date) {
				if(((java.util.Date)val).compareTo((java.util.Date)getValueForKey(key)) == 0) {
					return;
				}
			}
		} else if(val == null && (getValueForKey(key) == null )) {
			return;
		}
		// A value of the wrong type for its key fails here with ClassCastException before any
		// field changes.
		if(CREATED_ON_PROPERTY.equals(key)) {
			setCreatedOn((Date)val);
        	return;		
		}
		if(ID_PROPERTY.equals(key)) {
			setId((Long)val);
        	return;		
		}
		if(MODIFIED_ON_PROPERTY.equals(key)) {
			setModifiedOn((Date)val);
        	return;		
		}
		if(WILLOW_ID_PROPERTY.equals(key)) {
			setWillowId((Long)val);
        	return;		
		}
		if(CERTIFICATE_PROPERTY.equals(key)) {
			setCertificate((Certificate)val);
        	return;		
		}
		if(OUTCOME_PROPERTY.equals(key)) {
			setOutcome((Outcome)val);
        	return;		
		}
		// Keys not named above are passed to PersistentObject.
		super.setValueForKey(key, val);
	}
    
	
	public Object getValueForKey(String key)  {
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
		if(CERTIFICATE_PROPERTY.equals(key)) {
			return getCertificate();
		}
		if(OUTCOME_PROPERTY.equals(key)) {
			return getOutcome();
		}
		return super.getValueForKey(key);
    }
	
	/**
     * to-many relationship adder
     * @param aKey the relation ship name
     * @param aValue the entity to add to relationship
     */
     public void addValueForKey(String aKey, Object aValue) {
        if(aKey == null) {
            return;
        }
        	// The duplicate check expects the key's value to be a List or null. If an element
        	// equal to aValue is already present, the call ends without adding.
        	List set = (List)getValueForKey(aKey);
		if(set != null) {
			for(int i = 0; i < set.size(); i++) {
				if(set.get(i).equals(aValue)) {
					return;
				}
			}
		}
		super.addValueForKey(aKey, aValue);
    }
    
     /**
      * to-many relationship remover
      * @param aKey the relation ship name
      * @param aValue the entity to remove to relationship
      */
     public void removeValueForKey(String aKey, Object aValue) {
        if(aKey == null) {
            return;
        }
		super.removeValueForKey(aKey, aValue);
    }

    public void validateForSave(ValidationResult validationResult) {
        // No checks beyond those of PersistentObject are added.
        super.validateForSave(validationResult);
    }
}
