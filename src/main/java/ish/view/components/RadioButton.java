package ish.view.components;

import ish.event.CustomComponentListener;
import ish.view.StyleManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

/**
 * One choice of a value: the radio buttons sharing a property key and a listener form a group, each
 * standing for its selected value. A button is on while the value equals its selected value;
 * choosing it passes its selected value to the listener.
 */
public class RadioButton extends CustomComponent<Object> {

	private static final long serialVersionUID = 1L;

	/**
	 * Groups of the buttons by listener and property key.
	 */
	private static final Map<CustomComponentListener, Map<String, WeakReference<ButtonGroup>>> GROUPS = new WeakHashMap<CustomComponentListener, Map<String, WeakReference<ButtonGroup>>>();

	private final JRadioButton radioButton = new JRadioButton();
	private Object selectedValue;
	private ButtonGroup group;

	public RadioButton() {
		setOpaque(false);
		setLayout(new BorderLayout());
		add(radioButton, BorderLayout.CENTER);
		radioButton.setOpaque(false);
		radioButton.setFont(StyleManager.EntryFieldFont);
		radioButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only a button that ends up on reports its value.
				if (radioButton.isSelected()) {
					fireValueChanged(selectedValue);
				}
			}
		});
	}

	@Override
	protected JComponent getEditor() {
		return radioButton;
	}

	/**
	 * @param selectedValue the value this button stands for
	 */
	public void setSelectedValue(Object selectedValue) {
		this.selectedValue = selectedValue;
	}

	@Override
	public void setLabelText(String text) {
		radioButton.setText(text);
	}

	@Override
	public void setCustomComponentListener(CustomComponentListener listener) {
		// The button leaves its old group first, so a new listener or key never leaves it in two
		// groups.
		if (group != null) {
			group.remove(radioButton);
			group = null;
		}
		// The group is chosen by the property key, so the key must be set before the listener;
		// without either, the button stays ungrouped.
		if (listener != null && getPropertyKey() != null) {
			synchronized (GROUPS) {
				Map<String, WeakReference<ButtonGroup>> groups = GROUPS.get(listener);
				if (groups == null) {
					groups = new HashMap<String, WeakReference<ButtonGroup>>();
					GROUPS.put(listener, groups);
				}
				WeakReference<ButtonGroup> ref = groups.get(getPropertyKey());
				group = ref == null ? null : ref.get();
				if (group == null) {
					group = new ButtonGroup();
					groups.put(getPropertyKey(), new WeakReference<ButtonGroup>(group));
				}
			}
			group.add(radioButton);
		}
		super.setCustomComponentListener(listener);
	}

	@Override
	protected void showValue(Object value) {
		super.showValue(value);
		// A null selected value stands for the value null.
		boolean on = selectedValue == null ? value == null : selectedValue.equals(value);
		if (on) {
			radioButton.setSelected(true);
		} else if (radioButton.isSelected()) {
			// A button in a group cannot be turned off on its own, so the whole selection of the
			// group is cleared; this is reached only when this button is on but does not stand for
			// the value.
			if (group != null) {
				group.clearSelection();
			} else {
				radioButton.setSelected(false);
			}
		}
	}
}
