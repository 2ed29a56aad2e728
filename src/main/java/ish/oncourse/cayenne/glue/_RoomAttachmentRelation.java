/*
 * Keeps an entity identifier string and a to-one Room link on top of the properties
 * AttachmentRelation already holds. The typed getters and setters report each access to the object
 * context, and each attribute change, whenever the object belongs to a context. The key-based
 * accessors route this class's property names to those same typed methods and hand every other key
 * to the parent class. A Room being assigned is checked and then swapped for its instance in this
 * object's context before it is stored. Saving checks the identifier's length and then runs the
 * parent's checks.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.AttachmentRelation;
import ish.oncourse.cayenne.Room;
import ish.validation.ValidationFailure;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _RoomAttachmentRelation extends AttachmentRelation implements KeyCoding {
    private static final long serialVersionUID = 1L;
    
    public static final String ENTITY_IDENTIFIER_PROPERTY = "entityIdentifier";
    public static final String ATTACHED_ROOM_PROPERTY = "attachedRoom";
    
    /**
     * Holds the parent's keys first and then this class's own keys. The LinkedHashSet keeps that
     * order, and the static block wraps the set read-only once.
     */
    public static final Set<String> _PropertyKeys;
    static {
        Set<String> propertyKeys = new LinkedHashSet<String>();
        propertyKeys.addAll(AttachmentRelation._PropertyKeys);
        propertyKeys.add(ENTITY_IDENTIFIER_PROPERTY);
        propertyKeys.add(ATTACHED_ROOM_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }
    
    protected String entityIdentifier;
    protected ValueHolder attachedRoom;
    
    @Override
    public String getEntityIdentifier() {
        if (objectContext != null) {
            // Lets the context load this object's data before the field is read. With no context,
            // the field is returned as it stands.
            objectContext.prepareForAccess(this, ENTITY_IDENTIFIER_PROPERTY, false);
        }
        return entityIdentifier;
    }    
    
    @Override
    public void setEntityIdentifier(String entityIdentifier) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ENTITY_IDENTIFIER_PROPERTY, false);
        }
        // The old value is captured before the overwrite, so the context can be told about the
        // change from the old value to the new one.
        Object oldValue = this.entityIdentifier;
        this.entityIdentifier = entityIdentifier;
        if (objectContext != null) {
            objectContext.propertyChanged(this, ENTITY_IDENTIFIER_PROPERTY, oldValue, entityIdentifier);
        }
    }
    

    public Room getAttachedRoom() {
        if (objectContext != null) {
            // Relationship properties pass true here, and plain attributes pass false, throughout
            // these classes.
            objectContext.prepareForAccess(this, ATTACHED_ROOM_PROPERTY, true);
        }
        return (Room) attachedRoom.getValue();
    }
    
    
    public void setAttachedRoom(Room attachedRoom) {
        if (objectContext != null) {
            if (attachedRoom != null) {
            	// A Room that is already marked deleted is refused.
            	if (attachedRoom.getPersistenceState() == PersistenceState.DELETED) {
	            	throw new IllegalArgumentException("Cannot setup a relationship from " +
	            			this + " to a deleted record: " + attachedRoom);
            	}
            	// if setting an uncommitted object, then the editingcontext of the object must match this context
            	if (!this.getObjectContext().equals(attachedRoom.getObjectContext()) &&
            			attachedRoom.getPersistenceState() == PersistenceState.NEW) {
            		// A NEW Room registered in another context is refused. A Room from another
            		// context in any other state goes on to the lookup below.
            		throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " +
    	                    this + " and " + attachedRoom);
            	}
            	// Replaces the argument with the instance that has the same ObjectId in this
            	// object's context, so the stored link always belongs to the same context.
            	attachedRoom = (Room)this.getObjectContext().localObject(attachedRoom.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, ATTACHED_ROOM_PROPERTY, true);
        }
        // With no context, the given Room is stored without any of the checks above.
        this.attachedRoom.setValue(attachedRoom);
    }
    
    
    
    public static Set<String> getEntityPropertyKeys() {
    	return _PropertyKeys;
    }
    
    /**
     * Answers for this class's two keys and passes every other key, including null, to the
     * parent's static lookup.
     */
    public static Class<?> getDataTypeForKey(String key) {
    	if (ENTITY_IDENTIFIER_PROPERTY.equals(key)) {
    	  	return String.class;
    	}
    	if (ATTACHED_ROOM_PROPERTY.equals(key)) {
    	  	return Room.class;
    	}
    	return AttachmentRelation.getDataTypeForKey(key);
    }
    
	@Override
	public void setValueForKey(String key, Object value) {
   		// A null key is ignored without error.
   		if (key == null) {
   			return;
   		}
   		
   		// Skips the write when the new value equals the current one. BigDecimal and Date compare
   		// with compareTo, so 2.50 and 2.5 count as equal; Integer also uses compareTo, and String
   		// uses equals. Values of any other type, such as a Room, always reach a setter.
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
   		// Own keys go through the typed setters so that context notification and relationship
   		// checks still apply.
   		if (ENTITY_IDENTIFIER_PROPERTY.equals(key)) {
   			setEntityIdentifier((String) value);
   			return;
   		}
   		if (ATTACHED_ROOM_PROPERTY.equals(key)) {
   			setAttachedRoom((Room) value);
   			return;
   		}

		super.setValueForKey(key, value);
   	}
   	
   	@Override
   	public Object getValueForKey(String key) {
   		if (ENTITY_IDENTIFIER_PROPERTY.equals(key)) {
   			return getEntityIdentifier();
   		}
   		if (ATTACHED_ROOM_PROPERTY.equals(key)) {
   			return getAttachedRoom();
   		}
   		
   		return super.getValueForKey(key);
   	}

    @Override
    public void addValueForKey(String aKey, Object aValue)
    {
		if (aKey == null) {
   			return;
   		}
   		// Treats the current value as a list. If it already holds an element equal to aValue, the
   		// add is skipped, so repeated adds leave a single entry.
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
		// An identifier of 129 or more characters adds one failure. The parent is still called
		// afterwards, so failures from every level collect in the same result.
		if (getEntityIdentifier() != null && getEntityIdentifier().length() > 128) {
			result.addFailure(ValidationFailure.validationFailure(this, ENTITY_IDENTIFIER_PROPERTY,
					"The maximum width for this field is 128."));
		}
    
    	super.validateForSave(result);
    }
    

}
