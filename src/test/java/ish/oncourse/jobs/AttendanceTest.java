/*
 * Tests attendance, outcomes and certificates end to end. Each test first builds its records in a
 * fresh context and commits them. Course codes and student last names are unique to each test, so
 * later lookups by code or name find one record. The screens are then driven through TestClient;
 * after saving, the result is read back through another new context and checked. Most tests
 * dispose the list window they opened at the end.
 */
package ish.oncourse.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ish.common.types.AttendanceType;
import ish.common.types.ClassCostFlowType;
import ish.common.types.ClassCostRepetitionType;
import ish.common.types.EnrolmentStatus;
import ish.common.types.OutcomeStatus;
import ish.common.types.QualificationType;
import ish.math.Money;
import ish.oncourse.TestClient;
import ish.oncourse.cayenne.Attendance;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Certificate;
import ish.oncourse.cayenne.ClassCost;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.CourseClassTutor;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.Module;
import ish.oncourse.cayenne.Outcome;
import ish.oncourse.cayenne.Qualification;
import ish.oncourse.cayenne.Report;
import ish.oncourse.cayenne.Session;
import ish.oncourse.cayenne.TutorAttendance;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.PrintController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.attendance.AttendanceNoteController;
import ish.oncourse.controller.attendance.AttendanceTutorNoteController;
import ish.oncourse.controller.entity.CertificateCreationController;
import ish.oncourse.controller.entity.CertificateEditController;
import ish.oncourse.controller.entity.CertificateListController;
import ish.oncourse.controller.entity.CertificateListRevokingDialogController;
import ish.oncourse.controller.entity.ClassCertificateCreationController;
import ish.oncourse.controller.entity.EnrolmentCertificateCreationController;
import ish.oncourse.controller.entity.OutcomeEditController;
import ish.standin.TestServer;
import ish.view.components.CustomComponentInterface;
import ish.view.components.LabelComponent;
import ish.view.components.ManyToManyModal;
import ish.view.components.TabbedPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Future;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JTable;

import org.apache.cayenne.Cayenne;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.commons.lang.time.DateUtils;
import org.junit.Before;
import org.junit.Test;

/**
 * H1-H9: attendance of students and tutors, outcomes, certificates.
 */
public class AttendanceTest {

	/**
	 * Midnight at the start of yesterday. For example, on day 10 it is day 9 at 00:00, so the
	 * sessions built below fall on day 9 and day 11.
	 */
	private static final Date DAY = DateUtils.truncate(DateUtils.addDays(new Date(), -1), java.util.Calendar.DATE);

	@Before
	public void login() throws Exception {
		// Besides logging in, this closes windows earlier tests left open and drops their unsaved
		// changes, so each test starts from the dashboard.
		TestClient.loginAsAdmin();
	}

	/**
	 * A current class of the course code with two sessions, yesterday and tomorrow, a tutor of the last name (if any) in a
	 * role at both, and the students enrolled (their attendances are made when the class shows them).
	 */
	private static CourseClass attendanceClass(String code, String tutor, String... students) {
		// All records go into this one new context and are committed together below, before any
		// window can list them.
		CayenneContext context = TestClient.context();
		Course course = context.newObject(Course.class);
		course.setCode(code);
		course.setName("Course " + code);
		CourseClass cc = context.newObject(CourseClass.class);
		cc.setCourse(course);
		cc.setCode("1");
		ClassCost fee = context.newObject(ClassCost.class);
		fee.setCourseClass(cc);
		fee.setFlowType(ClassCostFlowType.INCOME);
		fee.setRepetitionType(ClassCostRepetitionType.PER_ENROLMENT);
		fee.setDescription("Student fee");
		fee.setInvoiceToStudent(true);
		fee.setPayableOnEnrolment(true);
		fee.setIsSunk(false);
		fee.setPerUnitAmountExTax(Money.ZERO);
		// Pass 0 gives DAY plus 0 days, yesterday from 9:00 to 11:00; pass 1 gives DAY plus 2
		// days, tomorrow at the same hours.
		for (int day = 0; day < 2; day++) {
			Session session = context.newObject(Session.class);
			session.setCourseClass(cc);
			session.setStartDatetime(DateUtils.addHours(DateUtils.addDays(DAY, 2 * day), 9));
			session.setEndDatetime(DateUtils.addHours(DateUtils.addDays(DAY, 2 * day), 11));
		}
		// Index 0 and index 1 are taken as the first and the last of the two sessions just made.
		cc.setStartDateTime(cc.getSessions().get(0).getStartDatetime());
		cc.setEndDateTime(cc.getSessions().get(1).getEndDatetime());
		if (tutor != null) {
			Contact contact = context.newObject(Contact.class);
			contact.setFirstName("Tutor");
			contact.setLastName(tutor);
			contact.setIsTutor(true);
			// One tutor role is added to both sessions, so each session has one tutor entry at
			// index 0, as tutorAttendance expects.
			CourseClassTutor role = context.newObject(CourseClassTutor.class);
			role.setCourseClass(cc);
			role.setTutor(contact.getTutor());
			for (Session session : cc.getSessions()) {
				session.addToTutorRoles(role);
			}
		}
		for (String name : students) {
			Contact student = context.newObject(Contact.class);
			student.setFirstName("Student");
			student.setLastName(name);
			student.setIsStudent(true);
			Enrolment e = context.newObject(Enrolment.class);
			e.setCourseClass(cc);
			e.setStudent(student.getStudent());
			e.setStatus(EnrolmentStatus.SUCCESS);
		}
		// The class is returned from this now-committed context; tests compare records from other
		// contexts with it by object id only.
		context.commitChanges();
		return cc;
	}

	private static CourseClass fetchClass(String code) {
		// A new context reads what is committed now, not cached objects. The course code must
		// match one class, which is why every test picks its own code.
		return (CourseClass) Cayenne.objectForQuery(TestClient.context(),
				new SelectQuery(CourseClass.class, ExpressionFactory.matchExp("course.code", code)));
	}

	/** Opens the class from the class list, on its tab of the title. */
	private static EditController<?> openClass(CourseClass cc, final String tab) throws Exception {
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_COURSE_CLASSES_ACTION);
		// The list's records live in another context than cc, so the match is by object id, not by
		// identity.
		EditController<?> editor = TestClient.openRecord(list, (CourseClass c) -> c.getObjectId().equals(cc.getObjectId()));
		selectTab(editor, tab);
		return editor;
	}

	private static void selectTab(EditController<?> editor, final String tab) throws Exception {
		// The first tabbed panel met in a depth-first walk of the editor's view is taken.
		final TabbedPanel tabs = (TabbedPanel) find(editor.getEditView(), c -> c instanceof TabbedPanel, new ArrayList<Component>()).get(0);
		TestClient.onEdt(() -> {
			tabs.setSelectedIndex(tabs.indexOfTab(tab));
			return null;
		});
	}

	/**
	 * Pre-order walk that adds every matching component to the given list and returns it, so a
	 * call can start from a fresh list and chain get or stream.
	 */
	private static List<Component> find(Component c, Predicate<Component> which, List<Component> into) {
		if (which.test(c)) {
			into.add(c);
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				find(child, which, into);
			}
		}
		return into;
	}

	/** Waits for the label of the key in the view whose controller edits a record matching the condition. */
	@SuppressWarnings("unchecked")
	private static <R> LabelComponent label(EditController<?> editor, final String key, final Predicate<R> which) throws Exception {
		// Several labels share one key, one per row or cell. The record of the edit controller
		// listening to each label tells them apart, and the search repeats until the cells have
		// been built.
		return TestClient.waitFor(() -> TestClient.onEdt(() -> {
			for (Component c : find(editor.getEditView(), l -> l instanceof LabelComponent
					&& key.equals(((CustomComponentInterface) l).getPropertyKey()), new ArrayList<Component>())) {
				Object listener = ((LabelComponent) c).getCustomComponentListener();
				// The unchecked cast meets the lambda's parameter type. If a key also covers
				// records of another type, a narrowly typed predicate throws ClassCastException,
				// so the tutor tests take Object and check instanceof.
				if (listener instanceof EditController && which.test((R) ((EditController<?>) listener).getRecord())) {
					return (LabelComponent) c;
				}
			}
			return null;
		}));
	}

	/** Clicks the label as the mouse does. */
	private static void clickLabel(final LabelComponent label) throws Exception {
		clickLabel(label, MouseEvent.BUTTON1);
	}

	private static void clickLabel(final LabelComponent label, final int button) throws Exception {
		TestClient.onEdt(() -> {
			// One click at (2,2) sent straight to the label. The popup-trigger flag is set only
			// for button 3, so a right-click reaches listeners that look for a popup trigger.
			label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 2, 2, 1,
					button == MouseEvent.BUTTON3, button));
			return null;
		});
	}

	private static AttendanceType type(CourseClass cc, String student, int session) {
		return attendance(cc, student, session).getAttendanceType();
	}

	@Test
	public void h1_markStudentAttendance() throws Exception {
		CourseClass cc = attendanceClass("H1", null, "H1 Ann", "H1 Bob");
		EditController<?> editor = openClass(cc, "Attendance");
		Session first = cc.getSessions().get(0);
		// A left click on Ann's first-session icon marks it attended; her second session,
		// untouched, stays UNMARKED.
		clickLabel(label(editor, "attendance_icon", (Attendance a) -> a.getSession().getObjectId().equals(first.getObjectId())
				&& "H1 Ann".equals(a.getStudent().getContact_2().getLastName())));
		// Clicking a student's name opens a menu whose choice applies to all that student's
		// sessions. The item text, trailing space included, must match exactly.
		clickLabel(label(editor, "student.contact.full_name", (Enrolment e) -> "H1 Bob".equals(e.getStudent().getContact_2().getLastName())));
		TestClient.clickMenuItem("Absent without reason ");
		// TestClient.save validates first and fails the test with the failures rather than
		// pressing Save.
		TestClient.save(editor);

		CourseClass saved = fetchClass("H1");
		assertEquals(AttendanceType.ATTENDED, type(saved, "H1 Ann", 0));
		assertEquals(AttendanceType.UNMARKED, type(saved, "H1 Ann", 1));
		assertEquals(AttendanceType.DID_NOT_ATTEND_WITHOUT_REASON, type(saved, "H1 Bob", 0));
		assertEquals(AttendanceType.DID_NOT_ATTEND_WITHOUT_REASON, type(saved, "H1 Bob", 1));
		((ListController<?>) editor.getParentController()).dispose();
	}

	private static Attendance attendance(CourseClass cc, String student, int session) {
		for (Attendance a : cc.getSessions().get(session).getAttendance()) {
			// Matches by the student's last name and returns null when the session has no such
			// student, which makes type fail with a NullPointerException.
			if (student.equals(a.getStudent().getContact_2().getLastName())) {
				return a;
			}
		}
		return null;
	}

	/** A partial attendance with a note for all sessions of a student at once. */
	@Test
	public void h2_noteForAllSessionsOfStudent() throws Exception {
		CourseClass cc = attendanceClass("H2", null, "H2 Cy");
		EditController<?> editor = openClass(cc, "Attendance");
		// Any enrolment matches, since the class has just one student.
		clickLabel(label(editor, "student.contact.full_name", (Enrolment e) -> true));
		TestClient.clickMenuItem("Partial attendance ");
		AttendanceNoteController note = TestClient.sheet(editor, AttendanceNoteController.class);
		TestClient.type(note, "durationMinutes", "60");
		TestClient.type(note, "note", "Left early");
		// The sheet's Save returns to the editor; the editor still has to be saved for anything to
		// reach the server.
		TestClient.click(note, "CONTROL_PANEL_SAVE_PROPERTY");
		TestClient.save(editor);

		CourseClass saved = fetchClass("H2");
		// Both sessions are checked, because the name menu applies the note to every session of
		// the student.
		for (int session = 0; session < 2; session++) {
			Attendance a = attendance(saved, "H2 Cy", session);
			assertEquals(AttendanceType.PARTIAL, a.getAttendanceType());
			assertEquals("Left early", a.getNote());
			assertEquals(60, a.getDurationMinutes().intValue());
		}
		((ListController<?>) editor.getParentController()).dispose();
	}

	/** Absent with reason is refused without a note. */
	@Test
	public void h2_absentWithReasonNeedsNote() throws Exception {
		CourseClass cc = attendanceClass("H2R", null, "H2R Di");
		EditController<?> editor = openClass(cc, "Attendance");
		Session first = cc.getSessions().get(0);
		// A right click on the icon opens the note sheet for that one attendance, rather than
		// changing its mark.
		clickLabel(label(editor, "attendance_icon", (Attendance a) -> a.getSession().getObjectId().equals(first.getObjectId())),
				MouseEvent.BUTTON3);
		AttendanceNoteController note = TestClient.sheet(editor, AttendanceNoteController.class);
		clickLabel((LabelComponent) TestClient.component(note, "attendanceType"));
		TestClient.clickMenuItem("Absent with reason");
		// Validation is run directly, without pressing Save, so the failure can be read while the
		// note is still empty.
		TestClient.onEdt(() -> {
			note.processValidation();
			return null;
		});
		assertTrue(note.getValidationResult().getFailures().toString().contains("You must enter an explanation"));
		TestClient.type(note, "note", "Sick");
		TestClient.click(note, "CONTROL_PANEL_SAVE_PROPERTY");
		TestClient.save(editor);

		Attendance saved = attendance(fetchClass("H2R"), "H2R Di", 0);
		assertEquals(AttendanceType.DID_NOT_ATTEND_WITH_REASON, saved.getAttendanceType());
		assertEquals("Sick", saved.getNote());
		((ListController<?>) editor.getParentController()).dispose();
	}

	private static TutorAttendance tutorAttendance(CourseClass cc, int session) {
		// Session index, then the first tutor entry; the classes here have at most one tutor.
		return cc.getSessions().get(session).getSessionTutors().get(0);
	}

	@Test
	public void h3_markAndApproveTutorAttendance() throws Exception {
		CourseClass cc = attendanceClass("H3", "H3 Tutor", "H3 Eve");
		EditController<?> editor = openClass(cc, "Attendance");
		Session first = cc.getSessions().get(0);
		Session second = cc.getSessions().get(1);
		// Takes Object because the attendance icons hold both student and tutor attendances.
		clickLabel(label(editor, "attendance_icon", (Object a) -> a instanceof TutorAttendance
				&& ((TutorAttendance) a).getSession().getObjectId().equals(first.getObjectId())));
		clickLabel(label(editor, "attendance_icon", (Object a) -> a instanceof TutorAttendance
				&& ((TutorAttendance) a).getSession().getObjectId().equals(second.getObjectId())), MouseEvent.BUTTON3);
		AttendanceTutorNoteController note = TestClient.sheet(editor, AttendanceTutorNoteController.class);
		clickLabel((LabelComponent) TestClient.component(note, "attendanceType"));
		TestClient.clickMenuItem("Partial attendance");
		TestClient.type(note, "durationMinutes", "90");
		TestClient.type(note, "note", "Left at 10:30");
		// Ticks the approved box; the saved record is expected to name the logged-in administrator
		// as approver.
		TestClient.click(note, "approved");
		TestClient.click(note, "CONTROL_PANEL_SAVE_PROPERTY");
		TestClient.save(editor);

		CourseClass saved = fetchClass("H3");
		assertEquals(AttendanceType.ATTENDED, tutorAttendance(saved, 0).getAttendanceType());
		TutorAttendance partial = tutorAttendance(saved, 1);
		assertEquals(AttendanceType.PARTIAL, partial.getAttendanceType());
		assertEquals(90, partial.getDurationMinutes().intValue());
		assertEquals("Left at 10:30", partial.getNote());
		assertTrue(partial.getApproved());
		assertEquals(TestServer.server().getAdminLogin(), partial.getApprovedByUser().getLogin());
		((ListController<?>) editor.getParentController()).dispose();
	}

	/** A changed payable time has to be approved again. */
	@Test
	public void h3_changedDurationClearsApproval() throws Exception {
		CourseClass cc = attendanceClass("H3A", "H3A Tutor");
		CayenneContext context = TestClient.context();
		// localObject brings the tutor entry into this context so it can be changed there.
		TutorAttendance approved = (TutorAttendance) context.localObject(tutorAttendance(cc, 0));
		approved.setAttendanceType(AttendanceType.PARTIAL);
		approved.setDurationMinutes(60);
		approved.setApproved(true);
		context.commitChanges();

		EditController<?> editor = openClass(cc, "Attendance");
		clickLabel(label(editor, "attendance_icon", (Object a) -> a instanceof TutorAttendance
				&& ((TutorAttendance) a).getObjectId().equals(approved.getObjectId())), MouseEvent.BUTTON3);
		AttendanceTutorNoteController note = TestClient.sheet(editor, AttendanceTutorNoteController.class);
		// Changing 60 minutes to 45 is expected to clear both the approval and the approver on
		// save.
		TestClient.type(note, "durationMinutes", "45");
		TestClient.click(note, "CONTROL_PANEL_SAVE_PROPERTY");
		TestClient.save(editor);

		TutorAttendance saved = tutorAttendance(fetchClass("H3A"), 0);
		assertEquals(45, saved.getDurationMinutes().intValue());
		assertFalse(saved.getApproved());
		assertNull(saved.getApprovedByUser());
		((ListController<?>) editor.getParentController()).dispose();
	}

	/** A tutor not at every session: the tab shows the tutor's empty cell there, and the students' marks. */
	@Test
	public void h3_tutorNotAtEverySession() throws Exception {
		CourseClass cc = attendanceClass("H3S", "H3S Tutor", "H3S Gus");
		CayenneContext context = TestClient.context();
		// Removing the tutor's entry at the second session leaves an empty tutor cell there.
		context.deleteObjects(context.localObject(tutorAttendance(cc, 1)));
		context.commitChanges();

		EditController<?> editor = openClass(cc, "Attendance");
		// An empty cell is a label whose edit controller has a null record.
		label(editor, "attendance_icon", (Object a) -> a == null);
		// The student marks must still show next to the gap.
		label(editor, "attendance_icon", (Object a) -> a instanceof Attendance);
		CoursesTest.close(editor.getParentController());
	}

	private static Module module(CayenneContext context, String code, int hours) {
		Module m = context.newObject(Module.class);
		m.setNationalCode(code);
		m.setTitle("Unit " + code);
		m.setIsModule(false);
		m.setIsOffered(true);
		// The nominal hours become the outcome's reportable hours, as the outcome test checks.
		m.setNominalHours(new BigDecimal(hours));
		return m;
	}

	/** Choosing another module resets the status and takes its nominal hours; the status is then set. */
	@Test
	public void h4_editOutcome() throws Exception {
		CourseClass cc = attendanceClass("H4", null, "H4 Flo");
		CayenneContext context = TestClient.context();
		Outcome outcome = context.newObject(Outcome.class);
		outcome.setEnrolment((Enrolment) context.localObject(cc.getEnrolments().get(0)));
		// The outcome starts on a 20-hour unit with a fail. A second 30-hour unit, created below
		// but not linked, is the one the sheet switches to.
		outcome.setModule(module(context, "H4M", 20));
		outcome.setStatus(OutcomeStatus.STATUS_ASSESSABLE_FAIL);
		module(context, "H4N", 30);
		context.commitChanges();

		ListController<?> list = TestClient.openList(ActionsHub.OPEN_ENROLMENTS_ACTION);
		EditController<?> editor = TestClient.openRecord(list, (Enrolment e) -> e.getObjectId().equals(outcome.getEnrolment().getObjectId()));
		selectTab(editor, "Outcomes");
		// Two clicks run the row's load action, which opens the outcome sheet.
		TestClient.clickRow(editor, "outcomes", 2, (Outcome o) -> true);
		OutcomeEditController sheet = TestClient.sheet(editor, OutcomeEditController.class);
		TestClient.lookup(sheet, "module", "Unit H4N");
		// The status is reset as soon as another module is picked, before any status is chosen.
		assertEquals(OutcomeStatus.STATUS_NOT_SET, sheet.getRecord().getStatus());
		TestClient.choose(sheet, OutcomeEditController.STATUS_CHOICE_PROXY_PROP, "competency achieved/pass (20)");
		TestClient.click(sheet, "CONTROL_PANEL_SAVE_PROPERTY");
		TestClient.save(editor);

		Outcome saved = (Outcome) Cayenne.objectForQuery(TestClient.context(),
				new SelectQuery(Outcome.class, ExpressionFactory.matchExp("enrolment", outcome.getEnrolment())));
		assertEquals("H4N", saved.getModule().getNationalCode());
		assertEquals(OutcomeStatus.STATUS_ASSESSABLE_PASS, saved.getStatus());
		// 30 comes from the nominal hours of H4N, not the 20 of H4M.
		assertEquals(30, saved.getReportableHours().intValue());
		list.dispose();
	}

	/** A full qualification certificate of a new student of the last name, saved. */
	private static Certificate certificate(String lastName) {
		CayenneContext context = TestClient.context();
		Contact student = context.newObject(Contact.class);
		student.setFirstName("Student");
		student.setLastName(lastName);
		student.setIsStudent(true);
		Qualification q = context.newObject(Qualification.class);
		// Codes follow the last name: "H7 Jo" gives national code "QH7 Jo" and title "Certificate
		// H7 Jo".
		q.setNationalCode("Q" + lastName);
		q.setTitle("Certificate " + lastName);
		q.setType(QualificationType.QUALIFICATION_TYPE);
		q.setIsOffered(true);
		Certificate c = context.newObject(Certificate.class);
		c.setStudent(student.getStudent());
		c.setQualification(q);
		c.setIsQualification(true);
		context.commitChanges();
		return c;
	}

	private static Certificate fetchCertificate(String lastName) {
		// Found by the student's last name, which each test keeps unique, so one certificate
		// matches.
		return (Certificate) Cayenne.objectForQuery(TestClient.context(), new SelectQuery(Certificate.class,
				ExpressionFactory.matchExp(Certificate.STUDENT_LAST_NAME_PROPERTY, lastName)));
	}

	@Test
	public void h5_searchCertificatesByStudent() throws Exception {
		certificate("H5 Hal");
		certificate("H5x Ian");
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_CERTIFICATES_ACTION);
		// "H5 H" has to match "H5 Hal" and not "H5x Ian", whose name differs after "H5".
		TestClient.search(list, "H5 H");
		TestClient.waitFor(() -> list.selectedRecordsCount() == 1
				&& "Certificate H5 Hal".equals(((Certificate) list.selectedRecords().get(0)).getQualification().getTitle()));
		list.dispose();
	}

	/** A statement of attainment for a student, listing one of the VET outcomes of the student. */
	@Test
	public void h6_createCertificateWithOutcome() throws Exception {
		CourseClass cc = attendanceClass("H6", null, "H6Ivy");
		CayenneContext context = TestClient.context();
		Outcome outcome = context.newObject(Outcome.class);
		outcome.setEnrolment((Enrolment) context.localObject(cc.getEnrolments().get(0)));
		outcome.setModule(module(context, "H6M", 10));
		outcome.setStatus(OutcomeStatus.STATUS_ASSESSABLE_PASS);
		context.commitChanges();
		// A certificate for another student, made only so that its qualification, "Certificate H6
		// Other", exists to be looked up.
		certificate("H6 Other");

		ListController<?> list = TestClient.openList(ActionsHub.OPEN_CERTIFICATES_ACTION);
		EditController<?> editor = TestClient.newRecord(list);
		TestClient.lookup(editor, CertificateEditController.CONTACT_PROP, "H6Ivy");
		TestClient.lookup(editor, "qualification", "Certificate H6 Other");
		// The "+" button of the outcomes list opens a many-to-many chooser inside the editor's
		// window.
		press(TestClient.component(editor, "outcomes"), "+");
		final ManyToManyModal<?> modal = TestClient.waitFor(() -> TestClient.onEdt(() -> (ManyToManyModal<?>) find(editor.getFrame(),
				c -> c instanceof ManyToManyModal && c.isShowing(), new ArrayList<Component>()).stream().findFirst().orElse(null)));
		TestClient.onEdt(() -> {
			((JTable) find(modal, c -> c instanceof JTable, new ArrayList<Component>()).get(0)).setRowSelectionInterval(0, 0);
			return null;
		});
		press(modal, "OK");
		TestClient.save(editor);

		Certificate saved = fetchCertificate("H6Ivy");
		assertEquals("Certificate H6 Other", saved.getQualification().getTitle());
		assertEquals("H6M", saved.getOutcomes().get(0).getModule().getNationalCode());
		list.dispose();
	}

	/** Presses the button of the text inside the component. */
	private static void press(Component c, final String text) throws Exception {
		// The first button whose text matches exactly; if there is none, get(0) throws and the
		// test fails.
		final AbstractButton button = (AbstractButton) find(c, b -> b instanceof AbstractButton && text.equals(((AbstractButton) b).getText()),
				new ArrayList<Component>()).get(0);
		TestClient.onEdt(() -> {
			button.doClick(0);
			return null;
		});
	}

	/** Revoking needs a reason; it is noted on the student, and a revoked certificate cannot be revoked again. */
	@Test
	public void h7_revokeCertificate() throws Exception {
		certificate("H7 Jo");
		CertificateListController list = TestClient.openList(ActionsHub.OPEN_CERTIFICATES_ACTION);
		TestClient.highlight(list, (Certificate c) -> "H7 Jo".equals(c.getStudentLastName()));
		// The item's text carries the count of highlighted records, here one.
		TestClient.cog(list, "Revoke 1 certificate");
		CertificateListRevokingDialogController sheet = TestClient.sheet(list, CertificateListRevokingDialogController.class);
		// Saving without a reason must fail validation and keep the sheet open.
		TestClient.click(sheet, ViewController.CONTROL_PANEL_SAVE_PROPERTY);
		assertTrue(sheet.getValidationResult().hasFailures());
		TestClient.type(sheet, CertificateListRevokingDialogController.REVOKING_NOTE, "Issued in error");
		TestClient.click(sheet, ViewController.CONTROL_PANEL_SAVE_PROPERTY);

		// Revoking may finish after the click, so a fresh fetch is polled until revokedOn is set.
		Certificate revoked = TestClient.waitFor(() -> {
			Certificate c = fetchCertificate("H7 Jo");
			return c.getRevokedOn() != null ? c : null;
		});
		// The reason is added to the student's notes; the notes are the failure message, to show
		// what was written.
		assertTrue(revoked.getStudent().getContact_2().getNotes(), revoked.getStudent().getContact_2().getNotes().endsWith(": Issued in error"));
		TestClient.highlight(list, (Certificate c) -> "H7 Jo".equals(c.getStudentLastName()));
		// cog reports false because the item is disabled for a certificate already revoked.
		assertFalse(TestClient.cog(list, "Revoke 1 certificate"));
		list.dispose();
	}

	private static Report report(CayenneContext context, String entity, String name) {
		Report r = context.newObject(Report.class);
		// Spaces become dots: "H8 Attendance" gives key code "w37.H8.Attendance". Version 1 is why
		// the print form is listed as "(v.1)".
		r.setKeyCode("w37." + name.replace(' ', '.'));
		r.setEntity(entity);
		r.setName(name);
		r.setIsVisible(true);
		r.setVersionNumber(1);
		return r;
	}

	/** Waits for the PDF the print saved in the temporary folder under the report's name, and deletes it. */
	private static void printed(final String reportName) throws Exception {
		File pdf = TestClient.waitFor(() -> {
			// Matches files named after the report plus "-", ending in .pdf and not empty, so a
			// file still being written is not taken.
			for (File f : new File(System.getProperty("java.io.tmpdir")).listFiles()) {
				if (f.getName().startsWith(reportName + "-") && f.getName().endsWith(".pdf") && f.length() > 0) {
					return f;
				}
			}
			return null;
		});
		// Deleting it keeps a later wait for the same report name from finding this file.
		pdf.delete();
	}

	/** A VET class whose course leads to a qualification, its student with a passed outcome. */
	private static CourseClass vetClass(String code, String student) {
		CourseClass cc = attendanceClass(code, null, student);
		CayenneContext context = TestClient.context();
		Course course = (Course) context.localObject(cc.getCourse());
		// A VET course sufficient for its qualification, with one passed outcome, is what lets the
		// class certificate sheet create a qualification certificate.
		course.setIsVET(true);
		course.setIsSufficientForQualification(true);
		Qualification q = context.newObject(Qualification.class);
		q.setNationalCode("Q" + code);
		q.setTitle("Certificate " + code);
		q.setType(QualificationType.QUALIFICATION_TYPE);
		q.setIsOffered(true);
		course.setQualification(q);
		Outcome outcome = context.newObject(Outcome.class);
		outcome.setEnrolment((Enrolment) context.localObject(cc.getEnrolments().get(0)));
		outcome.setModule(module(context, code + "M", 10));
		outcome.setStatus(OutcomeStatus.STATUS_ASSESSABLE_PASS);
		context.commitChanges();
		return cc;
	}

	/**
	 * VET certificates for a class (again: none, its outcomes are certified), and a certificate of attendance printed
	 * for a non VET enrolment.
	 */
	@Test
	public void h8_createCertificatesForClassAndEnrolment() throws Exception {
		CourseClass vet = vetClass("H8", "H8Kim");
		CourseClass nonVet = attendanceClass("H8N", null, "H8Lee");
		CayenneContext context = TestClient.context();
		// The report's entity is Enrolment, so the enrolment certificate sheet below can choose
		// it.
		report(context, "Enrolment", "H8 Attendance");
		context.commitChanges();

		ListController<?> classes = TestClient.openList(ActionsHub.OPEN_COURSE_CLASSES_ACTION);
		// Done twice: the first pass creates one certificate, and the second creates none because
		// the only outcome is already certified.
		for (String told : new String[] { "1 certificate created.", "0 certificates created.<br>1 enrolment has no outcomes left" }) {
			TestClient.highlight(classes, (CourseClass c) -> c.getObjectId().equals(vet.getObjectId()));
			TestClient.cog(classes, "Create certificates");
			ClassCertificateCreationController sheet = TestClient.sheet(classes, ClassCertificateCreationController.class);
			// Started before the click so it is already polling when the window shows; a modal
			// window shown during the click could keep the click from returning.
			Future<String> done = TestClient.answerNextDialog("OK");
			TestClient.click(sheet, ViewController.CONTROL_PANEL_SAVE_PROPERTY);
			// get blocks until the window is answered; after 20 s the answerer's AssertionError
			// comes out here wrapped in an ExecutionException.
			assertTrue(done.get(), done.get().contains(told));
		}
		Certificate certificate = fetchCertificate("H8Kim");
		assertEquals("Certificate H8", certificate.getQualification().getTitle());
		assertTrue(certificate.getIsQualification());
		assertEquals("H8M", certificate.getOutcomes().get(0).getModule().getNationalCode());
		classes.dispose();

		ListController<?> enrolments = TestClient.openList(ActionsHub.OPEN_ENROLMENTS_ACTION);
		TestClient.highlight(enrolments, (Enrolment e) -> e.getObjectId().equals(nonVet.getEnrolments().get(0).getObjectId()));
		TestClient.cog(enrolments, "Create certificate");
		EnrolmentCertificateCreationController sheet = TestClient.sheet(enrolments, EnrolmentCertificateCreationController.class);
		TestClient.choose(sheet, CertificateCreationController.PRINT_REPORT, "H8 Attendance");
		TestClient.click(sheet, ViewController.CONTROL_PANEL_SAVE_PROPERTY);
		// Printing saves a PDF in the temporary folder; TestClient's background thread dismisses
		// the message shown when no viewer opens it.
		printed("H8 Attendance");
		enrolments.dispose();
	}

	/** Printing stamps the printed date; a revoked certificate is refused. */
	@Test
	public void h9_printCertificates() throws Exception {
		Certificate good = certificate("H9Mo");
		Certificate revoked = certificate("H9Ned");
		CayenneContext context = TestClient.context();
		((Certificate) context.localObject(revoked)).setRevokedOn(new Date());
		report(context, "Certificate", "H9 Certificate");
		context.commitChanges();

		ListController<?> list = TestClient.openList(ActionsHub.OPEN_CERTIFICATES_ACTION);
		// The revoked certificate goes first and is refused with a message; only the good one then
		// prints.
		for (Certificate c : new Certificate[] { revoked, good }) {
			TestClient.highlight(list, (Certificate r) -> r.getObjectId().equals(c.getObjectId()));
			TestClient.click(list, ListController.ACTION_PRINT);
			PrintController print = TestClient.sheet(list, PrintController.class);
			TestClient.choose(print, PrintController.PRINT_FORM, "H9 Certificate (v.1)");
			// Only the revoked pass expects a message window.
			Future<String> told = c == revoked ? TestClient.answerNextDialog("OK") : null;
			TestClient.click(print, PrintController.ACTION_PRINT);
			if (c == revoked) {
				assertTrue(told.get(), told.get().contains("cannot be printed, it is revoked"));
			}
		}
		// One PDF is expected, from the good certificate.
		printed("H9 Certificate");
		assertTrue(fetchCertificate("H9Mo").getPrintedOn() != null);
		// The refused print leaves the printed date unset.
		assertEquals(null, fetchCertificate("H9Ned").getPrintedOn());
		list.dispose();
	}
}
