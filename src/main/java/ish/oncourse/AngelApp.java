package ish.oncourse;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.miginfocom.util.LicenseValidator;

import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.LoginController;
import ish.oncourse.di.AngelClientModule;
import ish.oncourse.util.SystemUtils;
import ish.util.CheckThreadViolationRepaintManager;
import ish.util.ISHGuiApplication;
import ish.util.RuntimeUtil;
import ish.view.IshPanelUI;

import java.awt.Insets;
import java.util.logging.LogManager;

import javax.swing.RepaintManager;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

/**
 * Creates the clientside JVM instance, initialises the ISH client framework, and instances of
 * modules.
 */
public class AngelApp extends ISHGuiApplication {

	// Lazily created logger.
	private static Logger logger;
	private static final Object loggerLock = new Object();

	/**
	 * The logger is fetched on first use; in the constructor that first use comes after
	 * initialiseLogging has configured log4j.
	 */
	private static Logger logger() {
		synchronized (loggerLock) {
			if (logger == null) {
				logger = Logger.getLogger(AngelApp.class);
			}
			return logger;
		}
	}

	public static boolean APPLICATION_DEPLOYED = false;

	private static String[] APP_ARGS;

	/** Release version, loaded lazily. */
	private String wedVersion;
	
    private ControllerManager controllerManager;

	private static final String MIG_CALENDAR_LICENSE = "<MIG_CALENDAR_LICENSE_KEY>";

	private Injector injector;

	/**
	 * Creates the application with the given controller manager and marks it as quitting.
	 */
	private AngelApp(ControllerManager cm) {
		this.controllerManager = cm;
		application = this;
		QUIT_SIGNAL_CAUGHT = true;
	}

	/** Constructor for AngelApp. */
	public AngelApp() {

		application = this;

		RuntimeUtil.assertDefaultLocale();

		// APP_ARGS is assigned only in main, so constructing AngelApp by any other route passes
		// null here.
		ResourcesUtil.initialiseLogging(DEBUG_MODE, ResourcesUtil.argValue(APP_ARGS, "LOGFILE"));

		String loginTypeString = SystemUtils.getProperty("applicationDeployMode");

		// The injector must exist before any context is created, because ContextManager injects
		// members into every new CayenneContext through getInjector.
		this.injector = Guice.createInjector(new AngelClientModule());

		try {
			// set loginType
			logger().debug("Application initialised in " + loginTypeString + " mode");
			// Enum.valueOf throws IllegalArgumentException for an unknown name and
			// NullPointerException when the property is absent; both fall back to STANDARD.
			LoginController.loginType = LoginType.valueOf(loginTypeString);
		} catch (IllegalArgumentException e) {
			RuntimeUtil.println("the application deploy mode cannot be established, starting in standard mode.");
			LoginController.loginType = LoginType.STANDARD;
		} catch (NullPointerException e) {
			RuntimeUtil.println("the application deploy mode was not provided, starting in standard mode.");
			LoginController.loginType = LoginType.STANDARD;
		}

		logger().warn("Application started in " + LoginController.loginType.toString() + " mode, working dir: "
				+ System.getProperty("user.dir"));

		RepaintManager.setCurrentManager(new CheckThreadViolationRepaintManager());

		// UIManager defaults only affect components created afterwards, so this runs before the
		// splash and login screens are built.
		initialiseUIDefaults();

		// abort early if the version cannot be established
		if (getVersion() == null) {
			// No window is shown in this case, but the injector and login type have already been
			// set.
			RuntimeUtil.println("the version cannot be established, aborting startup.");
			handleQuit();
			return;
		}

		if (ResourcesUtil.getLicenseBypass()) {
			logger().warn("*LBM enabled*");
			PreferenceController.LICENSE_BYPASS_MODE = true;
		}

		// set the MIG calendar->
		LicenseValidator.setLicenseKey(MIG_CALENDAR_LICENSE);

		// Tooltips appear after 100 ms and disappear after 2000 ms.
		ToolTipManager.sharedInstance().setInitialDelay(100);
		ToolTipManager.sharedInstance().setDismissDelay(2000);

		// Reset the java.util.logging configuration
		LogManager lm = LogManager.getLogManager();
		// reset removes every java.util.logging handler, so output from libraries using that API
		// is dropped from here on.
		lm.reset();

		// Start the main loop
		RuntimeUtil.initApplication(this, true, true);

		try {
			System.setProperty("jasper.reports.compile.temp", RuntimeUtil.getTempDir());
		} catch (Exception e) {
		}

		// Bring up the splash screen and then the login screen
		controllerManager().viewSplash(DEBUG_MODE ? 1 : 6);

		controllerManager().viewLogin();

	}

	/** Kicks off the main application. */
	public static void main(String[] args) {
		APP_ARGS = args;
		String debugArg = ResourcesUtil.argValue(args, "DEBUG");
		if ("true".equalsIgnoreCase(debugArg)) {
			DEBUG_MODE = true;
			System.out.println("DEBUG MODE ENABLED");
		}
		APPLICATION_DEPLOYED = true;
		// The application is built on its own thread and main waits for it; an interrupt only logs
		// and lets main return.
		Thread appThread = new Thread(new Runnable() {

			public void run() {
				new AngelApp();
			}
		});

		appThread.start();
		try {
			appThread.join();
		} catch (InterruptedException e) {
			logger().warn("bye for now!");
		}
	}

	/**
	 * Initialise UI default values that are not available via System.setProperty(). Called on main thread.
	 */
	private void initialiseUIDefaults() {

		if (RuntimeUtil.isRunningOnWindows()) {
			// Use the basic tabbed pane UI under Windows
			UIManager.put("TabbedPaneUI", "javax.swing.plaf.basic.BasicTabbedPaneUI");

			// Antialias text more thoroughly under Windows
			System.setProperty("awt.useSystemAAFontSettings", "lcd");
			System.setProperty("swing.aatext", "true");
		} else if (RuntimeUtil.isRunningOnMac()) {
			UIManager.put("TextArea.border", UIManager.get("TextField.border"));

			Insets i = UIManager.getInsets("TabbedPane.tabInsets");
			// Keeps the look and feel's tab insets but sets the bottom to 6; this needs
			// TabbedPane.tabInsets to be defined, or i is null.
			UIManager.put("TabbedPane.tabInsets", new Insets(i.top, i.left, 6, i.right));
		}

		// Use the custom panel UI on all platforms
		UIManager.put("PanelUI", IshPanelUI.class.getName());
	}

	// -------------------------------------------------------------------------
	// Accessors
	// -------------------------------------------------------------------------
	public static AngelApp application() {
		return (AngelApp) application;
	}

	public ControllerManager controllerManager() {
		
		if(controllerManager == null)
		{
			controllerManager = new ControllerManager();
		}
		return controllerManager;
	}

	/**
	 * Read once and cached; a null result is not cached, so each call retries until a version is
	 * found.
	 */
	public final String getVersion() {
		
		if (wedVersion == null) {
			wedVersion = ResourcesUtil.getReleaseVersionString();			
		}
		return wedVersion;
	}

	/**
	 * Close the application and do all the necessary database disposal operations.
	 * 
	 */
	public final synchronized void handleQuit() {

		// The flag is set before disposal; if disposeControllers throws because the user kept an
		// editor with unsaved changes, the quit stops there: the login controller stays open and the
		// flag is cleared, so that errors are reported again. A server call that finds the connection
		// lost on the way stops nothing: the rest is closed without the server.
		QUIT_SIGNAL_CAUGHT = true;

		if (controllerManager() != null) {

			try {
				controllerManager().disposeControllers();
			} catch (IllegalStateException e) {
				QUIT_SIGNAL_CAUGHT = false;
				return;
			} catch (RuntimeException e) {
				if (!controllerManager().isConnectionLost()) {
					throw e;
				}
				controllerManager().disposeControllers();
			}

			// shut down the last of the login so that any main loop threads can close.
			if (controllerManager().getLoginController() != null) {
				// disposeControllers keeps the login controller, so it is logged out and disposed
				// here, last.
				controllerManager().getLoginController().logout(true);
				controllerManager().getLoginController().dispose();
			}

			logger().info("quitting...");
		}

	}

	// -------------------------------------------------------------------------
	// High-level views
	// -------------------------------------------------------------------------

	public void handleShowAbout() {
		controllerManager().viewSplash(0);
	}

	public void handleShowPreferences() {
		controllerManager().viewPreferences();
	}

	/**
	 * A utility method to print the entire set of Java properties. Used for debugging.
	 */
	private static void debugProperties() {

		for (Object key : System.getProperties().keySet()) {
			System.out.println(key + " " + System.getProperty((String) key));
		}
	}

	
	public boolean isApplicationDeployed() {
		return APPLICATION_DEPLOYED;
	}
	
	public static Injector getInjector()
	{
		// Null until an AngelApp has been constructed.
		return AngelApp.application() != null ? AngelApp.application().injector : null;
	}
}
