package ish.oncourse.view.entity;

import ish.oncourse.controller.entity.StudentConcessionEditController;
import ish.view.components.ComboBox;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Edit form of a student's concession: the concession type, the card number and the expiry date.
 */
public class StudentConcessionEditView extends ViewPanel {
	private static final long serialVersionUID = 1L;

	public StudentConcessionEditView(StudentConcessionEditController controller) {
		super(controller);
		initComponents();
	}

	private void initComponents() {
		ComboBox concessionType = new ComboBox();
		concessionType.setPropertyKey("concessionType");
		concessionType.setLabelText("Concession type");

		TextFieldWithLabel concessionNumber = new TextFieldWithLabel();
		concessionNumber.setPropertyKey("concessionNumber");
		concessionNumber.setLabelText("Card number");

		TextFieldWithLabel expiresOn = new TextFieldWithLabel();
		expiresOn.setPropertyKey("expiresOn");
		expiresOn.setLabelText("Expires on");

		// The type takes the first row; number and expiry share the second.
		setLayout(new MigLayout("wrap 2", "[grow, fill, 200::]10[grow, fill, 120::]", "[][]push"));
		add(concessionType, "span 2");
		add(concessionNumber);
		add(expiresOn);
	}
}
