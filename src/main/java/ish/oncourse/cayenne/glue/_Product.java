/*
 * Holds the persistent fields and relationships of a product record: thirteen plain attributes,
 * two to-one links held in value holders and one to-many list of product items. Each typed
 * accessor first asks the object context to prepare the property. Each attribute setter reports
 * the old and new value to the context, but only while the object has a context. Generic code
 * reaches the same accessors by key through getValueForKey, setValueForKey, addValueForKey and
 * removeValueForKey, and unknown keys pass to PersistentObject. Before saving, validateForSave
 * checks text widths and then lets the superclass add its own failures.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.math.Money;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.ProductItem;
import ish.oncourse.cayenne.Tax;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _Product extends PersistentObject implements KeyCoding {

	private static final long serialVersionUID = 1L; 

        /**
         * These key names are shared by the typed accessors, the key-based dispatch and
         * _PropertyKeys. Renaming one changes the key that callers must pass.
         */
        public static final String CREATED_ON_PROPERTY = "createdOn";
        public static final String DESCRIPTION_PROPERTY = "description";
        public static final String ID_PROPERTY = "id";
        public static final String IS_ON_SALE_PROPERTY = "isOnSale";
        public static final String IS_WEB_VISIBLE_PROPERTY = "isWebVisible";
        public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
        public static final String NAME_PROPERTY = "name";
        public static final String NOTES_PROPERTY = "notes";
        public static final String PRICE_EX_TAX_PROPERTY = "priceExTax";
        public static final String SKU_PROPERTY = "sku";
        public static final String TAX_ADJUSTMENT_PROPERTY = "taxAdjustment";
        public static final String TYPE_PROPERTY = "type";
        public static final String WILLOW_ID_PROPERTY = "willowId";
        public static final String INCOME_ACCOUNT_PROPERTY = "incomeAccount";
        public static final String PRODUCT_ITEMS_PROPERTY = "productItems";
        public static final String TAX_PROPERTY = "tax";

    public static final Set<String> _PropertyKeys;

    static
    {
        // Insertion order follows the declarations, attributes first and then relationships. The
        // set is exposed read-only through getEntityPropertyKeys.
        Set<String> propertyKeys = new LinkedHashSet<String>();
        propertyKeys.add(CREATED_ON_PROPERTY);
        propertyKeys.add(DESCRIPTION_PROPERTY);
        propertyKeys.add(ID_PROPERTY);
        propertyKeys.add(IS_ON_SALE_PROPERTY);
        propertyKeys.add(IS_WEB_VISIBLE_PROPERTY);
        propertyKeys.add(MODIFIED_ON_PROPERTY);
        propertyKeys.add(NAME_PROPERTY);
        propertyKeys.add(NOTES_PROPERTY);
        propertyKeys.add(PRICE_EX_TAX_PROPERTY);
        propertyKeys.add(SKU_PROPERTY);
        propertyKeys.add(TAX_ADJUSTMENT_PROPERTY);
        propertyKeys.add(TYPE_PROPERTY);
        propertyKeys.add(WILLOW_ID_PROPERTY);
        propertyKeys.add(INCOME_ACCOUNT_PROPERTY);
        propertyKeys.add(PRODUCT_ITEMS_PROPERTY);
        propertyKeys.add(TAX_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }

	/**
	 * Attribute values are kept in plain fields. The accessors call prepareForAccess before
	 * touching them, so other code should go through the accessors rather than the fields.
	 */
	protected Date createdOn;
	protected String description;
	protected Long id;
	protected Boolean isOnSale;
	protected Boolean isWebVisible;
	protected Date modifiedOn;
	protected String name;
	protected String notes;
	protected Money priceExTax;
	protected String sku;
	protected Money taxAdjustment;
	protected Integer type;
	protected Long willowId;

	/**
	 * incomeAccount and tax are dereferenced without a null check in their accessors, as
	 * productItems is in add and remove. They must therefore be in place before those methods run.
	 */
	protected ValueHolder incomeAccount;
	protected List<ProductItem> productItems;
	protected ValueHolder tax;

    public Date getCreatedOn() {
        if(this.objectContext != null) {
            // prepareForAccess with lazy faulting off resolves a hollow object before the field is
            // read. The value returned is then the stored one rather than an unloaded default.
            this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }

        return this.createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        if(this.objectContext != null) {
            // Preparing before oldValue is taken means the change event carries the real previous
            // value. For example, changing a loaded createdOn reports that loaded date as the old
            // value, not null.
            this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }

        Object oldValue = this.createdOn;
        this.createdOn = createdOn;

        if(this.objectContext != null) {
            // The context is told of every call, even when the new value equals the old one. Only
            // setValueForKey skips some equal writes.
            this.objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, createdOn);
        }
    }

    public String getDescription() {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, DESCRIPTION_PROPERTY, false);
        }

        return this.description;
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

    public Long getId() {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }

        return this.id;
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

    public Boolean getIsOnSale() {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, IS_ON_SALE_PROPERTY, false);
        }

        return this.isOnSale;
    }

    public void setIsOnSale(Boolean isOnSale) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, IS_ON_SALE_PROPERTY, false);
        }

        Object oldValue = this.isOnSale;
        this.isOnSale = isOnSale;

        if(this.objectContext != null) {
            this.objectContext.propertyChanged(this, IS_ON_SALE_PROPERTY, oldValue, isOnSale);
        }
    }

    public Boolean getIsWebVisible() {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, IS_WEB_VISIBLE_PROPERTY, false);
        }

        return this.isWebVisible;
    }

    public void setIsWebVisible(Boolean isWebVisible) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, IS_WEB_VISIBLE_PROPERTY, false);
        }

        Object oldValue = this.isWebVisible;
        this.isWebVisible = isWebVisible;

        if(this.objectContext != null) {
            this.objectContext.propertyChanged(this, IS_WEB_VISIBLE_PROPERTY, oldValue, isWebVisible);
        }
    }

    public Date getModifiedOn() {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }

        return this.modifiedOn;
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
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, NAME_PROPERTY, false);
        }

        return this.name;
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

    public String getNotes() {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, NOTES_PROPERTY, false);
        }

        return this.notes;
    }

    public void setNotes(String notes) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, NOTES_PROPERTY, false);
        }

        Object oldValue = this.notes;
        this.notes = notes;

        if(this.objectContext != null) {
            this.objectContext.propertyChanged(this, NOTES_PROPERTY, oldValue, notes);
        }
    }

    public Money getPriceExTax() {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, PRICE_EX_TAX_PROPERTY, false);
        }

        return this.priceExTax;
    }

    public void setPriceExTax(Money priceExTax) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, PRICE_EX_TAX_PROPERTY, false);
        }

        // Money values are not among the types setValueForKey compares directly. A key-based write
        // of priceExTax is stopped early only if Money is a BigDecimal; otherwise it always
        // reaches here and raises a change.
        Object oldValue = this.priceExTax;
        this.priceExTax = priceExTax;

        if(this.objectContext != null) {
            this.objectContext.propertyChanged(this, PRICE_EX_TAX_PROPERTY, oldValue, priceExTax);
        }
    }

    public String getSku() {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, SKU_PROPERTY, false);
        }

        return this.sku;
    }

    public void setSku(String sku) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, SKU_PROPERTY, false);
        }

        Object oldValue = this.sku;
        this.sku = sku;

        if(this.objectContext != null) {
            this.objectContext.propertyChanged(this, SKU_PROPERTY, oldValue, sku);
        }
    }

    public Money getTaxAdjustment() {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, TAX_ADJUSTMENT_PROPERTY, false);
        }

        return this.taxAdjustment;
    }

    public void setTaxAdjustment(Money taxAdjustment) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, TAX_ADJUSTMENT_PROPERTY, false);
        }

        Object oldValue = this.taxAdjustment;
        this.taxAdjustment = taxAdjustment;

        if(this.objectContext != null) {
            this.objectContext.propertyChanged(this, TAX_ADJUSTMENT_PROPERTY, oldValue, taxAdjustment);
        }
    }

    public Integer getType() {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, TYPE_PROPERTY, false);
        }

        return this.type;
    }

    public void setType(Integer type) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, TYPE_PROPERTY, false);
        }

        Object oldValue = this.type;
        this.type = type;

        if(this.objectContext != null) {
            this.objectContext.propertyChanged(this, TYPE_PROPERTY, oldValue, type);
        }
    }

    public Long getWillowId() {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }

        return this.willowId;
    }

    public void setWillowId(Long willowId) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }

        Object oldValue = this.willowId;
        this.willowId = willowId;

        if(this.objectContext != null) {
            this.objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldValue, willowId);
        }
    }

    public Account getIncomeAccount() {
        if(this.objectContext != null) {
            // Relationship accessors pass true as the lazy-faulting flag, where the attribute
            // accessors pass false.
            this.objectContext.prepareForAccess(this, INCOME_ACCOUNT_PROPERTY, true);
        }

        return (Account)this.incomeAccount.getValue();
    }

    public void setIncomeAccount(Account incomeAccount) {
        if(this.objectContext != null) {
            if(incomeAccount != null) {
                // These are the same guards every to-one setter here uses. A DELETED account is
                // refused, and a NEW account from another context is refused. Any other account is
                // replaced by the instance registered in this context under the same ObjectId.
                // With no context set, the argument is stored without these checks.
                if(incomeAccount.getPersistenceState() == PersistenceState.DELETED) {
                    throw new IllegalArgumentException(
                        "Cannot setup a relationship from " + this + " to a deleted record: " + incomeAccount);
                }

                if(!this.getObjectContext().equals(incomeAccount.getObjectContext()) &&
                    incomeAccount.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException(
                        "Cannot setup a relationship between two new objects in different contexts: " + 
                            this + " and " + incomeAccount);
                }

                // Only the ObjectId is passed, so the stored account is this context's instance
                // for that id, not the caller's object.
                incomeAccount = (Account)this.getObjectContext().localObject(incomeAccount.getObjectId(), null);
            }

            this.objectContext.prepareForAccess(this, INCOME_ACCOUNT_PROPERTY, true);
        }

        // A null argument clears the link and bypasses all the checks above.
        this.incomeAccount.setValue(incomeAccount);
    }

    public List<ProductItem> getProductItems() {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, PRODUCT_ITEMS_PROPERTY, true);
        }

        // Returns a fresh unmodifiable copy, or an empty list when the field is null, so callers
        // cannot change the relationship through it. Use addToProductItems and
        // removeFromProductItems instead. Because it is a copy, a list a caller holds does not
        // reflect later additions.
        return this.productItems == null ? java.util.Collections.emptyList() : java.util.Collections.unmodifiableList(new java.util.ArrayList<ProductItem>(this.productItems));
    }

    public void addToProductItems(ProductItem object) {
        if(this.objectContext != null) {
            if(object != null) {
                // A NEW item from another context is refused. Any other item is replaced by this
                // context's instance for its ObjectId. A null item skips these steps and is
                // appended as null.
                if(!this.getObjectContext().equals(object.getObjectContext()) &&
                    object.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException(
                        "Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
                }

                object = (ProductItem)this.objectContext.localObject(object.getObjectId(), null);
            }

            this.objectContext.prepareForAccess(this, PRODUCT_ITEMS_PROPERTY, true);
        }

        // The list is appended to without a duplicate check, so a direct call with the same item
        // twice stores it twice. addValueForKey filters duplicates before it reaches this method.
        this.productItems.add(object);
    }

    public void removeFromProductItems(ProductItem object) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, PRODUCT_ITEMS_PROPERTY, true);
        }

        // Removes the first equal element, using the argument as given without moving it into this
        // context. An absent item leaves the list unchanged.
        this.productItems.remove(object);
    }

    public Tax getTax() {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, TAX_PROPERTY, true);
        }

        return (Tax)this.tax.getValue();
    }

    public void setTax(Tax tax) {
        if(this.objectContext != null) {
            if(tax != null) {
                // tax gets the same deleted and cross-context checks as incomeAccount before its
                // local instance is stored.
                if(tax.getPersistenceState() == PersistenceState.DELETED) {
                    throw new IllegalArgumentException(
                        "Cannot setup a relationship from " + this + " to a deleted record: " + tax);
                }

                if(!this.getObjectContext().equals(tax.getObjectContext()) && tax.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException(
                        "Cannot setup a relationship between two new objects in different contexts: " + this + " and " + tax);
                }

                tax = (Tax)this.getObjectContext().localObject(tax.getObjectId(), null);
            }

            this.objectContext.prepareForAccess(this, TAX_PROPERTY, true);
        }

        this.tax.setValue(tax);
    }

    /**
     * Returns the one shared read-only set to every caller.
     */
    public static Set<String> getEntityPropertyKeys() {
    	return _PropertyKeys;
    }

    /**
     * Maps each key to the Java type of its value. For the to-many productItems key it returns the
     * element type ProductItem rather than List. Keys not listed fall through to PersistentObject.
     */
    public static Class<?> getDataTypeForKey(String key) {
         if(CREATED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }

        if(DESCRIPTION_PROPERTY.equals(key)) {
            return String.class;
        }

        if(ID_PROPERTY.equals(key)) {
            return Long.class;
        }

        if(IS_ON_SALE_PROPERTY.equals(key)) {
            return Boolean.class;
        }

        if(IS_WEB_VISIBLE_PROPERTY.equals(key)) {
            return Boolean.class;
        }

        if(MODIFIED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }

        if(NAME_PROPERTY.equals(key)) {
            return String.class;
        }

        if(NOTES_PROPERTY.equals(key)) {
            return String.class;
        }

        if(PRICE_EX_TAX_PROPERTY.equals(key)) {
            return Money.class;
        }

        if(SKU_PROPERTY.equals(key)) {
            return String.class;
        }

        if(TAX_ADJUSTMENT_PROPERTY.equals(key)) {
            return Money.class;
        }

        if(TYPE_PROPERTY.equals(key)) {
            return Integer.class;
        }

        if(WILLOW_ID_PROPERTY.equals(key)) {
            return Long.class;
        }

        if(INCOME_ACCOUNT_PROPERTY.equals(key)) {
            return Account.class;
        }

        if(PRODUCT_ITEMS_PROPERTY.equals(key)) {
            return ProductItem.class;
        }

        if(TAX_PROPERTY.equals(key)) {
            return Tax.class;
        }

        return PersistentObject.getDataTypeForKey(key);
    }

    @Override
    public void setValueForKey(String key, Object value) {
        // A null key is ignored before any lookup or comparison.
        if(key == null) {
            return;
        }

        // Drops writes that change nothing: both values are null, or the values are equal
        // BigDecimal, Integer, String or Date values. For example, setting type to 3 when it is
        // already 3 returns before setType, so no change event is raised. Boolean and Long values
        // and related objects are not compared and always reach their setter.
        if(value != null) {
            if(getValueForKey(key) != null) {
                if(value instanceof BigDecimal) {
                    if(((BigDecimal)value).compareTo((BigDecimal)getValueForKey(key)) == 0) {
                        return;
                    }
                }
                else if(value instanceof Integer) {
                    if(((Integer)value).compareTo((Integer)getValueForKey(key)) == 0) {
                        return;
                    }
                }
                else if(value instanceof String) {
                    if(((String)value).equals(getValueForKey(key))) {
                        return;
                    }
                }
                else if(value instanceof Date) {
                    if(((Date)value).compareTo((Date)getValueForKey(key)) == 0) {
                        return;
                    }
                }
            }
        }
        else if(getValueForKey(key) == null) {
            return;
        }


        // Each attribute or to-one key is cast to its type and routed to its typed setter. The
        // productItems key is not matched here and, like any unknown key, goes to the superclass.
        if(CREATED_ON_PROPERTY.equals(key)) {
            this.setCreatedOn((Date)value);
        }
        else if(DESCRIPTION_PROPERTY.equals(key)) {
            this.setDescription((String)value);
        }
        else if(ID_PROPERTY.equals(key)) {
            this.setId((Long)value);
        }
        else if(IS_ON_SALE_PROPERTY.equals(key)) {
            this.setIsOnSale((Boolean)value);
        }
        else if(IS_WEB_VISIBLE_PROPERTY.equals(key)) {
            this.setIsWebVisible((Boolean)value);
        }
        else if(MODIFIED_ON_PROPERTY.equals(key)) {
            this.setModifiedOn((Date)value);
        }
        else if(NAME_PROPERTY.equals(key)) {
            this.setName((String)value);
        }
        else if(NOTES_PROPERTY.equals(key)) {
            this.setNotes((String)value);
        }
        else if(PRICE_EX_TAX_PROPERTY.equals(key)) {
            this.setPriceExTax((Money)value);
        }
        else if(SKU_PROPERTY.equals(key)) {
            this.setSku((String)value);
        }
        else if(TAX_ADJUSTMENT_PROPERTY.equals(key)) {
            this.setTaxAdjustment((Money)value);
        }
        else if(TYPE_PROPERTY.equals(key)) {
            this.setType((Integer)value);
        }
        else if(WILLOW_ID_PROPERTY.equals(key)) {
            this.setWillowId((Long)value);
        }
        else if(INCOME_ACCOUNT_PROPERTY.equals(key)) {
            this.setIncomeAccount((Account)value);
        }
        else if(TAX_PROPERTY.equals(key)) {
            this.setTax((Tax)value);
        }
        else {
            super.setValueForKey(key, value);
        }
    }

    @Override
    public Object getValueForKey(String key) {
        // Routes each key to its typed getter, so a read by key triggers the same prepareForAccess
        // as a direct call. For productItems it returns the unmodifiable copy.
        if(CREATED_ON_PROPERTY.equals(key)) {
            return this.getCreatedOn();
        }

        if(DESCRIPTION_PROPERTY.equals(key)) {
            return this.getDescription();
        }

        if(ID_PROPERTY.equals(key)) {
            return this.getId();
        }

        if(IS_ON_SALE_PROPERTY.equals(key)) {
            return this.getIsOnSale();
        }

        if(IS_WEB_VISIBLE_PROPERTY.equals(key)) {
            return this.getIsWebVisible();
        }

        if(MODIFIED_ON_PROPERTY.equals(key)) {
            return this.getModifiedOn();
        }

        if(NAME_PROPERTY.equals(key)) {
            return this.getName();
        }

        if(NOTES_PROPERTY.equals(key)) {
            return this.getNotes();
        }

        if(PRICE_EX_TAX_PROPERTY.equals(key)) {
            return this.getPriceExTax();
        }

        if(SKU_PROPERTY.equals(key)) {
            return this.getSku();
        }

        if(TAX_ADJUSTMENT_PROPERTY.equals(key)) {
            return this.getTaxAdjustment();
        }

        if(TYPE_PROPERTY.equals(key)) {
            return this.getType();
        }

        if(WILLOW_ID_PROPERTY.equals(key)) {
            return this.getWillowId();
        }

        if(INCOME_ACCOUNT_PROPERTY.equals(key)) {
            return this.getIncomeAccount();
        }

        if(PRODUCT_ITEMS_PROPERTY.equals(key)) {
            return this.getProductItems();
        }

        if(TAX_PROPERTY.equals(key)) {
            return this.getTax();
        }

        return super.getValueForKey(key);
    }

    @Override
    public void addValueForKey(String aKey, Object aValue) {
        if(aKey == null) {
            return;
        }

        // The current value for aKey is cast to a list and scanned with equals. If an equal
        // element is present the add is skipped, so adding an already linked item by key does
        // nothing. A null list skips the scan.
        List<Object> list = (List<Object>)getValueForKey(aKey);

        if(list != null) {
            for(int i = 0; i < list.size(); i++) {
                if(list.get(i).equals(aValue)) {
                    return;
                }
            }
        }

        // Only productItems is handled here, through addToProductItems and its context checks.
        // Other keys go to the superclass.
        if(PRODUCT_ITEMS_PROPERTY.equals(aKey)) {
            this.addToProductItems((ProductItem)aValue);
        }
        else{
            super.addValueForKey(aKey, aValue);
        }
    }

    @Override
    public void removeValueForKey(String aKey, Object aValue) {
        if(aKey == null) {
            return;
        }

        // Removal by key does no presence check. removeFromProductItems leaves the list unchanged
        // when the item is absent.
        if(PRODUCT_ITEMS_PROPERTY.equals(aKey)) {
            this.removeFromProductItems((ProductItem)aValue);
        }
        else {
            super.removeValueForKey(aKey, aValue);
        }
    }

    @Override
    public void validateForSave(ValidationResult result) {
        // These are width limits on the text columns: description and notes up to 8000 characters,
        // name 500, sku 100. A null value passes. A 501-character name adds one failure on the
        // name property and does not stop the other checks.
        if(getDescription() != null && getDescription().length() > 8000) {
            result.addFailure(ValidationFailure.validationFailure(this, DESCRIPTION_PROPERTY, "The maximum width for this field is 8000."));
        }
        if(getName() != null && getName().length() > 500) {
            result.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY, "The maximum width for this field is 500."));
        }
        if(getNotes() != null && getNotes().length() > 8000) {
            result.addFailure(ValidationFailure.validationFailure(this, NOTES_PROPERTY, "The maximum width for this field is 8000."));
        }
        if(getSku() != null && getSku().length() > 100) {
            result.addFailure(ValidationFailure.validationFailure(this, SKU_PROPERTY, "The maximum width for this field is 100."));
        }

        // The superclass checks run after these, so its failures follow the width failures in the
        // result.
        super.validateForSave(result);
    }

}
