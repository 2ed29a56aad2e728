package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._DiscountMembershipRelationType;

import java.util.Set;

/**
 * Lets the members of a membership discount pass the discount to contacts related to them in this way.
 */
public class DiscountMembershipRelationType extends _DiscountMembershipRelationType {

	private static final long serialVersionUID = 1L;

	/**
	 * Exposes the generated property keys unchanged; no computed keys are added here.
	 */
	public static final Set<String> allPropertyKeys = _PropertyKeys;
}
