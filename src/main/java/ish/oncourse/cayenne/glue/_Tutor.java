/*
 * Abstract base for a persistent tutor record: it holds ten plain attributes plus one to-one and
 * five to-many relationships, and every read or write goes through the attached Cayenne object
 * context when one is present. The typed getters and setters are the single path to the fields.
 * The string-keyed methods (getValueForKey, setValueForKey, addValueForKey, removeValueForKey)
 * dispatch each known key to those typed methods and hand any other key to the superclass.
 * getDataTypeForKey and the ordered _PropertyKeys set describe the same keys without an instance.
 * validateForSave caps the lengths of four text fields before deferring to the superclass checks.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.CourseClassTutor;
import ish.oncourse.cayenne.Session;
import ish.oncourse.cayenne.TutorAttachmentRelation;
import ish.validation.ValidationFailure;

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
 * Declared abstract, so instances exist only through a concrete subclass; the KeyCoding methods
 * below let callers work with any property by its string name.
 */
public abstract class _Tutor extends AttachablePersistentObject implements KeyCoding {
    private static final long serialVersionUID = 1L;
    /**
     * These constants are the property names passed to the object context on each access and
     * change, so they must match the keys used in the key-coding methods and in _PropertyKeys.
     */
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String DATE_FINISHED_PROPERTY = "dateFinished";
    public static final String DATE_STARTED_PROPERTY = "dateStarted";
    public static final String FAMILY_NAME_LEGAL_PROPERTY = "familyNameLegal";
    public static final String GIVEN_NAME_LEGAL_PROPERTY = "givenNameLegal";
    public static final String ID_PROPERTY = "id";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String PAYROLL_REF_PROPERTY = "payrollRef";
    public static final String RESUME_PROPERTY = "resume";
    public static final String WILLOW_ID_PROPERTY = "willowId";
    public static final String ATTACHMENT_RELATIONS_PROPERTY = "attachmentRelations";
    public static final String CONTACT_PROPERTY = "contact";
    public static final String COURSE_CLASS_ROLES_PROPERTY = "courseClassRoles";
    public static final String OLD_CLASSES_PROPERTY = "oldClasses";
    public static final String OLD_SESSIONS_PROPERTY = "oldSessions";
    public static final String SESSIONS_PROPERTY = "sessions";
    /**
     * Built once in the static block below and exposed by getEntityPropertyKeys; plain attributes
     * come first, then relationships.
     */
    public static final Set<String> _PropertyKeys;
    static {
        // A LinkedHashSet keeps insertion order, so anything iterating the keys sees them in this
        // fixed order on every run.
        Set<String> propertyKeys = new LinkedHashSet<>();
        propertyKeys.add("createdOn");
        propertyKeys.add("dateFinished");
        propertyKeys.add("dateStarted");
        propertyKeys.add("familyNameLegal");
        propertyKeys.add("givenNameLegal");
        propertyKeys.add("id");
        propertyKeys.add("modifiedOn");
        propertyKeys.add("payrollRef");
        propertyKeys.add("resume");
        propertyKeys.add("willowId");
        propertyKeys.add("attachmentRelations");
        propertyKeys.add("contact");
        propertyKeys.add("courseClassRoles");
        propertyKeys.add("oldClasses");
        propertyKeys.add("oldSessions");
        propertyKeys.add("sessions");
        // Wrapping the set as unmodifiable means callers sharing the static set cannot add or
        // remove keys.
        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }

    /**
     * Raw attribute storage; read or write these only through the accessors, or the object context
     * will not resolve faults or record changes.
     */
    protected Date createdOn;
    protected Date dateFinished;
    protected Date dateStarted;
    protected String familyNameLegal;
    protected String givenNameLegal;
    protected Long id;
    protected Date modifiedOn;
    protected String payrollRef;
    protected String resume;
    protected Long willowId;

    /**
     * Relationship storage: each to-many is a List, while contact uses a ValueHolder, so it is
     * read and written through getValue and setValue rather than assigned directly.
     */
    protected List<TutorAttachmentRelation> attachmentRelations;
    protected ValueHolder contact;
    protected List<CourseClassTutor> courseClassRoles;
    protected List<CourseClass> oldClasses;
    protected List<Session> oldSessions;
    protected List<Session> sessions;

    /**
     * Read pattern shared by every attribute getter: prepareForAccess runs first so a
     * not-yet-loaded object is resolved before the field is returned. A detached object (null
     * context) just returns the field as it stands.
     */
    public Date getCreatedOn() {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return this.createdOn;
    }
    /**
     * Write pattern shared by every attribute setter: prepare, capture the old value, assign, then
     * report old and new values to the context so the change is tracked for commit. With no
     * context the field is simply assigned and nothing is reported.
     */
    public void setCreatedOn(Date createdOn) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        // The old value is read only after prepareForAccess, so the change report carries the
        // resolved value rather than an unloaded placeholder.
        Object oldValue = this.createdOn;
        this.createdOn = createdOn;
        if(this.objectContext != null) {
            this.objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, createdOn);
        }
    }

    public Date getDateFinished() {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, DATE_FINISHED_PROPERTY, false);
        }
        return this.dateFinished;
    }
    public void setDateFinished(Date dateFinished) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, DATE_FINISHED_PROPERTY, false);
        }
        Object oldValue = this.dateFinished;
        this.dateFinished = dateFinished;
        if(this.objectContext != null) {
            this.objectContext.propertyChanged(this, DATE_FINISHED_PROPERTY, oldValue, dateFinished);
        }
    }

    public Date getDateStarted() {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, DATE_STARTED_PROPERTY, false);
        }
        return this.dateStarted;
    }
    public void setDateStarted(Date dateStarted) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, DATE_STARTED_PROPERTY, false);
        }
        Object oldValue = this.dateStarted;
        this.dateStarted = dateStarted;
        if(this.objectContext != null) {
            this.objectContext.propertyChanged(this, DATE_STARTED_PROPERTY, oldValue, dateStarted);
        }
    }

    public String getFamilyNameLegal() {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, FAMILY_NAME_LEGAL_PROPERTY, false);
        }
        return this.familyNameLegal;
    }
    public void setFamilyNameLegal(String familyNameLegal) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, FAMILY_NAME_LEGAL_PROPERTY, false);
        }
        Object oldValue = this.familyNameLegal;
        this.familyNameLegal = familyNameLegal;
        if(this.objectContext != null) {
            this.objectContext.propertyChanged(this, FAMILY_NAME_LEGAL_PROPERTY, oldValue, familyNameLegal);
        }
    }

    public String getGivenNameLegal() {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, GIVEN_NAME_LEGAL_PROPERTY, false);
        }
        return this.givenNameLegal;
    }
    public void setGivenNameLegal(String givenNameLegal) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, GIVEN_NAME_LEGAL_PROPERTY, false);
        }
        Object oldValue = this.givenNameLegal;
        this.givenNameLegal = givenNameLegal;
        if(this.objectContext != null) {
            this.objectContext.propertyChanged(this, GIVEN_NAME_LEGAL_PROPERTY, oldValue, givenNameLegal);
        }
    }

    /**
     * Overrides an inherited getter, so generic code holding the superclass type reaches this
     * context-aware version.
     */
    @Override
    public Long getId() {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        return this.id;
    }
    /**
     * Goes through the same change reporting as the other setters, so the context records an id
     * change like any other property edit.
     */
    public void setId(Long id) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        Object oldValue = this.id;
        this.id = id;
        if(this.objectContext != null) {
            this.objectContext.propertyChanged(this, ID_PROPERTY, oldValue, id);
        }
    }

    public Date getModifiedOn() {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        return this.modifiedOn;
    }
    public void setModifiedOn(Date modifiedOn) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        Object oldValue = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if(this.objectContext != null) {
            this.objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, modifiedOn);
        }
    }

    public String getPayrollRef() {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, PAYROLL_REF_PROPERTY, false);
        }
        return this.payrollRef;
    }
    public void setPayrollRef(String payrollRef) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, PAYROLL_REF_PROPERTY, false);
        }
        Object oldValue = this.payrollRef;
        this.payrollRef = payrollRef;
        if(this.objectContext != null) {
            this.objectContext.propertyChanged(this, PAYROLL_REF_PROPERTY, oldValue, payrollRef);
        }
    }

    public String getResume() {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, RESUME_PROPERTY, false);
        }
        return this.resume;
    }
    public void setResume(String resume) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, RESUME_PROPERTY, false);
        }
        Object oldValue = this.resume;
        this.resume = resume;
        if(this.objectContext != null) {
            this.objectContext.propertyChanged(this, RESUME_PROPERTY, oldValue, resume);
        }
    }

    public Long getWillowId() {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        return this.willowId;
    }
    public void setWillowId(Long willowId) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        Object oldValue = this.willowId;
        this.willowId = willowId;
        if(this.objectContext != null) {
            this.objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldValue, willowId);
        }
    }

    /**
     * Relationship getters pass true to prepareForAccess where attribute getters pass false.
     */
    @Override
    public List<TutorAttachmentRelation> getAttachmentRelations() {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
        }
        // Returns a read-only snapshot copy: a null list yields an empty list, and later adds or
        // removes on this tutor do not show up in a list already returned.
        return this.attachmentRelations == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(this.attachmentRelations));    }

    /**
     * Add pattern shared by the to-many relationships: an object still NEW in another context is
     * rejected with IllegalArgumentException, and any other object is swapped for its counterpart
     * in this context via localObject, so the list only holds instances from this tutor's context.
     */
    public void addToAttachmentRelations(TutorAttachmentRelation object) {
        if(this.objectContext != null) {
                if(object != null) {
                    // The NEW check matters because such an object has no committed identity that
                    // this context could fetch. Objects already committed in another context pass
                    // and are re-fetched by id.
                    if(! this.getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
                        throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
                    }
                    else {
                        object = (TutorAttachmentRelation)this.objectContext.localObject(object.getObjectId(), null);
                    }
                }
            // Preparing the relationship before the add makes the list reflect its loaded contents
            // when the new element is appended.
            this.objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
        }
            this.attachmentRelations.add(object);
    }

    /**
     * Removal matches by equals and does not localize the argument first, so the argument should
     * already be the instance belonging to this tutor's context.
     */
    public void removeFromAttachmentRelations(TutorAttachmentRelation object) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
        }
            this.attachmentRelations.remove(object);
    }

    /**
     * Resolves the to-one relationship through the context, then unwraps the holder to return the
     * linked Contact.
     */
    public Contact getContact() {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CONTACT_PROPERTY, true);
        }
        return (Contact)this.contact.getValue();
    }
    /**
     * Checks are done in order: a DELETED contact is refused first, then a NEW contact from
     * another context. Anything else is replaced by this context's instance before it is stored.
     */
    public void setContact(Contact contact) {
        if(this.objectContext != null) {
                // A null contact skips every check and is stored as is, which clears the link.
                if(contact != null) {
                    if(PersistenceState.DELETED == contact.getPersistenceState()) {
                        throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + contact);
                    }
                    else if (! this.getObjectContext().equals(contact.getObjectContext()) && contact.getPersistenceState() == PersistenceState.NEW) {
                        throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + contact);
                    }
                    else {
                        // localObject looks the contact up by its ObjectId, so the holder stores
                        // the instance from this tutor's context and not the caller's copy.
                        contact = (Contact)this.getObjectContext().localObject(contact.getObjectId(), null);
                    }
                }
            this.objectContext.prepareForAccess(this, CONTACT_PROPERTY, true);
        }
        // The holder, not a plain field assignment, records the new value, so the relationship
        // change goes through the holder's own handling.
        this.contact.setValue(contact);
    }

    /**
     * Same snapshot behaviour as the other to-many getters: empty when unset, and a copy that
     * later changes do not affect.
     */
    public List<CourseClassTutor> getCourseClassRoles() {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, COURSE_CLASS_ROLES_PROPERTY, true);
        }
        return this.courseClassRoles == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(this.courseClassRoles));    }

    /**
     * Same localizing and NEW-in-other-context rule as addToAttachmentRelations, applied to
     * CourseClassTutor links.
     */
    public void addToCourseClassRoles(CourseClassTutor object) {
        if(this.objectContext != null) {
                if(object != null) {
                    if(! this.getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
                        throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
                    }
                    else {
                        object = (CourseClassTutor)this.objectContext.localObject(object.getObjectId(), null);
                    }
                }
            this.objectContext.prepareForAccess(this, COURSE_CLASS_ROLES_PROPERTY, true);
        }
            this.courseClassRoles.add(object);
    }

    public void removeFromCourseClassRoles(CourseClassTutor object) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, COURSE_CLASS_ROLES_PROPERTY, true);
        }
            this.courseClassRoles.remove(object);
    }

    /**
     * Returns a read-only copy of the oldClasses list, or an empty list when it has never been
     * set.
     */
    public List<CourseClass> getOldClasses() {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, OLD_CLASSES_PROPERTY, true);
        }
        return this.oldClasses == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(this.oldClasses));    }

    /**
     * Follows the shared add pattern: the CourseClass is re-fetched into this context before it
     * joins oldClasses.
     */
    public void addToOldClasses(CourseClass object) {
        if(this.objectContext != null) {
                if(object != null) {
                    if(! this.getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
                        throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
                    }
                    else {
                        object = (CourseClass)this.objectContext.localObject(object.getObjectId(), null);
                    }
                }
            this.objectContext.prepareForAccess(this, OLD_CLASSES_PROPERTY, true);
        }
            this.oldClasses.add(object);
    }

    public void removeFromOldClasses(CourseClass object) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, OLD_CLASSES_PROPERTY, true);
        }
            this.oldClasses.remove(object);
    }

    /**
     * Returns a read-only copy of the oldSessions list, or an empty list when it has never been
     * set.
     */
    public List<Session> getOldSessions() {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, OLD_SESSIONS_PROPERTY, true);
        }
        return this.oldSessions == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(this.oldSessions));    }

    /**
     * Follows the shared add pattern for Session objects in the oldSessions relationship.
     */
    public void addToOldSessions(Session object) {
        if(this.objectContext != null) {
                if(object != null) {
                    if(! this.getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
                        throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
                    }
                    else {
                        object = (Session)this.objectContext.localObject(object.getObjectId(), null);
                    }
                }
            this.objectContext.prepareForAccess(this, OLD_SESSIONS_PROPERTY, true);
        }
            this.oldSessions.add(object);
    }

    public void removeFromOldSessions(Session object) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, OLD_SESSIONS_PROPERTY, true);
        }
            this.oldSessions.remove(object);
    }

    /**
     * This class defines no add or remove method for sessions, so addValueForKey and
     * removeValueForKey hand the "sessions" key to the superclass.
     */
    public List<Session> getSessions() {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, SESSIONS_PROPERTY, true);
        }
        return this.sessions == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(this.sessions));    }

    /**
     * Returns the shared unmodifiable set itself, without copying it, so every caller sees the
     * same ordered keys.
     */
    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }
    /**
     * For to-many keys this returns the element type, not List. For example, "oldSessions" gives
     * Session.class. Any key not listed here is answered by PersistentObject.getDataTypeForKey.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if("createdOn".equals(key)) return Date.class;
        if("dateFinished".equals(key)) return Date.class;
        if("dateStarted".equals(key)) return Date.class;
        if("familyNameLegal".equals(key)) return String.class;
        if("givenNameLegal".equals(key)) return String.class;
        if("id".equals(key)) return Long.class;
        if("modifiedOn".equals(key)) return Date.class;
        if("payrollRef".equals(key)) return String.class;
        if("resume".equals(key)) return String.class;
        if("willowId".equals(key)) return Long.class;
        if("attachmentRelations".equals(key)) return TutorAttachmentRelation.class;
        if("contact".equals(key)) return Contact.class;
        if("courseClassRoles".equals(key)) return CourseClassTutor.class;
        if("oldClasses".equals(key)) return CourseClass.class;
        if("oldSessions".equals(key)) return Session.class;
        if("sessions".equals(key)) return Session.class;
        return PersistentObject.getDataTypeForKey(key);
    }

    /**
     * Skips the write when the new value equals the current one, so no change is reported for a
     * no-op. It then dispatches to the matching typed setter. Only the attributes and contact are
     * settable here; every to-many key falls through to super.
     */
    @Override
    public void setValueForKey(String key, Object value) {
        // A null key is silently ignored instead of reaching the dispatch chain below.
        if (key == null)
        	return;
        // Equality is tested only for BigDecimal, Integer, String and Date. A Long value such as
        // id or willowId always reaches its setter, even when it matches the current value.
        if (value != null && this.getValueForKey(key) != null){
        	if(value instanceof BigDecimal){
	        	// compareTo ignores scale: with a current value of 2.50, writing 2.5 gives 0 and
	        	// returns without a change. equals would have treated the two as different.
	        	if(((BigDecimal)value).compareTo(((BigDecimal)this.getValueForKey(key))) == 0){
	        		return;
	        	}
	        } else if(value instanceof Integer){
	        	if(((Integer)value).compareTo(((Integer)this.getValueForKey(key))) == 0){
	        		return;
	        	}
	        } else if(value instanceof String){
	        	if(((String)value).equals(this.getValueForKey(key))){
	        		return;
	        	}
	        } else if(value instanceof Date){
	        	// Date compareTo compares millisecond instants, so a separate Date object for the
	        	// same instant counts as unchanged.
	        	if(((Date)value).compareTo(((Date)this.getValueForKey(key))) == 0){
	        		return;
	        	}
	        } 
      } else if(value == null && this.getValueForKey(key) == null) {
    	return;
      }
        if("createdOn".equals(key)) {
            this.setCreatedOn((Date)value);
            return;
        }
        if("dateFinished".equals(key)) {
            this.setDateFinished((Date)value);
            return;
        }
        if("dateStarted".equals(key)) {
            this.setDateStarted((Date)value);
            return;
        }
        if("familyNameLegal".equals(key)) {
            this.setFamilyNameLegal((String)value);
            return;
        }
        if("givenNameLegal".equals(key)) {
            this.setGivenNameLegal((String)value);
            return;
        }
        if("id".equals(key)) {
            this.setId((Long)value);
            return;
        }
        if("modifiedOn".equals(key)) {
            this.setModifiedOn((Date)value);
            return;
        }
        if("payrollRef".equals(key)) {
            this.setPayrollRef((String)value);
            return;
        }
        if("resume".equals(key)) {
            this.setResume((String)value);
            return;
        }
        if("willowId".equals(key)) {
            this.setWillowId((Long)value);
            return;
        }
        // Goes through setContact, so the deleted-record and cross-context checks apply to
        // key-based writes too.
        if("contact".equals(key)) {
            this.setContact((Contact)value);
            return;
        }
        // Keys not handled above, including the to-many relationship names, are passed to the
        // superclass to handle.
        super.setValueForKey(key, value);
    }

    /**
     * Maps each of the sixteen keys to its typed getter, so key-based reads also trigger fault
     * resolution. To-many keys return the same read-only copies as the getters, and unknown keys
     * go to super.
     */
    @Override
    public Object getValueForKey(String key) {
        if("createdOn".equals(key)) {
            return this.getCreatedOn();
        }
        if("dateFinished".equals(key)) {
            return this.getDateFinished();
        }
        if("dateStarted".equals(key)) {
            return this.getDateStarted();
        }
        if("familyNameLegal".equals(key)) {
            return this.getFamilyNameLegal();
        }
        if("givenNameLegal".equals(key)) {
            return this.getGivenNameLegal();
        }
        if("id".equals(key)) {
            return this.getId();
        }
        if("modifiedOn".equals(key)) {
            return this.getModifiedOn();
        }
        if("payrollRef".equals(key)) {
            return this.getPayrollRef();
        }
        if("resume".equals(key)) {
            return this.getResume();
        }
        if("willowId".equals(key)) {
            return this.getWillowId();
        }
        if("attachmentRelations".equals(key)) {
            return this.getAttachmentRelations();
        }
        if("contact".equals(key)) {
            return this.getContact();
        }
        if("courseClassRoles".equals(key)) {
            return this.getCourseClassRoles();
        }
        if("oldClasses".equals(key)) {
            return this.getOldClasses();
        }
        if("oldSessions".equals(key)) {
            return this.getOldSessions();
        }
        if("sessions".equals(key)) {
            return this.getSessions();
        }
        return super.getValueForKey(key);
    }

    /**
     * Adds a member to a to-many relationship by key, but first reads the current list and returns
     * without change if an equal element is already there, so repeated calls do not create
     * duplicates.
     */
    @Override
    public void addValueForKey(String aKey, Object aValue) {
        if (aKey == null) return;
        // The cast assumes the key names a list. Because getValueForKey returns a copy, this scan
        // sees the list as it was at the moment of the call.
        List<Object> list = (List<Object>) getValueForKey(aKey);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // Duplicates are found with equals on existing elements. For example, adding a
                // CourseClass already present in oldClasses ends the method here.
                if (list.get(i).equals(aValue)) {
                    return;
                }
            }
        }
        // The add methods then localize the value into this context and apply the
        // NEW-in-other-context rule.
        if ("attachmentRelations".equals(aKey)) {
            this.addToAttachmentRelations((TutorAttachmentRelation)aValue);
            return;
        }
        if ("courseClassRoles".equals(aKey)) {
            this.addToCourseClassRoles((CourseClassTutor)aValue);
            return;
        }
        if ("oldClasses".equals(aKey)) {
            this.addToOldClasses((CourseClass)aValue);
            return;
        }
        if ("oldSessions".equals(aKey)) {
            this.addToOldSessions((Session)aValue);
            return;
        }
        // Any key without a local add method goes to the superclass, including "sessions" and
        // "contact".
        super.addValueForKey(aKey, aValue);
    }

    /**
     * Removes by key through the matching removeFrom method. No membership check is made first, so
     * removing an absent element just leaves the list as it was.
     */
    @Override
    public void removeValueForKey(String aKey, Object aValue) {
        if (aKey == null) return;
        if ("attachmentRelations".equals(aKey)) {
            this.removeFromAttachmentRelations((TutorAttachmentRelation)aValue);
            return;
        }
        if ("courseClassRoles".equals(aKey)) {
            this.removeFromCourseClassRoles((CourseClassTutor)aValue);
            return;
        }
        if ("oldClasses".equals(aKey)) {
            this.removeFromOldClasses((CourseClass)aValue);
            return;
        }
        if ("oldSessions".equals(aKey)) {
            this.removeFromOldSessions((Session)aValue);
            return;
        }
        // Keys this class does not handle are delegated to the superclass unchanged.
        super.removeValueForKey(aKey, aValue);
    }

    /**
     * Each length check runs on its own, so one save attempt can collect several failures in the
     * result before the superclass adds its own.
     */
    @Override
    public void validateForSave(ValidationResult result) {
        // The limit is inclusive: a 256-character family name passes, and 257 characters adds one
        // failure for familyNameLegal. Length counts Java chars, not bytes.
        if(this.getFamilyNameLegal() != null && this.getFamilyNameLegal().length() > 256) {
            result.addFailure(ValidationFailure.validationFailure(this, "familyNameLegal", "The maximum width for this field is 256."));
        }
        if(this.getGivenNameLegal() != null && this.getGivenNameLegal().length() > 256) {
            result.addFailure(ValidationFailure.validationFailure(this, "givenNameLegal", "The maximum width for this field is 256."));
        }
        // payrollRef has a smaller cap of 32 characters, so a 33-character reference fails while
        // the name fields would accept it.
        if(this.getPayrollRef() != null && this.getPayrollRef().length() > 32) {
            result.addFailure(ValidationFailure.validationFailure(this, "payrollRef", "The maximum width for this field is 32."));
        }
        // resume allows up to 32000 characters. Null values skip every check here, so leaving a
        // field unset never fails these length rules.
        if(this.getResume() != null && this.getResume().length() > 32000) {
            result.addFailure(ValidationFailure.validationFailure(this, "resume", "The maximum width for this field is 32000."));
        }
        // The superclass validation runs after the local checks, and its failures are added to the
        // same result object.
        super.validateForSave(result);
    }

}
