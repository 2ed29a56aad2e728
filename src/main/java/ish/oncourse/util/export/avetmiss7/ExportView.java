/*
 * Lays out a Swing panel of AVETMISS export options: date range fields, the destination folder
 * with a change button, a VET-only checkbox, a default outcome choice, the jurisdiction picker and
 * two fixed notes. Each control carries only a property key string, and the panel holds no export
 * logic of its own.
 */
package ish.oncourse.util.export.avetmiss7;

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

/**
 * Panel with the AVETMISS export options.
 */
public class ExportView extends ViewPanel {

	private static final long serialVersionUID = 1L;

	public ExportView(ViewController controller) {
		super(controller);

		// With nogrid, components flow left to right without column alignment, and each newline
		// starts a new row; hidemode 3 makes hidden components take no space.
		setLayout(new MigLayout("nogrid, hidemode 3"));

		// exportFrom Date

		TextFieldWithLabel dateStart = new TextFieldWithLabel();

		dateStart.setLabelText("Outcomes after");
		dateStart.setPropertyKey("export_from");

		// The constraint 100:200 gives the field a minimum width of 100 and a preferred width of
		// 200.
		add(dateStart, "width 100:200");

		// export Until date

		TextFieldWithLabel dateEnd = new TextFieldWithLabel();

		dateEnd.setLabelText("Outcomes before");
		dateEnd.setPropertyKey("export_to");

		// The unrelated gap keeps the end date on the same row as the start date but visibly apart
		// from it.
		add(dateEnd, "gap unrelated, width 100:200");

		// path to export in Hard Drive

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

		// This checkbox, the combo box and the note below share one row, so together they read as
		// "Export [outcome] for VET outcomes which are not set".
		CheckBox setDefaultOutcome = new CheckBox();
		setDefaultOutcome.setLabelText("Export");
		setDefaultOutcome.setPropertyKey("default_outcome");
		add(setDefaultOutcome, "newline");

		ComboBox defaultOutcome = new ComboBox();
		defaultOutcome.setLabelText(null);
		defaultOutcome.setPropertyKey("default_outcome_value");
		add(defaultOutcome);

		Label vetNote = new Label();
		vetNote.setFont(StyleManager.ButtonFont);
		vetNote.setText("for VET outcomes which are not set");
		add(vetNote);

		ComboBox jurisdiction = new ComboBox();
		jurisdiction.setLabelText("AVETMISS flavour");
		jurisdiction.setPropertyKey(Avetmiss7Controller.EXPORT_JURISDICTION);
		// The top gap of 15 sets the jurisdiction picker apart from the outcome row above it.
		add(jurisdiction, "newline, gaptop 15");

		Label summary1 = new Label();
		summary1.setFont(StyleManager.ButtonFont);
		summary1.setText("Non-VET outcomes which are not set will always be exported as 'Non-assessable satisfactory (81)'");

		Label summary2 = new Label();
		summary2.setFont(StyleManager.ButtonFont);
		summary2.setText("Delivery modes which are not set will be exported as 'Classroom based (10)'.");

		// A fixed width of 500 is given to each of the two notes.
		add(summary1, "width 500, newline, gaptop 30");
		add(summary2, "width 500, newline");
	}
}
