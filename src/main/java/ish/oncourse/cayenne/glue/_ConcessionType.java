/*
 * Holds the persisted attributes of an entity (two dates, several Boolean flags, a name, a day
 * count and two Long ids) plus two to-many lists of linked DiscountConcessionType and
 * StudentConcession records. It exposes them through typed getters and setters and through
 * string-keyed KeyCoding methods. When an object context is attached, each typed getter and setter
 * first asks it to prepare the property for access, and each attribute setter then reports the old
 * and new value back to it. The string-keyed methods dispatch on the property name to those typed
 * accessors and pass keys they do not know to PersistentObject. Saving adds a length check on the
 * name.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.DiscountConcessionType;
import ish.oncourse.cayenne.StudentConcession;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.validation.ValidationResult;

/**
 * The typed accessors and the key-coding methods below read and write the same protected fields,
 * so a value set by key is seen by its getter and the other way round.
 */
public abstract class _ConcessionType extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L;

    /**
     * These strings serve both as the property names passed to the object context and as the keys
     * of the key-coding methods. The literals in getDataTypeForKey, setValueForKey and
     * getValueForKey repeat them, so renaming a property means changing both places.
     */
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String CREDENTIAL_EXPIRY_DAYS_PROPERTY = "credentialExpiryDays";
    public static final String HAS_CONCESSION_NUMBER_PROPERTY = "hasConcessionNumber";
    public static final String HAS_EXPIRY_DATE_PROPERTY = "hasExpiryDate";
    public static final String ID_PROPERTY = "id";
    public static final String IS_CONCESSION_PROPERTY = "isConcession";
    public static final String IS_ENABLED_PROPERTY = "isEnabled";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String NAME_PROPERTY = "name";
    public static final String REQUIRES_CREDENTIAL_CHECK_PROPERTY = "requiresCredentialCheck";
    public static final String WILLOW_ID_PROPERTY = "willowId";
    public static final String CONCESSION_TYPE_DISCOUNTS_PROPERTY = "concessionTypeDiscounts";
    public static final String STUDENT_CONCESSIONS_PROPERTY = "studentConcessions";

    /**
     * Every key this class knows, kept in declaration order by the LinkedHashSet and wrapped as
     * unmodifiable so callers cannot add keys.
     */
    public static final Set<String> _PropertyKeys;
    static {
        Set<String> propertyKeys = new LinkedHashSet<String>();
        propertyKeys.add(CREATED_ON_PROPERTY);
        propertyKeys.add(CREDENTIAL_EXPIRY_DAYS_PROPERTY);
        propertyKeys.add(HAS_CONCESSION_NUMBER_PROPERTY);
        propertyKeys.add(HAS_EXPIRY_DATE_PROPERTY);
        propertyKeys.add(ID_PROPERTY);
        propertyKeys.add(IS_CONCESSION_PROPERTY);
        propertyKeys.add(IS_ENABLED_PROPERTY);
        propertyKeys.add(MODIFIED_ON_PROPERTY);
        propertyKeys.add(NAME_PROPERTY);
        propertyKeys.add(REQUIRES_CREDENTIAL_CHECK_PROPERTY);
        propertyKeys.add(WILLOW_ID_PROPERTY);
        propertyKeys.add(CONCESSION_TYPE_DISCOUNTS_PROPERTY);
        propertyKeys.add(STUDENT_CONCESSIONS_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }

    /**
     * Backing fields for the attributes. When a context is attached, the getters call
     * prepareForAccess before reading them, so code that reads these fields directly skips that
     * step.
     */
    protected Date createdOn;
    protected Integer credentialExpiryDays;
    protected Boolean hasConcessionNumber;
    protected Boolean hasExpiryDate;
    protected Long id;
    protected Boolean isConcession;
    protected Boolean isEnabled;
    protected Date modifiedOn;
    protected String name;
    protected Boolean requiresCredentialCheck;
    protected Long willowId;

    /**
     * To-many relationship lists. They may be null, which the getters turn into an empty list, but
     * the add and remove methods use them directly.
     */
    protected List<DiscountConcessionType> concessionTypeDiscounts;
    protected List<StudentConcession> studentConcessions;


    /**
     * With no context the getter just returns the field. With one, prepareForAccess runs first
     * with false as its last flag, the value every attribute accessor here passes, while the list
     * methods pass true.
     */
    public Date getCreatedOn() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return this.createdOn;
    }

    /**
     * Order matters here: the context prepares the property before the old value is read, and
     * propertyChanged runs after the assignment with both old and new values so the context can
     * record the change. Every setter below repeats this pattern.
     */
    public void setCreatedOn(Date createdOn) {
    	if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        Object oldValue = this.createdOn;
        this.createdOn = createdOn;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, createdOn);
        }
    }
    public Integer getCredentialExpiryDays() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CREDENTIAL_EXPIRY_DAYS_PROPERTY, false);
        }
        return this.credentialExpiryDays;
    }

    public void setCredentialExpiryDays(Integer credentialExpiryDays) {
    	if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CREDENTIAL_EXPIRY_DAYS_PROPERTY, false);
        }
        Object oldValue = this.credentialExpiryDays;
        this.credentialExpiryDays = credentialExpiryDays;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, CREDENTIAL_EXPIRY_DAYS_PROPERTY, oldValue, credentialExpiryDays);
        }
    }
    public Boolean getHasConcessionNumber() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, HAS_CONCESSION_NUMBER_PROPERTY, false);
        }
        return this.hasConcessionNumber;
    }

    public void setHasConcessionNumber(Boolean hasConcessionNumber) {
    	if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, HAS_CONCESSION_NUMBER_PROPERTY, false);
        }
        Object oldValue = this.hasConcessionNumber;
        this.hasConcessionNumber = hasConcessionNumber;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, HAS_CONCESSION_NUMBER_PROPERTY, oldValue, hasConcessionNumber);
        }
    }
    public Boolean getHasExpiryDate() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, HAS_EXPIRY_DATE_PROPERTY, false);
        }
        return this.hasExpiryDate;
    }

    public void setHasExpiryDate(Boolean hasExpiryDate) {
    	if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, HAS_EXPIRY_DATE_PROPERTY, false);
        }
        Object oldValue = this.hasExpiryDate;
        this.hasExpiryDate = hasExpiryDate;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, HAS_EXPIRY_DATE_PROPERTY, oldValue, hasExpiryDate);
        }
    }
    public Long getId() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        return this.id;
    }

    public void setId(Long id) {
    	if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        Object oldValue = this.id;
        this.id = id;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, ID_PROPERTY, oldValue, id);
        }
    }
    public Boolean getIsConcession() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, IS_CONCESSION_PROPERTY, false);
        }
        return this.isConcession;
    }

    public void setIsConcession(Boolean isConcession) {
    	if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, IS_CONCESSION_PROPERTY, false);
        }
        Object oldValue = this.isConcession;
        this.isConcession = isConcession;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, IS_CONCESSION_PROPERTY, oldValue, isConcession);
        }
    }
    public Boolean getIsEnabled() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, IS_ENABLED_PROPERTY, false);
        }
        return this.isEnabled;
    }

    public void setIsEnabled(Boolean isEnabled) {
    	if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, IS_ENABLED_PROPERTY, false);
        }
        Object oldValue = this.isEnabled;
        this.isEnabled = isEnabled;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, IS_ENABLED_PROPERTY, oldValue, isEnabled);
        }
    }
    public Date getModifiedOn() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        return this.modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
    	if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        Object oldValue = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, modifiedOn);
        }
    }
    public String getName() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, NAME_PROPERTY, false);
        }
        return this.name;
    }

    public void setName(String name) {
    	if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, NAME_PROPERTY, false);
        }
        Object oldValue = this.name;
        this.name = name;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, NAME_PROPERTY, oldValue, name);
        }
    }
    public Boolean getRequiresCredentialCheck() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, REQUIRES_CREDENTIAL_CHECK_PROPERTY, false);
        }
        return this.requiresCredentialCheck;
    }

    public void setRequiresCredentialCheck(Boolean requiresCredentialCheck) {
    	if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, REQUIRES_CREDENTIAL_CHECK_PROPERTY, false);
        }
        Object oldValue = this.requiresCredentialCheck;
        this.requiresCredentialCheck = requiresCredentialCheck;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, REQUIRES_CREDENTIAL_CHECK_PROPERTY, oldValue, requiresCredentialCheck);
        }
    }
    public Long getWillowId() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        return this.willowId;
    }

    public void setWillowId(Long willowId) {
    	if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        Object oldValue = this.willowId;
        this.willowId = willowId;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldValue, willowId);
        }
    }
    /**
     * Returns a copy of the list wrapped as unmodifiable, so editing the result throws
     * UnsupportedOperationException, and later changes to the relationship do not show in a list
     * already returned. A null field yields an empty list. Change the relationship through
     * addToConcessionTypeDiscounts and removeFromConcessionTypeDiscounts.
     */
    public List<DiscountConcessionType> getConcessionTypeDiscounts() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CONCESSION_TYPE_DISCOUNTS_PROPERTY, true);
        }
        return concessionTypeDiscounts == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<DiscountConcessionType>(concessionTypeDiscounts));
    }

    /**
     * When a context is attached and the object is not null, a NEW object registered in another
     * context is refused with IllegalArgumentException. In every other case the argument is
     * swapped for the instance this context holds for the same ObjectId, so that instance is what
     * gets added. A null object skips these checks and is added as is.
     */
    public void addToConcessionTypeDiscounts(DiscountConcessionType object) {
    	if (this.objectContext != null) {
			if(object != null) {
				if (!this.getObjectContext().equals(object.getObjectContext())
						&& object.getPersistenceState() == PersistenceState.NEW)
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: "
							+ object);
				else
					object = (DiscountConcessionType) this.objectContext.localObject(object.getObjectId(), null);
			}
            this.objectContext.prepareForAccess(this, CONCESSION_TYPE_DISCOUNTS_PROPERTY, true);
        }
        concessionTypeDiscounts.add(object);
    }

    /**
     * Removal relies on the list's equals match; an object not in the list leaves it unchanged.
     */
    public void removeFromConcessionTypeDiscounts(DiscountConcessionType object) {
    	if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CONCESSION_TYPE_DISCOUNTS_PROPERTY, true);
        }
        concessionTypeDiscounts.remove(object);
    }
    /**
     * Same snapshot rules as getConcessionTypeDiscounts: an unmodifiable copy, or an empty list
     * when the field is null.
     */
    public List<StudentConcession> getStudentConcessions() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, STUDENT_CONCESSIONS_PROPERTY, true);
        }
        return studentConcessions == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<StudentConcession>(studentConcessions));
    }

    /**
     * Mirrors addToConcessionTypeDiscounts: a NEW StudentConcession from a different context
     * throws IllegalArgumentException, and otherwise this context's local instance for its
     * ObjectId is added.
     */
    public void addToStudentConcessions(StudentConcession object) {
    	if (this.objectContext != null) {
			if(object != null) {
				if (!this.getObjectContext().equals(object.getObjectContext())
						&& object.getPersistenceState() == PersistenceState.NEW)
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: "
							+ object);
				else
					object = (StudentConcession) this.objectContext.localObject(object.getObjectId(), null);
			}
            this.objectContext.prepareForAccess(this, STUDENT_CONCESSIONS_PROPERTY, true);
        }
        studentConcessions.add(object);
    }

    public void removeFromStudentConcessions(StudentConcession object) {
    	if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, STUDENT_CONCESSIONS_PROPERTY, true);
        }
        studentConcessions.remove(object);
    }



    /**
     * Returns the shared unmodifiable key set itself, not a copy.
     */
    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Maps a key to the Java type of its value. For the two list keys it gives the element type,
     * not List: "studentConcessions" gives StudentConcession.class, while "willowId" gives
     * Long.class. Keys not named here go to PersistentObject's version.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if ("createdOn".equals(key)) {
            return Date.class;
        }
        if ("credentialExpiryDays".equals(key)) {
            return Integer.class;
        }
        if ("hasConcessionNumber".equals(key)) {
            return Boolean.class;
        }
        if ("hasExpiryDate".equals(key)) {
            return Boolean.class;
        }
        if ("id".equals(key)) {
            return Long.class;
        }
        if ("isConcession".equals(key)) {
            return Boolean.class;
        }
        if ("isEnabled".equals(key)) {
            return Boolean.class;
        }
        if ("modifiedOn".equals(key)) {
            return Date.class;
        }
        if ("name".equals(key)) {
            return String.class;
        }
        if ("requiresCredentialCheck".equals(key)) {
            return Boolean.class;
        }
        if ("willowId".equals(key)) {
            return Long.class;
        }
        if ("concessionTypeDiscounts".equals(key)) {
            return DiscountConcessionType.class;
        }
        if ("studentConcessions".equals(key)) {
            return StudentConcession.class;
        }

        return PersistentObject.getDataTypeForKey(key);
    }

    /**
     * A null key is ignored. Before dispatching, the new value is compared with the current one
     * read through getValueForKey, and an equal value returns early so no change reaches the
     * context. Only BigDecimal, Integer, String and Date are compared this way, so Boolean and
     * Long values reach their setter even when unchanged. Setting null over null also returns
     * early.
     */
    public void setValueForKey(final String key, final Object value) {
        if (key == null) {
            return;
        }
        if (value != null && getValueForKey(key) != null) {
            if (value instanceof BigDecimal) {
                // compareTo ignores scale, so a new value of 1.00 over a stored 1.0 counts as
                // equal and the set is skipped.
                if (((BigDecimal) value).compareTo(((BigDecimal) this.getValueForKey(key))) == 0) {
                    return;
                }
            } else if (value instanceof Integer) {
                if (((Integer) value).compareTo(((Integer) this.getValueForKey(key))) == 0) {
                    return;
                }
            } else if (value instanceof String) {
                if (((String) value).equals(((String) this.getValueForKey(key)))) {
                    return;
                }
            } else if (value instanceof Date) {
                if (((Date) value).compareTo(((Date) this.getValueForKey(key))) == 0) {
                    return;
                }
            }
        } else if (value == null && getValueForKey(key) == null) {
            return;
        }

        // Dispatch happens only after the equality check. A value of the wrong type for its key
        // throws ClassCastException at the cast.
        if ("createdOn".equals(key)) {
            setCreatedOn((Date)value);
            return;
        }
        if ("credentialExpiryDays".equals(key)) {
            setCredentialExpiryDays((Integer)value);
            return;
        }
        if ("hasConcessionNumber".equals(key)) {
            setHasConcessionNumber((Boolean)value);
            return;
        }
        if ("hasExpiryDate".equals(key)) {
            setHasExpiryDate((Boolean)value);
            return;
        }
        if ("id".equals(key)) {
            setId((Long)value);
            return;
        }
        if ("isConcession".equals(key)) {
            setIsConcession((Boolean)value);
            return;
        }
        if ("isEnabled".equals(key)) {
            setIsEnabled((Boolean)value);
            return;
        }
        if ("modifiedOn".equals(key)) {
            setModifiedOn((Date)value);
            return;
        }
        if ("name".equals(key)) {
            setName((String)value);
            return;
        }
        if ("requiresCredentialCheck".equals(key)) {
            setRequiresCredentialCheck((Boolean)value);
            return;
        }
        if ("willowId".equals(key)) {
            setWillowId((Long)value);
            return;
        }

        // Keys not matched above, including concessionTypeDiscounts and studentConcessions, are
        // handled by the parent class.
        super.setValueForKey(key, value);
    }

    /**
     * Returns what the typed getters return, so a list key yields the unmodifiable snapshot. Any
     * other key goes to the parent.
     */
    public Object getValueForKey(String key) {
        if ("createdOn".equals(key)) {
            return getCreatedOn();
        }
        if ("credentialExpiryDays".equals(key)) {
            return getCredentialExpiryDays();
        }
        if ("hasConcessionNumber".equals(key)) {
            return getHasConcessionNumber();
        }
        if ("hasExpiryDate".equals(key)) {
            return getHasExpiryDate();
        }
        if ("id".equals(key)) {
            return getId();
        }
        if ("isConcession".equals(key)) {
            return getIsConcession();
        }
        if ("isEnabled".equals(key)) {
            return getIsEnabled();
        }
        if ("modifiedOn".equals(key)) {
            return getModifiedOn();
        }
        if ("name".equals(key)) {
            return getName();
        }
        if ("requiresCredentialCheck".equals(key)) {
            return getRequiresCredentialCheck();
        }
        if ("willowId".equals(key)) {
            return getWillowId();
        }
        if ("concessionTypeDiscounts".equals(key)) {
            return getConcessionTypeDiscounts();
        }
        if ("studentConcessions".equals(key)) {
            return getStudentConcessions();
        }
        return super.getValueForKey(key);
    }

    /**
     * A null key is ignored. The current value for the key is read as a list, and if any element
     * equals aValue the call returns without adding anything. For example, adding a
     * StudentConcession already in studentConcessions is a no-op, so repeated adds leave one
     * entry.
     */
    public void addValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }
        @SuppressWarnings("unchecked")
        List<Object> list = (List<Object>) getValueForKey(aKey);
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                if (list.get(i).equals(aValue)) {
                    return;
                }
            }
        }

        // Goes through the typed add method so its context checks and localizing apply.
        if ("concessionTypeDiscounts".equals(aKey)) {
            this.addToConcessionTypeDiscounts((DiscountConcessionType) aValue);
            return;
        }
        if ("studentConcessions".equals(aKey)) {
            this.addToStudentConcessions((StudentConcession) aValue);
            return;
        }
        // Other keys reach the parent only after passing the duplicate check above.
        super.addValueForKey(aKey, aValue);
    }

    /**
     * A null key is ignored. No presence check is made here: the list keys go straight to the
     * typed remove methods.
     */
    public void removeValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }
        if ("concessionTypeDiscounts".equals(aKey)) {
            this.removeFromConcessionTypeDiscounts((DiscountConcessionType) aValue);
            return;
        }
        if ("studentConcessions".equals(aKey)) {
            this.removeFromStudentConcessions((StudentConcession) aValue);
            return;
        }
        super.removeValueForKey(aKey, aValue);
    }

    /**
     * Records a failure when the name is longer than 256 characters: a 257-character name fails,
     * while a 256-character or null name passes. The parent validation runs afterwards in every
     * case, so failures from both levels collect in the same result.
     */
    public void validateForSave(ValidationResult result) {
        if (getName() != null && getName().length() > 256) {
            result.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY,
                    "The maximum width for this field is 256."));
        }
        super.validateForSave(result);
    }

}
