package ish.oncourse.cayenne;

import ish.common.types.AccountType;

/**
 * A general ledger account, as transactions see it.
 */
public interface AccountInterface extends PersistentObjectI {

	Long getId();

	String getAccountCode();

	AccountType getType();
}
