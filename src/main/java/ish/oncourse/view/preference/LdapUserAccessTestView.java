/*
 * Panel for testing LDAP credentials. User name and password fields are bound to "username" and
 * "password", and a Test button bound to "testAction" sits beside a Close button; all of them are
 * attached to the LdapUserAccessTestController by property key.
 */
package ish.oncourse.view.preference;

import ish.oncourse.controller.preference.LdapUserAccessTestController;
import ish.view.StyleManager;
import ish.view.components.Button;
import ish.view.components.Label;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import net.miginfocom.swing.MigLayout;

public class LdapUserAccessTestView extends ViewPanel {
	private static final long serialVersionUID = 1L;
	
	public LdapUserAccessTestView(final LdapUserAccessTestController ctrl) {
		super(ctrl);		
		initComponents();
	}	
	
	private void initComponents()
	{
        Label jLabel1 = new Label();
        TextFieldWithLabel wLdapUserField = new TextFieldWithLabel();
        TextFieldWithLabel wLdapUserPWField = new TextFieldWithLabel();
        Button wTestButton = new Button();
        Button wCloseButton = new Button();
		
		jLabel1.setText("Test user access");
		jLabel1.setFont(StyleManager.EntryFieldFont);
        
        wLdapUserField.setPropertyKey("username");
        wLdapUserField.setLabelText("User name");
        

        wLdapUserPWField.setPropertyKey("password");
        wLdapUserPWField.setLabelText("Password");
        
        wTestButton.setPropertyKey("testAction");
        wTestButton.setLabelText("Test");
        

        wCloseButton.setPropertyKey("CONTROL_PANEL_CANCEL_PROPERTY");
        wCloseButton.setLabelText("Close");
        
        

	    // One filling column. The title row comes first, then a 15 px gap and the two fields, then
	    // a gap of at least 20 px that pushes the button row to the bottom.
	    this.setLayout(new MigLayout("wrap 1","grow, fill","[]15[][]20:push[]"));
        
		this.add(jLabel1);
		this.add(wLdapUserField);
		this.add(wLdapUserPWField);
		// split 3 makes the Test button and the Close button added next share one cell on the
		// bottom row.
		this.add(wTestButton,"split 3, skip 1");
		this.add(wCloseButton);
        
	}
}
