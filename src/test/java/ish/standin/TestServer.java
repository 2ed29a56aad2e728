package ish.standin;

import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.di.AngelClientModule;

import java.lang.reflect.Field;

import org.apache.cayenne.DataChannel;

import com.google.inject.Guice;
import com.google.inject.Injector;

/**
 * Starts the server stand-in in-process once for the test run (in-memory database, free port) and logs in to it
 * through {@link ContextManager}, as the login window does.
 */
public final class TestServer {

	private static StandInServer server;
	private static final Injector injector = Guice.createInjector(new AngelClientModule());

	private TestServer() {
	}

	/**
	 * @return the running stand-in, started on the first call
	 */
	public static synchronized StandInServer server() throws Exception {
		if (server == null) {
			server = StandInServer.startInMemory();
		}
		return server;
	}

	/**
	 * Drops any previous connection and creates the data channel with the given login.
	 */
	public static void login(String login, String password) throws Exception {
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
		return field.get(null);
	}
}
