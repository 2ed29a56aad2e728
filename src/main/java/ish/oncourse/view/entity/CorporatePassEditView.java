/*
 * Builds the edit form for a corporate pass, with fields bound by property key to the record of
 * the CorporatePassEditController passed to the ViewPanel superclass. The top row holds the
 * invoiced contact and the password; below it a tabbed panel splits into Settings (invoice email,
 * expiry date and a list of classes) and Invoices (a list of invoices). Each list gets a table
 * model built from a column model defined at the bottom of the class.
 */
package ish.oncourse.view.entity;

import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.controller.entity.CorporatePassEditController;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.components.Label;
import ish.view.components.SubrecordList;
import ish.view.components.TabbedPanel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class CorporatePassEditView extends ViewPanel {
        
	public CorporatePassEditView(CorporatePassEditController controller) {
        super(controller);

        initComponents();
    }

    private void initComponents() {
    	
    	ClairvoyanceField<Contact> contact = new ClairvoyanceField<Contact>(Contact.class);
		// The contact is shown and searched by last name.
		contact.setDisplayFieldPropertyKey("lastName");
		contact.setPropertyKey("contact");
		contact.setLabelText("Contact (company or person to invoice)");
    	
    	TextFieldWithLabel password = new TextFieldWithLabel();
		password.setPropertyKey("password");
		password.setLabelText("Password");
		
		// Three columns with the first 300 pixels wide; the second row grows and fills, so the
		// tabs below take the remaining height.
		setLayout(new MigLayout("wrap 3", "[300][][grow]", "[][grow,fill]"));
		// The contact spans the first two columns and the password takes the third, filling row
		// one.
		this.add(contact, "span 2, grow");
		this.add(password, "grow");
             
		TabbedPanel tabs = new TabbedPanel();
		this.add(tabs, "span 3, grow");
		tabs.add("Settings", settingsPanel());
		tabs.add("Invoices", invoicesPanel());
    }
    
    private JPanel settingsPanel() {
    	JPanel settings = new JPanel();
    	settings.setOpaque(false);
    	
    	TextFieldWithLabel emailTo = new TextFieldWithLabel();
		emailTo.setPropertyKey("email_to_property");
		emailTo.setLabelText("Email invoice to");
    	
		TextFieldWithLabel expiryDate = new TextFieldWithLabel();
		expiryDate.setPropertyKey("expiryDate");
		expiryDate.setLabelText("Expire on");
		
    	Label limitToClassesLabel = new Label();
    	limitToClassesLabel.setText("Limit to classes");
    	
    	SubrecordList<CourseClass> classList = new SubrecordList<CourseClass>();
        classList.setLabelText("classes");
        classList.setPropertyKey("classes_property");
        // The add and remove buttons of the class list use the named actions "add_class" and
        // "delete_class".
        classList.setAddButtonAction("add_class");
        classList.setRemoveButtonAction("delete_class");
        classList.setTableModel(new PersistentObjectTableModel<CourseClass>(getColumnModelForClasses()));
        classList.setObjectClass(CourseClass.class);
        // Classes are marked as a many-to-many relation of the pass.
        classList.setRepresentingManyToManyRelation(true);
    	
        // Row gaps of 10 and 3 pixels; the third row, holding the class list, starts at 200 pixels
        // and grows to fill.
        settings.setLayout(new MigLayout("wrap 3", "[grow][][150]", "[]10[]3[200,grow,fill]"));
    	settings.add(emailTo, "span 2, grow");
    	settings.add(expiryDate, "grow");
    	// The label wraps the row, so the class list starts on a new row spanning all three
    	// columns.
    	settings.add(limitToClassesLabel, "wrap");
    	settings.add(classList, "span 3, grow");
    	
    	return settings;
    }
    
    private JPanel invoicesPanel() {
    	JPanel invoices = new JPanel();
    	invoices.setOpaque(false);
    	
    	SubrecordList<Invoice> invoiceList = new SubrecordList<Invoice>();
    	invoiceList.setLabelText("Invoices");
    	invoiceList.setPropertyKey("invoices");
    	// The invoice list is given no add or remove action.
    	invoiceList.setAddButtonAction(null);
    	invoiceList.setRemoveButtonAction(null);
    	invoiceList.setTableModel(new PersistentObjectTableModel<Invoice>(getColumnModelForInvoices()));
    	invoiceList.setObjectClass(Invoice.class);
    	invoiceList.setRepresentingManyToManyRelation(true);
    	
    	// One growing column and one filling row let the invoice list take the whole tab.
    	invoices.setLayout(new MigLayout("wrap 1", "[grow]", "[grow,fill]"));
    	invoices.add(invoiceList, "grow");

    	return invoices;
    }
    
    private PersistentObjectTableColumnModel getColumnModelForClasses() {
        PersistentObjectTableColumnModel classModel = new PersistentObjectTableColumnModel(CourseClass.class);
        classModel.addColumn(new PersistentObjectTableColumn("uniqueCode", "Code"));
        // A dotted key reads the name through the class's course.
        classModel.addColumn(new PersistentObjectTableColumn("course.name", "Name"));
        classModel.addColumn(new PersistentObjectTableColumn("startDateTime", "Starts"));

        return classModel;
    }
    
    private PersistentObjectTableColumnModel getColumnModelForInvoices() {
        PersistentObjectTableColumnModel invoiceModel = new PersistentObjectTableColumnModel(Invoice.class);
        // Invoice columns are due date, invoice number and amount owing.
        invoiceModel.addColumn(new PersistentObjectTableColumn("dateDue", "Due date"));
        invoiceModel.addColumn(new PersistentObjectTableColumn("invoiceNumber", "Invoice #"));
        invoiceModel.addColumn(new PersistentObjectTableColumn("amountOwing", "Owing"));

        return invoiceModel;
    }
}
