/*
 * Lists TrainingPackage records with the generic ListController, showing national ISC and title
 * columns. Quick search matches the start of nationalISC, and reports cover only the
 * TrainingPackage entity. Export templates are switched off, and actions are initialised under the
 * NTIS_DATA key code.
 */
package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.TrainingPackage;
import ish.oncourse.controller.ListController;
import ish.persistence.CommonExpressionFactory;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public class TrainingPackageListController extends
		ListController<TrainingPackage> {

	private static final Logger logger = Logger
			.getLogger(TrainingPackageListController.class);

	public TrainingPackageListController(CayenneContext context, SavedFind sf) {
		// Both constructors pass false, true, false as the three flags, unlike the traineeship
		// course list, which passes true for all three.
		super(TrainingPackage.class, context, false, true, false, sf);
	}

	public TrainingPackageListController() {
		super(TrainingPackage.class, false, true, false);
	}

	@Override
	protected PersistentObjectTableColumnModel createTableColumnModel() {
		PersistentObjectTableColumnModel cm = new PersistentObjectTableColumnModel(
				getObjectClass());
		cm.addColumn(new PersistentObjectTableColumn("nationalISC",
				"National ISC"));
		cm.addColumn(new PersistentObjectTableColumn("title", "Title"));
		return cm;
	}

	public static FindProperties findProperties() {
		FindProperties p = null;
		// A new FindProperties is built on every call, so each caller gets its own set to extend.
		p = new FindProperties(TrainingPackage.class);
		p.add("copyrightCategory");
		p.add("copyrightContact");
		p.add("createdOn");
		p.add("developer");
		p.add("endorsementFrom");
		p.add("endorsementTo");
		p.add("modifiedOn");
		p.add("nationalISC");
		p.add("purchaseFrom");
		p.add("title");
		p.add("type");
		return p;
	}

	public FindProperties getFindProperties() {
		// Starts from a fresh copy of the static properties and then adds title and nationalISC a
		// second time, now with the explicit labels Title and ISC.
		FindProperties p = findProperties();
		p.add("title", "Title");
		p.add("nationalISC", "ISC");
		return p;
	}

	public List<String> getReportableEntities() {
		String entityName = getContext().getEntityResolver().lookupObjEntity(
				getObjectClass()).getName();
		return Arrays.asList(new String[] { entityName });
	}

	public boolean hasExportTemplates() {
		return false;
	}

	@Override
	protected void initActions() {
		super.initActions(KeyCode.NTIS_DATA);
	}

	@Override
	public void setQuickSearchText(String searchString) {
		// Quick search replaces the find filter with a prefix match on nationalISC, so typing the
		// start of an ISC code narrows the list.
		setFindFilter(CommonExpressionFactory
				.createExpression(TrainingPackage.class,
						"nationalISC",
						"STRING_BEGINS", searchString));
	}

}
