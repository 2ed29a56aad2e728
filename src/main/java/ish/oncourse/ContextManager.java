package ish.oncourse;

import com.caucho.hessian.client.HessianProxyFactory;

import ish.messaging.ObjectTypes;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.CourseClassTutor;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.cayenne.Message;
import ish.oncourse.cayenne.MessagePerson;
import ish.oncourse.cayenne.MessageTemplate;
import ish.oncourse.cayenne.Room;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.Student;
import ish.oncourse.cayenne.SystemUser;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.cayenne.Tutor;
import ish.servlet.ServletPath;

import java.net.MalformedURLException;
import java.net.URLConnection;

import org.apache.cayenne.DataChannel;
import org.apache.cayenne.remote.ClientChannel;
import org.apache.cayenne.remote.hessian.HessianConnection;
import org.apache.log4j.Logger;

/**
 * Static holder for the one data channel, session id and secure proxy of the current login;
 * resetConnection clears them for the next login.
 */
public final class ContextManager {

	private static final Logger logger = Logger.getLogger(ContextManager.class);

	private static final ObjectTypes OBJECT_TYPES = new ObjectTypes();
	static
	{
		OBJECT_TYPES.setContactType(Contact.class);
		OBJECT_TYPES.setCourseClassTutorType(CourseClassTutor.class);
		OBJECT_TYPES.setCourseClassType(CourseClass.class);
		OBJECT_TYPES.setCourseType(Course.class);
		OBJECT_TYPES.setEnrolmentType(Enrolment.class);
		OBJECT_TYPES.setInvoiceLineType(InvoiceLine.class);
		OBJECT_TYPES.setInvoiceType(Invoice.class);
		OBJECT_TYPES.setMessagePersonType(MessagePerson.class);
		OBJECT_TYPES.setMessageTemplateType(MessageTemplate.class);
		OBJECT_TYPES.setMessageType(Message.class);
		OBJECT_TYPES.setRoomType(Room.class);
		OBJECT_TYPES.setSiteType(Site.class);
		OBJECT_TYPES.setStudentType(Student.class);
		OBJECT_TYPES.setSystemUserType(SystemUser.class);
		OBJECT_TYPES.setTaxType(Tax.class);
		OBJECT_TYPES.setTutorType(Tutor.class);
	}
	
	private static DataChannel channel;
	private static String sessionId;
	private static AngelServerSecureProxy serverSecureProxy;

	private static CayenneContext sharedContext;

	private static String currentServer = null;

	//We can't be instantiated.
	private ContextManager() {

	}

	/**
	 * Sets the current server. This should be done before a datachannel and
	 * context is created.
	 *
	 * @param pCurrentServer the the URL string of the server (including web
	 *                       context).
	 */
	public static void setCurrentServer(String pCurrentServer) {
		// Must be set before createDataChannel, or the URLs begin with the string "null".
		ContextManager.currentServer = pCurrentServer;
	}

	/**
	 * Creates a DataChannel. If this method has been executed and a DataChannel is
	 * already defined then this method will throw a
	 * IllegalStateException. If a DataChannel needs to be
	 * recreated then you should call resetConnection and then call this
	 * method.
	 * 
	 * @param pAuthUser    A string with the authenticated users login.
	 * @param pAuthPass    A string with the authenticated users password.
	 */
	public static void createDataChannel(String pAuthUser, String pAuthPass) {
		// Only one channel at a time; call resetConnection or logout before creating another.
		if (ContextManager.channel == null) {
			logger.debug("Create new channel to: " + currentServer + " with user: " + pAuthUser);
			try {
				// The channel and the secure proxy use the same URL and credentials.
				HessianConnection connection = new HessianConnection(currentServer+ ServletPath.SECURE.path(), pAuthUser,
					pAuthPass, null);
				logger.debug("created connection " + connection);
				ContextManager.channel = new ClientChannel(connection, true);
				HessianProxyFactory factory = new HessianProxyFactory();
				factory.setUser(pAuthUser);
				factory.setPassword(pAuthPass);
				try {
					serverSecureProxy = new AngelServerSecureProxy(currentServer + ServletPath.SECURE.path(), factory);
				} catch (MalformedURLException e) {
					throw new RuntimeException(e);
				}
				//Ensure the session is created on the server.
				ContextManager.sessionId = connection.getSession().getSessionId();

				logger.debug("created channel " + ContextManager.channel);
			} catch (RuntimeException e) {
				// Failures are handed to runtimeExceptionThrown, not rethrown; if the channel was
				// already assigned, a retry throws IllegalStateException until resetConnection
				// runs.
				CayenneContext.runtimeExceptionThrown(e, true, true);
			}
		} else {
			throw new IllegalStateException("cannot create a new DataChannel until the previous one wasn't disposed.");
		}
	}

	/**
	 * Creates and returns a context that will use the same datachannel. Calls will
	 * be dispatched to the
	 * database under the previously specified user.
	 * @return the new context created.
	 */
	public static CayenneContext getNewDedicatedContext() {
		if (ContextManager.channel == null) {
			throw new IllegalStateException("Cannot create a context before the data channel is initialised.");
		} else {
			// Differs from the shared context only in the last argument.
			CayenneContext context = new CayenneContext(ContextManager.channel, true, true, false);
			// getInjector is null before AngelApp is constructed, so this requires a running
			// application.
			AngelApp.getInjector().injectMembers(context);
			return context;
		}
	}

	public static ObjectTypes getObjectTypes() {
		return OBJECT_TYPES;
	}
	
	public static CayenneContext getSharedContext() {
		return getSharedCayenneContext();
	}

	private static CayenneContext getSharedCayenneContext() {
		if (ContextManager.channel == null) {
			throw new IllegalStateException("Cannot create a context before the data channel is initialised.");
		} else {

			//Create a new shared context if there isn't one
			if (ContextManager.sharedContext == null) {

				// Created once per channel and reused; resetConnection drops it.
				ContextManager.sharedContext = new CayenneContext(ContextManager.channel, true, true, true);
				AngelApp.getInjector().injectMembers(sharedContext);
			}

			return ContextManager.sharedContext;
		}
	}

	/**
	 * Add the session information to the request for the session
	 * @param conn the connection that will be propagated
	 */
	public static void addRequestHeaders(URLConnection conn) {
		if ( sessionId != null) {
			// setRequestProperty replaces any Cookie header already set on the connection.
			conn.setRequestProperty("Cookie", "JSESSIONID="+sessionId);
		}
	}

	/**
	 * Ping the server to verify the session id.
	 */
	public static void ping() {
		
		if ( sessionId == null) {
			throw new IllegalStateException("Cannot ping without sessionId!");
		} else {
			serverSecureProxy.ping(sessionId);
		}
	}

	public static void logout() {
		
		if ( sessionId == null) {
			throw new IllegalStateException("Cannot logout without sessionId!");
		} else {
			serverSecureProxy.logout(sessionId);
			// The session id is cleared only after the server logout returns; if that call throws,
			// the id and connection are kept.
			sessionId = null;
			resetConnection();
		}
	}
	

	/** Getter for the serverSecureProxy instance to communicate with server */
	public static AngelServerSecureProxy getServerSecureProxy() {
		return serverSecureProxy;
	}

	/** Set all connection related objects to null, so that next method call re-open it. */
	public static void resetConnection() {
		// sessionId is left as is; only logout clears it, so the cookie is still sent until then.
		sharedContext = null;
		channel = null;
		serverSecureProxy = null;
	}
}
