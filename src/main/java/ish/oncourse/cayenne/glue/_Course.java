/*
 * Maps a course record onto a Cayenne persistent object: scalar columns live in plain fields, the
 * single qualification link sits in a value holder, and each to-many link is a list, all read and
 * written through the object's context. Every typed accessor first calls prepareForAccess on the
 * context when one is attached, so an object or relationship that is not yet loaded is resolved
 * before its field is touched, and setters then report the old and new value through
 * propertyChanged so the context can track the edit. The string-keyed methods getValueForKey,
 * setValueForKey, addValueForKey and removeValueForKey route each property-name constant to those
 * typed accessors and pass any other key to the superclass, while _PropertyKeys and
 * getDataTypeForKey describe the same names. validateForSave checks string widths before running
 * the superclass checks.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.CourseAttachmentRelation;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.CourseCourseRelation;
import ish.oncourse.cayenne.CourseModule;
import ish.oncourse.cayenne.CourseProductRelation;
import ish.oncourse.cayenne.CourseTagRelation;
import ish.oncourse.cayenne.CourseUnavailableRuleRelation;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.Module;
import ish.oncourse.cayenne.Qualification;
import ish.oncourse.cayenne.Session;
import ish.oncourse.cayenne.WaitingList;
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

public abstract class _Course extends TaggableAttachablePersistentObject implements KeyCoding {

	/**
	 * Fixed so that Java serialization uses this id rather than one derived from the class shape.
	 */
	private static final long serialVersionUID = 1L; 

    /**
     * These constants are the one spelling of each property name, shared by the prepareForAccess
     * and propertyChanged calls, the key-coding dispatch, _PropertyKeys and getDataTypeForKey, so
     * changing a string here changes the name every one of those sees.
     */
    public static final String ALLOW_WAITING_LISTS_PROPERTY = "allowWaitingLists";
    public static final String CODE_PROPERTY = "code";
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String CURRENTLY_OFFERED_PROPERTY = "currentlyOffered";
    public static final String FIELD_OF_EDUCATION_PROPERTY = "fieldOfEducation";
    public static final String ID_PROPERTY = "id";
    public static final String IS_SHOWN_ON_WEB_PROPERTY = "isShownOnWeb";
    public static final String IS_SUFFICIENT_FOR_QUALIFICATION_PROPERTY = "isSufficientForQualification";
    public static final String IS_TRAINEESHIP_PROPERTY = "isTraineeship";
    public static final String IS_VET_PROPERTY = "isVET";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String NAME_PROPERTY = "name";
    public static final String NOTES_PROPERTY = "notes";
    public static final String PRINTED_BROCHURE_DESCRIPTION_PROPERTY = "printedBrochureDescription";
    public static final String REPORTABLE_HOURS_PROPERTY = "reportableHours";
    public static final String WEB_DESCRIPTION_PROPERTY = "webDescription";
    public static final String WILLOW_ID_PROPERTY = "willowId";
    /**
     * From here the names are relationships, not columns: qualification is to-one and the rest are
     * to-many.
     */
    public static final String ATTACHMENT_RELATIONS_PROPERTY = "attachmentRelations";
    public static final String COURSE_CLASSES_PROPERTY = "courseClasses";
    public static final String COURSE_MODULES_PROPERTY = "courseModules";
    public static final String ENROLMENTS_PROPERTY = "enrolments";
    public static final String FROM_COURSES_PROPERTY = "fromCourses";
    public static final String MODULES_PROPERTY = "modules";
    public static final String PRODUCT_RELATIONS_PROPERTY = "productRelations";
    public static final String QUALIFICATION_PROPERTY = "qualification";
    public static final String SESSIONS_PROPERTY = "sessions";
    public static final String TAGGING_RELATIONS_PROPERTY = "taggingRelations";
    public static final String TO_COURSES_PROPERTY = "toCourses";
    public static final String UNAVAILABLE_RULE_RELATIONS_PROPERTY = "unavailableRuleRelations";
    public static final String WAITING_LISTS_PROPERTY = "waitingLists";

  /**
    * "enum" specifying ObjEntity properties, not columns
    */
    public static final Set<String> _PropertyKeys; 
    static {
    	// A LinkedHashSet keeps insertion order, so iterating _PropertyKeys yields the attributes
    	// first and then the relationships, in the order they are added here.
    	Set<String> keys = new LinkedHashSet<String>();
        keys.add ( ALLOW_WAITING_LISTS_PROPERTY );
        keys.add ( CODE_PROPERTY );
        keys.add ( CREATED_ON_PROPERTY );
        keys.add ( CURRENTLY_OFFERED_PROPERTY );
        keys.add ( FIELD_OF_EDUCATION_PROPERTY );
        keys.add ( ID_PROPERTY );
        keys.add ( IS_SHOWN_ON_WEB_PROPERTY );
        keys.add ( IS_SUFFICIENT_FOR_QUALIFICATION_PROPERTY );
        keys.add ( IS_TRAINEESHIP_PROPERTY );
        keys.add ( IS_VET_PROPERTY );
        keys.add ( MODIFIED_ON_PROPERTY );
        keys.add ( NAME_PROPERTY );
        keys.add ( NOTES_PROPERTY );
        keys.add ( PRINTED_BROCHURE_DESCRIPTION_PROPERTY );
        keys.add ( REPORTABLE_HOURS_PROPERTY );
        keys.add ( WEB_DESCRIPTION_PROPERTY );
        keys.add ( WILLOW_ID_PROPERTY );
        keys.add ( ATTACHMENT_RELATIONS_PROPERTY );
        keys.add ( COURSE_CLASSES_PROPERTY );
        keys.add ( COURSE_MODULES_PROPERTY );
        keys.add ( ENROLMENTS_PROPERTY );
        keys.add ( FROM_COURSES_PROPERTY );
        keys.add ( MODULES_PROPERTY );
        keys.add ( PRODUCT_RELATIONS_PROPERTY );
        keys.add ( QUALIFICATION_PROPERTY );
        keys.add ( SESSIONS_PROPERTY );
        keys.add ( TAGGING_RELATIONS_PROPERTY );
        keys.add ( TO_COURSES_PROPERTY );
        keys.add ( UNAVAILABLE_RULE_RELATIONS_PROPERTY );
        keys.add ( WAITING_LISTS_PROPERTY );
        // Wrapped as unmodifiable, so callers of getEntityPropertyKeys cannot add or remove names;
        // a new property must be added to this block and also to the dispatch methods below to be
        // reachable by key.
        _PropertyKeys = Collections.unmodifiableSet(keys);
    }

    /**
     * Wrapper types let an unset column read as null rather than a primitive default, so a caller
     * that unboxes one of these Booleans must handle null.
     */
    protected Boolean allowWaitingLists;
    protected String code;
    protected Date createdOn;
    protected Boolean currentlyOffered;
    protected String fieldOfEducation;
    protected Long id;
    protected Boolean isShownOnWeb;
    protected Boolean isSufficientForQualification;
    protected Boolean isTraineeship;
    protected Boolean isVET;
    protected Date modifiedOn;
    protected String name;
    protected String notes;
    protected String printedBrochureDescription;
    protected BigDecimal reportableHours;
    protected String webDescription;
    protected Long willowId;

    /**
     * getQualification calls getValue on this holder without a null check, so the holder must be
     * in place before the to-one getter or setter is used.
     */
    protected ValueHolder qualification;
    /**
     * The getters treat a null list as empty, but the addTo and removeFrom methods call add and
     * remove on the field directly, so each list must exist before those are called.
     */
    protected List<CourseAttachmentRelation> attachmentRelations;
    protected List<CourseClass> courseClasses;
    protected List<CourseModule> courseModules;
    protected List<Enrolment> enrolments;
    protected List<CourseCourseRelation> fromCourses;
    protected List<Module> modules;
    protected List<CourseProductRelation> productRelations;
    protected List<Session> sessions;
    protected List<CourseTagRelation> taggingRelations;
    protected List<CourseCourseRelation> toCourses;
    protected List<CourseUnavailableRuleRelation> unavailableRuleRelations;
    protected List<WaitingList> waitingLists;

    /**
     * Attribute getters pass false as the last argument to prepareForAccess, while relationship
     * getters pass true; with no context attached the field is read as is.
     */
    public Boolean getAllowWaitingLists() {
        if(objectContext!=null) {
            objectContext.prepareForAccess(this, ALLOW_WAITING_LISTS_PROPERTY,false);
        }
        return allowWaitingLists;
    }
    
    /**
     * Setters resolve the object before reading the old value, so oldValue is the loaded value and
     * not an unfilled placeholder; moving the capture above prepareForAccess would report a stale
     * old value to propertyChanged.
     */
    public void setAllowWaitingLists(Boolean allowWaitingLists) {     
        if(objectContext!=null)
        {
            objectContext.prepareForAccess(this, ALLOW_WAITING_LISTS_PROPERTY,false);
        }        
        // Captured after prepareForAccess and before the assignment, so propertyChanged gets the
        // true before and after pair.
        Object oldValue = this.allowWaitingLists;
        this.allowWaitingLists = allowWaitingLists;
        
        if(objectContext!=null)
        {
            // The setter itself never compares old and new, so assigning an equal value still
            // reports a change; only setValueForKey filters out such no-op writes.
            objectContext.propertyChanged(this, ALLOW_WAITING_LISTS_PROPERTY, oldValue, allowWaitingLists);
        }
    }
    
    /**
     * The value comes from the field after prepareForAccess has had the chance to resolve the
     * object.
     */
    public String getCode() {
        if(objectContext!=null) {
            objectContext.prepareForAccess(this, CODE_PROPERTY,false);
        }
        return code;
    }
    
    /**
     * No width check here: a code longer than 50 characters is stored and only flagged later by
     * validateForSave.
     */
    public void setCode(String code) {     
        if(objectContext!=null)
        {
            objectContext.prepareForAccess(this, CODE_PROPERTY,false);
        }        
        Object oldValue = this.code;
        this.code = code;
        
        if(objectContext!=null)
        {
            objectContext.propertyChanged(this, CODE_PROPERTY, oldValue, code);
        }
    }
    
    /**
     * Dates are returned as the stored instance, not a copy, so changing the returned Date
     * bypasses propertyChanged.
     */
    public Date getCreatedOn() {
        if(objectContext!=null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY,false);
        }
        return createdOn;
    }
    
    /**
     * setValueForKey compares Dates with compareTo, so passing a different Date object for the
     * same instant through the key path does not reach this setter.
     */
    public void setCreatedOn(Date createdOn) {     
        if(objectContext!=null)
        {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY,false);
        }        
        Object oldValue = this.createdOn;
        this.createdOn = createdOn;
        
        if(objectContext!=null)
        {
            objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, createdOn);
        }
    }
    
    /**
     * Boolean flags can be null as well as true or false.
     */
    public Boolean getCurrentlyOffered() {
        if(objectContext!=null) {
            objectContext.prepareForAccess(this, CURRENTLY_OFFERED_PROPERTY,false);
        }
        return currentlyOffered;
    }
    
    /**
     * setValueForKey has no Boolean comparison branch, so a non-null Boolean given by key always
     * reaches this setter, even when it equals the current value.
     */
    public void setCurrentlyOffered(Boolean currentlyOffered) {     
        if(objectContext!=null)
        {
            objectContext.prepareForAccess(this, CURRENTLY_OFFERED_PROPERTY,false);
        }        
        Object oldValue = this.currentlyOffered;
        this.currentlyOffered = currentlyOffered;
        
        if(objectContext!=null)
        {
            objectContext.propertyChanged(this, CURRENTLY_OFFERED_PROPERTY, oldValue, currentlyOffered);
        }
    }
    
    /**
     * Returns whatever string was stored; its width limit is only checked by validateForSave.
     */
    public String getFieldOfEducation() {
        if(objectContext!=null) {
            objectContext.prepareForAccess(this, FIELD_OF_EDUCATION_PROPERTY,false);
        }
        return fieldOfEducation;
    }
    
    /**
     * Accepts any length here; more than 6 characters only fails at validateForSave.
     */
    public void setFieldOfEducation(String fieldOfEducation) {     
        if(objectContext!=null)
        {
            objectContext.prepareForAccess(this, FIELD_OF_EDUCATION_PROPERTY,false);
        }        
        Object oldValue = this.fieldOfEducation;
        this.fieldOfEducation = fieldOfEducation;
        
        if(objectContext!=null)
        {
            objectContext.propertyChanged(this, FIELD_OF_EDUCATION_PROPERTY, oldValue, fieldOfEducation);
        }
    }
    
    /**
     * Overrides the superclass getter and returns the id field, which goes through the same
     * prepareForAccess step as every other attribute.
     */
    @Override
	public Long getId() {
        if(objectContext!=null) {
            objectContext.prepareForAccess(this, ID_PROPERTY,false);
        }
        return id;
    }
    
    /**
     * Long values are not compared in setValueForKey, so setting the same non-null id by key still
     * calls this setter and propertyChanged.
     */
    public void setId(Long id) {     
        if(objectContext!=null)
        {
            objectContext.prepareForAccess(this, ID_PROPERTY,false);
        }        
        Object oldValue = this.id;
        this.id = id;
        
        if(objectContext!=null)
        {
            objectContext.propertyChanged(this, ID_PROPERTY, oldValue, id);
        }
    }
    
    /**
     * Read with the attribute flag false, like the other scalar getters.
     */
    public Boolean getIsShownOnWeb() {
        if(objectContext!=null) {
            objectContext.prepareForAccess(this, IS_SHOWN_ON_WEB_PROPERTY,false);
        }
        return isShownOnWeb;
    }
    
    /**
     * Boolean setter, so the key path never filters out an equal value before reaching it.
     */
    public void setIsShownOnWeb(Boolean isShownOnWeb) {     
        if(objectContext!=null)
        {
            objectContext.prepareForAccess(this, IS_SHOWN_ON_WEB_PROPERTY,false);
        }        
        Object oldValue = this.isShownOnWeb;
        this.isShownOnWeb = isShownOnWeb;
        
        if(objectContext!=null)
        {
            objectContext.propertyChanged(this, IS_SHOWN_ON_WEB_PROPERTY, oldValue, isShownOnWeb);
        }
    }
    
    /**
     * May return null when the column was never set.
     */
    public Boolean getIsSufficientForQualification() {
        if(objectContext!=null) {
            objectContext.prepareForAccess(this, IS_SUFFICIENT_FOR_QUALIFICATION_PROPERTY,false);
        }
        return isSufficientForQualification;
    }
    
    /**
     * Like the other Boolean setters, reached by setValueForKey whenever the new value is not
     * null.
     */
    public void setIsSufficientForQualification(Boolean isSufficientForQualification) {     
        if(objectContext!=null)
        {
            objectContext.prepareForAccess(this, IS_SUFFICIENT_FOR_QUALIFICATION_PROPERTY,false);
        }        
        Object oldValue = this.isSufficientForQualification;
        this.isSufficientForQualification = isSufficientForQualification;
        
        if(objectContext!=null)
        {
            objectContext.propertyChanged(this, IS_SUFFICIENT_FOR_QUALIFICATION_PROPERTY, oldValue, isSufficientForQualification);
        }
    }
    
    /**
     * Nullable flag, returned without a default.
     */
    public Boolean getIsTraineeship() {
        if(objectContext!=null) {
            objectContext.prepareForAccess(this, IS_TRAINEESHIP_PROPERTY,false);
        }
        return isTraineeship;
    }
    
    /**
     * Records the change through propertyChanged even when the flag is unchanged.
     */
    public void setIsTraineeship(Boolean isTraineeship) {     
        if(objectContext!=null)
        {
            objectContext.prepareForAccess(this, IS_TRAINEESHIP_PROPERTY,false);
        }        
        Object oldValue = this.isTraineeship;
        this.isTraineeship = isTraineeship;
        
        if(objectContext!=null)
        {
            objectContext.propertyChanged(this, IS_TRAINEESHIP_PROPERTY, oldValue, isTraineeship);
        }
    }
    
    /**
     * Nullable flag read through prepareForAccess like the rest.
     */
    public Boolean getIsVET() {
        if(objectContext!=null) {
            objectContext.prepareForAccess(this, IS_VET_PROPERTY,false);
        }
        return isVET;
    }
    
    /**
     * The key path does not filter out an equal Boolean, so this setter runs on every non-null
     * write.
     */
    public void setIsVET(Boolean isVET) {     
        if(objectContext!=null)
        {
            objectContext.prepareForAccess(this, IS_VET_PROPERTY,false);
        }        
        Object oldValue = this.isVET;
        this.isVET = isVET;
        
        if(objectContext!=null)
        {
            objectContext.propertyChanged(this, IS_VET_PROPERTY, oldValue, isVET);
        }
    }
    
    /**
     * Returned as the stored Date instance.
     */
    public Date getModifiedOn() {
        if(objectContext!=null) {
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY,false);
        }
        return modifiedOn;
    }
    
    /**
     * Does not stamp the time itself; it only stores what the caller passes.
     */
    public void setModifiedOn(Date modifiedOn) {     
        if(objectContext!=null)
        {
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY,false);
        }        
        Object oldValue = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        
        if(objectContext!=null)
        {
            objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, modifiedOn);
        }
    }
    
    /**
     * Returns the stored name; widths over 200 are only caught at save validation.
     */
    public String getName() {
        if(objectContext!=null) {
            objectContext.prepareForAccess(this, NAME_PROPERTY,false);
        }
        return name;
    }
    
    /**
     * Accepts a name of any length; validateForSave flags more than 200 characters.
     */
    public void setName(String name) {     
        if(objectContext!=null)
        {
            objectContext.prepareForAccess(this, NAME_PROPERTY,false);
        }        
        Object oldValue = this.name;
        this.name = name;
        
        if(objectContext!=null)
        {
            objectContext.propertyChanged(this, NAME_PROPERTY, oldValue, name);
        }
    }
    
    /**
     * Notes may be null; null skips the width check in validateForSave.
     */
    public String getNotes() {
        if(objectContext!=null) {
            objectContext.prepareForAccess(this, NOTES_PROPERTY,false);
        }
        return notes;
    }
    
    /**
     * Anything over 32000 characters is stored here and rejected only at validateForSave.
     */
    public void setNotes(String notes) {     
        if(objectContext!=null)
        {
            objectContext.prepareForAccess(this, NOTES_PROPERTY,false);
        }        
        Object oldValue = this.notes;
        this.notes = notes;
        
        if(objectContext!=null)
        {
            objectContext.propertyChanged(this, NOTES_PROPERTY, oldValue, notes);
        }
    }
    
    /**
     * Same nullable text handling as notes.
     */
    public String getPrintedBrochureDescription() {
        if(objectContext!=null) {
            objectContext.prepareForAccess(this, PRINTED_BROCHURE_DESCRIPTION_PROPERTY,false);
        }
        return printedBrochureDescription;
    }
    
    /**
     * Shares the 32000-character limit that validateForSave applies to notes and webDescription.
     */
    public void setPrintedBrochureDescription(String printedBrochureDescription) {     
        if(objectContext!=null)
        {
            objectContext.prepareForAccess(this, PRINTED_BROCHURE_DESCRIPTION_PROPERTY,false);
        }        
        Object oldValue = this.printedBrochureDescription;
        this.printedBrochureDescription = printedBrochureDescription;
        
        if(objectContext!=null)
        {
            objectContext.propertyChanged(this, PRINTED_BROCHURE_DESCRIPTION_PROPERTY, oldValue, printedBrochureDescription);
        }
    }
    
    /**
     * BigDecimal keeps its scale, so 1.5 and 1.50 are returned exactly as they were stored.
     */
    public BigDecimal getReportableHours() {
        if(objectContext!=null) {
            objectContext.prepareForAccess(this, REPORTABLE_HOURS_PROPERTY,false);
        }
        return reportableHours;
    }
    
    /**
     * This setter does not compare scales, but setValueForKey does: with 2.50 stored,
     * setValueForKey("reportableHours", 2.5) sees compareTo return 0 and returns before reaching
     * here.
     */
    public void setReportableHours(BigDecimal reportableHours) {     
        if(objectContext!=null)
        {
            objectContext.prepareForAccess(this, REPORTABLE_HOURS_PROPERTY,false);
        }        
        Object oldValue = this.reportableHours;
        this.reportableHours = reportableHours;
        
        if(objectContext!=null)
        {
            objectContext.propertyChanged(this, REPORTABLE_HOURS_PROPERTY, oldValue, reportableHours);
        }
    }
    
    /**
     * Nullable text like the other description fields.
     */
    public String getWebDescription() {
        if(objectContext!=null) {
            objectContext.prepareForAccess(this, WEB_DESCRIPTION_PROPERTY,false);
        }
        return webDescription;
    }
    
    /**
     * Limited to 32000 characters only when validateForSave runs.
     */
    public void setWebDescription(String webDescription) {     
        if(objectContext!=null)
        {
            objectContext.prepareForAccess(this, WEB_DESCRIPTION_PROPERTY,false);
        }        
        Object oldValue = this.webDescription;
        this.webDescription = webDescription;
        
        if(objectContext!=null)
        {
            objectContext.propertyChanged(this, WEB_DESCRIPTION_PROPERTY, oldValue, webDescription);
        }
    }
    
    /**
     * Separate from id; both are Long and are never filtered out as equal on the key path.
     */
    public Long getWillowId() {
        if(objectContext!=null) {
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY,false);
        }
        return willowId;
    }
    
    /**
     * A non-null Long set by key always reaches this setter, because setValueForKey has no Long
     * comparison.
     */
    public void setWillowId(Long willowId) {     
        if(objectContext!=null)
        {
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY,false);
        }        
        Object oldValue = this.willowId;
        this.willowId = willowId;
        
        if(objectContext!=null)
        {
            objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldValue, willowId);
        }
    }


    /**
     * Returns a fresh copy wrapped as unmodifiable, so callers cannot change the relationship
     * through it and later adds are not reflected in a list already returned; a null field yields
     * an empty immutable list.
     */
    @SuppressWarnings("unchecked")
    @Override
	public List<CourseAttachmentRelation> getAttachmentRelations() {
        if(objectContext!=null) { 
            objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
        }
        return attachmentRelations == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList(attachmentRelations));
    }

    /**
     * Adds through the context: with a context attached, a non-null argument is checked, then
     * swapped for this context's instance before the relationship is loaded and appended; without
     * a context the argument is appended as given.
     */
    public void addToAttachmentRelations(CourseAttachmentRelation object) {
        if(objectContext!=null)
        {
            // A null argument skips the context checks and is still appended, so the list can end
            // up holding null.
            if(object!=null)
            {
                // A NEW object from another context is rejected because it has no stored row this
                // context could fetch by its ObjectId; committed objects from other contexts pass
                // and are localized below.
                if(!((Object)getObjectContext()).equals(object.getObjectContext())
                        && object.getPersistenceState() == PersistenceState.NEW)
                {
                    throw new IllegalArgumentException("Cannot setup a relationship from "+this+" to a NEW object in different context: "+object);
                }
                
                // localObject gives this context's instance for the same ObjectId, so the list
                // holds only objects owned by this context and the caller's instance is not the
                // one stored.
                object = (CourseAttachmentRelation)objectContext.localObject(object.getObjectId(), null);
            }                
            // Loads the relationship after localizing, so the add lands on the resolved list
            // rather than an unfilled one.
            objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
        }
        // No duplicate check here; addValueForKey does one before calling this method, a direct
        // caller does not get one.
        this.attachmentRelations.add(object);
    }

    /**
     * Removal does no context checks or localization; List.remove matches by equals and leaves the
     * list unchanged when the value is absent.
     */
    public void removeFromAttachmentRelations(CourseAttachmentRelation object) {
        if(objectContext!=null)
        {
            objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
        }
        this.attachmentRelations.remove(object);
    }

    /**
     * Snapshot copy like getAttachmentRelations; changes must go through addToCourseClasses and
     * removeFromCourseClasses.
     */
    @SuppressWarnings("unchecked")
    public List<CourseClass> getCourseClasses() {
        if(objectContext!=null) { 
            objectContext.prepareForAccess(this, COURSE_CLASSES_PROPERTY, true);
        }
        return courseClasses == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList(courseClasses));
    }

    /**
     * Same context check, localization and load order as addToAttachmentRelations.
     */
    public void addToCourseClasses(CourseClass object) {
        if(objectContext!=null)
        {
            if(object!=null)
            {
                if(!((Object)getObjectContext()).equals(object.getObjectContext())
                        && object.getPersistenceState() == PersistenceState.NEW)
                {
                    throw new IllegalArgumentException("Cannot setup a relationship from "+this+" to a NEW object in different context: "+object);
                }
                
                object = (CourseClass)objectContext.localObject(object.getObjectId(), null);
            }                
            objectContext.prepareForAccess(this, COURSE_CLASSES_PROPERTY, true);
        }
        this.courseClasses.add(object);
    }

    /**
     * Matches by equals against the loaded list; an absent class is a no-op.
     */
    public void removeFromCourseClasses(CourseClass object) {
        if(objectContext!=null)
        {
            objectContext.prepareForAccess(this, COURSE_CLASSES_PROPERTY, true);
        }
        this.courseClasses.remove(object);
    }

    /**
     * Returns an unmodifiable snapshot, empty when the field is null.
     */
    @SuppressWarnings("unchecked")
    public List<CourseModule> getCourseModules() {
        if(objectContext!=null) { 
            objectContext.prepareForAccess(this, COURSE_MODULES_PROPERTY, true);
        }
        return courseModules == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList(courseModules));
    }

    /**
     * Rejects a NEW module link from another context, otherwise stores this context's copy.
     */
    public void addToCourseModules(CourseModule object) {
        if(objectContext!=null)
        {
            if(object!=null)
            {
                if(!((Object)getObjectContext()).equals(object.getObjectContext())
                        && object.getPersistenceState() == PersistenceState.NEW)
                {
                    throw new IllegalArgumentException("Cannot setup a relationship from "+this+" to a NEW object in different context: "+object);
                }
                
                object = (CourseModule)objectContext.localObject(object.getObjectId(), null);
            }                
            objectContext.prepareForAccess(this, COURSE_MODULES_PROPERTY, true);
        }
        this.courseModules.add(object);
    }

    /**
     * Removes by equals after loading the relationship.
     */
    public void removeFromCourseModules(CourseModule object) {
        if(objectContext!=null)
        {
            objectContext.prepareForAccess(this, COURSE_MODULES_PROPERTY, true);
        }
        this.courseModules.remove(object);
    }

    /**
     * This class has no addTo or removeFrom method for enrolments, so addValueForKey and
     * removeValueForKey with this key go to the superclass.
     */
    @SuppressWarnings("unchecked")
    public List<Enrolment> getEnrolments() {
        if(objectContext!=null) { 
            objectContext.prepareForAccess(this, ENROLMENTS_PROPERTY, true);
        }
        return enrolments == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList(enrolments));
    }

    /**
     * fromCourses and toCourses both hold CourseCourseRelation but are separate lists; adding to
     * one here does not touch the other.
     */
    @SuppressWarnings("unchecked")
    public List<CourseCourseRelation> getFromCourses() {
        if(objectContext!=null) { 
            objectContext.prepareForAccess(this, FROM_COURSES_PROPERTY, true);
        }
        return fromCourses == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList(fromCourses));
    }

    /**
     * Same guard and localization as the other to-many adds.
     */
    public void addToFromCourses(CourseCourseRelation object) {
        if(objectContext!=null)
        {
            if(object!=null)
            {
                if(!((Object)getObjectContext()).equals(object.getObjectContext())
                        && object.getPersistenceState() == PersistenceState.NEW)
                {
                    throw new IllegalArgumentException("Cannot setup a relationship from "+this+" to a NEW object in different context: "+object);
                }
                
                object = (CourseCourseRelation)objectContext.localObject(object.getObjectId(), null);
            }                
            objectContext.prepareForAccess(this, FROM_COURSES_PROPERTY, true);
        }
        this.fromCourses.add(object);
    }

    /**
     * Removes only from fromCourses; the same relation in toCourses is left alone.
     */
    public void removeFromFromCourses(CourseCourseRelation object) {
        if(objectContext!=null)
        {
            objectContext.prepareForAccess(this, FROM_COURSES_PROPERTY, true);
        }
        this.fromCourses.remove(object);
    }

    /**
     * Unmodifiable copy of the loaded modules list.
     */
    @SuppressWarnings("unchecked")
    public List<Module> getModules() {
        if(objectContext!=null) { 
            objectContext.prepareForAccess(this, MODULES_PROPERTY, true);
        }
        return modules == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList(modules));
    }

    /**
     * Stores this context's instance of the module, after rejecting a NEW one from another
     * context.
     */
    public void addToModules(Module object) {
        if(objectContext!=null)
        {
            if(object!=null)
            {
                if(!((Object)getObjectContext()).equals(object.getObjectContext())
                        && object.getPersistenceState() == PersistenceState.NEW)
                {
                    throw new IllegalArgumentException("Cannot setup a relationship from "+this+" to a NEW object in different context: "+object);
                }
                
                object = (Module)objectContext.localObject(object.getObjectId(), null);
            }                
            objectContext.prepareForAccess(this, MODULES_PROPERTY, true);
        }
        this.modules.add(object);
    }

    /**
     * Removal by equals; absent modules leave the list unchanged.
     */
    public void removeFromModules(Module object) {
        if(objectContext!=null)
        {
            objectContext.prepareForAccess(this, MODULES_PROPERTY, true);
        }
        this.modules.remove(object);
    }

    /**
     * Snapshot list, empty rather than null when unset.
     */
    @SuppressWarnings("unchecked")
    public List<CourseProductRelation> getProductRelations() {
        if(objectContext!=null) { 
            objectContext.prepareForAccess(this, PRODUCT_RELATIONS_PROPERTY, true);
        }
        return productRelations == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList(productRelations));
    }

    /**
     * Same cross-context rule as the other adds.
     */
    public void addToProductRelations(CourseProductRelation object) {
        if(objectContext!=null)
        {
            if(object!=null)
            {
                if(!((Object)getObjectContext()).equals(object.getObjectContext())
                        && object.getPersistenceState() == PersistenceState.NEW)
                {
                    throw new IllegalArgumentException("Cannot setup a relationship from "+this+" to a NEW object in different context: "+object);
                }
                
                object = (CourseProductRelation)objectContext.localObject(object.getObjectId(), null);
            }                
            objectContext.prepareForAccess(this, PRODUCT_RELATIONS_PROPERTY, true);
        }
        this.productRelations.add(object);
    }

    /**
     * Loads then removes by equals.
     */
    public void removeFromProductRelations(CourseProductRelation object) {
        if(objectContext!=null)
        {
            objectContext.prepareForAccess(this, PRODUCT_RELATIONS_PROPERTY, true);
        }
        this.productRelations.remove(object);
    }

    /**
     * The to-one value comes from the holder after prepareForAccess with the relationship flag
     * true; the result is cast to Qualification.
     */
    public Qualification getQualification() {
        if(objectContext != null) { 
            objectContext.prepareForAccess(this, QUALIFICATION_PROPERTY, true);
        }
        return (Qualification)qualification.getValue();
    }

    /**
     * Unlike the to-many adds, the to-one setter also rejects a DELETED target; null passes every
     * check and clears the link.
     */
    public void setQualification(Qualification qualification) {
        if(objectContext != null)
        {
            if(qualification != null) 
            {                	
	            // Linking to a record marked for deletion would point at a row about to disappear,
	            // so it fails at once.
	            if(qualification.getPersistenceState() == PersistenceState.DELETED)
	            {
	            	throw new IllegalArgumentException("Cannot setup a relationship from "+this+" to a deleted record: "+qualification);
	            }
	
	            // The same NEW-in-another-context rule as the list adds, with its own message.
	            if (!((Object)getObjectContext()).equals(qualification.getObjectContext()) &&
	                    qualification.getPersistenceState() == PersistenceState.NEW)
	            {
	                throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: "+this+" and "+qualification);
	            }
	
	            // Swaps the argument for this context's instance, so the holder never keeps an
	            // object from a different context.
	            qualification = (Qualification)this.getObjectContext().localObject(qualification.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, QUALIFICATION_PROPERTY, true);
        }
        // Without a context none of the checks above run and the argument goes into the holder as
        // given.
        this.qualification.setValue(qualification);
    }

    /**
     * Read only in this class, like enrolments: key-based add and remove for sessions fall to the
     * superclass.
     */
    @SuppressWarnings("unchecked")
    public List<Session> getSessions() {
        if(objectContext!=null) { 
            objectContext.prepareForAccess(this, SESSIONS_PROPERTY, true);
        }
        return sessions == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList(sessions));
    }

    /**
     * Overrides the superclass getter with the same snapshot behaviour as the other to-many
     * getters.
     */
    @SuppressWarnings("unchecked")
    @Override
	public List<CourseTagRelation> getTaggingRelations() {
        if(objectContext!=null) { 
            objectContext.prepareForAccess(this, TAGGING_RELATIONS_PROPERTY, true);
        }
        return taggingRelations == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList(taggingRelations));
    }

    /**
     * Same guard and localization as the other to-many adds.
     */
    public void addToTaggingRelations(CourseTagRelation object) {
        if(objectContext!=null)
        {
            if(object!=null)
            {
                if(!((Object)getObjectContext()).equals(object.getObjectContext())
                        && object.getPersistenceState() == PersistenceState.NEW)
                {
                    throw new IllegalArgumentException("Cannot setup a relationship from "+this+" to a NEW object in different context: "+object);
                }
                
                object = (CourseTagRelation)objectContext.localObject(object.getObjectId(), null);
            }                
            objectContext.prepareForAccess(this, TAGGING_RELATIONS_PROPERTY, true);
        }
        this.taggingRelations.add(object);
    }

    /**
     * Removes a tag relation by equals.
     */
    public void removeFromTaggingRelations(CourseTagRelation object) {
        if(objectContext!=null)
        {
            objectContext.prepareForAccess(this, TAGGING_RELATIONS_PROPERTY, true);
        }
        this.taggingRelations.remove(object);
    }

    /**
     * Holds the other side of course-to-course links, kept apart from fromCourses.
     */
    @SuppressWarnings("unchecked")
    public List<CourseCourseRelation> getToCourses() {
        if(objectContext!=null) { 
            objectContext.prepareForAccess(this, TO_COURSES_PROPERTY, true);
        }
        return toCourses == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList(toCourses));
    }

    /**
     * Localizes and appends to toCourses only.
     */
    public void addToToCourses(CourseCourseRelation object) {
        if(objectContext!=null)
        {
            if(object!=null)
            {
                if(!((Object)getObjectContext()).equals(object.getObjectContext())
                        && object.getPersistenceState() == PersistenceState.NEW)
                {
                    throw new IllegalArgumentException("Cannot setup a relationship from "+this+" to a NEW object in different context: "+object);
                }
                
                object = (CourseCourseRelation)objectContext.localObject(object.getObjectId(), null);
            }                
            objectContext.prepareForAccess(this, TO_COURSES_PROPERTY, true);
        }
        this.toCourses.add(object);
    }

    /**
     * Removes only from toCourses.
     */
    public void removeFromToCourses(CourseCourseRelation object) {
        if(objectContext!=null)
        {
            objectContext.prepareForAccess(this, TO_COURSES_PROPERTY, true);
        }
        this.toCourses.remove(object);
    }

    /**
     * Unmodifiable snapshot of the rule relations.
     */
    @SuppressWarnings("unchecked")
    public List<CourseUnavailableRuleRelation> getUnavailableRuleRelations() {
        if(objectContext!=null) { 
            objectContext.prepareForAccess(this, UNAVAILABLE_RULE_RELATIONS_PROPERTY, true);
        }
        return unavailableRuleRelations == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList(unavailableRuleRelations));
    }

    /**
     * Same cross-context rule as the other to-many adds.
     */
    public void addToUnavailableRuleRelations(CourseUnavailableRuleRelation object) {
        if(objectContext!=null)
        {
            if(object!=null)
            {
                if(!((Object)getObjectContext()).equals(object.getObjectContext())
                        && object.getPersistenceState() == PersistenceState.NEW)
                {
                    throw new IllegalArgumentException("Cannot setup a relationship from "+this+" to a NEW object in different context: "+object);
                }
                
                object = (CourseUnavailableRuleRelation)objectContext.localObject(object.getObjectId(), null);
            }                
            objectContext.prepareForAccess(this, UNAVAILABLE_RULE_RELATIONS_PROPERTY, true);
        }
        this.unavailableRuleRelations.add(object);
    }

    /**
     * Removal by equals after loading.
     */
    public void removeFromUnavailableRuleRelations(CourseUnavailableRuleRelation object) {
        if(objectContext!=null)
        {
            objectContext.prepareForAccess(this, UNAVAILABLE_RULE_RELATIONS_PROPERTY, true);
        }
        this.unavailableRuleRelations.remove(object);
    }

    /**
     * Snapshot of waiting lists; the allowWaitingLists flag is read nowhere in this class.
     */
    @SuppressWarnings("unchecked")
    public List<WaitingList> getWaitingLists() {
        if(objectContext!=null) { 
            objectContext.prepareForAccess(this, WAITING_LISTS_PROPERTY, true);
        }
        return waitingLists == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList(waitingLists));
    }

    /**
     * Adds without consulting allowWaitingLists, so a waiting list can be attached while that flag
     * is false or null.
     */
    public void addToWaitingLists(WaitingList object) {
        if(objectContext!=null)
        {
            if(object!=null)
            {
                if(!((Object)getObjectContext()).equals(object.getObjectContext())
                        && object.getPersistenceState() == PersistenceState.NEW)
                {
                    throw new IllegalArgumentException("Cannot setup a relationship from "+this+" to a NEW object in different context: "+object);
                }
                
                object = (WaitingList)objectContext.localObject(object.getObjectId(), null);
            }                
            objectContext.prepareForAccess(this, WAITING_LISTS_PROPERTY, true);
        }
        this.waitingLists.add(object);
    }

    /**
     * Removes by equals; an absent entry is a no-op.
     */
    public void removeFromWaitingLists(WaitingList object) {
        if(objectContext!=null)
        {
            objectContext.prepareForAccess(this, WAITING_LISTS_PROPERTY, true);
        }
        this.waitingLists.remove(object);
    }

    /**
    * Return the property keys supported by this entity in the form of a Set
    * of <code>String</code>.
    */
    public static Set<String> getEntityPropertyKeys() {
        // Returns the same unmodifiable set on every call.
        return _PropertyKeys;
    }

    /**
    * Return the data type of the given property key as defined in the entity
    * model.
    */
    public static Class<?> getDataTypeForKey(String property) {
        // To-many keys report their element class, not List: "courseClasses" gives
        // CourseClass.class; the to-one key gives Qualification.class.
        if (ALLOW_WAITING_LISTS_PROPERTY.equals(property)) {
            return Boolean.class;
        } else if (CODE_PROPERTY.equals(property)) {
            return String.class;
        } else if (CREATED_ON_PROPERTY.equals(property)) {
            return Date.class;
        } else if (CURRENTLY_OFFERED_PROPERTY.equals(property)) {
            return Boolean.class;
        } else if (FIELD_OF_EDUCATION_PROPERTY.equals(property)) {
            return String.class;
        } else if (ID_PROPERTY.equals(property)) {
            return Long.class;
        } else if (IS_SHOWN_ON_WEB_PROPERTY.equals(property)) {
            return Boolean.class;
        } else if (IS_SUFFICIENT_FOR_QUALIFICATION_PROPERTY.equals(property)) {
            return Boolean.class;
        } else if (IS_TRAINEESHIP_PROPERTY.equals(property)) {
            return Boolean.class;
        } else if (IS_VET_PROPERTY.equals(property)) {
            return Boolean.class;
        } else if (MODIFIED_ON_PROPERTY.equals(property)) {
            return Date.class;
        } else if (NAME_PROPERTY.equals(property)) {
            return String.class;
        } else if (NOTES_PROPERTY.equals(property)) {
            return String.class;
        } else if (PRINTED_BROCHURE_DESCRIPTION_PROPERTY.equals(property)) {
            return String.class;
        } else if (REPORTABLE_HOURS_PROPERTY.equals(property)) {
            return BigDecimal.class;
        } else if (WEB_DESCRIPTION_PROPERTY.equals(property)) {
            return String.class;
        } else if (WILLOW_ID_PROPERTY.equals(property)) {
            return Long.class;
        } else if (ATTACHMENT_RELATIONS_PROPERTY.equals(property)) {
            return CourseAttachmentRelation.class;
        } else if (COURSE_CLASSES_PROPERTY.equals(property)) {
            return CourseClass.class;
        } else if (COURSE_MODULES_PROPERTY.equals(property)) {
            return CourseModule.class;
        } else if (ENROLMENTS_PROPERTY.equals(property)) {
            return Enrolment.class;
        } else if (FROM_COURSES_PROPERTY.equals(property)) {
            return CourseCourseRelation.class;
        } else if (MODULES_PROPERTY.equals(property)) {
            return Module.class;
        } else if (PRODUCT_RELATIONS_PROPERTY.equals(property)) {
            return CourseProductRelation.class;
        } else if (QUALIFICATION_PROPERTY.equals(property)) {
            return Qualification.class;
        } else if (SESSIONS_PROPERTY.equals(property)) {
            return Session.class;
        } else if (TAGGING_RELATIONS_PROPERTY.equals(property)) {
            return CourseTagRelation.class;
        } else if (TO_COURSES_PROPERTY.equals(property)) {
            return CourseCourseRelation.class;
        } else if (UNAVAILABLE_RULE_RELATIONS_PROPERTY.equals(property)) {
            return CourseUnavailableRuleRelation.class;
        } else if (WAITING_LISTS_PROPERTY.equals(property)) {
            return WaitingList.class;
        }

        // Keys not named in this class, including null, are answered by
        // PersistentObject.getDataTypeForKey.
        return PersistentObject.getDataTypeForKey(property);
    }

    @Override
	public void setValueForKey(String key, Object val) {
      // A null key is ignored without error.
      if(key == null)
        return;
      // Skip the update when the new value equals the current one
      if (val != null && getValueForKey(key) != null) {
         // The shortcut only covers BigDecimal, Integer, String and Date; Boolean and Long values
         // always fall through to the setter, and no property in this class is an Integer, so that
         // branch only serves superclass keys.
         if (val instanceof java.math.BigDecimal) {
            // compareTo ignores scale: stored 2.50 and new 2.5 compare as 0, so no setter or
            // propertyChanged runs.
            if (((java.math.BigDecimal)val).compareTo(((java.math.BigDecimal)getValueForKey(key))) == 0)
               return;
         }
         else if (val instanceof java.lang.Integer) {
            if (((java.lang.Integer)val).compareTo(((java.lang.Integer)getValueForKey(key))) == 0)
               return;
         }
         else if (val instanceof java.lang.String) {
            // String equality is case-sensitive, so "abc" replacing "ABC" still goes to setCode.
            if (((java.lang.String)val).equals(((java.lang.String)getValueForKey(key))))
               return;
         }
         else if (val instanceof java.util.Date) {
            // Two Dates for the same millisecond compare as 0, so the write is skipped even when
            // they are different objects.
            if (((java.util.Date)val).compareTo(((java.util.Date)getValueForKey(key))) == 0)
               return;
         }
      }
      else if (val == null && getValueForKey(key) == null) {
         // Both null means nothing changes; null over a non-null value does fall through and
         // clears the property.
         return;
      }
        // Only the scalar attributes and the to-one qualification are settable by key here;
        // to-many keys such as "courseClasses" go to super.setValueForKey.
        if(ALLOW_WAITING_LISTS_PROPERTY.equals(key)) {
            setAllowWaitingLists((Boolean)val);
        } else if(CODE_PROPERTY.equals(key)) {
            setCode((String)val);
        } else if(CREATED_ON_PROPERTY.equals(key)) {
            setCreatedOn((Date)val);
        } else if(CURRENTLY_OFFERED_PROPERTY.equals(key)) {
            setCurrentlyOffered((Boolean)val);
        } else if(FIELD_OF_EDUCATION_PROPERTY.equals(key)) {
            setFieldOfEducation((String)val);
        } else if(ID_PROPERTY.equals(key)) {
            setId((Long)val);
        } else if(IS_SHOWN_ON_WEB_PROPERTY.equals(key)) {
            setIsShownOnWeb((Boolean)val);
        } else if(IS_SUFFICIENT_FOR_QUALIFICATION_PROPERTY.equals(key)) {
            setIsSufficientForQualification((Boolean)val);
        } else if(IS_TRAINEESHIP_PROPERTY.equals(key)) {
            setIsTraineeship((Boolean)val);
        } else if(IS_VET_PROPERTY.equals(key)) {
            setIsVET((Boolean)val);
        } else if(MODIFIED_ON_PROPERTY.equals(key)) {
            setModifiedOn((Date)val);
        } else if(NAME_PROPERTY.equals(key)) {
            setName((String)val);
        } else if(NOTES_PROPERTY.equals(key)) {
            setNotes((String)val);
        } else if(PRINTED_BROCHURE_DESCRIPTION_PROPERTY.equals(key)) {
            setPrintedBrochureDescription((String)val);
        } else if(REPORTABLE_HOURS_PROPERTY.equals(key)) {
            setReportableHours((BigDecimal)val);
        } else if(WEB_DESCRIPTION_PROPERTY.equals(key)) {
            setWebDescription((String)val);
        } else if(WILLOW_ID_PROPERTY.equals(key)) {
            setWillowId((Long)val);
        } else if(QUALIFICATION_PROPERTY.equals(key)) {
            // A value that is not a Qualification fails this cast with a ClassCastException before
            // setQualification runs.
            setQualification((Qualification)val);
        } else {
            super.setValueForKey(key,val);
        }
    }

    @Override
	public Object getValueForKey(String key) {
        // Every name in _PropertyKeys has a branch here, so only other keys reach the superclass;
        // to-many keys return the snapshot copies from their getters.
        if(ALLOW_WAITING_LISTS_PROPERTY.equals(key)) {
            return getAllowWaitingLists();
        } else if(CODE_PROPERTY.equals(key)) {
            return getCode();
        } else if(CREATED_ON_PROPERTY.equals(key)) {
            return getCreatedOn();
        } else if(CURRENTLY_OFFERED_PROPERTY.equals(key)) {
            return getCurrentlyOffered();
        } else if(FIELD_OF_EDUCATION_PROPERTY.equals(key)) {
            return getFieldOfEducation();
        } else if(ID_PROPERTY.equals(key)) {
            return getId();
        } else if(IS_SHOWN_ON_WEB_PROPERTY.equals(key)) {
            return getIsShownOnWeb();
        } else if(IS_SUFFICIENT_FOR_QUALIFICATION_PROPERTY.equals(key)) {
            return getIsSufficientForQualification();
        } else if(IS_TRAINEESHIP_PROPERTY.equals(key)) {
            return getIsTraineeship();
        } else if(IS_VET_PROPERTY.equals(key)) {
            return getIsVET();
        } else if(MODIFIED_ON_PROPERTY.equals(key)) {
            return getModifiedOn();
        } else if(NAME_PROPERTY.equals(key)) {
            return getName();
        } else if(NOTES_PROPERTY.equals(key)) {
            return getNotes();
        } else if(PRINTED_BROCHURE_DESCRIPTION_PROPERTY.equals(key)) {
            return getPrintedBrochureDescription();
        } else if(REPORTABLE_HOURS_PROPERTY.equals(key)) {
            return getReportableHours();
        } else if(WEB_DESCRIPTION_PROPERTY.equals(key)) {
            return getWebDescription();
        } else if(WILLOW_ID_PROPERTY.equals(key)) {
            return getWillowId();
        } else if(ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
            return getAttachmentRelations();
        } else if(COURSE_CLASSES_PROPERTY.equals(key)) {
            return getCourseClasses();
        } else if(COURSE_MODULES_PROPERTY.equals(key)) {
            return getCourseModules();
        } else if(ENROLMENTS_PROPERTY.equals(key)) {
            return getEnrolments();
        } else if(FROM_COURSES_PROPERTY.equals(key)) {
            return getFromCourses();
        } else if(MODULES_PROPERTY.equals(key)) {
            return getModules();
        } else if(PRODUCT_RELATIONS_PROPERTY.equals(key)) {
            return getProductRelations();
        } else if(QUALIFICATION_PROPERTY.equals(key)) {
            return getQualification();
        } else if(SESSIONS_PROPERTY.equals(key)) {
            return getSessions();
        } else if(TAGGING_RELATIONS_PROPERTY.equals(key)) {
            return getTaggingRelations();
        } else if(TO_COURSES_PROPERTY.equals(key)) {
            return getToCourses();
        } else if(UNAVAILABLE_RULE_RELATIONS_PROPERTY.equals(key)) {
            return getUnavailableRuleRelations();
        } else if(WAITING_LISTS_PROPERTY.equals(key)) {
            return getWaitingLists();
        } else {
            return super.getValueForKey(key);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
	public void addValueForKey(String aKey, Object aValue) {
      if(aKey == null)
          return;
      // For to-many keys the getters return an empty list rather than null, so a null here can
      // only come from a key the superclass answers.
      List<Object> list = (List<Object>) getValueForKey(aKey);
      if (list != null) {
         // Duplicates are found with equals on the snapshot: with [a, b] stored, adding b returns
         // here and addToX is never called.
         for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(aValue)) {
               return;
            }
         }
      }
        // Ten of the twelve to-many keys have add methods; enrolments, sessions and any other key
        // fall to super.addValueForKey.
        if(ATTACHMENT_RELATIONS_PROPERTY.equals(aKey)) {
            addToAttachmentRelations((CourseAttachmentRelation)aValue);
        } else if(COURSE_CLASSES_PROPERTY.equals(aKey)) {
            addToCourseClasses((CourseClass)aValue);
        } else if(COURSE_MODULES_PROPERTY.equals(aKey)) {
            addToCourseModules((CourseModule)aValue);
        } else if(FROM_COURSES_PROPERTY.equals(aKey)) {
            addToFromCourses((CourseCourseRelation)aValue);
        } else if(MODULES_PROPERTY.equals(aKey)) {
            addToModules((Module)aValue);
        } else if(PRODUCT_RELATIONS_PROPERTY.equals(aKey)) {
            addToProductRelations((CourseProductRelation)aValue);
        } else if(TAGGING_RELATIONS_PROPERTY.equals(aKey)) {
            addToTaggingRelations((CourseTagRelation)aValue);
        } else if(TO_COURSES_PROPERTY.equals(aKey)) {
            addToToCourses((CourseCourseRelation)aValue);
        } else if(UNAVAILABLE_RULE_RELATIONS_PROPERTY.equals(aKey)) {
            addToUnavailableRuleRelations((CourseUnavailableRuleRelation)aValue);
        } else if(WAITING_LISTS_PROPERTY.equals(aKey)) {
            addToWaitingLists((WaitingList)aValue);
        } else {
            super.addValueForKey(aKey, aValue);
        }
    }

    @Override
	public void removeValueForKey(String aKey, Object aValue) {
        // A null key is ignored, matching setValueForKey and addValueForKey.
        if(aKey == null)
            return;
        // Unlike addValueForKey there is no presence check first; the removeFrom method simply
        // leaves the list unchanged when the value is absent.
        if(ATTACHMENT_RELATIONS_PROPERTY.equals(aKey)) {
            removeFromAttachmentRelations((CourseAttachmentRelation)aValue);
        } else if(COURSE_CLASSES_PROPERTY.equals(aKey)) {
            removeFromCourseClasses((CourseClass)aValue);
        } else if(COURSE_MODULES_PROPERTY.equals(aKey)) {
            removeFromCourseModules((CourseModule)aValue);
        } else if(FROM_COURSES_PROPERTY.equals(aKey)) {
            removeFromFromCourses((CourseCourseRelation)aValue);
        } else if(MODULES_PROPERTY.equals(aKey)) {
            removeFromModules((Module)aValue);
        } else if(PRODUCT_RELATIONS_PROPERTY.equals(aKey)) {
            removeFromProductRelations((CourseProductRelation)aValue);
        } else if(TAGGING_RELATIONS_PROPERTY.equals(aKey)) {
            removeFromTaggingRelations((CourseTagRelation)aValue);
        } else if(TO_COURSES_PROPERTY.equals(aKey)) {
            removeFromToCourses((CourseCourseRelation)aValue);
        } else if(UNAVAILABLE_RULE_RELATIONS_PROPERTY.equals(aKey)) {
            removeFromUnavailableRuleRelations((CourseUnavailableRuleRelation)aValue);
        } else if(WAITING_LISTS_PROPERTY.equals(aKey)) {
            removeFromWaitingLists((WaitingList)aValue);
        } else {
            // enrolments, sessions and keys outside this class are handed to the superclass for
            // removal.
            super.removeValueForKey(aKey, aValue);
        }
    }

    /**
     * Failures are added to result rather than thrown, so all six checks run and several can be
     * reported at once; a null field skips its check.
     */
    @Override
	public void validateForSave(ValidationResult result) {
        // The limit is exclusive of the boundary: a 50-character code passes and a 51-character
        // one adds one failure on CODE_PROPERTY; length counts Java chars.
        if(getCode()!=null && getCode().length()>50)
        {
            result.addFailure(ValidationFailure.validationFailure(this, CODE_PROPERTY, "The maximum width for this field is 50."));
        }
        // A 7-character field of education fails; 6 or fewer passes.
        if(getFieldOfEducation()!=null && getFieldOfEducation().length()>6)
        {
            result.addFailure(ValidationFailure.validationFailure(this, FIELD_OF_EDUCATION_PROPERTY, "The maximum width for this field is 6."));
        }
        // Names up to 200 characters pass; 201 adds a failure on NAME_PROPERTY.
        if(getName()!=null && getName().length()>200)
        {
            result.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY, "The maximum width for this field is 200."));
        }
        // Each of the three long text fields is checked on its own, so each over 32000 characters
        // adds its own failure.
        if(getNotes()!=null && getNotes().length()>32000)
        {
            result.addFailure(ValidationFailure.validationFailure(this, NOTES_PROPERTY, "The maximum width for this field is 32000."));
        }
        if(getPrintedBrochureDescription()!=null && getPrintedBrochureDescription().length()>32000)
        {
            result.addFailure(ValidationFailure.validationFailure(this, PRINTED_BROCHURE_DESCRIPTION_PROPERTY, "The maximum width for this field is 32000."));
        }
        if(getWebDescription()!=null && getWebDescription().length()>32000)
        {
            result.addFailure(ValidationFailure.validationFailure(this, WEB_DESCRIPTION_PROPERTY, "The maximum width for this field is 32000."));
        }

        // The superclass checks run whether or not any failure was added above.
        super.validateForSave( result );
    }

}
