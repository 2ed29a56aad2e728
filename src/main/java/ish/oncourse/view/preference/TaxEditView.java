/*
 * Edit form for a tax record. Tax code, rate and the GST and Default check boxes share the first
 * row, followed by the payable and receivable account combos and then the description. All
 * controls are bound to the TaxEditController by property key.
 */
package ish.oncourse.view.preference;

import ish.oncourse.controller.entity.TaxEditController;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public class TaxEditView extends ViewPanel {
	private static final long serialVersionUID = 1L;

	private static Logger logger = Logger.getLogger(TaxEditView.class);

	public TaxEditView(TaxEditController c) {
		super(c);
		initComponents();
	}	

	private void initComponents() {
        TextFieldWithLabel taxCode = new  TextFieldWithLabel();
        
        TextFieldWithLabel rate = new  TextFieldWithLabel();
        
        CheckBox isGstTax = new CheckBox();
        
        ComboBox receivableFromAccount = new ComboBox();
        ComboBox payableToAccount = new ComboBox();
        
        TextFieldWithLabel description = new TextFieldWithLabel();
        
        
        CheckBox idDefaultTax = new CheckBox();

        taxCode.setLabelText("Tax code");
        taxCode.setPropertyKey("taxCode");

        rate.setLabelText("Rate");
        rate.setPropertyKey("rate");

        isGstTax.setLabelText("GST");
        isGstTax.setPropertyKey("isGSTTaxType");

        receivableFromAccount.setLabelText("Receivable account");
        receivableFromAccount.setPropertyKey("receivableFromAccount");

        payableToAccount.setLabelText("Payable account");
        payableToAccount.setPropertyKey("payableToAccount");

        description.setLabelText("Description");
        description.setPropertyKey("description");

        idDefaultTax.setLabelText("Default");
        idDefaultTax.setPropertyKey("idDefaultTax");

		// One column at least 400 px wide that grows and fills. There are four content rows, and
		// the push after the fourth keeps the form at the top as the panel grows taller.
		setLayout(new MigLayout("wrap 1","grow, fill, 400::", "[][][][]push"));
        
        // split 4 places taxCode, rate, GST and Default in one cell. The 5 px gap on the left here
        // and on the right of the last one inset the row from the panel edges.
        add(taxCode,"gapleft 5, split 4, grow");
        add(rate, "split 4, grow, gapleft 5");
        add(isGstTax,"split 4, grow");
        add(idDefaultTax,"split 4, grow, gapright 5");
        
        // Payable is added before receivable, so it appears above it on screen even though it was
        // created second.
        add(payableToAccount);
        add(receivableFromAccount);

        // 5 px side gaps match the inset of the first row.
        add(description, "gapleft 5, gapright 5");
        
    
	}
	
}
