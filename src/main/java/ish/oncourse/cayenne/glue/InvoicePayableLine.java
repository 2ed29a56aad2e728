package ish.oncourse.cayenne.glue;

/**
 * Base of the lines of an invoice, the items a payer is charged for.
 */
public abstract class InvoicePayableLine extends PersistentObject {

	/**
	 * The class adds nothing to PersistentObject; it only gives invoice lines one type.
	 */
	private static final long serialVersionUID = 1L;
}
