/*
 * Receives each AccessRightsChangeEvent fired by a dispatcher it is registered with.
 */
package ish.event;

public interface AccessRightsChangeListener extends CustomChangeListener {
	public void dispatchEvent(AccessRightsChangeEvent e);
}
