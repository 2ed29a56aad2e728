/*
 * Binds a tag link to a CourseClass record: the generic tagged-relation getter and setter delegate
 * to the CourseClass-specific accessors, and the taggable kind is fixed at COURSE_CLASS.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue.TaggablePersistentObject;
import ish.oncourse.cayenne.glue._CourseClassTagRelation;

import java.util.Set;

/**
 * Tag link for CourseClass records, reported as TaggableClasses.COURSE_CLASS.
 */
public class CourseClassTagRelation extends _CourseClassTagRelation {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PropertyKeys;

	@Override
	public TaggableClasses getTaggableClassesIdentifier() {
		return TaggableClasses.COURSE_CLASS;
	}

	@Override
	public TaggablePersistentObject getTaggedRelation() {
		return getTaggedCourseClass();
	}

	@Override
	public void setTaggedRelation(Taggable object) {
		// Any Taggable that is not a CourseClass fails this cast with a ClassCastException.
		setTaggedCourseClass((CourseClass) object);
	}
}
