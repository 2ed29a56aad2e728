package ish.view.frame;

import ish.oncourse.controller.ListController;
import ish.oncourse.controller.PrintController;
import ish.print.transformations.PrintTransformationField;
import ish.view.StyleManager;
import ish.view.components.Button;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.CustomComponentInterface;
import ish.view.components.LabelComponent;
import ish.view.components.RadioButton;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import java.awt.Component;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The print sheet of {@link PrintController}: the report (form) with its description, which records to print (for a
 * list), the background, the fields the chosen report asks for, and the Print and Cancel buttons.
 */
public class PrintDialog extends ViewPanel {

	private static final long serialVersionUID = 1L;

	private JPanel additionalFieldsPanel;

	public PrintDialog(PrintController controller) {
		super(controller);
		// Column at least 400 px wide. The eight rows are: report and description, a 15 px gap,
		// the three record choices, a 15 px gap, background and fields panel, then the buttons
		// pushed to the bottom. hidemode 3 lets hidden rows take no space.
		setLayout(new MigLayout("wrap 1, insets 20, hidemode 3", "[400::, grow, fill]", "[][]15[][][]15[][]push[]"));

		ComboBox form = new ComboBox();
		form.setLabelText("Report");
		form.setPropertyKey(PrintController.PRINT_FORM);
		add(form);

		LabelComponent description = new LabelComponent();
		description.setFont(StyleManager.SmallLabelFont);
		description.setWrap(true);
		description.setPropertyKey(PrintController.PRINT_FORM_DESCRIPTION);
		add(description);

		// the choice of records only means something for a list
		boolean list = controller.getParentController() instanceof ListController;
		addRecordsChoice(PrintController.PRINT_HIGHLIGHTED_RECORDS, PrintController.PRINT_HIGHLIGHTED_RECORDS_COUNT, list);
		addRecordsChoice(PrintController.PRINT_SELECTED_RECORDS, PrintController.PRINT_SELECTED_RECORDS_COUNT, list);
		addRecordsChoice(PrintController.PRINT_ALL_RECORDS, PrintController.PRINT_ALL_RECORDS_COUNT, list);

		ComboBox background = new ComboBox();
		background.setLabelText("Background");
		background.setPropertyKey(PrintController.BACKGROUND_PROP);
		add(background);

		additionalFieldsPanel = new JPanel();
		additionalFieldsPanel.setOpaque(false);
		add(additionalFieldsPanel);

		Button cancel = new Button();
		cancel.setLabelText("Cancel");
		cancel.setPropertyKey(PrintController.ACTION_CANCEL);
		Button print = new Button();
		print.setLabelText("Print");
		print.setPropertyKey(PrintController.ACTION_PRINT);
		// split 2 puts Cancel and Print in one right-aligned row, each fixed at 100 px instead of
		// filling the column.
		add(cancel, "split 2, growx 0, al right, w 100!");
		add(print, "growx 0, w 100!");
	}

	/**
	 * A radio button for one choice of records, labelled with the count the controller sets under the count key.
	 */
	private void addRecordsChoice(String value, String countKey, boolean visible) {
		RadioButton choice = new RadioButton();
		// All three radio buttons share PRINT_RECORDS and each sets its own value, so they act as
		// one group bound to one property.
		choice.setPropertyKey(PrintController.PRINT_RECORDS);
		choice.setSelectedValue(value);
		// The label stays empty because the count label placed beside it in the same split row
		// carries the text.
		choice.setLabelText("");
		choice.setVisible(visible);
		LabelComponent count = new LabelComponent();
		count.setFont(StyleManager.LabelFont);
		count.setPropertyKey(countKey);
		count.setVisible(visible);
		add(choice, "split 2, growx 0");
		add(count);
	}

	/**
	 * Makes an empty area for the given number of report fields, replacing the previous one.
	 */
	public void prepareAdditionalFieldsArea(int fieldCount) {
		removeAdditionalFieldsPanel();
		additionalFieldsPanel.setLayout(new MigLayout("wrap 1, insets 0", "[grow, fill]"));
		// An area for zero fields stays hidden and, under hidemode 3, takes no row. addField shows
		// it again.
		additionalFieldsPanel.setVisible(fieldCount > 0);
	}

	/**
	 * Adds a component for a field the report asks for, bound to the field code: a choice when the controller offers
	 * choices for it, a checkbox for a Boolean, a text field otherwise.
	 */
	public void addField(PrintTransformationField field) {
		CustomComponentInterface component;
		// Choices are checked before the value class, so a Boolean field for which the controller
		// offers choices still gets a combo box.
		if (getViewController().getChoicesForKey(field.getFieldCode()) != null) {
			ComboBox combo = new ComboBox();
			combo.setLabelText(field.getLabel());
			component = combo;
		} else if (Boolean.class.equals(field.getValueClass())) {
			CheckBox checkBox = new CheckBox();
			checkBox.setLabelText(field.getLabel());
			component = checkBox;
		} else {
			TextFieldWithLabel text = new TextFieldWithLabel();
			text.setLabelText(field.getLabel());
			component = text;
		}
		component.setPropertyKey(field.getFieldCode());
		additionalFieldsPanel.add((Component) component);
		component.setCustomComponentListener(getViewController());
		additionalFieldsPanel.setVisible(true);
	}

	/**
	 * Removes the components of the report fields (and their bindings).
	 */
	public void removeAdditionalFieldsPanel() {
		// Unbinding before removeAll means removed components no longer hold the controller as
		// their listener.
		for (Component c : additionalFieldsPanel.getComponents()) {
			if (c instanceof CustomComponentInterface) {
				((CustomComponentInterface) c).setCustomComponentListener(null);
			}
		}
		additionalFieldsPanel.removeAll();
		additionalFieldsPanel.setVisible(false);
		// Revalidates the whole dialog so that it lays out again once the field rows are gone.
		revalidate();
	}
}
