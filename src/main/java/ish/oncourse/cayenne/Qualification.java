package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._Qualification;

import java.util.Set;

/**
 * A national qualification (from the training packages) courses lead to.
 */
public class Qualification extends _Qualification {

	private static final long serialVersionUID = 1L;

	/**
	 * There are no computed keys, so the generated set is used unchanged.
	 */
	public static final Set<String> allPropertyKeys = _PropertyKeys;
}
