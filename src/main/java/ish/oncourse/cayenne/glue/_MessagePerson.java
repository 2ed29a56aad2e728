/*
 * Abstract persistent entity that links one contact to one message and holds delivery data:
 * destination address, attempt count, status, type, response and timestamps. Each scalar getter
 * first asks the shared objectContext to prepare the property. Each setter then reports the old
 * and new values through propertyChanged, so change tracking happens only while the object is
 * registered in a context. The contact and message links live in ValueHolder fields, and their
 * setters check the target and rebind it into this object's context. String-keyed access
 * dispatches by property name to these accessors, falling back to the superclass for any other
 * key, and validateForSave adds length checks before the superclass validation runs.
 */
package ish.oncourse.cayenne.glue;

import ish.common.types.MessageStatus;
import ish.common.types.MessageType;
import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Message;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _MessagePerson extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    public static final String ATTEMPT_COUNT_PROPERTY = "attemptCount";
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String DESTINATION_ADDRESS_PROPERTY = "destinationAddress";
    public static final String ID_PROPERTY = "id";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String RESPONSE_PROPERTY = "response";
    public static final String SENT_ON_PROPERTY = "sentOn";
    public static final String STATUS_PROPERTY = "status";
    public static final String TYPE_PROPERTY = "type";
    public static final String WILLOW_ID_PROPERTY = "willowId";
    public static final String CONTACT_PROPERTY = "contact";
    public static final String MESSAGE_PROPERTY = "message";

    /**
     * Names of every property of this entity in declaration order. The static block fills a
     * LinkedHashSet so iteration follows that order, then wraps it as unmodifiable so callers of
     * getEntityPropertyKeys cannot change the shared set.
     */
    public static final Set<String> _PropertyKeys;

    static {
        Set<String> propertyKeys = new LinkedHashSet<String>();
        propertyKeys.add(ATTEMPT_COUNT_PROPERTY);
        propertyKeys.add(CREATED_ON_PROPERTY);
        propertyKeys.add(DESTINATION_ADDRESS_PROPERTY);
        propertyKeys.add(ID_PROPERTY);
        propertyKeys.add(MODIFIED_ON_PROPERTY);
        propertyKeys.add(RESPONSE_PROPERTY);
        propertyKeys.add(SENT_ON_PROPERTY);
        propertyKeys.add(STATUS_PROPERTY);
        propertyKeys.add(TYPE_PROPERTY);
        propertyKeys.add(WILLOW_ID_PROPERTY);
        propertyKeys.add(CONTACT_PROPERTY);
        propertyKeys.add(MESSAGE_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }

    /**
     * Scalar attribute values; read and write them through the accessors below rather than
     * directly, because the accessors involve the context before touching the field.
     */
    protected Integer attemptCount;
    protected Date createdOn;
    protected String destinationAddress;
    protected Long id;
    protected Date modifiedOn;
    protected String response;
    protected Date sentOn;
    protected MessageStatus status;
    protected MessageType type;
    protected Long willowId;

    /**
     * To-one relationship targets kept in ValueHolder objects: getContact and getMessage read them
     * with getValue, and setContact and setMessage write them with setValue.
     */
    protected ValueHolder contact;
    protected ValueHolder message;

    /**
     * As in every scalar getter here, the context is prepared before the field is read, so a
     * not-yet-loaded object can be resolved first; with no context the field is returned as it
     * stands.
     */
    public Integer getAttemptCount() {
        if (objectContext != null) {
        	objectContext.prepareForAccess(this, ATTEMPT_COUNT_PROPERTY, false);
        }
        return attemptCount;
    }

    public void setAttemptCount(Integer attemptCount) {
        if(objectContext != null) {
        	objectContext.prepareForAccess(this, ATTEMPT_COUNT_PROPERTY, false);
        }
        // The old value is captured before assignment so propertyChanged receives both values;
        // without that call the context would not learn of the edit.
        Object oldValue = this.attemptCount;
        this.attemptCount = attemptCount;
        if (objectContext != null) {
        	objectContext.propertyChanged(this, ATTEMPT_COUNT_PROPERTY, oldValue, attemptCount);
        }
        
    }

    public Date getCreatedOn() {
        if (objectContext != null) {
        	objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        if(objectContext != null) {
        	objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        Object oldValue = this.createdOn;
        this.createdOn = createdOn;
        if (objectContext != null) {
        	objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, createdOn);
        }
        
    }

    public String getDestinationAddress() {
        if (objectContext != null) {
        	objectContext.prepareForAccess(this, DESTINATION_ADDRESS_PROPERTY, false);
        }
        return destinationAddress;
    }

    public void setDestinationAddress(String destinationAddress) {
        if(objectContext != null) {
        	objectContext.prepareForAccess(this, DESTINATION_ADDRESS_PROPERTY, false);
        }
        Object oldValue = this.destinationAddress;
        this.destinationAddress = destinationAddress;
        if (objectContext != null) {
        	objectContext.propertyChanged(this, DESTINATION_ADDRESS_PROPERTY, oldValue, destinationAddress);
        }
        
    }

    public Long getId() {
        if (objectContext != null) {
        	objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        return id;
    }

    public void setId(Long id) {
        if(objectContext != null) {
        	objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        Object oldValue = this.id;
        this.id = id;
        if (objectContext != null) {
        	objectContext.propertyChanged(this, ID_PROPERTY, oldValue, id);
        }
        
    }

    public Date getModifiedOn() {
        if (objectContext != null) {
        	objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        return modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
        if(objectContext != null) {
        	objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        Object oldValue = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if (objectContext != null) {
        	objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, modifiedOn);
        }
        
    }

    public String getResponse() {
        if (objectContext != null) {
        	objectContext.prepareForAccess(this, RESPONSE_PROPERTY, false);
        }
        return response;
    }

    public void setResponse(String response) {
        if(objectContext != null) {
        	objectContext.prepareForAccess(this, RESPONSE_PROPERTY, false);
        }
        Object oldValue = this.response;
        this.response = response;
        if (objectContext != null) {
        	objectContext.propertyChanged(this, RESPONSE_PROPERTY, oldValue, response);
        }
        
    }

    public Date getSentOn() {
        if (objectContext != null) {
        	objectContext.prepareForAccess(this, SENT_ON_PROPERTY, false);
        }
        return sentOn;
    }

    public void setSentOn(Date sentOn) {
        if(objectContext != null) {
        	objectContext.prepareForAccess(this, SENT_ON_PROPERTY, false);
        }
        Object oldValue = this.sentOn;
        this.sentOn = sentOn;
        if (objectContext != null) {
        	objectContext.propertyChanged(this, SENT_ON_PROPERTY, oldValue, sentOn);
        }
        
    }

    public MessageStatus getStatus() {
        if (objectContext != null) {
        	objectContext.prepareForAccess(this, STATUS_PROPERTY, false);
        }
        return status;
    }

    public void setStatus(MessageStatus status) {
        if(objectContext != null) {
        	objectContext.prepareForAccess(this, STATUS_PROPERTY, false);
        }
        Object oldValue = this.status;
        this.status = status;
        if (objectContext != null) {
        	objectContext.propertyChanged(this, STATUS_PROPERTY, oldValue, status);
        }
        
    }

    public MessageType getType() {
        if (objectContext != null) {
        	objectContext.prepareForAccess(this, TYPE_PROPERTY, false);
        }
        return type;
    }

    public void setType(MessageType type) {
        if(objectContext != null) {
        	objectContext.prepareForAccess(this, TYPE_PROPERTY, false);
        }
        Object oldValue = this.type;
        this.type = type;
        if (objectContext != null) {
        	objectContext.propertyChanged(this, TYPE_PROPERTY, oldValue, type);
        }
        
    }

    public Long getWillowId() {
        if (objectContext != null) {
        	objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        return willowId;
    }

    public void setWillowId(Long willowId) {
        if(objectContext != null) {
        	objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        Object oldValue = this.willowId;
        this.willowId = willowId;
        if (objectContext != null) {
        	objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldValue, willowId);
        }
        
    }

    /**
     * Passes true as the last argument, where the attribute getters pass false, because this reads
     * a relationship rather than a column value.
     */
    public Contact getContact() {
         if(objectContext != null) {
        	objectContext.prepareForAccess(this, CONTACT_PROPERTY, true);
        }
        return ((Contact)contact.getValue());
    }
    /**
     * Rejects, with IllegalArgumentException, a deleted target or a NEW target that belongs to
     * another context. Otherwise it swaps the target for its copy in this object's context through
     * localObject before storing it. Null skips the checks and clears the link. When this object
     * has no context, there are no checks or swapping and the argument is stored as given.
     */
    public void setContact(Contact contact) {
    	if(objectContext != null) {
         
        	if (contact != null) {
	            if (contact.getPersistenceState() == PersistenceState.DELETED) {
	                throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: "
	                        + contact);
	            }
	            else if (!getObjectContext().equals(contact.getObjectContext())
	                    && contact.getPersistenceState() == PersistenceState.NEW) {
	                throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: "
	                        + this + " and " + contact);
	            }
	            
	            // scramble the relationship to be registered wth the correct object from our context
	            contact = (Contact) getObjectContext().localObject(contact.getObjectId(), null);
	           
	        }
        	
        	objectContext.prepareForAccess(this, CONTACT_PROPERTY, true);
        
        }
        
        // Reached only when the checks above passed, so a rejected argument leaves the stored
        // contact unchanged.
        this.contact.setValue(contact);
        
        
    }    

    public Message getMessage() {
         if(objectContext != null) {
        	objectContext.prepareForAccess(this, MESSAGE_PROPERTY, true);
        }
        return ((Message)message.getValue());
    }
    /**
     * Same checks and rebinding as setContact, applied to the message link.
     */
    public void setMessage(Message message) {
    	if(objectContext != null) {
         
        	if (message != null) {
	            if (message.getPersistenceState() == PersistenceState.DELETED) {
	                throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: "
	                        + message);
	            }
	            else if (!getObjectContext().equals(message.getObjectContext())
	                    && message.getPersistenceState() == PersistenceState.NEW) {
	                throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: "
	                        + this + " and " + message);
	            }
	            
	            // scramble the relationship to be registered wth the correct object from our context
	            message = (Message) getObjectContext().localObject(message.getObjectId(), null);
	           
	        }
        	
        	objectContext.prepareForAccess(this, MESSAGE_PROPERTY, true);
        
        }
        
        // Reached only when the checks above passed, so a rejected argument leaves the stored
        // message unchanged.
        this.message.setValue(message);
        
        
    }    

    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Maps a property key to its Java type through a chain of name comparisons. Any key not
     * declared here, including null, falls through to PersistentObject.getDataTypeForKey.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if (ATTEMPT_COUNT_PROPERTY.equals(key)) {
            return Integer.class;
        }
        if (CREATED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if (DESTINATION_ADDRESS_PROPERTY.equals(key)) {
            return String.class;
        }
        if (ID_PROPERTY.equals(key)) {
            return Long.class;
        }
        if (MODIFIED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if (RESPONSE_PROPERTY.equals(key)) {
            return String.class;
        }
        if (SENT_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if (STATUS_PROPERTY.equals(key)) {
            return MessageStatus.class;
        }
        if (TYPE_PROPERTY.equals(key)) {
            return MessageType.class;
        }
        if (WILLOW_ID_PROPERTY.equals(key)) {
            return Long.class;
        }
        if (CONTACT_PROPERTY.equals(key)) {
            return Contact.class;
        }
        if (MESSAGE_PROPERTY.equals(key)) {
            return Message.class;
        }
        return PersistentObject.getDataTypeForKey(key);
    }

    @Override
	public void setValueForKey(String key, Object value) {
        // A null key is silently ignored rather than dispatched.
        if (key == null) {
            return;
        }
    	// Skips the write when the new value matches the current one, so an unchanged value never
    	// reaches a setter or propertyChanged. BigDecimal, Integer and Date are compared with
    	// compareTo, so a new 1.0 against a stored 1.00 counts as equal even though
    	// BigDecimal.equals would say otherwise. Non-null values of other types, such as
    	// MessageStatus, always go on to dispatch. Two nulls count as unchanged.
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
        // Dispatch by key name, with casts that follow getDataTypeForKey; a value of another type
        // for a known key throws ClassCastException.
        if (ATTEMPT_COUNT_PROPERTY.equals(key)) {
            setAttemptCount((Integer)value);
            return;
        }
        if (CREATED_ON_PROPERTY.equals(key)) {
            setCreatedOn((Date)value);
            return;
        }
        if (DESTINATION_ADDRESS_PROPERTY.equals(key)) {
            setDestinationAddress((String)value);
            return;
        }
        if (ID_PROPERTY.equals(key)) {
            setId((Long)value);
            return;
        }
        if (MODIFIED_ON_PROPERTY.equals(key)) {
            setModifiedOn((Date)value);
            return;
        }
        if (RESPONSE_PROPERTY.equals(key)) {
            setResponse((String)value);
            return;
        }
        if (SENT_ON_PROPERTY.equals(key)) {
            setSentOn((Date)value);
            return;
        }
        if (STATUS_PROPERTY.equals(key)) {
            setStatus((MessageStatus)value);
            return;
        }
        if (TYPE_PROPERTY.equals(key)) {
            setType((MessageType)value);
            return;
        }
        if (WILLOW_ID_PROPERTY.equals(key)) {
            setWillowId((Long)value);
            return;
        }

        if (CONTACT_PROPERTY.equals(key)) {
            setContact((Contact)value);
            return;
        }

        if (MESSAGE_PROPERTY.equals(key)) {
            setMessage((Message)value);
            return;
        }

        // Keys not declared on this entity are handled by the superclass.
        super.setValueForKey(key, value);
    }

    @Override
	public Object getValueForKey(String key) {
        // Reads go through the public getters so context preparation still runs for each key;
        // unknown keys go to the superclass.
        if (ATTEMPT_COUNT_PROPERTY.equals(key)) {
            return getAttemptCount();
        }
        if (CREATED_ON_PROPERTY.equals(key)) {
            return getCreatedOn();
        }
        if (DESTINATION_ADDRESS_PROPERTY.equals(key)) {
            return getDestinationAddress();
        }
        if (ID_PROPERTY.equals(key)) {
            return getId();
        }
        if (MODIFIED_ON_PROPERTY.equals(key)) {
            return getModifiedOn();
        }
        if (RESPONSE_PROPERTY.equals(key)) {
            return getResponse();
        }
        if (SENT_ON_PROPERTY.equals(key)) {
            return getSentOn();
        }
        if (STATUS_PROPERTY.equals(key)) {
            return getStatus();
        }
        if (TYPE_PROPERTY.equals(key)) {
            return getType();
        }
        if (WILLOW_ID_PROPERTY.equals(key)) {
            return getWillowId();
        }

        if (CONTACT_PROPERTY.equals(key)) {
            return getContact();
        }

        if (MESSAGE_PROPERTY.equals(key)) {
            return getMessage();
        }

        return super.getValueForKey(key);
    }

    @SuppressWarnings("unchecked")
	@Override
	public void addValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }
    	// Treats the current value for the key as a list and returns without adding when an
    	// element equals aValue, so adding the same object twice leaves one entry. A null list
    	// goes straight to the superclass.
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
        // Only guards against a null key before delegating to the superclass.
        if (aKey == null) {
            return;
        }
        super.removeValueForKey(aKey, aValue);
    }

    @Override
	public void validateForSave(ValidationResult result) {
		// A destination address longer than 500 characters adds a failure, so a length of 500
		// passes and 501 fails; a null value is not flagged here.
		if (getDestinationAddress() != null && getDestinationAddress().length() > 500) {
            result.addFailure(ValidationFailure.validationFailure(this, DESTINATION_ADDRESS_PROPERTY, "The maximum width for this field is 500."));
        }
		// Same 500-character limit as the destination address, applied to the response text.
		if (getResponse() != null && getResponse().length() > 500) {
            result.addFailure(ValidationFailure.validationFailure(this, RESPONSE_PROPERTY, "The maximum width for this field is 500."));
        }
		
        // Superclass validation runs after these checks and adds its failures to the same result.
        super.validateForSave(result);
    }

}
