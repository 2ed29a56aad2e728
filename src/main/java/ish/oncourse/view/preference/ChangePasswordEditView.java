/*
 * Password-change form: an instruction label above a password field bound to "cleartextpassword",
 * both attached to the ChangePasswordEditController.
 */
package ish.oncourse.view.preference;

import ish.oncourse.controller.preference.ChangePasswordEditController;
import ish.view.StyleManager;
import ish.view.components.LabelComponent;
import ish.view.components.PasswordFieldWithLabel;
import ish.view.components.ViewPanel;

import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class ChangePasswordEditView extends ViewPanel {
	private static final long serialVersionUID = 1L;

	public ChangePasswordEditView(ChangePasswordEditController c) {
		super(c);
		initComponents();
	}

	private void initComponents() {
		LabelComponent ct = new LabelComponent();
		ct.setLabelText("Please type your new password");
		ct.setFont(StyleManager.LabelFont);
        // 10 px bottom padding separates the instruction from the password field.
        ct.setBorder(new EmptyBorder(0,0,10,0));

		PasswordFieldWithLabel pt = new PasswordFieldWithLabel();
		pt.setPropertyKey("cleartextpassword");
		// Left blank because the instruction label above acts as the caption.
		pt.setLabelText("");

		this.setLayout(new MigLayout("wrap 1"));
		this.add(ct,"w 250::");
		// Minimum widths of 250 and 350 px keep the label and field from collapsing in the
		// single-column layout.
		this.add(pt, "w 350::");

	}
}
