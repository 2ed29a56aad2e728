package ish.view.components;

import ish.oncourse.controller.ViewController;

import java.awt.Component;
import java.awt.Container;

/**
 * Base of the views: a panel of custom components bound to the view's controller. The controller
 * registers the components of its view with itself; a view placed inside another view keeps the
 * bindings of its own controller.
 */
public class ViewPanel extends CustomComponent<Object> {

	private static final long serialVersionUID = 1L;

	private final ViewController viewController;

	/**
	 * @param viewController the controller of this view
	 */
	public ViewPanel(ViewController viewController) {
		this.viewController = viewController;
	}

	/**
	 * @return the controller of this view
	 */
	public ViewController getViewController() {
		return viewController;
	}

	/**
	 * Makes every custom component of the view read only, those inside containers of the view
	 * included.
	 */
	public void disableAll() {
		disableAll(this);
	}

	private static void disableAll(Container container) {
		for (Component c : container.getComponents()) {
			if (c instanceof CustomComponentInterface) {
				c.setEnabled(false);
			}
			// Recurses into plain containers and into custom components that report holding other
			// custom components. A custom component holding none was already disabled as a whole,
			// so its inner parts are left alone.
			if (c instanceof Container && !(c instanceof CustomComponent && !((CustomComponent<?>) c).getContainsOtherCustomComponents())) {
				disableAll((Container) c);
			}
		}
	}

	/**
	 * A view has no value of its own: a value change for its key lays it out again.
	 */
	@Override
	public void refresh() {
		// Revalidates before repainting, so the paint shows the new layout.
		revalidate();
		repaint();
	}
}
