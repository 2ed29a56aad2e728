/*
 * Checks before save that a tutor pay rate has a rate, a type, a start date and a tutor role,
 * after the inherited checks, adding one failure for each missing field.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._PayRate;
import ish.validation.ValidationFailure;

import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;

/**
 * A pay rate of a tutor role, valid from a date until the next rate of the role starts.
 */
public class PayRate extends _PayRate {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PropertyKeys;

	@Override
	public void validateForSave(ValidationResult result) {
		super.validateForSave(result);
		// The checks are independent, so a rate with nothing set gets four failures at once; only
		// presence is checked, not the amount or how the dates order.
		if (getRate() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, RATE_PROPERTY, "A rate is required."));
		}
		if (getType() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, TYPE_PROPERTY, "A type is required."));
		}
		if (getValidFrom() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, VALID_FROM_PROPERTY, "A valid date is required."));
		}
		if (getDefinedTutorRole() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, DEFINED_TUTOR_ROLE_PROPERTY, "The rate must belong to a tutor role."));
		}
	}
}
