/*
 * Unnamed action, enabled when the user has the view right (mask 1) for its key code.
 */
package ish.oncourse.actions;

import ish.common.types.KeyCode;

public class ViewTabAction extends PermissibleAction {
	
	public ViewTabAction(KeyCode keyCode) {
		super("", keyCode);
		// view right
		setMask(1);
	}

	private static final long serialVersionUID = 1L;

}
