/*
 * Base persistent entity for an article that adds no properties of its own to ProductItem. Its
 * property key set copies ProductItem's, and getDataTypeForKey and getValueForKey delegate
 * straight to ProductItem. setValueForKey, addValueForKey and removeValueForKey only add early
 * exits before delegating.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.ProductItem;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;

/**
 * Auto generated base superclass for the Article persistent object.
 */
public abstract class _Article extends ProductItem implements KeyCoding {

	private static final long serialVersionUID = 1L; 

    public static final Set<String> _PropertyKeys;	
	
	static {
        Set<String> propertyKeys = new LinkedHashSet<String>();
		// Copies ProductItem's keys in their order, so both sets hold the same names while
		// remaining separate objects.
		propertyKeys.addAll(ProductItem._PropertyKeys);
        
        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
	}
	
	

	public static Set<String> getEntityPropertyKeys() {
		return _PropertyKeys;
	}
	
	public static Class<?> getDataTypeForKey(String key) {
            return ProductItem.getDataTypeForKey(key);
	}

	public void setValueForKey(String key,Object value) {
		if(null == key)
			return;
		// An unchanged BigDecimal, Integer, String or Date, or null written over null, returns
		// before ProductItem's setter runs, so no change reaches it. Any other value is forwarded.
		if(null != value && null != this.getValueForKey(key))
		{
			if(value instanceof BigDecimal) {
				if(0 == ((BigDecimal)value).compareTo((BigDecimal)this.getValueForKey(key))) {
					return;
				}
			} 
			else if(value instanceof Integer) {
				if(0 == ((Integer)value).compareTo((Integer)this.getValueForKey(key))) {
					return;
				}
			} 
			else if(value instanceof String) {
				if(((String)value).equals((String)this.getValueForKey(key))) {
					return;
				}
			}
			else if(value instanceof Date) {
				if(0 == ((Date)value).compareTo((Date)this.getValueForKey(key))) {
					return;
				}
			}
			
		} else if(null == value && null == this.getValueForKey(key)) {
			return;
		}

		super.setValueForKey(key, value);
	}
	
	public Object getValueForKey(String key) {

        return super.getValueForKey(key);
	}

        @SuppressWarnings("unchecked")
	public void addValueForKey(String aKey, Object aValue) {
            if(null == aKey)
                return;

            // A value already in the current list for the key, by equals, is not added again.
            List<Object> list = (List<Object>) this.getValueForKey(aKey);
            if(null != list) {
                for (int j = 0; j < list.size(); j++) {
                    if(list.get(j).equals(aValue))
                        return;
                }
            }

            super.addValueForKey(aKey, aValue);
	}
        

        public void removeValueForKey(String aKey, Object aValue) {
            if(null == aKey)
                return;

            super.removeValueForKey(aKey, aValue);
	}

        
    /**
     * Adds no rules; ProductItem's validation applies unchanged.
     */
    public void validateForSave(ValidationResult result) {
    	super.validateForSave(result);
    }

}
