/*
 * Holds the stored columns and two to-one links of a product item in a Cayenne object graph, and
 * exposes them through typed getters and setters and through string keys for key-value coding.
 * Every accessor first asks the attached object context to prepare the property, so a hollow
 * object is loaded before its value is read or replaced, and each attribute setter then reports
 * the old and new values so the context can track the change. The key-based methods dispatch on
 * the property names kept in the static key set, hand unknown keys to the parent class, and skip
 * some writes that would not change the value. When no context is attached, fields and value
 * holders are read and written directly, with none of this bookkeeping.
 */
package ish.oncourse.cayenne.glue;

import ish.common.types.ProductStatus;
import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.cayenne.Product;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

/**
 * Abstract, so only subclasses are instantiated; KeyCoding is met by the key-based get, set, add
 * and remove methods below.
 */
public abstract class _ProductItem extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String ID_PROPERTY = "id";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String STATUS_PROPERTY = "status";
    public static final String TYPE_PROPERTY = "type";
    public static final String WILLOW_ID_PROPERTY = "willowId";
    public static final String INVOICE_LINE_PROPERTY = "invoiceLine";
    public static final String PRODUCT_PROPERTY = "product";

    /**
     * The set keeps insertion order and is wrapped as unmodifiable, so callers see the eight names
     * in declaration order and cannot add or remove keys.
     */
    public static final Set<String> _PropertyKeys;

    static {
        Set<String> propertyKeys = new LinkedHashSet<String>();
        propertyKeys.add("createdOn");
        propertyKeys.add("id");
        propertyKeys.add("modifiedOn");
        propertyKeys.add("status");
        propertyKeys.add("type");
        propertyKeys.add("willowId");
        propertyKeys.add("invoiceLine");
        propertyKeys.add("product");
        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }
    /**
     * Reading these fields directly skips prepareForAccess, so on a hollow object they may not be
     * loaded yet; the getters load the object first.
     */
    protected Date createdOn;
    protected Long id;
    protected Date modifiedOn;
    protected ProductStatus status;
    protected Integer type;
    protected Long willowId;

    /**
     * To-one relationships sit in value holders that resolve the target on demand, and the getters
     * cast the holder's value to the target entity type.
     */
    protected ValueHolder invoiceLine;
    protected ValueHolder product;

    public Date getCreatedOn() {
        // Attribute accessors pass false here, while the relationship accessors below pass true.
        if(objectContext!=null){
        	objectContext.prepareForAccess(this, "createdOn",false);
        }
        return createdOn;
    }

    public void setCreatedOn( Date createdOn ) {
    	if(objectContext!=null){
        	objectContext.prepareForAccess(this, "createdOn",false);
        }
        // The previous value is captured before assignment so propertyChanged can report both
        // sides; assigning first would report the new value twice.
        Object oldValue = this.createdOn;
        this.createdOn = createdOn;
    	if(objectContext!=null){
        	objectContext.propertyChanged(this, "createdOn", oldValue, createdOn);
        }
    }

    public Long getId() {
        if(objectContext!=null){
        	objectContext.prepareForAccess(this, "id",false);
        }
        return id;
    }

    public void setId( Long id ) {
    	if(objectContext!=null){
        	objectContext.prepareForAccess(this, "id",false);
        }
        Object oldValue = this.id;
        this.id = id;
    	if(objectContext!=null){
        	objectContext.propertyChanged(this, "id", oldValue, id);
        }
    }

    public Date getModifiedOn() {
        if(objectContext!=null){
        	objectContext.prepareForAccess(this, "modifiedOn",false);
        }
        return modifiedOn;
    }

    public void setModifiedOn( Date modifiedOn ) {
    	if(objectContext!=null){
        	objectContext.prepareForAccess(this, "modifiedOn",false);
        }
        Object oldValue = this.modifiedOn;
        this.modifiedOn = modifiedOn;
    	if(objectContext!=null){
        	objectContext.propertyChanged(this, "modifiedOn", oldValue, modifiedOn);
        }
    }

    public ProductStatus getStatus() {
        if(objectContext!=null){
        	objectContext.prepareForAccess(this, "status",false);
        }
        return status;
    }

    public void setStatus( ProductStatus status ) {
    	if(objectContext!=null){
        	objectContext.prepareForAccess(this, "status",false);
        }
        Object oldValue = this.status;
        this.status = status;
    	if(objectContext!=null){
        	objectContext.propertyChanged(this, "status", oldValue, status);
        }
    }

    public Integer getType() {
        if(objectContext!=null){
        	objectContext.prepareForAccess(this, "type",false);
        }
        return type;
    }

    public void setType( Integer type ) {
    	if(objectContext!=null){
        	objectContext.prepareForAccess(this, "type",false);
        }
        Object oldValue = this.type;
        this.type = type;
    	if(objectContext!=null){
        	objectContext.propertyChanged(this, "type", oldValue, type);
        }
    }

    public Long getWillowId() {
        if(objectContext!=null){
        	objectContext.prepareForAccess(this, "willowId",false);
        }
        return willowId;
    }

    public void setWillowId( Long willowId ) {
    	if(objectContext!=null){
        	objectContext.prepareForAccess(this, "willowId",false);
        }
        Object oldValue = this.willowId;
        this.willowId = willowId;
    	if(objectContext!=null){
        	objectContext.propertyChanged(this, "willowId", oldValue, willowId);
        }
    }

    public InvoiceLine getInvoiceLine() {
        if(objectContext!=null){
        	objectContext.prepareForAccess(this, "invoiceLine", true);
        }
        // The cast yields null when no invoice line is linked.
        return (InvoiceLine) this.invoiceLine.getValue();

    }

    public void setInvoiceLine( InvoiceLine invoiceLine) {
    	if(objectContext!=null){
    		// Targets are checked only when a context is attached and the value is not null, so
    		// clearing the link with null, or setting it on a detached object, skips both checks.
    		if (invoiceLine != null) {
                // check that relationship can be set
                if (invoiceLine.getPersistenceState() == PersistenceState.DELETED) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + invoiceLine);
                } else if (!getObjectContext().equals(invoiceLine.getObjectContext()) && invoiceLine.getPersistenceState() == PersistenceState.NEW) {
                    // A NEW target registered in another context is rejected, while an already
                    // committed target from another context passes and is replaced below.
                    throw new IllegalArgumentException("Cannot setup a relationship between two new objects " +
                            "in different contexts: " + this + " and " + invoiceLine);
                }    
                // Swaps the argument for the instance with the same ObjectId registered in this
                // object's context, so the holder keeps an object from this context rather than
                // the caller's instance.
                invoiceLine = (InvoiceLine) getObjectContext().localObject(invoiceLine.getObjectId(), null);
    		}
        	objectContext.prepareForAccess(this, "invoiceLine", true);
        }
         // Unlike the attribute setters, no propertyChanged call is made here; the change goes
         // through the holder's setValue.
         this.invoiceLine.setValue(invoiceLine);
    }

    public Product getProduct() {
        if(objectContext!=null){
        	objectContext.prepareForAccess(this, "product", true);
        }
        return (Product) this.product.getValue();

    }

    /**
     * Applies the same deleted and cross-context checks and the same replacement as
     * setInvoiceLine, to the product link.
     */
    public void setProduct( Product product) {
    	if(objectContext!=null){
    		if (product != null) {
                // check that relationship can be set
                if (product.getPersistenceState() == PersistenceState.DELETED) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + product);
                } else if (!getObjectContext().equals(product.getObjectContext()) && product.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException("Cannot setup a relationship between two new objects " +
                            "in different contexts: " + this + " and " + product);
                }    
                product = (Product) getObjectContext().localObject(product.getObjectId(), null);
    		}
        	objectContext.prepareForAccess(this, "product", true);
        }
         this.product.setValue(product);
    }


    /**
     * PropertyKeys
     */
	public static Set<String> getEntityPropertyKeys() {
		// Returns the shared unmodifiable set, not a copy.
		return _PropertyKeys;
	}

	/**
	 * Maps each key to its Java type, for example "status" to ProductStatus and "invoiceLine" to
	 * InvoiceLine; keys not listed fall back to the parent class's lookup.
	 */
	public static Class<?> getDataTypeForKey(String key) {
		if("createdOn".equals(key)) {
			return Date.class;
		}
		else if("id".equals(key)) {
			return Long.class;
		}
		else if("modifiedOn".equals(key)) {
			return Date.class;
		}
		else if("status".equals(key)) {
			return ProductStatus.class;
		}
		else if("type".equals(key)) {
			return Integer.class;
		}
		else if("willowId".equals(key)) {
			return Long.class;
		}
		else if("invoiceLine".equals(key)) {
			return InvoiceLine.class;
		}
		else if("product".equals(key)) {
			return Product.class;
		}
		return PersistentObject.getDataTypeForKey(key);
	}

	@Override
    public void setValueForKey(String key, Object value) {
		// A null key is ignored without error.
		if(key == null) {
			return;
		}
		else if((value != null && getValueForKey(key) != null)){
			// Equality checks cover only BigDecimal, Integer, String and Date, so for Long,
			// ProductStatus or entity values the setter runs even when the value is unchanged. For
			// example, writing BigDecimal 1.00 over a stored 1.0 returns here, since compareTo
			// ignores scale and yields 0.
			if(value instanceof BigDecimal){
				if(((BigDecimal)value).compareTo((BigDecimal)getValueForKey(key)) == 0)
					return;
			} else if(value instanceof Integer){
				if(((Integer)value).compareTo((Integer)getValueForKey(key)) == 0)
					return;
			} else if(value instanceof String){
				if(((String)value).equals(getValueForKey(key)))
					return;
			} else if(value instanceof Date){
				// Dates compare by their millisecond instant, so a different Date object for the
				// same instant is skipped as well.
				if(((Date)value).compareTo((Date)getValueForKey(key)) == 0)
					return;
			}
		}
		else if(value == null && getValueForKey(key) == null)
			return;
		
		// Reached when exactly one of the old and new values is null, when a checked type differs,
		// or for any type without a check above.
		if("createdOn".equals(key)) {
			setCreatedOn((Date) value);
		}
		else if("id".equals(key)) {
			setId((Long) value);
		}
		else if("modifiedOn".equals(key)) {
			setModifiedOn((Date) value);
		}
		else if("status".equals(key)) {
			setStatus((ProductStatus) value);
		}
		else if("type".equals(key)) {
			setType((Integer) value);
		}
		else if("willowId".equals(key)) {
			setWillowId((Long) value);
		}
		else if("invoiceLine".equals(key)) {
			setInvoiceLine((InvoiceLine) value);
		}
		else if("product".equals(key)) {
			setProduct((Product) value);
		}
		else
		{
			// Keys not declared on this entity are handled by the parent class.
			super.setValueForKey(key, value);
		}
    }

    /**
     * Each known key is read through its getter, so a key-based read loads the object just as a
     * typed call does.
     */
    @Override
    public Object getValueForKey(String key) {
		if("createdOn".equals(key)) {
			return getCreatedOn();
		}
		else if("id".equals(key)) {
			return getId();
		}
		else if("modifiedOn".equals(key)) {
			return getModifiedOn();
		}
		else if("status".equals(key)) {
			return getStatus();
		}
		else if("type".equals(key)) {
			return getType();
		}
		else if("willowId".equals(key)) {
			return getWillowId();
		}
		else if("invoiceLine".equals(key)) {
			return getInvoiceLine();
		}
		else if("product".equals(key)) {
			return getProduct();
		}
		else
		{
			return super.getValueForKey(key);
		}
    }

	@Override
    public void addValueForKey(String key, Object value) {
		if(key == null) {
			return;
		}else{
			// The current value for the key is cast to a List, and if it already holds an element
			// equal to value the add is dropped, so no duplicate is stored; a null list skips this
			// check.
			List<Object> l = (List<Object>) getValueForKey(key);
			if(l != null)
				for(int i = 0; i < l.size(); i++)
					if(l.get(i).equals(value))
						return;
		}
		super.addValueForKey(key, value);
	}
	@Override
    public void removeValueForKey(String key, Object value) {
		// Null keys are ignored as in setValueForKey, and other removals are left to the parent
		// class.
		if(key == null) {
			return;
		}
		super.removeValueForKey(key, value);
	}
	
	/**
	 * Adds no checks of its own; validation is left wholly to the parent class.
	 */
	@Override
	public void validateForSave(ValidationResult validationResult) {
		super.validateForSave(validationResult);
	}
}
