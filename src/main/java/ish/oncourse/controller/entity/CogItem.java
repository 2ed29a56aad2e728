package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.oncourse.actions.IActionStrategy;
import ish.oncourse.actions.PermissibleAction;
import ish.view.StyleManager;

import javax.swing.JMenuItem;

/**
 * An item of the cog menu of a list window. Its action is a {@link PermissibleAction} that runs the given strategy
 * when the current user may view the given key code (any user, when the key code is null).
 */
public class CogItem extends JMenuItem {

	private static final long serialVersionUID = 1L;

	public CogItem(IActionStrategy strategy, KeyCode keyCode) {
		PermissibleAction action = new PermissibleAction(null, keyCode) {
			private static final long serialVersionUID = 1L;
		};
		// A mask is set only when there is a key code; with none, the item stays available to
		// every user.
		if (keyCode != null) {
			action.setMask(1);
		}
		action.setActionStrategy(strategy);
		setAction(action);
		setFont(StyleManager.LabelFont);
	}
}
