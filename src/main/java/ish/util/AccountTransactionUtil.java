package ish.util;

import ish.common.types.AccountTransactionType;
import ish.common.types.AccountType;
import ish.math.Money;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.AccountTransaction;

import java.util.Date;

import org.apache.cayenne.ObjectContext;

/**
 * Double entry bookkeeping: a movement of money is recorded as two transactions of equal value, a credit to the
 * account it comes from and a debit to the account it goes to. Amounts are signed so that each account's balance
 * is the sum of its transactions: a debit adds to an asset or expense account and takes from the others, a credit
 * the reverse.
 */
public final class AccountTransactionUtil {

	private AccountTransactionUtil() {
	}

	/**
	 * Creates (uncommitted) the two transactions moving the amount from one account to the other.
	 *
	 * @param transactionClass the transaction entity class
	 * @param type what the transactions record
	 * @param foreignRecordId id of the record they belong to (of the type's table), 0 for none
	 * @return false, creating nothing, if an account or the amount is missing, the amount is zero or the accounts
	 *         are the same
	 */
	public static boolean createTransactions(ObjectContext context, Class<? extends AccountTransaction> transactionClass, Money amount, Account from,
			Account to, AccountTransactionType type, Long foreignRecordId, Date transactionDate) {
		// Nothing is created unless both transactions can be.
		if (amount == null || amount.isZero() || from == null || to == null || from.equals(to)) {
			return false;
		}
		// The source is credited and the destination debited. For example, 50 from debtors (asset)
		// to bank (asset) gives debtors -50 and bank +50. From an income account to debtors it
		// gives income +50 and debtors +50.
		createTransaction(context, transactionClass, isDebitAccount(from) ? amount.negate() : amount, from, type, foreignRecordId, transactionDate);
		createTransaction(context, transactionClass, isDebitAccount(to) ? amount : amount.negate(), to, type, foreignRecordId, transactionDate);
		return true;
	}

	private static void createTransaction(ObjectContext context, Class<? extends AccountTransaction> transactionClass, Money amount, Account account,
			AccountTransactionType type, Long foreignRecordId, Date transactionDate) {
		AccountTransaction transaction = context.newObject(transactionClass);
		// The account may belong to another context, and the relationship needs it in this one.
		transaction.setAccount((Account) context.localObject(account));
		transaction.setAmount(amount);
		// The type is stored as the table name of the record the foreign id refers to.
		transaction.setTableName(type);
		transaction.setForeignRecordId(foreignRecordId);
		transaction.setTransactionDate(transactionDate);
	}

	/**
	 * @return true for the accounts whose balance grows with debits: assets and expenses
	 */
	private static boolean isDebitAccount(Account account) {
		// Any other type, a null type included, is treated as a credit account.
		return AccountType.ASSET.equals(account.getType()) || AccountType.EXPENSE.equals(account.getType());
	}
}
