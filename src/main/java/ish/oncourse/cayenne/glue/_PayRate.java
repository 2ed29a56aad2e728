/*
 * Holds the stored fields of a pay rate record (creation and modification dates, description,
 * oncost rate, money rate, repetition type and start date) plus two to-one links, one to a
 * DefinedTutorRole and one to a SystemUser. Each typed getter and setter first asks the attached
 * Cayenne ObjectContext to prepare the property. Attribute setters then report the old and new
 * values so the context can track the change. With no context attached, fields are read and
 * written directly. The string-keyed methods route by property name to these typed accessors, skip
 * writes that would not change the stored value, and hand other keys to the superclass, while
 * validateForSave caps the description length before delegating.
 */
package ish.oncourse.cayenne.glue;

import ish.common.types.ClassCostRepetitionType;
import ish.foundation.KeyCoding;
import ish.math.Money;
import ish.oncourse.cayenne.DefinedTutorRole;
import ish.oncourse.cayenne.SystemUser;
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

/**
 * Abstract, so instances come from concrete subclasses, which inherit the accessors, the key-value
 * routing and the save validation below.
 */
public abstract class _PayRate extends PersistentObject implements KeyCoding {
 private static final long serialVersionUID = 1L;

 public static final String CREATED_ON_PROPERTY = "createdOn";
 public static final String DESCRIPTION_PROPERTY = "description";
 public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
 public static final String ONCOST_RATE_PROPERTY = "oncostRate";
 public static final String RATE_PROPERTY = "rate";
 public static final String TYPE_PROPERTY = "type";
 public static final String VALID_FROM_PROPERTY = "validFrom";
 public static final String DEFINED_TUTOR_ROLE_PROPERTY = "definedTutorRole";
 public static final String EDITED_BY_USER_PROPERTY = "editedByUser";

 /**
  * Shared set of the names this class routes by key, wrapped unmodifiable so that callers of
  * getEntityPropertyKeys cannot add or remove entries.
  */
 public static final Set<String> _PropertyKeys;

 static {
   // LinkedHashSet keeps insertion order, so iteration yields the seven attributes first and the
   // two relationships last.
   Set<String> propertyKeys = new LinkedHashSet<String>();
   propertyKeys.add(CREATED_ON_PROPERTY);
   propertyKeys.add(DESCRIPTION_PROPERTY);
   propertyKeys.add(MODIFIED_ON_PROPERTY);
   propertyKeys.add(ONCOST_RATE_PROPERTY);
   propertyKeys.add(RATE_PROPERTY);
   propertyKeys.add(TYPE_PROPERTY);
   propertyKeys.add(VALID_FROM_PROPERTY);
   propertyKeys.add(DEFINED_TUTOR_ROLE_PROPERTY);
   propertyKeys.add(EDITED_BY_USER_PROPERTY);
   
   _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
 }

 /**
  * Attribute values; going through the accessors ensures the ObjectContext is consulted before
  * each read or write.
  */
 protected Date createdOn;
 protected String description;
 protected Date modifiedOn;
 protected BigDecimal oncostRate;
 protected Money rate;
 protected ClassCostRepetitionType type;
 protected Date validFrom;

 /**
  * To-one links are held in ValueHolders rather than direct references; the relationship getters
  * and setters dereference these holders without a null check, so they must be set before any
  * relationship access.
  */
 protected ValueHolder definedTutorRole;
 protected ValueHolder editedByUser;

 public Date getCreatedOn() {
   // Preparing before the read lets the context resolve a not-yet-fetched object so the field
   // holds real data; false marks a plain attribute, while the relationship accessors pass true.
   if (objectContext != null) {
     objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
   }
   return createdOn;
 }

 public void setCreatedOn(final Date createdOn) {
   // Prepare first so the old value captured below is the resolved one and not an unfetched
   // default; then store the new value and report old and new so the context records the change
   // for its next commit.
   if (objectContext != null) {
     objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
   }
   Object oldValue = this.createdOn;
   this.createdOn = createdOn;
   if (objectContext != null) {
     objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, createdOn);
   }
 }

 public String getDescription() {
   if (objectContext != null) {
     objectContext.prepareForAccess(this, DESCRIPTION_PROPERTY, false);
   }
   return description;
 }

 public void setDescription(final String description) {
   // Same prepare, store and report order as setCreatedOn; an over-long description is accepted
   // here and only rejected later by validateForSave.
   if (objectContext != null) {
     objectContext.prepareForAccess(this, DESCRIPTION_PROPERTY, false);
   }
   Object oldValue = this.description;
   this.description = description;
   if (objectContext != null) {
     objectContext.propertyChanged(this, DESCRIPTION_PROPERTY, oldValue, description);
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

 public BigDecimal getOncostRate() {
   if (objectContext != null) {
     objectContext.prepareForAccess(this, ONCOST_RATE_PROPERTY, false);
   }
   return oncostRate;
 }

 public void setOncostRate(final BigDecimal oncostRate) {
   // BigDecimal values set here are stored with their exact scale, although setValueForKey treats
   // 1.0 and 1.00 as equal and skips such a write.
   if (objectContext != null) {
     objectContext.prepareForAccess(this, ONCOST_RATE_PROPERTY, false);
   }
   Object oldValue = this.oncostRate;
   this.oncostRate = oncostRate;
   if (objectContext != null) {
     objectContext.propertyChanged(this, ONCOST_RATE_PROPERTY, oldValue, oncostRate);
   }
 }

 public Money getRate() {
   if (objectContext != null) {
     objectContext.prepareForAccess(this, RATE_PROPERTY, false);
   }
   return rate;
 }

 public void setRate(final Money rate) {
   // Money is not in setValueForKey's equality shortcut, so setting an equal rate by key still
   // reaches this setter and reports a change.
   if (objectContext != null) {
     objectContext.prepareForAccess(this, RATE_PROPERTY, false);
   }
   Object oldValue = this.rate;
   this.rate = rate;
   if (objectContext != null) {
     objectContext.propertyChanged(this, RATE_PROPERTY, oldValue, rate);
   }
 }

 public ClassCostRepetitionType getType() {
   if (objectContext != null) {
     objectContext.prepareForAccess(this, TYPE_PROPERTY, false);
   }
   return type;
 }

 public void setType(final ClassCostRepetitionType type) {
   if (objectContext != null) {
     objectContext.prepareForAccess(this, TYPE_PROPERTY, false);
   }
   Object oldValue = this.type;
   this.type = type;
   if (objectContext != null) {
     objectContext.propertyChanged(this, TYPE_PROPERTY, oldValue, type);
   }
 }

 public Date getValidFrom() {
   if (objectContext != null) {
     objectContext.prepareForAccess(this, VALID_FROM_PROPERTY, false);
   }
   return validFrom;
 }

 public void setValidFrom(final Date validFrom) {
   if (objectContext != null) {
     objectContext.prepareForAccess(this, VALID_FROM_PROPERTY, false);
   }
   Object oldValue = this.validFrom;
   this.validFrom = validFrom;
   if (objectContext != null) {
     objectContext.propertyChanged(this, VALID_FROM_PROPERTY, oldValue, validFrom);
   }
 }

 public DefinedTutorRole getDefinedTutorRole() {
   if (objectContext != null) {
     // True lets the context fault in the related object lazily; the cast assumes the holder only
     // contains a DefinedTutorRole or null.
     objectContext.prepareForAccess(this, DEFINED_TUTOR_ROLE_PROPERTY, true);
   }
   return (DefinedTutorRole)definedTutorRole.getValue();
 }

 public void setDefinedTutorRole(DefinedTutorRole definedTutorRole) {
   if (objectContext != null) {
     // Checks run only when this object has a context; a null argument clears the link and skips
     // them.
     if (definedTutorRole != null)
     {
       // A deleted target cannot be linked; for example, passing a role after it was deleted in
       // its context throws here and leaves the link unchanged.
       if (PersistenceState.DELETED == definedTutorRole.getPersistenceState())
       {
         throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + definedTutorRole);
       }
       else if (!this.getObjectContext().equals(definedTutorRole.getObjectContext()) && PersistenceState.NEW == definedTutorRole.getPersistenceState())
       {
         // A NEW object from another context has no committed identity that this context could
         // look up, so it cannot be brought across.
         throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + definedTutorRole);
       }
       else {
         // Any other target is replaced by this context's own instance with the same ObjectId, so
         // the holder keeps only objects registered in this context; a committed object from
         // another context is accepted this way.
         definedTutorRole = (DefinedTutorRole)getObjectContext().localObject(definedTutorRole.getObjectId(), null);
       }
     }

     // Prepared only after the checks, so a rejected argument causes no access preparation and no
     // change.
     objectContext.prepareForAccess(this, DEFINED_TUTOR_ROLE_PROPERTY, true);
   }
   // Without a context the argument is stored exactly as given, with none of the checks above.
   this.definedTutorRole.setValue(definedTutorRole);
 }
 public SystemUser getEditedByUser() {
   if (objectContext != null) {
     objectContext.prepareForAccess(this, EDITED_BY_USER_PROPERTY, true);
   }
   return (SystemUser)editedByUser.getValue();
 }

 public void setEditedByUser(SystemUser editedByUser) {
   // Same deleted, cross-context-new and local-object rules as setDefinedTutorRole, applied to the
   // user link.
   if (objectContext != null) {
     if (editedByUser != null)
     {
       if (PersistenceState.DELETED == editedByUser.getPersistenceState())
       {
         throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + editedByUser);
       }
       else if (!this.getObjectContext().equals(editedByUser.getObjectContext()) && PersistenceState.NEW == editedByUser.getPersistenceState())
       {
         throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + editedByUser);
       }
       else {
         editedByUser = (SystemUser)getObjectContext().localObject(editedByUser.getObjectId(), null);
       }
     }

     objectContext.prepareForAccess(this, EDITED_BY_USER_PROPERTY, true);
   }
   this.editedByUser.setValue(editedByUser);
 }

 public static Set<String> getEntityPropertyKeys() {
   // Returns the shared unmodifiable set itself, not a copy.
   return _PropertyKeys;
 }

 /**
  * Static, so it hides rather than overrides the PersistentObject method, and the caller's
  * declared class decides which mapping is used; null and unknown keys fall through to
  * PersistentObject.
  */
 public static Class<?> getDataTypeForKey(String key) {
   if (CREATED_ON_PROPERTY.equals(key) ) {
     return Date.class;
   }
   if (DESCRIPTION_PROPERTY.equals(key) ) {
     return String.class;
   }
   if (MODIFIED_ON_PROPERTY.equals(key) ) {
     return Date.class;
   }
   if (ONCOST_RATE_PROPERTY.equals(key) ) {
     return BigDecimal.class;
   }
   if (RATE_PROPERTY.equals(key) ) {
     return Money.class;
   }
   if (TYPE_PROPERTY.equals(key) ) {
     return ClassCostRepetitionType.class;
   }
   if (VALID_FROM_PROPERTY.equals(key) ) {
     return Date.class;
   }
   if (DEFINED_TUTOR_ROLE_PROPERTY.equals(key)) {
     return DefinedTutorRole.class;
   }
   if (EDITED_BY_USER_PROPERTY.equals(key)) {
     return SystemUser.class;
   }
   return PersistentObject.getDataTypeForKey(key);
 }

 /**
  * Writes a property by name through its typed setter, after first dropping writes that would
  * leave the value unchanged so that no change is reported for them.
  */
 public void setValueForKey(String key, Object value) {
   if (key == null) {
     return;
   }

   // The shortcut covers only BigDecimal, Integer, String and Date values; Money, enum and
   // related-object values always reach their setter. BigDecimal and Date use compareTo, so
   // storing 1.00 over 1.0 is dropped.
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
   // Null over null is a no-op; null over a stored value continues and clears the property through
   // its setter.
   if (null == value && null == getValueForKey(key)) {
         return;
   }
   // Each branch casts to the property's declared type before calling its setter.
   if (CREATED_ON_PROPERTY.equals(key)) {
         setCreatedOn((Date)value);
         return;
   }
   if (DESCRIPTION_PROPERTY.equals(key)) {
         setDescription((String)value);
         return;
   }
   if (MODIFIED_ON_PROPERTY.equals(key)) {
         setModifiedOn((Date)value);
         return;
   }
   if (ONCOST_RATE_PROPERTY.equals(key)) {
         setOncostRate((BigDecimal)value);
         return;
   }
   if (RATE_PROPERTY.equals(key)) {
         setRate((Money)value);
         return;
   }
   if (TYPE_PROPERTY.equals(key)) {
         setType((ClassCostRepetitionType)value);
         return;
   }
   if (VALID_FROM_PROPERTY.equals(key)) {
         setValidFrom((Date)value);
         return;
   }
   if (DEFINED_TUTOR_ROLE_PROPERTY.equals(key)) {
         setDefinedTutorRole((DefinedTutorRole)value);
         return;
   }
   if (EDITED_BY_USER_PROPERTY.equals(key)) {
         setEditedByUser((SystemUser)value);
         return;
   }
   // Keys not declared in this class are left to the superclass.
   super.setValueForKey(key, value);
 }

 public Object getValueForKey(String key) {
   // Reads go through the typed getters, so key-based reads also trigger context preparation; a
   // null key matches nothing and reaches the superclass.
   if (CREATED_ON_PROPERTY.equals(key)) {
     return getCreatedOn();
   }
   if (DESCRIPTION_PROPERTY.equals(key)) {
     return getDescription();
   }
   if (MODIFIED_ON_PROPERTY.equals(key)) {
     return getModifiedOn();
   }
   if (ONCOST_RATE_PROPERTY.equals(key)) {
     return getOncostRate();
   }
   if (RATE_PROPERTY.equals(key)) {
     return getRate();
   }
   if (TYPE_PROPERTY.equals(key)) {
     return getType();
   }
   if (VALID_FROM_PROPERTY.equals(key)) {
     return getValidFrom();
   }
   if (DEFINED_TUTOR_ROLE_PROPERTY.equals(key)) {
     return getDefinedTutorRole();
   }
   if (EDITED_BY_USER_PROPERTY.equals(key)) {
     return getEditedByUser();
   }
return super.getValueForKey(key);
 }
 /** add value for key, unless the list under that key already contains it
*/
public void addValueForKey(String aKey, Object aValue){
       // A null key is ignored rather than passed on.
       if (aKey == null ) {
               return;
         }

         // The current value under the key is treated as a list; when it is null, the duplicate
         // check is skipped and the add proceeds.
         List list = (List)getValueForKey(aKey);

         if (list != null) {
             // Linear scan using equals; an equal element makes the call a no-op, so adding the
             // same object twice leaves a single entry.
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
       // A null key is ignored; other keys are removed by the superclass without any extra checks.
       if (aKey == null ) {
               return;
         }
         super.removeValueForKey(aKey, aValue);
}

/**
* Validates object before save
*/
public void validateForSave(ValidationResult result) {
// A description over 128 characters adds a failure; for example, 129 characters fails, while
// exactly 128 or null passes. Failures are collected in the result rather than thrown, and the
// superclass checks still run afterwards.
if (this.getDescription() != null && this.getDescription().length() > 128) {
    result.addFailure(ValidationFailure.validationFailure(this, DESCRIPTION_PROPERTY, "The maximum width for this field is 128."));
}
  super.validateForSave(result);
}
 }
