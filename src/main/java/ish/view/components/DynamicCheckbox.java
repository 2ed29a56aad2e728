package ish.view.components;

/**
 * A check box whose size follows its state: each new value or change of visibility
 * lays out the container again.
 */
public class DynamicCheckbox extends CheckBox {

	private static final long serialVersionUID = 1L;

	@Override
	protected void showValue(Object value) {
		super.showValue(value);
		relayoutParent();
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		relayoutParent();
	}

	private void relayoutParent() {
		// The parent is laid out again, since a size change moves its neighbours; a box not yet
		// added is skipped.
		if (getParent() != null) {
			getParent().revalidate();
			getParent().repaint();
		}
	}
}
