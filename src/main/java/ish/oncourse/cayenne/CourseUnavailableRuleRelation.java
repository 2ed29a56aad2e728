/*
 * Ties an unavailable rule to a Course, with the generic entity getter and setter mapped onto the
 * course relationship.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._CourseUnavailableRuleRelation;

import java.util.Set;

/**
 * Links an unavailable rule to a course.
 */
public class CourseUnavailableRuleRelation extends _CourseUnavailableRuleRelation {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PropertyKeys;

	@Override
	public String getEntityIdentifier() {
		// Gives the string "Course", taken from the class name.
		return Course.class.getSimpleName();
	}

	@Override
	public CalendarEnabled getEntity() {
		return getCourse();
	}

	@Override
	public void setEntity(CalendarEnabled entity) {
		// A CalendarEnabled other than a Course throws ClassCastException here.
		setCourse((Course) entity);
	}
}
