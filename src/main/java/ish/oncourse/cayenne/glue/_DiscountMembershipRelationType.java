/*
 * Holds the persistent fields of a record that links a DiscountMembership to a
 * ContactRelationType, along with its createdOn, id, modifiedOn and willowId values. Every getter
 * and setter first calls prepareForAccess on the object context when one is attached. The scalar
 * setters then report the old and new values through propertyChanged, while the two links live in
 * ValueHolder fields. setValueForKey and getValueForKey map string keys onto those accessors, so
 * generic code can read and write each declared property by name, and keys not declared here fall
 * through to PersistentObject. The static key set and getDataTypeForKey describe the same
 * properties without needing an instance.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.ContactRelationType;
import ish.oncourse.cayenne.DiscountMembership;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _DiscountMembershipRelationType extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L;

    // Property keys
    /** Property <code> created on</code>. */
    public static final String CREATED_ON_PROPERTY = "createdOn";
    /** Property <code> id</code>. */
    public static final String ID_PROPERTY = "id";
    /** Property <code> modified on</code>. */
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    /** Property <code> willow id</code>. */
    public static final String WILLOW_ID_PROPERTY = "willowId";
    /** Property <code> contact relation type</code>. */
    public static final String CONTACT_RELATION_TYPE_PROPERTY = "contactRelationType";
    /** Property <code> discount membership</code>. */
    public static final String DISCOUNT_MEMBERSHIP_PROPERTY = "discountMembership";

    /**
     * Every key declared above, kept in declaration order because a LinkedHashSet backs it, and
     * wrapped so callers cannot add or remove keys; getEntityPropertyKeys hands out this same set.
     */
    public static final Set<String> _PropertyKeys;

    static {
        Set<String> propertyKeys = new LinkedHashSet<String>();
        propertyKeys.add( CREATED_ON_PROPERTY );
        propertyKeys.add( ID_PROPERTY );
        propertyKeys.add( MODIFIED_ON_PROPERTY );
        propertyKeys.add( WILLOW_ID_PROPERTY );
        propertyKeys.add( CONTACT_RELATION_TYPE_PROPERTY );
        propertyKeys.add( DISCOUNT_MEMBERSHIP_PROPERTY );

        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }
        /**
         * Scalar column values; read and write them through the accessors below so that an
         * attached context sees each access and change.
         */
        protected Date createdOn;
        protected Long id;
        protected Date modifiedOn;
        protected Long willowId;
        /**
         * The to-one links are held in ValueHolder objects rather than as direct references, so
         * the getters read through getValue and the setters write through setValue; both holders
         * must be set before any of those accessors runs.
         */
        protected ValueHolder contactRelationType;
        protected ValueHolder discountMembership;

    /**
     * Passing false to prepareForAccess marks a plain attribute read with no lazy faulting; with
     * no context the field is returned as it stands.
     */
    public Date getCreatedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return this.createdOn;
    }

    /**
     * The context is prepared before the old value is captured, so oldValue is the value loaded
     * for this object; propertyChanged then receives the old and new values so the context can
     * record the edit. With no context the field is only assigned.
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

    public Long getWillowId() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        return this.willowId;
    }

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

    /**
     * Passing true lets prepareForAccess treat this as a relationship and fault the link in lazily
     * before the holder's value is cast and returned.
     */
    public ContactRelationType getContactRelationType() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CONTACT_RELATION_TYPE_PROPERTY, true);
        }
        return (ContactRelationType)this.contactRelationType.getValue();
    }

    public void setContactRelationType(ContactRelationType contactRelationType) {
        // The target must be usable from this object's context; it is replaced
        // by its local copy in that context before being linked.
        if (objectContext != null) {
            // A null argument skips both checks and the lookup, so setting null clears the link.
            if (contactRelationType != null) {
                // persistence state 6 is deleted, 2 is new
                if (contactRelationType.getPersistenceState() == 6) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + contactRelationType);
                } else if (!getObjectContext().equals(contactRelationType.getObjectContext())
				     && contactRelationType.getPersistenceState() == 2) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + contactRelationType);
				}
				// Once both checks pass, the argument is swapped for the instance this context
				// returns for the same ObjectId, so the holder stores this context's copy;
				// prepareForAccess runs only after that swap.
				contactRelationType = (ContactRelationType)getObjectContext().localObject(contactRelationType.getObjectId(), null);
            }
			objectContext.prepareForAccess(this, CONTACT_RELATION_TYPE_PROPERTY, true);
        }
        // Reached with or without a context; with none, the argument is stored exactly as passed,
        // with no checks.
        this.contactRelationType.setValue(contactRelationType);
    }

    /**
     * Same lazy relationship read as getContactRelationType, applied to the membership side of the
     * link.
     */
    public DiscountMembership getDiscountMembership() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, DISCOUNT_MEMBERSHIP_PROPERTY, true);
        }
        return (DiscountMembership)this.discountMembership.getValue();
    }

    public void setDiscountMembership(DiscountMembership discountMembership) {
        // The target must be usable from this object's context; it is replaced
        // by its local copy in that context before being linked.
        if (objectContext != null) {
            if (discountMembership != null) {
                // persistence state 6 is deleted, 2 is new
                if (discountMembership.getPersistenceState() == 6) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + discountMembership);
                } else if (!getObjectContext().equals(discountMembership.getObjectContext())
				     && discountMembership.getPersistenceState() == 2) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + discountMembership);
				}
				// Example: a DiscountMembership that was fetched in another context and is neither
				// deleted nor new passes both checks and is replaced here by its copy in this
				// object's context.
				discountMembership = (DiscountMembership)getObjectContext().localObject(discountMembership.getObjectId(), null);
            }
			objectContext.prepareForAccess(this, DISCOUNT_MEMBERSHIP_PROPERTY, true);
        }
        this.discountMembership.setValue(discountMembership);
    }

    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Static lookup that returns the Java type of each key declared here; every other key,
     * including null, is deferred to PersistentObject.getDataTypeForKey.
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
        if (WILLOW_ID_PROPERTY.equals(key)) {
            return Long.class;
        }
        if (CONTACT_RELATION_TYPE_PROPERTY.equals(key)) {
            return ContactRelationType.class;
        }
        if (DISCOUNT_MEMBERSHIP_PROPERTY.equals(key)) {
            return DiscountMembership.class;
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
        // The current value is compared first, and the write is skipped when it matches.
        // BigDecimal and Date use compareTo, so 1.0 and 1.00 count as equal; Integer uses
        // compareTo and String uses equals. Any other type, such as Long or a related object,
        // matches none of the branches and always reaches its setter. When both values are null,
        // the method also returns early.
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
        // Each known key is cast to its property type and routed to its setter, which does the
        // context bookkeeping; a value of the wrong type fails at the cast.
        if (CREATED_ON_PROPERTY.equals(key)) {
            setCreatedOn((Date)value);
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
        if (WILLOW_ID_PROPERTY.equals(key)) {
            setWillowId((Long)value);
            return;
        }
        if (CONTACT_RELATION_TYPE_PROPERTY.equals(key)) {
            setContactRelationType((ContactRelationType)value);
            return;
        }
        if (DISCOUNT_MEMBERSHIP_PROPERTY.equals(key)) {
            setDiscountMembership((DiscountMembership)value);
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
        // Going through the getters means every read by key also passes through prepareForAccess,
        // including the lazy faulting of the two links.
        if (CREATED_ON_PROPERTY.equals(key)) {
           return getCreatedOn();
        }
        if (ID_PROPERTY.equals(key)) {
           return getId();
        }
        if (MODIFIED_ON_PROPERTY.equals(key)) {
           return getModifiedOn();
        }
        if (WILLOW_ID_PROPERTY.equals(key)) {
           return getWillowId();
        }
        if (CONTACT_RELATION_TYPE_PROPERTY.equals(key)) {
           return getContactRelationType();
        }
        if (DISCOUNT_MEMBERSHIP_PROPERTY.equals(key)) {
           return getDiscountMembership();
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
        // The current value for aKey must be a List or null. Each element is compared with equals,
        // and the call returns unchanged on the first match: adding B to [A, B] does nothing,
        // while adding C is passed on to the superclass.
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
            // A null key returns before the superclass is reached; any other key is removed by
            // PersistentObject.
            return;
        }
        // Remove value from array/list
        super.removeValueForKey(aKey, aValue);
    }

    /**
     * Adds no checks of its own beyond those PersistentObject applies.
     */
    @Override
    public void validateForSave(final ValidationResult result) {
        super.validateForSave(result);
    }
}
