/*
 * Holds a stored record with start, end and until times, an all-day flag, recurrence frequency,
 * interval and count, a sequence number, an explanation, created and modified times, and a to-one
 * link to an UnavailableRuleRelation. When an object context is attached, each typed getter asks
 * the context to prepare the object before reading. Each setter also reports the old and new
 * values to the context after writing, so the context can load data on demand and track edits. The
 * key-coding methods map string keys onto those same accessors, and keys not handled here go to
 * the superclass. validateForSave adds a length check on explanation before the inherited checks.
 */
package ish.oncourse.cayenne.glue;

import ish.common.types.SessionRepetitionType;
import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.UnavailableRuleRelation;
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
 * Abstract, so only a concrete subclass is instantiated; the objectContext field, getObjectContext
 * and the superclass fallbacks used by the key-coding methods are all inherited.
 */
@SuppressWarnings("all")
public abstract class _UnavailableRule extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L;

    /**
     * These names are the same strings used in the accessors, the static key set and the
     * key-coding branches, so a rename has to be made in each of those places by hand.
     */
    public static final String ALL_DAY_PROPERTY = "allDay";
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String END_DATE_TIME_PROPERTY = "endDateTime";
    public static final String EXPLANATION_PROPERTY = "explanation";
    public static final String ID_PROPERTY = "id";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String RECURRENCE_FREQUENCY_PROPERTY = "recurrenceFrequency";
    public static final String RECURRENCE_INTERVAL_PROPERTY = "recurrenceInterval";
    public static final String REPETITION_COUNT_PROPERTY = "repetitionCount";
    public static final String SEQUENCE_PROPERTY = "sequence";
    public static final String START_DATE_TIME_PROPERTY = "startDateTime";
    public static final String UNTIL_DATE_TIME_PROPERTY = "untilDateTime";

    /**
     * Key of the to-one link, which is held in a ValueHolder rather than a plain field.
     */
    public static final String RULE_RELATION_PROPERTY = "ruleRelation";

    /**
     * Filled once in the static block below and returned by getEntityPropertyKeys.
     */
    public static final Set<String> _PropertyKeys;

    /**
     * Attribute state; while attached to a context it is read and written through the accessors so
     * that the context sees each access and change.
     */
    protected Boolean allDay;
    protected Date createdOn;
    protected Date endDateTime;
    protected String explanation;
    protected Long id;
    protected Date modifiedOn;
    /**
     * An enum value; setValueForKey has no equality shortcut for it, so every non-null write
     * reaches setRecurrenceFrequency.
     */
    protected SessionRepetitionType recurrenceFrequency;
    protected Integer recurrenceInterval;
    protected Integer repetitionCount;
    protected Integer sequence;
    protected Date startDateTime;
    protected Date untilDateTime;

    /**
     * Both relationship accessors call getValue or setValue on this holder without a null check,
     * so it must be set before either is used.
     */
    protected ValueHolder ruleRelation;

    static {
        // LinkedHashSet keeps insertion order, so iteration gives the attributes in declaration
        // order and then ruleRelation; the unmodifiable wrapper stops callers from changing the
        // shared set.
        Set<String> properties = new LinkedHashSet<String>();
        properties.add("allDay");
        properties.add("createdOn");
        properties.add("endDateTime");
        properties.add("explanation");
        properties.add("id");
        properties.add("modifiedOn");
        properties.add("recurrenceFrequency");
        properties.add("recurrenceInterval");
        properties.add("repetitionCount");
        properties.add("sequence");
        properties.add("startDateTime");
        properties.add("untilDateTime");
        properties.add("ruleRelation");
        _PropertyKeys = Collections.unmodifiableSet(properties);
    }

    /**
     * prepareForAccess runs before the field is read so that a hollow object is filled first;
     * false marks a plain attribute rather than a lazily faulted relationship. A detached object
     * returns the field as it is, and every attribute getter below follows this pattern.
     */
    public Boolean getAllDay() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "allDay", false);
        }
        return this.allDay;
    }

    /**
     * The object is prepared before oldValue is captured, so the old value passed on is the stored
     * one and not an unfilled field. propertyChanged then gives the context both values so the
     * edit is recorded. A detached object just takes the new value, and every attribute setter
     * below does the same.
     */
    public void setAllDay(Boolean allDay) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "allDay", false);
        }
        Object oldValue = this.allDay;
        this.allDay = allDay;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "allDay", oldValue, allDay);
        }
    }
    public Date getCreatedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "createdOn", false);
        }
        return this.createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "createdOn", false);
        }
        Object oldValue = this.createdOn;
        this.createdOn = createdOn;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "createdOn", oldValue, createdOn);
        }
    }
    public Date getEndDateTime() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "endDateTime", false);
        }
        return this.endDateTime;
    }

    public void setEndDateTime(Date endDateTime) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "endDateTime", false);
        }
        Object oldValue = this.endDateTime;
        this.endDateTime = endDateTime;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "endDateTime", oldValue, endDateTime);
        }
    }
    public String getExplanation() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "explanation", false);
        }
        return this.explanation;
    }

    public void setExplanation(String explanation) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "explanation", false);
        }
        Object oldValue = this.explanation;
        this.explanation = explanation;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "explanation", oldValue, explanation);
        }
    }
    public Long getId() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "id", false);
        }
        return this.id;
    }

    public void setId(Long id) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "id", false);
        }
        Object oldValue = this.id;
        this.id = id;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "id", oldValue, id);
        }
    }
    public Date getModifiedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "modifiedOn", false);
        }
        return this.modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "modifiedOn", false);
        }
        Object oldValue = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "modifiedOn", oldValue, modifiedOn);
        }
    }
    public SessionRepetitionType getRecurrenceFrequency() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "recurrenceFrequency", false);
        }
        return this.recurrenceFrequency;
    }

    public void setRecurrenceFrequency(SessionRepetitionType recurrenceFrequency) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "recurrenceFrequency", false);
        }
        Object oldValue = this.recurrenceFrequency;
        this.recurrenceFrequency = recurrenceFrequency;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "recurrenceFrequency", oldValue, recurrenceFrequency);
        }
    }
    public Integer getRecurrenceInterval() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "recurrenceInterval", false);
        }
        return this.recurrenceInterval;
    }

    public void setRecurrenceInterval(Integer recurrenceInterval) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "recurrenceInterval", false);
        }
        Object oldValue = this.recurrenceInterval;
        this.recurrenceInterval = recurrenceInterval;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "recurrenceInterval", oldValue, recurrenceInterval);
        }
    }
    public Integer getRepetitionCount() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "repetitionCount", false);
        }
        return this.repetitionCount;
    }

    public void setRepetitionCount(Integer repetitionCount) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "repetitionCount", false);
        }
        Object oldValue = this.repetitionCount;
        this.repetitionCount = repetitionCount;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "repetitionCount", oldValue, repetitionCount);
        }
    }
    public Integer getSequence() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "sequence", false);
        }
        return this.sequence;
    }

    public void setSequence(Integer sequence) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "sequence", false);
        }
        Object oldValue = this.sequence;
        this.sequence = sequence;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "sequence", oldValue, sequence);
        }
    }
    public Date getStartDateTime() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "startDateTime", false);
        }
        return this.startDateTime;
    }

    public void setStartDateTime(Date startDateTime) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "startDateTime", false);
        }
        Object oldValue = this.startDateTime;
        this.startDateTime = startDateTime;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "startDateTime", oldValue, startDateTime);
        }
    }
    public Date getUntilDateTime() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "untilDateTime", false);
        }
        return this.untilDateTime;
    }

    public void setUntilDateTime(Date untilDateTime) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "untilDateTime", false);
        }
        Object oldValue = this.untilDateTime;
        this.untilDateTime = untilDateTime;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "untilDateTime", oldValue, untilDateTime);
        }
    }

    /**
     * true marks a relationship, so the context may resolve the related object lazily; the cast
     * expects the holder to contain an UnavailableRuleRelation or null.
     */
    public UnavailableRuleRelation getRuleRelation() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "ruleRelation", true);
        }
        return (UnavailableRuleRelation) this.ruleRelation.getValue();
    }

    /**
     * Without a context, the holder is set directly and none of the checks below run.
     */
    public void setRuleRelation(UnavailableRuleRelation ruleRelation) {
        if (objectContext != null) {
            if (ruleRelation != null) {
                // A deleted target is rejected before anything is changed.
                if (ruleRelation.getPersistenceState() == PersistenceState.DELETED) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + ruleRelation);
                }
                // A NEW target owned by another context has not been committed, so this context
                // has nothing to load for it; a committed object from another context is accepted
                // and re-fetched below.
                if (!getObjectContext().equals(ruleRelation.getObjectContext()) && ruleRelation.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + ruleRelation);
                }

                // The argument is replaced by this context's own instance for the same ObjectId,
                // so the link never holds an object registered in a different context.
                ruleRelation = (UnavailableRuleRelation) getObjectContext().localObject(ruleRelation.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, "ruleRelation", true);
        }
        // Null clears the link.
        this.ruleRelation.setValue(ruleRelation);
    }

    /**
     * The shared unmodifiable set, which includes the relationship key.
     */
    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * A static lookup from each known key to the type its accessor uses: for example, "sequence"
     * gives Integer.class and "ruleRelation" gives UnavailableRuleRelation.class. Any other key,
     * null included, goes to PersistentObject.getDataTypeForKey.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if ("allDay".equals(key)) {
            return Boolean.class;
        }
        if ("createdOn".equals(key)) {
            return Date.class;
        }
        if ("endDateTime".equals(key)) {
            return Date.class;
        }
        if ("explanation".equals(key)) {
            return String.class;
        }
        if ("id".equals(key)) {
            return Long.class;
        }
        if ("modifiedOn".equals(key)) {
            return Date.class;
        }
        if ("recurrenceFrequency".equals(key)) {
            return SessionRepetitionType.class;
        }
        if ("recurrenceInterval".equals(key)) {
            return Integer.class;
        }
        if ("repetitionCount".equals(key)) {
            return Integer.class;
        }
        if ("sequence".equals(key)) {
            return Integer.class;
        }
        if ("startDateTime".equals(key)) {
            return Date.class;
        }
        if ("untilDateTime".equals(key)) {
            return Date.class;
        }
        if ("ruleRelation".equals(key)) {
            return UnavailableRuleRelation.class;
        }
        return PersistentObject.getDataTypeForKey(key);
    }

    /**
     * Skips writes that would not change the value, so the context never records a no-op change.
     * BigDecimal, Integer and Date are compared with compareTo, so 2.50 against 2.5 is treated as
     * equal, and so is a new Date with the same millisecond time. Strings are compared with
     * equals. Boolean, Long, enum and relationship values skip this comparison and always reach
     * their setter, as does any change between null and non-null.
     */
    public void setValueForKey(String key, Object value) {
        // A null key is ignored and not passed on.
        if (key == null) {
            return;
        }
        if ((value != null && getValueForKey(key) != null)) {
            if (value instanceof BigDecimal) {
                if (((BigDecimal) value).compareTo((BigDecimal) getValueForKey(key)) == 0) {
                    return;
                }
            } else if (value instanceof Integer) {
                if (((Integer) value).compareTo((Integer) getValueForKey(key)) == 0) {
                    return;
                }
            } else if (value instanceof String) {
                if (((String) value).equals((String) getValueForKey(key))) {
                    return;
                }
            } else if (value instanceof Date) {
                if (((Date) value).compareTo((Date) getValueForKey(key)) == 0) {
                    return;
                }
            }
        } else if (value == null && getValueForKey(key) == null) {
            // Old and new values are both null, so there is nothing to change.
            return;
        }
        // Known keys go to their typed setters, so context tracking and the relationship checks
        // apply; each cast expects the value to have the type getDataTypeForKey reports for that
        // key.
        if ("allDay".equals(key)) {
            setAllDay((Boolean) value);
            return;
        }
        if ("createdOn".equals(key)) {
            setCreatedOn((Date) value);
            return;
        }
        if ("endDateTime".equals(key)) {
            setEndDateTime((Date) value);
            return;
        }
        if ("explanation".equals(key)) {
            setExplanation((String) value);
            return;
        }
        if ("id".equals(key)) {
            setId((Long) value);
            return;
        }
        if ("modifiedOn".equals(key)) {
            setModifiedOn((Date) value);
            return;
        }
        if ("recurrenceFrequency".equals(key)) {
            setRecurrenceFrequency((SessionRepetitionType) value);
            return;
        }
        if ("recurrenceInterval".equals(key)) {
            setRecurrenceInterval((Integer) value);
            return;
        }
        if ("repetitionCount".equals(key)) {
            setRepetitionCount((Integer) value);
            return;
        }
        if ("sequence".equals(key)) {
            setSequence((Integer) value);
            return;
        }
        if ("startDateTime".equals(key)) {
            setStartDateTime((Date) value);
            return;
        }
        if ("untilDateTime".equals(key)) {
            setUntilDateTime((Date) value);
            return;
        }
        if ("ruleRelation".equals(key)) {
            setRuleRelation((UnavailableRuleRelation) value);
            return;
        }
        // Keys not defined here are handled by the superclass.
        super.setValueForKey(key, value);
    }

    /**
     * Each known key is read through its getter, so the context can fill the object first; other
     * keys, null included, go to the superclass.
     */
    public Object getValueForKey(String key) {
        if ("allDay".equals(key)) {
            return getAllDay();
        }
        if ("createdOn".equals(key)) {
            return getCreatedOn();
        }
        if ("endDateTime".equals(key)) {
            return getEndDateTime();
        }
        if ("explanation".equals(key)) {
            return getExplanation();
        }
        if ("id".equals(key)) {
            return getId();
        }
        if ("modifiedOn".equals(key)) {
            return getModifiedOn();
        }
        if ("recurrenceFrequency".equals(key)) {
            return getRecurrenceFrequency();
        }
        if ("recurrenceInterval".equals(key)) {
            return getRecurrenceInterval();
        }
        if ("repetitionCount".equals(key)) {
            return getRepetitionCount();
        }
        if ("sequence".equals(key)) {
            return getSequence();
        }
        if ("startDateTime".equals(key)) {
            return getStartDateTime();
        }
        if ("untilDateTime".equals(key)) {
            return getUntilDateTime();
        }
        if ("ruleRelation".equals(key)) {
            return getRuleRelation();
        }
        return super.getValueForKey(key);
    }

    /**
     * Treats the key's current value as a List and returns without change if any element equals
     * aValue, so the same item is never added twice; if the list is null or has no match, the call
     * passes to the superclass.
     */
    public void addValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }
        List<Object> list = (List<Object>) getValueForKey(aKey);
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                if (list.get(i).equals(aValue)) {
                    return;
                }
            }
        }
        super.addValueForKey(aKey, aValue);
    }

    /**
     * Only guards against a null key; the removal itself is done by the superclass.
     */
    public void removeValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }
        super.removeValueForKey(aKey, aValue);
    }

    /**
     * An explanation of 1025 or more characters adds a failure, while 1024 characters or null
     * passes. The superclass checks then run in either case, so their failures collect in the same
     * result.
     */
    public void validateForSave(ValidationResult result) {
        if ((getExplanation() != null && getExplanation().length() > 1024)) {
            result.addFailure(ValidationFailure.validationFailure(this, "explanation", "The maximum width for this field is 1024."));
        }
        super.validateForSave(result);
    }

}
