package ish.oncourse.actions;

import ish.common.types.KeyCode;

import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;

/**
 * Class that provides behavior for toolbar actions.
 * 
 */
public class ToolbarAction extends PermissibleAction {
	private static final Logger logger = Logger.getLogger(ToolbarAction.class);
	private static final long serialVersionUID = 1L;

	/**
	 * Requires the view right when a key code is given.
	 */
	public ToolbarAction(String name, KeyCode key) {
		super(name, key);
		// Mask 1 is the view bit. Without a key code the mask stays 0, and access-rights events
		// enable the action.
		if (key != null) {
			setMask(1);
		}
	}

	public void actionPerformed(ActionEvent e) {
		try {
			// The tab is looked up by this action's name. Failures are logged, not rethrown.
			controllerManager().getToolbarController().selectTab(getName());
		} catch (Exception ex) {
			logger.error("The opening of the list view failed", ex);
		}
	}
}
