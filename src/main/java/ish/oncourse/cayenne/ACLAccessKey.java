package ish.oncourse.cayenne;

import ish.common.types.KeyCode;
import ish.oncourse.cayenne.glue._ACLAccessKey;
import ish.validation.ValidationFailure;

import java.util.Collections;
import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;

/**
 * Oncourse custom class. This object represents Access Rights in most cases (See _ACLAccessKey for additional details)
 */
public class ACLAccessKey extends _ACLAccessKey {

	private static final long serialVersionUID = 1L;
	
	public final static String HUMAN_READABLE_NAME = "human_readable_name"; // This is the only property that is not a real attribute.
	/**
	 * Read-only view, so callers cannot change the key set.
	 */
	public final static Set<String>	allPropertyKeys = Collections.unmodifiableSet(ACLAccessKey._PropertyKeys);

	/**
	 * Access Rights are represented by the Key Code and a mask. The key code represents an area of the database (Contact, 
	 * Invoice, etc) and the mask represents a permission for that area (View, Create, Edit, etc). This method is overriden
	 * to always add the key code's always allowed rights and remove its never allowed rights.
	 */
	@Override
	public Integer getMask() {
		// Always-allowed bits are added and never-allowed bits removed last, so "never" wins. With
		// always 1, stored 12 and never 8: (1 | 12) & ~8 = 5. A key code must be set.
		return (getKeycode().getAlwaysAllowedMask()
				| super.getMask())
				& ~getKeycode().getNeverAllowedMask(); 
	}

	/**
	 * This extends the standard implementation because we want to use a convenient human readable name from the Key Code 
	 * instead of the real attribute from the database. The real attribute name in the database cannot be easily translated 
	 * into the human readable key. 
	 */
	public Object getValueForKey(String key) {
		if (HUMAN_READABLE_NAME.equals(key)) {
			return getKeycode().getDisplayName();
		}
		return super.getValueForKey(key);
	}

	// mask bits: view 1, create 2, edit 4, delete 8, print 16
	public boolean canCreate() {
		return ((getMask() & 2) == 2);
	}
	public boolean canEdit() {
		return ((getMask() & 4) == 4);
	}
	public boolean canPrint() {
		return ((getMask() & 16) == 16);
	}
	public boolean canView() {
		return ((getMask() & 1) == 1);
	}
	public boolean canDelete() {
		return ((getMask() & 8) == 8);
	}
	/**
	 * True when any of the five known bits is set; a mask of 32 alone gives false.
	 */
	public boolean canSomething() {
		return (canCreate() || canEdit() || canPrint() || canView() || canDelete());
	}
	
	/**
	 * This extends the default implementation because some access rights require others to function correctly. For instance any 
	 * right to enrolments requires that you also have edit or create rights for contacts.<br><br>
	 * 
	 * The default implementation is overriden to do full cross checking between Key Codes.
	 */
	@Override
	public void validateForSave(ValidationResult result) {
		// Skips checks already run for this object in the same result, so failures are not
		// reported twice.
		if (result instanceof ish.validation.ValidationResult && ((ish.validation.ValidationResult)result).isValidated(this, ACLAccessKey.class))
			return;

		super.validateForSave(result);
		
		// If we want to save an enrolment we need to have edit rights to contacts
		if (KeyCode.ENROLMENT.equals(getKeycode()) && this.canSomething()) {
			// A missing contact key counts as having no rights. The role must be set, and the
			// other key's always/never rules apply through its getMask.
			ACLAccessKey akey = getRole().getAccessKeyForKeyCode(KeyCode.CONTACT);
			if (akey == null || (!akey.canCreate() && !akey.canEdit())) {
				result.addFailure(ValidationFailure.validationFailure(this, ACLAccessKey.HUMAN_READABLE_NAME, "Requires student edit and create rights."));
			}
		}

		// if contacts lack edit or create rights, check the role's enrolment rights
		if (KeyCode.CONTACT.equals(getKeycode()) && (!canEdit() || !canCreate())) {
			ACLAccessKey akey = getRole().getAccessKeyForKeyCode(KeyCode.ENROLMENT);
			if (akey != null && akey.canSomething()) {
				result.addFailure(ValidationFailure.validationFailure(this, ACLAccessKey.HUMAN_READABLE_NAME, "Required edit and create rights to access enrolments."));
			}
		}

		// If we want send mass email we need to have access to send email
		if (KeyCode.SPECIAL_EMAIL_MASS.equals(getKeycode()) && canView()) {
			// Sending to many requires create or edit on the single-send key, not just view.
			ACLAccessKey akey = getRole().getAccessKeyForKeyCode(KeyCode.SPECIAL_EMAIL_50);
			if (akey == null || (!akey.canCreate() && !akey.canEdit())) {
				result.addFailure(ValidationFailure.validationFailure(this, ACLAccessKey.HUMAN_READABLE_NAME, "Requires right to send email."));
			}
		}

		// If we want send mass sms we need to have access to send sms
		if (KeyCode.SPECIAL_SMS_MASS.equals(getKeycode()) && canView()) {
			// Same rule as email: viewing mass SMS needs create or edit on the single-send SMS
			// key.
			ACLAccessKey akey = getRole().getAccessKeyForKeyCode(KeyCode.SPECIAL_SMS_50);
			if (akey == null || (!akey.canCreate() && !akey.canEdit())) {
				result.addFailure(ValidationFailure.validationFailure(this, ACLAccessKey.HUMAN_READABLE_NAME, "Requires right to send sms."));
			}
		}

	}
	
}
