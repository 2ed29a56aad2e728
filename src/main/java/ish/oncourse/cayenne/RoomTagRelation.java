/*
 * Ties a tag to one Room record, reading and setting it through the room relationship.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue.TaggablePersistentObject;
import ish.oncourse.cayenne.glue._RoomTagRelation;

import java.util.Set;

/**
 * Tag link for Room records, reported as TaggableClasses.ROOM.
 */
public class RoomTagRelation extends _RoomTagRelation {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PropertyKeys;

	@Override
	public TaggableClasses getTaggableClassesIdentifier() {
		// TagRelation.onEntityCreation saves this value's database value as the entity identifier
		// if none is set.
		return TaggableClasses.ROOM;
	}

	@Override
	public TaggablePersistentObject getTaggedRelation() {
		return getTaggedRoom();
	}

	@Override
	public void setTaggedRelation(Taggable object) {
		// Passing any taggable other than a Room throws ClassCastException.
		setTaggedRoom((Room) object);
	}
}
