/*
 * Drives the running client through its list windows to check what some list columns, a record
 * editor and the quick-enrol payment line show for records the tests first create. Each test logs
 * in as administrator and seeds data through QuickEnrolTest helpers or the shared context. It then
 * opens a list by its ActionsHub action, highlights or opens a record by a predicate, asserts on
 * the values shown and disposes the windows it opened. The cell helper reads a list's table model
 * by column title on the event thread.
 */
package ish.oncourse.jobs;

import static org.junit.Assert.assertEquals;

import ish.common.types.DiscountType;
import ish.oncourse.TestClient;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Discount;
import ish.oncourse.cayenne.DiscountCourseClass;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.qe.QEContactController;
import ish.oncourse.controller.qe.QEController;
import ish.oncourse.controller.qe.QEEnrolmentController;
import ish.oncourse.controller.qe.QEPrivateBookingController;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;

import javax.swing.AbstractAction;
import javax.swing.JTable;

import org.junit.Before;
import org.junit.Test;

/**
 * List columns and fields whose key the entities must answer.
 */
public class ListColumnsTest {

	@Before
	public void login() throws Exception {
		TestClient.loginAsAdmin();
	}

	@Test
	public void traineeshipListShowsTheTrainee() throws Exception {
		CourseClass cc = QuickEnrolTest.courseClass("L1", "100.00");
		cc.getCourse().setIsTraineeship(true);
		// Committed before any window opens, so the traineeship list and quick enrol read the
		// course with its traineeship flag already set.
		cc.getObjectContext().commitChanges();
		QuickEnrolTest.contact("Ann", "L1Trainee", "ann@l1.test");

		// Courses > Traineeships > New books the traineeship as a private booking in quick enrol
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_TRAINEESHIPS_ACTION);
		// list.newRecord is handed to openWindow as an action, and the window it opens is expected
		// to be quick enrol, whose private booking controller then carries the traineeship.
		QEController qe = TestClient.openWindow(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				list.newRecord();
			}
		}, QEController.class);
		TestClient.lookup(qe.getContactControllers().get(0), "this_object", "L1Trainee");
		QEPrivateBookingController booking = qe.getPrivateBookingControllers().get(0);
		TestClient.lookup(booking, "course", "L1C");
		TestClient.type(booking, "code", "T1");
		QuickEnrolTest.show(qe);
		TestClient.choose(qe, "type", "Cash");
		QuickEnrolTest.saveAndFinish(qe);
		// The first list is disposed and a new one opened, so the booking is looked for in a list
		// built after the save.
		TestClient.onEdt(() -> list.dispose());

		ListController<?> reopened = TestClient.openList(ActionsHub.OPEN_TRAINEESHIPS_ACTION);
		// the booking has no end date yet: untick the filters, which show only scheduled ones
		TestClient.onEdt(() -> {
			reopened.resetTreeFilter();
			return null;
		});
		// The unique code looked for joins the looked-up course code and the typed class code with
		// a hyphen, L1C and T1 giving L1C-T1.
		CourseClass shown = TestClient.highlight(reopened, (CourseClass c) -> "L1C-T1".equals(c.getUniqueCode()));
		assertEquals("Ann L1Trainee", cell(reopened, shown, "Student"));
		TestClient.onEdt(() -> reopened.dispose());
	}

	@Test
	public void traineeCountEnrolmentPricesAndPaymentLine() throws Exception {
		CourseClass cc = QuickEnrolTest.courseClass("L2", "200.00");
		CayenneContext context = TestClient.context();
		// The class comes from a helper; localObject gives the same record as registered in the
		// test context, so the traineeship flag, the discount and its link all commit in the one
		// call below.
		CourseClass local = (CourseClass) context.localObject(cc.getObjectId(), null);
		local.getCourse().setIsTraineeship(true);
		Discount discount = context.newObject(Discount.class);
		discount.setName("L2 quarter off");
		discount.setDiscountType(DiscountType.PERCENT);
		discount.setDiscountPercent(new BigDecimal("0.25"));
		DiscountCourseClass link = context.newObject(DiscountCourseClass.class);
		link.setDiscount(discount);
		link.setCourseClass(local);
		context.commitChanges();
		QuickEnrolTest.contact("Bo", "L2Trainee", "bo@l2.test");

		QEController qe = QuickEnrolTest.openQuickEnrol();
		QEContactController contact = qe.getContactControllers().get(0);
		TestClient.lookup(contact, "this_object", "L2Trainee");
		TestClient.lookup(contact.getEnrolmentControllers().get(0), QEEnrolmentController.COURSE, "L2 course");
		QuickEnrolTest.show(qe);
		TestClient.choose(qe, "type", "Cash");
		// the payment line of quick enrol shows the payment as a credit
		assertEquals(QuickEnrolTest.money("-165.00"), qe.getValueForKey("amount_negated"));
		QuickEnrolTest.saveAndFinish(qe);

		ListController<?> courses = TestClient.openList(ActionsHub.OPEN_TRAINEESHIP_COURSES_ACTION);
		Object course = TestClient.highlight(courses, (Course c) -> "L2C".equals(c.getCode()));
		assertEquals(1, cell(courses, course, "Current enrolments"));
		TestClient.onEdt(() -> courses.dispose());

		ListController<?> enrolments = TestClient.openList(ActionsHub.OPEN_ENROLMENTS_ACTION);
		EditController<?> editor = TestClient.openRecord(enrolments,
				(Enrolment e) -> "L2Trainee".equals(e.getStudent().getContact_2().getLastName()));
		assertEquals("$220.00", TestClient.text(editor, "invoiceLine.price"));
		assertEquals("$55.00", TestClient.text(editor, "invoiceLine.discount_applied"));
		assertEquals("$165.00", TestClient.text(editor, "invoiceLine.total_price"));
		CoursesTest.close(enrolments);
	}

	@Test
	public void highlightedRowShowsSelectionColours() throws Exception {
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_REPORTS_ACTION);
		// The predicate accepts any record, so whichever row gets highlighted is the one whose
		// cells are then checked across every column.
		TestClient.highlight(list, r -> true);
		JTable table = CoursesTest.find(list.getEditView(), JTable.class, t -> true);
		TestClient.onEdt(() -> {
			int row = table.getSelectedRow();
			for (int column = 0; column < table.getColumnCount(); column++) {
				// prepareRenderer returns the component the table would paint for that cell, so
				// its background is what the user sees; the column name is the failure message,
				// naming the column that ignores selection.
				Component cell = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
				assertEquals(table.getColumnName(column), table.getSelectionBackground(), cell.getBackground());
			}
			return null;
		});
		TestClient.onEdt(() -> list.dispose());
	}

	/** @return the value the list shows for the record in the column of the title */
	private static Object cell(ListController<?> list, Object record, String title) throws Exception {
		// Scans the columns for the first whose name equals the title and reads the record's row,
		// found by its position in the model's rows, so the record must be one of them. With no
		// such title it fails the test instead of returning a value.
		return TestClient.onEdt(() -> {
			for (int column = 0; column < list.getTableModel().getColumnCount(); column++) {
				if (title.equals(list.getTableModel().getColumnName(column))) {
					return list.getTableModel().getValueAt(list.getTableModel().getRows().indexOf(record), column);
				}
			}
			throw new AssertionError("no column " + title);
		});
	}
}
