/*
 * Lays out the editor for one pay line as a two-row grid. The first row holds an enable checkbox
 * and a description. The second row holds the date, quantity and rate fields and a right-aligned
 * total. Every widget is created once in the constructor and identified by a property key.
 */
package ish.oncourse.view.payslip;

import ish.oncourse.controller.payslip.PayslipPayLineController;
import ish.view.StyleManager;
import ish.view.components.CheckBox;
import ish.view.components.LabelComponent;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class PayslipPayLineEditView extends ViewPanel {

	private static final long serialVersionUID = 1L;

	public PayslipPayLineEditView(PayslipPayLineController controller) {
		super(controller);
		initComponents();
	}

	private void initComponents() {

		// There are five columns: a minimum-width checkbox column, 110 pixels, two growing
		// columns, a 30-pixel gap, then 100 pixels followed by a 5-pixel trailing gap.
		setLayout(new MigLayout("insets 0 0 0 0, align left center, fill", "[min!][110][grow][grow]30[100]5", "[fill]"));

		CheckBox enabledCheckbox = new CheckBox();
		enabledCheckbox.setPropertyKey("isEnabled");
		enabledCheckbox.setLabelText("");
		enabledCheckbox.setToolTipText("Enable/disable toggle");
		add(enabledCheckbox, "newline, width min!");

		TextFieldWithLabel description = new TextFieldWithLabel();
		description.setLabelText("Description");
		description.setPropertyKey("description");
		// span 3 stretches the description across columns two to four, so it lines up over date,
		// quantity and rate.
		add(description, "span 3, grow");

		// Empty label filling the checkbox column on the second row
		JLabel blankLabel = new JLabel();
		blankLabel.setText("");
		// Without this placeholder the date would fall into the narrow checkbox column, and every
		// second-row field would shift one column left.
		add(blankLabel, "newline, width min!");

		TextFieldWithLabel date = new TextFieldWithLabel();
		date.setLabelText("Date");
		date.setPropertyKey("dateFor");
		add(date, "w 115::, gapright 5, grow");

		TextFieldWithLabel hours = new TextFieldWithLabel();
		hours.setLabelText("Hours/Quantity");
		hours.setPropertyKey("quantity");
		add(hours, "w 185::, gapright 5, grow");

		TextFieldWithLabel rate = new TextFieldWithLabel();
		rate.setLabelText("Rate");
		rate.setPropertyKey("value");
		add(rate, "w 180::, grow");

		LabelComponent totalLabel = new LabelComponent();
		totalLabel.setPropertyKey("total");
		totalLabel.setFont(StyleManager.EntryFieldFont);
		totalLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		totalLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		totalLabel.setVerticalAlignment(SwingConstants.CENTER);
		add(totalLabel, "alignx right");
		
	}

}
