package ish.oncourse.cayenne;

import ish.common.types.KeyCode;
import ish.oncourse.cayenne.glue._ACLRole;
import ish.oncourse.controller.LoginController;
import ish.validation.ValidationFailure;

import java.util.Collections;
import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;

/**
 * Oncourse custom class. This object represents the roles that are assigned to
 * users. The role determines in part, the actual access rights that users have
 * (See _ACLRole for additional detail.) 
 * @see ACLAccessKey
 * 
 *
 */
public class ACLRole extends _ACLRole {

	private static final long serialVersionUID = 1L;
	public static final Set<String>	allPropertyKeys = Collections.unmodifiableSet(ACLRole._PropertyKeys);

	/**
	 * @return the human readable entity name
	 */
	@Override
	public String getEntityName() {
		return "Access Role";
	}

	/**
	 * This method extends the default implementation to validate the role. The part
	 * exposed in this method is the validation that ensures that users with at least one
	 * right to enrolments, have the minimal rights to contacts that are required (view or create).
	 */
	@Override
	public void validateForSave(ValidationResult result) {
		// Skips checks already run for this object in the same result, so failures are not
		// reported twice.
		if (result instanceof ish.validation.ValidationResult && ((ish.validation.ValidationResult)result).isValidated(this, ACLRole.class))
			return;

		super.validateForSave(result);
	
		// Only null or empty fails; a name of spaces passes.
		if (getName() == null || getName().length() == 0) {
			result.addFailure(ValidationFailure.validationFailure(this, "name", "Role must have a name."));
		}

		// If we want to be able to add,edit or delete an enrolment we need to have add/edit rights to contacts
		// mask bits: view 1, create 2, edit 4, delete 8, print 16
		if (	LoginController.getCurrentUser().can(KeyCode.ENROLMENT, 1)
			|| LoginController.getCurrentUser().can(KeyCode.ENROLMENT, 4)
			|| LoginController.getCurrentUser().can(KeyCode.ENROLMENT, 2)
			|| LoginController.getCurrentUser().can(KeyCode.ENROLMENT, 8)
			|| LoginController.getCurrentUser().can(KeyCode.ENROLMENT, 16) )
		{
			// Fails only when the user has neither contact view (1) nor create (2).
			if (	!LoginController.getCurrentUser().can(KeyCode.CONTACT, 1)  
					&&	!LoginController.getCurrentUser().can(KeyCode.CONTACT, 2)) {
				result.addFailure(ValidationFailure.validationFailure(this, ACLAccessKey.HUMAN_READABLE_NAME, "Requires contact edit and create rights."));
			}
		}
		
	}
	
	/**
	 * Get Access Key for given KeyCode.
	 * 
	 * @param keyCode
	 * @return ACLAccessKey for given KeyCode
	 */
	public ACLAccessKey getAccessKeyForKeyCode(KeyCode keyCode) {
		// Returns the first key with this key code, or null when the role has none.
		for (ACLAccessKey accesKey : getAccessKeys()) {
			if (accesKey.getKeycode() == keyCode)
				return accesKey;
		}
		return null;
	}
}
