package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._SavedFind;
import ish.persistence.ExpressionLine;
import ish.validation.ValidationFailure;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;
import org.apache.commons.lang.StringUtils;

/**
 * A find saved under a name for a list. A private find belongs to the user who saved it; the others are shared.
 */
public class SavedFind extends _SavedFind {

	private static final long serialVersionUID = 1L;

	public static final String IS_PRIVATE = "isPrivate";

	public static final Set<String> allPropertyKeys;

	static {
		// The generated keys are copied in their order, isPrivate is added last, and the set is
		// then made read-only.
		Set<String> propkeys = new LinkedHashSet<String>(_PropertyKeys);
		propkeys.add(IS_PRIVATE);
		allPropertyKeys = Collections.unmodifiableSet(propkeys);
	}

	/**
	 * @return the query operator the criteria of the find are joined with, kept at the start of the expression string
	 */
	public Integer getQueryOperator() {
		return ExpressionLine.getQueryOperator(getExpressionString());
	}

	public Boolean getIsPrivate() {
		// Privacy is derived from the owner: a find with a system user is private, and one without
		// is shared.
		return getSystemUser() != null;
	}

	@Override
	public Object getValueForKey(String key) {
		if (IS_PRIVATE.equals(key)) {
			return getIsPrivate();
		}
		return super.getValueForKey(key);
	}

	/**
	 * This static method hides the generated one rather than overriding it. Callers must call it
	 * on SavedFind to get the isPrivate type.
	 */
	public static Class<?> getDataTypeForKey(String key) {
		if (IS_PRIVATE.equals(key)) {
			return Boolean.class;
		}
		return _SavedFind.getDataTypeForKey(key);
	}

	@Override
	public void validateForSave(ValidationResult result) {
		super.validateForSave(result);
		// isBlank rejects null, empty and whitespace-only names.
		if (StringUtils.isBlank(getName())) {
			result.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY, "The find must have a name."));
		}
	}
}
