/*
 * Fits the generic list controller to Account records. It decides which properties a find can
 * search, which columns the list shows, which entities reports cover, and how quick search narrows
 * the list. ListController drives the list itself, and this class only supplies Account-specific
 * settings through its overrides. The static findProperties is shared with getFindProperties.
 */
package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.AccountTransaction;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.controller.ListController;
import ish.persistence.CommonExpressionFactory;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import java.util.Arrays;
import java.util.List;

/**
 * List controller for Account object.
 * 
 */
public class AccountListController extends ListController<Account> {
	/**
	 * AccountListController constructor
	 * 
	 * @param context
	 *            CayenneContext context.
	 * @param sf
	 *            SavedFind query.
	 */
	public AccountListController(final CayenneContext context, SavedFind sf) {
		// Both constructors pass the same three true flags to the base class. This one also
		// supplies a context and a saved find.
		super(Account.class, context, true, true, true, sf);
	}
	
	public AccountListController() {
		super(Account.class, true, true, true);
	}

	/**
	 * Get account object's properties.
	 * 
	 * @return FindProperties.
	 */
	public static FindProperties findProperties() {
		// If building the properties throws, the exception is printed and the method still
		// returns. It returns null if construction failed, or the partly filled object if a later
		// add failed.
		FindProperties p = null;

		try {
			p = new FindProperties<Account>(Account.class);

			p.add("accountCode");
			p.add("createdOn");
			// Only isEnabled is given an explicit label here. The other properties are added by
			// name alone.
			p.add("isEnabled", "Enabled");
			p.add("modifiedOn");
			p.add("type");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return p;
	}
	
	/**
	 * Columns appear in the order they are added: Code, Enabled, Type, Description.
	 */
	protected PersistentObjectTableColumnModel createTableColumnModel() {
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(
				getObjectClass());
		model.addColumn(new PersistentObjectTableColumn("accountCode",
				"Code"));
		model.addColumn(new PersistentObjectTableColumn("isEnabled", "Enabled"));
		model.addColumn(new PersistentObjectTableColumn("type", "Type"));
		model.addColumn(new PersistentObjectTableColumn("description", "Description"));
		return model;
	}
	
	@Override
	public FindProperties getFindProperties() {
		return AccountListController.findProperties();
	}
	
	@Override
	public List<String> getReportableEntities() {
		// Names come from the context's Cayenne entity resolver, so reports cover Account and
		// AccountTransaction under their mapped entity names.
		String entityName = getContext().getEntityResolver().lookupObjEntity(getObjectClass()).getName();
		String transaction = getContext().getEntityResolver().lookupObjEntity(AccountTransaction.class).getName();
		return Arrays.asList(entityName, transaction);
	}
	/**
	 * @see ish.oncourse.controller.ListController#initActions()
	 */
	@Override
	protected void initActions() {
		// Passes the Account key code to the base class, which builds the list's actions with it.
		super.initActions(KeyCode.ACCOUNT);
	}

	/**
	 * Set the simple search text to be used.
	 * 
	 * @param searchString
	 *            The search text.
	 */
	public void setQuickSearchText(String searchString) {
		// Quick search keeps accounts whose code starts with the typed text. For example, "11"
		// matches "1100" and "1150".
		setFindFilter(CommonExpressionFactory.createExpression(Account.class,
				"accountCode", "STRING_BEGINS", searchString));
	}
}
