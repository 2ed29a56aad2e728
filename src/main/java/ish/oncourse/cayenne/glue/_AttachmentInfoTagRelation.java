/*
 * Adds a to-one link from a tag relation row to an AttachmentInfo on top of what TagRelation
 * already maps. The getter and setter go through the object context like the AttachmentInfo
 * accessors. The KeyCoding methods handle only the taggedAttachmentInfo key themselves and pass
 * every other key, list operation and validation step to TagRelation.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.AttachmentInfo;
import ish.oncourse.cayenne.TagRelation;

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
 * Persistent superclass of AttachmentInfoTagRelation linking a tag to an AttachmentInfo.
 */
public abstract class _AttachmentInfoTagRelation extends TagRelation implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    public static final String TAGGED_ATTACHMENT_INFO_PROPERTY = "taggedAttachmentInfo";

    public static final Set<String> _PropertyKeys;
    static {
        // Inherited TagRelation keys come first, then this class's own key, in one ordered
        // unmodifiable set; the copy is made once at class initialization.
        Set<String> keys = new LinkedHashSet<String>();
        keys.addAll(TagRelation._PropertyKeys);
        keys.add(TAGGED_ATTACHMENT_INFO_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(keys);
    }


    /**
     * Holder for the to-one link; the accessors read and write its value and need it to be
     * non-null.
     */
    protected ValueHolder taggedAttachmentInfo;

    public AttachmentInfo getTaggedAttachmentInfo() {
        if(objectContext != null) {
                    objectContext.prepareForAccess(this, TAGGED_ATTACHMENT_INFO_PROPERTY, true);
        }
        return (AttachmentInfo)taggedAttachmentInfo.getValue();
    }

    /**
     * When attached and given a non-null object, it rejects deleted targets and NEW objects from
     * another context. It then swaps the argument for this context's instance by ObjectId before
     * preparing the property and storing it. Null or detached input is stored as given.
     */
    public void setTaggedAttachmentInfo(AttachmentInfo taggedAttachmentInfo) {
        if(objectContext != null) {
        
                    if(taggedAttachmentInfo != null) {
                        if(taggedAttachmentInfo.getPersistenceState() == PersistenceState.DELETED) {
                throw new IllegalArgumentException("Cannot setup a relationship from " + this + 
                    " to a deleted record: " + taggedAttachmentInfo);
            }
        
            if(!getObjectContext().equals(taggedAttachmentInfo.getObjectContext())) {
                if(taggedAttachmentInfo.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + taggedAttachmentInfo);
                }
            }
        
            taggedAttachmentInfo = (AttachmentInfo)getObjectContext().localObject(taggedAttachmentInfo.getObjectId(), null);
        }
        objectContext.prepareForAccess(this, TAGGED_ATTACHMENT_INFO_PROPERTY, true);
    }
        this.taggedAttachmentInfo.setValue(taggedAttachmentInfo);
    }

    

    /** 
     * Returns a Set of KeyCoding keys for properties and relationship names
     * of this object's entity, including those inherited from TagRelation.
     */
    public static Set<String> getEntityPropertyKeys() {
        return _AttachmentInfoTagRelation._PropertyKeys;
    }

    /**
     * Only taggedAttachmentInfo resolves here; every other key, and null, falls to
     * TagRelation.getDataTypeForKey.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if (TAGGED_ATTACHMENT_INFO_PROPERTY.equals(key)) {
            return AttachmentInfo.class;
        }
        return TagRelation.getDataTypeForKey(key);
    }

    @Override
    public void setValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
        // Same early return as the AttachmentInfo version: equal BigDecimal, Integer, String or
        // Date values, or null over null, never reach a setter.
        if (value != null && getValueForKey(key) != null) {
            if(value instanceof BigDecimal && ((BigDecimal)value).compareTo((BigDecimal)getValueForKey(key)) == 0) {
                return;
            } else if (value instanceof Integer && ((Integer)value).compareTo((Integer)getValueForKey(key)) == 0) {
                return;
            } else if (value instanceof String && ((String)value).equals(getValueForKey(key))) {
                return;
            } else if (value instanceof Date && ((Date)value).compareTo((Date)getValueForKey(key)) == 0) {
                return;
            }
        } else if (value == null && getValueForKey(key) == null) {
            return;
        }
        if (_AttachmentInfoTagRelation.TAGGED_ATTACHMENT_INFO_PROPERTY.equals(key)) {
            setTaggedAttachmentInfo((AttachmentInfo)value);
        }
        else {
            super.setValueForKey(key, value);
        }
    }

    @Override
    public Object getValueForKey(String key) {
        if (_AttachmentInfoTagRelation.TAGGED_ATTACHMENT_INFO_PROPERTY.equals(key)) {
            return getTaggedAttachmentInfo();
        }
        else {
            return super.getValueForKey(key);
        }
    }


    /**
     * No to-many relationship is declared here, so after the duplicate check every add goes to
     * TagRelation; an element equal to one already in the list is not added twice.
     */
    @Override
    public void addValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }
        List list = (List) getValueForKey(aKey);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equals(aValue)) {
                return;
                }
            }
        }
            super.addValueForKey(aKey, aValue);
    }

    @Override
    public void removeValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }
            // Only a null key is screened out before delegating.
            super.removeValueForKey(aKey, aValue);
    }

    @Override
    public void validateForSave(ValidationResult validationResult) {
	
		// No length limits are declared for this entity, so validation is left entirely to
		// TagRelation.
		super.validateForSave(validationResult);
    }


}
