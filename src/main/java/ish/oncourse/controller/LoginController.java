package ish.oncourse.controller;

import ish.event.AuthorizationQueue;
import ish.event.CustomValueChangeEvent;
import ish.event.LogoutListener;
import ish.oncourse.AngelApp;
import ish.oncourse.ContextManager;
import ish.oncourse.LoginType;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.SystemUser;
import ish.oncourse.view.frame.LoginView;
import ish.view.components.CustomComponentInterface;

import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * The login window and the session of the user logged in. Logging in opens the data channel to the server, reads the
 * user, grants the actions of the user's rights, starts the heart beat and hands over to
 * {@link ish.oncourse.ControllerManager#loginComplete()}. Logging out closes every window, tells the logout listeners,
 * ends the session on the server and shows the login window again.
 * <p>
 * The server address defaults to the system property {@value #SERVER_PROPERTY}, or else to {@value #DEFAULT_SERVER}.
 */
public class LoginController extends ViewController {

	private static final Logger logger = Logger.getLogger(LoginController.class);

	public static final String SERVER_PROPERTY = "angel.server";
	public static final String DEFAULT_SERVER = "http://127.0.0.1:8181";

	public static final String SERVER = "server";
	public static final String LOGIN = "login";
	public static final String PASSWORD = "password";
	public static final String MESSAGE = "message";
	public static final String LOGIN_ACTION = "login_action";
	public static final String QUIT_ACTION = "quit_action";

	/** The mode the program was deployed in. */
	public static LoginType loginType = LoginType.STANDARD;

	private static LoginController sharedInstance;
	/**
	 * Volatile, so a read from any thread sees the latest login or logout.
	 */
	private static volatile SystemUser currentUser;

	private final List<LogoutListener> logoutListeners = new ArrayList<LogoutListener>();
	private Thread heartBeat;

	/**
	 * @return the login controller, creating it if needed
	 */
	public static synchronized LoginController sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new LoginController();
		}
		return sharedInstance;
	}

	private LoginController() {
		setValueForKey(SERVER, System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER));
		setValueForKey(MESSAGE, "");
	}

	/**
	 * @return the user logged in, or null
	 */
	public static SystemUser getCurrentUser() {
		return currentUser;
	}

	public boolean isUserLoggedIn() {
		return currentUser != null;
	}

	public void addLogoutListener(LogoutListener listener) {
		if (!logoutListeners.contains(listener)) {
			logoutListeners.add(listener);
		}
	}

	/**
	 * Shows the login window, building it the first time.
	 */
	@Override
	public void showFrameWithParams(final Map<String, ? extends Object> params) {
		// Swing must be touched only on the event dispatch thread. invokeAndWait blocks until the
		// window has been handled.
		if (!SwingUtilities.isEventDispatchThread()) {
			try {
				SwingUtilities.invokeAndWait(() -> showFrameWithParams(params));
			} catch (InterruptedException | InvocationTargetException e) {
				throw new IllegalStateException("the login window cannot be shown", e);
			}
			return;
		}
		if (getEditView() == null) {
			setViewPanel(new LoginView(this), CONTROL_PANEL_NONE);
			init();
		} else {
			refreshCustomComponents();
			super.showFrameWithParams(params);
		}
	}

	/**
	 * Logs in to the server with the login and password.
	 * 
	 * @param server the address of the server
	 * @return null when logged in, otherwise the reason it failed
	 */
	public String login(String server, String login, String password) {
		// The password is checked with isEmpty, not isBlank, and is never trimmed, so a password
		// made of spaces is accepted as typed.
		if (StringUtils.isBlank(server) || StringUtils.isBlank(login) || StringUtils.isEmpty(password)) {
			return "Please enter the server address, your login and your password.";
		}
		String address = StringUtils.removeEnd(server.trim(), "/");
		// Drops any earlier connection before switching the address, so nothing from a previous
		// server carries over.
		ContextManager.resetConnection();
		ContextManager.setCurrentServer(address);
		try {
			ContextManager.createDataChannel(login.trim(), password);
			@SuppressWarnings("unchecked")
			List<SystemUser> users = ContextManager.getSharedContext().performQuery(
					new SelectQuery(SystemUser.class, ExpressionFactory.matchExp(SystemUser.LOGIN_PROPERTY, login.trim())));
			// No matching user: the channel opened with these credentials is closed, not kept.
			if (users.isEmpty()) {
				ContextManager.resetConnection();
				return "Wrong login or password.";
			}
			currentUser = users.get(0);
		} catch (RuntimeException e) {
			logger.info("login to " + address + " failed", e);
			ContextManager.resetConnection();
			return failureReason(e, address);
		}
		AuthorizationQueue.authorize(currentUser);
		heartBeat = new Thread(new HeartBeatThread(), "heart beat");
		// Daemon, so the heart beat never keeps the program running after quitting.
		heartBeat.setDaemon(true);
		heartBeat.start();
		logger.info(currentUser.getLogin() + " logged in to " + address);
		return null;
	}

	private static String failureReason(Throwable e, String server) {
		// Walks the cause chain from the outermost exception and returns the first match. A cause
		// that is its own cause ends the walk, so it cannot loop forever. An HttpRetryException is
		// taken to mean the credentials were refused.
		for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
			if (t instanceof HttpRetryException) {
				return "Wrong login or password.";
			} else if (t instanceof ConnectException || t instanceof UnknownHostException || t instanceof NoRouteToHostException
					|| t instanceof SocketException) {
				return "The server at " + server + " cannot be reached. Please check the address and that the server is running.";
			}
		}
		Throwable root = e;
		// When nothing matched, the message comes from the deepest cause. The self-cause check
		// stops the loop here too.
		while (root.getCause() != null && root.getCause() != root) {
			root = root.getCause();
		}
		return "The login failed: " + (root.getMessage() == null ? root.getClass().getSimpleName() : root.getMessage());
	}

	/**
	 * Logs out: closes every window (unless quitting, when they are closed already), tells the logout listeners and
	 * ends the session. Unless quitting, the login window shows again. A window with unsaved changes stops the logout.
	 */
	public void logout(boolean quitting) {
		// A second logout does nothing.
		if (currentUser == null) {
			return;
		}
		if (!quitting) {
			try {
				// An IllegalStateException here means a window kept its unsaved changes. Returning
				// at this point leaves the user, the listeners and the session untouched.
				controllerManager().disposeControllers();
			} catch (IllegalStateException e) {
				logger.info("logout stopped by a window with unsaved changes");
				return;
			}
		}
		// Iterates over a copy, so a listener can add or remove listeners without a
		// ConcurrentModificationException. Clearing afterwards means listeners must register again
		// after the next login.
		for (LogoutListener listener : new ArrayList<LogoutListener>(logoutListeners)) {
			listener.handleLogout();
		}
		logoutListeners.clear();
		if (heartBeat != null) {
			heartBeat.interrupt();
			heartBeat = null;
		}
		// If the server cannot end the session, the connection is still reset, so the logout
		// always completes locally.
		try {
			ContextManager.logout();
		} catch (RuntimeException e) {
			logger.warn("the session could not be ended on the server", e);
			ContextManager.resetConnection();
		}
		// The user is cleared only at the end, so getContext still returns the session context
		// while the logout listeners run.
		currentUser = null;
		if (!quitting) {
			setValueForKey(PASSWORD, "");
			setValueForKey(MESSAGE, "You have been logged out.");
			showFrameWithParams(null);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String key = e.getSource() instanceof CustomComponentInterface ? ((CustomComponentInterface) e.getSource())
				.getPropertyKey() : e.getActionCommand();
		if (LOGIN_ACTION.equals(key)) {
			String failure = login((String) getValueForKey(SERVER), (String) getValueForKey(LOGIN),
					(String) getValueForKey(PASSWORD));
			// The password is wiped whether or not the login succeeded. The events make the view
			// show the new values.
			setValueForKey(PASSWORD, "");
			setValueForKey(MESSAGE, failure == null ? "" : failure);
			fireEvent(new CustomValueChangeEvent(this, MESSAGE));
			fireEvent(new CustomValueChangeEvent(this, PASSWORD));
			if (failure == null) {
				hideFrame();
				controllerManager().loginComplete();
			}
		} else if (QUIT_ACTION.equals(key)) {
			cancel();
		} else {
			super.actionPerformed(e);
		}
	}

	/** Closing the login window quits the program. */
	@Override
	protected void cancel() {
		AngelApp.application().handleQuit();
	}

	@Override
	public boolean dispose() {
		// Locks the same monitor as the synchronized sharedInstance().
		synchronized (LoginController.class) {
			sharedInstance = null;
		}
		return super.dispose();
	}

	/**
	 * @return the shared context of the session, null before login: the login window shows no records
	 */
	@Override
	public CayenneContext getContext() {
		return isUserLoggedIn() ? ContextManager.getSharedContext() : null;
	}

	@Override
	public void setFrameTitle(ViewController controller) {
		getFrame().setTitle("Log in");
	}

	@Override
	public boolean saveFramePosition() {
		return false;
	}

	@Override
	public boolean isSingleton() {
		return true;
	}

	@Override
	public String getPreferenceIdentifier() {
		return "login";
	}
}
