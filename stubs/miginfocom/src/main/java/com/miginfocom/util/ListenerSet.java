// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.util;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Listeners of one listener type, each held strongly or weakly, that events are sent to. */
public class ListenerSet {

	private final Class<?> listenerType;
	private final List<Object> entries = new CopyOnWriteArrayList<>();
	private boolean ignoreEvents;

	public ListenerSet(Class<?> listenerType) {
		this.listenerType = listenerType;
	}

	public void add(Object listener, boolean asWeakRef) {
		entries.add(asWeakRef ? new WeakReference<>(listener) : listener);
	}

	public void remove(Object listener) {
		entries.removeIf(e -> listenerOf(e) == listener);
	}

	public boolean isIgnoreEvents() {
		return ignoreEvents;
	}

	/** @return the former setting */
	public boolean setIgnoreEvents(boolean b) {
		boolean old = ignoreEvents;
		ignoreEvents = b;
		return old;
	}

	/** Calls, on every listener, the method of the listener type that takes this kind of event. */
	public void fireEvent(EventObject e) {
		if (ignoreEvents)
			return;
		Method method = null;
		for (Method m : listenerType.getMethods())
			if (m.getParameterCount() == 1 && m.getParameterTypes()[0].isInstance(e))
				method = m;
		if (method == null)
			throw new IllegalArgumentException(listenerType.getName() + " takes no " + e.getClass().getName());
		for (Object entry : entries) {
			Object l = listenerOf(entry);
			if (l == null)
				entries.remove(entry);
			else
				try {
					method.invoke(l, e);
				} catch (InvocationTargetException ex) {
					throw ex.getCause() instanceof RuntimeException ? (RuntimeException) ex.getCause() : new RuntimeException(ex.getCause());
				} catch (IllegalAccessException ex) {
					throw new IllegalStateException(ex);
				}
		}
	}

	private static Object listenerOf(Object entry) {
		return entry instanceof WeakReference ? ((WeakReference<?>) entry).get() : entry;
	}
}
