// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.ashape.interaction;

import java.awt.AWTEvent;
import java.util.EventObject;

/**
 * An interaction with a thing of the calendar. Command values sent: "mouseEntered", "mouseExited", "clicked",
 * "doubleClicked" and "popupTriggger" for activity views; "checkClicked" for categories.
 */
public class InteractionEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final transient Interactor interactor;
	private final transient Command command;
	private final AWTEvent sourceEvent;

	public InteractionEvent(Object source, Object interacted, Object commandValue, AWTEvent sourceEvent) {
		super(source);
		this.interactor = () -> interacted;
		this.command = new Command(commandValue);
		this.sourceEvent = sourceEvent;
	}

	public Interactor getInteractor() {
		return interactor;
	}

	public Command getCommand() {
		return command;
	}

	/** @return the input event behind the interaction */
	public AWTEvent getSourceEvent() {
		return sourceEvent;
	}

	/** Knows what was interacted with. */
	public interface Interactor {
		Object getInteracted();
	}

	/** What happened. */
	public static final class Command {

		private final Object value;

		Command(Object value) {
			this.value = value;
		}

		public Object getValue() {
			return value;
		}
	}
}
