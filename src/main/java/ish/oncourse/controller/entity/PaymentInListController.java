package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.controller.ListController;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import java.util.Arrays;
import java.util.List;

import org.apache.cayenne.exp.Expression;

/**
 * List controller for PaymentIn records. Payments in are taken in quick enrol (or made by a contra), so this list
 * only shows them: it creates and deletes none, and a payment opens in its read-only view. The table, find fields and
 * quick search reach the paying contact through the "payer" relationship.
 */
public class PaymentInListController extends ListController<PaymentIn> {

	public PaymentInListController() {
		super(PaymentIn.class, false, true, false);
	}

	@Override
	protected String[] getPrefetches() {
		// loads the payers together with the payments for the "payer.full_name" column
		return new String[] { "payer" };
	}

	@Override
	protected PersistentObjectTableColumnModel createTableColumnModel() {
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(getObjectClass());
		model.addColumn(new PersistentObjectTableColumn("type", "Type"));
		model.addColumn(new PersistentObjectTableColumn("payer.full_name", "Payer name"));
		model.addColumn(new PersistentObjectTableColumn("amount", "Amount"));
		model.addColumn(new PersistentObjectTableColumn("createdOn", "Created"));
		model.addColumn(new PersistentObjectTableColumn("dateBanked", "Banked"));
		model.addColumn(new PersistentObjectTableColumn("status", "Status"));
		model.addColumn(new PersistentObjectTableColumn("source", "Source"));
		return model;
	}

	@Override
	public FindProperties<PaymentIn> getFindProperties() {
		FindProperties<PaymentIn> p = new FindProperties<PaymentIn>(PaymentIn.class);
		// Only the account code gets its own label; the other fields keep their default labels.
		p.add("accountIn.accountCode", "Account code");
		p.add("amount");
		p.add("chequeBank");
		p.add("chequeBranch");
		p.add("chequeDrawer");
		p.add("createdOn");
		p.add("creditCardType");
		p.add("dateBanked");
		p.add("gatewayReference");
		p.add("modifiedOn");
		p.add("privateNotes");
		p.add("payer.firstName");
		p.add("payer.lastName");
		p.add("reconciled");
		p.add("source");
		p.add("status");
		p.add("type");
		return p;
	}

	@Override
	public String getPluralEntityName() {
		return "Payments In";
	}

	@Override
	protected void initActions() {
		// The list's actions are governed by the PAYMENT_IN key code.
		super.initActions(KeyCode.PAYMENT_IN);
	}

	/**
	 * Quick search matches the text against the names of the payer.
	 */
	@Override
	public void setQuickSearchText(String searchString) {
		// The search replaces the current find filter with a match on the names reached through
		// "payer".
		Expression nameExp = Contact.createNameExpressionToSearchContacts(searchString, "payer");
		setFindFilter(nameExp);
	}

	@Override
	public List<String> getReportableEntities() {
		// The entity name comes from the Cayenne resolver, so the reports of the mapped entity and
		// of "PaymentInterface" are both offered.
		String entityName = getContext().getEntityResolver().lookupObjEntity(getObjectClass()).getName();
		return Arrays.asList(entityName, "PaymentInterface");
	}
}
