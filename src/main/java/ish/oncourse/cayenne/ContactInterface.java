package ish.oncourse.cayenne;

/**
 * A contact as seen by the payroll and financial code.
 */
public interface ContactInterface extends PersistentObjectI {

	/**
	 * @param firstNameFirst true for "First Last", false for "Last, First"
	 * @return the name of the contact, or the company name for a company
	 */
	String getName(boolean firstNameFirst);
}
