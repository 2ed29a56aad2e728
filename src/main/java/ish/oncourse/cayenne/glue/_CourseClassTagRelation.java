/*
 * Stores one lazily resolved link to a CourseClass on top of the fields inherited from
 * TagRelation, and exposes that link through a typed getter and setter and through the
 * string-keyed KeyCoding methods. The key-based methods handle only taggedCourseClass themselves
 * and pass every other key to TagRelation, so writes to the link by key end up in the typed setter
 * and its context checks. When the object belongs to a context, reads and writes ask that context
 * to prepare the property first. A detached object stores and returns the value with no checks.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.TagRelation;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _CourseClassTagRelation extends TagRelation implements KeyCoding {

    private static final long serialVersionUID = 1L;

        // Relationships Mapping
    public static final String TAGGED_COURSE_CLASS_PROPERTY = "taggedCourseClass";

    public static final Set<String> _PropertyKeys;

    static {
        // The parent's keys come first, then taggedCourseClass, in insertion order; the set is
        // wrapped read-only before it is published.
        Set<String> propertyKeys = new LinkedHashSet<String>();
        propertyKeys.addAll(TagRelation._PropertyKeys);
        propertyKeys.add(TAGGED_COURSE_CLASS_PROPERTY);

        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }

    /**
     * The related CourseClass lives inside this holder and is reached only through getValue and
     * setValue.
     */
    protected ValueHolder taggedCourseClass;


    public CourseClass getTaggedCourseClass() {
        // Gives the context the chance to resolve this object before the holder is read; without a
        // context the holder is read as it is.
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, TAGGED_COURSE_CLASS_PROPERTY, true);
        }
        return (CourseClass)this.taggedCourseClass.getValue();
    }

    public void setTaggedCourseClass(CourseClass value) {
        if (this.objectContext != null) {
            // Only a non-null value is checked and localised; null is passed straight to the
            // holder and clears the link.
            if (value != null) {
                if (value.getPersistenceState() == PersistenceState.DELETED)
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + value);
                // A NEW object from another context is refused because it exists only in that
                // context until committed.
                if (!this.getObjectContext().equals(value.getObjectContext()) && value.getPersistenceState() == PersistenceState.NEW)
                    throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + value);
                // Swaps in this context's own instance for the same ObjectId, so the link never
                // holds an object registered in a different context.
                value = (CourseClass)this.getObjectContext().localObject(value.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, TAGGED_COURSE_CLASS_PROPERTY, true);
        }
        // Unlike attribute setters, this makes no propertyChanged call of its own; the value goes
        // straight to the holder.
        this.taggedCourseClass.setValue(value);
    }

    
    
    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    @SuppressWarnings("unchecked")
    public static Class<?> getDataTypeForKey(String key) {
        if (TAGGED_COURSE_CLASS_PROPERTY.equals(key)) { return CourseClass.class; }
        return (Class<?>) TagRelation.getDataTypeForKey(key);
    }
    
    public void setValueForKey(String key, Object value) {
        if (key == null) return;
        // Skips the write when the new value equals the stored one, but only for BigDecimal,
        // Integer, String and Date. For example, BigDecimal 2.50 against a stored 2.5 gives
        // compareTo 0 and returns early, while a CourseClass value always reaches the setter.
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
        // Only the relationship key is routed here; every other key, after the same equality
        // check, is written by TagRelation.
        if (TAGGED_COURSE_CLASS_PROPERTY.equals(key)) {
            this.setTaggedCourseClass((CourseClass)value);
            return;
        }
        super.setValueForKey(key, value);
    }
    
    public Object getValueForKey(String key) {
        if (TAGGED_COURSE_CLASS_PROPERTY.equals(key)) { return this.getTaggedCourseClass(); }
        return super.getValueForKey(key);
    }

    public void addValueForKey(String aKey, Object aValue) {
        if (aKey == null) return;
        // If any element of the key's current list equals aValue, the method returns without
        // adding, so this path never adds a value twice; a null list skips the check.
        List<Object> list = (List<Object>)getValueForKey(aKey);
        if (list != null) { for (int i = 0; i < list.size(); i++) if (list.get(i).equals(aValue)) return; }
        super.addValueForKey(aKey, aValue);
    }

    public void removeValueForKey(String aKey, Object aValue) {
        // A null key is ignored; every other key is removed by TagRelation.
        if (aKey == null) return;
        super.removeValueForKey(aKey, aValue);
    }
    
    public void validateForSave(ValidationResult validationResult) {
        super.validateForSave(validationResult);
    }
}
