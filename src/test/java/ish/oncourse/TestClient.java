package ish.oncourse;

import ish.oncourse.controller.EULAController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.standin.TestServer;
import ish.view.ViewUtils;
import ish.view.components.CustomComponent;
import ish.view.components.CustomComponentInterface;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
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
			return;
		}
		login(TestServer.server().getAdminLogin(), TestServer.server().getAdminPassword());
		if (manager().getToolbarController() == null) {
			EULAController eula = EULAController.sharedInstance();
			click(eula, EULAController.CONFIRMATION);
			click(eula, EULAController.AGREE_BUTTON);
		}
		waitFor(() -> manager().getToolbarController());
	}

	/**
	 * @return the component bound to the key in the window (view and control panel) of the controller
	 */
	public static CustomComponent<?> component(ViewController controller, String key) {
		List<CustomComponentInterface> components = ViewUtils.getCustomComponentsInContainer(controller.getEditView());
		if (controller.getEditView().getParent() != null) {
			components.addAll(ViewUtils.getCustomComponentsInContainer(controller.getEditView().getParent()));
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
				field.dispatchEvent(new FocusEvent(field, FocusEvent.FOCUS_LOST));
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

	private static <T> T inner(Component c, Class<T> type) {
		T found = find(c, type);
		if (found == null) {
			throw new AssertionError("no " + type.getSimpleName() + " in " + c);
		}
		return found;
	}

	private static <T> T find(Component c, Class<T> type) {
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
