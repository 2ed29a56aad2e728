/*
 * Holds the mapped fields and four list-valued relations of a Discount entity for Apache Cayenne,
 * with typed getters and setters plus string-keyed access through KeyCoding. When the object is
 * attached to a context, each accessor first asks it to prepare the property, and each setter then
 * reports the old and new values to it so the change is tracked. The key-based methods route
 * property names to those accessors. setValueForKey drops writes of an equal BigDecimal, Integer,
 * String or Date, and of null over null; addValueForKey drops elements already present. Keys not
 * handled here fall through to PersistentObject, and validateForSave checks the lengths of five
 * text fields before the superclass check runs.
 */
package ish.oncourse.cayenne.glue;

import ish.common.types.DiscountType;
import ish.foundation.KeyCoding;
import ish.math.Money;
import ish.math.MoneyRounding;
import ish.oncourse.cayenne.DiscountConcessionType;
import ish.oncourse.cayenne.DiscountCourseClass;
import ish.oncourse.cayenne.DiscountMembership;
import ish.oncourse.cayenne.InvoiceLineDiscount;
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
 * Abstract, so instances come from a subclass. The dispatch methods further down compare keys
 * against string literals rather than these constants, so renaming a property means changing its
 * constant, its _PropertyKeys entry and every matching literal together.
 */
public abstract class _Discount extends PersistentObject implements KeyCoding {

	private static final long serialVersionUID = 1L; 

    /**
     * Each constant is the name passed to prepareForAccess, propertyChanged or ValidationFailure
     * for its property. Its value must stay identical to the literal tested in getDataTypeForKey,
     * setValueForKey and getValueForKey.
     */
    public static final String CODE_PROPERTY = "code";
    public static final String COMBINATION_TYPE_PROPERTY = "combinationType";
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String DISCOUNT_DOLLAR_PROPERTY = "discountDollar";
    public static final String DISCOUNT_MAX_PROPERTY = "discountMax";
    public static final String DISCOUNT_MIN_PROPERTY = "discountMin";
    public static final String DISCOUNT_PERCENT_PROPERTY = "discountPercent";
    public static final String DISCOUNT_TYPE_PROPERTY = "discountType";
    public static final String HIDE_ON_WEB_PROPERTY = "hideOnWeb";
    public static final String ID_PROPERTY = "id";
    public static final String IS_AVAILABLE_ON_WEB_PROPERTY = "isAvailableOnWeb";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String NAME_PROPERTY = "name";
    public static final String PREDICTED_STUDENTS_PERCENTAGE_PROPERTY = "predictedStudentsPercentage";
    public static final String PUBLIC_DESCRIPTION_PROPERTY = "publicDescription";
    public static final String ROUNDING_PROPERTY = "rounding";
    public static final String STUDENT_AGE_PROPERTY = "studentAge";
    public static final String STUDENT_CONCESSION_OBSOLETE_PROPERTY = "studentConcessionObsolete";
    public static final String STUDENT_ENROLLED_WITHIN_DAYS_PROPERTY = "studentEnrolledWithinDays";
    public static final String STUDENT_POSTCODE_PROPERTY = "studentPostcode";
    public static final String VALID_FROM_PROPERTY = "validFrom";
    public static final String VALID_TO_PROPERTY = "validTo";
    public static final String WILLOW_ID_PROPERTY = "willowId";
    /**
     * These four names are relations, not scalar values. getDataTypeForKey maps them to their
     * element class, and setValueForKey has no branch for them, so key-based writes of them reach
     * the superclass.
     */
    public static final String DISCOUNT_CONCESSION_TYPES_PROPERTY = "discountConcessionTypes";
    public static final String DISCOUNT_COURSE_CLASSES_PROPERTY = "discountCourseClasses";
    public static final String DISCOUNT_MEMBERSHIPS_PROPERTY = "discountMemberships";
    public static final String INVOICE_LINE_DISCOUNTS_PROPERTY = "invoiceLineDiscounts";

    /**
     * Lists all 27 property names exactly once: 23 scalars followed by 4 relations. It is
     * published read-only, so getEntityPropertyKeys can return this one shared instance on every
     * call.
     */
    public static final Set<String> _PropertyKeys;

    static {
        // A LinkedHashSet keeps insertion order, so iteration follows the order of the add calls
        // below. Scalars come first, alphabetically, and then the relations, also alphabetically.
        Set<String> propertyKeys = new LinkedHashSet<String>();
        propertyKeys.add("code");
        propertyKeys.add("combinationType");
        propertyKeys.add("createdOn");
        propertyKeys.add("discountDollar");
        propertyKeys.add("discountMax");
        propertyKeys.add("discountMin");
        propertyKeys.add("discountPercent");
        propertyKeys.add("discountType");
        propertyKeys.add("hideOnWeb");
        propertyKeys.add("id");
        propertyKeys.add("isAvailableOnWeb");
        propertyKeys.add("modifiedOn");
        propertyKeys.add("name");
        propertyKeys.add("predictedStudentsPercentage");
        propertyKeys.add("publicDescription");
        propertyKeys.add("rounding");
        propertyKeys.add("studentAge");
        propertyKeys.add("studentConcessionObsolete");
        propertyKeys.add("studentEnrolledWithinDays");
        propertyKeys.add("studentPostcode");
        propertyKeys.add("validFrom");
        propertyKeys.add("validTo");
        propertyKeys.add("willowId");
        propertyKeys.add("discountConcessionTypes");
        propertyKeys.add("discountCourseClasses");
        propertyKeys.add("discountMemberships");
        propertyKeys.add("invoiceLineDiscounts");
        // Only the unmodifiable wrapper escapes this block, and no other code keeps a reference to
        // the inner set, so its contents are fixed from here on.
        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);

    }

    /**
     * These are the backing fields for the scalar properties. A subclass that reads them directly
     * skips the prepareForAccess step that the getters run first.
     */
    protected String code;
    /**
     * This is a Boolean, as are hideOnWeb and isAvailableOnWeb. setValueForKey has no Boolean
     * branch, so a non-null value equal to the current one is still passed to the setter and
     * reported as a change.
     */
    protected Boolean combinationType;
    protected Date createdOn;
    /**
     * There are three Money fields. setValueForKey has no equality branch for Money, so a
     * key-based write of the same amount still calls the setter.
     */
    protected Money discountDollar;
    protected Money discountMax;
    protected Money discountMin;
    /**
     * This is a BigDecimal, as is predictedStudentsPercentage. setValueForKey compares these with
     * compareTo, so 0.1 and 0.10 count as equal and the second write is dropped.
     */
    protected BigDecimal discountPercent;
    protected DiscountType discountType;
    protected Boolean hideOnWeb;
    /**
     * This is a Long, as is willowId. setValueForKey has no Long branch, so an equal Long is
     * written again through the setter.
     */
    protected Long id;
    protected Boolean isAvailableOnWeb;
    protected Date modifiedOn;
    protected String name;
    protected BigDecimal predictedStudentsPercentage;
    protected String publicDescription;
    protected MoneyRounding rounding;
    /**
     * Kept as a String, with no parsing anywhere in this class. validateForSave rejects values
     * longer than five characters.
     */
    protected String studentAge;
    /**
     * This is an Integer, as is studentEnrolledWithinDays. setValueForKey compares these with
     * compareTo, so an equal boxed value is not written again.
     */
    protected Integer studentConcessionObsolete;
    protected Integer studentEnrolledWithinDays;
    protected String studentPostcode;
    /**
     * These Dates are compared with compareTo in setValueForKey. Two distinct Date objects holding
     * the same instant count as equal, and the write is skipped.
     */
    protected Date validFrom;
    protected Date validTo;
    protected Long willowId;

    /**
     * These are the backing lists for the relations. The addTo and removeFrom methods change them
     * in place, while the getters hand out copies and never these lists.
     */
    protected List<DiscountConcessionType> discountConcessionTypes;
    protected List<DiscountCourseClass> discountCourseClasses;
    protected List<DiscountMembership> discountMemberships;
    protected List<InvoiceLineDiscount> invoiceLineDiscounts;

    /**
     * Like every scalar getter here, this calls prepareForAccess with false, and only when
     * attached to a context. A detached object simply returns the field. validateForSave reads
     * code through this getter.
     */
    public String getCode() {
        if(objectContext != null) {
          objectContext.prepareForAccess(this, CODE_PROPERTY, false);
        }
        return code;
    }

    /**
     * The old value is read after prepareForAccess, so the value handed to propertyChanged is the
     * prepared one. When detached, only the field changes and nothing is reported. The length is
     * not checked here; validateForSave flags codes over 20 characters.
     */
    public void setCode(String code) {
        if(objectContext != null) {
          objectContext.prepareForAccess(this, CODE_PROPERTY, false);
        }
        // The old value must be captured before the assignment, because propertyChanged needs both
        // the previous and the new value.
        Object oldValue = this.code;
        this.code = code;
        if(objectContext != null) {
            objectContext.propertyChanged(this, CODE_PROPERTY, oldValue, code);
        }
    }
    public Boolean getCombinationType() {
        if(objectContext != null) {
          objectContext.prepareForAccess(this, COMBINATION_TYPE_PROPERTY, false);
        }
        return combinationType;
    }

    /**
     * A key-based write of TRUE over TRUE is not filtered out by setValueForKey and still reaches
     * propertyChanged here.
     */
    public void setCombinationType(Boolean combinationType) {
        if(objectContext != null) {
          objectContext.prepareForAccess(this, COMBINATION_TYPE_PROPERTY, false);
        }
        Object oldValue = this.combinationType;
        this.combinationType = combinationType;
        if(objectContext != null) {
            objectContext.propertyChanged(this, COMBINATION_TYPE_PROPERTY, oldValue, combinationType);
        }
    }
    public Date getCreatedOn() {
        if(objectContext != null) {
          objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return createdOn;
    }

    /**
     * Through setValueForKey, a Date at the same instant as the current one returns early and
     * never reaches this setter. Nothing in this class fills createdOn or modifiedOn by itself.
     */
    public void setCreatedOn(Date createdOn) {
        if(objectContext != null) {
          objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        Object oldValue = this.createdOn;
        this.createdOn = createdOn;
        if(objectContext != null) {
            objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, createdOn);
        }
    }
    /**
     * Returns the stored Money object as it is. No rounding or range check is applied on read.
     */
    public Money getDiscountDollar() {
        if(objectContext != null) {
          objectContext.prepareForAccess(this, DISCOUNT_DOLLAR_PROPERTY, false);
        }
        return discountDollar;
    }

    /**
     * Because setValueForKey has no Money branch, an equal amount written by key still lands here
     * and is reported.
     */
    public void setDiscountDollar(Money discountDollar) {
        if(objectContext != null) {
          objectContext.prepareForAccess(this, DISCOUNT_DOLLAR_PROPERTY, false);
        }
        Object oldValue = this.discountDollar;
        this.discountDollar = discountDollar;
        if(objectContext != null) {
            objectContext.propertyChanged(this, DISCOUNT_DOLLAR_PROPERTY, oldValue, discountDollar);
        }
    }
    public Money getDiscountMax() {
        if(objectContext != null) {
          objectContext.prepareForAccess(this, DISCOUNT_MAX_PROPERTY, false);
        }
        return discountMax;
    }

    /**
     * Nothing in this class compares this value with discountMin or discountDollar. Each Money
     * field is set independently.
     */
    public void setDiscountMax(Money discountMax) {
        if(objectContext != null) {
          objectContext.prepareForAccess(this, DISCOUNT_MAX_PROPERTY, false);
        }
        Object oldValue = this.discountMax;
        this.discountMax = discountMax;
        if(objectContext != null) {
            objectContext.propertyChanged(this, DISCOUNT_MAX_PROPERTY, oldValue, discountMax);
        }
    }
    public Money getDiscountMin() {
        if(objectContext != null) {
          objectContext.prepareForAccess(this, DISCOUNT_MIN_PROPERTY, false);
        }
        return discountMin;
    }

    /**
     * No sign or range check is made on this Money value, either here or in validateForSave.
     */
    public void setDiscountMin(Money discountMin) {
        if(objectContext != null) {
          objectContext.prepareForAccess(this, DISCOUNT_MIN_PROPERTY, false);
        }
        Object oldValue = this.discountMin;
        this.discountMin = discountMin;
        if(objectContext != null) {
            objectContext.propertyChanged(this, DISCOUNT_MIN_PROPERTY, oldValue, discountMin);
        }
    }
    public BigDecimal getDiscountPercent() {
        if(objectContext != null) {
          objectContext.prepareForAccess(this, DISCOUNT_PERCENT_PROPERTY, false);
        }
        return discountPercent;
    }

    /**
     * The value is stored with the scale it was given. setValueForKey skips it only when compareTo
     * finds it equal to the current value, for example 0.10 written over 0.1.
     */
    public void setDiscountPercent(BigDecimal discountPercent) {
        if(objectContext != null) {
          objectContext.prepareForAccess(this, DISCOUNT_PERCENT_PROPERTY, false);
        }
        Object oldValue = this.discountPercent;
        this.discountPercent = discountPercent;
        if(objectContext != null) {
            objectContext.propertyChanged(this, DISCOUNT_PERCENT_PROPERTY, oldValue, discountPercent);
        }
    }
    public DiscountType getDiscountType() {
        if(objectContext != null) {
          objectContext.prepareForAccess(this, DISCOUNT_TYPE_PROPERTY, false);
        }
        return discountType;
    }

    /**
     * A non-null DiscountType always passes setValueForKey's equality step, because no branch
     * there handles this type.
     */
    public void setDiscountType(DiscountType discountType) {
        if(objectContext != null) {
          objectContext.prepareForAccess(this, DISCOUNT_TYPE_PROPERTY, false);
        }
        Object oldValue = this.discountType;
        this.discountType = discountType;
        if(objectContext != null) {
            objectContext.propertyChanged(this, DISCOUNT_TYPE_PROPERTY, oldValue, discountType);
        }
    }
    public Boolean getHideOnWeb() {
        if(objectContext != null) {
          objectContext.prepareForAccess(this, HIDE_ON_WEB_PROPERTY, false);
        }
        return hideOnWeb;
    }

    /**
     * No link to isAvailableOnWeb is enforced; each of these Booleans is set on its own.
     */
    public void setHideOnWeb(Boolean hideOnWeb) {
        if(objectContext != null) {
          objectContext.prepareForAccess(this, HIDE_ON_WEB_PROPERTY, false);
        }
        Object oldValue = this.hideOnWeb;
        this.hideOnWeb = hideOnWeb;
        if(objectContext != null) {
            objectContext.propertyChanged(this, HIDE_ON_WEB_PROPERTY, oldValue, hideOnWeb);
        }
    }
    public Long getId() {
        if(objectContext != null) {
          objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        return id;
    }

    /**
     * The id goes through prepareForAccess and propertyChanged like any other scalar. A key-based
     * write of the same Long is not skipped.
     */
    public void setId(Long id) {
        if(objectContext != null) {
          objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        Object oldValue = this.id;
        this.id = id;
        if(objectContext != null) {
            objectContext.propertyChanged(this, ID_PROPERTY, oldValue, id);
        }
    }
    public Boolean getIsAvailableOnWeb() {
        if(objectContext != null) {
          objectContext.prepareForAccess(this, IS_AVAILABLE_ON_WEB_PROPERTY, false);
        }
        return isAvailableOnWeb;
    }

    /**
     * This has the same Boolean path as hideOnWeb: only null over null is skipped when written by
     * key.
     */
    public void setIsAvailableOnWeb(Boolean isAvailableOnWeb) {
        if(objectContext != null) {
          objectContext.prepareForAccess(this, IS_AVAILABLE_ON_WEB_PROPERTY, false);
        }
        Object oldValue = this.isAvailableOnWeb;
        this.isAvailableOnWeb = isAvailableOnWeb;
        if(objectContext != null) {
            objectContext.propertyChanged(this, IS_AVAILABLE_ON_WEB_PROPERTY, oldValue, isAvailableOnWeb);
        }
    }
    public Date getModifiedOn() {
        if(objectContext != null) {
          objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        return modifiedOn;
    }

    /**
     * Callers supply this timestamp; no method here sets it during a change.
     */
    public void setModifiedOn(Date modifiedOn) {
        if(objectContext != null) {
          objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        Object oldValue = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if(objectContext != null) {
            objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, modifiedOn);
        }
    }
    public String getName() {
        if(objectContext != null) {
          objectContext.prepareForAccess(this, NAME_PROPERTY, false);
        }
        return name;
    }

    /**
     * An over-long name is accepted here and is reported only when validateForSave runs, which
     * flags names over 100 characters.
     */
    public void setName(String name) {
        if(objectContext != null) {
          objectContext.prepareForAccess(this, NAME_PROPERTY, false);
        }
        Object oldValue = this.name;
        this.name = name;
        if(objectContext != null) {
            objectContext.propertyChanged(this, NAME_PROPERTY, oldValue, name);
        }
    }
    public BigDecimal getPredictedStudentsPercentage() {
        if(objectContext != null) {
          objectContext.prepareForAccess(this, PREDICTED_STUDENTS_PERCENTAGE_PROPERTY, false);
        }
        return predictedStudentsPercentage;
    }

    /**
     * setValueForKey compares this BigDecimal with compareTo, so a value differing only in scale
     * is not written again.
     */
    public void setPredictedStudentsPercentage(BigDecimal predictedStudentsPercentage) {
        if(objectContext != null) {
          objectContext.prepareForAccess(this, PREDICTED_STUDENTS_PERCENTAGE_PROPERTY, false);
        }
        Object oldValue = this.predictedStudentsPercentage;
        this.predictedStudentsPercentage = predictedStudentsPercentage;
        if(objectContext != null) {
            objectContext.propertyChanged(this, PREDICTED_STUDENTS_PERCENTAGE_PROPERTY, oldValue, predictedStudentsPercentage);
        }
    }
    public String getPublicDescription() {
        if(objectContext != null) {
          objectContext.prepareForAccess(this, PUBLIC_DESCRIPTION_PROPERTY, false);
        }
        return publicDescription;
    }

    /**
     * validateForSave allows up to 32000 characters, the largest limit in this class.
     */
    public void setPublicDescription(String publicDescription) {
        if(objectContext != null) {
          objectContext.prepareForAccess(this, PUBLIC_DESCRIPTION_PROPERTY, false);
        }
        Object oldValue = this.publicDescription;
        this.publicDescription = publicDescription;
        if(objectContext != null) {
            objectContext.propertyChanged(this, PUBLIC_DESCRIPTION_PROPERTY, oldValue, publicDescription);
        }
    }
    /**
     * The rounding value is only stored and returned; no method in this class applies it to the
     * Money fields.
     */
    public MoneyRounding getRounding() {
        if(objectContext != null) {
          objectContext.prepareForAccess(this, ROUNDING_PROPERTY, false);
        }
        return rounding;
    }

    /**
     * MoneyRounding has no branch in setValueForKey, so a non-null equal value written by key
     * still arrives here.
     */
    public void setRounding(MoneyRounding rounding) {
        if(objectContext != null) {
          objectContext.prepareForAccess(this, ROUNDING_PROPERTY, false);
        }
        Object oldValue = this.rounding;
        this.rounding = rounding;
        if(objectContext != null) {
            objectContext.propertyChanged(this, ROUNDING_PROPERTY, oldValue, rounding);
        }
    }
    public String getStudentAge() {
        if(objectContext != null) {
          objectContext.prepareForAccess(this, STUDENT_AGE_PROPERTY, false);
        }
        return studentAge;
    }

    /**
     * The value is stored as text with no format check. At save time, anything longer than five
     * characters adds a failure.
     */
    public void setStudentAge(String studentAge) {
        if(objectContext != null) {
          objectContext.prepareForAccess(this, STUDENT_AGE_PROPERTY, false);
        }
        Object oldValue = this.studentAge;
        this.studentAge = studentAge;
        if(objectContext != null) {
            objectContext.propertyChanged(this, STUDENT_AGE_PROPERTY, oldValue, studentAge);
        }
    }
    public Integer getStudentConcessionObsolete() {
        if(objectContext != null) {
          objectContext.prepareForAccess(this, STUDENT_CONCESSION_OBSOLETE_PROPERTY, false);
        }
        return studentConcessionObsolete;
    }

    /**
     * setValueForKey compares Integers with compareTo, so writing 3 over 3 by key returns early
     * and never reaches here.
     */
    public void setStudentConcessionObsolete(Integer studentConcessionObsolete) {
        if(objectContext != null) {
          objectContext.prepareForAccess(this, STUDENT_CONCESSION_OBSOLETE_PROPERTY, false);
        }
        Object oldValue = this.studentConcessionObsolete;
        this.studentConcessionObsolete = studentConcessionObsolete;
        if(objectContext != null) {
            objectContext.propertyChanged(this, STUDENT_CONCESSION_OBSOLETE_PROPERTY, oldValue, studentConcessionObsolete);
        }
    }
    public Integer getStudentEnrolledWithinDays() {
        if(objectContext != null) {
          objectContext.prepareForAccess(this, STUDENT_ENROLLED_WITHIN_DAYS_PROPERTY, false);
        }
        return studentEnrolledWithinDays;
    }

    /**
     * No check is made on zero or negative values, either here or in validateForSave.
     */
    public void setStudentEnrolledWithinDays(Integer studentEnrolledWithinDays) {
        if(objectContext != null) {
          objectContext.prepareForAccess(this, STUDENT_ENROLLED_WITHIN_DAYS_PROPERTY, false);
        }
        Object oldValue = this.studentEnrolledWithinDays;
        this.studentEnrolledWithinDays = studentEnrolledWithinDays;
        if(objectContext != null) {
            objectContext.propertyChanged(this, STUDENT_ENROLLED_WITHIN_DAYS_PROPERTY, oldValue, studentEnrolledWithinDays);
        }
    }
    public String getStudentPostcode() {
        if(objectContext != null) {
          objectContext.prepareForAccess(this, STUDENT_POSTCODE_PROPERTY, false);
        }
        return studentPostcode;
    }

    /**
     * validateForSave flags postcodes longer than 500 characters. Shorter values are stored
     * without a format check.
     */
    public void setStudentPostcode(String studentPostcode) {
        if(objectContext != null) {
          objectContext.prepareForAccess(this, STUDENT_POSTCODE_PROPERTY, false);
        }
        Object oldValue = this.studentPostcode;
        this.studentPostcode = studentPostcode;
        if(objectContext != null) {
            objectContext.propertyChanged(this, STUDENT_POSTCODE_PROPERTY, oldValue, studentPostcode);
        }
    }
    public Date getValidFrom() {
        if(objectContext != null) {
          objectContext.prepareForAccess(this, VALID_FROM_PROPERTY, false);
        }
        return validFrom;
    }

    /**
     * The order of validFrom against validTo is not checked, either here or in validateForSave.
     */
    public void setValidFrom(Date validFrom) {
        if(objectContext != null) {
          objectContext.prepareForAccess(this, VALID_FROM_PROPERTY, false);
        }
        Object oldValue = this.validFrom;
        this.validFrom = validFrom;
        if(objectContext != null) {
            objectContext.propertyChanged(this, VALID_FROM_PROPERTY, oldValue, validFrom);
        }
    }
    public Date getValidTo() {
        if(objectContext != null) {
          objectContext.prepareForAccess(this, VALID_TO_PROPERTY, false);
        }
        return validTo;
    }

    /**
     * Either bound may be null. This class never requires validTo to be set.
     */
    public void setValidTo(Date validTo) {
        if(objectContext != null) {
          objectContext.prepareForAccess(this, VALID_TO_PROPERTY, false);
        }
        Object oldValue = this.validTo;
        this.validTo = validTo;
        if(objectContext != null) {
            objectContext.propertyChanged(this, VALID_TO_PROPERTY, oldValue, validTo);
        }
    }
    public Long getWillowId() {
        if(objectContext != null) {
          objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        return willowId;
    }

    /**
     * This has the same Long path as id: an equal Long written by key is not skipped.
     */
    public void setWillowId(Long willowId) {
        if(objectContext != null) {
          objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        Object oldValue = this.willowId;
        this.willowId = willowId;
        if(objectContext != null) {
            objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldValue, willowId);
        }
    }
    /**
     * This passes true to prepareForAccess, which Cayenne takes as its lazy-faulting flag, unlike
     * the scalar getters. getValueForKey and addValueForKey both read the relation through this
     * method.
     */
    public List<DiscountConcessionType> getDiscountConcessionTypes() {
        if(objectContext != null) {
         objectContext.prepareForAccess(this, DISCOUNT_CONCESSION_TYPES_PROPERTY, true);
        }
        // Returns an unmodifiable copy. Callers cannot change the relation through it, and it does
        // not reflect later adds or removes, so changes must go through addTo... and
        // removeFrom.... A field never filled (no context) reads as an empty list.
        return this.discountConcessionTypes == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<DiscountConcessionType>(this.discountConcessionTypes));
    }

    /**
     * Takes an object from any context and stores this context's instance for it. A NEW object
     * from another context is rejected before any lookup is tried. When detached, the argument is
     * added unchanged.
     */
    public void addToDiscountConcessionTypes(DiscountConcessionType object) {
        if(objectContext != null) {
            if(object != null) {
                // Both conditions must hold to throw. A NEW object in this same context passes,
                // and so does an already-saved object from another context.
                if(!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException("Cannot setup a relationship from "+ this + " to a NEW object in different context: "+ object);
                }
                // The stored element is whatever localObject returns for the argument's ObjectId
                // in this context, so the list may hold a different instance than the caller
                // passed in.
                object = (DiscountConcessionType)objectContext.localObject(object.getObjectId(), null);
            }
            // prepareForAccess runs after the lookup and before the list is touched, so the
            // relation is prepared before the add.
            objectContext.prepareForAccess(this, DISCOUNT_CONCESSION_TYPES_PROPERTY, true);
        }
        // No duplicate check is made here, unlike addValueForKey. A null argument skips the
        // context checks and is passed to add as it is.
        this.discountConcessionTypes.add(object);
    }
    /**
     * The argument is removed as given, with no localObject lookup, so it must be equal to an
     * element already in the list. If it is absent, List.remove leaves the list unchanged.
     */
    public void removeFromDiscountConcessionTypes(DiscountConcessionType object) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, DISCOUNT_CONCESSION_TYPES_PROPERTY, true);
        }
        this.discountConcessionTypes.remove(object);
     }
    /**
     * This uses the same copy-on-read approach as getDiscountConcessionTypes. A list fetched
     * before addToDiscountCourseClasses will not show the element added afterwards.
     */
    public List<DiscountCourseClass> getDiscountCourseClasses() {
        if(objectContext != null) {
         objectContext.prepareForAccess(this, DISCOUNT_COURSE_CLASSES_PROPERTY, true);
        }
        return this.discountCourseClasses == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<DiscountCourseClass>(this.discountCourseClasses));
    }

    /**
     * Applies the same context check and localObject lookup as addToDiscountConcessionTypes, for
     * course-class links.
     */
    public void addToDiscountCourseClasses(DiscountCourseClass object) {
        if(objectContext != null) {
            if(object != null) {
                if(!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException("Cannot setup a relationship from "+ this + " to a NEW object in different context: "+ object);
                }
                object = (DiscountCourseClass)objectContext.localObject(object.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, DISCOUNT_COURSE_CLASSES_PROPERTY, true);
        }
        this.discountCourseClasses.add(object);
    }
    /**
     * The argument is removed without a localObject lookup, so pass the instance held by this
     * context.
     */
    public void removeFromDiscountCourseClasses(DiscountCourseClass object) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, DISCOUNT_COURSE_CLASSES_PROPERTY, true);
        }
        this.discountCourseClasses.remove(object);
     }
    /**
     * Returns an unmodifiable snapshot, or an empty list when the field was never filled.
     */
    public List<DiscountMembership> getDiscountMemberships() {
        if(objectContext != null) {
         objectContext.prepareForAccess(this, DISCOUNT_MEMBERSHIPS_PROPERTY, true);
        }
        return this.discountMemberships == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<DiscountMembership>(this.discountMemberships));
    }

    /**
     * A NEW membership from another context throws IllegalArgumentException. Any other object is
     * replaced by its instance in this context before being added.
     */
    public void addToDiscountMemberships(DiscountMembership object) {
        if(objectContext != null) {
            if(object != null) {
                if(!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException("Cannot setup a relationship from "+ this + " to a NEW object in different context: "+ object);
                }
                object = (DiscountMembership)objectContext.localObject(object.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, DISCOUNT_MEMBERSHIPS_PROPERTY, true);
        }
        this.discountMemberships.add(object);
    }
    /**
     * Passes the argument straight to List.remove after preparing the relation.
     */
    public void removeFromDiscountMemberships(DiscountMembership object) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, DISCOUNT_MEMBERSHIPS_PROPERTY, true);
        }
        this.discountMemberships.remove(object);
     }
    /**
     * The snapshot is copied on every call, so calling this inside a loop allocates a new list
     * each time.
     */
    public List<InvoiceLineDiscount> getInvoiceLineDiscounts() {
        if(objectContext != null) {
         objectContext.prepareForAccess(this, INVOICE_LINE_DISCOUNTS_PROPERTY, true);
        }
        return this.invoiceLineDiscounts == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<InvoiceLineDiscount>(this.invoiceLineDiscounts));
    }

    /**
     * Applies the same context check and local lookup as the other addTo methods, for invoice-line
     * links.
     */
    public void addToInvoiceLineDiscounts(InvoiceLineDiscount object) {
        if(objectContext != null) {
            if(object != null) {
                if(!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException("Cannot setup a relationship from "+ this + " to a NEW object in different context: "+ object);
                }
                object = (InvoiceLineDiscount)objectContext.localObject(object.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, INVOICE_LINE_DISCOUNTS_PROPERTY, true);
        }
        this.invoiceLineDiscounts.add(object);
    }
    /**
     * As with the other removeFrom methods, nothing is reported to propertyChanged from this
     * class.
     */
    public void removeFromInvoiceLineDiscounts(InvoiceLineDiscount object) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, INVOICE_LINE_DISCOUNTS_PROPERTY, true);
        }
        this.invoiceLineDiscounts.remove(object);
     }


    /** 
     * Returns an immutable Set of property names for the properties mapped in
     * this entity.
     */
    public static Set<String> getEntityPropertyKeys() {
        // Returns the same shared set on every call, built once in the static block. It is the
        // same for all instances.
        return _PropertyKeys;
    }

    /** 
     * Returns the data type for a property value named 'key', falling back
     * to the superclass for unknown keys.
	 */
	public static Class<?> getDataTypeForKey(String key) {
        // Relation keys answer with their element class, for example DiscountMembership for
        // discountMemberships, rather than List. A key that matches no branch, including null, is
        // answered by PersistentObject.getDataTypeForKey.
        if("code".equals(key)) {
            return String.class;
        }
        else if("combinationType".equals(key)) {
            return Boolean.class;
        }
        else if("createdOn".equals(key)) {
            return Date.class;
        }
        else if("discountDollar".equals(key)) {
            return Money.class;
        }
        else if("discountMax".equals(key)) {
            return Money.class;
        }
        else if("discountMin".equals(key)) {
            return Money.class;
        }
        else if("discountPercent".equals(key)) {
            return BigDecimal.class;
        }
        else if("discountType".equals(key)) {
            return DiscountType.class;
        }
        else if("hideOnWeb".equals(key)) {
            return Boolean.class;
        }
        else if("id".equals(key)) {
            return Long.class;
        }
        else if("isAvailableOnWeb".equals(key)) {
            return Boolean.class;
        }
        else if("modifiedOn".equals(key)) {
            return Date.class;
        }
        else if("name".equals(key)) {
            return String.class;
        }
        else if("predictedStudentsPercentage".equals(key)) {
            return BigDecimal.class;
        }
        else if("publicDescription".equals(key)) {
            return String.class;
        }
        else if("rounding".equals(key)) {
            return MoneyRounding.class;
        }
        else if("studentAge".equals(key)) {
            return String.class;
        }
        else if("studentConcessionObsolete".equals(key)) {
            return Integer.class;
        }
        else if("studentEnrolledWithinDays".equals(key)) {
            return Integer.class;
        }
        else if("studentPostcode".equals(key)) {
            return String.class;
        }
        else if("validFrom".equals(key)) {
            return Date.class;
        }
        else if("validTo".equals(key)) {
            return Date.class;
        }
        else if("willowId".equals(key)) {
            return Long.class;
        }
        else if("discountConcessionTypes".equals(key)) {
            // For this key and the three relation keys below, the answer is the class of one
            // element.
            return DiscountConcessionType.class;
        }
        else if("discountCourseClasses".equals(key)) {
            return DiscountCourseClass.class;
        }
        else if("discountMemberships".equals(key)) {
            return DiscountMembership.class;
        }
        else if("invoiceLineDiscounts".equals(key)) {
            return InvoiceLineDiscount.class;
        }
       // Unmatched keys, including null, are left to the superclass.
       return PersistentObject.getDataTypeForKey(key);
	}

    /**
     * Writes a property by name, but first drops writes that would not change the value, so no
     * change is reported. Example: with discountPercent at 0.1, a call with new BigDecimal("0.10")
     * returns at the compareTo check, and setDiscountPercent is never called.
     */
    @Override
    public void setValueForKey(String key, Object value) {
        if (key == null) return; // silently ignore null keys
        // The current value is read through getValueForKey, which runs the getter and its
        // prepareForAccess. The comparisons below run only when both values are non-null.
        if (value != null && getValueForKey(key) != null) {
            // The branch is chosen by the class of the new value, and the current value is cast to
            // that same class. The equality step therefore expects both values to share one type.
            if (value instanceof BigDecimal) {
                if (((BigDecimal) value).compareTo((BigDecimal) getValueForKey(key)) == 0) {
                    return;
                }
            } else if (value instanceof Integer) {
                if (((Integer) value).compareTo((Integer) getValueForKey(key)) == 0) {
                    return;
                }
            } else if (value instanceof String) {
                // String equality is exact and case-sensitive, so "ABC" written over "abc" still
                // goes through.
                if (((String) value).equals(getValueForKey(key))) {
                    return;
                }
            } else if (value instanceof Date) {
                // Date uses compareTo, so distinct Date objects at the same instant are treated as
                // equal and the write is skipped.
                if (((Date) value).compareTo((Date) getValueForKey(key)) == 0) {
                    return;
                }
            }
            // TODO: support other kinds of values than Numbers or dates or strings
        } else if (value == null && getValueForKey(key) == null) {
            return;  // attempting to set null over null. Do not dirty the object
        }
        // Each branch casts the value to its property's class, which matches getDataTypeForKey,
        // for example Money for discountDollar, and then calls the typed setter.
        if("code".equals(key)) {
            setCode((String)value);
            return;
        }
        else if("combinationType".equals(key)) {
            setCombinationType((Boolean)value);
            return;
        }
        else if("createdOn".equals(key)) {
            setCreatedOn((Date)value);
            return;
        }
        else if("discountDollar".equals(key)) {
            setDiscountDollar((Money)value);
            return;
        }
        else if("discountMax".equals(key)) {
            setDiscountMax((Money)value);
            return;
        }
        else if("discountMin".equals(key)) {
            setDiscountMin((Money)value);
            return;
        }
        else if("discountPercent".equals(key)) {
            setDiscountPercent((BigDecimal)value);
            return;
        }
        else if("discountType".equals(key)) {
            setDiscountType((DiscountType)value);
            return;
        }
        else if("hideOnWeb".equals(key)) {
            setHideOnWeb((Boolean)value);
            return;
        }
        else if("id".equals(key)) {
            setId((Long)value);
            return;
        }
        else if("isAvailableOnWeb".equals(key)) {
            setIsAvailableOnWeb((Boolean)value);
            return;
        }
        else if("modifiedOn".equals(key)) {
            setModifiedOn((Date)value);
            return;
        }
        else if("name".equals(key)) {
            setName((String)value);
            return;
        }
        else if("predictedStudentsPercentage".equals(key)) {
            setPredictedStudentsPercentage((BigDecimal)value);
            return;
        }
        else if("publicDescription".equals(key)) {
            setPublicDescription((String)value);
            return;
        }
        else if("rounding".equals(key)) {
            setRounding((MoneyRounding)value);
            return;
        }
        else if("studentAge".equals(key)) {
            setStudentAge((String)value);
            return;
        }
        else if("studentConcessionObsolete".equals(key)) {
            setStudentConcessionObsolete((Integer)value);
            return;
        }
        else if("studentEnrolledWithinDays".equals(key)) {
            setStudentEnrolledWithinDays((Integer)value);
            return;
        }
        else if("studentPostcode".equals(key)) {
            setStudentPostcode((String)value);
            return;
        }
        else if("validFrom".equals(key)) {
            setValidFrom((Date)value);
            return;
        }
        else if("validTo".equals(key)) {
            setValidTo((Date)value);
            return;
        }
        else if("willowId".equals(key)) {
            setWillowId((Long)value);
            return;
        }
        // Relation keys and any other unmatched key end up here, because none of the four relation
        // names has a branch above.
        super.setValueForKey(key, value);
    }

    /**
     * Reads go through the getters, so every lookup runs prepareForAccess when attached. For
     * relation keys, the result is the unmodifiable copy, not the backing list.
     */
    @Override
	public Object getValueForKey(String key) {
        if("code".equals(key)) {
            return getCode();
        }
        else if("combinationType".equals(key)) {
            return getCombinationType();
        }
        else if("createdOn".equals(key)) {
            return getCreatedOn();
        }
        else if("discountDollar".equals(key)) {
            return getDiscountDollar();
        }
        else if("discountMax".equals(key)) {
            return getDiscountMax();
        }
        else if("discountMin".equals(key)) {
            return getDiscountMin();
        }
        else if("discountPercent".equals(key)) {
            return getDiscountPercent();
        }
        else if("discountType".equals(key)) {
            return getDiscountType();
        }
        else if("hideOnWeb".equals(key)) {
            return getHideOnWeb();
        }
        else if("id".equals(key)) {
            return getId();
        }
        else if("isAvailableOnWeb".equals(key)) {
            return getIsAvailableOnWeb();
        }
        else if("modifiedOn".equals(key)) {
            return getModifiedOn();
        }
        else if("name".equals(key)) {
            return getName();
        }
        else if("predictedStudentsPercentage".equals(key)) {
            return getPredictedStudentsPercentage();
        }
        else if("publicDescription".equals(key)) {
            return getPublicDescription();
        }
        else if("rounding".equals(key)) {
            return getRounding();
        }
        else if("studentAge".equals(key)) {
            return getStudentAge();
        }
        else if("studentConcessionObsolete".equals(key)) {
            return getStudentConcessionObsolete();
        }
        else if("studentEnrolledWithinDays".equals(key)) {
            return getStudentEnrolledWithinDays();
        }
        else if("studentPostcode".equals(key)) {
            return getStudentPostcode();
        }
        else if("validFrom".equals(key)) {
            return getValidFrom();
        }
        else if("validTo".equals(key)) {
            return getValidTo();
        }
        else if("willowId".equals(key)) {
            return getWillowId();
        }
        else if("discountConcessionTypes".equals(key)) {
            return getDiscountConcessionTypes();
        }
        else if("discountCourseClasses".equals(key)) {
            return getDiscountCourseClasses();
        }
        else if("discountMemberships".equals(key)) {
            return getDiscountMemberships();
        }
        else if("invoiceLineDiscounts".equals(key)) {
            return getInvoiceLineDiscounts();
        }
        // Keys not listed above are resolved by the superclass.
        return super.getValueForKey(key);	
    }

    /**
     * Adds one element to a relation by name, but only when no current element equals aValue.
     * Example: calling this twice with the same DiscountMembership adds it once; the second call
     * returns inside the loop.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void addValueForKey(String aKey, Object aValue) {
        if (aKey == null) return; // silently ignore null keys

        // For the four relations, getValueForKey never returns null, since it returns an empty
        // list instead. A null result skips the scan and goes straight to dispatch.
        List<Object> list = (List<Object>) getValueForKey(aKey);
        if (list != null) {
            for(int i=0; i<list.size(); i++){
                // equals is called on each stored element with aValue as the argument, so the
                // stored element's equals decides whether a duplicate exists.
                if(list.get(i).equals(aValue)){
                    return;
                }
            }
        }

        // Each branch hands off to the matching addTo method, which applies the context check and
        // the localObject lookup.
        if("discountConcessionTypes".equals(aKey)) {
            this.addToDiscountConcessionTypes((DiscountConcessionType)aValue);
            return;
        }
        else if("discountCourseClasses".equals(aKey)) {
            this.addToDiscountCourseClasses((DiscountCourseClass)aValue);
            return;
        }
        else if("discountMemberships".equals(aKey)) {
            this.addToDiscountMemberships((DiscountMembership)aValue);
            return;
        }
        else if("invoiceLineDiscounts".equals(aKey)) {
            this.addToInvoiceLineDiscounts((InvoiceLineDiscount)aValue);
            return;
        }
        // Keys with no relation branch here are left to the superclass.
        super.addValueForKey(aKey, aValue);
    }

    /**
     * Unlike addValueForKey, this makes no membership scan first. Removing an element that is not
     * present is passed on to the removeFrom method, which leaves the list as it was.
     */
    @Override
    public void removeValueForKey(String aKey, Object aValue) {
        if (aKey == null) return; // silently ignore null keys

        if("discountConcessionTypes".equals(aKey)) {
            this.removeFromDiscountConcessionTypes((DiscountConcessionType)aValue);
            return;
        }
        else if("discountCourseClasses".equals(aKey)) {
            this.removeFromDiscountCourseClasses((DiscountCourseClass)aValue);
            return;
        }
        else if("discountMemberships".equals(aKey)) {
            this.removeFromDiscountMemberships((DiscountMembership)aValue);
            return;
        }
        else if("invoiceLineDiscounts".equals(aKey)) {
            this.removeFromInvoiceLineDiscounts((InvoiceLineDiscount)aValue);
            return;
        }
        // Keys with no relation branch go to the superclass.
        super.removeValueForKey(aKey, aValue);
    }


    /**
     * Checks each field independently and records one failure per over-long field, so a single
     * save can report several. Null values are never flagged. Example: a 21-character code plus a
     * 6-character studentAge add two failures to result.
     */
    @Override
    public void validateForSave(ValidationResult result) {
        // Length counts Java chars, so a character outside the Basic Multilingual Plane counts as
        // two.
        if (getCode() != null && getCode().length() > 20) {
                result.addFailure(ValidationFailure.validationFailure(this, CODE_PROPERTY, "The maximum width for this field is 20."));
        }
        if (getName() != null && getName().length() > 100) {
                result.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY, "The maximum width for this field is 100."));
        }
        // The limit of 32000 characters is far higher than the limits on the other text fields.
        if (getPublicDescription() != null && getPublicDescription().length() > 32000) {
                result.addFailure(ValidationFailure.validationFailure(this, PUBLIC_DESCRIPTION_PROPERTY, "The maximum width for this field is 32000."));
        }
        if (getStudentAge() != null && getStudentAge().length() > 5) {
                result.addFailure(ValidationFailure.validationFailure(this, STUDENT_AGE_PROPERTY, "The maximum width for this field is 5."));
        }
        if (getStudentPostcode() != null && getStudentPostcode().length() > 500) {
                result.addFailure(ValidationFailure.validationFailure(this, STUDENT_POSTCODE_PROPERTY, "The maximum width for this field is 500."));
        }
        // The superclass check runs after these length checks, even when some of them have failed,
        // and adds its own failures to the same result.
        super.validateForSave(result);
    }

}
