/*
 * Lists web pages, which are Tag records whose nodeType is WEBPAGE, and creates new ones.
 * getBaseQueryFilter keeps other tags out of the list, and newRecord opens an edit dialog for a
 * fresh page in a context of its own. A single static FindProperties instance is shared by every
 * controller. Searching is limited to a tag-based search tree and a name-prefix quick search.
 */
package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.common.types.NodeType;
import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.ViewController;
import ish.persistence.CommonExpressionFactory;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.log4j.Logger;

public class NodeListController extends TaggableListController<Tag> {

    private static final Logger logger = Logger.getLogger(NodeListController.class);

    /**
     * All instances share this field, which the static block below fills once; findProperties()
     * hands out this same object, so a change to it is seen by every caller.
     */
    private static final FindProperties FindProperties;

    static {
        FindProperties = new FindProperties<Tag>(Tag.class);
        FindProperties.add("name", "Name");
        FindProperties.add("createdOn");
        FindProperties.add("shortName", "Short name");
        FindProperties.add("id", "Page id");
    }

    public NodeListController() {
        super(Tag.class, true, true, true);
    }

    @Override
    protected PersistentObjectTableColumnModel createTableColumnModel() {

        PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(
                getObjectClass());
        model.addColumn(new PersistentObjectTableColumn("name",
                "Name"));
        model.addColumn(new PersistentObjectTableColumn("id", "Page id"));

        return model;
    }

    public static FindProperties findProperties() {
        return FindProperties;
    }

    @Override
    public FindProperties getFindProperties() {
        return findProperties();
    }

    @Override
    public Expression getBaseQueryFilter() {

        // The base filter narrows the list to web page nodes, and newRecord sets the same type so
        // that a new page matches it.
        return ExpressionFactory.matchExp("nodeType", NodeType.WEBPAGE);
    }

    @Override
    public String getEntityName() {
        return "Web page";
    }

    @Override
    public ViewController newRecord() {

        // Either condition is enough to refuse: an existing blocker controller, or the open flag
        // still set from an earlier call.
        if (getBlockerController() != null || isEditControllerOpen()) {
            // prevents opening two dialogs at once if the user triggers
            // the new record action twice.
            return null;
        }
        // The flag is marked before the dialog is built, so a second call made during creation is
        // turned away by the check above.
        setIsEditControllerOpen(true);

        // important : create new context !!!
        CayenneContext cc = ContextManager.getNewDedicatedContext();

        // The cast assumes the returned context is an Apache Cayenne CayenneContext. The tag is
        // created there rather than in the list's context, and the edit controller below receives
        // that same context.
        Tag node = (Tag) ((org.apache.cayenne.CayenneContext) cc).newObject(Tag.class);
        // The type is set straight away so the new tag satisfies getBaseQueryFilter.
        node.setNodeType(NodeType.WEBPAGE);

        ViewController contr = ControllerFactory.createEditController(
                node,
                this,
                false,
                cc);
        controllerManager().addController(contr);
        // Registered as blocker, so later newRecord calls return null while it stays set.
        setBlockerController(contr);
        return contr;

    }

    @Override
    protected void initActions() {
        super.initActions(KeyCode.WEBPAGE);
    }

    @Override
    protected void initSearchTree() {
        // only tag search
        addTaggableType(Tag.class, null);
    }

    @Override
    public void setQuickSearchText(String searchString) {
        // Name prefix match: "Abo" finds a page named "About us" but not one named "Team about".
        setFindFilter(CommonExpressionFactory.createExpression(Tag.class,
                "name",
                "STRING_BEGINS",
                searchString));
    }
}
