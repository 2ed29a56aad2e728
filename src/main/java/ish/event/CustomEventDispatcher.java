/*
 * Routes custom events to listeners held in a Swing EventListenerList, keyed by the listener
 * interface each one implements. addListener files a listener under every matching interface, and
 * fireEvent picks one fire method by event type. Each fire method walks the stored type/listener
 * pairs and calls dispatchEvent on the matches. getListenerKeys reads the same list to report
 * which component property keys are listening.
 */
package ish.event;

import ish.view.components.CustomComponent;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;

/**
 * CustomEventDispatcher that extends EventListenerList and 
 * can register/fire events by EventListener 
 *
 */
public class CustomEventDispatcher extends EventListenerList {
	
	private static final long serialVersionUID = 1L;
	
	private static Logger logger = Logger.getLogger(CustomEventDispatcher.class);
	
	Set<String> registered = new HashSet<String>();
	
	/**
	 * Removing first stops repeated adds from registering the same listener twice under one type.
	 * A listener implementing both CustomValueChangeListener and AccessRightsChangeListener is
	 * stored under both and receives both kinds of event.
	 */
	public void addListener(EventListener listener) {
        removeListener(listener);
		if (listener instanceof ValidationChangeListener) {
            this.add(ValidationChangeListener.class, (ValidationChangeListener) listener);
        }
        if (listener instanceof CustomValueChangeListener) {
            this.add(CustomValueChangeListener.class, (CustomValueChangeListener) listener);
        }
        if (listener instanceof CustomPropertyChangeListener) {
        	this.add(CustomPropertyChangeListener.class, (CustomPropertyChangeListener) listener);
        }
        if (listener instanceof AccessRightsChangeListener) {
        	this.add(AccessRightsChangeListener.class, (AccessRightsChangeListener) listener);
        }
	}
	
	/**
	 * Mirrors addListener, so a listener implementing none of the four interfaces is not removed
	 * from anything.
	 */
	public void removeListener(EventListener listener) {
        if (listener instanceof ValidationChangeListener) {
            this.remove(ValidationChangeListener.class, (ValidationChangeListener) listener);
        }
        if (listener instanceof CustomValueChangeListener) {
            this.remove(CustomValueChangeListener.class, (CustomValueChangeListener) listener);
        }
        if (listener instanceof CustomPropertyChangeListener) {
        	this.remove(CustomPropertyChangeListener.class, (CustomPropertyChangeListener) listener);
        }
        if (listener instanceof AccessRightsChangeListener) {
        	this.remove(AccessRightsChangeListener.class, (AccessRightsChangeListener) listener);
        }
	}

	/**
	 * Each event reaches at most one fire method; a plain CustomEvent, or any subtype matching
	 * none of the four checks, is dropped without notice.
	 */
	public void fireEvent(CustomEvent e) {
		if (e instanceof AccessRightsChangeEvent) {
			this.fireAccessRightsChangeEvent((AccessRightsChangeEvent) e);
		} else if (e instanceof CustomValueChangeEvent){
			this.fireCustomValueChangeEvent((CustomValueChangeEvent) e);
		} else if (e instanceof CustomPropertyChangeEvent){
			this.firePropertyChangeEvent((CustomPropertyChangeEvent) e);
		} else if (e instanceof ValidationChangeEvent){
			this.fireValidationChangeEvent((ValidationChangeEvent) e);
		}
	}
		
	protected void fireValidationChangeEvent(ValidationChangeEvent e) {
	    Object[] listeners = this.getListenerList();
	    // The listener array holds [type, listener] pairs, so stepping back by two from the end
	    // visits each pair once and notifies the latest registration first.
	    for (int i = listeners.length-2; i>=0; i-=2) {
	        if (listeners[i]==ValidationChangeListener.class) {
	            ((ValidationChangeListener) listeners[i+1]).dispatchEvent(e);
	        }
	    }
	}
	
	protected void firePropertyChangeEvent(CustomPropertyChangeEvent e) {
	    Object[] listeners = this.getListenerList();
	    // This scan runs only when debug logging is on and does not change which listeners are
	    // called.
	    if (logger.isDebugEnabled()) {
	    	logger.debug("listeners size:"+listeners.length);
		    for (Object o : listeners) {
		    	if (o.getClass().getSimpleName().equals("Calendar")) {
		    		logger.debug("Listener is Calendar");
		    	}
		    }
	    }
	    for (int i = listeners.length-2; i>=0; i-=2) {
	        if (listeners[i]==CustomPropertyChangeListener.class) {
	            ((CustomPropertyChangeListener) listeners[i+1]).dispatchEvent(e);
	        }
	    }
	}
	
	protected void fireCustomValueChangeEvent(CustomValueChangeEvent e) {
	    Object[] listeners = this.getListenerList();
	    for (int i = listeners.length-2; i>=0; i-=2) {
	        if (listeners[i]==CustomValueChangeListener.class) {
	            ((CustomValueChangeListener) listeners[i+1]).dispatchEvent(e);
	        }
	    }
	}
	
	protected void fireAccessRightsChangeEvent(AccessRightsChangeEvent e) {
	    Object[] listeners = this.getListenerList();
	    for (int i = listeners.length-2; i>=0; i-=2) {
	        if (listeners[i]==AccessRightsChangeListener.class) {
	            ((AccessRightsChangeListener) listeners[i+1]).dispatchEvent(e);
	        }
	    }
	}
	
	/**
	 * Collects the property key of each registered CustomComponent, newest first; the contains
	 * check lists a component registered under several types only once.
	 */
	public List<String> getListenerKeys() {
		List<String> list = new ArrayList<String>();
	    Object[] listeners = this.getListenerList();
	    for (int i = listeners.length-2; i>=0; i-=2) {
	        if (listeners[i+1] instanceof CustomComponent) {
				String s = ((CustomComponent) listeners[i+1]).getPropertyKey();
				if (!list.contains(s))
					list.add(s);
	        }
	    }
	    return list;
	}
}
