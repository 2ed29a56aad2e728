/*
 * Persistent entity that adds only the shared property key set to its generated superclass.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._VoucherPaymentIn;

import java.util.Set;

public class VoucherPaymentIn extends _VoucherPaymentIn	 {

	private static final long serialVersionUID = 1L;
    public final static Set<String> allPropertyKeys = _VoucherPaymentIn._PropertyKeys;
}
