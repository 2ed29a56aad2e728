/*
 * Adds a to-one Room link named "room" to the properties UnavailableRuleRelation already holds.
 * The typed getter and setter tell the object context about each access whenever the object is
 * attached to one. Before a Room is stored, it is checked for deletion and context ownership and
 * then swapped for its instance in this object's context. The generic key accessors send "room" to
 * those typed methods and pass any other key to UnavailableRuleRelation.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Room;
import ish.oncourse.cayenne.UnavailableRuleRelation;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _RoomUnavailableRuleRelation extends UnavailableRuleRelation implements KeyCoding {
    private static final long serialVersionUID = 1L;
    
    public static final String ROOM_PROPERTY = "room";
    
    /**
     * Holds UnavailableRuleRelation's keys first and then "room", in insertion order, as a
     * read-only set built in the static block.
     */
    public static final Set<String> _PropertyKeys;
    static {
        Set<String> propertyKeys = new LinkedHashSet<String>();
        propertyKeys.addAll(UnavailableRuleRelation._PropertyKeys);
        propertyKeys.add(ROOM_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }
    
    protected ValueHolder room;
    

    public Room getRoom() {
        if (objectContext != null) {
            // The true flag signals a relationship access, letting the context resolve the link
            // before the value holder is read.
            objectContext.prepareForAccess(this, ROOM_PROPERTY, true);
        }
        return (Room) room.getValue();
    }
    
    
    public void setRoom(Room room) {
        if (objectContext != null) {
            if (room != null) {
            	// Linking to a Room already marked deleted throws.
            	if (room.getPersistenceState() == PersistenceState.DELETED) {
	            	throw new IllegalArgumentException("Cannot setup a relationship from " +
	            			this + " to a deleted record: " + room);
            	}
            	// if setting an uncommitted object, then the editingcontext of the object must match this context
            	if (!this.getObjectContext().equals(room.getObjectContext()) &&
            			room.getPersistenceState() == PersistenceState.NEW) {
            		// Throws only when the Room is NEW and registered in a different context. A
            		// Room from another context in any other state is looked up below instead.
            		throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " +
    	                    this + " and " + room);
            	}
            	// Uses the instance with the same ObjectId from this object's context, so both
            	// ends of the link share one context.
            	room = (Room)this.getObjectContext().localObject(room.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, ROOM_PROPERTY, true);
        }
        // Without a context, the argument is stored as given, with no checks.
        this.room.setValue(room);
    }
    
    
    
    public static Set<String> getEntityPropertyKeys() {
    	return _PropertyKeys;
    }
    
    /**
     * Maps "room" to Room.class and defers every other key to UnavailableRuleRelation's static
     * lookup.
     */
    public static Class<?> getDataTypeForKey(String key) {
    	if (ROOM_PROPERTY.equals(key)) {
    	  	return Room.class;
    	}
    	return UnavailableRuleRelation.getDataTypeForKey(key);
    }
    
	@Override
	public void setValueForKey(String key, Object value) {
   		if (key == null) {
   			return;
   		}
   		
   		// Returns early when the new value matches the current one. Numbers and dates compare by
   		// compareTo, so 3.0 and 3.00 match; strings compare by equals. Room values are never
   		// compared and always reach setRoom, except when both the old and the new value are null.
   		if (value != null && this.getValueForKey(key) != null) {
	   		if (value instanceof java.math.BigDecimal) {
	   			if(((java.math.BigDecimal) value).compareTo((java.math.BigDecimal) this.getValueForKey(key)) == 0) {
	   				return;
	   			}
	   		}
	   		else if (value instanceof Integer) {
	   			if(((Integer) value).compareTo((Integer) this.getValueForKey(key)) == 0) {
	   				return;
	   			}
	   		}
	   		else if (value instanceof java.lang.String) {
	   			if(((java.lang.String) value).equals(this.getValueForKey(key))) {
	   				return;
	   			}
	   		}
	   		else if (value instanceof Date) {
	   			if(((Date) value).compareTo((Date) this.getValueForKey(key)) == 0) {
	   				return;
	   			}
	   		}
   		}
   		else if (value == null && this.getValueForKey(key) == null) {
   			return;
   		}
   		// Sending "room" through setRoom keeps its checks in force for key-based writes.
   		if (ROOM_PROPERTY.equals(key)) {
   			setRoom((Room) value);
   			return;
   		}

		super.setValueForKey(key, value);
   	}
   	
   	@Override
   	public Object getValueForKey(String key) {
   		if (ROOM_PROPERTY.equals(key)) {
   			return getRoom();
   		}
   		
   		return super.getValueForKey(key);
   	}

    @Override
    public void addValueForKey(String aKey, Object aValue)
    {
		if (aKey == null) {
   			return;
   		}
   		// Assumes the key's value is a list. If an element equal to aValue is already present the
   		// method returns, otherwise the parent performs the add.
   		List<Object> list = (List<Object>) getValueForKey(aKey);
   		if (list != null) {
	   		for (int i = 0; i < list.size(); i++) {
	   			if (list.get(i).equals(aValue)) {
		   			return;
		   		}
	   		}
   		}
        super.addValueForKey(aKey, aValue);
    }

    @Override
    public void removeValueForKey(String aKey, Object aValue)
    {
		if (aKey == null) {
   			return;
   		}
        super.removeValueForKey(aKey, aValue);
    }

    @Override
    public void validateForSave(ValidationResult result) {
    	// Adds no checks of its own and only runs the parent's validation.
    	super.validateForSave(result);
    }
    

}
