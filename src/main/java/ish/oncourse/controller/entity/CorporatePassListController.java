/*
 * Lists corporate passes in a table with contact, expiry date and times-used columns. Quick search
 * matches contact names, and the find fields cover the contact's first and last name and the
 * expiry date. Two built-in filters split passes by expiry against the time the filters were
 * built. newRecord opens at most one edit controller at a time, guarded by the blocker controller
 * and the edit-open flag.
 */
package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.CorporatePass;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.searchtree.SearchTreeNode;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;

/**
 * Class extends ListController for CorporatePass
 */
public class CorporatePassListController extends ListController<CorporatePass> {
	
	public CorporatePassListController(CayenneContext context, SavedFind sf) {
		super(CorporatePass.class, context, true, true, true, sf);
	}

	public CorporatePassListController() {
		super(CorporatePass.class, true, true, true);
	}


	@Override
	protected PersistentObjectTableColumnModel createTableColumnModel() {
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(getObjectClass());
		model.addColumn(new PersistentObjectTableColumn("contact.contactName", "Contact"));
		model.addColumn(new PersistentObjectTableColumn("expiryDate", "Expiry date"));
		model.addColumn(new PersistentObjectTableColumn("timesUsed", "Used"));
		return model;
	}

	@Override
	public void setQuickSearchText(final String searchString) {
		// Quick search builds a contact-name expression over the "contact" path and replaces the
		// current find filter with it.
		Expression nameExp = Contact.createNameExpressionToSearchContacts(searchString, "contact");
		setFindFilter(nameExp);
	}

	@Override
	public FindProperties getFindProperties() {
		FindProperties p = new FindProperties<CorporatePass>(CorporatePass.class);
		p.add("contact.firstName");
		p.add("contact.lastName");
		p.add("expiryDate");
		return p;
	}

	@Override
	protected void initActions() {
		super.initActions(KeyCode.CORPORATE_PASS);
	}

	@Override
	protected void initCoreFilters() {
		// The current time is captured once, when the filters are built, so the split does not
		// move while the list stays open.
		Date now = new Date();
		Expression expiredExp = ExpressionFactory.lessExp("expiryDate", now);
		// "Current" is the negation of "Expired" OR'd with a null-expiry match, so passes with no
		// expiry date land in Current. For example, a pass that expired yesterday is Expired, and
		// a pass with no expiry date is Current.
		Expression currentExp = expiredExp.notExp().orExp(ExpressionFactory.matchExp("expiryDate", null));
		SearchTreeNode current =  new SearchTreeNode("Current",currentExp);
		addCustomSearchNode(current, true);
		SearchTreeNode expired = new SearchTreeNode("Expired",expiredExp);
		addCustomSearchNode(expired, false);
	}
	
	@Override
	public ViewController newRecord() {
		// Returns null while a blocker controller exists or an editor is already open. Otherwise
		// it marks the editor open, registers the new controller and sets it as the blocker, so
		// repeat calls return null until these are cleared.
		if(getBlockerController() == null && !isEditControllerOpen()) {
			setIsEditControllerOpen(true);
			ViewController contr = ControllerFactory.createEditController(CorporatePass.class, this, false);
			controllerManager().addController(contr);
			setBlockerController(contr);
			return contr;
		} else {
			return null;
		}
	}

	@Override
	public List<String> getReportableEntities() {
		// Reports on a single entity, whose name comes from the Cayenne mapping for the listed
		// class.
		return Arrays.asList(new String[] {
				getContext().getEntityResolver().lookupObjEntity(getObjectClass()).getName()
		});
	}

}
