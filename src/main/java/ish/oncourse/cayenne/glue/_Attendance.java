/*
 * Maps an attendance record onto a Cayenne persistent object: nine scalar attributes, among them
 * an AttendanceType enum, an attendedFrom and attendedUntil pair of dates, an integer minute count
 * and a note, plus three to-one links to a marking Contact, a Session and a Student. When attached
 * to a context, every accessor calls prepareForAccess before touching its field, and attribute
 * setters report the old and new values through propertyChanged afterwards. Relationship setters
 * also refuse deleted targets and new targets from other contexts, then swap in this context's own
 * instance. Key-based access and type lookup dispatch on the property names to the same accessors,
 * and validateForSave limits the note to 8000 characters.
 */
package ish.oncourse.cayenne.glue;

import ish.common.types.AttendanceType;
import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Session;
import ish.oncourse.cayenne.Student;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

/**
 * Abstract, so it is used only through a subclass; the protected fields hold raw values, and code
 * outside the accessors that touches them bypasses context tracking.
 */
public abstract class _Attendance extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    /**
     * Attribute names; the methods below repeat them as literals, so any rename must be made in
     * both places.
     */
    public static final String ATTENDANCE_TYPE_PROPERTY = "attendanceType";
    public static final String ATTENDED_FROM_PROPERTY = "attendedFrom";
    public static final String ATTENDED_UNTIL_PROPERTY = "attendedUntil";
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String DURATION_MINUTES_PROPERTY = "durationMinutes";
    public static final String ID_PROPERTY = "id";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String NOTE_PROPERTY = "note";
    public static final String WILLOW_ID_PROPERTY = "willowId";

    /**
     * Relationship names, kept in their own group and added to the key set after all attributes.
     */
    public static final String MARKED_BY_CONTACT_PROPERTY = "markedByContact";
    public static final String SESSION_PROPERTY = "session";
    public static final String STUDENT_PROPERTY = "student";

    static {
        // Builds the twelve property keys in declaration order, nine attributes then three
        // relationships, and freezes them in an unmodifiable set shared by every instance. The
        // final field below can be assigned here before its textual declaration because Java
        // restricts only forward reads.
        Set<String> propertyKeys = new LinkedHashSet<String>();
        propertyKeys.add(ATTENDANCE_TYPE_PROPERTY);
        propertyKeys.add(ATTENDED_FROM_PROPERTY);
        propertyKeys.add(ATTENDED_UNTIL_PROPERTY);
        propertyKeys.add(CREATED_ON_PROPERTY);
        propertyKeys.add(DURATION_MINUTES_PROPERTY);
        propertyKeys.add(ID_PROPERTY);
        propertyKeys.add(MODIFIED_ON_PROPERTY);
        propertyKeys.add(NOTE_PROPERTY);
        propertyKeys.add(WILLOW_ID_PROPERTY);
        propertyKeys.add(MARKED_BY_CONTACT_PROPERTY);
        propertyKeys.add(SESSION_PROPERTY);
        propertyKeys.add(STUDENT_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);    
    }
    public static final Set<String> _PropertyKeys;

    /**
     * An enum value, which the equality short-cut in setValueForKey does not handle, so re-setting
     * the same type always reaches the setter and notifies the context.
     */
    protected AttendanceType attendanceType;
    /**
     * No code in this class relates attendedFrom, attendedUntil and durationMinutes; each is read
     * and written on its own.
     */
    protected Date attendedFrom;
    protected Date attendedUntil;
    protected Date createdOn;
    /**
     * The only Integer attribute, so it is the one value here that the Integer branch of
     * setValueForKey can skip: setting 90 when 90 is stored returns early.
     */
    protected Integer durationMinutes;
    protected Long id;
    protected Date modifiedOn;
    protected String note;
    protected Long willowId;

    /**
     * Each relationship is held in a ValueHolder and read or written through getValue and
     * setValue, never as a direct field reference.
     */
    protected ValueHolder markedByContact;
    protected ValueHolder session;
    protected ValueHolder student;

    /**
     * With a context, prepareForAccess runs first so a hollow object is resolved before the field
     * is returned; without one the raw field is returned.
     */
    public AttendanceType getAttendanceType() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "attendanceType", false);
        }
        return this.attendanceType;
    }
    /**
     * Preparing before capturing oldValue makes the reported old value the resolved one rather
     * than an unloaded placeholder; propertyChanged follows the assignment so the context sees
     * both values.
     */
    public void setAttendanceType(AttendanceType destination) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "attendanceType", false);
        }
        Object oldValue = this.attendanceType;
        this.attendanceType = destination;    
        if (objectContext != null) {
            objectContext.propertyChanged(this, "attendanceType", oldValue, destination);
        } 
    }
    public Date getAttendedFrom() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "attendedFrom", false);
        }
        return this.attendedFrom;
    }
    public void setAttendedFrom(Date destination) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "attendedFrom", false);
        }
        Object oldValue = this.attendedFrom;
        this.attendedFrom = destination;    
        if (objectContext != null) {
            objectContext.propertyChanged(this, "attendedFrom", oldValue, destination);
        } 
    }
    public Date getAttendedUntil() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "attendedUntil", false);
        }
        return this.attendedUntil;
    }
    public void setAttendedUntil(Date destination) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "attendedUntil", false);
        }
        Object oldValue = this.attendedUntil;
        this.attendedUntil = destination;    
        if (objectContext != null) {
            objectContext.propertyChanged(this, "attendedUntil", oldValue, destination);
        } 
    }
    public Date getCreatedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "createdOn", false);
        }
        return this.createdOn;
    }
    public void setCreatedOn(Date destination) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "createdOn", false);
        }
        Object oldValue = this.createdOn;
        this.createdOn = destination;    
        if (objectContext != null) {
            objectContext.propertyChanged(this, "createdOn", oldValue, destination);
        } 
    }
    public Integer getDurationMinutes() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "durationMinutes", false);
        }
        return this.durationMinutes;
    }
    public void setDurationMinutes(Integer destination) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "durationMinutes", false);
        }
        Object oldValue = this.durationMinutes;
        this.durationMinutes = destination;    
        if (objectContext != null) {
            objectContext.propertyChanged(this, "durationMinutes", oldValue, destination);
        } 
    }
    public Long getId() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "id", false);
        }
        return this.id;
    }
    public void setId(Long destination) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "id", false);
        }
        Object oldValue = this.id;
        this.id = destination;    
        if (objectContext != null) {
            objectContext.propertyChanged(this, "id", oldValue, destination);
        } 
    }
    public Date getModifiedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "modifiedOn", false);
        }
        return this.modifiedOn;
    }
    public void setModifiedOn(Date destination) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "modifiedOn", false);
        }
        Object oldValue = this.modifiedOn;
        this.modifiedOn = destination;    
        if (objectContext != null) {
            objectContext.propertyChanged(this, "modifiedOn", oldValue, destination);
        } 
    }
    public String getNote() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "note", false);
        }
        return this.note;
    }
    /**
     * No length is checked on write; a note over 8000 characters is stored and only reported later
     * by validateForSave.
     */
    public void setNote(String destination) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "note", false);
        }
        Object oldValue = this.note;
        this.note = destination;    
        if (objectContext != null) {
            objectContext.propertyChanged(this, "note", oldValue, destination);
        } 
    }
    public Long getWillowId() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "willowId", false);
        }
        return this.willowId;
    }
    public void setWillowId(Long destination) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "willowId", false);
        }
        Object oldValue = this.willowId;
        this.willowId = destination;    
        if (objectContext != null) {
            objectContext.propertyChanged(this, "willowId", oldValue, destination);
        } 
    }
    /**
     * The true flag marks a relationship access; the Contact comes from the holder, not from a
     * plain field.
     */
    public Contact getMarkedByContact() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "markedByContact", true);
        }
        return (Contact)this.markedByContact.getValue();
    }
    /**
     * The checks and localizing below run only when this attendance has a context; a detached
     * object stores the given Contact unchanged.
     */
    public void setMarkedByContact(Contact destination) {
        if (objectContext != null) {
            if(destination != null) {
                // Linking to a Contact already marked DELETED throws IllegalArgumentException.
                if (destination.getPersistenceState() == PersistenceState.DELETED) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + destination);
                }
                // A NEW Contact belonging to another context is refused; one in any other state
                // passes and is looked up by its ObjectId in this context.
                if (!getObjectContext().equals(destination.getObjectContext()) &&
                        destination.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + destination);
                }
                
                // re-interpret the object as one from this ObjectContext
                destination = (Contact)getObjectContext().localObject(destination.getObjectId(), null);
            }

            // Prepared after the destination is localized, so the holder is ready before setValue
            // replaces its content.
            objectContext.prepareForAccess(this, "markedByContact", true);
        }
        // A null Contact bypasses every check and clears the link.
        this.markedByContact.setValue(destination);
    }


    /**
     * Reads the session link through the holder after the relationship form of prepareForAccess.
     */
    public Session getSession() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "session", true);
        }
        return (Session)this.session.getValue();
    }
    /**
     * Same order as the other relationship setters: reject a deleted target, reject a new target
     * from another context, localize, prepare, then write the holder.
     */
    public void setSession(Session destination) {
        if (objectContext != null) {
            if(destination != null) {
                if (destination.getPersistenceState() == PersistenceState.DELETED) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + destination);
                }
                if (!getObjectContext().equals(destination.getObjectContext()) &&
                        destination.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + destination);
                }
                
                // re-interpret the object as one from this ObjectContext
                destination = (Session)getObjectContext().localObject(destination.getObjectId(), null);
            }

            // Runs only inside the context branch; detached objects reach the holder write
            // directly.
            objectContext.prepareForAccess(this, "session", true);
        }
        this.session.setValue(destination);
    }


    /**
     * Resolves and returns the student link from its holder, cast to Student.
     */
    public Student getStudent() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "student", true);
        }
        return (Student)this.student.getValue();
    }
    /**
     * A null student clears the link without the state checks; a non-null one is replaced by this
     * context's instance before it is stored.
     */
    public void setStudent(Student destination) {
        if (objectContext != null) {
            if(destination != null) {
                if (destination.getPersistenceState() == PersistenceState.DELETED) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + destination);
                }
                if (!getObjectContext().equals(destination.getObjectContext()) &&
                        destination.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + destination);
                }
                
                // re-interpret the object as one from this ObjectContext
                destination = (Student)getObjectContext().localObject(destination.getObjectId(), null);
            }

            objectContext.prepareForAccess(this, "student", true);
        }
        this.student.setValue(destination);
    }


    /**
     * Returns the same unmodifiable set to every caller, so attempts to add or remove keys through
     * it throw.
     */
    public static Set<String> getEntityPropertyKeys() {
	    return _PropertyKeys;
    }

    /**
     * Static lookup from key to value class; for example "durationMinutes" gives Integer.class,
     * "session" gives Session.class, and an unlisted key is passed to
     * PersistentObject.getDataTypeForKey.
     */
    public static Class<?> getDataTypeForKey(final String key) {
        if ("attendanceType".equals(key)) {
            return AttendanceType.class;
        }
        else if ("attendedFrom".equals(key)) {
            return Date.class;
        }
        else if ("attendedUntil".equals(key)) {
            return Date.class;
        }
        else if ("createdOn".equals(key)) {
            return Date.class;
        }
        else if ("durationMinutes".equals(key)) {
            return Integer.class;
        }
        else if ("id".equals(key)) {
            return Long.class;
        }
        else if ("modifiedOn".equals(key)) {
            return Date.class;
        }
        else if ("note".equals(key)) {
            return String.class;
        }
        else if ("willowId".equals(key)) {
            return Long.class;
        }
        else if ("markedByContact".equals(key)) {
            return Contact.class;
        }
        else if ("session".equals(key)) {
            return Session.class;
        }
        else if ("student".equals(key)) {
            return Student.class;
        }
        return PersistentObject.getDataTypeForKey(key);
    }


    /**
     * A null key is ignored silently.
     */
    public void setValueForKey(final String key, final Object value) {
        if (key == null) {
            return;
        }

        // don't do anything if the value didn't change
        if((value != null && this.getValueForKey(key) != null)) {
            if (value instanceof BigDecimal) {
                if (((BigDecimal)value).compareTo((BigDecimal)getValueForKey(key)) == 0) {
                    return;
                }
            } else if (value instanceof Integer) {
                if (((Integer)value).compareTo((Integer)getValueForKey(key)) == 0) {
                    return;
                }
            } else if (value instanceof String) {
                if (((String)value).equals((String)getValueForKey(key))) {
                    return;
                }
            } else if (value instanceof Date) {
                if (((Date)value).compareTo((Date)getValueForKey(key)) == 0) {
                    return;
                }
            } 
        }else if (value == null && this.getValueForKey(key) == null) {
            return;
        }
 
        // Each branch casts value to its setter's type, so a wrongly typed value throws
        // ClassCastException; keys not listed go to the superclass.
        if ("attendanceType".equals(key)) {
            this.setAttendanceType((AttendanceType)value);
            return;
        }
        else if ("attendedFrom".equals(key)) {
            this.setAttendedFrom((Date)value);
            return;
        }
        else if ("attendedUntil".equals(key)) {
            this.setAttendedUntil((Date)value);
            return;
        }
        else if ("createdOn".equals(key)) {
            this.setCreatedOn((Date)value);
            return;
        }
        else if ("durationMinutes".equals(key)) {
            this.setDurationMinutes((Integer)value);
            return;
        }
        else if ("id".equals(key)) {
            this.setId((Long)value);
            return;
        }
        else if ("modifiedOn".equals(key)) {
            this.setModifiedOn((Date)value);
            return;
        }
        else if ("note".equals(key)) {
            this.setNote((String)value);
            return;
        }
        else if ("willowId".equals(key)) {
            this.setWillowId((Long)value);
            return;
        }
        else if ("markedByContact".equals(key)) {
            this.setMarkedByContact((Contact)value);
            return;
        }
        else if ("session".equals(key)) {
            this.setSession((Session)value);
            return;
        }
        else if ("student".equals(key)) {
            this.setStudent((Student)value);
            return;
        }
        super.setValueForKey(key, value);
    }

    /**
     * Dispatches to the typed getters, so reads by key trigger the same context preparation as
     * direct calls.
     */
    public Object getValueForKey(final String key) {
        if ("attendanceType".equals(key)) {
            return this.getAttendanceType();
        }
        else if ("attendedFrom".equals(key)) {
            return this.getAttendedFrom();
        }
        else if ("attendedUntil".equals(key)) {
            return this.getAttendedUntil();
        }
        else if ("createdOn".equals(key)) {
            return this.getCreatedOn();
        }
        else if ("durationMinutes".equals(key)) {
            return this.getDurationMinutes();
        }
        else if ("id".equals(key)) {
            return this.getId();
        }
        else if ("modifiedOn".equals(key)) {
            return this.getModifiedOn();
        }
        else if ("note".equals(key)) {
            return this.getNote();
        }
        else if ("willowId".equals(key)) {
            return this.getWillowId();
        }
        else if ("markedByContact".equals(key)) {
            return this.getMarkedByContact();
        }
        else if ("session".equals(key)) {
            return this.getSession();
        }
        else if ("student".equals(key)) {
            return this.getStudent();
        }
        return super.getValueForKey(key);
    }

    /**
     * Treats the current value as a list and returns if any element equals aValue, so a duplicate
     * is not handed on; a null list goes straight to the superclass.
     */
    public void addValueForKey(final String aKey, final Object aValue) { 
        if (aKey == null) {
            return;
        }
        List<Object> list = (List<Object>)getValueForKey(aKey);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equals(aValue)) {
                    return;
                }
            }
        }
        super.addValueForKey(aKey, aValue);
    }

    /**
     * Only guards against a null key before delegating.
     */
    public void removeValueForKey(final String aKey, final Object aValue) {
        if (aKey == null) {
            return;
        }
        super.removeValueForKey(aKey, aValue);
    }
    /**
     * A null note passes; an 8001-character note adds one failure naming the 8000 limit. The
     * superclass check runs afterwards in every case, adding its failures to the same result.
     */
    public void validateForSave(final ValidationResult result) {
        if (this.getNote() != null && this.getNote().length() > 8000) {
            result.addFailure(ValidationFailure.validationFailure(this, "note", "The maximum width for this field is " + (int)8000 + "."));
        }
        super.validateForSave(result);
    }

}
