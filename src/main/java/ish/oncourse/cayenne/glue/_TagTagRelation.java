/*
 * Adds a single to-one link to a Tag on top of the TagRelation base, reachable through a typed
 * getter and setter and through the string-keyed KeyCoding methods. Those key-coded methods handle
 * the one local key, taggedTag, and pass every other key to TagRelation, so the key set and the
 * type lookup are the parent's plus this entry. Reads and writes consult the object context first
 * when one is attached, so the relationship is prepared before it is used.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.TagRelation;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _TagTagRelation extends TagRelation implements KeyCoding {

    private static final long serialVersionUID = 1L;

    public static final String TAGGED_TAG_PROPERTY = "taggedTag";

    /**
     * Holds the parent's keys first and then taggedTag, in insertion order, wrapped read-only so
     * callers cannot change the shared set.
     */
    public static final Set<String> _PropertyKeys;

    static {
        Set<String> properties = new LinkedHashSet<>();
        properties.addAll(TagRelation._PropertyKeys);
        properties.add(TAGGED_TAG_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(properties);
    }

    /**
     * Holds the related Tag; it is read and written only through getValue and setValue, so the
     * holder mediates every access to the link.
     */
    protected ValueHolder taggedTag;

    public Tag getTaggedTag() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, TAGGED_TAG_PROPERTY, true);
        }
        return (Tag)taggedTag.getValue();
    }

    /**
     * Rejects a target in the state the message calls deleted (6) and a new target (state 2) that
     * belongs to another context, then replaces the argument with the copy of the same id
     * registered in this object's context. With no context attached the value is stored as given,
     * and null simply clears the link.
     */
    public void setTaggedTag(Tag taggedTag) {
        if (objectContext != null) {
            if (taggedTag != null) {
                if (taggedTag.getPersistenceState() == 6) {
                    throw new IllegalArgumentException("Cannot setup a relationship from "
                            + this + " to a deleted record: "
                            + taggedTag);
                } else if (!(this.getObjectContext().equals(taggedTag.getObjectContext())) && taggedTag.getPersistenceState() == 2) {
                    throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: "
                            + this + " and "
                            + taggedTag);
                }
                taggedTag = (Tag)this.getObjectContext().localObject(taggedTag.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, TAGGED_TAG_PROPERTY, true);
        }
        this.taggedTag.setValue(taggedTag);
    }

    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }
    
    public static Class<?> getDataTypeForKey(String key) {
        
                    if(TAGGED_TAG_PROPERTY.equals(key)) {
                return Tag.class;
            }
                return TagRelation.getDataTypeForKey(key);
    }

    @Override
    public void setValueForKey(String key, Object value) {

        if(key == null) {
            return;
        }

        // Skips the write when nothing would change: BigDecimal, Integer and Date are compared
        // with compareTo and String with equals, so 1.0 replacing 1.00 is ignored; two nulls are
        // also ignored, while a Tag value always falls through to the setter.
        if(value != null && getValueForKey(key) != null) {
            if(value instanceof BigDecimal) {
                if(((BigDecimal)value).compareTo((BigDecimal) getValueForKey(key)) == 0) {
                    return;
                }
            } else if(value instanceof Integer) {
                if(((Integer)value).compareTo((Integer) getValueForKey(key)) == 0) {
                    return;
                }
            } else if(value instanceof String) {
                if(((String)value).equals(getValueForKey(key))) {
                    return;
                }
            }else if(value instanceof Date) {
                if(((Date)value).compareTo((Date) getValueForKey(key)) == 0) {
                    return;
                }
            }
        } else if(value == null && getValueForKey(key) == null) {
            return;
        }

                    if(TAGGED_TAG_PROPERTY.equals(key)) {
                    setTaggedTag((Tag)value);
                    return;
            }
            
            super.setValueForKey(key, value);
    }

    @Override
    public Object getValueForKey(String key) {
            
                    if(TAGGED_TAG_PROPERTY.equals(key)) {
                    return getTaggedTag();
            }
            
        return super.getValueForKey(key);
    }

    @Override
    public void addValueForKey(String aKey, Object aValue){
        if(aKey == null) {
            return;
        }

        // Treats the key's current value as a list and returns without adding if an equal element
        // is already there; a null list skips the check.
        List<Object> list = (List<Object>) getValueForKey(aKey);

        if(list != null) {
            for(int i = 0; i < list.size(); i++) {
                if(list.get(i).equals(aValue)) {
                    return;
                }
            }
        }
                
        super.addValueForKey(aKey, aValue);
    }
    
    @Override
    public void removeValueForKey(String aKey, Object aValue) {
        if(aKey == null) {
            return;
        }
                
        super.removeValueForKey(aKey, aValue);
    }


    @Override
    public void validateForSave(ValidationResult result) {
        super.validateForSave(result);
    }

}
