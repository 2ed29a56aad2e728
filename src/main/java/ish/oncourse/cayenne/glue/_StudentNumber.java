/*
 * Base for an entity that declares no properties of its own: its key set is empty, and every key
 * lookup, type query, add, remove and validation is passed to PersistentObject. setValueForKey
 * still keeps the same guards as the other entities, ignoring a null key and skipping a value that
 * equals the current one.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;

public abstract class _StudentNumber extends  PersistentObject implements KeyCoding
{
    private static final long serialVersionUID = 1L;

    public static final Set<String> _PropertyKeys;

	static {
		Set<String> propertyKeys = new LinkedHashSet<String>();	
        // The set is left empty, so getEntityPropertyKeys returns no keys for this entity.
        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }	

	public static Set<String> getEntityPropertyKeys() {
	    return _PropertyKeys;
	}
	
	public static Class<?> getDataTypeForKey(String key) {
        return PersistentObject.getDataTypeForKey(key);
    }
	
	/**
	 * Values that compare equal to the current one, or null over null, return early; every other
	 * value is handled by PersistentObject.
	 */
	public void setValueForKey(String key, Object value) {
	    if (key == null) {
	        return;
	    } else if (value != null && getValueForKey(key) != null) {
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

		super.setValueForKey(key, value);
	}
	
	public Object getValueForKey(String key) {
        return super.getValueForKey(key);
    }
	
    public void addValueForKey(String aKey, Object aValue) {
    	if (aKey == null) {
    		return;
    	}

    	// An element equal to aValue already in the list stops the add.
    	List list = (List) getValueForKey(aKey);
		if (list != null) {
    		for (int i = 0; i < list.size(); i++) {
    			if (list.get(i).equals(aValue)) {
    				return ;
    			}
    		}
    	}
	    super.addValueForKey(aKey, aValue);
	}
	
	public void removeValueForKey(String aKey, Object aValue) {
		if (aKey == null) {
			return;
		}
		
		super.removeValueForKey(aKey, aValue);
	}

	/**
	 * Adds no checks of its own and only runs the inherited validation.
	 */
	public void validateForSave(ValidationResult result) {
		super.validateForSave(result);
	}
}
