package ish.oncourse.cayenne.glue;

import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.TagRelation;
import ish.oncourse.cayenne.TagRequirement;
import ish.oncourse.cayenne.TagUtil;
import ish.oncourse.cayenne.Taggable;
import ish.oncourse.cayenne.TaggableClasses;
import ish.validation.ValidationFailure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.cayenne.Cayenne;
import org.apache.cayenne.CayenneContext;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.map.ObjEntity;
import org.apache.cayenne.validation.ValidationResult;
import org.apache.commons.collections.MapUtils;
import org.apache.log4j.Logger;

/**
 *  OnCourse Tag Requirement.  Objects wishing to associated with tags should
 * be subclasses of this class.
 */
public abstract class TaggablePersistentObject extends PersistentObject implements
        Taggable {

    private static final long serialVersionUID = 1L;
    
    public static final String ANY_TAG_FIND_PROP = "any_tag_find_prop";
    public static final String ANY_TAG_FIND_DISPLAY_NAME = "Tagged with (including children)";
    private static final Logger logger = Logger.getLogger(TaggablePersistentObject.class);
    public static final String TAG_FIND_PROP = "tag_find_prop";
    public static final String TAG_FIND_DISPLAY_NAME = "Tagged with";
    public static final String TAG_PROP = "tag_prop";
    
    private static final String ID_PROPERTY = "id";
    public static final List<String> TAG_FIND_PROPS = new ArrayList<String>();
    
    static {
        
        // The two search keys share one lookup path in createExpressionForKey, so a new tag search
        // key must be added here as well as handled there.
        TAG_FIND_PROPS.add(TAG_FIND_PROP);
        TAG_FIND_PROPS.add(ANY_TAG_FIND_PROP);
    }

    public TaggablePersistentObject() {
        super();
    }
    
    
    /**
     * Builds a query expression for a tag search key. Returns null for any key not in
     * TAG_FIND_PROPS, and a false expression when no tag has the given primary key, so a search on
     * a missing tag matches nothing instead of everything.
     */
    public static Expression createExpressionForKey(String key, Object condition, Object value, Class<? extends PersistentObject> entityType) {
        Expression expression = null;
        
        // Checked before any lookup so a wrong entity type fails even when the key is not a tag
        // key.
        if (!TaggablePersistentObject.class.isAssignableFrom(entityType))
            throw new IllegalArgumentException("Only subclasses of TaggablePersistentObject allowed to be used as entity type.");

        Class<? extends TaggablePersistentObject> entity = entityType.asSubclass(TaggablePersistentObject.class);
        
        if (TAG_FIND_PROPS.contains(key)) {
            logger.info(key + " " + condition + " " + value + " " + entity);
            Tag tagValue = (Tag) Cayenne.objectForPK(ContextManager.getSharedContext(), Tag.class, value);
            if (tagValue == null) {
                logger.warn("cannot find the tag");
                return ExpressionFactory.expFalse();
            } else {
                if (TAG_FIND_PROP.equals(key)) {
                    expression = TagUtil.createExpressionForTag(tagValue.getId()
                            .toString(), tagValue, TagRequirement
                            .getTaggableClassesForUseInExpressions(entity));
                } else if (ANY_TAG_FIND_PROP.equals(key)) {
                    // The list is copied so adding the parent tag does not alter the map returned
                    // by getAllChildren. For a tag with three descendants the expression covers
                    // four tags.
                    List<Tag> tagTreeList = new ArrayList<Tag>(tagValue
                            .getAllChildren().values());
                    tagTreeList.add(tagValue);
                    expression = TagUtil
                            .createExpressionForTagsWithinOneTagTree(
                                    tagValue.getId().toString(),
                                    tagTreeList,
                                    TagRequirement
                                            .getTaggableClassesForUseInExpressions(entity));
                }
                return expression;
            }
        } else
            return expression;        
    }

    /**
     * Returns null for keys this class does not handle.
     */
    public static Class<?> getDataTypeForKey(String key) {

        if (TAG_FIND_PROPS.contains(key)) {
            return Tag.class;
        }
        
        return null;
    }

    /**
     *
     * Adds a tag to this object.
     * The ITagRelation is created in the object context of this object. If
     * both the tag and the Taggable object are in contexts then they must be
     * in the same context.
     *
     * If this object is non-persistent then both the tag and this object just
     * get transferred to a persistent state on a save of the context.
     *
     * @param tag      the tag to add to this object.  If no tag is added
     *                 (for example when this method is overridden) then
     *                 change the (non-annotated)
     *                 getter for tags to return an unmodifiable list
     *                 (say using Collections.umodifiableList())
     * @see #removeFromTags(Tag)
     */
    public final void addToTags(Tag tag) {
        // Adding a tag already present does nothing, so no duplicate join row is created.
        if (!getTags().contains(tag)) {
            // The entity identifier is looked up in the inverted TAGGABLE_CLASSES map to find the
            // taggable class. If no class maps to it, type is null and the entity lookup below
            // fails.
            Class<? extends Taggable> type = (Class<? extends Taggable>) MapUtils
                    .invertMap(TagRequirement.TAGGABLE_CLASSES).get(
                            getEntityIdentifier());
			ObjEntity taggedEntity = getContext().getEntityResolver()
					.lookupObjEntity(type);
			// The join entity name is the tagged entity name followed by the TagRelation simple
			// name. Each taggable entity needs a join entity named that way.
			ObjEntity joinEntity = getContext().getEntityResolver()
					.getObjEntity(
							taggedEntity.getName()
									+ TagRelation.class.getSimpleName());

			// The cast means this only works when the object sits in a CayenneContext. The
			// relation is created in this object's context, so the tag must be usable from that
			// context.
			TagRelation relation = (TagRelation) ((CayenneContext) getContext())
					.newObject(joinEntity.getJavaClass());
            relation.setTag(tag);
			relation.setTaggedRelation(this);
        }

    }

    
    @Override
    public void addValueForKey(String key, Object value) {
        if (TAG_PROP.equals(key) && value instanceof Tag) {
            addToTags((Tag)value);
        } else {
            super.addValueForKey(key, value);
        }
    }


    /**
     * Override this method in a subclass to make some tags
     * unavailable to a particular Taggable object.
     *
     * @param tag the potential Tag
     * @return true if the tag can be added to this object
     *
     */
    public boolean canAddToTags(Tag tag) {
        // Tags from another context cannot be joined to this object, so this is an error rather
        // than a false result.
        if (tag != null && tag.getObjectContext() != getObjectContext()) {
            throw new RuntimeException("The tag is in a different context to "
                    + "this Taggable object.");
        }
        // A null tag or one already present cannot be added. Otherwise the tag is addable only if
        // its root has a requirement for one of this object's classes.
        if (tag != null && !getTags().contains(tag)) {
            Tag rootTag = tag.getRoot();
            for (Class<? extends Taggable> taggableClass : getClassesForTags()) {
                if (rootTag.getTagRequirement(taggableClass) != null) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * By default only the runtime class. Subclasses may return more classes, which widens both the
     * tag groups offered and the checks made in validateForSave.
     */
    public Set<Class<? extends Taggable>> getClassesForTags() {
        Set<Class<? extends Taggable>> result = new HashSet<Class<? extends Taggable>>();
        result.add(getClass());
        return Collections.unmodifiableSet(result);
    }

    protected abstract TaggableClasses getEntityIdentifier();

    /**
     * New records have no primary key yet, so null is returned instead of calling longPKForObject.
     */
    public Long getId() {
        if (this.isNewRecord()) {
            return null;
        }
        return Cayenne.longPKForObject(this);
    }

    protected abstract Expression getRelatedTagsExpression();

    /**
     * Returns List of required Tags for object. 
     * ie get any required Tag Groups. 
     * @return - a List of required Tag objects 
     */
    public List<Tag> getRequiredTagGroups() {

		List<Tag> result = new ArrayList<Tag>();
		for (Tag tagGroup : getTagGroups()) {
			if (tagGroup.isRequiredFor(this.getClass())) {
				result.add(tagGroup);
			}
		}

		return result;
	}

    public abstract List<? extends TagRelation> getTaggingRelations();

    /**
     *
     * @return the tag groups available to the classes of this object
     */
    public Set<Tag> getTagGroups() {
        return TagRequirement.getTagGroupsFor(getClassesForTags());
    }

    public List<Tag> getTags() {
        List<Tag> result = new ArrayList<Tag>();
        // Relations without a tag are skipped, so the size of the result can be smaller than the
        // number of relations.
        for (TagRelation relation : getTaggingRelations()) {
            if (relation.getTag() != null) {
                result.add(relation.getTag());
            }
        }
        return result;
    }


	@Override
	public Object getValueForKey(String key) {

		if (TAG_PROP.equals(key)) {
			return getTags();
		} else if ("taggingRelations".equals(key)) {
			return getTaggingRelations();
		} else {
			return super.getValueForKey(key);
		}
	}


	/**
     * Overridden by subclasses if the TagRelations are flattened across two
     * relationships.
     * @param relation TagRelation to test
     * @return True if the relation is one to this object.
     */
    protected boolean isJoinedWithTagRelation(TagRelation relation) {
        // Compares identity, not equals, so only relations pointing to this exact instance match.
        return relation.getTaggedRelation() == this;
    }


    /**
     * Removes every tag that this Taggable object contains.
     */
    public void removeAllTags() {

        // getTags returns a fresh list, so deleting relations while iterating does not disturb the
        // loop.
        for (Tag tag : getTags()) {
            removeFromTags(tag);
        }
    }

    /**
     *
     * Remove the tag from this object. If the tag is not associated with this
     * object does nothing.
     *
     * @param tag the tag to remove from this object.  If no tag is removed (for
     *            example if the method has been overridden) then change
     *            the (non-annotated)
     *            getter for tags to return an unmodifiable list
     *            (say using Collections.umodifiableList())
     *
     * @see #addToTags(Tag)
     *
     */
    public final void removeFromTags(Tag tag) {
        if (tag != null && tag.getObjectContext() != getObjectContext()) {
            throw new RuntimeException("The tag is in a different context to "
                    + "this Taggable object.");
        }
        // Every relation of the tag that joins this object is deleted, so duplicate join rows are
        // removed too.
        if (tag != null && getTags().contains(tag)) {
            for (TagRelation relation : tag.getTagRelations()) {
                if (isJoinedWithTagRelation(relation)) {
                    getObjectContext().deleteObjects(relation);
                }
            }
        }
    }

    @Override
    public void removeValueForKey(String key, Object value) {
        if (TAG_PROP.equals(key) && value instanceof Tag) {
            removeFromTags((Tag)value);
        } else {
            super.removeValueForKey(key, value);
        }
    }
	

    
    @Override
	public void setValueForKey(String key, Object value) {


		super.setValueForKey(key, value);

	}
    
    @Override
	public void validateForSave(ValidationResult validationResult) {

		// Leave validation to ish.validation package 
		// this is only here to allow switching between that package
		// and Cayenne validation package
		if (validationResult instanceof ish.validation.ValidationResult
				&& ((ish.validation.ValidationResult) validationResult).isValidated(this,
						TaggablePersistentObject.class)) {
			return;
		}

		// Required groups start at count 0 in rootTagsUsed. Any group still at 0 after counting
		// this object's relations is reported as missing.
		List<Tag> nonMultipleTags = new ArrayList<Tag>();
		Map<Tag, Integer> rootTagsUsed = new HashMap<Tag, Integer>();
		for (Class aClass : getClassesForTags()) {
			List classList = Arrays.asList(aClass);
			Collection<Class<? extends Taggable>> types = classList;
			for (Tag tagGroup : TagRequirement.getTagGroupsFor(types, getObjectContext())) {
				if (tagGroup.isRequiredFor(aClass)) {
					rootTagsUsed.put(tagGroup, 0);
				}
				if (!tagGroup.isMultipleFor(aClass)) {
					nonMultipleTags.add(tagGroup);
				}
			}
		}
		// With no required and no single-use groups there is nothing to check.
		if (rootTagsUsed.size() == 0 && nonMultipleTags.size() == 0) {
			return;
		}
		List<TagRelation> tagRelations = (List<TagRelation>) getTaggingRelations();
		for (TagRelation linkedTag : tagRelations) {
			// Relations are counted by root tag. Two child tags under one root count as 2 for that
			// root, and a relation with a null tag throws here.
			Tag root = linkedTag.getTag().getRoot();
			if (rootTagsUsed.get(root) == null) {
				rootTagsUsed.put(root, 1);
			} else {
				Integer times = rootTagsUsed.get(root);
				rootTagsUsed.remove(root);
				rootTagsUsed.put(root, new Integer(times.intValue() + 1));
			}
		}
		if (rootTagsUsed != null) {
			for (Tag root : rootTagsUsed.keySet()) {
				if (rootTagsUsed.get(root) == null
						|| rootTagsUsed.get(root).intValue() == 0) {
					validationResult.addFailure(ValidationFailure
							.validationFailure(this, "taggingRelations",
									"Tag '" + root.getName()
											+ "' is mandatory. Modify your tag settings before removing this tag."));
				}

			}
		}
		// A single-use group fails when its root is counted more than once, for example two tags
		// from the same tree.
		if ((nonMultipleTags != null) && (rootTagsUsed != null)) {
			for (Tag root : nonMultipleTags) {
				if (rootTagsUsed.get(root) != null
						&& rootTagsUsed.get(root).intValue() > 1) {
					validationResult.addFailure(ValidationFailure
							.validationFailure(this, "taggingRelations",
									"The " + root.getName()
											+ " tag group can be set only once."));
				}
			}
		}
	}

    /**
     * Matches keyPath against the ids of all descendants of the tag, joined by OR. The tag itself
     * is not included, and the result is null when the tag has no children.
     */
    public static Expression getExpressionChildrenForTag(Tag tag, String keyPath) {
        
        
        Expression ex = null;
        
        if(tag.hasChildren()) {
            Iterator it = tag.getAllChildren().entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry)it.next();
                Tag childTag = (Tag) pairs.getValue();
                if (ex == null) {
                    ex = ExpressionFactory.matchExp(keyPath, childTag.getId());
                } else {
                    ex = ex.orExp(ExpressionFactory.matchExp(keyPath, childTag.getId()));
                }
            }
        }
        return ex;
        
    }
    
}
