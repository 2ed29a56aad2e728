/*
 * Lists Qualification records with level, title, code, hours and offered columns, and offers
 * filter nodes for offered status and for five qualification types. Find properties come from the
 * static findProperties(), so they can be built without a controller instance. Quick search
 * matches titles by prefix. Reports target only the Qualification entity, and export templates are
 * switched off.
 */
package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.common.types.QualificationType;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Qualification;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.controller.ListController;
import ish.oncourse.searchtree.SearchTreeNode;
import ish.persistence.CommonExpressionFactory;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import java.util.Arrays;
import java.util.List;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.log4j.Logger;

public class QualificationListController extends ListController<Qualification> {

	private static final Logger logger = Logger.getLogger(QualificationListController.class);

	public QualificationListController(CayenneContext context, SavedFind sf) {
		// The boolean flags go to ListController as given; the no-argument constructor passes the
		// same flags without a context or saved find.
		super(Qualification.class, context, false, true, false, sf);
	}

	public QualificationListController() {
		super(Qualification.class, false, true, false);

	}

	/**
	 * @see ish.oncourse.controller.ListController#createTableColumnModel()
	 */
	@Override
	protected PersistentObjectTableColumnModel createTableColumnModel() {
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(getObjectClass());

		model.addColumn(new PersistentObjectTableColumn("level", "Level"));
		model.addColumn(new PersistentObjectTableColumn("title", "Title"));
		model.addColumn(new PersistentObjectTableColumn("nationalCode", "Code"));
		model.addColumn(new PersistentObjectTableColumn("nominalHours", "Hours"));
		model.addColumn(new PersistentObjectTableColumn("isOffered", "Offered"));
		return model;
	}

	@Override
	protected void initCoreFilters() {
		// offered qualifications
		Expression offeredExpr = ExpressionFactory.matchExp("isOffered", Boolean.TRUE);

		// limit the types
		Expression qualExpr = ExpressionFactory.matchExp("type", QualificationType.QUALIFICATION_TYPE);
		Expression courseExpr = ExpressionFactory.matchExp("type", QualificationType.COURSE_TYPE);
		Expression skillExpr = ExpressionFactory.matchExp("type", QualificationType.SKILLSET_TYPE);
		Expression localskillExpr = ExpressionFactory.matchExp("type", QualificationType.SKILLSET_LOCAL_TYPE);
		Expression higherExpr = ExpressionFactory.matchExp("type", QualificationType.HIGHER_TYPE);

		// search nodes
		SearchTreeNode offeredNode = new SearchTreeNode("Offered", offeredExpr);
		// Only the Offered node is added with true; every other node is added with false.
		addCustomSearchNode(offeredNode, true);
		// Not offered uses the negation of the offered expression instead of a separate match.
		SearchTreeNode otherNode = new SearchTreeNode("Not offered", offeredExpr.notExp());
		addCustomSearchNode(otherNode, false);
		// Each of the five type nodes matches exactly one QualificationType constant on the type
		// property.
		SearchTreeNode qualNode = new SearchTreeNode("Qualification", qualExpr);
		addCustomSearchNode(qualNode, false);
		SearchTreeNode courseNode = new SearchTreeNode("Accredited courses", courseExpr);
		addCustomSearchNode(courseNode, false);
		SearchTreeNode skillNode = new SearchTreeNode("Skill sets", skillExpr);
		addCustomSearchNode(skillNode, false);
		SearchTreeNode localSkillNode = new SearchTreeNode("Local skill sets", localskillExpr);
		addCustomSearchNode(localSkillNode, false);
		SearchTreeNode higherNode = new SearchTreeNode("Higher education", higherExpr);
		addCustomSearchNode(higherNode, false);
	}

	/**
	 * This is static, so any caller can build the same find properties; entries given one argument
	 * carry no custom label.
	 */
	public static FindProperties findProperties() {
		FindProperties p = new FindProperties<Qualification>(Qualification.class);
		p.add("anzsco", "ANZSCO");
		p.add("createdOn");
		p.add("fieldOfEducation");
		p.add("level");
		p.add("modifiedOn");
		p.add("nationalCode");
		p.add("newApprenticeship");
		p.add("nominalHours");
		p.add("isOffered", "Offered");
		p.add("reviewDate");
		p.add("title");
		p.add("type");
		// Dotted paths reach through the trainingPackage relationship to its title and
		// nationalISC.
		p.add("trainingPackage.title");
		p.add("trainingPackage.nationalISC");

		return p;
	}

	@Override
	public String getEntityName() {
		return "Accredited Course / Qualification";
	}

	@Override
	public FindProperties getFindProperties() {
		return findProperties();
	}

	@Override
	public String getPluralEntityName() {
		return "Accredited Courses / Qualifications";
	}

	@Override
	public boolean hasExportTemplates() {
		// Export templates are switched off for this list, whatever records it holds.
		return false;
	}

	@Override
	public List<String> getReportableEntities() {
		// The entity name comes from the Cayenne entity resolver, and the returned list holds only
		// that one name.
		String entityName = getContext().getEntityResolver().lookupObjEntity(getObjectClass()).getName();
		return Arrays.asList(entityName);
	}

	@Override
	protected void initActions() {
		super.initActions(KeyCode.NTIS_DATA);
	}

	@Override
	public void setQuickSearchText(String searchString) {
		// Example: "Cert" matches titles beginning with Cert; the expression replaces the current
		// find filter.
		Expression qsExp = CommonExpressionFactory.createExpression(Qualification.class, "title",
				"STRING_BEGINS", searchString);

		setFindFilter(qsExp);
	}

}
