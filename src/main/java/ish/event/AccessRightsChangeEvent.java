/*
 * Carries one access-key code and its permission mask as an event, boxing the mask as the event
 * value and decoding it bit by bit: view 1, new 2, edit 4, remove 8.
 */
package ish.event;

import ish.common.types.Mask;

import org.apache.log4j.Logger;

public class AccessRightsChangeEvent extends CustomEvent {

	private static final long serialVersionUID = 1L;
	
	private static final Logger logger = Logger.getLogger(AccessRightsChangeEvent.class); 

	public AccessRightsChangeEvent(Object source, String propertyKey,
			int propertyMask) {
		super(source, propertyKey, Integer.valueOf(propertyMask));
		
		logger.debug("init AccessRightsChangeEvent:"+propertyKey);
	}
	
	/**
	 * Never null for events built here, since the only constructor always boxes the int mask.
	 */
	public int maskValue() {
		return ((Integer) this.getValue()).intValue();
	}
	/**
	 * Example: mask 5 (binary 0101) grants view and edit, but not new or remove.
	 */
	public boolean allowNew(){
		return ((maskValue() & 2) == 2);
	}
	public boolean allowEdit(){
		return ((maskValue() & 4) == 4);
	}
	public boolean allowView(){
		return ((maskValue() & 1) == 1);
	}
	public boolean allowRemove(){
		return ((maskValue() & 8) == 8);
	}

    @Override
    public String toString() {
    	String result="";
    	result += "AccessRightsChangeEvent [";
    	result += "property key = " + this.getPropertyKey(); 
    	result += " source = " + this.getSource();
    	result += " value = " + (this.getValue() == null ? "null":Mask.maskForIntCode((Integer)this.getValue())); 
    	result += "]";
    	return result;
    }
}
