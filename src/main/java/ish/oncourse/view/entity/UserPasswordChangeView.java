/*
 * Lays out a two-row form: a prompt label beside a password field for the new password, then a
 * second pair for its confirmation, with each field's own label blanked. The fields carry the
 * property keys password1 and password2, and nothing here compares them.
 */
package ish.oncourse.view.entity;

import ish.oncourse.controller.ViewController;
import ish.view.components.Label;
import ish.view.components.PasswordFieldWithLabel;
import ish.view.components.ViewPanel;

import java.awt.Dimension;

import net.miginfocom.swing.MigLayout;

public class UserPasswordChangeView extends ViewPanel {

	private static final long serialVersionUID = 1L;
	public UserPasswordChangeView(ViewController controller) {
		super(controller);
	
		this.setMinimumSize(new Dimension(150, 150));
		
		Label l1 = new Label();
		l1.setText("Enter new password");
		
		PasswordFieldWithLabel pass1 = new PasswordFieldWithLabel();
		pass1.setPropertyKey("password1");
		pass1.setLabelText("");

		
		Label l2 = new Label();
		l2.setText("Confirm new password");
		
		PasswordFieldWithLabel pass2 = new PasswordFieldWithLabel();
		pass2.setPropertyKey("password2");
		pass2.setLabelText("");
		
		// wrap 2 pairs each label with its field on one row, and only the field column grows.
		this.setLayout(new MigLayout("wrap 2", "[150::][150::, fill, grow]"));
		
		this.add(l1);
		this.add(pass1);
		this.add(l2);
		this.add(pass2);
		
	}
	
}
