// A plain stand-in for the program's server, which is not part of this code.
package ish.standin;

import ish.servlet.ServletPath;
import ish.util.SecurityUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.DispatcherType;

import org.apache.cayenne.CayenneDataObject;
import org.apache.cayenne.access.DataContext;
import org.apache.cayenne.configuration.server.ServerRuntime;
import org.apache.cayenne.query.SelectQuery;
import org.apache.commons.io.FileUtils;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Starts the stand-in: Jetty on 127.0.0.1 with the Cayenne data channel and the secure services at
 * {@link ServletPath#SECURE} (behind HTTP BASIC login) and the error report receiver at {@link #ERROR_REPORT_PATH}.
 * <p>
 * Settings (system properties): {@value #PORT} (default 8181), {@value #DATA} (the folder of the H2 database,
 * default "standin-data"), {@value #ADMIN_LOGIN} / {@value #ADMIN_PASSWORD} (the administrator created in an empty
 * database, default "admin" / "changeme"), {@value #OUTBOX} (where sent messages are written, default
 * &lt;data&gt;/outbox) and {@value #ERROR_REPORTS} (where error reports are stored, default &lt;data&gt;/error-reports).
 */
public class StandInServer {

	private static final Logger logger = Logger.getLogger(StandInServer.class);

	public static final String PORT = "standin.port";
	public static final String DATA = "standin.data";
	public static final String ADMIN_LOGIN = "standin.admin.login";
	public static final String ADMIN_PASSWORD = "standin.admin.password";
	public static final String OUTBOX = "standin.outbox";
	public static final String ERROR_REPORTS = "standin.errorReports";

	/** the path error reports are posted to (the client's system property errorReportURL) */
	public static final String ERROR_REPORT_PATH = "/errorreport";

	/** the Cayenne project served */
	static final String PROJECT = "cayenne-angel.xml";

	private static final AtomicInteger memoryDatabases = new AtomicInteger();

	private final String databaseUrl;
	private final String adminLogin;
	private final String adminPassword;
	private final File outbox;
	private final File errorReports;
	private final Server jetty;

	/**
	 * @param port the port, 0 for a free one
	 * @param databaseUrl the H2 URL of the database
	 */
	private StandInServer(int port, String databaseUrl, String adminLogin, String adminPassword, File outbox, File errorReports) {
		this.databaseUrl = databaseUrl;
		this.adminLogin = adminLogin;
		this.adminPassword = adminPassword;
		this.outbox = outbox;
		this.errorReports = errorReports;
		this.jetty = new Server();
		ServerConnector connector = new ServerConnector(jetty);
		connector.setHost("127.0.0.1");
		connector.setPort(port);
		jetty.addConnector(connector);
	}

	/**
	 * Starts the stand-in with the settings of the system properties and waits until it is stopped.
	 */
	public static void main(String[] args) throws Exception {
		BasicConfigurator.configure();
		Logger.getRootLogger().setLevel(Level.INFO);
		Logger.getLogger("org.apache.cayenne").setLevel(Level.WARN);
		File data = new File(System.getProperty(DATA, "standin-data")).getAbsoluteFile();
		data.mkdirs();
		StandInServer server = new StandInServer(Integer.getInteger(PORT, 8181),
				"jdbc:h2:file:" + new File(data, "angel").getPath(),
				System.getProperty(ADMIN_LOGIN, "admin"), System.getProperty(ADMIN_PASSWORD, "changeme"),
				new File(System.getProperty(OUTBOX, new File(data, "outbox").getPath())),
				new File(System.getProperty(ERROR_REPORTS, new File(data, "error-reports").getPath())));
		server.start();
		logger.info("the server stand-in is running at " + server.getURL());
		server.jetty.join();
	}

	/**
	 * Starts a stand-in for tests: an in-memory database, a free port, folders in the temporary directory and the
	 * administrator "admin" / "changeme" (unless the system properties say otherwise).
	 */
	public static StandInServer startInMemory() throws Exception {
		File temp = new File(System.getProperty("java.io.tmpdir"), "standin-" + System.nanoTime());
		StandInServer server = new StandInServer(0, "jdbc:h2:mem:standin" + memoryDatabases.incrementAndGet() + ";DB_CLOSE_DELAY=-1",
				System.getProperty(ADMIN_LOGIN, "admin"), System.getProperty(ADMIN_PASSWORD, "changeme"), new File(temp, "outbox"),
				new File(temp, "error-reports"));
		server.start();
		return server;
	}

	/**
	 * Starts Jetty, creates the tables of an empty database and its first rows.
	 */
	private void start() throws Exception {
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/");
		StandInServlet servlet = new StandInServlet(this);
		ServletHolder holder = new ServletHolder(servlet);
		holder.setInitOrder(0);
		context.addServlet(holder, ServletPath.SECURE.path());
		context.addFilter(new FilterHolder(new BasicAuthFilter()), ServletPath.SECURE.path(), EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(new ServletHolder(new ErrorReportServlet(errorReports)), ERROR_REPORT_PATH);
		jetty.setHandler(context);
		jetty.start();
		createFirstRows(servlet.getRuntime());
	}

	/**
	 * Stops Jetty and the Cayenne runtime; an in-memory database is dropped.
	 */
	public void stop() throws Exception {
		jetty.stop();
	}

	/**
	 * @return the address the client logs in to, e.g. "http://127.0.0.1:8181"
	 */
	public String getURL() {
		return "http://127.0.0.1:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
	}

	public String getAdminLogin() {
		return adminLogin;
	}

	public String getAdminPassword() {
		return adminPassword;
	}

	String getDatabaseUrl() {
		return databaseUrl;
	}

	File getOutbox() {
		return outbox;
	}

	/**
	 * Writes the text into a new file of the folder, named by the prefix and the time.
	 *
	 * @return the file written
	 */
	static synchronized File store(File folder, String prefix, String text) throws IOException {
		String name = prefix + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date());
		File file = new File(folder, name + ".txt");
		for (int i = 1; file.exists(); i++) {
			file = new File(folder, name + "-" + i + ".txt");
		}
		FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
		return file;
	}

	/**
	 * In an empty database (no SystemUser yet) creates what the client needs to start: an administration centre, the
	 * administrator (who works there), the preference telling which database is used, and the reports and export
	 * templates of a new install ({@link InstalledReports}).
	 */
	private void createFirstRows(ServerRuntime runtime) throws IOException {
		DataContext context = (DataContext) runtime.getContext();
		if (!context.performQuery(new SelectQuery("SystemUser")).isEmpty()) {
			return;
		}
		CayenneDataObject site = (CayenneDataObject) context.newObject("Site");
		site.writeProperty("name", "Administration centre");
		site.writeProperty("isAdministrationCentre", Boolean.TRUE);
		site.writeProperty("isShownOnWeb", Boolean.FALSE);
		site.writeProperty("isVirtual", Boolean.FALSE);

		CayenneDataObject admin = (CayenneDataObject) context.newObject("SystemUser");
		admin.writeProperty("login", adminLogin);
		admin.writeProperty("password", SecurityUtil.hashPassword(adminPassword));
		admin.writeProperty("firstName", "System");
		admin.writeProperty("lastName", "Administrator");
		admin.writeProperty("isAdmin", Boolean.TRUE);
		admin.writeProperty("isActive", Boolean.TRUE);
		admin.writeProperty("canEditCMS", Boolean.FALSE);
		admin.writeProperty("canEditTara", Boolean.FALSE);
		admin.setToOneTarget("defaultAdministrationCentre", site, true);

		CayenneDataObject database = (CayenneDataObject) context.newObject("Preference");
		database.writeProperty("name", "database.used");
		database.writeProperty("value", "database.h2");
		// the forms quick enrol prints with until the user picks others
		for (String[] form : new String[][] { { "qe.report.invoice.keycode", "Invoice" }, { "qe.report.enrolment.keycode", "Enrolment" } }) {
			CayenneDataObject preference = (CayenneDataObject) context.newObject("Preference");
			preference.writeProperty("name", form[0]);
			preference.writeProperty("value", InstalledReports.PLAIN_KEY_CODE + form[1]);
		}
		InstalledReports.create(context);
		context.commitChanges();
		logger.info("created the administrator " + adminLogin + " in the empty database");
	}
}
