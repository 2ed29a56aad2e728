/*
 * Lists tag groups, which are vocabulary tags of node type TAG, excluding mailing-list groups. The
 * base filter and find properties are built once in static blocks and shared. newRecord opens an
 * editor for a new tag group in a fresh context and blocks any further creation while it is open.
 * deleteRecord writes a confirmation that counts the children and tagged records affected.
 */
package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.common.types.NodeSpecialType;
import ish.common.types.NodeType;
import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.persistence.CommonExpressionFactory;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.log4j.Logger;

public class TagGroupListController extends ListController<Tag> {

	private static final Logger logger = Logger.getLogger(TagGroupListController.class);
	
	private static final Expression BaseQueryFilter;
	
	static
	{
			// The filter is isVocabulary = 1 AND nodeType = TAG AND (specialType <> MAILING_LISTS
			// OR specialType IS NULL). The null branch is needed because in SQL a not-equal test
			// is never true for NULL, so untyped tags would otherwise be dropped.
			Expression baseQualifier = ExpressionFactory.matchExp("isVocabulary", 1);
		baseQualifier = baseQualifier.andExp(ExpressionFactory.matchExp("nodeType", NodeType.TAG.getDatabaseValue()));
			baseQualifier = baseQualifier.andExp(
					ExpressionFactory.noMatchExp("specialType", NodeSpecialType.MAILING_LISTS.getDatabaseValue()).orExp(
							ExpressionFactory.matchExp("specialType", null)
					)
			);

			BaseQueryFilter = baseQualifier;
	}
    
    /**
     * A single shared instance: findProperties hands the same object to every caller, so changes
     * to it affect them all.
     */
    private static final FindProperties FindProperties;
    
    static
    {
    	FindProperties = new FindProperties<Tag>(Tag.class);
    	FindProperties.add("name","Name");
    	FindProperties.add("createdOn");
    	FindProperties.add("shortName","Short name");
    }

    
    @Override
    protected PersistentObjectTableColumnModel createTableColumnModel() {
        var model = new PersistentObjectTableColumnModel(getObjectClass());
        model.addColumn(new PersistentObjectTableColumn("name","Name"));
        model.addColumn(new PersistentObjectTableColumn("shortName","Short name"));
        return model;
    }
    
    public TagGroupListController(CayenneContext cc,SavedFind sf)
    {
    	super(Tag.class,cc,true,true,true,sf);
    }

    public TagGroupListController()
    {
    	super(Tag.class,true,true,true);
    }
    
    public static FindProperties findProperties()
    {
    	return FindProperties;
    }

	@Override
	public FindProperties getFindProperties() {
		return findProperties();
	}

	@Override
	public Expression getBaseQueryFilter() {
		return BaseQueryFilter;
	}

	public String getEntityName() {
		return "Tag group";
	}
	
	public ViewController newRecord() {
		
		// Returns null without creating anything while a blocker controller or edit controller is
		// open, so only one new-tag editor exists at a time.
		if (getBlockerController() != null || isEditControllerOpen()) return null;
		logger.debug("newRecord fired");
		setIsEditControllerOpen(true);
		
		// The new tag lives in a fresh context from ContextManager, and that same context is
		// passed to the edit controller.
		CayenneContext cc = ContextManager.getNewDedicatedContext();
		Tag node = (Tag) ((org.apache.cayenne.CayenneContext)cc).newObject(Tag.class);
		node.setIsWebVisible(true);
		node.setNodeType(NodeType.TAG);
		// Together with nodeType TAG and a null specialType, this flag makes the new tag pass
		// BaseQueryFilter once saved.
		node.setIsVocabulary(Boolean.TRUE);
		ViewController contr = ControllerFactory.createEditController(node,this,false,cc);
		controllerManager().addController(contr);
		// Later newRecord calls return null until the blocker is cleared.
		setBlockerController(contr);
		return contr;
	}
	
	
	protected void initActions() {
		super.initActions(KeyCode.TAG);
	}


	public void setQuickSearchText(String quickSearchString) {
		this.setFindFilter(CommonExpressionFactory.createExpression(Tag.class,"name","STRING_BEGINS",quickSearchString));
	}

	public boolean deleteRecord(PersistentObjectI po) {
		Tag termToDelete = (Tag) po;
		if (termToDelete != null) {
			String confirmation = null;
			// Children are counted, and tagged records checked, only when children exist. With 3
			// children and 1 tagged record the text reads "...delete 3 children tags. 1 record
			// will be untagged. This cannot be undone." With no children, a null confirmation is
			// passed to super.
			if (termToDelete.getAllChildren().size() != 0) {
				confirmation = "Deleting this tag will automatically delete "+termToDelete.getAllChildren().size()+" children tags. ";
				int taggedRelationEntitiesAmount = termToDelete.getTaggedRelationEntitiesAmount();
				if (taggedRelationEntitiesAmount > 0) {
					confirmation+=taggedRelationEntitiesAmount+" record"+(taggedRelationEntitiesAmount == 1 ? "" : "s")+" will be untagged. ";
				}
				confirmation+="This cannot be undone.";
			}
			return super.deleteRecord(po, confirmation);
		}
		// A null record deletes nothing and returns false.
		return false;
	}
}
