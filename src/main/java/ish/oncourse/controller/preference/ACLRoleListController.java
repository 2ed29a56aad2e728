package ish.oncourse.controller.preference;

import ish.common.types.KeyCode;
import ish.oncourse.cayenne.ACLRole;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.ListController;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

/**
 * The list controller for security roles.
 * 
 */
public class ACLRoleListController extends ListController<ACLRole>
{

	/**
	 * The message argument is not used. Every denied delete reports the same assigned-users
	 * failure against the whole record ("this_object").
	 */
	@Override
	public void handleDeleteDenyException(ValidationResult result, PersistentObject record, String message)
	{
		result.addFailure(ValidationFailure.validationFailure(record, "this_object", "This role cannot be deleted because users have been assigned to this role"));
	}

    /**
     * Constructor for use as a detail list of Saved finds.
     */
    public ACLRoleListController(CayenneContext context, SavedFind sf)
    {
        super(ACLRole.class, context, true, true, true, sf);
    }

    /**
     * Constructor for use as a master list.
     */
    public ACLRoleListController()
    {
        super(ACLRole.class, true, true, true);
    }

    /**
     * Supporting method for shared find properties panel.
     * 
     * @return header to panel
     */
    public static FindProperties findProperties()
    {
        // If building the properties throws, the stack trace is printed and null is returned to
        // the caller.
        FindProperties p = null;

        try
        {
            p = new FindProperties(ACLRole.class);
            p.add("name");
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return p;
    }

    /**
     * Returns a model for the table of all {@link ACLRole} records within
     * this controller.
     * 
     * @return {@link PersistentObjectTableColumnModel}
     */
    @Override
    protected PersistentObjectTableColumnModel createTableColumnModel()
    {
        PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(getObjectClass());
        model.addColumn(new PersistentObjectTableColumn("name", "Name"));
        return model;
    }

    /**
     * Returns the propertyKey/label pairs for the table properties editor and
     * the find properties controller
     * 
     * @return {@link FindProperties}
     */
    @Override
    public FindProperties getFindProperties()
    {
        return findProperties();
    }

    /**
     * @see ListController#initActions()
     */
    @Override
    protected void initActions()
    {
        // List actions are gated by the ACL_ROLE key code.
        super.initActions(KeyCode.ACL_ROLE);
    }

    /**
     * Returns the entity name.
     * 
     * @return {@link String}
     */
    @Override
    public String getPluralEntityName()
    {
        return "Access rights";
    }

    /**
     * Quick search is not supported for roles.
     */
    @Override
    public void setQuickSearchText(String searchString)
    {
        // Typed search text is ignored and no filter is set, so the list always shows every role.
        return;
    }
    
}
