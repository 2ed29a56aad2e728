/*
 * Abstract TagRelation subtype that adds one to-one link to a tagged message, stored in a
 * ValueHolder. Its key set and type lookup extend the parent's. The static block copies
 * TagRelation's keys before appending taggedMessage, and getDataTypeForKey answers for
 * taggedMessage itself and asks TagRelation about anything else. The key-coding overrides route
 * taggedMessage to its accessors and pass every other key to TagRelation.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Message;
import ish.oncourse.cayenne.TagRelation;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _MessageTagRelation extends TagRelation implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    public static final String TAGGED_MESSAGE_PROPERTY = "taggedMessage";

    public static final Set<String> _PropertyKeys;

    static {
        Set<String> propertyKeys = new LinkedHashSet<String>();
        // Parent keys are added first, so iteration lists inherited properties before
        // taggedMessage.
        propertyKeys.addAll(TagRelation._PropertyKeys);
        propertyKeys.add(TAGGED_MESSAGE_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }

    protected ValueHolder taggedMessage;

    public Message getTaggedMessage() {
         if(objectContext != null) {
        	objectContext.prepareForAccess(this, TAGGED_MESSAGE_PROPERTY, true);
        }
        return ((Message)taggedMessage.getValue());
    }
    /**
     * Throws IllegalArgumentException for a deleted target or for a NEW target from another
     * context; otherwise it stores this context's copy, found through localObject. Without a
     * context the argument is stored unchecked, and null clears the link.
     */
    public void setTaggedMessage(Message taggedMessage) {
    	if(objectContext != null) {
         
        	if (taggedMessage != null) {
	            if (taggedMessage.getPersistenceState() == PersistenceState.DELETED) {
	                throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: "
	                        + taggedMessage);
	            }
	            else if (!getObjectContext().equals(taggedMessage.getObjectContext())
	                    && taggedMessage.getPersistenceState() == PersistenceState.NEW) {
	                throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: "
	                        + this + " and " + taggedMessage);
	            }
	            
	            // scramble the relationship to be registered wth the correct object from our context
	            taggedMessage = (Message) getObjectContext().localObject(taggedMessage.getObjectId(), null);
	           
	        }
        	
        	objectContext.prepareForAccess(this, TAGGED_MESSAGE_PROPERTY, true);
        
        }
        
        this.taggedMessage.setValue(taggedMessage);
        
        
    }    

    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    public static Class<?> getDataTypeForKey(String key) {
        if (TAGGED_MESSAGE_PROPERTY.equals(key)) {
            return Message.class;
        }
        return TagRelation.getDataTypeForKey(key);
    }

    @Override
	public void setValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
    	// Returns early when the value is unchanged: BigDecimal, Integer and Date by compareTo,
    	// String by equals, or both null. A non-null Message value matches none of these tests and
    	// is always passed on to the setter.
    	if (value != null && getValueForKey(key) != null) {
     		if (value instanceof BigDecimal && ((BigDecimal) value).compareTo((BigDecimal) getValueForKey(key)) == 0) {
    			return;
    		} else if (value instanceof Integer && ((Integer) value).compareTo(((Integer) getValueForKey(key))) == 0) {
    			return;
    		} else if (value instanceof String && ((String) value).equals(getValueForKey(key))) {
    			return;
    		} else if (value instanceof Date && ((Date) value).compareTo((Date) getValueForKey(key)) == 0) {
     			return;
    		}
    	} else if (value == null && getValueForKey(key) == null) {
    		return;
    	}
        if (TAGGED_MESSAGE_PROPERTY.equals(key)) {
            setTaggedMessage((Message)value);
            return;
        }

        super.setValueForKey(key, value);
    }

    @Override
	public Object getValueForKey(String key) {
        if (TAGGED_MESSAGE_PROPERTY.equals(key)) {
            return getTaggedMessage();
        }

        return super.getValueForKey(key);
    }

    @SuppressWarnings("unchecked")
	@Override
	public void addValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }
    	// Ignores aValue when an equal element is already in the list for this key; a null list
    	// goes straight to TagRelation.
    	List<Object> list = (List<Object>) getValueForKey(aKey);
    	if (list != null) {
	    	for (int i = 0; i < list.size(); i ++) {
	    		if (list.get(i).equals(aValue)) {
	    			return;
	    		}
	    	}
    	}
        super.addValueForKey(aKey, aValue);
    }

    @Override
	public void removeValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }
        super.removeValueForKey(aKey, aValue);
    }

    @Override
	public void validateForSave(ValidationResult result) {
		
        // Adds no checks of its own, so validation is left entirely to TagRelation.
        super.validateForSave(result);
    }

}
