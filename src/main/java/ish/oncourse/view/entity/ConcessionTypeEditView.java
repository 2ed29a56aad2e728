/*
 * Builds the edit form for a concession type: a name field and three checkboxes, each bound by
 * property key to the record of the ConcessionTypeEditController given to the ViewPanel
 * superclass, stacked in one MigLayout column.
 */
package ish.oncourse.view.entity;

import ish.oncourse.controller.entity.ConcessionTypeEditController;
import ish.view.components.CheckBox;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class ConcessionTypeEditView extends ViewPanel {
	private static final long serialVersionUID = 1L;

	public ConcessionTypeEditView(ConcessionTypeEditController controller) {
		super(controller);
		
		initComponents();
	}
	
	private void initComponents() {
		
		TextFieldWithLabel name = new TextFieldWithLabel();
		name.setLabelText("Concession type name");
		name.setPropertyKey("name");
		
		CheckBox isActicve = new CheckBox();
		isActicve.setPropertyKey("isEnabled");
		isActicve.setLabelText("Allow students to self-select on website");
		// Ten pixels of bottom padding separate each checkbox from the next row.
		isActicve.setBorder(new EmptyBorder(0, 0, 10, 0));

		
		CheckBox hasNumber = new CheckBox();
		hasNumber.setPropertyKey("hasConcessionNumber");
		hasNumber.setLabelText("Require concession card number");
		hasNumber.setBorder(new EmptyBorder(0, 0, 10, 0));
		
		CheckBox hasExpiryDate = new CheckBox();
		hasExpiryDate.setPropertyKey("hasExpiryDate");
		hasExpiryDate.setLabelText("Require expiry date");
		hasExpiryDate.setBorder(new EmptyBorder(0, 0, 10, 0));
		
		// "wrap 1" gives every component its own row, in the order added below.
		this.setLayout(new MigLayout( "wrap 1"));	
		// "w 300!" fixes the name field at exactly 300 pixels wide.
		this.add(name,"w 300!");
		this.add(isActicve);
		this.add(hasNumber);
		this.add(hasExpiryDate);
		
		
	}
}
