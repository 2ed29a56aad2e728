package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._CourseModule;

import java.util.Set;

/**
 * Joins a course to one of its modules.
 */
public class CourseModule extends _CourseModule {

	private static final long serialVersionUID = 1L;

	/**
	 * No keys are added here, so the generated key set is shared as is.
	 */
	public static final Set<String> allPropertyKeys = _PropertyKeys;
}
