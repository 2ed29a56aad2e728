/*
 * Holds the stored state of a session record for Apache Cayenne: seven plain attributes kept in
 * fields, plus twelve relationships, with to-one links in ValueHolders and to-many links in lists.
 * When the object is attached, each getter first asks its ObjectContext to prepare the property,
 * so unloaded data is fetched before the field is read. Each attribute setter reports the old and
 * new values back to that context. Relationship adders and setters, when attached, swap a non-null
 * target for this context's own instance before storing it. A string-keyed layer (getValueForKey,
 * setValueForKey, addValueForKey, removeValueForKey, getDataTypeForKey) maps the property-name
 * constants onto the same typed accessors, and any key it does not match goes to the superclass.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Attendance;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.CourseClassTutor;
import ish.oncourse.cayenne.Module;
import ish.oncourse.cayenne.PayLine;
import ish.oncourse.cayenne.Room;
import ish.oncourse.cayenne.SessionAttachmentRelation;
import ish.oncourse.cayenne.SessionModule;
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

/**
 * Abstract, so it must be subclassed to be created; the KeyCoding methods at the bottom let
 * generic code read and write the record by property name instead of calling typed accessors.
 */
public abstract class _Session extends AttachablePersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L;

    /**
     * Each constant is both the key accepted by the key-coding methods and the property name
     * passed to the ObjectContext when preparing or reporting a property, so renaming one changes
     * both uses.
     */
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String END_DATETIME_PROPERTY = "endDatetime";
    public static final String ID_PROPERTY = "id";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String PAY_ADJUSTMENT_PROPERTY = "payAdjustment";
    public static final String START_DATETIME_PROPERTY = "startDatetime";
    public static final String WILLOW_ID_PROPERTY = "willowId";

    /**
     * Of these names, course, courseClass, oldTutor and room are backed by ValueHolder fields; the
     * other eight are backed by lists.
     */
    public static final String ATTACHMENT_RELATIONS_PROPERTY = "attachmentRelations";
    public static final String ATTENDANCE_PROPERTY = "attendance";
    public static final String COURSE_PROPERTY = "course";
    public static final String COURSE_CLASS_PROPERTY = "courseClass";
    public static final String MODULES_PROPERTY = "modules";
    public static final String OLD_TUTOR_PROPERTY = "oldTutor";
    public static final String PAY_LINES_PROPERTY = "payLines";
    public static final String ROOM_PROPERTY = "room";
    public static final String SESSION_MODULES_PROPERTY = "sessionModules";
    public static final String SESSION_TUTORS_PROPERTY = "sessionTutors";
    public static final String TUTOR_ROLES_PROPERTY = "tutorRoles";
    public static final String TUTORS_PROPERTY = "tutors";

    /**
     * All 19 property names, attributes first and relationships after; the LinkedHashSet keeps
     * that insertion order for anyone iterating the set, and the unmodifiable wrapper makes the
     * published set read-only.
     */
    public static final Set<String> _PropertyKeys;
    static
    {
        
        Set<String> _propertyKeys = new LinkedHashSet<>();
        _propertyKeys.add(CREATED_ON_PROPERTY);
        _propertyKeys.add(END_DATETIME_PROPERTY);
        _propertyKeys.add(ID_PROPERTY);
        _propertyKeys.add(MODIFIED_ON_PROPERTY);
        _propertyKeys.add(PAY_ADJUSTMENT_PROPERTY);
        _propertyKeys.add(START_DATETIME_PROPERTY);
        _propertyKeys.add(WILLOW_ID_PROPERTY);
        _propertyKeys.add(ATTACHMENT_RELATIONS_PROPERTY);
        _propertyKeys.add(ATTENDANCE_PROPERTY);
        _propertyKeys.add(COURSE_PROPERTY);
        _propertyKeys.add(COURSE_CLASS_PROPERTY);
        _propertyKeys.add(MODULES_PROPERTY);
        _propertyKeys.add(OLD_TUTOR_PROPERTY);
        _propertyKeys.add(PAY_LINES_PROPERTY);
        _propertyKeys.add(ROOM_PROPERTY);
        _propertyKeys.add(SESSION_MODULES_PROPERTY);
        _propertyKeys.add(SESSION_TUTORS_PROPERTY);
        _propertyKeys.add(TUTOR_ROLES_PROPERTY);
        _propertyKeys.add(TUTORS_PROPERTY);
        _PropertyKeys =  Collections.unmodifiableSet(_propertyKeys);
    }

    /**
     * Reading these fields directly skips prepareForAccess, so code should go through the getters
     * when the object is attached, or it may see a value that has not been loaded.
     */
    protected Date createdOn;
    protected Date endDatetime;
    protected Long id;
    protected Date modifiedOn;
    protected Integer payAdjustment;
    protected Date startDatetime;
    protected Long willowId;

    /**
     * The add and remove methods call methods on these lists without a null check, so the lists
     * must exist before those methods run; the list getters handle a null list by returning an
     * empty one.
     */
    protected List<SessionAttachmentRelation> attachmentRelations;
    protected List<Attendance> attendance;
    protected ValueHolder course;
    protected ValueHolder courseClass;
    protected List<Module> modules;
    protected ValueHolder oldTutor;
    protected List<PayLine> payLines;
    protected ValueHolder room;
    protected List<SessionModule> sessionModules;
    protected List<TutorAttendance> sessionTutors;
    protected List<CourseClassTutor> tutorRoles;
    protected List<Tutor> tutors;

    /**
     * Attribute getters pass false as the last argument of prepareForAccess, while relationship
     * getters pass true; with no context attached, the getter just returns the field.
     */
    public Date getCreatedOn() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Session.CREATED_ON_PROPERTY, false);
        }
        return this.createdOn;
    }

    /**
     * Preparing before the old value is captured ensures oldValue is the loaded value, not an
     * unfilled field; propertyChanged then lets the context track the edit. With no context
     * attached, the field is simply overwritten and nothing is reported.
     */
    public void setCreatedOn(Date createdOn) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Session.CREATED_ON_PROPERTY, false);
        }
        // Captured before the assignment so the context receives both sides; on a first set the
        // context sees old null and the new Date.
        Object oldValue = this.createdOn;
        this.createdOn = (createdOn);
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, _Session.CREATED_ON_PROPERTY, oldValue, createdOn);
        }
    }

    public Date getEndDatetime() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Session.END_DATETIME_PROPERTY, false);
        }
        return this.endDatetime;
    }

    /**
     * Accepts any Date, including null or one earlier than startDatetime; no ordering between the
     * two datetimes is enforced in this method.
     */
    public void setEndDatetime(Date endDatetime) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Session.END_DATETIME_PROPERTY, false);
        }
        Object oldValue = this.endDatetime;
        this.endDatetime = (endDatetime);
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, _Session.END_DATETIME_PROPERTY, oldValue, endDatetime);
        }
    }

    /**
     * Overrides the inherited getter, so calls made through the base type also go through
     * prepareForAccess when attached.
     */
    @Override
    public Long getId() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Session.ID_PROPERTY, false);
        }
        return this.id;
    }

    /**
     * A new id is reported to the context like any other attribute change; nothing in this setter
     * prevents reassigning it.
     */
    public void setId(Long id) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Session.ID_PROPERTY, false);
        }
        Object oldValue = this.id;
        this.id = (id);
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, _Session.ID_PROPERTY, oldValue, id);
        }
    }

    public Date getModifiedOn() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Session.MODIFIED_ON_PROPERTY, false);
        }
        return this.modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Session.MODIFIED_ON_PROPERTY, false);
        }
        Object oldValue = this.modifiedOn;
        this.modifiedOn = (modifiedOn);
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, _Session.MODIFIED_ON_PROPERTY, oldValue, modifiedOn);
        }
    }

    /**
     * Nullable Integer, so null and zero are different values here; setValueForKey compares
     * Integer values with compareTo to skip writing an unchanged number.
     */
    public Integer getPayAdjustment() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Session.PAY_ADJUSTMENT_PROPERTY, false);
        }
        return this.payAdjustment;
    }

    public void setPayAdjustment(Integer payAdjustment) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Session.PAY_ADJUSTMENT_PROPERTY, false);
        }
        Object oldValue = this.payAdjustment;
        this.payAdjustment = (payAdjustment);
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, _Session.PAY_ADJUSTMENT_PROPERTY, oldValue, payAdjustment);
        }
    }

    public Date getStartDatetime() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Session.START_DATETIME_PROPERTY, false);
        }
        return this.startDatetime;
    }

    public void setStartDatetime(Date startDatetime) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Session.START_DATETIME_PROPERTY, false);
        }
        Object oldValue = this.startDatetime;
        this.startDatetime = (startDatetime);
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, _Session.START_DATETIME_PROPERTY, oldValue, startDatetime);
        }
    }

    /**
     * setValueForKey has no equality shortcut for Long values, so writing the same willowId by key
     * still reaches this setter and its propertyChanged call.
     */
    public Long getWillowId() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Session.WILLOW_ID_PROPERTY, false);
        }
        return this.willowId;
    }

    public void setWillowId(Long willowId) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Session.WILLOW_ID_PROPERTY, false);
        }
        Object oldValue = this.willowId;
        this.willowId = (willowId);
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, _Session.WILLOW_ID_PROPERTY, oldValue, willowId);
        }
    }


    /**
     * Relationship getters pass true to prepareForAccess, so an unresolved relationship can be
     * filled before the list is read.
     */
    @Override
    public List<SessionAttachmentRelation> getAttachmentRelations() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Session.ATTACHMENT_RELATIONS_PROPERTY, true);
        }

        // Returns a snapshot: a new ArrayList wrapped read-only, so callers cannot change the
        // relationship through it, and later adds or removes do not show in a list already
        // returned; a null field reads as an empty list.
        return this.attachmentRelations == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(this.attachmentRelations));
    }

    /**
     * When attached, a non-null target that is NEW in another context is refused with
     * IllegalArgumentException. Any other non-null target is replaced by this context's instance
     * before it is appended. With no context attached, the argument is appended unchanged.
     * Duplicates are not checked here; only addValueForKey filters them.
     */
    public void addToAttachmentRelations(SessionAttachmentRelation object) {
        if (this.objectContext != null) {
            if (object != null) {
            if (!this.getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
                throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
            }

                // localObject with the target's ObjectId returns the instance registered in this
                // object's context, so the element stored while attached belongs to the same
                // context as this session.
                object = (SessionAttachmentRelation) this.objectContext.localObject(object.getObjectId(), null);
            }

            // Runs after the swap and before the mutation, so the to-many list is prepared before
            // the element is appended.
            this.objectContext.prepareForAccess(this, _Session.ATTACHMENT_RELATIONS_PROPERTY, true);
        }

        this.attachmentRelations.add(object);
    }

    /**
     * Removes the first element equal to the argument; an absent value leaves the list as it was.
     * Unlike the adder, the argument is not translated into this context first, so removal depends
     * on the list's equality test matching the given instance.
     */
    public void removeFromAttachmentRelations(SessionAttachmentRelation object) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Session.ATTACHMENT_RELATIONS_PROPERTY, true);
        }

        this.attachmentRelations.remove(object);
    }


    /**
     * getValueForKey routes the attendance key here, so reads by name also receive a read-only
     * copy rather than the live list.
     */
    public List<Attendance> getAttendance() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Session.ATTENDANCE_PROPERTY, true);
        }

        return this.attendance == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(this.attendance));
    }

    /**
     * Same context rules as addToAttachmentRelations; a null argument skips both the check and the
     * translation and is appended as a null element.
     */
    public void addToAttendance(Attendance object) {
        if (this.objectContext != null) {
            if (object != null) {
            if (!this.getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
                throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
            }

                object = (Attendance) this.objectContext.localObject(object.getObjectId(), null);
            }

            this.objectContext.prepareForAccess(this, _Session.ATTENDANCE_PROPERTY, true);
        }

        this.attendance.add(object);
    }

    public void removeFromAttendance(Attendance object) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Session.ATTENDANCE_PROPERTY, true);
        }

        this.attendance.remove(object);
    }

    /**
     * No typed setter exists for course, and setValueForKey has no branch for this key, so writes
     * to course by name are handled by the superclass.
     */
    public Course getCourse() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Session.COURSE_PROPERTY, true);
        }

        return(Course)this.course.getValue();
    }
    /**
     * prepareForAccess with true readies this object first; the holder's getValue then yields the
     * linked CourseClass, or null when none is linked.
     */
    public CourseClass getCourseClass() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Session.COURSE_CLASS_PROPERTY, true);
        }

        return(CourseClass)this.courseClass.getValue();
    }

    /**
     * Null clears the link without any checks. When attached, a DELETED target is refused even if
     * it belongs to this context, and a NEW target from another context is refused. Any other
     * target is swapped for this context's instance. Example: a committed CourseClass fetched in a
     * second context is accepted and stored as its copy in this one.
     */
    public void setCourseClass(CourseClass courseClass) {
        if (this.objectContext != null) {
            if (courseClass != null) {
                if (courseClass.getPersistenceState() == PersistenceState.DELETED) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this+ " to a deleted record: " + courseClass);
                }

                if (!this.getObjectContext().equals(courseClass.getObjectContext()) && courseClass.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + courseClass);
                }

                courseClass = (CourseClass) this.getObjectContext().localObject(courseClass.getObjectId(), null);
            }

            this.objectContext.prepareForAccess(this, _Session.COURSE_CLASS_PROPERTY, true);
        }

        // The holder's setValue performs the store; unlike the attribute setters, this method
        // makes no propertyChanged call of its own.
        this.courseClass.setValue(courseClass);
    }

    /**
     * Snapshot like the other to-many getters; calling add or remove on the returned list throws
     * UnsupportedOperationException instead of changing modules.
     */
    public List<Module> getModules() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Session.MODULES_PROPERTY, true);
        }

        return this.modules == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(this.modules));
    }

    /**
     * The cast after localObject relies on the context returning an object of the same entity type
     * for the given ObjectId.
     */
    public void addToModules(Module object) {
        if (this.objectContext != null) {
            if (object != null) {
            if (!this.getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
                throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
            }

                object = (Module) this.objectContext.localObject(object.getObjectId(), null);
            }

            this.objectContext.prepareForAccess(this, _Session.MODULES_PROPERTY, true);
        }

        this.modules.add(object);
    }

    public void removeFromModules(Module object) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Session.MODULES_PROPERTY, true);
        }

        this.modules.remove(object);
    }

    /**
     * Returns whatever the holder currently stores, which is null when no tutor has been linked.
     */
    public Tutor getOldTutor() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Session.OLD_TUTOR_PROPERTY, true);
        }

        return(Tutor)this.oldTutor.getValue();
    }

    /**
     * Checks and translation follow setCourseClass: null clears the link unchecked, a deleted
     * tutor is refused, a NEW tutor from another context is refused, and any other tutor is stored
     * as this context's copy.
     */
    public void setOldTutor(Tutor oldTutor) {
        if (this.objectContext != null) {
            if (oldTutor != null) {
                if (oldTutor.getPersistenceState() == PersistenceState.DELETED) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this+ " to a deleted record: " + oldTutor);
                }

                if (!this.getObjectContext().equals(oldTutor.getObjectContext()) && oldTutor.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + oldTutor);
                }

                oldTutor = (Tutor) this.getObjectContext().localObject(oldTutor.getObjectId(), null);
            }

            this.objectContext.prepareForAccess(this, _Session.OLD_TUTOR_PROPERTY, true);
        }

        this.oldTutor.setValue(oldTutor);
    }

    /**
     * addValueForKey and removeValueForKey reach the pay line list by the payLines key, and
     * addValueForKey first skips a PayLine already present.
     */
    public List<PayLine> getPayLines() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Session.PAY_LINES_PROPERTY, true);
        }

        return this.payLines == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(this.payLines));
    }

    public void addToPayLines(PayLine object) {
        if (this.objectContext != null) {
            if (object != null) {
            if (!this.getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
                throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
            }

                object = (PayLine) this.objectContext.localObject(object.getObjectId(), null);
            }

            this.objectContext.prepareForAccess(this, _Session.PAY_LINES_PROPERTY, true);
        }

        this.payLines.add(object);
    }

    public void removeFromPayLines(PayLine object) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Session.PAY_LINES_PROPERTY, true);
        }

        this.payLines.remove(object);
    }

    public Room getRoom() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Session.ROOM_PROPERTY, true);
        }

        return(Room)this.room.getValue();
    }

    /**
     * The DELETED check runs before the context comparison, so a deleted room is refused no matter
     * which context owns it.
     */
    public void setRoom(Room room) {
        if (this.objectContext != null) {
            if (room != null) {
                if (room.getPersistenceState() == PersistenceState.DELETED) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this+ " to a deleted record: " + room);
                }

                if (!this.getObjectContext().equals(room.getObjectContext()) && room.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + room);
                }

                room = (Room) this.getObjectContext().localObject(room.getObjectId(), null);
            }

            this.objectContext.prepareForAccess(this, _Session.ROOM_PROPERTY, true);
        }

        this.room.setValue(room);
    }

    /**
     * Elements are SessionModule records; getDataTypeForKey reports that element class for the
     * sessionModules key, not List.
     */
    public List<SessionModule> getSessionModules() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Session.SESSION_MODULES_PROPERTY, true);
        }

        return this.sessionModules == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(this.sessionModules));
    }

    /**
     * Same rules as the other adders: a NEW object from a different context throws, and any other
     * non-null object is translated before being appended.
     */
    public void addToSessionModules(SessionModule object) {
        if (this.objectContext != null) {
            if (object != null) {
            if (!this.getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
                throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
            }

                object = (SessionModule) this.objectContext.localObject(object.getObjectId(), null);
            }

            this.objectContext.prepareForAccess(this, _Session.SESSION_MODULES_PROPERTY, true);
        }

        this.sessionModules.add(object);
    }

    public void removeFromSessionModules(SessionModule object) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Session.SESSION_MODULES_PROPERTY, true);
        }

        this.sessionModules.remove(object);
    }

    /**
     * The sessionTutors key holds TutorAttendance elements, and getDataTypeForKey returns
     * TutorAttendance.class for it.
     */
    public List<TutorAttendance> getSessionTutors() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Session.SESSION_TUTORS_PROPERTY, true);
        }

        return this.sessionTutors == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(this.sessionTutors));
    }

    public void addToSessionTutors(TutorAttendance object) {
        if (this.objectContext != null) {
            if (object != null) {
            if (!this.getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
                throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
            }

                object = (TutorAttendance) this.objectContext.localObject(object.getObjectId(), null);
            }

            this.objectContext.prepareForAccess(this, _Session.SESSION_TUTORS_PROPERTY, true);
        }

        this.sessionTutors.add(object);
    }

    public void removeFromSessionTutors(TutorAttendance object) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Session.SESSION_TUTORS_PROPERTY, true);
        }

        this.sessionTutors.remove(object);
    }

    public List<CourseClassTutor> getTutorRoles() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Session.TUTOR_ROLES_PROPERTY, true);
        }

        return this.tutorRoles == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(this.tutorRoles));
    }

    /**
     * The object is translated to this context before the list is prepared and changed; the order
     * matches every other adder in this class.
     */
    public void addToTutorRoles(CourseClassTutor object) {
        if (this.objectContext != null) {
            if (object != null) {
            if (!this.getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
                throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
            }

                object = (CourseClassTutor) this.objectContext.localObject(object.getObjectId(), null);
            }

            this.objectContext.prepareForAccess(this, _Session.TUTOR_ROLES_PROPERTY, true);
        }

        this.tutorRoles.add(object);
    }

    public void removeFromTutorRoles(CourseClassTutor object) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Session.TUTOR_ROLES_PROPERTY, true);
        }

        this.tutorRoles.remove(object);
    }

    /**
     * No adder or remover is declared for tutors, so addValueForKey and removeValueForKey hand
     * this key to the superclass.
     */
    public List<Tutor> getTutors() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Session.TUTORS_PROPERTY, true);
        }

        return this.tutors == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(this.tutors));
    }

    /**
     * Returns the shared read-only set; callers see declaration order and get
     * UnsupportedOperationException if they try to change it.
     */
    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Compares the key with each constant in turn. For a to-many key it returns the element class,
     * not List; for example, payLines gives PayLine.class. A null or unknown key matches nothing
     * and is passed to PersistentObject.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if (_Session.CREATED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if (_Session.END_DATETIME_PROPERTY.equals(key)) {
            return Date.class;
        }
        if (_Session.ID_PROPERTY.equals(key)) {
            return Long.class;
        }
        if (_Session.MODIFIED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if (_Session.PAY_ADJUSTMENT_PROPERTY.equals(key)) {
            return Integer.class;
        }
        if (_Session.START_DATETIME_PROPERTY.equals(key)) {
            return Date.class;
        }
        if (_Session.WILLOW_ID_PROPERTY.equals(key)) {
            return Long.class;
        }

        if (_Session.ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
            return SessionAttachmentRelation.class;
        }
        if (_Session.ATTENDANCE_PROPERTY.equals(key)) {
            return Attendance.class;
        }
        if (_Session.COURSE_PROPERTY.equals(key)) {
            return Course.class;
        }
        if (_Session.COURSE_CLASS_PROPERTY.equals(key)) {
            return CourseClass.class;
        }
        if (_Session.MODULES_PROPERTY.equals(key)) {
            return Module.class;
        }
        if (_Session.OLD_TUTOR_PROPERTY.equals(key)) {
            return Tutor.class;
        }
        if (_Session.PAY_LINES_PROPERTY.equals(key)) {
            return PayLine.class;
        }
        if (_Session.ROOM_PROPERTY.equals(key)) {
            return Room.class;
        }
        if (_Session.SESSION_MODULES_PROPERTY.equals(key)) {
            return SessionModule.class;
        }
        if (_Session.SESSION_TUTORS_PROPERTY.equals(key)) {
            return TutorAttendance.class;
        }
        if (_Session.TUTOR_ROLES_PROPERTY.equals(key)) {
            return CourseClassTutor.class;
        }
        if (_Session.TUTORS_PROPERTY.equals(key)) {
            return Tutor.class;
        }

        return PersistentObject.getDataTypeForKey(key);
    }

    /**
     * Writes a property by name, skipping the write when the value is unchanged so that no change
     * is reported. A null key is ignored.
     */
    @Override
    public void setValueForKey(String key, Object val) {
        if (key == null) {
            return;
        }
        // Equality shortcut: BigDecimal and Date use compareTo, so 2.0 and 2.00, or two Dates at
        // the same millisecond, count as equal; Integer uses compareTo and String uses equals. The
        // current value is cast to the class of val, so it must be of that class. Long values,
        // related objects and other types get no shortcut.
        if (val != null && this.getValueForKey(key) != null) {
            if (val instanceof java.math.BigDecimal) {
                if (((BigDecimal) val).compareTo((BigDecimal)this.getValueForKey(key)) == 0) {
                    return;
                }
            }
            else if (val instanceof Integer) {
                // Example: payAdjustment is 5 and val is Integer 5; compareTo gives 0, so the
                // method returns before setPayAdjustment and the context sees no change.
                if (((Integer) val).compareTo((Integer)this.getValueForKey(key)) == 0) {
                    return;
                }
            }
            else if (val instanceof String) {
                if (((String) val).equals(this.getValueForKey(key))) {
                    return;
                }
            }
            else if (val instanceof java.util.Date) {
                if (((Date)val).compareTo((Date)this.getValueForKey(key)) == 0) {
                    return;
                }
            }
        }
        else if (val == null && this.getValueForKey(key) == null) {
            return;
        }

        // Dispatching to the typed setters keeps the context preparation and change reporting that
        // those setters perform.
        if (_Session.CREATED_ON_PROPERTY.equals(key)) {
            this.setCreatedOn((Date) val);
            return;
        }
        if (_Session.END_DATETIME_PROPERTY.equals(key)) {
            this.setEndDatetime((Date) val);
            return;
        }
        if (_Session.ID_PROPERTY.equals(key)) {
            this.setId((Long) val);
            return;
        }
        if (_Session.MODIFIED_ON_PROPERTY.equals(key)) {
            this.setModifiedOn((Date) val);
            return;
        }
        if (_Session.PAY_ADJUSTMENT_PROPERTY.equals(key)) {
            this.setPayAdjustment((Integer) val);
            return;
        }
        if (_Session.START_DATETIME_PROPERTY.equals(key)) {
            this.setStartDatetime((Date) val);
            return;
        }
        if (_Session.WILLOW_ID_PROPERTY.equals(key)) {
            this.setWillowId((Long) val);
            return;
        }

        // Among relationships, only the three to-one keys with setters are handled here, and each
        // goes through the same deleted and context checks as a direct call.
        if (_Session.COURSE_CLASS_PROPERTY.equals(key)) {
            this.setCourseClass((CourseClass) val);
            return;
        }
        if (_Session.OLD_TUTOR_PROPERTY.equals(key)) {
            this.setOldTutor((Tutor) val);
            return;
        }
        if (_Session.ROOM_PROPERTY.equals(key)) {
            this.setRoom((Room) val);
            return;
        }

        // Keys not matched above, including course, the to-many names and unknown keys, are
        // handled by the superclass.
        super.setValueForKey(key, val);
    }

    /**
     * Returns the typed getter's result: to-many keys give read-only snapshots, and to-one keys
     * give the related object or null. A null or unmatched key goes to the superclass.
     */
    @Override
    public Object getValueForKey(String key) {
        if (_Session.CREATED_ON_PROPERTY.equals(key)) {
            return this.getCreatedOn();
        }
        if (_Session.END_DATETIME_PROPERTY.equals(key)) {
            return this.getEndDatetime();
        }
        if (_Session.ID_PROPERTY.equals(key)) {
            return this.getId();
        }
        if (_Session.MODIFIED_ON_PROPERTY.equals(key)) {
            return this.getModifiedOn();
        }
        if (_Session.PAY_ADJUSTMENT_PROPERTY.equals(key)) {
            return this.getPayAdjustment();
        }
        if (_Session.START_DATETIME_PROPERTY.equals(key)) {
            return this.getStartDatetime();
        }
        if (_Session.WILLOW_ID_PROPERTY.equals(key)) {
            return this.getWillowId();
        }

        if (_Session.ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
            return this.getAttachmentRelations();
        }
        if (_Session.ATTENDANCE_PROPERTY.equals(key)) {
            return this.getAttendance();
        }
        if (_Session.COURSE_PROPERTY.equals(key)) {
            return this.getCourse();
        }
        if (_Session.COURSE_CLASS_PROPERTY.equals(key)) {
            return this.getCourseClass();
        }
        if (_Session.MODULES_PROPERTY.equals(key)) {
            return this.getModules();
        }
        if (_Session.OLD_TUTOR_PROPERTY.equals(key)) {
            return this.getOldTutor();
        }
        if (_Session.PAY_LINES_PROPERTY.equals(key)) {
            return this.getPayLines();
        }
        if (_Session.ROOM_PROPERTY.equals(key)) {
            return this.getRoom();
        }
        if (_Session.SESSION_MODULES_PROPERTY.equals(key)) {
            return this.getSessionModules();
        }
        if (_Session.SESSION_TUTORS_PROPERTY.equals(key)) {
            return this.getSessionTutors();
        }
        if (_Session.TUTOR_ROLES_PROPERTY.equals(key)) {
            return this.getTutorRoles();
        }
        if (_Session.TUTORS_PROPERTY.equals(key)) {
            return this.getTutors();
        }

        return super.getValueForKey(key);
    }

    /**
     * Adds a value to a to-many relationship by name, but only if it is not already present; a
     * null key is ignored.
     */
    @Override
    public void addValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }

        // The current value is used as a list, which for a to-many key is the getter's snapshot.
        // Membership is checked with equals in a linear scan, so adding an Attendance already in
        // attendance returns without change. The scan uses aValue before any translation into this
        // context.
        List<Object> list = (List<Object>) this.getValueForKey(aKey);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equals(aValue)) {
                    return;
                }
            }
        }
        // Only the seven keys with adders are routed here; any other key, including tutors,
        // reaches the superclass after the duplicate scan.
        if (_Session.ATTACHMENT_RELATIONS_PROPERTY.equals(aKey)) {
            this.addToAttachmentRelations((SessionAttachmentRelation) aValue);
            return;
        }
        if (_Session.ATTENDANCE_PROPERTY.equals(aKey)) {
            this.addToAttendance((Attendance) aValue);
            return;
        }
        if (_Session.MODULES_PROPERTY.equals(aKey)) {
            this.addToModules((Module) aValue);
            return;
        }
        if (_Session.PAY_LINES_PROPERTY.equals(aKey)) {
            this.addToPayLines((PayLine) aValue);
            return;
        }
        if (_Session.SESSION_MODULES_PROPERTY.equals(aKey)) {
            this.addToSessionModules((SessionModule) aValue);
            return;
        }
        if (_Session.SESSION_TUTORS_PROPERTY.equals(aKey)) {
            this.addToSessionTutors((TutorAttendance) aValue);
            return;
        }
        if (_Session.TUTOR_ROLES_PROPERTY.equals(aKey)) {
            this.addToTutorRoles((CourseClassTutor) aValue);
            return;
        }

        super.addValueForKey(aKey, aValue);
    }

    /**
     * Removes a value by name without a membership check, so removing an absent value leaves the
     * list unchanged; a null key is ignored, and unmatched keys go to the superclass.
     */
    @Override
    public void removeValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }

        if (_Session.ATTACHMENT_RELATIONS_PROPERTY.equals(aKey)) {
            this.removeFromAttachmentRelations((SessionAttachmentRelation) aValue);
            return;
        }
        if (_Session.ATTENDANCE_PROPERTY.equals(aKey)) {
            this.removeFromAttendance((Attendance) aValue);
            return;
        }
        if (_Session.MODULES_PROPERTY.equals(aKey)) {
            this.removeFromModules((Module) aValue);
            return;
        }
        if (_Session.PAY_LINES_PROPERTY.equals(aKey)) {
            this.removeFromPayLines((PayLine) aValue);
            return;
        }
        if (_Session.SESSION_MODULES_PROPERTY.equals(aKey)) {
            this.removeFromSessionModules((SessionModule) aValue);
            return;
        }
        if (_Session.SESSION_TUTORS_PROPERTY.equals(aKey)) {
            this.removeFromSessionTutors((TutorAttendance) aValue);
            return;
        }
        if (_Session.TUTOR_ROLES_PROPERTY.equals(aKey)) {
            this.removeFromTutorRoles((CourseClassTutor) aValue);
            return;
        }

        super.removeValueForKey(aKey, aValue);
    }

    /**
     * Adds no rules of its own; the result depends entirely on the superclass's checks, and a
     * subclass can override this method to add more before or after calling super.
     */
    @Override
    public void validateForSave(ValidationResult validationResult) {
    
        super.validateForSave(validationResult);
    }

}
