package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._Script;

import java.util.Set;

/**
 * A script run on the server, with the result of its last run.
 */
public class Script extends _Script {

	private static final long serialVersionUID = 1L;

	/**
	 * No derived keys are added, so the generated set is used as is.
	 */
	public static final Set<String> allPropertyKeys = _PropertyKeys;
}
