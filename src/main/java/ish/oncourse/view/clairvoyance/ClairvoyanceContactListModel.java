package ish.oncourse.view.clairvoyance;

import ish.oncourse.cayenne.Contact;
import ish.view.components.clairvoyance.ClairvoyanceListModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.query.Ordering;
import org.apache.cayenne.query.SortOrder;

/**
 * Contacts offered for a name typed as "last", "first last" or "last, first" (see
 * {@link Contact#createNameExpressionToSearchContacts(String, String)}), sorted by last then first
 * name.
 */
public class ClairvoyanceContactListModel extends ClairvoyanceListModel {

	private static final long serialVersionUID = 1L;

	@Override
	protected Expression createQualifier(String text) {
		return Contact.createNameExpressionToSearchContacts(text, null);
	}

	@Override
	protected List<Ordering> createOrderings() {
		List<Ordering> result = new ArrayList<Ordering>();
		// Ignoring case, so "de Smet" sorts among "De..." names; contacts with the same last name
		// are ordered by first name.
		result.add(new Ordering("lastName", SortOrder.ASCENDING_INSENSITIVE));
		result.add(new Ordering("firstName", SortOrder.ASCENDING_INSENSITIVE));
		return result;
	}
}
