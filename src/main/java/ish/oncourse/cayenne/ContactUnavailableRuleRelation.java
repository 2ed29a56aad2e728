/*
 * Ties an unavailability rule to a contact, reporting "Contact" as its entity identifier and
 * mapping the generic entity accessors onto the contact link.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._ContactUnavailableRuleRelation;

import java.util.Set;

public class ContactUnavailableRuleRelation extends _ContactUnavailableRuleRelation {

	private static final long serialVersionUID = 1L;
	public static final Set<String> allPropertyKeys = ContactUnavailableRuleRelation._PropertyKeys;

	@Override
	public String getEntityIdentifier() {
		return Contact.class.getSimpleName();
	}

	@Override
	public CalendarEnabled getEntity() {
		return getContact_2();
	}

	@Override
	public void setEntity(CalendarEnabled relation) {
		// Writes go through setContact while reads use getContact_2; a non-Contact argument throws
		// ClassCastException.
		setContact((Contact) relation);
	}

}
