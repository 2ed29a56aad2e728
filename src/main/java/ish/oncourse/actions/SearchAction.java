/*
 * Search action adding only constructors; enabling and dispatch come from the parent class.
 */
package ish.oncourse.actions;

import ish.common.types.KeyCode;

public class SearchAction extends PermissibleAction {

	private static final long serialVersionUID = 1L;
	
	public SearchAction(String name, KeyCode keyCode) { 
		super(name, keyCode);
	}

	public SearchAction() { 
		super();
	}
}
