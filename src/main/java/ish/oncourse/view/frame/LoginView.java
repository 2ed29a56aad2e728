package ish.oncourse.view.frame;

import ish.oncourse.controller.LoginController;
import ish.view.StyleManager;
import ish.view.components.Button;
import ish.view.components.LabelComponent;
import ish.view.components.PasswordFieldWithLabel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The login window: the address of the server, the login and the password, the reason of a failed login, and the
 * Log in and Quit buttons.
 */
public class LoginView extends ViewPanel {

	private static final long serialVersionUID = 1L;

	public LoginView(LoginController controller) {
		super(controller);
		// The column is fixed at 320 px. Rows are server, login, password, message, buttons: 10 px
		// apart, 20 px before the buttons.
		setLayout(new MigLayout("wrap 1, insets 20", "[grow, fill, 320!]", "[]10[]10[]10[]20[]"));

		TextFieldWithLabel server = new TextFieldWithLabel();
		server.setLabelText("Server");
		server.setPropertyKey(LoginController.SERVER);
		add(server);

		TextFieldWithLabel login = new TextFieldWithLabel();
		login.setLabelText("Login");
		login.setPropertyKey(LoginController.LOGIN);
		add(login);

		PasswordFieldWithLabel password = new PasswordFieldWithLabel();
		password.setLabelText("Password");
		password.setPropertyKey(LoginController.PASSWORD);
		add(password);

		LabelComponent message = new LabelComponent();
		message.setPropertyKey(LoginController.MESSAGE);
		// Wrapping lets a long reason break into lines within the fixed height below instead of
		// widening the window.
		message.setWrap(true);
		message.setForeground(StyleManager.VALIDATION_ERROR_COLOR_CHECKBOX);
		// room for a reason of three lines
		add(message, "h 45!");

		Button quit = new Button();
		quit.setLabelText("Quit");
		quit.setPropertyKey(LoginController.QUIT_ACTION);
		// split 2 puts Quit and Log in together in one right-aligned cell, Quit on the left.
		add(quit, "split 2, alignx right");

		Button logIn = new Button();
		logIn.setLabelText("Log in");
		logIn.setPropertyKey(LoginController.LOGIN_ACTION);
		add(logIn);
	}
}
