package ish.standin;

import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.di.AngelClientModule;

import java.lang.reflect.Field;

import org.apache.cayenne.DataChannel;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

import com.google.inject.Guice;
import com.google.inject.Injector;

/**
 * Starts the server stand-in in-process once for the test run (in-memory database, free port) and logs in to it
 * through {@link ContextManager}, as the login window does.
 */
public final class TestServer {

	private static StandInServer server;
	private static int stoppedPort;
	/**
	 * Built once and used to inject every context made by newContext().
	 */
	private static final Injector injector = Guice.createInjector(new AngelClientModule());

	private TestServer() {
	}

	/**
	 * @return the running stand-in, started on the first call
	 */
	public static synchronized StandInServer server() throws Exception {
		// synchronized so concurrent first calls start only one server.
		if (server == null) {
			server = StandInServer.startInMemory();
		}
		return server;
	}

	/**
	 * Stops the stand-in answering, as a server going down does: the client's calls fail until {@link #restart()}. Its
	 * database and sessions are kept for the tests after.
	 */
	public static void stop() throws Exception {
		// Read before stop(): a closed Jetty connector reports -1 as its local port.
		stoppedPort = connector().getLocalPort();
		connector().stop();
	}

	/**
	 * Lets the stopped stand-in answer again at the same address.
	 */
	public static void restart() throws Exception {
		// Set explicitly because the server started on a free port. Without this, restarting could
		// bind a different port and the client's URL would point nowhere.
		connector().setPort(stoppedPort);
		connector().start();
	}

	private static ServerConnector connector() throws Exception {
		// The Jetty server is a private field of StandInServer. Its first connector is the one
		// listening.
		Field field = StandInServer.class.getDeclaredField("jetty");
		field.setAccessible(true);
		return (ServerConnector) ((Server) field.get(server())).getConnectors()[0];
	}

	/**
	 * Drops any previous connection and creates the data channel with the given login.
	 */
	public static void login(String login, String password) throws Exception {
		// Reset first so a channel from an earlier login does not remain in use.
		ContextManager.resetConnection();
		ContextManager.setCurrentServer(server().getURL());
		ContextManager.createDataChannel(login, password);
	}

	/**
	 * Logs in as the administrator the stand-in created.
	 */
	public static void loginAsAdmin() throws Exception {
		login(server().getAdminLogin(), server().getAdminPassword());
	}

	/**
	 * @return a new context over the data channel of the current login (ContextManager keeps the channel private)
	 */
	public static CayenneContext newContext() throws Exception {
		CayenneContext context = new CayenneContext(channel(), true, true, false);
		// The context is constructed here rather than by Guice, so its members are injected by
		// hand.
		injector.injectMembers(context);
		return context;
	}

	static DataChannel channel() throws Exception {
		return (DataChannel) field("channel");
	}

	static String sessionId() throws Exception {
		return (String) field("sessionId");
	}

	private static Object field(String name) throws Exception {
		Field field = ContextManager.class.getDeclaredField(name);
		field.setAccessible(true);
		// null because ContextManager's fields are static.
		return field.get(null);
	}
}
