package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._Room;
import ish.validation.ValidationFailure;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.validation.ValidationResult;

/**
 * A room of a site. Classes and sessions take place in rooms; a room has its own timetable and unavailable periods, and
 * the site's apply to it too.
 */
public class Room extends _Room implements CalendarEnabled {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PropertyKeys;

	/**
	 * @return the site of the room
	 */
	public Site getSite() {
		return getSite_2();
	}

	/**
	 * @return the name of the room, as messages and timetables name it
	 */
	public String getHelpfulName() {
		// A null, empty or whitespace-only name shows as "Unnamed room". Saving rejects such a
		// name, so this is only seen before a save.
		return getName() == null || getName().trim().length() == 0 ? "Unnamed room" : getName();
	}

	@Override
	protected TaggableClasses getEntityIdentifier() {
		return TaggableClasses.ROOM;
	}

	@Override
	protected Expression getRelatedTagsExpression() {
		return null;
	}

	public static List<String> getAdditionalTaggables() {
		return new ArrayList<String>();
	}

	@Override
	public void addToAttachmentRelations(AttachmentRelation relation) {
		addToAttachmentRelations((RoomAttachmentRelation) relation);
	}

	/**
	 * The relation itself is deleted, not only unlinked.
	 */
	@Override
	public void removeFromAttachmentRelations(AttachmentRelation relation) {
		// The relation is deleted in its own context before it is unlinked. Removing an attachment
		// therefore deletes the relation record when changes are committed.
		relation.getObjectContext().deleteObjects(relation);
		removeFromAttachmentRelations((RoomAttachmentRelation) relation);
	}

	@Override
	public String calendarTitle() {
		// For example, "Lab 2, City campus". Without a site this is just the room name.
		return getHelpfulName() + (getSite() == null ? "" : ", " + getSite().getName());
	}

	@Override
	public Expression getSessionsExpression() {
		return ExpressionFactory.matchExp("room", this);
	}

	@Override
	public List<UnavailableRule> getUnavailableRules() {
		List<UnavailableRule> rules = new ArrayList<UnavailableRule>();
		for (RoomUnavailableRuleRelation relation : getUnavailableRuleRelations()) {
			rules.add(relation.getRule());
		}
		return rules;
	}

	@Override
	public TimeZone getTimeZone() {
		// A room without a site has no time zone, so callers must handle null.
		return getSite() == null ? null : getSite().getTimeZone();
	}

	@Override
	public String getComboBoxDisplayString() {
		return getHelpfulName();
	}

	@Override
	public String getShortRecordDescription() {
		return "room " + getHelpfulName();
	}

	@Override
	public void onEntityCreation() {
		super.onEntityCreation();
		// Zero is filled in only when no capacity was set before creation, so a given value is
		// kept.
		if (getSeatedCapacity() == null) {
			setSeatedCapacity(0);
		}
	}

	@Override
	public void validateForSave(ValidationResult result) {
		// If this room was already validated for Room in the same ish ValidationResult, the checks
		// are skipped so failures are not reported twice.
		if (result instanceof ish.validation.ValidationResult && ((ish.validation.ValidationResult) result).isValidated(this, Room.class)) {
			return;
		}
		super.validateForSave(result);
		if (getName() == null || getName().trim().length() == 0) {
			result.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY, "A room must have a name."));
		}
		if (getSite() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, SITE_PROPERTY, "A room must belong to a site."));
		}
		// A null capacity passes. Only a negative number fails.
		if (getSeatedCapacity() != null && getSeatedCapacity() < 0) {
			result.addFailure(ValidationFailure.validationFailure(this, SEATED_CAPACITY_PROPERTY, "The seated capacity cannot be negative."));
		}
	}

	/**
	 * A room cannot be deleted while classes that are not cancelled take place in it (as for its site).
	 */
	@Override
	public void validateForDelete(ValidationResult result) {
		super.validateForDelete(result);
		for (CourseClass courseClass : getCourseClasses()) {
			// A null cancelled flag counts as not cancelled, so such a class also blocks the
			// delete.
			if (!Boolean.TRUE.equals(courseClass.getIsCancelled())) {
				result.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY,
						"Can't delete this room because it is attached to classes that are not cancelled or deleted."));
				// One failure is enough, so the remaining classes are not checked.
				return;
			}
		}
	}
}
