package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._InvoiceLineDiscount;

import java.util.Set;

/**
 * A discount applied to an invoice line.
 */
public class InvoiceLineDiscount extends _InvoiceLineDiscount {

	private static final long serialVersionUID = 1L;

	/**
	 * Only the generated keys: this class adds no properties of its own.
	 */
	public static final Set<String> allPropertyKeys = _PropertyKeys;
}
