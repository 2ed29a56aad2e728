package ish.oncourse.controller.deduplication;

import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.glue.PersistentObject;

/**
 * Merging of duplicate contacts: the values of the two contacts are compared side by side in a {@link Difftable}.
 */
public class ContactDedupeController {

	/**
	 * @return the text a cell of the diff table shows for a related record: a contact's name, else the record's short
	 *         description, else its "name" property, else the entity name
	 */
	public static String getDisplayValue(PersistentObject value) {
		// A contact shows its name, and the other sources below are not tried for it.
		if (value instanceof Contact) {
			return ((Contact) value).getName(false);
		}
		String description = value.getShortRecordDescription();
		if (description != null) {
			return description;
		}
		// Only entities that have a "name" property are asked for it; for any other entity the
		// value is null and the entity name is shown.
		Object name = PersistentObject.isPropertyKeyValid(value.getClass(), "name") ? value.getValueForKey("name") : null;
		return name != null ? name.toString() : value.getEntityName();
	}
}
