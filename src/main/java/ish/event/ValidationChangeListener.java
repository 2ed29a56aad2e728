/*
 * Receives each ValidationChangeEvent fired by a dispatcher it is registered with.
 */
package ish.event;

public interface ValidationChangeListener extends CustomChangeListener {
	public void dispatchEvent(ValidationChangeEvent e);
}
