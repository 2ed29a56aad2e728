/*
 * Base persistent entity for an account transaction: a Money amount, creation, modification and
 * transaction dates, an id, a foreignRecordId with an AccountTransactionType held in tableName,
 * and a to-one link to an Account. Attribute getters and setters go through the ObjectContext with
 * prepareForAccess and then propertyChanged. The account link is kept in a Cayenne ValueHolder
 * that is read and written through getValue and setValue. The string-keyed KeyCoding methods
 * translate property names into these typed calls, including the account link in setValueForKey,
 * and defer every other key to PersistentObject.
 */
package ish.oncourse.cayenne.glue;

import ish.common.types.AccountTransactionType;
import ish.foundation.KeyCoding;
import ish.math.Money;
import ish.oncourse.cayenne.Account;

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
 * Auto generated base superclass for the AccountTransaction persistent object.
 */
public abstract class _AccountTransaction extends PersistentObject implements KeyCoding {

	private static final long serialVersionUID = 1L; 

        
    public static final String AMOUNT_PROPERTY = "amount";
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String FOREIGN_RECORD_ID_PROPERTY = "foreignRecordId";
    public static final String ID_PROPERTY = "id";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String TABLE_NAME_PROPERTY = "tableName";
    public static final String TRANSACTION_DATE_PROPERTY = "transactionDate";

    public static final String ACCOUNT_PROPERTY = "account";
    
    /**
     * Read-only set holding the seven attribute names followed by the account relationship name,
     * in that order because of the LinkedHashSet.
     */
    public static final Set<String> _PropertyKeys;	
	
	static {
        Set<String> propertyKeys = new LinkedHashSet<String>();
        propertyKeys.add(AMOUNT_PROPERTY);
        propertyKeys.add(CREATED_ON_PROPERTY);
        propertyKeys.add(FOREIGN_RECORD_ID_PROPERTY);
        propertyKeys.add(ID_PROPERTY);
        propertyKeys.add(MODIFIED_ON_PROPERTY);
        propertyKeys.add(TABLE_NAME_PROPERTY);
        propertyKeys.add(TRANSACTION_DATE_PROPERTY);

        propertyKeys.add(ACCOUNT_PROPERTY);
        
        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
	}
	
	
        
    /**
     * The amount is held as Money rather than BigDecimal, so the BigDecimal equality shortcut in
     * setValueForKey does not apply to it.
     */
    protected Money amount;
    protected Date createdOn;
    protected Long foreignRecordId;
    protected Long id;
    protected Date modifiedOn;
    /**
     * Typed as AccountTransactionType; getDataTypeForKey reports that class for this key.
     */
    protected AccountTransactionType tableName;
    protected Date transactionDate;
    

    /**
     * To-one relationship held in a ValueHolder, which getAccount and setAccount read and write
     * through getValue and setValue rather than storing the Account directly.
     */
    protected ValueHolder account;


    public Money getAmount() {
        // When attached, each getter asks the context to prepare this property first; false marks
        // it as a plain attribute, not a relationship.
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, AMOUNT_PROPERTY, false);
        return this.amount;
    }

    public void setAmount(Money amount) {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, AMOUNT_PROPERTY, false);
        // The previous value is kept so that propertyChanged receives both the old and new values;
        // a detached object just updates the field.
        Object oldValue = this.amount;
        this.amount = amount;
        if(this.objectContext != null)
            this.objectContext.propertyChanged(this, AMOUNT_PROPERTY, oldValue , amount);
    }

        
    public Date getCreatedOn() {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        return this.createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        Object oldValue = this.createdOn;
        this.createdOn = createdOn;
        if(this.objectContext != null)
            this.objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue , createdOn);
    }

        
    public Long getForeignRecordId() {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, FOREIGN_RECORD_ID_PROPERTY, false);
        return this.foreignRecordId;
    }

    public void setForeignRecordId(Long foreignRecordId) {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, FOREIGN_RECORD_ID_PROPERTY, false);
        Object oldValue = this.foreignRecordId;
        this.foreignRecordId = foreignRecordId;
        if(this.objectContext != null)
            this.objectContext.propertyChanged(this, FOREIGN_RECORD_ID_PROPERTY, oldValue , foreignRecordId);
    }

        
    public Long getId() {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, ID_PROPERTY, false);
        return this.id;
    }

    public void setId(Long id) {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, ID_PROPERTY, false);
        Object oldValue = this.id;
        this.id = id;
        if(this.objectContext != null)
            this.objectContext.propertyChanged(this, ID_PROPERTY, oldValue , id);
    }

        
    public Date getModifiedOn() {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        return this.modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        Object oldValue = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if(this.objectContext != null)
            this.objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue , modifiedOn);
    }

        
    public AccountTransactionType getTableName() {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, TABLE_NAME_PROPERTY, false);
        return this.tableName;
    }

    public void setTableName(AccountTransactionType tableName) {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, TABLE_NAME_PROPERTY, false);
        Object oldValue = this.tableName;
        this.tableName = tableName;
        if(this.objectContext != null)
            this.objectContext.propertyChanged(this, TABLE_NAME_PROPERTY, oldValue , tableName);
    }

        
    public Date getTransactionDate() {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, TRANSACTION_DATE_PROPERTY, false);
        return this.transactionDate;
    }

    public void setTransactionDate(Date transactionDate) {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, TRANSACTION_DATE_PROPERTY, false);
        Object oldValue = this.transactionDate;
        this.transactionDate = transactionDate;
        if(this.objectContext != null)
            this.objectContext.propertyChanged(this, TRANSACTION_DATE_PROPERTY, oldValue , transactionDate);
    }

        

    public Account getAccount() {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, ACCOUNT_PROPERTY, true);
        return (Account) this.account.getValue();
    }
        
    public void setAccount(Account account) {
        if(this.objectContext != null)
    	{
            // With a context attached, a non-null account is checked before linking. A DELETED
            // account is refused first, then a NEW account from another context; both cases throw
            // IllegalArgumentException.
            if(account != null) {
                    
                //Check the relationship is valid, and prevent it if not
                    
                if(account.getPersistenceState() == PersistenceState.DELETED) 
                	throw new IllegalArgumentException(
                            "Cannot setup a relationship from " +
                            this +
                            " to a deleted record: " +
                            account);

            
                if(!getObjectContext().equals(account.getObjectContext()) && 
                        account.getPersistenceState() == PersistenceState.NEW ) 
                	throw new IllegalArgumentException(
                            "Cannot setup a relationship between two new objects in different contexts: " +
                            this +
                            " and " +
                            account);

            	// Any account that passes is replaced by the instance registered in this
            	// transaction's context, so the ValueHolder only refers to objects of one context.
            	account = (Account)this.getObjectContext().localObject(account.getObjectId(), null);
            }
            // The relationship is prepared after the target is localized and just before setValue
            // replaces it. Passing null skips the checks and clears the link.
            this.objectContext.prepareForAccess(this, ACCOUNT_PROPERTY, true);
        }
        this.account.setValue(account);
    }

    

	public static Set<String> getEntityPropertyKeys() {
		return _PropertyKeys;
	}
	
	/**
	 * Maps each key to its Java type, with the account key mapping to Account, and defers unknown
	 * keys to PersistentObject.getDataTypeForKey.
	 */
	public static Class<?> getDataTypeForKey(String key) {
            if(AMOUNT_PROPERTY.equals(key))
                return Money.class;
            if(CREATED_ON_PROPERTY.equals(key))
                return Date.class;
            if(FOREIGN_RECORD_ID_PROPERTY.equals(key))
                return Long.class;
            if(ID_PROPERTY.equals(key))
                return Long.class;
            if(MODIFIED_ON_PROPERTY.equals(key))
                return Date.class;
            if(TABLE_NAME_PROPERTY.equals(key))
                return AccountTransactionType.class;
            if(TRANSACTION_DATE_PROPERTY.equals(key))
                return Date.class;

            if(ACCOUNT_PROPERTY.equals(key))
                return Account.class;
            return PersistentObject.getDataTypeForKey(key);
	}

	public void setValueForKey(String key,Object value) {
		if(null == key)
			return;
		// Equal values return early without calling a setter: BigDecimal, Integer and Date are
		// compared by compareTo and String by equals. Money, Long, AccountTransactionType and
		// Account values are not compared here and always reach their setter. For example, setting
		// the same Money amount twice still calls propertyChanged.
		if(null != value && null != this.getValueForKey(key))
		{
			if(value instanceof BigDecimal) {
				if(0 == ((BigDecimal)value).compareTo((BigDecimal)this.getValueForKey(key))) {
					return;
				}
			} 
			else if(value instanceof Integer) {
				if(0 == ((Integer)value).compareTo((Integer)this.getValueForKey(key))) {
					return;
				}
			} 
			else if(value instanceof String) {
				if(((String)value).equals((String)this.getValueForKey(key))) {
					return;
				}
			}
			else if(value instanceof Date) {
				if(0 == ((Date)value).compareTo((Date)this.getValueForKey(key))) {
					return;
				}
			}
			
		} else if(null == value && null == this.getValueForKey(key)) {
			return;
		}
        if(AMOUNT_PROPERTY.equals(key)) {
            this.setAmount((Money) value);
            return; 
        }
        if(CREATED_ON_PROPERTY.equals(key)) {
            this.setCreatedOn((Date) value);
            return; 
        }
        if(FOREIGN_RECORD_ID_PROPERTY.equals(key)) {
            this.setForeignRecordId((Long) value);
            return; 
        }
        if(ID_PROPERTY.equals(key)) {
            this.setId((Long) value);
            return; 
        }
        if(MODIFIED_ON_PROPERTY.equals(key)) {
            this.setModifiedOn((Date) value);
            return; 
        }
        if(TABLE_NAME_PROPERTY.equals(key)) {
            this.setTableName((AccountTransactionType) value);
            return; 
        }
        if(TRANSACTION_DATE_PROPERTY.equals(key)) {
            this.setTransactionDate((Date) value);
            return; 
        }

		// The account relationship goes through setAccount, so the deleted and cross-context
		// checks also apply to key-based updates.
		if(ACCOUNT_PROPERTY.equals(key)) {
			this.setAccount((Account)value);
			return;
		}

		// Keys not handled above go to PersistentObject.
		super.setValueForKey(key, value);
	}
	
	public Object getValueForKey(String key) {
        if(AMOUNT_PROPERTY.equals(key)) {
            return this.getAmount();
        }
        if(CREATED_ON_PROPERTY.equals(key)) {
            return this.getCreatedOn();
        }
        if(FOREIGN_RECORD_ID_PROPERTY.equals(key)) {
            return this.getForeignRecordId();
        }
        if(ID_PROPERTY.equals(key)) {
            return this.getId();
        }
        if(MODIFIED_ON_PROPERTY.equals(key)) {
            return this.getModifiedOn();
        }
        if(TABLE_NAME_PROPERTY.equals(key)) {
            return this.getTableName();
        }
        if(TRANSACTION_DATE_PROPERTY.equals(key)) {
            return this.getTransactionDate();
        }

        if(ACCOUNT_PROPERTY.equals(key)) {
            return this.getAccount();
        }

        return super.getValueForKey(key);
	}

        @SuppressWarnings("unchecked")
	public void addValueForKey(String aKey, Object aValue) {
            if(null == aKey)
                return;

            // The duplicate scan runs first, and then every add is passed to the superclass, since
            // this entity defines no to-many relationships of its own.
            List<Object> list = (List<Object>) this.getValueForKey(aKey);
            if(null != list) {
                for (int j = 0; j < list.size(); j++) {
                    if(list.get(j).equals(aValue))
                        return;
                }
            }

            super.addValueForKey(aKey, aValue);
	}
        

        public void removeValueForKey(String aKey, Object aValue) {
            if(null == aKey)
                return;

            // No keys are removed at this level; all removals go to PersistentObject.
            super.removeValueForKey(aKey, aValue);
	}

        
    /**
     * No entity-level rules; validation is left entirely to PersistentObject.
     */
    public void validateForSave(ValidationResult result) {
    	super.validateForSave(result);
    }

}
