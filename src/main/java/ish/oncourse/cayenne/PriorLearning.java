/*
 * Adds save checks to the generated prior-learning entity, requiring a student and a non-blank
 * title, and narrows the attachment-relation methods to its own relation type.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._PriorLearning;
import ish.validation.ValidationFailure;

import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;

/**
 * Learning a student did elsewhere, recognised towards a qualification through its outcomes.
 */
public class PriorLearning extends _PriorLearning {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PropertyKeys;

	@Override
	public void validateForSave(ValidationResult result) {
		// Returns early when this result has already validated this record as PriorLearning, so
		// the same failures are not added twice.
		if (result instanceof ish.validation.ValidationResult && ((ish.validation.ValidationResult) result).isValidated(this, PriorLearning.class)) {
			return;
		}
		super.validateForSave(result);
		if (getStudent() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, STUDENT_PROPERTY, "The prior learning must belong to a student."));
		}
		// Trimming makes a title of only spaces fail as well.
		if (getTitle() == null || getTitle().trim().length() == 0) {
			result.addFailure(ValidationFailure.validationFailure(this, TITLE_PROPERTY, "The title must be set."));
		}
	}

	@Override
	public void addToAttachmentRelations(AttachmentRelation relation) {
		addToAttachmentRelations((PriorLearningAttachmentRelation) relation);
	}

	/**
	 * The relation itself is deleted, not only unlinked.
	 */
	@Override
	public void removeFromAttachmentRelations(AttachmentRelation relation) {
		// The relation is deleted in its own context before it is unlinked; the cast that follows
		// requires a PriorLearningAttachmentRelation.
		relation.getObjectContext().deleteObjects(relation);
		removeFromAttachmentRelations((PriorLearningAttachmentRelation) relation);
	}
}
