package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._Preference;
import ish.validation.ValidationFailure;

import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;

/**
 * A named setting, stored as text. A preference without a user is shared by all users; one with a user is that user's
 * own.
 */
public class Preference extends _Preference {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PropertyKeys;

	@Override
	public void validateForSave(ValidationResult result) {
		// When the result already records this preference as validated, nothing is checked again.
		if (result instanceof ish.validation.ValidationResult && ((ish.validation.ValidationResult) result).isValidated(this, Preference.class)) {
			return;
		}
		super.validateForSave(result);
		// A null or empty name fails. A name of only spaces passes.
		if (getName() == null || getName().length() == 0) {
			result.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY, "The preference must have a name."));
		}
	}
}
