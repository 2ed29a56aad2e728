package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._PriorLearningAttachmentRelation;

import java.util.Set;

/**
 * Links an attachment to a PriorLearning. The identifier is the simple class name "PriorLearning".
 */
public class PriorLearningAttachmentRelation extends _PriorLearningAttachmentRelation {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PropertyKeys;

	@Override
	public Attachable getAttachedRelation() {
		return getAttachedPriorLearning();
	}

	@Override
	public void setAttachedRelation(Attachable relation) {
		// Anything that is not a PriorLearning fails the cast.
		setAttachedPriorLearning((PriorLearning) relation);
	}

	@Override
	public String getEntityIdentifier() {
		// Renaming the PriorLearning class changes this value.
		return PriorLearning.class.getSimpleName();
	}
}
