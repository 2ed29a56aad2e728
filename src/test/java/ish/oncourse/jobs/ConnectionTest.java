package ish.oncourse.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ish.oncourse.AngelApp;
import ish.oncourse.ContextManager;
import ish.oncourse.ControllerManager;
import ish.oncourse.PreferenceController;
import ish.oncourse.TestClient;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.preference.PreferenceViewController;
import ish.persistence.CommonPreferenceController;
import ish.standin.TestServer;
import ish.util.ISHGuiApplication;
import ish.util.SQLFrame;
import ish.view.frame.ErrorDialog;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.util.concurrent.Future;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.MenuElement;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.junit.Before;
import org.junit.Test;

/**
 * A lost connection or a server error is told; quit and logout ask about unsaved changes; the automatic
 * logout can be switched on.
 */
public class ConnectionTest {

	@Before
	public void login() throws Exception {
		TestClient.loginAsAdmin();
		if (LoginController.getCurrentUser().getObjectContext() != ContextManager.getSharedContext()) {
			// a server test logged in again under the client: the user logs in through the window
			TestClient.onEdt(() -> {
				TestClient.manager().getLoginController().logout(false);
				return null;
			});
			TestClient.loginAsAdmin();
		}
	}

	/**
	 * A server error is told (then logged for the error report) and the user stays logged in; the stand-in stopped under
	 * the logged-in client makes the next call tell the lost connection, and the quit it starts closes everything, as
	 * does a quit that finds the connection lost.
	 */
	@Test
	public void a1_serverErrorAndLostConnectionAreTold() throws Exception {
		SQLFrame console = TestClient.onEdt(() -> new SQLFrame());
		try {
			// The answer is registered before the click, because the dialog it answers opens
			// during the click.
			Future<String> told = TestClient.answerNextDialog("OK");
			TestClient.onEdt(() -> {
				// The first text area in the console takes the SQL.
				CoursesTest.find(console.getContentPane(), JTextArea.class, a -> true).setText("SELECT nothing FROM NoSuchTableA1");
				CoursesTest.find(console.getContentPane(), AbstractButton.class, b -> "Execute SQL".equals(b.getText())).doClick(0);
				return null;
			});
			assertTrue(told.get().contains("server responded with an error"));
			// This polls until the error report is showing, then disposes it so it stays out of
			// later tests.
			ErrorDialog report = TestClient.waitFor(() -> TestClient.onEdt(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof ErrorDialog && w.isShowing()) {
						return (ErrorDialog) w;
					}
				}
				return null;
			}));
			TestClient.onEdt(() -> {
				report.dispose();
				return null;
			});
			assertTrue(TestClient.manager().getLoginController().isUserLoggedIn());
		} finally {
			TestClient.onEdt(() -> {
				console.dispose();
				return null;
			});
			// The flag is cleared even after a plain server error, so the stop of the server below
			// is what sets it again.
			clearConnectionLost();
		}

		ListController<?> list = TestClient.openList(ActionsHub.OPEN_CONTACTS_ACTION);
		TestServer.stop();
		try {
			// The answer is registered before the search that finds the server gone and shows the
			// dialog.
			Future<String> told = TestClient.answerNextDialog("OK");
			try {
				TestClient.search(list, "A1");
				fail("the search answered without a server");
			} catch (RuntimeException e) {
				// the call that found the connection lost fails after the quit
			}
			assertTrue(told.get().contains("Connection to the server was lost"));
			assertTrue(AngelApp.application().isQuitSignalCaught());
			assertNull(LoginController.getCurrentUser());
			assertNull(list.getFrame());
			assertNull(TestClient.manager().getToolbarController());
			assertNull(TestClient.manager().getLoginController());
		} finally {
			// The server, the quit signal and the lost-connection flag are all put back, so the
			// login below and later tests start as after a new start of the program.
			TestServer.restart();
			resetQuitSignal();
			clearConnectionLost();
		}

		// a quit that finds the connection lost on its way closes everything too
		TestClient.loginAsAdmin();
		JFrame dashboard = TestClient.manager().getToolbarController().getFrame();
		TestServer.stop();
		try {
			// No dialog answer is registered, so this quit must close everything without asking.
			clickMenu(dashboard, "Quit");
			assertNull(LoginController.getCurrentUser());
			assertNull(TestClient.manager().getToolbarController());
		} finally {
			TestServer.restart();
			resetQuitSignal();
			clearConnectionLost();
		}
	}

	/**
	 * Quit with an editor holding unsaved changes asks as closing the editor does: keeping them stops the quit with
	 * everything open and errors reported again; discarding them lets a logout go on.
	 */
	@Test
	public void b1_quitAndLogoutAskAboutUnsavedChanges() throws Exception {
		CayenneContext context = TestClient.context();
		Contact contact = context.newObject(Contact.class);
		contact.setFirstName("Una");
		contact.setLastName("SavedB1");
		context.commitChanges();
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_CONTACTS_ACTION);
		TestClient.search(list, "SavedB1");
		EditController<?> editor = TestClient.openRecord(list, c -> "SavedB1".equals(((Contact) c).getLastName()));
		TestClient.type(editor, Contact.STREET_PROPERTY, "1 Kept Street");
		JFrame dashboard = TestClient.manager().getToolbarController().getFrame();
		try {
			Future<String> asked = TestClient.answerNextDialog("Keep editing");
			clickMenu(dashboard, "Quit");
			assertTrue(asked.get().contains("Do you want to discard your changes?"));
			// Keeping the edits stops the quit before any quit signal is raised.
			assertFalse(AngelApp.application().isQuitSignalCaught());
			assertTrue(LoginController.getCurrentUser() != null && editor.getFrame().isShowing() && list.getFrame().isShowing()
					&& dashboard.isShowing());
			// The typed street survives the stopped quit.
			assertEquals("1 Kept Street", TestClient.text(editor, Contact.STREET_PROPERTY));
		} finally {
			resetQuitSignal();
		}

		Future<String> asked = TestClient.answerNextDialog("Discard");
		clickMenu(dashboard, "Logout");
		assertTrue(asked.get().contains("Do you want to discard your changes?"));
		assertNull(LoginController.getCurrentUser());
		assertNull(editor.getFrame());
		assertTrue(TestClient.manager().getLoginController().getFrame().isShowing());
		TestClient.loginAsAdmin();
		// The discarded street never reached the database, so the contact committed above still
		// has no street.
		assertNull(((Contact) TestClient.context().performQuery(
				new SelectQuery(Contact.class, ExpressionFactory.matchExp(Contact.LAST_NAME_PROPERTY, "SavedB1"))).get(0)).getStreet());
	}

	/**
	 * On a database where it was never set, ticking "Log out after inactivity" shows the minutes, which must be more than
	 * none, and the two are saved.
	 */
	@Test
	public void c1_automaticLogoutCanBeSwitchedOn() throws Exception {
		PreferenceController shared = PreferenceController.getController();
		Object collegeName = shared.getValueForKey("college.name");
		// Null values make the database look as though the logout was never set.
		shared.setValueForKey(CommonPreferenceController.LOGOUT_ENABLED, null);
		shared.setValueForKey(CommonPreferenceController.LOGOUT_TIMEOUT, null);
		TestClient.onEdt(() -> {
			ActionsHub.OPEN_GENERAL_PREFERENCES_ACTION.actionPerformed(new ActionEvent(ConnectionTest.class,
					ActionEvent.ACTION_PERFORMED, null));
			return null;
		});
		PreferenceViewController prefs = PreferenceViewController.sharedInstance();
		try {
			TestClient.type(prefs, "college.name", "C1 College");
			TestClient.click(prefs, CommonPreferenceController.LOGOUT_ENABLED);
			assertTrue(TestClient.component(prefs, CommonPreferenceController.LOGOUT_TIMEOUT).isVisible());
			// The timeout is shown with no minutes yet, so the first validation failure is about
			// that empty field.
			assertEquals("Please enter a valid number", String.valueOf(prefs.getValidationResult().getFailures().get(0).getError()));
			TestClient.type(prefs, CommonPreferenceController.LOGOUT_TIMEOUT, "15");
			TestClient.click(prefs, ViewController.CONTROL_PANEL_SAVE_PROPERTY);

			// A separate controller on the test context reads what the save stored, not what the
			// shared controller holds.
			PreferenceController saved = new PreferenceController(TestClient.context());
			// This polls until the enabled flag reads true, since the save is not waited for by
			// the click.
			TestClient.waitFor(() -> Boolean.TRUE.equals(saved.getValueForKey(CommonPreferenceController.LOGOUT_ENABLED)));
			// The minutes come back as a Long, so 15 typed is read as 15L.
			assertEquals(15L, saved.getValueForKey(CommonPreferenceController.LOGOUT_TIMEOUT));
		} finally {
			TestClient.onEdt(() -> prefs.dispose());
			shared.setValueForKey(CommonPreferenceController.LOGOUT_ENABLED, null);
			shared.setValueForKey(CommonPreferenceController.LOGOUT_TIMEOUT, null);
			// The college name typed above is put back, along with the two logout keys.
			shared.setValueForKey("college.name", collegeName);
		}
	}

	/** Clicks the item of the File menu of the frame. */
	private static void clickMenu(JFrame frame, String item) throws Exception {
		TestClient.onEdt(() -> {
			for (MenuElement m : frame.getJMenuBar().getSubElements()) {
				// Every element of the menu bar is cast to JMenu.
				if ("File".equals(((JMenu) m).getText())) {
					for (Component c : ((JMenu) m).getMenuComponents()) {
						if (c instanceof JMenuItem && item.equals(((JMenuItem) c).getText())) {
							((JMenuItem) c).doClick(0);
							return null;
						}
					}
				}
			}
			// This is thrown on the event thread when no item has that text, which fails the test.
			throw new AssertionError("no File menu item " + item);
		});
	}

	/** Clears the quit signal a quit left, as a new start of the program would. */
	private static void resetQuitSignal() throws Exception {
		Field quit = ISHGuiApplication.class.getDeclaredField("QUIT_SIGNAL_CAUGHT");
		quit.setAccessible(true);
		// The field is static, so no instance is passed.
		quit.set(null, false);
	}

	/** Forgets the lost connection, as a new start of the program would. */
	private static void clearConnectionLost() throws Exception {
		Field lost = ControllerManager.class.getDeclaredField("connectionLost");
		lost.setAccessible(true);
		// This flag belongs to the manager instance, not to the class.
		lost.set(TestClient.manager(), false);
	}
}
