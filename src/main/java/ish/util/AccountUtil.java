package ish.util;

import ish.oncourse.DefaultAccount;
import ish.oncourse.PreferenceController;

import java.util.List;

import org.apache.cayenne.ObjectContext;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;

/**
 * The college's default ledger accounts, as set in the financial preferences (each stored as an account id).
 */
public final class AccountUtil {

	private AccountUtil() {
	}

	/**
	 * @param id the id of the account
	 * @param context the context to fetch the account into
	 * @param accountClass the account entity class
	 * @return the account, or null for a null id or no such account
	 */
	public static <T> T getAccountWithId(Long id, ObjectContext context, Class<T> accountClass) {
		// A null id returns null without querying.
		if (id == null) {
			return null;
		}
		@SuppressWarnings("unchecked")
		List<T> result = context.performQuery(new SelectQuery(accountClass, ExpressionFactory.matchExp("id", id)));
		// No such account gives null. Otherwise the first row is returned.
		return result.isEmpty() ? null : result.get(0);
	}

	/** @return the account the college banks payments in to, or null if it is not set */
	public static <T> T getDefaultBankAccount(ObjectContext context, Class<T> accountClass) {
		return getDefaultAccount(DefaultAccount.BANK, context, accountClass);
	}

	/** @return the account of what customers owe, or null if it is not set */
	public static <T> T getDefaultDebtorsAccount(ObjectContext context, Class<T> accountClass) {
		return getDefaultAccount(DefaultAccount.DEBTORS, context, accountClass);
	}

	/** @return the income account of enrolments and sales, or null if it is not set */
	public static <T> T getDefaultStudentEnrolmentsAccount(ObjectContext context, Class<T> accountClass) {
		return getDefaultAccount(DefaultAccount.STUDENT_ENROLMENTS, context, accountClass);
	}

	/** @return the account of fees paid ahead of the classes, or null if it is not set */
	public static <T> T getDefaultPrepaidFeesAccount(ObjectContext context, Class<T> accountClass) {
		return getDefaultAccount(DefaultAccount.PREPAID_FEES, context, accountClass);
	}

	/** @return the account of the value of vouchers sold and not redeemed, or null if it is not set */
	public static <T> T getDefaultVoucherLiabilityAccount(ObjectContext context, Class<T> accountClass) {
		return getDefaultAccount(DefaultAccount.VOUCHER_LIABILITY, context, accountClass);
	}

	private static <T> T getDefaultAccount(DefaultAccount account, ObjectContext context, Class<T> accountClass) {
		// The preference holds the account id, which is looked up in the given context. An unset
		// or stale id ends as a null account.
		return getAccountWithId(PreferenceController.getController().getDefaultAccountId(account.getPreferenceName()), context, accountClass);
	}
}
