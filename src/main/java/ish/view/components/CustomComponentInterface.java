package ish.view.components;

import ish.event.CustomComponentListener;
import ish.event.CustomListener;

/**
 * A component bound by its property key to a value of a {@link CustomComponentListener} (usually a
 * controller). Setting the listener registers the component with the listener's dispatcher (when
 * there is one); from then on it reacts to the events carrying its key, for the event types it
 * listens to (value, property, access rights, validation). User changes go back through
 * {@link CustomComponentListener#valueChanged(CustomComponentInterface, Object)}, actions through
 * the listener's actionPerformed/propertyChange with the component as source.
 * <p>
 * Registering a view: every CustomComponentInterface in the view's component tree gets the
 * controller as listener. The walk goes down into any container except a {@link CustomComponent}
 * whose {@link CustomComponent#getContainsOtherCustomComponents()} is false (so the inner parts of
 * a component, and nested views of other controllers, are left alone).
 */
public interface CustomComponentInterface extends CustomListener {

	/**
	 * @return the key of the value this component shows
	 */
	String getPropertyKey();

	/**
	 * @param propertyKey the key of the value this component shows
	 */
	void setPropertyKey(String propertyKey);

	/**
	 * Binds the component to a listener: registers it with the listener's dispatcher (when it has
	 * one) and shows the listener's current value for the key.
	 */
	void setCustomComponentListener(CustomComponentListener listener);

	/**
	 * @return the listener this component is bound to, or null
	 */
	CustomComponentListener getCustomComponentListener();
}
