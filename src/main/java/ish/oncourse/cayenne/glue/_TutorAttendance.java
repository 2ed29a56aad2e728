/*
 * Holds a tutor attendance record: approval flag, attendance type, created and modified times,
 * duration in minutes, note and two ids, plus links to the approving user, the marking user, the
 * course-class tutor and the session. Scalar values live in plain fields and relationships in
 * Cayenne ValueHolders. Each getter and scalar setter first asks the object context, when there is
 * one, to prepare the property, and scalar setters then report the old and new value back to it.
 * The KeyCoding methods map each key constant to its typed accessor and hand unknown keys to
 * PersistentObject. validateForSave caps the note at 8000 characters before the parent's checks
 * run.
 */
package ish.oncourse.cayenne.glue;

import ish.common.types.AttendanceType;
import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.CourseClassTutor;
import ish.oncourse.cayenne.Session;
import ish.oncourse.cayenne.SystemUser;
import ish.validation.ValidationFailure;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

/**
 * Each property is reachable both through its typed getter and setter and through a string key;
 * both paths end in the same accessors, so context preparation and change reports happen either
 * way.
 */
public abstract class _TutorAttendance extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L;

    public static final String APPROVED_PROPERTY = "approved";
    public static final String ATTENDANCE_TYPE_PROPERTY = "attendanceType";
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String DURATION_MINUTES_PROPERTY = "durationMinutes";
    public static final String ID_PROPERTY = "id";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String NOTE_PROPERTY = "note";
    public static final String WILLOW_ID_PROPERTY = "willowId";
    public static final String APPROVED_BY_USER_PROPERTY = "approvedByUser";
    public static final String COURSE_CLASS_TUTOR_PROPERTY = "courseClassTutor";
    public static final String MARKED_BY_USER_PROPERTY = "markedByUser";
    public static final String SESSION_PROPERTY = "session";

    /**
     * Read-only set of this entity's twelve keys in declaration order: eight scalar keys, then
     * four relationship keys. Nothing is copied in from PersistentObject's keys.
     */
    public static final Set<String> _PropertyKeys;
    static
    {
        Set<String> propertyKeys = new LinkedHashSet<String>();
        propertyKeys.add(APPROVED_PROPERTY);
        propertyKeys.add(ATTENDANCE_TYPE_PROPERTY);
        propertyKeys.add(CREATED_ON_PROPERTY);
        propertyKeys.add(DURATION_MINUTES_PROPERTY);
        propertyKeys.add(ID_PROPERTY);
        propertyKeys.add(MODIFIED_ON_PROPERTY);
        propertyKeys.add(NOTE_PROPERTY);
        propertyKeys.add(WILLOW_ID_PROPERTY);
        propertyKeys.add(APPROVED_BY_USER_PROPERTY);
        propertyKeys.add(COURSE_CLASS_TUTOR_PROPERTY);
        propertyKeys.add(MARKED_BY_USER_PROPERTY);
        propertyKeys.add(SESSION_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }

    /**
     * Scalar values; read and write them through the accessors so the context can load and track
     * them.
     */
    protected Boolean approved;
    protected AttendanceType attendanceType;
    protected Date createdOn;
    protected Integer durationMinutes;
    protected Long id;
    protected Date modifiedOn;
    protected String note;
    protected Long willowId;

    /**
     * Each to-one link sits in a holder, and the typed getters cast the held value to SystemUser,
     * CourseClassTutor or Session.
     */
    protected ValueHolder approvedByUser;
    protected ValueHolder courseClassTutor;
    protected ValueHolder markedByUser;
    protected ValueHolder session;

    /**
     * Passes false, unlike the relationship getters, which pass true. With a context, the object
     * is prepared before the field is returned.
     */
    public Boolean getApproved() {
        if(objectContext != null)
            objectContext.prepareForAccess(this, APPROVED_PROPERTY, false);

        return approved;
    }

    public void setApproved(Boolean approved) {
        if(objectContext != null)
            objectContext.prepareForAccess(this, APPROVED_PROPERTY, false);

        // oldValue is read only after prepareForAccess, so the change report carries the loaded
        // value rather than a not-yet-filled field.
        Object oldValue = this.approved;
        this.approved = approved;
        // Reports the old and new value so the context records the edit. Without a context the
        // field is simply assigned with no tracking. Every scalar setter below repeats this order.
        if(objectContext != null)
            objectContext.propertyChanged(this, APPROVED_PROPERTY, oldValue, approved);
    }

    public AttendanceType getAttendanceType() {
        if(objectContext != null)
            objectContext.prepareForAccess(this, ATTENDANCE_TYPE_PROPERTY, false);

        return attendanceType;
    }

    public void setAttendanceType(AttendanceType attendanceType) {
        if(objectContext != null)
            objectContext.prepareForAccess(this, ATTENDANCE_TYPE_PROPERTY, false);

        Object oldValue = this.attendanceType;
        this.attendanceType = attendanceType;
        if(objectContext != null)
            objectContext.propertyChanged(this, ATTENDANCE_TYPE_PROPERTY, oldValue, attendanceType);
    }

    public Date getCreatedOn() {
        if(objectContext != null)
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);

        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        if(objectContext != null)
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);

        Object oldValue = this.createdOn;
        this.createdOn = createdOn;
        if(objectContext != null)
            objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, createdOn);
    }

    public Integer getDurationMinutes() {
        if(objectContext != null)
            objectContext.prepareForAccess(this, DURATION_MINUTES_PROPERTY, false);

        return durationMinutes;
    }

    public void setDurationMinutes(Integer durationMinutes) {
        if(objectContext != null)
            objectContext.prepareForAccess(this, DURATION_MINUTES_PROPERTY, false);

        Object oldValue = this.durationMinutes;
        this.durationMinutes = durationMinutes;
        if(objectContext != null)
            objectContext.propertyChanged(this, DURATION_MINUTES_PROPERTY, oldValue, durationMinutes);
    }

    public Long getId() {
        if(objectContext != null)
            objectContext.prepareForAccess(this, ID_PROPERTY, false);

        return id;
    }

    public void setId(Long id) {
        if(objectContext != null)
            objectContext.prepareForAccess(this, ID_PROPERTY, false);

        Object oldValue = this.id;
        this.id = id;
        if(objectContext != null)
            objectContext.propertyChanged(this, ID_PROPERTY, oldValue, id);
    }

    public Date getModifiedOn() {
        if(objectContext != null)
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);

        return modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
        if(objectContext != null)
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);

        Object oldValue = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if(objectContext != null)
            objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, modifiedOn);
    }

    public String getNote() {
        if(objectContext != null)
            objectContext.prepareForAccess(this, NOTE_PROPERTY, false);

        return note;
    }

    public void setNote(String note) {
        if(objectContext != null)
            objectContext.prepareForAccess(this, NOTE_PROPERTY, false);

        Object oldValue = this.note;
        this.note = note;
        if(objectContext != null)
            objectContext.propertyChanged(this, NOTE_PROPERTY, oldValue, note);
    }

    public Long getWillowId() {
        if(objectContext != null)
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);

        return willowId;
    }

    public void setWillowId(Long willowId) {
        if(objectContext != null)
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);

        Object oldValue = this.willowId;
        this.willowId = willowId;
        if(objectContext != null)
            objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldValue, willowId);
    }

    /**
     * Passes true so the context can resolve the relationship before the holder is read. Without a
     * context the holder's current value is returned unchanged.
     */
    public SystemUser getApprovedByUser() {
        if(objectContext != null)
            objectContext.prepareForAccess(this, APPROVED_BY_USER_PROPERTY, true);

        return (SystemUser) approvedByUser.getValue();
    }

    /**
     * Checks and localising run only when this object has a context. A null user skips them and
     * clears the link.
     */
    public void setApprovedByUser(SystemUser approvedByUser) {
        if (this.objectContext != null) {
            if (approvedByUser != null) {
                // Linking to a deleted record throws IllegalArgumentException.
                if (approvedByUser.getPersistenceState() == PersistenceState.DELETED) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: "
                            + approvedByUser);
                }
                // A target from another context is accepted only if it is not NEW. The localObject
                // call below then replaces it with the instance registered in this context under
                // the same ObjectId, so the link never crosses contexts.
                if (!getObjectContext().equals(approvedByUser.getObjectContext())
                        && approvedByUser.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException(
                            "Cannot setup a relationship between two new objects in different contexts: " + this + " and "
                                    + approvedByUser);
                }

                // re-set the related object to the one in the object's context.
                approvedByUser = (SystemUser) this.getObjectContext().localObject(approvedByUser.getObjectId(), null);
            }

            // Prepares the relationship after localising and before the holder is overwritten.
            objectContext.prepareForAccess(this, APPROVED_BY_USER_PROPERTY, true);

        }
        // Without a context the argument is stored directly, unchecked.
        this.approvedByUser.setValue(approvedByUser);
    }

    public CourseClassTutor getCourseClassTutor() {
        if(objectContext != null)
            objectContext.prepareForAccess(this, COURSE_CLASS_TUTOR_PROPERTY, true);

        return (CourseClassTutor) courseClassTutor.getValue();
    }

    /**
     * Same checks and ordering as setApprovedByUser, for the course-class tutor link.
     */
    public void setCourseClassTutor(CourseClassTutor courseClassTutor) {
        if (this.objectContext != null) {
            if (courseClassTutor != null) {
                if (courseClassTutor.getPersistenceState() == PersistenceState.DELETED) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: "
                            + courseClassTutor);
                }
                if (!getObjectContext().equals(courseClassTutor.getObjectContext())
                        && courseClassTutor.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException(
                            "Cannot setup a relationship between two new objects in different contexts: " + this + " and "
                                    + courseClassTutor);
                }

                // re-set the related object to the one in the object's context.
                courseClassTutor = (CourseClassTutor) this.getObjectContext().localObject(courseClassTutor.getObjectId(), null);
            }

            objectContext.prepareForAccess(this, COURSE_CLASS_TUTOR_PROPERTY, true);

        }
        this.courseClassTutor.setValue(courseClassTutor);
    }

    public SystemUser getMarkedByUser() {
        if(objectContext != null)
            objectContext.prepareForAccess(this, MARKED_BY_USER_PROPERTY, true);

        return (SystemUser) markedByUser.getValue();
    }

    /**
     * Same checks and ordering as setApprovedByUser, for the user who marked the attendance.
     */
    public void setMarkedByUser(SystemUser markedByUser) {
        if (this.objectContext != null) {
            if (markedByUser != null) {
                if (markedByUser.getPersistenceState() == PersistenceState.DELETED) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: "
                            + markedByUser);
                }
                if (!getObjectContext().equals(markedByUser.getObjectContext())
                        && markedByUser.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException(
                            "Cannot setup a relationship between two new objects in different contexts: " + this + " and "
                                    + markedByUser);
                }

                // re-set the related object to the one in the object's context.
                markedByUser = (SystemUser) this.getObjectContext().localObject(markedByUser.getObjectId(), null);
            }

            objectContext.prepareForAccess(this, MARKED_BY_USER_PROPERTY, true);

        }
        this.markedByUser.setValue(markedByUser);
    }

    public Session getSession() {
        if(objectContext != null)
            objectContext.prepareForAccess(this, SESSION_PROPERTY, true);

        return (Session) session.getValue();
    }

    /**
     * Same checks and ordering as setApprovedByUser, for the session link.
     */
    public void setSession(Session session) {
        if (this.objectContext != null) {
            if (session != null) {
                if (session.getPersistenceState() == PersistenceState.DELETED) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: "
                            + session);
                }
                if (!getObjectContext().equals(session.getObjectContext())
                        && session.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException(
                            "Cannot setup a relationship between two new objects in different contexts: " + this + " and "
                                    + session);
                }

                // re-set the related object to the one in the object's context.
                session = (Session) this.getObjectContext().localObject(session.getObjectId(), null);
            }

            objectContext.prepareForAccess(this, SESSION_PROPERTY, true);

        }
        this.session.setValue(session);
    }

    /**
     * Returns the shared unmodifiable set itself, not a copy.
     */
    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Static type lookup for key-based callers. For example, "durationMinutes" gives Integer,
     * "note" gives String and both user keys give SystemUser. Keys not listed here, null included,
     * fall through to PersistentObject.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if (APPROVED_PROPERTY.equals(key)) {
            return Boolean.class;
        }

        if (ATTENDANCE_TYPE_PROPERTY.equals(key)) {
            return AttendanceType.class;
        }

        if (CREATED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }

        if (DURATION_MINUTES_PROPERTY.equals(key)) {
            return Integer.class;
        }

        if (ID_PROPERTY.equals(key)) {
            return Long.class;
        }

        if (MODIFIED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }

        if (NOTE_PROPERTY.equals(key)) {
            return String.class;
        }

        if (WILLOW_ID_PROPERTY.equals(key)) {
            return Long.class;
        }

        if (APPROVED_BY_USER_PROPERTY.equals(key)) {
            return SystemUser.class;
        }

        if (COURSE_CLASS_TUTOR_PROPERTY.equals(key)) {
            return CourseClassTutor.class;
        }

        if (MARKED_BY_USER_PROPERTY.equals(key)) {
            return SystemUser.class;
        }

        if (SESSION_PROPERTY.equals(key)) {
            return Session.class;
        }

        return PersistentObject.getDataTypeForKey(key);
    }

    /**
     * Writes a value by key: drops writes that would not change anything, then dispatches to the
     * matching typed setter.
     */
    public void setValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
        // With both values non-null, BigDecimal, Integer and Date compare with compareTo and
        // String with equals. For example, setting "durationMinutes" to 90 when it is already 90
        // returns here, so setDurationMinutes and its propertyChanged call never run. Boolean,
        // Long, AttendanceType and related objects have no branch and always reach their setter.
        if ((value != null) && (getValueForKey(key) != null)) {
            // compareTo ignores scale, so 5.0 and 5.00 count as the same value.
            if (value instanceof java.math.BigDecimal) {
                if (((java.math.BigDecimal) value).compareTo((java.math.BigDecimal) getValueForKey(key)) == 0) {
                    return;
                }
            } else if (value instanceof java.lang.Integer) {
                if (((Integer) value).compareTo((Integer) getValueForKey(key)) == 0) {
                    return;
                }
            } else if (value instanceof java.lang.String) {
                if (((String) value).equals(getValueForKey(key))) {
                    return;
                }
            } else if (value instanceof java.util.Date) {
                if (((Date) value).compareTo((java.util.Date) getValueForKey(key)) == 0) {
                    return;
                }
            }
        } else if ((value == null) && (getValueForKey(key) == null)) {
            // A null written over a null is also a no-op.
            return;
        }

        // The value is cast to the type getDataTypeForKey gives for the key; a value of another
        // type throws ClassCastException.
        if (APPROVED_PROPERTY.equals(key)) {
            setApproved((Boolean) value);
        } else if (ATTENDANCE_TYPE_PROPERTY.equals(key)) {
            setAttendanceType((AttendanceType) value);
        } else if (CREATED_ON_PROPERTY.equals(key)) {
            setCreatedOn((Date) value);
        } else if (DURATION_MINUTES_PROPERTY.equals(key)) {
            setDurationMinutes((Integer) value);
        } else if (ID_PROPERTY.equals(key)) {
            setId((Long) value);
        } else if (MODIFIED_ON_PROPERTY.equals(key)) {
            setModifiedOn((Date) value);
        } else if (NOTE_PROPERTY.equals(key)) {
            setNote((String) value);
        } else if (WILLOW_ID_PROPERTY.equals(key)) {
            setWillowId((Long) value);
        } else if (APPROVED_BY_USER_PROPERTY.equals(key)) {
            setApprovedByUser((SystemUser) value);
        } else if (COURSE_CLASS_TUTOR_PROPERTY.equals(key)) {
            setCourseClassTutor((CourseClassTutor) value);
        } else if (MARKED_BY_USER_PROPERTY.equals(key)) {
            setMarkedByUser((SystemUser) value);
        } else if (SESSION_PROPERTY.equals(key)) {
            setSession((Session) value);
        } else {
            // Keys this class does not define go to PersistentObject.
            super.setValueForKey(key, value);
        }
    }

    /**
     * Reads go through the typed getters, so key access gets the same context preparation as
     * direct calls. Unknown keys go to the parent.
     */
    public Object getValueForKey(String key) {
        if (APPROVED_PROPERTY.equals(key)) {
            return getApproved();
        }

        if (ATTENDANCE_TYPE_PROPERTY.equals(key)) {
            return getAttendanceType();
        }

        if (CREATED_ON_PROPERTY.equals(key)) {
            return getCreatedOn();
        }

        if (DURATION_MINUTES_PROPERTY.equals(key)) {
            return getDurationMinutes();
        }

        if (ID_PROPERTY.equals(key)) {
            return getId();
        }

        if (MODIFIED_ON_PROPERTY.equals(key)) {
            return getModifiedOn();
        }

        if (NOTE_PROPERTY.equals(key)) {
            return getNote();
        }

        if (WILLOW_ID_PROPERTY.equals(key)) {
            return getWillowId();
        }

        if (APPROVED_BY_USER_PROPERTY.equals(key)) {
            return getApprovedByUser();
        }

        if (COURSE_CLASS_TUTOR_PROPERTY.equals(key)) {
            return getCourseClassTutor();
        }

        if (MARKED_BY_USER_PROPERTY.equals(key)) {
            return getMarkedByUser();
        }

        if (SESSION_PROPERTY.equals(key)) {
            return getSession();
        }

        return super.getValueForKey(key);
    }

    /**
     * Skips aValue if an equal element is already in the list under aKey; otherwise, including
     * when the key's value is null, the parent adds it.
     */
    public void addValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }
        // The key's value is cast to a List, so a non-null value that is not a List throws
        // ClassCastException.
        List<Object> list = (List<Object>) getValueForKey(aKey);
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
     * Null keys are ignored; removal itself is left to the parent.
     */
    public void removeValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }
        super.removeValueForKey(aKey, aValue);
    }

    /**
     * Failures are added to result rather than thrown, so several problems can be reported
     * together.
     */
    public void validateForSave(ValidationResult result) {
        // The limit is inclusive: a note of 8000 characters passes, while 8001 characters adds one
        // failure on the note property. A null note is not checked.
        if ((getNote() != null) && (getNote().length() > 8000)) {
            result.addFailure(ValidationFailure.validationFailure(this, NOTE_PROPERTY,
                    "The maximum width for this field is 8000."));
        }

        // The parent's checks run even when the note has failed, so results accumulate.
        super.validateForSave(result);
    }
}
