/*
 * Marker type accepted by AuthorizationQueue.subscribe; it adds nothing to EventListener.
 */
package ish.event;

import java.util.EventListener;

public interface CustomListener extends EventListener {
}
