package ish.view.components;

import ish.view.StyleManager;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JToggleButton;

/**
 * A button that stays pressed, showing a Boolean. A click sends an action named by the property key
 * to the listener, which finds the new state in {@link #getCurrentValue()}.
 */
public class ToggleButton extends CustomComponent<Boolean> {

	private static final long serialVersionUID = 1L;

	private final JToggleButton button = new JToggleButton();

	public ToggleButton() {
		setOpaque(false);
		setLayout(new BorderLayout());
		add(button, BorderLayout.CENTER);
		button.setFont(StyleManager.ButtonFont);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ToggleButton.super.showValue(Boolean.valueOf(button.isSelected()));
				fireAction(getPropertyKey());
			}
		});
	}

	@Override
	protected JComponent getEditor() {
		return button;
	}

	@Override
	protected void showValue(Object value) {
		button.setSelected(Boolean.TRUE.equals(value));
		super.showValue(Boolean.valueOf(button.isSelected()));
	}

	@Override
	public void setLabelText(String text) {
		button.setText(text);
	}

	public void setIcon(Icon icon) {
		button.setIcon(icon);
	}

	public void setSelectedIcon(Icon icon) {
		button.setSelectedIcon(icon);
	}

	public void setDisabledIcon(Icon icon) {
		button.setDisabledIcon(icon);
	}

	public void setDisabledSelectedIcon(Icon icon) {
		button.setDisabledSelectedIcon(icon);
	}

	public void setContentAreaFilled(boolean filled) {
		button.setContentAreaFilled(filled);
	}

	public void setBorderPainted(boolean painted) {
		button.setBorderPainted(painted);
	}

	public void setMargin(Insets margin) {
		button.setMargin(margin);
	}
}
