package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._VoucherProductCourse;

import java.util.Set;

/**
 * A course a voucher product can be redeemed for.
 */
public class VoucherProductCourse extends _VoucherProductCourse {

	private static final long serialVersionUID = 1L;

	/**
	 * The generated key set is used as is; no computed keys are added here.
	 */
	public static final Set<String> allPropertyKeys = _PropertyKeys;
}
