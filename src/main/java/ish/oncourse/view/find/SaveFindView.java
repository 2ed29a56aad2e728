/*
 * Asks for a name and a private flag for a search being saved, with Cancel and Save buttons, keyed
 * "find_name", "find_private", "cancel_action" and "save_action" for the controller given to the
 * ViewPanel superclass.
 */
package ish.oncourse.view.find;

import ish.oncourse.controller.find.SaveFindController;
import ish.view.components.Button;
import ish.view.components.CheckBox;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import net.miginfocom.swing.MigLayout;

/**
 * A view to specify a name for saving a complex find.
 */
public class SaveFindView extends ViewPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * @param controller the controller
	 */
	public SaveFindView(SaveFindController controller) {
		super(controller);

		initComponents();
	}

	private void initComponents() {
		TextFieldWithLabel nameField = new TextFieldWithLabel();
		Button saveButton = new Button();
		Button cancelButton = new Button();
		CheckBox privateCheckBox = new CheckBox();

		nameField.setLabelText("Search name");
		nameField.setPropertyKey("find_name");
		
		saveButton.setLabelText("Save");
		saveButton.setPropertyKey("save_action");
		
		cancelButton.setLabelText("Cancel");
		cancelButton.setPropertyKey("cancel_action");
		
		privateCheckBox.setLabelText("Only visible to me");
		privateCheckBox.setPropertyKey("find_private");
		
		// ======== this ========
		setLayout(new MigLayout("wrap 3", "grow, fill", "[][]20:push[]"));
		add(nameField, "span 3");
		add(privateCheckBox, "span 3");
		add(cancelButton, "skip 1");
		add(saveButton);
	}
}
