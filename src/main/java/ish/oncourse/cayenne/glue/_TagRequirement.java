/*
 * Holds a tag requirement record: dates, Long identifiers, an entity identifier typed as
 * TaggableClasses, two Boolean flags and a to-one tag relationship. Typed getters prepare each
 * property through the object context before reading. Scalar setters report old and new values to
 * the context after writing. The tag setter also checks the tag and moves it into this object's
 * context. The string-keyed methods dispatch by key name to these accessors and pass unknown keys
 * to PersistentObject, and setValueForKey first skips some writes that leave the value unchanged.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _TagRequirement extends PersistentObject implements KeyCoding {
	private static final long serialVersionUID = 1L; 

    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String ENTITY_IDENTIFIER_PROPERTY = "entityIdentifier";
    public static final String ID_PROPERTY = "id";
    public static final String IS_REQUIRED_PROPERTY = "isRequired";
    public static final String MANY_TERMS_ALLOWED_PROPERTY = "manyTermsAllowed";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String WILLOW_ID_PROPERTY = "willowId";
    public static final String TAG_PROPERTY = "tag";

    public static final Set<String> _PropertyKeys;
    static {
        // Kept in declaration order by the LinkedHashSet and exposed read-only, since
        // getEntityPropertyKeys hands out this shared instance.
        Set<String> propertyKeys = new LinkedHashSet<String>();
        propertyKeys.add(CREATED_ON_PROPERTY);
        propertyKeys.add(ENTITY_IDENTIFIER_PROPERTY);
        propertyKeys.add(ID_PROPERTY);
        propertyKeys.add(IS_REQUIRED_PROPERTY);
        propertyKeys.add(MANY_TERMS_ALLOWED_PROPERTY);
        propertyKeys.add(MODIFIED_ON_PROPERTY);
        propertyKeys.add(WILLOW_ID_PROPERTY);
        propertyKeys.add(TAG_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }

    protected java.util.Date createdOn;
    /**
     * Unlike an Integer identifier field, this holds a TaggableClasses value, so it is never
     * caught by the equality checks in setValueForKey.
     */
    protected ish.oncourse.cayenne.TaggableClasses entityIdentifier;
    protected java.lang.Long id;
    protected java.lang.Boolean isRequired;
    protected java.lang.Boolean manyTermsAllowed;
    protected java.util.Date modifiedOn;
    protected java.lang.Long willowId;
    /**
     * The only ValueHolder field, letting the context fill the relationship lazily; the other
     * fields are plain values.
     */
    protected ValueHolder tag;

	public java.util.Date getCreatedOn() {
		if (objectContext != null) {
			// false marks an attribute access; the tag accessors pass true for a relationship.
			objectContext.prepareForAccess(this, "createdOn", false);
		}
		return this.createdOn;
	}
	
	public void setCreatedOn(java.util.Date createdOn) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, "createdOn", false);
		}
		// The previous value is saved before the write so propertyChanged receives both; it is
		// called whenever a context is attached, even when the values are equal.
		Object oldValue = this.createdOn;
		this.createdOn = createdOn;
		if (objectContext != null) {
			objectContext.propertyChanged(this, "createdOn", oldValue, createdOn);
		}
	}	
	public ish.oncourse.cayenne.TaggableClasses getEntityIdentifier() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, "entityIdentifier", false);
		}
		return this.entityIdentifier;
	}
	
	public void setEntityIdentifier(ish.oncourse.cayenne.TaggableClasses entityIdentifier) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, "entityIdentifier", false);
		}
		Object oldValue = this.entityIdentifier;
		this.entityIdentifier = entityIdentifier;
		if (objectContext != null) {
			objectContext.propertyChanged(this, "entityIdentifier", oldValue, entityIdentifier);
		}
	}	
	public java.lang.Long getId() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, "id", false);
		}
		return this.id;
	}
	
	public void setId(java.lang.Long id) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, "id", false);
		}
		Object oldValue = this.id;
		this.id = id;
		if (objectContext != null) {
			objectContext.propertyChanged(this, "id", oldValue, id);
		}
	}	
	public java.lang.Boolean getIsRequired() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, "isRequired", false);
		}
		return this.isRequired;
	}
	
	public void setIsRequired(java.lang.Boolean isRequired) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, "isRequired", false);
		}
		Object oldValue = this.isRequired;
		// A null flag is stored as null; nothing here turns it into false.
		this.isRequired = isRequired;
		if (objectContext != null) {
			objectContext.propertyChanged(this, "isRequired", oldValue, isRequired);
		}
	}	
	public java.lang.Boolean getManyTermsAllowed() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, "manyTermsAllowed", false);
		}
		return this.manyTermsAllowed;
	}
	
	public void setManyTermsAllowed(java.lang.Boolean manyTermsAllowed) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, "manyTermsAllowed", false);
		}
		Object oldValue = this.manyTermsAllowed;
		this.manyTermsAllowed = manyTermsAllowed;
		if (objectContext != null) {
			objectContext.propertyChanged(this, "manyTermsAllowed", oldValue, manyTermsAllowed);
		}
	}	
	public java.util.Date getModifiedOn() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, "modifiedOn", false);
		}
		return this.modifiedOn;
	}
	
	public void setModifiedOn(java.util.Date modifiedOn) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, "modifiedOn", false);
		}
		Object oldValue = this.modifiedOn;
		this.modifiedOn = modifiedOn;
		if (objectContext != null) {
			objectContext.propertyChanged(this, "modifiedOn", oldValue, modifiedOn);
		}
	}	
	public java.lang.Long getWillowId() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, "willowId", false);
		}
		return this.willowId;
	}
	
	public void setWillowId(java.lang.Long willowId) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, "willowId", false);
		}
		Object oldValue = this.willowId;
		this.willowId = willowId;
		if (objectContext != null) {
			objectContext.propertyChanged(this, "willowId", oldValue, willowId);
		}
	}	

	public ish.oncourse.cayenne.Tag getTag() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, "tag", true);
		}
		return (ish.oncourse.cayenne.Tag)tag.getValue();
	}
	
	public void setTag(ish.oncourse.cayenne.Tag tag) {
		if (objectContext != null) {
			if (tag != null) {
				// A deleted tag throws IllegalArgumentException before the context comparison
				// runs; a null tag skips both checks and clears the relationship.
				if (tag.getPersistenceState() == org.apache.cayenne.PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from "
							+ this + " to a deleted record: " + tag);
				} else
				
				if (!getObjectContext().equals(tag.getObjectContext())
						&& tag.getPersistenceState() == org.apache.cayenne.PersistenceState.NEW) {
					// Only a NEW tag from another context is refused; a committed tag from another
					// context is accepted and converted below.
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: "
							+ this + " and " + tag);
				} else {
					// Looks the tag up by object id in this object's context, so the stored
					// instance always belongs to that context.
					tag = (ish.oncourse.cayenne.Tag)getObjectContext().localObject(tag.getObjectId(), null);
				}
			}
			objectContext.prepareForAccess(this, "tag", true);
		}
		// Without a context the value is stored directly with no checks.
		this.tag.setValue(tag);
	}	
	
	public static Set<String> getEntityPropertyKeys() {	
		return _PropertyKeys;
	}

	/**
	 * Each own key returns its Java type, e.g. "isRequired" gives Boolean.class and
	 * "entityIdentifier" gives TaggableClasses.class; other keys go to PersistentObject.
	 */
	public static Class<?> getDataTypeForKey(String key) {
		if ("createdOn".equals(key)) {
    		return java.util.Date.class;
		}
		if ("entityIdentifier".equals(key)) {
    		return ish.oncourse.cayenne.TaggableClasses.class;
		}
		if ("id".equals(key)) {
    		return java.lang.Long.class;
		}
		if ("isRequired".equals(key)) {
    		return java.lang.Boolean.class;
		}
		if ("manyTermsAllowed".equals(key)) {
    		return java.lang.Boolean.class;
		}
		if ("modifiedOn".equals(key)) {
    		return java.util.Date.class;
		}
		if ("willowId".equals(key)) {
    		return java.lang.Long.class;
		}
		if ("tag".equals(key)) {
    		return ish.oncourse.cayenne.Tag.class;
		}
		return PersistentObject.getDataTypeForKey(key);
	}	

	/**
     * Set the value of an attribute.
     * This method is overwritten to automatically compare the old value
     * with the value to set using the compareTo method and don't set the value
     * and setup a dirty property on the object.
    */
    public void setValueForKey(String key, Object val) {
        if (key == null) {
            return;
        }
        // Stops before any setter when the value is unchanged, e.g. a Date equal in time to
        // createdOn. Only BigDecimal, Integer, String and Date are compared, so Booleans, Longs,
        // TaggableClasses and Tag always reach their setters. With isRequired at true, setting
        // true still calls setIsRequired and propertyChanged.
        if (val != null && getValueForKey(key) != null) {
            if (val instanceof java.math.BigDecimal) {
                if (((java.math.BigDecimal) val).compareTo((java.math.BigDecimal) this.getValueForKey(key)) == 0) return;
            } else
            if (val instanceof java.lang.Integer) {
                if (((java.lang.Integer) val).compareTo((java.lang.Integer) this.getValueForKey(key)) == 0) return;
            } else
            if (val instanceof java.lang.String) {
                if (((java.lang.String) val).equals(this.getValueForKey(key))) return;
            } else
            if (val instanceof java.util.Date) {
                if (((java.util.Date) val).compareTo((java.util.Date) this.getValueForKey(key)) == 0) return;
            }            
        } else		
        if (val == null && this.getValueForKey(key) == null) return;
        
    	// Each branch casts val to its setter's parameter type; a value of another class throws
    	// ClassCastException.
    	if ("createdOn".equals(key)) {
        	setCreatedOn((java.util.Date)val);
            return;
        }
    	if ("entityIdentifier".equals(key)) {
        	setEntityIdentifier((ish.oncourse.cayenne.TaggableClasses)val);
            return;
        }
    	if ("id".equals(key)) {
        	setId((java.lang.Long)val);
            return;
        }
    	if ("isRequired".equals(key)) {
        	setIsRequired((java.lang.Boolean)val);
            return;
        }
    	if ("manyTermsAllowed".equals(key)) {
        	setManyTermsAllowed((java.lang.Boolean)val);
            return;
        }
    	if ("modifiedOn".equals(key)) {
        	setModifiedOn((java.util.Date)val);
            return;
        }
    	if ("willowId".equals(key)) {
        	setWillowId((java.lang.Long)val);
            return;
        }
    	if ("tag".equals(key)) {
        	setTag((ish.oncourse.cayenne.Tag)val);
            return;
        }
        // Keys not listed above are left to PersistentObject.
        super.setValueForKey(key, val);
    }
	
    /**
     * Return the value of an attribute.
    */
    public Object getValueForKey(String key) {
    	// Delegates to the typed getters so keyed reads get the same context preparation; unknown
    	// keys fall back to PersistentObject.
    	if ("createdOn".equals(key)) {
        	return getCreatedOn();
        }
    	if ("entityIdentifier".equals(key)) {
        	return getEntityIdentifier();
        }
    	if ("id".equals(key)) {
        	return getId();
        }
    	if ("isRequired".equals(key)) {
        	return getIsRequired();
        }
    	if ("manyTermsAllowed".equals(key)) {
        	return getManyTermsAllowed();
        }
    	if ("modifiedOn".equals(key)) {
        	return getModifiedOn();
        }
    	if ("willowId".equals(key)) {
        	return getWillowId();
        }
    	if ("tag".equals(key)) {
        	return getTag();
        }
        return super.getValueForKey(key);
    }
	
	/**
     * Add the value of an attribute to a toMany relationship.
     * This method is overwritten to not occur duplicates.
    */
    public void addValueForKey(String aKey, Object newObj) {
        if (aKey == null) {
            return;
        }
        // Walks the current collection and returns on the first element equal to newObj, so the
        // same object is not added twice; a null collection goes straight to the superclass.
        List allTo = (List)getValueForKey(aKey);
        if (allTo != null) {
            for (int i = 0; i < allTo.size(); i++) {
                if (allTo.get(i).equals(newObj)) {
                    return;
                }
            }
        }
        super.addValueForKey(aKey, newObj);
    }

	/**
	* Remove the value of an attribute from a toMany relationship.
	*/
    public void removeValueForKey(String aKey, Object anObj) {
    	// A null key returns quietly; every other key is removed by PersistentObject.
    	if (aKey == null) {
    		return;
    	}
    	super.removeValueForKey(aKey, anObj);
    }
	
	/**
	 * Adds no checks of its own; validation is left to PersistentObject.
	 */
	public void validateForSave(final ValidationResult validationResult) {
		super.validateForSave(validationResult);
	}
	
}
