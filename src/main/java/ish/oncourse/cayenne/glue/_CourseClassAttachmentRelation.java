/*
 * Extends AttachmentRelation with a single to-one link to a CourseClass, stored in a ValueHolder.
 * The setter checks the target's state and context, maps it into this object's context and then
 * stores it, while the getter prepares the property and unwraps the holder. String-keyed access
 * resolves attachedCourseClass to these accessors and defers every other key to
 * AttachmentRelation.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.AttachmentRelation;
import ish.oncourse.cayenne.CourseClass;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _CourseClassAttachmentRelation extends AttachmentRelation implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    public static final String ATTACHED_COURSE_CLASS_PROPERTY = "attachedCourseClass";

    /**
     * Inherited keys go in first, so this class's single key, attachedCourseClass, is listed last.
     */
    public static final Set<String> _PropertyKeys;
    static {
        Set<String> propertyKeys = new LinkedHashSet<String>();
        propertyKeys.addAll(AttachmentRelation._PropertyKeys);
        propertyKeys.add(ATTACHED_COURSE_CLASS_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }

    /**
     * Holds the CourseClass behind getValue and setValue instead of a direct field reference.
     */
    protected ValueHolder attachedCourseClass;

    /**
     * The holder's value is cast to CourseClass; an unset link gives null.
     */
    public CourseClass getAttachedCourseClass() {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, ATTACHED_COURSE_CLASS_PROPERTY, true);
        return (CourseClass)this.attachedCourseClass.getValue();
    }

    /**
     * A DELETED CourseClass fails first, then a NEW one from a different context. A passing
     * argument is swapped for the object with the same ObjectId in this context, and
     * prepareForAccess runs before the holder is written.
     */
    public void setAttachedCourseClass(CourseClass attachedCourseClass) {
        if(this.objectContext != null) {
            if (attachedCourseClass != null) {
                if (attachedCourseClass.getPersistenceState() == PersistenceState.DELETED)
                    throw new IllegalArgumentException("Cannot setup a relationship from " +  
                        this + " to a deleted record: " + attachedCourseClass);
                if(!(this.getObjectContext().equals(attachedCourseClass.getObjectContext())) &&  
                    attachedCourseClass.getPersistenceState() == PersistenceState.NEW)
                    throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " +  
                        this + " and " + attachedCourseClass);
                attachedCourseClass = (CourseClass)this.getObjectContext().localObject(attachedCourseClass.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, ATTACHED_COURSE_CLASS_PROPERTY, true);
        }
        this.attachedCourseClass.setValue(attachedCourseClass);
    }

    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * attachedCourseClass maps to CourseClass.class; other keys get their type from
     * AttachmentRelation.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if (ATTACHED_COURSE_CLASS_PROPERTY.equals(key))
            return CourseClass.class;
        
        return AttachmentRelation.getDataTypeForKey(key);
    }

    /**
     * A CourseClass value matches none of the equality branches, so a non-null value always calls
     * setAttachedCourseClass; only a null value over an already null link returns early.
     */
    public void setValueForKey(String key, Object value) {
        if (key == null)
            return;
        if (((value != null) && (getValueForKey(key) != null))) {
            if(value instanceof BigDecimal) {
                if ((((BigDecimal)value).compareTo((BigDecimal)getValueForKey(key))) == 0) return;
            } else if(value instanceof Integer) {
                if ((((Integer)value).compareTo((Integer)getValueForKey(key))) == 0) return;
            } else if(value instanceof String) {
                if(((String)value).equals(((String)getValueForKey(key)))) return;
            } else if(value instanceof Date) {
                if(((Date)value).compareTo((Date)getValueForKey(key)) == 0) return;
            }
        } else if ((value == null) && (getValueForKey(key) == null)) return;
        
        
        if (ATTACHED_COURSE_CLASS_PROPERTY.equals(key)) {
            setAttachedCourseClass((CourseClass)value);
            return;
        }
        super.setValueForKey(key, value);
    }

    public Object getValueForKey(String key) {
        if (ATTACHED_COURSE_CLASS_PROPERTY.equals(key))
            return getAttachedCourseClass();
        
        return super.getValueForKey(key);
    }

    /**
     * Checks the list from getValueForKey for an equal element, then defers to AttachmentRelation,
     * since this class defines no list keys.
     */
    public void addValueForKey(String aKey, Object aValue) {
        if (aKey == null)
            return;
        List<Object> list = (List<Object>)getValueForKey(aKey);
        if(list != null) {
            for(int i = 0; i < list.size(); i++) if(list.get(i).equals(aValue)) return;
        }
        super.addValueForKey(aKey, aValue);
    }

    /**
     * Null keys are dropped; every other key is handled by AttachmentRelation.
     */
    public void removeValueForKey(String aKey, Object aValue) {
        if (aKey == null)
            return;
        super.removeValueForKey(aKey, aValue);
    }

    /**
     * Contributes no rules of its own; result receives only the failures AttachmentRelation adds.
     */
    public void validateForSave(ValidationResult result) {
        super.validateForSave(result);
    }
    
}
