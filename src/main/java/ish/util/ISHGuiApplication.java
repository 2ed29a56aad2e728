package ish.util;

/**
 * Base of a Swing client application: the single running instance, the debug flag and the quit signal, and the
 * handlers of the application menu (about, preferences, quit) that {@link RuntimeUtil#initApplication} connects to the
 * desktop.
 */
public abstract class ISHGuiApplication {

	/** the running application */
	protected static ISHGuiApplication application;

	/** true when started in debug mode */
	public static boolean DEBUG_MODE = false;

	/** set once the application is quitting, by its own quit or by the JVM shutting down */
	protected static volatile boolean QUIT_SIGNAL_CAUGHT = false;

	/**
	 * @return true once the application is quitting; errors and lost connections are then no longer reported to
	 *         the user
	 */
	public boolean isQuitSignalCaught() {
		// Read without a lock. The field is volatile because it may be set by the JVM's shutdown
		// thread while other threads read it.
		return QUIT_SIGNAL_CAUGHT;
	}

	/** Closes the application. */
	public abstract void handleQuit();

	/** Shows the about window. */
	public abstract void handleShowAbout();

	/** Shows the preferences. */
	public abstract void handleShowPreferences();
}
