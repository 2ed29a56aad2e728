/*
 * Receives each CustomPropertyChangeEvent fired by a dispatcher it is registered with.
 */
package ish.event;

public interface CustomPropertyChangeListener extends CustomChangeListener {
	public void dispatchEvent(CustomPropertyChangeEvent e);
}
