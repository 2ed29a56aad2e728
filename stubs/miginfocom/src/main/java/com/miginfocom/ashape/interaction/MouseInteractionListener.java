// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.ashape.interaction;

import java.util.EventListener;

/** Listens for the mouse on activities drawn by an activity shape. */
public interface MouseInteractionListener extends EventListener {

	void mouseInteracted(MouseInteractionEvent e);
}
