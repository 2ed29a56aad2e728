/*
 * Builds the user account form as a tabbed panel that fills the view. The General tab holds login,
 * password, names, administration centre, email, flags, role and last login. A second tab lists
 * the messages the user created. The constructor installs BorderLayout before initComponents, so
 * the tabs can be added at CENTER and take the whole panel.
 */
package ish.oncourse.view.entity;

import ish.oncourse.cayenne.Message;
import ish.oncourse.controller.entity.UserEditController;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.components.Button;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.PasswordFieldWithLabel;
import ish.view.components.SubrecordList;
import ish.view.components.TabbedPanel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The view for the User entity.
 */
public class UserEditView extends ViewPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs an instance of UserEditView.
	 *
	 * @param vc the ViewController associated with this view.
	 */
	public UserEditView(UserEditController vc) {
		super(vc);
		// Must come before initComponents, which adds the tabs with the BorderLayout.CENTER
		// constraint.
		setLayout(new BorderLayout());
		initComponents();
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		TabbedPanel tabs = new TabbedPanel();
		add(tabs, BorderLayout.CENTER);
		TextFieldWithLabel login = new TextFieldWithLabel();
		TextFieldWithLabel firstName = new ish.view.components.TextFieldWithLabel();
		TextFieldWithLabel lastName = new ish.view.components.TextFieldWithLabel();
		TextFieldWithLabel lastLoggedIn = new ish.view.components.TextFieldWithLabel();
		PasswordFieldWithLabel password = new ish.view.components.PasswordFieldWithLabel();
		TextFieldWithLabel email = new ish.view.components.TextFieldWithLabel();
		ComboBox defaultAdminSite = new ComboBox();
		defaultAdminSite.setPropertyKey("defaultAdministrationCentre");
		defaultAdminSite.setLabelText("Default administration centre");
		email.setPropertyKey("email");
		email.setLabelText("Email");

		CheckBox isActive = new CheckBox();
		isActive.setLabelText("Active");
		isActive.setPropertyKey("isActive");

		CheckBox canEditCMS = new CheckBox();
		canEditCMS.setLabelText("Can edit CMS");
		canEditCMS.setPropertyKey("canEditCMS");

		CheckBox adminCheckBox = new CheckBox();
		adminCheckBox.setLabelText("Admin");
		adminCheckBox.setPropertyKey("isAdmin");

		ComboBox role = new ComboBox();
		role.setPropertyKey("current_role");
		role.setLabelText("Role");
		
		login.setLabelText("Login");
		login.setPropertyKey("login");

		firstName.setLabelText("First name");
		firstName.setPropertyKey("firstName");

		lastName.setLabelText("Last name");
		lastName.setPropertyKey("lastName");

		// Last login is disabled, so it is shown but not edited here.
		lastLoggedIn.setEnabled(false);
		lastLoggedIn.setLabelText("Last logged in");
		lastLoggedIn.setPropertyKey("lastLoginOn");

		Button passwordButton = new Button();

		// The reset button shares a cell with the password field and carries change_password as
		// its key.
		passwordButton.setPropertyKey("change_password");
		passwordButton.setLabelText("Reset password");

		password.setLabelText("Password");
		password.setPropertyKey("cleartextpassword");

		JPanel panel = new JPanel();
		// Two growing columns, each at least 180 pixels, filled left to right. Login sits beside
		// the password and button, and first name beside last name. Centre and email each span
		// both columns. Then active pairs with last login, admin with role, and the CMS checkbox
		// sits alone. hidemode 2 gives a hidden component zero size but keeps its gaps.
		panel.setLayout(new MigLayout("wrap 2, hidemode 2", "[fill, grow, 180::][fill, grow, 180::]"));
		panel.add(login);
		panel.add(password, "split 2, growx");
		panel.add(passwordButton, "growx");
		panel.add(firstName);
		panel.add(lastName);
		panel.add(defaultAdminSite, "span 2, growx");
		panel.add(email, "span 2, growx");
		panel.add(isActive);
		panel.add(lastLoggedIn);
		panel.add(adminCheckBox);
		panel.add(role);
		panel.add(canEditCMS);

		tabs.add(panel, "General");

		// Message rows show the created time and the short_desc property.
		PersistentObjectTableColumnModel messagesListModel = new PersistentObjectTableColumnModel(Message.class);
		messagesListModel.addColumn(new PersistentObjectTableColumn("createdOn", "Created"));
		messagesListModel.addColumn(new PersistentObjectTableColumn("short_desc", "Description"));

		SubrecordList<Message> messages = new SubrecordList<Message>();
		messages.setObjectClass(Message.class);
		// No add or remove action is set for the messages list; its rows come from the
		// createdMessages property.
		messages.setAddButtonAction(null);
		messages.setRemoveButtonAction(null);
		messages.setTableModel(new PersistentObjectTableModel(messagesListModel));
		messages.setPropertyKey("createdMessages");
		tabs.add(messages, "Created messages");
	}
}
