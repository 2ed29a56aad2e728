/*
 * Adds a to-one link from an AttachmentRelation to a Course, held in a Cayenne ValueHolder.
 * setAttachedCourse checks and localises the Course before storing it, and getAttachedCourse reads
 * it back after the context prepares the property. The key-based methods route the attachedCourse
 * name to these accessors and pass every other key to AttachmentRelation.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.AttachmentRelation;
import ish.oncourse.cayenne.Course;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _CourseAttachmentRelation extends AttachmentRelation implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    public static final String ATTACHED_COURSE_PROPERTY = "attachedCourse";

    /**
     * Parent keys are added first, so attachedCourse comes after each AttachmentRelation key in
     * iteration order.
     */
    public static final Set<String> _PropertyKeys;
    static {
        Set<String> propertyKeys = new LinkedHashSet<String>();
        propertyKeys.addAll(AttachmentRelation._PropertyKeys);
        propertyKeys.add(ATTACHED_COURSE_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }

    /**
     * The ValueHolder wraps the related Course; the accessors call getValue and setValue on it
     * rather than reading a plain field.
     */
    protected ValueHolder attachedCourse;

    public Course getAttachedCourse() {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, ATTACHED_COURSE_PROPERTY, true);
        return (Course)this.attachedCourse.getValue();
    }

    /**
     * Rejects a DELETED Course, then a NEW Course from another context, each with
     * IllegalArgumentException; a passing Course is replaced by its instance in this context
     * before storing. A null argument skips these checks and stores null.
     */
    public void setAttachedCourse(Course attachedCourse) {
        if(this.objectContext != null) {
            if (attachedCourse != null) {
                if (attachedCourse.getPersistenceState() == PersistenceState.DELETED)
                    throw new IllegalArgumentException("Cannot setup a relationship from " +  
                        this + " to a deleted record: " + attachedCourse);
                if(!(this.getObjectContext().equals(attachedCourse.getObjectContext())) &&  
                    attachedCourse.getPersistenceState() == PersistenceState.NEW)
                    throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " +  
                        this + " and " + attachedCourse);
                attachedCourse = (Course)this.getObjectContext().localObject(attachedCourse.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, ATTACHED_COURSE_PROPERTY, true);
        }
        this.attachedCourse.setValue(attachedCourse);
    }

    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * attachedCourse maps to Course.class; every other key is answered by AttachmentRelation.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if (ATTACHED_COURSE_PROPERTY.equals(key))
            return Course.class;
        
        return AttachmentRelation.getDataTypeForKey(key);
    }

    /**
     * Course is not among the compared types, so a non-null Course always reaches
     * setAttachedCourse, even the one already linked; only null over null returns early.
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
        
        
        if (ATTACHED_COURSE_PROPERTY.equals(key)) {
            setAttachedCourse((Course)value);
            return;
        }
        super.setValueForKey(key, value);
    }

    public Object getValueForKey(String key) {
        if (ATTACHED_COURSE_PROPERTY.equals(key))
            return getAttachedCourse();
        
        return super.getValueForKey(key);
    }

    /**
     * This class adds no to-many keys, so after the duplicate check every add ends in
     * AttachmentRelation.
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

    public void removeValueForKey(String aKey, Object aValue) {
        if (aKey == null)
            return;
        super.removeValueForKey(aKey, aValue);
    }

    /**
     * Adds no checks of its own; all validation comes from AttachmentRelation.
     */
    public void validateForSave(ValidationResult result) {
        super.validateForSave(result);
    }
    
}
