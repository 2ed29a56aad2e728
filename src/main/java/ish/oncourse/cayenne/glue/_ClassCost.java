/*
 * Models one class cost record as a Cayenne persistent object: its plain attributes (money
 * amounts, counts, rates, flags, dates, flow and repetition type) and its links to a contact,
 * course class, creating user, tutor role, discount, tax and a list of pay lines. When an object
 * context is attached, each typed accessor calls prepareForAccess before touching its field.
 * Attribute setters then report old and new values with propertyChanged, and to-one setters vet
 * the target and swap it for the copy in this object's own context. The key-coding methods map
 * property-name strings onto those typed accessors, so callers that work by name get the same
 * context handling, and they hand any other key to PersistentObject. validateForSave adds a length
 * rule for the description ahead of the superclass checks.
 */
package ish.oncourse.cayenne.glue;

import ish.common.types.ClassCostFlowType;
import ish.common.types.ClassCostRepetitionType;
import ish.foundation.KeyCoding;
import ish.math.Money;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.DefinedTutorRole;
import ish.oncourse.cayenne.DiscountCourseClass;
import ish.oncourse.cayenne.PayLine;
import ish.oncourse.cayenne.SystemUser;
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
 * Abstract, so instances come from a subclass; the KeyCoding contract is met by the name-based
 * methods near the end of this class, which dispatch on the key constants below.
 */
public abstract class _ClassCost extends PersistentObject implements KeyCoding {

	private static final long serialVersionUID = 1L;

	/**
	 * Attribute keys. The accessors pass their own string literals to prepareForAccess and
	 * propertyChanged rather than these constants, so a renamed property must be changed in both
	 * places to keep name-based and typed access in step.
	 */
	public static final String CREATED_ON_PROPERTY = "createdOn";
	public static final String DESCRIPTION_PROPERTY = "description";
	public static final String FLOW_TYPE_PROPERTY = "flowType";
	public static final String ID_PROPERTY = "id";
	public static final String INVOICE_TO_STUDENT_PROPERTY = "invoiceToStudent";
	public static final String IS_SUNK_PROPERTY = "isSunk";
	public static final String MAXIMUM_COST_PROPERTY = "maximumCost";
	public static final String MINIMUM_COST_PROPERTY = "minimumCost";
	public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
	public static final String ON_COST_RATE_PROPERTY = "onCostRate";
	public static final String PAYABLE_ON_ENROLMENT_PROPERTY = "payableOnEnrolment";
	public static final String PER_UNIT_AMOUNT_EX_TAX_PROPERTY = "perUnitAmountExTax";
	public static final String REPETITION_TYPE_PROPERTY = "repetitionType";
	public static final String TAX_ADJUSTMENT_PROPERTY = "taxAdjustment";
	public static final String UNIT_COUNT_PROPERTY = "unitCount";

	/**
	 * Relationship keys: paylines is the only to-many relationship and is kept as a List, while
	 * the other six are to-one and kept in ValueHolder fields.
	 */
	public static final String CONTACT_PROPERTY = "contact";
	public static final String COURSE_CLASS_PROPERTY = "courseClass";
	public static final String CREATED_BY_PROPERTY = "createdBy";
	public static final String DEFINED_TUTOR_ROLE_PROPERTY = "definedTutorRole";
	public static final String DISCOUNT_COURSE_CLASS_PROPERTY = "discountCourseClass";
	public static final String PAYLINES_PROPERTY = "paylines";
	public static final String TAX_PROPERTY = "tax";

	/**
	 * Holds every key listed above; it is built once when the class loads and is shared by all
	 * instances.
	 */
	public static final Set<String> _PropertyKeys;
	
	static {
		// LinkedHashSet keeps insertion order, so iterating yields the fifteen attribute keys and
		// then the seven relationship keys, in the order they are added here.
		Set<String> propertyKeys = new LinkedHashSet<String>();
		propertyKeys.add(CREATED_ON_PROPERTY);
		propertyKeys.add(DESCRIPTION_PROPERTY);
		propertyKeys.add(FLOW_TYPE_PROPERTY);
		propertyKeys.add(ID_PROPERTY);
		propertyKeys.add(INVOICE_TO_STUDENT_PROPERTY);
		propertyKeys.add(IS_SUNK_PROPERTY);
		propertyKeys.add(MAXIMUM_COST_PROPERTY);
		propertyKeys.add(MINIMUM_COST_PROPERTY);
		propertyKeys.add(MODIFIED_ON_PROPERTY);
		propertyKeys.add(ON_COST_RATE_PROPERTY);
		propertyKeys.add(PAYABLE_ON_ENROLMENT_PROPERTY);
		propertyKeys.add(PER_UNIT_AMOUNT_EX_TAX_PROPERTY);
		propertyKeys.add(REPETITION_TYPE_PROPERTY);
		propertyKeys.add(TAX_ADJUSTMENT_PROPERTY);
		propertyKeys.add(UNIT_COUNT_PROPERTY);
		propertyKeys.add(CONTACT_PROPERTY);
		propertyKeys.add(COURSE_CLASS_PROPERTY);
		propertyKeys.add(CREATED_BY_PROPERTY);
		propertyKeys.add(DEFINED_TUTOR_ROLE_PROPERTY);
		propertyKeys.add(DISCOUNT_COURSE_CLASS_PROPERTY);
		propertyKeys.add(PAYLINES_PROPERTY);
		propertyKeys.add(TAX_PROPERTY);
		// The unmodifiable view makes add or remove by any caller throw
		// UnsupportedOperationException, so the shared static set stays as built.
		_PropertyKeys = Collections.unmodifiableSet(propertyKeys);
	}

    /**
     * Attribute values as last set or loaded; code in subclasses should read them through the
     * getters so that an attached context is prepared first.
     */
    protected Date createdOn;
    protected String description;
    protected ClassCostFlowType flowType;
    protected Long id;
    protected Boolean invoiceToStudent;
    protected Boolean isSunk;
    protected Money maximumCost;
    protected Money minimumCost;
    protected Date modifiedOn;
    /**
     * onCostRate and unitCount are BigDecimal, so setValueForKey treats a new value as unchanged
     * when compareTo gives 0, whatever the scale of either number.
     */
    protected BigDecimal onCostRate;
    protected Boolean payableOnEnrolment;
    protected Money perUnitAmountExTax;
    protected ClassCostRepetitionType repetitionType;
    protected Money taxAdjustment;
    protected BigDecimal unitCount;

    /**
     * To-one relationships sit inside ValueHolder objects: getters unwrap them with getValue and a
     * cast, and setters replace the held value. The holders are used without a null check, so each
     * must be assigned before any relationship accessor runs.
     */
    protected ValueHolder contact;
    protected ValueHolder courseClass;
    protected ValueHolder createdBy;
    protected ValueHolder definedTutorRole;
    protected ValueHolder discountCourseClass;
    /**
     * getPaylines treats a null list as empty, but addToPaylines and removeFromPaylines call
     * methods on the list directly, so it must exist before either of them runs.
     */
    protected List<PayLine> paylines;
    protected ValueHolder tax;

    /**
     * Each attribute getter has this shape: with a context attached, prepareForAccess is called
     * with lazy faulting false so the context can resolve the object before the field is read. A
     * detached object returns the field as it stands, possibly null.
     */
    public Date getCreatedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "createdOn", false);
        }
        return createdOn;
    }

    /**
     * Sets <code>createdOn</code> property: the creation date of this cost.
     */
    public void setCreatedOn(Date createdOn) {
        // Access is prepared before oldValue is read, so the old value handed to propertyChanged
        // is the resolved one rather than a field that was never filled in.
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "createdOn", false);
        }

        // notify object context about property change on this object
        Object oldValue = this.createdOn;
        this.createdOn = createdOn;
        // Both values go to the context so it can record the change; a detached object just takes
        // the new value and nothing is tracked.
        if (objectContext != null) {
            objectContext.propertyChanged(this, "createdOn", oldValue, createdOn);
        }
    }

    public String getDescription() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "description", false);
        }
        return description;
    }

    /**
     * Sets <code>description</code> property: the cost description.
     * This attribute has a limited width.
     */
    public void setDescription(String description) {
        // The 5000 character limit is not enforced here: a longer string is stored and reported,
        // and only validateForSave flags it later.
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "description", false);
        }

        // notify object context about property change on this object
        Object oldValue = this.description;
        this.description = description;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "description", oldValue, description);
        }
    }

    public ClassCostFlowType getFlowType() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "flowType", false);
        }
        return flowType;
    }

    /**
     * Sets <code>flowType</code> property: the direction of money for this cost - income or expense.
     */
    public void setFlowType(ClassCostFlowType flowType) {
        // A ClassCostFlowType is not one of the types setValueForKey compares, so setting the same
        // flow type by key still reaches this setter and reports a change.
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "flowType", false);
        }

        // notify object context about property change on this object
        Object oldValue = this.flowType;
        this.flowType = flowType;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "flowType", oldValue, flowType);
        }
    }

    public Long getId() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "id", false);
        }
        return id;
    }

    public void setId(Long id) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "id", false);
        }

        // notify object context about property change on this object
        Object oldValue = this.id;
        this.id = id;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "id", oldValue, id);
        }
    }

    public Boolean getInvoiceToStudent() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "invoiceToStudent", false);
        }
        return invoiceToStudent;
    }

    /**
     * Sets <code>invoiceToStudent</code> property: Whether the student is liable for this cost.
     */
    public void setInvoiceToStudent(Boolean invoiceToStudent) {
        // setValueForKey does not compare Boolean values, so passing a repeated true or false by
        // key still ends up here and is reported to the context.
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "invoiceToStudent", false);
        }

        // notify object context about property change on this object
        Object oldValue = this.invoiceToStudent;
        this.invoiceToStudent = invoiceToStudent;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "invoiceToStudent", oldValue, invoiceToStudent);
        }
    }

    /**
     * Stored as a Boolean object, so null is a third state distinct from false, and callers that
     * unbox the result must handle null.
     */
    public Boolean getIsSunk() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "isSunk", false);
        }
        return isSunk;
    }

    /**
     * Sets <code>isSunk</code> property: Whether the total amount of this cost is payable regardless of cancellation.
     */
    public void setIsSunk(Boolean isSunk) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "isSunk", false);
        }

        // notify object context about property change on this object
        Object oldValue = this.isSunk;
        this.isSunk = isSunk;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "isSunk", oldValue, isSunk);
        }
    }

    public Money getMaximumCost() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "maximumCost", false);
        }
        return maximumCost;
    }

    /**
     * Sets <code>maximumCost</code> property: the maximum amount which can be paid to a worker regardless of worked hours/amount.
     */
    public void setMaximumCost(Money maximumCost) {
        // This setter stores the amount as given; nothing in this class compares it with
        // minimumCost.
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "maximumCost", false);
        }

        // notify object context about property change on this object
        Object oldValue = this.maximumCost;
        this.maximumCost = maximumCost;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "maximumCost", oldValue, maximumCost);
        }
    }

    public Money getMinimumCost() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "minimumCost", false);
        }
        return minimumCost;
    }

    /**
     * Sets <code>minimumCost</code> property: the minimum amount which can be paid to a worker regardless of worked hours/amount.
     */
    public void setMinimumCost(Money minimumCost) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "minimumCost", false);
        }

        // notify object context about property change on this object
        Object oldValue = this.minimumCost;
        this.minimumCost = minimumCost;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "minimumCost", oldValue, minimumCost);
        }
    }

    public Date getModifiedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "modifiedOn", false);
        }
        return modifiedOn;
    }

    /**
     * Sets <code>modifiedOn</code> property: the modification date of this cost.
     */
    public void setModifiedOn(Date modifiedOn) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "modifiedOn", false);
        }

        // notify object context about property change on this object
        Object oldValue = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "modifiedOn", oldValue, modifiedOn);
        }
    }

    public BigDecimal getOnCostRate() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "onCostRate", false);
        }
        return onCostRate;
    }

    /**
     * Sets <code>onCostRate</code> property: On cost rate.
     */
    public void setOnCostRate(BigDecimal onCostRate) {
        // Through setValueForKey, a rate equal by compareTo is dropped before this point, for
        // example 0.10 against a stored 0.1. A direct call here reports even an equal value when a
        // context is attached.
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "onCostRate", false);
        }

        // notify object context about property change on this object
        Object oldValue = this.onCostRate;
        this.onCostRate = onCostRate;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "onCostRate", oldValue, onCostRate);
        }
    }

    public Boolean getPayableOnEnrolment() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "payableOnEnrolment", false);
        }
        return payableOnEnrolment;
    }

    /**
     * Sets <code>payableOnEnrolment</code> property: Whether the total amount of this cost is payable regardless of class end date.
     */
    public void setPayableOnEnrolment(Boolean payableOnEnrolment) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "payableOnEnrolment", false);
        }

        // notify object context about property change on this object
        Object oldValue = this.payableOnEnrolment;
        this.payableOnEnrolment = payableOnEnrolment;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "payableOnEnrolment", oldValue, payableOnEnrolment);
        }
    }

    public Money getPerUnitAmountExTax() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "perUnitAmountExTax", false);
        }
        return perUnitAmountExTax;
    }

    /**
     * Sets <code>perUnitAmountExTax</code> property: Cost per unit, excluding tax.
     */
    public void setPerUnitAmountExTax(Money perUnitAmountExTax) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "perUnitAmountExTax", false);
        }

        // notify object context about property change on this object
        Object oldValue = this.perUnitAmountExTax;
        this.perUnitAmountExTax = perUnitAmountExTax;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "perUnitAmountExTax", oldValue, perUnitAmountExTax);
        }
    }

    public ClassCostRepetitionType getRepetitionType() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "repetitionType", false);
        }
        return repetitionType;
    }

    /**
     * Sets <code>repetitionType</code> property: how this cost repeats, so that it can be per hour, per day or per session.
     */
    public void setRepetitionType(ClassCostRepetitionType repetitionType) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "repetitionType", false);
        }

        // notify object context about property change on this object
        Object oldValue = this.repetitionType;
        this.repetitionType = repetitionType;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "repetitionType", oldValue, repetitionType);
        }
    }

    public Money getTaxAdjustment() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "taxAdjustment", false);
        }
        return taxAdjustment;
    }

    /**
     * Sets <code>taxAdjustment</code> property: the amount of tax that is being altered from the provided rates.
     */
    public void setTaxAdjustment(Money taxAdjustment) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "taxAdjustment", false);
        }

        // notify object context about property change on this object
        Object oldValue = this.taxAdjustment;
        this.taxAdjustment = taxAdjustment;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "taxAdjustment", oldValue, taxAdjustment);
        }
    }

    public BigDecimal getUnitCount() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "unitCount", false);
        }
        return unitCount;
    }

    /**
     * Sets <code>unitCount</code> property: How many instances of this cost there were.
     */
    public void setUnitCount(BigDecimal unitCount) {
        // The count is a BigDecimal, so fractional counts such as 1.5 are stored as given.
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "unitCount", false);
        }

        // notify object context about property change on this object
        Object oldValue = this.unitCount;
        this.unitCount = unitCount;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "unitCount", oldValue, unitCount);
        }
    }

    /**
     * Passing true lets the context fault in the relationship if it is not loaded yet; the
     * holder's value is then cast to Contact.
     */
    public Contact getContact_2() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "contact", true);
        }
        return (Contact)contact.getValue();
    }

    /**
     * With a context attached, a non-null target is vetted and replaced by its instance in this
     * object's context before it is stored, while null skips the vetting and clears the link. With
     * no context, the argument is stored as given.
     */
    public void setContact(Contact contact) {
        if (objectContext != null) {
            if (contact != null) {
                // A record already marked deleted cannot become the target; the exception message
                // names both objects.
                if (contact.getPersistenceState() == PersistenceState.DELETED) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + contact);
                }

                // A NEW object that lives in another context cannot be fetched into this one by
                // its id, so it is refused. Committed objects from other contexts pass and are
                // localised below.
                if (!getObjectContext().equals(contact.getObjectContext()) 
                    && contact.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + contact);
                }

                // localObject with a null prototype returns the object with the same ObjectId
                // registered in this context, so an attached holder never points into a foreign
                // context.
                contact = (Contact)getObjectContext().localObject(contact.getObjectId(), null);
            }

            // Access is prepared only after the checks pass, so a refused target throws before the
            // context is touched for this relationship.
            objectContext.prepareForAccess(this, "contact", true);
        }

        this.contact.setValue(contact);
    }

    /**
     * Uses the same faulting and cast as getContact_2 and returns the linked course class.
     */
    public CourseClass getCourseClass() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "courseClass", true);
        }
        return (CourseClass)courseClass.getValue();
    }

    /**
     * Applies the same deleted, cross-context and localisation rules as setContact, here to the
     * course class link.
     */
    public void setCourseClass(CourseClass courseClass) {
        if (objectContext != null) {
            if (courseClass != null) {
                if (courseClass.getPersistenceState() == PersistenceState.DELETED) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + courseClass);
                }

                if (!getObjectContext().equals(courseClass.getObjectContext()) 
                    && courseClass.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + courseClass);
                }

                courseClass = (CourseClass)getObjectContext().localObject(courseClass.getObjectId(), null);
            }

            objectContext.prepareForAccess(this, "courseClass", true);
        }

        this.courseClass.setValue(courseClass);
    }

    /**
     * Returns the user recorded as creator, after the same relationship faulting as the other
     * to-one getters.
     */
    public SystemUser getCreatedBy() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "createdBy", true);
        }
        return (SystemUser)createdBy.getValue();
    }

    /**
     * Uses the same vetting as setContact; nothing in this class fills createdBy on its own, so a
     * caller must supply it.
     */
    public void setCreatedBy(SystemUser createdBy) {
        if (objectContext != null) {
            if (createdBy != null) {
                if (createdBy.getPersistenceState() == PersistenceState.DELETED) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + createdBy);
                }

                if (!getObjectContext().equals(createdBy.getObjectContext()) 
                    && createdBy.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + createdBy);
                }

                createdBy = (SystemUser)getObjectContext().localObject(createdBy.getObjectId(), null);
            }

            objectContext.prepareForAccess(this, "createdBy", true);
        }

        this.createdBy.setValue(createdBy);
    }

    /**
     * Faults in the tutor role link and casts the held value to DefinedTutorRole.
     */
    public DefinedTutorRole getDefinedTutorRole() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "definedTutorRole", true);
        }
        return (DefinedTutorRole)definedTutorRole.getValue();
    }

    public void setDefinedTutorRole(DefinedTutorRole definedTutorRole) {
        if (objectContext != null) {
            if (definedTutorRole != null) {
                if (definedTutorRole.getPersistenceState() == PersistenceState.DELETED) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + definedTutorRole);
                }

                if (!getObjectContext().equals(definedTutorRole.getObjectContext()) 
                    && definedTutorRole.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + definedTutorRole);
                }

                // The target is swapped for this context's instance, matching the other to-one
                // setters.
                definedTutorRole = (DefinedTutorRole)getObjectContext()
                    .localObject(definedTutorRole.getObjectId(), null);
            }

            objectContext.prepareForAccess(this, "definedTutorRole", true);
        }

        this.definedTutorRole.setValue(definedTutorRole);
    }

    /**
     * Faults in the discount link and casts the held value to DiscountCourseClass.
     */
    public DiscountCourseClass getDiscountCourseClass() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "discountCourseClass", true);
        }
        return (DiscountCourseClass)discountCourseClass.getValue();
    }

    /**
     * Uses the same deleted and cross-context checks and the same localisation as setContact, for
     * the discount link.
     */
    public void setDiscountCourseClass(DiscountCourseClass discountCourseClass) {
        if (objectContext != null) {
            if (discountCourseClass != null) {
                if (discountCourseClass.getPersistenceState() == PersistenceState.DELETED) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + discountCourseClass);
                }

                if (!getObjectContext().equals(discountCourseClass.getObjectContext()) 
                    && discountCourseClass.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + discountCourseClass);
                }

                discountCourseClass = (DiscountCourseClass)getObjectContext()
                    .localObject(discountCourseClass.getObjectId(), null);
            }

            objectContext.prepareForAccess(this, "discountCourseClass", true);
        }

        this.discountCourseClass.setValue(discountCourseClass);
    }

    /**
     * The only to-many getter; it prepares access with lazy faulting true, like the to-one
     * getters.
     */
    public List<PayLine> getPaylines() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "paylines", true);
        }
        // Returns a read-only snapshot copy, so callers cannot change the relationship through it
        // and later add or remove calls do not show in it. A null field yields an immutable empty
        // list.
        return paylines == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<PayLine>(paylines));
    }

    /**
     * Adds one pay line after moving it into this context; a null argument skips the checks and is
     * added as is.
     */
    public void addToPaylines(PayLine object) {
        if (objectContext != null) {
            if (object != null) {
                // Only a NEW pay line from another context is refused here; unlike the to-one
                // setters, there is no check for a deleted target.
                if (!getObjectContext().equals(object.getObjectContext())
			        && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
                }

                // The list receives this context's instance of the pay line, not the caller's
                // object.
                object = (PayLine)objectContext.localObject(object.getObjectId(), null);
            }

            objectContext.prepareForAccess(this, "paylines", true);
        }

        // Nothing here stops a duplicate: addValueForKey filters duplicates before calling in, but
        // direct callers do not get that filter.
        this.paylines.add((PayLine)object);
    }
    /**
     * Removes by equals, with the argument as passed rather than localised; a pay line not in the
     * list leaves it unchanged.
     */
    public void removeFromPaylines(PayLine object) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "paylines", true);
        }
        paylines.remove(object);
    }

    /**
     * Faults in the tax link and casts the held value to Tax.
     */
    public Tax getTax_2() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "tax", true);
        }
        return (Tax)tax.getValue();
    }

    /**
     * Uses the same deleted and cross-context checks and localisation as setContact, for the tax
     * link.
     */
    public void setTax(Tax tax) {
        if (objectContext != null) {
            if (tax != null) {
                if (tax.getPersistenceState() == PersistenceState.DELETED) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + tax);
                }

                if (!getObjectContext().equals(tax.getObjectContext()) 
                    && tax.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + tax);
                }

                tax = (Tax)getObjectContext().localObject(tax.getObjectId(), null);
            }

            objectContext.prepareForAccess(this, "tax", true);
        }

        this.tax.setValue(tax);
    }
    /**
     * Returns the shared unmodifiable set built in the static block, not a fresh copy.
     */
    public static Set<String> getEntityPropertyKeys() {
    	return _PropertyKeys;
    }

    /**
     * Answers the Java type stored under a key. For paylines it gives the element type PayLine
     * rather than List, and any key not listed, including null, is looked up by PersistentObject.
     */
    public static Class<?> getDataTypeForKey(final String key) {
        if (CREATED_ON_PROPERTY.equals(key)) {
            return Date.class;
        } else if (DESCRIPTION_PROPERTY.equals(key)) {
            return String.class;
        } else if (FLOW_TYPE_PROPERTY.equals(key)) {
            return ClassCostFlowType.class;
        } else if (ID_PROPERTY.equals(key)) {
            return Long.class;
        } else if (INVOICE_TO_STUDENT_PROPERTY.equals(key)) {
            return Boolean.class;
        } else if (IS_SUNK_PROPERTY.equals(key)) {
            return Boolean.class;
        } else if (MAXIMUM_COST_PROPERTY.equals(key)) {
            return Money.class;
        } else if (MINIMUM_COST_PROPERTY.equals(key)) {
            return Money.class;
        } else if (MODIFIED_ON_PROPERTY.equals(key)) {
            return Date.class;
        } else if (ON_COST_RATE_PROPERTY.equals(key)) {
            return BigDecimal.class;
        } else if (PAYABLE_ON_ENROLMENT_PROPERTY.equals(key)) {
            return Boolean.class;
        } else if (PER_UNIT_AMOUNT_EX_TAX_PROPERTY.equals(key)) {
            return Money.class;
        } else if (REPETITION_TYPE_PROPERTY.equals(key)) {
            return ClassCostRepetitionType.class;
        } else if (TAX_ADJUSTMENT_PROPERTY.equals(key)) {
            return Money.class;
        } else if (UNIT_COUNT_PROPERTY.equals(key)) {
            return BigDecimal.class;
        } else if (CONTACT_PROPERTY.equals(key)) {
            return Contact.class;
        } else if (COURSE_CLASS_PROPERTY.equals(key)) {
            return CourseClass.class;
        } else if (CREATED_BY_PROPERTY.equals(key)) {
            return SystemUser.class;
        } else if (DEFINED_TUTOR_ROLE_PROPERTY.equals(key)) {
            return DefinedTutorRole.class;
        } else if (DISCOUNT_COURSE_CLASS_PROPERTY.equals(key)) {
            return DiscountCourseClass.class;
        } else if (PAYLINES_PROPERTY.equals(key)) {
            return PayLine.class;
        } else if (TAX_PROPERTY.equals(key)) {
            return Tax.class;
        } else {
        	return PersistentObject.getDataTypeForKey(key);
	    }
    }
    /**
     * Sets a property by name: an unchanged value of a few types is skipped, each known key goes
     * to its typed setter, and the rest go to the superclass.
     */
    public void setValueForKey(String key, Object value) {
    	// A null key is ignored rather than passed on.
    	if (key == null) {
            return;
        }

        // check if new and old values are exactly equal
        // (to ignore if value did not change)
        if (value != null && getValueForKey(key) != null) {
            // Only BigDecimal, Integer, String and Date values are compared, and for those an
            // unchanged value returns early so no change is reported. The stored value is cast to
            // the new value's type, so the new value must match the property's type. Other
            // non-null values, such as Boolean, go on to their setter.
            if (value instanceof BigDecimal) {
                // compareTo ignores scale, so a new value of 2.50 against a stored 2.5 gives 0 and
                // returns without setting anything.
                if (((BigDecimal) value).compareTo((BigDecimal) getValueForKey(key)) == 0) {
                    return;
                }
            } else if (value instanceof Integer) {
                if (((Integer) value).compareTo((Integer) getValueForKey(key)) == 0) {
                    return;
                }
            } else if (value instanceof String) {
                // String equality is exact and case-sensitive, so a value that differs only in
                // case is still set.
                if (((String) value).equals(getValueForKey(key))) {
                    return;
                }
            } else if (value instanceof Date) {
                // Date.compareTo compares instants, so two dates equal to the millisecond return
                // early.
                if (((Date) value).compareTo((Date) getValueForKey(key)) == 0) {
                    return;
                }
            }
        } else if (value == null && getValueForKey(key) == null) {
            // Both null means nothing changes. A null value over a non-null stored value falls
            // through, so the matching setter clears the property.
            return;
        }

        // Each known key goes to its typed setter after a cast; a value of the wrong type throws
        // ClassCastException here.
        if (CREATED_ON_PROPERTY.equals(key)) {
            setCreatedOn((Date)value);
            return;
        } else if (DESCRIPTION_PROPERTY.equals(key)) {
            setDescription((String)value);
            return;
        } else if (FLOW_TYPE_PROPERTY.equals(key)) {
            setFlowType((ClassCostFlowType)value);
            return;
        } else if (ID_PROPERTY.equals(key)) {
            setId((Long)value);
            return;
        } else if (INVOICE_TO_STUDENT_PROPERTY.equals(key)) {
            setInvoiceToStudent((Boolean)value);
            return;
        } else if (IS_SUNK_PROPERTY.equals(key)) {
            setIsSunk((Boolean)value);
            return;
        } else if (MAXIMUM_COST_PROPERTY.equals(key)) {
            setMaximumCost((Money)value);
            return;
        } else if (MINIMUM_COST_PROPERTY.equals(key)) {
            setMinimumCost((Money)value);
            return;
        } else if (MODIFIED_ON_PROPERTY.equals(key)) {
            setModifiedOn((Date)value);
            return;
        } else if (ON_COST_RATE_PROPERTY.equals(key)) {
            setOnCostRate((BigDecimal)value);
            return;
        } else if (PAYABLE_ON_ENROLMENT_PROPERTY.equals(key)) {
            setPayableOnEnrolment((Boolean)value);
            return;
        } else if (PER_UNIT_AMOUNT_EX_TAX_PROPERTY.equals(key)) {
            setPerUnitAmountExTax((Money)value);
            return;
        } else if (REPETITION_TYPE_PROPERTY.equals(key)) {
            setRepetitionType((ClassCostRepetitionType)value);
            return;
        } else if (TAX_ADJUSTMENT_PROPERTY.equals(key)) {
            setTaxAdjustment((Money)value);
            return;
        } else if (UNIT_COUNT_PROPERTY.equals(key)) {
            setUnitCount((BigDecimal)value);
            return;
        } else if (CONTACT_PROPERTY.equals(key)) {
            setContact((Contact)value);
            return;
        } else if (COURSE_CLASS_PROPERTY.equals(key)) {
            setCourseClass((CourseClass)value);
            return;
        } else if (CREATED_BY_PROPERTY.equals(key)) {
            setCreatedBy((SystemUser)value);
            return;
        } else if (DEFINED_TUTOR_ROLE_PROPERTY.equals(key)) {
            setDefinedTutorRole((DefinedTutorRole)value);
            return;
        } else if (DISCOUNT_COURSE_CLASS_PROPERTY.equals(key)) {
            setDiscountCourseClass((DiscountCourseClass)value);
            return;
        } else if (TAX_PROPERTY.equals(key)) {
            setTax((Tax)value);
            return;
        }
        // paylines has no branch above, so a paylines key reaches the superclass just like any
        // unknown key.
        super.setValueForKey(key, value);
    }
    
    /**
     * Reads by name through the typed getters, so context preparation matches a direct call.
     * Relationship keys yield the related object, and paylines yields the read-only copy from
     * getPaylines.
     */
    public Object getValueForKey(final String key) {
        if (CREATED_ON_PROPERTY.equals(key)) {
            return getCreatedOn();
        } else if (DESCRIPTION_PROPERTY.equals(key)) {
            return getDescription();
        } else if (FLOW_TYPE_PROPERTY.equals(key)) {
            return getFlowType();
        } else if (ID_PROPERTY.equals(key)) {
            return getId();
        } else if (INVOICE_TO_STUDENT_PROPERTY.equals(key)) {
            return getInvoiceToStudent();
        } else if (IS_SUNK_PROPERTY.equals(key)) {
            return getIsSunk();
        } else if (MAXIMUM_COST_PROPERTY.equals(key)) {
            return getMaximumCost();
        } else if (MINIMUM_COST_PROPERTY.equals(key)) {
            return getMinimumCost();
        } else if (MODIFIED_ON_PROPERTY.equals(key)) {
            return getModifiedOn();
        } else if (ON_COST_RATE_PROPERTY.equals(key)) {
            return getOnCostRate();
        } else if (PAYABLE_ON_ENROLMENT_PROPERTY.equals(key)) {
            return getPayableOnEnrolment();
        } else if (PER_UNIT_AMOUNT_EX_TAX_PROPERTY.equals(key)) {
            return getPerUnitAmountExTax();
        } else if (REPETITION_TYPE_PROPERTY.equals(key)) {
            return getRepetitionType();
        } else if (TAX_ADJUSTMENT_PROPERTY.equals(key)) {
            return getTaxAdjustment();
        } else if (UNIT_COUNT_PROPERTY.equals(key)) {
            return getUnitCount();
        } else if (CONTACT_PROPERTY.equals(key)) {
            return getContact_2();
        } else if (COURSE_CLASS_PROPERTY.equals(key)) {
            return getCourseClass();
        } else if (CREATED_BY_PROPERTY.equals(key)) {
            return getCreatedBy();
        } else if (DEFINED_TUTOR_ROLE_PROPERTY.equals(key)) {
            return getDefinedTutorRole();
        } else if (DISCOUNT_COURSE_CLASS_PROPERTY.equals(key)) {
            return getDiscountCourseClass();
        } else if (PAYLINES_PROPERTY.equals(key)) {
            return getPaylines();
        } else if (TAX_PROPERTY.equals(key)) {
            return getTax_2();
        } else {
        	// Keys not named above, including null because a constant's equals returns false for
        	// null, are passed to the superclass.
        	return super.getValueForKey(key);
        }
    }

    /**
     * Adds a value to a to-many property by name, but only when an equal value is not already
     * present.
     */
    @Override
    public void addValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }

        // check for duplicates
        List<Object> list = (List<Object>) getValueForKey(aKey);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // Duplicates are found with equals on each stored element, and the first match
                // returns without adding, so adding the same pay line twice leaves one entry.
                if (list.get(i).equals(aValue)) {
                    return;
                }
            }
        }

        // paylines is the only to-many key handled here; any other key goes to the superclass.
        if (PAYLINES_PROPERTY.equals(aKey)) {
            addToPaylines((PayLine) aValue);
            return;
        }
        super.addValueForKey(aKey, aValue);
    }

    /**
     * Unlike addValueForKey, nothing checks whether the value is present first; removing an absent
     * pay line leaves the list unchanged.
     */
    @Override
    public void removeValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }

        if (PAYLINES_PROPERTY.equals(aKey)) {
            removeFromPaylines((PayLine) aValue);
            return;
        }
        super.removeValueForKey(aKey, aValue);
    }

    /**
     * Adds at most one failure on the description key, for text longer than 5000 characters: 5001
     * fails and 5000 passes. It then runs the superclass checks in every case, so all failures
     * land in the same result.
     */
    @Override
    public void validateForSave(ValidationResult result) {
        // A null description is not checked by this rule, and getDescription is called twice, each
        // time going through context preparation.
        if(getDescription() != null &&
           getDescription().length() > 5000) {
            result.addFailure(ValidationFailure.validationFailure(this, "description", "The maximum width for this field is 5000."));
        }
        super.validateForSave(result);
    }
}
