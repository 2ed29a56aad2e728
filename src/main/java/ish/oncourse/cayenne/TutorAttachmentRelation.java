package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._TutorAttachmentRelation;

import java.util.Set;

/**
 * Links an attachment to a Tutor. The identifier is the simple class name "Tutor".
 */
public class TutorAttachmentRelation extends _TutorAttachmentRelation {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PropertyKeys;

	@Override
	public Attachable getAttachedRelation() {
		return getAttachedTutor();
	}

	@Override
	public void setAttachedRelation(Attachable relation) {
		setAttachedTutor((Tutor) relation);
	}

	@Override
	public String getEntityIdentifier() {
		// The stored identifier is the simple class name "Tutor"; renaming the class changes the
		// identifier.
		return Tutor.class.getSimpleName();
	}
}
