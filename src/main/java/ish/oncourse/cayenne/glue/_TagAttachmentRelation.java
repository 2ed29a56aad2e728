/*
 * Adds one tag relationship, keyed "attachedTag", on top of the inherited attachment-relation
 * entity and routes string-keyed access to it. The typed accessors go through the object context,
 * so a lazily held tag is resolved before it is read, and a tag being set is checked and moved
 * into this object's context before it is stored. The key-coding methods handle "attachedTag"
 * themselves and pass every other key to the superclass.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _TagAttachmentRelation extends ish.oncourse.cayenne.AttachmentRelation implements KeyCoding {
	private static final long serialVersionUID = 1L; 

    public static final String ATTACHED_TAG_PROPERTY = "attachedTag";

    public static final Set<String> _PropertyKeys;
    static {
        // Insertion-ordered: the inherited keys come first and "attachedTag" last, and the set is
        // wrapped read-only because it is shared static state.
        Set<String> propertyKeys = new LinkedHashSet<String>();
		propertyKeys.addAll(ish.oncourse.cayenne.AttachmentRelation._PropertyKeys);
        propertyKeys.add(ATTACHED_TAG_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }

    /**
     * Held through a value holder rather than a plain field, so the context can fill it when it is
     * first read.
     */
    protected ValueHolder attachedTag;

	public ish.oncourse.cayenne.Tag getAttachedTag() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, "attachedTag", true);
		}
		return (ish.oncourse.cayenne.Tag)attachedTag.getValue();
	}
	
	public void setAttachedTag(ish.oncourse.cayenne.Tag attachedTag) {
		if (objectContext != null) {
			if (attachedTag != null) {
				if (attachedTag.getPersistenceState() == org.apache.cayenne.PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from "
							+ this + " to a deleted record: " + attachedTag);
				} else
				
				if (!getObjectContext().equals(attachedTag.getObjectContext())
						&& attachedTag.getPersistenceState() == org.apache.cayenne.PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: "
							+ this + " and " + attachedTag);
				} else {
					// A deleted tag, or a NEW tag from another context, has already thrown
					// IllegalArgumentException; any other tag is looked up by object id in this
					// object's own context, so the holder only points at an instance from that
					// context.
					attachedTag = (ish.oncourse.cayenne.Tag)getObjectContext().localObject(attachedTag.getObjectId(), null);
				}
			}
			objectContext.prepareForAccess(this, "attachedTag", true);
		}
		// With no context attached the tag, or null, is stored as given and none of the checks
		// run.
		this.attachedTag.setValue(attachedTag);
	}	
	
	public static Set<String> getEntityPropertyKeys() {	
		return _PropertyKeys;
	}

	public static Class<?> getDataTypeForKey(String key) {
		if ("attachedTag".equals(key)) {
    		return ish.oncourse.cayenne.Tag.class;
		}
		return ish.oncourse.cayenne.AttachmentRelation.getDataTypeForKey(key);
	}	

	/**
     * Set the value of an attribute.
     * This method is overwritten to automatically compare the old value
     * with the value to set using the compareTo method and don't set the value
     * and setup a dirty property on the object.
    */
    public void setValueForKey(String key, Object val) {
        if (key == null) {
            return;
        }
        // Returns without writing when the value matches the current one, e.g. the same String or
        // a Date with equal time; only BigDecimal, Integer, String and Date are compared, so a
        // non-null Tag always reaches setAttachedTag.
        if (val != null && getValueForKey(key) != null) {
            if (val instanceof java.math.BigDecimal) {
                if (((java.math.BigDecimal) val).compareTo((java.math.BigDecimal) this.getValueForKey(key)) == 0) return;
            } else
            if (val instanceof java.lang.Integer) {
                if (((java.lang.Integer) val).compareTo((java.lang.Integer) this.getValueForKey(key)) == 0) return;
            } else
            if (val instanceof java.lang.String) {
                if (((java.lang.String) val).equals(this.getValueForKey(key))) return;
            } else
            if (val instanceof java.util.Date) {
                if (((java.util.Date) val).compareTo((java.util.Date) this.getValueForKey(key)) == 0) return;
            }            
        } else		
        if (val == null && this.getValueForKey(key) == null) return;
        
    	if ("attachedTag".equals(key)) {
        	setAttachedTag((ish.oncourse.cayenne.Tag)val);
            return;
        }
        super.setValueForKey(key, val);
    }
	
    /**
     * Return the value of an attribute.
    */
    public Object getValueForKey(String key) {
    	if ("attachedTag".equals(key)) {
        	return getAttachedTag();
        }
        return super.getValueForKey(key);
    }
	
	/**
     * Add the value of an attribute to a toMany relationship.
     * This method is overwritten to not occur duplicates.
    */
    public void addValueForKey(String aKey, Object newObj) {
        if (aKey == null) {
            return;
        }
        // Reads the current collection for the key and returns early if any element equals newObj,
        // so it is added at most once; a null collection skips the check.
        List allTo = (List)getValueForKey(aKey);
        if (allTo != null) {
            for (int i = 0; i < allTo.size(); i++) {
                if (allTo.get(i).equals(newObj)) {
                    return;
                }
            }
        }
        super.addValueForKey(aKey, newObj);
    }

	/**
	* Remove the value of an attribute from a toMany relationship.
	*/
    public void removeValueForKey(String aKey, Object anObj) {
    	if (aKey == null) {
    		return;
    	}
    	super.removeValueForKey(aKey, anObj);
    }
	
	public void validateForSave(final ValidationResult validationResult) {
		super.validateForSave(validationResult);
	}
	
}
