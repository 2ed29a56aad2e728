package ish.util;

import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Repaint manager that reports Swing components changed outside the event dispatch thread. Calls to repaint() are
 * allowed from any thread and are not reported. Reports are warnings in debug mode, debug messages otherwise.
 */
public class CheckThreadViolationRepaintManager extends RepaintManager {

	private static final Logger logger = Logger.getLogger(CheckThreadViolationRepaintManager.class);

	@Override
	public synchronized void addInvalidComponent(JComponent component) {
		checkThreadViolation(component);
		super.addInvalidComponent(component);
	}

	@Override
	public void addDirtyRegion(JComponent component, int x, int y, int w, int h) {
		checkThreadViolation(component);
		super.addDirtyRegion(component, x, y, w, h);
	}

	private void checkThreadViolation(JComponent component) {
		// Components not yet showing may be built off the event thread, for example a frame
		// assembled before it is shown.
		if (SwingUtilities.isEventDispatchThread() || !component.isShowing()) {
			return;
		}
		StackTraceElement[] stack = new Throwable().getStackTrace();
		for (StackTraceElement element : stack) {
			// repaint() may be called from any thread, so a repaint through a java* class anywhere
			// in the stack is not reported.
			if ("repaint".equals(element.getMethodName()) && element.getClassName().startsWith("java")) {
				return;
			}
		}
		// Created only to carry the stack trace into the log; it is never thrown.
		Exception violation = new IllegalStateException("Swing component changed outside the event dispatch thread: " + component.getClass().getName());
		if (ISHGuiApplication.DEBUG_MODE) {
			logger.warn(violation.getMessage(), violation);
		} else {
			logger.debug(violation.getMessage(), violation);
		}
	}
}
