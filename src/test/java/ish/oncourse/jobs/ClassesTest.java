/*
 * End-to-end tests of course classes that drive the Swing client through TestClient. Most tests
 * follow the same path: build records in the shared Cayenne context and commit them, open the
 * class list, open a record or run an item from its cog menu, act on the editor, a sheet or a
 * dialog, and then query the class again by its course code to check the result. Each test uses
 * its own course code, so `classes` and `courseClass` find only that test's class. The helpers at
 * the end do shared work. `scheduledClass` builds a class next week with a zero student fee.
 * `sheet` and `windowOf` find the controllers the UI opens. `cog`, `removeRow`, `centre` and
 * `mouse` do their work on the event dispatch thread.
 */
package ish.oncourse.jobs;

import static ish.oncourse.jobs.CoursesTest.close;
import static ish.oncourse.jobs.CoursesTest.enrol;
import static ish.oncourse.jobs.CoursesTest.find;
import static ish.oncourse.jobs.CoursesTest.newClass;
import static ish.oncourse.jobs.CoursesTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ish.common.types.AccountType;
import ish.common.types.ClassCostFlowType;
import ish.common.types.ClassCostRepetitionType;
import ish.common.types.EnrolmentStatus;
import ish.math.Money;
import ish.oncourse.DefaultAccount;
import ish.oncourse.PreferenceController;
import ish.oncourse.TestClient;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ClassCost;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.CourseClassTutor;
import ish.oncourse.cayenne.DefinedTutorRole;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.cayenne.MessagePerson;
import ish.oncourse.cayenne.PayRate;
import ish.oncourse.cayenne.Room;
import ish.oncourse.cayenne.Session;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.entity.ClassCancellationController;
import ish.oncourse.controller.entity.ClassDuplicateController;
import ish.oncourse.controller.classcost.ClassCostEditController;
import ish.oncourse.controller.classcost.WagesClassCostEditController;
import ish.oncourse.controller.entity.ClassEditController;
import ish.oncourse.controller.entity.ClassListController;
import ish.oncourse.controller.entity.MessageEditController;
import ish.oncourse.controller.entity.TutorRoleEditController;
import ish.oncourse.controller.timetable.CalendarViewController;
import ish.oncourse.controller.timetable.TimetableViewController;
import ish.oncourse.view.timetable.CalendarView;
import ish.persistence.CommonPreferenceController;
import ish.view.components.ViewPanel;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

import com.miginfocom.calendar.datearea.DefaultDateArea;

import org.apache.cayenne.ObjectId;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.commons.lang.time.DateUtils;
import org.junit.Before;
import org.junit.Test;

/**
 * C7-C15, C18: classes, their tutors, duplicating, cancelling, messaging and mass editing them; their timetables.
 */
public class ClassesTest {

	/**
	 * Midnight seven days after this class loads, computed once and shared by every test. Session
	 * times are hour offsets from it, for example 9:00 to 11:00 on that day.
	 */
	private static final Date NEXT_WEEK = DateUtils.truncate(DateUtils.addDays(new Date(), 7), java.util.Calendar.DATE);

	@Before
	public void login() throws Exception {
		// Each test starts from a fresh admin login.
		TestClient.loginAsAdmin();
	}

	@Test
	public void c8_createClass() throws Exception {
		CayenneContext context = TestClient.context();
		CoursesTest.newCourse(context, "C8");
		// Committed before the list opens, so the course can be picked in the new class's editor.
		context.commitChanges();

		ListController<?> list = TestClient.openList(ActionsHub.OPEN_COURSE_CLASSES_ACTION);
		EditController<?> editor = TestClient.newRecord(list);
		// The course is chosen by the text it shows in the picker, "Course C8".
		pick(editor.getEditView(), "course", "Course C8");
		TestClient.type(editor, "code", "7");
		TestClient.type(editor, "maximumPlaces", "12");
		TestClient.save(editor);

		CourseClass cc = courseClass("C8");
		assertEquals("7", cc.getCode());
		assertEquals(12, cc.getMaximumPlaces().intValue());
		// A class saved from the editor has an income cost line first, even though none was added
		// in this test.
		assertEquals(ClassCostFlowType.INCOME, cc.getCosts().get(0).getFlowType());
		close(list);
	}

	@Test
	public void c8_statusAndPlacesRules() throws Exception {
		CayenneContext context = TestClient.context();
		CourseClass cc = scheduledClass(context, "C8S");
		enrol(context, cc, "C8S");
		// Committing the enrolment gives the class an active enrolment, which both refusals and
		// the places check below depend on.
		context.commitChanges();

		ClassListController list = TestClient.openList(ActionsHub.OPEN_COURSE_CLASSES_ACTION);
		ClassEditController editor = TestClient.openRecord(list, (CourseClass c) -> c.getObjectId().equals(cc.getObjectId()));
		// The dialog answer is set up before the action that raises the dialog, and the future
		// completes with that dialog's message.
		Future<String> refused = TestClient.answerNextDialog("OK");
		TestClient.choose(editor, CourseClass.STATUS, CourseClass.STATUS_CANCELLED);
		assertTrue(refused.get().contains("go to class list"));
		refused = TestClient.answerNextDialog("OK");
		TestClient.choose(editor, CourseClass.STATUS, CourseClass.STATUS_ENROLMENT_DISABLED);
		assertTrue(refused.get().contains("active enrolments"));
		// After both status changes are refused, the class keeps its ENABLED status.
		assertEquals(CourseClass.STATUS_ENABLED, editor.getRecord().getStatus());
		TestClient.type(editor, "maximumPlaces", "0");
		// A maximum of 0 is below the one valid enrolment, so the editor reports a validation
		// failure instead of accepting the value.
		assertTrue(editor.getValidationResult().getFailures().toString().contains("less than current valid enrolments"));
		close(editor);
		close(list);
	}

	@Test
	public void c8_budgetRules() throws Exception {
		CayenneContext context = TestClient.context();
		CourseClass cc = scheduledClass(context, "C8B");
		// A second income line next to the student fee from `scheduledClass`, so the class already
		// has two budget items, the most allowed with the budget licence off.
		ClassCost funding = context.newObject(ClassCost.class);
		funding.setCourseClass(cc);
		funding.setFlowType(ClassCostFlowType.INCOME);
		funding.setRepetitionType(ClassCostRepetitionType.FIXED);
		funding.setDescription("Funding C8B");
		funding.setInvoiceToStudent(Boolean.FALSE);
		funding.setIsSunk(false);
		funding.setPerUnitAmountExTax(Money.ZERO);
		context.commitChanges();

		ClassListController list = TestClient.openList(ActionsHub.OPEN_COURSE_CLASSES_ACTION);
		ClassEditController editor = TestClient.openRecord(list, (CourseClass c) -> c.getObjectId().equals(cc.getObjectId()));
		// the budget licence is off: no more than two budget items
		Future<String> refused = TestClient.answerNextDialog("OK");
		TestClient.click(editor, ClassEditController.CLASS_COST_ADD_BUTTON);
		assertTrue(refused.get().contains("budgeting feature is limited"));
		// the last student fee stays
		refused = TestClient.answerNextDialog("OK");
		removeRow(editor, "costs", "Student fee");
		assertTrue(refused.get().contains("at least one income fee line"));
		// Both the refused add and the refused removal leave the two lines in place.
		assertEquals(2, editor.getRecord().getCosts().size());
		close(list);
	}

	@Test
	public void c9_addTutorWithWage() throws Exception {
		CayenneContext context = TestClient.context();
		CourseClass cc = scheduledClass(context, "C9");
		Contact tutor = context.newObject(Contact.class);
		tutor.setFirstName("Tom");
		tutor.setLastName("TutorC9");
		tutor.setIsTutor(true);
		DefinedTutorRole role = context.newObject(DefinedTutorRole.class);
		role.setName("Role C9");
		PayRate rate = context.newObject(PayRate.class);
		rate.setDefinedTutorRole(role);
		rate.setRate(new Money(new BigDecimal("40")));
		rate.setType(ClassCostRepetitionType.PER_TIMETABLED_HOUR);
		// Valid from a year ago, so the rate covers next week's session.
		rate.setValidFrom(DateUtils.addYears(new Date(), -1));
		context.commitChanges();

		ClassListController list = TestClient.openList(ActionsHub.OPEN_COURSE_CLASSES_ACTION);
		ClassEditController editor = TestClient.openRecord(list, (CourseClass c) -> c.getObjectId().equals(cc.getObjectId()));
		TestClient.click(editor, "tutorRoles");
		TutorRoleEditController roleEditor = sheet(editor, TutorRoleEditController.class);
		pick(roleEditor.getEditView(), "tutor", "TutorC9");
		TestClient.choose(roleEditor, "definedTutorRole", "Role C9");
		// The role sheet is saved into the class editor first, and then the class itself is saved.
		TestClient.save(roleEditor);
		TestClient.save(editor);

		CourseClass saved = courseClass("C9");
		CourseClassTutor savedRole = saved.getTutorRoles().get(0);
		assertEquals("TutorC9", savedRole.getTutor().getContact_2().getLastName());
		// The new tutor role is attached to the class's single session as well.
		assertEquals(savedRole, saved.getSessions().get(0).getTutorRoles().get(0));
		ClassCost wage = saved.getCostsOfType(ClassCostFlowType.WAGES).get(0);
		assertEquals("Role C9", wage.getDefinedTutorRole().getName());
		assertEquals(ClassCostRepetitionType.PER_TIMETABLED_HOUR, wage.getRepetitionType());
		// left at the role's rate, the wage counts at that rate in the budget and in its pay lines
		assertEquals("40.00 per timetabled hour", wage.getTypeSummary());
		// The rate of 40 per timetabled hour times the 2-hour session (9:00 to 11:00) gives 80.00.
		assertEquals("80.00", wage.getBudgetedAmount().toString());
		// Pay lines are built up to the day after the session, so that session is counted.
		wage.updatePayslipLines(DateUtils.addDays(NEXT_WEEK, 1), true, true);
		assertEquals("80.00", wage.getPaylines().get(0).getTotal().toString());
		// and its own sheet reads the same figures
		ClassEditController again = TestClient.openRecord(list, (CourseClass c) -> c.getObjectId().equals(cc.getObjectId()));
		// Opens the wages line from the class's cost list, selected by its flow type.
		TestClient.clickRow(again, "costs", 2, (ClassCost c) -> ClassCostFlowType.WAGES.equals(c.getFlowType()));
		WagesClassCostEditController sheet = sheet(again, WagesClassCostEditController.class);
		assertEquals("40.00 per timetabled hour @ 2 hours",
				TestClient.text(sheet, ClassCostEditController.CALCULATED_SUBTOTAL_AMOUNT_WITH_TYPE_DESCRIPTION_KEY));
		assertEquals("80.00", TestClient.text(sheet, ClassCostEditController.CALCULATED_TOTAL_AMOUNT_KEY));
		close(list);
	}

	@Test
	public void c9_sameTutorInSameRoleRefused() throws Exception {
		CayenneContext context = TestClient.context();
		CourseClass cc = scheduledClass(context, "C9D");
		Contact tutor = context.newObject(Contact.class);
		tutor.setFirstName("Tim");
		tutor.setLastName("TutorC9D");
		tutor.setIsTutor(true);
		DefinedTutorRole role = context.newObject(DefinedTutorRole.class);
		role.setName("Role C9D");
		// An existing role with the same tutor and the same defined role, so choosing them again
		// in the sheet is a duplicate.
		CourseClassTutor existing = context.newObject(CourseClassTutor.class);
		existing.setCourseClass(cc);
		existing.setTutor(tutor.getTutor());
		existing.setDefinedTutorRole(role);
		context.commitChanges();

		ClassListController list = TestClient.openList(ActionsHub.OPEN_COURSE_CLASSES_ACTION);
		ClassEditController editor = TestClient.openRecord(list, (CourseClass c) -> c.getObjectId().equals(cc.getObjectId()));
		TestClient.click(editor, "tutorRoles");
		TutorRoleEditController roleEditor = sheet(editor, TutorRoleEditController.class);
		pick(roleEditor.getEditView(), "tutor", "TutorC9D");
		TestClient.choose(roleEditor, "definedTutorRole", "Role C9D");
		assertTrue(roleEditor.getValidationResult().getFailures().toString().contains("Tutor with such role has already been added"));
		// Cancelled without saving, so the class keeps only the existing role.
		TestClient.onEdt(() -> roleEditor.cancelEditRecord(false));
		// a role chosen without a tutor can be cancelled
		TestClient.click(editor, "tutorRoles");
		TutorRoleEditController roleOnly = sheet(editor, TutorRoleEditController.class);
		TestClient.choose(roleOnly, "definedTutorRole", "Role C9D");
		TestClient.onEdt(() -> roleOnly.cancelEditRecord(false));
		close(list);
	}

	@Test
	public void c10_duplicateClass() throws Exception {
		CayenneContext context = TestClient.context();
		CourseClass cc = scheduledClass(context, "C10");
		cc.setNotes("notes C10");
		context.commitChanges();

		ClassListController list = TestClient.openList(ActionsHub.OPEN_COURSE_CLASSES_ACTION);
		TestClient.highlight(list, (CourseClass c) -> c.getObjectId().equals(cc.getObjectId()));
		cog(list, "Duplicate");
		ClassDuplicateController sheet = sheet(list, ClassDuplicateController.class);
		// Moves the copy 14 days later, and the next click removes the notes from the copy.
		TestClient.type(sheet, ClassDuplicateController.ADVANCE_DAYS, "14");
		TestClient.click(sheet, ClassDuplicateController.REMOVE_NOTES);
		TestClient.click(sheet, "CONTROL_PANEL_SAVE_PROPERTY");

		// The query for C10 returns both the original and the copy; polling continues until both
		// are there, because the duplicate is made in the background.
		List<CourseClass> classes = TestClient.waitFor(() -> {
			List<CourseClass> found = classes("C10");
			return found.size() == 2 ? found : null;
		});
		// The query order is not fixed, so the copy is taken as whichever class has a different
		// object id from the original.
		CourseClass copy = classes.get(0).getObjectId().equals(cc.getObjectId()) ? classes.get(1) : classes.get(0);
		// Start of the copy equals the original start plus the 14 advance days, and the copy also
		// carries over the one session.
		assertEquals(DateUtils.addDays(cc.getStartDateTime(), 14), copy.getStartDateTime());
		assertEquals(1, copy.getSessions().size());
		assertEquals(null, copy.getNotes());
		close(list);
	}

	@Test
	public void c11_cancelClass() throws Exception {
		CayenneContext context = TestClient.context();
		CourseClass cc = scheduledClass(context, "C11");
		enrol(context, cc, "C11");
		context.commitChanges();

		ClassListController list = TestClient.openList(ActionsHub.OPEN_COURSE_CLASSES_ACTION);
		TestClient.highlight(list, (CourseClass c) -> c.getObjectId().equals(cc.getObjectId()));
		cog(list, "Cancel class");
		ClassCancellationController sheet = sheet(list, ClassCancellationController.class);
		// Chooses to refund the enrolment on cancelling.
		TestClient.click(sheet, ClassCancellationController.REFUND);
		TestClient.click(sheet, "CONTROL_PANEL_SAVE_PROPERTY");

		// `waitFor` keeps polling while the lambda returns null and then returns the non-null
		// result, here the class once it is flagged cancelled.
		CourseClass cancelled = TestClient.waitFor(() -> {
			CourseClass found = courseClass("C11");
			return found.getIsCancelled() ? found : null;
		});
		assertEquals(EnrolmentStatus.CANCELLED, cancelled.getEnrolments().get(0).getStatus());
		// Cancelling opens a message editor in a window of its own; it is closed so it does not
		// stay open for later tests.
		MessageEditController message = (MessageEditController) TestClient.waitFor(() -> windowOf(MessageEditController.class));
		close(message);
		close(list);
	}

	@Test
	public void c11_cancelWithCreditNoteKeepingFee() throws Exception {
		CayenneContext context = TestClient.context();
		CourseClass cc = scheduledClass(context, "C11R");
		Enrolment enrolment = enrol(context, cc, "C11R");
		Account income = account(context, AccountType.INCOME, "C11R-inc");
		Tax tax = context.newObject(Tax.class);
		tax.setTaxCode("C11R");
		// Tax rate 0.10 on the line below: 100 ex tax becomes 110 inc tax on the student's
		// invoice.
		tax.setRate(new BigDecimal("0.10"));
		tax.setPayableToAccount(account(context, AccountType.LIABILITY, "C11R-tax"));
		tax.setReceivableFromAccount(account(context, AccountType.ASSET, "C11R-taxr"));
		Invoice invoice = context.newObject(Invoice.class);
		invoice.setContact(enrolment.getStudent().getContact_2());
		invoice.setInvoiceDate(new Date());
		invoice.setDateDue(new Date());
		InvoiceLine line = context.newObject(InvoiceLine.class);
		line.setInvoice(invoice);
		line.setTitle("Fee C11R");
		line.setAccount(income);
		line.setQuantity(BigDecimal.ONE);
		line.setTax(tax);
		line.setPriceEachExTax(new Money(new BigDecimal("100")));
		enrolment.setInvoiceLine(line);
		context.commitChanges();
		// the contra payment of the credit note goes to the default bank account
		if (PreferenceController.getController().getDefaultAccountId(DefaultAccount.BANK.getPreferenceName()) == null) {
			Account bank = account(context, AccountType.ASSET, "C11R-bank");
			context.commitChanges();
			PreferenceController.getController().setDefaultAccountId(DefaultAccount.BANK.getPreferenceName(), bank.getId());
		}

		ClassListController list = TestClient.openList(ActionsHub.OPEN_COURSE_CLASSES_ACTION);
		TestClient.highlight(list, (CourseClass c) -> c.getObjectId().equals(cc.getObjectId()));
		cog(list, "Cancel class");
		ClassCancellationController sheet = sheet(list, ClassCancellationController.class);
		// Keeps a cancellation fee: 20 ex tax, with the 10% tax code that makes it 22 inc tax,
		// posted to the income account made above.
		TestClient.click(sheet, ClassCancellationController.RETAIN);
		TestClient.type(sheet, ClassCancellationController.CANCELLATION_FEE, "20");
		TestClient.choose(sheet, ClassCancellationController.CANCELLATION_FEE_TAX, "C11R");
		TestClient.choose(sheet, ClassCancellationController.CANCELLATION_FEE_ACCOUNT, "Account C11R-inc C11R-inc");
		TestClient.click(sheet, "CONTROL_PANEL_SAVE_PROPERTY");

		TestClient.waitFor(() -> courseClass("C11R").getIsCancelled());
		Enrolment refunded = courseClass("C11R").getEnrolments().get(0);
		assertEquals(EnrolmentStatus.REFUNDED, refunded.getStatus());
		Invoice creditNote = null;
		// The loop keeps the last invoice with a negative total, which is the credit note; the
		// original positive invoice is passed over.
		for (Invoice i : refunded.getStudent().getContact_2().getInvoices()) {
			creditNote = i.getTotalIncTax().isLessThan(Money.ZERO) ? i : creditNote;
		}
		// The credit note refunds the 110 paid minus the 22 fee kept: 22 - 110 = -88.
		assertEquals(new Money(new BigDecimal("-88")), creditNote.getTotalIncTax());
		close((MessageEditController) TestClient.waitFor(() -> windowOf(MessageEditController.class)));
		close(list);
	}

	/**
	 * Builds an account that is not stored yet; it is saved with the next commit of the context,
	 * and its description is "Account " plus the code, as the account choice above reads it.
	 */
	static Account account(CayenneContext context, AccountType type, String code) {
		Account account = context.newObject(Account.class);
		account.setType(type);
		account.setAccountCode(code);
		account.setDescription("Account " + code);
		return account;
	}

	@Test
	public void c12_messageStudentsOfClass() throws Exception {
		CayenneContext context = TestClient.context();
		CourseClass cc = scheduledClass(context, "C12");
		Contact student = enrol(context, cc, "C12").getStudent().getContact_2();
		student.setEmail("student@c12.test");
		context.commitChanges();

		CommonPreferenceController prefs = PreferenceController.getController();
		// Mail host and sender are set so messages can be created; the finally block clears both
		// again.
		prefs.setValueForKey(CommonPreferenceController.EMAIL_SMTP_HOST, "smtp.c12.test");
		prefs.setValueForKey(CommonPreferenceController.EMAIL_FROM, "college@c12.test");
		ClassListController list = TestClient.openList(ActionsHub.OPEN_COURSE_CLASSES_ACTION);
		try {
			TestClient.highlight(list, (CourseClass c) -> c.getObjectId().equals(cc.getObjectId()));
			cog(list, "Send message to students");
			MessageEditController message = (MessageEditController) TestClient.waitFor(() -> windowOf(MessageEditController.class));
			// Waits until the message editor has loaded its recipients as a list with exactly the
			// one enrolled student.
			TestClient.waitFor(() -> message.getValueForKey(MessageEditController.CONTACT_LIST) instanceof List
					&& ((List<?>) message.getValueForKey(MessageEditController.CONTACT_LIST)).size() == 1);
			TestClient.type(message, "emailSubject", "Subject C12");
			TestClient.type(message, "emailBody", "Body C12");
			Future<String> done = TestClient.answerNextDialog("OK");
			TestClient.save(message);
			assertTrue(done.get().contains("Messages created successfully"));

			// Finds the saved recipient through the subject typed above, then checks that it is
			// the student's address.
			MessagePerson sent = (MessagePerson) TestClient.context().performQuery(new SelectQuery(MessagePerson.class,
					ExpressionFactory.matchExp("message.emailSubject", "Subject C12"))).get(0);
			assertEquals("student@c12.test", sent.getContact().getEmail());
		} finally {
			prefs.setValueForKey(CommonPreferenceController.EMAIL_SMTP_HOST, null);
			prefs.setValueForKey(CommonPreferenceController.EMAIL_FROM, null);
			close(list);
		}
	}

	@Test
	public void c13_massEditStatus() throws Exception {
		CayenneContext context = TestClient.context();
		CourseClass cc = scheduledClass(context, "C13");
		context.commitChanges();

		ClassListController list = TestClient.openList(ActionsHub.OPEN_COURSE_CLASSES_ACTION);
		TestClient.highlight(list, (CourseClass c) -> c.getObjectId().equals(cc.getObjectId()));
		Future<String> confirmed = TestClient.answerNextDialog("OK");
		// The cog item's text includes how many classes are highlighted, here one; `cog` matches
		// items by the start of their text.
		cog(list, "Set 1 class to '" + CourseClass.STATUS_ENROLMENT_DISABLED + "'");
		// Blocks until the confirmation dialog has been answered, before the status is read.
		confirmed.get();

		assertEquals(CourseClass.STATUS_ENROLMENT_DISABLED, courseClass("C13").getStatus());
		close(list);
	}

	@Test
	public void c14_createSessionsByRepetition() throws Exception {
		CayenneContext context = TestClient.context();
		// No session is built, so the timetable starts empty and holds only the sessions made
		// below.
		CourseClass cc = scheduledClass(context, "C14", false);
		context.commitChanges();

		ClassListController list = TestClient.openList(ActionsHub.OPEN_COURSE_CLASSES_ACTION);
		ClassEditController editor = TestClient.openRecord(list, (CourseClass c) -> c.getObjectId().equals(cc.getObjectId()));
		TimetableViewController timetable = CoursesTest.child(editor, TimetableViewController.class);
		// Asks for three new sessions; with no repeat settings changed they follow the class's
		// start time.
		TestClient.type(timetable, TimetableViewController.NEW_SESSIONS_COUNT, "3");
		TestClient.click(timetable, TimetableViewController.CREATE_SESSIONS_ACTION_KEY);
		TestClient.save(editor);

		CourseClass saved = courseClass("C14");
		List<Session> sessions = new ArrayList<Session>(saved.getSessions());
		sessions.sort((a, b) -> a.getStartDatetime().compareTo(b.getStartDatetime()));
		assertEquals(3, sessions.size());
		// The first session starts at the class start, 9:00 next week, and the third starts two
		// weeks after the first, so the sessions are one week apart.
		assertEquals(DateUtils.addHours(NEXT_WEEK, 9), sessions.get(0).getStartDatetime());
		assertEquals(DateUtils.addWeeks(sessions.get(0).getStartDatetime(), 2), sessions.get(2).getStartDatetime());
		// The class's end is moved to the end of its last session.
		assertEquals(sessions.get(2).getEndDatetime(), saved.getEndDateTime());
		close(list);
	}

	@Test
	public void c14_weeklyRunFromSaturdaySkippingWeekends() throws Exception {
		CayenneContext context = TestClient.context();
		CourseClass cc = scheduledClass(context, "C14S", false);
		java.util.Calendar day = DateUtils.toCalendar(NEXT_WEEK);
		// Days forward to the next Saturday, or zero if that day is a Saturday: (7 - weekday + 7)
		// % 7. For example, a Monday (2) gives (7 - 2 + 7) % 7 = 5.
		day.add(java.util.Calendar.DATE, (java.util.Calendar.SATURDAY - day.get(java.util.Calendar.DAY_OF_WEEK) + 7) % 7);
		Date saturday = DateUtils.addHours(day.getTime(), 9);
		cc.setStartDateTime(saturday);
		cc.setEndDateTime(DateUtils.addHours(saturday, 2));
		context.commitChanges();

		ClassListController list = TestClient.openList(ActionsHub.OPEN_COURSE_CLASSES_ACTION);
		ClassEditController editor = TestClient.openRecord(list, (CourseClass c) -> c.getObjectId().equals(cc.getObjectId()));
		TimetableViewController timetable = CoursesTest.child(editor, TimetableViewController.class);
		// Repeats every 7 days with weekends skipped; the comment below says how a whole-week step
		// behaves.
		TestClient.choose(timetable, TimetableViewController.NEW_SESSIONS_REPEAT_TYPE, "day");
		TestClient.type(timetable, TimetableViewController.NEW_SESSIONS_REPEAT_INTERVAL, "7");
		TestClient.click(timetable, TimetableViewController.NEW_SESSIONS_SKIP_WEEKENDS);
		// the payable minutes are weighed against the duration
		TestClient.type(timetable, TimetableViewController.NEW_SESSIONS_DURATION, "1:00");
		TestClient.type(timetable, TimetableViewController.NEW_SESSIONS_PAYABLE_TIME, "2:00");
		// Payable time 2:00 is longer than the 1:00 session, so this check fails; the next line
		// sets it back to 1:00, within the duration.
		assertTrue(timetable.getValidationResult().getFailures().stream()
				.anyMatch(f -> "The payable time cannot be greater than session duration".equals(f.getError())));
		TestClient.type(timetable, TimetableViewController.NEW_SESSIONS_PAYABLE_TIME, "1:00");
		// a step of whole weeks stays on Saturdays, which are counted
		TestClient.type(timetable, TimetableViewController.NEW_SESSIONS_COUNT, "3");
		TestClient.click(timetable, TimetableViewController.CREATE_SESSIONS_ACTION_KEY);
		TestClient.save(editor);

		List<Session> sessions = new ArrayList<Session>(courseClass("C14S").getSessions());
		sessions.sort((a, b) -> a.getStartDatetime().compareTo(b.getStartDatetime()));
		assertEquals(3, sessions.size());
		// The third session falls exactly two weeks after the first Saturday, with no day moved
		// for the weekend.
		assertEquals(DateUtils.addWeeks(saturday, 2), sessions.get(2).getStartDatetime());
		close(list);
	}

	@Test
	public void c14_roomClashOfNewSessions() throws Exception {
		CayenneContext context = TestClient.context();
		Site site = context.newObject(Site.class);
		site.setName("Site C14R");
		Room room = context.newObject(Room.class);
		room.setName("Room C14R");
		room.setSite(site);
		// A booked class whose only session, 9:00 to 11:00 next week, uses the room; the new class
		// gets the same room and has no sessions yet.
		CourseClass booked = scheduledClass(context, "C14A");
		booked.getSessions().get(0).setRoom(room);
		CourseClass cc = scheduledClass(context, "C14R", false);
		cc.setRoom(room);
		context.commitChanges();

		ClassListController list = TestClient.openList(ActionsHub.OPEN_COURSE_CLASSES_ACTION);
		ClassEditController editor = TestClient.openRecord(list, (CourseClass c) -> c.getObjectId().equals(cc.getObjectId()));
		TimetableViewController timetable = CoursesTest.child(editor, TimetableViewController.class);
		TestClient.type(timetable, TimetableViewController.NEW_SESSIONS_COUNT, "2");
		// Proposed sessions begin at the class start, the same time as the booked session, so the
		// validation text names the clash.
		String clash = (String) timetable.getValueForKey(TimetableViewController.PROPOSED_SESSIONS_VALIDATION);
		assertTrue(clash, clash.contains("Room C14R</strong> is already booked for C14A-1"));
		close(list);
	}

	@Test
	public void c15_dragSessionInCalendar() throws Exception {
		CayenneContext context = TestClient.context();
		CourseClass cc = scheduledClass(context, "C15");
		context.commitChanges();
		// The first session's start and end are read before the drag, to find it in the calendar
		// and to check how far it moves.
		Date start = cc.getSessions().get(0).getStartDatetime();
		Date end = cc.getSessions().get(0).getEndDatetime();

		ClassListController list = TestClient.openList(ActionsHub.OPEN_COURSE_CLASSES_ACTION);
		ClassEditController editor = TestClient.openRecord(list, (CourseClass c) -> c.getObjectId().equals(cc.getObjectId()));
		CalendarViewController calendar = CoursesTest.child(CoursesTest.child(editor, TimetableViewController.class),
				CalendarViewController.class);
		DefaultDateArea area = ((CalendarView) calendar.getEditView()).getDayDateArea();
		// On the event thread: selects the Timetable tab so the calendar is laid out, then picks
		// "Week" from the calendar's context menu. The callable returns null because only its side
		// effects are needed.
		TestClient.onEdt(() -> {
			JTabbedPane tabs = find(editor.getEditView(), JTabbedPane.class, t -> t.indexOfTab("Timetable") >= 0);
			tabs.setSelectedIndex(tabs.indexOfTab("Timetable"));
			for (java.awt.Component c : calendar.getContextualMenu().getComponents()) {
				if (c instanceof JMenu) {
					for (java.awt.Component item : ((JMenu) c).getMenuComponents()) {
						if ("Week".equals(((JMenuItem) item).getText())) {
							((JMenuItem) item).doClick(0);
						}
					}
				}
			}
			return null;
		});
		// Polls until the calendar has laid out the session's rectangle, then takes its centre as
		// the drag start.
		Point from = TestClient.waitFor(() -> TestClient.onEdt(() -> centre(area, start, end)));
		// to the next day, or to the day before where the next lies beyond the week shown
		int days = TestClient.onEdt(() -> centre(area, DateUtils.addDays(start, 1), DateUtils.addDays(end, 1))) != null ? 1 : -1;
		Point to = TestClient.onEdt(() -> centre(area, DateUtils.addDays(start, days), DateUtils.addDays(end, days)));
		// Move, click, press, drag, release: the same order of events a user's drag makes, sent to
		// the date area.
		mouse(area, MouseEvent.MOUSE_MOVED, from);
		mouse(area, MouseEvent.MOUSE_CLICKED, from);
		mouse(area, MouseEvent.MOUSE_PRESSED, from);
		mouse(area, MouseEvent.MOUSE_DRAGGED, to);
		mouse(area, MouseEvent.MOUSE_RELEASED, to);
		TestClient.save(editor);

		// The session's start moved by the chosen number of days, 1 or -1.
		assertEquals(DateUtils.addDays(start, days), courseClass("C15").getSessions().get(0).getStartDatetime());
		close(list);
	}

	/**
	 * @return the middle of the place of the time range in the calendar's date area, or null while not shown
	 */
	private static Point centre(DefaultDateArea area, Date start, Date end) {
		// Before layout the area has no width or grid; returning null lets the caller's `waitFor`
		// keep polling.
		if (area.getWidth() == 0 || area.getDateGrid() == null) {
			return null;
		}
		// Rectangles that cover the time range in the grid; the centre of the first one is used,
		// and null is returned if the range is not shown.
		List<java.awt.Rectangle> rects = area.getDateGrid().getRects(start.getTime(), end.getTime());
		return rects.isEmpty() ? null : new Point((int) rects.get(0).getCenterX(), (int) rects.get(0).getCenterY());
	}

	private static void mouse(java.awt.Component c, int id, Point p) throws Exception {
		TestClient.onEdt(() -> {
			// Only press and drag carry the left-button-down modifier; move, click and release are
			// sent with no modifiers.
			int mask = id == MouseEvent.MOUSE_PRESSED || id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.BUTTON1_DOWN_MASK : 0;
			// Dispatched straight to the component with a click count of 1 and not as a popup
			// trigger, all with the left button.
			c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mask, p.x, p.y, 1, false, MouseEvent.BUTTON1));
			return null;
		});
	}

	@Test
	public void c18_timetableFollowsDeletedClass() throws Exception {
		CayenneContext context = TestClient.context();
		CourseClass cc = scheduledClass(context, "C18");
		context.commitChanges();
		// The session's object id is kept so the session can still be matched after the class is
		// deleted.
		ObjectId session = cc.getSessions().get(0).getObjectId();

		ListController<?> timetable = TestClient.openList(ActionsHub.OPEN_SESSIONS_ACTION);
		// Waits until the sessions list shows the class's session before the class is deleted.
		TestClient.waitFor(() -> timetable.selectedRecords().stream().anyMatch(s -> ((Session) s).getObjectId().equals(session)));
		ClassListController list = TestClient.openList(ActionsHub.OPEN_COURSE_CLASSES_ACTION);
		TestClient.highlight(list, (CourseClass c) -> c.getObjectId().equals(cc.getObjectId()));
		// The delete confirmation is answered with its "Delete" button.
		Future<String> confirmed = TestClient.answerNextDialog("Delete");
		TestClient.click(list, ListController.ACTION_DELETE);
		confirmed.get();

		assertTrue(classes("C18").isEmpty());
		// The open sessions list drops the deleted class's session without being reopened.
		TestClient.waitFor(() -> timetable.selectedRecords().stream().noneMatch(s -> ((Session) s).getObjectId().equals(session)));
		close(list);
		close(timetable);
	}

	// ---- helpers

	static CourseClass courseClass(String courseCode) {
		// First class whose course has the code; the `get(0)` throws if there is none.
		return classes(courseCode).get(0);
	}

	@SuppressWarnings("unchecked")
	static List<CourseClass> classes(String courseCode) {
		// Fresh query through the shared context by the course's code; per-test codes keep results
		// to that test's classes.
		return TestClient.context().performQuery(new SelectQuery(CourseClass.class, ExpressionFactory.matchExp("course.code", courseCode)));
	}

	/**
	 * @return the controller of the type with a window of its own, shown
	 */
	static ViewController windowOf(Class<? extends ViewController> type) {
		// Controllers are found as window listeners of the windows; windows not showing give an
		// empty array and are skipped.
		for (java.awt.Window w : java.awt.Window.getWindows()) {
			for (Object l : w.isShowing() ? w.getWindowListeners() : new Object[0]) {
				if (type.isInstance(l)) {
					return (ViewController) l;
				}
			}
		}
		// Null when no showing window has such a controller, so `waitFor` callers keep polling.
		return null;
	}

	/**
	 * @return a class of a new course starting next week with one session of two hours
	 */
	static CourseClass scheduledClass(CayenneContext context, String courseCode) {
		// The short form always builds the one session.
		return scheduledClass(context, courseCode, true);
	}

	/**
	 * @param withSession false for a class that starts next week and has no sessions yet
	 */
	static CourseClass scheduledClass(CayenneContext context, String courseCode, boolean withSession) {
		CourseClass cc = newClass(context, courseCode);
		if (withSession) {
			Session session = context.newObject(Session.class);
			session.setCourseClass(cc);
			// The session runs 9:00 to 11:00 next week, and the class start and end below match
			// it.
			session.setStartDatetime(DateUtils.addHours(NEXT_WEEK, 9));
			session.setEndDatetime(DateUtils.addHours(NEXT_WEEK, 11));
		}
		cc.setStartDateTime(DateUtils.addHours(NEXT_WEEK, 9));
		cc.setEndDateTime(DateUtils.addHours(NEXT_WEEK, 11));
		// Every class built here gets this zero per-enrolment income fee, invoiced to the student;
		// `c8_budgetRules` removes it by its description "Student fee".
		ClassCost fee = context.newObject(ClassCost.class);
		fee.setCourseClass(cc);
		fee.setFlowType(ClassCostFlowType.INCOME);
		fee.setRepetitionType(ClassCostRepetitionType.PER_ENROLMENT);
		fee.setDescription("Student fee");
		fee.setInvoiceToStudent(Boolean.TRUE);
		fee.setPayableOnEnrolment(Boolean.TRUE);
		fee.setIsSunk(false);
		fee.setPerUnitAmountExTax(Money.ZERO);
		return cc;
	}

	/**
	 * @return the controller of the sheet of the type shown over the controller's window
	 */
	@SuppressWarnings("unchecked")
	static <T extends ViewController> T sheet(ViewController parent, Class<T> type) throws Exception {
		// Polls the parent frame's layered pane for a showing panel whose controller is of the
		// type, then returns that controller.
		ViewPanel panel = TestClient.waitFor(() -> find(parent.getFrame().getLayeredPane(), ViewPanel.class,
				p -> p.isShowing() && type.isInstance(p.getViewController())));
		return (T) panel.getViewController();
	}

	/**
	 * Highlights the row of the record whose description is the text in a list of the key and presses its remove button.
	 */
	static void removeRow(ViewController controller, String key, String description) throws Exception {
		TestClient.onEdt(() -> {
			List<ish.view.components.SubrecordList<?>> lists = new ArrayList<ish.view.components.SubrecordList<?>>();
			// The predicate adds each subrecord list with the key and then returns false, since
			// `add` returns true, so the search goes on and collects every match instead of
			// stopping at the first.
			find(controller.getEditView(), ish.view.components.SubrecordList.class, l -> key.equals(l.getPropertyKey()) && !lists.add(l));
			for (ish.view.components.SubrecordList<?> l : lists) {
				// The first table inside that subrecord list holds its rows.
				ish.view.components.Table table = find(l, ish.view.components.Table.class, t -> true);
				for (int row = 0; row < table.getRowCount(); row++) {
					if (description.equals(table.getRow(row).getValueForKey("description"))) {
						table.setRowSelectionInterval(row, row);
						// Once the row is selected, the "-" button in the same subrecord list
						// removes it.
						find(l, javax.swing.JButton.class, b -> "-".equals(b.getText())).doClick(0);
						return null;
					}
				}
			}
			// No matching row in any list fails the test with the description.
			throw new AssertionError("no row " + description);
		});
	}

	/**
	 * Runs the cog menu item of the list starting with the text.
	 */
	static void cog(ListController<?> list, String text) throws Exception {
		TestClient.onEdt(() -> {
			for (JMenuItem item : list.getCogMenuItems()) {
				// Null entries in the cog menu are skipped; the first item whose text starts with
				// the given text is clicked.
				if (item != null && item.getText().startsWith(text)) {
					item.doClick(0);
					return null;
				}
			}
			// No cog item matches, so the test fails with the text that was looked for.
			throw new AssertionError("no cog item " + text);
		});
	}
}
