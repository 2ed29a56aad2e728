/*
 * Lists voucher products with SKU, name, price, web visibility and sold-count columns. Quick
 * search and the find dialog filter by name or SKU, and a base filter on the product type applies
 * to every search. Two core search nodes split products by whether they are on sale, and
 * newRecord() opens at most one blocking edit controller, and only when the licence allows
 * vouchers.
 */
package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.VoucherProduct;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.searchtree.SearchTreeNode;
import ish.persistence.CommonExpressionFactory;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;

public class VoucherTypeListController extends ListController<VoucherProduct> {
	
	/**
	 * Creates the FindProperties for voucher type findDialog
	 * @return FindProperties
	 */
	public static FindProperties findProperties() {
		// Find dialog fields are limited to SKU and name.
		FindProperties p = null;
		p = new FindProperties<VoucherProduct>(VoucherProduct.class);
		p.add("sku");
		p.add("name");
		return p;
	}

	public VoucherTypeListController(final CayenneContext context, final SavedFind sf) {
		super(VoucherProduct.class, context, true, true, true, sf);
	}

	public VoucherTypeListController() {
		super(VoucherProduct.class);
	}

	/**
	 * Create TableColumnModel for voucher type list
	 * 
	 * @return table column model
	 */
	@Override
	protected PersistentObjectTableColumnModel createTableColumnModel() {
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(getObjectClass());
		model.addColumn(new PersistentObjectTableColumn("sku", "SKU"));
		model.addColumn(new PersistentObjectTableColumn("name", "Name"));
		model.addColumn(new PersistentObjectTableColumn("priceExTax", "Price"));
		model.addColumn(new PersistentObjectTableColumn("isWebVisible", "Online purchase"));
		model.addColumn(new PersistentObjectTableColumn("sold_vouchers_count", "Number sold"));

		return model;
	}

	/**
	 *@see ish.oncourse.controller.ListController#setQuickSearchText(java.lang.String)
	 */
	@Override
	public void setQuickSearchText(final String searchString) {
		// Quick search matches voucher names that begin with the typed text.
		setFindFilter(CommonExpressionFactory.createExpression(VoucherProduct.class, "name", "STRING_BEGINS", searchString));
	}

	/**
	 * @see ish.oncourse.controller.ListController#getFindProperties()
	 */
	@Override
	public FindProperties getFindProperties() {
		return findProperties();
	}

	/**
	 * @see ish.oncourse.controller.ListController#initActions()
	 */
	@Override
	protected void initActions() {
		super.initActions(KeyCode.PRODUCT);  
	}

	/**
	 * A base filter, which is used at every search / find; restricts products to vouchers
	 */
	@Override
	public Expression getBaseQueryFilter() {
		return ExpressionFactory.matchExp("type", 3);
	}

	/**
	 * @see ish.oncourse.controller.ListController#getNameOfDbEntity()
	 */
	@Override
	protected String getNameOfDbEntity() {
		// Vouchers are stored in the Product database entity, while the list itself is named
		// "Voucher Type".
		return "Product";
	}
	
	@Override
	protected void initCoreFilters() {
		// Two core nodes, Active and Inactive, split products on the isOnSale flag.
		Expression activeExp = ExpressionFactory.matchExp("isOnSale", true);
		Expression inactiveExp = ExpressionFactory.matchExp("isOnSale", false);
		
		SearchTreeNode activeNode = new SearchTreeNode("Active", activeExp);
		addCustomSearchNode(activeNode, true);

		SearchTreeNode inactiveNode = new SearchTreeNode("Inactive", inactiveExp);
		addCustomSearchNode(inactiveNode, false);
	}
	
	/**
	 * @see ish.oncourse.controller.ListController#newRecord()
	 */
	@Override
	public ViewController newRecord() {
		// Without the voucher licence, a dialog is shown and null is returned.
		if (PreferenceController.getController().getLicenseVoucher()) {
			// An edit controller opens only when no blocker is set and none is open yet. The open
			// flag and the blocker are set before returning, so a second call returns null without
			// a dialog.
			if (getBlockerController() == null && !isEditControllerOpen()) {
				setIsEditControllerOpen(true);
				ViewController contr = ControllerFactory.createEditController(VoucherProduct.class, this, false);
				controllerManager().addController(contr);
				setBlockerController(contr);
				return contr;
			}
		} else {
			getFrame().createModalDialog("Your license does not allow you to create vouchers.");
		}
		return null;
	}

	@Override
	public String getEntityName() {
		return "Voucher Type";
	}
}
