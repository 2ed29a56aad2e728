package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._DiscountMembership;

import java.util.Set;

/**
 * A discount given to the holders of a membership, possibly extended to contacts related to them.
 */
public class DiscountMembership extends _DiscountMembership {

	private static final long serialVersionUID = 1L;

	/**
	 * Exposes the generated property keys unchanged; no computed keys are added.
	 */
	public static final Set<String> allPropertyKeys = _PropertyKeys;
}
