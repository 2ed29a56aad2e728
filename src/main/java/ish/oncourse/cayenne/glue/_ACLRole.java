/*
 * Base persistent entity for an access-control role. It holds created and modified dates, a name
 * and a willowId, plus to-many lists of ACLAccessKey and SystemUser records. Every typed getter
 * and setter first calls prepareForAccess on the attached ObjectContext so the value is loaded,
 * and attribute setters then report the old and new value through propertyChanged. The
 * string-keyed methods (getValueForKey, setValueForKey, addValueForKey, removeValueForKey) map
 * each property-name constant onto those typed accessors and pass unknown keys to
 * PersistentObject. validateForSave adds a length rule for name before running the superclass
 * checks.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.ACLAccessKey;
import ish.oncourse.cayenne.SystemUser;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.validation.ValidationResult;

/**
 * Auto generated base superclass for the ACLRole persistent object.
 */
public abstract class _ACLRole extends PersistentObject implements KeyCoding {

	private static final long serialVersionUID = 1L; 

        
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String NAME_PROPERTY = "name";
    public static final String WILLOW_ID_PROPERTY = "willowId";

    public static final String ACCESS_KEYS_PROPERTY = "accessKeys";
    public static final String SYSTEM_USERS_PROPERTY = "systemUsers";
    
    /**
     * Names of every attribute and relationship of this entity, exposed read-only through
     * getEntityPropertyKeys.
     */
    public static final Set<String> _PropertyKeys;	
	
	static {
        // A LinkedHashSet keeps insertion order, so iterating yields the four attributes first and
        // the two relationships last.
        Set<String> propertyKeys = new LinkedHashSet<String>();
        propertyKeys.add(CREATED_ON_PROPERTY);
        propertyKeys.add(MODIFIED_ON_PROPERTY);
        propertyKeys.add(NAME_PROPERTY);
        propertyKeys.add(WILLOW_ID_PROPERTY);

        propertyKeys.add(ACCESS_KEYS_PROPERTY);        
        propertyKeys.add(SYSTEM_USERS_PROPERTY);
        
        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
	}
	
	
        
    protected Date createdOn;
    protected Date modifiedOn;
    protected String name;
    protected Long willowId;
    

    /**
     * To-many relationship lists; the public getters never return these fields themselves, only
     * copies of them.
     */
    protected List<ACLAccessKey> accessKeys;
    protected List<SystemUser> systemUsers;


    public Date getCreatedOn() {
        // While the object is detached (objectContext null), the attribute getters and setters
        // skip all context calls and act on the plain field.
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        return this.createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        // The old value is captured before overwriting so that propertyChanged can give the
        // context both sides of the change.
        Object oldValue = this.createdOn;
        this.createdOn = createdOn;
        if(this.objectContext != null)
            this.objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue , createdOn);
    }

        
    public Date getModifiedOn() {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        return this.modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        Object oldValue = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if(this.objectContext != null)
            this.objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue , modifiedOn);
    }

        
    public String getName() {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, NAME_PROPERTY, false);
        return this.name;
    }

    public void setName(String name) {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, NAME_PROPERTY, false);
        Object oldValue = this.name;
        this.name = name;
        if(this.objectContext != null)
            this.objectContext.propertyChanged(this, NAME_PROPERTY, oldValue , name);
    }

        
    public Long getWillowId() {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        return this.willowId;
    }

    public void setWillowId(Long willowId) {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        Object oldValue = this.willowId;
        this.willowId = willowId;
        if(this.objectContext != null)
            this.objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldValue , willowId);
    }

        

    public List<ACLAccessKey> getAccessKeys() {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, ACCESS_KEYS_PROPERTY, true);
        // Returns an empty list when the field is unset, and otherwise an unmodifiable copy.
        // Callers must therefore use addToAccessKeys and removeFromAccessKeys to change the
        // relationship.
        return this.accessKeys == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<ACLAccessKey>(this.accessKeys));
    }

    public void addToAccessKeys(ACLAccessKey object) {
        if(this.objectContext != null)
    	{
            if(object != null) 
            {
                // A NEW key that belongs to another context is rejected with
                // IllegalArgumentException. Any other key is swapped for its counterpart in this
                // role's context via localObject, so the list only holds objects of one context.
                if(!getObjectContext().equals(object.getObjectContext()) && 
                        object.getPersistenceState() == PersistenceState.NEW ) 
                	throw new IllegalArgumentException(
                            "Cannot setup a relationship from " +
                            this +
                            " to a NEW object in different context: " +
                            object);
            
            	object = (ACLAccessKey)this.objectContext.localObject(object.getObjectId(), null);
            }
            // The relationship is prepared after the target has been localized and before the add,
            // so a faulted list is loaded before it is changed.
            this.objectContext.prepareForAccess(this, ACCESS_KEYS_PROPERTY, true);
        }
        this.accessKeys.add(object);
    }

    public void removeFromAccessKeys(ACLAccessKey object) {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, ACCESS_KEYS_PROPERTY, true);
        this.accessKeys.remove(object);
    }

    

    public List<SystemUser> getSystemUsers() {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, SYSTEM_USERS_PROPERTY, true);
        return this.systemUsers == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<SystemUser>(this.systemUsers));
    }

    public void addToSystemUsers(SystemUser object) {
        if(this.objectContext != null)
    	{
            if(object != null) 
            {
                // Same rule as addToAccessKeys: a NEW user from another context is rejected, and
                // any other user is replaced by its local copy before being added.
                if(!getObjectContext().equals(object.getObjectContext()) && 
                        object.getPersistenceState() == PersistenceState.NEW ) 
                	throw new IllegalArgumentException(
                            "Cannot setup a relationship from " +
                            this +
                            " to a NEW object in different context: " +
                            object);
            
            	object = (SystemUser)this.objectContext.localObject(object.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, SYSTEM_USERS_PROPERTY, true);
        }
        this.systemUsers.add(object);
    }

    public void removeFromSystemUsers(SystemUser object) {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, SYSTEM_USERS_PROPERTY, true);
        this.systemUsers.remove(object);
    }

	public static Set<String> getEntityPropertyKeys() {
		return _PropertyKeys;
	}
	
	/**
	 * Relationship keys report their element type (ACLAccessKey, SystemUser) rather than List;
	 * unknown keys fall back to PersistentObject.getDataTypeForKey.
	 */
	public static Class<?> getDataTypeForKey(String key) {
            if(CREATED_ON_PROPERTY.equals(key))
                return Date.class;
            if(MODIFIED_ON_PROPERTY.equals(key))
                return Date.class;
            if(NAME_PROPERTY.equals(key))
                return String.class;
            if(WILLOW_ID_PROPERTY.equals(key))
                return Long.class;

            if(ACCESS_KEYS_PROPERTY.equals(key))
                return ACLAccessKey.class;        
            if(SYSTEM_USERS_PROPERTY.equals(key))
                return SystemUser.class;
            return PersistentObject.getDataTypeForKey(key);
	}

	public void setValueForKey(String key,Object value) {
		if(null == key)
			return;
		// The setter, and so its propertyChanged call, is skipped when the new value equals the
		// current one. BigDecimal, Integer and Date are compared with compareTo and String with
		// equals, so BigDecimal 1.0 against a stored 1.00 counts as unchanged. Values of other
		// types, such as Long, always reach the setter.
		if(null != value && null != this.getValueForKey(key))
		{
			if(value instanceof BigDecimal) {
				if(0 == ((BigDecimal)value).compareTo((BigDecimal)this.getValueForKey(key))) {
					return;
				}
			} 
			else if(value instanceof Integer) {
				if(0 == ((Integer)value).compareTo((Integer)this.getValueForKey(key))) {
					return;
				}
			} 
			else if(value instanceof String) {
				if(((String)value).equals((String)this.getValueForKey(key))) {
					return;
				}
			}
			else if(value instanceof Date) {
				if(0 == ((Date)value).compareTo((Date)this.getValueForKey(key))) {
					return;
				}
			}
			
		} else if(null == value && null == this.getValueForKey(key)) {
			return;
		}
        if(CREATED_ON_PROPERTY.equals(key)) {
            this.setCreatedOn((Date) value);
            return; 
        }
        if(MODIFIED_ON_PROPERTY.equals(key)) {
            this.setModifiedOn((Date) value);
            return; 
        }
        if(NAME_PROPERTY.equals(key)) {
            this.setName((String) value);
            return; 
        }
        if(WILLOW_ID_PROPERTY.equals(key)) {
            this.setWillowId((Long) value);
            return; 
        }


		// Keys not matched above, including the two relationship keys, are handled by
		// PersistentObject.
		super.setValueForKey(key, value);
	}
	
	public Object getValueForKey(String key) {
        if(CREATED_ON_PROPERTY.equals(key)) {
            return this.getCreatedOn();
        }
        if(MODIFIED_ON_PROPERTY.equals(key)) {
            return this.getModifiedOn();
        }
        if(NAME_PROPERTY.equals(key)) {
            return this.getName();
        }
        if(WILLOW_ID_PROPERTY.equals(key)) {
            return this.getWillowId();
        }

        if(ACCESS_KEYS_PROPERTY.equals(key)) {
            return this.getAccessKeys();
        }        
        if(SYSTEM_USERS_PROPERTY.equals(key)) {
            return this.getSystemUsers();
        }

        return super.getValueForKey(key);
	}

        @SuppressWarnings("unchecked")
	public void addValueForKey(String aKey, Object aValue) {
            if(null == aKey)
                return;

            // For a relationship key the current list is scanned with equals, and a value already
            // present is not added a second time.
            List<Object> list = (List<Object>) this.getValueForKey(aKey);
            if(null != list) {
                for (int j = 0; j < list.size(); j++) {
                    if(list.get(j).equals(aValue))
                        return;
                }
            }
            // Once the value is known to be new, relationship keys route to the typed add methods,
            // which apply the context checks; other keys go to the superclass.
            if(ACCESS_KEYS_PROPERTY.equals(aKey)) {
                this.addToAccessKeys((ACLAccessKey) aValue);
                return;
            }
            if(SYSTEM_USERS_PROPERTY.equals(aKey)) {
                this.addToSystemUsers((SystemUser) aValue);
                return;
            }
            super.addValueForKey(aKey, aValue);
	}
        

        public void removeValueForKey(String aKey, Object aValue) {
            if(null == aKey)
                return;
            // Presence is not checked before removal; the typed remove methods call List.remove,
            // which leaves the list unchanged when the value is absent.
            if(ACCESS_KEYS_PROPERTY.equals(aKey)) {
                this.removeFromAccessKeys((ACLAccessKey) aValue);
                return;
            }
            if(SYSTEM_USERS_PROPERTY.equals(aKey)) {
                this.removeFromSystemUsers((SystemUser) aValue);
                return;
            }
            super.removeValueForKey(aKey, aValue);
	}

        
    public void validateForSave(ValidationResult result) {
    	// A null name passes. A name longer than 45 characters, for example one of 50, adds one
    	// failure against the name property, and the superclass validation still runs afterwards.
    	if(null != this.getName()) {
    		if(this.getName().length() > 45) {
				result.addFailure(
		        		ValidationFailure.validationFailure(
		        				this, 
		        				NAME_PROPERTY, 
		        				"The maximum width for this field is 45."));
    		}
    	}                
    	super.validateForSave(result);
    }

}
