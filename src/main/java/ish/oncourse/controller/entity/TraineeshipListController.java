/*
 * Lists courses flagged as traineeships, built on the taggable list controller with Course as its
 * type. A base filter keeps only isTraineeship courses, and quick search matches names by prefix.
 * newRecord creates a traineeship course in a dedicated context and opens an edit controller for
 * it. That controller is registered as the blocker, so further new-record requests return null
 * while it is open.
 */
package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.Session;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.ViewController;
import ish.persistence.CommonExpressionFactory;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import java.util.Arrays;
import java.util.List;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.log4j.Logger;

public class TraineeshipListController extends
		TaggableListController<ish.oncourse.cayenne.Course> {

	protected static final Logger logger = Logger
			.getLogger(TraineeshipListController.class);

	public TraineeshipListController(CayenneContext context, SavedFind sf) {
		// Both constructors pass Course and the same three true flags; this one also takes an
		// existing context and saved find.
		super(Course.class, context, true, true, true, sf);
	}

	public TraineeshipListController() {
		super(Course.class, true, true, true);
	}

	@Override
	protected String[] getPrefetches() {
		// Loads each course's qualification and course classes with it; the Qualification column
		// reads qualification.nationalCode.
		return new String[] { "qualification", "courseClasses" };
	}

	protected PersistentObjectTableColumnModel createTableColumnModel() {
		PersistentObjectTableColumnModel cm = new PersistentObjectTableColumnModel(
				getObjectClass());
		cm.addColumn(new PersistentObjectTableColumn("name", "Name"));
		cm.addColumn(new PersistentObjectTableColumn("code", "Code"));
		cm.addColumn(new PersistentObjectTableColumn("fieldOfEducation",
				"Field"));
		cm.addColumn(new PersistentObjectTableColumn("qualification.nationalCode",
				"Qualification"));
		cm.addColumn(new PersistentObjectTableColumn(
				"current_enrolments_count", "Current enrolments"));
		return cm;
	}

	public static FindProperties findProperties() {
		FindProperties p = null;
		p = new FindProperties(Course.class);
		p.add("code");
		p.add("tag_find_prop", "Tagged with");
		p
				.add("any_tag_find_prop",
						"Tagged with (including children)");
		p.add("name");
		p.add("isVET", "VET course");
		p.add("isShownOnWeb", "Web visible");
		p.add("separator_prop", "separator_prop");
		p.add("allowWaitingLists");
		p.add("createdOn");
		p.add("fieldOfEducation");
		p.add("modifiedOn");
		p.add("reportableHours");
		p.add("qualification.nationalCode");
		p.add("isSufficientForQualification", "Sufficient for qualification");
		p.add("currentlyOffered", "Is offered");
		return p;
	}

	public FindProperties getFindProperties() {
		return findProperties();
	}

	public List<String> getReportableEntities() {
		// Reports cover the Course entity plus Session, both names resolved from the context's
		// entity resolver.
		String entityName = getContext().getEntityResolver().lookupObjEntity(
				getObjectClass()).getName();
		String session = getContext().getEntityResolver().lookupObjEntity(
				Session.class).getName();
		return Arrays.asList(new String[] { entityName, session });
	}

	@Override
	public Expression getBaseQueryFilter() {
		return ExpressionFactory.matchExp("isTraineeship", 1);
	}

	@Override
	protected void initActions() {
		// Actions are initialised with KeyCode.COURSE rather than a traineeship-specific code.
		super.initActions(KeyCode.COURSE);
	}

	@Override
	protected void initSearchTree() {
		// nothing but courses are searchable by tags
		addTaggableType(Course.class, null);
	}

	@Override
	public void setQuickSearchText(String searchString) {
		// Quick search replaces the find filter with a name prefix match, so "Elec" matches a
		// course named "Electrical trade".
		setFindFilter(CommonExpressionFactory.createExpression(Course.class,
				"name", "STRING_BEGINS",
				searchString));
	}

	public ViewController newRecord() {
		// Refuses a second new record while a blocker controller is set or an edit controller is
		// open; both are set below before the controller is returned.
		if (getBlockerController() != null || isEditControllerOpen()) {
			return null;
		}
		setIsEditControllerOpen(true);
		// A dedicated context keeps the new, unsaved course out of this list's own context.
		CayenneContext cc = ContextManager.getNewDedicatedContext();
		Course newTrain = cc.newObject(Course.class);
		// Marks the course as a traineeship so it passes the base filter, and as sufficient for
		// qualification by default.
		newTrain.setIsTraineeship(true);
		newTrain.setIsSufficientForQualification(true);

		ViewController contr = ControllerFactory.createEditController(newTrain,
				this, false, cc);
		controllerManager().addController(contr);
		setBlockerController(contr);
		return contr;
	}

	public String getPluralEntityName() {
		return "Traineeship Courses";
	}
}
