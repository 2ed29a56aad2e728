package ish.util;

import foxtrot.Worker;
import foxtrot.pumps.QueueEventPump;

import java.awt.Desktop;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Facts about the platform the client runs on, and its start-up.
 */
public final class RuntimeUtil {

	private static final Logger logger = Logger.getLogger(RuntimeUtil.class);

	/**
	 * Lower-cased in English so the prefix checks don't depend on the default locale. It is empty
	 * if the property is missing.
	 */
	private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);

	/** the line separator of the platform, for text files and messages */
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	private RuntimeUtil() {
	}

	public static boolean isRunningOnMac() {
		return OS_NAME.startsWith("mac");
	}

	public static boolean isRunningOnWindows() {
		return OS_NAME.startsWith("windows");
	}

	/**
	 * @return the folder for temporary files
	 */
	public static String getTempDir() {
		return System.getProperty("java.io.tmpdir");
	}

	/**
	 * Prints a message to the console; used before logging is set up.
	 */
	public static void println(String message) {
		System.out.println(message);
	}

	/**
	 * Makes sure the default locale names a country, which the formats of dates and money need. A locale without one
	 * (as from a bare "C" environment) is replaced by Australian English.
	 */
	public static void assertDefaultLocale() {
		Locale locale = Locale.getDefault();
		// A locale with no country, such as plain "en", gets the fallback.
		if (locale.getCountry().length() == 0) {
			println("the default locale " + locale + " has no country, using en_AU.");
			// Call this before any formatter is built, since MoneyFormatter reads the default
			// locale at construction.
			Locale.setDefault(new Locale("en", "AU"));
		}
	}

	/**
	 * Connects the application to the desktop: the quit item of the platform's application menu (where there is one)
	 * quits through the application, and so do the about and preferences items when asked for. The quit signal is also
	 * set when the JVM shuts down. Foxtrot's workers pump the public event queue: its default pump for this JRE reaches
	 * into closed java.awt internals and fails on Java 17.
	 */
	public static void initApplication(final ISHGuiApplication app, boolean aboutHandler, boolean preferencesHandler) {
		// This must be set before any Worker runs, so that every worker uses the queue pump.
		Worker.setEventPump(new QueueEventPump());
		// The flag is also set when the JVM is stopped from outside, not only through the quit
		// menu.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				ISHGuiApplication.QUIT_SIGNAL_CAUGHT = true;
			}
		});
		// A headless or unsupported desktop gets only the pump and the shutdown hook.
		if (!Desktop.isDesktopSupported()) {
			return;
		}
		Desktop desktop = Desktop.getDesktop();
		if (desktop.isSupported(Desktop.Action.APP_QUIT_HANDLER)) {
			// The platform waits for performQuit or cancelQuit, so each path must call exactly one
			// of them.
			desktop.setQuitHandler((e, response) -> {
				app.handleQuit();
				// a window whose changes the user kept stops the quit
				if (app.isQuitSignalCaught()) {
					response.performQuit();
				} else {
					response.cancelQuit();
				}
			});
		}
		if (aboutHandler && desktop.isSupported(Desktop.Action.APP_ABOUT)) {
			desktop.setAboutHandler(e -> app.handleShowAbout());
		}
		if (preferencesHandler && desktop.isSupported(Desktop.Action.APP_PREFERENCES)) {
			desktop.setPreferencesHandler(e -> app.handleShowPreferences());
		}
		logger.debug("application handlers installed");
	}
}
