package ish.view.components;

/**
 * A label whose size follows its content: each new value or change of visibility lays out the
 * container again, so rows around it grow and shrink with it.
 */
public class DynamicLabel extends LabelComponent {

	private static final long serialVersionUID = 1L;

	public DynamicLabel() {
	}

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

	/**
	 * The label is skipped until it has been added to a container; after that the parent is laid
	 * out again so the rows below move.
	 */
	private void relayoutParent() {
		if (getParent() != null) {
			getParent().revalidate();
			getParent().repaint();
		}
	}
}
