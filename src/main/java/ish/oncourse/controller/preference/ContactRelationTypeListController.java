package ish.oncourse.controller.preference;

import ish.common.types.KeyCode;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ContactRelationType;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.controller.entity.TaggableListController;
import ish.persistence.CommonExpressionFactory;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import org.apache.log4j.Logger;

/**
 * The list controller for the list of contact relationship types being
 * maintained.
 * 
 */

public class ContactRelationTypeListController extends TaggableListController<ContactRelationType>
{
    private static final Logger logger = Logger.getLogger(ContactRelationTypeListController.class);

    /**
     * Constructor for use as a detail list of Saved finds.
     */
    public ContactRelationTypeListController(CayenneContext context, SavedFind sf)
    {
        super(ContactRelationType.class, context, true, true, true, sf);
    }

    /**
     * Constructor for use as a master list.
     */
    public ContactRelationTypeListController()
    {
        // This master-list constructor passes only the class and leaves the other settings to the
        // base class defaults.
        super(ContactRelationType.class);
    }

    /**
     * Returns a model for the table of all {@link ContactRelationType}
     * records within this controller.
     * 
     * @return {@link PersistentObjectTableColumnModel}
     */
    @Override
    protected PersistentObjectTableColumnModel createTableColumnModel()
    {
        PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(getObjectClass());

        // Each relation type has two names, one for each direction. "Name 2" shows the reverse
        // direction.
        model.addColumn(new PersistentObjectTableColumn("fromContactName", "Name"));
        model.addColumn(new PersistentObjectTableColumn("toContactName", "Name 2"));

        return model;
    }

    /**
     * Supporting method for shared find properties panel.
     * 
     * @return header to panel
     */
    public static FindProperties findProperties()
    {
        FindProperties p = null;

        // Unlike the role list, nothing is caught here, so any exception reaches the caller.
        p = new FindProperties(ContactRelationType.class);
        p.add("fromContactName");
        p.add("toContactName");

        return p;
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
        // Uses the same GENERAL_PREFERENCES key code as the edit controller.
        super.initActions(KeyCode.GENERAL_PREFERENCES);
    }

    /**
     * Implements the quick search for names of contact relationship type.
     */
    @Override
    public void setQuickSearchText(String searchString)
    {
        // Keeps types where either name begins with the text. For example, "Par" matches a type
        // whose from-name or to-name starts with "Par".
        setFindFilter(CommonExpressionFactory.createExpression(ContactRelationType.class, "fromContactName",
                "STRING_BEGINS", searchString)
                .orExp(CommonExpressionFactory.createExpression(ContactRelationType.class, "toContactName",
                        "STRING_BEGINS", searchString)));
    }
}
