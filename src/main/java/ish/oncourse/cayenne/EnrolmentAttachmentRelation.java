package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._EnrolmentAttachmentRelation;

import java.util.Set;

/**
 * Links an attachment to a Enrolment. The identifier is the simple class name "Enrolment".
 */
public class EnrolmentAttachmentRelation extends _EnrolmentAttachmentRelation {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PropertyKeys;

	@Override
	public Attachable getAttachedRelation() {
		return getAttachedEnrolment();
	}

	@Override
	public void setAttachedRelation(Attachable relation) {
		// Throws ClassCastException unless the relation is an Enrolment.
		setAttachedEnrolment((Enrolment) relation);
	}

	@Override
	public String getEntityIdentifier() {
		// The identifier is the simple class name, so renaming Enrolment changes it.
		return Enrolment.class.getSimpleName();
	}
}
