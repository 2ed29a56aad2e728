/*
 * Holds a contact's value for one custom field type, and on save requires both the type and the
 * owning contact to be set.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._CustomField;
import ish.validation.ValidationFailure;

import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;

/**
 * The value a contact has for a custom field type.
 */
public class CustomField extends _CustomField {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PropertyKeys;

	@Override
	public void validateForSave(ValidationResult result) {
		// Only the ish.validation subclass of the result can report isValidated; when it returns
		// true for this object and CustomField, the method returns before the inherited and local
		// checks.
		if (result instanceof ish.validation.ValidationResult && ((ish.validation.ValidationResult) result).isValidated(this, CustomField.class)) {
			return;
		}
		super.validateForSave(result);
		// The two checks are independent, so one save can record both failures.
		if (getCustomFieldType() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, CUSTOM_FIELD_TYPE_PROPERTY, "The custom field must have a type."));
		}
		if (getRelatedObject() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, RELATED_OBJECT_PROPERTY, "The custom field must belong to a contact."));
		}
	}
}
