/*
 * Converts an export template's stylesheet between text and its stored UTF-8 bytes, and on save
 * checks that the name, entity and key code are filled in and that the key code is unique.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._ExportTemplate;
import ish.validation.ValidationFailure;

import java.nio.charset.StandardCharsets;
import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;
import org.apache.commons.lang.StringUtils;

/**
 * An XSLT stylesheet that turns the records of one entity into an export file. The stylesheet is stored as UTF-8 bytes.
 */
public class ExportTemplate extends _ExportTemplate {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PropertyKeys;

	/**
	 * @return the stylesheet as text
	 */
	public String getExportTemplate() {
		// Null data reads as null rather than an empty string; naming UTF-8 keeps the platform's
		// default charset from changing the text.
		return getData() == null ? null : new String(getData(), StandardCharsets.UTF_8);
	}

	public void setExportTemplate(String template) {
		// Mirrors the getter, so null text clears the stored data.
		setData(template == null ? null : template.getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public void validateForSave(ValidationResult result) {
		// Failures are added to the result, not thrown, so every check below still runs.
		super.validateForSave(result);
		if (StringUtils.isBlank(getName())) {
			result.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY, "The export template must have a name."));
		}
		if (StringUtils.isBlank(getEntity())) {
			result.addFailure(ValidationFailure.validationFailure(this, ENTITY_PROPERTY, "The entity exported must be set."));
		}
		// The uniqueness check is reached only for a non-blank key code, so a blank code reports
		// one failure, not two.
		if (StringUtils.isBlank(getKeyCode())) {
			result.addFailure(ValidationFailure.validationFailure(this, KEY_CODE_PROPERTY, "The key code must be set."));
		} else if (detectDuplicate(new String[] { KEY_CODE_PROPERTY }) != null) {
			result.addFailure(ValidationFailure.validationFailure(this, KEY_CODE_PROPERTY, "The key code must be unique."));
		}
	}
}
