/*
 * Holds a stored record with created and modified times, an entityIdentifier string, a willowId
 * number and a to-one link back to an UnavailableRule. When a context is attached, each getter
 * prepares the object before reading, and each setter reports the old and new values to the
 * context after writing. String-keyed get, set, add and remove methods route known keys to those
 * accessors and send the rest to the superclass. validateForSave limits entityIdentifier to 256
 * characters before the inherited checks run.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.UnavailableRule;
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
 * Abstract, so a concrete subclass is what gets created; it works through the inherited
 * objectContext in the same way as _UnavailableRule.
 */
@SuppressWarnings("all")
public abstract class _UnavailableRuleRelation extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L;

    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String ENTITY_IDENTIFIER_PROPERTY = "entityIdentifier";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String WILLOW_ID_PROPERTY = "willowId";

    /**
     * Key of the to-one link back to UnavailableRule.
     */
    public static final String RULE_PROPERTY = "rule";

    public static final Set<String> _PropertyKeys;

    protected Date createdOn;
    protected String entityIdentifier;
    protected Date modifiedOn;
    protected Long willowId;

    /**
     * getRule and setRule use this holder without a null check, so it must be set before either is
     * called.
     */
    protected ValueHolder rule;

    static {
        // Insertion-ordered and then made unmodifiable: the attributes in declaration order, with
        // rule last.
        Set<String> properties = new LinkedHashSet<String>();
        properties.add("createdOn");
        properties.add("entityIdentifier");
        properties.add("modifiedOn");
        properties.add("willowId");
        properties.add("rule");
        _PropertyKeys = Collections.unmodifiableSet(properties);
    }

    /**
     * Calls prepareForAccess with false before reading, so a hollow object is filled first; the
     * other attribute getters below do the same.
     */
    public Date getCreatedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "createdOn", false);
        }
        return this.createdOn;
    }

    /**
     * Prepares the object, captures the old value, assigns, and then reports both values to the
     * context; a detached object skips both context calls. The other attribute setters below
     * follow this order.
     */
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
    public String getEntityIdentifier() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "entityIdentifier", false);
        }
        return this.entityIdentifier;
    }

    public void setEntityIdentifier(String entityIdentifier) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "entityIdentifier", false);
        }
        Object oldValue = this.entityIdentifier;
        this.entityIdentifier = entityIdentifier;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "entityIdentifier", oldValue, entityIdentifier);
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
    public Long getWillowId() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "willowId", false);
        }
        return this.willowId;
    }

    public void setWillowId(Long willowId) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "willowId", false);
        }
        Object oldValue = this.willowId;
        this.willowId = willowId;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "willowId", oldValue, willowId);
        }
    }

    /**
     * true marks a relationship, so the context may resolve the related rule lazily.
     */
    public UnavailableRule getRule() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "rule", true);
        }
        return (UnavailableRule) this.rule.getValue();
    }

    /**
     * A deleted rule, or a NEW rule owned by another context, throws IllegalArgumentException. An
     * accepted rule is replaced by this context's instance for its ObjectId, and a null rule or a
     * missing context skips these checks.
     */
    public void setRule(UnavailableRule rule) {
        if (objectContext != null) {
            if (rule != null) {
                if (rule.getPersistenceState() == PersistenceState.DELETED) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + rule);
                }
                if (!getObjectContext().equals(rule.getObjectContext()) && rule.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + rule);
                }

                rule = (UnavailableRule) getObjectContext().localObject(rule.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, "rule", true);
        }
        this.rule.setValue(rule);
    }

    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * For example, "willowId" gives Long.class and "entityIdentifier" gives String.class; unknown
     * keys fall back to PersistentObject.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if ("createdOn".equals(key)) {
            return Date.class;
        }
        if ("entityIdentifier".equals(key)) {
            return String.class;
        }
        if ("modifiedOn".equals(key)) {
            return Date.class;
        }
        if ("willowId".equals(key)) {
            return Long.class;
        }
        if ("rule".equals(key)) {
            return UnavailableRule.class;
        }
        return PersistentObject.getDataTypeForKey(key);
    }

    /**
     * entityIdentifier is compared with String.equals and the dates with compareTo, so equal
     * writes are dropped. A non-null willowId, which is a Long, and a non-null rule always reach
     * their setters; null over null is skipped for every key.
     */
    public void setValueForKey(String key, Object value) {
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
            return;
        }
        if ("createdOn".equals(key)) {
            setCreatedOn((Date) value);
            return;
        }
        if ("entityIdentifier".equals(key)) {
            setEntityIdentifier((String) value);
            return;
        }
        if ("modifiedOn".equals(key)) {
            setModifiedOn((Date) value);
            return;
        }
        if ("willowId".equals(key)) {
            setWillowId((Long) value);
            return;
        }
        if ("rule".equals(key)) {
            setRule((UnavailableRule) value);
            return;
        }
        super.setValueForKey(key, value);
    }

    /**
     * Each known key is read through its getter; other keys go to the superclass.
     */
    public Object getValueForKey(String key) {
        if ("createdOn".equals(key)) {
            return getCreatedOn();
        }
        if ("entityIdentifier".equals(key)) {
            return getEntityIdentifier();
        }
        if ("modifiedOn".equals(key)) {
            return getModifiedOn();
        }
        if ("willowId".equals(key)) {
            return getWillowId();
        }
        if ("rule".equals(key)) {
            return getRule();
        }
        return super.getValueForKey(key);
    }

    /**
     * Returns early if the key's current List already holds an element equal to aValue; otherwise
     * the superclass adds it.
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
     * A null key is ignored; the removal itself is done by the superclass.
     */
    public void removeValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }
        super.removeValueForKey(aKey, aValue);
    }

    /**
     * An entityIdentifier of 257 or more characters adds a failure, while 256 characters or null
     * passes; the superclass checks run afterwards either way.
     */
    public void validateForSave(ValidationResult result) {
        if ((getEntityIdentifier() != null && getEntityIdentifier().length() > 256)) {
            result.addFailure(ValidationFailure.validationFailure(this, "entityIdentifier", "The maximum width for this field is 256."));
        }
        super.validateForSave(result);
    }

}
