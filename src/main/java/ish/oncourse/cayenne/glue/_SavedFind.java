/*
 * Stores a named saved search: an expression string with its table name, creation and modification
 * dates, and a to-one SystemUser link. Each attribute getter and setter reports the access to the
 * object context, and each setter also reports the old and new values, whenever the object belongs
 * to a context. The setSystemUser method checks the user and moves it into this context before
 * storing it. The key-based accessors map the six property names onto the typed methods and pass
 * any other key to PersistentObject. Before saving, the three text fields are checked against
 * maximum lengths, and then the parent's checks run.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.SystemUser;
import ish.validation.ValidationFailure;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _SavedFind extends PersistentObject implements KeyCoding {
    private static final long serialVersionUID = 1L;
    
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String EXPRESSION_STRING_PROPERTY = "expressionString";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String NAME_PROPERTY = "name";
    public static final String TABLE_NAME_PROPERTY = "tableName";
    public static final String SYSTEM_USER_PROPERTY = "systemUser";
    
    /**
     * The six keys appear in declaration order because of the LinkedHashSet; unlike the relation
     * classes, no parent keys are copied in. The set is wrapped read-only once.
     */
    public static final Set<String> _PropertyKeys;
    static {
        Set<String> propertyKeys = new LinkedHashSet<String>();
        propertyKeys.add(CREATED_ON_PROPERTY);
        propertyKeys.add(EXPRESSION_STRING_PROPERTY);
        propertyKeys.add(MODIFIED_ON_PROPERTY);
        propertyKeys.add(NAME_PROPERTY);
        propertyKeys.add(TABLE_NAME_PROPERTY);
        propertyKeys.add(SYSTEM_USER_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }
    
    protected Date createdOn;
    protected String expressionString;
    protected Date modifiedOn;
    protected String name;
    protected String tableName;
    protected ValueHolder systemUser;
    
    public Date getCreatedOn() {
        if (objectContext != null) {
            // Gives the context a chance to load the object's data before createdOn is read. Every
            // attribute getter and setter here makes the same call with false.
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return createdOn;
    }    
    
    public void setCreatedOn(Date createdOn) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        // Every attribute setter keeps the old value and reports it with the new one to
        // propertyChanged, so the context can track what changed.
        Object oldValue = this.createdOn;
        this.createdOn = createdOn;
        if (objectContext != null) {
            objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, createdOn);
        }
    }
    
    public String getExpressionString() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, EXPRESSION_STRING_PROPERTY, false);
        }
        return expressionString;
    }    
    
    public void setExpressionString(String expressionString) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, EXPRESSION_STRING_PROPERTY, false);
        }
        Object oldValue = this.expressionString;
        this.expressionString = expressionString;
        if (objectContext != null) {
            objectContext.propertyChanged(this, EXPRESSION_STRING_PROPERTY, oldValue, expressionString);
        }
    }
    
    public Date getModifiedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        return modifiedOn;
    }    
    
    public void setModifiedOn(Date modifiedOn) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        Object oldValue = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if (objectContext != null) {
            objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, modifiedOn);
        }
    }
    
    public String getName() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, NAME_PROPERTY, false);
        }
        return name;
    }    
    
    public void setName(String name) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, NAME_PROPERTY, false);
        }
        Object oldValue = this.name;
        this.name = name;
        if (objectContext != null) {
            objectContext.propertyChanged(this, NAME_PROPERTY, oldValue, name);
        }
    }
    
    public String getTableName() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, TABLE_NAME_PROPERTY, false);
        }
        return tableName;
    }    
    
    public void setTableName(String tableName) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, TABLE_NAME_PROPERTY, false);
        }
        Object oldValue = this.tableName;
        this.tableName = tableName;
        if (objectContext != null) {
            objectContext.propertyChanged(this, TABLE_NAME_PROPERTY, oldValue, tableName);
        }
    }
    

    public SystemUser getSystemUser() {
        if (objectContext != null) {
            // The true flag marks this as a relationship access, so the context may resolve the
            // user before the value holder is read.
            objectContext.prepareForAccess(this, SYSTEM_USER_PROPERTY, true);
        }
        return (SystemUser) systemUser.getValue();
    }
    
    
    public void setSystemUser(SystemUser systemUser) {
        if (objectContext != null) {
            if (systemUser != null) {
            	// A SystemUser that is already marked deleted is refused.
            	if (systemUser.getPersistenceState() == PersistenceState.DELETED) {
	            	throw new IllegalArgumentException("Cannot setup a relationship from " +
	            			this + " to a deleted record: " + systemUser);
            	}
            	// if setting an uncommitted object, then the editingcontext of the object must match this context
            	if (!this.getObjectContext().equals(systemUser.getObjectContext()) &&
            			systemUser.getPersistenceState() == PersistenceState.NEW) {
            		// Only a NEW user registered in another context is refused. A user from
            		// another context in any other state is looked up below.
            		throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " +
    	                    this + " and " + systemUser);
            	}
            	// Replaces the argument with this context's instance for the same ObjectId,
            	// keeping the link within one context.
            	systemUser = (SystemUser)this.getObjectContext().localObject(systemUser.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, SYSTEM_USER_PROPERTY, true);
        }
        // Without a context, the user is stored unchecked.
        this.systemUser.setValue(systemUser);
    }
    
    
    
    public static Set<String> getEntityPropertyKeys() {
    	return _PropertyKeys;
    }
    
    /**
     * Answers Date.class, String.class or SystemUser.class for the six own keys. Any other key,
     * including null, goes to PersistentObject's static lookup.
     */
    public static Class<?> getDataTypeForKey(String key) {
    	if (CREATED_ON_PROPERTY.equals(key)) {
    	  	return Date.class;
    	}
    	if (EXPRESSION_STRING_PROPERTY.equals(key)) {
    	  	return String.class;
    	}
    	if (MODIFIED_ON_PROPERTY.equals(key)) {
    	  	return Date.class;
    	}
    	if (NAME_PROPERTY.equals(key)) {
    	  	return String.class;
    	}
    	if (TABLE_NAME_PROPERTY.equals(key)) {
    	  	return String.class;
    	}
    	if (SYSTEM_USER_PROPERTY.equals(key)) {
    	  	return SystemUser.class;
    	}
    	return PersistentObject.getDataTypeForKey(key);
    }
    
	@Override
	public void setValueForKey(String key, Object value) {
   		if (key == null) {
   			return;
   		}
   		
   		// Returns early when the new value equals the current one. Dates compare by compareTo, so
   		// two Date objects for the same instant match; strings compare by equals. A SystemUser is
   		// never compared and always reaches its setter, except when both the old and the new value
   		// are null.
   		if (value != null && this.getValueForKey(key) != null) {
	   		if (value instanceof java.math.BigDecimal) {
	   			if(((java.math.BigDecimal) value).compareTo((java.math.BigDecimal) this.getValueForKey(key)) == 0) {
	   				return;
	   			}
	   		}
	   		else if (value instanceof Integer) {
	   			if(((Integer) value).compareTo((Integer) this.getValueForKey(key)) == 0) {
	   				return;
	   			}
	   		}
	   		else if (value instanceof java.lang.String) {
	   			if(((java.lang.String) value).equals(this.getValueForKey(key))) {
	   				return;
	   			}
	   		}
	   		else if (value instanceof Date) {
	   			if(((Date) value).compareTo((Date) this.getValueForKey(key)) == 0) {
	   				return;
	   			}
	   		}
   		}
   		else if (value == null && this.getValueForKey(key) == null) {
   			return;
   		}
   		// Each own key is sent to its typed setter, so context tracking and the user checks still
   		// apply; any other key reaches PersistentObject.
   		if (CREATED_ON_PROPERTY.equals(key)) {
   			setCreatedOn((Date) value);
   			return;
   		}
   		if (EXPRESSION_STRING_PROPERTY.equals(key)) {
   			setExpressionString((String) value);
   			return;
   		}
   		if (MODIFIED_ON_PROPERTY.equals(key)) {
   			setModifiedOn((Date) value);
   			return;
   		}
   		if (NAME_PROPERTY.equals(key)) {
   			setName((String) value);
   			return;
   		}
   		if (TABLE_NAME_PROPERTY.equals(key)) {
   			setTableName((String) value);
   			return;
   		}
   		if (SYSTEM_USER_PROPERTY.equals(key)) {
   			setSystemUser((SystemUser) value);
   			return;
   		}

		super.setValueForKey(key, value);
   	}
   	
   	@Override
   	public Object getValueForKey(String key) {
   		// Reads go through the typed getters so the context is consulted first; keys not listed
   		// here go to PersistentObject.
   		if (CREATED_ON_PROPERTY.equals(key)) {
   			return getCreatedOn();
   		}
   		if (EXPRESSION_STRING_PROPERTY.equals(key)) {
   			return getExpressionString();
   		}
   		if (MODIFIED_ON_PROPERTY.equals(key)) {
   			return getModifiedOn();
   		}
   		if (NAME_PROPERTY.equals(key)) {
   			return getName();
   		}
   		if (TABLE_NAME_PROPERTY.equals(key)) {
   			return getTableName();
   		}
   		if (SYSTEM_USER_PROPERTY.equals(key)) {
   			return getSystemUser();
   		}
   		
   		return super.getValueForKey(key);
   	}

    @Override
    public void addValueForKey(String aKey, Object aValue)
    {
		if (aKey == null) {
   			return;
   		}
   		// Casts the current value to a list and returns if an equal element is already there. For
   		// example, adding the same object twice leaves one entry.
   		List<Object> list = (List<Object>) getValueForKey(aKey);
   		if (list != null) {
	   		for (int i = 0; i < list.size(); i++) {
	   			if (list.get(i).equals(aValue)) {
		   			return;
		   		}
	   		}
   		}
        super.addValueForKey(aKey, aValue);
    }

    @Override
    public void removeValueForKey(String aKey, Object aValue)
    {
		if (aKey == null) {
   			return;
   		}
        super.removeValueForKey(aKey, aValue);
    }

    @Override
    public void validateForSave(ValidationResult result) {
		// Each over-long field adds its own failure, so an object whose name has 501 characters
		// and whose table name has 101 characters gets two failures in one pass. Null fields are
		// skipped.
		if (getExpressionString() != null && getExpressionString().length() > 5000) {
			result.addFailure(ValidationFailure.validationFailure(this, EXPRESSION_STRING_PROPERTY,
					"The maximum width for this field is 5000."));
		}
		if (getName() != null && getName().length() > 500) {
			result.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY,
					"The maximum width for this field is 500."));
		}
		if (getTableName() != null && getTableName().length() > 100) {
			result.addFailure(ValidationFailure.validationFailure(this, TABLE_NAME_PROPERTY,
					"The maximum width for this field is 100."));
		}
    
    	// The parent's validation runs after these checks, adding its own failures to the same
    	// result.
    	super.validateForSave(result);
    }
    

}
