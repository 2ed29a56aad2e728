/*
 * Holds a tutor role's name, description and timestamps, a to-one link to an expense account, and
 * to-many lists of class costs, pay rates and course class tutors, all attached to a Cayenne
 * object context. When a context is attached, every accessor first calls prepareForAccess, and
 * attribute setters then pass old and new values to propertyChanged so the context can record the
 * edit. The key-coding methods route string keys to these accessors and hand unknown keys to the
 * parent. validateForSave caps the name at 100 characters before the parent's checks run.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.ClassCost;
import ish.oncourse.cayenne.CourseClassTutor;
import ish.oncourse.cayenne.PayRate;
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
 * Generated base of DefinedTutorRole: a role tutors take in classes, with its pay rates over time.
 */
public abstract class _DefinedTutorRole extends PersistentObject implements KeyCoding {

	private static final long serialVersionUID = 1L;

	/**
	 * These strings are the keys passed to prepareForAccess and propertyChanged and matched by the
	 * key-coding methods, so changing one changes the key every caller must use.
	 */
	public static final String CREATED_ON_PROPERTY = "createdOn";
	public static final String DESCRIPTION_PROPERTY = "description";
	public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
	public static final String NAME_PROPERTY = "name";
	public static final String EXPENSE_ACCOUNT_PROPERTY = "expenseAccount";
	public static final String CLASS_COSTS_PROPERTY = "classCosts";
	public static final String PAY_RATES_PROPERTY = "payRates";
	public static final String TUTOR_ROLES_PROPERTY = "tutorRoles";

	/**
	 * All eight names, built once in the static block and shared by every caller.
	 */
	public static final Set<String> _PropertyKeys;

	static {
		// LinkedHashSet keeps insertion order: attributes alphabetically, then the to-one, then
		// the to-many relationships; the wrapper below makes the set read-only.
		Set<String> properties = new LinkedHashSet<>();
		properties.add(CREATED_ON_PROPERTY);
		properties.add(DESCRIPTION_PROPERTY);
		properties.add(MODIFIED_ON_PROPERTY);
		properties.add(NAME_PROPERTY);
		properties.add(EXPENSE_ACCOUNT_PROPERTY);
		properties.add(CLASS_COSTS_PROPERTY);
		properties.add(PAY_RATES_PROPERTY);
		properties.add(TUTOR_ROLES_PROPERTY);
		_PropertyKeys = Collections.unmodifiableSet(properties);
	}

	protected Date createdOn;
	protected String description;
	protected Date modifiedOn;
	protected String name;
	/**
	 * To-one link kept in a ValueHolder; the getter unwraps and casts it, and the setter replaces
	 * the held value.
	 */
	protected ValueHolder expenseAccount;
	/**
	 * Backing lists for the to-many links; the add and remove methods edit these lists directly,
	 * while the getters hand out copies.
	 */
	protected List<ClassCost> classCosts;
	protected List<PayRate> payRates;
	protected List<CourseClassTutor> tutorRoles;

	/**
	 * Attribute getters pass false as the last prepareForAccess argument, while the relationship
	 * getters below pass true. With no context attached, the field is returned as it stands.
	 */
	public Date getCreatedOn() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
		return createdOn;
	}

	/**
	 * prepareForAccess runs before oldValue is captured, so propertyChanged receives the stored
	 * value rather than the field of an object not yet filled. Both calls are skipped when no
	 * context is attached.
	 */
	public void setCreatedOn(Date createdOn) {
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

	public void setDescription(String description) {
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

	public void setModifiedOn(Date modifiedOn) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
		}
		Object oldValue = this.modifiedOn;
		this.modifiedOn = modifiedOn;
		if (objectContext != null) {
			objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, modifiedOn);
		}
	}

	public String getName() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, NAME_PROPERTY, false);
		}
		return name;
	}

	/**
	 * The 100-character limit on name is not applied here; only validateForSave checks it.
	 */
	public void setName(String name) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, NAME_PROPERTY, false);
		}
		Object oldValue = this.name;
		this.name = name;
		if (objectContext != null) {
			objectContext.propertyChanged(this, NAME_PROPERTY, oldValue, name);
		}
	}

	public Account getExpenseAccount() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, EXPENSE_ACCOUNT_PROPERTY, true);
		}
		return (Account) expenseAccount.getValue();
	}

	/**
	 * A deleted target, or a NEW target from another context, is refused; any other target is replaced by its
	 * instance in this context. Null clears the relationship.
	 */
	public void setExpenseAccount(Account expenseAccount) {
		// With no context attached, none of these checks run and the given account is stored as
		// is.
		if (objectContext != null) {
			if (expenseAccount != null) {
				if (expenseAccount.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + expenseAccount);
				}
				if (!getObjectContext().equals(expenseAccount.getObjectContext()) && expenseAccount.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + expenseAccount);
				}
				// The lookup by ObjectId stores this context's instance rather than the caller's.
				// An account from another context that is neither NEW nor DELETED is accepted and
				// swapped this way.
				expenseAccount = (Account) getObjectContext().localObject(expenseAccount.getObjectId(), null);
			}
			// This runs after both checks, so a refused target throws before anything is prepared
			// or written.
			objectContext.prepareForAccess(this, EXPENSE_ACCOUNT_PROPERTY, true);
		}
		this.expenseAccount.setValue(expenseAccount);
	}

	/**
	 * A null field gives an empty list; otherwise the result is a read-only copy. Adding to it
	 * throws, and later addToClassCosts calls do not show in a list already returned.
	 */
	public List<ClassCost> getClassCosts() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CLASS_COSTS_PROPERTY, true);
		}
		return classCosts == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<ClassCost>(classCosts));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToClassCosts(ClassCost object) {
		// A null object skips the check and the lookup and reaches the list as is.
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (ClassCost) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, CLASS_COSTS_PROPERTY, true);
		}
		this.classCosts.add(object);
	}

	/**
	 * List.remove drops only the first equal element and does nothing when the object is absent.
	 */
	public void removeFromClassCosts(ClassCost object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CLASS_COSTS_PROPERTY, true);
		}
		this.classCosts.remove(object);
	}

	public List<PayRate> getPayRates() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PAY_RATES_PROPERTY, true);
		}
		return payRates == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<PayRate>(payRates));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToPayRates(PayRate object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (PayRate) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, PAY_RATES_PROPERTY, true);
		}
		this.payRates.add(object);
	}

	public void removeFromPayRates(PayRate object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PAY_RATES_PROPERTY, true);
		}
		this.payRates.remove(object);
	}

	public List<CourseClassTutor> getTutorRoles() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, TUTOR_ROLES_PROPERTY, true);
		}
		return tutorRoles == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<CourseClassTutor>(tutorRoles));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToTutorRoles(CourseClassTutor object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (CourseClassTutor) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, TUTOR_ROLES_PROPERTY, true);
		}
		this.tutorRoles.add(object);
	}

	public void removeFromTutorRoles(CourseClassTutor object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, TUTOR_ROLES_PROPERTY, true);
		}
		this.tutorRoles.remove(object);
	}

	/**
	 * Returns the shared read-only set, not a copy.
	 */
	public static Set<String> getEntityPropertyKeys() {
		return _PropertyKeys;
	}

	/**
	 * @return the type of the attribute, or the target type of the relationship (the element type for to-many)
	 */
	public static Class<?> getDataTypeForKey(String key) {
		// Each constant is the receiver of equals, so a null or unknown key matches nothing here
		// and is answered by PersistentObject.
		if (CREATED_ON_PROPERTY.equals(key)) {
			return Date.class;
		}
		if (DESCRIPTION_PROPERTY.equals(key)) {
			return String.class;
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			return Date.class;
		}
		if (NAME_PROPERTY.equals(key)) {
			return String.class;
		}
		if (EXPENSE_ACCOUNT_PROPERTY.equals(key)) {
			return Account.class;
		}
		if (CLASS_COSTS_PROPERTY.equals(key)) {
			return ClassCost.class;
		}
		if (PAY_RATES_PROPERTY.equals(key)) {
			return PayRate.class;
		}
		if (TUTOR_ROLES_PROPERTY.equals(key)) {
			return CourseClassTutor.class;
		}
		return PersistentObject.getDataTypeForKey(key);
	}

	/**
	 * A null key is ignored. Attribute and to-one keys reach their setters after the comparison
	 * below, while the to-many keys and any unlisted key fall through to the parent.
	 */
	@Override
	public void setValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		// an unchanged value is not set again, so the record does not become modified
		Object oldValue = getValueForKey(key);
		// BigDecimal uses compareTo, so scale is ignored: 2.5 over a stored 2.50 returns early,
		// although equals would call them different. Integer, String and Date use equals. Any
		// other type, such as an Account, goes on to its setter even when it matches.
		if (value != null && oldValue != null) {
			if (value instanceof BigDecimal && oldValue instanceof BigDecimal) {
				if (((BigDecimal) value).compareTo((BigDecimal) oldValue) == 0) {
					return;
				}
			} else if (value instanceof Integer || value instanceof String || value instanceof Date) {
				if (value.equals(oldValue)) {
					return;
				}
			}
		} else if (value == null && oldValue == null) {
			// Null over a stored value, or a value over null, is not caught here and reaches the
			// setter; that is how a field gets cleared.
			return;
		}
		if (CREATED_ON_PROPERTY.equals(key)) {
			setCreatedOn((Date) value);
			return;
		}
		if (DESCRIPTION_PROPERTY.equals(key)) {
			setDescription((String) value);
			return;
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			setModifiedOn((Date) value);
			return;
		}
		if (NAME_PROPERTY.equals(key)) {
			setName((String) value);
			return;
		}
		if (EXPENSE_ACCOUNT_PROPERTY.equals(key)) {
			setExpenseAccount((Account) value);
			return;
		}
		super.setValueForKey(key, value);
	}

	/**
	 * Every key goes through its public getter, so reads are prepared exactly as for a direct
	 * call. To-many keys return the read-only copies.
	 */
	@Override
	public Object getValueForKey(String key) {
		if (CREATED_ON_PROPERTY.equals(key)) {
			return getCreatedOn();
		}
		if (DESCRIPTION_PROPERTY.equals(key)) {
			return getDescription();
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			return getModifiedOn();
		}
		if (NAME_PROPERTY.equals(key)) {
			return getName();
		}
		if (EXPENSE_ACCOUNT_PROPERTY.equals(key)) {
			return getExpenseAccount();
		}
		if (CLASS_COSTS_PROPERTY.equals(key)) {
			return getClassCosts();
		}
		if (PAY_RATES_PROPERTY.equals(key)) {
			return getPayRates();
		}
		if (TUTOR_ROLES_PROPERTY.equals(key)) {
			return getTutorRoles();
		}
		return super.getValueForKey(key);
	}

	/**
	 * A value is added only when the current list lacks it: with pay rates [r1], adding r1 again
	 * leaves one entry. The contains test uses the getter's copy and the object as passed, before
	 * addTo swaps in this context's instance.
	 */
	@Override
	public void addValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		if (CLASS_COSTS_PROPERTY.equals(key)) {
			if (!getClassCosts().contains(value)) {
				addToClassCosts((ClassCost) value);
			}
			return;
		}
		if (PAY_RATES_PROPERTY.equals(key)) {
			if (!getPayRates().contains(value)) {
				addToPayRates((PayRate) value);
			}
			return;
		}
		if (TUTOR_ROLES_PROPERTY.equals(key)) {
			if (!getTutorRoles().contains(value)) {
				addToTutorRoles((CourseClassTutor) value);
			}
			return;
		}
		super.addValueForKey(key, value);
	}

	/**
	 * No presence test is needed, since removing an absent element leaves the list unchanged.
	 */
	@Override
	public void removeValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		if (CLASS_COSTS_PROPERTY.equals(key)) {
			removeFromClassCosts((ClassCost) value);
			return;
		}
		if (PAY_RATES_PROPERTY.equals(key)) {
			removeFromPayRates((PayRate) value);
			return;
		}
		if (TUTOR_ROLES_PROPERTY.equals(key)) {
			removeFromTutorRoles((CourseClassTutor) value);
			return;
		}
		super.removeValueForKey(key, value);
	}

	@Override
	public void validateForSave(ValidationResult result) {
		// A 101-character name adds a failure against the name property; a name of exactly 100
		// characters, or null, passes. This failure is added before the parent's checks run.
		if (getName() != null && getName().length() > 100) {
			result.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY, "The maximum width for this field is 100."));
		}
		super.validateForSave(result);
	}
}
