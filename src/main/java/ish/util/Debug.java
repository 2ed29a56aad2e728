/*
 * Static helpers that write AWT and Swing event details and component trees to the debug log, for
 * use while inspecting a running UI.
 */
package ish.util;

import java.awt.Container;
import java.awt.Label;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractButton;
import javax.swing.event.ListSelectionEvent;

import org.apache.log4j.Logger;

/**
 * Collection of methods to help in debugging purposes.
 * 
 */
public class Debug {

	// logger
	private static final Logger logger = Logger.getLogger(Debug.class);

	
	/**
	 * Logs the caller's label plus details for list-selection, key, mouse and focus events. Any
	 * other event type logs nothing. The detail fields are joined without separators.
	 */
	public static void printEvent(EventObject event, String s) {

		if (event instanceof ListSelectionEvent) {
			ListSelectionEvent e = (ListSelectionEvent) event;
			logger.debug(s + "\n" + "source component : " + e.getSource()
					+ "first index : " + e.getFirstIndex() + "last index : "
					+ e.getLastIndex());
		} else if (event instanceof KeyEvent) {
			KeyEvent e = (KeyEvent) event;
			logger.debug(s + "\n source component:" + e.getSource()
					+ "key typed : " + KeyEvent.getKeyText(e.getKeyCode())
					+ " (" + e.getKeyCode() + ")");
		} else if (event instanceof MouseEvent) {
			MouseEvent e = (MouseEvent) event;
			logger.debug(s + "\n source component:" + e.getSource());
		} else if (event instanceof FocusEvent) {
			FocusEvent e = (FocusEvent) event;
			logger.debug(s + "\n source component:" + e.getSource()
					+ "Component geting focus : " + e.getOppositeComponent());
		}

	}

	/**
	 * Walks the component tree depth-first, logging each child and recursing into containers.
	 * depth appears only in the log lines and sets no limit, so the walk ends only at containers
	 * with no children.
	 */
	static public void debug(Container c, int depth) {
		logger.debug("##################### DEBUG starts... depth =" + depth);
		for (int i = 0; i < c.getComponents().length; i++) {
			// Container is tested first, and Swing components extend Container, so they are all
			// descended into. Only non-container AWT components reach the later branches.
			if (c.getComponents()[i] instanceof Container) {
				logger.debug("component : " + c.getComponents()[i]
						+ " ... going deeper...");
				debug((Container) c.getComponents()[i], depth + 1);
			} else if (c.getComponents()[i] instanceof AbstractButton) {
				logger.debug("component is a button: "
						+ ((AbstractButton) c.getComponents()[i]).getText()
						+ "   " + c.getComponents()[i]);
			} else if (c.getComponents()[i] instanceof Label) {
				logger.debug("component is a label: "
						+ ((Label) c.getComponents()[i]).getText() + "   "
						+ c.getComponents()[i]);
			} else {
				logger.debug("component : " + c.getComponents()[i]);
			}
		}
		logger.debug("##################### DEBUG ends... depth =" + depth);
	}

	/**
	 * Uses the same walk as debug(), but logs a size only for non-container children. Containers
	 * get just a "going deeper" line.
	 */
	static public void debugSizes(Container c, int depth) {
		logger.debug("##################### DEBUG starts... depth =" + depth);
		for (int i = 0; i < c.getComponents().length; i++) {
			if (c.getComponents()[i] instanceof Container) {
				logger.debug("component : " + c.getComponents()[i]
						+ " ... going deeper...");
				debugSizes((Container) c.getComponents()[i], depth + 1);
			} else {
				logger.debug("component: " + c.getComponents()[i]);
				logger.debug("######component size: "
						+ c.getComponents()[i].getSize());

			}
		}
		logger.debug("##################### DEBUG ends... depth =" + depth);
	}
}
