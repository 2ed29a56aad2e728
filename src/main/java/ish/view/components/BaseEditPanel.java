package ish.view.components;

import net.miginfocom.swing.MigLayout;

/**
 * The control panel at the bottom of an edit window: previous and next record on the left, cancel
 * and save on the right. Its buttons are keyed CONTROL_PANEL_PREV_PROPERTY,
 * CONTROL_PANEL_NEXT_PROPERTY, CONTROL_PANEL_CANCEL_PROPERTY and CONTROL_PANEL_SAVE_PROPERTY; the
 * controller of the window binds them and handles their actions.
 */
public class BaseEditPanel extends CustomComponent<Object> {

	private static final long serialVersionUID = 1L;

	public BaseEditPanel() {
		// Lets ViewUtils reach the four buttons so they are bound to the window's controller; the
		// panel itself loads no value.
		setContainsOtherCustomComponents(true);
		setOpaque(false);

		Button previous = createButton("<", "CONTROL_PANEL_PREV_PROPERTY");
		Button next = createButton(">", "CONTROL_PANEL_NEXT_PROPERTY");
		Button cancel = createButton("Cancel", "CONTROL_PANEL_CANCEL_PROPERTY");
		Button save = createButton("Save", "CONTROL_PANEL_SAVE_PROPERTY");

		// The push gap sends cancel and save to the right edge; hidemode 3 lets a hidden button
		// take no space.
		setLayout(new MigLayout("insets 10 20 10 20, hidemode 3", "[][]push[][]"));
		add(previous);
		add(next);
		add(cancel);
		add(save);
	}

	private static Button createButton(String text, String key) {
		Button button = new Button();
		button.setLabelText(text);
		button.setPropertyKey(key);
		return button;
	}
}
