/*
 * Lists course classes whose course is flagged as a traineeship, reusing ClassListController and
 * narrowing it with a base filter on the course relationship. Creating a record does not open an
 * edit form here. Instead, newRecord counts traineeship courses with the named EntityCount query.
 * It then either warns that none exist or hands off to a quick-enrol controller for a private
 * booking.
 */
package ish.oncourse.controller.entity;

import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.qe.QEController;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import java.util.HashMap;
import java.util.Map;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.NamedQuery;
import org.apache.log4j.Logger;

public class TraineeshipClassListController extends ish.oncourse.controller.entity.ClassListController {

	protected static final Logger logger = Logger.getLogger(TraineeshipClassListController.class);

	@Override
	public Expression getBaseQueryFilter() {
		// The base filter keeps only classes whose related course has isTraineeship equal to 1;
		// the path course.isTraineeship reaches through the relationship rather than reading a
		// column of the class itself.
		return ExpressionFactory.matchExp("course.isTraineeship", 1);
	}

	@Override
	protected boolean canUseEntityCountQuery() {
		return false;
	}

	@Override
	public ViewController newRecord() {
		String entity = this.getContext().getEntityResolver().lookupObjEntity(Course.class)
				.getName();
			// Parameters for the EntityCount named query: the Course entity name resolved from the
			// context, and a where clause so only traineeship courses are counted, not every
			// course.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("entityName", entity);
			map.put("whereClause", "WHERE isTraineeship = 1");
			NamedQuery query = new NamedQuery("EntityCount", map);
			// The first result row is a map whose C entry holds the count as a Number, which is
			// then narrowed to int.
			Map<String, ?> row = (Map) this.getContext().performQuery(query).get(0);
			int count = ((Number) row.get("C")).intValue();
			
			// With no traineeship courses there is nothing to book a class against, so the user
			// gets a modal message instead of a booking.
			if (count == 0) {
				getFrame().createModalDialog(
						"There are no courses available. Please first add a course from the Courses menu.");
			} else {
				QEController qe = controllerManager()
						.createQuickEnrolController();
				qe.addPrivateBooking();
			}
		// Null is returned on both branches, because this list never produces an edit controller
		// of its own.
		return null;
	}

	public void loadRecord(PersistentObjectI obj, int appendFlag) throws Exception {
		super.loadRecord(obj, appendFlag);
	}

	protected PersistentObjectTableColumnModel createTableColumnModel() {
		// Columns appear in the order added, starting with the course name read through the course
		// relationship, then code, dates, fee, tutors and students.
		PersistentObjectTableColumnModel cm = new PersistentObjectTableColumnModel(
				getObjectClass());
		cm.addColumn(new PersistentObjectTableColumn("course.name", "Course"));
		cm.addColumn(new PersistentObjectTableColumn("uniqueCode", "Code"));
		cm.addColumn(new PersistentObjectTableColumn("startDateTime", "Starts"));		
		cm.addColumn(new PersistentObjectTableColumn("endDateTime", "Ends"));		
		cm.addColumn(new PersistentObjectTableColumn("fee_with_tax", "Fee"));
		cm.addColumn(new PersistentObjectTableColumn("tutor_names_abridged", "Tutor"));
		cm.addColumn(new PersistentObjectTableColumn("student_names_abridged", "Student"));
		return cm;
	}
	
	public String getPluralEntityName() {
		return "Traineeships";
	}
	
	
}
