/*
 * Lists memberships, which are stored as ProductItem rows; only rows whose type equals 2 are
 * included. It shows expiry date and product name columns. A fresh set of find fields covering
 * dates, contact names and membership name is built on each call. Quick search matches the start
 * of the contact's last name, and actions are registered under the PRODUCT key code.
 */
package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Membership;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.controller.ListController;
import ish.persistence.CommonExpressionFactory;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.log4j.Logger;

public class MembershipListController extends ListController<Membership> {

    private static final Logger logger = Logger.getLogger(MembershipListController.class);


    public MembershipListController(CayenneContext context, SavedFind sf) {
        super(Membership.class, context, false, false, false, sf);
    }

    public MembershipListController() {
        super(Membership.class, false, false, false);
    }

    @Override
    protected PersistentObjectTableColumnModel createTableColumnModel() {
        PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(
                getObjectClass());
        model.addColumn(new PersistentObjectTableColumn("expiryDate", "Expires"));
        model.addColumn(new PersistentObjectTableColumn("product.name", "Name"));
        return model;
    }

    /**
     * Returns a new FindProperties on each call, so changes made by one caller do not leak to
     * others.
     */
    static public FindProperties findProperties() {
        FindProperties p = null;
        p = new FindProperties<Membership>(Membership.class);
        p.add("expiryDate");
        p.add("createdOn");
        p.add("contact.lastName", "Contact last name");
        p.add("contact.firstName", "Contact first name");
        p.add("product.name", "Membership name");
        return p;
    }


    @Override
    public Expression getBaseQueryFilter() {
        // Every query on this screen is limited to ProductItem rows whose type column equals 2.
        return ExpressionFactory.matchExp("type", 2);
    }

    @Override
    public FindProperties getFindProperties() {
        return findProperties();
    }

    @Override
    protected String getNameOfDbEntity() {
        // Counts and queries run against the ProductItem database entity rather than a table named
        // after Membership.
        return "ProductItem";
    }

    @Override
    protected void initActions() {
        super.initActions(KeyCode.PRODUCT);
    }

    @Override
    public void setQuickSearchText(String searchString) {
            // Quick search filters on contact last names that begin with the typed text, e.g. "Sm"
            // matches "Smith".
            setFindFilter(CommonExpressionFactory.createExpression(
                    Membership.class, "contact.lastName",
                    "STRING_BEGINS",
                    searchString));
    }
}
