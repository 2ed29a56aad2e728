/*
 * Stores two lazily resolved Course links, fromCourse and toCourse, on top of the fields inherited
 * from EntityRelation. Each link is kept in a value holder. Its setter refuses deleted targets and
 * NEW targets from another context, and stores this context's own instance of the course. The
 * KeyCoding methods route the two course keys to these accessors and send any other key to
 * EntityRelation.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.EntityRelation;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _CourseCourseRelation extends EntityRelation implements KeyCoding {

    private static final long serialVersionUID = 1L;

        // Relationships Mapping
    public static final String FROM_COURSE_PROPERTY = "fromCourse";
    public static final String TO_COURSE_PROPERTY = "toCourse";

    public static final Set<String> _PropertyKeys;

    static {
        // The parent's keys come first, then fromCourse and toCourse, in insertion order; the set
        // is wrapped read-only before it is published.
        Set<String> propertyKeys = new LinkedHashSet<String>();
        propertyKeys.addAll(EntityRelation._PropertyKeys);
        propertyKeys.add(FROM_COURSE_PROPERTY);
        propertyKeys.add(TO_COURSE_PROPERTY);

        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }

    /**
     * Each related Course is reached only through its holder's getValue and setValue.
     */
    protected ValueHolder fromCourse;
    protected ValueHolder toCourse;


    public Course getFromCourse() {
        if (this.objectContext != null) {
            // Gives the context the chance to resolve this object before the holder is read.
            this.objectContext.prepareForAccess(this, FROM_COURSE_PROPERTY, true);
        }
        return (Course)this.fromCourse.getValue();
    }

    public void setFromCourse(Course value) {
        if (this.objectContext != null) {
            if (value != null) {
                // A deleted course is refused. A NEW course from another context is refused
                // because only its own context knows it.
                if (value.getPersistenceState() == PersistenceState.DELETED)
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + value);
                if (!this.getObjectContext().equals(value.getObjectContext()) && value.getPersistenceState() == PersistenceState.NEW)
                    throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + value);
                // Replaces the argument with this context's instance for the same ObjectId.
                value = (Course)this.getObjectContext().localObject(value.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, FROM_COURSE_PROPERTY, true);
        }
        // Null clears the link; a detached object stores the argument unchecked, and no
        // propertyChanged call is made here.
        this.fromCourse.setValue(value);
    }

    public Course getToCourse() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, TO_COURSE_PROPERTY, true);
        }
        return (Course)this.toCourse.getValue();
    }

    /**
     * Same checks, localisation and storage as setFromCourse, applied to the toCourse holder.
     */
    public void setToCourse(Course value) {
        if (this.objectContext != null) {
            if (value != null) {
                if (value.getPersistenceState() == PersistenceState.DELETED)
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + value);
                if (!this.getObjectContext().equals(value.getObjectContext()) && value.getPersistenceState() == PersistenceState.NEW)
                    throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + value);
                value = (Course)this.getObjectContext().localObject(value.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, TO_COURSE_PROPERTY, true);
        }
        this.toCourse.setValue(value);
    }

    
    
    
    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    @SuppressWarnings("unchecked")
    public static Class<?> getDataTypeForKey(String key) {
        // Static, so it hides EntityRelation's version; both course keys report Course, and any
        // other key is answered by EntityRelation.
        if (FROM_COURSE_PROPERTY.equals(key)) { return Course.class; }
        if (TO_COURSE_PROPERTY.equals(key)) { return Course.class; }
        return (Class<?>) EntityRelation.getDataTypeForKey(key);
    }
    
    public void setValueForKey(String key, Object value) {
        if (key == null) return;
        // Skips the write when the new value equals the stored one, but only for BigDecimal,
        // Integer, String and Date. A Course value always reaches its setter, even the one already
        // linked.
        if (value != null && getValueForKey(key) != null) {
            if (value instanceof java.math.BigDecimal) {
                if (((BigDecimal)value).compareTo((BigDecimal)getValueForKey(key)) == 0) return;
            } else if (value instanceof java.lang.Integer) {
                if (((Integer)value).compareTo((Integer)getValueForKey(key)) == 0) return;
            } else if (value instanceof java.lang.String) {
                if (((String)value).equals(getValueForKey(key))) return;
            } else if (value instanceof java.util.Date) {
                if (((Date)value).compareTo((Date)getValueForKey(key)) == 0) return;
            }
        } else if (value == null && getValueForKey(key) == null) {
            // Writing null to a key that is already null is a no-op.
            return;
        } 
        // The two course keys go to their typed setters; all other keys are written by
        // EntityRelation.
        if (FROM_COURSE_PROPERTY.equals(key)) {
            this.setFromCourse((Course)value);
            return;
        }
        if (TO_COURSE_PROPERTY.equals(key)) {
            this.setToCourse((Course)value);
            return;
        }
        super.setValueForKey(key, value);
    }
    
    public Object getValueForKey(String key) {
        if (FROM_COURSE_PROPERTY.equals(key)) { return this.getFromCourse(); }
        if (TO_COURSE_PROPERTY.equals(key)) { return this.getToCourse(); }
        return super.getValueForKey(key);
    }

    public void addValueForKey(String aKey, Object aValue) {
        if (aKey == null) return;
        // If any element of the key's current list equals aValue, the method returns without
        // adding; a null list skips the check and defers to EntityRelation.
        List<Object> list = (List<Object>)getValueForKey(aKey);
        if (list != null) { for (int i = 0; i < list.size(); i++) if (list.get(i).equals(aValue)) return; }
        super.addValueForKey(aKey, aValue);
    }

    public void removeValueForKey(String aKey, Object aValue) {
        // A null key is ignored; every other key is removed by EntityRelation.
        if (aKey == null) return;
        super.removeValueForKey(aKey, aValue);
    }
    
    public void validateForSave(ValidationResult validationResult) {
        // No checks are added at this level; validation is whatever EntityRelation performs.
        super.validateForSave(validationResult);
    }
}
