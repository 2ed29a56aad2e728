package ish.oncourse.view.classcost;

import ish.oncourse.controller.classcost.ClassCostEditController;
import ish.view.StyleManager;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.CustomComponent;
import ish.view.components.LabelComponent;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Base of the budget item views: two columns under the main label of the item, with the parts the kinds of items share. The
 * controller hides the fields its repetition type does not use; each row starts with "newline", so a hidden field leaves no
 * gap.
 */
abstract class ClassCostEditView extends ViewPanel {

	private static final long serialVersionUID = 1L;

	ClassCostEditView(ClassCostEditController controller) {
		super(controller);
		// Hidemode 3 gives a hidden field neither space nor gaps. Each of the two columns grows
		// and is at least 180 wide.
		setLayout(new MigLayout("hidemode 3, insets 10 20 10 20", "[fill, grow, 180::][fill, grow, 180::]", ""));
		LabelComponent mainLabel = new LabelComponent();
		mainLabel.setPropertyKey(ClassCostEditController.MAIN_LABEL_KEY);
		mainLabel.setFont(StyleManager.SubHeadFont);
		// The main label spans both columns above every row.
		add(mainLabel, "span 2, gapbottom unrel");
	}

	/**
	 * Adds a text field.
	 */
	protected TextFieldWithLabel addField(String key, String label, String constraints) {
		TextFieldWithLabel field = new TextFieldWithLabel();
		field.setPropertyKey(key);
		field.setLabelText(label);
		add(field, constraints);
		return field;
	}

	/**
	 * Adds a pop-up of the choices for the key.
	 */
	protected ComboBox addCombo(String key, String label, String constraints) {
		ComboBox combo = new ComboBox();
		combo.setPropertyKey(key);
		combo.setLabelText(label);
		add(combo, constraints);
		return combo;
	}

	protected void addCheckBox(String key, String label) {
		CheckBox box = new CheckBox();
		box.setPropertyKey(key);
		box.setLabelText(label);
		// A check box always takes a row of its own across both columns.
		add(box, "newline, span 2");
	}

	/**
	 * Adds a row of the repetition type and the number of units, and one of the minimum and maximum cost.
	 */
	protected void addRepetitionFields() {
		// Type and number of units share one row, then minimum and maximum cost share the next.
		addCombo("repetitionType", "Type", "newline");
		addField("unitCount", "Number of units", "");
		addField("minimumCost", "Minimum cost", "newline");
		addField("maximumCost", "Maximum cost", "");
	}

	/**
	 * Adds the amount and units the item comes to (e.g. "$10.00 per session @ 5 sessions") and its total for the class, shown
	 * only where the amount repeats over the class.
	 */
	protected void addCalculatedAmounts() {
		LabelComponent subtotal = new LabelComponent();
		subtotal.setPropertyKey(ClassCostEditController.CALCULATED_SUBTOTAL_AMOUNT_WITH_TYPE_DESCRIPTION_KEY);
		subtotal.setFont(StyleManager.EntryFieldFont);
		add(subtotal, "newline, span 2, gaptop unrel");

		CustomComponent<Object> total = new CustomComponent<Object>();
		total.setPropertyKey(ClassCostEditController.TOTAL_AMOUNT_LABEL_KEY);
		// Its two labels are custom components of their own and get bound to their keys as well.
		total.setContainsOtherCustomComponents(true);
		total.setOpaque(false);
		// The label keeps its own width and the amount takes the rest of the row.
		total.setLayout(new MigLayout("insets 0", "[][grow]", "[]"));
		LabelComponent totalLabel = new LabelComponent();
		totalLabel.setPropertyKey(ClassCostEditController.TOTAL_AMOUNT_LABEL_KEY);
		totalLabel.setFont(StyleManager.EntryFieldFont);
		total.add(totalLabel);
		LabelComponent totalAmount = new LabelComponent();
		totalAmount.setPropertyKey(ClassCostEditController.CALCULATED_TOTAL_AMOUNT_KEY);
		totalAmount.setFont(StyleManager.SubHeadFont);
		total.add(totalAmount);
		add(total, "newline, span 2");
	}
}
