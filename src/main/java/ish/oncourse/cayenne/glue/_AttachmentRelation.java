/*
 * Maps an attachment-relation record onto a Cayenne persistent object with six scalar attributes
 * and one to-one link to an AttachmentInfo. When the object is attached to a context, each typed
 * getter and setter first calls prepareForAccess so unresolved data can be fetched, and each
 * attribute setter then reports the old and new value through propertyChanged for change tracking.
 * The string-keyed methods dispatch on the property names to those same accessors and send unknown
 * keys to the superclass, so generic and typed callers share one path. validateForSave checks the
 * entityIdentifier width before handing on to the superclass.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.AttachmentInfo;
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
 * Being abstract, it is used only through a subclass; the protected fields below are the raw
 * storage that the accessors guard with context calls.
 */
public abstract class _AttachmentRelation extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    /**
     * The accessors and key-coding methods below repeat these values as string literals rather
     * than using the constants, so a changed name here must be matched in each of those literals.
     */
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String ENTITY_IDENTIFIER_PROPERTY = "entityIdentifier";
    public static final String ENTITY_RECORD_ID_PROPERTY = "entityRecordId";
    public static final String ID_PROPERTY = "id";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String WILLOW_ID_PROPERTY = "willowId";

    public static final String ATTACHMENT_INFO_PROPERTY = "attachmentInfo";

    static {
        // A LinkedHashSet keeps insertion order, attributes first and the relationship last, and
        // the unmodifiable wrapper stops callers from editing the shared static set. Assigning the
        // final field declared below from this block is legal Java, because only reads before a
        // declaration are restricted.
        Set<String> propertyKeys = new LinkedHashSet<String>();
        propertyKeys.add(CREATED_ON_PROPERTY);
        propertyKeys.add(ENTITY_IDENTIFIER_PROPERTY);
        propertyKeys.add(ENTITY_RECORD_ID_PROPERTY);
        propertyKeys.add(ID_PROPERTY);
        propertyKeys.add(MODIFIED_ON_PROPERTY);
        propertyKeys.add(WILLOW_ID_PROPERTY);
        propertyKeys.add(ATTACHMENT_INFO_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);    
    }
    public static final Set<String> _PropertyKeys;

    protected Date createdOn;
    protected String entityIdentifier;
    protected Long entityRecordId;
    protected Long id;
    protected Date modifiedOn;
    protected Long willowId;

    /**
     * Relationship storage is a ValueHolder, not the AttachmentInfo itself; reads and writes go
     * through getValue and setValue on the holder.
     */
    protected ValueHolder attachmentInfo;

    /**
     * With a context, prepareForAccess lets it resolve a hollow object before the field is read; a
     * detached object just returns the field.
     */
    public Date getCreatedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "createdOn", false);
        }
        return this.createdOn;
    }
    /**
     * The prepare call comes before oldValue is captured so the recorded old value is the resolved
     * one, and propertyChanged comes after assignment so the context receives the old and new
     * pair. With no context the field is overwritten and nothing is tracked.
     */
    public void setCreatedOn(Date destination) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "createdOn", false);
        }
        Object oldValue = this.createdOn;
        this.createdOn = destination;    
        if (objectContext != null) {
            objectContext.propertyChanged(this, "createdOn", oldValue, destination);
        } 
    }
    public String getEntityIdentifier() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "entityIdentifier", false);
        }
        return this.entityIdentifier;
    }
    public void setEntityIdentifier(String destination) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "entityIdentifier", false);
        }
        Object oldValue = this.entityIdentifier;
        this.entityIdentifier = destination;    
        if (objectContext != null) {
            objectContext.propertyChanged(this, "entityIdentifier", oldValue, destination);
        } 
    }
    public Long getEntityRecordId() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "entityRecordId", false);
        }
        return this.entityRecordId;
    }
    public void setEntityRecordId(Long destination) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "entityRecordId", false);
        }
        Object oldValue = this.entityRecordId;
        this.entityRecordId = destination;    
        if (objectContext != null) {
            objectContext.propertyChanged(this, "entityRecordId", oldValue, destination);
        } 
    }
    public Long getId() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "id", false);
        }
        return this.id;
    }
    public void setId(Long destination) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "id", false);
        }
        Object oldValue = this.id;
        this.id = destination;    
        if (objectContext != null) {
            objectContext.propertyChanged(this, "id", oldValue, destination);
        } 
    }
    public Date getModifiedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "modifiedOn", false);
        }
        return this.modifiedOn;
    }
    public void setModifiedOn(Date destination) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "modifiedOn", false);
        }
        Object oldValue = this.modifiedOn;
        this.modifiedOn = destination;    
        if (objectContext != null) {
            objectContext.propertyChanged(this, "modifiedOn", oldValue, destination);
        } 
    }
    public Long getWillowId() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "willowId", false);
        }
        return this.willowId;
    }
    public void setWillowId(Long destination) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "willowId", false);
        }
        Object oldValue = this.willowId;
        this.willowId = destination;    
        if (objectContext != null) {
            objectContext.propertyChanged(this, "willowId", oldValue, destination);
        } 
    }
    /**
     * Passing true marks this as a relationship access, and the result comes from the holder cast
     * to AttachmentInfo rather than from a plain field.
     */
    public AttachmentInfo getAttachmentInfo() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "attachmentInfo", true);
        }
        return (AttachmentInfo)this.attachmentInfo.getValue();
    }
    /**
     * All checks run only when this object has a context; a detached object stores whatever it is
     * given.
     */
    public void setAttachmentInfo(AttachmentInfo destination) {
        if (objectContext != null) {
            if(destination != null) {
                if (destination.getPersistenceState() == PersistenceState.DELETED) {
                    // A destination already marked DELETED is refused with an
                    // IllegalArgumentException.
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + destination);
                }
                // A NEW object owned by another context is refused; a destination in any other
                // state, or one already in this context, passes on and is mapped to this context's
                // instance below.
                if (!getObjectContext().equals(destination.getObjectContext()) &&
                        destination.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + destination);
                }
                
                // re-interpret the object as one from this ObjectContext
                destination = (AttachmentInfo)getObjectContext().localObject(destination.getObjectId(), null);
            }

            // Prepared after localizing and before the write, so the holder is ready when the new
            // value replaces it.
            objectContext.prepareForAccess(this, "attachmentInfo", true);
        }
        // A null destination skips every check above and clears the link.
        this.attachmentInfo.setValue(destination);
    }


    public static Set<String> getEntityPropertyKeys() {
	    return _PropertyKeys;
    }

    /**
     * Static, so this hides rather than overrides PersistentObject.getDataTypeForKey, and any key
     * not listed falls through to that lookup; for example "willowId" gives Long.class and
     * "attachmentInfo" gives AttachmentInfo.class.
     */
    public static Class<?> getDataTypeForKey(final String key) {
        if ("createdOn".equals(key)) {
            return Date.class;
        }
        else if ("entityIdentifier".equals(key)) {
            return String.class;
        }
        else if ("entityRecordId".equals(key)) {
            return Long.class;
        }
        else if ("id".equals(key)) {
            return Long.class;
        }
        else if ("modifiedOn".equals(key)) {
            return Date.class;
        }
        else if ("willowId".equals(key)) {
            return Long.class;
        }
        else if ("attachmentInfo".equals(key)) {
            return AttachmentInfo.class;
        }
        return PersistentObject.getDataTypeForKey(key);
    }


    /**
     * A null key is ignored without error.
     */
    public void setValueForKey(final String key, final Object value) {
        if (key == null) {
            return;
        }

        // don't do anything if the value didn't change
        if((value != null && this.getValueForKey(key) != null)) {
            if (value instanceof BigDecimal) {
                if (((BigDecimal)value).compareTo((BigDecimal)getValueForKey(key)) == 0) {
                    return;
                }
            } else if (value instanceof Integer) {
                if (((Integer)value).compareTo((Integer)getValueForKey(key)) == 0) {
                    return;
                }
            } else if (value instanceof String) {
                if (((String)value).equals((String)getValueForKey(key))) {
                    return;
                }
            } else if (value instanceof Date) {
                if (((Date)value).compareTo((Date)getValueForKey(key)) == 0) {
                    return;
                }
            } 
        }else if (value == null && this.getValueForKey(key) == null) {
            return;
        }
 
        // Each branch casts value to its setter's parameter type, so a value of the wrong type
        // throws ClassCastException here.
        if ("createdOn".equals(key)) {
            this.setCreatedOn((Date)value);
            return;
        }
        else if ("entityIdentifier".equals(key)) {
            this.setEntityIdentifier((String)value);
            return;
        }
        else if ("entityRecordId".equals(key)) {
            this.setEntityRecordId((Long)value);
            return;
        }
        else if ("id".equals(key)) {
            this.setId((Long)value);
            return;
        }
        else if ("modifiedOn".equals(key)) {
            this.setModifiedOn((Date)value);
            return;
        }
        else if ("willowId".equals(key)) {
            this.setWillowId((Long)value);
            return;
        }
        else if ("attachmentInfo".equals(key)) {
            this.setAttachmentInfo((AttachmentInfo)value);
            return;
        }
        super.setValueForKey(key, value);
    }

    /**
     * Routing through the typed getters means a key read gets the same context preparation as a
     * direct call.
     */
    public Object getValueForKey(final String key) {
        if ("createdOn".equals(key)) {
            return this.getCreatedOn();
        }
        else if ("entityIdentifier".equals(key)) {
            return this.getEntityIdentifier();
        }
        else if ("entityRecordId".equals(key)) {
            return this.getEntityRecordId();
        }
        else if ("id".equals(key)) {
            return this.getId();
        }
        else if ("modifiedOn".equals(key)) {
            return this.getModifiedOn();
        }
        else if ("willowId".equals(key)) {
            return this.getWillowId();
        }
        else if ("attachmentInfo".equals(key)) {
            return this.getAttachmentInfo();
        }
        return super.getValueForKey(key);
    }

    /**
     * Reads the current value as a list and returns without change if any element equals aValue,
     * so a duplicate is never passed on; when the list is null the call goes straight to the
     * superclass.
     */
    public void addValueForKey(final String aKey, final Object aValue) { 
        if (aKey == null) {
            return;
        }
        List<Object> list = (List<Object>)getValueForKey(aKey);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equals(aValue)) {
                    return;
                }
            }
        }
        super.addValueForKey(aKey, aValue);
    }

    /**
     * Adds only a null-key guard before delegating to the superclass.
     */
    public void removeValueForKey(final String aKey, final Object aValue) {
        if (aKey == null) {
            return;
        }
        super.removeValueForKey(aKey, aValue);
    }
    /**
     * A null entityIdentifier passes; one of 129 characters adds a single failure naming the 128
     * limit. The superclass validation runs afterwards in every case, so its failures accumulate
     * in the same result.
     */
    public void validateForSave(final ValidationResult result) {
        if (this.getEntityIdentifier() != null && this.getEntityIdentifier().length() > 128) {
            result.addFailure(ValidationFailure.validationFailure(this, "entityIdentifier", "The maximum width for this field is " + (int)128 + "."));
        }
        super.validateForSave(result);
    }

}
