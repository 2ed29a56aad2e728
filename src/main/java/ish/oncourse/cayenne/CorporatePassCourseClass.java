/*
 * Entity class that adds only a serialization id and exposes the inherited property key set
 * directly, with no unmodifiable wrapper.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._CorporatePassCourseClass;

import java.util.Set;

public class CorporatePassCourseClass extends _CorporatePassCourseClass {
    private static final long serialVersionUID = 1L;
    
	@SuppressWarnings("hiding")
	public static final Set<String> allPropertyKeys = CorporatePassCourseClass._PropertyKeys;

	

}
