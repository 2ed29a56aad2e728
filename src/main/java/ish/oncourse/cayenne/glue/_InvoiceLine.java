/*
 * Maps an invoice line's stored fields and relationships (money amounts, quantity, texts, dates,
 * ids, and links to accounts, an enrolment, an invoice, a tax, discounts and product items) onto
 * Java accessors that keep each read and write in step with the Cayenne object context. When a
 * context is attached, every accessor first asks it to prepare the object for access, and
 * attribute setters report the old and new value so the change can be tracked. The string-keyed
 * methods dispatch to those typed accessors and fall back to the superclass for keys they do not
 * know. validateForSave checks text lengths and then hands on to the superclass.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.math.Money;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.InvoiceLineDiscount;
import ish.oncourse.cayenne.ProductItem;
import ish.oncourse.cayenne.Tax;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

/**
 * A persistent object that has Cayenne data mapping.
 */

@SuppressWarnings({"all"})
public abstract class _InvoiceLine extends InvoicePayableLine implements KeyCoding {

    private static final long serialVersionUID = 1L;

    // Each name here matches the property string passed to prepareForAccess and propertyChanged in
    // the accessors below, so renaming one without the other would break the key-based lookups.
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String DESCRIPTION_PROPERTY = "description";
    public static final String DISCOUNT_EACH_EX_TAX_PROPERTY = "discountEachExTax";
    public static final String ID_PROPERTY = "id";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String PREPAID_FEES_REMAINING_PROPERTY = "prepaidFeesRemaining";
    public static final String PRICE_EACH_EX_TAX_PROPERTY = "priceEachExTax";
    public static final String QUANTITY_PROPERTY = "quantity";
    public static final String SORT_ORDER_PROPERTY = "sortOrder";
    public static final String TAX_EACH_PROPERTY = "taxEach";
    public static final String TITLE_PROPERTY = "title";
    public static final String UNIT_PROPERTY = "unit";
    public static final String WILLOW_ID_PROPERTY = "willowId";
    // Relationship names start here; the first thirteen constants name plain attributes and the
    // last seven name links to other records.
    public static final String ACCOUNT_PROPERTY = "account";
    public static final String ENROLMENT_PROPERTY = "enrolment";
    public static final String INVOICE_PROPERTY = "invoice";
    public static final String INVOICE_LINE_DISCOUNTS_PROPERTY = "invoiceLineDiscounts";
    public static final String PREPAID_FEES_ACCOUNT_PROPERTY = "prepaidFeesAccount";
    public static final String PRODUCT_ITEMS_PROPERTY = "productItems";
    public static final String TAX_PROPERTY = "tax";

    // Lists all twenty property names in declaration order, shared by every caller of
    // getEntityPropertyKeys.
    public static final Set<String> _PropertyKeys;

    static {
        // A LinkedHashSet keeps insertion order, so iteration follows the order of the add calls
        // below; wrapping it as unmodifiable stops callers from altering the shared static set.
        Set<String> propertyKeys = new LinkedHashSet<String>();
        propertyKeys.add(CREATED_ON_PROPERTY);
        propertyKeys.add(DESCRIPTION_PROPERTY);
        propertyKeys.add(DISCOUNT_EACH_EX_TAX_PROPERTY);
        propertyKeys.add(ID_PROPERTY);
        propertyKeys.add(MODIFIED_ON_PROPERTY);
        propertyKeys.add(PREPAID_FEES_REMAINING_PROPERTY);
        propertyKeys.add(PRICE_EACH_EX_TAX_PROPERTY);
        propertyKeys.add(QUANTITY_PROPERTY);
        propertyKeys.add(SORT_ORDER_PROPERTY);
        propertyKeys.add(TAX_EACH_PROPERTY);
        propertyKeys.add(TITLE_PROPERTY);
        propertyKeys.add(UNIT_PROPERTY);
        propertyKeys.add(WILLOW_ID_PROPERTY);
        propertyKeys.add(ACCOUNT_PROPERTY);
        propertyKeys.add(ENROLMENT_PROPERTY);
        propertyKeys.add(INVOICE_PROPERTY);
        propertyKeys.add(INVOICE_LINE_DISCOUNTS_PROPERTY);
        propertyKeys.add(PREPAID_FEES_ACCOUNT_PROPERTY);
        propertyKeys.add(PRODUCT_ITEMS_PROPERTY);
        propertyKeys.add(TAX_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }

    protected Date createdOn;
    protected String description;
    protected Money discountEachExTax;
    protected Long id;
    protected Date modifiedOn;
    protected Money prepaidFeesRemaining;
    protected Money priceEachExTax;
    protected BigDecimal quantity;
    protected Integer sortOrder;
    protected Money taxEach;
    protected String title;
    protected String unit;
    protected Long willowId;

    // To-one links sit in ValueHolder fields, so reading them goes through getValue rather than
    // the raw field, while the two to-many links are plain lists.
    protected ValueHolder account;
    protected ValueHolder enrolment;
    protected ValueHolder invoice;
    // Read through getInvoiceLineDiscounts, which hands out a copy, so changes must go through
    // addToInvoiceLineDiscounts or removeFromInvoiceLineDiscounts.
    protected List<InvoiceLineDiscount> invoiceLineDiscounts;
    protected ValueHolder prepaidFeesAccount;
    protected List<ProductItem> productItems;
    protected ValueHolder tax;

    // Every attribute getter follows this pattern: with a context attached it calls
    // prepareForAccess so the object's stored state is available before the field is read; a
    // detached object just returns the field. Attribute accessors pass false as the lazy-faulting
    // flag, while the relationship accessors pass true.
    public Date getCreatedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "createdOn", false);
        }
        return (Date)createdOn;
    }

    // Every attribute setter follows this pattern: prepareForAccess runs before the old value is
    // captured, so oldValue is the stored value and not an unfilled field, and propertyChanged
    // then hands both values to the context so it can record the change. A detached object only
    // gets the field assigned, with no tracking.
    public void setCreatedOn(Date createdOn) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "createdOn", false);
        }
        Object oldValue = this.createdOn;
        this.createdOn = createdOn;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "createdOn", oldValue, createdOn);
        }
    }

    public String getDescription() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "description", false);
        }
        return (String)description;
    }

    public void setDescription(String description) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "description", false);
        }
        Object oldValue = this.description;
        this.description = description;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "description", oldValue, description);
        }
    }

    public Money getDiscountEachExTax() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "discountEachExTax", false);
        }
        return (Money)discountEachExTax;
    }

    public void setDiscountEachExTax(Money discountEachExTax) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "discountEachExTax", false);
        }
        Object oldValue = this.discountEachExTax;
        this.discountEachExTax = discountEachExTax;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "discountEachExTax", oldValue, discountEachExTax);
        }
    }

    public Long getId() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "id", false);
        }
        return (Long)id;
    }

    public void setId(Long id) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "id", false);
        }
        Object oldValue = this.id;
        this.id = id;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "id", oldValue, id);
        }
    }

    public Date getModifiedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "modifiedOn", false);
        }
        return (Date)modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "modifiedOn", false);
        }
        Object oldValue = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "modifiedOn", oldValue, modifiedOn);
        }
    }

    public Money getPrepaidFeesRemaining() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "prepaidFeesRemaining", false);
        }
        return (Money)prepaidFeesRemaining;
    }

    public void setPrepaidFeesRemaining(Money prepaidFeesRemaining) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "prepaidFeesRemaining", false);
        }
        Object oldValue = this.prepaidFeesRemaining;
        this.prepaidFeesRemaining = prepaidFeesRemaining;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "prepaidFeesRemaining", oldValue, prepaidFeesRemaining);
        }
    }

    public Money getPriceEachExTax() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "priceEachExTax", false);
        }
        return (Money)priceEachExTax;
    }

    public void setPriceEachExTax(Money priceEachExTax) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "priceEachExTax", false);
        }
        Object oldValue = this.priceEachExTax;
        this.priceEachExTax = priceEachExTax;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "priceEachExTax", oldValue, priceEachExTax);
        }
    }

    // Quantity is a BigDecimal, so setValueForKey treats 2.0 and 2.00 as the same value through
    // compareTo and skips the setter.
    public BigDecimal getQuantity() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "quantity", false);
        }
        return (BigDecimal)quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "quantity", false);
        }
        Object oldValue = this.quantity;
        this.quantity = quantity;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "quantity", oldValue, quantity);
        }
    }

    public Integer getSortOrder() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "sortOrder", false);
        }
        return (Integer)sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "sortOrder", false);
        }
        Object oldValue = this.sortOrder;
        this.sortOrder = sortOrder;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "sortOrder", oldValue, sortOrder);
        }
    }

    public Money getTaxEach() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "taxEach", false);
        }
        return (Money)taxEach;
    }

    public void setTaxEach(Money taxEach) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "taxEach", false);
        }
        Object oldValue = this.taxEach;
        this.taxEach = taxEach;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "taxEach", oldValue, taxEach);
        }
    }

    public String getTitle() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "title", false);
        }
        return (String)title;
    }

    public void setTitle(String title) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "title", false);
        }
        Object oldValue = this.title;
        this.title = title;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "title", oldValue, title);
        }
    }

    public String getUnit() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "unit", false);
        }
        return (String)unit;
    }

    public void setUnit(String unit) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "unit", false);
        }
        Object oldValue = this.unit;
        this.unit = unit;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "unit", oldValue, unit);
        }
    }

    public Long getWillowId() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "willowId", false);
        }
        return (Long)willowId;
    }

    public void setWillowId(Long willowId) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "willowId", false);
        }
        Object oldValue = this.willowId;
        this.willowId = willowId;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "willowId", oldValue, willowId);
        }
    }

    // Resolves the to-one holder with getValue after the context has been prepared; the value may
    // be null when no account is linked.
    public Account getAccount() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "account", true);
        }
        return (Account)account.getValue();
    }

    // Passing null clears the link and skips the state checks. A deleted target is rejected, and
    // so is a NEW target from another context, since it cannot be fetched into this one. Any other
    // target is replaced by its copy from this line's own context through localObject, so the
    // holder only keeps objects of the same context.
    public void setAccount(Account account) {
        if (objectContext != null) {
            if (account != null) {
                if (account.getPersistenceState() == PersistenceState.DELETED) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + account);
                }
                if (!getObjectContext().equals(account.getObjectContext()) && account.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + account);
                }
                account = (Account)getObjectContext().localObject(account.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, "account", true);
        }
        // No propertyChanged call appears for relationships; the change is carried by the holder's
        // setValue.
        this.account.setValue(account);
    }

    // Same holder read as getAccount, for the enrolment link.
    public Enrolment getEnrolment() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "enrolment", true);
        }
        return (Enrolment)enrolment.getValue();
    }

    // Applies the same deleted and cross-context checks as setAccount, then stores this context's
    // copy of the enrolment in the holder.
    public void setEnrolment(Enrolment enrolment) {
        if (objectContext != null) {
            if (enrolment != null) {
                if (enrolment.getPersistenceState() == PersistenceState.DELETED) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + enrolment);
                }
                if (!getObjectContext().equals(enrolment.getObjectContext()) && enrolment.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + enrolment);
                }
                enrolment = (Enrolment)getObjectContext().localObject(enrolment.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, "enrolment", true);
        }
        this.enrolment.setValue(enrolment);
    }

    // Under this name getValueForKey routes the invoice key here; it reads the invoice holder
    // after preparing the context.
    public Invoice getInvoice_2() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "invoice", true);
        }
        return (Invoice)invoice.getValue();
    }

    // Same checks and local-copy step as setAccount, applied to the invoice link.
    public void setInvoice(Invoice invoice) {
        if (objectContext != null) {
            if (invoice != null) {
                if (invoice.getPersistenceState() == PersistenceState.DELETED) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + invoice);
                }
                if (!getObjectContext().equals(invoice.getObjectContext()) && invoice.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + invoice);
                }
                invoice = (Invoice)getObjectContext().localObject(invoice.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, "invoice", true);
        }
        this.invoice.setValue(invoice);
    }

    // Returns an empty list when the field is null, and otherwise an unmodifiable copy, so editing
    // the result never changes the relationship and throws instead.
    public List<InvoiceLineDiscount> getInvoiceLineDiscounts() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "invoiceLineDiscounts", true);
        }
        return invoiceLineDiscounts == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<InvoiceLineDiscount>(invoiceLineDiscounts));
    }

    // The only check before adding is the cross-context NEW case; the object is then swapped for
    // this context's copy so the list holds objects of one context. A null object is added as is.
    public void addToInvoiceLineDiscounts(InvoiceLineDiscount object) {
        if (objectContext != null) {
            if (object != null) {
                if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
                }
                object = (InvoiceLineDiscount)objectContext.localObject(object.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, "invoiceLineDiscounts", true);
        }
        invoiceLineDiscounts.add(object);
    }

    // Removes by the list's own remove, so an object not in the list leaves it unchanged.
    public void removeFromInvoiceLineDiscounts(InvoiceLineDiscount object) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "invoiceLineDiscounts", true);
        }
        invoiceLineDiscounts.remove(object);
    }

    public Account getPrepaidFeesAccount() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "prepaidFeesAccount", true);
        }
        return (Account)prepaidFeesAccount.getValue();
    }

    // Same deleted and cross-context checks as setAccount; this is a second, separate account link
    // alongside account.
    public void setPrepaidFeesAccount(Account prepaidFeesAccount) {
        if (objectContext != null) {
            if (prepaidFeesAccount != null) {
                if (prepaidFeesAccount.getPersistenceState() == PersistenceState.DELETED) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + prepaidFeesAccount);
                }
                if (!getObjectContext().equals(prepaidFeesAccount.getObjectContext()) && prepaidFeesAccount.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + prepaidFeesAccount);
                }
                prepaidFeesAccount = (Account)getObjectContext().localObject(prepaidFeesAccount.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, "prepaidFeesAccount", true);
        }
        this.prepaidFeesAccount.setValue(prepaidFeesAccount);
    }

    // Like getInvoiceLineDiscounts, gives an empty list for a null field and otherwise a read-only
    // copy.
    public List<ProductItem> getProductItems() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "productItems", true);
        }
        return productItems == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<ProductItem>(productItems));
    }

    // Follows addToInvoiceLineDiscounts: rejects a NEW item from another context, then stores this
    // context's copy.
    public void addToProductItems(ProductItem object) {
        if (objectContext != null) {
            if (object != null) {
                if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
                }
                object = (ProductItem)objectContext.localObject(object.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, "productItems", true);
        }
        productItems.add(object);
    }

    public void removeFromProductItems(ProductItem object) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "productItems", true);
        }
        productItems.remove(object);
    }

    // getValueForKey maps the tax key to this getter.
    public Tax getTax_2() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "tax", true);
        }
        return (Tax)tax.getValue();
    }

    // Same checks as setAccount, then stores this context's copy of the tax in the holder.
    public void setTax(Tax tax) {
        if (objectContext != null) {
            if (tax != null) {
                if (tax.getPersistenceState() == PersistenceState.DELETED) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + tax);
                }
                if (!getObjectContext().equals(tax.getObjectContext()) && tax.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + tax);
                }
                tax = (Tax)getObjectContext().localObject(tax.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, "tax", true);
        }
        this.tax.setValue(tax);
    }

    // Returns the shared unmodifiable set itself, so every caller sees the same instance.
    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    // Maps a key to its value class by matching the constants in turn; for the two to-many keys it
    // returns the element class, not List. For example "quantity" gives BigDecimal, and an unknown
    // key is passed to PersistentObject.getDataTypeForKey.
    public static Class<?> getDataTypeForKey(final String key) {
        if (CREATED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if (DESCRIPTION_PROPERTY.equals(key)) {
            return String.class;
        }
        if (DISCOUNT_EACH_EX_TAX_PROPERTY.equals(key)) {
            return Money.class;
        }
        if (ID_PROPERTY.equals(key)) {
            return Long.class;
        }
        if (MODIFIED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if (PREPAID_FEES_REMAINING_PROPERTY.equals(key)) {
            return Money.class;
        }
        if (PRICE_EACH_EX_TAX_PROPERTY.equals(key)) {
            return Money.class;
        }
        if (QUANTITY_PROPERTY.equals(key)) {
            return BigDecimal.class;
        }
        if (SORT_ORDER_PROPERTY.equals(key)) {
            return Integer.class;
        }
        if (TAX_EACH_PROPERTY.equals(key)) {
            return Money.class;
        }
        if (TITLE_PROPERTY.equals(key)) {
            return String.class;
        }
        if (UNIT_PROPERTY.equals(key)) {
            return String.class;
        }
        if (WILLOW_ID_PROPERTY.equals(key)) {
            return Long.class;
        }
        if (ACCOUNT_PROPERTY.equals(key)) {
            return Account.class;
        }
        if (ENROLMENT_PROPERTY.equals(key)) {
            return Enrolment.class;
        }
        if (INVOICE_PROPERTY.equals(key)) {
            return Invoice.class;
        }
        if (INVOICE_LINE_DISCOUNTS_PROPERTY.equals(key)) {
            return InvoiceLineDiscount.class;
        }
        if (PREPAID_FEES_ACCOUNT_PROPERTY.equals(key)) {
            return Account.class;
        }
        if (PRODUCT_ITEMS_PROPERTY.equals(key)) {
            return ProductItem.class;
        }
        if (TAX_PROPERTY.equals(key)) {
            return Tax.class;
        }

        return PersistentObject.getDataTypeForKey(key);
    }

    // A null key is ignored. The early checks skip the setter when the new value equals the
    // current one, so no change is reported to the context for a no-op write.
    public void setValueForKey(final String key, final Object value) {

        if (key == null) {
            return;
        }

        // Reading the current value goes through getValueForKey and so through a getter that
        // prepares the object for access first.
        if (value != null && getValueForKey(key) != null) {

            // BigDecimal and Date use compareTo, so scale and object identity do not matter: a
            // current quantity of 2.0 and a new 2.00 compare as 0 and the method returns. Money,
            // Long and relationship values have no branch here, so when both old and new are
            // non-null they reach their setter.
            if (value instanceof BigDecimal) {
                if (((BigDecimal) value).compareTo((BigDecimal) getValueForKey(key)) == 0) {
                    return;
                }
            } else if (value instanceof Integer) {
                if (((Integer) value).compareTo((Integer) getValueForKey(key)) == 0) {
                    return;
                }
            } else if (value instanceof String) {
                if (((String) value).equals(getValueForKey(key))) {
                    return;
                }
            } else if (value instanceof Date) {
                if (((Date) value).compareTo((Date) getValueForKey(key)) == 0) {
                    return;
                }
            }
        } else if (value == null && getValueForKey(key) == null) {
            return;
        }

        // Each branch casts the value to the property's own type, so a value of the wrong class
        // for the key raises ClassCastException.
        if (CREATED_ON_PROPERTY.equals(key)) {
            setCreatedOn((Date) value);
            return;
        }

        if (DESCRIPTION_PROPERTY.equals(key)) {
            setDescription((String) value);
            return;
        }

        if (DISCOUNT_EACH_EX_TAX_PROPERTY.equals(key)) {
            setDiscountEachExTax((Money) value);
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

        if (PREPAID_FEES_REMAINING_PROPERTY.equals(key)) {
            setPrepaidFeesRemaining((Money) value);
            return;
        }

        if (PRICE_EACH_EX_TAX_PROPERTY.equals(key)) {
            setPriceEachExTax((Money) value);
            return;
        }

        if (QUANTITY_PROPERTY.equals(key)) {
            setQuantity((BigDecimal) value);
            return;
        }

        if (SORT_ORDER_PROPERTY.equals(key)) {
            setSortOrder((Integer) value);
            return;
        }

        if (TAX_EACH_PROPERTY.equals(key)) {
            setTaxEach((Money) value);
            return;
        }

        if (TITLE_PROPERTY.equals(key)) {
            setTitle((String) value);
            return;
        }

        if (UNIT_PROPERTY.equals(key)) {
            setUnit((String) value);
            return;
        }

        if (WILLOW_ID_PROPERTY.equals(key)) {
            setWillowId((Long) value);
            return;
        }

        // The to-one keys go to their checked setters, so the deleted and cross-context rules
        // apply to key-based writes too.
        if (ACCOUNT_PROPERTY.equals(key)) {
            setAccount((Account) value);
            return;
        }

        if (ENROLMENT_PROPERTY.equals(key)) {
            setEnrolment((Enrolment) value);
            return;
        }

        if (INVOICE_PROPERTY.equals(key)) {
            setInvoice((Invoice) value);
            return;
        }

        if (PREPAID_FEES_ACCOUNT_PROPERTY.equals(key)) {
            setPrepaidFeesAccount((Account) value);
            return;
        }

        if (TAX_PROPERTY.equals(key)) {
            setTax((Tax) value);
            return;
        }

        // Keys not matched above, including the two to-many keys, are left to the superclass.
        super.setValueForKey(key, value);
    }

    // Dispatches each key to its typed getter, so every key-based read also prepares the object
    // for access; to-many keys give the read-only copies and unknown keys go to the superclass.
    public Object getValueForKey(final String key) {

        if (CREATED_ON_PROPERTY.equals(key)) {
            return getCreatedOn();
        }

        if (DESCRIPTION_PROPERTY.equals(key)) {
            return getDescription();
        }

        if (DISCOUNT_EACH_EX_TAX_PROPERTY.equals(key)) {
            return getDiscountEachExTax();
        }

        if (ID_PROPERTY.equals(key)) {
            return getId();
        }

        if (MODIFIED_ON_PROPERTY.equals(key)) {
            return getModifiedOn();
        }

        if (PREPAID_FEES_REMAINING_PROPERTY.equals(key)) {
            return getPrepaidFeesRemaining();
        }

        if (PRICE_EACH_EX_TAX_PROPERTY.equals(key)) {
            return getPriceEachExTax();
        }

        if (QUANTITY_PROPERTY.equals(key)) {
            return getQuantity();
        }

        if (SORT_ORDER_PROPERTY.equals(key)) {
            return getSortOrder();
        }

        if (TAX_EACH_PROPERTY.equals(key)) {
            return getTaxEach();
        }

        if (TITLE_PROPERTY.equals(key)) {
            return getTitle();
        }

        if (UNIT_PROPERTY.equals(key)) {
            return getUnit();
        }

        if (WILLOW_ID_PROPERTY.equals(key)) {
            return getWillowId();
        }

        if (ACCOUNT_PROPERTY.equals(key)) {
            return getAccount();
        }

        if (ENROLMENT_PROPERTY.equals(key)) {
            return getEnrolment();
        }

        if (INVOICE_PROPERTY.equals(key)) {
            return getInvoice_2();
        }

        if (INVOICE_LINE_DISCOUNTS_PROPERTY.equals(key)) {
            return getInvoiceLineDiscounts();
        }

        if (PREPAID_FEES_ACCOUNT_PROPERTY.equals(key)) {
            return getPrepaidFeesAccount();
        }

        if (PRODUCT_ITEMS_PROPERTY.equals(key)) {
            return getProductItems();
        }

        if (TAX_PROPERTY.equals(key)) {
            return getTax_2();
        }

        return super.getValueForKey(key);
    }

    // Adds one element to a to-many property by key, skipping it when an equal element is already
    // present; a null key is ignored.
    public void addValueForKey(final String aKey, final Object aValue) {

        if (aKey == null) {
            return;
        }

        // The cast assumes the key names a list-valued property; for the to-many keys here this is
        // the copy built by the getter.
        final List<Object> list = (List<Object>) getValueForKey(aKey);

        if (list != null) {
            // Linear scan with equals: if the discounts already hold d1, adding d1 again returns
            // before addToInvoiceLineDiscounts is reached, so no duplicate is stored.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equals(aValue)) {
                    return;
                }
            }
        }

        // Only the two to-many keys are handled here; any other key reaches super.addValueForKey
        // after the duplicate check.
        if (INVOICE_LINE_DISCOUNTS_PROPERTY.equals(aKey)) {
            addToInvoiceLineDiscounts((InvoiceLineDiscount) aValue);
            return;
        }

        if (PRODUCT_ITEMS_PROPERTY.equals(aKey)) {
            addToProductItems((ProductItem) aValue);
            return;
        }

        super.addValueForKey(aKey, aValue);
    }

    // Unlike addValueForKey there is no presence check before removing; a null key is ignored and
    // other keys go to the superclass.
    public void removeValueForKey(final String aKey, final Object aValue) {

        if (aKey == null) {
            return;
        }

        if (INVOICE_LINE_DISCOUNTS_PROPERTY.equals(aKey)) {
            removeFromInvoiceLineDiscounts((InvoiceLineDiscount) aValue);
            return;
        }

        if (PRODUCT_ITEMS_PROPERTY.equals(aKey)) {
            removeFromProductItems((ProductItem) aValue);
            return;
        }

        super.removeValueForKey(aKey, aValue);
    }

    // Adds one failure for each text field over its limit instead of stopping at the first, so a
    // long title and a long unit both get reported; null fields pass.
    public void validateForSave(final ValidationResult result) {

        if (getDescription() != null) {

            if (getDescription().length() > 32000) {
                result.addFailure(ValidationFailure.validationFailure(this, DESCRIPTION_PROPERTY, "The maximum width for this field is 32000."));
            }
        }

        if (getTitle() != null) {

            // The limit is inclusive: a 200-character title passes and a 201-character one adds a
            // failure against the title property.
            if (getTitle().length() > 200) {
                result.addFailure(ValidationFailure.validationFailure(this, TITLE_PROPERTY, "The maximum width for this field is 200."));
            }
        }

        if (getUnit() != null) {

            if (getUnit().length() > 50) {
                result.addFailure(ValidationFailure.validationFailure(this, UNIT_PROPERTY, "The maximum width for this field is 50."));
            }
        }

        // Runs the superclass checks after these, so both sets of failures end up in the same
        // result.
        super.validateForSave(result);
    }
}
