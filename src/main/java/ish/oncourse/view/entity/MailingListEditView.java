/*
 * Lays out the edit form for a mailing list: name, description, a check box for allowing online
 * subscriptions, and a label showing the user count. Each component sits in its own row of a
 * single growing column, and the description takes the extra height.
 */
package ish.oncourse.view.entity;

import ish.oncourse.controller.entity.MailingListEditController;
import ish.view.CustomComponentLoadingType;
import ish.view.components.CheckBox;
import ish.view.components.LabelComponent;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Edit view for mailing list records.
 */
public class MailingListEditView extends ViewPanel {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Constructs new edit view for mailing lists.
	 * 
	 * @param controller - edit controller for mailing list
	 */
	public MailingListEditView(MailingListEditController controller)
	{
		super(controller);
		initComponents();
	}
	
	private void initComponents() {
		
		// components
		TextFieldWithLabel name = new TextFieldWithLabel();
		TextAreaWithLabel description = new TextAreaWithLabel();
		CheckBox webVisible = new CheckBox();
		LabelComponent countLabel = new LabelComponent();
		countLabel.setPropertyKey("user_count");
		// Unlike the other fields, the count label uses the WHEN_EVENT_FIRED loading type.
		countLabel.setLoadEventType(CustomComponentLoadingType.WHEN_EVENT_FIRED);
		
		// labels
		name.setPropertyKey("name");
		name.setLabelText("Name");
		
		// The description area reads the contents property.
		description.setPropertyKey("contents");
		description.setLabelText("Description");
		
		webVisible.setPropertyKey("isWebVisible");
		webVisible.setLabelText("Allow online subscriptions");
		
		// configure view
		setLayout(new MigLayout("wrap 1, hidemode 3", "[grow, fill]", "[][grow, fill][]"));
		
		add(name);
		// The description grows with a minimum height of 150 pixels.
		add(description, "grow, h 150::");
		add(webVisible);
		// count on a separate row
		add(countLabel);
	}
}
