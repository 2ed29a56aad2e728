/*
 * Permission-gated action that commits the pending changes of the edit controller it was built
 * with.
 */
package ish.oncourse.actions;

import ish.common.types.KeyCode;
import ish.oncourse.controller.EditController;

import java.awt.event.ActionEvent;

public class SaveRecordAction extends PermissibleAction {

	private static final long serialVersionUID = 1L;

	EditController<?> controller;

	public SaveRecordAction(String name, KeyCode keyCode,
			EditController<?> controller) {
		super(name, keyCode);
		this.controller = controller;
	}

	/**
	 * Skips the parent's isEnabled check and action strategy, calling commitChanges with true on
	 * every event.
	 */
	public void actionPerformed(ActionEvent e) {
		controller.commitChanges(true);
	}
}
