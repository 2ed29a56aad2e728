/*
 * Drives the list screen for modules and units of competency: it defines the table columns, two
 * core filters that split records on the isOffered flag, the searchable properties and a quick
 * search on the title prefix. The base ListController receives the Module class and fixed flags
 * and calls the overrides here as hooks. findProperties is also static, so the same search fields
 * can be built without an instance.
 */
package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.event.AccessRightsChangeEvent;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Module;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.controller.ListController;
import ish.oncourse.searchtree.SearchTreeNode;
import ish.persistence.CommonExpressionFactory;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.log4j.Logger;

public class ModuleListController extends ListController<Module> {

	private static final Logger logger = Logger
			.getLogger(ModuleListController.class);

	/**
	 * This variant takes an existing context and a saved find; the no-argument constructor below
	 * passes neither.
	 */
	public ModuleListController(CayenneContext context, SavedFind sf) {
		super(Module.class, context, false, true, false, sf);
	}

	public ModuleListController() {
		super(Module.class, false, true, false);
	}

	@Override
	public boolean hasExportTemplates() {
		return false;
	}

	@Override
	public void init() {
		super.init();
		// The new-record action gets an access-rights change with value 1, sent only after
		// super.init() has finished its own setup.
		fireEvent(new AccessRightsChangeEvent(this, "action_new", 1));
	}

	@Override
	protected PersistentObjectTableColumnModel createTableColumnModel() {
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(
				getObjectClass());
		// Each column pairs a property key with its header text, in display order: Code, Title,
		// Type, Offered.
		model.addColumn(new PersistentObjectTableColumn("nationalCode", "Code"));
		model.addColumn(new PersistentObjectTableColumn("title", "Title"));
		model.addColumn(new PersistentObjectTableColumn(
				"IS_MODULE_SHORT_STRING_PROPERTY", "Type"));
		model.addColumn(new PersistentObjectTableColumn("isOffered",
				"Offered"));
		return model;
	}

	@Override
	protected void initCoreFilters() {

		Expression offeredExpr = ExpressionFactory.matchExp(
				"isOffered", Boolean.TRUE);
		SearchTreeNode offeredNode = new SearchTreeNode("Offered",
				offeredExpr);
		addCustomSearchNode(offeredNode, true);

		// Other is the negation of the same isOffered = true expression, so no module can match
		// both nodes; Offered is added with true and Other with false as the second argument.
		SearchTreeNode otherNode = new SearchTreeNode("Other", offeredExpr
				.notExp());
		addCustomSearchNode(otherNode, false);

	}

	/**
	 * Builds a fresh FindProperties on every call; isModule and isOffered get explicit labels, and
	 * the rest are added by path alone, including related paths such as
	 * defaultQualification.title.
	 */
	public static FindProperties findProperties() {
		FindProperties p = null;
		p = new FindProperties<Module>(Module.class);
		p.add("createdOn");
		p.add("defaultQualification.title");
		p.add("fieldOfEducation");
		p.add("modifiedOn");
		p.add("isModule", "Module");
		p.add("nationalCode");
		p.add("nominalHours");
		p.add("isOffered", "Offered");
		p.add("title");
		p.add("trainingPackage.title");
		return p;
	}

	@Override
	public String getEntityName() {
		return "Module / Unit Of Competency";
	}

	@Override
	public FindProperties getFindProperties() {
		return findProperties();
	}

	@Override
	public String getPluralEntityName() {
		return "Modules / Units Of Competency";
	}

	@Override
	protected void initActions() {
		// Passes NTIS_DATA as the key code for the base action setup.
		super.initActions(KeyCode.NTIS_DATA);
	}

	@Override
	public void setQuickSearchText(String searchString) {
		// Replaces the find filter with a title prefix match: typing "Comm" keeps modules whose
		// title starts with "Comm".
		setFindFilter(CommonExpressionFactory.createExpression(Module.class,
				"title", "STRING_BEGINS",
				searchString));
	}

}
