/*
 * A persistent record with seven properties (created and modified dates, id, message, name,
 * subject, willowId), each held in a protected field. When the object is attached to an
 * objectContext, every getter and setter goes through that context: prepareForAccess runs before
 * the field is touched, and each setter then reports the old and new value through
 * propertyChanged. String-keyed access in getDataTypeForKey, getValueForKey and setValueForKey
 * matches the key against the property constants and hands any other key to the superclass.
 * validateForSave caps the lengths of message, name and subject before the superclass validation
 * runs.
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

public abstract class _MessageTemplate extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L;

    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String ID_PROPERTY = "id";
    public static final String MESSAGE_PROPERTY = "message";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String NAME_PROPERTY = "name";
    public static final String SUBJECT_PROPERTY = "subject";
    public static final String WILLOW_ID_PROPERTY = "willowId";

    /**
     * Fixed list of this entity's own property names, built once when the class loads and shared
     * by every instance through getEntityPropertyKeys.
     */
    public static final Set<String> _PropertyKeys;

    static
    {
        // LinkedHashSet keeps insertion order, so iterating the keys yields them in the order
        // added below; the set is wrapped as unmodifiable before publishing so callers cannot
        // change it.
        final Set<String> propertyKeys = new LinkedHashSet<String>();
        propertyKeys.add(CREATED_ON_PROPERTY);
        propertyKeys.add(ID_PROPERTY);
        propertyKeys.add(MESSAGE_PROPERTY);
        propertyKeys.add(MODIFIED_ON_PROPERTY);
        propertyKeys.add(NAME_PROPERTY);
        propertyKeys.add(SUBJECT_PROPERTY);
        propertyKeys.add(WILLOW_ID_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }

    /**
     * Backing fields for the properties; accessors should be used instead of direct reads so the
     * context is consulted first.
     */
    protected Date createdOn;
    protected Long id;
    protected String message;
    protected Date modifiedOn;
    protected String name;
    protected String subject;
    protected Long willowId;

    /**
     * When a context is attached, prepareForAccess lets it bring the object's state in before the
     * field is read, with lazy faulting off. A detached object (null context) just returns the
     * field as it stands.
     */
    public Date getCreatedOn() 
    {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
    
        return this.createdOn;
    }

    /**
     * The old value is captured before assignment so propertyChanged gets both values. Without a
     * context the field is assigned and no change is recorded.
     */
    public void setCreatedOn(Date createdOn) 
    {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }

        Object oldValue = this.createdOn;
        this.createdOn = createdOn;

        if (objectContext != null) {
            objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, createdOn);
        }
    }


    public Long getId() 
    {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
    
        return this.id;
    }

    public void setId(Long id) 
    {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }

        Object oldValue = this.id;
        this.id = id;

        if (objectContext != null) {
            objectContext.propertyChanged(this, ID_PROPERTY, oldValue, id);
        }
    }


    public String getMessage() 
    {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, MESSAGE_PROPERTY, false);
        }
    
        return this.message;
    }

    public void setMessage(String message) 
    {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, MESSAGE_PROPERTY, false);
        }

        Object oldValue = this.message;
        this.message = message;

        if (objectContext != null) {
            objectContext.propertyChanged(this, MESSAGE_PROPERTY, oldValue, message);
        }
    }


    public Date getModifiedOn() 
    {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
    
        return this.modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) 
    {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }

        Object oldValue = this.modifiedOn;
        this.modifiedOn = modifiedOn;

        if (objectContext != null) {
            objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, modifiedOn);
        }
    }


    public String getName() 
    {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, NAME_PROPERTY, false);
        }
    
        return this.name;
    }

    public void setName(String name) 
    {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, NAME_PROPERTY, false);
        }

        Object oldValue = this.name;
        this.name = name;

        if (objectContext != null) {
            objectContext.propertyChanged(this, NAME_PROPERTY, oldValue, name);
        }
    }


    public String getSubject() 
    {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, SUBJECT_PROPERTY, false);
        }
    
        return this.subject;
    }

    public void setSubject(String subject) 
    {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, SUBJECT_PROPERTY, false);
        }

        Object oldValue = this.subject;
        this.subject = subject;

        if (objectContext != null) {
            objectContext.propertyChanged(this, SUBJECT_PROPERTY, oldValue, subject);
        }
    }


    public Long getWillowId() 
    {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
    
        return this.willowId;
    }

    public void setWillowId(Long willowId) 
    {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }

        Object oldValue = this.willowId;
        this.willowId = willowId;

        if (objectContext != null) {
            objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldValue, willowId);
        }
    }


    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Maps a property name to its Java type, e.g. "willowId" gives Long.class and "subject" gives
     * String.class. Any other key, including null, is answered by PersistentObject.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if (CREATED_ON_PROPERTY.equals(key)) {
            return Date.class;
        } 
        if (ID_PROPERTY.equals(key)) {
            return Long.class;
        } 
        if (MESSAGE_PROPERTY.equals(key)) {
            return String.class;
        } 
        if (MODIFIED_ON_PROPERTY.equals(key)) {
            return Date.class;
        } 
        if (NAME_PROPERTY.equals(key)) {
            return String.class;
        } 
        if (SUBJECT_PROPERTY.equals(key)) {
            return String.class;
        } 
        if (WILLOW_ID_PROPERTY.equals(key)) {
            return Long.class;
        }       
        return PersistentObject.getDataTypeForKey(key);
    }

    @Override
    public void setValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }

        // Skips the write when the new value matches the current one, so no setter runs and no
        // change is reported. BigDecimal and Date are compared with compareTo, so for BigDecimal
        // 1.0 and 1.00 count as equal. Strings are compared with equals. A Long value such as an
        // id matches none of these branches and always reaches the setter.
        if (value != null && getValueForKey(key) != null) {
            if (value instanceof BigDecimal) {
                if (((BigDecimal) value).compareTo((BigDecimal) getValueForKey(key)) == 0) {
                    return;
                }
            }
            else if (value instanceof Integer) {
                if (((Integer) value).compareTo((Integer) getValueForKey(key)) == 0) {
                    return;
                }
            }
            else if (value instanceof String) {
                if (((String) value).equals(getValueForKey(key))) {
                    return;
                }
            }
            else if (value instanceof Date) {
                if (((Date) value).compareTo((Date) getValueForKey(key)) == 0) {
                    return;
                }
            }
       } else if (value == null && getValueForKey(key) == null) {
            return;
        }

        // Each branch casts the value to the property's type, so a value of the wrong type, such
        // as a String for createdOn, throws ClassCastException.
        if (CREATED_ON_PROPERTY.equals(key)) {
            setCreatedOn((Date) value);
            return;
        }
        if (ID_PROPERTY.equals(key)) {
            setId((Long) value);
            return;
        }
        if (MESSAGE_PROPERTY.equals(key)) {
            setMessage((String) value);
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
        if (SUBJECT_PROPERTY.equals(key)) {
            setSubject((String) value);
            return;
        }
        if (WILLOW_ID_PROPERTY.equals(key)) {
            setWillowId((Long) value);
            return;
        }

        // Keys not owned by this class are left to the superclass.
        super.setValueForKey(key, value);
    }

    @Override
    public Object getValueForKey(String key) {
        if (CREATED_ON_PROPERTY.equals(key)) {
            return getCreatedOn();
        }
        if (ID_PROPERTY.equals(key)) {
            return getId();
        }
        if (MESSAGE_PROPERTY.equals(key)) {
            return getMessage();
        }
        if (MODIFIED_ON_PROPERTY.equals(key)) {
            return getModifiedOn();
        }
        if (NAME_PROPERTY.equals(key)) {
            return getName();
        }
        if (SUBJECT_PROPERTY.equals(key)) {
            return getSubject();
        }
        if (WILLOW_ID_PROPERTY.equals(key)) {
            return getWillowId();
        }
        return super.getValueForKey(key);
    }

    @Override
    public void addValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }
        List list = (List) getValueForKey(aKey);
        if (list != null) {
            // Scans the existing list and returns early if any element equals aValue, so a
            // duplicate is never added. When the list is null, the value goes straight to the
            // superclass.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equals(aValue)) {
                    return;
                }
        }    }
        super.addValueForKey(aKey, aValue);
    }

    @Override
    public void removeValueForKey(String aKey, Object aValue) {
        // A null key is dropped here and never reaches the superclass.
        if (aKey == null) {
            return;
        }
        super.removeValueForKey(aKey, aValue);
    }

    @Override
    public void validateForSave(ValidationResult result) {
        if (getMessage() != null && getMessage().length() > 32000) {
            result.addFailure(ValidationFailure.validationFailure(this, MESSAGE_PROPERTY, "The maximum width for this field is 32000."));
        }
        
        if (getName() != null && getName().length() > 64) {
            result.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY, "The maximum width for this field is 64."));
        }
        
        if (getSubject() != null && getSubject().length() > 512) {
            result.addFailure(ValidationFailure.validationFailure(this, SUBJECT_PROPERTY, "The maximum width for this field is 512."));
        }
        
        super.validateForSave(result);
    }

}
