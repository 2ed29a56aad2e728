/*
 * Checks the server that TestServer provides. One test saves a contact through the data channel
 * and reads it back in a new context; one pings a live session and a made-up one, logs out, and
 * expects the old channel to stop answering; one expects a login with a wrong password to fail
 * with an HttpRetryException somewhere in its chain of causes. The connection is reset after each
 * test, so the next login starts without the previous session.
 */
package ish.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ish.oncourse.AngelServerSecureProxy;
import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;

import java.net.HttpRetryException;
import java.util.List;

import org.apache.cayenne.DataChannel;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.junit.After;
import org.junit.Test;

/**
 * The server stand-in serves the data channel, the session calls and the login check.
 */
public class ServerStandInTest {

	/**
	 * Resetting after each test keeps one test's session from carrying into the next.
	 */
	@After
	public void dropConnection() {
		ContextManager.resetConnection();
	}

	@Test
	public void dataChannelRoundTrip() throws Exception {
		TestServer.loginAsAdmin();
		CayenneContext context = TestServer.newContext();
		Contact contact = context.newObject(Contact.class);
		contact.setFirstName("Round");
		// The nanoTime suffix makes the last name unique for this run, so the query finds exactly
		// one contact.
		contact.setLastName("Trip " + System.nanoTime());
		context.commitChanges();

		@SuppressWarnings("unchecked")
		List<Contact> found = TestServer.newContext().performQuery(
				new SelectQuery(Contact.class, ExpressionFactory.matchExp(Contact.LAST_NAME_PROPERTY, contact.getLastName())));
		assertEquals(1, found.size());
		assertEquals("Round", found.get(0).getFirstName());
		assertEquals(contact.getId(), found.get(0).getId());
	}

	@Test
	public void pingAndLogout() throws Exception {
		TestServer.loginAsAdmin();
		String sessionId = TestServer.sessionId();
		AngelServerSecureProxy proxy = ContextManager.getServerSecureProxy();
		ContextManager.ping();
		// The live session answers true, and a session id the server never issued answers false.
		assertTrue(proxy.ping(sessionId));
		assertFalse(proxy.ping("no such session"));

		// The channel is kept before logout so it can be tried again after the session has ended.
		DataChannel channel = TestServer.channel();
		ContextManager.logout();
		assertNull(TestServer.sessionId());
		try {
			// Any RuntimeException from the query on the ended session counts as the expected
			// refusal.
			new CayenneContext(channel, true, true, false).performQuery(new SelectQuery(Contact.class));
			fail("the session ended by logout still answers");
		} catch (RuntimeException expected) {
			// the server no longer knows the session
		}
	}

	@Test
	public void wrongPasswordRefused() throws Exception {
		try {
			TestServer.login(TestServer.server().getAdminLogin(), "wrong password");
			fail("a wrong password was accepted");
		} catch (RuntimeException e) {
			Throwable cause = e;
			// Walks the cause chain to any depth until it finds an HttpRetryException; the loop
			// stops at null when there is none.
			while (cause != null && !(cause instanceof HttpRetryException)) {
				cause = cause.getCause();
			}
			// If no such cause was found, cause is null and instanceof is false, so the assertion
			// fails and names the exception.
			assertTrue("no HttpRetryException in " + e, cause instanceof HttpRetryException);
		}
	}
}
