/*
 * Lays out the AVETMISS export form on a MigLayout panel: date fields for the range, the folder
 * label with its change button, the VET-only and default-outcome checkboxes with the outcome
 * combo, the jurisdiction combo and two fixed notes. Each control is tagged with a property key
 * string; this class adds no behaviour of its own.
 */
package ish.oncourse.util.export.avetmiss6;

import ish.oncourse.controller.ViewController;
import ish.view.StyleManager;
import ish.view.components.Button;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.Label;
import ish.view.components.LabelComponent;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import net.miginfocom.swing.MigLayout;

public class ExportView extends ViewPanel {
    private static final long serialVersionUID = 1L;

    public ExportView(ViewController controller) {
		super(controller);
		// nogrid lets each row flow on its own, and hidemode 3 gives hidden components no space,
		// so hiding one closes its gap.
		setLayout(new MigLayout("nogrid, hidemode 3"));

		TextFieldWithLabel dateStart = new TextFieldWithLabel();
		dateStart.setLabelText("Outcomes after");
		dateStart.setPropertyKey("export_from");
		// width 100:200 sets a minimum of 100 and a preferred width of 200 pixels.
		add(dateStart, "width 100:200");

		TextFieldWithLabel dateEnd = new TextFieldWithLabel();
		dateEnd.setLabelText("Outcomes before");
		dateEnd.setPropertyKey("export_to");
		add(dateEnd, "gap unrelated, width 100:200");

		Label path = new Label();
		path.setFont(StyleManager.ButtonFont);
		path.setText("Export to folder: ");
		add(path, "newline");

		LabelComponent exportPath = new LabelComponent();
		exportPath.setFont(StyleManager.ButtonFont);
		exportPath.setPropertyKey("export_path");
		add(exportPath);

		Button button = new Button();
		button.setLabelText("Change...");
		button.setPropertyKey("export_path_change");
		add(button);

		CheckBox exportVet = new CheckBox();
		exportVet.setLabelText("Export only VET courses");
		exportVet.setPropertyKey("export_vet");
		add(exportVet, "newline");

		CheckBox setDefaultOutcome = new CheckBox();
		setDefaultOutcome.setLabelText("Export");
		setDefaultOutcome.setPropertyKey("default_outcome");
		// The checkbox, the combo and the trailing label share one row and read as one sentence:
		// Export [outcome] for VET outcomes which are not set.
		add(setDefaultOutcome, "newline");

		ComboBox defaultOutcome = new ComboBox();
		defaultOutcome.setLabelText(null);
		defaultOutcome.setPropertyKey("default_outcome_value");
		add(defaultOutcome);

		Label l = new Label();
		l.setFont(StyleManager.ButtonFont);
		l.setText("for VET outcomes which are not set");
		add(l);

		ComboBox jurisdiction = new ComboBox();
		jurisdiction.setLabelText("AVETMISS flavour");
		jurisdiction.setPropertyKey(Avetmiss6Controller.EXPORT_JURISDICTION);
		add(jurisdiction, "newline, gaptop 15");

		Label summary1 = new Label();
		summary1.setFont(StyleManager.ButtonFont);
		summary1.setText("Non-VET outcomes which are not set will always be exported as 'Non-assessable satisfactory (81)'");

		Label summary2 = new Label();
		summary2.setFont(StyleManager.ButtonFont);
		summary2.setText("Delivery modes which are not set will be exported as 'Classroom based (10)'.");

		// The notes are added last at a fixed width of 500, with gaptop 30 setting them apart from
		// the controls.
		add(summary1, "width 500, newline, gaptop 30");
		add(summary2, "width 500, newline");

	}
}
