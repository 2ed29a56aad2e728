/*
 * Adds a nullable Double weight property to Product and exposes it through typed accessors and
 * through string-key access. When the object belongs to an ObjectContext, the accessors ask the
 * context to prepare the object before each read or write, and report each write to the context.
 * The key-based methods send "weight" to those accessors and hand every other key to Product.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Product;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;

public abstract class _ArticleProduct extends Product implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    public static final String WEIGHT_PROPERTY = "weight";

    /**
     * Holds Product's keys followed by "weight", in insertion order; the set is wrapped so it
     * cannot be modified.
     */
    public static final Set<String> _PropertyKeys;

    static {
        Set<String> propertyKeys = new LinkedHashSet<String>();
        // Parent keys go in first, so inherited properties come before weight when the set is
        // iterated.
        propertyKeys.addAll(Product._PropertyKeys);
        propertyKeys.add("weight");
        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }

    protected Double weight;

    public Double getWeight() {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "weight", false);
        }
        return this.weight;
    }

    public void setWeight(Double weight) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "weight", false);
        }
        // The old value is kept so that propertyChanged can report the change, for example from
        // 2.5 to 3.0.
        Object oldValue = this.weight;
        this.weight = weight;
        if(this.objectContext != null) {
            this.objectContext.propertyChanged(this, "weight", oldValue, weight);
        }
    }

    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    public static Class<?> getDataTypeForKey(String key) {
        if("weight".equals(key)) return Double.class;
        // Any other key, including null, is resolved by Product.
        return Product.getDataTypeForKey(key);
    }

    public void setValueForKey(String key, Object value) {
        if(key == null) {
            return;
        }

        // skip the update when the value is unchanged
        if(value != null && this.getValueForKey(key) != null) {
            // Only BigDecimal, Integer, String and Date are compared, so a non-null Double weight
            // always reaches setWeight. BigDecimal uses compareTo, so 1.0 and 1.00 count as equal
            // and the update is skipped.
            if(value instanceof java.math.BigDecimal) {
                if(((java.math.BigDecimal)value).compareTo((java.math.BigDecimal)this.getValueForKey(key)) == 0) {
                    return;
                }
            }else if(value instanceof java.lang.Integer) {
                if(((java.lang.Integer)value).compareTo((java.lang.Integer)this.getValueForKey(key)) == 0) {
                    return;
                }
            }else if(value instanceof java.lang.String) {
                if(((java.lang.String)value).equals(this.getValueForKey(key))) {
                    return;
                }
            }else if(value instanceof java.util.Date) {
                if(((java.util.Date)value).compareTo((java.util.Date)this.getValueForKey(key)) == 0) {
                    return;
                }
            }
        } else if(value == null && this.getValueForKey(key) == null) { 
            return;
        }

        if("weight".equals(key)) {
            this.setWeight((Double)value);
            return;
        }

        super.setValueForKey(key, value);
    }

    public Object getValueForKey(String key) {
        if("weight".equals(key)) {
            return this.getWeight();
        }
        return super.getValueForKey(key);
    }

    @SuppressWarnings("unchecked")
    public void addValueForKey(String aKey, Object aValue) {
        if(aKey == null) {
            return;
        }
        // The key must name a property that holds a List; the equals scan makes adding an element
        // that is already present a no-op.
        List<Object> list = (List)this.getValueForKey(aKey);
        if(list != null){
            for(int i=0; i<list.size(); i++) {
                if(list.get(i).equals(aValue)){
                    return;
                }
            }
        }
        super.addValueForKey(aKey, aValue);        
    }

    public void removeValueForKey(String aKey, Object aValue) {
        if(aKey == null) {
            return;
        }
        super.removeValueForKey(aKey, aValue);
    }

    @Override
    public void validateForSave(ValidationResult result) {
        // Adds no rule of its own and leaves all validation to Product.
        super.validateForSave(result);
    }
}
