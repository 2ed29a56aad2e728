package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._CourseClassAttachmentRelation;

import java.util.Set;

/**
 * Links an attachment to a CourseClass. The identifier is the simple class name "CourseClass".
 */
public class CourseClassAttachmentRelation extends _CourseClassAttachmentRelation {

	private static final long serialVersionUID = 1L;

	/**
	 * This class adds no keys of its own, so the generated key set is shared as is.
	 */
	public static final Set<String> allPropertyKeys = _PropertyKeys;

	@Override
	public Attachable getAttachedRelation() {
		return getAttachedCourseClass();
	}

	@Override
	public void setAttachedRelation(Attachable relation) {
		// The cast throws ClassCastException for any Attachable that is not a CourseClass; null
		// passes through.
		setAttachedCourseClass((CourseClass) relation);
	}

	@Override
	public String getEntityIdentifier() {
		return CourseClass.class.getSimpleName();
	}
}
