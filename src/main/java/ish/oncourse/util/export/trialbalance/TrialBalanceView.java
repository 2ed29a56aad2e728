/*
 * Lays out the trial balance form for TrialBalanceController in a two-column grid: an empty
 * full-width header, then the from and to date fields side by side, and a full-width background
 * selector. The date fields are bound to the AdditionalParameters names that the controller passes
 * to the report.
 */
package ish.oncourse.util.export.trialbalance;

import ish.print.AdditionalParameters;
import ish.view.components.ComboBox;
import ish.view.components.Label;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import net.miginfocom.swing.MigLayout;

public class TrialBalanceView extends ViewPanel {

	
	public TrialBalanceView(TrialBalanceController controller) {
		super(controller);

		this.setLayout(new MigLayout("wrap 2", "[grow]20[grow]", "[][grow, fill]"));

		// label
		Label header = new Label();
		// The header text is empty, but the label still fills the first row across both columns.
		header.setText("");
		add(header, "span 2, grow");

		// date fields	
		TextFieldWithLabel dateStart = new TextFieldWithLabel();
		dateStart.setLabelText("Transactions from");
		dateStart.setPropertyKey(AdditionalParameters.DATERANGE_FROM.toString());
		add(dateStart, "width 150, grow");

		TextFieldWithLabel dateEnd = new TextFieldWithLabel();
		dateEnd.setLabelText("Transactions to");
		dateEnd.setPropertyKey(AdditionalParameters.DATERANGE_TO.toString());
		add(dateEnd, "width 150, grow");
		
		ComboBox overlay = new ComboBox();
		// The combo's entries come from the controller's getChoicesForKey, and the selection is
		// saved to preferences through its setValueForKey.
		overlay.setPropertyKey(TrialBalanceController.BACKGROUND_PROP);
		overlay.setLabelText("Background");
		add(overlay, "span 2, growx");
		
	}
}
