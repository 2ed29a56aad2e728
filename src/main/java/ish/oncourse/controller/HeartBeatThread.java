package ish.oncourse.controller;

import ish.oncourse.AngelApp;
import ish.oncourse.ContextManager;
import ish.oncourse.PreferenceController;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * This class is responsible for running the server ping regularly. It is
 * also responsible for checking the current user activity (via dispatched
 * events) and logging the user out after the configured inactivity timeout.
 */

public class HeartBeatThread extends EventQueue implements Runnable {
	private static final Logger logger = Logger.getLogger(HeartBeatThread.class);

	/** The time of the last user input */
	private static long lastActive;

	/** The time to wait before logging out (in seconds) 0 == never */
	private long timeout = 0;

	/**
	 * The preference is in minutes and is converted to seconds here, so 15 gives 900.
	 */
	public HeartBeatThread() {

		if (PreferenceController.getController().getLogoutEnabled())
			timeout = PreferenceController.getController().getLogoutTimeout() * 60L;
	}

	@Override
	public void run() {

		// Pushing this queue routes every AWT event through dispatchEvent, which resets
		// lastActive. This happens only when logout is enabled.
		if (timeout != 0) {
			// run a dispatch thread if possible
			Toolkit.getDefaultToolkit().getSystemEventQueue().push(this);
			updateTimer();
		}

		try {
			while (true) {
				ContextManager.ping();
				Thread.sleep(60000); // wait for 60000 miliseconds i.e. 1 min

				if (timeout != 0) {
					// This is checked once a minute, so logout may come up to a minute after the
					// timeout.
					long inactivityTimeInSeconds = (System.currentTimeMillis() - lastActive) / 1000;
					if (inactivityTimeInSeconds >= timeout) {
						Runnable runnable = new Runnable() {

							@Override
							public void run() {
								AngelApp.application().controllerManager().getLoginController().logout(false);
							}
						};
						// Logout runs on the event thread, and the break stops further pings.
						SwingUtilities.invokeLater(runnable);
						break;
					}
				}
			}
		} catch (InterruptedException e) {
		}
	}

	@Override
	protected void dispatchEvent(AWTEvent event) {
		super.dispatchEvent(event);
		updateTimer();
	}

	private void updateTimer() {
		lastActive = System.currentTimeMillis();
	}
}
