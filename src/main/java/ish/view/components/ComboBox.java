package ish.view.components;

import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.view.StyleManager;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * A pop-up choice with a caption above it. The choices are the listener's choices for the key: the
 * keys of the map are shown, the value chosen is passed to the listener. An unselected key adds a
 * first entry standing for no value; while snapping to it (the default), a value that is not among
 * the choices shows that entry.
 */
public class ComboBox extends CustomComponent<Object> {

	private static final long serialVersionUID = 1L;

	private final JComboBox<String> comboBox = new JComboBox<String>();
	private final List<String> excludedChoices = new ArrayList<String>();
	private Map<String, Object> choices = new LinkedHashMap<String, Object>();
	private String unselectedKey;
	private boolean snapsToUnselectedKey = true;
	private boolean updating;

	public ComboBox() {
		setOpaque(false);
		setLayout(new BorderLayout(0, 2));
		captionLabel.setFont(StyleManager.LabelFont);
		add(captionLabel, BorderLayout.NORTH);
		add(comboBox, BorderLayout.CENTER);
		comboBox.setFont(StyleManager.EntryFieldFont);
		comboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Replacing the model and selection below fires action events; the flag keeps them
				// from sending the shown value back as entered. A null selection, as in an empty
				// list, is not sent.
				if (!updating && comboBox.getSelectedItem() != null) {
					fireValueChanged(choices.get(comboBox.getSelectedItem()));
				}
			}
		});
	}

	@Override
	protected JComponent getEditor() {
		return comboBox;
	}

	/**
	 * Shows the value among the choices loaded again, also for a value forced by an event.
	 */
	@Override
	protected void showValue(Object value) {
		if (getCustomComponentListener() != null && getPropertyKey() != null) {
			Map<String, ?> listenerChoices = getCustomComponentListener().getChoicesForKey(getPropertyKey());
			// The choices are rebuilt from the listener each time, in its order after the
			// unselected entry.
			choices = new LinkedHashMap<String, Object>();
			if (unselectedKey != null) {
				// First in the map, so first in the list; it maps to no value.
				choices.put(unselectedKey, null);
			}
			if (listenerChoices != null) {
				for (Map.Entry<String, ?> e : listenerChoices.entrySet()) {
					// Left out by its shown key.
					if (!excludedChoices.contains(e.getKey())) {
						choices.put(e.getKey(), e.getValue());
					}
				}
			}
		}
		super.showValue(value);
		String selected = null;
		for (Map.Entry<String, Object> e : choices.entrySet()) {
			// Records also match a choice through equalsIgnoreContext when equals fails; with
			// equal values the first key wins.
			if (value == null ? e.getValue() == null : value.equals(e.getValue()) || value instanceof PersistentObject
					&& e.getValue() instanceof PersistentObjectI && ((PersistentObject) value).equalsIgnoreContext((PersistentObjectI) e.getValue())) {
				selected = e.getKey();
				break;
			}
		}
		if (selected == null) {
			// Read before the model is replaced below.
			selected = snapsToUnselectedKey ? unselectedKey : (String) comboBox.getSelectedItem();
		}
		updating = true;
		// finally clears the flag even when the model update throws.
		try {
			comboBox.setModel(new DefaultComboBoxModel<String>(choices.keySet().toArray(new String[0])));
			comboBox.setSelectedItem(selected);
		} finally {
			updating = false;
		}
	}

	/**
	 * @param key a choice (by its shown key) left out of the list
	 */
	public void addToExcludedChoices(String key) {
		// Takes effect when the value is next shown.
		excludedChoices.add(key);
	}

	/**
	 * @param unselectedKey text of a first entry standing for no value, null for none
	 */
	public void setUnselectedKey(String unselectedKey) {
		this.unselectedKey = unselectedKey;
	}

	/**
	 * @param snapsToUnselectedKey false keeps the entry shown when the value is not among the choices
	 */
	public void setSnapsToUnselectedKey(boolean snapsToUnselectedKey) {
		this.snapsToUnselectedKey = snapsToUnselectedKey;
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		if (comboBox != null) {
			comboBox.setFont(font);
		}
	}
}
