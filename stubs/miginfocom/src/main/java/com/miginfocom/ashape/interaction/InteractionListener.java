// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.ashape.interaction;

import java.util.EventListener;

/** Listens for the user's interactions with things of the calendar (activities, categories). */
public interface InteractionListener extends EventListener {

	void interactionOccured(InteractionEvent e);
}
