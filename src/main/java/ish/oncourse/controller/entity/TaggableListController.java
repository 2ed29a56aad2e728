/*
 * Base for list controllers whose search tree shows tag groups. A subclass calls addTaggableType
 * once for each taggable type it wants. The call fetches that type's tag groups and adds one tag
 * tree for each to the search tree model, with an optional relationship key path and label prefix.
 */
package ish.oncourse.controller.entity;

import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.Student;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.TagRequirement;
import ish.oncourse.cayenne.Taggable;
import ish.oncourse.cayenne.TaggableClasses;
import ish.oncourse.cayenne.Tutor;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.ListController;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Just an extension of ListController to do automatic population of the search tree.
 *
 */
public abstract class TaggableListController<T extends PersistentObject> extends ListController<T>  {

	private static final Logger logger = Logger.getLogger(TaggableListController.class);
	

    public TaggableListController(Class<T> persistentClass, boolean enableCreate, boolean enableEdit, boolean enableDelete) {
    	super(persistentClass,enableCreate,enableEdit, enableDelete);
    }

	public TaggableListController(Class<T> persistentClass) {
    	super(persistentClass);
    }

    public TaggableListController(Class<T> persistentClass, CayenneContext cayenneContext) {
    	super(persistentClass, cayenneContext);
    }
 
    public TaggableListController(Class<T> persistentClass, SavedFind sf)
    {
    	super(persistentClass,sf);
    }
    
    public TaggableListController(Class<T> persistentClass, CayenneContext context,boolean enableCreate,boolean enableEdit, boolean enableDelete, SavedFind savedFind) {
    	super(persistentClass, context,enableCreate,enableEdit,enableDelete,savedFind);
    }

	/**
	 * Only passes the call to ListController.
	 */
	public void preInit() {
		super.preInit();
	}
	
	/**
	 * Shorthand for the three-argument form with a null prefix.
	 */
	final protected void addTaggableType(Class<? extends Taggable> type,String relativeKeyPath) {
		addTaggableType(type, relativeKeyPath, null);
	}

	final protected void addTaggableType(Class<? extends Taggable> type,String relativeKeyPath, String prefix) {
		List<Tag> tags = TagRequirement.getTagGroupsFor(type);
		// isAssignableFrom is true when type is Tutor or Student, or a supertype of either. In
		// that case the Contact entry replaces the lookup result.
		TaggableClasses taggableClass = TagRequirement.TAGGABLE_CLASSES.get(type);
		/*
		 * There is no taggable class for Student or Tutor.
		 */
		if (type.isAssignableFrom(Tutor.class) || type.isAssignableFrom(Student.class))
			taggableClass = TagRequirement.TAGGABLE_CLASSES.get(Contact.class);
		// An empty tag-group list adds nothing to the tree.
		for (Tag tag : tags) {
			getSearchTreeModel().addTagTree(tag,relativeKeyPath,taggableClass,prefix);
		}
	}
}
