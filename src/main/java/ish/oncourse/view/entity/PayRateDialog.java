package ish.oncourse.view.entity;

import ish.oncourse.controller.entity.PayRateEditController;
import ish.util.PercentFormatter;
import ish.view.components.ComboBox;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Sheet editing one pay rate of a tutor role: from when it applies, what it is paid per (type), the rate, the oncost
 * added on top and a description.
 */
public class PayRateDialog extends ViewPanel {

	private static final long serialVersionUID = 1L;

	public PayRateDialog(PayRateEditController controller) {
		super(controller);

		initComponents();
	}

	private void initComponents() {
		// These keys match the columns of the pay rate table in DefinedTutorRoleEditView, so the
		// sheet and the list show the same properties.
		TextFieldWithLabel validFrom = new TextFieldWithLabel();
		validFrom.setLabelText("Valid from");
		validFrom.setPropertyKey("validFrom");

		ComboBox type = new ComboBox();
		type.setLabelText("Type");
		type.setPropertyKey("type");

		TextFieldWithLabel rate = new TextFieldWithLabel();
		rate.setLabelText("Rate");
		rate.setPropertyKey("rate");

		TextFieldWithLabel oncostRate = new TextFieldWithLabel();
		oncostRate.setLabelText("Oncost");
		oncostRate.setPropertyKey("oncostRate");
		// kept as a fraction (0.1), shown as a percentage (10%) as the oncost of budget items is
		oncostRate.setFormatter(new PercentFormatter(2));

		TextFieldWithLabel description = new TextFieldWithLabel();
		description.setLabelText("Description");
		description.setPropertyKey("description");

		// Fields go in pairs, and the description spans both columns on the third row.
		setLayout(new MigLayout("wrap 2", "[grow, fill, 150::][grow, fill, 150::]", "[][][]"));
		add(validFrom);
		add(type);
		add(rate);
		add(oncostRate);
		add(description, "span 2");
	}
}
