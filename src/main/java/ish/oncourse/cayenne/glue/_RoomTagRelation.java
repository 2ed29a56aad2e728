/*
 * Adds a to-one Room link, taggedRoom, to the properties TagRelation already holds. The getter and
 * setter report each access to the object context whenever the object belongs to one. Before a
 * Room is stored, the setter refuses deleted Rooms and refuses new Rooms from another context,
 * then swaps the Room for its instance in this context. The key-based accessors route "taggedRoom"
 * to those typed methods and hand every other key to TagRelation.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Room;
import ish.oncourse.cayenne.TagRelation;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _RoomTagRelation extends TagRelation implements KeyCoding {
    private static final long serialVersionUID = 1L;
    
    public static final String TAGGED_ROOM_PROPERTY = "taggedRoom";
    
    /**
     * Lists TagRelation's keys first and then "taggedRoom", in insertion order, as a read-only set
     * built once.
     */
    public static final Set<String> _PropertyKeys;
    static {
        Set<String> propertyKeys = new LinkedHashSet<String>();
        propertyKeys.addAll(TagRelation._PropertyKeys);
        propertyKeys.add(TAGGED_ROOM_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }
    
    protected ValueHolder taggedRoom;
    

    public Room getTaggedRoom() {
        if (objectContext != null) {
            // Passing true marks this as a relationship access, so the context can resolve the
            // link before the value holder is read.
            objectContext.prepareForAccess(this, TAGGED_ROOM_PROPERTY, true);
        }
        return (Room) taggedRoom.getValue();
    }
    
    
    public void setTaggedRoom(Room taggedRoom) {
        if (objectContext != null) {
            if (taggedRoom != null) {
            	// A Room marked deleted cannot be linked.
            	if (taggedRoom.getPersistenceState() == PersistenceState.DELETED) {
	            	throw new IllegalArgumentException("Cannot setup a relationship from " +
	            			this + " to a deleted record: " + taggedRoom);
            	}
            	// if setting an uncommitted object, then the editingcontext of the object must match this context
            	if (!this.getObjectContext().equals(taggedRoom.getObjectContext()) &&
            			taggedRoom.getPersistenceState() == PersistenceState.NEW) {
            		// Only a NEW Room from a different context is refused. A committed Room from
            		// another context passes on to the lookup below.
            		throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " +
    	                    this + " and " + taggedRoom);
            	}
            	// Stores this context's own instance with the same ObjectId, so the link never
            	// crosses contexts.
            	taggedRoom = (Room)this.getObjectContext().localObject(taggedRoom.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, TAGGED_ROOM_PROPERTY, true);
        }
        // When there is no context, the Room is stored directly with no checks.
        this.taggedRoom.setValue(taggedRoom);
    }
    
    
    
    public static Set<String> getEntityPropertyKeys() {
    	return _PropertyKeys;
    }
    
    /**
     * Returns Room.class for "taggedRoom" and asks TagRelation about any other key.
     */
    public static Class<?> getDataTypeForKey(String key) {
    	if (TAGGED_ROOM_PROPERTY.equals(key)) {
    	  	return Room.class;
    	}
    	return TagRelation.getDataTypeForKey(key);
    }
    
	@Override
	public void setValueForKey(String key, Object value) {
   		if (key == null) {
   			return;
   		}
   		
   		// Writing a value equal to the current one returns early. BigDecimal, Integer and Date
   		// compare with compareTo, and String uses equals. A Room value is not compared and always
   		// reaches setTaggedRoom, unless both the old and the new value are null.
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
   		// Routing through setTaggedRoom keeps the deleted and cross-context checks in force for
   		// key-based writes too.
   		if (TAGGED_ROOM_PROPERTY.equals(key)) {
   			setTaggedRoom((Room) value);
   			return;
   		}

		super.setValueForKey(key, value);
   	}
   	
   	@Override
   	public Object getValueForKey(String key) {
   		if (TAGGED_ROOM_PROPERTY.equals(key)) {
   			return getTaggedRoom();
   		}
   		
   		return super.getValueForKey(key);
   	}

    @Override
    public void addValueForKey(String aKey, Object aValue)
    {
		if (aKey == null) {
   			return;
   		}
   		// Skips the add when the key's current list already holds an equal element, and otherwise
   		// lets TagRelation perform it.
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
    	// No field checks are added at this level; validation is left entirely to TagRelation.
    	super.validateForSave(result);
    }
    

}
