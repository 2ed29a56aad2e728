/*
 * Holds the stored fields and relationships of a waiting-list record, and sends every typed read
 * and write through the attached Cayenne object context. Each getter first calls prepareForAccess
 * so that a hollow object or fault is resolved before the field is read. Each attribute setter
 * reports the old and new values through propertyChanged so the context can track the change.
 * To-one links live in ValueHolder fields and to-many links in lists, and their setters and add
 * methods first move the target into this object's context. The string-keyed methods map property
 * names onto these typed accessors, and validateForSave adds length checks ahead of the
 * superclass's checks.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.Student;
import ish.oncourse.cayenne.WaitingListSite;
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
 * Abstract, so only subclasses are instantiated; the KeyCoding methods below handle this entity's
 * keys and pass any other key to PersistentObject.
 */
public abstract class _WaitingList extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L;

    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String ID_PROPERTY = "id";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String NOTES_PROPERTY = "notes";
    public static final String STUDENT_COUNT_PROPERTY = "studentCount";
    public static final String STUDENT_NOTES_PROPERTY = "studentNotes";
    public static final String WILLOW_ID_PROPERTY = "willowId";

    public static final String COURSE_PROPERTY = "course";
    public static final String SITES_PROPERTY = "sites";
    public static final String STUDENT_PROPERTY = "student";
    public static final String WAITING_LIST_SITES_PROPERTY = "waitingListSites";

    /**
     * Holds all eleven property names, the seven attributes and then the four relationships, in
     * the insertion order a LinkedHashSet keeps. The set is wrapped read-only so callers cannot
     * change the shared instance.
     */
    public static final Set<String> _PropertyKeys;    

    static {
        Set<String> sharedKeys = new LinkedHashSet<String>();
        sharedKeys.add(CREATED_ON_PROPERTY);
        sharedKeys.add(ID_PROPERTY);
        sharedKeys.add(MODIFIED_ON_PROPERTY);
        sharedKeys.add(NOTES_PROPERTY);
        sharedKeys.add(STUDENT_COUNT_PROPERTY);
        sharedKeys.add(STUDENT_NOTES_PROPERTY);
        sharedKeys.add(WILLOW_ID_PROPERTY);
        sharedKeys.add(COURSE_PROPERTY);
        sharedKeys.add(SITES_PROPERTY);
        sharedKeys.add(STUDENT_PROPERTY);
        sharedKeys.add(WAITING_LIST_SITES_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(sharedKeys);
    }
    

    /**
     * Attribute values; read them through the getters so the context can fill them in before use.
     */
    protected Date createdOn;
    protected Long id;
    protected Date modifiedOn;
    protected String notes;
    protected Integer studentCount;
    protected String studentNotes;
    protected Long willowId;

    /**
     * To-one links are wrapped in ValueHolder so the related object can stay a fault until it is
     * read; to-many links are plain lists of related objects.
     */
    protected ValueHolder course;
    protected List<Site> sites;
    protected ValueHolder student;
    protected List<WaitingListSite> waitingListSites;

    /**
     * prepareForAccess resolves a hollow object from the database before the field is read;
     * attributes pass false as the last argument and relationships pass true. With no context, the
     * field is returned as it is.
     */
    public Date getCreatedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return createdOn;
    }
    
    /**
     * The object is resolved before writing, so oldValue is the stored value and not an unfetched
     * null; propertyChanged then lets the context record the change for the next commit. With no
     * context, the field is simply replaced.
     */
    public void setCreatedOn(Date createdOn) {
    	if (objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        Object oldValue = this.createdOn;
        this.createdOn = createdOn;

        if (objectContext != null) {
            objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, createdOn);
        }
    }
    
    public Long getId() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        return id;
    }
    
    /**
     * Same resolve, capture, report sequence as setCreatedOn, so changing the id is also recorded
     * by the context.
     */
    public void setId(Long id) {
    	if (objectContext != null) {
            objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        Object oldValue = this.id;
        this.id = id;

        if (objectContext != null) {
            objectContext.propertyChanged(this, ID_PROPERTY, oldValue, id);
        }
    }
    
    public Date getModifiedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        return modifiedOn;
    }
    
    public void setModifiedOn(Date modifiedOn) {
    	if (objectContext != null) {
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        Object oldValue = this.modifiedOn;
        this.modifiedOn = modifiedOn;

        if (objectContext != null) {
            objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, modifiedOn);
        }
    }
    
    public String getNotes() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, NOTES_PROPERTY, false);
        }
        return notes;
    }
    
    public void setNotes(String notes) {
    	if (objectContext != null) {
            objectContext.prepareForAccess(this, NOTES_PROPERTY, false);
        }
        Object oldValue = this.notes;
        this.notes = notes;

        if (objectContext != null) {
            objectContext.propertyChanged(this, NOTES_PROPERTY, oldValue, notes);
        }
    }
    
    public Integer getStudentCount() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, STUDENT_COUNT_PROPERTY, false);
        }
        return studentCount;
    }
    
    /**
     * Follows the same sequence; the setter places no range check on the count, and a negative or
     * null value is stored as given.
     */
    public void setStudentCount(Integer studentCount) {
    	if (objectContext != null) {
            objectContext.prepareForAccess(this, STUDENT_COUNT_PROPERTY, false);
        }
        Object oldValue = this.studentCount;
        this.studentCount = studentCount;

        if (objectContext != null) {
            objectContext.propertyChanged(this, STUDENT_COUNT_PROPERTY, oldValue, studentCount);
        }
    }
    
    public String getStudentNotes() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, STUDENT_NOTES_PROPERTY, false);
        }
        return studentNotes;
    }
    
    public void setStudentNotes(String studentNotes) {
    	if (objectContext != null) {
            objectContext.prepareForAccess(this, STUDENT_NOTES_PROPERTY, false);
        }
        Object oldValue = this.studentNotes;
        this.studentNotes = studentNotes;

        if (objectContext != null) {
            objectContext.propertyChanged(this, STUDENT_NOTES_PROPERTY, oldValue, studentNotes);
        }
    }
    
    public Long getWillowId() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        return willowId;
    }
    
    public void setWillowId(Long willowId) {
    	if (objectContext != null) {
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        Object oldValue = this.willowId;
        this.willowId = willowId;

        if (objectContext != null) {
            objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldValue, willowId);
        }
    }
    
    /**
     * Passing true lets the relationship fault be resolved, after which the holder's getValue
     * yields the related Course.
     */
    public Course getCourse() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, COURSE_PROPERTY, true);
        }
        return (Course)course.getValue();
    }
    
    /**
     * Links the related Course, with checks that apply only when this object belongs to a context.
     */
    public void setCourse(Course course) { 
    	if (objectContext != null) {
            if(course != null) {
                if (course.getPersistenceState() == PersistenceState.DELETED) {
                    throw new IllegalArgumentException(
                            "Cannot setup a relationship from " + this
                                    + " to a deleted record: " + course);
                }
                // A NEW object has no database row yet, so it cannot be fetched into this context;
                // a committed object from another context is accepted instead.
                if (!this.getObjectContext().equals(course.getObjectContext())
                        && course.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException(
                        "Cannot setup a relationship between two new objects in different contexts: " 
                        + this + " and " + course);
                }
                // Swaps the argument for this context's instance of the same ObjectId, so the
                // holder never refers to an object owned by another context.
                course = (Course) this.getObjectContext().localObject(course.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, COURSE_PROPERTY, true);
        }
        // With no context, the Course is stored exactly as passed, with none of the checks above.
        this.course.setValue(course);
    }
    
    public List<Site> getSites() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, SITES_PROPERTY, true);
        }
        // make a copy to decouple relationship from internal
        List<Site> relationshipList = sites == null ? new ArrayList<Site>() : new ArrayList<Site>(sites);
		return Collections.unmodifiableList(relationshipList);
    }
    
    /**
     * With a context, a NEW Site from another context is refused, and any other Site is replaced
     * by this context's instance before it is appended.
     */
    public void addToSites(Site object) {
        if (objectContext != null) {
            if(object != null) {
                if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException(
                            "Cannot setup a relationship from " + this
                                    + " to a NEW object in different context: " + object);
                }
                object = (Site) objectContext.localObject(object.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, SITES_PROPERTY, true);
        }
        sites.add(object);
    }
    
    /**
     * Resolves the relationship, then drops the first element equal to the argument; a Site that
     * is not in the list leaves the list unchanged.
     */
    public void removeFromSites(Site object) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, SITES_PROPERTY, true);
        }
        sites.remove(object);
    }

    
    public Student getStudent() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, STUDENT_PROPERTY, true);
        }
        return (Student)student.getValue();
    }
    
    /**
     * Same deleted and cross-context checks, and the same swap to the local instance, as
     * setCourse, applied to the student link.
     */
    public void setStudent(Student student) { 
    	if (objectContext != null) {
            if(student != null) {
                if (student.getPersistenceState() == PersistenceState.DELETED) {
                    throw new IllegalArgumentException(
                            "Cannot setup a relationship from " + this
                                    + " to a deleted record: " + student);
                }
                if (!this.getObjectContext().equals(student.getObjectContext())
                        && student.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException(
                        "Cannot setup a relationship between two new objects in different contexts: " 
                        + this + " and " + student);
                }
                student = (Student) this.getObjectContext().localObject(student.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, STUDENT_PROPERTY, true);
        }
        this.student.setValue(student);
    }
    
    public List<WaitingListSite> getWaitingListSites() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, WAITING_LIST_SITES_PROPERTY, true);
        }
        // make a copy to decouple relationship from internal
        List<WaitingListSite> relationshipList = waitingListSites == null ? new ArrayList<WaitingListSite>() : new ArrayList<WaitingListSite>(waitingListSites);
		return Collections.unmodifiableList(relationshipList);
    }
    
    /**
     * Mirrors addToSites: a NEW object from another context is refused, and the local instance is
     * what gets appended.
     */
    public void addToWaitingListSites(WaitingListSite object) {
        if (objectContext != null) {
            if(object != null) {
                if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException(
                            "Cannot setup a relationship from " + this
                                    + " to a NEW object in different context: " + object);
                }
                object = (WaitingListSite) objectContext.localObject(object.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, WAITING_LIST_SITES_PROPERTY, true);
        }
        waitingListSites.add(object);
    }
    
    public void removeFromWaitingListSites(WaitingListSite object) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, WAITING_LIST_SITES_PROPERTY, true);
        }
        waitingListSites.remove(object);
    }

    
    

    /**
     * Returns the shared read-only set itself, not a copy.
     */
    public static Set<String> getEntityPropertyKeys() {
    	return _PropertyKeys;
    }

    
    /**
     * For a to-many key this returns the element type, so "sites" gives Site.class rather than a
     * List type; keys not listed here are answered by PersistentObject's version.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if (CREATED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        
        if (ID_PROPERTY.equals(key)) {
            return Long.class;
        }
        
        if (MODIFIED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        
        if (NOTES_PROPERTY.equals(key)) {
            return String.class;
        }
        
        if (STUDENT_COUNT_PROPERTY.equals(key)) {
            return Integer.class;
        }
        
        if (STUDENT_NOTES_PROPERTY.equals(key)) {
            return String.class;
        }
        
        if (WILLOW_ID_PROPERTY.equals(key)) {
            return Long.class;
        }
        
        if (COURSE_PROPERTY.equals(key)) {
            return Course.class;
        }
        
        if (SITES_PROPERTY.equals(key)) {
            return Site.class;
        }
        
        if (STUDENT_PROPERTY.equals(key)) {
            return Student.class;
        }
        
        if (WAITING_LIST_SITES_PROPERTY.equals(key)) {
            return WaitingListSite.class;
        }
        

        return PersistentObject.getDataTypeForKey(key);
    }
    
    

    /**
     * Writes a property by name, and skips the setter when the value is unchanged so that no
     * change is reported to the context.
     */
    public void setValueForKey(String inKey, Object inValue) {

        if (inKey == null) {
            return;
        }

        // Equality is tested only for BigDecimal, Integer, String and Date; for example, an
        // Integer 3 against a stored 3 returns early. Long attributes such as id and willowId, and
        // related objects, reach their setter even when equal.
        if (!(inValue == null) && !(getValueForKey(inKey) == null)) {
            // Check if the value has not changed
            if (inValue instanceof BigDecimal) {
                // compareTo ignores scale, so 1.0 against a stored 1.00 counts as unchanged, which
                // equals would not do.
                if (((BigDecimal) inValue).compareTo((BigDecimal)getValueForKey(inKey)) == 0) {
                    return;
                }
            } else if (inValue instanceof Integer) {
                if (((Integer) inValue).compareTo((Integer)getValueForKey(inKey)) == 0) {
                    return;
                }
            } else if (inValue instanceof String) {
                if (((String) inValue).equals(getValueForKey(inKey))) {
                    return;
                }
            } else if (inValue instanceof Date) {
                // Date.compareTo compares millisecond times, so two distinct Date objects for the
                // same instant count as unchanged.
                if (((Date) inValue).compareTo((Date)getValueForKey(inKey)) == 0) {
                    return;
                }
            }
        } else if( inValue == null && getValueForKey(inKey) == null ) {
            return;
        }

        // The to-many keys sites and waitingListSites have no case here, so a set by name on them
        // reaches the superclass.
        if (CREATED_ON_PROPERTY.equals(inKey)) {
            setCreatedOn((Date) inValue);
            return;
        }
        
        if (ID_PROPERTY.equals(inKey)) {
            setId((Long) inValue);
            return;
        }
        
        if (MODIFIED_ON_PROPERTY.equals(inKey)) {
            setModifiedOn((Date) inValue);
            return;
        }
        
        if (NOTES_PROPERTY.equals(inKey)) {
            setNotes((String) inValue);
            return;
        }
        
        if (STUDENT_COUNT_PROPERTY.equals(inKey)) {
            setStudentCount((Integer) inValue);
            return;
        }
        
        if (STUDENT_NOTES_PROPERTY.equals(inKey)) {
            setStudentNotes((String) inValue);
            return;
        }
        
        if (WILLOW_ID_PROPERTY.equals(inKey)) {
            setWillowId((Long) inValue);
            return;
        }
        
        if (COURSE_PROPERTY.equals(inKey)) {
            setCourse((Course) inValue);
            return;
        }
        
        if (STUDENT_PROPERTY.equals(inKey)) {
            setStudent((Student) inValue);
            return;
        }
        
        // Any key this class does not map is handled by PersistentObject.
        super.setValueForKey(inKey, inValue);
    }

    /**
     * Each key goes through its getter, so the context resolves the object or fault first; to-many
     * keys return the read-only copies from getSites and getWaitingListSites.
     */
    public Object getValueForKey(String inKey) {
    	
        if (CREATED_ON_PROPERTY.equals(inKey)) {
            return getCreatedOn();
        }
        
        if (ID_PROPERTY.equals(inKey)) {
            return getId();
        }
        
        if (MODIFIED_ON_PROPERTY.equals(inKey)) {
            return getModifiedOn();
        }
        
        if (NOTES_PROPERTY.equals(inKey)) {
            return getNotes();
        }
        
        if (STUDENT_COUNT_PROPERTY.equals(inKey)) {
            return getStudentCount();
        }
        
        if (STUDENT_NOTES_PROPERTY.equals(inKey)) {
            return getStudentNotes();
        }
        
        if (WILLOW_ID_PROPERTY.equals(inKey)) {
            return getWillowId();
        }
        
        if (COURSE_PROPERTY.equals(inKey)) {
            return getCourse();
        }
        
        if (SITES_PROPERTY.equals(inKey)) {
            return getSites();
        }
        
        if (STUDENT_PROPERTY.equals(inKey)) {
            return getStudent();
        }
        
        if (WAITING_LIST_SITES_PROPERTY.equals(inKey)) {
            return getWaitingListSites();
        }
        

        return super.getValueForKey(inKey);
    }

    /**
     * Adds to a to-many relationship by name. The current list, fetched through getValueForKey, is
     * scanned with equals, and if aValue is already present nothing happens, so repeated calls add
     * no duplicates.
     */
    @SuppressWarnings("unchecked")
	public void addValueForKey(String aKey, Object aValue) {
        if(aKey == null) {
            return;
        }
 		
		List<Object> list = (List<Object>)getValueForKey(aKey);
		if (list != null) {
	        for(int i = 0; i < list.size(); i++) {
	            if(list.get(i).equals(aValue)) {
	                return;
	            }
	        }
	    }
        
        // Only the two to-many keys are dispatched here; any other key goes to the superclass
        // after the duplicate scan.
        if (SITES_PROPERTY.equals(aKey)) {
            addToSites((Site) aValue);
            return;
        }
        
        if (WAITING_LIST_SITES_PROPERTY.equals(aKey)) {
            addToWaitingListSites((WaitingListSite) aValue);
            return;
        }
        

        super.addValueForKey(aKey, aValue);
    }

    /**
     * No presence check is made; removing an object that is not linked leaves the list as it was.
     */
    public void removeValueForKey(String aKey, Object aValue) {
        if(aKey == null) {
            return;
        }
        
        if (SITES_PROPERTY.equals(aKey)) {
            removeFromSites((Site) aValue);
            return;
        }
        
        if (WAITING_LIST_SITES_PROPERTY.equals(aKey)) {
            removeFromWaitingListSites((WaitingListSite) aValue);
            return;
        }
        

        super.removeValueForKey(aKey, aValue);
    }

    /**
     * Failures are collected into validationResult rather than thrown, so both checks always run.
     * For example, notes of 32001 characters add one failure, while notes of exactly 32000
     * characters add none.
     */
    public void validateForSave(ValidationResult validationResult) {
        // validate notes
        if(getNotes() != null && getNotes().length() > 32000) {
            validationResult.addFailure(
                ValidationFailure.validationFailure(this, NOTES_PROPERTY, "The maximum width for this field is 32000."));
        }
		// validate studentNotes
        if(getStudentNotes() != null && getStudentNotes().length() > 32000) {
            validationResult.addFailure(
                ValidationFailure.validationFailure(this, STUDENT_NOTES_PROPERTY, "The maximum width for this field is 32000."));
        }
		
        // The superclass checks run after these and add to the same result.
        super.validateForSave(validationResult);
    }

}
