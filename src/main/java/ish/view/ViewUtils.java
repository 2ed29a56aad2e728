package ish.view;

import ish.event.CustomComponentListener;
import ish.view.components.CustomComponent;
import ish.view.components.CustomComponentInterface;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

/**
 * Binding of the custom components of a view to their controller.
 */
public final class ViewUtils {

	private ViewUtils() {
	}

	/**
	 * Makes the listener (the controller of the view) the listener of every custom component of the view.
	 */
	public static void registerCustomListeners(Container view, CustomComponentListener listener) {
		// Binding a component refreshes its value at once, except for those that load only on
		// events.
		for (CustomComponentInterface component : getCustomComponentsInContainer(view)) {
			component.setCustomComponentListener(listener);
		}
	}

	/**
	 * @return the custom components inside the container, at any depth; the inner parts of a custom component are
	 *         left out unless it contains other custom components
	 */
	public static List<CustomComponentInterface> getCustomComponentsInContainer(Container container) {
		List<CustomComponentInterface> result = new ArrayList<CustomComponentInterface>();
		for (Component child : container.getComponents()) {
			if (child instanceof CustomComponentInterface) {
				// A custom component that contains others is listed and searched as well.
				result.add((CustomComponentInterface) child);
			}
			// Any other custom component is a leaf: its own Swing parts, such as the JButton
			// inside a Button, are not searched.
			boolean closed = child instanceof CustomComponent && !((CustomComponent<?>) child).getContainsOtherCustomComponents();
			if (child instanceof Container && !closed) {
				result.addAll(getCustomComponentsInContainer((Container) child));
			}
		}
		return result;
	}
}
