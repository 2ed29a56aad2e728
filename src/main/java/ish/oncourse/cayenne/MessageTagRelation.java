/*
 * Links one tag to one Message, with reads and writes of the tagged relation going straight to the
 * message relationship.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue.TaggablePersistentObject;
import ish.oncourse.cayenne.glue._MessageTagRelation;

import java.util.Set;

/**
 * Tag link for Message records, reported as TaggableClasses.MESSAGE.
 */
public class MessageTagRelation extends _MessageTagRelation {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PropertyKeys;

	@Override
	public TaggableClasses getTaggableClassesIdentifier() {
		return TaggableClasses.MESSAGE;
	}

	@Override
	public TaggablePersistentObject getTaggedRelation() {
		return getTaggedMessage();
	}

	@Override
	public void setTaggedRelation(Taggable object) {
		// The cast throws ClassCastException for any Taggable that is not a Message.
		setTaggedMessage((Message) object);
	}
}
