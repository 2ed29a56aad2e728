/*
 * Maps a persistent record that holds binary content, creation and modification dates, an id, a
 * willowId and a to-one link to an AttachmentInfo. When an ObjectContext is attached, each typed
 * getter and setter first calls prepareForAccess, and each setter then reports the old and new
 * value through propertyChanged. The relationship is stored in a ValueHolder. Its setter rejects
 * targets that are deleted, or new in a different context, and then swaps the argument for its
 * copy in this object's context. The string-key methods send each of the six keys to its typed
 * accessor and pass any other key to PersistentObject.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.AttachmentInfo;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _AttachmentData extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    public static final String CONTENT_PROPERTY = "content";
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String ID_PROPERTY = "id";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String WILLOW_ID_PROPERTY = "willowId";
    public static final String ATTACHMENT_INFO_PROPERTY = "attachmentInfo";

    /**
     * Lists the five attributes in declaration order, followed by the relationship key; the set is
     * read-only.
     */
    public static final Set<String> _PropertyKeys;

    static {
        Set<String> propertyKeys = new LinkedHashSet<String>();
        propertyKeys.add("content");
        propertyKeys.add("createdOn");
        propertyKeys.add("id");
        propertyKeys.add("modifiedOn");
        propertyKeys.add("willowId");
        propertyKeys.add("attachmentInfo");
        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }

    protected byte[] content;
    protected Date createdOn;
    protected Long id;
    protected Date modifiedOn;
    protected Long willowId;

    /**
     * Holds the AttachmentInfo reference behind getValue and setValue rather than as a plain
     * field, so reads and writes of the link go through the holder.
     */
    protected ValueHolder attachmentInfo;

    public byte[] getContent() {
        // Without a context, for example on a detached object, the field is read directly with no
        // preparation.
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "content", false);
        }
        return this.content;
    }

    public void setContent(byte[] content) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "content", false);
        }
        // The previous array is captured before it is replaced, so that the context receives both
        // the old and the new value.
        Object oldValue = this.content;
        this.content = content;
        if(this.objectContext != null) {
            this.objectContext.propertyChanged(this, "content", oldValue, content);
        }
    }

    public Date getCreatedOn() {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "createdOn", false);
        }
        return this.createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "createdOn", false);
        }
        Object oldValue = this.createdOn;
        this.createdOn = createdOn;
        if(this.objectContext != null) {
            this.objectContext.propertyChanged(this, "createdOn", oldValue, createdOn);
        }
    }

    public Long getId() {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "id", false);
        }
        return this.id;
    }

    public void setId(Long id) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "id", false);
        }
        Object oldValue = this.id;
        this.id = id;
        if(this.objectContext != null) {
            this.objectContext.propertyChanged(this, "id", oldValue, id);
        }
    }

    public Date getModifiedOn() {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "modifiedOn", false);
        }
        return this.modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "modifiedOn", false);
        }
        Object oldValue = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if(this.objectContext != null) {
            this.objectContext.propertyChanged(this, "modifiedOn", oldValue, modifiedOn);
        }
    }

    public Long getWillowId() {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "willowId", false);
        }
        return this.willowId;
    }

    public void setWillowId(Long willowId) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "willowId", false);
        }
        Object oldValue = this.willowId;
        this.willowId = willowId;
        if(this.objectContext != null) {
            this.objectContext.propertyChanged(this, "willowId", oldValue, willowId);
        }
    }

    @SuppressWarnings("all")
    public ish.oncourse.cayenne.AttachmentInfo getAttachmentInfo() {
        if(this.objectContext != null) {
            // The true flag marks this access as a relationship, unlike the attribute getters,
            // which pass false.
            this.objectContext.prepareForAccess(this, "attachmentInfo", true);
        }
        return (ish.oncourse.cayenne.AttachmentInfo)this.attachmentInfo.getValue();
    }

    @SuppressWarnings("all")
    public void setAttachmentInfo(ish.oncourse.cayenne.AttachmentInfo attachmentInfo) {
        // All checks and the swap to the local copy run only when this object has a context;
        // otherwise the argument is stored exactly as given.
        if(this.objectContext != null) {
            if(attachmentInfo != null) {
                // Linking to a deleted record is refused before anything is stored, so the holder
                // keeps its previous value.
                if(attachmentInfo.getPersistenceState() == org.apache.cayenne.PersistenceState.DELETED) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + attachmentInfo);
                }
                // A NEW object from another context has no committed counterpart that this context
                // could fetch. So this case is refused, while a committed object from another
                // context passes.
                if(!this.getObjectContext().equals(attachmentInfo.getObjectContext()) && attachmentInfo.getPersistenceState() == org.apache.cayenne.PersistenceState.NEW) {
                    throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + attachmentInfo);
                }
                // The stored reference always belongs to this object's own context, located by
                // ObjectId, even if the caller passed an instance from another context.
                attachmentInfo = (ish.oncourse.cayenne.AttachmentInfo)this.getObjectContext().localObject(attachmentInfo.getObjectId(), null);
            }
            // Preparation happens after the argument has been rebound and before the holder is
            // written.
            this.objectContext.prepareForAccess(this, "attachmentInfo", true);
        }
        // A null argument skips all the checks and clears the link.
        this.attachmentInfo.setValue(attachmentInfo);
    }

    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Each of the six keys maps to the Java type its accessor uses, and attachmentInfo maps to the
     * entity class.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if("content".equals(key)) return byte[].class;
        if("createdOn".equals(key)) return Date.class;
        if("id".equals(key)) return Long.class;
        if("modifiedOn".equals(key)) return Date.class;
        if("willowId".equals(key)) return Long.class;
        if("attachmentInfo".equals(key)) return ish.oncourse.cayenne.AttachmentInfo.class;
        // Unknown keys, including null, are resolved by PersistentObject.
        return PersistentObject.getDataTypeForKey(key);
    }

    public void setValueForKey(String key, Object value) {
        if(key == null) {
            return;
        }

        // skip the update when the value is unchanged
        if(value != null && this.getValueForKey(key) != null) {
            // Only BigDecimal, Integer, String and Date are compared, so byte[] content and Long
            // id or willowId values always reach their setters. Two Dates holding the same
            // millisecond compare as 0, so the update is skipped.
            if(value instanceof java.math.BigDecimal) {
                if(((java.math.BigDecimal)value).compareTo((java.math.BigDecimal)this.getValueForKey(key)) == 0) {
                    return;
                }
            }else if(value instanceof java.lang.Integer) {
                if(((java.lang.Integer)value).compareTo((java.lang.Integer)this.getValueForKey(key)) == 0) {
                    return;
                }
            }else if(value instanceof java.lang.String) {
                if(((java.lang.String)value).equals(this.getValueForKey(key))) {
                    return;
                }
            }else if(value instanceof java.util.Date) {
                if(((java.util.Date)value).compareTo((java.util.Date)this.getValueForKey(key)) == 0) {
                    return;
                }
            }
        } else if(value == null && this.getValueForKey(key) == null) { 
            // Both sides null means nothing changes, so no setter runs and the context receives no
            // notification.
            return;
        }

        // Each key goes to its typed setter, so casts follow the types from getDataTypeForKey. For
        // example, "id" needs a Long, and passing an Integer fails the cast.
        if("content".equals(key)) {
            this.setContent((byte[])value);
            return;
        }
        if("createdOn".equals(key)) {
            this.setCreatedOn((Date)value);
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
        if("willowId".equals(key)) {
            this.setWillowId((Long)value);
            return;
        }
        if("attachmentInfo".equals(key)) {
            // Going through the relationship setter means that key-based writes also get the
            // context checks and the rebinding to the local copy.
            this.setAttachmentInfo((ish.oncourse.cayenne.AttachmentInfo)value);
            return;
        }

        // Keys not handled here are passed to PersistentObject unchanged.
        super.setValueForKey(key, value);
    }

    /**
     * Reading "attachmentInfo" this way prepares the relationship for access just as a direct
     * getAttachmentInfo call does.
     */
    public Object getValueForKey(String key) {
        if("content".equals(key)) {
            return this.getContent();
        }
        if("createdOn".equals(key)) {
            return this.getCreatedOn();
        }
        if("id".equals(key)) {
            return this.getId();
        }
        if("modifiedOn".equals(key)) {
            return this.getModifiedOn();
        }
        if("willowId".equals(key)) {
            return this.getWillowId();
        }
        if("attachmentInfo".equals(key)) {
            return this.getAttachmentInfo();
        }
        // Any other key is answered by PersistentObject.
        return super.getValueForKey(key);
    }

    @SuppressWarnings("unchecked")
    public void addValueForKey(String aKey, Object aValue) {
        if(aKey == null) {
            return;
        }
        // The key must name a property whose value is a List; if that list already holds an equal
        // element, the add returns without calling the parent.
        List<Object> list = (List)this.getValueForKey(aKey);
        if(list != null){
            for(int i=0; i<list.size(); i++) {
                if(list.get(i).equals(aValue)){
                    return;
                }
            }
        }
        super.addValueForKey(aKey, aValue);        
    }

    public void removeValueForKey(String aKey, Object aValue) {
        if(aKey == null) {
            return;
        }
        // A null key returns early; every other key goes straight to the parent without a
        // membership check.
        super.removeValueForKey(aKey, aValue);
    }

    @Override
    public void validateForSave(ValidationResult result) {
        // Adds no rule for these properties and leaves validation to PersistentObject.
        super.validateForSave(result);
    }
}
