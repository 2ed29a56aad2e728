package ish.util;

/**
 * Opens the addresses of the help menu and other links in the user's browser.
 */
public final class URILauncher {

	/**
	 * Every help link is built from this base, so changing it moves all of them.
	 */
	private static final String SITE = "https://www.vendor.example";
	private static final String DOCUMENTATION_URL = SITE + "/documentation";
	private static final String FORUM_URL = SITE + "/forum";
	/** explains the messaging services offered with a services key */
	private static final String WHATS_THIS_URL = SITE + "/services";

	private URILauncher() {
	}

	public static void openURL(String url) {
		BrowserLaunch.openURL(url);
	}

	public static void openOnlineDocumentation() {
		openURL(DOCUMENTATION_URL);
	}

	public static void openOnCourseForum() {
		openURL(FORUM_URL);
	}

	public static void openWhatsThisURL() {
		openURL(WHATS_THIS_URL);
	}
}
