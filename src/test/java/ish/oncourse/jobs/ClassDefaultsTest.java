/*
 * Checks that the minimum places, maximum places and delivery mode saved as class defaults in the
 * general preferences window are the values a new class record starts with. The test first records
 * the current values of the four preference keys, then types new values and saves, then opens a
 * new class in the class list and reads its fields. The finally block writes the recorded values
 * back, so other tests see the earlier preferences even if an assertion fails.
 */
package ish.oncourse.jobs;

import static org.junit.Assert.assertEquals;

import ish.common.types.DeliveryMode;
import ish.oncourse.PreferenceController;
import ish.oncourse.TestClient;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.preference.PreferenceViewController;

import org.junit.Before;
import org.junit.Test;

/**
 * The class defaults of the general preferences.
 */
public class ClassDefaultsTest {

	/**
	 * The indexes matter: entries 0 to 2 are the class defaults being tested and entry 3 is the
	 * college name, and the array `before` below holds the value of each key at the same index.
	 */
	private static final String[] KEYS = { "courseclass_default_minimumPlaces", "courseclass_default_maximumPlaces",
			"courseclass_default_deliveryMode", "college.name" };

	@Before
	public void login() throws Exception {
		TestClient.loginAsAdmin();
	}

	/**
	 * The places and the delivery mode saved as class defaults in the general preferences are those of a new class.
	 */
	@Test
	public void newClassTakesClassDefaults() throws Exception {
		PreferenceController shared = PreferenceController.getController();
		// Snapshot of every key taken before any change, so the finally block can restore it.
		Object[] before = new Object[KEYS.length];
		for (int i = 0; i < KEYS.length; i++) {
			before[i] = shared.getValueForKey(KEYS[i]);
		}
		try {
			PreferencesTest.run(ActionsHub.OPEN_GENERAL_PREFERENCES_ACTION);
			PreferenceViewController prefs = PreferenceViewController.sharedInstance();
			TestClient.type(prefs, KEYS[0], "2");
			TestClient.type(prefs, KEYS[1], "12");
			TestClient.choose(prefs, KEYS[2], DeliveryMode.ONLINE.getDisplayName());
			// the preferences are saved only with a college name
			TestClient.type(prefs, KEYS[3], "C23 College");
			TestClient.click(prefs, ViewController.CONTROL_PANEL_SAVE_PROPERTY);
			// Saving does not finish at once, so this polls until the shared controller returns
			// the chosen delivery mode; only then is the new class created with the saved defaults
			// in place.
			TestClient.waitFor(() -> DeliveryMode.ONLINE.equals(shared.getValueForKey(KEYS[2])));
			TestClient.onEdt(() -> prefs.dispose());
			// The course is committed before the class list opens.
			CoursesTest.newCourse(TestClient.context(), "C23");
			TestClient.context().commitChanges();

			ListController<?> list = TestClient.openList(ActionsHub.OPEN_COURSE_CLASSES_ACTION);
			EditController<?> editor = TestClient.newRecord(list);
			CourseClass cc = (CourseClass) editor.getRecord();
			// 2, 12 and ONLINE are the values typed and chosen above, so a match shows the new
			// class took them from the preferences.
			assertEquals(2, cc.getMinimumPlaces().intValue());
			assertEquals(12, cc.getMaximumPlaces().intValue());
			assertEquals(DeliveryMode.ONLINE, cc.getDeliveryMode());
			CoursesTest.close(list);
		} finally {
			// Puts back every key, the college name included, to its value from the snapshot.
			for (int i = 0; i < KEYS.length; i++) {
				shared.setValueForKey(KEYS[i], before[i]);
			}
		}
	}
}
