package ish.validation;

/**
 * A validation message that warns but, unlike a failure, does not stop saving.
 */
public class ValidationWarning extends ValidationFailure {

	private static final long serialVersionUID = 1L;

	/**
	 * ValidationResult tells warnings from failures only by this type, so hasFailures ignores
	 * them.
	 */
	public ValidationWarning(Object source, String property, Object message) {
		super(source, property, message);
	}

	/**
	 * @return a new warning about the property of the source
	 */
	public static ValidationWarning validationWarning(Object source, String property, Object message) {
		return new ValidationWarning(source, property, message);
	}
}
