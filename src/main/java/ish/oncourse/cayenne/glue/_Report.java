/*
 * Cayenne-mapped report record that stores a name, description, entity name, sort key, key code,
 * flags, timestamps, version number and a binary data blob, plus a to-many list of tag relations.
 * Every column lives in a protected field and is reached through a getter or setter: the getter
 * asks the attached object context to fault the object in, and the setter then reports the old and
 * new value so the context can track the edit. A string-keyed API routes generic callers to those
 * same accessors by matching the property-name constants, and hands unknown keys to the
 * superclass. The tag list is exposed only as a copy and is changed through add/remove helpers
 * that move objects into this context first. validateForSave collects text-length failures before
 * chaining to the superclass checks.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.ReportTagRelation;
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
 * Extends TaggablePersistentObject, which provides objectContext and the fallback key handling
 * used below; getId and getTaggingRelations override members declared by a supertype.
 */
public abstract class _Report extends TaggablePersistentObject implements KeyCoding {
			
	private static final long serialVersionUID = 1L; 

	public static final String CREATED_ON_PROPERTY = "createdOn";
	public static final String DATA_PROPERTY = "data";
	public static final String DESCRIPTION_PROPERTY = "description";
	public static final String ENTITY_PROPERTY = "entity";
	public static final String ID_PROPERTY = "id";
	public static final String IS_HIDDEN_PROPERTY = "isHidden";
	public static final String IS_VISIBLE_PROPERTY = "isVisible";
	public static final String KEY_CODE_PROPERTY = "keyCode";
	public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
	public static final String NAME_PROPERTY = "name";
	public static final String SORT_ON_PROPERTY = "sortOn";
	public static final String VERSION_NUMBER_PROPERTY = "versionNumber";
	public static final String TAGGING_RELATIONS_PROPERTY = "taggingRelations";


	/**
	 * Built in a LinkedHashSet so iteration follows declaration order (columns first, then the
	 * relation), then wrapped unmodifiable because getEntityPropertyKeys hands this one shared
	 * instance to every caller.
	 */
	public static final Set<String> _PropertyKeys;
    static {
        Set<String> keys = new LinkedHashSet<String>();
		keys.add(CREATED_ON_PROPERTY);
		keys.add(DATA_PROPERTY);
		keys.add(DESCRIPTION_PROPERTY);
		keys.add(ENTITY_PROPERTY);
		keys.add(ID_PROPERTY);
		keys.add(IS_HIDDEN_PROPERTY);
		keys.add(IS_VISIBLE_PROPERTY);
		keys.add(KEY_CODE_PROPERTY);
		keys.add(MODIFIED_ON_PROPERTY);
		keys.add(NAME_PROPERTY);
		keys.add(SORT_ON_PROPERTY);
		keys.add(VERSION_NUMBER_PROPERTY);
		keys.add(TAGGING_RELATIONS_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(keys);
    }

	/**
	 * Column values; read them through the getters rather than directly, because an object that is
	 * not yet fetched has these unset until prepareForAccess loads it.
	 */
	protected Date createdOn;
	protected byte[] data;
	protected String description;
	protected String entity;
	protected Long id;
	protected Boolean isHidden;
	protected Boolean isVisible;
	protected String keyCode;
	protected Date modifiedOn;
	protected String name;
	protected String sortOn;
	protected Integer versionNumber;

	/**
	 * May be null, in which case getTaggingRelations returns an empty list instead.
	 */
	protected List<ReportTagRelation> taggingRelations;


    /**
     * Each getter passes false as the lazy flag, so a not-yet-fetched object is loaded before the
     * field is read; a detached object with no context simply returns the field.
     */
    public Date getCreatedOn() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return createdOn;
    }

    /**
     * Each setter follows the same order: fault the object in, swap the field, then pass old and
     * new value to propertyChanged so the context records the edit for the next commit. Without a
     * context the field is replaced and nothing is tracked.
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
    /**
     * Returns the stored array itself, so bytes changed in place do not pass through
     * propertyChanged; replace the data with setData so the change is tracked.
     */
    public byte[] getData() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, DATA_PROPERTY, false);
        }
        return data;
    }

    public void setData(byte[] data) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, DATA_PROPERTY, false);
        }
        Object oldValue = this.data;
        this.data = data;
                if(this.objectContext != null) {
            this.objectContext.propertyChanged(this, DATA_PROPERTY, oldValue, data);
        }
    }
    public String getDescription() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, DESCRIPTION_PROPERTY, false);
        }
        return description;
    }

    public void setDescription(String description) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, DESCRIPTION_PROPERTY, false);
        }
        Object oldValue = this.description;
        this.description = description;
                if(this.objectContext != null) {
            this.objectContext.propertyChanged(this, DESCRIPTION_PROPERTY, oldValue, description);
        }
    }
    public String getEntity() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, ENTITY_PROPERTY, false);
        }
        return entity;
    }

    public void setEntity(String entity) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, ENTITY_PROPERTY, false);
        }
        Object oldValue = this.entity;
        this.entity = entity;
                if(this.objectContext != null) {
            this.objectContext.propertyChanged(this, ENTITY_PROPERTY, oldValue, entity);
        }
    }
    /**
     * Overrides a supertype accessor but keeps the same fault-then-read pattern as the other
     * getters.
     */
    @Override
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
    public Boolean getIsHidden() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, IS_HIDDEN_PROPERTY, false);
        }
        return isHidden;
    }

    public void setIsHidden(Boolean isHidden) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, IS_HIDDEN_PROPERTY, false);
        }
        Object oldValue = this.isHidden;
        this.isHidden = isHidden;
                if(this.objectContext != null) {
            this.objectContext.propertyChanged(this, IS_HIDDEN_PROPERTY, oldValue, isHidden);
        }
    }
    public Boolean getIsVisible() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, IS_VISIBLE_PROPERTY, false);
        }
        return isVisible;
    }

    public void setIsVisible(Boolean isVisible) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, IS_VISIBLE_PROPERTY, false);
        }
        Object oldValue = this.isVisible;
        this.isVisible = isVisible;
                if(this.objectContext != null) {
            this.objectContext.propertyChanged(this, IS_VISIBLE_PROPERTY, oldValue, isVisible);
        }
    }
    public String getKeyCode() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, KEY_CODE_PROPERTY, false);
        }
        return keyCode;
    }

    public void setKeyCode(String keyCode) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, KEY_CODE_PROPERTY, false);
        }
        Object oldValue = this.keyCode;
        this.keyCode = keyCode;
                if(this.objectContext != null) {
            this.objectContext.propertyChanged(this, KEY_CODE_PROPERTY, oldValue, keyCode);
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
    public String getSortOn() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, SORT_ON_PROPERTY, false);
        }
        return sortOn;
    }

    public void setSortOn(String sortOn) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, SORT_ON_PROPERTY, false);
        }
        Object oldValue = this.sortOn;
        this.sortOn = sortOn;
                if(this.objectContext != null) {
            this.objectContext.propertyChanged(this, SORT_ON_PROPERTY, oldValue, sortOn);
        }
    }
    public Integer getVersionNumber() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, VERSION_NUMBER_PROPERTY, false);
        }
        return versionNumber;
    }

    public void setVersionNumber(Integer versionNumber) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, VERSION_NUMBER_PROPERTY, false);
        }
        Object oldValue = this.versionNumber;
        this.versionNumber = versionNumber;
                if(this.objectContext != null) {
            this.objectContext.propertyChanged(this, VERSION_NUMBER_PROPERTY, oldValue, versionNumber);
        }
    }
    
    /**
     * Passes true so the relationship fault is resolved. The result is a fresh unmodifiable copy,
     * so later adds or removes do not show up in a list already handed out, and callers must
     * change the relation through addToTaggingRelations or removeFromTaggingRelations.
     */
    @Override
    public List<ReportTagRelation> getTaggingRelations() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, TAGGING_RELATIONS_PROPERTY, true);
        }
        return taggingRelations == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<ReportTagRelation>(taggingRelations));
    }
    
    /**
     * Brings the relation into this object's context before storing it. An object from another
     * context that is still NEW is rejected, because it has no committed object id to fetch; any
     * other object is replaced by this context's instance via localObject.
     */
    public void addToTaggingRelations(ReportTagRelation object) {
        if(objectContext != null) {
            if(object != null) {
                if(!getObjectContext().equals(object.getObjectContext())) {
                    if (PersistenceState.NEW == object.getPersistenceState()) {
                        throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
                    }
                                    }

                // Also runs when the contexts already match, in which case localObject yields the
                // instance already registered here.
                object = (ReportTagRelation) objectContext.localObject(object.getObjectId(), null);
                    }
            objectContext.prepareForAccess(this, TAGGING_RELATIONS_PROPERTY, true);
        }
        // No duplicate check happens here; addValueForKey does one before delegating, but direct
        // callers can add the same relation twice.
        taggingRelations.add(object);
    }
    /**
     * Faults the relation in first, so the remove acts on the loaded list; removal uses the
     * element's equals.
     */
    public void removeFromTaggingRelations(ReportTagRelation object) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, TAGGING_RELATIONS_PROPERTY, true);
        }
        taggingRelations.remove(object);
    }

    
    /**
     * Returns the shared unmodifiable set built in the static block.
     */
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
		if (DATA_PROPERTY.equals(key)) {
			return byte[].class;
	    }
		if (DESCRIPTION_PROPERTY.equals(key)) {
			return String.class;
	    }
		if (ENTITY_PROPERTY.equals(key)) {
			return String.class;
	    }
		if (ID_PROPERTY.equals(key)) {
			return Long.class;
	    }
		if (IS_HIDDEN_PROPERTY.equals(key)) {
			return Boolean.class;
	    }
		if (IS_VISIBLE_PROPERTY.equals(key)) {
			return Boolean.class;
	    }
		if (KEY_CODE_PROPERTY.equals(key)) {
			return String.class;
	    }
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			return Date.class;
	    }
		if (NAME_PROPERTY.equals(key)) {
			return String.class;
	    }
		if (SORT_ON_PROPERTY.equals(key)) {
			return String.class;
	    }
		if (VERSION_NUMBER_PROPERTY.equals(key)) {
			return Integer.class;
	    }
		if (TAGGING_RELATIONS_PROPERTY.equals(key)) {
			return ReportTagRelation.class;
	    }
		// Unmatched keys, including null, fall back to PersistentObject's static lookup. For
		// taggingRelations the element type ReportTagRelation is returned, not List.
		return PersistentObject.getDataTypeForKey(key);
    }

    @Override
    public void setValueForKey(String key, Object value) {
        // A null key is ignored silently rather than reaching the superclass.
        if (key == null) {
            return;
        }

        //Check for no change
        if (value != null && getValueForKey(key) != null) {
            // BigDecimal uses compareTo so a scale difference is not treated as a change: setting
            // 1.00 over a stored 1.0 compares as 0 and returns without calling the setter.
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
                // Dates are compared to the millisecond; types not listed here (Long, Boolean,
                // byte[]) always reach their setter, even when the value is equal.
                if (((Date)value).compareTo((Date)getValueForKey(key)) == 0){
                    return;
                }
            }
        } else if (value == null && getValueForKey(key) == null) {
            // Both values null means nothing changes, so no propertyChanged event is raised.
            return;
        }

        // Each matched key casts the value to the column type and calls the setter, so change
        // tracking happens in one place.
        if (CREATED_ON_PROPERTY.equals(key)) {
            setCreatedOn((Date) value);
            return;
        }
        if (DATA_PROPERTY.equals(key)) {
            setData((byte []) value);
            return;
        }
        if (DESCRIPTION_PROPERTY.equals(key)) {
            setDescription((String) value);
            return;
        }
        if (ENTITY_PROPERTY.equals(key)) {
            setEntity((String) value);
            return;
        }
        if (ID_PROPERTY.equals(key)) {
            setId((Long) value);
            return;
        }
        if (IS_HIDDEN_PROPERTY.equals(key)) {
            setIsHidden((Boolean) value);
            return;
        }
        if (IS_VISIBLE_PROPERTY.equals(key)) {
            setIsVisible((Boolean) value);
            return;
        }
        if (KEY_CODE_PROPERTY.equals(key)) {
            setKeyCode((String) value);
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
        if (SORT_ON_PROPERTY.equals(key)) {
            setSortOn((String) value);
            return;
        }
        if (VERSION_NUMBER_PROPERTY.equals(key)) {
            setVersionNumber((Integer) value);
            return;
        }
        // taggingRelations has no branch here, so setting it by key is handled by the superclass.
        super.setValueForKey(key, value);
    }

    @Override
    public Object getValueForKey(String key) {
		// Goes through the getters so reads by key also fault the object in; unmatched keys go to
		// the superclass.
		if (CREATED_ON_PROPERTY.equals(key)) {
			return getCreatedOn();
	    }
		if (DATA_PROPERTY.equals(key)) {
			return getData();
	    }
		if (DESCRIPTION_PROPERTY.equals(key)) {
			return getDescription();
	    }
		if (ENTITY_PROPERTY.equals(key)) {
			return getEntity();
	    }
		if (ID_PROPERTY.equals(key)) {
			return getId();
	    }
		if (IS_HIDDEN_PROPERTY.equals(key)) {
			return getIsHidden();
	    }
		if (IS_VISIBLE_PROPERTY.equals(key)) {
			return getIsVisible();
	    }
		if (KEY_CODE_PROPERTY.equals(key)) {
			return getKeyCode();
	    }
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			return getModifiedOn();
	    }
		if (NAME_PROPERTY.equals(key)) {
			return getName();
	    }
		if (SORT_ON_PROPERTY.equals(key)) {
			return getSortOn();
	    }
		if (VERSION_NUMBER_PROPERTY.equals(key)) {
			return getVersionNumber();
	    }
		if (TAGGING_RELATIONS_PROPERTY.equals(key)) {
			return getTaggingRelations();
	    }

        return super.getValueForKey(key);
    }

    @Override
    public void addValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }
        // Reads the current value as a list and returns early when an equal element is already
        // present, so adding the same tag relation twice by key stores it once.
        List<Object> list = (List<Object>) getValueForKey(aKey);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (((Object)list.get(i)).equals(aValue)){
                    return;
                }
            }
        }
		// Only the tag relation is handled locally; other keys are passed to the superclass after
		// the duplicate check.
		if (TAGGING_RELATIONS_PROPERTY.equals(aKey)) {
			addToTaggingRelations((ReportTagRelation) aValue);
			return;
		}
        super.addValueForKey(aKey, aValue);
    }

    @Override
    public void removeValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }
		// Only taggingRelations is removed locally; every other key is handled by the superclass.
		if (TAGGING_RELATIONS_PROPERTY.equals(aKey)) {
			removeFromTaggingRelations((ReportTagRelation) aValue);
			return;
		}
        super.removeValueForKey(aKey, aValue);
    }
    
    @Override
    public void validateForSave(ValidationResult result) {
        // Each limit applies only to non-null values longer than the bound; for example, a
        // 101-character name adds one failure on name. Failures accumulate in result instead of
        // stopping at the first one, and the superclass checks still run afterwards.
        if(getDescription() != null && getDescription().length() > 32000) {
            result.addFailure(ValidationFailure.validationFailure(this, DESCRIPTION_PROPERTY, "The maximum width for this field is "+ 32000 + "."));
        }
        if(getEntity() != null && getEntity().length() > 150) {
            result.addFailure(ValidationFailure.validationFailure(this, ENTITY_PROPERTY, "The maximum width for this field is "+ 150 + "."));
        }
        if(getKeyCode() != null && getKeyCode().length() > 80) {
            result.addFailure(ValidationFailure.validationFailure(this, KEY_CODE_PROPERTY, "The maximum width for this field is "+ 80 + "."));
        }
        if(getName() != null && getName().length() > 100) {
            result.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY, "The maximum width for this field is "+ 100 + "."));
        }
        if(getSortOn() != null && getSortOn().length() > 200) {
            result.addFailure(ValidationFailure.validationFailure(this, SORT_ON_PROPERTY, "The maximum width for this field is "+ 200 + "."));
        }
        super.validateForSave(result);
    }
    
        
    	
}
