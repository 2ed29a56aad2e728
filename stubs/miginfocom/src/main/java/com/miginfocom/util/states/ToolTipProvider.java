// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.util.states;

import java.awt.event.MouseEvent;

import javax.swing.JToolTip;

/** Fills in the tool tip of what is under the mouse. */
public interface ToolTipProvider {

	/**
	 * @param source what is under the mouse (an activity view, or the component itself)
	 * @return a positive number if the tool tip was filled in and is to be shown, else 0
	 */
	int configureToolTip(JToolTip toolTip, MouseEvent e, Object source);
}
