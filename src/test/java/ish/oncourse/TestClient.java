package ish.oncourse;

import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.controller.EULAController;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.standin.TestServer;
import ish.view.ViewUtils;
import ish.view.components.CustomComponent;
import ish.view.components.CustomComponentInterface;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Runs the program for the tests as a user does: the server stand-in in-process, then {@link AngelApp#main} up to its
 * login window, then the login window and the screens driven through their components.
 */
public final class TestClient {

	private static boolean started;

	private TestClient() {
	}

	/**
	 * Starts the server stand-in (in-memory) and the program pointed at it, once per test run.
	 */
	public static synchronized void start() throws Exception {
		if (!started) {
			System.setProperty(LoginController.SERVER_PROPERTY, TestServer.server().getURL());
			AngelApp.main(new String[] { "DEBUG=true" });
			started = true;
			Thread viewer = new Thread(TestClient::dismissNoViewerMessages, "no PDF viewer");
			viewer.setDaemon(true);
			viewer.start();
		}
	}

	/**
	 * No program opens a printed PDF here (as under Xvfb): the message the print then shows is dismissed as a user
	 * would.
	 */
	private static void dismissNoViewerMessages() {
		while (true) {
			try {
				Thread.sleep(100);
				SwingUtilities.invokeLater(() -> {
					for (Window w : Window.getWindows()) {
						if (w instanceof JDialog && w.isShowing() && findAll(w, JLabel.class).stream()
								.anyMatch(l -> String.valueOf(l.getText()).contains("Please ensure Adobe Acrobat is installed"))) {
							findAll(w, AbstractButton.class).stream().filter(b -> "OK".equals(b.getText())).forEach(b -> b.doClick(0));
						}
					}
				});
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public static ControllerManager manager() {
		return AngelApp.application().controllerManager();
	}

	/**
	 * Types the login and password into the login window and presses its login button.
	 * 
	 * @return the message the login window shows afterwards
	 */
	public static String login(String login, String password) throws Exception {
		start();
		manager().viewLogin();
		LoginController controller = manager().getLoginController();
		type(controller, LoginController.LOGIN, login);
		type(controller, LoginController.PASSWORD, password);
		click(controller, LoginController.LOGIN_ACTION);
		return String.valueOf(controller.getValueForKey(LoginController.MESSAGE));
	}

	/**
	 * Logs in as the administrator of the stand-in, unless logged in already, and accepts the agreement when it is
	 * shown, so that the dashboard is open.
	 */
	public static void loginAsAdmin() throws Exception {
		start();
		LoginController controller = manager().getLoginController();
		if (controller != null && controller.isUserLoggedIn()) {
			closeLeftOpen();
			if (ContextManager.getServerSecureProxy() == null) {
				// a server test dropped the connection the client logged in with
				TestServer.loginAsAdmin();
			}
			return;
		}
		if (!login(TestServer.server().getAdminLogin(), TestServer.server().getAdminPassword()).isEmpty()) {
			// a connection the server dropped is told at the login window, and the user tries again
			login(TestServer.server().getAdminLogin(), TestServer.server().getAdminPassword());
		}
		if (manager().getToolbarController() == null) {
			EULAController eula = EULAController.sharedInstance();
			click(eula, EULAController.CONFIRMATION);
			click(eula, EULAController.AGREE_BUTTON);
		}
		waitFor(() -> manager().getToolbarController());
	}

	/**
	 * Closes the windows earlier tests left open, dropping their unsaved changes, so that each test starts clean.
	 */
	@SuppressWarnings("unchecked")
	private static void closeLeftOpen() throws Exception {
		final Field field = ControllerManager.class.getDeclaredField("generalControllers");
		field.setAccessible(true);
		onEdt(() -> {
			for (ViewController c : new ArrayList<ViewController>((Set<ViewController>) field.get(manager()))) {
				dropChanges(c);
				c.dispose();
			}
			return null;
		});
	}

	private static void dropChanges(ViewController controller) {
		for (ViewController child : controller.getChildControllers()) {
			dropChanges(child);
		}
		controller.getContext().rollbackChanges();
	}

	/**
	 * @return the component bound to the key in the window (view and control panel) of the controller
	 */
	public static CustomComponent<?> component(ViewController controller, String key) {
		List<CustomComponentInterface> components = ViewUtils.getCustomComponentsInContainer(controller.getEditView());
		Container around = controller.getEditView().getParent();
		if (around instanceof javax.swing.JViewport && controller.getFrame() != null
				&& around.getParent().getParent() == controller.getFrame().getContentPane()) {
			// a view larger than the screen scrolls in its window, above the control panel
			around = controller.getFrame().getContentPane();
		}
		if (around != null) {
			components.addAll(ViewUtils.getCustomComponentsInContainer(around));
		}
		// views of the same controller placed inside its view (e.g. the payment panel of quick enrol)
		for (int i = 0; i < components.size(); i++) {
			if (components.get(i) instanceof ish.view.components.ViewPanel
					&& ((ish.view.components.ViewPanel) components.get(i)).getViewController() == controller) {
				components.addAll(ViewUtils.getCustomComponentsInContainer((Container) components.get(i)));
			}
		}
		CustomComponent<?> found = null;
		for (CustomComponentInterface c : components) {
			if (key.equals(c.getPropertyKey()) && c instanceof CustomComponent) {
				if (found == null || c.getCustomComponentListener() == controller) {
					found = (CustomComponent<?>) c;
				}
			}
		}
		if (found == null) {
			throw new AssertionError("no component for " + key + " in " + controller.getClass().getSimpleName());
		}
		return found;
	}

	/**
	 * Types the text into the field of the key and commits it, as Enter does.
	 */
	public static void type(ViewController controller, String key, final String text) throws Exception {
		final JTextComponent field = inner(component(controller, key), JTextComponent.class);
		onEdt(() -> {
			field.setText(text);
			if (field instanceof JFormattedTextField) {
				((JFormattedTextField) field).commitEdit();
			} else if (field instanceof JTextField) {
				((JTextField) field).postActionEvent();
			} else {
				focusLost(field);
			}
			return null;
		});
	}

	/**
	 * Clicks the button or check box of the key.
	 */
	public static void click(ViewController controller, String key) throws Exception {
		final AbstractButton button = inner(component(controller, key), AbstractButton.class);
		onEdt(() -> {
			button.doClick(0);
			return null;
		});
	}

	/**
	 * Chooses the entry shown as the given text in the combo box of the key.
	 */
	public static void choose(ViewController controller, String key, final String shown) throws Exception {
		@SuppressWarnings("unchecked")
		final JComboBox<Object> combo = inner(component(controller, key), JComboBox.class);
		onEdt(() -> {
			combo.setSelectedItem(shown);
			return null;
		});
	}

	/**
	 * @return the text the label or field of the key shows
	 */
	public static String text(ViewController controller, String key) throws Exception {
		final CustomComponent<?> c = component(controller, key);
		return onEdt(() -> {
			JTextComponent field = find(c, JTextComponent.class);
			return field != null ? field.getText() : find(c, JLabel.class).getText();
		});
	}

	/**
	 * Runs the dashboard or menu action as a click does.
	 * 
	 * @return the list window it opened, with its records loaded
	 */
	@SuppressWarnings("unchecked")
	public static <T extends ListController<?>> T openList(final Action action) throws Exception {
		final Set<ListController<?>> before = new HashSet<ListController<?>>(openLists());
		onEdt(() -> {
			action.actionPerformed(new ActionEvent(TestClient.class, ActionEvent.ACTION_PERFORMED, null));
			return null;
		});
		ListController<?> list = waitFor(() -> {
			for (ListController<?> l : openLists()) {
				if (!before.contains(l) && l.getFrame() != null && l.getFrame().isShowing()) {
					return l;
				}
			}
			return null;
		});
		onEdt(() -> null);
		return (T) list;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static List<ListController<?>> openLists() {
		return (List) manager().getListControllersOfType((Class) ListController.class);
	}

	/**
	 * Presses "New" in the list window.
	 * 
	 * @return the editor it opened
	 */
	@SuppressWarnings("unchecked")
	public static <T extends EditController<?>> T newRecord(final ListController<?> list) throws Exception {
		return (T) onEdt(() -> list.newRecord());
	}

	/**
	 * Presses Save in the editor's window.
	 */
	public static void save(final EditController<?> editor) throws Exception {
		onEdt(() -> {
			editor.processValidation();
			return null;
		});
		if (editor.getValidationResult().hasFailures()) {
			throw new AssertionError("the record cannot be saved: " + editor.getValidationResult().getFailures());
		}
		click(editor, "CONTROL_PANEL_SAVE_PROPERTY");
	}

	/**
	 * Types the text into the lookup field (ClairvoyanceField) of the key and leaves the field, which picks the record
	 * shown as that text (or asks for a new one where the field creates records).
	 */
	public static void lookup(ViewController controller, String key, final String text) throws Exception {
		final JTextField field = inner(component(controller, key), JTextField.class);
		onEdt(() -> {
			field.setText(text);
			focusLost(field);
			return null;
		});
	}

	/**
	 * Runs the dashboard or menu action as a click does.
	 * 
	 * @return the controller of the window of the given type it showed
	 */
	public static <T extends ViewController> T openWindow(final Action action, final Class<T> type) throws Exception {
		final Set<Window> before = new HashSet<Window>(java.util.Arrays.asList(Window.getWindows()));
		onEdt(() -> {
			action.actionPerformed(new ActionEvent(TestClient.class, ActionEvent.ACTION_PERFORMED, null));
			return null;
		});
		return waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (!before.contains(w) && w.isShowing()) {
					for (java.awt.event.WindowListener l : w.getWindowListeners()) {
						if (type.isInstance(l)) {
							return type.cast(l);
						}
					}
				}
			}
			return null;
		});
	}

	/**
	 * Waits until the list shows a record matching the condition and highlights its row (and no other), as a click does.
	 * 
	 * @return the highlighted record
	 */
	@SuppressWarnings("unchecked")
	public static <R> R highlight(final ListController<?> list, final java.util.function.Predicate<R> which) throws Exception {
		final javax.swing.JTable table = inner(list.getEditView(), javax.swing.JTable.class);
		return waitFor(() -> onEdt(() -> {
			for (int row = 0; row < table.getRowCount(); row++) {
				Object record = ((ish.view.components.Table) table).getRow(row);
				if (which.test((R) record)) {
					table.setRowSelectionInterval(row, row);
					return (R) record;
				}
			}
			return null;
		}));
	}

	/**
	 * Highlights the record of the list matching the condition and presses "Open".
	 * 
	 * @return the editor it opened
	 */
	@SuppressWarnings("unchecked")
	public static <T extends EditController<?>> T openRecord(final ListController<?> list, java.util.function.Predicate<?> which)
			throws Exception {
		final Set<ViewController> before = new HashSet<ViewController>(list.getChildControllers());
		highlight(list, which);
		click(list, ListController.ACTION_OPEN);
		return (T) waitFor(() -> {
			for (ViewController c : list.getChildControllers()) {
				if (c instanceof EditController && !before.contains(c)) {
					return c;
				}
			}
			return null;
		});
	}

	/**
	 * Waits for a sheet (a modal child, e.g. the editor of a subrecord) of the given type over the parent's window.
	 * 
	 * @return its controller
	 */
	public static <T extends ViewController> T sheet(final ViewController parent, final Class<T> type) throws Exception {
		return waitFor(() -> onEdt(() -> {
			for (ish.view.components.ViewPanel v : findAll(parent.getFrame().getLayeredPane(), ish.view.components.ViewPanel.class)) {
				if (type.isInstance(v.getViewController()) && v.isShowing()) {
					return type.cast(v.getViewController());
				}
			}
			return null;
		}));
	}

	/**
	 * Clicks the item of the given text in the cog menu of the list, as the user does after highlighting records.
	 * 
	 * @return false if the item was disabled (and so did nothing)
	 */
	public static boolean cog(final ListController<?> list, final String text) throws Exception {
		return onEdt(() -> {
			for (javax.swing.JMenuItem item : list.getCogMenuItems()) {
				if (item != null && text.equals(item.getText())) {
					item.doClick(0);
					return item.isEnabled();
				}
			}
			throw new AssertionError("no cog menu item " + text);
		});
	}

	/**
	 * Clicks the row of the record matching the condition in the subrecord list of the key: once (its select action) or
	 * twice (its load action).
	 */
	@SuppressWarnings("unchecked")
	public static <R> void clickRow(ViewController controller, String key, final int clicks, final java.util.function.Predicate<R> which)
			throws Exception {
		final ish.view.components.Table table = inner(component(controller, key), ish.view.components.Table.class);
		waitFor(() -> onEdt(() -> {
			for (int row = 0; row < table.getRowCount(); row++) {
				if (which.test((R) table.getRow(row))) {
					java.awt.Rectangle r = table.getCellRect(row, 0, true);
					table.dispatchEvent(new java.awt.event.MouseEvent(table, java.awt.event.MouseEvent.MOUSE_CLICKED, System
							.currentTimeMillis(), 0, r.x + 1, r.y + 1, clicks, false, java.awt.event.MouseEvent.BUTTON1));
					return true;
				}
			}
			return null;
		}));
	}

	/**
	 * Types the text into the quick search field of the list and presses Enter.
	 */
	public static void search(final ListController<?> list, final String text) throws Exception {
		final JTextField field = inner(list.getEditView(), JTextField.class);
		onEdt(() -> {
			field.setText(text);
			field.postActionEvent();
			return null;
		});
	}

	/**
	 * Waits for a showing menu item (of a popup or cog menu) of the text, in any window, and clicks it.
	 */
	public static void clickMenuItem(final String text) throws Exception {
		final javax.swing.JMenuItem item = waitFor(() -> onEdt(() -> {
			for (Window w : Window.getWindows()) {
				for (javax.swing.JMenuItem i : findAll(w, javax.swing.JMenuItem.class)) {
					if (i.isShowing() && text.equals(i.getText())) {
						return i;
					}
				}
			}
			return null;
		}));
		onEdt(() -> {
			item.doClick(0);
			return null;
		});
	}

	/**
	 * @return a new context of the current login, as the screens get theirs
	 */
	public static CayenneContext context() {
		return ContextManager.getNewDedicatedContext();
	}

	/**
	 * Answers the next message or question window that shows, within 20 s, by pressing its button of the given text.
	 * Call it before the action that shows the window.
	 * 
	 * @return the text the window showed, once it has been answered
	 */
	public static Future<String> answerNextDialog(final String button) {
		return Executors.newSingleThreadExecutor().submit(() -> {
			long end = System.currentTimeMillis() + 20000;
			while (System.currentTimeMillis() < end) {
				String shown = onEdt(() -> {
					for (Window w : Window.getWindows()) {
						if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()) {
							for (AbstractButton b : findAll(w, AbstractButton.class)) {
								if (button.equals(b.getText())) {
									StringBuilder text = new StringBuilder();
									for (JLabel l : findAll(w, JLabel.class)) {
										text.append(l.getText()).append('\n');
									}
									b.doClick(0);
									return text.toString();
								}
							}
						}
					}
					return null;
				});
				if (shown != null) {
					return shown;
				}
				Thread.sleep(50);
			}
			throw new AssertionError("no window with a button " + button + " showed");
		});
	}

	/**
	 * Answers the next file chooser that shows, within 20 s, by choosing the file (or folder) and approving it, so that
	 * no chooser stays open. Call it before the action that shows the chooser.
	 * 
	 * @return the chooser's title, once it has been answered
	 */
	public static Future<String> answerNextChooser(final java.io.File file) {
		return Executors.newSingleThreadExecutor().submit(() -> {
			long end = System.currentTimeMillis() + 20000;
			while (System.currentTimeMillis() < end) {
				String title = onEdt(() -> {
					for (Window w : Window.getWindows()) {
						for (javax.swing.JFileChooser chooser : w.isShowing() ? findAll(w, javax.swing.JFileChooser.class)
								: new ArrayList<javax.swing.JFileChooser>()) {
							chooser.setSelectedFile(file);
							chooser.approveSelection();
							return String.valueOf(chooser.getDialogTitle());
						}
					}
					return null;
				});
				if (title != null) {
					return title;
				}
				Thread.sleep(50);
			}
			throw new AssertionError("no file chooser showed");
		});
	}

	/**
	 * Runs the task on the event thread and waits for its result.
	 */
	public static <T> T onEdt(final Callable<T> task) throws Exception {
		if (SwingUtilities.isEventDispatchThread()) {
			return task.call();
		}
		final AtomicReference<T> result = new AtomicReference<T>();
		final AtomicReference<Exception> failure = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(task.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null) {
			throw failure.get();
		}
		return result.get();
	}

	/**
	 * Waits up to 20 s for the condition to give a value (not null, not false).
	 */
	public static <T> T waitFor(Callable<T> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			SwingUtilities.invokeAndWait(() -> {
			});
			T value = condition.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(50);
		}
	}

	/**
	 * Tells the field it lost the focus, as leaving it does (a dispatched focus event goes to the focus owner instead).
	 */
	private static void focusLost(Component field) {
		FocusEvent e = new FocusEvent(field, FocusEvent.FOCUS_LOST);
		for (java.awt.event.FocusListener l : field.getFocusListeners()) {
			l.focusLost(e);
		}
	}

	private static <T> T inner(Component c, Class<T> type) {
		T found = find(c, type);
		if (found == null) {
			throw new AssertionError("no " + type.getSimpleName() + " in " + c);
		}
		return found;
	}

	private static <T> List<T> findAll(Component c, Class<T> type) {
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

	/**
	 * @return the first component of the type at or under c, or null
	 */
	public static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c)) {
			return type.cast(c);
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
