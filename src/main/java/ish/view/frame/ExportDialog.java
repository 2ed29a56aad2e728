package ish.view.frame;

import ish.oncourse.controller.ExportController;
import ish.view.StyleManager;
import ish.view.components.Button;
import ish.view.components.ComboBox;
import ish.view.components.LabelComponent;
import ish.view.components.RadioButton;
import ish.view.components.ViewPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The export sheet of {@link ExportController}: the export template, which records to export (each choice with the
 * count of its records) and the Export and Cancel buttons.
 * <p>
 * The radio buttons are named "highlighted", "selected" and "all": the controller grants or withholds them by the
 * access key "xslt_records-" followed by that name.
 */
public class ExportDialog extends ViewPanel {

	private static final long serialVersionUID = 1L;

	public ExportDialog(ExportController controller) {
		super(controller);
		// The single column is at least 400 wide. The push before the last row keeps the buttons
		// at the bottom of the sheet.
		setLayout(new MigLayout("wrap 1, insets 20", "[400::, grow, fill]", "[]15[][][]push[]"));

		ComboBox template = new ComboBox();
		template.setLabelText("Export template");
		// Components are bound to the controller by property key. The controller fills the
		// template list and reads the chosen template under this key.
		template.setPropertyKey(ExportController.XSL_TRANSFORM);
		add(template);

		addRecordsChoice("highlighted", "Highlighted records", ExportController.XSLT_HIGHLIGHTED_RECORDS,
				ExportController.XSLT_HIGHLIGHTED_RECORDS_COUNT);
		addRecordsChoice("selected", "Displayed records", ExportController.XSLT_SELECTED_RECORDS, ExportController.XSLT_SELECTED_RECORDS_COUNT);
		addRecordsChoice("all", "All records", ExportController.XSLT_ALL_RECORDS, ExportController.XSLT_ALL_RECORDS_COUNT);

		Button cancel = new Button();
		cancel.setLabelText("Cancel");
		cancel.setPropertyKey(ExportController.ACTION_CANCEL);
		Button export = new Button();
		export.setLabelText("Export");
		export.setPropertyKey(ExportController.ACTION_EXPORT);
		// Both buttons share one row, aligned right, each fixed at 100 wide.
		add(cancel, "split 2, growx 0, al right, w 100!");
		add(export, "growx 0, w 100!");
	}

	/**
	 * A radio button for one choice of records, followed by the count the controller sets under the count key.
	 */
	private void addRecordsChoice(String name, String label, String value, String countKey) {
		RadioButton choice = new RadioButton();
		// The access key is built from this name, e.g. "xslt_records-highlighted".
		choice.setName(name);
		// All three choices share one key, each carrying its own value, so they act as a group:
		// the key holds the value of the chosen one.
		choice.setPropertyKey(ExportController.XSLT_RECORDS);
		choice.setSelectedValue(value);
		choice.setLabelText(label);
		LabelComponent count = new LabelComponent();
		count.setFont(StyleManager.LabelFont);
		count.setPropertyKey(countKey);
		add(choice, "split 2, growx 0");
		add(count);
	}
}
