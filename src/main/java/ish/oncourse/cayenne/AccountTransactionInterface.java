package ish.oncourse.cayenne;

/**
 * A general ledger transaction: an amount posted to an account for a record.
 */
public interface AccountTransactionInterface extends PersistentObjectI {

	/**
	 * Sets the ledger account the transaction posts to.
	 */
	void setAccount(AccountInterface account);
}
