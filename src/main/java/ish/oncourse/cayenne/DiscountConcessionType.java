package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._DiscountConcessionType;

import java.util.Set;

/**
 * A concession type a discount is given for.
 */
public class DiscountConcessionType extends _DiscountConcessionType {

	private static final long serialVersionUID = 1L;

	/**
	 * Exposes the generated property keys unchanged; no computed keys are added.
	 */
	public static final Set<String> allPropertyKeys = _PropertyKeys;
}
