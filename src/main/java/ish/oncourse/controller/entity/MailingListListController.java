/*
 * Lists the Tag rows that serve as mailing lists. It narrows Tag to tag-type nodes under the
 * mailing-lists parent that are not vocabularies, shows name, web visibility and subscriber
 * columns, and searches by name prefix. New lists are created in their own context as children of
 * the mailing-list node and opened in an edit controller. The record counts come from that node's
 * child count rather than from a query. A single cog action opens a message editor for the
 * highlighted list when it has subscribers.
 */
package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.common.types.NodeSpecialType;
import ish.common.types.NodeType;
import ish.oncourse.ContextManager;
import ish.oncourse.actions.IActionStrategy;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.persistence.CommonExpressionFactory;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.JMenuItem;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.log4j.Logger;

/**
 * List controller for mailing list entity.
 */
public class MailingListListController extends ListController<Tag> {

    private static final Logger logger = Logger.getLogger(MailingListListController.class);

    /**
     * Reports are offered for this screen only when their keyCode equals this constant; see
     * getReportsQualifier.
     */
    private static final String MAILING_LIST_REPORT_KEY_CODE = "ish.onCourse.mailingListReport";

    public MailingListListController() {
        super(Tag.class, true, true, true);
    }

    /**
     * One FindProperties instance is shared by every controller of this class; it is filled once
     * in the static block below and returned as is by findProperties.
     */
    private static final FindProperties FindProperties = new FindProperties<>(Tag.class);
    static {
        FindProperties.add("name", "Name");
        FindProperties.add("createdOn");
        FindProperties.add("isWebVisible", "Online subscription");
    }

    @Override
    public List<JMenuItem> getCogMenuItems() {
        final List<JMenuItem> cogItems = new ArrayList<>();

        final int count = highlightedRecordsCount();

        CogItem sendMail = new CogItem(new IActionStrategy() {
            public void execute(EventObject e) {
                sendMail();
            }
        },null);
        // Email can be sent to just one list at a time, because sendMail reads only the first
        // highlighted record.
        sendMail.setEnabled(count == 1);
        sendMail.setText("Send email");
        cogItems.add(sendMail);

        return cogItems;
    }

    private void sendMail() {
        Tag mailingList = highlightedRecords().get(0);
        // The subscriber count is read through the "subscribers" key and cast to Integer. A list
        // with 0 subscribers opens nothing, and 5 subscribers opens the message editor.
        Integer subscribersCount = (Integer) mailingList.getValueForKey("subscribers");
        if (subscribersCount > 0) {
            new MessageEditController(null, ContextManager.getNewDedicatedContext(), mailingList);
        }
    }

    @Override
    protected PersistentObjectTableColumnModel createTableColumnModel() {
        PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(
                getObjectClass());
        model.addColumn(new PersistentObjectTableColumn("name", "Name"));
        model.addColumn(new PersistentObjectTableColumn("isWebVisible", "Online subscription"));
        model.addColumn(new PersistentObjectTableColumn("subscribers", "Subscribers"));
        return model;
    }

    static public FindProperties findProperties() {
        return FindProperties;
    }

    @Override
    public FindProperties getFindProperties() {
        return findProperties();
    }


    @Override
    public Expression getBaseQueryFilter() {
        // Three conditions must all hold: the node is a plain tag, its parent carries the
        // MAILING_LISTS special type, and isVocabulary is 0.
        return ExpressionFactory.matchExp("nodeType", NodeType.TAG).andExp(
                ExpressionFactory.matchExp("parentTag.specialType", NodeSpecialType.MAILING_LISTS)).
                andExp(ExpressionFactory.matchExp("isVocabulary", 0));
    }


    @Override
    public int allRecordsCount(Expression filter) {
        // The filter argument is not used; the count is the number of children of the mailing-list
        // node in this controller's context.
        return Tag.getMailingListNode(getContext()).getChildCount();
    }

    @Override
    public int allRecordsCount() {
        return Tag.getMailingListNode(getContext()).getChildCount();
    }

    @Override
    public String getEntityName() {
        return "Mailing list";
    }

    @Override
    public ViewController newRecord() {
        // Creation is refused, returning null, while a blocker controller is set or an edit
        // controller is already open; for example, a second click before the first editor closes
        // gets null back.
        if (getBlockerController() == null && !isEditControllerOpen()) {
            setIsEditControllerOpen(true);
            CayenneContext cc = ContextManager.getNewDedicatedContext();
            // The cast to Cayenne's own context class gives access to newObject, which registers
            // the new Tag in the dedicated context.
            Tag node = (Tag) ((org.apache.cayenne.CayenneContext) cc).newObject(Tag.class);
            node.setNodeType(NodeType.TAG);
            // The parent node is fetched through the same new context, so the new Tag and its
            // parent belong to one context.
            node.setParentTag(Tag.getMailingListNode(cc));
            ViewController contr = ControllerFactory.createEditController(node, this, false, cc);
            controllerManager().addController(contr);
            // The new editor becomes the blocker, which makes later newRecord calls return null
            // through the check above.
            setBlockerController(contr);
            return contr;
        }
        return null;
    }

    @Override
    protected void initActions() {
        super.initActions(KeyCode.MAILING_LIST);
    }

    @Override
    public void setQuickSearchText(String searchString) {
        // Quick search matches list names that start with the typed text.
        setFindFilter(CommonExpressionFactory.createExpression(
                Tag.class, "name",
                "STRING_BEGINS",
                searchString));
    }

    @Override
    protected boolean canUseEntityCountQuery() {
        return false;
    }

    @Override
    public Expression getReportsQualifier() {
        return ExpressionFactory.matchExp("keyCode", MAILING_LIST_REPORT_KEY_CODE);
    }

    @Override
    protected String[] getPrefetches() {
        return new String[]{"tagRelations"};
    }
}
