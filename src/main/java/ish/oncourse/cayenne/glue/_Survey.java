/*
 * Defines the persistent fields of a survey record: a comment, three integer scores, creation and
 * modification dates, two numeric ids, a short unique code and a link to one Enrolment. Each typed
 * getter and setter first asks the attached object context to prepare the property, and each
 * setter then reports the old and new value back to it; a detached object (null context) just
 * reads or writes the field. The key-based methods map string keys onto those same accessors and
 * pass unknown keys to the superclass, so generic code can read, write and type-check properties
 * by name. validateForSave checks text widths before the superclass validation runs.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Enrolment;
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

public abstract class _Survey extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    /**
     * These names must stay in step with the string literals in getDataTypeForKey, setValueForKey
     * and getValueForKey, which compare against literals rather than these constants, so renaming
     * one here alone would break key lookup.
     */
    public static final String COMMENT_PROPERTY = "comment";
    public static final String COURSE_SCORE_PROPERTY = "courseScore";
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String ID_PROPERTY = "id";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String TUTOR_SCORE_PROPERTY = "tutorScore";
    public static final String UNIQUE_CODE_PROPERTY = "uniqueCode";
    public static final String VENUE_SCORE_PROPERTY = "venueScore";
    public static final String WILLOW_ID_PROPERTY = "willowId";

    public static final String ENROLMENT_PROPERTY = "enrolment";

    public static final Set<String> _PropertyKeys;
    static {
        // A LinkedHashSet keeps the keys in declaration order, and the set is wrapped as
        // unmodifiable so callers of getEntityPropertyKeys cannot change the shared static set.
        Set<String> propertyKeys = new LinkedHashSet<String>();
        propertyKeys.add(COMMENT_PROPERTY);
        propertyKeys.add(COURSE_SCORE_PROPERTY);
        propertyKeys.add(CREATED_ON_PROPERTY);
        propertyKeys.add(ID_PROPERTY);
        propertyKeys.add(MODIFIED_ON_PROPERTY);
        propertyKeys.add(TUTOR_SCORE_PROPERTY);
        propertyKeys.add(UNIQUE_CODE_PROPERTY);
        propertyKeys.add(VENUE_SCORE_PROPERTY);
        propertyKeys.add(WILLOW_ID_PROPERTY);
        propertyKeys.add(ENROLMENT_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }

    protected String comment;
    protected Integer courseScore;
    protected Date createdOn;
    protected Long id;
    protected Date modifiedOn;
    protected Integer tutorScore;
    protected String uniqueCode;
    protected Integer venueScore;
    protected Long willowId;

    /**
     * The to-one link is kept in a ValueHolder that getEnrolment unwraps with getValue and
     * setEnrolment fills with setValue; both accessors need this holder to be non-null.
     */
    protected ValueHolder enrolment;

    /**
     * Scalar getters pass false as the last argument of prepareForAccess, while the enrolment
     * accessors pass true.
     */
    public String getComment() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, COMMENT_PROPERTY, false);
        }
        return this.comment;
    }

    /**
     * prepareForAccess runs before the old value is captured so that oldValue is the prepared
     * field value, and propertyChanged runs after assignment so the context receives both the old
     * and the new value.
     */
    public void setComment(String comment) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, COMMENT_PROPERTY, false);
        }
        Object oldValue = this.comment;
        this.comment = comment;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, COMMENT_PROPERTY, oldValue, comment);
        }
    }

    public Integer getCourseScore() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, COURSE_SCORE_PROPERTY, false);
        }
        return this.courseScore;
    }

    public void setCourseScore(Integer courseScore) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, COURSE_SCORE_PROPERTY, false);
        }
        Object oldValue = this.courseScore;
        this.courseScore = courseScore;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, COURSE_SCORE_PROPERTY, oldValue, courseScore);
        }
    }

    public Date getCreatedOn() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return this.createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        Object oldValue = this.createdOn;
        this.createdOn = createdOn;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, createdOn);
        }
    }

    public Long getId() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        return this.id;
    }

    public void setId(Long id) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        Object oldValue = this.id;
        this.id = id;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, ID_PROPERTY, oldValue, id);
        }
    }

    public Date getModifiedOn() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        return this.modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        Object oldValue = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, modifiedOn);
        }
    }

    public Integer getTutorScore() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, TUTOR_SCORE_PROPERTY, false);
        }
        return this.tutorScore;
    }

    public void setTutorScore(Integer tutorScore) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, TUTOR_SCORE_PROPERTY, false);
        }
        Object oldValue = this.tutorScore;
        this.tutorScore = tutorScore;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, TUTOR_SCORE_PROPERTY, oldValue, tutorScore);
        }
    }

    public String getUniqueCode() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, UNIQUE_CODE_PROPERTY, false);
        }
        return this.uniqueCode;
    }

    public void setUniqueCode(String uniqueCode) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, UNIQUE_CODE_PROPERTY, false);
        }
        Object oldValue = this.uniqueCode;
        this.uniqueCode = uniqueCode;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, UNIQUE_CODE_PROPERTY, oldValue, uniqueCode);
        }
    }

    public Integer getVenueScore() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, VENUE_SCORE_PROPERTY, false);
        }
        return this.venueScore;
    }

    public void setVenueScore(Integer venueScore) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, VENUE_SCORE_PROPERTY, false);
        }
        Object oldValue = this.venueScore;
        this.venueScore = venueScore;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, VENUE_SCORE_PROPERTY, oldValue, venueScore);
        }
    }

    public Long getWillowId() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        return this.willowId;
    }

    public void setWillowId(Long willowId) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        Object oldValue = this.willowId;
        this.willowId = willowId;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldValue, willowId);
        }
    }

    /**
     * The context is prepared for the relationship with true as the last argument before the
     * holder is read, then the holder's value is cast to Enrolment.
     */
    public Enrolment getEnrolment() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, ENROLMENT_PROPERTY, true);
        }
        return (Enrolment)this.enrolment.getValue();
    }

    /**
     * Validates and rebinds the target only when this object has a context; when it has none, the
     * passed enrolment is stored in the holder unchanged. A null enrolment skips every check and
     * clears the link.
     */
    public void setEnrolment(Enrolment enrolment) {
        if (this.objectContext != null) {
            if (enrolment != null) {
				// A target already marked DELETED cannot be linked to and raises
				// IllegalArgumentException before anything is stored.
				if (enrolment.getPersistenceState() == PersistenceState.DELETED) {
    						throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + enrolment);
    					} else if (!getObjectContext().equals(enrolment.getObjectContext()) && enrolment.getPersistenceState() == PersistenceState.NEW) {
    						throw new IllegalArgumentException(
    								"Cannot setup a relationship between two new objects in different contexts: " + this + " and "
    										+ enrolment);
    					}
    				// localObject swaps the argument for the instance with the same ObjectId in
    				// this object's own context, so the holder never refers to an object from a
    				// different context.
    				enrolment = (Enrolment)getObjectContext().localObject(enrolment.getObjectId(), null);
			}
			this.objectContext.prepareForAccess(this, ENROLMENT_PROPERTY, true);
        }
        this.enrolment.setValue(enrolment);
    }

    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Returns the Java type for a key, such as Integer.class for "venueScore", and defers any
     * unmatched key to PersistentObject's static lookup.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if ("comment".equals(key)) {
            return String.class;
        } else if ("courseScore".equals(key)) {
            return Integer.class;
        } else if ("createdOn".equals(key)) {
            return Date.class;
        } else if ("id".equals(key)) {
            return Long.class;
        } else if ("modifiedOn".equals(key)) {
            return Date.class;
        } else if ("tutorScore".equals(key)) {
            return Integer.class;
        } else if ("uniqueCode".equals(key)) {
            return String.class;
        } else if ("venueScore".equals(key)) {
            return Integer.class;
        } else if ("willowId".equals(key)) {
            return Long.class;
        } else if ("enrolment".equals(key)) {
            return Enrolment.class;
        }
        return PersistentObject.getDataTypeForKey(key);
    }

    /**
     * Stores a value by key through the matching typed setter, returning early when the value
     * would not change so the context gets no propertyChanged call; a null key is ignored.
     */
    public void setValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
        // Equality checks cover BigDecimal, Integer, String and Date values. For example, with
        // courseScore already 4, setting Integer 4 returns here and setCourseScore is never
        // called; Long and Enrolment values skip these checks and always reach their setter.
        if (value != null && getValueForKey(key) != null) {
            if (value instanceof BigDecimal) {
                if (((BigDecimal)value).compareTo((BigDecimal)getValueForKey(key)) == 0) {
                    return;
                }
            } else if (value instanceof java.lang.Integer) {
                if (((Integer)value).compareTo((Integer)getValueForKey(key)) == 0) {
                    return;
                }
            } else if (value instanceof java.lang.String) {
                if (((String)value).equals(getValueForKey(key))) {
                    return;
                }
            } else if (value instanceof java.util.Date) {
                if (((Date)value).compareTo((Date)getValueForKey(key)) == 0) {
                    return;
                }
            }
        } else if (value == null && getValueForKey(key) == null) {
            return;
        }

        // Each cast matches the type given by getDataTypeForKey, so a value of another type for a
        // known key fails with ClassCastException; unmatched keys go to the superclass.
        if ("comment".equals(key)) {
            setComment((String)value);
        } else if ("courseScore".equals(key)) {
            setCourseScore((Integer)value);
        } else if ("createdOn".equals(key)) {
            setCreatedOn((Date)value);
        } else if ("id".equals(key)) {
            setId((Long)value);
        } else if ("modifiedOn".equals(key)) {
            setModifiedOn((Date)value);
        } else if ("tutorScore".equals(key)) {
            setTutorScore((Integer)value);
        } else if ("uniqueCode".equals(key)) {
            setUniqueCode((String)value);
        } else if ("venueScore".equals(key)) {
            setVenueScore((Integer)value);
        } else if ("willowId".equals(key)) {
            setWillowId((Long)value);
        } else if ("enrolment".equals(key)) {
            setEnrolment((Enrolment)value);
        } else {
            super.setValueForKey(key, value);
        }
    }

    /**
     * Reads go through the typed getters, so key-based access also prepares the property in the
     * context; unmatched keys are answered by the superclass.
     */
    public Object getValueForKey(String key) {
        if ("comment".equals(key)) {
            return getComment();
        } else if ("courseScore".equals(key)) {
            return getCourseScore();
        } else if ("createdOn".equals(key)) {
            return getCreatedOn();
        } else if ("id".equals(key)) {
            return getId();
        } else if ("modifiedOn".equals(key)) {
            return getModifiedOn();
        } else if ("tutorScore".equals(key)) {
            return getTutorScore();
        } else if ("uniqueCode".equals(key)) {
            return getUniqueCode();
        } else if ("venueScore".equals(key)) {
            return getVenueScore();
        } else if ("willowId".equals(key)) {
            return getWillowId();
        } else if ("enrolment".equals(key)) {
            return getEnrolment();
        }
        return super.getValueForKey(key);
    }

    /**
     * Adds a value to a list-valued key only if no element of the current list equals it, so
     * repeated adds of the same value leave one copy.
     */
    public void addValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }
        // The current value is read back and cast to a List; a null list skips the duplicate scan
        // and the add goes straight to the superclass.
        List<Object> list = (java.util.List)getValueForKey(aKey);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equals(aValue)) {
                    return;
                }
            }
        }
        // Only reached when no equal element was found.
        super.addValueForKey(aKey, aValue);
    }

    /**
     * A null key is ignored here; every other key is handed unchanged to the superclass.
     */
    public void removeValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }
        super.removeValueForKey(aKey, aValue);
    }

    /**
     * Adds one failure per field that is too long, then lets the superclass add its own checks to
     * the same result; failures are collected, not thrown.
     */
    public void validateForSave(ValidationResult result) {
        // A null comment passes; a 501-character comment adds one failure for COMMENT_PROPERTY,
        // and 500 characters pass.
        if (getComment() != null) {
            if (getComment().length() > 500) {
               result.addFailure(ValidationFailure.validationFailure(this, COMMENT_PROPERTY, "The maximum width for this field is 500."));
            }
        }

        if (getUniqueCode() != null) {
            // A unique code of 9 characters fails this check, while 8 or fewer, or null, pass.
            if (getUniqueCode().length() > 8) {
               result.addFailure(ValidationFailure.validationFailure(this, UNIQUE_CODE_PROPERTY, "The maximum width for this field is 8."));
            }
        }

        super.validateForSave(result);
    }

}
