package ish.view.components.clairvoyance;

import ish.oncourse.cayenne.PersistentObjectI;
import ish.view.StyleManager;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Draws an entry of a {@link ClairvoyanceField} list: a record as its display property, a new
 * record placeholder in italics. Subclasses add details with {@link #describe(PersistentObjectI)}.
 */
public class ClairvoyanceListRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;

	private String displayFieldPropertyKey;

	/**
	 * Called once by the field after creating the renderer.
	 */
	public void setDisplayFieldPropertyKey(String displayFieldPropertyKey) {
		this.displayFieldPropertyKey = displayFieldPropertyKey;
	}

	public String getDisplayFieldPropertyKey() {
		return displayFieldPropertyKey;
	}

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// The superclass sets the colours and selection and shows toString, which is what a
		// placeholder displays. The font and a record's text are then set over it.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// The font is set on every call because the same component draws every row, so it must not
		// keep the italics of a placeholder.
		setFont(StyleManager.EntryFieldFont.deriveFont(value instanceof ClairvoyanceNewObjectPlaceholder ? Font.ITALIC : Font.PLAIN));
		if (value instanceof PersistentObjectI) {
			setText(describe((PersistentObjectI) value));
		}
		return this;
	}

	/**
	 * @return the text shown for the record: its display property
	 */
	protected String describe(PersistentObjectI record) {
		Object value = record.getValueForKey(displayFieldPropertyKey);
		return value == null ? "" : value.toString();
	}

	/**
	 * @return the text of the record's value for the key, empty for none
	 */
	protected static String text(PersistentObjectI record, String key) {
		Object value = record.getValueForKey(key);
		return value == null ? "" : value.toString();
	}
}
