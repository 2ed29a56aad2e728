package ish.oncourse.cayenne;

import ish.common.types.AccountType;
import ish.common.types.TypesUtil;
import ish.oncourse.ContextManager;
import ish.oncourse.DefaultAccount;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.cayenne.glue._Account;
import ish.oncourse.view.cell.TableCellRendererChoices;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.TableCellRenderer;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.validation.ValidationResult;
import org.apache.log4j.Logger;

/**
 * Business logic class. (See _Account for additional details.) 
 */
public class Account extends _Account implements AccountInterface {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(Account.class);

	public static final Set<String>	allPropertyKeys = Collections.unmodifiableSet(Account._PropertyKeys);

	/**
	 * Virtual keys answered by getValueForKey, not stored attributes.
	 */
	public static final String ACCOUNT_DEBIT = "debit";
	public static final String ACCOUNT_CREDIT = "credit";
	
	/**
	 * Gets a map of the accounts of a certain type. The key is a string representation of the account, the value is
	 * an instance of the Account.
	 * 
	 * @param type
	 * @return	Map<String, Account>
	 */
	public static Map<String, Account> getAccountsForType(AccountType type) {
		return getAccountsForType( type, null);
	}

	public static Map<String, Account> getAccountsForType(AccountType type, Account currentAccount) {
		// Only enabled accounts are offered; a null type means every type.
		Expression expr = ExpressionFactory.matchExp("isEnabled", true);
		if (type != null) {
			expr = expr.andExp(ExpressionFactory.matchExp("type", type));
		}
		return PersistentObject.getMapOfObjectsForComboBoxModel(
				ContextManager.getSharedContext(), 
				Account.class, 
				expr, 
				currentAccount );

	}
	
	/**
	 * Gets the possible values for a specified key. Only the isEnabled key is supported.
	 */
	public static Map<String, ?> getChoicesForKey(String key) {
		
		// Any other key gives null.
		if ("isEnabled".equals(key)) {
			return PersistentObject.YesNoOptions;
		}
		return null;
	}

	@Override
	public boolean canBeDeletedFromDatabase() {
		// Always true here; deletion is blocked instead in validateForDelete.
		return true;
	}
	
	/**
	 * @return the number of transactions against this account, zero when there are none
	 */
	public Integer getTransactionsCount() {
		return (this.getTransactions() == null) ? 0 : this.getTransactions().size();
	}
	
	@Override
	public void onEntityCreation() {		
		super.onEntityCreation();
		// Defaults to enabled only when unset, so an explicit false is kept.
		if (getIsEnabled() == null) {
			setIsEnabled(Boolean.TRUE);
		}
	}
	
	@Override
	public void onEntityModification() {
		super.onEntityModification();		
	}
	
	public void setValueForKey(String key, Object value) {
		super.setValueForKey(key, value);
	}
	
	/**
	 * This extends the default implementation with the debit and credit keys. The debit key returns the balance
	 * for debit type accounts and zero otherwise; the credit key returns the balance for credit type accounts
	 * and zero otherwise.
	 */
	public Object getValueForKey(String key) {

		if (ACCOUNT_DEBIT.equals(key)) {
			// Type values 1 and 5 report the balance under debit; 2, 3, 4 and 6 under credit. Any
			// other value gives zero under both keys. The type must be set.
			int valueType = getType().getDatabaseValue();
			if (valueType == 1 || valueType == 5) {
				return getBalance();
			} else {
				// Zero with one decimal place, matching the scale of the starting balance.
				return new BigDecimal("0.0"); 
			}
		}
		else if (ACCOUNT_CREDIT.equals(key)) {
			int valueType = getType().getDatabaseValue();
			if (valueType == 2 || valueType == 3 || valueType == 4 || valueType == 6) {
				return getBalance();
			} else {
				return new BigDecimal("0.0"); 
			}
		}

		return super.getValueForKey(key);
		
	}
	
	
	/**
	 * 
	 * This performs validation of the fields of this object.<br><br>
	 * 
	 * The only advance validation request is to ensure the account code is unique.
	 * 
	 *@see org.apache.cayenne.validation.Validatable#validateForSave(org.apache.cayenne.validation.ValidationResult)
	 */
	@Override
	public void validateForSave(ValidationResult result) {
		if (result instanceof ish.validation.ValidationResult && ((ish.validation.ValidationResult)result).isValidated(this, Account.class))
			return;

		logger.debug("Account validateForSave");
		super.validateForSave(result);

		if (getAccountCode() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, "accountCode", "The account code must be set."));
		}
		else {
			// The query runs in this object's context. A new record fails on any match. A saved
			// record fails only when the first match is not itself.
			Expression expr = ExpressionFactory.matchExp("accountCode", getAccountCode());
			List<Account> list = (List<Account>)getContext().performQuery(new SelectQuery(Account.class, expr));
			if (list.size() > 0) {
				// if it's not a new record and we have at least 1 record
				// other than 'this', the code is taken
				if (isNewRecord() || list.get(0) != getContext().localObject(this)) {
					result.addFailure(ValidationFailure.validationFailure(this, "accountCode", "The account code must be unique."));
				}
			}
		}
		// Limit is 40 characters; a null code is already reported above.
		if (getAccountCode() != null && getAccountCode().length() > 40) {
			result.addFailure(ValidationFailure.validationFailure(this, "accountCode", "The account code must be shorter."));
		}
		// A blank or whitespace-only description fails. The 500-character limit counts untrimmed
		// length.
		if (getDescription() == null || getDescription().trim().equals("")) {
			result.addFailure(ValidationFailure.validationFailure(this, "description", "The description must be set."));
		}
		else if (getDescription().length() > 500) {
			result.addFailure(ValidationFailure.validationFailure(this, "description", "The description must be shorter."));
		}
		if (getIsEnabled() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, "isEnabled", "The 'isEnabled' field must be set."));
		}
		if (getType() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, "type", "The account type must be set."));
		}

	}

	/**
	 * One of the relationships is dependent on the existence of other entities. For example an account cannot be deleted 
	 * if it has and invoice against it. This is a Business Layer rule, separate from the Database imposed constraints of 
	 * relationships.
	 */
	@Override
	public void validateForDelete(ValidationResult result) {
		// Each dependent relationship adds its own failure, so every reason blocking the delete is
		// reported together.
		super.validateForDelete(result);
		
		if (getChildAccounts() != null && getChildAccounts().size() > 0) {
			result.addFailure(ValidationFailure.validationFailure(this, "childAccounts", "This account is related to other accounts."));
		}
		if (getCourseClasses() != null && getCourseClasses().size() > 0) {
			result.addFailure(ValidationFailure.validationFailure(this, "courseClasses", "This account is used by a course."));
		}
		if (getInvoiceLines() != null && getInvoiceLines().size() > 0) {
			result.addFailure(ValidationFailure.validationFailure(this, "invoiceLines", "This account is used by an invoice."));
		}
		if (getPrepaidInvoiceLines() != null && getPrepaidInvoiceLines().size() > 0) {
			result.addFailure(ValidationFailure.validationFailure(this, "prepaidInvoiceLines", "This account is used by an invoice."));
		}
		if (getInvoices() != null && getInvoices().size() > 0) {
			result.addFailure(ValidationFailure.validationFailure(this, "invoices", "This account is used by an invoice."));
		}
		if (getPayableTaxes() != null && getPayableTaxes().size() > 0) {
			result.addFailure(ValidationFailure.validationFailure(this, "payableTaxes", "This account is used by a tax."));
		}
		if (getPaymentInLines() != null && getPaymentInLines().size() > 0) {
			result.addFailure(ValidationFailure.validationFailure(this, "paymentInLines", "This account is used by a payment."));
		}
		if (getPayments() != null && getPayments().size() > 0) {
			result.addFailure(ValidationFailure.validationFailure(this, "payments", "This account is used by a payment."));
		}
		if (getReceivableTaxes() != null && getReceivableTaxes().size() > 0) {
			result.addFailure(ValidationFailure.validationFailure(this, "receivableTaxes", "This account is used by a tax."));
		}
		if (getTransactions() != null && getTransactions().size() > 0) {
			result.addFailure(ValidationFailure.validationFailure(this, "transactions", "This account is used by a transaction."));
		}
		
		// Gathers the id stored under every default-account preference; deleting any of these
		// accounts fails.
		List<Long> usedDefaultAccounts = new ArrayList<Long>();

		for (DefaultAccount acc : DefaultAccount.values())
			usedDefaultAccounts.add(PreferenceController.getController().getDefaultAccountId(acc.getPreferenceName()));

		if (usedDefaultAccounts.contains(this.getId())) {
			result.addFailure(ValidationFailure.validationFailure(this, "description", "This account is used as a default account."));
		}
	}


	/**
	 * Method that provides the Table pane with an appropriate cell renderer.
	 *
	 * @see javax.swing.table.TableCellRenderer
	 * @param key	String path to the property
	 * @return	TableCellRenderer to use
	 */
	public static TableCellRenderer getDefaultRendererForKey(String key) {
		// Only the type column has a renderer; other keys give null.
		if ("type".equals(key))
			return new TableCellRendererChoices(TypesUtil.getValuesAsMap(AccountType.class));
		return null;
	}

	/**
	 * 
	 * @return <code>true</code> if this Account has an asset type
	 */
	public boolean isAsset() {
		return AccountType.ASSET.equals(getType());
	}

	/**
	 * 
	 * @return <code>true</code> if this Account has an income type
	 */
	public boolean isIncome() {
		return AccountType.INCOME.equals(getType());
	}

	/**
	 * 
	 * @return <code>true</code> if this Account has an expense type
	 */
	public boolean isExpense() {
		return AccountType.EXPENSE.equals(getType());
	}

	/**
	 * 
	 * @return <code>true</code> if this Account has a liability type
	 */
	public boolean isLiability() {
		return AccountType.LIABILITY.equals(getType());
	}

	/**
	 *
	 * @return <code>true</code> if this Account has a cost of sale type
	 */
	public boolean isCOS() {
		return AccountType.COS.equals(getType());
	}

	/**
	 *
	 * @return <code>true</code> if this Account has an equity type
	 */
	public boolean isEquity() {
		return AccountType.EQUITY.equals(getType());
	}

	private BigDecimal getBalance() {
		BigDecimal balance = new BigDecimal("0.0"); 
		// Sums every transaction amount with no date filter; no transactions gives 0.0.
		for (AccountTransaction transaction : getTransactions()) {
			balance = balance.add(transaction.getAmount().toBigDecimal());
		}
		return balance;
	}

	public String getComboBoxDisplayString() {
		// Description, then a space, then the account code.
		return getDescription() + " " + getAccountCode();
	}
}
