package ish.view.components;

import ish.view.StyleManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * A check box bound to a Boolean; its caption is the text beside the box. A click passes the new
 * Boolean to the listener.
 */
public class CheckBox extends CustomComponent<Boolean> {

	private static final long serialVersionUID = 1L;

	private final JCheckBox checkBox = new JCheckBox();

	public CheckBox() {
		setOpaque(false);
		setLayout(new BorderLayout());
		add(checkBox, BorderLayout.CENTER);
		checkBox.setOpaque(false);
		checkBox.setFont(StyleManager.EntryFieldFont);
		checkBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Sent for clicks only; a value shown by showValue does not fire action events.
				fireValueChanged(Boolean.valueOf(checkBox.isSelected()));
			}
		});
	}

	@Override
	protected JComponent getEditor() {
		return checkBox;
	}

	@Override
	public void setLabelText(String text) {
		checkBox.setText(text);
	}

	@Override
	protected void showValue(Object value) {
		super.showValue(value);
		// Anything but Boolean.TRUE, including null, clears the box. setSelected fires item events
		// but no action event, so a loaded value is not sent back to the listener.
		checkBox.setSelected(Boolean.TRUE.equals(value));
	}

	public boolean isSelected() {
		return checkBox.isSelected();
	}

	/**
	 * @param l notified when the box is ticked or cleared, by the user or by a new value
	 */
	public void addItemListener(ItemListener l) {
		checkBox.addItemListener(l);
	}

	/**
	 * Failures colour the text of the box.
	 */
	@Override
	protected void markValidation(String message, boolean warning) {
		super.markValidation(message, warning);
		// Cleared, the text takes the component's foreground again.
		checkBox.setForeground(message == null ? getForeground() : warning ? WARNING_COLOUR : StyleManager.VALIDATION_ERROR_COLOR_CHECKBOX);
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		// Null while the superclass constructor sets the font and colours.
		if (checkBox != null) {
			checkBox.setFont(font);
		}
	}

	@Override
	public void setForeground(Color color) {
		super.setForeground(color);
		if (checkBox != null) {
			checkBox.setForeground(color);
		}
	}

	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		if (checkBox != null) {
			checkBox.setBackground(color);
		}
	}
}
