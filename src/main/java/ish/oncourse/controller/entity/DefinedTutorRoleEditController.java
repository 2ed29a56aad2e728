package ish.oncourse.controller.entity;

import ish.common.types.AccountType;
import ish.common.types.KeyCode;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.DefinedTutorRole;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.DefinedTutorRoleEditView;

import java.util.Map;

/**
 * Edit controller for a tutor role (e.g. "Lecturer"): its name, description, the expense account its wages are
 * booked to, and its pay rates. Pay rates are added and opened in sheets of {@link PayRateEditController} sharing this
 * context, so they are saved with the role.
 */
public class DefinedTutorRoleEditController extends EditController<DefinedTutorRole> {

	public DefinedTutorRoleEditController(ViewController parent, CayenneContext context, DefinedTutorRole record, Boolean isModal)
			throws IllegalStateException, NullPointerException {
		super(parent, context, record, isModal);
	}

	@Override
	protected void init() {
		keyCode = KeyCode.TUTOR_ROLE;
		setViewPanel(new DefinedTutorRoleEditView(this), "CONTROL_PANEL_EDIT");
		super.init();
	}

	@Override
	public String[] getPrefetches() {
		// Pay rates are fetched with the role, since they are edited alongside it.
		return new String[] { "payRates" };
	}

	@Override
	public String getEntityName() {
		return "Tutor role";
	}

	@Override
	public String getRecordDescription() {
		return getRecord().getName();
	}

	/**
	 * The expense account is chosen among the enabled expense accounts.
	 */
	@Override
	public Map<String, ?> getChoicesForKey(String key) {
		if ("expenseAccount".equals(key)) {
			// The role's current expense account is passed along with the account type.
			return Account.getAccountsForType(AccountType.EXPENSE, getRecord().getExpenseAccount());
		}
		return super.getChoicesForKey(key);
	}
}
