package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.event.AccessRightsChangeEvent;
import ish.oncourse.DefaultAccount;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.preference.AccountEditView;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits one Account record. It fills defaults for new accounts and keeps default accounts from
 * being disabled.
 */
public class AccountEditController extends EditController<Account> {

	/**
	 * Account edit controller constructor
	 * 
	 * @param parent
	 *            the view controllers parent controller
	 * @param isModalWindow
	 *            if the view controllers view should be displayed in a modal
	 *            window
	 * @param context
	 *            The Context to use
	 */
	public AccountEditController(ViewController parent,
			CayenneContext context, Account record, Boolean isModalWindow)
			throws IllegalStateException, NullPointerException {
		super(parent, context, record, isModalWindow);
	}

	/**
	 * 
	 * @see ish.oncourse.controller.ViewController#init()
	 * @see ish.oncourse.view.preference.AccountEditView
	 */
	public void init() {
		this.keyCode = KeyCode.ACCOUNT;

		// if the account is a new account provide default values
		if (isNewRecord()) {
			// Defaults are set before the view is built, so a new account opens empty and enabled.
			Account account = this.getRecord();
			account.setDescription("");
			// new accounts are enabled by default
			account.setIsEnabled(Boolean.TRUE);
		}

		this.setViewPanel(new AccountEditView(this), "CONTROL_PANEL_EDIT");
		super.init();

		// These events are fired after super.init(), so the view already exists to receive them.
		// They apply only when editing an existing account.
		if (!isNewRecord()) {
			fireEvent(new AccessRightsChangeEvent(this, "accountCode", 1));
			fireEvent(new AccessRightsChangeEvent(this, "type", 1));
			fireEvent(new AccessRightsChangeEvent(this, "description", 1));
		}
	}

	/**
	 * Defines the entity name for dialog captions.
	 * 
	 * @return the displayable name of the entity
	 */
	public String getEntityName() {
		return "Account";
	}

	/**
	 * Returns a localized displayable value of the business object.
	 * 
	 * @return localized record description
	 */
	public String getRecordDescription() {
		return getAccount().getAccountCode();
	}

	/**
	 * @see ish.oncourse.controller.EditController#performLocalValidation()
	 */
	@Override
	public ValidationResult performLocalValidation() {
		ValidationResult vr = super.performLocalValidation();
		List<Long> usedDefaultAccounts = new ArrayList<Long>();
		// Collects the account id stored in preferences for every default account type.
		for (DefaultAccount acc : DefaultAccount.values()) {
			usedDefaultAccounts.add(PreferenceController.getController().getDefaultAccountId(acc.getPreferenceName()));
		}
		// An account that is configured as any default account must stay enabled. Because this
		// uses Boolean.TRUE.equals, a null isEnabled counts as disabled and also fails.
		if (usedDefaultAccounts.contains(getRecord().getId()) && !Boolean.TRUE.equals(getRecord().getIsEnabled())) {
			vr.addFailure(ValidationFailure.validationFailure(this, "isEnabled", "Default account cannot be disabled"));
		}
		
		return vr;
	}
	
	/**
	 * @return the current Account
	 */
	private Account getAccount() {
		return (Account) getRecord();
	}
}
