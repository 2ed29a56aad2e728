package ish.validation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.cayenne.util.Util;
import org.apache.cayenne.validation.BeanValidationFailure;
import org.apache.cayenne.validation.ValidationFailure;

/**
 * Validation result that also holds warnings: {@link #getFailures()} lists failures and warnings in the order they were
 * added, but only failures count in {@link #hasFailures()}, so warnings do not stop saving. Failures can be removed
 * again, and the result remembers which objects have been validated at which class level, so nested validation does not
 * report a failure twice.
 */
public class ValidationResult extends org.apache.cayenne.validation.ValidationResult {

	private static final long serialVersionUID = 1L;

	/**
	 * This list replaces the superclass's store, so each method here reads only this one. Warnings
	 * are kept in it, in the order added.
	 */
	private final List<ValidationFailure> failures = new ArrayList<ValidationFailure>();

	/**
	 * Transient: the validation marks are lost on serialization. The map is made on the first
	 * isValidated call.
	 */
	private transient Map<Object, Set<Class<?>>> validated;

	/**
	 * Adds a failure, or a warning if it is a {@link ValidationWarning}.
	 */
	@Override
	public void addFailure(ValidationFailure failure) {
		failures.add(failure);
	}

	public void addWarning(ValidationWarning warning) {
		failures.add(warning);
	}

	/**
	 * Removes the failures of the source object about the property.
	 */
	public void removeFailure(Object source, String property) {
		// Removing through the iterator lets the list shrink while it is walked. Warnings on the
		// property are removed too.
		for (Iterator<ValidationFailure> i = failures.iterator(); i.hasNext();) {
			ValidationFailure failure = i.next();
			// Only property failures can match, and a null source or property matches only null.
			if (Util.nullSafeEquals(source, failure.getSource()) && failure instanceof BeanValidationFailure
					&& Util.nullSafeEquals(property, ((BeanValidationFailure) failure).getProperty())) {
				i.remove();
			}
		}
	}

	/**
	 * @return the failures and warnings
	 */
	@Override
	public List<ValidationFailure> getFailures() {
		return Collections.unmodifiableList(failures);
	}

	/**
	 * @return the failures and warnings of the source object
	 */
	@Override
	public List<ValidationFailure> getFailures(Object source) {
		List<ValidationFailure> result = new ArrayList<ValidationFailure>();
		for (ValidationFailure failure : failures) {
			if (Util.nullSafeEquals(source, failure.getSource())) {
				result.add(failure);
			}
		}
		return result;
	}

	/**
	 * @return true if there is a failure that is not a warning
	 */
	@Override
	public boolean hasFailures() {
		return hasFailures(failures);
	}

	/**
	 * @return true if the source object has a failure that is not a warning
	 */
	@Override
	public boolean hasFailures(Object source) {
		return hasFailures(getFailures(source));
	}

	private static boolean hasFailures(List<ValidationFailure> list) {
		for (ValidationFailure failure : list) {
			// A list of warnings alone never counts as failing.
			if (!(failure instanceof ValidationWarning)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Tells whether the object was already validated at the given class level with this result, and marks it validated.
	 * 
	 * @return false on the first call for the object and level, true afterwards
	 */
	public boolean isValidated(Object object, Class<?> level) {
		if (validated == null) {
			// An identity map keeps equal but distinct objects apart, and never calls the records'
			// equals or hashCode.
			validated = new IdentityHashMap<Object, Set<Class<?>>>();
		}
		Set<Class<?>> levels = validated.get(object);
		if (levels == null) {
			levels = new HashSet<Class<?>>();
			validated.put(object, levels);
		}
		// Set.add returns false if the level was already marked, so a repeat call returns true.
		return !levels.add(level);
	}

	@Override
	public String toString() {
		return "Validation failures and warnings: " + failures;
	}
}
