/*
 * Checks Swing windows and editors for parts the user cannot reach, see or finish. Each test logs
 * in as admin, commits its records through the client context, opens windows through TestClient,
 * and reads or changes components on the event dispatch thread. Remembered frame bounds are
 * removed first where a size is checked, so the windows open at the size their views ask for. The
 * assertShowsAllLines helper measures the height that a label's text needs once wrapped as HTML
 * and compares it with the label's real height. Each test closes the windows it opened before it
 * ends.
 */
package ish.oncourse.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ish.common.types.EnrolmentStatus;
import ish.common.types.QualificationType;
import ish.oncourse.TestClient;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Certificate;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.Payslip;
import ish.oncourse.cayenne.Qualification;
import ish.oncourse.cayenne.Room;
import ish.oncourse.cayenne.Session;
import ish.oncourse.cayenne.Site;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.SplashController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.entity.CertificateListController;
import ish.oncourse.controller.entity.CertificateListRevokingDialogController;
import ish.oncourse.controller.entity.ClassEditController;
import ish.oncourse.controller.qe.QEContactController;
import ish.oncourse.controller.qe.QEController;
import ish.oncourse.controller.qe.QEEnrolmentController;
import ish.oncourse.controller.qe.QEOtherChargeController;
import ish.oncourse.controller.timetable.TimetableViewController;
import ish.oncourse.view.frame.SplashScreen;
import ish.view.components.TabbedPanel;
import ish.view.components.LabelComponent;
import ish.view.components.clairvoyance.ClairvoyanceField;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

import org.apache.commons.lang.time.DateUtils;
import org.junit.Before;
import org.junit.Test;

/**
 * Windows and editors the user cannot reach, see or finish.
 */
public class WindowsTest {

	@Before
	public void login() throws Exception {
		TestClient.loginAsAdmin();
	}

	/**
	 * A window whose view is taller than the screen stays within it, its Save button on the screen; the payslip editor
	 * gets the size of its view; the About box and the login window show every line of their texts.
	 */
	@Test
	public void windowsShowAllTheyHold() throws Exception {
		// Removing stored bounds makes the site and payslip editors open at the size their views
		// compute, not at a size from an earlier run.
		Preferences frames = Preferences.userNodeForPackage(ViewController.class).node("frames");
		frames.remove("SiteEditController");
		frames.remove("PayslipEditController");
		// The maximum window bounds are the usable screen area, which excludes areas such as task
		// bars.
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();

		ListController<?> sites = TestClient.openList(ActionsHub.OPEN_SITES_ACTION);
		EditController<?> site = TestClient.newRecord(sites);
		// A no-op run on the event dispatch thread waits until the events already queued, such as
		// laying out the new frame, have run, so the positions read next are current.
		TestClient.onEdt(() -> null);
		Component save = TestClient.component(site, ViewController.CONTROL_PANEL_SAVE_PROPERTY);
		// getLocationOnScreen needs the component to be showing, and it is read on the event
		// dispatch thread together with the size.
		Rectangle saveOnScreen = TestClient.onEdt(() -> new Rectangle(save.getLocationOnScreen(), save.getSize()));
		// The whole frame, not just its corner, must lie inside the usable area.
		assertTrue(site.getFrame().getBounds() + " within " + screen, screen.contains(site.getFrame().getBounds()));
		assertTrue(saveOnScreen + " within " + screen, screen.contains(saveOnScreen));
		CoursesTest.close(sites);

		CayenneContext context = TestClient.context();
		Contact tutor = context.newObject(Contact.class);
		tutor.setFirstName("Tutor");
		tutor.setLastName("W1Tutor");
		tutor.setIsTutor(true);
		Payslip payslip = context.newObject(Payslip.class);
		payslip.setContact(tutor);
		context.commitChanges();
		ListController<?> payslips = TestClient.openList(ActionsHub.OPEN_PAYSLIPS_ACTION);
		EditController<?> editor = TestClient.openRecord(payslips, (Payslip p) -> p.getId().equals(payslip.getId()));
		// The first call flushes the pending layout, and the second compares sizes only after that
		// layout is done.
		TestClient.onEdt(() -> null);
		TestClient.onEdt(() -> {
			java.awt.Dimension view = editor.getEditView().getPreferredSize();
			java.awt.Dimension shown = editor.getEditView().getSize();
			// The editor's view must be at least its preferred size in both directions, or some of
			// its content is cut off.
			assertTrue(shown + " shows " + view, shown.width >= view.width && shown.height >= view.height);
			return null;
		});
		CoursesTest.close(payslips);

		// The About box is built on the event dispatch thread, like any other Swing component.
		SplashScreen about = TestClient.onEdt(() -> new SplashScreen(SplashController.sharedInstance()));
		TestClient.onEdt(() -> {
			// The credits are made visible before the label whose text contains "Hessian" is
			// searched for and measured.
			about.setCreditsVisible();
			assertShowsAllLines(CoursesTest.find(about.getContentPane(), JLabel.class, l -> String.valueOf(l.getText()).contains("Hessian")));
			// Disposed so the About window does not outlive the test.
			about.dispose();
			return null;
		});

		LoginController login = TestClient.manager().getLoginController();
		LabelComponent message = (LabelComponent) TestClient.component(login, LoginController.MESSAGE);
		TestClient.onEdt(() -> {
			// A long message forces the label to wrap over several lines.
			login.setValueForKey(LoginController.MESSAGE,
					"The server at http://127.0.0.1:8181 cannot be reached. Please check the address and that the server is running.");
			message.refresh();
			// Validating the frame lays it out again, so the label has its new height before it is
			// measured.
			login.getFrame().validate();
			assertShowsAllLines((JLabel) message.getComponent(0));
			// The message is cleared again so the login window is left as it was found.
			login.setValueForKey(LoginController.MESSAGE, "");
			message.refresh();
			return null;
		});
	}

	/** Fails unless the label is as high as its text, wrapped at the label's width. */
	private static void assertShowsAllLines(JLabel label) {
		// The label's text is rendered as an HTML view; setting its width to the label's width and
		// its height to 0 lets the view wrap at that width and then report the height it needs.
		View text = BasicHTML.createHTMLView(label, label.getText());
		text.setSize(label.getWidth(), 0);
		// Rounded up so that a fractional span such as 47.2 px needs 48 px; for example, three
		// wrapped lines of 16 px each need 48, so a 32 px label fails.
		int needed = (int) Math.ceil(text.getPreferredSpan(View.Y_AXIS));
		assertTrue(label.getHeight() + " px high for the " + needed + " px of " + label.getText(), label.getHeight() >= needed);
	}

	/** Marking all sessions of a student shows the student's new attendance percentage at once. */
	@Test
	public void attendancePercentRefreshed() throws Exception {
		CayenneContext context = TestClient.context();
		CourseClass cc = ClassesTest.scheduledClass(context, "W3", true);
		Session past = context.newObject(Session.class);
		past.setCourseClass(cc);
		// Yesterday at midnight; the session runs from 09:00 to 11:00 that day, so it is already
		// over and can be marked.
		Date yesterday = DateUtils.truncate(DateUtils.addDays(new Date(), -1), java.util.Calendar.DATE);
		past.setStartDatetime(DateUtils.addHours(yesterday, 9));
		past.setEndDatetime(DateUtils.addHours(yesterday, 11));
		// The class is made to start with this past session.
		cc.setStartDateTime(past.getStartDatetime());
		Contact student = context.newObject(Contact.class);
		student.setFirstName("Student");
		student.setLastName("W3Ann");
		student.setIsStudent(true);
		Enrolment enrolment = context.newObject(Enrolment.class);
		enrolment.setCourseClass(cc);
		enrolment.setStudent(student.getStudent());
		// The enrolment is given a success status, so the student appears on the attendance tab.
		enrolment.setStatus(EnrolmentStatus.SUCCESS);
		context.commitChanges();

		ListController<?> list = TestClient.openList(ActionsHub.OPEN_COURSE_CLASSES_ACTION);
		ClassEditController editor = TestClient.openRecord(list, (CourseClass c) -> c.getObjectId().equals(cc.getObjectId()));
		// Takes the first tabbed panel in the editor's view.
		TabbedPanel tabs = CoursesTest.find(editor.getEditView(), TabbedPanel.class, t -> true);
		TestClient.onEdt(() -> {
			tabs.setSelectedIndex(tabs.indexOfTab("Attendance"));
			return null;
		});
		// Waits until the attendance tab has built the row with the student's name, retrying the
		// search on the event dispatch thread.
		LabelComponent name = TestClient.waitFor(() -> TestClient.onEdt(() -> CoursesTest.find(editor.getEditView(), LabelComponent.class,
				l -> "student.contact.full_name".equals(l.getPropertyKey()))));
		LabelComponent percent = CoursesTest.find(editor.getEditView(), LabelComponent.class, l -> "attendance_percent".equals(l.getPropertyKey()));
		// No percentage is shown before any session has been marked.
		assertEquals(null, percent.getCurrentValue());
		TestClient.onEdt(() -> {
			// A single left click at (2, 2) on the student's name; the next call then picks
			// "Attended" from a menu.
			name.dispatchEvent(new java.awt.event.MouseEvent(name, java.awt.event.MouseEvent.MOUSE_CLICKED,
					System.currentTimeMillis(), 0, 2, 2, 1, false, java.awt.event.MouseEvent.BUTTON1));
			return null;
		});
		TestClient.clickMenuItem("Attended");
		// With one past session, marking it attended gives 100%, and the test waits for the label
		// to show it without reopening the editor.
		TestClient.waitFor(() -> "100%".equals(percent.getCurrentValue()));
		CoursesTest.close(list);
	}

	/** The reason typed for revoking enables Revoke without leaving the text. */
	@Test
	public void revokeEnabledAsReasonIsTyped() throws Exception {
		CayenneContext context = TestClient.context();
		Contact contact = context.newObject(Contact.class);
		contact.setFirstName("Student");
		contact.setLastName("W4Jo");
		contact.setIsStudent(true);
		Qualification q = context.newObject(Qualification.class);
		q.setNationalCode("QW4");
		q.setTitle("Certificate W4");
		q.setType(QualificationType.QUALIFICATION_TYPE);
		q.setIsOffered(true);
		Certificate certificate = context.newObject(Certificate.class);
		// The certificate links the student to the qualification created above.
		certificate.setStudent(contact.getStudent());
		certificate.setQualification(q);
		certificate.setIsQualification(true);
		context.commitChanges();

		CertificateListController list = TestClient.openList(ActionsHub.OPEN_CERTIFICATES_ACTION);
		TestClient.highlight(list, (Certificate c) -> "W4Jo".equals(c.getStudentLastName()));
		// The cog menu item's text includes the count of highlighted certificates, which is one
		// here.
		TestClient.cog(list, "Revoke 1 certificate");
		CertificateListRevokingDialogController sheet = TestClient.sheet(list, CertificateListRevokingDialogController.class);
		// The Save control holds the Revoke button as its first child.
		AbstractButton revoke = (AbstractButton) TestClient.component(sheet, ViewController.CONTROL_PANEL_SAVE_PROPERTY).getComponent(0);
		JTextArea reason = CoursesTest.find(TestClient.component(sheet, CertificateListRevokingDialogController.REVOKING_NOTE), JTextArea.class, a -> true);
		// Revoke stays disabled while the reason is empty.
		assertEquals(false, TestClient.onEdt(() -> revoke.isEnabled()));
		TestClient.onEdt(() -> {
			// replaceSelection inserts the text at the caret as typing would, and focus never
			// leaves the text area, so the check below shows that Revoke is enabled while typing
			// and not only when the field loses focus.
			reason.replaceSelection("Issued in error");
			return null;
		});
		assertEquals(true, TestClient.onEdt(() -> revoke.isEnabled()));
		CoursesTest.close(list);
	}

	/**
	 * Quick enrol: a line shows the course and class as formatted text with its remove button in the panel; a class
	 * picked from the course code lookup is the one enrolled in; an other charge's line shows its title once typed.
	 */
	@Test
	public void quickEnrolLines() throws Exception {
		// The first class is made by a helper with a fee of 100.00; the second copies its course,
		// tax, account and fee.
		CourseClass first = QuickEnrolTest.courseClass("W5", "100.00");
		CayenneContext context = TestClient.context();
		CourseClass second = context.newObject(CourseClass.class);
		// localObject brings the helper's objects into this context, since Cayenne relationships
		// must join objects of one context.
		second.setCourse((ish.oncourse.cayenne.Course) context.localObject(first.getCourse()));
		// With class code "2", the lookup text typed later, "W5C-2", is expected to be this
		// class's unique code.
		second.setCode("2");
		second.setTax((ish.oncourse.cayenne.Tax) context.localObject(first.getTax_2()));
		second.setIncomeAccount((ish.oncourse.cayenne.Account) context.localObject(first.getIncomeAccount()));
		second.setFeeExGst(first.getFeeExGst());
		second.setMaximumPlaces(10);
		second.setIsActive(Boolean.TRUE);
		// Starts one day after the first class, so the two classes differ.
		second.setStartDateTime(DateUtils.addDays(first.getStartDateTime(), 1));
		second.setEndDateTime(first.getEndDateTime());
		context.commitChanges();
		QuickEnrolTest.contact("Ann", "W5Student", "ann@w5.test");

		QEController qe = QuickEnrolTest.openQuickEnrol();
		QEContactController contact = qe.getContactControllers().get(0);
		TestClient.lookup(contact, "this_object", "W5Student");
		QEEnrolmentController enrolment = contact.getEnrolmentControllers().get(0);
		@SuppressWarnings("unchecked")
		ClairvoyanceField<CourseClass> code = (ClairvoyanceField<CourseClass>) CoursesTest.find(enrolment.getEditView(), ClairvoyanceField.class,
				f -> "code".equals(f.getDisplayFieldPropertyKey()));
		JTextField codeText = CoursesTest.find(code, JTextField.class, f -> true);
		// search is not public, so reflection makes it callable.
		Method search = ClairvoyanceField.class.getDeclaredMethod("search");
		search.setAccessible(true);
		TestClient.onEdt(() -> {
			// Setting the text, running the search and pressing Enter happen in one task on the
			// event dispatch thread, so no other event can run between these steps.
			codeText.setText("W5C-2");
			search.invoke(code);
			codeText.dispatchEvent(new KeyEvent(codeText, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER,
					KeyEvent.CHAR_UNDEFINED));
			return null;
		});
		// The enrolment must hold the class picked through the lookup, not the first class.
		assertEquals("W5C-2", TestClient.onEdt(() -> enrolment.getRecord().getCourseClass().getUniqueCode()));
		TestClient.onEdt(() -> {
			JLabel line = (JLabel) QuickEnrolTest.find(enrolment.getLineView(), QEEnrolmentController.NAME_CODE_PROPERTY).getComponent(0);
			assertTrue(line.getText(), line.getText().startsWith("<html>"));
			// Validating the parent lays out the line, so the bounds read next are current.
			enrolment.getLineView().getParent().validate();
			Component remove = QuickEnrolTest.find(enrolment.getLineView(), "add_button");
			// The remove button's bounds are converted into the line's coordinates; its right edge
			// must not pass the line's width, so x 380 with width 20 fits a 400 px line but x 390
			// would not.
			Rectangle inLine = SwingUtilities.convertRectangle(remove.getParent(), remove.getBounds(), enrolment.getLineView());
			assertTrue(inLine + " in " + enrolment.getLineView().getBounds(), inLine.x + inLine.width <= enrolment.getLineView().getWidth());
			return null;
		});

		QuickEnrolTest.addItem(qe, "Other charge");
		QEOtherChargeController charge = contact.getOtherChargeControllers().get(0);
		TestClient.type(charge, "title", "W5 textbook");
		// The charge's line must show the title just typed.
		assertEquals("W5 textbook", TestClient.onEdt(() -> ((JLabel) QuickEnrolTest.find(charge.getLineView(), "title").getComponent(0))
				.getText()));
		QuickEnrolTest.close(qe);
	}

	/** Picking a site for new sessions lists its rooms and shows the room chosen. */
	@Test
	public void newSessionsRoomsOfSite() throws Exception {
		CayenneContext context = TestClient.context();
		CourseClass cc = ClassesTest.scheduledClass(context, "W6", false);
		Site site = context.newObject(Site.class);
		site.setName("W6 Site");
		// The rooms are created in reverse alphabetical order, so the expected selection of Alpha
		// is not simply the room created first.
		for (String name : new String[] { "W6 Beta", "W6 Alpha" }) {
			Room room = context.newObject(Room.class);
			room.setName(name);
			room.setSite(site);
		}
		context.commitChanges();

		ListController<?> list = TestClient.openList(ActionsHub.OPEN_COURSE_CLASSES_ACTION);
		ClassEditController editor = TestClient.openRecord(list, (CourseClass c) -> c.getObjectId().equals(cc.getObjectId()));
		TimetableViewController timetable = CoursesTest.child(editor, TimetableViewController.class);
		// Picking the site through the lookup on the room's site key should fill the room list
		// below.
		TestClient.lookup(timetable, "newSessions_room.site", "W6 Site");
		@SuppressWarnings("unchecked")
		JComboBox<String> rooms = CoursesTest.find(TestClient.component(timetable, "newSessions_room"), JComboBox.class, c -> true);
		// Waits until both rooms are listed and Alpha is selected.
		TestClient.waitFor(() -> TestClient.onEdt(() -> rooms.getItemCount() == 2 && "W6 Alpha".equals(rooms.getSelectedItem())));
		// The controller's value must be the room the combo box shows.
		assertEquals("W6 Alpha", ((Room) timetable.getValueForKey("newSessions_room")).getName());
		CoursesTest.close(list);
	}
}
