/*
 * Two checks on a freshly logged-in admin client. The first saves two contacts that share a last
 * name, finds them in the contact list and prints them with a named report, then reads the text of
 * the produced PDF. The second saves a room with a weekly busy rule, gives that room to a
 * scheduled class, proposes new sessions in the class's timetable, and reads the clash message the
 * timetable builds. Each test commits its records before opening any window, so the list and the
 * editor read saved data.
 */
package ish.oncourse.jobs;

import static org.junit.Assert.assertTrue;

import ish.common.types.SessionRepetitionType;
import ish.oncourse.TestClient;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Room;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.UnavailableRule;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.PrintController;
import ish.oncourse.controller.entity.ClassEditController;
import ish.oncourse.controller.entity.ClassListController;
import ish.oncourse.controller.timetable.TimetableViewController;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.time.DateUtils;
import org.junit.Before;
import org.junit.Test;

/**
 * What a new install of the server stand-in has and does: its plain reports, and the calendar stand-in's busy periods in
 * the timetable's clash check. (The trial balance with its dates and background, and the MYOB export, are in
 * {@link ExportTest}.)
 */
public class StandInReportsTest {

	/**
	 * Runs before each test, so every test starts logged in as admin.
	 */
	@Before
	public void login() throws Exception {
		TestClient.loginAsAdmin();
	}

	@Test
	public void printTwoContactsWithTheInstalledReport() throws Exception {
		CayenneContext context = TestClient.context();
		// Both contacts get the same unusual last name so that one search returns exactly these
		// two.
		for (String first : new String[] { "Ann", "Bob" }) {
			Contact contact = context.newObject(Contact.class);
			contact.setFirstName(first);
			contact.setLastName("W19Print");
		}
		context.commitChanges();

		ListController<?> list = TestClient.openList(ActionsHub.OPEN_CONTACTS_ACTION);
		TestClient.search(list, "W19Print");
		// Waits until the search has finished and both found contacts are selected, so that the
		// print can include both and not just one.
		TestClient.waitFor(() -> list.selectedRecordsCount() == 2);
		TestClient.click(list, ListController.ACTION_PRINT);
		PrintController print = TestClient.sheet(list, PrintController.class);
		TestClient.choose(print, PrintController.PRINT_FORM, "Contact (v.1)");
		TestClient.click(print, PrintController.ACTION_PRINT);
		// The list is closed before the PDF is read, so a failing assertion does not leave the
		// window open.
		CoursesTest.close(list);

		// The whole extracted text is used as the assertion message, so a failure shows what was
		// actually printed.
		String text = ExportTest.pdfText("Contact-");
		assertTrue(text, text.contains("firstName: Ann") && text.contains("firstName: Bob"));
	}

	@Test
	public void weeklyBusyPeriodCoveringNewSessionClashes() throws Exception {
		// Midnight seven days from now; adding 8 and 12 hours below gives a busy window from 08:00
		// to 12:00 on that day.
		Date nextWeek = DateUtils.truncate(DateUtils.addDays(new Date(), 7), Calendar.DATE);
		CayenneContext context = TestClient.context();
		Site site = context.newObject(Site.class);
		site.setName("Site W19");
		Room room = context.newObject(Room.class);
		room.setName("Room W19");
		room.setSite(site);
		// every week from 8 to 12, from the day of the class's first session (9 to 11)
		UnavailableRule busy = UnavailableRule.newRuleForEntity(context, room);
		busy.setStartDateTime(DateUtils.addHours(nextWeek, 8));
		busy.setEndDateTime(DateUtils.addHours(nextWeek, 12));
		// The recurrence is set by key, and weekly repetition makes the same window recur on that
		// weekday.
		busy.setValueForKey(UnavailableRule.RECURRENCE_FREQUENCY_PROPERTY, SessionRepetitionType.WEEK_CHOICE);
		CourseClass cc = ClassesTest.scheduledClass(context, "W19C", false);
		cc.setRoom(room);
		context.commitChanges();

		ClassListController list = TestClient.openList(ActionsHub.OPEN_COURSE_CLASSES_ACTION);
		ClassEditController editor = TestClient.openRecord(list, (CourseClass c) -> c.getObjectId().equals(cc.getObjectId()));
		TimetableViewController timetable = CoursesTest.child(editor, TimetableViewController.class);
		// Typing a count of new sessions makes the timetable propose them and fill the validation
		// property read on the next line, which is null when nothing clashes.
		TestClient.type(timetable, TimetableViewController.NEW_SESSIONS_COUNT, "2");
		String clash = (String) timetable.getValueForKey(TimetableViewController.PROPOSED_SESSIONS_VALIDATION);
		// Closed before asserting, so a failure does not leave the list open.
		CoursesTest.close(list);
		// The message is HTML with the room name in bold, so the expected text includes the
		// closing tag after the name.
		assertTrue(clash, clash != null && clash.contains("Room W19</strong> is busy"));
	}
}
