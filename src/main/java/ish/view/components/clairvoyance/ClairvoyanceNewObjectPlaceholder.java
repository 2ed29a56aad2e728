package ish.view.components.clairvoyance;

/**
 * The entry of a {@link ClairvoyanceField} list standing for a new record made from the text typed.
 */
public class ClairvoyanceNewObjectPlaceholder {

	private final String enteredValue;

	public ClairvoyanceNewObjectPlaceholder(String enteredValue) {
		this.enteredValue = enteredValue;
	}

	/**
	 * @return the text typed
	 */
	public String getEnteredValue() {
		return enteredValue;
	}

	@Override
	public String toString() {
		// This is the text the list shows for the placeholder, since the renderer replaces the
		// text of records only.
		return "Create new: " + enteredValue;
	}
}
