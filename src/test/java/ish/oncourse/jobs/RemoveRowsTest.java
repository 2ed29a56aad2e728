/*
 * Checks the "-" button under an editor's subrecord tables and the refusal to delete a built-in
 * report. removeRow selects a row in the table of the component bound to a key and clicks that
 * component's "-", all on the event dispatch thread. Each test compares screen text with the
 * record held by the editor, then rereads what was saved with a new query. Lists are closed
 * through CoursesTest.close at the end of each test.
 */
package ish.oncourse.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ish.math.Money;
import ish.oncourse.TestClient;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.Report;
import ish.oncourse.cayenne.VoucherProduct;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.entity.InvoiceLineEditController;
import ish.oncourse.controller.entity.VoucherProductEditController;

import java.math.BigDecimal;
import java.util.concurrent.Future;

import javax.swing.JButton;
import javax.swing.JTable;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.junit.Before;
import org.junit.Test;

/**
 * "-" under the lists of an editor, and deleting from the report list.
 */
public class RemoveRowsTest {

	@Before
	public void login() throws Exception {
		TestClient.loginAsAdmin();
	}

	/** Highlights the row of the subrecord list of the key and presses its "-". */
	private static void removeRow(EditController<?> editor, String key, int row) throws Exception {
		// The row is selected before "-" is clicked so the button acts on that row; doClick(0)
		// presses without holding the button down.
		TestClient.onEdt(() -> {
			CoursesTest.find(TestClient.component(editor, key), JTable.class, t -> true).setRowSelectionInterval(row, row);
			CoursesTest.find(TestClient.component(editor, key), JButton.class, b -> "-".equals(b.getText())).doClick(0);
			return null;
		});
	}

	/** "-" on a many-to-many list unlinks the course, which stays, and the price range follows. */
	@Test
	public void voucherCourseIsOnlyUnlinked() throws Exception {
		CayenneContext context = TestClient.context();
		// One redemption course, whose class fee of 55 makes "55.00" appear in the product's price
		// range until the course is unlinked.
		VoucherProduct product = context.newObject(VoucherProduct.class);
		product.setName("Voucher RR");
		product.setSku("RR");
		product.setMaxCoursesRedemption(1);
		product.setPriceExTax(new Money(new BigDecimal("40")));
		Course course = context.newObject(Course.class);
		course.setName("Course RR");
		course.setCode("RR");
		CourseClass cc = context.newObject(CourseClass.class);
		cc.setCourse(course);
		cc.setCode("1");
		cc.setFeeExGst(new Money(new BigDecimal("55")));
		product.addToRedemptionCourses(course);
		context.commitChanges();

		ListController<?> list = TestClient.openList(ActionsHub.OPEN_VOUCHER_PRODUCTS_ACTION);
		EditController<?> editor = TestClient.openRecord(list, (VoucherProduct p) -> "RR".equals(p.getSku()));
		assertTrue(TestClient.text(editor, VoucherProductEditController.CLASSES_PRICE_RANGE_STRING).contains("55.00"));
		// The course shown in the editor is kept so its state can be checked after the removal: it
		// must not be marked deleted.
		Course shown = ((VoucherProduct) editor.getRecord()).getRedemptionCourses().get(0);
		removeRow(editor, "redemptionCourses", 0);
		assertFalse(PersistenceState.DELETED == shown.getPersistenceState());
		assertFalse(TestClient.text(editor, VoucherProductEditController.CLASSES_PRICE_RANGE_STRING).contains("55.00"));
		// The redeem type is set to price before saving, once the product has no redemption course
		// left.
		TestClient.choose(editor, VoucherProductEditController.REDEEM_TYPE_PROPERTY, "price");
		TestClient.save(editor);

		CayenneContext fresh = TestClient.context();
		// Exactly one course with code RR must still exist while the product has no redemption
		// course, so "-" only broke the link.
		assertEquals(1, fresh.performQuery(new SelectQuery(Course.class, ExpressionFactory.matchExp("code", "RR"))).size());
		assertTrue(((VoucherProduct) fresh.localObject(product)).getRedemptionCourses().isEmpty());
		CoursesTest.close(list);
	}

	/** "-" on the lines of a new invoice takes the line's amount off the owing and total, on screen and saved. */
	@Test
	public void invoiceLineLeavesItsAmount() throws Exception {
		CayenneContext context = TestClient.context();
		Contact payer = context.newObject(Contact.class);
		payer.setFirstName("Pat");
		payer.setLastName("PayerRR");
		context.commitChanges();

		ListController<?> list = TestClient.openList(ActionsHub.OPEN_INVOICES_ACTION);
		EditController<?> editor = TestClient.newRecord(list);
		TestClient.lookup(editor, "contact", "PayerRR");
		// Each line is added through the line sheet opened from the invoice lines control and
		// saved there, giving lines of 10, 20 and 30.
		for (String price : new String[] { "10", "20", "30" }) {
			TestClient.click(editor, "invoiceLines");
			InvoiceLineEditController line = TestClient.sheet(editor, InvoiceLineEditController.class);
			TestClient.type(line, "title", "Line " + price);
			TestClient.type(line, "priceEachExTax", price);
			TestClient.click(line, ViewController.CONTROL_PANEL_SAVE_PROPERTY);
		}
		// The second row is removed; the owing and total on screen must equal the invoice's own
		// total after removal, compared as bare digits.
		removeRow(editor, "invoiceLines", 1);
		String left = ((Invoice) editor.getRecord()).getTotalIncTax().toString();
		assertEquals(left, TestClient.text(editor, "amountOwing").replaceAll("[^0-9.-]", ""));
		assertEquals(left, TestClient.text(editor, "invoice_total_inc_property").replaceAll("[^0-9.-]", ""));
		TestClient.save(editor);

		Invoice saved = (Invoice) TestClient.context().performQuery(new SelectQuery(Invoice.class,
				ExpressionFactory.matchExp("contact.lastName", "PayerRR"))).get(0);
		// Two of the three lines are saved and nothing has been paid, so the amount owing equals
		// the total.
		assertEquals(2, saved.getInvoiceLines().size());
		assertEquals(saved.getTotalIncTax(), saved.getAmountOwing());
		CoursesTest.close(list);
	}

	/** A report provided by ish (its key code starts with "ish") is refused at Delete, as export templates are. */
	@Test
	public void builtInReportIsNotDeleted() throws Exception {
		CayenneContext context = TestClient.context();
		Report report = context.newObject(Report.class);
		report.setKeyCode("ish.onCourse.removeRows");
		report.setName("RR report");
		report.setEntity("Contact");
		context.commitChanges();

		ListController<?> list = TestClient.openList(ActionsHub.OPEN_REPORTS_ACTION);
		TestClient.highlight(list, (Report r) -> "ish.onCourse.removeRows".equals(r.getKeyCode()));
		// Both answers are set up before Delete is pressed: "Delete" for the confirmation, then
		// "OK" for the refusal, whose text is returned.
		Future<String> confirm = TestClient.answerNextDialog("Delete");
		Future<String> refusal = TestClient.answerNextDialog("OK");
		TestClient.click(list, ListController.ACTION_DELETE);
		confirm.get();
		assertTrue(refusal.get(), refusal.get().contains("cannot be deleted"));
		// The report must still be found by its key code after the refusal.
		assertNotNull(Report.getReportWithKeyCode("ish.onCourse.removeRows", TestClient.context()));
		CoursesTest.close(list);
	}
}
