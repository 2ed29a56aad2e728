package ish.validation;

import org.apache.cayenne.validation.BeanValidationFailure;

/**
 * A validation failure of one property of an object (a record or a controller), with the message shown to the user.
 */
public class ValidationFailure extends BeanValidationFailure {

	private static final long serialVersionUID = 1L;

	/**
	 * @param source the object that failed validation
	 * @param property the key of the failing property
	 * @param error the message
	 */
	public ValidationFailure(Object source, String property, Object error) {
		// ValidationResult.removeFailure and getFailures(source) match failures on this source and
		// property.
		super(source, property, error);
	}

	/**
	 * @return a new failure of the property of the source
	 */
	public static ValidationFailure validationFailure(Object source, String property, Object error) {
		return new ValidationFailure(source, property, error);
	}
}
