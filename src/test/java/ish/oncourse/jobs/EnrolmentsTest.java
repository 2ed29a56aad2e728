/*
 * GUI tests of the enrolment and waiting-list windows: each test logs in as administrator, commits
 * its records through the helpers here and in QuickEnrolTest, drives lists, cog actions and sheets
 * through TestClient, then checks the stored records with one() or a query. Records are told apart
 * by a tag in course codes and last names, such as D14C and D14Student. Windows that an action
 * opens by itself, such as quick enrol, an invoice or a message, are found with window(), which
 * polls showing windows for a controller of the wanted type. enrolment() builds the fixture most
 * tests share: a class, a student, an invoice with one line and a successful enrolment.
 */
package ish.oncourse.jobs;

import static ish.oncourse.jobs.QuickEnrolTest.money;
import static ish.oncourse.jobs.QuickEnrolTest.one;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ish.common.types.EnrolmentStatus;
import ish.common.types.OutcomeStatus;
import ish.common.types.StudyReason;
import ish.oncourse.TestClient;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.cayenne.MessagePerson;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.WaitingList;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.entity.EnrolmentCancellationController;
import ish.oncourse.controller.entity.EnrolmentEditController;
import ish.oncourse.controller.entity.MessageEditController;
import ish.oncourse.controller.entity.OutcomeEditController;
import ish.oncourse.controller.entity.WaitingListEditController;
import ish.oncourse.controller.qe.QEController;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowListener;
import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.JLabel;

import org.junit.Before;
import org.junit.Test;

/**
 * D12-D19: enrolments and waiting lists.
 */
public class EnrolmentsTest {

	@Before
	public void login() throws Exception {
		TestClient.loginAsAdmin();
	}

	@Test
	public void d12_browseEnrolmentsNewOpensQuickEnrol() throws Exception {
		enrolment("D12", "D12Student", "d12@test.test");
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_ENROLMENTS_ACTION);
		// highlight returns the record it selected, so the class can be checked; the class made
		// for tag D12 must carry the code D12C-1.
		Enrolment shown = TestClient.highlight(list, (Enrolment e) -> "D12Student".equals(e.getStudent().getContact_2().getLastName()));
		assertEquals("D12C-1", shown.getCourseClass().getUniqueCode());
		// New on the enrolments list opens a separate quick-enrol window rather than an enrolment
		// editor, so that window is found with window().
		TestClient.click(list, ListController.ACTION_NEW);
		QEController qe = window(QEController.class);
		QuickEnrolTest.close(qe);
		TestClient.onEdt(() -> list.dispose());
	}

	@Test
	public void d13_editEnrolmentWithOutcomeAndOpenInvoice() throws Exception {
		enrolment("D13", "D13Student", "d13@test.test");
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_ENROLMENTS_ACTION);
		EnrolmentEditController editor = TestClient.openRecord(list,
				(Enrolment e) -> "D13Student".equals(e.getStudent().getContact_2().getLastName()));
		// The outcome is set and saved on its sheet before the enrolment is saved;
		// d13_enrolmentWithoutOutcomeRefused shows that a save without an outcome fails.
		TestClient.click(editor, "outcomes");
		OutcomeEditController outcome = TestClient.sheet(editor, OutcomeEditController.class);
		TestClient.choose(outcome, OutcomeEditController.STATUS_CHOICE_PROXY_PROP, OutcomeStatus.STATUS_NON_ASSESSABLE_COMPLETED.getDisplayName());
		TestClient.save(outcome);
		TestClient.choose(editor, "studyReason", StudyReason.STUDY_REASON_JOB.getDisplayName());
		TestClient.save(editor);

		Enrolment e = (Enrolment) one(Enrolment.class, "student.contact.lastName", "D13Student");
		assertEquals(StudyReason.STUDY_REASON_JOB, e.getStudyReason());
		assertEquals(OutcomeStatus.STATUS_NON_ASSESSABLE_COMPLETED, e.getOutcomes().get(0).getStatus());

		// The editor is opened again after the save, so the invoice link shows the stored invoice.
		editor = TestClient.openRecord(list, (Enrolment x) -> "D13Student".equals(x.getStudent().getContact_2().getLastName()));
		// The link component is a container, and its first child is the JLabel that carries the
		// text.
		JLabel link = (JLabel) TestClient.component(editor, EnrolmentEditController.INVOICE_LINK_ACTION).getComponent(0);
		assertEquals("Invoice " + e.getInvoiceLine().getInvoice().getInvoiceNumber(), link.getText());
		TestClient.onEdt(() -> {
			// A synthetic click at (1, 1) is sent to the label's parent, the component that reacts
			// to the click.
			link.getParent().dispatchEvent(new MouseEvent(link.getParent(), MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
			return null;
		});
		// The invoice opens in a window of its own; the predicate picks the editor whose record is
		// an Invoice.
		EditController<?> invoice = window(EditController.class, c -> c.getRecord() instanceof Invoice);
		assertEquals(e.getInvoiceLine().getInvoice().getObjectId(), ((Invoice) invoice.getRecord()).getObjectId());
		// With &&, list.dispose() runs only if invoice.dispose() returns true.
		TestClient.onEdt(() -> invoice.dispose() && list.dispose());
	}

	@Test
	public void d14_cancelWithCreditNoteRetainingFee() throws Exception {
		enrolment("D14", "D14Student", "d14@test.test");
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_ENROLMENTS_ACTION);
		TestClient.highlight(list, (Enrolment e) -> "D14Student".equals(e.getStudent().getContact_2().getLastName()));
		TestClient.cog(list, "Cancel 1 enrolment");
		EnrolmentCancellationController cancel = TestClient.sheet(list, EnrolmentCancellationController.class);
		// A refund that keeps back a 20.00 cancellation fee with tax D14T, booked to the D14
		// income account.
		TestClient.click(cancel, EnrolmentCancellationController.REFUND);
		TestClient.click(cancel, EnrolmentCancellationController.RETAIN);
		TestClient.type(cancel, EnrolmentCancellationController.CANCELLATION_FEE, "20.00");
		TestClient.choose(cancel, EnrolmentCancellationController.CANCELLATION_FEE_TAX, "D14T");
		TestClient.choose(cancel, EnrolmentCancellationController.CANCELLATION_FEE_ACCOUNT, "Account D14-inc D14-inc");
		TestClient.click(cancel, ViewController.CONTROL_PANEL_SAVE_PROPERTY);

		// Polls until the stored enrolment reads REFUNDED; returning null keeps waitFor waiting.
		Enrolment e = TestClient.waitFor(() -> {
			Enrolment x = (Enrolment) one(Enrolment.class, "student.contact.lastName", "D14Student");
			return EnrolmentStatus.REFUNDED.equals(x.getStatus()) ? x : null;
		});
		List<?> invoices = TestClient.context().performQuery(new org.apache.cayenne.query.SelectQuery(Invoice.class,
				org.apache.cayenne.exp.ExpressionFactory.matchExp("contact.lastName", "D14Student")));
		// The original invoice plus one credit note.
		assertEquals(2, invoices.size());
		// The test does not rely on query order: the credit note is whichever invoice is not the
		// enrolment's own.
		Invoice creditNote = ((Invoice) invoices.get(0)).getObjectId().equals(e.getInvoiceLine().getInvoice().getObjectId())
				? (Invoice) invoices.get(1) : (Invoice) invoices.get(0);
		// The enrolment was invoiced 110.00, that is 100.00 ex tax plus the 10.00 taxEach set by
		// enrolment(); with the fee kept back, the credit note total must be -88.00.
		assertEquals(money("-88.00"), creditNote.getTotalIncTax());
		// The cancellation also opens a message window, which is checked and closed here.
		closeCancellationMessage("D14Student");
		TestClient.onEdt(() -> list.dispose());
	}

	@Test
	public void d15_resendConfirmation() throws Exception {
		enrolment("D15", "D15Student", "d15@test.test");
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_ENROLMENTS_ACTION);
		TestClient.highlight(list, (Enrolment e) -> "D15Student".equals(e.getStudent().getContact_2().getLastName()));
		// The answer is registered before the action runs, so the dialog is answered when it
		// shows; the Future gives the dialog's text.
		Future<String> done = TestClient.answerNextDialog("OK");
		TestClient.cog(list, "Resend enrolment confirmation");
		assertTrue(done.get(), done.get().contains("Enrolment confirmations sent."));
		// The single delivery stored for the student must go to the email given to enrolment().
		MessagePerson sent = (MessagePerson) one(MessagePerson.class, "contact.lastName", "D15Student");
		assertEquals("d15@test.test", sent.getDestinationAddress());
		assertEquals("Enrolment confirmation: D15 course", sent.getMessage().getEmailSubject());
		TestClient.onEdt(() -> list.dispose());
	}

	@Test
	public void d16_messageStudentsOfEnrolments() throws Exception {
		enrolment("D16", "D16Student", "d16@test.test");
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_ENROLMENTS_ACTION);
		TestClient.highlight(list, (Enrolment e) -> "D16Student".equals(e.getStudent().getContact_2().getLastName()));
		TestClient.cog(list, "Send message to students from 1 enrolment");
		MessageEditController message = window(MessageEditController.class);
		// The recipients are filled in after the window shows, so the list is polled until it is
		// not null.
		List<?> to = TestClient.waitFor(() -> (List<?>) message.getValueForKey(MessageEditController.CONTACT_LIST));
		assertEquals("D16Student", ((Contact) to.get(0)).getLastName());
		TestClient.onEdt(() -> message.dispose() && list.dispose());
	}

	@Test
	public void d17_d18_addWaitingListEntry() throws Exception {
		QuickEnrolTest.courseClass("D18", "100.00");
		QuickEnrolTest.contact("Wes", "D18Waiting", "d18@test.test");
		CayenneContext context = TestClient.context();
		Course course = (Course) one(context, Course.class, "code", "D18C");
		// Waiting lists are allowed on D18C; d18_waitingListNeedsStudentAndCourseAllowingIt turns
		// them off to check the refusal.
		course.setAllowWaitingLists(true);
		// The site that is picked in the sites chooser below.
		Site site = context.newObject(Site.class);
		site.setName("D18 site");
		context.commitChanges();

		ListController<?> list = TestClient.openList(ActionsHub.OPEN_WAITING_LISTS_ACTION);
		WaitingListEditController editor = TestClient.newRecord(list);
		TestClient.lookup(editor, WaitingListEditController.CONTACT_PROPERTY, "D18Waiting");
		TestClient.lookup(editor, "course", "D18 course");
		TestClient.type(editor, "notes", "D18 mornings only");
		TestClient.click(editor, "sites");
		TestClient.onEdt(() -> {
			// Searches the frame's layered pane, where the site chooser appears, for the Table
			// that has a D18 site row; the predicate selects that row while it tests, so the row
			// is selected once the table is found.
			ish.view.components.Table table = find(editor.getFrame().getLayeredPane(), ish.view.components.Table.class, t -> {
				for (int row = 0; row < t.getRowCount(); row++) {
					if ("D18 site".equals(((Site) t.getRow(row)).getName())) {
						t.setRowSelectionInterval(row, row);
						return true;
					}
				}
				return false;
			});
			// Three parents up from the table is the container that holds the chooser's OK button.
			find(table.getParent().getParent().getParent(), javax.swing.JButton.class, b -> "OK".equals(b.getText())).doClick(0);
			return null;
		});
		TestClient.save(editor);

		WaitingList w = (WaitingList) one(WaitingList.class, "student.contact.lastName", "D18Waiting");
		assertEquals("D18C", w.getCourse().getCode());
		assertEquals("D18 mornings only", w.getNotes());
		assertEquals("D18 site", w.getSites().get(0).getName());
		TestClient.highlight(list, (WaitingList x) -> "D18Waiting".equals(x.getStudent().getContact_2().getLastName()));
		TestClient.onEdt(() -> list.dispose());
	}

	@Test
	public void d19_enrolFromWaitingList() throws Exception {
		QuickEnrolTest.courseClass("D19", "100.00");
		Contact student = QuickEnrolTest.contact("Viv", "D19Waiting", "d19@test.test");
		CayenneContext context = TestClient.context();
		WaitingList w = context.newObject(WaitingList.class);
		// localObject gives the contact as an object of this context, so the waiting-list entry
		// relates objects of a single context.
		w.setStudent(((Contact) context.localObject(student.getObjectId(), null)).getStudent());
		w.setCourse((Course) one(context, Course.class, "code", "D19C"));
		w.setStudentCount(1);
		context.commitChanges();

		ListController<?> list = TestClient.openList(ActionsHub.OPEN_WAITING_LISTS_ACTION);
		TestClient.highlight(list, (WaitingList x) -> "D19Waiting".equals(x.getStudent().getContact_2().getLastName()));
		TestClient.cog(list, "Enrol 1 highlighted student");
		QEController qe = window(QEController.class);
		// Quick enrol must open with the waiting student as its first contact.
		assertEquals("D19Waiting", qe.getContactControllers().get(0).getContact().getLastName());
		QuickEnrolTest.show(qe);
		// Cash is chosen as the payment type before the save.
		TestClient.choose(qe, "type", "Cash");
		QuickEnrolTest.saveAndFinish(qe);

		Enrolment e = (Enrolment) one(Enrolment.class, "student.contact.lastName", "D19Waiting");
		assertEquals("D19C-1", e.getCourseClass().getUniqueCode());
		// Enrolling must remove the waiting-list entry, so the query on the student's last name
		// finds none.
		assertEquals(0, TestClient.context().performQuery(new org.apache.cayenne.query.SelectQuery(WaitingList.class,
				org.apache.cayenne.exp.ExpressionFactory.matchExp("student.contact.lastName", "D19Waiting"))).size());
		TestClient.onEdt(() -> list.dispose());
	}

	@Test
	public void d13_enrolmentWithoutOutcomeRefused() throws Exception {
		enrolment("D13N", "D13NoOutcome", "d13n@test.test");
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_ENROLMENTS_ACTION);
		EnrolmentEditController editor = TestClient.openRecord(list,
				(Enrolment e) -> "D13NoOutcome".equals(e.getStudent().getContact_2().getLastName()));
		TestClient.choose(editor, "studyReason", StudyReason.STUDY_REASON_JOB.getDisplayName());
		// TestClient.save must throw an AssertionError carrying the validation text; if the save
		// succeeds, fail() throws an AssertionError without that text, and the catch below then
		// fails the test.
		try {
			TestClient.save(editor);
			fail("saved without an outcome");
		} catch (AssertionError e) {
			assertTrue(e.getMessage(), e.getMessage().contains("At least one outcome must be defined"));
		}
		TestClient.onEdt(() -> editor.dispose() && list.dispose());
	}

	@Test
	public void d14_cancelWithoutCreditNote() throws Exception {
		enrolment("D14N", "D14NoRefund", "d14n@test.test");
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_ENROLMENTS_ACTION);
		TestClient.highlight(list, (Enrolment e) -> "D14NoRefund".equals(e.getStudent().getContact_2().getLastName()));
		TestClient.cog(list, "Cancel 1 enrolment");
		EnrolmentCancellationController cancel = TestClient.sheet(list, EnrolmentCancellationController.class);
		// Saving with the sheet's defaults cancels without a refund.
		TestClient.click(cancel, ViewController.CONTROL_PANEL_SAVE_PROPERTY);

		TestClient.waitFor(() -> EnrolmentStatus.CANCELLED.equals(((Enrolment) one(Enrolment.class, "student.contact.lastName", "D14NoRefund")).getStatus()));
		Invoice invoice = (Invoice) one(Invoice.class, "contact.lastName", "D14NoRefund");
		// No credit note is made, so the one invoice keeps its 110.00 total (100.00 plus 10.00
		// tax).
		assertEquals(money("110.00"), invoice.getTotalIncTax());
		closeCancellationMessage("D14NoRefund");
		TestClient.onEdt(() -> list.dispose());
	}

	@Test
	public void d15_studentWithoutEmailReported() throws Exception {
		// A null email makes the resend fail for this student.
		enrolment("D15N", "D15NoEmail", null);
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_ENROLMENTS_ACTION);
		TestClient.highlight(list, (Enrolment e) -> "D15NoEmail".equals(e.getStudent().getContact_2().getLastName()));
		Future<String> refused = TestClient.answerNextDialog("OK");
		TestClient.cog(list, "Resend enrolment confirmation");
		assertTrue(refused.get(), refused.get().contains("Email sending to Stu D15NoEmail failed"));
		// No delivery may be stored for the email that failed.
		assertEquals(0, TestClient.context().performQuery(new org.apache.cayenne.query.SelectQuery(MessagePerson.class,
				org.apache.cayenne.exp.ExpressionFactory.matchExp("contact.lastName", "D15NoEmail"))).size());
		TestClient.onEdt(() -> list.dispose());
	}

	@Test
	public void d18_waitingListNeedsStudentAndCourseAllowingIt() throws Exception {
		QuickEnrolTest.courseClass("D18N", "100.00");
		CayenneContext context = TestClient.context();
		((Course) one(context, Course.class, "code", "D18NC")).setAllowWaitingLists(false);
		context.commitChanges();
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_WAITING_LISTS_ACTION);
		WaitingListEditController editor = TestClient.newRecord(list);
		TestClient.lookup(editor, "course", "D18N course");
		TestClient.onEdt(() -> {
			// Validation runs by hand on the EDT before any student is picked, so both failures
			// are present.
			editor.processValidation();
			return null;
		});
		String failures = editor.getValidationResult().getFailures().toString();
		assertTrue(failures, failures.contains("The student must be an exisiting contact"));
		assertTrue(failures, failures.contains("Current course can't be added to the waiting list."));
		TestClient.onEdt(() -> editor.dispose() && list.dispose());
	}

	@Test
	public void d19_noCurrentClassToEnrolIn() throws Exception {
		Contact student = QuickEnrolTest.contact("Ned", "D19NoClass", "d19n@test.test");
		CayenneContext context = TestClient.context();
		// A course without a class, so there is nothing to enrol the waiting student in.
		Course course = context.newObject(Course.class);
		course.setName("D19N course");
		course.setCode("D19NC");
		WaitingList w = context.newObject(WaitingList.class);
		w.setStudent(((Contact) context.localObject(student.getObjectId(), null)).getStudent());
		w.setCourse(course);
		w.setStudentCount(1);
		context.commitChanges();

		ListController<?> list = TestClient.openList(ActionsHub.OPEN_WAITING_LISTS_ACTION);
		TestClient.highlight(list, (WaitingList x) -> "D19NoClass".equals(x.getStudent().getContact_2().getLastName()));
		Future<String> refused = TestClient.answerNextDialog("OK");
		TestClient.cog(list, "Enrol 1 highlighted student");
		assertTrue(refused.get(), refused.get().contains("There are no classes currently available for specified selection."));
		TestClient.onEdt(() -> list.dispose());
	}

	/** The cancellation opens a message to the students: checks it and closes it. */
	static void closeCancellationMessage(String student) throws Exception {
		MessageEditController message = window(MessageEditController.class);
		List<?> to = TestClient.waitFor(() -> (List<?>) message.getValueForKey(MessageEditController.CONTACT_LIST));
		assertEquals(student, ((Contact) to.get(0)).getLastName());
		// Checks the subject of the cancellation message.
		assertEquals("Your enrolment has been cancelled.", message.getRecord().getEmailSubject());
		TestClient.onEdt(() -> message.dispose());
	}

	/**
	 * Depth-first search from c through nested Containers: returns the first component, c
	 * included, that is of the type and passes which, or null if none does. which is tested only
	 * on components of the type, so it may act on them, as the site chooser in d17 does.
	 */
	@SuppressWarnings("unchecked")
	static <T> T find(java.awt.Component c, Class<T> type, java.util.function.Predicate<T> which) {
		if (type.isInstance(c) && which.test((T) c)) {
			return (T) c;
		}
		if (c instanceof java.awt.Container) {
			for (java.awt.Component child : ((java.awt.Container) c).getComponents()) {
				T found = find(child, type, which);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Builds and commits an enrolment of a new student "Stu lastName" (email may be null) in the
	 * class for tag. The contact and class are brought into TestClient's context, and an invoice
	 * is made with one line at the class fee ex tax plus 10.00 tax each, linked to a SUCCESS
	 * enrolment.
	 */
	static Enrolment enrolment(String tag, String lastName, String email) {
		CourseClass cc = QuickEnrolTest.courseClass(tag, "100.00");
		Contact student = QuickEnrolTest.contact("Stu", lastName, email);
		CayenneContext context = TestClient.context();
		Contact c = (Contact) context.localObject(student.getObjectId(), null);
		CourseClass courseClass = (CourseClass) context.localObject(cc.getObjectId(), null);
		Invoice invoice = context.newObject(Invoice.class);
		invoice.setContact(c);
		InvoiceLine line = context.newObject(InvoiceLine.class);
		line.setInvoice(invoice);
		line.setTitle(lastName + " enrolled in " + courseClass.getUniqueCode());
		line.setPriceEachExTax(courseClass.getFeeExGst());
		line.setTax(courseClass.getTax());
		line.setTaxEach(money("10.00"));
		line.setAccount(courseClass.getIncomeAccount());
		Enrolment e = context.newObject(Enrolment.class);
		e.setStudent(c.getStudent());
		e.setCourseClass(courseClass);
		e.setInvoiceLine(line);
		e.setStatus(EnrolmentStatus.SUCCESS);
		// The amount owing is worked out from the line before the commit, so the stored invoice
		// carries it.
		invoice.updateAmountOwing();
		context.commitChanges();
		return e;
	}

	/** Waits for a showing window of a controller of the type (and condition). */
	static <T> T window(Class<T> type) throws Exception {
		return window(type, c -> true);
	}

	/**
	 * Polls until a showing window has a listener of the type that passes which; controllers are
	 * found among window listeners. Hidden windows give an empty array and are skipped. The scan
	 * runs on the EDT, and a null result keeps waitFor polling.
	 */
	@SuppressWarnings("unchecked")
	static <T> T window(Class<T> type, java.util.function.Predicate<T> which) throws Exception {
		return TestClient.waitFor(() -> TestClient.onEdt(() -> {
			for (Window w : Window.getWindows()) {
				for (WindowListener l : w.isShowing() ? w.getWindowListeners() : new WindowListener[0]) {
					if (type.isInstance(l) && which.test((T) l)) {
						return (T) l;
					}
				}
			}
			return null;
		}));
	}
}
