/*
 * Fills in the three flags of a new concession type, requires a non-blank, unique name before
 * saving, and refuses deletion while any student concession refers to the type. Each default is
 * applied only when the value is still null, so a value set before creation is kept: a new type is
 * enabled and has neither a number nor an expiry date.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._ConcessionType;
import ish.validation.ValidationFailure;

import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;
import org.apache.commons.lang.StringUtils;

/**
 * A kind of concession (e.g. a pension card) students may hold, with whether it has a number and an expiry date.
 */
public class ConcessionType extends _ConcessionType {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PropertyKeys;

	@Override
	public void onEntityCreation() {
		super.onEntityCreation();
		if (getIsEnabled() == null) {
			setIsEnabled(Boolean.TRUE);
		}
		if (getHasConcessionNumber() == null) {
			setHasConcessionNumber(Boolean.FALSE);
		}
		if (getHasExpiryDate() == null) {
			setHasExpiryDate(Boolean.FALSE);
		}
	}

	@Override
	public void validateForSave(ValidationResult result) {
		super.validateForSave(result);
		if (StringUtils.isBlank(getName())) {
			result.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY, "The concession type must have a name."));
		} else if (detectDuplicate(new String[] { NAME_PROPERTY }, null, true) != null) {
			result.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY, "The concession type name must be unique."));
		}
	}

	@Override
	public void validateForDelete(ValidationResult result) {
		super.validateForDelete(result);
		// Any linked student concession blocks deletion, whatever its own state.
		if (!getStudentConcessions().isEmpty()) {
			result.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY, "Students hold concessions of this type."));
		}
	}
}
