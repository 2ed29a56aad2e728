/*
 * Holds a tag link record with dates, Long identifiers and an Integer entity identifier, plus a
 * to-one tag relationship, all stored in fields of this base class. Each typed getter asks the
 * object context to prepare the property before reading. Each scalar setter reports the old and
 * new value to the context after writing, so the context can track the change. The string-keyed
 * methods map each key name to its typed accessor and hand unknown keys to PersistentObject, and
 * setValueForKey first drops some writes that would not change the value.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _TagRelation extends PersistentObject implements KeyCoding {
	private static final long serialVersionUID = 1L; 

    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String ENTITY_ANGEL_ID_PROPERTY = "entityAngelId";
    public static final String ENTITY_IDENTIFIER_PROPERTY = "entityIdentifier";
    public static final String ID_PROPERTY = "id";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String WILLOW_ID_PROPERTY = "willowId";
    public static final String TAG_PROPERTY = "tag";

    public static final Set<String> _PropertyKeys;
    static {
        // The LinkedHashSet keeps the keys in declaration order; the set is wrapped read-only and
        // getEntityPropertyKeys returns this one shared instance.
        Set<String> propertyKeys = new LinkedHashSet<String>();
        propertyKeys.add(CREATED_ON_PROPERTY);
        propertyKeys.add(ENTITY_ANGEL_ID_PROPERTY);
        propertyKeys.add(ENTITY_IDENTIFIER_PROPERTY);
        propertyKeys.add(ID_PROPERTY);
        propertyKeys.add(MODIFIED_ON_PROPERTY);
        propertyKeys.add(WILLOW_ID_PROPERTY);
        propertyKeys.add(TAG_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }

    protected java.util.Date createdOn;
    protected java.lang.Long entityAngelId;
    protected java.lang.Integer entityIdentifier;
    protected java.lang.Long id;
    protected java.util.Date modifiedOn;
    protected java.lang.Long willowId;
    /**
     * Only the relationship uses a ValueHolder, so the context can resolve it lazily; the scalars
     * are plain fields.
     */
    protected ValueHolder tag;

	public java.util.Date getCreatedOn() {
		if (objectContext != null) {
			// false marks a plain attribute; the tag accessors pass true for the relationship.
			objectContext.prepareForAccess(this, "createdOn", false);
		}
		return this.createdOn;
	}
	
	public void setCreatedOn(java.util.Date createdOn) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, "createdOn", false);
		}
		// The old value is captured before the overwrite so propertyChanged gets both; it is
		// called whenever a context is attached, even if old and new are equal.
		Object oldValue = this.createdOn;
		this.createdOn = createdOn;
		if (objectContext != null) {
			objectContext.propertyChanged(this, "createdOn", oldValue, createdOn);
		}
	}	
	public java.lang.Long getEntityAngelId() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, "entityAngelId", false);
		}
		return this.entityAngelId;
	}
	
	public void setEntityAngelId(java.lang.Long entityAngelId) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, "entityAngelId", false);
		}
		Object oldValue = this.entityAngelId;
		this.entityAngelId = entityAngelId;
		if (objectContext != null) {
			objectContext.propertyChanged(this, "entityAngelId", oldValue, entityAngelId);
		}
	}	
	public java.lang.Integer getEntityIdentifier() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, "entityIdentifier", false);
		}
		return this.entityIdentifier;
	}
	
	public void setEntityIdentifier(java.lang.Integer entityIdentifier) {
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
				// A deleted tag is refused first, then a NEW tag from a different context, each
				// with IllegalArgumentException; a null tag skips both checks and clears the
				// relationship.
				if (tag.getPersistenceState() == org.apache.cayenne.PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from "
							+ this + " to a deleted record: " + tag);
				} else
				
				if (!getObjectContext().equals(tag.getObjectContext())
						&& tag.getPersistenceState() == org.apache.cayenne.PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: "
							+ this + " and " + tag);
				} else {
					// Any other tag is replaced by the instance registered under its object id in
					// this object's context, so the holder never stores an object from another
					// context.
					tag = (ish.oncourse.cayenne.Tag)getObjectContext().localObject(tag.getObjectId(), null);
				}
			}
			objectContext.prepareForAccess(this, "tag", true);
		}
		// With no context the tag is stored as given, without the checks.
		this.tag.setValue(tag);
	}	
	
	public static Set<String> getEntityPropertyKeys() {	
		return _PropertyKeys;
	}

	/**
	 * Checks each own key in turn and returns its Java type, e.g. "entityIdentifier" gives
	 * Integer.class; any other key, null included, is looked up in PersistentObject.
	 */
	public static Class<?> getDataTypeForKey(String key) {
		if ("createdOn".equals(key)) {
    		return java.util.Date.class;
		}
		if ("entityAngelId".equals(key)) {
    		return java.lang.Long.class;
		}
		if ("entityIdentifier".equals(key)) {
    		return java.lang.Integer.class;
		}
		if ("id".equals(key)) {
    		return java.lang.Long.class;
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
        // Returns without calling a setter when the new value matches the current one: with
        // entityIdentifier at 5, setting Integer 5 stops here. Only BigDecimal, Integer, String
        // and Date are compared, so Long keys and the tag go on to their setters even when equal;
        // with id at 7, setting 7 still calls setId and propertyChanged.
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
        
    	// Each key casts val to the type its setter takes, so a value of another class throws
    	// ClassCastException here.
    	if ("createdOn".equals(key)) {
        	setCreatedOn((java.util.Date)val);
            return;
        }
    	if ("entityAngelId".equals(key)) {
        	setEntityAngelId((java.lang.Long)val);
            return;
        }
    	if ("entityIdentifier".equals(key)) {
        	setEntityIdentifier((java.lang.Integer)val);
            return;
        }
    	if ("id".equals(key)) {
        	setId((java.lang.Long)val);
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
        super.setValueForKey(key, val);
    }
	
    /**
     * Return the value of an attribute.
    */
    public Object getValueForKey(String key) {
    	// Reads go through the typed getters, so a keyed read triggers the same prepareForAccess
    	// as a direct call.
    	if ("createdOn".equals(key)) {
        	return getCreatedOn();
        }
    	if ("entityAngelId".equals(key)) {
        	return getEntityAngelId();
        }
    	if ("entityIdentifier".equals(key)) {
        	return getEntityIdentifier();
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
        // Compares each element of the current collection with equals and returns on a match, so
        // no duplicate is added; a null collection skips the check.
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
    	// A null key is ignored here rather than passed on to PersistentObject.
    	if (aKey == null) {
    		return;
    	}
    	super.removeValueForKey(aKey, anObj);
    }
	
	public void validateForSave(final ValidationResult validationResult) {
		super.validateForSave(validationResult);
	}
	
}
