package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._CourseAttachmentRelation;

import java.util.Set;

/**
 * Links an attachment to a Course. The identifier is the simple class name "Course".
 */
public class CourseAttachmentRelation extends _CourseAttachmentRelation {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PropertyKeys;

	@Override
	public Attachable getAttachedRelation() {
		return getAttachedCourse();
	}

	@Override
	public void setAttachedRelation(Attachable relation) {
		// The cast throws a ClassCastException for any Attachable that is not a Course, so only
		// courses can be attached through this relation.
		setAttachedCourse((Course) relation);
	}

	@Override
	public String getEntityIdentifier() {
		return Course.class.getSimpleName();
	}
}
