/*
 * Records a journal entry that moves an amount from one account to another. init preselects the
 * default bank and debtors accounts when they can be found. The view edits the three keys declared
 * below. commitChanges validates them, has AccountTransactionUtil create JOURNAL transactions in
 * this controller's context, and commits. After a successful save every open transaction list is
 * refreshed and this controller is disposed.
 */
package ish.oncourse.controller.financial;

import ish.common.types.AccountTransactionType;
import ish.event.AccessRightsChangeEvent;
import ish.math.Money;
import ish.oncourse.AngelApp;
import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.AccountTransaction;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.preference.TransactionListController;
import ish.oncourse.view.financial.CreateJournalEntryView;
import ish.util.AccountTransactionUtil;
import ish.util.AccountUtil;
import ish.util.MoneyFormatter;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.ProgressComponent;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.text.DefaultFormatter;

public class CreateJournalEntryController extends ViewController {

	/**
	 * The view stores the two chosen accounts and the amount under these keys, and the choice,
	 * formatter and validation methods below use the same keys.
	 */
	public static final String FROM_ACCOUNT = "from_account";
	public static final String TO_ACCOUNT = "to_account";
	public static final String AMOUNT = "amount";

	public CreateJournalEntryController() {
		this.init();
	}

	public void init() {
		try {
			/*
			 * If the default accounts haven't been set in the admin section, an exception is thrown.
			 * It is ignored here and the accounts are left for the user to choose.
			 */
			setValueForKey(CreateJournalEntryController.FROM_ACCOUNT, AccountUtil.getDefaultBankAccount(ContextManager.getSharedContext(), Account.class));
			setValueForKey(CreateJournalEntryController.TO_ACCOUNT, AccountUtil.getDefaultDebtorsAccount(ContextManager.getSharedContext(), Account.class));
		} catch (Exception e) {
		}
		setViewPanel(new CreateJournalEntryView(this), "CONTROL_PANEL_EDIT");
		super.init();
		// Both events carry 0, one for the previous control of the panel and one for the next.
		fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_PREV_PROPERTY", 0));
		fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_NEXT_PROPERTY", 0));
	}

	public String getPreferenceIdentifier() {
		return "journalController";
	}

	public void setFrameTitle(ViewController controller) {
		getFrame().setTitle("New journal entry");
	}

	public Map<String, ?> getChoicesForKey(String key) {
		if (FROM_ACCOUNT.equals(key) || TO_ACCOUNT.equals(key)) {
			// Both account keys offer the same list, and no check in this class compares the two
			// choices.
			return Account.getAccountsForType(null);
		}
		return super.getChoicesForKey(key);
	}

	public DefaultFormatter getFormatterForKey(String key) {
		if (AMOUNT.equals(key)) {
			return MoneyFormatter.getInstance();
		}
		return super.getFormatterForKey(key);
	}

	protected ValidationResult performLocalValidation() {
		// Failures are added to the parent's result rather than replacing it. Only a missing or
		// zero amount is rejected here, so a negative amount passes. Each missing account adds its
		// own failure.
		ValidationResult vr = super.performLocalValidation();

		// validate amount
		if (getValueForKey(AMOUNT) == null) {
			vr.addFailure(ValidationFailure.validationFailure(this, AMOUNT, "Amount has to be specified"));
		} else if (Money.ZERO.equals(getValueForKey(AMOUNT))) {
			vr.addFailure(ValidationFailure.validationFailure(this, AMOUNT, "Amount cannot be $0."));
		}

		if (getValueForKey(FROM_ACCOUNT) == null) {
			vr.addFailure(ValidationFailure.validationFailure(this, FROM_ACCOUNT, "Account has to be specified"));
		}
		if (getValueForKey(TO_ACCOUNT) == null) {
			vr.addFailure(ValidationFailure.validationFailure(this, TO_ACCOUNT, "Account has to be specified"));
		}
		return vr;
	}

	public boolean commitChanges(boolean closeFrame, ProgressComponent progress) {
		// Validation runs again here, so a missing amount or account makes this return false
		// before any transaction is created.
		if (!performLocalValidation().hasFailures()) {
			boolean result = AccountTransactionUtil.createTransactions(getContext(), 
				AccountTransaction.class,
				(Money) getValueForKey(CreateJournalEntryController.AMOUNT), 
				(Account) getValueForKey(FROM_ACCOUNT),
				(Account) getValueForKey(TO_ACCOUNT),
				AccountTransactionType.JOURNAL, 
				0L,
				new Date());
			// The commit runs whatever createTransactions returned. Success needs both a true
			// result from it and a commit that does not throw.
			try {
				getContext().commitChanges();
			} catch (Exception e) {
				// Rolling back discards the uncommitted transactions created above. The message is
				// skipped when the connection is lost.
				getContext().rollbackChanges();
				if (!controllerManager().isConnectionLost()) {
					showMessage("The journal entry could not be saved: " + e.getMessage());
				}
				result = false;
			}
			if (result) {
				// Every open transaction list controller reloads its list before this controller
				// is disposed.
				List<TransactionListController> list = AngelApp.application().controllerManager().getListControllersOfType(TransactionListController.class);
				for (TransactionListController c : list) {
					c.updateList();
                }
				this.dispose();
				return true;
			}
			
		}
		return false;
	}

}
