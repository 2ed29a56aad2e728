/*
 * Describes a contact in a pick list as its name, then its suburb if it has one, then its birth
 * date in brackets, so that contacts sharing a name can be told apart.
 */
package ish.oncourse.view.clairvoyance;

import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.util.DateFormatter;
import ish.view.components.clairvoyance.ClairvoyanceListRenderer;

import java.text.ParseException;

/**
 * Shows a contact as its name, with the suburb and birth date telling apart contacts of the same
 * name.
 */
public class ClairvoyanceContactListRenderer extends ClairvoyanceListRenderer {

	private static final long serialVersionUID = 1L;

	private final DateFormatter dateFormatter = new DateFormatter();

	@Override
	protected String describe(PersistentObjectI record) {
		StringBuilder result = new StringBuilder(((Contact) record).getName(false));
		// An empty suburb adds nothing, so no stray comma follows the name.
		String suburb = text(record, "suburb");
		if (suburb.length() > 0) {
			result.append(", ").append(suburb);
		}
		Object birthDate = record.getValueForKey("birthDate");
		if (birthDate != null) {
			try {
				result.append(" (born ").append(dateFormatter.valueToString(birthDate)).append(")");
			} catch (ParseException e) {
				result.append(" (born ").append(birthDate).append(")");
			}
		}
		return result.toString();
	}
}
