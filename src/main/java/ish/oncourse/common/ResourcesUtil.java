package ish.oncourse.common;

import ish.util.Log4jErrorAppenderClient;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

import javax.swing.ImageIcon;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * Start-up settings and the resources that ship with the program: logging, command line arguments, the release
 * version, images, and file helpers.
 */
public final class ResourcesUtil {

	private static final Logger logger = Logger.getLogger(ResourcesUtil.class);

	/** the resource holding the release version, as "release.version=..." */
	private static final String RELEASE_RESOURCE = "/ish/oncourse/common/release.properties";

	/** size of the blank image handed out for art the program does not ship */
	private static final int PLACEHOLDER_SIZE = 16;

	private ResourcesUtil() {
	}

	/**
	 * Sets up log4j: everything at DEBUG in debug mode, else INFO and above, to the console and, if a file is named,
	 * to that file (rolled over at 5 MB, three old files kept); errors also go to the error report dialog.
	 *
	 * @param debug true for debug mode
	 * @param logFile path of the log file, or null for none
	 */
	public static void initialiseLogging(boolean debug, String logFile) {
		Logger root = Logger.getRootLogger();
		// Clearing first makes a second call replace the appenders rather than add more, so lines
		// are not written twice.
		root.removeAllAppenders();
		root.setLevel(debug ? Level.DEBUG : Level.INFO);
		Layout layout = new PatternLayout("%d{ISO8601} %-5p [%t] %c{1} - %m%n");
		root.addAppender(new ConsoleAppender(layout));
		if (logFile != null) {
			try {
				// Appends to an existing log file rather than truncating it.
				RollingFileAppender file = new RollingFileAppender(layout, logFile, true);
				file.setMaxFileSize("5MB");
				file.setMaxBackupIndex(3);
				root.addAppender(file);
			} catch (IOException e) {
				// The console appender is already attached, so this warning is still printed when
				// the file cannot be opened.
				logger.warn("cannot write the log file " + logFile, e);
			}
		}
		// Added whether or not the file appender worked.
		Log4jErrorAppenderClient errors = new Log4jErrorAppenderClient();
		errors.setLayout(layout);
		root.addAppender(errors);
	}

	/**
	 * @param args the command line arguments, each as NAME=value
	 * @return the value of the argument of the name (case ignored), or null if it is not given
	 */
	public static String argValue(String[] args, String name) {
		if (args == null) {
			return null;
		}
		for (String arg : args) {
			int equals = arg.indexOf('=');
			// Requires at least one character before '=', so "=x" and arguments without '=' never
			// match; the first match wins. "NAME=" gives "".
			if (equals > 0 && arg.substring(0, equals).trim().equalsIgnoreCase(name)) {
				return arg.substring(equals + 1).trim();
			}
		}
		return null;
	}

	/**
	 * @return the release version of the program, or null if it cannot be read
	 */
	public static String getReleaseVersionString() {
		InputStream in = ResourcesUtil.class.getResourceAsStream(RELEASE_RESOURCE);
		if (in == null) {
			logger.error("the release version resource " + RELEASE_RESOURCE + " is missing");
			return null;
		}
		try {
			Properties properties = new Properties();
			properties.load(in);
			// Null if the key is absent.
			return properties.getProperty("release.version");
		} catch (IOException e) {
			logger.error("cannot read the release version", e);
			return null;
		} finally {
			try {
				// Closed on both the success and the error path.
				in.close();
			} catch (IOException e) {
				// nothing was left to read
			}
		}
	}

	/**
	 * @return the version of this build, for error reports: the release version
	 */
	public static String getSVNVersion() {
		return getReleaseVersionString();
	}

	/**
	 * The licence bypass of the test builds. It cannot be switched on: licence checks always apply.
	 *
	 * @return false
	 */
	public static boolean getLicenseBypass() {
		return false;
	}

	/**
	 * @param path the path of an image on the class path, e.g. "/resources/images/Add.png"
	 * @return the image, or a blank image of 16x16 pixels if the program does not ship it
	 */
	public static ImageIcon imageIcon(String path) {
		URL url = ResourcesUtil.class.getResource(path);
		if (url != null) {
			return new ImageIcon(url);
		}
		logger.debug("no image at " + path + ", a blank one is used");
		// A new transparent image on each call, so callers never get null.
		return new ImageIcon(new BufferedImage(PLACEHOLDER_SIZE, PLACEHOLDER_SIZE, BufferedImage.TYPE_INT_ARGB));
	}

	/**
	 * @param path the path of a resource on the class path, without the leading slash
	 * @return the URL of the resource as text (e.g. for HTML), or "" if there is none
	 */
	public static String fileURL(String path) {
		// The slash makes the path resolve from the class path root rather than this class's
		// package.
		URL url = ResourcesUtil.class.getResource("/" + path);
		return url == null ? "" : url.toExternalForm();
	}

	/**
	 * @return the SHA-256 digest of the file's content, in hexadecimal
	 */
	public static String hashFile(File file) throws IOException {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			InputStream in = new DigestInputStream(new FileInputStream(file), digest);
			try {
				byte[] buffer = new byte[8192];
				while (in.read(buffer) != -1) {
					// the digest reads along
				}
			} finally {
				in.close();
			}
			StringBuilder result = new StringBuilder();
			for (byte b : digest.digest()) {
				// Two digits per byte keeps leading zeros, e.g. 10 gives "0a" and -1 gives "ff";
				// 32 bytes give 64 characters.
				result.append(String.format("%02x", b));
			}
			return result.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform is required to provide SHA-256.
			throw new IllegalStateException("SHA-256 is not available", e);
		}
	}

	/**
	 * @return the MIME type for the file name's extension (e.g. "image/png"), or null if it is not known
	 */
	public static String getMimeType(String fileName) {
		return URLConnection.guessContentTypeFromName(fileName);
	}
}
