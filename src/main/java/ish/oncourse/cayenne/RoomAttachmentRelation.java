package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._RoomAttachmentRelation;

import java.util.Set;

/**
 * Links an attachment to a Room. The identifier is the simple class name "Room".
 */
public class RoomAttachmentRelation extends _RoomAttachmentRelation {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PropertyKeys;

	@Override
	public Attachable getAttachedRelation() {
		return getAttachedRoom();
	}

	@Override
	public void setAttachedRelation(Attachable relation) {
		// A relation that is not a Room makes the cast throw ClassCastException.
		setAttachedRoom((Room) relation);
	}

	@Override
	public String getEntityIdentifier() {
		// This is "Room". Renaming the class changes the value returned.
		return Room.class.getSimpleName();
	}
}
