/*
 * Drives the desktop client through its list and editor controllers to check deletes that are
 * refused or that take dependent records with them, a refund saved after a refused first save, a
 * quick-enrol discount removed by hand, and two waiting-list students enrolled in one go. Each
 * test logs in as admin, builds and commits its records through a Cayenne context, then acts
 * through TestClient helpers and checks the database with new queries. Controllers passed through
 * opened are cancelled and disposed after each test. The action-based delete opens a list and
 * matches the record by object id, then hands over to the list-based delete, which highlights the
 * row, presses Delete and answers both dialogs.
 */
package ish.oncourse.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ish.common.types.AccountType;
import ish.common.types.DiscountType;
import ish.common.types.PaymentStatus;
import ish.math.Money;
import ish.oncourse.TestClient;
import ish.oncourse.cayenne.ACLAccessKey;
import ish.oncourse.cayenne.ACLRole;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.Attendance;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Discount;
import ish.oncourse.cayenne.DiscountCourseClass;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.cayenne.PaymentOut;
import ish.oncourse.cayenne.Room;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.SystemUser;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.cayenne.WaitingList;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.entity.PaymentOutEditController;
import ish.oncourse.controller.qe.QEController;
import ish.oncourse.controller.qe.QEContactController;
import ish.oncourse.controller.qe.QEEnrolmentController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.JTable;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Records deleted against their checks, a refund after a refused save, a discount taken off in
 * quick enrol, waiting-list students enrolled together.
 */
public class RecordsTest {

	/**
	 * Filled by opened during a test and emptied of windows by close; JUnit creates a new instance
	 * for each test, so it starts empty every time.
	 */
	private final List<ViewController> opened = new ArrayList<ViewController>();

	@Before
	public void login() throws Exception {
		TestClient.loginAsAdmin();
	}

	@After
	public void close() throws Exception {
		// Swing work runs on the event dispatch thread; an editor is cancelled before it is
		// disposed so its unsaved record is not left behind.
		TestClient.onEdt(() -> {
			for (ViewController c : opened) {
				if (c instanceof EditController) {
					((EditController<?>) c).cancelEditRecord(false);
				}
				c.dispose();
			}
			return null;
		});
	}

	private <T extends ViewController> T opened(T controller) {
		opened.add(controller);
		return controller;
	}

	@Test
	public void r1_taxAndAccountInUseAreKept() throws Exception {
		CayenneContext context = TestClient.context();
		// The income account and the zero-rate tax are both tied to a committed invoice line, so
		// each is in use when the delete is tried.
		Account income = QuickEnrolTest.account(context, AccountType.INCOME, "R1-inc");
		Tax tax = context.newObject(Tax.class);
		tax.setTaxCode("FRE");
		tax.setRate(BigDecimal.ZERO);
		tax.setPayableToAccount(QuickEnrolTest.account(context, AccountType.LIABILITY, "R1-tax"));
		tax.setReceivableFromAccount(QuickEnrolTest.account(context, AccountType.ASSET, "R1-taxr"));
		Invoice invoice = context.newObject(Invoice.class);
		invoice.setContact((Contact) context.localObject(QuickEnrolTest.contact("Rae", "R1Buyer", null).getObjectId(), null));
		InvoiceLine line = context.newObject(InvoiceLine.class);
		line.setTitle("R1 line");
		line.setTax(tax);
		line.setAccount(income);
		line.setPriceEachExTax(QuickEnrolTest.money("20.00"));
		line.setInvoice(invoice);
		context.commitChanges();

		// Both deletes must be refused with these messages, and rereading the line then shows that
		// it still points at the same tax code and account code.
		assertTrue(delete(ActionsHub.OPEN_TAXES_ACTION, tax).contains("This tax is used by invoices or classes."));
		assertTrue(delete(ActionsHub.OPEN_ACCOUNTS_ACTION, income).contains("This account is used by an invoice."));
		InvoiceLine saved = (InvoiceLine) QuickEnrolTest.one(InvoiceLine.class, "title", "R1 line");
		assertEquals("FRE", saved.getTax_2().getTaxCode());
		assertEquals("R1-inc", saved.getAccount().getAccountCode());
	}

	@Test
	public void r1_siteKeptForItsClasses_roomsAndAttendancesGoWithSiteAndSession() throws Exception {
		CayenneContext context = TestClient.context();
		Site site = context.newObject(Site.class);
		site.setName("R1 site");
		site.setIsAdministrationCentre(false);
		site.setIsShownOnWeb(false);
		site.setIsVirtual(false);
		Room room = context.newObject(Room.class);
		room.setName("R1 room");
		room.setSite(site);
		// Two classes: the first takes the site's room, which keeps the site in use; the second
		// gives its first session an attendance, which should vanish with the class.
		CourseClass cc = ClassesTest.scheduledClass(context, "R1C");
		cc.setRoom(room);
		CourseClass timetabled = ClassesTest.scheduledClass(context, "R1S");
		Attendance attendance = context.newObject(Attendance.class);
		attendance.setSession(timetabled.getSessions().get(0));
		attendance.setStudent(CoursesTest.student(context, "R1Attendee").getStudent());
		context.commitChanges();

		// The delete is refused while the class in the room is live; once that class is cancelled,
		// "" means no message was shown, and the room must be gone with its site.
		assertTrue(delete(ActionsHub.OPEN_SITES_ACTION, site).contains("attached to classes that are not cancelled"));
		cc.setIsCancelled(true);
		context.commitChanges();
		assertEquals("", delete(ActionsHub.OPEN_SITES_ACTION, site));
		assertTrue(TestClient.context().performQuery(new SelectQuery(Room.class, ExpressionFactory.matchExp("name", "R1 room"))).isEmpty());
		// Deleting the class must take the attendance on its session with it; the query looks for
		// any attendance whose student has the test last name.
		assertEquals("", delete(ActionsHub.OPEN_COURSE_CLASSES_ACTION, timetabled));
		assertTrue(TestClient.context().performQuery(new SelectQuery(Attendance.class, ExpressionFactory.matchExp("student.contact.lastName",
				"R1Attendee"))).isEmpty());
	}

	/** Deletes the record from the list of the action as the user does, and returns the message shown then. */
	private String delete(javax.swing.Action action, Object record) throws Exception {
		// The list is registered so close disposes it; rows are compared by ObjectId, so a row
		// matches even when the list holds its own copy of the record.
		ListController<?> list = opened(TestClient.openList(action));
		return delete(list, r -> ((org.apache.cayenne.Persistent) r).getObjectId().equals(((org.apache.cayenne.Persistent) record).getObjectId()));
	}

	/** Highlights the record of the list, presses Delete and confirms; returns the message shown then, "" for none. */
	private static String delete(ListController<?> list, java.util.function.Predicate<Object> which) throws Exception {
		// The list is refreshed first so that records committed by the test are shown before the
		// row is searched for.
		TestClient.onEdt(() -> {
			list.updateList();
			return null;
		});
		TestClient.highlight(list, which);
		// Both answers are set up before the click: the first presses "Delete" in the
		// confirmation, the second presses "OK" on any message shown after it.
		Future<String> confirmed = TestClient.answerNextDialog("Delete");
		Future<String> message = TestClient.answerNextDialog("OK");
		TestClient.click(list, ListController.ACTION_DELETE);
		// Waits until the confirmation has been answered, so the two-second wait for a message
		// starts only once the delete has gone ahead.
		confirmed.get();
		try {
			return message.get(2, java.util.concurrent.TimeUnit.SECONDS).trim();
		} catch (java.util.concurrent.TimeoutException e) {
			// No message within two seconds counts as a silent delete; the pending answer is
			// cancelled so it cannot press a later dialog, and "" is returned.
			message.cancel(true);
			return "";
		}
	}

	@Test
	public void r2_roleDeletedWithItsKeys_notWhileUsersHaveIt() throws Exception {
		// A role saved from the editor must gain access keys; deleting it must remove the role and
		// leave no access key whose role is null.
		ListController<?> list = opened(TestClient.openList(ActionsHub.OPEN_ACL_ROLES_ACTION));
		EditController<?> editor = TestClient.newRecord(list);
		TestClient.type(editor, "name", "R2 role");
		TestClient.save(editor);
		ACLRole role = (ACLRole) QuickEnrolTest.one(ACLRole.class, ACLRole.NAME_PROPERTY, "R2 role");
		assertFalse(role.getAccessKeys().isEmpty());
		assertEquals("", delete(list, r -> "R2 role".equals(((ACLRole) r).getName())));
		assertTrue(TestClient.context().performQuery(new SelectQuery(ACLRole.class, ExpressionFactory.matchExp(ACLRole.NAME_PROPERTY,
				"R2 role"))).isEmpty());
		assertTrue(TestClient.context().performQuery(new SelectQuery(ACLAccessKey.class, ExpressionFactory.matchExp("role", null))).isEmpty());

		// A second role is given to a user before the delete, so the delete must be refused and
		// the user must still hold the role.
		CayenneContext context = TestClient.context();
		ACLRole used = context.newObject(ACLRole.class);
		used.setName("R2 used role");
		SystemUser user = context.newObject(SystemUser.class);
		user.setLogin("r2user");
		user.setFirstName("R2");
		user.setLastName("User");
		user.setClearPassword("secret2");
		user.setIsAdmin(false);
		user.setIsActive(true);
		user.addToAclRoles(used);
		context.commitChanges();
		assertTrue(delete(list, r -> "R2 used role".equals(((ACLRole) r).getName())).contains("users have been assigned to this role"));
		SystemUser saved = (SystemUser) QuickEnrolTest.one(SystemUser.class, "login", "r2user");
		assertEquals("R2 used role", saved.getAclRoles().get(0).getName());
	}

	@Test
	public void r3_fullRefundAfterRefusedSave() throws Exception {
		CayenneContext context = TestClient.context();
		// A credit invoice: its single line is -11.00, so the contact is owed 11.00, which the
		// payment out must settle in full.
		Invoice credit = context.newObject(Invoice.class);
		credit.setContact((Contact) context.localObject(QuickEnrolTest.contact("Rob", "R3Payee", null).getObjectId(), null));
		InvoiceLine line = context.newObject(InvoiceLine.class);
		line.setTitle("R3 credit");
		line.setPriceEachExTax(QuickEnrolTest.money("-11.00"));
		line.setInvoice(credit);
		context.commitChanges();
		QuickEnrolTest.courseClass("R3", "1.00"); // sets the default bank account

		ListController<?> list = opened(TestClient.openList(ActionsHub.OPEN_PAYMENTS_OUT_ACTION));
		EditController<?> editor = opened(TestClient.newRecord(list));
		// Saving the empty new payment must be refused with a message containing "must be"; the
		// editor stays open and the same record is then filled in.
		Future<String> refusal = TestClient.answerNextDialog("OK");
		TestClient.click(editor, ViewController.CONTROL_PANEL_SAVE_PROPERTY);
		assertTrue(refusal.get(), refusal.get().contains("must be"));
		TestClient.lookup(editor, "payee", "R3Payee");
		TestClient.type(editor, "amount", "11.00");
		TestClient.choose(editor, "type", "Cash");
		// With an amount of 11.00 against the 11.00 credit, total owing shows zero; stripping
		// everything but digits, dot and minus turns "$0.00" into "0.00".
		assertEquals("0.00", TestClient.text(editor, PaymentOutEditController.TOTAL_OWING_PROPERTY).replaceAll("[^0-9.-]", ""));
		TestClient.save(editor);

		PaymentOut payment = (PaymentOut) QuickEnrolTest.one(PaymentOut.class, "payee.lastName", "R3Payee");
		assertEquals(PaymentStatus.SUCCESS, payment.getStatus());
		assertEquals(QuickEnrolTest.money("11.00"), payment.getAmount());
		assertEquals(Money.ZERO, ((Invoice) QuickEnrolTest.one(Invoice.class, "contact.lastName", "R3Payee")).getAmountOwing());
	}

	@Test
	public void r4_noDiscountAfterADiscount() throws Exception {
		// The class fee is 150.00 and a percent discount of 0.10 is linked to it; the context copy
		// of the class is used because links must share one context.
		CourseClass cc = QuickEnrolTest.courseClass("R4", "150.00");
		QuickEnrolTest.contact("Ray", "R4Student", "ray@r4.test");
		CayenneContext context = TestClient.context();
		Discount discount = context.newObject(Discount.class);
		discount.setName("R4 tenth off");
		discount.setDiscountType(DiscountType.PERCENT);
		discount.setDiscountPercent(new BigDecimal("0.10"));
		DiscountCourseClass link = context.newObject(DiscountCourseClass.class);
		link.setDiscount(discount);
		link.setCourseClass((CourseClass) context.localObject(cc.getObjectId(), null));
		context.commitChanges();

		QEController qe = QuickEnrolTest.openQuickEnrol();
		QEContactController contact = qe.getContactControllers().get(0);
		TestClient.lookup(contact, "this_object", "R4Student");
		QEEnrolmentController enrolment = contact.getEnrolmentControllers().get(0);
		TestClient.lookup(enrolment, QEEnrolmentController.COURSE, "R4 course");
		QuickEnrolTest.show(qe);
		// With the discount the amount is $148.50, which is $165.00 less a tenth ($16.50);
		// choosing "No discount" must bring it back to $165.00.
		assertEquals("$148.50", TestClient.text(qe, "amount"));
		TestClient.choose(enrolment, QEEnrolmentController.DISCOUNT_COMBO, "No discount");
		QuickEnrolTest.show(qe);
		assertEquals("$165.00", TestClient.text(qe, "amount"));
		TestClient.choose(qe, "type", "Cash");
		QuickEnrolTest.saveAndFinish(qe);

		// After saving, the invoice line must carry no discount and the invoice total must be the
		// full 165.00.
		Enrolment e = (Enrolment) QuickEnrolTest.one(Enrolment.class, "student.contact.lastName", "R4Student");
		assertEquals(Money.ZERO, e.getInvoiceLine().getDiscountEachExTax());
		assertEquals(QuickEnrolTest.money("165.00"), e.getInvoiceLine().getInvoice().getTotalIncTax());
	}

	@Test
	public void r5_enrolTwoWaitingListStudents() throws Exception {
		// Both contacts are put on the waiting list for the course of the class, each through this
		// context's copies of the contact and the course.
		CourseClass cc = QuickEnrolTest.courseClass("R5", "100.00");
		CayenneContext context = TestClient.context();
		for (String name : new String[] { "R5First", "R5Second" }) {
			Contact c = (Contact) context.localObject(QuickEnrolTest.contact("Roo", name, null).getObjectId(), null);
			WaitingList w = context.newObject(WaitingList.class);
			w.setStudent(c.getStudent());
			w.setCourse((Course) context.localObject(cc.getCourse().getObjectId(), null));
		}
		context.commitChanges();

		ListController<?> list = opened(TestClient.openList(ActionsHub.OPEN_WAITING_LISTS_ACTION));
		// Polls until the list's table shows at least the two new entries, as the list fills after
		// it opens.
		JTable table = TestClient.waitFor(() -> TestClient.onEdt(() -> {
			JTable t = find(list.getEditView(), JTable.class);
			return t.getRowCount() >= 2 ? t : null;
		}));
		// Only rows whose student's last name starts with "R5" are highlighted, so other
		// waiting-list entries in the database are left out and exactly two rows are chosen.
		TestClient.onEdt(() -> {
			table.clearSelection();
			for (int row = 0; row < table.getRowCount(); row++) {
				if (((WaitingList) ((ish.view.components.Table) table).getRow(row)).getStudent().getContact_2().getLastName().startsWith("R5")) {
					table.addRowSelectionInterval(row, row);
				}
			}
			return null;
		});
		// The cog menu must offer enrolling the two highlighted students; choosing it opens a
		// quick enrol window.
		assertTrue(TestClient.cog(list, "Enrol 2 highlighted students"));
		// Polls the showing windows for one whose listener is a QEController, which is how the
		// quick enrol window opened from the cog is found.
		QEController qe = TestClient.waitFor(() -> TestClient.onEdt(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				for (Object l : w.isShowing() ? w.getWindowListeners() : new Object[0]) {
					if (l instanceof QEController) {
						return (QEController) l;
					}
				}
			}
			return null;
		}));
		// One contact controller for each highlighted student.
		assertEquals(2, qe.getContactControllers().size());
		QuickEnrolTest.close(qe);
	}

	/**
	 * Depth-first search: returns the component itself when it has the type, otherwise the first
	 * match among its children in order, and null when nothing in the tree matches.
	 */
	private static <T> T find(java.awt.Component c, Class<T> type) {
		if (type.isInstance(c)) {
			return type.cast(c);
		}
		if (c instanceof java.awt.Container) {
			for (java.awt.Component child : ((java.awt.Container) c).getComponents()) {
				T found = find(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
