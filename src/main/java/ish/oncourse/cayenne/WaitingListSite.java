package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._WaitingListSite;

import java.util.Set;

/**
 * A site a student on a waiting list would go to.
 */
public class WaitingListSite extends _WaitingListSite {

	private static final long serialVersionUID = 1L;

	/**
	 * The generated key set is used as is; no computed keys are added here.
	 */
	public static final Set<String> allPropertyKeys = _PropertyKeys;
}
