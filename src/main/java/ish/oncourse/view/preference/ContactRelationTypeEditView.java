/*
 * Edit form with two text fields bound to fromContactName and toContactName, laid out side by side
 * in one row.
 */
package ish.oncourse.view.preference;

import ish.oncourse.controller.preference.ContactRelationTypeEditController;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public class ContactRelationTypeEditView extends ViewPanel {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(ContactRelationTypeEditView.class);
	

	public ContactRelationTypeEditView(ContactRelationTypeEditController c) {
		super(c);
		logger.debug("AccountEditView init");
		initComponents();
	}	

	private void initComponents() {
		
		// "wrap 2" puts both fields on the first row; any third component would start a new row.
		setLayout(new MigLayout("wrap 2"));
		
		TextFieldWithLabel from = new TextFieldWithLabel();
		from.setPropertyKey("fromContactName");
		from.setLabelText("Name");
		
		TextFieldWithLabel to = new TextFieldWithLabel();
		to.setPropertyKey("toContactName");
		to.setLabelText("Name 2");
        	
		// Each field is fixed at 150 px, so the row measures 300 px plus gaps whatever the text
		// length.
		add(from,"w 150!");
		add(to,"w 150!");

	}
}
