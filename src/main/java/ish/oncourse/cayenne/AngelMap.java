package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._AngelMap;

/**
 * Business logic class. (see _AngelMap for additional details)
 *
 */

public class AngelMap extends _AngelMap {

	private static AngelMap instance;

	private AngelMap() {
		// do not allow to instantiate many objects
	}

	/**
	 * Creates the instance on the first call and returns the same one afterwards.
	 */
	public static AngelMap getInstance() {
		if (instance == null) {
			instance = new AngelMap();
		}

		return instance;
	}

}
