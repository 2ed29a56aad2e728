/*
 * Edit form for an Account, with four controls bound to accountCode, isEnabled, type and
 * description. They are stacked in one full-width column, except that the enabled check box and
 * the type combo share a row.
 */
package ish.oncourse.view.preference;

import ish.oncourse.cayenne.Account;
import ish.oncourse.controller.EditController;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public class AccountEditView extends ViewPanel {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(AccountEditView.class);
	

	public AccountEditView(EditController<Account> c) {
		super(c);
		initComponents();
	}	

	private void initComponents()
	{
        ComboBox Type = new ComboBox();
        CheckBox isEnabled = new CheckBox();
        TextFieldWithLabel accCode = new TextFieldWithLabel();
        TextFieldWithLabel description = new TextFieldWithLabel();
        
        Type.setLabelText("Type");
        Type.setPropertyKey("type");
        
        isEnabled.setLabelText("Enabled");
        isEnabled.setPropertyKey("isEnabled");
        
        
        accCode.setLabelText("Code");
        accCode.setPropertyKey("accountCode");

        description.setLabelText("Description");
        description.setPropertyKey("description");

        // The single column fills and grows, so every field stretches to the panel width.
        setLayout(new MigLayout("wrap 1","[fill, grow]"));
        
        add(accCode);
        // split 2 puts this check box and the next component added (the Type combo) into one cell.
        // top aligns the check box with the top of that cell, and growx on the combo lets it take
        // the remaining width.
        add(isEnabled,"split 2, top");
        add(Type, "growx");
        add(description);
    
	}
	
}
