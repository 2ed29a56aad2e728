/*
 * Stores one relation between two records as plain values: each end has a Long angel id and an
 * EntityRelationType identifier, alongside createdOn, id, modifiedOn and willowId. No field here
 * links to another persistent object, so there are no ValueHolders. When a context is attached,
 * each setter calls prepareForAccess and then reports the old and new values through
 * propertyChanged. By-name get and set dispatch over the eight declared keys and pass any other
 * key to PersistentObject, and addValueForKey filters out duplicates before delegating.
 */
package ish.oncourse.cayenne.glue;

import ish.common.types.EntityRelationType;
import ish.foundation.KeyCoding;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;

public abstract class _EntityRelation extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L;

    // Property keys
    /** Property <code> created on</code>. */
    public static final String CREATED_ON_PROPERTY = "createdOn";
    /** Property <code> from entity angel id</code>. */
    public static final String FROM_ENTITY_ANGEL_ID_PROPERTY = "fromEntityAngelId";
    /** Property <code> from entity identifier</code>. */
    public static final String FROM_ENTITY_IDENTIFIER_PROPERTY = "fromEntityIdentifier";
    /** Property <code> id</code>. */
    public static final String ID_PROPERTY = "id";
    /** Property <code> modified on</code>. */
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    /** Property <code> to entity angel id</code>. */
    public static final String TO_ENTITY_ANGEL_ID_PROPERTY = "toEntityAngelId";
    /** Property <code> to entity identifier</code>. */
    public static final String TO_ENTITY_IDENTIFIER_PROPERTY = "toEntityIdentifier";
    /** Property <code> willow id</code>. */
    public static final String WILLOW_ID_PROPERTY = "willowId";

    /**
     * The eight declared keys in declaration order, wrapped unmodifiable; getEntityPropertyKeys
     * returns this same set.
     */
    public static final Set<String> _PropertyKeys;

    static {
        Set<String> propertyKeys = new LinkedHashSet<String>();
        propertyKeys.add( CREATED_ON_PROPERTY );
        propertyKeys.add( FROM_ENTITY_ANGEL_ID_PROPERTY );
        propertyKeys.add( FROM_ENTITY_IDENTIFIER_PROPERTY );
        propertyKeys.add( ID_PROPERTY );
        propertyKeys.add( MODIFIED_ON_PROPERTY );
        propertyKeys.add( TO_ENTITY_ANGEL_ID_PROPERTY );
        propertyKeys.add( TO_ENTITY_IDENTIFIER_PROPERTY );
        propertyKeys.add( WILLOW_ID_PROPERTY );

        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }
        /**
         * Each end of the relation is a pair, fromEntityAngelId with fromEntityIdentifier and
         * toEntityAngelId with toEntityIdentifier. The setters do not tie the two halves of a pair
         * together, so either half can change alone.
         */
        protected Date createdOn;
        protected Long fromEntityAngelId;
        protected EntityRelationType fromEntityIdentifier;
        protected Long id;
        protected Date modifiedOn;
        protected Long toEntityAngelId;
        protected EntityRelationType toEntityIdentifier;
        protected Long willowId;

    /**
     * Passing false marks a plain attribute read with no lazy faulting; with no context the field
     * is returned directly.
     */
    public Date getCreatedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return this.createdOn;
    }

    /**
     * The context is prepared before the old value is captured, so propertyChanged receives the
     * loaded value and the new one; with no context the field is only assigned.
     */
    public void setCreatedOn(Date createdOn) {
        if (this.objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        Object oldValue = this.createdOn;
        this.createdOn = createdOn;

        if (this.objectContext != null) {
            objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, createdOn);
        }
    }

    public Long getFromEntityAngelId() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, FROM_ENTITY_ANGEL_ID_PROPERTY, false);
        }
        return this.fromEntityAngelId;
    }

    public void setFromEntityAngelId(Long fromEntityAngelId) {
        if (this.objectContext != null) {
            objectContext.prepareForAccess(this, FROM_ENTITY_ANGEL_ID_PROPERTY, false);
        }
        Object oldValue = this.fromEntityAngelId;
        this.fromEntityAngelId = fromEntityAngelId;

        if (this.objectContext != null) {
            objectContext.propertyChanged(this, FROM_ENTITY_ANGEL_ID_PROPERTY, oldValue, fromEntityAngelId);
        }
    }

    /**
     * Read like the Long and Date attributes: prepareForAccess without lazy faulting, then the
     * field itself.
     */
    public EntityRelationType getFromEntityIdentifier() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, FROM_ENTITY_IDENTIFIER_PROPERTY, false);
        }
        return this.fromEntityIdentifier;
    }

    /**
     * The old and new identifiers both go to propertyChanged, so changing only the type of the
     * from end is recorded even when fromEntityAngelId stays the same.
     */
    public void setFromEntityIdentifier(EntityRelationType fromEntityIdentifier) {
        if (this.objectContext != null) {
            objectContext.prepareForAccess(this, FROM_ENTITY_IDENTIFIER_PROPERTY, false);
        }
        Object oldValue = this.fromEntityIdentifier;
        this.fromEntityIdentifier = fromEntityIdentifier;

        if (this.objectContext != null) {
            objectContext.propertyChanged(this, FROM_ENTITY_IDENTIFIER_PROPERTY, oldValue, fromEntityIdentifier);
        }
    }

    public Long getId() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        return this.id;
    }

    public void setId(Long id) {
        if (this.objectContext != null) {
            objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        Object oldValue = this.id;
        this.id = id;

        if (this.objectContext != null) {
            objectContext.propertyChanged(this, ID_PROPERTY, oldValue, id);
        }
    }

    public Date getModifiedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        return this.modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
        if (this.objectContext != null) {
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        Object oldValue = this.modifiedOn;
        this.modifiedOn = modifiedOn;

        if (this.objectContext != null) {
            objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, modifiedOn);
        }
    }

    public Long getToEntityAngelId() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, TO_ENTITY_ANGEL_ID_PROPERTY, false);
        }
        return this.toEntityAngelId;
    }

    /**
     * Follows the same prepare, capture, assign, report order as setFromEntityAngelId.
     */
    public void setToEntityAngelId(Long toEntityAngelId) {
        if (this.objectContext != null) {
            objectContext.prepareForAccess(this, TO_ENTITY_ANGEL_ID_PROPERTY, false);
        }
        Object oldValue = this.toEntityAngelId;
        this.toEntityAngelId = toEntityAngelId;

        if (this.objectContext != null) {
            objectContext.propertyChanged(this, TO_ENTITY_ANGEL_ID_PROPERTY, oldValue, toEntityAngelId);
        }
    }

    public EntityRelationType getToEntityIdentifier() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, TO_ENTITY_IDENTIFIER_PROPERTY, false);
        }
        return this.toEntityIdentifier;
    }

    /**
     * The to end's identifier is reported separately from toEntityAngelId, so each half of the
     * pair shows up as its own change.
     */
    public void setToEntityIdentifier(EntityRelationType toEntityIdentifier) {
        if (this.objectContext != null) {
            objectContext.prepareForAccess(this, TO_ENTITY_IDENTIFIER_PROPERTY, false);
        }
        Object oldValue = this.toEntityIdentifier;
        this.toEntityIdentifier = toEntityIdentifier;

        if (this.objectContext != null) {
            objectContext.propertyChanged(this, TO_ENTITY_IDENTIFIER_PROPERTY, oldValue, toEntityIdentifier);
        }
    }

    public Long getWillowId() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        return this.willowId;
    }

    /**
     * Same order of steps as the other setters; without a context no change is reported.
     */
    public void setWillowId(Long willowId) {
        if (this.objectContext != null) {
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        Object oldValue = this.willowId;
        this.willowId = willowId;

        if (this.objectContext != null) {
            objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldValue, willowId);
        }
    }

    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Returns Long for the four id keys, EntityRelationType for both identifier keys and Date for
     * the two timestamps; any other key, including null, goes to
     * PersistentObject.getDataTypeForKey.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if (CREATED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if (FROM_ENTITY_ANGEL_ID_PROPERTY.equals(key)) {
            return Long.class;
        }
        if (FROM_ENTITY_IDENTIFIER_PROPERTY.equals(key)) {
            return EntityRelationType.class;
        }
        if (ID_PROPERTY.equals(key)) {
            return Long.class;
        }
        if (MODIFIED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if (TO_ENTITY_ANGEL_ID_PROPERTY.equals(key)) {
            return Long.class;
        }
        if (TO_ENTITY_IDENTIFIER_PROPERTY.equals(key)) {
            return EntityRelationType.class;
        }
        if (WILLOW_ID_PROPERTY.equals(key)) {
            return Long.class;
        }
        return PersistentObject.getDataTypeForKey(key);
    }

    /**
     * Sets the value for the key, skipping the update when it is unchanged.
     */
    @Override
    public void setValueForKey(String key, Object value) {
        if(key == null) {
            return;
        }
        // Among the keys declared here, only the two Date keys can be skipped as unchanged,
        // through compareTo. Long and EntityRelationType values fall through the type checks, so
        // setting fromEntityAngelId from 5 to 5 still calls the setter and propertyChanged. When
        // the new and current values are both null, the method returns early.
        if(value != null && getValueForKey(key) != null) {
            if (value instanceof BigDecimal) {
                if (((BigDecimal)value).compareTo((BigDecimal)getValueForKey(key)) == 0) {
                    return;
                }
            } else if(value instanceof Integer) {
                if(((Integer)value).compareTo((Integer)getValueForKey(key)) == 0) {
                    return;
                }
            } else if(value instanceof String) {
                if(((String)value).equals(getValueForKey(key))) {
                    return;
                }
            } else if(value instanceof Date) {
                if(((Date)value).compareTo((Date)getValueForKey(key)) == 0) {
                    return;
                }
            }
        } else if(value == null && getValueForKey(key) == null) {
            return;
        }
        // Each declared key is cast to its field type and routed to its setter, so the context
        // bookkeeping in the setters still applies.
        if (CREATED_ON_PROPERTY.equals(key)) {
            setCreatedOn((Date)value);
            return;
        }
        if (FROM_ENTITY_ANGEL_ID_PROPERTY.equals(key)) {
            setFromEntityAngelId((Long)value);
            return;
        }
        if (FROM_ENTITY_IDENTIFIER_PROPERTY.equals(key)) {
            setFromEntityIdentifier((EntityRelationType)value);
            return;
        }
        if (ID_PROPERTY.equals(key)) {
            setId((Long)value);
            return;
        }
        if (MODIFIED_ON_PROPERTY.equals(key)) {
            setModifiedOn((Date)value);
            return;
        }
        if (TO_ENTITY_ANGEL_ID_PROPERTY.equals(key)) {
            setToEntityAngelId((Long)value);
            return;
        }
        if (TO_ENTITY_IDENTIFIER_PROPERTY.equals(key)) {
            setToEntityIdentifier((EntityRelationType)value);
            return;
        }
        if (WILLOW_ID_PROPERTY.equals(key)) {
            setWillowId((Long)value);
            return;
        }
        // Keys not declared in this class are handled by PersistentObject.
        super.setValueForKey(key, value);
    }

    /**
     * Calls the getter for the key.
     */
    @Override
    public Object getValueForKey(String key) {
        // Reads go through the getters, so access by key also goes through prepareForAccess;
        // unknown keys go to the superclass.
        if (CREATED_ON_PROPERTY.equals(key)) {
           return getCreatedOn();
        }
        if (FROM_ENTITY_ANGEL_ID_PROPERTY.equals(key)) {
           return getFromEntityAngelId();
        }
        if (FROM_ENTITY_IDENTIFIER_PROPERTY.equals(key)) {
           return getFromEntityIdentifier();
        }
        if (ID_PROPERTY.equals(key)) {
           return getId();
        }
        if (MODIFIED_ON_PROPERTY.equals(key)) {
           return getModifiedOn();
        }
        if (TO_ENTITY_ANGEL_ID_PROPERTY.equals(key)) {
           return getToEntityAngelId();
        }
        if (TO_ENTITY_IDENTIFIER_PROPERTY.equals(key)) {
           return getToEntityIdentifier();
        }
        if (WILLOW_ID_PROPERTY.equals(key)) {
           return getWillowId();
        }
        return super.getValueForKey(key);
    }

    /*
     * Prevent duplicate values in this and future subclasses from being added.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void addValueForKey(String aKey, Object aValue) {
        // Ignore null keys
        if (aKey == null) {
            return;
        }
        // aKey must name a property whose value is a List or null, since all eight keys declared
        // here hold single values. Each element is compared with equals, and the method returns
        // unchanged on the first match.
        List<Object> list = (List<Object>)getValueForKey(aKey);
        // Stop if target already exists
        if (list != null) {
            for (int i=0; i < list.size(); i++) {
                if (list.get(i).equals(aValue)) {
                    return;
                }
            }
        }
        // Add value to array/list
        super.addValueForKey(aKey, aValue);
    }

    /*
     * Ignores null keys.
     */
    @Override
    public void removeValueForKey(String aKey, Object aValue) {
        // Ignore null keys
        if (aKey == null) {
            // A null key returns before the superclass is reached.
            return;
        }
        // Remove value from array/list
        super.removeValueForKey(aKey, aValue);
    }

    @Override
    public void validateForSave(final ValidationResult result) {
        // Adds no checks of its own beyond those PersistentObject applies.
        super.validateForSave(result);
    }
}
