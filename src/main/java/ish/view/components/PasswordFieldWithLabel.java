/*
 * Shows a password field under a caption and sends the typed password to the listener as a String,
 * both on Enter and when the field loses focus, but only when it differs from the current value.
 */
package ish.view.components;

import ish.view.StyleManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JComponent;
import javax.swing.JPasswordField;

/**
 * A password field with a caption above it. The password typed is passed to the listener as a
 * String on Enter or when the field loses focus.
 */
public class PasswordFieldWithLabel extends CustomComponent<String> {

	private static final long serialVersionUID = 1L;

	private final JPasswordField field = new JPasswordField();

	public PasswordFieldWithLabel() {
		setOpaque(false);
		setLayout(new BorderLayout(0, 2));
		captionLabel.setFont(StyleManager.LabelFont);
		add(captionLabel, BorderLayout.NORTH);
		add(field, BorderLayout.CENTER);
		field.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				commit();
			}
		});
		field.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				commit();
			}
		});
	}

	/**
	 * A null current value counts as empty, so an empty field with no value sends nothing, and
	 * pressing Enter and then leaving focus with the same text sends it only once.
	 */
	private void commit() {
		String password = new String(field.getPassword());
		if (!password.equals(getCurrentValue() == null ? "" : getCurrentValue())) {
			fireValueChanged(password);
		}
	}

	@Override
	protected JComponent getEditor() {
		return field;
	}

	@Override
	protected void showValue(Object value) {
		super.showValue(value);
		// A null value clears the field.
		field.setText(value == null ? "" : value.toString());
	}
}
