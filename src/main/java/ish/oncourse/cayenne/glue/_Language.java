/*
 * Holds a language record's attributes (absCode, name, an active flag, creation and modification
 * dates, willowId) and a to-many list of students, readable and writable both through typed
 * accessors and by string key. Each typed accessor, when an object context is attached, asks that
 * context to prepare the property before touching the field, and each setter then reports the old
 * and new value so the context can track the change. The key-based methods map each property-name
 * constant to its accessor and pass unknown keys to PersistentObject. validateForSave checks field
 * widths before the parent's own checks run.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Student;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _Language extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L;

    public static final String ABS_CODE_PROPERTY = "absCode";
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String IS_ACTIVE_PROPERTY = "isActive";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String NAME_PROPERTY = "name";
    public static final String WILLOW_ID_PROPERTY = "willowId";
    public static final String STUDENTS_PROPERTY = "students";

    /**
     * Every property name of this entity, in declaration order; the LinkedHashSet keeps that
     * order, and the unmodifiable wrapper stops callers from altering the shared static set.
     */
    public static final Set<String> _PropertyKeys;

    static {
        Set<String> propertyKeys = new LinkedHashSet<String>();
        propertyKeys.add(ABS_CODE_PROPERTY);
        propertyKeys.add(CREATED_ON_PROPERTY);
        propertyKeys.add(IS_ACTIVE_PROPERTY);
        propertyKeys.add(MODIFIED_ON_PROPERTY);
        propertyKeys.add(NAME_PROPERTY);
        propertyKeys.add(WILLOW_ID_PROPERTY);
        propertyKeys.add(STUDENTS_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }

    protected String absCode;
    protected Date createdOn;
    protected Boolean isActive;
    protected Date modifiedOn;
    protected String name;
    protected Long willowId;

    protected List<Student> students;



    /**
     * With no context the raw field is returned unchanged; the false flag turns off lazy faulting
     * for plain attributes, whereas the students relationship passes true.
     */
    public String getAbsCode() {
        if(objectContext != null) {
        	objectContext.prepareForAccess(this, ABS_CODE_PROPERTY, false);
        }
        return this.absCode;
    }

    public void setAbsCode(String absCode) {
        if(objectContext != null) {
        	objectContext.prepareForAccess(this, ABS_CODE_PROPERTY, false);
        }
        // The previous value is captured before assignment so propertyChanged can report both old
        // and new values; a detached object (null context) changes the field with no notification.
        Object oldValue = this.absCode;
        this.absCode = absCode;
        if(objectContext != null) {
        	objectContext.propertyChanged(this, ABS_CODE_PROPERTY, oldValue, absCode);
        }
    }

    public Date getCreatedOn() {
        if(objectContext != null) {
        	objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return this.createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        if(objectContext != null) {
        	objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        Object oldValue = this.createdOn;
        this.createdOn = createdOn;
        if(objectContext != null) {
        	objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, createdOn);
        }
    }

    public Boolean getIsActive() {
        if(objectContext != null) {
        	objectContext.prepareForAccess(this, IS_ACTIVE_PROPERTY, false);
        }
        return this.isActive;
    }

    public void setIsActive(Boolean isActive) {
        if(objectContext != null) {
        	objectContext.prepareForAccess(this, IS_ACTIVE_PROPERTY, false);
        }
        Object oldValue = this.isActive;
        this.isActive = isActive;
        if(objectContext != null) {
        	objectContext.propertyChanged(this, IS_ACTIVE_PROPERTY, oldValue, isActive);
        }
    }

    public Date getModifiedOn() {
        if(objectContext != null) {
        	objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        return this.modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
        if(objectContext != null) {
        	objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        Object oldValue = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if(objectContext != null) {
        	objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, modifiedOn);
        }
    }

    public String getName() {
        if(objectContext != null) {
        	objectContext.prepareForAccess(this, NAME_PROPERTY, false);
        }
        return this.name;
    }

    public void setName(String name) {
        if(objectContext != null) {
        	objectContext.prepareForAccess(this, NAME_PROPERTY, false);
        }
        Object oldValue = this.name;
        this.name = name;
        if(objectContext != null) {
        	objectContext.propertyChanged(this, NAME_PROPERTY, oldValue, name);
        }
    }

    public Long getWillowId() {
        if(objectContext != null) {
        	objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        return this.willowId;
    }

    public void setWillowId(Long willowId) {
        if(objectContext != null) {
        	objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        Object oldValue = this.willowId;
        this.willowId = willowId;
        if(objectContext != null) {
        	objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldValue, willowId);
        }
    }

    /**
     * Lazy faulting is requested here because this is a relationship, so the list may be loaded on
     * first access.
     */
    public List<Student> getStudents() {
        if(objectContext != null) {
        	objectContext.prepareForAccess(this, STUDENTS_PROPERTY, true);
        }
        // Hands out a read-only copy, so callers cannot change the relationship list directly and
        // must use addToStudents or removeFromStudents; an unset list yields an empty list.
        return students == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<Student>(students));
    }



    /**
     * When attached, a NEW student from a different context is rejected with
     * IllegalArgumentException; any other non-null student is swapped for the instance with the
     * same ObjectId in this object's context, so the list holds objects of one context only. A
     * null argument skips these checks and is appended as is.
     */
    public void addToStudents(Student object) {
    	if(objectContext != null) {
        	if(object != null) {
	        	if(!getObjectContext().equals(object.getObjectContext())
                        && object.getPersistenceState() == PersistenceState.NEW) {
	                    throw new IllegalArgumentException("Cannot setup a relationship from " + this
	                            + " to a NEW object in different context: " +object);
	            }
        		object = (Student)objectContext.localObject(object.getObjectId(), null);
        	}
        	objectContext.prepareForAccess(this, STUDENTS_PROPERTY, true);
        }
        this.students.add(object);
    }



    /**
     * Removes the first element equal to the argument, with no context translation; an absent
     * student leaves the list unchanged.
     */
    public void removeFromStudents(Student object) {
    	if(objectContext != null) {
        	objectContext.prepareForAccess(this, STUDENTS_PROPERTY, true);
        }
        this.students.remove(object);
    }

    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Each key maps to its Java type, and students maps to its element type Student rather than
     * List; unrecognised keys fall back to PersistentObject's static lookup.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if(ABS_CODE_PROPERTY.equals(key)) {
            return String.class;
        }
        if(CREATED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if(IS_ACTIVE_PROPERTY.equals(key)) {
            return Boolean.class;
        }
        if(MODIFIED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if(NAME_PROPERTY.equals(key)) {
            return String.class;
        }
        if(WILLOW_ID_PROPERTY.equals(key)) {
            return Long.class;
        }
        if(STUDENTS_PROPERTY.equals(key)) {
            return Student.class;
        }

        return PersistentObject.getDataTypeForKey(key);
    }


    /**
     * Ignores a null key and skips writes that would not change the value, so no propertyChanged
     * event fires for a no-op. BigDecimal, Integer and Date compare by compareTo, so a BigDecimal
     * 1.0 against a stored 1.00 counts as equal; String compares by equals. Other types such as
     * Boolean or Long match no branch, so a non-null value of those types is always written, while
     * null over null is always skipped.
     */
    public void setValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }

        // filter out unchanged values
        if (value != null && getValueForKey(key) != null) {
	        if (value instanceof BigDecimal) {
	            if (((BigDecimal)value).compareTo((BigDecimal)getValueForKey(key)) == 0) {
	                return;
	            }
	        } else if (value instanceof Integer) {
	            if (((Integer)value).compareTo((Integer)getValueForKey(key)) == 0) {
	                return;
	            }
	        } else if (value instanceof String) {
	            if (((String)value).equals(getValueForKey(key))) {
	                return;
	            }
	        } else if (value instanceof java.util.Date) {
	            if (((java.util.Date)value).compareTo((java.util.Date)getValueForKey(key)) == 0) {
	                return;
	            }
	        }
        } else if (value == null && getValueForKey(key) == null) {
            return;
        }

        // Only the six attribute keys are dispatched here; any other key, students included, goes
        // to the parent's setValueForKey.
        if(ABS_CODE_PROPERTY.equals(key)) {
            setAbsCode((String)value);
            return;
        }
        if(CREATED_ON_PROPERTY.equals(key)) {
            setCreatedOn((Date)value);
            return;
        }
        if(IS_ACTIVE_PROPERTY.equals(key)) {
            setIsActive((Boolean)value);
            return;
        }
        if(MODIFIED_ON_PROPERTY.equals(key)) {
            setModifiedOn((Date)value);
            return;
        }
        if(NAME_PROPERTY.equals(key)) {
            setName((String)value);
            return;
        }
        if(WILLOW_ID_PROPERTY.equals(key)) {
            setWillowId((Long)value);
            return;
        }
        super.setValueForKey(key, value);
    }

    /**
     * Reads through the typed getters, so the context is prepared for each keyed read as well;
     * students returns the read-only copy.
     */
    public Object getValueForKey(String key) {
        if(ABS_CODE_PROPERTY.equals(key)) {
            return getAbsCode();
        }
        if(CREATED_ON_PROPERTY.equals(key)) {
            return getCreatedOn();
        }
        if(IS_ACTIVE_PROPERTY.equals(key)) {
            return getIsActive();
        }
        if(MODIFIED_ON_PROPERTY.equals(key)) {
            return getModifiedOn();
        }
        if(NAME_PROPERTY.equals(key)) {
            return getName();
        }
        if(WILLOW_ID_PROPERTY.equals(key)) {
            return getWillowId();
        }
        if(STUDENTS_PROPERTY.equals(key)) {
            return getStudents();
        }

        return super.getValueForKey(key);
    }


    @SuppressWarnings("unchecked")
    public void addValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }
        // Assumes the key names a list property; if an element equal to aValue is already present
        // the call returns, so adding a student already in students changes nothing.
        List<Object> v = (List<Object>)getValueForKey(aKey);

        if (v != null) {
            for (int i = 0; i < v.size(); i++) {
                if (v.get(i).equals(aValue)) {
                    return;
                }
            }
        }

        // Routing students through addToStudents makes the context check and ObjectId localisation
        // apply to keyed adds too; other keys go to the parent.
        if(STUDENTS_PROPERTY.equals(aKey)) {
            addToStudents((Student)aValue);
            return;
        }
        super.addValueForKey(aKey, aValue);
    }

    
    /**
     * Unlike addValueForKey there is no presence check, since removing an absent student already
     * leaves the list as it was.
     */
    public void removeValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }

        if(STUDENTS_PROPERTY.equals(aKey)) {
            removeFromStudents((Student)aValue);
            return;
        }
        super.removeValueForKey(aKey, aValue);
    }


    /**
     * Adds one failure per over-long field, counted in characters: absCode above 10 and name above
     * 50. For example an 11-character absCode fails while a 10-character one passes; null values
     * pass. The parent's checks then append to the same result.
     */
    @Override
    public void validateForSave(ValidationResult result) {
        if(this.getAbsCode() != null && this.getAbsCode().length() > 10) {
            result.addFailure(ValidationFailure.validationFailure(this, ABS_CODE_PROPERTY, "The maximum width for this field is 10."));
        }
        if(this.getName() != null && this.getName().length() > 50) {
            result.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY, "The maximum width for this field is 50."));
        }

        super.validateForSave(result);
    }

}
