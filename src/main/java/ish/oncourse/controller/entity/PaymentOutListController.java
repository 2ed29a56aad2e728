/*
 * Lists outgoing payments in a table, giving the superclass the entity class, six display columns,
 * the payee prefetch, the attributes offered in the find dialog and the key code for its actions.
 * Quick search turns the typed text into a payee-name filter. Report lookup offers both this
 * entity's mapped name and "PaymentInterface".
 */
package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.PaymentOut;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.controller.ListController;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import java.util.Arrays;
import java.util.List;

import org.apache.cayenne.exp.Expression;
import org.apache.log4j.Logger;

public class PaymentOutListController extends ListController<PaymentOut>
{
	private static final Logger logger = Logger.getLogger(PaymentOutListController.class);

	public PaymentOutListController(CayenneContext context,SavedFind sf)
	{
		super (PaymentOut.class,context,true,true,true,sf);
	}

	public PaymentOutListController()
	{
		super (PaymentOut.class);
	}

	@Override
	protected String[] getPrefetches()
	{
		// Loading payee together with each payment lets the "payee.full_name" column be filled
		// without a separate fetch for each row.
		return new String[]{"payee"};
	}

	@Override
	protected PersistentObjectTableColumnModel createTableColumnModel()
	{
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(getObjectClass());

		model.addColumn(new PersistentObjectTableColumn("type","Type"));
		model.addColumn(new PersistentObjectTableColumn("payee.full_name","Payee name"));
		model.addColumn(new PersistentObjectTableColumn("amount", "Amount"));
		model.addColumn(new PersistentObjectTableColumn("createdOn", "Created"));
		model.addColumn(new PersistentObjectTableColumn("dateBanked", "Banked"));
		model.addColumn(new PersistentObjectTableColumn("status", "Status"));

		return model;
	}

	/**
	 * Static, so the search attributes can be built without a controller; getFindProperties just
	 * delegates here. Only the account code entry gets an explicit label.
	 */
	public static FindProperties findProperties()
	{
		FindProperties p = null;

		p = new FindProperties<PaymentOut>(PaymentOut.class);
		p.add("accountOut.accountCode", "Account code");
		p.add("amount");
		p.add("chequeBank");
		p.add("chequeBranch");
		p.add("chequeDrawer");
		p.add("createdOn");
		p.add("creditCardType");
		p.add("dateBanked");
		p.add("datePaid");
		p.add("modifiedOn");
		p.add("privateNotes");
		p.add("payee.firstName");
		p.add("payee.lastName");
		p.add("reconciled");
		p.add("status");
		p.add("type");

		return p;
	}

	public FindProperties getFindProperties()
	{
		return findProperties();
	}

	@Override
	public String getPluralEntityName()
	{
		return "Payments Out ";
	}
	
	@Override
	protected void initActions()
	{
		super.initActions(KeyCode.PAYMENT_OUT);
	}

	@Override
	public void setQuickSearchText(String searchString) {

		// Each call replaces the current find filter with a name match on the payee path, built
		// from the search string exactly as typed.
		Expression nameExp = Contact.createNameExpressionToSearchContacts(searchString, "payee");

		setFindFilter(nameExp);
	}

	@Override
	public List<String> getReportableEntities()
	{
		// The entity name is resolved from the mapping for PaymentOut rather than written in, then
		// paired with "PaymentInterface" so both are offered as report targets.
		String entityName = getContext().getEntityResolver().lookupObjEntity(getObjectClass()).getName();
		return Arrays.asList(entityName, "PaymentInterface");
	}

}
