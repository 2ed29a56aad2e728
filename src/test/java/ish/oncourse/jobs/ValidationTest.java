/*
 * Two editor checks. The first commits a class with one future session, opens it and presses Save,
 * then captures the text of the dialog that refuses the save and checks it names the failure. The
 * second clears any remembered frame bounds, opens a report and checks that the editor's frame is
 * at least as large as its view's minimum size in both directions.
 */
package ish.oncourse.jobs;

import static org.junit.Assert.assertTrue;

import ish.oncourse.TestClient;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Report;
import ish.oncourse.cayenne.Session;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.entity.ClassEditController;
import ish.oncourse.controller.entity.ClassListController;

import java.awt.Dimension;
import java.util.Date;
import java.util.concurrent.Future;
import java.util.prefs.Preferences;

import org.junit.Before;
import org.junit.Test;

/**
 * What a refused Save tells; how large an editor opens.
 */
public class ValidationTest {

	@Before
	public void login() throws Exception {
		TestClient.loginAsAdmin();
	}

	@Test
	public void refusedSaveShowsTheFailureNotAWarning() throws Exception {
		CayenneContext context = TestClient.context();
		CourseClass cc = CoursesTest.newClass(context, "V1");
		Session session = context.newObject(Session.class);
		session.setCourseClass(cc);
		// The session starts 86,400,000 ms (24 hours) from now and ends 90,000,000 ms (25 hours)
		// from now, so it lasts one hour and lies in the future.
		session.setStartDatetime(new Date(System.currentTimeMillis() + 86400000L));
		session.setEndDatetime(new Date(System.currentTimeMillis() + 90000000L));
		context.commitChanges();

		ClassListController list = TestClient.openList(ActionsHub.OPEN_COURSE_CLASSES_ACTION);
		ClassEditController editor = TestClient.openRecord(list, (CourseClass c) -> c.getObjectId().equals(cc.getObjectId()));
		// The dialog handler is registered before the click because the dialog appears while Save
		// is being handled; the Future later holds the dialog's text after it is answered with OK.
		Future<String> refused = TestClient.answerNextDialog("OK");
		TestClient.click(editor, "CONTROL_PANEL_SAVE_PROPERTY");
		// Blocks until the refusing dialog has been shown and answered.
		String shown = refused.get();
		assertTrue(shown, shown.contains("Class doesn't have any enrolment fee"));
		CoursesTest.close(editor);
		CoursesTest.close(list);
	}

	@Test
	public void reportEditorNotSmallerThanItsView() throws Exception {
		// opened for the first time: no bounds remembered
		Preferences.userNodeForPackage(ViewController.class).node("frames").remove("ReportEditController");
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_REPORTS_ACTION);
		// Opens the first report whose key code starts with "ish".
		EditController<?> editor = TestClient.openRecord(list, (Report r) -> r.getKeyCode().startsWith("ish"));
		Dimension min = editor.getEditView().getMinimumSize();
		// The frame size is read on the event dispatch thread, where Swing sizes are set.
		Dimension frame = TestClient.onEdt(() -> editor.getFrame().getSize());
		// Both width and height must reach the minimum; the message shows both sizes when they do
		// not.
		assertTrue(frame + " for " + min, frame.width >= min.width && frame.height >= min.height);
		CoursesTest.close(editor);
		CoursesTest.close(list);
	}
}
