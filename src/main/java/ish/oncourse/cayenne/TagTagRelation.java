/*
 * Tagging relation whose tagged record is itself a Tag. It reports the TAG kind and maps the
 * generic tagged-relation accessors onto the tagged-tag relationship.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue.TaggablePersistentObject;
import ish.oncourse.cayenne.glue._TagTagRelation;

import java.util.Set;

/**
 * Tag link for Tag records, reported as TaggableClasses.TAG.
 */
public class TagTagRelation extends _TagTagRelation {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PropertyKeys;

	@Override
	public TaggableClasses getTaggableClassesIdentifier() {
		return TaggableClasses.TAG;
	}

	@Override
	public TaggablePersistentObject getTaggedRelation() {
		return getTaggedTag();
	}

	@Override
	public void setTaggedRelation(Taggable object) {
		// Passing a Taggable that is not a Tag throws ClassCastException.
		setTaggedTag((Tag) object);
	}
}
