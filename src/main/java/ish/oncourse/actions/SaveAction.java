/*
 * Permission-gated save action that passes every action event straight to the view controller it
 * was built with.
 */
package ish.oncourse.actions;

import ish.common.types.KeyCode;
import ish.oncourse.controller.ViewController;

import java.awt.event.ActionEvent;

public class SaveAction extends PermissibleAction {

	private static final long serialVersionUID = 1L;

	ViewController controller;

	public SaveAction(String name, KeyCode keyCode, ViewController controller) {
		super(name, keyCode);
		this.controller = controller;
	}

	/**
	 * Overrides the parent, so events reach the controller without the parent's isEnabled check or
	 * action strategy.
	 */
	public void actionPerformed(ActionEvent e) {
		controller.actionPerformed(e);

	}
}
