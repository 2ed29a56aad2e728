package ish.event;

import java.util.EventListener;

/**
 * Listener for notification of application logout.
 */
public interface LogoutListener extends EventListener {

	/**
	 * event called when logout occurs
	 */
	public void handleLogout();
}
