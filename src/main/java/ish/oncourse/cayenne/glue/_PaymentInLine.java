/*
 * Stores the attributes of a line that ties one incoming payment to an invoice (amount, creation
 * and modification dates, id and willowId) plus four to-one links: an outgoing Account, an
 * Invoice, a PaymentIn and a Payslip. Typed getters and setters consult the attached Cayenne
 * ObjectContext before each access. Attribute setters report old and new values to the context for
 * change tracking; without a context, fields are used directly. Key-based get, set, add and remove
 * calls route by property name to those accessors, drop writes that leave the value unchanged and
 * pass other keys to the superclass. Save validation adds no checks of its own.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.math.Money;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.cayenne.Payslip;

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
 * This a model object class for Paylines which map a single payment to an invoice
 */
public abstract class _PaymentInLine extends PaymentLine implements KeyCoding {
 private static final long serialVersionUID = 1L;

 public static final String AMOUNT_PROPERTY = "amount";
 public static final String CREATED_ON_PROPERTY = "createdOn";
 public static final String ID_PROPERTY = "id";
 public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
 public static final String WILLOW_ID_PROPERTY = "willowId";
 public static final String ACCOUNT_OUT_PROPERTY = "accountOut";
 public static final String INVOICE_PROPERTY = "invoice";
 public static final String PAYMENT_IN_PROPERTY = "paymentIn";
 public static final String PAYSLIP_PROPERTY = "payslip";

 /**
  * Shared set of the names this class routes by key, made unmodifiable so that callers of
  * getEntityPropertyKeys cannot change it.
  */
 public static final Set<String> _PropertyKeys;

 static {
   // Insertion order is kept, so iteration yields the five attributes first and then the four
   // relationships.
   Set<String> propertyKeys = new LinkedHashSet<String>();
   propertyKeys.add(AMOUNT_PROPERTY);
   propertyKeys.add(CREATED_ON_PROPERTY);
   propertyKeys.add(ID_PROPERTY);
   propertyKeys.add(MODIFIED_ON_PROPERTY);
   propertyKeys.add(WILLOW_ID_PROPERTY);
   propertyKeys.add(ACCOUNT_OUT_PROPERTY);
   propertyKeys.add(INVOICE_PROPERTY);
   propertyKeys.add(PAYMENT_IN_PROPERTY);
   propertyKeys.add(PAYSLIP_PROPERTY);
   
   _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
 }

 /**
  * Attribute values, including the numeric id and willowId, held as plain fields and reached
  * through the accessors so the context is consulted first.
  */
 protected Money amount;
 protected Date createdOn;
 protected Long id;
 protected Date modifiedOn;
 protected Long willowId;

 /**
  * Holders for the four to-one links; the relationship accessors dereference them without a null
  * check, so they must be set before use.
  */
 protected ValueHolder accountOut;
 protected ValueHolder invoice;
 protected ValueHolder paymentIn;
 protected ValueHolder payslip;

public Money getAmount() {
   if (objectContext != null) {
     // False marks a plain attribute; preparing before the read lets the context fetch an
     // unresolved object so the returned amount is real data.
     objectContext.prepareForAccess(this, AMOUNT_PROPERTY, false);
   }
   return amount;
 }

 public void setAmount(final Money amount) {
   // Prepare, then capture the old value, store the new one and report both. Money is outside
   // setValueForKey's equality shortcut, so an equal amount set by key is still reported as a
   // change.
   if (objectContext != null) {
     objectContext.prepareForAccess(this, AMOUNT_PROPERTY, false);
   }
   Object oldValue = this.amount;
   this.amount = amount;
   if (objectContext != null) {
     objectContext.propertyChanged(this, AMOUNT_PROPERTY, oldValue, amount);
   }
 }

 public Date getCreatedOn() {
   if (objectContext != null) {
     objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
   }
   return createdOn;
 }

 public void setCreatedOn(final Date createdOn) {
   if (objectContext != null) {
     objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
   }
   Object oldValue = this.createdOn;
   this.createdOn = createdOn;
   if (objectContext != null) {
     objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, createdOn);
   }
 }

 public Long getId() {
   if (objectContext != null) {
     objectContext.prepareForAccess(this, ID_PROPERTY, false);
   }
   return id;
 }

 public void setId(final Long id) {
   // Same prepare, store and report order as setAmount. A Long is also outside the shortcut, so
   // setting id by key to its current value still reaches this setter.
   if (objectContext != null) {
     objectContext.prepareForAccess(this, ID_PROPERTY, false);
   }
   Object oldValue = this.id;
   this.id = id;
   if (objectContext != null) {
     objectContext.propertyChanged(this, ID_PROPERTY, oldValue, id);
   }
 }

 public Date getModifiedOn() {
   if (objectContext != null) {
     objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
   }
   return modifiedOn;
 }

 public void setModifiedOn(final Date modifiedOn) {
   if (objectContext != null) {
     objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
   }
   Object oldValue = this.modifiedOn;
   this.modifiedOn = modifiedOn;
   if (objectContext != null) {
     objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, modifiedOn);
   }
 }

 public Long getWillowId() {
   if (objectContext != null) {
     objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
   }
   return willowId;
 }

 public void setWillowId(final Long willowId) {
   // Same order as the other attribute setters; like id, an unchanged willowId written by key is
   // not filtered out.
   if (objectContext != null) {
     objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
   }
   Object oldValue = this.willowId;
   this.willowId = willowId;
   if (objectContext != null) {
     objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldValue, willowId);
   }
 }

public Account getAccountOut() {
   if (objectContext != null) {
     // True lets the context fault in the related account lazily; the cast assumes the holder only
     // contains an Account or null.
     objectContext.prepareForAccess(this, ACCOUNT_OUT_PROPERTY, true);
   }
   return (Account)accountOut.getValue();
 }

 public void setAccountOut(Account accountOut) {
   if (objectContext != null) {
     // Checks run only when this object has a context; null clears the link without any check.
     if (accountOut != null)
     {
       // Linking to a deleted account throws here, before anything is prepared or stored.
       if (PersistenceState.DELETED == accountOut.getPersistenceState())
       {
         throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + accountOut);
       }
       else if (!this.getObjectContext().equals(accountOut.getObjectContext()) && PersistenceState.NEW == accountOut.getPersistenceState())
       {
         // A NEW account registered in another context has no committed identity here, so the link
         // is refused.
         throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + accountOut);
       }
       else {
         // Otherwise the argument is swapped for this context's own instance with the same
         // ObjectId, so a committed account from another context is accepted as a local copy.
         accountOut = (Account)getObjectContext().localObject(accountOut.getObjectId(), null);
       }
     }

     // Prepared only after the checks, so a rejected argument leaves the link unchanged.
     objectContext.prepareForAccess(this, ACCOUNT_OUT_PROPERTY, true);
   }
   // With no context, the argument is stored as given with none of the checks above.
   this.accountOut.setValue(accountOut);
 }
 public Invoice getInvoice() {
   if (objectContext != null) {
     objectContext.prepareForAccess(this, INVOICE_PROPERTY, true);
   }
   return (Invoice)invoice.getValue();
 }

 public void setInvoice(Invoice invoice) {
   // Same deleted, cross-context-new and local-object rules as setAccountOut, applied to the
   // invoice link.
   if (objectContext != null) {
     if (invoice != null)
     {
       if (PersistenceState.DELETED == invoice.getPersistenceState())
       {
         throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + invoice);
       }
       else if (!this.getObjectContext().equals(invoice.getObjectContext()) && PersistenceState.NEW == invoice.getPersistenceState())
       {
         throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + invoice);
       }
       else {
         invoice = (Invoice)getObjectContext().localObject(invoice.getObjectId(), null);
       }
     }

     objectContext.prepareForAccess(this, INVOICE_PROPERTY, true);
   }
   this.invoice.setValue(invoice);
 }
 public PaymentIn getPaymentIn() {
   if (objectContext != null) {
     objectContext.prepareForAccess(this, PAYMENT_IN_PROPERTY, true);
   }
   return (PaymentIn)paymentIn.getValue();
 }

 public void setPaymentIn(PaymentIn paymentIn) {
   // Same rules as setAccountOut; a payment deleted in its context cannot become this line's
   // payment.
   if (objectContext != null) {
     if (paymentIn != null)
     {
       if (PersistenceState.DELETED == paymentIn.getPersistenceState())
       {
         throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + paymentIn);
       }
       else if (!this.getObjectContext().equals(paymentIn.getObjectContext()) && PersistenceState.NEW == paymentIn.getPersistenceState())
       {
         throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + paymentIn);
       }
       else {
         paymentIn = (PaymentIn)getObjectContext().localObject(paymentIn.getObjectId(), null);
       }
     }

     objectContext.prepareForAccess(this, PAYMENT_IN_PROPERTY, true);
   }
   this.paymentIn.setValue(paymentIn);
 }
 public Payslip getPayslip() {
   if (objectContext != null) {
     objectContext.prepareForAccess(this, PAYSLIP_PROPERTY, true);
   }
   return (Payslip)payslip.getValue();
 }

 public void setPayslip(Payslip payslip) {
   // Same rules as setAccountOut, applied to the payslip link.
   if (objectContext != null) {
     if (payslip != null)
     {
       if (PersistenceState.DELETED == payslip.getPersistenceState())
       {
         throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + payslip);
       }
       else if (!this.getObjectContext().equals(payslip.getObjectContext()) && PersistenceState.NEW == payslip.getPersistenceState())
       {
         throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + payslip);
       }
       else {
         payslip = (Payslip)getObjectContext().localObject(payslip.getObjectId(), null);
       }
     }

     objectContext.prepareForAccess(this, PAYSLIP_PROPERTY, true);
   }
   this.payslip.setValue(payslip);
 }

 public static Set<String> getEntityPropertyKeys() {
   // Returns the shared unmodifiable set itself, not a copy.
   return _PropertyKeys;
 }

 /**
  * Static, so it hides the inherited method instead of overriding it; unmatched and null keys go
  * straight to PersistentObject's static mapping, bypassing PaymentLine.
  */
 public static Class<?> getDataTypeForKey(String key) {
   if (AMOUNT_PROPERTY.equals(key) ) {
     return Money.class;
   }
   if (CREATED_ON_PROPERTY.equals(key) ) {
     return Date.class;
   }
   if (ID_PROPERTY.equals(key) ) {
     return Long.class;
   }
   if (MODIFIED_ON_PROPERTY.equals(key) ) {
     return Date.class;
   }
   if (WILLOW_ID_PROPERTY.equals(key) ) {
     return Long.class;
   }
   if (ACCOUNT_OUT_PROPERTY.equals(key)) {
     return Account.class;
   }
   if (INVOICE_PROPERTY.equals(key)) {
     return Invoice.class;
   }
   if (PAYMENT_IN_PROPERTY.equals(key)) {
     return PaymentIn.class;
   }
   if (PAYSLIP_PROPERTY.equals(key)) {
     return Payslip.class;
   }
   return PersistentObject.getDataTypeForKey(key);
 }

 /**
  * Writes a property by name through its typed setter, first dropping writes that leave the stored
  * value unchanged.
  */
 public void setValueForKey(String key, Object value) {
   if (key == null) {
     return;
   }

   // Only BigDecimal, Integer, String and Date values are compared, with Date and BigDecimal by
   // compareTo; Money, Long and related objects always reach their setter, even when equal.
   if (null != value && null != getValueForKey(key)) {
           if (value instanceof BigDecimal) {
                 if (((BigDecimal)value).compareTo((BigDecimal)getValueForKey(key)) == 0) {
                   return;
                 }
           } else if (value instanceof Integer) {
                 if (((Integer)value).compareTo((Integer)getValueForKey(key)) == 0) {
                   return;
                 }
           }
           else if(value instanceof String)
           {
              if (((String)value).equals(getValueForKey(key)) ) 
              {
                return;
              }
           }
           else if(value instanceof Date)
           {
              if (((Date)value).compareTo((Date)getValueForKey(key)) == 0) 
              {
                return;
              }
           }     
   }
   // Null over null is a no-op; null over a stored value continues and clears that property.
   if (null == value && null == getValueForKey(key)) {
         return;
   }
   if (AMOUNT_PROPERTY.equals(key)) {
         setAmount((Money)value);
         return;
   }
   if (CREATED_ON_PROPERTY.equals(key)) {
         setCreatedOn((Date)value);
         return;
   }
   if (ID_PROPERTY.equals(key)) {
         setId((Long)value);
         return;
   }
   if (MODIFIED_ON_PROPERTY.equals(key)) {
         setModifiedOn((Date)value);
         return;
   }
   if (WILLOW_ID_PROPERTY.equals(key)) {
         setWillowId((Long)value);
         return;
   }
   if (ACCOUNT_OUT_PROPERTY.equals(key)) {
         setAccountOut((Account)value);
         return;
   }
   if (INVOICE_PROPERTY.equals(key)) {
         setInvoice((Invoice)value);
         return;
   }
   if (PAYMENT_IN_PROPERTY.equals(key)) {
         setPaymentIn((PaymentIn)value);
         return;
   }
   if (PAYSLIP_PROPERTY.equals(key)) {
         setPayslip((Payslip)value);
         return;
   }
   // Keys not declared in this class are handed to the superclass.
   super.setValueForKey(key, value);
 }

 public Object getValueForKey(String key) {
   // Each key is read through its typed getter, so context preparation happens for key-based reads
   // too; other keys and null go to the superclass.
   if (AMOUNT_PROPERTY.equals(key)) {
     return getAmount();
   }
   if (CREATED_ON_PROPERTY.equals(key)) {
     return getCreatedOn();
   }
   if (ID_PROPERTY.equals(key)) {
     return getId();
   }
   if (MODIFIED_ON_PROPERTY.equals(key)) {
     return getModifiedOn();
   }
   if (WILLOW_ID_PROPERTY.equals(key)) {
     return getWillowId();
   }
   if (ACCOUNT_OUT_PROPERTY.equals(key)) {
     return getAccountOut();
   }
   if (INVOICE_PROPERTY.equals(key)) {
     return getInvoice();
   }
   if (PAYMENT_IN_PROPERTY.equals(key)) {
     return getPaymentIn();
   }
   if (PAYSLIP_PROPERTY.equals(key)) {
     return getPayslip();
   }
return super.getValueForKey(key);
 }
 /** add value for key, unless the list under that key already contains it
*/
public void addValueForKey(String aKey, Object aValue){
       // A null key is ignored rather than passed to the superclass.
       if (aKey == null ) {
               return;
         }

         // The value under the key is treated as a list; when it is null, the add goes ahead
         // without a duplicate check.
         List list = (List)getValueForKey(aKey);

         if (list != null) {
             // Compares each element with equals; finding an equal element makes the call a no-op,
             // so the list keeps one copy of each value.
             for (int i = 0; i < list.size(); i++) {
                   if (list.get(i).equals(aValue)) {
                         return;
                   }
             }
         }

         super.addValueForKey(aKey, aValue);
}

/** Remove value for key
*/
public void removeValueForKey(String aKey, Object aValue){
       // A null key is ignored; other keys go to the superclass unchanged.
       if (aKey == null ) {
               return;
         }
         super.removeValueForKey(aKey, aValue);
}

/**
* Validates object before save
*/
public void validateForSave(ValidationResult result) {
  // No field checks are added here, so any failures come from the superclass.
  super.validateForSave(result);
}
 }
