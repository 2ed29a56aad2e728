/*
 * Links an unavailable-rule relation to a Site, adding that one property to
 * UnavailableRuleRelation. The string-keyed methods send the site key to getSite and setSite and
 * every other key to the parent, so typed and keyed access share one ValueHolder. With a Cayenne
 * context attached, each access first calls prepareForAccess, and a write first checks the
 * target's state and moves it into this object's context.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.UnavailableRuleRelation;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _SiteUnavailableRuleRelation extends UnavailableRuleRelation implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    public static final String SITE_PROPERTY = "site";

    /**
     * Parent keys first, then site, in insertion order; the set is built once when the class loads
     * and cannot be changed.
     */
    public static final Set<String> _PropertyKeys;
    static {
        Set<String> keys = new LinkedHashSet<String>();
        keys.addAll(UnavailableRuleRelation._PropertyKeys);
        keys.add(SITE_PROPERTY);

        _PropertyKeys = Collections.unmodifiableSet(keys);
    }
    /**
     * The related Site; getSite and setSite are the only code here that touches it directly.
     */
    protected ValueHolder site;


    /**
     * prepareForAccess runs only when a context is attached, letting it resolve the related object
     * before the holder is read.
     */
    public Site getSite() {
        if(objectContext != null){
            objectContext.prepareForAccess(this, SITE_PROPERTY, true);
        }
        return (Site) site.getValue();
    }

    /**
     * Throws for a deleted Site and for a NEW Site whose context differs from this object's.
     * Otherwise a non-null Site is replaced by localObject with its copy in this context. Without
     * a context, the value goes into the holder with no checks.
     */
    public void setSite(Site site) {
        if (objectContext != null) {
            if (site != null) {
                if (site.getPersistenceState() == PersistenceState.DELETED) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + site);
                }

                // if both are temp, check if they are from the same context
                if (!this.getObjectContext().equals(site.getObjectContext())
                        && site.getPersistenceState()==PersistenceState.NEW) {
                    throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this
                            + " and " + site);
                } else {
                    site = (Site) this.getObjectContext().localObject(site.getObjectId(), null);
                }
            }
            objectContext.prepareForAccess(this, SITE_PROPERTY, true);
        }

        this.site.setValue(site);
    }

    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Reports Site for the site key and defers to UnavailableRuleRelation for all others.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if(SITE_PROPERTY.equals(key)){
            return Site.class;
        }
        return UnavailableRuleRelation.getDataTypeForKey(key);
    }

    /**
     * Returns early when the new value equals the current one: both null, or a matching
     * BigDecimal, Integer, String or Date. For example, a Date at the same millisecond gives
     * compareTo 0 and nothing is written.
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
        // A Site value is not among the compared types, so the same Site still goes through
        // setSite and its checks.
        if (SITE_PROPERTY.equals(key)) {
            setSite((Site) value);
            return;
        }
        else{
            super.setValueForKey(key, value);
            return;
        }
    }

    @Override
    public Object getValueForKey(String key) {
        if (SITE_PROPERTY.equals(key)) {
            return getSite();
        }
        else{
            return super.getValueForKey(key);
        }
    }

    /**
     * The value under the key is treated as a list; an element equal to the new value means
     * nothing is added, and a null list passes the call to the parent.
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
        // Null keys are dropped here instead of reaching the parent.
        if (aKey == null){
            return;
        }
        super.removeValueForKey(aKey, aValue);
    }

    /**
     * Only the parent's validation runs; site adds no check.
     */
    @Override
    public void validateForSave(ValidationResult validationResult) {
        super.validateForSave(validationResult);
    }

}
