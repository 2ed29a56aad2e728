/*
 * Holds the stored attributes of an attachment record for Apache Cayenne: size, hash, MIME type,
 * name, pixel dimensions, timestamps, visibility and an id. It also holds a to-one link to the
 * attachment data and two to-many lists of attachment and tagging relations. Each accessor asks
 * the attached object context to prepare the property before touching the field, and each scalar
 * setter reports the old and new value through propertyChanged so the context can track the
 * change. The KeyCoding methods route string keys to these typed accessors, skip some writes whose
 * value already matches and adds of elements already present, and pass undeclared keys to the
 * superclass. validateForSave enforces length limits on three text attributes before delegating
 * upward.
 */
package ish.oncourse.cayenne.glue;

import ish.common.types.AttachmentInfoVisibility;
import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.AttachmentData;
import ish.oncourse.cayenne.AttachmentInfoTagRelation;
import ish.oncourse.cayenne.AttachmentRelation;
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
 * Persistent superclass of AttachmentInfo with property accessors and KeyCoding support.
 */
public abstract class _AttachmentInfo extends TaggablePersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    /**
     * The same constant is used by the typed accessor, by getDataTypeForKey and by the KeyCoding
     * dispatch, so renaming one changes the key every caller must pass.
     */
    public static final String BYTE_SIZE_PROPERTY = "byteSize";
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String HASH_PROPERTY = "hash";
    public static final String ID_PROPERTY = "id";
    public static final String IS_WEB_VISIBLE_PROPERTY = "isWebVisible";
    public static final String MIME_TYPE_PROPERTY = "mimeType";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String NAME_PROPERTY = "name";
    public static final String PIXEL_HEIGHT_PROPERTY = "pixelHeight";
    public static final String PIXEL_WIDTH_PROPERTY = "pixelWidth";
    public static final String WILLOW_ID_PROPERTY = "willowId";
    public static final String ATTACHMENT_DATA_PROPERTY = "attachmentData";
    public static final String ATTACHMENT_RELATIONS_PROPERTY = "attachmentRelations";
    public static final String TAGGING_RELATIONS_PROPERTY = "taggingRelations";

    public static final Set<String> _PropertyKeys;
    static {
        // Every key declared here, attributes first and relationships last; the LinkedHashSet
        // keeps this insertion order for iteration, and the unmodifiable wrapper means callers of
        // getEntityPropertyKeys cannot add or drop keys.
        Set<String> keys = new LinkedHashSet<String>();
        keys.add(BYTE_SIZE_PROPERTY);
        keys.add(CREATED_ON_PROPERTY);
        keys.add(HASH_PROPERTY);
        keys.add(ID_PROPERTY);
        keys.add(IS_WEB_VISIBLE_PROPERTY);
        keys.add(MIME_TYPE_PROPERTY);
        keys.add(MODIFIED_ON_PROPERTY);
        keys.add(NAME_PROPERTY);
        keys.add(PIXEL_HEIGHT_PROPERTY);
        keys.add(PIXEL_WIDTH_PROPERTY);
        keys.add(WILLOW_ID_PROPERTY);
        keys.add(ATTACHMENT_DATA_PROPERTY);
        keys.add(ATTACHMENT_RELATIONS_PROPERTY);
        keys.add(TAGGING_RELATIONS_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(keys);
    }


    /**
     * Backing fields for the scalar attributes; go through the accessors so the object context is
     * consulted before access and notified after writes.
     */
    protected Long byteSize;
    protected Date createdOn;
    protected String hash;
    protected Long id;
    protected AttachmentInfoVisibility isWebVisible;
    protected String mimeType;
    protected Date modifiedOn;
    protected String name;
    protected Integer pixelHeight;
    protected Integer pixelWidth;
    protected Long willowId;

    /**
     * The to-one link is kept in a ValueHolder, so getAttachmentData and setAttachmentData work
     * through getValue and setValue, and the holder itself must be non-null for either call.
     */
    protected ValueHolder attachmentData;
    /**
     * Within this class these lists are mutated only by the addTo and removeFrom methods, because
     * the public getters hand out copies.
     */
    protected List<AttachmentRelation> attachmentRelations;
    protected List<AttachmentInfoTagRelation> taggingRelations;

    /**
     * Pattern of every scalar getter: when attached, prepareForAccess runs with false before the
     * read so the context can load the object's state first; a detached object just returns the
     * field.
     */
    public Long getByteSize() {
        if(objectContext != null) {
                    objectContext.prepareForAccess(this, BYTE_SIZE_PROPERTY, false);
        }
        return byteSize;
    }

    /**
     * Pattern of every scalar setter: prepare the property, remember the previous value, assign,
     * then pass old and new to propertyChanged so the context records the modification; a detached
     * object skips both context calls and only assigns.
     */
    public void setByteSize(Long byteSize) {
        if(objectContext != null) {
                objectContext.prepareForAccess(this, BYTE_SIZE_PROPERTY, false);
        }
                // Captured before the assignment; reading it afterwards would report the new value
                // as the old one.
                Object oldValue = this.byteSize;
        this.byteSize = byteSize;
        if (objectContext != null) {
            objectContext.propertyChanged(this, BYTE_SIZE_PROPERTY, oldValue, byteSize);
        }
    }        
    public Date getCreatedOn() {
        if(objectContext != null) {
                    objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        if(objectContext != null) {
                objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
                Object oldValue = this.createdOn;
        this.createdOn = createdOn;
        if (objectContext != null) {
            objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, createdOn);
        }
    }        
    public String getHash() {
        if(objectContext != null) {
                    objectContext.prepareForAccess(this, HASH_PROPERTY, false);
        }
        return hash;
    }

    public void setHash(String hash) {
        if(objectContext != null) {
                objectContext.prepareForAccess(this, HASH_PROPERTY, false);
        }
                Object oldValue = this.hash;
        this.hash = hash;
        if (objectContext != null) {
            objectContext.propertyChanged(this, HASH_PROPERTY, oldValue, hash);
        }
    }        
    /**
     * Overrides the superclass id getter, so code typed against the superclass gets this entity's
     * id attribute with the same context preparation.
     */
    @Override
    public Long getId() {
        if(objectContext != null) {
                    objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        return id;
    }

    public void setId(Long id) {
        if(objectContext != null) {
                objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
                Object oldValue = this.id;
        this.id = id;
        if (objectContext != null) {
            objectContext.propertyChanged(this, ID_PROPERTY, oldValue, id);
        }
    }        
    public AttachmentInfoVisibility getIsWebVisible() {
        if(objectContext != null) {
                    objectContext.prepareForAccess(this, IS_WEB_VISIBLE_PROPERTY, false);
        }
        return isWebVisible;
    }

    public void setIsWebVisible(AttachmentInfoVisibility isWebVisible) {
        if(objectContext != null) {
                objectContext.prepareForAccess(this, IS_WEB_VISIBLE_PROPERTY, false);
        }
                Object oldValue = this.isWebVisible;
        this.isWebVisible = isWebVisible;
        if (objectContext != null) {
            objectContext.propertyChanged(this, IS_WEB_VISIBLE_PROPERTY, oldValue, isWebVisible);
        }
    }        
    public String getMimeType() {
        if(objectContext != null) {
                    objectContext.prepareForAccess(this, MIME_TYPE_PROPERTY, false);
        }
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        if(objectContext != null) {
                objectContext.prepareForAccess(this, MIME_TYPE_PROPERTY, false);
        }
                Object oldValue = this.mimeType;
        this.mimeType = mimeType;
        if (objectContext != null) {
            objectContext.propertyChanged(this, MIME_TYPE_PROPERTY, oldValue, mimeType);
        }
    }        
    public Date getModifiedOn() {
        if(objectContext != null) {
                    objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        return modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
        if(objectContext != null) {
                objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
                Object oldValue = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if (objectContext != null) {
            objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, modifiedOn);
        }
    }        
    public String getName() {
        if(objectContext != null) {
                    objectContext.prepareForAccess(this, NAME_PROPERTY, false);
        }
        return name;
    }

    public void setName(String name) {
        if(objectContext != null) {
                objectContext.prepareForAccess(this, NAME_PROPERTY, false);
        }
                Object oldValue = this.name;
        this.name = name;
        if (objectContext != null) {
            objectContext.propertyChanged(this, NAME_PROPERTY, oldValue, name);
        }
    }        
    public Integer getPixelHeight() {
        if(objectContext != null) {
                    objectContext.prepareForAccess(this, PIXEL_HEIGHT_PROPERTY, false);
        }
        return pixelHeight;
    }

    public void setPixelHeight(Integer pixelHeight) {
        if(objectContext != null) {
                objectContext.prepareForAccess(this, PIXEL_HEIGHT_PROPERTY, false);
        }
                Object oldValue = this.pixelHeight;
        this.pixelHeight = pixelHeight;
        if (objectContext != null) {
            objectContext.propertyChanged(this, PIXEL_HEIGHT_PROPERTY, oldValue, pixelHeight);
        }
    }        
    public Integer getPixelWidth() {
        if(objectContext != null) {
                    objectContext.prepareForAccess(this, PIXEL_WIDTH_PROPERTY, false);
        }
        return pixelWidth;
    }

    public void setPixelWidth(Integer pixelWidth) {
        if(objectContext != null) {
                objectContext.prepareForAccess(this, PIXEL_WIDTH_PROPERTY, false);
        }
                Object oldValue = this.pixelWidth;
        this.pixelWidth = pixelWidth;
        if (objectContext != null) {
            objectContext.propertyChanged(this, PIXEL_WIDTH_PROPERTY, oldValue, pixelWidth);
        }
    }        
    public Long getWillowId() {
        if(objectContext != null) {
                    objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        return willowId;
    }

    public void setWillowId(Long willowId) {
        if(objectContext != null) {
                objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
                Object oldValue = this.willowId;
        this.willowId = willowId;
        if (objectContext != null) {
            objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldValue, willowId);
        }
    }        
    /**
     * Passes true as the last prepareForAccess argument, as every relationship accessor here does,
     * then unwraps the holder and casts to AttachmentData; an empty holder yields null.
     */
    public AttachmentData getAttachmentData() {
        if(objectContext != null) {
                    objectContext.prepareForAccess(this, ATTACHMENT_DATA_PROPERTY, true);
        }
        return (AttachmentData)attachmentData.getValue();
    }

    /**
     * Checks run only when this object is attached and the argument is non-null; null clears the
     * link, and a detached object stores the argument as given.
     */
    public void setAttachmentData(AttachmentData attachmentData) {
        if(objectContext != null) {
        
                    if(attachmentData != null) {
                        // Refuses to link to a record already marked deleted.
                        if(attachmentData.getPersistenceState() == PersistenceState.DELETED) {
                throw new IllegalArgumentException("Cannot setup a relationship from " + this + 
                    " to a deleted record: " + attachmentData);
            }
        
            // A NEW object owned by another context cannot be fetched here by id, so it is
            // rejected; a committed object from another context is accepted and re-fetched below.
            if(!getObjectContext().equals(attachmentData.getObjectContext())) {
                if(attachmentData.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + attachmentData);
                }
            }
        
            // Replaces the argument with this context's instance for the same ObjectId, so the
            // stored link refers to an object owned by this context.
            attachmentData = (AttachmentData)getObjectContext().localObject(attachmentData.getObjectId(), null);
        }
        // Prepared only after the checks, so a rejected argument throws before the context is
        // touched.
        objectContext.prepareForAccess(this, ATTACHMENT_DATA_PROPERTY, true);
    }
        // Writes through the holder; unlike the scalar setters this method makes no
        // propertyChanged call of its own.
        this.attachmentData.setValue(attachmentData);
    }


    public List<AttachmentRelation> getAttachmentRelations() {
        if(objectContext != null) {
                    objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
        }
            // Returns a snapshot: a fresh unmodifiable copy on each call, or an empty list when
            // the field is null, so edits by callers cannot reach the relationship and later adds
            // do not show up in an earlier result.
            return attachmentRelations == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<AttachmentRelation>(attachmentRelations));
    }

    /**
     * When attached, a NEW object from another context throws, and any other non-null object is
     * swapped for this context's instance by ObjectId before it is appended.
     */
    public void addToAttachmentRelations(AttachmentRelation object) {
        if(objectContext != null) {
        
                    if(object != null) {
                        if(!getObjectContext().equals(object.getObjectContext())) {
                if(object.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this +
                        " to a NEW object in different context: " + object);
                }
            }
        
            object = (AttachmentRelation)objectContext.localObject(object.getObjectId(), null);
        }
        
                // Prepared after the conversion; the backing list is then appended to directly
                // with no duplicate check, which addValueForKey supplies.
                this.objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
        }
        attachmentRelations.add(object);
    }

    /**
     * Removes by equals after preparing the property; an object not in the list leaves it
     * unchanged.
     */
    public void removeFromAttachmentRelations(AttachmentRelation object) {
        if(objectContext != null) {
                this.objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
        }
        attachmentRelations.remove(object);
    }

    /**
     * Overrides the TaggablePersistentObject getter so callers typed against the superclass get
     * this entity's tagging rows, returned as an unmodifiable copy or an empty list like
     * getAttachmentRelations.
     */
    @Override
    public List<AttachmentInfoTagRelation> getTaggingRelations() {
        if(objectContext != null) {
                    objectContext.prepareForAccess(this, TAGGING_RELATIONS_PROPERTY, true);
        }
            return taggingRelations == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<AttachmentInfoTagRelation>(taggingRelations));
    }

    /**
     * Same rules as addToAttachmentRelations: a NEW object from another context throws, others are
     * localized by ObjectId, then appended without a duplicate check.
     */
    public void addToTaggingRelations(AttachmentInfoTagRelation object) {
        if(objectContext != null) {
        
                    if(object != null) {
                        if(!getObjectContext().equals(object.getObjectContext())) {
                if(object.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this +
                        " to a NEW object in different context: " + object);
                }
            }
        
            object = (AttachmentInfoTagRelation)objectContext.localObject(object.getObjectId(), null);
        }
        
                this.objectContext.prepareForAccess(this, TAGGING_RELATIONS_PROPERTY, true);
        }
        taggingRelations.add(object);
    }

    /**
     * Mirror of removeFromAttachmentRelations for the tagging list.
     */
    public void removeFromTaggingRelations(AttachmentInfoTagRelation object) {
        if(objectContext != null) {
                this.objectContext.prepareForAccess(this, TAGGING_RELATIONS_PROPERTY, true);
        }
        taggingRelations.remove(object);
    }
    

    /** 
     * Returns a Set of KeyCoding keys for properties and relationship names
     * of this object's entity.
     */
    public static Set<String> getEntityPropertyKeys() {
        return _AttachmentInfo._PropertyKeys;
    }

    /**
     * Maps a key to the Java type of its value; for the two to-many keys it returns the element
     * class, not List. Unmatched keys, including null, fall through to
     * PersistentObject.getDataTypeForKey.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if (BYTE_SIZE_PROPERTY.equals(key)) {
            return Long.class;
        }
        if (CREATED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if (HASH_PROPERTY.equals(key)) {
            return String.class;
        }
        if (ID_PROPERTY.equals(key)) {
            return Long.class;
        }
        if (IS_WEB_VISIBLE_PROPERTY.equals(key)) {
            return AttachmentInfoVisibility.class;
        }
        if (MIME_TYPE_PROPERTY.equals(key)) {
            return String.class;
        }
        if (MODIFIED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if (NAME_PROPERTY.equals(key)) {
            return String.class;
        }
        if (PIXEL_HEIGHT_PROPERTY.equals(key)) {
            return Integer.class;
        }
        if (PIXEL_WIDTH_PROPERTY.equals(key)) {
            return Integer.class;
        }
        if (WILLOW_ID_PROPERTY.equals(key)) {
            return Long.class;
        }
        if (ATTACHMENT_DATA_PROPERTY.equals(key)) {
            return AttachmentData.class;
        }
        if (ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
            return AttachmentRelation.class;
        }
        if (TAGGING_RELATIONS_PROPERTY.equals(key)) {
            return AttachmentInfoTagRelation.class;
        }
        return PersistentObject.getDataTypeForKey(key);
    }

    /**
     * Generic write path: ignores a null key, returns early when the new value already matches the
     * current one, otherwise dispatches to the typed setter, which casts the value to that key's
     * type.
     */
    @Override
    public void setValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
        // The short-circuit compares only BigDecimal, Integer, String and Date values. For
        // example, pixelWidth 100 written over 100 returns here and raises no propertyChanged,
        // while a Long such as byteSize always reaches its setter. BigDecimal uses compareTo, so
        // 1.50 and 1.5 count as equal.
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
        if (_AttachmentInfo.BYTE_SIZE_PROPERTY.equals(key)) {
            setByteSize((Long)value);
        }
        else if (_AttachmentInfo.CREATED_ON_PROPERTY.equals(key)) {
            setCreatedOn((Date)value);
        }
        else if (_AttachmentInfo.HASH_PROPERTY.equals(key)) {
            setHash((String)value);
        }
        else if (_AttachmentInfo.ID_PROPERTY.equals(key)) {
            setId((Long)value);
        }
        else if (_AttachmentInfo.IS_WEB_VISIBLE_PROPERTY.equals(key)) {
            setIsWebVisible((AttachmentInfoVisibility)value);
        }
        else if (_AttachmentInfo.MIME_TYPE_PROPERTY.equals(key)) {
            setMimeType((String)value);
        }
        else if (_AttachmentInfo.MODIFIED_ON_PROPERTY.equals(key)) {
            setModifiedOn((Date)value);
        }
        else if (_AttachmentInfo.NAME_PROPERTY.equals(key)) {
            setName((String)value);
        }
        else if (_AttachmentInfo.PIXEL_HEIGHT_PROPERTY.equals(key)) {
            setPixelHeight((Integer)value);
        }
        else if (_AttachmentInfo.PIXEL_WIDTH_PROPERTY.equals(key)) {
            setPixelWidth((Integer)value);
        }
        else if (_AttachmentInfo.WILLOW_ID_PROPERTY.equals(key)) {
            setWillowId((Long)value);
        }
        else if (_AttachmentInfo.ATTACHMENT_DATA_PROPERTY.equals(key)) {
            setAttachmentData((AttachmentData)value);
        }
        else {
            // Keys not handled here, including attachmentRelations and taggingRelations, go to the
            // superclass.
            super.setValueForKey(key, value);
        }
    }

    /**
     * Generic read path dispatching each declared key to its typed getter, so a read by key gets
     * the same context preparation; relationship keys return the same snapshot lists as the
     * getters.
     */
    @Override
    public Object getValueForKey(String key) {
        if (_AttachmentInfo.BYTE_SIZE_PROPERTY.equals(key)) {
            return getByteSize();
        }
        else if (_AttachmentInfo.CREATED_ON_PROPERTY.equals(key)) {
            return getCreatedOn();
        }
        else if (_AttachmentInfo.HASH_PROPERTY.equals(key)) {
            return getHash();
        }
        else if (_AttachmentInfo.ID_PROPERTY.equals(key)) {
            return getId();
        }
        else if (_AttachmentInfo.IS_WEB_VISIBLE_PROPERTY.equals(key)) {
            return getIsWebVisible();
        }
        else if (_AttachmentInfo.MIME_TYPE_PROPERTY.equals(key)) {
            return getMimeType();
        }
        else if (_AttachmentInfo.MODIFIED_ON_PROPERTY.equals(key)) {
            return getModifiedOn();
        }
        else if (_AttachmentInfo.NAME_PROPERTY.equals(key)) {
            return getName();
        }
        else if (_AttachmentInfo.PIXEL_HEIGHT_PROPERTY.equals(key)) {
            return getPixelHeight();
        }
        else if (_AttachmentInfo.PIXEL_WIDTH_PROPERTY.equals(key)) {
            return getPixelWidth();
        }
        else if (_AttachmentInfo.WILLOW_ID_PROPERTY.equals(key)) {
            return getWillowId();
        }
        else if (_AttachmentInfo.ATTACHMENT_DATA_PROPERTY.equals(key)) {
            return getAttachmentData();
        }
        else if (_AttachmentInfo.ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
            return getAttachmentRelations();
        }
        else if (_AttachmentInfo.TAGGING_RELATIONS_PROPERTY.equals(key)) {
            return getTaggingRelations();
        }
        else {
            return super.getValueForKey(key);
        }
    }


    /**
     * Adds to a to-many relationship by key, skipping the add when an equal element is already
     * present.
     */
    @Override
    public void addValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }
        // The current list is read through getValueForKey, and the cast assumes the key names a
        // list-valued property. For taggingRelations holding A and B, adding B returns at the
        // equals match and the list stays at two entries.
        List list = (List) getValueForKey(aKey);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equals(aValue)) {
                return;
                }
            }
        }
        // Only the two relationships declared here are handled locally; any other key goes to the
        // superclass.
        if (ATTACHMENT_RELATIONS_PROPERTY.equals(aKey)) {
            addToAttachmentRelations((AttachmentRelation)aValue);
        }
        else if (TAGGING_RELATIONS_PROPERTY.equals(aKey)) {
            addToTaggingRelations((AttachmentInfoTagRelation)aValue);
        }
        else {
            super.addValueForKey(aKey, aValue);
        }
    }

    /**
     * Removes by key with no presence check; the typed remove methods leave the list unchanged
     * when the element is absent.
     */
    @Override
    public void removeValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }
        if (ATTACHMENT_RELATIONS_PROPERTY.equals(aKey)) {
            removeFromAttachmentRelations((AttachmentRelation)aValue);
        }
        else if (TAGGING_RELATIONS_PROPERTY.equals(aKey)) {
            removeFromTaggingRelations((AttachmentInfoTagRelation)aValue);
        }
        else {
            super.removeValueForKey(aKey, aValue);
        }
    }

    @Override
    public void validateForSave(ValidationResult validationResult) {
	// Each oversized text attribute adds its own failure and checking continues, so one save can
	// collect several failures; null values pass.
	if(this.getHash()!=null&&
	this.getHash().length()>64)
		validationResult.addFailure(ValidationFailure.validationFailure(this, HASH_PROPERTY, "The maximum width for this field is 64."));
		if(this.getMimeType()!=null&&
	this.getMimeType().length()>128)
		validationResult.addFailure(ValidationFailure.validationFailure(this, MIME_TYPE_PROPERTY, "The maximum width for this field is 128."));
		// A 513-character name fails, and a 512-character one passes.
		if(this.getName()!=null&&
	this.getName().length()>512)
		validationResult.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY, "The maximum width for this field is 512."));
		// Superclass validation runs last, after this entity's own limits.
		super.validateForSave(validationResult);
    }


}
