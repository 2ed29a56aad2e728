/*
 * Receives each CustomValueChangeEvent fired by a dispatcher it is registered with.
 */
package ish.event;

public interface CustomValueChangeListener extends CustomChangeListener {
	public void dispatchEvent(CustomValueChangeEvent e);
}
