package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._Language;

import java.util.Set;

/**
 * A language students speak at home (AVETMISS), with its ABS code.
 */
public class Language extends _Language {

	private static final long serialVersionUID = 1L;

	/**
	 * Only the generated keys: this class adds no properties of its own.
	 */
	public static final Set<String> allPropertyKeys = _PropertyKeys;
}
