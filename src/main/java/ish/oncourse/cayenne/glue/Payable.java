package ish.oncourse.cayenne.glue;

import ish.oncourse.cayenne.ContactInterface;

/**
 * Base of the records that are paid to a contact as a whole (payslips): the payments are allocated to them through
 * payment lines.
 */
public abstract class Payable extends PersistentObject {

	/**
	 * The class adds only the paid contact; the rest comes from PersistentObject.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * @return the contact being paid
	 */
	public abstract ContactInterface getContact();
}
