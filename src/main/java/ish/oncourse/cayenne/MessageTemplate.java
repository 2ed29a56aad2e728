/*
 * Checks before save that a reusable message template has a non-blank name and message text, after
 * the inherited checks.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._MessageTemplate;
import ish.validation.ValidationFailure;

import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;
import org.apache.commons.lang.StringUtils;

/**
 * A message text kept for reuse, with its subject.
 */
public class MessageTemplate extends _MessageTemplate {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PropertyKeys;

	@Override
	public void validateForSave(ValidationResult result) {
		super.validateForSave(result);
		// isBlank treats null, empty and whitespace-only text alike, so a name of spaces fails;
		// both checks always run, so both failures can be reported together.
		if (StringUtils.isBlank(getName())) {
			result.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY, "The template must have a name."));
		}
		if (StringUtils.isBlank(getMessage())) {
			result.addFailure(ValidationFailure.validationFailure(this, MESSAGE_PROPERTY, "The template must have a message."));
		}
	}
}
