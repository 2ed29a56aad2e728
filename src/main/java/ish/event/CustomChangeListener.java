/*
 * Common parent of the dispatchable change listeners; it declares no methods.
 */
package ish.event;

public interface CustomChangeListener extends CustomListener {

	
}
