/*
 * An attachment description entity: on creation it becomes private and gets a new AttachmentData
 * record in its context, and saving fails while the name is blank.
 */
package ish.oncourse.cayenne;

import ish.common.types.AttachmentInfoVisibility;
import ish.oncourse.cayenne.glue._AttachmentInfo;
import ish.validation.ValidationFailure;

import java.util.Set;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.validation.ValidationResult;
import org.apache.commons.lang.StringUtils;

/**
 * The description of an attached file (name, type, size, hash), joined to the records it is attached to. Its content is its
 * AttachmentData, created with it.
 */
public class AttachmentInfo extends _AttachmentInfo implements AttachmentInfoI {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PropertyKeys;

	@Override
	public void onEntityCreation() {
		super.onEntityCreation();
		if (getIsWebVisible() == null) {
			setIsWebVisible(AttachmentInfoVisibility.PRIVATE);
		}
		// The data record is only created while this record already has a context to create it in;
		// an existing data record is kept.
		if (getAttachmentData() == null && getObjectContext() != null) {
			AttachmentData data = getObjectContext().newObject(AttachmentData.class);
			setAttachmentData(data);
		}
	}

	@Override
	public void validateForSave(ValidationResult result) {
		super.validateForSave(result);
		// Blank covers null, empty and whitespace-only names, e.g. "  ".
		if (StringUtils.isBlank(getName())) {
			result.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY, "The attachment must have a name."));
		}
	}

	@Override
	protected TaggableClasses getEntityIdentifier() {
		return TaggableClasses.ATTACHMENT_INFO;
	}

	/**
	 * Returns null, so no related-tags expression is supplied for attachments.
	 */
	@Override
	protected Expression getRelatedTagsExpression() {
		return null;
	}
}
