/*
 * Renders one access key as a single fixed-height row: a label bound to "human_readable_name"
 * followed by five check boxes bound to cb_view, cb_edit, cb_create, cb_delete and cb_print. The
 * controller passed in supplies and receives the values behind those keys, and
 * ACLRoleEditView.addKeyLine accepts these rows.
 */
package ish.oncourse.view.preference;

import ish.oncourse.cayenne.ACLAccessKey;
import ish.oncourse.controller.EditController;
import ish.view.StyleManager;
import ish.view.components.CheckBox;
import ish.view.components.LabelComponent;
import ish.view.components.ViewPanel;

import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class ACLRoleKeyLineView extends ViewPanel {

	private static final long serialVersionUID = 1L;
	
	public ACLRoleKeyLineView(final EditController<ACLAccessKey> c) {
		super(c);
		
		LabelComponent keyName = new LabelComponent();
		keyName.setFont(StyleManager.ListCellFont);
		keyName.setPropertyKey("human_readable_name");
		keyName.setHorizontalAlignment(SwingConstants.LEFT);
		keyName.setHorizontalTextPosition(SwingConstants.LEFT);
		

		
		CheckBox viewCheckBox = new CheckBox();
		viewCheckBox.setFont(StyleManager.LabelFont);
		viewCheckBox.setPropertyKey("cb_view");
		viewCheckBox.setLabelText("View");
		
		CheckBox editCheckBox = new CheckBox();
		editCheckBox.setFont(StyleManager.LabelFont);
		editCheckBox.setPropertyKey("cb_edit");
		editCheckBox.setLabelText("Edit");
		
		CheckBox createCheckBox = new CheckBox();
		createCheckBox.setFont(StyleManager.LabelFont);
		createCheckBox.setPropertyKey("cb_create");
		createCheckBox.setLabelText("Create");

		CheckBox deleteCheckBox = new CheckBox();
		deleteCheckBox.setFont(StyleManager.LabelFont);
		deleteCheckBox.setPropertyKey("cb_delete");
		deleteCheckBox.setLabelText("Delete");
		
		CheckBox printCheckBox = new CheckBox();
		printCheckBox.setFont(StyleManager.LabelFont);
		printCheckBox.setPropertyKey("cb_print");
		printCheckBox.setLabelText("Print");
		
		
		
		
		// Six columns with zero gaps: the name column is 80 to 300 px, followed by five check box
		// columns, and the trailing push keeps everything left. The row is fixed at 20 px, and
		// hidemode 3 lets a hidden component take no space.
		this.setLayout(new MigLayout("wrap 6, hidemode 3","0[left, 80:300]0[]0[]0[]0[]0[]push","0[20!]0"));

		// Explicit cell coordinates put every component on row 0, and each check box is fixed at
		// 80 px. That gives a row of at least 80 + 5 × 80 = 480 px.
		this.add(keyName,"al left, cell 0 0");
		this.add(viewCheckBox,"cell 1 0, w 80!");
		this.add(editCheckBox,"cell 2 0, w 80!");
		this.add(createCheckBox,"cell 3 0, w 80!");
		this.add(deleteCheckBox,"cell 4 0, w 80!");
		this.add(printCheckBox,"cell 5 0, w 80!");

	}

}
