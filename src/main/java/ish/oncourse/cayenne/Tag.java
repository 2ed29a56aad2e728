package ish.oncourse.cayenne;

import ish.common.types.NodeSpecialType;
import ish.common.types.NodeType;
import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.glue.TaggablePersistentObject;
import ish.oncourse.cayenne.glue._Tag;
import ish.util.EntityCountUtil;
import ish.validation.ValidationFailure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import org.apache.cayenne.ObjectContext;
import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.validation.ValidationResult;

/**
 * A tag. Tags form trees: a root tag is a tag group, made available to kinds of records by its tag requirements. A tag is also
 * the node of the tree that edits the tag group, and a mailing list is a tag under the special mailing lists tag.
 */
public class Tag extends _Tag implements MutableTreeNode {

	private static final long serialVersionUID = 1L;

	/** The number of contacts tagged with this tag (the subscribers of a mailing list). */
	public static final String SUBSCRIBERS = "subscribers";

	public static final Set<String> allPropertyKeys;

	static {
		Set<String> propkeys = new LinkedHashSet<String>(_PropertyKeys);
		propkeys.add(SUBSCRIBERS);
		allPropertyKeys = Collections.unmodifiableSet(propkeys);
	}

	/**
	 * Returns the tag all mailing lists hang under, in the given context. The tag is created and committed on first use.
	 */
	public static Tag getMailingListNode(ObjectContext context) {
		Expression special = ExpressionFactory.matchExp(SPECIAL_TYPE_PROPERTY, NodeSpecialType.MAILING_LISTS);
		// If several tags carry the special type, the first one the query returns is used.
		List<Tag> nodes = context.performQuery(new SelectQuery(Tag.class, special));
		if (!nodes.isEmpty()) {
			return nodes.get(0);
		}
		// The tag is created and committed in its own context, so uncommitted changes in the
		// caller's context are not committed with it.
		ObjectContext cc = ContextManager.getNewDedicatedContext();
		Tag node = cc.newObject(Tag.class);
		node.setName("Mailing lists");
		node.setNodeType(NodeType.TAG);
		node.setSpecialType(NodeSpecialType.MAILING_LISTS);
		node.setIsVocabulary(Boolean.TRUE);
		node.setIsWebVisible(Boolean.FALSE);
		// contacts subscribe to the lists under it: the group shows in their tag trees
		node.createTagRequirement(Contact.class);
		cc.commitChanges();
		// The committed tag is brought into the caller's context by its id, so it can be related
		// to objects there.
		return (Tag) context.localObject(node.getObjectId(), null);
	}

	public Tag getParentTag_2() {
		return getParentTag();
	}

	/**
	 * @return the root of the tree of this tag, i.e. its tag group
	 */
	public Tag getRoot() {
		Tag result = this;
		while (result.getParentTag() != null) {
			result = result.getParentTag();
		}
		return result;
	}

	/**
	 * @return true for a tag group: a root tag, or a vocabulary
	 */
	public boolean isTagGroup() {
		// A vocabulary tag counts as a group even when it has a parent.
		return getParentTag() == null || Boolean.TRUE.equals(getIsVocabulary());
	}

	/**
	 * @return true for a mailing list: a tag under the mailing lists tag
	 */
	public boolean isMailingListTagGroup() {
		return getParentTag() != null && NodeSpecialType.MAILING_LISTS.equals(getParentTag().getSpecialType());
	}

	/**
	 * @return the names from the root down to this tag, e.g. "Subjects / Arts / Painting"
	 */
	public String getPathName() {
		// This recurses up to the root. A root tag gives just its own name.
		return getParentTag() == null ? getName() : getParentTag().getPathName() + " / " + getName();
	}

	public boolean hasChildren() {
		return !getChildTags().isEmpty();
	}

	/**
	 * @return every tag below this one, depth first, keyed by path name
	 */
	public Map<String, Tag> getAllChildren() {
		// The key is the path name, and a child is put before its own descendants.
		Map<String, Tag> result = new LinkedHashMap<String, Tag>();
		for (Tag child : getChildTags()) {
			result.put(child.getPathName(), child);
			result.putAll(child.getAllChildren());
		}
		return result;
	}

	private List<Tag> getTagTree() {
		List<Tag> result = new ArrayList<Tag>(getAllChildren().values());
		// The tag itself comes first, then all tags below it.
		result.add(0, this);
		return result;
	}

	/**
	 * @return the requirement that makes this tag group available to the class, or null
	 */
	public TagRequirement getTagRequirement(Class<? extends Taggable> type) {
		TaggableClasses identifier = TagRequirement.TAGGABLE_CLASSES.get(type);
		for (TagRequirement requirement : getTagRequirements()) {
			// A class missing from TAGGABLE_CLASSES has a null identifier and so never matches a
			// requirement.
			if (identifier != null && identifier.equals(requirement.getEntityIdentifier())) {
				return requirement;
			}
		}
		return null;
	}

	/**
	 * Makes this tag group available to the class, unless it is already.
	 */
	public TagRequirement createTagRequirement(Class<? extends Taggable> type) {
		TagRequirement requirement = getTagRequirement(type);
		if (requirement == null) {
			// The new requirement is created in this tag's context. Its creation defaults make it
			// not required, with many terms allowed.
			requirement = getObjectContext().newObject(TagRequirement.class);
			requirement.setEntityIdentifier(TagRequirement.TAGGABLE_CLASSES.get(type));
			requirement.setTag(this);
		}
		return requirement;
	}

	/**
	 * Makes this tag group unavailable to the class.
	 */
	public void destroyTagRequirement(Class<? extends Taggable> type) {
		TagRequirement requirement = getTagRequirement(type);
		if (requirement != null) {
			// The requirement is unlinked first and then deleted, so the tag no longer lists it
			// before the commit.
			removeFromTagRequirements(requirement);
			getObjectContext().deleteObjects(requirement);
		}
	}

	/**
	 * @return true if every record of the class must carry a tag of this group
	 */
	public boolean isRequiredFor(Class<? extends Taggable> type) {
		TagRequirement requirement = getTagRequirement(type);
		// With no requirement, or a null required flag, the group is not required.
		return requirement != null && Boolean.TRUE.equals(requirement.getIsRequired());
	}

	/**
	 * @return true if a record of the class may carry more than one tag of this group
	 */
	public boolean isMultipleFor(Class<? extends Taggable> type) {
		TagRequirement requirement = getTagRequirement(type);
		// With no requirement, or a null flag, multiple tags are allowed. Only an explicit FALSE
		// restricts.
		return requirement == null || !Boolean.FALSE.equals(requirement.getManyTermsAllowed());
	}

	/**
	 * @return the records of the classes tagged with this tag or a tag below it
	 */
	public List<TaggablePersistentObject> getRelatedObjects(Class<?>... types) {
		List<TaggablePersistentObject> result = new ArrayList<TaggablePersistentObject>();
		for (Tag tag : getTagTree()) {
			for (TagRelation relation : tag.getTagRelations()) {
				TaggablePersistentObject object = relation.getTaggedRelation();
				// Records are kept in order of first appearance and duplicates are dropped. With
				// no types given, nothing matches.
				if (object != null && isInstanceOfAny(object, types) && !result.contains(object)) {
					result.add(object);
				}
			}
		}
		return result;
	}

	private static boolean isInstanceOfAny(Object object, Class<?>[] types) {
		for (Class<?> type : types) {
			if (type.isInstance(object)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Untags the records of the class tagged with this tag or a tag below it.
	 */
	public void removeAllRelatedObjects(Class<? extends Taggable> type) {
		for (Tag tag : getTagTree()) {
			// The loop runs over a copy because it removes relations from the list.
			for (TagRelation relation : new ArrayList<TagRelation>(tag.getTagRelations())) {
				// A relation with no tagged record never matches, because isInstance is false for
				// null.
				if (type.isInstance(relation.getTaggedRelation())) {
					tag.removeFromTagRelations(relation);
					getObjectContext().deleteObjects(relation);
				}
			}
		}
	}

	/**
	 * @return true if some record of the kind carries more than one tag of the tree of this tag
	 */
	public boolean hasRelatedObjectsWhichAreLinkedMultipleTimes(TaggableClasses identifier) {
		// A record tagged with both "Arts" and "Painting" of one tree is added twice, so add
		// returns false on the second time and the method returns true.
		Set<Object> tagged = new HashSet<Object>();
		for (Tag tag : getTagTree()) {
			for (TagRelation relation : tag.getTagRelations()) {
				// Only relations of the given kind count. A relation with no tagged record is
				// ignored.
				if (identifier.equals(relation.getTaggableClassesIdentifier()) && relation.getTaggedRelation() != null
						&& !tagged.add(relation.getTaggedRelation())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @return the number of records tagged with this tag or a tag below it, counted on the server
	 */
	public int getTaggedRelationEntitiesAmount() {
		return EntityCountUtil.getCountOfTaggedRecords(this, TaggableClasses.values());
	}

	/**
	 * @return the number of contacts tagged with this tag
	 */
	public Integer getSubscribersCount() {
		int result = 0;
		// Only relations on this tag itself are counted, not those on tags below it.
		for (TagRelation relation : getTagRelations()) {
			if (relation instanceof ContactTagRelation) {
				result++;
			}
		}
		return result;
	}

	@Override
	protected TaggableClasses getEntityIdentifier() {
		return TaggableClasses.TAG;
	}

	@Override
	protected Expression getRelatedTagsExpression() {
		return null;
	}

	@Override
	public void addToAttachmentRelations(AttachmentRelation relation) {
		addToAttachmentRelations((TagAttachmentRelation) relation);
	}

	@Override
	public void removeFromAttachmentRelations(AttachmentRelation relation) {
		removeFromAttachmentRelations((TagAttachmentRelation) relation);
	}

	@Override
	public Object getValueForKey(String key) {
		if (SUBSCRIBERS.equals(key)) {
			return getSubscribersCount();
		}
		return super.getValueForKey(key);
	}

	public static Class<?> getDataTypeForKey(String key) {
		if (SUBSCRIBERS.equals(key)) {
			return Integer.class;
		}
		return _Tag.getDataTypeForKey(key);
	}

	@Override
	public void onEntityCreation() {
		super.onEntityCreation();
		// Each default applies only when no value was set before creation.
		if (getNodeType() == null) {
			setNodeType(NodeType.TAG);
		}
		if (getIsVocabulary() == null) {
			setIsVocabulary(Boolean.FALSE);
		}
		if (getIsWebVisible() == null) {
			setIsWebVisible(Boolean.TRUE);
		}
		if (getWeight() == null) {
			setWeight(1);
		}
	}

	@Override
	public void validateForSave(ValidationResult result) {
		super.validateForSave(result);
		if (getName() == null || getName().trim().length() == 0) {
			result.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY, "The tag must have a name."));
		} else if (getParentTag() != null) {
			for (Tag sibling : getParentTag().getChildTags()) {
				// The name comparison ignores case. The tag itself and deleted siblings are
				// skipped, and one failure is enough.
				if (sibling != this && !sibling.getIsDeleted() && getName().equalsIgnoreCase(sibling.getName())) {
					result.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY, "There is another tag named '" + getName()
							+ "' under '" + getParentTag().getName() + "'."));
					break;
				}
			}
		}
	}

	@Override
	public String getShortRecordDescription() {
		return "tag " + getName();
	}

	/**
	 * The name, shown by the trees and lists of tags; a tag not yet fetched (hollow) is not faulted for it.
	 */
	@Override
	public String toString() {
		return getPersistenceState() == PersistenceState.HOLLOW ? super.toString() : getName();
	}

	// tree node of the tag group editor: the children are the child tags

	@Override
	public TreeNode getChildAt(int childIndex) {
		// Tree indexes follow the order of the child tag list.
		return getChildTags().get(childIndex);
	}

	@Override
	public int getChildCount() {
		return getChildTags().size();
	}

	@Override
	public TreeNode getParent() {
		return getParentTag();
	}

	@Override
	public int getIndex(TreeNode node) {
		return getChildTags().indexOf(node);
	}

	@Override
	public boolean getAllowsChildren() {
		return true;
	}

	@Override
	public boolean isLeaf() {
		return getChildTags().isEmpty();
	}

	@Override
	public Enumeration<? extends TreeNode> children() {
		return Collections.enumeration(getChildTags());
	}

	@Override
	public void insert(MutableTreeNode child, int index) {
		addToChildTags((Tag) child);
	}

	@Override
	public void remove(int index) {
		remove((MutableTreeNode) getChildAt(index));
	}

	@Override
	public void remove(MutableTreeNode node) {
		removeFromChildTags((Tag) node);
	}

	@Override
	public void setUserObject(Object object) {
		// A null user object clears the name, and saving then fails for lack of a name.
		setName(object == null ? null : object.toString());
	}

	@Override
	public void removeFromParent() {
		if (getParentTag() != null) {
			// This goes through remove(MutableTreeNode), which takes this tag out of the parent's
			// child tags.
			getParentTag().remove(this);
		}
	}

	@Override
	public void setParent(MutableTreeNode newParent) {
		setParentTag((Tag) newParent);
	}
}
