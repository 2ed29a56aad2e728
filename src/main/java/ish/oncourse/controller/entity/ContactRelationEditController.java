package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.ContactRelation;
import ish.oncourse.cayenne.ContactRelationType;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.EditController;
import ish.oncourse.view.contact.ContactRelationView;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.CustomComponentInterface;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sheet of the contact editor relating another contact to the edited one: "the contact above is a &lt;role&gt; of
 * &lt;edited contact&gt;". The relation is made in the context of the contact editor and saved with the contact.
 */
public class ContactRelationEditController extends EditController<ContactRelation> {

	/** Key of the name of the edited contact. */
	public static final String CONTACT1_LABEL = "contact1_label";
	/** Key of the other contact. */
	public static final String CONTACT2 = "contact2";
	/** Key of the role chosen: the role name, "+" and the hash of its relation type. */
	public static final String RELATIONSHIP_TYPE_PROXY = "relationship_type_proxy";

	public ContactRelationEditController(ViewController parent, CayenneContext context, ContactRelation record, Boolean isModal)
			throws IllegalStateException, NullPointerException {
		super(parent, context, record, isModal);
	}

	@Override
	protected void init() {
		keyCode = KeyCode.CONTACT;
		setViewPanel(new ContactRelationView(this), CONTROL_PANEL_EDIT);
		super.init();
	}

	private Contact getContact() {
		// Expects to be opened from a ContactEditController; any other parent fails this cast.
		return ((ContactEditController) getParentController()).getRecord();
	}

	@Override
	public String getEntityName() {
		return "Relation";
	}

	@Override
	public Object getValueForKey(String key) {
		if (CONTACT1_LABEL.equals(key)) {
			return getContact().getName(false);
		}
		return super.getValueForKey(key);
	}

	/**
	 * Each relation type offers its two role names.
	 */
	@Override
	public Map<String, ?> getChoicesForKey(String key) {
		if (RELATIONSHIP_TYPE_PROXY.equals(key)) {
			Map<String, String> result = new LinkedHashMap<String, String>();
			for (ContactRelationType type : ContactRelationType.getRelationshipTypes()) {
				// Each type adds two entries keyed by role name. Where two types share a role
				// name, the type listed later replaces the earlier entry.
				result.put(type.getToContactName(), type.getToContactName() + "+" + type.hash());
				result.put(type.getFromContactName(), type.getFromContactName() + "+" + type.hash());
			}
			return result;
		}
		return super.getChoicesForKey(key);
	}

	/**
	 * Sets the type and the two sides of the relation from the contact and the role chosen: when the role is the
	 * to-name of its type, the other contact is the to-contact.
	 */
	@Override
	public void valueChanged(CustomComponentInterface component, Object value) {
		super.valueChanged(component, value);
		String choice = (String) getValueForKey(RELATIONSHIP_TYPE_PROXY);
		ContactRelationType type = null;
		// A choice with no "+", or one starting with it, resolves to no type.
		if (choice != null && choice.indexOf('+') > 0) {
			String hash = choice.substring(choice.indexOf('+') + 1);
			for (ContactRelationType t : ContactRelationType.getRelationshipTypes()) {
				// The loop does not stop at the first match, so the last type with this hash wins.
				if (t.hash().equals(hash)) {
					type = t;
				}
			}
		}
		// A choice that resolves to no type leaves the previous type on the record.
		if (type != null) {
			getRecord().setRelationType(type);
		}
		// Anything other than a Contact in the field counts as no contact chosen yet.
		Contact other = getValueForKey(CONTACT2) instanceof Contact ? (Contact) getValueForKey(CONTACT2) : null;
		// If a type's to-name is "Parent" and its from-name is "Child", choosing "Parent" makes
		// the other contact the to-contact and the edited contact the from-contact. Choosing
		// "Child" reverses them.
		boolean otherIsTo = type != null && type.getToContactName().equals(choice.substring(0, choice.indexOf('+')));
		// Both sides are set on every change, so switching the role swaps them.
		getRecord().setToContact(otherIsTo ? other : getContact());
		getRecord().setFromContact(otherIsTo ? getContact() : other);
		processValidation();
	}

	@Override
	public ValidationResult performLocalValidation() {
		ValidationResult result = super.performLocalValidation();
		Object other = getValueForKey(CONTACT2);
		if (!(other instanceof Contact)) {
			result.addFailure(ValidationFailure.validationFailure(this, CONTACT2, "Please choose the contact to relate."));
		} else if (((Contact) other).getObjectId().equals(getContact().getObjectId())) {
			result.addFailure(ValidationFailure.validationFailure(this, CONTACT2, "A contact cannot be related to itself."));
		}
		if (getRecord().getRelationType() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, RELATIONSHIP_TYPE_PROXY, "Please choose the relation."));
		}
		return result;
	}
}
