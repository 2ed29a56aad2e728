/*
 * Persists a tutor assignment to a course class. It holds six plain attributes (three dates, two
 * Long ids and the inPublicity flag), three to-one links to CourseClass, DefinedTutorRole and
 * Tutor, and a to-many list of TutorAttendance records. Each typed getter first asks the object's
 * context, when there is one, to prepare the property, and each attribute setter then reports the
 * old and new value with propertyChanged. The relationship setters and the list add method check
 * the related object against this object's context and store that context's own instance. The
 * string-keyed KeyCoding methods map keys onto these typed accessors and pass any key they don't
 * know to PersistentObject.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.DefinedTutorRole;
import ish.oncourse.cayenne.Tutor;
import ish.oncourse.cayenne.TutorAttendance;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _CourseClassTutor extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L;

    // Attributes Mapping
    public static final String CONFIRMED_ON_PROPERTY = "confirmedOn";
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String ID_PROPERTY = "id";
    public static final String IN_PUBLICITY_PROPERTY = "inPublicity";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String WILLOW_ID_PROPERTY = "willowId";
    
    // Relationships Mapping
    public static final String COURSE_CLASS_PROPERTY = "courseClass";
    public static final String DEFINED_TUTOR_ROLE_PROPERTY = "definedTutorRole";
    public static final String SESSIONS_TUTORS_PROPERTY = "sessionsTutors";
    public static final String TUTOR_PROPERTY = "tutor";

    public static final Set<String> _PropertyKeys;

    static {
    	// Attribute keys come first, then relationship keys, in insertion order. Unlike the
    	// relation classes, this set does not start from the parent's keys, so
    	// getEntityPropertyKeys returns only these ten keys.
    	Set<String> propertyKeys = new LinkedHashSet<String>();
    	propertyKeys.add(CONFIRMED_ON_PROPERTY);
        propertyKeys.add(CREATED_ON_PROPERTY);
        propertyKeys.add(ID_PROPERTY);
        propertyKeys.add(IN_PUBLICITY_PROPERTY);
        propertyKeys.add(MODIFIED_ON_PROPERTY);
        propertyKeys.add(WILLOW_ID_PROPERTY);
        
        propertyKeys.add(COURSE_CLASS_PROPERTY);
        propertyKeys.add(DEFINED_TUTOR_ROLE_PROPERTY);
        propertyKeys.add(SESSIONS_TUTORS_PROPERTY);
        propertyKeys.add(TUTOR_PROPERTY);

    	_PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }

    /**
     * Attribute values are read and written through the accessors below, which involve the context
     * when there is one.
     */
    protected Date confirmedOn;
    protected Date createdOn;
    protected Long id;
    protected Boolean inPublicity;
    protected Date modifiedOn;
    protected Long willowId;
    
    /**
     * The to-one links are kept in value holders; the to-many link is a plain List that
     * getSessionsTutors copies before handing it out.
     */
    protected ValueHolder courseClass;
    protected ValueHolder definedTutorRole;
    protected List<TutorAttendance> sessionsTutors;
    protected ValueHolder tutor;


    public Date getConfirmedOn() {
        if (this.objectContext != null) {
            // Throughout this class the prepareForAccess flag is false for attributes and true for
            // relationships.
            this.objectContext.prepareForAccess(this, CONFIRMED_ON_PROPERTY, false);
        }
        return this.confirmedOn;
    }

    public void setConfirmedOn(Date value) {
        if (this.objectContext != null) {
            // Runs before oldValue is captured, so the old value sent to propertyChanged is the
            // object's resolved value rather than an unloaded field.
            this.objectContext.prepareForAccess(this, CONFIRMED_ON_PROPERTY, false);
        }
        Object oldValue = this.confirmedOn;
        this.confirmedOn = value;
        if (this.objectContext != null) {
            // Reports the change even when value equals oldValue; only setValueForKey filters out
            // unchanged writes, and only for some types.
            this.objectContext.propertyChanged(this, CONFIRMED_ON_PROPERTY, oldValue, value);
        }
    }

    public Date getCreatedOn() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return this.createdOn;
    }

    /**
     * Same pattern as setConfirmedOn: prepare, capture the old value, assign, then report to the
     * context.
     */
    public void setCreatedOn(Date value) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        Object oldValue = this.createdOn;
        this.createdOn = value;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, value);
        }
    }

    public Long getId() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        return this.id;
    }

    /**
     * setValueForKey does not short-circuit Long values, so writing the same Long to id by key
     * still comes here and reports a change.
     */
    public void setId(Long value) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        Object oldValue = this.id;
        this.id = value;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, ID_PROPERTY, oldValue, value);
        }
    }
    
    public Boolean getInPublicity() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, IN_PUBLICITY_PROPERTY, false);
        }
        return this.inPublicity;
    }

    /**
     * Boolean is also outside setValueForKey's equality check, so writing the same flag by key is
     * still reported through propertyChanged.
     */
    public void setInPublicity(Boolean value) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, IN_PUBLICITY_PROPERTY, false);
        }
        Object oldValue = this.inPublicity;
        this.inPublicity = value;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, IN_PUBLICITY_PROPERTY, oldValue, value);
        }
    }

    public Date getModifiedOn() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        return this.modifiedOn;
    }

    /**
     * A Date with the same millisecond value is filtered out by setValueForKey before this is
     * reached, but a direct call always reports the change.
     */
    public void setModifiedOn(Date value) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        Object oldValue = this.modifiedOn;
        this.modifiedOn = value;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, value);
        }
    }

    public Long getWillowId() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        return this.willowId;
    }

    /**
     * Same pattern as setId; a repeat Long written by key is reported again.
     */
    public void setWillowId(Long value) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        Object oldValue = this.willowId;
        this.willowId = value;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldValue, value);
        }
    }

    public CourseClass getCourseClass() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, COURSE_CLASS_PROPERTY, true);
        }
        // Reads through the holder after the context has had the chance to prepare the
        // relationship.
        return (CourseClass)this.courseClass.getValue();
    }

    public void setCourseClass(CourseClass value) {
        if (this.objectContext != null) {
            if (value != null) {
                // A deleted target is refused outright. A NEW target from another context is
                // refused because only its own context knows it.
                if (value.getPersistenceState() == PersistenceState.DELETED)
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + value);
                if (!this.getObjectContext().equals(value.getObjectContext()) && value.getPersistenceState() == PersistenceState.NEW)
                    throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + value);
                // Replaces the argument with this context's instance for the same ObjectId, so the
                // link holds an object from this object's own context.
                value = (CourseClass)this.getObjectContext().localObject(value.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, COURSE_CLASS_PROPERTY, true);
        }
        // Null clears the link. A detached object stores the argument unchecked.
        this.courseClass.setValue(value);
    }

    public DefinedTutorRole getDefinedTutorRole() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, DEFINED_TUTOR_ROLE_PROPERTY, true);
        }
        return (DefinedTutorRole)this.definedTutorRole.getValue();
    }

    /**
     * Same checks and localisation as setCourseClass, applied to the DefinedTutorRole link.
     */
    public void setDefinedTutorRole(DefinedTutorRole value) {
        if (this.objectContext != null) {
            if (value != null) {
                if (value.getPersistenceState() == PersistenceState.DELETED)
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + value);
                if (!this.getObjectContext().equals(value.getObjectContext()) && value.getPersistenceState() == PersistenceState.NEW)
                    throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + value);
                value = (DefinedTutorRole)this.getObjectContext().localObject(value.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, DEFINED_TUTOR_ROLE_PROPERTY, true);
        }
        this.definedTutorRole.setValue(value);
    }

    public List<TutorAttendance> getSessionsTutors() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, SESSIONS_TUTORS_PROPERTY, true);
        }
        // Returns an empty list when the field is null and a read-only copy otherwise. Adds and
        // removes made later do not show up in a list already returned, and changes must go
        // through addToSessionsTutors or removeFromSessionsTutors.
        return sessionsTutors == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<TutorAttendance>((List<TutorAttendance>)sessionsTutors));
    }
    
    public void addToSessionsTutors(TutorAttendance value) {
        if (this.objectContext != null) {
            if (value != null) {
                // Only a NEW object from another context is refused here; unlike the to-one
                // setters, there is no check for a DELETED state.
                if (!this.getObjectContext().equals(value.getObjectContext()) && value.getPersistenceState() == PersistenceState.NEW)
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + value);
                // Stores this context's own instance for the value's ObjectId.
                value = (TutorAttendance)this.objectContext.localObject(value.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, SESSIONS_TUTORS_PROPERTY, true);
        }
        // No duplicate check at this level; addValueForKey is what skips values already in the
        // list. A detached object appends the value as given, null included.
        sessionsTutors.add(value);
    }

    public void removeFromSessionsTutors(TutorAttendance value) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, SESSIONS_TUTORS_PROPERTY, true);
        }
        // Removes the value as passed, without localising it, matching by equals; a value not in
        // the list leaves the list unchanged.
        sessionsTutors.remove(value);
    }

    public Tutor getTutor() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, TUTOR_PROPERTY, true);
        }
        return (Tutor)this.tutor.getValue();
    }

    /**
     * Same checks and localisation as setCourseClass, applied to the Tutor link.
     */
    public void setTutor(Tutor value) {
        if (this.objectContext != null) {
            if (value != null) {
                if (value.getPersistenceState() == PersistenceState.DELETED)
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + value);
                if (!this.getObjectContext().equals(value.getObjectContext()) && value.getPersistenceState() == PersistenceState.NEW)
                    throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + value);
                value = (Tutor)this.getObjectContext().localObject(value.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, TUTOR_PROPERTY, true);
        }
        this.tutor.setValue(value);
    }

    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    @SuppressWarnings("unchecked")
    public static Class<?> getDataTypeForKey(String key) {
        // Static, so it hides PersistentObject's version; keys not listed here are answered by
        // PersistentObject.getDataTypeForKey.
        if (CONFIRMED_ON_PROPERTY.equals(key)) { return Date.class; }
        if (CREATED_ON_PROPERTY.equals(key)) { return Date.class; }
        if (ID_PROPERTY.equals(key)) { return Long.class; }
        if (IN_PUBLICITY_PROPERTY.equals(key)) { return Boolean.class; }
        if (MODIFIED_ON_PROPERTY.equals(key)) { return Date.class; }
        if (WILLOW_ID_PROPERTY.equals(key)) { return Long.class; }
        
        if (COURSE_CLASS_PROPERTY.equals(key)) { return CourseClass.class; }
        if (DEFINED_TUTOR_ROLE_PROPERTY.equals(key)) { return DefinedTutorRole.class; }
        // For the to-many key this returns the element type TutorAttendance, not List.
        if (SESSIONS_TUTORS_PROPERTY.equals(key)) { return TutorAttendance.class; }
        if (TUTOR_PROPERTY.equals(key)) { return Tutor.class; }
        return (Class<?>) PersistentObject.getDataTypeForKey(key);
    }
    
    public void setValueForKey(String key, Object value) {
        if (key == null) return;
        // Skips the write when the old and new values compare equal, but only for BigDecimal,
        // Integer, String and Date. For example, two Dates with the same millisecond value return
        // here, while Long, Boolean and the related entities always reach their setters.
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
        if (CONFIRMED_ON_PROPERTY.equals(key)) {
            this.setConfirmedOn((Date)value);
            return;
        }
        if (CREATED_ON_PROPERTY.equals(key)) {
            this.setCreatedOn((Date)value);
            return;
        }
        if (ID_PROPERTY.equals(key)) {
            this.setId((Long)value);
            return;
        }
        if (IN_PUBLICITY_PROPERTY.equals(key)) {
            this.setInPublicity((Boolean)value);
            return;
        }
        if (MODIFIED_ON_PROPERTY.equals(key)) {
            this.setModifiedOn((Date)value);
            return;
        }
        if (WILLOW_ID_PROPERTY.equals(key)) {
            this.setWillowId((Long)value);
            return;
        }

        if (COURSE_CLASS_PROPERTY.equals(key)) {
            this.setCourseClass((CourseClass)value);
            return;
        }
        if (DEFINED_TUTOR_ROLE_PROPERTY.equals(key)) {
            this.setDefinedTutorRole((DefinedTutorRole)value);
            return;
        }
        
        // sessionsTutors has no branch here, so setting that key by name falls through to
        // PersistentObject.
        if (TUTOR_PROPERTY.equals(key)) {
            this.setTutor((Tutor)value);
            return;
        }
        super.setValueForKey(key, value);
    }
    
    public Object getValueForKey(String key) {
        if (CONFIRMED_ON_PROPERTY.equals(key)) { return this.getConfirmedOn(); }
        if (CREATED_ON_PROPERTY.equals(key)) { return this.getCreatedOn(); }
        if (ID_PROPERTY.equals(key)) { return this.getId(); }
        if (IN_PUBLICITY_PROPERTY.equals(key)) { return this.getInPublicity(); }
        if (MODIFIED_ON_PROPERTY.equals(key)) { return this.getModifiedOn(); }
        if (WILLOW_ID_PROPERTY.equals(key)) { return this.getWillowId(); }

        if (COURSE_CLASS_PROPERTY.equals(key)) { return this.getCourseClass(); }
        if (DEFINED_TUTOR_ROLE_PROPERTY.equals(key)) { return this.getDefinedTutorRole(); }
        if (SESSIONS_TUTORS_PROPERTY.equals(key)) { return this.getSessionsTutors(); }
        if (TUTOR_PROPERTY.equals(key)) { return this.getTutor(); }
        return super.getValueForKey(key);
    }

    public void addValueForKey(String aKey, Object aValue) {
        if (aKey == null) return;
        // For sessionsTutors this scans the copy from getSessionsTutors. For example, adding a
        // TutorAttendance already in the list returns here, and nothing is added.
        List<Object> list = (List<Object>)getValueForKey(aKey);
        if (list != null) { for (int i = 0; i < list.size(); i++) if (list.get(i).equals(aValue)) return; }
        // Only after the duplicate check does a new attendance reach addToSessionsTutors, with its
        // context checks.
        if (SESSIONS_TUTORS_PROPERTY.equals(aKey)) {
            this.addToSessionsTutors((TutorAttendance)aValue);
            return;
        }
        super.addValueForKey(aKey, aValue);
    }

    public void removeValueForKey(String aKey, Object aValue) {
        if (aKey == null) return;
        // Removing from sessionsTutors by key uses removeFromSessionsTutors; any other key goes to
        // PersistentObject.
        if (SESSIONS_TUTORS_PROPERTY.equals(aKey)) {
            this.removeFromSessionsTutors((TutorAttendance)aValue);
            return;
        }
        super.removeValueForKey(aKey, aValue);
    }
    
    public void validateForSave(ValidationResult validationResult) {
        super.validateForSave(validationResult);
    }
}
