/*
 * Shows the application splash screen through a single shared controller. With a positive timeout
 * it shows the screen, sleeps the calling thread that many seconds and removes itself. Otherwise
 * it shows the credits and removes itself on a key press, focus loss or mouse click, but only
 * after canHide is set.
 */
package ish.oncourse.controller;

import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.view.frame.SplashScreen;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Map;

import org.apache.log4j.Logger;

public class SplashController extends ViewController implements FocusListener, KeyListener {
	private static final Logger logger = Logger.getLogger(SplashController.class);
	public static final String SHOW_PARAM_TIMEOUT = "timeout";
	private SplashScreen frame;
	/**
	 * Volatile so the event thread sees the value that showFrameWithParams writes.
	 */
	private volatile boolean canHide;
	
	private static SplashController sharedInstance;
	
	/**
	 * The instance is created on the first call and reused afterwards.
	 */
	public static SplashController sharedInstance() {
		if (sharedInstance == null)
			sharedInstance = new SplashController();
		return sharedInstance;
	}

	private SplashController() {
		canHide = false;
	}

	@Override
	public void disposeFrame() {
		if (frame != null)
			frame.dispose();
	}
	
	@Override
	public boolean hidesFrameOnDispose() {
		return false;
	}

	@Override
	public CayenneContext getContext() {
		return null;
	}

	@Override
	public String getPreferenceIdentifier() {
		return "splash";
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (canHide) {
			logger.debug("key pressed: hiding the splash");
			controllerManager().removeController(this);
		}
	}

	@Override
	public void focusLost(FocusEvent arg0) {
		if (canHide) {
			logger.debug("focus lost: hiding the splash");
			controllerManager().removeController(this);
		}
	}

	public void mouseClicked() {
		if (canHide) {
			logger.debug("mouse clicked: hiding the splash");
			controllerManager().removeController(this);
		}
	}

	@Override
	public void setFrameTitle(ViewController controller) {
	}

	@Override
	public void showFrameWithParams(Map<String, ? extends Object> params) {
		frame = new SplashScreen(this);
		frame.setLocationRelativeTo(null);
		Number timeout = (Number) params.get(SHOW_PARAM_TIMEOUT);

		if (timeout != null && timeout.intValue() > 0) {
			frame.setVisible(true);
			try {
				// The timeout is in seconds; for example 3 sleeps 3000 ms on the calling thread.
				Thread.sleep(1000L * timeout.intValue());
			} catch (InterruptedException e) {
			}
			logger.debug("removing view");
			controllerManager().removeController(this);
		} else {
			// Stays false while listeners and credits are set up, so events before the frame is
			// visible do not remove the splash.
			canHide = false;
			frame.addFocusListener(this);
			frame.addKeyListener(this);
			logger.debug("showFrameWithParams setting credits visible");
			frame.setCreditsVisible();
			frame.setVisible(true);
			// Set only after setVisible, from which point any of the three triggers removes the
			// controller.
			canHide = true;
		}
	}

	@Override
	public boolean isSingleton() {
		return true;
	}

	@Override
	public void focusGained(FocusEvent arg0) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

}
