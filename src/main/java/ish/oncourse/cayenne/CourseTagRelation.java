/*
 * Binds a tag link to a Course record: the generic tagged-relation getter and setter delegate to
 * the Course-specific accessors, and the taggable kind reported is always COURSE.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue.TaggablePersistentObject;
import ish.oncourse.cayenne.glue._CourseTagRelation;

import java.util.Set;

/**
 * Tag link for Course records, reported as TaggableClasses.COURSE.
 */
public class CourseTagRelation extends _CourseTagRelation {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PropertyKeys;

	@Override
	public TaggableClasses getTaggableClassesIdentifier() {
		return TaggableClasses.COURSE;
	}

	@Override
	public TaggablePersistentObject getTaggedRelation() {
		return getTaggedCourse();
	}

	@Override
	public void setTaggedRelation(Taggable object) {
		// Passing a Taggable that is not a Course throws ClassCastException here.
		setTaggedCourse((Course) object);
	}
}
