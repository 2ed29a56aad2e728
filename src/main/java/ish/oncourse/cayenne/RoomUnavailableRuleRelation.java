package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._RoomUnavailableRuleRelation;

import java.util.Set;

/**
 * Joins an unavailability rule to a room. The identifier is the simple class name "Room".
 */
public class RoomUnavailableRuleRelation extends _RoomUnavailableRuleRelation {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PropertyKeys;

	@Override
	public String getEntityIdentifier() {
		// This is "Room". Renaming the class changes the value returned.
		return Room.class.getSimpleName();
	}

	@Override
	public CalendarEnabled getEntity() {
		return getRoom();
	}

	@Override
	public void setEntity(CalendarEnabled entity) {
		// An entity that is not a Room makes the cast throw ClassCastException.
		setRoom((Room) entity);
	}
}
