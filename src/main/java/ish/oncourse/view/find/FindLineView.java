/*
 * Builds one row of a search query: a property chooser, a condition chooser, a value field and an
 * icon-only remove button, side by side. The controller goes to the ViewPanel superclass, and the
 * components are kept only as locals, so their property keys "property", "condition", "value" and
 * "remove_action" are the only link they carry to it.
 */
package ish.oncourse.view.find;

import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.find.FindLineController;
import ish.view.components.Button;
import ish.view.components.ComboBox;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import net.miginfocom.swing.MigLayout;

/**
 * A view which represents an individual search line.
 */
public class FindLineView extends ViewPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * @param controller
	 *            the controller
	 */
	public FindLineView(FindLineController controller) {
		super(controller);

		initComponents();
	}

	private void initComponents() {
		ComboBox propertyBox = new ComboBox();
		ComboBox conditionBox = new ComboBox();
		TextFieldWithLabel valueField = new TextFieldWithLabel();
		Button bRemove = new Button();

		propertyBox.setLabelText(null);
		propertyBox.setPropertyKey("property");

		conditionBox.setLabelText(null);
		conditionBox.setPropertyKey("condition");

		valueField.setPropertyKey("value");
		valueField.setLabelText(null);

		// The remove button paints neither border nor background, so only its minus icon shows,
		// with a separate icon for the disabled state.
		bRemove.setBorderPainted(false);
		bRemove.setContentAreaFilled(false);
		bRemove.setDisabledIcon(ResourcesUtil
				.imageIcon("/resources/images/minus-separate-disabled.png"));
		bRemove.setIcon(ResourcesUtil
				.imageIcon("/resources/images/minus-separate.png"));
		bRemove.setLabelText(null);
		bRemove.setPropertyKey("remove_action");

		// ======== this ========
		setOpaque(false);
		// Four columns, one per component: the two choosers grow to share spare width, the value
		// column takes its component's size and the button column is fixed at 15 pixels, with
		// 10-pixel margins at both sides.
		setLayout(new MigLayout("wrap 4, hidemode 2",
				"10[grow, fill][grow, fill][][15:15:15]10", "0[]0"));
		add(propertyBox, "w 270:320");
		add(conditionBox, "w 255:300");
		add(valueField, "w 60:150");
		add(bRemove);
	}
}
