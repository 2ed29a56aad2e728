package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._DiscountCourseClass;

import java.util.Set;

/**
 * A discount offered in a class. The budget of the class counts it through its class cost, with the share of students
 * expected to get it.
 */
public class DiscountCourseClass extends _DiscountCourseClass {

	private static final long serialVersionUID = 1L;

	/**
	 * Exposes the generated property keys unchanged; no computed keys are added here.
	 */
	public static final Set<String> allPropertyKeys = _PropertyKeys;
}
