package ish.oncourse.actions;

import java.util.EventObject;

/**
 * The work a {@link PermissibleAction} does when it is performed while enabled.
 */
public interface IActionStrategy {

	/**
	 * @param e the event that triggered the action
	 */
	void execute(EventObject e);
}
