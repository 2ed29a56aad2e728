/*
 * Holds the persisted fields of an export template (name, entity, key code, binary data, version
 * number, created and modified dates) as a Cayenne-managed object. Fields can be reached through
 * typed getters and setters or through string-keyed access. Each typed accessor first asks the
 * attached object context to prepare the property; setters then report the old and new values so
 * the context can track the change. With no context attached, the field is read or written
 * directly. The key-based methods map each property name to its typed accessor and pass other keys
 * to PersistentObject, and validateForSave adds length limits for three text fields.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;

public abstract class _ExportTemplate extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    /**
     * These strings are the keys passed to the object context and matched by the key-coding
     * methods below, so changing one changes which key every one of those paths answers to.
     */
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String DATA_PROPERTY = "data";
    public static final String ENTITY_PROPERTY = "entity";
    public static final String KEY_CODE_PROPERTY = "keyCode";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String NAME_PROPERTY = "name";
    public static final String VERSION_NUMBER_PROPERTY = "versionNumber";



    /**
     * Built once at class load. LinkedHashSet keeps insertion order, so iteration runs from
     * createdOn to versionNumber. The unmodifiable wrapper makes add or remove on the published
     * set throw UnsupportedOperationException.
     */
    public static final Set<String> _PropertyKeys;
    static {
        Set<String> propertyKeys = new LinkedHashSet<String>();
        propertyKeys.add(CREATED_ON_PROPERTY);
        propertyKeys.add(DATA_PROPERTY);
        propertyKeys.add(ENTITY_PROPERTY);
        propertyKeys.add(KEY_CODE_PROPERTY);
        propertyKeys.add(MODIFIED_ON_PROPERTY);
        propertyKeys.add(NAME_PROPERTY);
        propertyKeys.add(VERSION_NUMBER_PROPERTY);

        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }

    /**
     * Reading or writing these fields directly skips the prepareForAccess and propertyChanged
     * calls that the accessors make.
     */
    protected Date createdOn;
    protected byte[] data;
    protected String entity;
    protected String keyCode;
    protected Date modifiedOn;
    protected String name;
    protected Integer versionNumber;


    public Date getCreatedOn() {
		// prepareForAccess runs before the read so that a hollow object has its stored values
		// loaded first; with no context the field is returned as it is.
		if(this.objectContext != null) {
			this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
        return this.createdOn;
    }

    public void setCreatedOn(Date createdOn) {
		if(this.objectContext != null) {
			this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
        // The old value is captured before assignment so the context gets both values. The
        // notification is sent even when they are equal, because this setter does no comparison.
        Object oldValue = this.createdOn;
        this.createdOn = createdOn;
		if(this.objectContext != null) {
			this.objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, createdOn);
		}
    }
    /**
     * Returns the stored array itself, so changing its contents in place never reaches
     * propertyChanged; pass a new array to setData instead.
     */
    public byte[] getData() {
		if(this.objectContext != null) {
			this.objectContext.prepareForAccess(this, DATA_PROPERTY, false);
		}
        return this.data;
    }

    public void setData(byte[] data) {
		if(this.objectContext != null) {
			this.objectContext.prepareForAccess(this, DATA_PROPERTY, false);
		}
        Object oldValue = this.data;
        this.data = data;
		if(this.objectContext != null) {
			this.objectContext.propertyChanged(this, DATA_PROPERTY, oldValue, data);
		}
    }
    public String getEntity() {
		if(this.objectContext != null) {
			this.objectContext.prepareForAccess(this, ENTITY_PROPERTY, false);
		}
        return this.entity;
    }

    public void setEntity(String entity) {
		if(this.objectContext != null) {
			this.objectContext.prepareForAccess(this, ENTITY_PROPERTY, false);
		}
        Object oldValue = this.entity;
        this.entity = entity;
		if(this.objectContext != null) {
			this.objectContext.propertyChanged(this, ENTITY_PROPERTY, oldValue, entity);
		}
    }
    public String getKeyCode() {
		if(this.objectContext != null) {
			this.objectContext.prepareForAccess(this, KEY_CODE_PROPERTY, false);
		}
        return this.keyCode;
    }

    public void setKeyCode(String keyCode) {
		if(this.objectContext != null) {
			this.objectContext.prepareForAccess(this, KEY_CODE_PROPERTY, false);
		}
        Object oldValue = this.keyCode;
        this.keyCode = keyCode;
		if(this.objectContext != null) {
			this.objectContext.propertyChanged(this, KEY_CODE_PROPERTY, oldValue, keyCode);
		}
    }
    public Date getModifiedOn() {
		if(this.objectContext != null) {
			this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
		}
        return this.modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
		if(this.objectContext != null) {
			this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
		}
        Object oldValue = this.modifiedOn;
        this.modifiedOn = modifiedOn;
		if(this.objectContext != null) {
			this.objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, modifiedOn);
		}
    }
    public String getName() {
		if(this.objectContext != null) {
			this.objectContext.prepareForAccess(this, NAME_PROPERTY, false);
		}
        return this.name;
    }

    public void setName(String name) {
		if(this.objectContext != null) {
			this.objectContext.prepareForAccess(this, NAME_PROPERTY, false);
		}
        Object oldValue = this.name;
        this.name = name;
		if(this.objectContext != null) {
			this.objectContext.propertyChanged(this, NAME_PROPERTY, oldValue, name);
		}
    }
    public Integer getVersionNumber() {
		if(this.objectContext != null) {
			this.objectContext.prepareForAccess(this, VERSION_NUMBER_PROPERTY, false);
		}
        return this.versionNumber;
    }

    public void setVersionNumber(Integer versionNumber) {
		if(this.objectContext != null) {
			this.objectContext.prepareForAccess(this, VERSION_NUMBER_PROPERTY, false);
		}
        Object oldValue = this.versionNumber;
        this.versionNumber = versionNumber;
		if(this.objectContext != null) {
			this.objectContext.propertyChanged(this, VERSION_NUMBER_PROPERTY, oldValue, versionNumber);
		}
    }

    /**
     * Static, so each generated class publishes its own set rather than overriding this one.
     */
    public static Set<String> getEntityPropertyKeys(){
        return _PropertyKeys;
    }
    
    /**
     * Static lookup from key to value class. Keys not listed here, including null, fall through to
     * PersistentObject's own static lookup. For example, "data" yields byte[].class and
     * "versionNumber" yields Integer.class.
     */
    public static Class<?> getDataTypeForKey(String key){
     if(CREATED_ON_PROPERTY.equals(key))
         return Date.class; 
     if(DATA_PROPERTY.equals(key))
         return byte[].class; 
     if(ENTITY_PROPERTY.equals(key))
         return String.class; 
     if(KEY_CODE_PROPERTY.equals(key))
         return String.class; 
     if(MODIFIED_ON_PROPERTY.equals(key))
         return Date.class; 
     if(NAME_PROPERTY.equals(key))
         return String.class; 
     if(VERSION_NUMBER_PROPERTY.equals(key))
         return Integer.class; 
        return PersistentObject.getDataTypeForKey(key);  
    }

    public void setValueForKey(String key, Object value) {
        // A null key is ignored silently rather than raising an error.
        if(key == null) {
            return;
        }

        // Returns early when the new value matches the current one, so no setter runs and the
        // context records no change. BigDecimal, Integer and Date use compareTo, so 1.0 and 1.00
        // count as equal, while String uses equals. Values of other types, such as byte[] for
        // data, are not compared and always reach the setter.
        if(value != null && this.getValueForKey(key) != null) {
            // Simple equals won't work on BigDecimal values
            if(value instanceof BigDecimal) {
               if(((BigDecimal) value).compareTo((BigDecimal) this.getValueForKey(key)) == 0) {
                   return;
               }
            } else if(value instanceof Integer) {
                if(((Integer) value).compareTo((Integer) this.getValueForKey(key)) == 0) {
                    return;
                }
            } else if(value instanceof String) {
                if(((String) value).equals((String) this.getValueForKey(key))) {
                    return;
                }
            } else if(value instanceof Date) {
                if(((Date) value).compareTo((Date) this.getValueForKey(key)) == 0) {
                    return;
                }
            }
        } else if(value == null && this.getValueForKey(key) == null) {
            // Old and new are both null, so nothing changes and the context is not notified.
            return;
        }

        // Each known key goes to its typed setter, which makes the context calls. The cast throws
        // ClassCastException if the value has another type, for example a String passed for
        // createdOn.
        if(CREATED_ON_PROPERTY.equals(key)) {
            this.setCreatedOn((Date) value);
            return;
        }
        if(DATA_PROPERTY.equals(key)) {
            this.setData((byte[]) (byte[]) value);
            return;
        }
        if(ENTITY_PROPERTY.equals(key)) {
            this.setEntity((String) value);
            return;
        }
        if(KEY_CODE_PROPERTY.equals(key)) {
            this.setKeyCode((String) value);
            return;
        }
        if(MODIFIED_ON_PROPERTY.equals(key)) {
            this.setModifiedOn((Date) value);
            return;
        }
        if(NAME_PROPERTY.equals(key)) {
            this.setName((String) value);
            return;
        }
        if(VERSION_NUMBER_PROPERTY.equals(key)) {
            this.setVersionNumber((Integer) value);
            return;
        }
        // Keys this class does not declare are left to the parent's key coding.
        super.setValueForKey(key, value);
    }

    /**
     * Every key is read through its typed getter, so key-based reads get the same prepareForAccess
     * step; null or unknown keys go to the parent.
     */
    public Object getValueForKey(String key) {
        if(CREATED_ON_PROPERTY.equals(key)) {
            return this.getCreatedOn();
        }
        if(DATA_PROPERTY.equals(key)) {
            return this.getData();
        }
        if(ENTITY_PROPERTY.equals(key)) {
            return this.getEntity();
        }
        if(KEY_CODE_PROPERTY.equals(key)) {
            return this.getKeyCode();
        }
        if(MODIFIED_ON_PROPERTY.equals(key)) {
            return this.getModifiedOn();
        }
        if(NAME_PROPERTY.equals(key)) {
            return this.getName();
        }
        if(VERSION_NUMBER_PROPERTY.equals(key)) {
            return this.getVersionNumber();
        }
        return super.getValueForKey(key);
    }
    /**
     * Treats the key's current value as a list and skips the add when an equal element is already
     * present: with [a, b], adding b does nothing. A null current value goes straight to the
     * parent.
     */
    public void addValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }
        @SuppressWarnings("unchecked")
        List<Object> list = (List) this.getValueForKey(aKey);
        if (list != null) {
            int index;
            for (index = 0; index < list.size(); index++) {
                if (list.get(index).equals(aValue)) {
                    return;
                }
            }
        }
        super.addValueForKey(aKey, aValue);
    }


    public void removeValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }

        // Adds only the null-key guard; the removal itself is the parent's.
        super.removeValueForKey(aKey, aValue);
    }

    /**
     * Each limit is checked on its own, so a 41-character entity together with a 101-character
     * name yields two failures. Null values pass, and length counts UTF-16 chars. The parent's
     * validation then runs on the same result object.
     */
    public void validateForSave(ValidationResult validationResult) {
    	if (this.getEntity() != null && this.getEntity().length() > 40) {
    		validationResult.addFailure(ValidationFailure.validationFailure(this, ENTITY_PROPERTY, "The maximum width for this field is 40."));
    	}
    	if (this.getKeyCode() != null && this.getKeyCode().length() > 80) {
    		validationResult.addFailure(ValidationFailure.validationFailure(this, KEY_CODE_PROPERTY, "The maximum width for this field is 80."));
    	}
    	if (this.getName() != null && this.getName().length() > 100) {
    		validationResult.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY, "The maximum width for this field is 100."));
    	}
        super.validateForSave(validationResult);
    }

}
