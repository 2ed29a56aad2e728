/*
 * Adds a to-one link from a tag relation to a Site on top of TagRelation, reachable both through
 * typed accessors and through string-keyed access. The key methods send the taggedSite key to
 * getTaggedSite and setTaggedSite and pass every other key to the parent, so both paths share one
 * ValueHolder. When the object has a Cayenne context, reads and writes first let it prepare the
 * property, and writes move the target into this object's context before storing it.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Site;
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

public abstract class _SiteTagRelation extends TagRelation implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    public static final String TAGGED_SITE_PROPERTY = "taggedSite";

    /**
     * Parent keys come first and taggedSite last; LinkedHashSet keeps that order, and the set is
     * made read-only once, at class load.
     */
    public static final Set<String> _PropertyKeys;
    static {
        Set<String> keys = new LinkedHashSet<String>();
        keys.addAll(TagRelation._PropertyKeys);
        keys.add(TAGGED_SITE_PROPERTY);

        _PropertyKeys = Collections.unmodifiableSet(keys);
    }
    /**
     * Holds the related Site; only the getter and setter below read or write it directly.
     */
    protected ValueHolder taggedSite;


    /**
     * With a context, prepareForAccess runs before the read so the context can resolve the related
     * object; a detached object just returns what the holder contains.
     */
    public Site getTaggedSite() {
        if(objectContext != null){
            objectContext.prepareForAccess(this, TAGGED_SITE_PROPERTY, true);
        }
        return (Site) taggedSite.getValue();
    }

    /**
     * A deleted target, or a NEW target from another context, throws. Any other non-null target is
     * swapped for its copy in this object's context through localObject, so the stored Site shares
     * that context. Null, or any value on a detached object, is stored unchecked.
     */
    public void setTaggedSite(Site taggedSite) {
        if (objectContext != null) {
            if (taggedSite != null) {
                if (taggedSite.getPersistenceState() == PersistenceState.DELETED) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + taggedSite);
                }

                // if both are temp, check if they are from the same context
                if (!this.getObjectContext().equals(taggedSite.getObjectContext())
                        && taggedSite.getPersistenceState()==PersistenceState.NEW) {
                    throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this
                            + " and " + taggedSite);
                } else {
                    taggedSite = (Site) this.getObjectContext().localObject(taggedSite.getObjectId(), null);
                }
            }
            objectContext.prepareForAccess(this, TAGGED_SITE_PROPERTY, true);
        }

        this.taggedSite.setValue(taggedSite);
    }

    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Static, so callers can ask the type without an instance; unknown keys fall through to
     * TagRelation.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if(TAGGED_SITE_PROPERTY.equals(key)){
            return Site.class;
        }
        return TagRelation.getDataTypeForKey(key);
    }

    /**
     * Writes are skipped when nothing would change: both null, or equal BigDecimal, Integer,
     * String or Date. BigDecimal and Date use compareTo, so 1.0 against a stored 1.00 compares as
     * 0 and no write happens, although equals would differ.
     */
    @Override
    public void setValueForKey(String key, Object value) {
        if (key == null){
            return;
        }
        if(value!=null && this.getValueForKey(key)!=null){
            if ((value instanceof BigDecimal) && (((BigDecimal)value).compareTo((BigDecimal)this.getValueForKey(key))==0)){
                return;
            }else if ((value instanceof Integer) && (((Integer)value).compareTo((Integer)this.getValueForKey(key))==0)){
                return;
            }else if ((value instanceof String) && (((String)value).equals(this.getValueForKey(key)))){
                return;
            }else if ((value instanceof Date) && (((Date)value).compareTo((Date)this.getValueForKey(key))==0)){
                return;
            }
        }else if (value==null && this.getValueForKey(key)==null){
            return;
        }
        // A Site matches none of the type checks above, so passing the current Site again still
        // calls setTaggedSite.
        if (TAGGED_SITE_PROPERTY.equals(key)) {
            setTaggedSite((Site) value);
            return;
        }
        else{
            super.setValueForKey(key, value);
            return;
        }
    }

    @Override
    public Object getValueForKey(String key) {
        if (TAGGED_SITE_PROPERTY.equals(key)) {
            return getTaggedSite();
        }
        else{
            return super.getValueForKey(key);
        }
    }

    /**
     * Adds only if the list read under the key holds no element equal to the value, so duplicates
     * are dropped; a null list goes straight to the parent.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void addValueForKey(String aKey, Object aValue) {
        if (aKey == null){
            return;
        }
        List<Object> list = (List<Object>)this.getValueForKey(aKey);
        if(list!=null){
            for(int i = 0;i < list.size();i++){
                if (list.get(i).equals(aValue)){
                    return;
                }
            }
        }
        super.addValueForKey(aKey, aValue);
    }

    @Override
    public void removeValueForKey(String aKey, Object aValue) {
        // A null key is ignored instead of reaching the parent.
        if (aKey == null){
            return;
        }
        super.removeValueForKey(aKey, aValue);
    }

    /**
     * Adds no rule for taggedSite; validation is the parent's alone.
     */
    @Override
    public void validateForSave(ValidationResult validationResult) {
        super.validateForSave(validationResult);
    }

}
