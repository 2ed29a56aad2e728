/*
 * Drives the desktop client's Swing dashboard and application shell through end-to-end tests, with
 * login() logging in as admin before each test. Tests build Cayenne records with the factory
 * helpers at the bottom and commit them. They then click buttons, menu items and mouse events on
 * the event thread through TestClient.onEdt, and poll with TestClient.waitFor until the expected
 * window, text or state appears. The component, menu and window helpers walk Swing trees to find
 * what to click, and close() removes windows a test opened. Tests that quit or lose the connection
 * reset private flags by reflection in finally blocks, so the tests that follow start from a
 * usable client.
 */
package ish.oncourse.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ish.common.types.AccountTransactionType;
import ish.common.types.AccountType;
import ish.common.types.EnrolmentStatus;
import ish.common.types.NodeType;
import ish.common.types.PaymentSource;
import ish.common.types.PaymentStatus;
import ish.common.types.PaymentType;
import ish.common.types.ProductStatus;
import ish.common.types.QualificationType;
import ish.math.Money;
import ish.oncourse.AngelApp;
import ish.oncourse.ControllerManager;
import ish.oncourse.TestClient;
import ish.oncourse.cayenne.ACLRole;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.AccountTransaction;
import ish.oncourse.cayenne.AttachmentInfo;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Certificate;
import ish.oncourse.cayenne.ConcessionType;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.ContactRelationType;
import ish.oncourse.cayenne.CorporatePass;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.CustomFieldType;
import ish.oncourse.cayenne.DefinedTutorRole;
import ish.oncourse.cayenne.Discount;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.ExportTemplate;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.Membership;
import ish.oncourse.cayenne.MembershipProduct;
import ish.oncourse.cayenne.MessageTemplate;
import ish.oncourse.cayenne.Module;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.cayenne.PaymentOut;
import ish.oncourse.cayenne.Payslip;
import ish.oncourse.cayenne.Qualification;
import ish.oncourse.cayenne.Report;
import ish.oncourse.cayenne.Room;
import ish.oncourse.cayenne.Session;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.SystemUser;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.cayenne.TrainingPackage;
import ish.oncourse.cayenne.Voucher;
import ish.oncourse.cayenne.VoucherProduct;
import ish.oncourse.cayenne.WaitingList;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.actions.ToolbarAction;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ToolbarController;
import ish.oncourse.view.frame.CommonFrame;
import ish.oncourse.view.frame.ToolbarButton;
import ish.persistence.CommonExpressionFactory;
import ish.standin.StandInServer;
import ish.standin.TestServer;
import ish.statistics.EnrolmentStats.EnrolmentStatsField;
import ish.util.ISHGuiApplication;
import ish.util.Log4jHTTPAppender;
import ish.view.frame.ErrorDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.cayenne.Persistent;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.junit.Before;
import org.junit.Test;

/**
 * Area A: the dashboard, its tabs, buttons and menus, and the application shell around it.
 */
public class DashboardTest {

	/**
	 * Milliseconds in one day (24 × 60 × 60 × 1000), used to put dates in the future; for example,
	 * a class from courseClass() starts one DAY from now and ends 7 × DAY from now.
	 */
	private static final long DAY = 86400000L;
	/**
	 * Counter shared by the qualification, membership product and voucher product factories and
	 * pre-incremented before use, so codes made in one JVM differ. For example, a first
	 * qualification gets "A5Q1" and a following membership product gets SKU "A5MEM2" with income
	 * account "A5MI2". It is static and is not reset between tests.
	 */
	private static int sku;
	/** the actions of the menus and the dashboard that open a screen other than a list */
	private static final List<String> SCREENS = Arrays.asList("OPEN_QUICK_ENROLL", "OPEN_BANKING_ACTION", "OPEN_RECONCILE_ACTION",
			"OPEN_GL_JOURNAL_ENTRY", "OPEN_PURCHASES_ACTION", "OPEN_GENERAL_PREFERENCES_ACTION", "OPEN_FINANCIAL_PREFERENCES_ACTION");

	/**
	 * Runs before every test, so each test begins from a logged-in admin session even when an
	 * earlier test logged out or quit.
	 */
	@Before
	public void login() throws Exception {
		TestClient.loginAsAdmin();
	}

	/**
	 * Every list action of the menus and the dashboard opens a window whose table shows the records of its
	 * entity.
	 */
	@Test
	public void a5_everyListShowsItsRecords() throws Exception {
		// records() adds one unsaved record per list action to this single context, and one commit
		// saves them all. The insertion-ordered map keeps action field name → record, so lists are
		// opened in the order records() defines.
		CayenneContext context = TestClient.context();
		Map<String, Persistent> created = new LinkedHashMap<String, Persistent>();
		for (Map.Entry<String, Function<CayenneContext, Persistent>> e : records().entrySet()) {
			created.put(e.getKey(), e.getValue().apply(context));
		}
		context.commitChanges();

		// Checks that records() and SCREENS together cover the hub: a public ActionsHub field
		// whose name starts with OPEN_ must be a key of records() or listed in SCREENS, otherwise
		// it is reported here.
		List<String> wrong = new ArrayList<String>();
		for (Field f : ActionsHub.class.getFields()) {
			if (f.getName().startsWith("OPEN_") && !created.containsKey(f.getName()) && !SCREENS.contains(f.getName())) {
				wrong.add(f.getName() + " is neither a list nor a known screen");
			}
		}
		// Each action is read by its field name from the static field (hence get(null)), so a key
		// of records() that is no ActionsHub field throws here. The list is disposed in finally,
		// so a failed check leaves no window open for the next action.
		for (Map.Entry<String, Persistent> e : created.entrySet()) {
			ListController<?> list = TestClient.openList((Action) ActionsHub.class.getField(e.getKey()).get(null));
			try {
				if (!shows(list, e.getValue())) {
					wrong.add(e.getKey() + " does not show its " + e.getValue().getObjectId());
				}
			} finally {
				TestClient.onEdt(() -> list.dispose());
			}
		}
		// Failures are gathered instead of asserted one at a time, so a single run reports every
		// faulty action; comparing with "" prints them joined by newlines.
		assertEquals("", String.join("\n", wrong));
	}

	/**
	 * Every button of the dashboard and every item of its menus that opens a screen opens it (no item is licence-gated
	 * at opening): click, see a new window, close it.
	 */
	@Test
	public void a5_everyButtonAndMenuItemOpensItsScreen() throws Exception {
		ToolbarController toolbar = TestClient.manager().getToolbarController();
		// Collected on the event thread: the dashboard's toolbar buttons, then every leaf item of
		// each menu-bar menu, with submenus flattened by menuItems.
		List<AbstractButton> items = TestClient.onEdt(() -> {
			List<AbstractButton> all = new ArrayList<AbstractButton>(components(toolbar.getEditView(), ToolbarButton.class));
			for (MenuElement menu : toolbar.getFrame().getJMenuBar().getSubElements()) {
				menuItems((JMenu) menu, all);
			}
			return all;
		});
		List<String> wrong = new ArrayList<String>();
		// Items are deduplicated by their action, or by their text when they have none, so an
		// action reached from both a button and a menu item is clicked only once.
		Set<Object> done = new HashSet<Object>();
		for (AbstractButton item : items) {
			Object what = item.getAction() != null ? item.getAction() : item.getText();
			// Skips the tab buttons (ToolbarAction), the items in NOT_SCREENS that other tests
			// cover, and items already handled.
			if (item.getAction() instanceof ToolbarAction || NOT_SCREENS.contains(item.getText()) || !done.add(what)) {
				continue;
			}
			// A disabled item counts as a failure, except the purchases action, which is let
			// through without a click.
			if (!item.isEnabled()) {
				if (item.getAction() != ActionsHub.OPEN_PURCHASES_ACTION) {
					wrong.add(item.getText() + " is disabled");
				}
				continue;
			}
			// Snapshot of the windows showing before the click, so the window the click opens is
			// found as the difference.
			Set<Window> before = new HashSet<Window>(showing());
			AtomicBoolean clicked = new AtomicBoolean();
			// The click is posted instead of run through onEdt. A modal dialog opened by doClick
			// keeps it from returning until the dialog closes, which would stall a call that waits
			// for the event thread. The flag records that doClick has returned.
			SwingUtilities.invokeLater(() -> {
				item.doClick(0);
				clicked.set(true);
			});
			Window opened;
			try {
				// A new window counts when it is not an error dialog, and either doClick has
				// returned or the window is a modal dialog. A modal dialog appears while doClick
				// is still blocked inside it, so it is accepted at once.
				opened = TestClient.waitFor(() -> showing().stream().filter(w -> !before.contains(w) && !(w instanceof ErrorDialog)
						&& (clicked.get() || w instanceof Dialog && ((Dialog) w).isModal())).findFirst().orElse(null));
			} catch (AssertionError e) {
				wrong.add(item.getText() + " opened nothing");
				continue;
			}
			// An error dialog is reported and closed here, so it is not taken as a new window for
			// the next item.
			for (Window w : showing()) {
				if (w instanceof ErrorDialog) {
					wrong.add(item.getText() + " reported an error");
					close(w);
				}
			}
			// close() sends a window-closing event and disposes the window if it is still showing.
			close(opened);
		}
		assertEquals("", String.join("\n", wrong));
	}

	/**
	 * A6: a tab button shows its tab; the dashboard opens on it again after the next login.
	 */
	@Test
	public void a6_switchDashboardTab() throws Exception {
		// Course is clicked first, so that clicking Marketing is a real change of tab; both clicks
		// run in one event-thread task.
		ToolbarButton marketing = button(ActionsHub.TOOLBAR_MARKETING);
		TestClient.onEdt(() -> {
			button(ActionsHub.TOOLBAR_COURSE).doClick(0);
			marketing.doClick(0);
			return null;
		});
		assertTrue(marketing.isSelected());
		assertFalse(button(ActionsHub.TOOLBAR_COURSE).isSelected());
		// The Tags button is on the marketing tab and Qualifications is not, so these two checks
		// show which tab's buttons are visible.
		assertTrue(button(ActionsHub.OPEN_TAGS_ACTION).isShowing());
		assertFalse(button(ActionsHub.OPEN_QUALIFICATIONS_ACTION).isShowing());

		// Logs out with logout(false), then logs in again; the tab is waited for, giving the
		// rebuilt dashboard time to select the remembered tab.
		TestClient.onEdt(() -> {
			TestClient.manager().getLoginController().logout(false);
			return null;
		});
		TestClient.loginAsAdmin();
		assertTrue(TestClient.waitFor(() -> button(ActionsHub.TOOLBAR_MARKETING).isSelected()));
		assertTrue(button(ActionsHub.OPEN_TAGS_ACTION).isShowing());
	}

	/**
	 * A7: the Stats tab shows the figures the server computed, including the enrolments just made.
	 */
	@Test
	public void a7_statsShowTheServersFigures() throws Exception {
		CayenneContext c = TestClient.context();
		// Two successful enrolments in one class of course "A7", committed separately with a 20 ms
		// pause, so their creation times differ and "A7 second" is the newest.
		CourseClass cc = courseClass(c, course(c, "A7", false));
		for (String student : new String[] { "A7 first", "A7 second" }) {
			Enrolment e = c.newObject(Enrolment.class);
			e.setCourseClass(cc);
			e.setStudent(contact(c, student, true, false).getStudent());
			e.setStatus(EnrolmentStatus.SUCCESS);
			c.commitChanges();
			Thread.sleep(20);
		}
		// The expected figures are counted in a new context: all enrolments, and those created
		// since the previous midnight whose status is in STATUSES_LEGIT.
		CayenneContext fresh = TestClient.context();
		int all = fresh.performQuery(new SelectQuery(Enrolment.class)).size();
		int today = fresh.performQuery(new SelectQuery(Enrolment.class, ExpressionFactory.greaterOrEqualExp("createdOn",
				CommonExpressionFactory.previousMidnight(new Date())).andExp(ExpressionFactory.inExp("status", EnrolmentStatus.STATUSES_LEGIT)))).size();

		ToolbarController toolbar = TestClient.manager().getToolbarController();
		// Customer is chosen before Stats, so the Stats tab is entered afresh.
		TestClient.onEdt(() -> {
			button(ActionsHub.TOOLBAR_CUSTOMER).doClick(0);
			button(ActionsHub.TOOLBAR_STATS).doClick(0);
			return null;
		});
		String total = EnrolmentStatsField.COUNT_ENROLMENTS.getGuiKey();
		// Only the total is polled, because the figures show once the server's answer arrives; the
		// others are then asserted directly. For example, with 12 enrolments the label must read
		// "12 enrolments".
		TestClient.waitFor(() -> (all + " enrolments").equals(TestClient.text(toolbar, total)));
		assertEquals(today + " today", TestClient.text(toolbar, EnrolmentStatsField.ENROLMENTS_TODAY.getGuiKey()));
		// A recent line is "<first name> <last name>: <course name> (<course code>-<class code>)";
		// here that is "Dash", "A7 second", "Course A7", "A7" and "1". The newest enrolment comes
		// first.
		assertEquals("Dash A7 second: Course A7 (A7-1)", plain(TestClient.text(toolbar, EnrolmentStatsField.ENROLMENT_RECENT1.getGuiKey())));
		assertEquals("Dash A7 first: Course A7 (A7-1)", plain(TestClient.text(toolbar, EnrolmentStatsField.ENROLMENT_RECENT2.getGuiKey())));
		// The graph area must hold a label with an icon, so the chart image was built.
		assertNotNull(components(TestClient.component(toolbar, ToolbarController.TOOLBAR_ENROLMENTS_GRAPH), JLabel.class).get(0).getIcon());
	}

	/**
	 * A8: the help of a dashboard button shows in the status line while the mouse is over it.
	 */
	@Test
	public void a8_buttonHelpOnHover() throws Exception {
		ToolbarController toolbar = TestClient.manager().getToolbarController();
		ToolbarButton tab = button(ActionsHub.TOOLBAR_CUSTOMER);
		TestClient.onEdt(() -> {
			// A mouse-entered event is sent straight to the button on the event thread. The status
			// line, stripped of HTML, must then start with the tab's help text.
			tab.dispatchEvent(new MouseEvent(tab, MouseEvent.MOUSE_ENTERED, System.currentTimeMillis(), 0, 1, 1, 0, false));
			return null;
		});
		assertTrue(plain(TestClient.text(toolbar, ToolbarController.TOOLBAR_STATUS_MESSAGE)).startsWith("Manage students, enquiries"));
		TestClient.onEdt(() -> {
			tab.dispatchEvent(new MouseEvent(tab, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 1, 1, 0, false));
			return null;
		});
		// String.valueOf turns a null status text into "null", so a cleared status passes instead
		// of throwing.
		assertFalse(String.valueOf(TestClient.text(toolbar, ToolbarController.TOOLBAR_STATUS_MESSAGE)).contains("Manage students"));
	}

	/**
	 * A9: the administration centre label offers the centres; the one chosen becomes the user's.
	 */
	@Test
	public void a9_changeAdministrationCentre() throws Exception {
		CayenneContext c = TestClient.context();
		// Adds administration centre "A9 centre" and keeps the user's current default, so finally
		// can put it back.
		Site centre = site(c);
		centre.setName("A9 centre");
		centre.setIsAdministrationCentre(true);
		c.commitChanges();
		ToolbarController toolbar = TestClient.manager().getToolbarController();
		Site before = LoginController.getCurrentUser().getDefaultAdministrationCentre();
		try {
			Component label = TestClient.component(toolbar, ToolbarController.ADMINISTRATIONCENTRE_LABEL);
			TestClient.onEdt(() -> {
				// A single click (click count 1) at (5, 5) on the label opens a popup. The poll
				// then searches the popups of the showing windows for a visible item ending "@ A9
				// centre".
				label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false));
				return null;
			});
			JMenuItem item = TestClient.waitFor(() -> {
				for (Window w : showing()) {
					for (JPopupMenu popup : components(w, JPopupMenu.class)) {
						for (JMenuItem i : components(popup, JMenuItem.class)) {
							if (i.isShowing() && i.getText().endsWith("@ A9 centre")) {
								return i;
							}
						}
					}
				}
				return null;
			});
			TestClient.onEdt(() -> {
				item.doClick(0);
				return null;
			});
			TestClient.waitFor(() -> TestClient.text(toolbar, ToolbarController.ADMINISTRATIONCENTRE_LABEL).endsWith("@ A9 centre"));
			// The user is read through a new context, so the check sees the saved default and not
			// only the in-memory current user.
			SystemUser user = (SystemUser) TestClient.context().localObject(LoginController.getCurrentUser().getObjectId(), null);
			assertEquals("A9 centre", user.getDefaultAdministrationCentre().getName());
		} finally {
			// Puts back the centre the user had before the test, so the tests that follow are not
			// left on "A9 centre".
			LoginController.getCurrentUser().setActiveAdministrationCentre(before);
		}
	}

	/**
	 * A10: the Windows menu lists the open windows and raises the one chosen; its dashboard entry hides and restores the
	 * dashboard.
	 */
	@Test
	public void a10_windowsMenu() throws Exception {
		ToolbarController toolbar = TestClient.manager().getToolbarController();
		ListController<?> sites = TestClient.openList(ActionsHub.OPEN_SITES_ACTION);
		try {
			// The dashboard's "onCourse" entry in the Windows menu is a check box that is ticked
			// while the dashboard is shown; choosing "Sites" raises the sites window.
			JMenuItem dashboard = TestClient.onEdt(() -> windowsMenuItem(sites.getFrame(), "onCourse"));
			assertTrue(dashboard instanceof JCheckBoxMenuItem && dashboard.isSelected());
			TestClient.onEdt(() -> {
				windowsMenuItem(sites.getFrame(), "Sites").doClick(0);
				return null;
			});

			// A real mouse click focuses the dashboard frame, so the next toggle is made from the
			// dashboard's own menu.
			clickOn(toolbar.getEditView());
			TestClient.waitFor(() -> toolbar.getFrame().isFocused());
			TestClient.onEdt(() -> {
				windowsMenuItem(toolbar.getFrame(), "onCourse").doClick(0);
				return null;
			});
			// Toggling the entry hides the toolbar and swaps out the frame's content pane, and the
			// sites window's entry becomes unticked; a second toggle must bring both back.
			TestClient.waitFor(() -> !toolbar.isToolbarVisible() && toolbar.getFrame().getContentPane() != toolbar.getEditView());
			assertFalse(TestClient.onEdt(() -> windowsMenuItem(sites.getFrame(), "onCourse")).isSelected());
			TestClient.onEdt(() -> {
				windowsMenuItem(toolbar.getFrame(), "onCourse").doClick(0);
				return null;
			});
			TestClient.waitFor(() -> toolbar.isToolbarVisible() && toolbar.getFrame().getContentPane() == toolbar.getEditView());
		} finally {
			TestClient.onEdt(() -> sites.dispose());
		}
	}

	/** Clicks the mouse on the top left corner of the component (raised first), as the user does to focus its window. */
	private static void clickOn(Component c) throws Exception {
		// The window is raised and the component's screen position read on the event thread.
		Point p = TestClient.onEdt(() -> {
			SwingUtilities.getWindowAncestor(c).toFront();
			return c.getLocationOnScreen();
		});
		// The pause gives the window time to come to the front before the robot clicks.
		Thread.sleep(200);
		Robot robot = new Robot();
		// The click lands 3 pixels inside the top-left corner, so it falls within the component
		// and not on its edge.
		robot.mouseMove(p.x + 3, p.y + 3);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
	}

	/**
	 * A11: File > Close Window closes the window it is in; the dashboard's is disabled (closing the dashboard quits).
	 */
	@Test
	public void a11_closeWindow() throws Exception {
		// The dashboard's own Close Window item must be disabled.
		assertFalse(menuItem(TestClient.manager().getToolbarController().getFrame(), "File", "Close Window").isEnabled());
		ListController<?> sites = TestClient.openList(ActionsHub.OPEN_SITES_ACTION);
		CommonFrame frame = sites.getFrame();
		TestClient.onEdt(() -> {
			// Close Window on the sites frame must make it undisplayable and remove its controller
			// from the manager's list.
			menuItem(frame, "File", "Close Window").doClick(0);
			return null;
		});
		assertFalse(frame.isDisplayable());
		assertFalse(TestClient.manager().getListControllersOfType(ListController.class).contains(sites));
	}

	/**
	 * A13: the heart beat runs while logged in; File > Logout closes the windows, ends it and shows the login window.
	 */
	@Test
	public void a13_logoutFromFileMenu() throws Exception {
		// Waits for a live "heart beat" thread; heartBeat() returns null until one exists.
		Thread heartBeat = TestClient.waitFor(DashboardTest::heartBeat);
		ListController<?> sites = TestClient.openList(ActionsHub.OPEN_SITES_ACTION);
		TestClient.onEdt(() -> {
			menuItem(TestClient.manager().getToolbarController().getFrame(), "File", "Logout").doClick(0);
			return null;
		});
		LoginController login = TestClient.manager().getLoginController();
		// After logout there is no dashboard controller, the list's frame is gone and the login
		// window shows its message.
		assertFalse(login.isUserLoggedIn());
		assertNull(TestClient.manager().getToolbarController());
		assertNull(sites.getFrame());
		assertTrue(login.getFrame().isShowing());
		assertEquals("You have been logged out.", plain(TestClient.text(login, LoginController.MESSAGE)));
		// The heart beat thread is polled, not asserted, because it may still be finishing when
		// logout returns.
		TestClient.waitFor(() -> !heartBeat.isAlive());
	}

	/**
	 * A14: closing the dashboard asks first; File > Quit closes every window, logs out and stops the heart beat, so that
	 * nothing keeps the program running (the JVM itself is left to end on its own).
	 */
	@Test
	public void a14_quit() throws Exception {
		ToolbarController toolbar = TestClient.manager().getToolbarController();
		// The answer is arranged before the close event. The future yields the text of the dialog
		// it answered, here the quit question, which is declined with "No".
		Future<String> asked = TestClient.answerNextDialog("No");
		// Posted, because the confirmation is a modal dialog that would hold up an onEdt call
		// until answered.
		SwingUtilities.invokeLater(() -> toolbar.getFrame().dispatchEvent(new WindowEvent(toolbar.getFrame(), WindowEvent.WINDOW_CLOSING)));
		assertTrue(asked.get().contains("Are you sure you want to quit?"));
		assertTrue(TestClient.manager().getLoginController().isUserLoggedIn());

		// A list window and the Stats tab are opened, so the quit has windows to close and a
		// running refresh timer to stop.
		TestClient.openList(ActionsHub.OPEN_SITES_ACTION);
		TestClient.onEdt(() -> {
			button(ActionsHub.TOOLBAR_STATS).doClick(0);
			return null;
		});
		// The private refreshTimer is read by reflection to check that the stats polling starts
		// and is stopped by the quit.
		Field timer = ToolbarController.class.getDeclaredField("refreshTimer");
		timer.setAccessible(true);
		assertTrue(((Timer) timer.get(toolbar)).isRunning());
		Thread heartBeat = heartBeat();
		try {
			TestClient.onEdt(() -> {
				menuItem(toolbar.getFrame(), "File", "Quit").doClick(0);
				return null;
			});
			// The quit sets the application's quit signal and clears the current user.
			assertTrue(AngelApp.application().isQuitSignalCaught());
			assertNull(LoginController.getCurrentUser());
			assertFalse("the stats still poll the server", ((Timer) timer.get(toolbar)).isRunning());
			TestClient.waitFor(() -> !heartBeat.isAlive());
			// No window may stay displayable; an empty list compares equal to the collected one.
			assertEquals(new ArrayList<Window>(), TestClient.onEdt(() -> Arrays.stream(Window.getWindows()).filter(Window::isDisplayable)
					.collect(Collectors.toList())));
		} finally {
			// Clears the quit signal, so the tests that follow are not treated as quitting.
			resetQuitSignal();
		}
	}

	/**
	 * A15: a server error and a lost connection are told in a message; the lost connection ends the session.
	 */
	@Test
	public void a15_serverErrorAndLostConnectionAreTold() throws Exception {
		try {
			// A server error only informs the user: after "OK" the user stays logged in.
			Future<String> told = TestClient.answerNextDialog("OK");
			TestClient.onEdt(() -> {
				TestClient.manager().showServerErrorDialog();
				return null;
			});
			assertTrue(told.get().contains("server responded with an error"));
			assertTrue(TestClient.manager().getLoginController().isUserLoggedIn());

			told = TestClient.answerNextDialog("OK");
			TestClient.onEdt(() -> {
				// A lost connection logs the user out, so the current user becomes null.
				TestClient.manager().showServerConnectionLostDialog();
				return null;
			});
			assertTrue(told.get().contains("Connection to the server was lost"));
			assertNull(LoginController.getCurrentUser());
		} finally {
			// Clears the quit signal and the manager's private connectionLost flag, which this
			// path may leave set.
			resetQuitSignal();
			Field lost = ControllerManager.class.getDeclaredField("connectionLost");
			lost.setAccessible(true);
			lost.set(TestClient.manager(), false);
		}
	}

	/**
	 * A16: an error shows the error report window; its report, with the user's notes, reaches the server.
	 */
	@Test
	public void a16_sendErrorReport() throws Exception {
		// Keeps the old appender URL and points reports at the test server's /errorreport path;
		// finally restores the old URL, or clears the property if there was none.
		String url = System.getProperty(Log4jHTTPAppender.URL_PROPERTY);
		System.setProperty(Log4jHTTPAppender.URL_PROPERTY, TestServer.server().getURL() + "/errorreport");
		// The server's private errorReports folder is where received reports are written as files.
		Field field = StandInServer.class.getDeclaredField("errorReports");
		field.setAccessible(true);
		File folder = (File) field.get(TestServer.server());
		try {
			TestClient.onEdt(() -> {
				// Logging an error on the event thread is what brings up the error report window.
				Logger.getLogger(DashboardTest.class).error("A16 something failed");
				return null;
			});
			ErrorDialog dialog = (ErrorDialog) TestClient.waitFor(() -> showing().stream().filter(w -> w instanceof ErrorDialog).findFirst().orElse(null));
			TestClient.onEdt(() -> {
				// The first text field takes the e-mail address, the first text area takes the
				// notes, and "Send report" is clicked; get() throws if no such button exists.
				components(dialog, JTextField.class).get(0).setText("a16@example.com");
				components(dialog, JTextArea.class).get(0).setText("A16 notes");
				components(dialog, JButton.class).stream().filter(b -> "Send report".equals(b.getText())).findFirst().get().doClick(0);
				return null;
			});
			// Scans the report files for the notes; listFiles() returns null when the folder does
			// not exist yet, so an empty array keeps the poll going.
			String report = TestClient.waitFor(() -> {
				for (File f : folder.listFiles() == null ? new File[0] : folder.listFiles()) {
					String text = FileUtils.readFileToString(f, StandardCharsets.UTF_8);
					if (text.contains("A16 notes")) {
						return text;
					}
				}
				return null;
			});
			// The report must carry the e-mail, the logged message and the logged-in user, and the
			// window must close after sending.
			assertTrue(report.contains("email: a16@example.com"));
			assertTrue(report.contains("A16 something failed"));
			assertTrue(report.contains("User: admin"));
			assertFalse(dialog.isShowing());
		} finally {
			if (url == null) {
				System.clearProperty(Log4jHTTPAppender.URL_PROPERTY);
			} else {
				System.setProperty(Log4jHTTPAppender.URL_PROPERTY, url);
			}
		}
	}

	/** @return the text without its HTML tags */
	private static String plain(String html) {
		// Removes every run from "<" to the next ">"; for example, "<html><b>2</b> today</html>"
		// becomes "2 today". Entities such as &amp; are kept as they are.
		return html.replaceAll("<[^>]*>", "");
	}

	/** Clears the quit signal a quit left, as a new start of the program would. */
	private static void resetQuitSignal() throws Exception {
		// The flag is a private static field, so it is set through reflection on null.
		Field quit = ISHGuiApplication.class.getDeclaredField("QUIT_SIGNAL_CAUGHT");
		quit.setAccessible(true);
		quit.set(null, false);
	}

	private static Thread heartBeat() {
		// Searches every JVM thread for a live one named "heart beat" and returns null if there is
		// none, which waitFor treats as not ready yet.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> "heart beat".equals(t.getName()) && t.isAlive()).findFirst()
				.orElse(null);
	}

	private static ToolbarButton button(Action action) {
		// Matches by identity of the action object on the dashboard's toolbar buttons; get()
		// throws NoSuchElementException when no button carries it.
		return components(TestClient.manager().getToolbarController().getEditView(), ToolbarButton.class).stream()
				.filter(b -> b.getAction() == action).findFirst().get();
	}

	private static JMenuItem menuItem(CommonFrame frame, String menu, String item) {
		// The menu is matched by exact text and the item by exact text among the menu's leaf
		// items, including those in submenus. A missing menu raises AssertionError, and a missing
		// item raises NoSuchElementException.
		for (MenuElement m : frame.getJMenuBar().getSubElements()) {
			if (menu.equals(((JMenu) m).getText())) {
				List<AbstractButton> items = new ArrayList<AbstractButton>();
				menuItems((JMenu) m, items);
				return (JMenuItem) items.stream().filter(i -> item.equals(i.getText())).findFirst().get();
			}
		}
		throw new AssertionError("no menu " + menu);
	}

	/** Opens the Windows menu of the frame, as a click does, and returns its entry of the title. */
	private static JMenuItem windowsMenuItem(CommonFrame frame, String title) {
		for (MenuElement m : frame.getJMenuBar().getSubElements()) {
			JMenu menu = (JMenu) m;
			if ("Windows".equals(menu.getText())) {
				// Deselecting first makes the selection a change each time, as a user's click on
				// the menu would, even when the menu was already selected.
				menu.setSelected(false);
				menu.setSelected(true);
				// Only the menu's direct entries are searched, by exact title.
				for (Component c : menu.getMenuComponents()) {
					if (c instanceof JMenuItem && title.equals(((JMenuItem) c).getText())) {
						return (JMenuItem) c;
					}
				}
			}
		}
		throw new AssertionError("no window " + title + " in the Windows menu");
	}

	/** the menu items that open no screen of the program; they are tested on their own */
	private static final List<String> NOT_SCREENS = Arrays.asList("Logout", "Quit", "Close Window", "Cut", "Copy", "Paste",
			"Documentation", "Community support");

	/**
	 * Depth-first: nested menus are flattened into the list in menu order, and components that are
	 * not menu items, such as separators, are skipped.
	 */
	private static void menuItems(JMenu menu, List<AbstractButton> into) {
		for (Component c : menu.getMenuComponents()) {
			if (c instanceof JMenu) {
				menuItems((JMenu) c, into);
			} else if (c instanceof JMenuItem) {
				into.add((JMenuItem) c);
			}
		}
	}

	/**
	 * Snapshot, taken on the event thread, of all windows that are currently showing.
	 */
	private static List<Window> showing() throws Exception {
		return TestClient.onEdt(() -> {
			List<Window> result = new ArrayList<Window>();
			for (Window w : Window.getWindows()) {
				if (w.isShowing()) {
					result.add(w);
				}
			}
			return result;
		});
	}

	/**
	 * Returns the title of a Frame or Dialog and "" for any other window.
	 */
	private static String title(Window w) {
		return w instanceof Frame ? ((Frame) w).getTitle() : w instanceof Dialog ? ((Dialog) w).getTitle() : "";
	}

	/** Closes the window as its close box does; a window that stays (a splash, a file chooser) is disposed. */
	private static void close(Window w) throws Exception {
		// The closing event is posted rather than waited on. If the window still shows when the
		// poll gives up, it is disposed on the event thread.
		SwingUtilities.invokeLater(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
		try {
			TestClient.waitFor(() -> !w.isShowing());
		} catch (AssertionError stays) {
			TestClient.onEdt(() -> {
				w.dispose();
				return null;
			});
		}
	}

	/**
	 * Pre-order walk that includes the component itself, so a matching root comes first in the
	 * list.
	 */
	private static <T> List<T> components(Component c, Class<T> type) {
		List<T> result = new ArrayList<T>();
		if (type.isInstance(c)) {
			result.add(type.cast(c));
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				result.addAll(components(child, type));
			}
		}
		return result;
	}

	/**
	 * True as soon as the list's selected records include one with the record's ObjectId; a poll
	 * that gives up counts as not shown.
	 */
	private static boolean shows(ListController<?> list, Persistent record) throws Exception {
		try {
			return TestClient.waitFor(() -> list.selectedRecords().stream().anyMatch(
					r -> ((Persistent) r).getObjectId().equals(record.getObjectId())));
		} catch (AssertionError timedOut) {
			return false;
		}
	}

	/**
	 * @return for each list action, how to make a record its list shows
	 */
	private static Map<String, Function<CayenneContext, Persistent>> records() {
		// Keys must match ActionsHub field names exactly, because the list test reads each action
		// by this name; the LinkedHashMap keeps the order below.
		Map<String, Function<CayenneContext, Persistent>> r = new LinkedHashMap<String, Function<CayenneContext, Persistent>>();
		r.put("OPEN_COURSES_ACTION", c -> course(c, "A5C", false));
		r.put("OPEN_COURSE_CLASSES_ACTION", c -> courseClass(c, course(c, "A5CC", false)));
		// The session starts one day from now and lasts one hour (3600000 ms).
		r.put("OPEN_SESSIONS_ACTION", c -> {
			Session s = c.newObject(Session.class);
			s.setCourseClass(courseClass(c, course(c, "A5S", false)));
			s.setStartDatetime(new Date(System.currentTimeMillis() + DAY));
			s.setEndDatetime(new Date(System.currentTimeMillis() + DAY + 3600000L));
			return s;
		});
		r.put("OPEN_DISCOUNTS_ACTION", c -> {
			Discount d = c.newObject(Discount.class);
			d.setName("A5 discount");
			d.setDiscountPercent(new BigDecimal("0.1"));
			return d;
		});
		// The traineeship flag alone separates these two records from the plain course and class
		// above.
		r.put("OPEN_TRAINEESHIP_COURSES_ACTION", c -> course(c, "A5TC", true));
		r.put("OPEN_TRAINEESHIPS_ACTION", c -> courseClass(c, course(c, "A5T", true)));
		r.put("OPEN_TRAINING_PACKAGES_ACTION", c -> {
			TrainingPackage p = c.newObject(TrainingPackage.class);
			p.setNationalISC("A5P");
			p.setTitle("A5 package");
			return p;
		});
		r.put("OPEN_QUALIFICATIONS_ACTION", c -> qualification(c));
		r.put("OPEN_MODULES_ACTION", c -> {
			Module m = c.newObject(Module.class);
			m.setNationalCode("A5M");
			m.setTitle("A5 unit");
			m.setIsOffered(true);
			return m;
		});
		r.put("OPEN_CERTIFICATES_ACTION", c -> {
			Certificate cert = c.newObject(Certificate.class);
			cert.setStudent(contact(c, "A5 certified", true, false).getStudent());
			cert.setQualification(qualification(c));
			cert.setIsQualification(true);
			return cert;
		});
		r.put("OPEN_CONTACTS_ACTION", c -> contact(c, "A5 contact", false, false));
		r.put("OPEN_STUDENTS_ACTION", c -> contact(c, "A5 student", true, false));
		r.put("OPEN_TUTORS_ACTION", c -> contact(c, "A5 tutor", false, true));
		r.put("OPEN_ENROLMENTS_ACTION", c -> {
			Enrolment e = c.newObject(Enrolment.class);
			e.setCourseClass(courseClass(c, course(c, "A5E", false)));
			e.setStudent(contact(c, "A5 enrolled", true, false).getStudent());
			e.setStatus(EnrolmentStatus.SUCCESS);
			return e;
		});
		r.put("OPEN_WAITING_LISTS_ACTION", c -> {
			WaitingList w = c.newObject(WaitingList.class);
			w.setCourse(course(c, "A5W", false));
			w.setStudent(contact(c, "A5 waiting", true, false).getStudent());
			w.setStudentCount(1);
			return w;
		});
		r.put("OPEN_MAILING_LISTS_ACTION", c -> {
			Tag t = c.newObject(Tag.class);
			t.setName("A5 mailing list");
			t.setNodeType(NodeType.TAG);
			t.setIsVocabulary(false);
			// A mailing list is a non-vocabulary tag under the mailing list node, while the tag
			// group below is a vocabulary tag with no parent.
			t.setParentTag(Tag.getMailingListNode(c));
			return t;
		});
		r.put("OPEN_MEMBERSHIPS_ACTION", c -> {
			Membership m = c.newObject(Membership.class);
			m.setProduct(membershipProduct(c));
			m.setContact(contact(c, "A5 member", false, false));
			m.setStatus(ProductStatus.ACTIVE);
			return m;
		});
		r.put("OPEN_SITES_ACTION", c -> site(c));
		r.put("OPEN_ROOMS_ACTION", c -> {
			Room room = c.newObject(Room.class);
			room.setName("A5 room");
			room.setSite(site(c));
			return room;
		});
		// The products list and the membership products list each get their own membership
		// product, with a distinct SKU from sku.
		r.put("OPEN_PRODUCTS_ACTION", c -> membershipProduct(c));
		r.put("OPEN_ATTACHMENTS_ACTION", c -> {
			AttachmentInfo a = c.newObject(AttachmentInfo.class);
			a.setName("A5 attachment");
			a.setMimeType("text/plain");
			return a;
		});
		r.put("OPEN_TAGS_ACTION", c -> {
			Tag t = c.newObject(Tag.class);
			t.setName("A5 tag group");
			t.setNodeType(NodeType.TAG);
			t.setIsVocabulary(true);
			return t;
		});
		r.put("OPEN_MEMBERSHIP_PRODUCTS_ACTION", c -> membershipProduct(c));
		r.put("OPEN_VOUCHERS_ACTION", c -> {
			Voucher v = c.newObject(Voucher.class);
			v.setProduct(voucherProduct(c));
			v.setCode("A5VOUCHER");
			v.setStatus(ProductStatus.ACTIVE);
			v.setSource(PaymentSource.SOURCE_ONCOURSE);
			v.setRedemptionValue(new Money(new BigDecimal("10")));
			// The voucher expires 30 days from now (30 × DAY).
			v.setExpiryDate(new Date(System.currentTimeMillis() + 30 * DAY));
			return v;
		});
		r.put("OPEN_VOUCHER_PRODUCTS_ACTION", c -> voucherProduct(c));
		r.put("OPEN_CORPORATE_PASS_ACTION", c -> {
			CorporatePass p = c.newObject(CorporatePass.class);
			p.setContact(contact(c, "A5 company", false, false));
			p.setPassword("a5pass");
			return p;
		});
		r.put("OPEN_INVOICES_ACTION", c -> {
			Invoice i = c.newObject(Invoice.class);
			i.setContact(contact(c, "A5 debtor", false, false));
			i.setAmountOwing(new Money(new BigDecimal("10")));
			return i;
		});
		r.put("OPEN_PAYMENTS_IN_ACTION", c -> {
			PaymentIn p = c.newObject(PaymentIn.class);
			p.setPayer(contact(c, "A5 payer", false, false));
			p.setAmount(new Money(new BigDecimal("10")));
			p.setType(PaymentType.CASH);
			p.setStatus(PaymentStatus.SUCCESS);
			p.setAccountIn(account(c, "A5PI"));
			return p;
		});
		r.put("OPEN_PAYMENTS_OUT_ACTION", c -> {
			PaymentOut p = c.newObject(PaymentOut.class);
			p.setPayee(contact(c, "A5 payee", false, false));
			p.setAccountOut(account(c, "A5PO"));
			p.setAmount(new Money(new BigDecimal("10")));
			p.setType(PaymentType.CASH);
			p.setStatus(PaymentStatus.SUCCESS);
			return p;
		});
		r.put("OPEN_PAYSLIPS_ACTION", c -> {
			Payslip p = c.newObject(Payslip.class);
			p.setContact(contact(c, "A5 paid tutor", false, true));
			return p;
		});
		r.put("OPEN_ACCOUNTS_ACTION", c -> account(c, "A5ACC"));
		r.put("OPEN_TAXES_ACTION", c -> {
			Tax t = c.newObject(Tax.class);
			t.setTaxCode("A5T");
			t.setRate(BigDecimal.ZERO);
			t.setPayableToAccount(account(c, "A5TP"));
			t.setReceivableFromAccount(account(c, "A5TR"));
			return t;
		});
		r.put("OPEN_TRANSACTIONS_ACTION", c -> {
			AccountTransaction t = c.newObject(AccountTransaction.class);
			t.setAccount(account(c, "A5TX"));
			t.setAmount(new Money(new BigDecimal("10")));
			t.setTableName(AccountTransactionType.INVOICE_LINE);
			t.setForeignRecordId(1L);
			t.setTransactionDate(new Date());
			return t;
		});
		r.put("OPEN_CUSTOM_FIELDS_ACTION", c -> {
			CustomFieldType t = c.newObject(CustomFieldType.class);
			t.setName("A5 field");
			return t;
		});
		r.put("OPEN_CONCESSION_TYPES_ACTION", c -> {
			ConcessionType t = c.newObject(ConcessionType.class);
			t.setName("A5 concession");
			return t;
		});
		r.put("OPEN_CONTACT_RELATION_TYPES_ACTION", c -> {
			ContactRelationType t = c.newObject(ContactRelationType.class);
			t.setFromContactName("A5 parent");
			t.setToContactName("A5 child");
			return t;
		});
		r.put("OPEN_USERS_ACTION", c -> {
			SystemUser u = c.newObject(SystemUser.class);
			u.setLogin("a5user");
			u.setFirstName("A5");
			u.setLastName("User");
			return u;
		});
		r.put("OPEN_ACL_ROLES_ACTION", c -> {
			ACLRole role = c.newObject(ACLRole.class);
			role.setName("A5 role");
			return role;
		});
		r.put("OPEN_REPORTS_ACTION", c -> {
			Report rep = c.newObject(Report.class);
			rep.setName("A5 report");
			rep.setEntity("Contact");
			return rep;
		});
		r.put("OPEN_EXPORT_TEMPLATE_ACTION", c -> {
			ExportTemplate t = c.newObject(ExportTemplate.class);
			t.setName("A5 template");
			t.setEntity("Contact");
			t.setKeyCode("a5.template");
			return t;
		});
		r.put("OPEN_MESSAGE_TEMPLATE_ACTION", c -> {
			MessageTemplate t = c.newObject(MessageTemplate.class);
			t.setName("A5 message");
			t.setMessage("Hello");
			return t;
		});
		r.put("OPEN_TUTOR_ROLE_WAGES_ACTION", c -> {
			DefinedTutorRole t = c.newObject(DefinedTutorRole.class);
			t.setName("A5 tutor role");
			return t;
		});
		return r;
	}

	private static Course course(CayenneContext c, String code, boolean traineeship) {
		Course course = c.newObject(Course.class);
		// The name is "Course " followed by the code; for example, code "A7" gives "Course A7",
		// which the Stats test expects.
		course.setCode(code);
		course.setName("Course " + code);
		course.setIsTraineeship(traineeship);
		course.setCurrentlyOffered(true);
		return course;
	}

	private static CourseClass courseClass(CayenneContext c, Course course) {
		CourseClass cc = c.newObject(CourseClass.class);
		cc.setCourse(course);
		// Every class gets code "1", so the class of course "A7" reads "A7-1" on the dashboard.
		cc.setCode("1");
		cc.setStartDateTime(new Date(System.currentTimeMillis() + DAY));
		cc.setEndDateTime(new Date(System.currentTimeMillis() + 7 * DAY));
		return cc;
	}

	private static Contact contact(CayenneContext c, String name, boolean student, boolean tutor) {
		Contact contact = c.newObject(Contact.class);
		// The first name is always "Dash" and the given name becomes the last name, so "A7 first"
		// shows as "Dash A7 first".
		contact.setFirstName("Dash");
		contact.setLastName(name);
		contact.setIsStudent(student);
		contact.setIsTutor(tutor);
		return contact;
	}

	private static Qualification qualification(CayenneContext c) {
		Qualification q = c.newObject(Qualification.class);
		// sku is incremented before it is joined, so the first call gives "A5Q1".
		q.setNationalCode("A5Q" + ++sku);
		q.setTitle("A5 qualification");
		q.setType(QualificationType.QUALIFICATION_TYPE);
		q.setIsOffered(true);
		return q;
	}

	private static MembershipProduct membershipProduct(CayenneContext c) {
		MembershipProduct p = c.newObject(MembershipProduct.class);
		p.setName("A5 membership");
		p.setSku("A5MEM" + ++sku);
		p.setPriceExTax(Money.ZERO);
		// The income account code reuses the sku value just taken; for example, SKU "A5MEM3" gets
		// account "A5MI3".
		p.setIncomeAccount(account(c, "A5MI" + sku));
		p.setIsOnSale(true);
		return p;
	}

	private static VoucherProduct voucherProduct(CayenneContext c) {
		VoucherProduct p = c.newObject(VoucherProduct.class);
		p.setName("A5 voucher");
		p.setSku("A5VOU" + ++sku);
		p.setPriceExTax(Money.ZERO);
		p.setMaxCoursesRedemption(null);
		p.setIsOnSale(true);
		return p;
	}

	private static Site site(CayenneContext c) {
		Site s = c.newObject(Site.class);
		s.setName("A5 site");
		s.setIsAdministrationCentre(false);
		s.setIsShownOnWeb(false);
		s.setIsVirtual(false);
		return s;
	}

	private static Account account(CayenneContext c, String code) {
		Account a = c.newObject(Account.class);
		// The description repeats the code; for example, "A5ACC" gives "Account A5ACC". Every
		// account is made an asset account.
		a.setAccountCode(code);
		a.setDescription("Account " + code);
		a.setType(AccountType.ASSET);
		return a;
	}
}
