package ish.oncourse.cayenne;

/**
 * A record related to a course in the course's list of related courses and products: a {@link CourseCourseRelation} or
 * a {@link CourseProductRelation}.
 */
public interface CourseRelation extends PersistentObjectI {
}
