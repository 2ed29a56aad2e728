/*
 * StudentNumber exposes only the generated property keys; it adds no behaviour of its own.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._StudentNumber;

import java.util.Set;

public class StudentNumber extends _StudentNumber
{
	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PropertyKeys;
}
