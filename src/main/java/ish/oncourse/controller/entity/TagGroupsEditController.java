/*
 * Drives the edit screen for a tag group: a root Tag record, the tree of child tags under it, and
 * one checkbox per taggable entity saying whether the group applies to that entity. The view reads
 * and writes through string keys, and getValueForKey and setValueForKey route them three ways:
 * "selected_node-" keys go to the tag picked in the tree, "vocab-" keys go to whether the group
 * has a TagRequirement for an entity, and "Entity-property" keys go to that requirement's fields.
 * propertyChange handles tree events that add, select and delete child tags. valueChanged handles
 * checkbox changes, creating or destroying requirements and changing which related checkboxes can
 * be edited. Editability is pushed to the view as AccessRightsChangeEvents, and commitChanges
 * clears tag-related query caches and refreshes open list controllers after saving.
 */
package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.common.types.NodeSpecialType;
import ish.common.types.NodeType;
import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.AttachmentInfo;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.ContactTagRelation;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.CourseClassTagRelation;
import ish.oncourse.cayenne.CourseTagRelation;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.Room;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.SiteTagRelation;
import ish.oncourse.cayenne.Student;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.TagRelation;
import ish.oncourse.cayenne.TagRequirement;
import ish.oncourse.cayenne.TagTagRelation;
import ish.oncourse.cayenne.Taggable;
import ish.oncourse.cayenne.TaggableClasses;
import ish.oncourse.cayenne.Tutor;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.cayenne.glue.TaggablePersistentObject;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.TagGroupsEditView;
import ish.validation.ValidationResult;
import ish.view.ViewUtils;
import ish.view.components.CustomComponentInterface;
import ish.view.components.ProgressComponent;
import ish.view.components.TreeComponent;

import java.beans.PropertyChangeEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.text.DefaultFormatter;
import javax.swing.tree.DefaultTreeModel;

import org.apache.cayenne.map.ObjEntity;
import org.apache.cayenne.query.NamedQuery;
import org.apache.cayenne.validation.ValidationFailure;
import org.apache.log4j.Logger;

public class TagGroupsEditController extends EditController<Tag> {

    private static final Logger logger = Logger.getLogger(TagGroupsEditController.class);

    /**
     * Key prefix for fields bound to the tag selected in the tree, e.g. "selected_node-name";
     * getValueForKey, setValueForKey and getFormatterForKey strip or test it.
     */
    public static final String SELECTED_NODE = "selected_node-";
    public static final String FAKE_KEY = "fake_key";
	/**
	 * The two toggle keys use underscores, not "-", so the "Entity-property" branch in
	 * getValueForKey skips them and they reach super.getValueForKey.
	 */
	public static final String TAG_SHORT_NAME_VISIBLE_TOGGLE = "tag_short_name_field_visible";
	public static final String TAG_GROUP_SHORT_NAME_VISIBLE_TOGGLE = "tag_group_short_name_field_visible";
	/**
	 * Key prefix for the per-entity checkboxes; the suffix is a simple class name such as
	 * "Course", turned back into a class by getTaggableClassForString.
	 */
	public static final String VOCAB = "vocab-";

	/**
	 * Tree node currently selected; null when nothing is selected, and it may be the group root
	 * itself.
	 */
	private Tag selectedTag = null;
	
    // Taggable entities with their labels, in display order
    public static final Map<Class<? extends Taggable>, String> TaggableEntities;
	static 
	{
		// A LinkedHashMap keeps insertion order, so refreshVocabs and the loop in init visit
		// Contact, Student, Tutor, Course, CourseClass, AttachmentInfo, Site, Room in that order.
		Map<Class<? extends Taggable>, String> tgEntities = new LinkedHashMap<Class<? extends Taggable>, String>();
		
		tgEntities.put(Contact.class, "Contacts");
		tgEntities.put(Student.class, "Students");
		tgEntities.put(Tutor.class, "Tutors");
		tgEntities.put(Course.class, "Courses");
		tgEntities.put(CourseClass.class, "Classes");
		tgEntities.put(AttachmentInfo.class, "Attachments");
		tgEntities.put(Site.class, "Sites");
		tgEntities.put(Room.class, "Rooms");

		// Wrapped unmodifiable, so callers of this public map cannot change the list of entities.
		TaggableEntities = Collections.unmodifiableMap(tgEntities);
	}


	public TagGroupsEditController(ViewController parent, CayenneContext context, 
								   Tag record, Boolean isModal) throws IllegalStateException,
			NullPointerException {
		super(parent, context, record, isModal);
		
	}

	@Override
	public void init() {
		// The toggle value is seeded from whether the group already has a short name, before the
		// view is built and super.init() runs.
		super.keyCode  = KeyCode.TAG;
		
		if (getTag().getShortName() != null)
		{
			setValueForKey(TAG_GROUP_SHORT_NAME_VISIBLE_TOGGLE, Boolean.TRUE);
		}
		else
		{
			setValueForKey(TAG_GROUP_SHORT_NAME_VISIBLE_TOGGLE, Boolean.FALSE);
		}
		
		logger.debug("init");
		setViewPanel(new TagGroupsEditView(this), "CONTROL_PANEL_EDIT");
		
        super.init();
        
		
		// Users without the TAG right at level 4 get every custom component in the edit view set
		// to level 1.
		if (!LoginController.getCurrentUser().can(KeyCode.TAG, 4)) {
			@SuppressWarnings("unchecked")
			Collection<CustomComponentInterface> list = ViewUtils.getCustomComponentsInContainer(getEditView());
			for (CustomComponentInterface cc : list) {
				fireEvent(new AccessRightsChangeEvent(this, cc.getPropertyKey(),
						1));
			}
		}
		else
		{
			// Groups with a special type keep their name, web visibility and short name at level
			// 1. The checkbox for the entity matching that type is also held at level 1: SUBJECTS
			// for Course, HOME_WEBPAGE for Tag, MAILING_LISTS for Contact.
			if (getTag().getSpecialType() != null)
			{
				fireEvent(new AccessRightsChangeEvent(this, TAG_GROUP_SHORT_NAME_VISIBLE_TOGGLE, 
						1));
				fireEvent(new AccessRightsChangeEvent(this, "name", 
						1));
				fireEvent(new AccessRightsChangeEvent(this, "isWebVisible", 
						1));
				fireEvent(new AccessRightsChangeEvent(this, "shortName", 
						1));

				if (NodeSpecialType.SUBJECTS.equals(getTag().getSpecialType()))
				{
					fireEvent(new AccessRightsChangeEvent(this, VOCAB + Course.class.getSimpleName(), 
							1));
				}
				else if (NodeSpecialType.HOME_WEBPAGE.equals(getTag().getSpecialType()))
				{
					fireEvent(new AccessRightsChangeEvent(this, VOCAB + Tag.class.getSimpleName(), 
							1));
				}
				else if (NodeSpecialType.MAILING_LISTS.equals(getTag().getSpecialType()))
				{
					fireEvent(new AccessRightsChangeEvent(this, VOCAB + Contact.class.getSimpleName(), 
							1));					
				}
			}			
		}
		
		// This runs after the rights events above and, for special-type groups, fires the same
		// level-1 events again.
		toggleTagGroupShortName(getTag().getShortName() != null);


		// after the access rights check, refresh the vocab checkboxes and
		// the state of the selected node fields
		refreshVocabs();
		// Starting with no selection blanks the selected-node fields and sets them to level 1.
		setSelectedTerm(null);
		
		// The Contact/Student/Tutor and Course/Class exclusivity is applied only for users who may
		// edit, so read-only users keep the level-1 state set above.
		if (LoginController.getCurrentUser().can(KeyCode.TAG, 4))
		for (Class<? extends Taggable> c : TaggableEntities.keySet())
		{
			checkUncheckTutorStudentContactCheckBox(c);
			checkUncheckClassCourseCheckBox(c);
		}		
	}
	
	@Override
	public void setRecord(PersistentObjectI record) {
		super.setRecord(record);
		
		if (getTag().getShortName() != null)
		{
			setValueForKey(TAG_GROUP_SHORT_NAME_VISIBLE_TOGGLE, Boolean.TRUE);
		}
		else
		{
			setValueForKey(TAG_GROUP_SHORT_NAME_VISIBLE_TOGGLE, Boolean.FALSE);
		}
		toggleTagGroupShortName(getTag().getShortName() != null);
		
		refreshVocabs();
	}
	
	
	/**
	 * Changes only the visibility and access level of the group short-name field, not the short
	 * name itself. Special-type groups always lock the fields at level 1, whatever visible is.
	 */
	private void toggleTagGroupShortName(boolean visible)
	{
		if (getTag().getSpecialType() != null)
		{
			fireEvent(new AccessRightsChangeEvent(this, TAG_GROUP_SHORT_NAME_VISIBLE_TOGGLE, 
					1));
			fireEvent(new AccessRightsChangeEvent(this, "name", 
					1));
			fireEvent(new AccessRightsChangeEvent(this, "isWebVisible", 
					1));
			fireEvent(new AccessRightsChangeEvent(this, "shortName", 
					1));
		}
		else if (visible)
		{
			// Making the group short name visible enables the field (4) for users with edit rights;
			// hiding sets it to hidden (0).
			setValueForKey(TAG_GROUP_SHORT_NAME_VISIBLE_TOGGLE, Boolean.TRUE);
			fireEvent(new AccessRightsChangeEvent(this, "shortName", 
					LoginController.getCurrentUser().can(KeyCode.TAG, 4) ? 4 : 1));
		}
		else
		{
			setValueForKey(TAG_GROUP_SHORT_NAME_VISIBLE_TOGGLE, Boolean.FALSE);
			fireEvent(new AccessRightsChangeEvent(this, "shortName", 
					0));
		}
		// Both values are refreshed and validation rerun after any of the three branches, so the
		// view never shows a stale short name or toggle.
		fireEvent(new CustomValueChangeEvent(this, "shortName"));
		fireEvent(new CustomValueChangeEvent(this, TAG_GROUP_SHORT_NAME_VISIBLE_TOGGLE));
		processValidation();
		
	}

	/**
	 * When data is changed on the parent record, we need to refresh the data of the checkboxes
	 */
	private void refreshVocabs() {
		for (Class<? extends Taggable> c : TaggableEntities.keySet()) {
			enableVocabCheckboxes(c);
		}
	}

	/**
	 * Enables/Disables the checkboxes and radioButtons for the selected
	 * Class(entity)
	 * 
	 * @param type
	 *            class type
	 */
	private void enableVocabCheckboxes(Class<? extends Taggable> type) {
		// the requirement fields are editable only when a TagRequirement exists for the type
		int accessRight = (getTag().getTagRequirement(type) == null || !LoginController.getCurrentUser().can(KeyCode.TAG, 4)) ? 1
				: 4;
		// Values are refreshed before rights change; without a requirement, getValueForKey
		// supplies the defaults isRequired false and manyTermsAllowed true.
		fireEvent(new CustomValueChangeEvent(this, type.getSimpleName() + "-" + "isRequired"));
		fireEvent(new CustomValueChangeEvent(this, type.getSimpleName() + "-" + "manyTermsAllowed"));
		fireEvent(new CustomValueChangeEvent(this, VOCAB + type.getSimpleName()));
		fireEvent(new AccessRightsChangeEvent(this, type.getSimpleName() + "-" + "isRequired",
				accessRight));
		fireEvent(new AccessRightsChangeEvent(this, type.getSimpleName() + "-" + "manyTermsAllowed",
				accessRight));
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only three tree events are handled here: select_node, add_node and remove_node.
		// Everything else, from a tree or any other source, goes to the superclass.
		if (evt.getSource() instanceof TreeComponent) {
			if ("select_node".equals(evt.getPropertyName())) {
				if (evt.getNewValue() != null)
				{
					setSelectedTerm((Tag) evt.getNewValue());
				}
				else
				{
					setSelectedTerm(null);
				}
				
			} else if ("add_node".equals(evt.getPropertyName())) {
				// For add_node the event carries the parent tag as its new value and the JTree as
				// its old value; a null parent means the group root.
				Object parent = evt.getNewValue();
				JTree tree = (JTree) evt.getOldValue();
				
				// The new tag is created in this controller's context, so it is saved or discarded
				// together with the group.
				Tag newTerm = (Tag) ((org.apache.cayenne.CayenneContext) getContext()).newObject(Tag.class);
				newTerm.setNodeType(NodeType.TAG);
				newTerm.setName("new tag");
				if (parent == null)
				{
					parent = getTag();
				}
				
				((Tag) parent).addToChildTags(newTerm);
				// all tags created here are required to be leaf.
				newTerm.setIsVocabulary(Boolean.FALSE);

				((DefaultTreeModel) (tree).getModel())
						.nodesWereInserted((Tag) parent, 
								new int[] { ((Tag) parent).getIndex(newTerm) });
				fireEvent(new CustomPropertyChangeEvent(this, "this_object", 
						"select_node", newTerm));
				fireEvent(new CustomValueChangeEvent(this, "this_object"));
				processValidation();
			} else if ("remove_node".equals(evt.getPropertyName())) {
				Tag termToDelete = (Tag) evt.getNewValue();
				if (termToDelete != null)
				{
					JTree tree = (JTree) evt.getOldValue();
					// Unsaved tags are removed without asking. Saved ones need confirmation, e.g.
					// 3 children and 1 tagged record give "Deleting this tag will automatically
					// delete 3 children tags. 1 record will be untagged. After saving the records
					// it cannot be undone."
					if (!termToDelete.isNewRecord())
					{
						String confirmation = null;
						if (termToDelete.getAllChildren().size() != 0)
						{
							confirmation = "Deleting this tag will automatically delete " + termToDelete.getAllChildren().size() + " children tags. ";
						}
						else
						{
							confirmation = "You are about to delete a record. ";
						}
						
						int taggedRelationEntitiesAmount = termToDelete.getTaggedRelationEntitiesAmount();
						if (taggedRelationEntitiesAmount > 0)
						{
							confirmation += taggedRelationEntitiesAmount + " record" + (taggedRelationEntitiesAmount == 1 ? "" : "s") +
								" will be untagged. ";
						}
						confirmation += "After saving the records it cannot be undone.";
						
						
						int choice = getFrame().createModalDialog(confirmation, 
								2, 
								new String[]{"Proceed", "Cancel"});
						// A dialog result of 2, the answer valueChanged treats as Cancel, leaves
						// the tree and context untouched.
						if (choice == 2)
						{
							return;
						}
					}
					
					((DefaultTreeModel) (tree).getModel()).removeNodeFromParent(termToDelete);
					getContext().deleteObjects(termToDelete);
					setSelectedTerm(getTag());
					processValidation();
				}
			} else {
				super.propertyChange(evt);
			}
		} else {
			super.propertyChange(evt);
		}
	}
	
	/**
	 * Actions that must be done when new selectedTag is set
	 * - reset enabled value on name, shortName, description and webvisibility 
	 * - update short name UI
	 */
	private void setSelectedTerm(Tag newTerm)
	{
		selectedTag = newTerm;
		// Vocabulary nodes, the case of no selection and users without tag edit rights get
		// read-only fields (1); ordinary tags get editable fields (4).
		boolean canEdit = LoginController.getCurrentUser().can(KeyCode.TAG, 4);
		// A null selection, a vocabulary node, or a user without edit rights gives level 1; an
		// ordinary tag gives level 4.
		int accessRight = (!canEdit || selectedTag == null || selectedTag.getIsVocabulary()) ? 
			1 : 4;
		
		fireEvent(new AccessRightsChangeEvent(this, "selected_node-name", 
				accessRight));
		fireEvent(new AccessRightsChangeEvent(this, "selected_node-shortName", 
				accessRight));
		fireEvent(new AccessRightsChangeEvent(this, "selected_node-contents", 
				accessRight));
		fireEvent(new AccessRightsChangeEvent(this, "selected_node-isWebVisible", 
				accessRight));
		
		fireEvent(new CustomValueChangeEvent(this, "selected_node-name"));
		fireEvent(new CustomValueChangeEvent(this, "selected_node-shortName"));
		fireEvent(new CustomValueChangeEvent(this, "selected_node-contents"));
		fireEvent(new CustomValueChangeEvent(this, "selected_node-isWebVisible"));

		
		// This second event for the short-name field overrides the one above. It shows the field
		// only when the selected tag has a short name, at level 4 or 1 by rights; otherwise it
		// hides it with level 0.
		if (selectedTag != null && 
			selectedTag.getShortName() != null)
		{
			setValueForKey(TAG_SHORT_NAME_VISIBLE_TOGGLE, Boolean.TRUE);
			fireEvent(new AccessRightsChangeEvent(this, "selected_node-shortName", 
					canEdit ? 4 : 1));
		}
		else
		{
			setValueForKey(TAG_SHORT_NAME_VISIBLE_TOGGLE, Boolean.FALSE);
			fireEvent(new AccessRightsChangeEvent(this, "selected_node-shortName", 
					0));
		}
		fireEvent(new CustomValueChangeEvent(this, TAG_SHORT_NAME_VISIBLE_TOGGLE));
		processValidation();
	}

	

	@Override
	public String getPreferenceIdentifier() {
		return "TagGroup";
	}

	@SuppressWarnings("unchecked")
	@Override
	public void valueChanged(CustomComponentInterface source, Object value) {
		super.valueChanged(source, value);

		// a vocab checkbox creates or removes the tag requirement for its entity
		// and updates the dependent checkboxes
		if (source.getPropertyKey().startsWith(VOCAB)) {
			String typeString = source.getPropertyKey().replace(VOCAB, "");
			Class<? extends Taggable> type = getTaggableClassForString(typeString);

			
			// Any value other than Boolean.TRUE, including null, is treated as unticking.
			if (value == null || type == null || !(value instanceof Boolean) || !(Boolean) value)
			{
				try {
					List<TaggablePersistentObject> l = (List<TaggablePersistentObject>) getTag()
							.getRelatedObjects(type);
					// If records are tagged for this entity, the user must confirm before the
					// requirement and all relations are removed. Cancelling re-fires the checkbox
					// value, which still reads true because the requirement still exists.
					if (l != null && l.size() > 0) {
						String confirmation = "Removing this tag assignement will cause "
								+ l.size()
								+ " records to be untagged, after saving the record this cannot be undone.";

						int choice = getFrame().createModalDialog(confirmation,
								2,
								new String[] { "Proceed", "Cancel" });
						if (choice == 2) // if we select "cancel"
										// revert the vocab checkbox!
						{
							fireEvent(new CustomValueChangeEvent(this, VOCAB
									+ typeString));
							return;
						}
					}
					getTag().removeAllRelatedObjects(type);
					getTag().destroyTagRequirement(type);
				} catch (IllegalStateException ie) {
					getFrame().createModalDialog(ie.getMessage());
					fireEvent(new CustomValueChangeEvent(this, VOCAB
							+ typeString));
				}
			}
			else
			{
				getTag().createTagRequirement(type);
			}

			// After a requirement is created or removed, its two fields are re-enabled or
			// disabled, and the Contact/Student/Tutor and Course/Class exclusivity is reapplied
			// for this type.
			enableVocabCheckboxes(type);
			fireEvent(new CustomValueChangeEvent(this, type + "-"
					+ "isRequired"));
			fireEvent(new CustomValueChangeEvent(this, type + "-"
					+ "manyTermsAllowed"));
			checkUncheckTutorStudentContactCheckBox(type);
			checkUncheckClassCourseCheckBox(type);
		} else if ("selected_node-name".equals(source.getPropertyKey())) {
			fireEvent(new CustomValueChangeEvent(this, "selected_node-name"));
		} else if (TAG_SHORT_NAME_VISIBLE_TOGGLE.equals(source.getPropertyKey())) {
			if (selectedTag != null)
			{
				// Ticking the selected tag's short-name toggle seeds the short name with the tag's
				// name and shows the field. Unticking clears the short name to null and hides the
				// field.
				if (getValueForKey(TAG_SHORT_NAME_VISIBLE_TOGGLE) != null && (Boolean) getValueForKey(TAG_SHORT_NAME_VISIBLE_TOGGLE))
				{
					selectedTag.setShortName(selectedTag.getName());
					fireEvent(new AccessRightsChangeEvent(this, "selected_node-shortName", 
							4));
				}
				else
				{
					selectedTag.setShortName(null);
					fireEvent(new AccessRightsChangeEvent(this, "selected_node-shortName", 
							0));
				}
				fireEvent(new CustomValueChangeEvent(this, "selected_node-shortName"));
			}
		}
		else if (TAG_GROUP_SHORT_NAME_VISIBLE_TOGGLE.equals(source.getPropertyKey())) {
				// The value was just stored by super.valueChanged, so reading it back gives the
				// new toggle state.
				toggleTagGroupShortName((Boolean) getValueForKey(TAG_GROUP_SHORT_NAME_VISIBLE_TOGGLE));
		}
		
		
	}

	/**
	 * Retrun vocab custom checkboxes,
	 * and selectedTag properties, name and contents of tag group
	 *
	 * Keys of selectedTag properties begin with `selected_node` prefix
	 * @param key
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object getValueForKey(String key) {
		// A vocab key reads as true exactly when the group has a TagRequirement for that entity.
		if (key.startsWith(VOCAB)) {
			String typeString = key.replace(VOCAB, "");
			
			TagRequirement nr = getTag().getTagRequirement(getTaggableClassForString(typeString));
			
			return (nr != null);
		} else if (key.startsWith(SELECTED_NODE))
		{
			key = key.replace(SELECTED_NODE, "");
			// When the selected node is the group root, selected-node keys return null. This keeps
			// the root's own values out of the child-tag fields, which are edited through the
			// plain keys.
			if (selectedTag != null && !selectedTag.equals(getTag()))
			{
				return selectedTag.getValueForKey(key);
			}
			else
			{
				return null;
			}
		}
		else if (key.indexOf("-") > 0) {
			String property = key.substring(key.indexOf("-"), key.length())
					.replace("-", "");
			String typeString = key.replace("-" + property, "");
			
			TagRequirement vr = getTag().getTagRequirement(
					getTaggableClassForString(typeString));
			if (vr != null) {
				return vr.getValueForKey(property);
			} else {
				// With no requirement for the entity, manyTermsAllowed reads true and any other
				// property reads false, matching a checkbox that is not yet in use.
				if (property.equals("manyTermsAllowed"))
					return true;
				else
					return false;
			}

		} else {
			return super.getValueForKey(key);
		}
	}
		
	/**
	 * Looks up the class named typeString in the cayenne package or throws IllegalStateException
	 * @param typeString
	 * @return correponding class type
	 */
	private Class<? extends Taggable> getTaggableClassForString(String typeString)
	{
		try {
			return (Class<? extends Taggable>) 
				Class.forName("ish.oncourse.cayenne." + typeString);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(
					"There is a wrong key asigned to the widget on TagGroupsView : "
							+ typeString, e);
		}
	}
	
	
	@Override
	public void setValueForKey(String key, Object value) {
		// A null key is ignored instead of failing on startsWith.
		if (key == null) return;
		
		if (key.startsWith(SELECTED_NODE))
		{
			key = key.replace(SELECTED_NODE, "");
			// Writes are dropped when nothing is selected, but refresh_node is still fired so the
			// tree redraws the current node.
			if (selectedTag != null)
			{
				selectedTag.setValueForKey(key, value);
			}
			fireEvent(new CustomPropertyChangeEvent(this, "this_object", "refresh_node", selectedTag));
			
		}
		else if (!key.startsWith(VOCAB) && key.indexOf("-") > 0) {
			String property = key.substring(key.indexOf("-"), key.length())
					.replace("-", "");
			String typeString = key.replace("-" + property, "");
			TagRequirement vr = getTag().getTagRequirement(
					getTaggableClassForString(typeString));
			if (vr != null) {

				// Turning off manyTermsAllowed is refused while any record already carries several
				// tags from this group.
				if ("manyTermsAllowed".equals(property) && value==Boolean.FALSE && getTag().hasRelatedObjectsWhichAreLinkedMultipleTimes( vr.getEntityIdentifier()) ) {
					getFrame().createModalDialog(
							"This action is not allowed, there are already multiple assignments for the tags");
					fireEvent(new CustomValueChangeEvent(this,
							VOCAB + "-" + "manyTermsAllowed"));
					return;
				} else if ("isRequired".equals(property) && value==Boolean.TRUE)
				{
					// Making the group mandatory needs at least one child tag and no untagged
					// records of the entity. For example, with 120 records and 100 relation rows
					// the count is 20, so the flag is refused. Each refusal re-fires the key so
					// the checkbox shows the unchanged value.
					if (getTag().getChildCount() == 0)
					{
						fireEvent(new CustomValueChangeEvent(this, key));
						getFrame().createModalDialog("You have to add tags to this tag group before changing the mandatory flag");
						return;
					}
					
					int countOfNonTaggedRecords = getCountOfNonTaggedRecords(vr.getEntityClass(), vr.getEntityIdentifier());
					if (countOfNonTaggedRecords > 0)
					{
						String listControllerName = vr.getEntityClass().getSimpleName() + "ListController";
						Class<? extends ListController<?>> controllerClass  = null;
						try {
							controllerClass = (Class<? extends ListController<?>>) Class.forName(
									"ish.oncourse.controller.entity." + listControllerName);
						} catch (ClassNotFoundException e) {
							logger.warn("could not find controller : ",e);
						}
						getFrame().createModalDialog("There are " + countOfNonTaggedRecords + 
								" records not linked to this tag. Please tag the records before applying mandatory requirement.");

						fireEvent(new CustomValueChangeEvent(this, key));
						return;
					}
					
				}
				// The requirement's property is written only after every check passes, and the
				// field is then refreshed from it.
				vr.setValueForKey(property, value);
				fireEvent(new CustomValueChangeEvent(this, key));


			}
		}else {
			super.setValueForKey(key, value);
		}

	}

	/**
	 * The edited record is the root Tag of the group.
	 */
	private Tag getTag() {
		return getRecord();
	}

	@Override
	public String getEntityName() {
		return "Tag group";
	}
	@Override
	public String getRecordDescription() {
		return getTag().getName();
	}
	
	/**
	 * return default empty formatter for selected_node properties since
	 * selectedNode can be deselected
	 * @param key
	 */
	@Override
	public DefaultFormatter getFormatterForKey(String key)
	{
		// A selected-node field can lose its value when the selection is cleared, so these keys
		// get a plain formatter rather than the superclass's key-specific one.
		if (key.startsWith(SELECTED_NODE))
		{
			return new ish.util.DefaultFormatter();
		}
		else
		{
			return super.getFormatterForKey(key);
		}
	}
	
	
	/**
	 * Goes thgough whole tree before save, since every tag has uniqueness name and shortname 
	 * validation
	 * @param node
	 * @param result
	 */
	private void validateTag(Tag node, ValidationResult result)
	{
		node.validateForSave(result);
		for (Tag child : node.getChildTags())
		{
			validateTag(child, result);
		}
	}
		
	@Override
	public ValidationResult performLocalValidation()
	{
		ValidationResult result = super.performLocalValidation();
		
		validateTag(getTag(), result);
		// adjust errors in valiation keys to much the fields in the UI
		for(ValidationFailure failure : result.getFailures(selectedTag))
		{
			if (failure instanceof ish.validation.ValidationFailure)
				result.addFailure(ish.validation.ValidationFailure.validationFailure(
					failure.getSource(), 
					SELECTED_NODE + ((ish.validation.ValidationFailure)failure).getProperty(), 
					failure.getError()));
		}
		
		
		return result;
	}
	
	
	/**
	 * Counts the records which are tagged multiple times for the given entity.
	 * <p>
	 * @param type
	 * @param taggableClasses
	 * @return
	 */
	private int getCountOfMultiTaggedRecords(Class<? extends Taggable> type, TaggableClasses taggableClasses) {
		// Groups NodeRelation rows for this entity by record id and keeps the ids with more than
		// one row.
		String whereClause = " WHERE entityIdentifier = " + taggableClasses.getDatabaseValue();
		String groupByClause = " GROUP BY entityRecordId HAVING ((count(*)) > 1)";
		java.util.HashMap<String, String> map = new java.util.HashMap<String, String>();
		map.put("entityName", "NodeRelation");
		map.put("whereClause", whereClause + groupByClause);
		return getCount(map);
	}

	/**
	 * Total records of the entity minus relation rows pointing at this group's tags.
	 */
	private int getCountOfNonTaggedRecords(Class<? extends Taggable> type, TaggableClasses taggableClasses) {
		
		int count = getCountOfTaggedRecords(type, taggableClasses);
		return getCountOfRecords(type, taggableClasses) - count;
	}
	
	private int getCountOfRecords(Class<? extends Taggable> type, TaggableClasses taggableClasses) {
		
		// The count query uses the Cayenne entity name, except that AttachmentInfo counts
		// BinaryInfo rows. Classes are joined to their course so that only classes of
		// non-traineeship courses count.
		ObjEntity entity = getContext().getEntityResolver().lookupObjEntity(type);
		
		// SELECT count(*) FROM Course
		java.util.HashMap<String, String> map = new java.util.HashMap<String, String>();
		String entityName = entity.getName();
		if (type.equals(AttachmentInfo.class)) {
			entityName = "BinaryInfo"; 
		}
		map.put("entityName", entityName);
		if (CourseClass.class.equals(type)) {
			map.put("whereClause", "cc JOIN Course c on cc.courseId = c.id WHERE c.isTraineeship = 0");
		} else {
			map.put("whereClause", "");
		}
		
		return getCount(map);
	}

	private int getCountOfTaggedRecords(Class<? extends Taggable> type, TaggableClasses taggableClasses) {
		// a new tag object is not yet saved into the database so it cannot be used in a query
		if (getTag().isNewRecord()) {
			return 0;
		}
		
		// For root id 5 with child ids 7 and 9, this builds " WHERE entityIdentifier = <value> and
		// nodeId in (5, 7, 9)". Children without an id are skipped.
		String whereClause = " WHERE entityIdentifier = " + taggableClasses.getDatabaseValue();

		if (getTag().getId() != null) {
			whereClause += " and nodeId in (" + getTag().getId();
		}
		
		for (Tag tag : getTag().getAllChildren().values()) {
			if (tag.getId() != null) {
				whereClause += ", " + tag.getId();
			}
		}
		whereClause += ")"; 

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("entityName", "NodeRelation");
		map.put("whereClause", whereClause);
		logger.debug("querying for count of :" + map);
		return getCount(map);
	}

	private int getCount(HashMap<String, String> map) {
		// Runs the named query EntityCount with the entityName and whereClause parameters and adds
		// up column "C" across all returned rows.
		NamedQuery query = new NamedQuery("EntityCount", map);
		int count = 0;

		try {
			List<Map<String, Number>> results = getContext().performQuery(query);
			for (Map<String, Number> row : results) {
				count += row.get("C").intValue();
			}
			
		} catch (Exception e) {
			logger.warn("failed to get count", e);
			getFrame().createModalDialog("An error occured while fetching records.");
			
		}
		return count;
	}
	
	@Override
	public boolean commitChanges(boolean closeFrame, ProgressComponent progress, boolean disposeProgressOnSuccess) {
		// Caches and lists are refreshed after the save whether or not it succeeded.
		boolean result = super.commitChanges(closeFrame, progress, disposeProgressOnSuccess);
		
		// invalidate the query caches after changing tags.
		ContextManager.getSharedContext().invalidateQueryCacheWithIdentifier(TagRelation.class.getName().replace('.', '_'));
		ContextManager.getSharedContext().invalidateQueryCacheWithIdentifier(ContactTagRelation.class.getName().replace('.', '_'));
		ContextManager.getSharedContext().invalidateQueryCacheWithIdentifier(CourseClassTagRelation.class.getName().replace('.', '_'));
		ContextManager.getSharedContext().invalidateQueryCacheWithIdentifier(CourseTagRelation.class.getName().replace('.', '_'));
		ContextManager.getSharedContext().invalidateQueryCacheWithIdentifier(SiteTagRelation.class.getName().replace('.', '_'));
		ContextManager.getSharedContext().invalidateQueryCacheWithIdentifier(TagTagRelation.class.getName().replace('.', '_'));
		ContextManager.getSharedContext().invalidateQueryCacheWithIdentifier(TagRequirement.class.getName().replace('.', '_'));
		ContextManager.getSharedContext().invalidateQueryCacheWithIdentifier(Tag.class.getName().replace('.', '_'));
		
		// update the list controllers which could have places that are sensitive to 
		// tagging anything.
		List<ListController<? extends PersistentObject>> controllers = new Vector<ListController<? extends PersistentObject>>();
		// List controllers of these types are collected and each is told to reload, so their
		// tag-dependent data is current.
		controllers.addAll(controllerManager().getListControllersOfType(ContactListController.class));
		controllers.addAll(controllerManager().getListControllersOfType(ClassListController.class));
		controllers.addAll(controllerManager().getListControllersOfType(CourseListController.class));
		controllers.addAll(controllerManager().getListControllersOfType(EnrolmentListController.class));
		controllers.addAll(controllerManager().getListControllersOfType(SiteListController.class));
		controllers.addAll(controllerManager().getListControllersOfType(EnrolmentListController.class));

		for (ListController<? extends PersistentObject> lc : controllers) {
			lc.updateList();
		}

		
		return result;
	}

	/**
	 * Keeps Contact exclusive with Student and Tutor. Ticking Contact locks both at level 1, and
	 * ticking either locks Contact. Unlocking back to level 4 is skipped for MAILING_LISTS groups.
	 */
	private void checkUncheckTutorStudentContactCheckBox(Class type) {
		// works in both Ways. tick/untick checkbox or contact tag group
		Object value = getValueForKey(VOCAB + type.getSimpleName());
		if (value != null && value instanceof Boolean
				&& Contact.class.equals(type)) {
			if ((Boolean) value) {
				fireEvent(new AccessRightsChangeEvent(this, VOCAB
						+ Student.class.getSimpleName(), 1));
				fireEvent(new AccessRightsChangeEvent(this, VOCAB
						+ Tutor.class.getSimpleName(), 1));
			} else {
				if (!(NodeSpecialType.MAILING_LISTS.equals(getTag()
						.getSpecialType()))) {
					fireEvent(new AccessRightsChangeEvent(this, VOCAB
							+ Student.class.getSimpleName(), 4));
					fireEvent(new AccessRightsChangeEvent(this, VOCAB
							+ Tutor.class.getSimpleName(), 4));
				}
			}
		} else if (value != null && value instanceof Boolean
				&& Student.class.equals(type)) {
			if ((Boolean) value) {
				fireEvent(new AccessRightsChangeEvent(this, VOCAB
						+ Contact.class.getSimpleName(), 1));
			} else {
				if (!(NodeSpecialType.MAILING_LISTS.equals(getTag()
						.getSpecialType()))) {
					// the contact checkbox stays read only while the tutor
					// checkbox is still ticked
					if (Boolean.FALSE.equals(getValueForKey(VOCAB
							+ Tutor.class.getSimpleName()))) {
						fireEvent(new AccessRightsChangeEvent(this, VOCAB
								+ Contact.class.getSimpleName(), 4));
					}
				}
			}
		} else if (value != null && value instanceof Boolean
				&& Tutor.class.equals(type)) {
			if ((Boolean) value) {
				fireEvent(new AccessRightsChangeEvent(this, VOCAB
						+ Contact.class.getSimpleName(), 1));
			} else {
				if (!(NodeSpecialType.MAILING_LISTS.equals(getTag()
						.getSpecialType()))) {
					// the contact checkbox stays read only while the student
					// checkbox is still ticked
					if (Boolean.FALSE.equals(getValueForKey(VOCAB
							+ Student.class.getSimpleName()))) {
						fireEvent(new AccessRightsChangeEvent(this, VOCAB
								+ Contact.class.getSimpleName(), 4));
					}
				}
			}
		}
	}

	/**
	 * Keeps Course and CourseClass exclusive. Ticking either sets the other to level 1, and
	 * unticking sets it back to level 4, with no special-type exception.
	 */
	private void checkUncheckClassCourseCheckBox(Class type) {
		// works in both Ways. tick/untick checkbox or other tag group
		Object value = getValueForKey(VOCAB + type.getSimpleName());
		if (value != null && value instanceof Boolean
				&& Course.class.equals(type)) {
			if ((Boolean) value) {
				fireEvent(new AccessRightsChangeEvent(this, VOCAB
						+ CourseClass.class.getSimpleName(), 1));
			} else {
				fireEvent(new AccessRightsChangeEvent(this, VOCAB
						+ CourseClass.class.getSimpleName(), 4));
			}
		} else if (value != null && value instanceof Boolean
				&& CourseClass.class.equals(type)) {
			if ((Boolean) value) {
				fireEvent(new AccessRightsChangeEvent(this, VOCAB
						+ Course.class.getSimpleName(), 1));
			} else {
				fireEvent(new AccessRightsChangeEvent(this, VOCAB
						+ Course.class.getSimpleName(), 4));
			}
		}
	}
	


}
