/*
 * Lists SystemUser records in a table with login, name, active and administration-centre columns,
 * and offers find properties and a quick search. The quick search matches the typed text against
 * the beginning of the login, last name or first name, combined with OR. Deleting highlighted
 * users is refused when any of them is active or is the logged-in user.
 */
package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.SystemUser;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.LoginController;
import ish.persistence.CommonExpressionFactory;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import java.util.Arrays;
import java.util.List;

import org.apache.cayenne.ObjectId;
import org.apache.cayenne.exp.Expression;
import org.apache.log4j.Logger;

/**
 * Controller to present a list of system user entities and possible actions on the information.
 */
public class UserListController extends ListController<SystemUser> {

    private static final Logger logger = Logger.getLogger(UserListController.class);

    public UserListController(CayenneContext context,SavedFind sf) {
        super(SystemUser.class,context,true,true,true, sf);
    }

    public UserListController() { super(SystemUser.class,true,true,true); }

    @Override
    protected PersistentObjectTableColumnModel createTableColumnModel() {
        // The administration-centre column follows the defaultAdministrationCentre relationship to
        // its name.
        PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(getObjectClass());
        model.addColumn( new PersistentObjectTableColumn("login","Login"));
        model.addColumn( new PersistentObjectTableColumn("firstName","First name"));
        model.addColumn( new PersistentObjectTableColumn("lastName","Last name"));
        model.addColumn( new PersistentObjectTableColumn("isActive","Active"));
        model.addColumn( new PersistentObjectTableColumn("defaultAdministrationCentre.name","Administration centre"));
        return model;
    }

    /**
     * Static so the find properties can be built without a list instance; getFindProperties
     * returns a new set on each call.
     */
    public static FindProperties findProperties() {
        FindProperties p = new FindProperties(SystemUser.class);
        p.add("isAdmin","Admin");
        p.add("isActive","Active");
        p.add("createdOn");
        p.add("firstName");
        p.add("modifiedOn");
        p.add("lastLoginOn", "Last login");
        p.add("lastName");
        p.add("login");
        return p;
    }

    @Override
    public boolean canDeleteHighlightedRecords(){
        if (!super.canDeleteHighlightedRecords() || (selectedRecords().size() == 1))
            return false;

        // Any highlighted user that is active, or whose ObjectId equals the logged-in user's,
        // blocks deletion of the whole selection; a null active flag does not block.
        ObjectId currentId = LoginController.getCurrentUser().getObjectId();
        List<SystemUser> userList = highlightedRecords();
        for (SystemUser aUser : userList) {
            // If any of the selected users are active or the current user,
            // then we do not allow deletion
            if (Boolean.TRUE.equals(aUser.getIsActive()) || aUser.getObjectId().equals(currentId))
                return false;
        }

        return true;
    }

    @Override
    public String getEntityName() { return "User"; }

    @Override
    public FindProperties getFindProperties() { return findProperties(); }

    @Override
    protected void initActions() { super.initActions(KeyCode.SYSTEMUSER); }

    @Override
    public void setQuickSearchText(String searchString) {
        // One begins-with expression per field, combined with OR, so "jo" matches a login "jones"
        // or a last name "jordan"; the result replaces the list's find filter.
        List<String> fields = Arrays.asList(new String[] {"login", "lastName", "firstName" });
        Expression expression = null;
        for (String field : fields) {
            Expression e = CommonExpressionFactory.createExpression(SystemUser.class, field, "STRING_BEGINS", searchString);
            expression = expression == null? e: expression.orExp(e);
        }
        this.setFindFilter(expression);
    }

}
