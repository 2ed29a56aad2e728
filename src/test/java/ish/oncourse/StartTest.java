/*
 * Drives the program's start through TestClient as a user would. It makes sure no one is logged
 * in, then checks that a wrong password and an empty login are refused. It then logs in as the
 * test server's administrator. If that login has not yet agreed to the current agreement revision,
 * the dashboard stays closed until the agreement is confirmed and accepted. Logging out and back
 * in then goes straight to the dashboard.
 */
package ish.oncourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ish.oncourse.controller.EULAController;
import ish.oncourse.controller.LoginController;
import ish.standin.TestServer;

import org.junit.Test;

/**
 * The program's start: login window, login, agreement on the first login, dashboard, logout.
 */
public class StartTest {

	@Test
	public void loginAgreementDashboardAndLogout() throws Exception {
		TestClient.start();
		LoginController login = TestClient.manager().getLoginController();
		assertNotNull("no login window", login);
		// TestClient starts the program only once per run, so an earlier test may have left a user
		// logged in; the refusal checks need a logged-out window.
		if (login.isUserLoggedIn()) {
			login.logout(false);
		}
		String admin = TestServer.server().getAdminLogin();

		assertEquals("Wrong login or password.", TestClient.login(admin, "not the password"));
		assertFalse(login.isUserLoggedIn());
		assertTrue(TestClient.login("", "x").startsWith("Please enter"));
		assertFalse(login.isUserLoggedIn());

		// An empty message is how the login window reports success.
		assertEquals("", TestClient.login(admin, TestServer.server().getAdminPassword()));
		assertTrue(login.isUserLoggedIn());
		assertEquals(admin, LoginController.getCurrentUser().getLogin());
		// The agreement shows only while the revision stored for this login differs from the
		// current one, so this branch can be skipped.
		if (!EULAController.getEULARevision().equals(PreferenceController.getController().getEulaAgreement(admin))) {
			assertNull("the dashboard opened before the agreement", TestClient.manager().getToolbarController());
			EULAController eula = EULAController.sharedInstance();
			TestClient.click(eula, EULAController.CONFIRMATION);
			TestClient.click(eula, EULAController.AGREE_BUTTON);
		}
		// The dashboard may open after the click returns; waitFor polls for up to 20 s.
		assertNotNull(TestClient.waitFor(() -> TestClient.manager().getToolbarController()));
		assertEquals(EULAController.getEULARevision(), PreferenceController.getController().getEulaAgreement(admin));

		login.logout(false);
		assertFalse(login.isUserLoggedIn());
		// Logging out closes the dashboard along with the session.
		assertNull(TestClient.manager().getToolbarController());

		assertEquals("", TestClient.login(admin, TestServer.server().getAdminPassword()));
		// The revision is now stored, so no agreement step intervenes and the dashboard is there
		// at once.
		assertNotNull("the second login did not go straight to the dashboard", TestClient.manager().getToolbarController());
	}
}
