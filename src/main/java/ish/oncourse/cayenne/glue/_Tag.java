/*
 * Abstract persistent base for a tag entity. It holds column values, a to-one parent link and five
 * to-many relation lists, and reads and writes them through an object context: the context
 * prepares a property before access and, when attached, is told of each attribute change. Typed
 * getters and setters are the core. The key-coding methods map string keys onto them and pass
 * unknown keys to the superclass. Relationship adders reject NEW objects from another context and
 * otherwise swap the argument for its copy in this object's context. validateForSave enforces
 * maximum string lengths before the superclass runs its own checks.
 */
package ish.oncourse.cayenne.glue;

import ish.common.types.NodeSpecialType;
import ish.common.types.NodeType;
import ish.common.types.TagColor;
import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.TagAttachmentRelation;
import ish.oncourse.cayenne.TagRelation;
import ish.oncourse.cayenne.TagRequirement;
import ish.oncourse.cayenne.TagTagRelation;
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
 * Implements KeyCoding so callers can read and write any listed property by its string name,
 * through the same accessors used by typed calls.
 */
public abstract class _Tag extends TaggableAttachablePersistentObject implements KeyCoding {

	private static final long serialVersionUID = 1L; 

	/**
	 * Each constant is the key handed to the context on access and change. The key-coding methods
	 * below compare against matching raw string literals rather than these constants, so a rename
	 * must change both.
	 */
	public static final String COLOR_PROPERTY = "color";

	public static final String CONTENTS_PROPERTY = "contents";
	public static final String CREATED_ON_PROPERTY = "createdOn";

	public static final String ID_PROPERTY = "id";
	public static final String IS_VOCABULARY_PROPERTY = "isVocabulary";

	public static final String IS_WEB_VISIBLE_PROPERTY = "isWebVisible";
	public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
	public static final String NAME_PROPERTY = "name";
	public static final String NODE_TYPE_PROPERTY = "nodeType";
	public static final String SHORT_NAME_PROPERTY = "shortName";
	public static final String SPECIAL_TYPE_PROPERTY = "specialType";
	public static final String WEIGHT_PROPERTY = "weight";
	public static final String WILLOW_ID_PROPERTY = "willowId";

	/**
	 * Relationship keys: the first two and the last three are to-many lists, while parentTag is
	 * the single to-one link.
	 */
	public static final String ATTACHMENT_RELATIONS_PROPERTY = "attachmentRelations";
	public static final String CHILD_TAGS_PROPERTY = "childTags";
	public static final String PARENT_TAG_PROPERTY = "parentTag";
	public static final String TAG_RELATIONS_PROPERTY = "tagRelations";
	public static final String TAG_REQUIREMENTS_PROPERTY = "tagRequirements";
	public static final String TAGGING_RELATIONS_PROPERTY = "taggingRelations";

	/**
	 * Built once in the static block from a LinkedHashSet, so iteration follows the order of the
	 * add calls: the thirteen attribute keys first, then the six relationship keys. Wrapping it as
	 * unmodifiable stops callers of getEntityPropertyKeys from changing the shared set.
	 */
	public static final Set<String> _PropertyKeys;
	static {
		Set<String> propertyKeys = new LinkedHashSet<>();
		propertyKeys.add(COLOR_PROPERTY);
		propertyKeys.add(CONTENTS_PROPERTY);
		propertyKeys.add(CREATED_ON_PROPERTY);
		propertyKeys.add(ID_PROPERTY);
		propertyKeys.add(IS_VOCABULARY_PROPERTY);
		propertyKeys.add(IS_WEB_VISIBLE_PROPERTY);
		propertyKeys.add(MODIFIED_ON_PROPERTY);
		propertyKeys.add(NAME_PROPERTY);
		propertyKeys.add(NODE_TYPE_PROPERTY);
		propertyKeys.add(SHORT_NAME_PROPERTY);
		propertyKeys.add(SPECIAL_TYPE_PROPERTY);
		propertyKeys.add(WEIGHT_PROPERTY);
		propertyKeys.add(WILLOW_ID_PROPERTY);
		propertyKeys.add(ATTACHMENT_RELATIONS_PROPERTY);
		propertyKeys.add(CHILD_TAGS_PROPERTY);
		propertyKeys.add(PARENT_TAG_PROPERTY);
		propertyKeys.add(TAG_RELATIONS_PROPERTY);
		propertyKeys.add(TAG_REQUIREMENTS_PROPERTY);
		propertyKeys.add(TAGGING_RELATIONS_PROPERTY);
		_PropertyKeys = Collections.unmodifiableSet(propertyKeys);
	}


	/**
	 * Backing fields for column values; read them through the getters, since direct field access
	 * skips the prepareForAccess call that lets the context load the object first.
	 */
	protected TagColor color;
	protected String contents;
	protected Date createdOn;
	protected Long id;
	protected Boolean isVocabulary;
	protected Boolean isWebVisible;
	protected Date modifiedOn;
	protected String name;
	protected NodeType nodeType;
	protected String shortName;
	protected NodeSpecialType specialType;
	protected Integer weight;
	protected Long willowId;

	/**
	 * To-many lists are changed in place by the add and remove methods; the getters never hand
	 * these lists out, only copies.
	 */
	protected List<TagAttachmentRelation> attachmentRelations;
	protected List<Tag> childTags;
	/**
	 * The parent is kept in a ValueHolder, so it is read and written through getValue and setValue
	 * rather than as a plain field.
	 */
	protected ValueHolder parentTag;
	protected List<TagRelation> tagRelations;
	protected List<TagRequirement> tagRequirements;
	protected List<TagTagRelation> taggingRelations;

	/**
	 * Each getter asks an attached context to prepare the property before returning the field;
	 * attribute getters pass false as the last flag, relationship getters pass true.
	 */
	public TagColor getColor() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, COLOR_PROPERTY, false);
		}
		return color;
	}

	/**
	 * Each attribute setter follows the same order: prepare the property, keep the old value,
	 * assign, then report old and new values to propertyChanged. Preparing first lets the context
	 * load the object before the old value is read. With no context the field is simply assigned.
	 */
	public void setColor(TagColor color) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, COLOR_PROPERTY, false);
		}
		Object oldValue = this.color;
		this.color = color;
		if (objectContext != null) {
			objectContext.propertyChanged(this, COLOR_PROPERTY, oldValue, color);
		}
	}

	
	public String getContents() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CONTENTS_PROPERTY, false);
		}
		return contents;
	}
	
  
	public void setContents(String contents) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CONTENTS_PROPERTY, false);
		}
		Object oldValue = this.contents;
		this.contents = contents;
		if (objectContext != null) {
			objectContext.propertyChanged(this, CONTENTS_PROPERTY, oldValue, contents);
		}
	}

	
	/**
	 * No method in this class fills createdOn or modifiedOn automatically; they change only when a
	 * caller sets them.
	 */
	public Date getCreatedOn() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
		return createdOn;
	}
	
  
	public void setCreatedOn(Date createdOn) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
		Object oldValue = this.createdOn;
		this.createdOn = createdOn;
		if (objectContext != null) {
			objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, createdOn);
		}
	}

	
	/**
	 * Overrides a supertype declaration of getId; like the other getters it returns null when no
	 * value was ever set.
	 */
	@Override
	public Long getId() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ID_PROPERTY, false);
		}
		return id;
	}
	
  
	public void setId(Long id) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ID_PROPERTY, false);
		}
		Object oldValue = this.id;
		this.id = id;
		if (objectContext != null) {
			objectContext.propertyChanged(this, ID_PROPERTY, oldValue, id);
		}
	}

	
	/**
	 * Returns the Boolean wrapper, which may be null, so code testing it as a primitive boolean
	 * must handle null first.
	 */
	public Boolean getIsVocabulary() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, IS_VOCABULARY_PROPERTY, false);
		}
		return isVocabulary;
	}
	
  
	public void setIsVocabulary(Boolean isVocabulary) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, IS_VOCABULARY_PROPERTY, false);
		}
		Object oldValue = this.isVocabulary;
		this.isVocabulary = isVocabulary;
		if (objectContext != null) {
			objectContext.propertyChanged(this, IS_VOCABULARY_PROPERTY, oldValue, isVocabulary);
		}
	}

	
	public Boolean getIsWebVisible() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, IS_WEB_VISIBLE_PROPERTY, false);
		}
		return isWebVisible;
	}
	
  
	public void setIsWebVisible(Boolean isWebVisible) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, IS_WEB_VISIBLE_PROPERTY, false);
		}
		Object oldValue = this.isWebVisible;
		this.isWebVisible = isWebVisible;
		if (objectContext != null) {
			objectContext.propertyChanged(this, IS_WEB_VISIBLE_PROPERTY, oldValue, isWebVisible);
		}
	}

	
	public Date getModifiedOn() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
		}
		return modifiedOn;
	}
	
  
	public void setModifiedOn(Date modifiedOn) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
		}
		Object oldValue = this.modifiedOn;
		this.modifiedOn = modifiedOn;
		if (objectContext != null) {
			objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, modifiedOn);
		}
	}

	
	public String getName() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, NAME_PROPERTY, false);
		}
		return name;
	}
	
  
	public void setName(String name) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, NAME_PROPERTY, false);
		}
		Object oldValue = this.name;
		this.name = name;
		if (objectContext != null) {
			objectContext.propertyChanged(this, NAME_PROPERTY, oldValue, name);
		}
	}

	
	public NodeType getNodeType() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, NODE_TYPE_PROPERTY, false);
		}
		return nodeType;
	}
	
  
	public void setNodeType(NodeType nodeType) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, NODE_TYPE_PROPERTY, false);
		}
		Object oldValue = this.nodeType;
		this.nodeType = nodeType;
		if (objectContext != null) {
			objectContext.propertyChanged(this, NODE_TYPE_PROPERTY, oldValue, nodeType);
		}
	}

	
	public String getShortName() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, SHORT_NAME_PROPERTY, false);
		}
		return shortName;
	}
	
  
	public void setShortName(String shortName) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, SHORT_NAME_PROPERTY, false);
		}
		Object oldValue = this.shortName;
		this.shortName = shortName;
		if (objectContext != null) {
			objectContext.propertyChanged(this, SHORT_NAME_PROPERTY, oldValue, shortName);
		}
	}

	
	public NodeSpecialType getSpecialType() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, SPECIAL_TYPE_PROPERTY, false);
		}
		return specialType;
	}
	
  
	public void setSpecialType(NodeSpecialType specialType) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, SPECIAL_TYPE_PROPERTY, false);
		}
		Object oldValue = this.specialType;
		this.specialType = specialType;
		if (objectContext != null) {
			objectContext.propertyChanged(this, SPECIAL_TYPE_PROPERTY, oldValue, specialType);
		}
	}

	
	public Integer getWeight() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, WEIGHT_PROPERTY, false);
		}
		return weight;
	}
	
  
	/**
	 * Integer values go through the equality check in setValueForKey, so writing the same weight
	 * through key coding is skipped.
	 */
	public void setWeight(Integer weight) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, WEIGHT_PROPERTY, false);
		}
		Object oldValue = this.weight;
		this.weight = weight;
		if (objectContext != null) {
			objectContext.propertyChanged(this, WEIGHT_PROPERTY, oldValue, weight);
		}
	}

	
	public Long getWillowId() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
		}
		return willowId;
	}
	
  
	/**
	 * Long values are not compared in setValueForKey, so a key-coded write of an unchanged
	 * willowId still reaches this setter and propertyChanged.
	 */
	public void setWillowId(Long willowId) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
		}
		Object oldValue = this.willowId;
		this.willowId = willowId;
		if (objectContext != null) {
			objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldValue, willowId);
		}
	}

	
	/**
	 * Returns a fresh unmodifiable copy, so edits must use addToAttachmentRelations or
	 * removeFromAttachmentRelations, and a list already returned does not follow later changes. A
	 * null field yields an empty list.
	 */
	@Override
	public List<TagAttachmentRelation> getAttachmentRelations() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
		}
		return attachmentRelations == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(attachmentRelations));
	}
	
  
	/**
	 * With a context attached, a NEW object owned by a different context raises
	 * IllegalArgumentException. Any other non-null object is replaced by the instance with the
	 * same ObjectId in this context, so the list stores this context's copy. A null argument skips
	 * both steps and is appended as given.
	 */
	public void addToAttachmentRelations(TagAttachmentRelation object) {
		if (objectContext != null) {
			if (object != null) {
				// Example: a NEW relation made in a second context fails here, while an already
				// committed one from that context passes and is looked up by its ObjectId below.
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException(
						"Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				} else {
					object = (TagAttachmentRelation) objectContext.localObject(object.getObjectId(), null);
				}
			}

			// Preparation comes after the checks, so a rejected argument never causes the relation
			// to be loaded, and an accepted one joins the loaded contents.
			objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
		}
		attachmentRelations.add(object);
	}
	
  
	/**
	 * The argument is used as given, with no context check or localization, so removal depends on
	 * it matching a stored element by equals.
	 */
	public void removeFromAttachmentRelations(TagAttachmentRelation object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
		}
		attachmentRelations.remove(object);
	}

	
	/**
	 * Copy-on-read like getAttachmentRelations: an empty list when the field is null, otherwise an
	 * unmodifiable snapshot.
	 */
	public List<Tag> getChildTags() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CHILD_TAGS_PROPERTY, true);
		}
		return childTags == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(childTags));
	}
	
  
	/**
	 * Same rules as addToAttachmentRelations: a cross-context NEW tag is rejected, and any other
	 * tag is localized before the child list is prepared and appended to.
	 */
	public void addToChildTags(Tag object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException(
						"Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				} else {
					object = (Tag) objectContext.localObject(object.getObjectId(), null);
				}
			}

			objectContext.prepareForAccess(this, CHILD_TAGS_PROPERTY, true);
		}
		childTags.add(object);
	}
	
  
	/**
	 * Removes by equals from the stored list without localizing the argument.
	 */
	public void removeFromChildTags(Tag object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CHILD_TAGS_PROPERTY, true);
		}
		childTags.remove(object);
	}

	
	/**
	 * Prepares the to-one relation and returns the holder's value cast to Tag; null means no
	 * parent is set.
	 */
	public Tag getParentTag() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PARENT_TAG_PROPERTY, true);
		}
		return (Tag) parentTag.getValue();
	}
	
	
	/**
	 * Two checks precede localizing: a DELETED parent is rejected, and so is a NEW parent from
	 * another context. Otherwise the argument is swapped for this context's copy by ObjectId. A
	 * null argument skips all checks and clears the link.
	 */
	public void setParentTag(Tag parentTag) {
		if (objectContext != null) {
			if (parentTag != null) {
				if (parentTag.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + parentTag);
				} if (!getObjectContext().equals(parentTag.getObjectContext()) && parentTag.getPersistenceState() == PersistenceState.NEW) {
					 throw new IllegalArgumentException("Cannot setup a relationship between two new objects in " + "different contexts: " + this + " and " + parentTag); 
				} else {
					parentTag = (Tag) getObjectContext().localObject(parentTag.getObjectId(), null);
				}
			}

			objectContext.prepareForAccess(this, PARENT_TAG_PROPERTY, true);
		}
		// Unlike the attribute setters, this method makes no propertyChanged call; the assignment
		// goes only through the ValueHolder.
		this.parentTag.setValue(parentTag);
	}

	
	/**
	 * Returns an empty list for a null field, otherwise an unmodifiable snapshot taken at call
	 * time.
	 */
	public List<TagRelation> getTagRelations() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, TAG_RELATIONS_PROPERTY, true);
		}
		return tagRelations == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(tagRelations));
	}
	
  
	/**
	 * Rejects a NEW relation from another context and localizes any other before preparing and
	 * appending.
	 */
	public void addToTagRelations(TagRelation object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException(
						"Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				} else {
					object = (TagRelation) objectContext.localObject(object.getObjectId(), null);
				}
			}

			objectContext.prepareForAccess(this, TAG_RELATIONS_PROPERTY, true);
		}
		tagRelations.add(object);
	}
	
  
	public void removeFromTagRelations(TagRelation object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, TAG_RELATIONS_PROPERTY, true);
		}
		tagRelations.remove(object);
	}

	
	/**
	 * Snapshot getter; changes go through addToTagRequirements and removeFromTagRequirements only.
	 */
	public List<TagRequirement> getTagRequirements() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, TAG_REQUIREMENTS_PROPERTY, true);
		}
		return tagRequirements == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(tagRequirements));
	}
	
  
	/**
	 * Same cross-context rule and localization as the other adders, applied to the requirement
	 * list.
	 */
	public void addToTagRequirements(TagRequirement object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException(
						"Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				} else {
					object = (TagRequirement) objectContext.localObject(object.getObjectId(), null);
				}
			}

			objectContext.prepareForAccess(this, TAG_REQUIREMENTS_PROPERTY, true);
		}
		tagRequirements.add(object);
	}
	
  
	public void removeFromTagRequirements(TagRequirement object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, TAG_REQUIREMENTS_PROPERTY, true);
		}
		tagRequirements.remove(object);
	}

	
	/**
	 * Overrides a supertype declaration; returns an unmodifiable snapshot, or an empty list when
	 * the field is null.
	 */
	@Override
	public List<TagTagRelation> getTaggingRelations() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, TAGGING_RELATIONS_PROPERTY, true);
		}
		return taggingRelations == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(taggingRelations));
	}
	
  
	/**
	 * Rejects a NEW relation from another context, otherwise localizes it by ObjectId, then
	 * prepares and appends.
	 */
	public void addToTaggingRelations(TagTagRelation object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException(
						"Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				} else {
					object = (TagTagRelation) objectContext.localObject(object.getObjectId(), null);
				}
			}

			objectContext.prepareForAccess(this, TAGGING_RELATIONS_PROPERTY, true);
		}
		taggingRelations.add(object);
	}
	
  
	/**
	 * The argument is removed as given, matched by equals.
	 */
	public void removeFromTaggingRelations(TagTagRelation object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, TAGGING_RELATIONS_PROPERTY, true);
		}
		taggingRelations.remove(object);
	}

	
  	/**
  	 * Returns the same shared unmodifiable set built in the static block on every call.
  	 */
  	public static Set<String> getEntityPropertyKeys() {
  		return _PropertyKeys;
  	}

	/**
	 * Maps a key to the Java type of its value. For to-many keys it gives the element type, not
	 * List, so attachmentRelations yields TagAttachmentRelation. Keys not listed here fall through
	 * to PersistentObject.getDataTypeForKey.
	 */
	public static Class<?> getDataTypeForKey(String key) {
		//Check All Properties
    	if ("color".equals(key)) {
    		return TagColor.class;
		}
    	if ("contents".equals(key)) {
    		return String.class;
		}
    	if ("createdOn".equals(key)) {
    		return Date.class;
		}
    	if ("id".equals(key)) {
    		return Long.class;
		}
    	if ("isVocabulary".equals(key)) {
    		return Boolean.class;
		}
    	if ("isWebVisible".equals(key)) {
    		return Boolean.class;
		}
    	if ("modifiedOn".equals(key)) {
    		return Date.class;
		}
    	if ("name".equals(key)) {
    		return String.class;
		}
    	if ("nodeType".equals(key)) {
    		return NodeType.class;
		}
    	if ("shortName".equals(key)) {
    		return String.class;
		}
    	if ("specialType".equals(key)) {
    		return NodeSpecialType.class;
		}
    	if ("weight".equals(key)) {
    		return Integer.class;
		}
    	if ("willowId".equals(key)) {
    		return Long.class;
		}
    	if ("attachmentRelations".equals(key)) {
    		return TagAttachmentRelation.class;
		}
    	if ("childTags".equals(key)) {
    		return Tag.class;
		}
    	if ("parentTag".equals(key)) {
    		return Tag.class;
		}
    	if ("tagRelations".equals(key)) {
    		return TagRelation.class;
		}
    	if ("tagRequirements".equals(key)) {
    		return TagRequirement.class;
		}
    	if ("taggingRelations".equals(key)) {
    		return TagTagRelation.class;
		}
		return PersistentObject.getDataTypeForKey(key);
	}
	
	/**
	 * A null key is ignored. Otherwise the value is compared with the current one and the write is
	 * skipped when they match, which avoids a propagated propertyChanged call. Only BigDecimal,
	 * Integer, String and Date values are compared, so Boolean, Long and enum values reach their
	 * setter even when unchanged.
	 */
	@Override
  	public void setValueForKey(String key, Object value) {
		if (key == null)
			return;
		// skip the update when the new value equals the current one
		if (value != null && getValueForKey(key) != null) {
			// BigDecimal uses compareTo, so scale is ignored: writing 1.0 over a stored 1.00
			// compares as 0 and is skipped, where equals would call them different.
			if (value instanceof java.math.BigDecimal) {
				if (((BigDecimal) value).compareTo((BigDecimal) getValueForKey(key)) == 0) {
					return;
				}
			} else if (value instanceof java.lang.Integer) {
				if (((Integer) value).compareTo((Integer) getValueForKey(key)) == 0) {
					return;
				}
			} else if (value instanceof java.lang.String) {
				if (((String) value).equals(getValueForKey(key))) {
					return;
				}
			} else if (value instanceof java.util.Date) {
				// Dates compare by instant, so a new Date with the same millisecond value as the
				// stored one is skipped.
				if (((Date) value).compareTo((Date) getValueForKey(key)) == 0) {
					return;
				}
			}
		} else if (value == null && getValueForKey(key) == null) {
			// Null written over null is a no-op; null over a value, or a value over null, goes on
			// to the setter.
			return;
		}


    	if ("color".equals(key)) {
    		setColor((TagColor) value);
    		return;
		}
    	if ("contents".equals(key)) {
    		setContents((String) value);
    		return;
		}
    	if ("createdOn".equals(key)) {
    		setCreatedOn((Date) value);
    		return;
		}
    	if ("id".equals(key)) {
    		setId((Long) value);
    		return;
		}
    	if ("isVocabulary".equals(key)) {
    		setIsVocabulary((Boolean) value);
    		return;
		}
    	if ("isWebVisible".equals(key)) {
    		setIsWebVisible((Boolean) value);
    		return;
		}
    	if ("modifiedOn".equals(key)) {
    		setModifiedOn((Date) value);
    		return;
		}
    	if ("name".equals(key)) {
    		setName((String) value);
    		return;
		}
    	if ("nodeType".equals(key)) {
    		// Values are cast to the setter's type, so a value of the wrong class for its key
    		// raises ClassCastException before any setter runs.
    		setNodeType((NodeType) value);
    		return;
		}
    	if ("shortName".equals(key)) {
    		setShortName((String) value);
    		return;
		}
    	if ("specialType".equals(key)) {
    		setSpecialType((NodeSpecialType) value);
    		return;
		}
    	if ("weight".equals(key)) {
    		setWeight((Integer) value);
    		return;
		}
    	if ("willowId".equals(key)) {
    		setWillowId((Long) value);
    		return;
		}
    	if ("parentTag".equals(key)) {
    		setParentTag((Tag) value);
    		return;
		}
		// To-many keys such as childTags are not handled by this method, and they and any unknown
		// key are passed to super.setValueForKey.
		super.setValueForKey(key, value);
	}
	
	/**
	 * Dispatches each of the nineteen keys to its getter, so key-coded reads also trigger
	 * prepareForAccess. To-many keys return the same unmodifiable copies as their getters. Any
	 * other key, including null, goes to the superclass.
	 */
	@Override
	public Object getValueForKey(String key) {
    	if ("color".equals(key)) {
    		return getColor();
		}
    	if ("contents".equals(key)) {
    		return getContents();
		}
    	if ("createdOn".equals(key)) {
    		return getCreatedOn();
		}
    	if ("id".equals(key)) {
    		return getId();
		}
    	if ("isVocabulary".equals(key)) {
    		return getIsVocabulary();
		}
    	if ("isWebVisible".equals(key)) {
    		return getIsWebVisible();
		}
    	if ("modifiedOn".equals(key)) {
    		return getModifiedOn();
		}
    	if ("name".equals(key)) {
    		return getName();
		}
    	if ("nodeType".equals(key)) {
    		return getNodeType();
		}
    	if ("shortName".equals(key)) {
    		return getShortName();
		}
    	if ("specialType".equals(key)) {
    		return getSpecialType();
		}
    	if ("weight".equals(key)) {
    		return getWeight();
		}
    	if ("willowId".equals(key)) {
    		return getWillowId();
		}
    	if ("attachmentRelations".equals(key)) {
    		return getAttachmentRelations();
		}
    	if ("childTags".equals(key)) {
    		return getChildTags();
		}
    	if ("parentTag".equals(key)) {
    		return getParentTag();
		}
    	if ("tagRelations".equals(key)) {
    		return getTagRelations();
		}
    	if ("tagRequirements".equals(key)) {
    		return getTagRequirements();
		}
    	if ("taggingRelations".equals(key)) {
    		return getTaggingRelations();
		}
		return super.getValueForKey(key);
	}
	
	/**
	 * Skips the add when an element already in the list equals aValue, so adding the same relation
	 * twice stores it once. The list comes from getValueForKey, a copy, so the scan reads current
	 * contents without changing them.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void addValueForKey(String aKey, Object aValue) {
		if (aKey == null)
			return;
		List<Object> list = (List<Object>) getValueForKey(aKey);
		if (list != null) {
			// Example: with childTags holding tags A and B, adding B returns at index 1 and
			// addToChildTags is never called.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).equals(aValue)) {
					return;
				}
			}
		}

    	if ("attachmentRelations".equals(aKey)) {
    		addToAttachmentRelations((TagAttachmentRelation) aValue);
    		return;
		}
    	if ("childTags".equals(aKey)) {
    		addToChildTags((Tag) aValue);
    		return;
		}
    	if ("tagRelations".equals(aKey)) {
    		addToTagRelations((TagRelation) aValue);
    		return;
		}
    	if ("tagRequirements".equals(aKey)) {
    		addToTagRequirements((TagRequirement) aValue);
    		return;
		}
    	if ("taggingRelations".equals(aKey)) {
    		addToTaggingRelations((TagTagRelation) aValue);
    		return;
		}
		// Keys not matched above, including parentTag, go to super.addValueForKey.
		super.addValueForKey(aKey, aValue);
	}
	
	/**
	 * No membership check is made, unlike addValueForKey; removing an absent element leaves the
	 * list unchanged through List.remove.
	 */
	@Override
  	public void removeValueForKey(String aKey, Object aValue) {
		if (aKey == null)
			return;
    	if ("attachmentRelations".equals(aKey)) {
    		removeFromAttachmentRelations((TagAttachmentRelation) aValue);
    		return;
		}
    	if ("childTags".equals(aKey)) {
    		removeFromChildTags((Tag) aValue);
    		return;
		}
    	if ("tagRelations".equals(aKey)) {
    		removeFromTagRelations((TagRelation) aValue);
    		return;
		}
    	if ("tagRequirements".equals(aKey)) {
    		removeFromTagRequirements((TagRequirement) aValue);
    		return;
		}
    	if ("taggingRelations".equals(aKey)) {
    		removeFromTaggingRelations((TagTagRelation) aValue);
    		return;
		}
		super.removeValueForKey(aKey, aValue);
	}

	/**
	 * Adds one failure to result for each string longer than its limit and never throws. All three
	 * checks run, so a single call can report several failures. Example: a 513-character name and
	 * a 129-character shortName give two failures, while null values pass. Lengths count Java
	 * chars.
	 */
	@Override
	public void validateForSave(ValidationResult result) {
		// validate contents
		if (getContents() != null && getContents().length() > 32000) {
			result.addFailure(ValidationFailure.validationFailure(this, "contents", "The maximum width for this field is 32000." ));
		}
		// validate name
		if (getName() != null && getName().length() > 512) {
			result.addFailure(ValidationFailure.validationFailure(this, "name", "The maximum width for this field is 512." ));
		}
		// validate shortName
		if (getShortName() != null && getShortName().length() > 128) {
			result.addFailure(ValidationFailure.validationFailure(this, "shortName", "The maximum width for this field is 128." ));
		}
		// Called last, so this entity's failures are added to result before any from the
		// superclass.
		super.validateForSave(result);
	}
	 
}
