/*
 * Holds one course-class record as an Apache Cayenne persistent object: 42 column values plus 12
 * relationships to courses, sessions, enrolments, tutors, costs and other records. When an
 * ObjectContext is attached, each accessor calls prepareForAccess before touching its field, and
 * each attribute setter reports the old and new value through propertyChanged. Typed getters and
 * setters are the core. setValueForKey, getValueForKey, addValueForKey and removeValueForKey map
 * string keys onto them, and setValueForKey skips writes whose value already matches. To-many
 * relationships are read as read-only copies and changed only through the addTo and removeFrom
 * methods. validateForSave adds string-width failures to a ValidationResult before the superclass
 * check runs.
 */
package ish.oncourse.cayenne.glue;

import ish.common.types.ClassFundingSource;
import ish.common.types.DeliveryMode;
import ish.common.types.SessionRepetitionType;
import ish.foundation.KeyCoding;
import ish.math.Money;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.ClassCost;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClassAttachmentRelation;
import ish.oncourse.cayenne.CourseClassTagRelation;
import ish.oncourse.cayenne.CourseClassTutor;
import ish.oncourse.cayenne.DiscountCourseClass;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.Room;
import ish.oncourse.cayenne.Session;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.cayenne.Tutor;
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
 * Abstract, so instances come from a subclass. The key-based methods near the end override the
 * superclass versions, so generic code that works by property name reaches this class's typed
 * accessors.
 */
public abstract class _CourseClass extends TaggableAttachablePersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    /**
     * Attribute name constants. The accessors and dispatch methods below repeat these strings as
     * literals instead of using the constants. Renaming a property therefore means changing the
     * constant, the prepareForAccess and propertyChanged literals, the _PropertyKeys entry and
     * every matching branch in the key methods.
     */
    public static final String BUDGETED_PLACES_PROPERTY = "budgetedPlaces";
    public static final String CODE_PROPERTY = "code";
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String DELIVERY_MODE_PROPERTY = "deliveryMode";
    public static final String DEPOSIT_PROPERTY = "deposit";
    public static final String DET_BOOKING_ID_PROPERTY = "detBookingId";
    public static final String END_DATE_TIME_PROPERTY = "endDateTime";
    public static final String EXPECTED_HOURS_PROPERTY = "expectedHours";
    public static final String FEE_EX_GST_PROPERTY = "feeExGst";
    public static final String FINAL_DETEXPORT_PROPERTY = "finalDETexport";
    public static final String FUNDING_SOURCE_PROPERTY = "fundingSource";
    public static final String ID_PROPERTY = "id";
    public static final String INITIAL_DETEXPORT_PROPERTY = "initialDETexport";
    public static final String IS_ACTIVE_PROPERTY = "isActive";
    public static final String IS_CANCELLED_PROPERTY = "isCancelled";
    public static final String IS_CLASS_FEE_APPLICATION_ONLY_PROPERTY = "isClassFeeApplicationOnly";
    public static final String IS_DISTANT_LEARNING_COURSE_PROPERTY = "isDistantLearningCourse";
    public static final String IS_SHOWN_ON_WEB_PROPERTY = "isShownOnWeb";
    public static final String MATERIALS_PROPERTY = "materials";
    public static final String MAXIMUM_DAYS_PROPERTY = "maximumDays";
    public static final String MAXIMUM_PLACES_PROPERTY = "maximumPlaces";
    public static final String MESSAGE_PROPERTY = "message";
    public static final String MIDWAY_DETEXPORT_PROPERTY = "midwayDETexport";
    public static final String MINIMUM_PLACES_PROPERTY = "minimumPlaces";
    public static final String MINUTES_PER_SESSION_PROPERTY = "minutesPerSession";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String NOTES_PROPERTY = "notes";
    public static final String REPORTABLE_HOURS_PROPERTY = "reportableHours";
    public static final String SESSION_REPEAT_INTERVAL_PROPERTY = "sessionRepeatInterval";
    public static final String SESSION_REPEAT_TYPE_PROPERTY = "sessionRepeatType";
    public static final String SESSIONS_COUNT_PROPERTY = "sessionsCount";
    public static final String SESSIONS_SKIP_WEEKENDS_PROPERTY = "sessionsSkipWeekends";
    public static final String START_DATE_TIME_PROPERTY = "startDateTime";
    public static final String SUPPRESS_AVETMISS_EXPORT_PROPERTY = "suppressAvetmissExport";
    public static final String TAX_ADJUSTMENT_PROPERTY = "taxAdjustment";
    public static final String TUTOR_CONFIRMED_DATE_PROPERTY = "tutorConfirmedDate";
    public static final String VET_COURSE_SITE_ID_PROPERTY = "vetCourseSiteID";
    public static final String VET_FUNDING_SOURCE_STATE_ID_PROPERTY = "vetFundingSourceStateID";
    public static final String VET_PURCHASING_CONTRACT_ID_PROPERTY = "vetPurchasingContractID";
    public static final String VET_PURCHASING_CONTRACT_SCHEDULE_ID_PROPERTY = "vetPurchasingContractScheduleID";
    public static final String WEB_DESCRIPTION_PROPERTY = "webDescription";
    public static final String WILLOW_ID_PROPERTY = "willowId";

    /**
     * Relationship name constants. Seven of these name to-many lists (attachmentRelations, costs,
     * discountCourseClasses, enrolments, sessions, taggingRelations, tutorRoles). The other five
     * name to-one links held in ValueHolder fields (course, incomeAccount, oldTutor, room, tax).
     */
    public static final String ATTACHMENT_RELATIONS_PROPERTY = "attachmentRelations";
    public static final String COSTS_PROPERTY = "costs";
    public static final String COURSE_PROPERTY = "course";
    public static final String DISCOUNT_COURSE_CLASSES_PROPERTY = "discountCourseClasses";
    public static final String ENROLMENTS_PROPERTY = "enrolments";
    public static final String INCOME_ACCOUNT_PROPERTY = "incomeAccount";
    public static final String OLD_TUTOR_PROPERTY = "oldTutor";
    public static final String ROOM_PROPERTY = "room";
    public static final String SESSIONS_PROPERTY = "sessions";
    public static final String TAGGING_RELATIONS_PROPERTY = "taggingRelations";
    public static final String TAX_PROPERTY = "tax";
    public static final String TUTOR_ROLES_PROPERTY = "tutorRoles";

    /**
     * Every attribute key followed by every relationship key. The LinkedHashSet keeps insertion
     * order, so iteration yields the 42 attribute keys first and then the 12 relationship keys, 54
     * in all. The unmodifiable wrapper makes add or remove on the published set throw
     * UnsupportedOperationException.
     */
    public static final Set<String> _PropertyKeys;
    static {
        Set<String> propertyKeys = new LinkedHashSet<String>();
        propertyKeys.add("budgetedPlaces");
        propertyKeys.add("code");
        propertyKeys.add("createdOn");
        propertyKeys.add("deliveryMode");
        propertyKeys.add("deposit");
        propertyKeys.add("detBookingId");
        propertyKeys.add("endDateTime");
        propertyKeys.add("expectedHours");
        propertyKeys.add("feeExGst");
        propertyKeys.add("finalDETexport");
        propertyKeys.add("fundingSource");
        propertyKeys.add("id");
        propertyKeys.add("initialDETexport");
        propertyKeys.add("isActive");
        propertyKeys.add("isCancelled");
        propertyKeys.add("isClassFeeApplicationOnly");
        propertyKeys.add("isDistantLearningCourse");
        propertyKeys.add("isShownOnWeb");
        propertyKeys.add("materials");
        propertyKeys.add("maximumDays");
        propertyKeys.add("maximumPlaces");
        propertyKeys.add("message");
        propertyKeys.add("midwayDETexport");
        propertyKeys.add("minimumPlaces");
        propertyKeys.add("minutesPerSession");
        propertyKeys.add("modifiedOn");
        propertyKeys.add("notes");
        propertyKeys.add("reportableHours");
        propertyKeys.add("sessionRepeatInterval");
        propertyKeys.add("sessionRepeatType");
        propertyKeys.add("sessionsCount");
        propertyKeys.add("sessionsSkipWeekends");
        propertyKeys.add("startDateTime");
        propertyKeys.add("suppressAvetmissExport");
        propertyKeys.add("taxAdjustment");
        propertyKeys.add("tutorConfirmedDate");
        propertyKeys.add("vetCourseSiteID");
        propertyKeys.add("vetFundingSourceStateID");
        propertyKeys.add("vetPurchasingContractID");
        propertyKeys.add("vetPurchasingContractScheduleID");
        propertyKeys.add("webDescription");
        propertyKeys.add("willowId");
        propertyKeys.add("attachmentRelations");
        propertyKeys.add("costs");
        propertyKeys.add("course");
        propertyKeys.add("discountCourseClasses");
        propertyKeys.add("enrolments");
        propertyKeys.add("incomeAccount");
        propertyKeys.add("oldTutor");
        propertyKeys.add("room");
        propertyKeys.add("sessions");
        propertyKeys.add("taggingRelations");
        propertyKeys.add("tax");
        propertyKeys.add("tutorRoles");
        // Only the read-only view escapes the static block, and the local set is not kept, so the
        // key list cannot change after class initialisation.
        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }    

    /**
     * Column values, all wrapper types so that null can mean unset. The accessors add context
     * bookkeeping around each field. A subclass that assigns a field directly skips
     * prepareForAccess and propertyChanged, so that change is not reported to the context.
     */
    protected Integer budgetedPlaces;
    protected String code;
    protected Date createdOn;
    protected DeliveryMode deliveryMode;
    protected Money deposit;
    protected String detBookingId;
    protected Date endDateTime;
    protected BigDecimal expectedHours;
    protected Money feeExGst;
    protected String finalDETexport;
    protected ClassFundingSource fundingSource;
    protected Long id;
    protected String initialDETexport;
    protected Boolean isActive;
    protected Boolean isCancelled;
    protected Boolean isClassFeeApplicationOnly;
    protected Boolean isDistantLearningCourse;
    protected Boolean isShownOnWeb;
    protected String materials;
    protected Integer maximumDays;
    protected Integer maximumPlaces;
    protected String message;
    protected String midwayDETexport;
    protected Integer minimumPlaces;
    protected Integer minutesPerSession;
    protected Date modifiedOn;
    protected String notes;
    protected BigDecimal reportableHours;
    protected Integer sessionRepeatInterval;
    protected SessionRepetitionType sessionRepeatType;
    protected Integer sessionsCount;
    protected Boolean sessionsSkipWeekends;
    protected Date startDateTime;
    protected Boolean suppressAvetmissExport;
    protected Money taxAdjustment;
    protected Date tutorConfirmedDate;
    protected Integer vetCourseSiteID;
    protected String vetFundingSourceStateID;
    protected String vetPurchasingContractID;
    protected String vetPurchasingContractScheduleID;
    protected String webDescription;
    protected Long willowId;

    /**
     * Relationship holders: lists for to-many and ValueHolder for to-one. The list getters return
     * an empty list when a list is null. The addTo and removeFrom methods and the to-one accessors
     * dereference these fields directly, so these fields must already be set before those calls
     * run.
     */
    protected List<CourseClassAttachmentRelation> attachmentRelations;
    protected List<ClassCost> costs;
    protected ValueHolder course;
    protected List<DiscountCourseClass> discountCourseClasses;
    protected List<Enrolment> enrolments;
    protected ValueHolder incomeAccount;
    protected ValueHolder oldTutor;
    protected ValueHolder room;
    protected List<Session> sessions;
    protected List<CourseClassTagRelation> taggingRelations;
    protected ValueHolder tax;
    protected List<CourseClassTutor> tutorRoles;

    /**
     * Like every attribute getter here, it passes false to prepareForAccess, while relationship
     * accessors pass true. This lets an attached context prepare the object before the field is
     * read. A detached object simply returns the raw field, which may be null.
     */
    public Integer getBudgetedPlaces() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "budgetedPlaces", false);
        }
        return this.budgetedPlaces;
    }
    
    /**
     * prepareForAccess runs before oldValue is captured, so the value reported to propertyChanged
     * is the prepared one, not an unread field. The change event fires even when value equals the
     * old value. Only setValueForKey filters out an unchanged Integer such as 12 replacing 12.
     */
    public void setBudgetedPlaces(Integer value) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "budgetedPlaces", false);
        }
        Object oldValue = this.budgetedPlaces;
        this.budgetedPlaces = value;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "budgetedPlaces", oldValue, value);
        }
    }
    
    /**
     * Returns the code exactly as stored. No trimming or length check happens on read.
     */
    public String getCode() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "code", false);
        }
        return this.code;
    }
    
    /**
     * Accepts a code of any length. The 50-character limit is checked only by validateForSave, so
     * a 60-character code is held and reported as changed until validation adds a failure for it.
     */
    public void setCode(String value) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "code", false);
        }
        Object oldValue = this.code;
        this.code = value;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "code", oldValue, value);
        }
    }
    
    /**
     * Returns the stored Date object itself, not a copy. A caller that mutates it changes this
     * field without any propertyChanged call.
     */
    public Date getCreatedOn() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "createdOn", false);
        }
        return this.createdOn;
    }
    
    /**
     * Keeps the caller's Date reference. If the caller later changes that Date, this field changes
     * too, with no change event.
     */
    public void setCreatedOn(Date value) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "createdOn", false);
        }
        Object oldValue = this.createdOn;
        this.createdOn = value;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "createdOn", oldValue, value);
        }
    }
    
    /**
     * Returns the enum constant or null. No default mode is substituted when the field is unset.
     */
    public DeliveryMode getDeliveryMode() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "deliveryMode", false);
        }
        return this.deliveryMode;
    }
    
    /**
     * Enum values are not among the types setValueForKey compares before dispatching. Writing the
     * same mode by key therefore still reaches this setter and raises a change event.
     */
    public void setDeliveryMode(DeliveryMode value) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "deliveryMode", false);
        }
        Object oldValue = this.deliveryMode;
        this.deliveryMode = value;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "deliveryMode", oldValue, value);
        }
    }
    
    /**
     * Money amount as stored, possibly null. No currency or sign check happens here.
     */
    public Money getDeposit() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "deposit", false);
        }
        return this.deposit;
    }
    
    /**
     * Money is not compared in setValueForKey. Setting an equal deposit by key still calls this
     * setter and reports a change.
     */
    public void setDeposit(Money value) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "deposit", false);
        }
        Object oldValue = this.deposit;
        this.deposit = value;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "deposit", oldValue, value);
        }
    }
    
    /**
     * Returns the stored string. Its 10-character limit applies only at validation.
     */
    public String getDetBookingId() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "detBookingId", false);
        }
        return this.detBookingId;
    }
    
    /**
     * Values longer than 10 characters are accepted here. validateForSave later adds a failure on
     * detBookingId for them.
     */
    public void setDetBookingId(String value) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "detBookingId", false);
        }
        Object oldValue = this.detBookingId;
        this.detBookingId = value;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "detBookingId", oldValue, value);
        }
    }
    
    /**
     * Returns the shared Date reference. Nothing in this class checks that it falls after
     * startDateTime.
     */
    public Date getEndDateTime() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "endDateTime", false);
        }
        return this.endDateTime;
    }
    
    /**
     * Through setValueForKey, a different Date object for the same instant is dropped, because
     * compareTo returns 0. A direct call still records the change.
     */
    public void setEndDateTime(Date value) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "endDateTime", false);
        }
        Object oldValue = this.endDateTime;
        this.endDateTime = value;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "endDateTime", oldValue, value);
        }
    }
    
    /**
     * BigDecimal as stored, scale included. For example, 2.50 keeps its two decimal places.
     */
    public BigDecimal getExpectedHours() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "expectedHours", false);
        }
        return this.expectedHours;
    }
    
    /**
     * setValueForKey compares BigDecimals with compareTo, which ignores scale. Setting 2.5 over
     * 2.50 by key is skipped there, but calling this setter directly records the scale change.
     */
    public void setExpectedHours(BigDecimal value) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "expectedHours", false);
        }
        Object oldValue = this.expectedHours;
        this.expectedHours = value;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "expectedHours", oldValue, value);
        }
    }
    
    /**
     * Fee amount as stored, possibly null.
     */
    public Money getFeeExGst() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "feeExGst", false);
        }
        return this.feeExGst;
    }
    
    /**
     * As with the other Money setters, no equality filter runs before the change event, whether
     * the call is direct or by key.
     */
    public void setFeeExGst(Money value) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "feeExGst", false);
        }
        Object oldValue = this.feeExGst;
        this.feeExGst = value;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "feeExGst", oldValue, value);
        }
    }
    
    /**
     * Returns the stored string. It is limited to 20 characters at validation.
     */
    public String getFinalDETexport() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "finalDETexport", false);
        }
        return this.finalDETexport;
    }
    
    /**
     * Accepts any length. A 21-character value is flagged only when validateForSave runs.
     */
    public void setFinalDETexport(String value) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "finalDETexport", false);
        }
        Object oldValue = this.finalDETexport;
        this.finalDETexport = value;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "finalDETexport", oldValue, value);
        }
    }
    
    /**
     * Returns the enum constant or null when unset.
     */
    public ClassFundingSource getFundingSource() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "fundingSource", false);
        }
        return this.fundingSource;
    }
    
    /**
     * Equal enum values still reach propertyChanged, because setValueForKey compares only
     * BigDecimal, Integer, String and Date.
     */
    public void setFundingSource(ClassFundingSource value) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "fundingSource", false);
        }
        Object oldValue = this.fundingSource;
        this.fundingSource = value;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "fundingSource", oldValue, value);
        }
    }
    
    /**
     * Overrides the superclass getter, so code that reads the id through the superclass type still
     * gets this column value, prepared through the context.
     */
    @Override
    public Long getId() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "id", false);
        }
        return this.id;
    }
    
    /**
     * Tracked like any other attribute. Long is not compared in setValueForKey, so setting the
     * same id by key still raises a change event.
     */
    public void setId(Long value) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "id", false);
        }
        Object oldValue = this.id;
        this.id = value;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "id", oldValue, value);
        }
    }
    
    /**
     * Returns the stored string. Its 20-character limit applies at validation.
     */
    public String getInitialDETexport() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "initialDETexport", false);
        }
        return this.initialDETexport;
    }
    
    /**
     * Length is unchecked here. validateForSave flags values over 20 characters.
     */
    public void setInitialDETexport(String value) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "initialDETexport", false);
        }
        Object oldValue = this.initialDETexport;
        this.initialDETexport = value;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "initialDETexport", oldValue, value);
        }
    }
    
    /**
     * Boolean wrapper holding true, false or null. A caller that unboxes an unset value into a
     * boolean gets a NullPointerException.
     */
    public Boolean getIsActive() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "isActive", false);
        }
        return this.isActive;
    }
    
    /**
     * Booleans are not compared before dispatch in setValueForKey. Writing true over true by key
     * still notifies the context.
     */
    public void setIsActive(Boolean value) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "isActive", false);
        }
        Object oldValue = this.isActive;
        this.isActive = value;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "isActive", oldValue, value);
        }
    }
    
    /**
     * May be null as well as true or false. Callers must decide how to treat an unset flag.
     */
    public Boolean getIsCancelled() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "isCancelled", false);
        }
        return this.isCancelled;
    }
    
    /**
     * Reports every write, including rewriting the current value.
     */
    public void setIsCancelled(Boolean value) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "isCancelled", false);
        }
        Object oldValue = this.isCancelled;
        this.isCancelled = value;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "isCancelled", oldValue, value);
        }
    }
    
    /**
     * Three-state flag: true, false or null.
     */
    public Boolean getIsClassFeeApplicationOnly() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "isClassFeeApplicationOnly", false);
        }
        return this.isClassFeeApplicationOnly;
    }
    
    /**
     * Reports every write. No other field is adjusted when this flag changes.
     */
    public void setIsClassFeeApplicationOnly(Boolean value) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "isClassFeeApplicationOnly", false);
        }
        Object oldValue = this.isClassFeeApplicationOnly;
        this.isClassFeeApplicationOnly = value;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "isClassFeeApplicationOnly", oldValue, value);
        }
    }
    
    /**
     * Three-state flag: true, false or null.
     */
    public Boolean getIsDistantLearningCourse() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "isDistantLearningCourse", false);
        }
        return this.isDistantLearningCourse;
    }
    
    /**
     * Reports every write to the context, even an unchanged value.
     */
    public void setIsDistantLearningCourse(Boolean value) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "isDistantLearningCourse", false);
        }
        Object oldValue = this.isDistantLearningCourse;
        this.isDistantLearningCourse = value;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "isDistantLearningCourse", oldValue, value);
        }
    }
    
    /**
     * Null is returned as is, not as false.
     */
    public Boolean getIsShownOnWeb() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "isShownOnWeb", false);
        }
        return this.isShownOnWeb;
    }
    
    /**
     * A same-value write by key is not filtered out, because Boolean is outside setValueForKey's
     * comparison list.
     */
    public void setIsShownOnWeb(Boolean value) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "isShownOnWeb", false);
        }
        Object oldValue = this.isShownOnWeb;
        this.isShownOnWeb = value;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "isShownOnWeb", oldValue, value);
        }
    }
    
    /**
     * Long free text, limited to 32000 characters at validation.
     */
    public String getMaterials() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "materials", false);
        }
        return this.materials;
    }
    
    /**
     * Length is unchecked here. A value over 32000 characters fails only in validateForSave.
     */
    public void setMaterials(String value) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "materials", false);
        }
        Object oldValue = this.materials;
        this.materials = value;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "materials", oldValue, value);
        }
    }
    
    /**
     * Integer or null. No range check applies on read or write.
     */
    public Integer getMaximumDays() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "maximumDays", false);
        }
        return this.maximumDays;
    }
    
    /**
     * Through setValueForKey, an equal Integer is filtered: 30 over 30 returns early with no
     * event.
     */
    public void setMaximumDays(Integer value) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "maximumDays", false);
        }
        Object oldValue = this.maximumDays;
        this.maximumDays = value;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "maximumDays", oldValue, value);
        }
    }
    
    /**
     * Integer or null. Nothing here ties it to minimumPlaces or budgetedPlaces.
     */
    public Integer getMaximumPlaces() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "maximumPlaces", false);
        }
        return this.maximumPlaces;
    }
    
    /**
     * A direct call always reports the change. setValueForKey skips it only when the Integer is
     * unchanged.
     */
    public void setMaximumPlaces(Integer value) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "maximumPlaces", false);
        }
        Object oldValue = this.maximumPlaces;
        this.maximumPlaces = value;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "maximumPlaces", oldValue, value);
        }
    }
    
    /**
     * Returns the stored text, limited to 500 characters at validation.
     */
    public String getMessage() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "message", false);
        }
        return this.message;
    }
    
    /**
     * A 501-character message is accepted here and flagged by validateForSave.
     */
    public void setMessage(String value) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "message", false);
        }
        Object oldValue = this.message;
        this.message = value;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "message", oldValue, value);
        }
    }
    
    /**
     * Returns the stored string, limited to 20 characters at validation.
     */
    public String getMidwayDETexport() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "midwayDETexport", false);
        }
        return this.midwayDETexport;
    }
    
    /**
     * Length is unchecked here. The 20-character rule is applied in validateForSave.
     */
    public void setMidwayDETexport(String value) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "midwayDETexport", false);
        }
        Object oldValue = this.midwayDETexport;
        this.midwayDETexport = value;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "midwayDETexport", oldValue, value);
        }
    }
    
    /**
     * Integer or null. validateForSave checks only string widths, so nothing keeps this value at
     * or below maximumPlaces.
     */
    public Integer getMinimumPlaces() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "minimumPlaces", false);
        }
        return this.minimumPlaces;
    }
    
    /**
     * Accepts negative or zero values as given. The change is reported to the context.
     */
    public void setMinimumPlaces(Integer value) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "minimumPlaces", false);
        }
        Object oldValue = this.minimumPlaces;
        this.minimumPlaces = value;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "minimumPlaces", oldValue, value);
        }
    }
    
    /**
     * Integer minutes, or null when unset.
     */
    public Integer getMinutesPerSession() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "minutesPerSession", false);
        }
        return this.minutesPerSession;
    }
    
    /**
     * No range check is made. setValueForKey skips an equal Integer before reaching here.
     */
    public void setMinutesPerSession(Integer value) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "minutesPerSession", false);
        }
        Object oldValue = this.minutesPerSession;
        this.minutesPerSession = value;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "minutesPerSession", oldValue, value);
        }
    }
    
    /**
     * Returns the shared Date reference. No setter in this class updates it automatically, so
     * callers set it themselves.
     */
    public Date getModifiedOn() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "modifiedOn", false);
        }
        return this.modifiedOn;
    }
    
    /**
     * Stores the caller's Date reference and reports the change. A later mutation of that Date is
     * not reported.
     */
    public void setModifiedOn(Date value) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "modifiedOn", false);
        }
        Object oldValue = this.modifiedOn;
        this.modifiedOn = value;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "modifiedOn", oldValue, value);
        }
    }
    
    /**
     * Free text, limited to 32000 characters at validation.
     */
    public String getNotes() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "notes", false);
        }
        return this.notes;
    }
    
    /**
     * A value over 32000 characters is held until validateForSave records a failure on notes.
     */
    public void setNotes(String value) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "notes", false);
        }
        Object oldValue = this.notes;
        this.notes = value;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "notes", oldValue, value);
        }
    }
    
    /**
     * BigDecimal with its own scale, or null.
     */
    public BigDecimal getReportableHours() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "reportableHours", false);
        }
        return this.reportableHours;
    }
    
    /**
     * By key, 10 and 10.0 count as equal through compareTo, so the write is skipped. A direct call
     * records it.
     */
    public void setReportableHours(BigDecimal value) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "reportableHours", false);
        }
        Object oldValue = this.reportableHours;
        this.reportableHours = value;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "reportableHours", oldValue, value);
        }
    }
    
    /**
     * Integer or null. It is read alongside sessionRepeatType, but neither accessor checks the
     * other.
     */
    public Integer getSessionRepeatInterval() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "sessionRepeatInterval", false);
        }
        return this.sessionRepeatInterval;
    }
    
    /**
     * No bounds check is made, so zero or a negative interval is stored as given.
     */
    public void setSessionRepeatInterval(Integer value) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "sessionRepeatInterval", false);
        }
        Object oldValue = this.sessionRepeatInterval;
        this.sessionRepeatInterval = value;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "sessionRepeatInterval", oldValue, value);
        }
    }
    
    /**
     * Returns the enum constant or null.
     */
    public SessionRepetitionType getSessionRepeatType() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "sessionRepeatType", false);
        }
        return this.sessionRepeatType;
    }
    
    /**
     * Equal enum values are not filtered out before the change event.
     */
    public void setSessionRepeatType(SessionRepetitionType value) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "sessionRepeatType", false);
        }
        Object oldValue = this.sessionRepeatType;
        this.sessionRepeatType = value;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "sessionRepeatType", oldValue, value);
        }
    }
    
    /**
     * Integer or null. Nothing here compares it with the size of the sessions list.
     */
    public Integer getSessionsCount() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "sessionsCount", false);
        }
        return this.sessionsCount;
    }
    
    /**
     * Stored as given. It has no effect on the sessions relationship.
     */
    public void setSessionsCount(Integer value) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "sessionsCount", false);
        }
        Object oldValue = this.sessionsCount;
        this.sessionsCount = value;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "sessionsCount", oldValue, value);
        }
    }
    
    /**
     * Three-state flag: true, false or null.
     */
    public Boolean getSessionsSkipWeekends() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "sessionsSkipWeekends", false);
        }
        return this.sessionsSkipWeekends;
    }
    
    /**
     * Reports every write. Boolean is not compared in setValueForKey.
     */
    public void setSessionsSkipWeekends(Boolean value) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "sessionsSkipWeekends", false);
        }
        Object oldValue = this.sessionsSkipWeekends;
        this.sessionsSkipWeekends = value;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "sessionsSkipWeekends", oldValue, value);
        }
    }
    
    /**
     * Returns the shared Date reference, not a copy.
     */
    public Date getStartDateTime() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "startDateTime", false);
        }
        return this.startDateTime;
    }
    
    /**
     * Keeps the caller's Date. Through setValueForKey, a Date for the same instant is skipped via
     * compareTo.
     */
    public void setStartDateTime(Date value) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "startDateTime", false);
        }
        Object oldValue = this.startDateTime;
        this.startDateTime = value;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "startDateTime", oldValue, value);
        }
    }
    
    /**
     * Three-state flag. Null is returned as is.
     */
    public Boolean getSuppressAvetmissExport() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "suppressAvetmissExport", false);
        }
        return this.suppressAvetmissExport;
    }
    
    /**
     * Reports every write, including an unchanged value.
     */
    public void setSuppressAvetmissExport(Boolean value) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "suppressAvetmissExport", false);
        }
        Object oldValue = this.suppressAvetmissExport;
        this.suppressAvetmissExport = value;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "suppressAvetmissExport", oldValue, value);
        }
    }
    
    /**
     * Money amount or null.
     */
    public Money getTaxAdjustment() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "taxAdjustment", false);
        }
        return this.taxAdjustment;
    }
    
    /**
     * Money is not compared in setValueForKey, so every write reaches propertyChanged.
     */
    public void setTaxAdjustment(Money value) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "taxAdjustment", false);
        }
        Object oldValue = this.taxAdjustment;
        this.taxAdjustment = value;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "taxAdjustment", oldValue, value);
        }
    }
    
    /**
     * Returns the shared Date reference.
     */
    public Date getTutorConfirmedDate() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "tutorConfirmedDate", false);
        }
        return this.tutorConfirmedDate;
    }
    
    /**
     * Stores the caller's Date and reports the change.
     */
    public void setTutorConfirmedDate(Date value) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "tutorConfirmedDate", false);
        }
        Object oldValue = this.tutorConfirmedDate;
        this.tutorConfirmedDate = value;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "tutorConfirmedDate", oldValue, value);
        }
    }
    
    /**
     * Integer, so it is outside the string width checks in validateForSave.
     */
    public Integer getVetCourseSiteID() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "vetCourseSiteID", false);
        }
        return this.vetCourseSiteID;
    }
    
    /**
     * By key, an equal Integer is skipped. A direct call always reports the change.
     */
    public void setVetCourseSiteID(Integer value) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "vetCourseSiteID", false);
        }
        Object oldValue = this.vetCourseSiteID;
        this.vetCourseSiteID = value;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "vetCourseSiteID", oldValue, value);
        }
    }
    
    /**
     * Short string, limited to 3 characters at validation.
     */
    public String getVetFundingSourceStateID() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "vetFundingSourceStateID", false);
        }
        return this.vetFundingSourceStateID;
    }
    
    /**
     * A 4-character value is accepted here and flagged by validateForSave on
     * vetFundingSourceStateID.
     */
    public void setVetFundingSourceStateID(String value) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "vetFundingSourceStateID", false);
        }
        Object oldValue = this.vetFundingSourceStateID;
        this.vetFundingSourceStateID = value;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "vetFundingSourceStateID", oldValue, value);
        }
    }
    
    /**
     * Returns the stored string, limited to 12 characters at validation.
     */
    public String getVetPurchasingContractID() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "vetPurchasingContractID", false);
        }
        return this.vetPurchasingContractID;
    }
    
    /**
     * Length is unchecked here. Values over 12 characters fail validation.
     */
    public void setVetPurchasingContractID(String value) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "vetPurchasingContractID", false);
        }
        Object oldValue = this.vetPurchasingContractID;
        this.vetPurchasingContractID = value;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "vetPurchasingContractID", oldValue, value);
        }
    }
    
    /**
     * Returns the stored string, limited to 3 characters at validation.
     */
    public String getVetPurchasingContractScheduleID() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "vetPurchasingContractScheduleID", false);
        }
        return this.vetPurchasingContractScheduleID;
    }
    
    /**
     * Accepted at any length. validateForSave flags anything over 3 characters.
     */
    public void setVetPurchasingContractScheduleID(String value) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "vetPurchasingContractScheduleID", false);
        }
        Object oldValue = this.vetPurchasingContractScheduleID;
        this.vetPurchasingContractScheduleID = value;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "vetPurchasingContractScheduleID", oldValue, value);
        }
    }
    
    /**
     * Free text, limited to 32000 characters at validation.
     */
    public String getWebDescription() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "webDescription", false);
        }
        return this.webDescription;
    }
    
    /**
     * A value over 32000 characters is stored until validateForSave reports it.
     */
    public void setWebDescription(String value) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "webDescription", false);
        }
        Object oldValue = this.webDescription;
        this.webDescription = value;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "webDescription", oldValue, value);
        }
    }
    
    /**
     * Long or null. It is read by key like any other attribute.
     */
    public Long getWillowId() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "willowId", false);
        }
        return this.willowId;
    }
    
    /**
     * Long is not compared in setValueForKey, so the same value set by key still raises a change
     * event.
     */
    public void setWillowId(Long value) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "willowId", false);
        }
        Object oldValue = this.willowId;
        this.willowId = value;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "willowId", oldValue, value);
        }
    }
    
    /**
     * Passes true to prepareForAccess, as every relationship accessor here does. It returns a
     * fresh ArrayList copy in a read-only wrapper: later addTo calls do not show up in an earlier
     * result, and add or remove on the result throws UnsupportedOperationException. A null list
     * gives an empty list, not null.
     */
    @Override
    public List<CourseClassAttachmentRelation> getAttachmentRelations() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "attachmentRelations", true);
        }
        return this.attachmentRelations == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<CourseClassAttachmentRelation>(this.attachmentRelations));
    }
    
    /**
     * A NEW object (persistence state 2, as the message says) from a different context is
     * rejected, since it exists only in that other context. Any other non-null object is swapped
     * for the instance with the same ObjectId in this context, so the list holds objects of this
     * context. Null skips the checks and is added as null. No duplicate check is made here.
     */
    public void addToAttachmentRelations(CourseClassAttachmentRelation obj) {
        if (objectContext != null) {
            if (obj != null) {
                if (!(getObjectContext()).equals(obj.getObjectContext())
                        && obj.getPersistenceState() == 2) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + obj);
                }
                obj = (CourseClassAttachmentRelation) objectContext.localObject(obj.getObjectId(), null); 
            }
            objectContext.prepareForAccess(this, "attachmentRelations", true);
        }
        this.attachmentRelations.add(obj);
    }
    
    /**
     * obj is used as given, without the localObject mapping the adder applies. List.remove drops
     * the first equal element and does nothing when none matches.
     */
    public void removeFromAttachmentRelations(CourseClassAttachmentRelation obj) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "attachmentRelations", true);
        }
        this.attachmentRelations.remove(obj);
    }
    
    /**
     * Returns a read-only snapshot of the costs, or an empty list when none are loaded. Change the
     * relationship through addToCosts and removeFromCosts, not through the returned list.
     */
    public List<ClassCost> getCosts() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "costs", true);
        }
        return this.costs == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<ClassCost>(this.costs));
    }
    
    /**
     * Same rules as the other list adders: a NEW cost from another context throws
     * IllegalArgumentException, and any other non-null cost is mapped into this context first.
     * Without a context the cost is added unchecked.
     */
    public void addToCosts(ClassCost obj) {
        if (objectContext != null) {
            if (obj != null) {
                if (!(getObjectContext()).equals(obj.getObjectContext())
                        && obj.getPersistenceState() == 2) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + obj);
                }
                obj = (ClassCost) objectContext.localObject(obj.getObjectId(), null); 
            }
            objectContext.prepareForAccess(this, "costs", true);
        }
        this.costs.add(obj);
    }
    
    /**
     * Removes the first matching element, if any. A missing cost is a no-op.
     */
    public void removeFromCosts(ClassCost obj) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "costs", true);
        }
        this.costs.remove(obj);
    }
    
    /**
     * getValue yields the linked Course, or null when unset. The cast relies on setCourse storing
     * only Course objects.
     */
    public Course getCourse() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "course", true);
        }
        return (Course)this.course.getValue();
    }
    
    /**
     * Stricter than the list adders. A DELETED Course is rejected first, then a NEW Course from
     * another context, and any other Course is replaced by its instance in this context. Passing
     * null skips the checks and clears the link. Without a context the Course is stored as given.
     */
    public void setCourse(Course obj) {
        if (objectContext != null) {
            if (obj != null) {
                if (obj.getPersistenceState()==PersistenceState.DELETED) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + obj);
                }
                if (!(getObjectContext()).equals(obj.getObjectContext())
                        && obj.getPersistenceState() == 2) {
                    throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + obj);
                }
                obj = (Course) getObjectContext().localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, "course", true);
        }
        this.course.setValue(obj);
    }
    
    /**
     * Read-only snapshot, or an empty list when null.
     */
    public List<DiscountCourseClass> getDiscountCourseClasses() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "discountCourseClasses", true);
        }
        return this.discountCourseClasses == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<DiscountCourseClass>(this.discountCourseClasses));
    }
    
    /**
     * Rejects a NEW object from another context and maps any other non-null object into this
     * context before adding it.
     */
    public void addToDiscountCourseClasses(DiscountCourseClass obj) {
        if (objectContext != null) {
            if (obj != null) {
                if (!(getObjectContext()).equals(obj.getObjectContext())
                        && obj.getPersistenceState() == 2) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + obj);
                }
                obj = (DiscountCourseClass) objectContext.localObject(obj.getObjectId(), null); 
            }
            objectContext.prepareForAccess(this, "discountCourseClasses", true);
        }
        this.discountCourseClasses.add(obj);
    }
    
    /**
     * No-op when the object is not in the list.
     */
    public void removeFromDiscountCourseClasses(DiscountCourseClass obj) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "discountCourseClasses", true);
        }
        this.discountCourseClasses.remove(obj);
    }
    
    /**
     * Returns a copy, so counting enrolments from it gives the size at the time of the call.
     */
    public List<Enrolment> getEnrolments() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "enrolments", true);
        }
        return this.enrolments == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<Enrolment>(this.enrolments));
    }
    
    /**
     * Same context rules as the other adders. Duplicates are not prevented here, only in
     * addValueForKey.
     */
    public void addToEnrolments(Enrolment obj) {
        if (objectContext != null) {
            if (obj != null) {
                if (!(getObjectContext()).equals(obj.getObjectContext())
                        && obj.getPersistenceState() == 2) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + obj);
                }
                obj = (Enrolment) objectContext.localObject(obj.getObjectId(), null); 
            }
            objectContext.prepareForAccess(this, "enrolments", true);
        }
        this.enrolments.add(obj);
    }
    
    /**
     * Removes the first equal enrolment, if present.
     */
    public void removeFromEnrolments(Enrolment obj) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "enrolments", true);
        }
        this.enrolments.remove(obj);
    }
    
    /**
     * Returns the linked Account, or null when unset.
     */
    public Account getIncomeAccount() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "incomeAccount", true);
        }
        return (Account)this.incomeAccount.getValue();
    }
    
    /**
     * Rejects a DELETED account, or a NEW one from another context, with IllegalArgumentException.
     * Otherwise the account is mapped into this context and stored. Null clears the link.
     */
    public void setIncomeAccount(Account obj) {
        if (objectContext != null) {
            if (obj != null) {
                if (obj.getPersistenceState()==PersistenceState.DELETED) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + obj);
                }
                if (!(getObjectContext()).equals(obj.getObjectContext())
                        && obj.getPersistenceState() == 2) {
                    throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + obj);
                }
                obj = (Account) getObjectContext().localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, "incomeAccount", true);
        }
        this.incomeAccount.setValue(obj);
    }
    
    /**
     * Returns the linked Tutor, or null.
     */
    public Tutor getOldTutor() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "oldTutor", true);
        }
        return (Tutor)this.oldTutor.getValue();
    }
    
    /**
     * Same checks as setCourse: DELETED is refused, then a NEW Tutor from another context, then
     * the Tutor is mapped into this context.
     */
    public void setOldTutor(Tutor obj) {
        if (objectContext != null) {
            if (obj != null) {
                if (obj.getPersistenceState()==PersistenceState.DELETED) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + obj);
                }
                if (!(getObjectContext()).equals(obj.getObjectContext())
                        && obj.getPersistenceState() == 2) {
                    throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + obj);
                }
                obj = (Tutor) getObjectContext().localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, "oldTutor", true);
        }
        this.oldTutor.setValue(obj);
    }
    
    /**
     * Returns the linked Room, or null.
     */
    public Room getRoom() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "room", true);
        }
        return (Room)this.room.getValue();
    }
    
    /**
     * A deleted room throws before any change is made. Null clears the link, and any other room is
     * mapped into this context.
     */
    public void setRoom(Room obj) {
        if (objectContext != null) {
            if (obj != null) {
                if (obj.getPersistenceState()==PersistenceState.DELETED) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + obj);
                }
                if (!(getObjectContext()).equals(obj.getObjectContext())
                        && obj.getPersistenceState() == 2) {
                    throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + obj);
                }
                obj = (Room) getObjectContext().localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, "room", true);
        }
        this.room.setValue(obj);
    }
    
    /**
     * Read-only snapshot of the sessions. Nothing here updates sessionsCount from its size.
     */
    public List<Session> getSessions() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "sessions", true);
        }
        return this.sessions == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<Session>(this.sessions));
    }
    
    /**
     * Mapped into this context unless it is a NEW session from another context, which throws.
     */
    public void addToSessions(Session obj) {
        if (objectContext != null) {
            if (obj != null) {
                if (!(getObjectContext()).equals(obj.getObjectContext())
                        && obj.getPersistenceState() == 2) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + obj);
                }
                obj = (Session) objectContext.localObject(obj.getObjectId(), null); 
            }
            objectContext.prepareForAccess(this, "sessions", true);
        }
        this.sessions.add(obj);
    }
    
    /**
     * No-op when the session is absent.
     */
    public void removeFromSessions(Session obj) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "sessions", true);
        }
        this.sessions.remove(obj);
    }
    
    /**
     * Overrides the superclass accessor and returns a read-only snapshot, or an empty list when
     * null.
     */
    @Override
    public List<CourseClassTagRelation> getTaggingRelations() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "taggingRelations", true);
        }
        return this.taggingRelations == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<CourseClassTagRelation>(this.taggingRelations));
    }
    
    /**
     * Same context checks and mapping as the other list adders. The relation is added even if an
     * equal one is already present.
     */
    public void addToTaggingRelations(CourseClassTagRelation obj) {
        if (objectContext != null) {
            if (obj != null) {
                if (!(getObjectContext()).equals(obj.getObjectContext())
                        && obj.getPersistenceState() == 2) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + obj);
                }
                obj = (CourseClassTagRelation) objectContext.localObject(obj.getObjectId(), null); 
            }
            objectContext.prepareForAccess(this, "taggingRelations", true);
        }
        this.taggingRelations.add(obj);
    }
    
    /**
     * Removes the first equal relation, if any.
     */
    public void removeFromTaggingRelations(CourseClassTagRelation obj) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "taggingRelations", true);
        }
        this.taggingRelations.remove(obj);
    }
    
    /**
     * Returns the linked Tax, or null when unset.
     */
    public Tax getTax() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "tax", true);
        }
        return (Tax)this.tax.getValue();
    }
    
    /**
     * DELETED and cross-context NEW taxes are refused. Any other tax is mapped into this context
     * before setValue.
     */
    public void setTax(Tax obj) {
        if (objectContext != null) {
            if (obj != null) {
                if (obj.getPersistenceState()==PersistenceState.DELETED) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + obj);
                }
                if (!(getObjectContext()).equals(obj.getObjectContext())
                        && obj.getPersistenceState() == 2) {
                    throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + obj);
                }
                obj = (Tax) getObjectContext().localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, "tax", true);
        }
        this.tax.setValue(obj);
    }
    
    /**
     * Read-only snapshot of the tutor roles, or an empty list.
     */
    public List<CourseClassTutor> getTutorRoles() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "tutorRoles", true);
        }
        return this.tutorRoles == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<CourseClassTutor>(this.tutorRoles));
    }
    
    /**
     * Rejects a NEW role from another context and maps any other non-null role into this context.
     */
    public void addToTutorRoles(CourseClassTutor obj) {
        if (objectContext != null) {
            if (obj != null) {
                if (!(getObjectContext()).equals(obj.getObjectContext())
                        && obj.getPersistenceState() == 2) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + obj);
                }
                obj = (CourseClassTutor) objectContext.localObject(obj.getObjectId(), null); 
            }
            objectContext.prepareForAccess(this, "tutorRoles", true);
        }
        this.tutorRoles.add(obj);
    }
    
    /**
     * No-op when the role is not present.
     */
    public void removeFromTutorRoles(CourseClassTutor obj) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "tutorRoles", true);
        }
        this.tutorRoles.remove(obj);
    }
    
    /**
     * Returns the shared unmodifiable set itself, so every caller sees the same 54 keys in
     * declaration order.
     */
    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }
    
    /**
     * For a to-many key it returns the element class, for example Session.class for sessions, not
     * List. A to-one key such as course gives Course.class in the same way. Unknown keys,
     * including null, fall through to PersistentObject's version, since equals on a literal is
     * false for null.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if("budgetedPlaces".equals(key)) {
            return Integer.class;
        }
		if("code".equals(key)) {
            return String.class;
        }
		if("createdOn".equals(key)) {
            return Date.class;
        }
		if("deliveryMode".equals(key)) {
            return DeliveryMode.class;
        }
		if("deposit".equals(key)) {
            return Money.class;
        }
		if("detBookingId".equals(key)) {
            return String.class;
        }
		if("endDateTime".equals(key)) {
            return Date.class;
        }
		if("expectedHours".equals(key)) {
            return BigDecimal.class;
        }
		if("feeExGst".equals(key)) {
            return Money.class;
        }
		if("finalDETexport".equals(key)) {
            return String.class;
        }
		if("fundingSource".equals(key)) {
            return ClassFundingSource.class;
        }
		if("id".equals(key)) {
            return Long.class;
        }
		if("initialDETexport".equals(key)) {
            return String.class;
        }
		if("isActive".equals(key)) {
            return Boolean.class;
        }
		if("isCancelled".equals(key)) {
            return Boolean.class;
        }
		if("isClassFeeApplicationOnly".equals(key)) {
            return Boolean.class;
        }
		if("isDistantLearningCourse".equals(key)) {
            return Boolean.class;
        }
		if("isShownOnWeb".equals(key)) {
            return Boolean.class;
        }
		if("materials".equals(key)) {
            return String.class;
        }
		if("maximumDays".equals(key)) {
            return Integer.class;
        }
		if("maximumPlaces".equals(key)) {
            return Integer.class;
        }
		if("message".equals(key)) {
            return String.class;
        }
		if("midwayDETexport".equals(key)) {
            return String.class;
        }
		if("minimumPlaces".equals(key)) {
            return Integer.class;
        }
		if("minutesPerSession".equals(key)) {
            return Integer.class;
        }
		if("modifiedOn".equals(key)) {
            return Date.class;
        }
		if("notes".equals(key)) {
            return String.class;
        }
		if("reportableHours".equals(key)) {
            return BigDecimal.class;
        }
		if("sessionRepeatInterval".equals(key)) {
            return Integer.class;
        }
		if("sessionRepeatType".equals(key)) {
            return SessionRepetitionType.class;
        }
		if("sessionsCount".equals(key)) {
            return Integer.class;
        }
		if("sessionsSkipWeekends".equals(key)) {
            return Boolean.class;
        }
		if("startDateTime".equals(key)) {
            return Date.class;
        }
		if("suppressAvetmissExport".equals(key)) {
            return Boolean.class;
        }
		if("taxAdjustment".equals(key)) {
            return Money.class;
        }
		if("tutorConfirmedDate".equals(key)) {
            return Date.class;
        }
		if("vetCourseSiteID".equals(key)) {
            return Integer.class;
        }
		if("vetFundingSourceStateID".equals(key)) {
            return String.class;
        }
		if("vetPurchasingContractID".equals(key)) {
            return String.class;
        }
		if("vetPurchasingContractScheduleID".equals(key)) {
            return String.class;
        }
		if("webDescription".equals(key)) {
            return String.class;
        }
		if("willowId".equals(key)) {
            return Long.class;
        }
		if("attachmentRelations".equals(key)) {
            return CourseClassAttachmentRelation.class;
        }
		if("costs".equals(key)) {
            return ClassCost.class;
        }
		if("course".equals(key)) {
            return Course.class;
        }
		if("discountCourseClasses".equals(key)) {
            return DiscountCourseClass.class;
        }
		if("enrolments".equals(key)) {
            return Enrolment.class;
        }
		if("incomeAccount".equals(key)) {
            return Account.class;
        }
		if("oldTutor".equals(key)) {
            return Tutor.class;
        }
		if("room".equals(key)) {
            return Room.class;
        }
		if("sessions".equals(key)) {
            return Session.class;
        }
		if("taggingRelations".equals(key)) {
            return CourseClassTagRelation.class;
        }
		if("tax".equals(key)) {
            return Tax.class;
        }
		if("tutorRoles".equals(key)) {
            return CourseClassTutor.class;
        }
        return PersistentObject.getDataTypeForKey(key);
    }
    
    /**
     * A null key does nothing. An unchanged value is filtered out before dispatch: BigDecimal by
     * compareTo, Integer by compareTo, String by equals, Date by compareTo, and null over null.
     * Other types always dispatch. For example, minimumPlaces 5 set to 5 returns early, while
     * isShownOnWeb true set to true still calls its setter.
     */
    @Override
    public void setValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
        // getValueForKey may run twice here, each time going through prepareForAccess. value must
        // have the property's own type, because the casts here and in the dispatch below throw
        // ClassCastException otherwise.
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
            } else if (value instanceof Date) {
                if (((Date)value).compareTo((Date)getValueForKey(key)) == 0) {
                    return;
                }
            }
        } else if (value == null && getValueForKey(key) == null) {
            return;
        }
        // Only attributes and the five to-one relationships are set here. List keys are changed
        // through addValueForKey and removeValueForKey.
        if ("budgetedPlaces".equals(key)) {
            setBudgetedPlaces((Integer)value);
            return;
        }
		if ("code".equals(key)) {
            setCode((String)value);
            return;
        }
		if ("createdOn".equals(key)) {
            setCreatedOn((Date)value);
            return;
        }
		if ("deliveryMode".equals(key)) {
            setDeliveryMode((DeliveryMode)value);
            return;
        }
		if ("deposit".equals(key)) {
            setDeposit((Money)value);
            return;
        }
		if ("detBookingId".equals(key)) {
            setDetBookingId((String)value);
            return;
        }
		if ("endDateTime".equals(key)) {
            setEndDateTime((Date)value);
            return;
        }
		if ("expectedHours".equals(key)) {
            setExpectedHours((BigDecimal)value);
            return;
        }
		if ("feeExGst".equals(key)) {
            setFeeExGst((Money)value);
            return;
        }
		if ("finalDETexport".equals(key)) {
            setFinalDETexport((String)value);
            return;
        }
		if ("fundingSource".equals(key)) {
            setFundingSource((ClassFundingSource)value);
            return;
        }
		if ("id".equals(key)) {
            setId((Long)value);
            return;
        }
		if ("initialDETexport".equals(key)) {
            setInitialDETexport((String)value);
            return;
        }
		if ("isActive".equals(key)) {
            setIsActive((Boolean)value);
            return;
        }
		if ("isCancelled".equals(key)) {
            setIsCancelled((Boolean)value);
            return;
        }
		if ("isClassFeeApplicationOnly".equals(key)) {
            setIsClassFeeApplicationOnly((Boolean)value);
            return;
        }
		if ("isDistantLearningCourse".equals(key)) {
            setIsDistantLearningCourse((Boolean)value);
            return;
        }
		if ("isShownOnWeb".equals(key)) {
            setIsShownOnWeb((Boolean)value);
            return;
        }
		if ("materials".equals(key)) {
            setMaterials((String)value);
            return;
        }
		if ("maximumDays".equals(key)) {
            setMaximumDays((Integer)value);
            return;
        }
		if ("maximumPlaces".equals(key)) {
            setMaximumPlaces((Integer)value);
            return;
        }
		if ("message".equals(key)) {
            setMessage((String)value);
            return;
        }
		if ("midwayDETexport".equals(key)) {
            setMidwayDETexport((String)value);
            return;
        }
		if ("minimumPlaces".equals(key)) {
            setMinimumPlaces((Integer)value);
            return;
        }
		if ("minutesPerSession".equals(key)) {
            setMinutesPerSession((Integer)value);
            return;
        }
		if ("modifiedOn".equals(key)) {
            setModifiedOn((Date)value);
            return;
        }
		if ("notes".equals(key)) {
            setNotes((String)value);
            return;
        }
		if ("reportableHours".equals(key)) {
            setReportableHours((BigDecimal)value);
            return;
        }
		if ("sessionRepeatInterval".equals(key)) {
            setSessionRepeatInterval((Integer)value);
            return;
        }
		if ("sessionRepeatType".equals(key)) {
            setSessionRepeatType((SessionRepetitionType)value);
            return;
        }
		if ("sessionsCount".equals(key)) {
            setSessionsCount((Integer)value);
            return;
        }
		if ("sessionsSkipWeekends".equals(key)) {
            setSessionsSkipWeekends((Boolean)value);
            return;
        }
		if ("startDateTime".equals(key)) {
            setStartDateTime((Date)value);
            return;
        }
		if ("suppressAvetmissExport".equals(key)) {
            setSuppressAvetmissExport((Boolean)value);
            return;
        }
		if ("taxAdjustment".equals(key)) {
            setTaxAdjustment((Money)value);
            return;
        }
		if ("tutorConfirmedDate".equals(key)) {
            setTutorConfirmedDate((Date)value);
            return;
        }
		if ("vetCourseSiteID".equals(key)) {
            setVetCourseSiteID((Integer)value);
            return;
        }
		if ("vetFundingSourceStateID".equals(key)) {
            setVetFundingSourceStateID((String)value);
            return;
        }
		if ("vetPurchasingContractID".equals(key)) {
            setVetPurchasingContractID((String)value);
            return;
        }
		if ("vetPurchasingContractScheduleID".equals(key)) {
            setVetPurchasingContractScheduleID((String)value);
            return;
        }
		if ("webDescription".equals(key)) {
            setWebDescription((String)value);
            return;
        }
		if ("willowId".equals(key)) {
            setWillowId((Long)value);
            return;
        }
		if ("course".equals(key)) {
            setCourse((Course)value);
            return;
        }
		if ("incomeAccount".equals(key)) {
            setIncomeAccount((Account)value);
            return;
        }
		if ("oldTutor".equals(key)) {
            setOldTutor((Tutor)value);
            return;
        }
		if ("room".equals(key)) {
            setRoom((Room)value);
            return;
        }
		if ("tax".equals(key)) {
            setTax((Tax)value);
            return;
        }
        // Keys not matched above, including the to-many ones, go to the superclass unchanged.
        super.setValueForKey(key, value);
    }

    /**
     * Dispatches to the typed getter, so each lookup is prepared through the context. List keys
     * return the same read-only snapshots as the list getters.
     */
    @Override
    public Object getValueForKey(String key) {
        if("budgetedPlaces".equals(key)) {
            return getBudgetedPlaces();
        }
		if("code".equals(key)) {
            return getCode();
        }
		if("createdOn".equals(key)) {
            return getCreatedOn();
        }
		if("deliveryMode".equals(key)) {
            return getDeliveryMode();
        }
		if("deposit".equals(key)) {
            return getDeposit();
        }
		if("detBookingId".equals(key)) {
            return getDetBookingId();
        }
		if("endDateTime".equals(key)) {
            return getEndDateTime();
        }
		if("expectedHours".equals(key)) {
            return getExpectedHours();
        }
		if("feeExGst".equals(key)) {
            return getFeeExGst();
        }
		if("finalDETexport".equals(key)) {
            return getFinalDETexport();
        }
		if("fundingSource".equals(key)) {
            return getFundingSource();
        }
		if("id".equals(key)) {
            return getId();
        }
		if("initialDETexport".equals(key)) {
            return getInitialDETexport();
        }
		if("isActive".equals(key)) {
            return getIsActive();
        }
		if("isCancelled".equals(key)) {
            return getIsCancelled();
        }
		if("isClassFeeApplicationOnly".equals(key)) {
            return getIsClassFeeApplicationOnly();
        }
		if("isDistantLearningCourse".equals(key)) {
            return getIsDistantLearningCourse();
        }
		if("isShownOnWeb".equals(key)) {
            return getIsShownOnWeb();
        }
		if("materials".equals(key)) {
            return getMaterials();
        }
		if("maximumDays".equals(key)) {
            return getMaximumDays();
        }
		if("maximumPlaces".equals(key)) {
            return getMaximumPlaces();
        }
		if("message".equals(key)) {
            return getMessage();
        }
		if("midwayDETexport".equals(key)) {
            return getMidwayDETexport();
        }
		if("minimumPlaces".equals(key)) {
            return getMinimumPlaces();
        }
		if("minutesPerSession".equals(key)) {
            return getMinutesPerSession();
        }
		if("modifiedOn".equals(key)) {
            return getModifiedOn();
        }
		if("notes".equals(key)) {
            return getNotes();
        }
		if("reportableHours".equals(key)) {
            return getReportableHours();
        }
		if("sessionRepeatInterval".equals(key)) {
            return getSessionRepeatInterval();
        }
		if("sessionRepeatType".equals(key)) {
            return getSessionRepeatType();
        }
		if("sessionsCount".equals(key)) {
            return getSessionsCount();
        }
		if("sessionsSkipWeekends".equals(key)) {
            return getSessionsSkipWeekends();
        }
		if("startDateTime".equals(key)) {
            return getStartDateTime();
        }
		if("suppressAvetmissExport".equals(key)) {
            return getSuppressAvetmissExport();
        }
		if("taxAdjustment".equals(key)) {
            return getTaxAdjustment();
        }
		if("tutorConfirmedDate".equals(key)) {
            return getTutorConfirmedDate();
        }
		if("vetCourseSiteID".equals(key)) {
            return getVetCourseSiteID();
        }
		if("vetFundingSourceStateID".equals(key)) {
            return getVetFundingSourceStateID();
        }
		if("vetPurchasingContractID".equals(key)) {
            return getVetPurchasingContractID();
        }
		if("vetPurchasingContractScheduleID".equals(key)) {
            return getVetPurchasingContractScheduleID();
        }
		if("webDescription".equals(key)) {
            return getWebDescription();
        }
		if("willowId".equals(key)) {
            return getWillowId();
        }
		if("attachmentRelations".equals(key)) {
            return getAttachmentRelations();
        }
		if("costs".equals(key)) {
            return getCosts();
        }
		if("course".equals(key)) {
            return getCourse();
        }
		if("discountCourseClasses".equals(key)) {
            return getDiscountCourseClasses();
        }
		if("enrolments".equals(key)) {
            return getEnrolments();
        }
		if("incomeAccount".equals(key)) {
            return getIncomeAccount();
        }
		if("oldTutor".equals(key)) {
            return getOldTutor();
        }
		if("room".equals(key)) {
            return getRoom();
        }
		if("sessions".equals(key)) {
            return getSessions();
        }
		if("taggingRelations".equals(key)) {
            return getTaggingRelations();
        }
		if("tax".equals(key)) {
            return getTax();
        }
		if("tutorRoles".equals(key)) {
            return getTutorRoles();
        }
        // Unmatched keys, including null, are resolved by the superclass.
        return super.getValueForKey(key);
    }
    
    /**
     * Gives to-many lists set-like adds, which the addTo methods alone do not. A null key does
     * nothing.
     */
    @Override
    public void addValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }
        // aKey must name a list-valued property, because the lookup result is cast to List. The
        // scan calls equals on each element: with sessions [A, B], adding B returns early, while
        // adding C goes on to addToSessions.
        List list = (List)this.getValueForKey(aKey);
        if (list != null) {
            for (int i=0; i<list.size();i++) {
                if (list.get(i).equals(aValue)) {
                    return;
                }
            }
        }
        // Only the seven to-many keys are handled. Each cast requires aValue to be of that list's
        // element type.
        if ("attachmentRelations".equals(aKey)) {
            addToAttachmentRelations((CourseClassAttachmentRelation)aValue);
            return;
        }
        if ("costs".equals(aKey)) {
            addToCosts((ClassCost)aValue);
            return;
        }
        if ("discountCourseClasses".equals(aKey)) {
            addToDiscountCourseClasses((DiscountCourseClass)aValue);
            return;
        }
        if ("enrolments".equals(aKey)) {
            addToEnrolments((Enrolment)aValue);
            return;
        }
        if ("sessions".equals(aKey)) {
            addToSessions((Session)aValue);
            return;
        }
        if ("taggingRelations".equals(aKey)) {
            addToTaggingRelations((CourseClassTagRelation)aValue);
            return;
        }
        if ("tutorRoles".equals(aKey)) {
            addToTutorRoles((CourseClassTutor)aValue);
            return;
        }

        // Other keys reach the superclass only after the duplicate scan above has run.
        super.addValueForKey(aKey, aValue);
    }
    
    /**
     * Unlike addValueForKey, no presence check is made. Removing an absent value is a no-op
     * through List.remove.
     */
    @Override
    public void removeValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }
        if ("attachmentRelations".equals(aKey)) {
            removeFromAttachmentRelations((CourseClassAttachmentRelation)aValue);
            return;
        }
        if ("costs".equals(aKey)) {
            removeFromCosts((ClassCost)aValue);
            return;
        }
        if ("discountCourseClasses".equals(aKey)) {
            removeFromDiscountCourseClasses((DiscountCourseClass)aValue);
            return;
        }
        if ("enrolments".equals(aKey)) {
            removeFromEnrolments((Enrolment)aValue);
            return;
        }
        if ("sessions".equals(aKey)) {
            removeFromSessions((Session)aValue);
            return;
        }
        if ("taggingRelations".equals(aKey)) {
            removeFromTaggingRelations((CourseClassTagRelation)aValue);
            return;
        }
        if ("tutorRoles".equals(aKey)) {
            removeFromTutorRoles((CourseClassTutor)aValue);
            return;
        }

        // Keys other than the seven list keys are passed to the superclass.
        super.removeValueForKey(aKey, aValue);
    }
    
    /**
     * Each width check is independent, so every over-long field adds its own failure and none
     * stops the others. Null strings pass. For example, a 51-character code plus a 4-character
     * vetPurchasingContractScheduleID add two failures, one per field. Length counts Java chars,
     * not bytes.
     */
    @Override
    public void validateForSave(ValidationResult result) {

		if (getCode() != null && getCode().length() > 50) {
			result.addFailure(ValidationFailure.validationFailure(this, "code", "The maximum width for this field is 50."));
		}

		if (getDetBookingId() != null && getDetBookingId().length() > 10) {
			result.addFailure(ValidationFailure.validationFailure(this, "detBookingId", "The maximum width for this field is 10."));
		}

		if (getFinalDETexport() != null && getFinalDETexport().length() > 20) {
			result.addFailure(ValidationFailure.validationFailure(this, "finalDETexport", "The maximum width for this field is 20."));
		}

		if (getInitialDETexport() != null && getInitialDETexport().length() > 20) {
			result.addFailure(ValidationFailure.validationFailure(this, "initialDETexport", "The maximum width for this field is 20."));
		}

		if (getMaterials() != null && getMaterials().length() > 32000) {
			result.addFailure(ValidationFailure.validationFailure(this, "materials", "The maximum width for this field is 32000."));
		}

		if (getMessage() != null && getMessage().length() > 500) {
			result.addFailure(ValidationFailure.validationFailure(this, "message", "The maximum width for this field is 500."));
		}

		if (getMidwayDETexport() != null && getMidwayDETexport().length() > 20) {
			result.addFailure(ValidationFailure.validationFailure(this, "midwayDETexport", "The maximum width for this field is 20."));
		}

		if (getNotes() != null && getNotes().length() > 32000) {
			result.addFailure(ValidationFailure.validationFailure(this, "notes", "The maximum width for this field is 32000."));
		}

		if (getVetFundingSourceStateID() != null && getVetFundingSourceStateID().length() > 3) {
			result.addFailure(ValidationFailure.validationFailure(this, "vetFundingSourceStateID", "The maximum width for this field is 3."));
		}

		if (getVetPurchasingContractID() != null && getVetPurchasingContractID().length() > 12) {
			result.addFailure(ValidationFailure.validationFailure(this, "vetPurchasingContractID", "The maximum width for this field is 12."));
		}

		if (getVetPurchasingContractScheduleID() != null && getVetPurchasingContractScheduleID().length() > 3) {
			result.addFailure(ValidationFailure.validationFailure(this, "vetPurchasingContractScheduleID", "The maximum width for this field is 3."));
		}

		if (getWebDescription() != null && getWebDescription().length() > 32000) {
			result.addFailure(ValidationFailure.validationFailure(this, "webDescription", "The maximum width for this field is 32000."));
		}
		// Superclass validation runs last, after this class's failures are already in result.
		super.validateForSave(result);
    }
}
