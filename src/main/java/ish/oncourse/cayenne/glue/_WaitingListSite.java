/*
 * Holds a record that pairs one WaitingList with one Site, with its own id and willowId
 * attributes, all read and written through the attached Cayenne object context. Getters call
 * prepareForAccess so that the object or fault is resolved first. Attribute setters report old and
 * new values through propertyChanged. Relationship setters reject deleted targets and NEW targets
 * from another context, then store this context's instance. The string-keyed methods map the four
 * property names onto these accessors and hand any other key to PersistentObject.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.WaitingList;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _WaitingListSite extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L;

    public static final String ID_PROPERTY = "id";
    public static final String WILLOW_ID_PROPERTY = "willowId";

    public static final String SITE_PROPERTY = "site";
    public static final String WAITING_LIST_PROPERTY = "waitingList";

    /**
     * The four property names in insertion order, wrapped read-only so the shared set cannot be
     * changed by callers.
     */
    public static final Set<String> _PropertyKeys;    

    static {
        Set<String> sharedKeys = new LinkedHashSet<String>();
        sharedKeys.add(ID_PROPERTY);
        sharedKeys.add(WILLOW_ID_PROPERTY);
        sharedKeys.add(SITE_PROPERTY);
        sharedKeys.add(WAITING_LIST_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(sharedKeys);
    }
    

    protected Long id;
    protected Long willowId;

    /**
     * Both relationships are to-one, held in ValueHolder so the target can stay a fault until it
     * is read.
     */
    protected ValueHolder site;
    protected ValueHolder waitingList;

    public Long getId() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        return id;
    }
    
    /**
     * Resolving first makes oldValue the stored id, which propertyChanged then reports alongside
     * the new one.
     */
    public void setId(Long id) {
    	if (objectContext != null) {
            objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        Object oldValue = this.id;
        this.id = id;

        if (objectContext != null) {
            objectContext.propertyChanged(this, ID_PROPERTY, oldValue, id);
        }
    }
    
    public Long getWillowId() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        return willowId;
    }
    
    public void setWillowId(Long willowId) {
    	if (objectContext != null) {
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        Object oldValue = this.willowId;
        this.willowId = willowId;

        if (objectContext != null) {
            objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldValue, willowId);
        }
    }
    
    /**
     * Passing true allows the relationship fault to be resolved before the holder's value is read.
     */
    public Site getSite() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, SITE_PROPERTY, true);
        }
        return (Site)site.getValue();
    }
    
    /**
     * Refuses a DELETED Site and a NEW Site owned by another context, then stores this context's
     * instance for the same ObjectId. With no context, the argument is stored unchecked.
     */
    public void setSite(Site site) { 
    	if (objectContext != null) {
            if(site != null) {
                if (site.getPersistenceState() == PersistenceState.DELETED) {
                    throw new IllegalArgumentException(
                            "Cannot setup a relationship from " + this
                                    + " to a deleted record: " + site);
                }
                if (!this.getObjectContext().equals(site.getObjectContext())
                        && site.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException(
                        "Cannot setup a relationship between two new objects in different contexts: " 
                        + this + " and " + site);
                }
                site = (Site) this.getObjectContext().localObject(site.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, SITE_PROPERTY, true);
        }
        this.site.setValue(site);
    }
    
    public WaitingList getWaitingList() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, WAITING_LIST_PROPERTY, true);
        }
        return (WaitingList)waitingList.getValue();
    }
    
    /**
     * Same checks and local-instance swap as setSite, applied to the WaitingList link.
     */
    public void setWaitingList(WaitingList waitingList) { 
    	if (objectContext != null) {
            if(waitingList != null) {
                if (waitingList.getPersistenceState() == PersistenceState.DELETED) {
                    throw new IllegalArgumentException(
                            "Cannot setup a relationship from " + this
                                    + " to a deleted record: " + waitingList);
                }
                if (!this.getObjectContext().equals(waitingList.getObjectContext())
                        && waitingList.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException(
                        "Cannot setup a relationship between two new objects in different contexts: " 
                        + this + " and " + waitingList);
                }
                waitingList = (WaitingList) this.getObjectContext().localObject(waitingList.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, WAITING_LIST_PROPERTY, true);
        }
        this.waitingList.setValue(waitingList);
    }
    
    
    

    public static Set<String> getEntityPropertyKeys() {
    	return _PropertyKeys;
    }

    
    /**
     * Answers the four keys listed here and passes any other key to PersistentObject's static
     * lookup.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if (ID_PROPERTY.equals(key)) {
            return Long.class;
        }
        
        if (WILLOW_ID_PROPERTY.equals(key)) {
            return Long.class;
        }
        
        if (SITE_PROPERTY.equals(key)) {
            return Site.class;
        }
        
        if (WAITING_LIST_PROPERTY.equals(key)) {
            return WaitingList.class;
        }
        

        return PersistentObject.getDataTypeForKey(key);
    }
    
    

    /**
     * For this class's own keys no comparison ever matches a type: id and willowId are Long and
     * the links are objects. So a non-null value always reaches its setter, and only two nulls
     * return early.
     */
    public void setValueForKey(String inKey, Object inValue) {

        if (inKey == null) {
            return;
        }

        if (!(inValue == null) && !(getValueForKey(inKey) == null)) {
            // Check if the value has not changed
            if (inValue instanceof BigDecimal) {
                if (((BigDecimal) inValue).compareTo((BigDecimal)getValueForKey(inKey)) == 0) {
                    return;
                }
            } else if (inValue instanceof Integer) {
                if (((Integer) inValue).compareTo((Integer)getValueForKey(inKey)) == 0) {
                    return;
                }
            } else if (inValue instanceof String) {
                if (((String) inValue).equals(getValueForKey(inKey))) {
                    return;
                }
            } else if (inValue instanceof Date) {
                if (((Date) inValue).compareTo((Date)getValueForKey(inKey)) == 0) {
                    return;
                }
            }
        } else if( inValue == null && getValueForKey(inKey) == null ) {
            return;
        }

        if (ID_PROPERTY.equals(inKey)) {
            setId((Long) inValue);
            return;
        }
        
        if (WILLOW_ID_PROPERTY.equals(inKey)) {
            setWillowId((Long) inValue);
            return;
        }
        
        if (SITE_PROPERTY.equals(inKey)) {
            setSite((Site) inValue);
            return;
        }
        
        if (WAITING_LIST_PROPERTY.equals(inKey)) {
            setWaitingList((WaitingList) inValue);
            return;
        }
        
        // Keys not mapped above are handled by the superclass.
        super.setValueForKey(inKey, inValue);
    }

    /**
     * Each key is read through its getter, so the context resolves the object before the value is
     * returned.
     */
    public Object getValueForKey(String inKey) {
    	
        if (ID_PROPERTY.equals(inKey)) {
            return getId();
        }
        
        if (WILLOW_ID_PROPERTY.equals(inKey)) {
            return getWillowId();
        }
        
        if (SITE_PROPERTY.equals(inKey)) {
            return getSite();
        }
        
        if (WAITING_LIST_PROPERTY.equals(inKey)) {
            return getWaitingList();
        }
        

        return super.getValueForKey(inKey);
    }

    /**
     * This entity has no to-many relationship, so after the duplicate scan of whatever list the
     * key yields, every key goes to the superclass.
     */
    @SuppressWarnings("unchecked")
	public void addValueForKey(String aKey, Object aValue) {
        if(aKey == null) {
            return;
        }
 		
		List<Object> list = (List<Object>)getValueForKey(aKey);
		if (list != null) {
	        for(int i = 0; i < list.size(); i++) {
	            if(list.get(i).equals(aValue)) {
	                return;
	            }
	        }
	    }
        

        super.addValueForKey(aKey, aValue);
    }

    /**
     * Drops a null key and passes everything else to the superclass.
     */
    public void removeValueForKey(String aKey, Object aValue) {
        if(aKey == null) {
            return;
        }
        

        super.removeValueForKey(aKey, aValue);
    }

    /**
     * Adds no checks of its own; the superclass's validation fills the result.
     */
    public void validateForSave(ValidationResult validationResult) {
        super.validateForSave(validationResult);
    }

}
