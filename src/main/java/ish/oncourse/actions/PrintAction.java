/*
 * Print action whose enabling comes entirely from the permission logic of its parent class.
 */
package ish.oncourse.actions;

import ish.common.types.KeyCode;

public class PrintAction  extends PermissibleAction {
	
	public PrintAction() { 
		super();
	}
	
	public PrintAction(String name, KeyCode key)  { 
		super(name, key);
	}

	private static final long serialVersionUID = 1L;

}
