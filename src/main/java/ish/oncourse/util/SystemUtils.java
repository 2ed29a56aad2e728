package ish.oncourse.util;

/**
 * Access to the settings the program is started with.
 */
public final class SystemUtils {

	private SystemUtils() {
	}

	/**
	 * @return the system property of the name (set with -Dname=value), or null if it is not set
	 */
	public static String getProperty(String name) {
		// Null when no -D option of this name was given at start.
		return System.getProperty(name);
	}
}
