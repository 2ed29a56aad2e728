package ish.view.components;

import ish.event.CustomComponentListener;
import ish.view.StyleManager;

import java.awt.BorderLayout;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;

/**
 * A text field with a caption above it. The value is formatted by the formatter given to it or
 * else by the listener's formatter for the key ("formatter_changed" asks for it again). An edit is
 * committed on Enter or when the field loses focus, and passed to the listener.
 */
public class TextFieldWithLabel extends CustomComponent<Object> {

	private static final long serialVersionUID = 1L;

	private final JFormattedTextField field = new JFormattedTextField();
	private DefaultFormatter formatter;
	private boolean useChoicesKeyForDisplay;
	private boolean updating;
	private CustomComponentListener formatterListener;

	public TextFieldWithLabel() {
		setOpaque(false);
		setLayout(new BorderLayout(0, 2));
		captionLabel.setFont(StyleManager.LabelFont);
		add(captionLabel, BorderLayout.NORTH);
		add(field, BorderLayout.CENTER);
		field.setFont(StyleManager.EntryFieldFont);
		field.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		field.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// a field reformatted as it loses focus tells even a null value that stays null
				if (!updating && !Objects.equals(evt.getOldValue(), evt.getNewValue())) {
					fireValueChanged(evt.getNewValue());
				}
			}
		});
	}

	@Override
	protected JComponent getEditor() {
		return field;
	}

	/**
	 * @param formatter formats the value, in place of the listener's formatter for the key
	 */
	public void setFormatter(DefaultFormatter formatter) {
		this.formatter = formatter;
		applyFormatter();
		showValue(getCurrentValue());
	}

	private void applyFormatter() {
		formatterListener = getCustomComponentListener();
		DefaultFormatter f = formatter;
		if (f == null && formatterListener != null && getPropertyKey() != null) {
			f = formatterListener.getFormatterForKey(getPropertyKey());
		}
		if (f == null) {
			f = new DefaultFormatter();
			f.setOverwriteMode(false);
		} else {
			// a formatter serves one field at a time, and the same one may be given to several
			try {
				f = (DefaultFormatter) f.clone();
			} catch (CloneNotSupportedException e) {
				throw new IllegalStateException(e);
			}
		}
		updating = true;
		try {
			// a value of another type than the new formatter's (e.g. a find line's text when the line turns to dates)
			// is not handed to it: the callers show the listener's value anew once the formatter is in place
			if (f.getValueClass() != null && field.getValue() != null && !f.getValueClass().isInstance(field.getValue())) {
				field.setValue(null);
			}
			field.setFormatterFactory(new DefaultFormatterFactory(f));
		} finally {
			updating = false;
		}
	}

	/**
	 * The formatter of a listener is fetched when the value is first loaded from it.
	 */
	@Override
	public void refresh() {
		if (formatterListener != getCustomComponentListener()) {
			applyFormatter();
		}
		super.refresh();
	}

	@Override
	protected void showValue(Object value) {
		super.showValue(value);
		updating = true;
		try {
			if (useChoicesKeyForDisplay) {
				field.setText(choiceKeyFor(value));
			} else {
				field.setValue(value);
			}
		} finally {
			updating = false;
		}
	}

	/**
	 * @return the key under which the listener's choices for the property hold the value
	 */
	private String choiceKeyFor(Object value) {
		Map<String, ?> choices = getCustomComponentListener() == null ? null : getCustomComponentListener().getChoicesForKey(getPropertyKey());
		if (choices != null) {
			for (Map.Entry<String, ?> e : choices.entrySet()) {
				if (value == null ? e.getValue() == null : value.equals(e.getValue())) {
					return e.getKey();
				}
			}
		}
		return value == null ? "" : value.toString();
	}

	/**
	 * @param useChoicesKeyForDisplay true shows the key of the listener's choices that maps to the
	 *            value, for values shown only
	 */
	public void setUseChoicesKeyForDisplay(boolean useChoicesKeyForDisplay) {
		this.useChoicesKeyForDisplay = useChoicesKeyForDisplay;
		showValue(getCurrentValue());
	}

	public void setAlignsTextRight(boolean right) {
		field.setHorizontalAlignment(right ? SwingConstants.RIGHT : SwingConstants.LEADING);
	}

	/**
	 * Handles "formatter_changed" (the listener's formatter is fetched again) besides the common
	 * requests.
	 */
	@Override
	protected void propertyChanged(String id, Object value) {
		if ("formatter_changed".equals(id)) {
			applyFormatter();
			refresh();
		} else {
			super.propertyChanged(id, value);
		}
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		if (field != null) {
			field.setFont(font);
		}
	}
}
