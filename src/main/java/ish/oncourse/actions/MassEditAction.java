package ish.oncourse.actions;

import ish.common.types.KeyCode;
import ish.oncourse.cayenne.PersistentObjectI;

import java.util.EventObject;

/**
 * An action applied to many records at once, offered in the cog menu of a list. It asks for confirmation first and
 * then performs the edit.
 */
public abstract class MassEditAction<T extends PersistentObjectI> extends PermissibleAction {

	private static final long serialVersionUID = 1L;

	public MassEditAction(String name, KeyCode keyCode) {
		super(name, keyCode);
		// Set in the constructor, so every subclass asks for confirmation before its edit. The
		// result of performMassEdit is not used here.
		setActionStrategy(new IActionStrategy() {
			@Override
			public void execute(EventObject e) {
				// When the user declines, nothing is edited.
				if (confirmationDialog()) {
					performMassEdit();
				}
			}
		});
	}

	/**
	 * @return true if the user confirmed the edit
	 */
	public abstract boolean confirmationDialog();

	/**
	 * Applies the edit to the records.
	 * 
	 * @return true if the edit was done
	 */
	public abstract boolean performMassEdit();
}
