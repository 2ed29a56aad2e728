/*
 * Cayenne-mapped overlay record holding a name, timestamps, an id and a binary overlay blob, using
 * the same accessor pattern as the report entity. Getters fault the object in through the context,
 * and setters also report the old and new value so the edit is tracked. Key-based access maps the
 * five property names to those accessors and passes any other key to PersistentObject. The class
 * has no relationships, so add and remove by key go to the superclass after the null-key and
 * duplicate checks. validateForSave limits the name to 100 characters.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;

/**
 * Extends PersistentObject directly rather than the taggable base, so no tag relation list exists
 * here.
 */
public abstract class _ReportOverlay extends PersistentObject implements KeyCoding {
			
	private static final long serialVersionUID = 1L; 

	public static final String CREATED_ON_PROPERTY = "createdOn";
	public static final String ID_PROPERTY = "id";
	public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
	public static final String NAME_PROPERTY = "name";
	public static final String OVERLAY_PROPERTY = "overlay";


	/**
	 * Insertion order is kept and the set is made unmodifiable, because the same instance is
	 * returned to every caller of getEntityPropertyKeys.
	 */
	public static final Set<String> _PropertyKeys;
    static {
        Set<String> keys = new LinkedHashSet<String>();
		keys.add(CREATED_ON_PROPERTY);
		keys.add(ID_PROPERTY);
		keys.add(MODIFIED_ON_PROPERTY);
		keys.add(NAME_PROPERTY);
		keys.add(OVERLAY_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(keys);
    }

	/**
	 * Read these through the getters, because an object that is not yet fetched has them unset
	 * until prepareForAccess loads it.
	 */
	protected Date createdOn;
	protected Long id;
	protected Date modifiedOn;
	protected String name;
	protected byte[] overlay;


    /**
     * A getter with no context just returns the field; with a context, the object is loaded first.
     */
    public Date getCreatedOn() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return createdOn;
    }

    /**
     * Setters fault in, assign, then call propertyChanged with the old value so the context can
     * record the edit; without a context the change is untracked.
     */
    public void setCreatedOn(Date createdOn) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        Object oldValue = this.createdOn;
        this.createdOn = createdOn;
                if(this.objectContext != null) {
            this.objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, createdOn);
        }
    }
    public Long getId() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        return id;
    }

    public void setId(Long id) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        Object oldValue = this.id;
        this.id = id;
                if(this.objectContext != null) {
            this.objectContext.propertyChanged(this, ID_PROPERTY, oldValue, id);
        }
    }
    public Date getModifiedOn() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        return modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        Object oldValue = this.modifiedOn;
        this.modifiedOn = modifiedOn;
                if(this.objectContext != null) {
            this.objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, modifiedOn);
        }
    }
    public String getName() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, NAME_PROPERTY, false);
        }
        return name;
    }

    public void setName(String name) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, NAME_PROPERTY, false);
        }
        Object oldValue = this.name;
        this.name = name;
                if(this.objectContext != null) {
            this.objectContext.propertyChanged(this, NAME_PROPERTY, oldValue, name);
        }
    }
    /**
     * Returns the stored array itself, so in-place byte changes bypass change tracking; use
     * setOverlay to replace it.
     */
    public byte[] getOverlay() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, OVERLAY_PROPERTY, false);
        }
        return overlay;
    }

    public void setOverlay(byte[] overlay) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, OVERLAY_PROPERTY, false);
        }
        Object oldValue = this.overlay;
        this.overlay = overlay;
                if(this.objectContext != null) {
            this.objectContext.propertyChanged(this, OVERLAY_PROPERTY, oldValue, overlay);
        }
    }
    
    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }
    
    /**
     * Returns the java type for the given key.
     */
    public static Class<?> getDataTypeForKey(String key) {
		if (CREATED_ON_PROPERTY.equals(key)) {
			return Date.class;
	    }
		if (ID_PROPERTY.equals(key)) {
			return Long.class;
	    }
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			return Date.class;
	    }
		if (NAME_PROPERTY.equals(key)) {
			return String.class;
	    }
		if (OVERLAY_PROPERTY.equals(key)) {
			return byte[].class;
	    }
		// Null and unknown keys fall back to PersistentObject's static type lookup.
		return PersistentObject.getDataTypeForKey(key);
    }

    @Override
    public void setValueForKey(String key, Object value) {
        // A null key is a silent no-op.
        if (key == null) {
            return;
        }

        //Check for no change
        if (value != null && getValueForKey(key) != null) {
            // An equal value is skipped for BigDecimal, Integer, String and Date only; a byte[]
            // overlay always reaches setOverlay, even when identical.
            if (value instanceof BigDecimal) {
                if (((BigDecimal)value).compareTo((BigDecimal)getValueForKey(key)) == 0){
                    return;
                }
            } else if (value instanceof Integer) {
                if (((Integer)value).compareTo((Integer)getValueForKey(key)) == 0){
                    return;
                }
            } else if (value instanceof String) {
                if (((String)value).equals(getValueForKey(key))){
                    return;
                }
            } else if (value instanceof Date) {
                if (((Date)value).compareTo((Date)getValueForKey(key)) == 0){
                    return;
                }
            }
        } else if (value == null && getValueForKey(key) == null) {
            // Null over null is treated as no change and returns early.
            return;
        }

        if (CREATED_ON_PROPERTY.equals(key)) {
            setCreatedOn((Date) value);
            return;
        }
        if (ID_PROPERTY.equals(key)) {
            setId((Long) value);
            return;
        }
        if (MODIFIED_ON_PROPERTY.equals(key)) {
            setModifiedOn((Date) value);
            return;
        }
        if (NAME_PROPERTY.equals(key)) {
            setName((String) value);
            return;
        }
        if (OVERLAY_PROPERTY.equals(key)) {
            setOverlay((byte []) value);
            return;
        }
        // Keys outside the five columns are passed to the superclass.
        super.setValueForKey(key, value);
    }

    @Override
    public Object getValueForKey(String key) {
		if (CREATED_ON_PROPERTY.equals(key)) {
			return getCreatedOn();
	    }
		if (ID_PROPERTY.equals(key)) {
			return getId();
	    }
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			return getModifiedOn();
	    }
		if (NAME_PROPERTY.equals(key)) {
			return getName();
	    }
		if (OVERLAY_PROPERTY.equals(key)) {
			return getOverlay();
	    }

        return super.getValueForKey(key);
    }

    @Override
    public void addValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }
        // Returns early if an equal element is already in the list stored under aKey; otherwise
        // the superclass handles the add.
        List<Object> list = (List<Object>) getValueForKey(aKey);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (((Object)list.get(i)).equals(aValue)){
                    return;
                }
            }
        }
        super.addValueForKey(aKey, aValue);
    }

    @Override
    public void removeValueForKey(String aKey, Object aValue) {
        // There is no local relation to remove, so any non-null key goes straight to the
        // superclass.
        if (aKey == null) {
            return;
        }
        super.removeValueForKey(aKey, aValue);
    }
    
    @Override
    public void validateForSave(ValidationResult result) {
        // A null name passes; a name longer than 100 characters adds a failure, and the superclass
        // checks still run.
        if(getName() != null && getName().length() > 100) {
            result.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY, "The maximum width for this field is "+ 100 + "."));
        }
        super.validateForSave(result);
    }
    
        
    	
}
