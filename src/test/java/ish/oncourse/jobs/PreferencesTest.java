/*
 * Drives the preference window, the user and role editors, password sheets, the contact relation
 * type and custom field lists, and the SQL console of the running client. Each test logs in as
 * administrator. Windows passed through open are kept in opened and disposed after the test; the
 * preference window is reached by running its menu action with run. Tests that change shared
 * state, the general preferences and the current user's password, put it back in a finally block.
 * keyLine, user, findAll and run are static helpers with package access.
 */
package ish.oncourse.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ish.oncourse.PreferenceController;
import ish.oncourse.TestClient;
import ish.common.types.KeyCode;
import ish.oncourse.cayenne.ACLRole;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ContactRelationType;
import ish.oncourse.cayenne.CustomFieldType;
import ish.oncourse.cayenne.SystemUser;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.entity.UserEditController;
import ish.oncourse.controller.entity.UserPasswordChangeController;
import ish.oncourse.controller.preference.ACLRoleKeyLineController;
import ish.oncourse.controller.preference.ChangePasswordEditController;
import ish.oncourse.controller.preference.PreferenceViewController;
import ish.oncourse.view.preference.ACLRoleKeyLineView;
import ish.standin.TestServer;
import ish.util.SQLFrame;
import ish.util.SecurityUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * N1-N8: preferences, users, roles, passwords, contact relation types, custom fields; O1: the SQL console.
 */
public class PreferencesTest {

	/**
	 * Filled by open and read by close; JUnit 4 builds a new instance for each test, so it only
	 * ever holds that test's windows.
	 */
	private final List<ViewController> opened = new ArrayList<ViewController>();

	@Before
	public void login() throws Exception {
		TestClient.loginAsAdmin();
	}

	@After
	public void close() throws Exception {
		// Disposes each registered window on the event thread, and as an @After method it also
		// runs when the test failed.
		for (ViewController c : opened) {
			TestClient.onEdt(() -> c.dispose());
		}
	}

	private <T extends ViewController> T open(T controller) {
		opened.add(controller);
		return controller;
	}

	@Test
	public void n1_generalPreferences() throws Exception {
		// The old values of the three keys are read first so the finally block can restore them.
		String[] keys = { "college.name", "avetmiss.identifier", "avetmiss.address.state" };
		Object[] before = new Object[keys.length];
		for (int i = 0; i < keys.length; i++) {
			before[i] = PreferenceController.getController().getValueForKey(keys[i]);
		}
		try {
			run(ActionsHub.OPEN_GENERAL_PREFERENCES_ACTION);
			PreferenceViewController prefs = open(PreferenceViewController.sharedInstance());
			TestClient.type(prefs, keys[0], "W38 College");
			TestClient.type(prefs, keys[1], "W38RTO");
			// The state is chosen by its label and is expected to be stored as the code the later
			// assertion reads.
			TestClient.choose(prefs, keys[2], "NSW");
			TestClient.click(prefs, ViewController.CONTROL_PANEL_SAVE_PROPERTY);

			// A new controller over the test context reads what was stored, not the window's
			// edits; waitFor takes the check on the saved name before the other two keys are
			// compared.
			PreferenceController saved = new PreferenceController(TestClient.context());
			TestClient.waitFor(() -> "W38 College".equals(saved.getValueForKey(keys[0])));
			assertEquals("W38RTO", saved.getValueForKey(keys[1]));
			assertEquals("01", saved.getValueForKey(keys[2]));

			// the SMS sender is only checked with the SMS licence, which is off
			TestClient.type(prefs, "sms.from", "not checked");
			assertFalse(prefs.getValidationResult().hasFailures());
			// Cancel discards the typed sender, so the stored value is expected to stay null.
			TestClient.click(prefs, ViewController.CONTROL_PANEL_CANCEL_PROPERTY);
			assertEquals(null, new PreferenceController(TestClient.context()).getValueForKey("sms.from"));
		} finally {
			// the college name shows in other windows the other tests read
			for (int i = 0; i < keys.length; i++) {
				PreferenceController.getController().setValueForKey(keys[i], before[i]);
			}
		}
	}

	@Test
	public void n2_ldapTestsNeedLicence() throws Exception {
		run(ActionsHub.OPEN_GENERAL_PREFERENCES_ACTION);
		PreferenceViewController prefs = open(PreferenceViewController.sharedInstance());
		// Clicking the LDAP option should raise a refusal; the option stays off and the LDAP test
		// actions and host field stay disabled.
		Future<String> refusal = TestClient.answerNextDialog("OK");
		TestClient.click(prefs, "services.ldap.authentication");
		assertTrue(refusal.get().contains("This feature is not enabled"));
		assertFalse((Boolean) prefs.getValueForKey("services.ldap.authentication"));
		for (String key : new String[] { PreferenceViewController.TEST_LDAP_CONNECTION_ACTION,
				PreferenceViewController.TEST_LDAP_USER_ACCESS_ACTION, "ldap.host" }) {
			assertFalse(key, TestClient.component(prefs, key).isEnabled());
		}
	}

	@Test
	public void n3_newUserIsForcedToAdmin() throws Exception {
		ListController<?> list = open(TestClient.openList(ActionsHub.OPEN_USERS_ACTION));
		EditController<?> editor = TestClient.newRecord(list);
		TestClient.type(editor, "login", "w38n3");
		TestClient.type(editor, "firstName", "N3");
		TestClient.type(editor, "lastName", "User");
		TestClient.type(editor, "cleartextpassword", "secret5");
		// without the access control licence every user is an administrator
		Future<String> refusal = TestClient.answerNextDialog("OK");
		TestClient.click(editor, "isAdmin");
		assertTrue(refusal.get().contains("The access rights feature is not available"));
		TestClient.save(editor);

		SystemUser user = user("w38n3");
		// The saved user is expected to be both administrator and active, with a stored password
		// that SecurityUtil checks against the typed one.
		assertTrue(user.getIsAdmin() && user.getIsActive());
		assertTrue(SecurityUtil.checkPassword("secret5", user.getPassword()));
	}

	@Test
	public void n4_setAnotherUsersPassword() throws Exception {
		CayenneContext context = TestClient.context();
		// The other user is committed with a first password before the users list opens.
		SystemUser other = context.newObject(SystemUser.class);
		other.setLogin("w38n4");
		other.setFirstName("N4");
		other.setLastName("User");
		other.setIsAdmin(true);
		other.setIsActive(true);
		other.setClearPassword("first1");
		context.commitChanges();

		ListController<?> list = open(TestClient.openList(ActionsHub.OPEN_USERS_ACTION));
		EditController<?> editor = TestClient.openRecord(list, (SystemUser u) -> "w38n4".equals(u.getLogin()));
		TestClient.click(editor, UserEditController.CHANGE_PASSWORD_BUTTON_ACTION);
		UserPasswordChangeController change = TestClient.sheet(editor, UserPasswordChangeController.class);
		TestClient.type(change, UserPasswordChangeController.PASSWORD1, "second2");
		TestClient.type(change, UserPasswordChangeController.PASSWORD2, "second3");
		// Different entries give a mismatch failure and a disabled save control; matching entries
		// make saving possible.
		assertEquals("The passwords do not match", change.getValidationResult().getFailures().get(0).getError());
		assertFalse(TestClient.component(change, ViewController.CONTROL_PANEL_SAVE_PROPERTY).isEnabled());
		TestClient.type(change, UserPasswordChangeController.PASSWORD2, "second2");
		TestClient.click(change, ViewController.CONTROL_PANEL_SAVE_PROPERTY);
		// The sheet is saved first and the user editor after, and the stored password is then
		// checked against the new one.
		TestClient.save(editor);

		TestClient.waitFor(() -> SecurityUtil.checkPassword("second2", user("w38n4").getPassword()));
	}

	@Test
	public void n5_roleWithCourseRights() throws Exception {
		ListController<?> list = open(TestClient.openList(ActionsHub.OPEN_ACL_ROLES_ACTION));
		EditController<?> editor = TestClient.newRecord(list);
		TestClient.type(editor, "name", "W38 role");
		// keyLine finds the role editor's line for a key code, and the clicks go to that line's
		// controller.
		ViewController course = keyLine(editor, KeyCode.COURSE);
		// creating needs viewing and editing, which are ticked with it
		TestClient.click(course, ACLRoleKeyLineController.CHECKBOX_CREATE);
		TestClient.click(course, ACLRoleKeyLineController.CHECKBOX_PRINT);
		// enrolments need the rights to edit and create contacts, which are added to the contacts' own
		TestClient.click(keyLine(editor, KeyCode.CONTACT), ACLRoleKeyLineController.CHECKBOX_PRINT);
		TestClient.click(keyLine(editor, KeyCode.ENROLMENT), ACLRoleKeyLineController.CHECKBOX_VIEW);
		TestClient.save(editor);

		ACLRole role = (ACLRole) QuickEnrolTest.one(ACLRole.class, ACLRole.NAME_PROPERTY, "W38 role");
		// COURSE and CONTACT are expected to end with the same mask, 1 | 2 | 4 | 16 = 23,
		// ENROLMENT with 1 and the untouched INVOICE line with 0.
		assertEquals(Integer.valueOf(1 | 2 | 4 | 16), role.getAccessKeyForKeyCode(KeyCode.COURSE).getMask());
		assertEquals(Integer.valueOf(0), role.getAccessKeyForKeyCode(KeyCode.INVOICE).getMask());
		assertEquals(Integer.valueOf(1), role.getAccessKeyForKeyCode(KeyCode.ENROLMENT).getMask());
		assertEquals(Integer.valueOf(1 | 2 | 4 | 16), role.getAccessKeyForKeyCode(KeyCode.CONTACT).getMask());
	}

	@Test
	public void n5_contactRightsTakeOnlyOutcomeEdit() throws Exception {
		ListController<?> list = open(TestClient.openList(ActionsHub.OPEN_ACL_ROLES_ACTION));
		EditController<?> editor = TestClient.newRecord(list);
		TestClient.type(editor, "name", "W30 role");
		ViewController outcomes = keyLine(editor, KeyCode.OUTCOMES);
		TestClient.click(outcomes, ACLRoleKeyLineController.CHECKBOX_EDIT);
		TestClient.click(outcomes, ACLRoleKeyLineController.CHECKBOX_PRINT);
		// contacts without edit take away the outcome edit only
		TestClient.click(keyLine(editor, KeyCode.CONTACT), ACLRoleKeyLineController.CHECKBOX_EDIT);
		TestClient.save(editor);

		ACLRole role = (ACLRole) QuickEnrolTest.one(ACLRole.class, ACLRole.NAME_PROPERTY, "W30 role");
		// After the contact click, the outcomes mask is expected to keep only 1 | 16 = 17.
		assertEquals(Integer.valueOf(1 | 16), role.getAccessKeyForKeyCode(KeyCode.OUTCOMES).getMask());
	}

	@Test
	public void n6_changeMyPassword() throws Exception {
		// changeCurrentUserPassword is wrapped in an action so openWindow can run it, and the
		// window it opens is expected to be the password editor.
		ChangePasswordEditController change = open(TestClient.openWindow(new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				TestClient.manager().changeCurrentUserPassword();
			}
		}, ChangePasswordEditController.class));
		try {
			TestClient.type(change, "cleartextpassword", "abc");
			// abc has three characters, one short of the four-character minimum the failure names,
			// so saving is disabled; w38mine has seven and saves.
			assertEquals("You must enter a password that is at least 4 characters long.", change.getValidationResult().getFailures().get(0)
					.getError());
			assertFalse(TestClient.component(change, ViewController.CONTROL_PANEL_SAVE_PROPERTY).isEnabled());
			TestClient.type(change, "cleartextpassword", "w38mine");
			TestClient.click(change, ViewController.CONTROL_PANEL_SAVE_PROPERTY);
			TestClient.waitFor(() -> SecurityUtil.checkPassword("w38mine", user(LoginController.getCurrentUser().getLogin()).getPassword()));
		} finally {
			// the other tests log in with the stand-in's password
			CayenneContext context = TestClient.context();
			// The current user is brought into the test context and set back to the server's admin
			// password, whether or not the checks passed.
			SystemUser me = (SystemUser) context.localObject(LoginController.getCurrentUser());
			me.setClearPassword(TestServer.server().getAdminPassword());
			context.commitChanges();
		}
	}

	@Test
	public void n7_contactRelationType() throws Exception {
		ListController<?> list = open(TestClient.openList(ActionsHub.OPEN_CONTACT_RELATION_TYPES_ACTION));
		EditController<?> editor = TestClient.newRecord(list);
		TestClient.type(editor, "fromContactName", "W38 mentor");
		TestClient.type(editor, "toContactName", "W38 mentee");
		TestClient.save(editor);

		ContactRelationType type = (ContactRelationType) TestClient.context().performQuery(new SelectQuery(ContactRelationType.class,
				ExpressionFactory.matchExp("fromContactName", "W38 mentor"))).get(0);
		assertEquals("W38 mentee", type.getToContactName());
	}

	@Test
	public void n8_customFieldsReadOnly() throws Exception {
		ListController<?> list = open(TestClient.openList(ActionsHub.OPEN_CUSTOM_FIELDS_ACTION));
		// The list is expected to hold custom field types and count as many records as a query
		// over all of them returns, with new, open and delete all disabled.
		assertEquals(CustomFieldType.class, list.getObjectClass());
		assertEquals(TestClient.context().performQuery(new SelectQuery(CustomFieldType.class)).size(), list.selectedRecordsCount());
		for (String key : new String[] { ListController.ACTION_NEW, ListController.ACTION_OPEN, ListController.ACTION_DELETE }) {
			assertFalse(key, TestClient.component(list, key).isEnabled());
		}
	}

	@Test
	public void o1_sqlConsole() throws Exception {
		// The console is built and shown on the event thread and returned for later reads.
		SQLFrame frame = TestClient.onEdt(() -> {
			SQLFrame f = new SQLFrame();
			f.setVisible(true);
			return f;
		});
		try {
			TestClient.onEdt(() -> {
				// The query goes into the first text area and every button labelled Execute SQL is
				// clicked with no press delay, all in one event-thread task.
				findAll(frame.getContentPane(), JTextArea.class).get(0).setText("SELECT login FROM SystemUser WHERE login = '"
						+ LoginController.getCurrentUser().getLogin() + "'");
				for (JButton b : findAll(frame.getContentPane(), JButton.class)) {
					if ("Execute SQL".equals(b.getText())) {
						b.doClick(0);
					}
				}
				return null;
			});
			JTable table = findAll(frame.getContentPane(), JTable.class).get(0);
			// Row count, lower-cased first column name and first value are joined into one string,
			// so header case does not matter: one row whose login column holds the current login.
			assertEquals("1 login " + LoginController.getCurrentUser().getLogin(), TestClient.onEdt(() -> table.getRowCount() + " "
					+ table.getColumnName(0).toLowerCase() + " " + table.getValueAt(0, 0)));
		} finally {
			TestClient.onEdt(() -> {
				frame.dispose();
				return null;
			});
		}
	}

	/** The line of the key code in the role editor. */
	static ViewController keyLine(EditController<?> editor, KeyCode keyCode) throws Exception {
		// Walks the editor's view for key-line views and returns the controller of the first whose
		// record has the key code, compared with ==, or null when no line matches.
		return TestClient.onEdt(() -> {
			for (ACLRoleKeyLineView line : findAll(editor.getEditView(), ACLRoleKeyLineView.class)) {
				if (((ACLRoleKeyLineController) line.getViewController()).getRecord().getKeycode() == keyCode) {
					return line.getViewController();
				}
			}
			return null;
		});
	}

	static SystemUser user(String login) {
		// Takes the first stored user with that login; with none, get(0) throws.
		return (SystemUser) TestClient.context().performQuery(new SelectQuery(SystemUser.class, ExpressionFactory.matchExp(
				SystemUser.LOGIN_PROPERTY, login))).get(0);
	}

	static <T> List<T> findAll(Component c, Class<T> type) {
		// Gathers matches depth first, the component itself before its children, so get(0) is the
		// outermost match.
		List<T> result = new ArrayList<T>();
		if (type.isInstance(c)) {
			result.add(type.cast(c));
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				result.addAll(findAll(child, type));
			}
		}
		return result;
	}

	/** Runs the menu action as a click does. */
	static void run(Action action) throws Exception {
		TestClient.onEdt(() -> {
			// The action runs on the event thread with the test class as the event source and no
			// command string.
			action.actionPerformed(new ActionEvent(PreferencesTest.class, ActionEvent.ACTION_PERFORMED, null));
			return null;
		});
	}
}
