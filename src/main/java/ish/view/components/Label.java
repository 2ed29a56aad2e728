package ish.view.components;

/**
 * A label with a fixed text, set by the view; like a {@link LabelComponent} it can carry a
 * property key and a click action.
 */
public class Label extends LabelComponent {

	private static final long serialVersionUID = 1L;

	public Label() {
	}

	/**
	 * @param text the text shown
	 */
	public Label(String text) {
		setText(text);
	}

	/**
	 * @param text the text shown, null for none
	 */
	public void setText(String text) {
		// This text shows only while the key has no value (or an empty one); a value replaces it.
		setLabelText(text);
	}
}
