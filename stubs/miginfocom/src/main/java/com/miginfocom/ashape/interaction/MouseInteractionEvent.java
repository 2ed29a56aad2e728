// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.ashape.interaction;

import java.util.EventObject;

/** A mouse event on an activity view (the source). */
public class MouseInteractionEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public MouseInteractionEvent(Object view) {
		super(view);
	}
}
