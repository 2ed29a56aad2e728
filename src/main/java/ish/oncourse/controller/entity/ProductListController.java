/*
 * Lists MembershipProduct records of type 2, with name, price and SKU columns, find properties, a
 * quick search on name prefix, and Active and Inactive filter nodes that split on isOnSale.
 * newRecord opens a MembershipProduct edit controller through ControllerFactory and registers it
 * as the blocker, so a second new-record request is refused while the first is open.
 */
package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.MembershipProduct;
import ish.oncourse.cayenne.Product;
import ish.oncourse.cayenne.SavedFind;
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
import org.apache.cayenne.map.ObjEntity;
import org.apache.log4j.Logger;

public class ProductListController extends ListController<MembershipProduct> {

	private static final Logger logger = Logger.getLogger(ProductListController.class);
	/**
	 * Constructor for ProductListController when we want to work on a
	 * predefined cayenne context.
	 */

	public ProductListController(CayenneContext context, SavedFind sf) {
		// The three true flags and the saved find are passed to ListController unchanged.
		super(MembershipProduct.class, context, true, true, true, sf);
	}

	/**
	 * Constructor for ProductListController.
	 */
	public ProductListController() {
		super(MembershipProduct.class);
	}

	@Override
	protected PersistentObjectTableColumnModel createTableColumnModel() {
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(getObjectClass());
		model.addColumn(new PersistentObjectTableColumn("name", "Name"));
		model.addColumn(new PersistentObjectTableColumn("priceExTax", "Price"));
		model.addColumn(new PersistentObjectTableColumn("sku", "SKU"));
		return model;
	}

	@Override
	public String getNameOfEntity() {
		ObjEntity objEntity = getContext().getEntityResolver().lookupObjEntity(Product.class);
		// The entity name is looked up for Product, not MembershipProduct, through the Cayenne
		// entity resolver.
		return objEntity.getName();
	}

	@Override
	/*
	*  Restricts the list to products of type 2.
	*/
	public Expression getBaseQueryFilter() {
		return ExpressionFactory.matchExp("type", 2);
	}

	@Override
	public FindProperties getFindProperties() {
		FindProperties p = new FindProperties<>(MembershipProduct.class);
		p.add("name");
		p.add("priceExTax", "Price without tax");
		p.add("expiryDays", "Expiry duration");
		p.add("expiryType", "Expires");
		p.add("status_prop", "Status");
		return p;
	}

	@Override
	protected void initActions() {
		super.initActions(KeyCode.PRODUCT);
	}

	@Override
	public void setQuickSearchText(String searchString) {
		// Example: searching "Gold" matches names starting with Gold; the expression replaces the
		// current find filter.
		Expression qsExp = CommonExpressionFactory.createExpression(MembershipProduct.class, "name",
				"STRING_BEGINS", searchString);

		setFindFilter(qsExp);
	}

	@Override
	public ViewController newRecord() {
		ViewController contr = null;
		// A controller opens only when no blocker is set and no edit controller is open; otherwise
		// the method returns null and changes nothing.
		if (getBlockerController() == null && !isEditControllerOpen()) {

			// The open flag is set before the controller is created, so a repeated call during
			// creation is refused.
			setIsEditControllerOpen(true);

			contr = ControllerFactory.createEditController(MembershipProduct.class, this, false);
			controllerManager().addController(contr);
			// The new editor becomes the blocker, which stops further newRecord calls until the
			// blocker is cleared.
			setBlockerController(contr);
		}
		return contr;
	}

	@Override
	protected void initCoreFilters() {

		Expression activeExp = ExpressionFactory.matchExp("isOnSale", true);
		Expression inactiveExp = ExpressionFactory.matchExp("isOnSale", false);

		SearchTreeNode activeNode = new SearchTreeNode("Active", activeExp);
		// Active is added with true and Inactive with false; the two nodes match isOnSale true and
		// false.
		addCustomSearchNode(activeNode, true);
		SearchTreeNode inActiveNode = new SearchTreeNode("Inactive", inactiveExp);
		addCustomSearchNode(inActiveNode, false);
	}
}
