package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue.TaggablePersistentObject;
import ish.oncourse.cayenne.glue._TagRelation;

import java.util.Set;

/**
 * Links a tag to one taggable record. Each subclass joins one entity, named by its TaggableClasses value.
 */
public abstract class TagRelation extends _TagRelation {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PropertyKeys;

	/**
	 * @return the kind of record this relation tags
	 */
	public abstract TaggableClasses getTaggableClassesIdentifier();

	public abstract TaggablePersistentObject getTaggedRelation();

	public abstract void setTaggedRelation(Taggable object);

	@Override
	public void onEntityCreation() {
		super.onEntityCreation();
		// The identifier is filled in only when unset, from the subclass's TaggableClasses value
		// in its database form.
		if (getEntityIdentifier() == null) {
			setEntityIdentifier(getTaggableClassesIdentifier().getDatabaseValue());
		}
	}
}
