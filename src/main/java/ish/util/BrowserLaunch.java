package ish.util;

import java.awt.Desktop;
import java.net.URI;

import org.apache.log4j.Logger;

/**
 * Opens a web address in the user's browser: through the desktop where Java supports it, otherwise through the
 * platform's own command.
 */
public final class BrowserLaunch {

	private static final Logger logger = Logger.getLogger(BrowserLaunch.class);

	private BrowserLaunch() {
	}

	/**
	 * Opens the address; a failure is logged, as the user can still type the address.
	 */
	public static void openURL(String url) {
		try {
			// The desktop API is preferred, and the platform commands are only a fallback.
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				// A malformed address fails here, is logged, and no fallback command is tried.
				Desktop.getDesktop().browse(new URI(url));
			} else if (RuntimeUtil.isRunningOnMac()) {
				// start() does not wait, so a command that fails after starting is not detected.
				new ProcessBuilder("open", url).start();
			} else if (RuntimeUtil.isRunningOnWindows()) {
				new ProcessBuilder("rundll32", "url.dll,FileProtocolHandler", url).start();
			} else {
				new ProcessBuilder("xdg-open", url).start();
			}
		} catch (Exception e) {
			logger.warn("the browser could not be opened at " + url, e);
		}
	}
}
