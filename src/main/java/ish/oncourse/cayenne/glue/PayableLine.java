package ish.oncourse.cayenne.glue;

/**
 * Base of the lines of a {@link Payable} (pay lines of a payslip).
 */
public abstract class PayableLine extends PersistentObject {

	/**
	 * The class adds nothing to PersistentObject; it only gives pay lines one type.
	 */
	private static final long serialVersionUID = 1L;
}
