/*
 * Lists courses other than traineeships, with columns for name, code, status, VET and
 * qualification. The search tree is built from course tag groups plus two fixed nodes that split
 * courses by whether they are currently offered. Quick search matches the start of the code or of
 * the name, and reports can cover courses or their sessions.
 */
package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.Session;
import ish.oncourse.cayenne.TaggableClasses;
import ish.oncourse.searchtree.SearchTreeNode;
import ish.persistence.CommonExpressionFactory;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;

/**
 * The list of courses, traineeships left out (they have a list of their own), with a search tree of the tag groups of
 * courses.
 */
public class CourseListController extends TaggableListController<Course> {

	public CourseListController(CayenneContext context, SavedFind sf) {
		// The context and saved find go to the taggable list with the same three flags as the
		// no-argument form.
		super(Course.class, context, true, true, true, sf);
	}

	public CourseListController() {
		super(Course.class, true, true, true);
	}

	@Override
	protected PersistentObjectTableColumnModel createTableColumnModel() {
		PersistentObjectTableColumnModel cm = new PersistentObjectTableColumnModel(getObjectClass());
		cm.addColumn(new PersistentObjectTableColumn("name", "Name"));
		cm.addColumn(new PersistentObjectTableColumn("code", "Code"));
		cm.addColumn(new PersistentObjectTableColumn("status_prop", "Status"));
		cm.addColumn(new PersistentObjectTableColumn("isVET", "VET"));
		cm.addColumn(new PersistentObjectTableColumn("qualification.nationalCode", "Qualification"));
		return cm;
	}

	public static FindProperties findProperties() {
		FindProperties<Course> p = new FindProperties<Course>(Course.class);
		// Entries added without a label take their caption from FindProperties; the separator
		// entry uses its key as its label too.
		p.add("code");
		p.add("name");
		p.add("tag_find_prop", "Tagged with");
		p.add("any_tag_find_prop", "Tagged with (including children)");
		p.add("isVET", "VET course");
		p.add("isShownOnWeb", "Web visible");
		p.add("currentlyOffered", "Is offered");
		p.add("separator_prop", "separator_prop");
		p.add("allowWaitingLists");
		p.add("createdOn");
		p.add("fieldOfEducation");
		p.add("modifiedOn");
		p.add("reportableHours");
		p.add("qualification.nationalCode");
		p.add("modules.nationalCode", "Module national code");
		p.add("isSufficientForQualification", "Sufficient for qualification");
		return p;
	}

	@Override
	public FindProperties getFindProperties() {
		return findProperties();
	}

	/**
	 * Traineeship courses are left out; they are listed by {@link TraineeshipListController}.
	 */
	@Override
	public Expression getBaseQueryFilter() {
		// isTraineeship is matched against the number 0, not a boolean.
		return ExpressionFactory.matchExp("isTraineeship", 0);
	}

	@Override
	protected String[] getPrefetches() {
		return new String[] { "qualification" };
	}

	@Override
	protected void initActions() {
		super.initActions(KeyCode.COURSE);
	}

	@Override
	protected void initCoreFilters() {
		// The Currently offered node is added with true and Not offered with false; together they
		// split courses by the currentlyOffered flag.
		addCustomSearchNode(new SearchTreeNode("Currently offered", ExpressionFactory.matchExp("currentlyOffered", Boolean.TRUE)), true);
		addCustomSearchNode(new SearchTreeNode("Not offered", ExpressionFactory.matchExp("currentlyOffered", Boolean.FALSE)), false);
	}

	@Override
	protected void initSearchTree() {
		// Course tag groups are registered before the inherited search tree setup runs.
		addTaggableType(Course.class, null);
		super.initSearchTree();
	}

	/**
	 * Quick search matches the start of the course code or of the name.
	 */
	@Override
	public void setQuickSearchText(String searchString) {
		// Both prefix conditions are joined by OR, so "Acc" finds a course whose code or whose
		// name begins with Acc.
		setFindFilter(CommonExpressionFactory.createExpression(Course.class, "code", "STRING_BEGINS", searchString).orExp(
				CommonExpressionFactory.createExpression(Course.class, "name", "STRING_BEGINS", searchString)));
	}

	@Override
	public List<String> getReportableEntities() {
		// The session entity's name comes from the entity resolver, so reports can cover the
		// course entity or the session entity.
		String session = getContext().getEntityResolver().lookupObjEntity(Session.class).getName();
		return Arrays.asList(getNameOfEntity(), session);
	}

	@Override
	public List<TaggableClasses> getTagObjectEntityIdentifiers() {
		List<TaggableClasses> result = new ArrayList<TaggableClasses>();
		// Courses are the only tag target of this list.
		result.add(TaggableClasses.COURSE);
		return result;
	}

	@Override
	public String getPluralEntityName() {
		return "Courses";
	}
}
