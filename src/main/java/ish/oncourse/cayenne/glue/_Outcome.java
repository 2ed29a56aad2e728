/*
 * Holds the stored fields of an outcome record: dates, delivery mode, funding, hours, status,
 * three vet identifiers and willowId, plus to-one links to an enrolment, module and prior learning
 * and a to-many list of certificate outcomes. Each typed getter and setter first asks the attached
 * Cayenne object context to prepare the property, so any fault is resolved before the field is
 * read. Each setter then reports the old and new values through propertyChanged so the context can
 * record the change. The string-keyed methods map a property name onto the matching typed accessor
 * and pass unknown keys to the superclass. validateForSave checks maximum lengths on four string
 * fields before running the superclass rules.
 */
package ish.oncourse.cayenne.glue;

import ish.common.types.ClassFundingSource;
import ish.common.types.DeliveryMode;
import ish.common.types.OutcomeStatus;
import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.CertificateOutcome;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.Module;
import ish.oncourse.cayenne.PriorLearning;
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
 * Abstract, so it is used through a subclass; it meets KeyCoding through the four key-based
 * methods near the end, which route by the property constants below.
 */
public abstract class _Outcome extends PersistentObject implements KeyCoding {

	private static final long serialVersionUID = 1L;

	/**
	 * Property name constants used in every prepareForAccess and propertyChanged call and in the
	 * key dispatch; each must equal the matching literal in _PropertyKeys, or key lookups and
	 * change tracking will disagree.
	 */
	public static final String CREATED_ON_PROPERTY = "createdOn";
	public static final String DELIVERY_MODE_PROPERTY = "deliveryMode";
	public static final String END_DATE_PROPERTY = "endDate";
	public static final String FUNDING_SOURCE_PROPERTY = "fundingSource";
	public static final String HOURS_ATTENDED_PROPERTY = "hoursAttended";
	public static final String ID_PROPERTY = "id";
	public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
	public static final String REPORTABLE_HOURS_PROPERTY = "reportableHours";
	public static final String SPECIFIC_PROGRAM_IDENTIFIER_PROPERTY = "specificProgramIdentifier";
	public static final String START_DATE_PROPERTY = "startDate";
	public static final String STATUS_PROPERTY = "status";
	public static final String VET_FUNDING_SOURCE_STATE_ID_PROPERTY = "vetFundingSourceStateID";
	public static final String VET_PURCHASING_CONTRACT_ID_PROPERTY = "vetPurchasingContractID";
	public static final String VET_PURCHASING_CONTRACT_SCHEDULE_ID_PROPERTY = "vetPurchasingContractScheduleID";
	public static final String WILLOW_ID_PROPERTY = "willowId";
	public static final String CERTIFICATE_OUTCOMES_PROPERTY = "certificateOutcomes";
	public static final String ENROLMENT_PROPERTY = "enrolment";
	public static final String MODULE_PROPERTY = "module";
	public static final String PRIOR_LEARNING_PROPERTY = "priorLearning";

	/**
	 * Insertion-ordered set of the 19 property names, 15 attributes then 4 relationships; it is
	 * wrapped unmodifiable, so callers cannot add keys.
	 */
	public static final Set<String> _PropertyKeys;
	static {
		// The literals repeat the constants rather than referencing them, so adding or renaming a
		// property means editing both places.
		Set<String> propertyKeys = new LinkedHashSet<String>();
		propertyKeys.add("createdOn");
		propertyKeys.add("deliveryMode");
		propertyKeys.add("endDate");
		propertyKeys.add("fundingSource");
		propertyKeys.add("hoursAttended");
		propertyKeys.add("id");
		propertyKeys.add("modifiedOn");
		propertyKeys.add("reportableHours");
		propertyKeys.add("specificProgramIdentifier");
		propertyKeys.add("startDate");
		propertyKeys.add("status");
		propertyKeys.add("vetFundingSourceStateID");
		propertyKeys.add("vetPurchasingContractID");
		propertyKeys.add("vetPurchasingContractScheduleID");
		propertyKeys.add("willowId");
		propertyKeys.add("certificateOutcomes");
		propertyKeys.add("enrolment");
		propertyKeys.add("module");
		propertyKeys.add("priorLearning");
		_PropertyKeys = Collections.unmodifiableSet(propertyKeys);
	}

	/**
	 * Attribute backing fields; the accessors read and write these directly, after the context has
	 * had a chance to load them.
	 */
	protected Date createdOn;
	protected DeliveryMode deliveryMode;
	protected Date endDate;
	protected ClassFundingSource fundingSource;
	protected Integer hoursAttended;
	protected Long id;
	protected Date modifiedOn;
	protected BigDecimal reportableHours;
	protected String specificProgramIdentifier;
	protected Date startDate;
	protected OutcomeStatus status;
	protected String vetFundingSourceStateID;
	protected String vetPurchasingContractID;
	protected String vetPurchasingContractScheduleID;
	protected Long willowId;
	/**
	 * To-many backing list, which may be null until the context fills it; getCertificateOutcomes
	 * treats null as empty, but addToCertificateOutcomes and removeFromCertificateOutcomes use it
	 * directly.
	 */
	protected List<CertificateOutcome> certificateOutcomes;
	/**
	 * To-one relationships are kept in ValueHolder wrappers, and the getters and setters go
	 * through getValue and setValue rather than a plain field.
	 */
	protected ValueHolder enrolment;
	protected ValueHolder module;
	protected ValueHolder priorLearning;
		/**
		 * The false flag marks an attribute access; the relationship accessors below pass true.
		 * With no context, as for a detached object, the field is returned as is.
		 */
		public Date getCreatedOn() {
        if(objectContext != null) {
			objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
        return this.createdOn;
    }

	/**
	 * prepareForAccess runs before oldValue is captured so the recorded old value is the loaded
	 * one rather than an unresolved fault; without a context the field is just assigned and no
	 * change is reported.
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

	public DeliveryMode getDeliveryMode() {
        if(objectContext != null) {
			objectContext.prepareForAccess(this, DELIVERY_MODE_PROPERTY, false);
		}
        return this.deliveryMode;
    }

	public void setDeliveryMode(DeliveryMode deliveryMode) {
		if(objectContext != null) {
			objectContext.prepareForAccess(this, DELIVERY_MODE_PROPERTY, false);
		}
        Object oldValue = this.deliveryMode;
        this.deliveryMode = deliveryMode;
        if(objectContext != null) {
			objectContext.propertyChanged(this, DELIVERY_MODE_PROPERTY, oldValue, deliveryMode);
		}
    }

	public Date getEndDate() {
        if(objectContext != null) {
			objectContext.prepareForAccess(this, END_DATE_PROPERTY, false);
		}
        return this.endDate;
    }

	public void setEndDate(Date endDate) {
		if(objectContext != null) {
			objectContext.prepareForAccess(this, END_DATE_PROPERTY, false);
		}
        Object oldValue = this.endDate;
        this.endDate = endDate;
        if(objectContext != null) {
			objectContext.propertyChanged(this, END_DATE_PROPERTY, oldValue, endDate);
		}
    }

	public ClassFundingSource getFundingSource() {
        if(objectContext != null) {
			objectContext.prepareForAccess(this, FUNDING_SOURCE_PROPERTY, false);
		}
        return this.fundingSource;
    }

	public void setFundingSource(ClassFundingSource fundingSource) {
		if(objectContext != null) {
			objectContext.prepareForAccess(this, FUNDING_SOURCE_PROPERTY, false);
		}
        Object oldValue = this.fundingSource;
        this.fundingSource = fundingSource;
        if(objectContext != null) {
			objectContext.propertyChanged(this, FUNDING_SOURCE_PROPERTY, oldValue, fundingSource);
		}
    }

	/**
	 * Integer value; setValueForKey compares it with compareTo, so setting an equal number skips
	 * this setter entirely.
	 */
	public Integer getHoursAttended() {
        if(objectContext != null) {
			objectContext.prepareForAccess(this, HOURS_ATTENDED_PROPERTY, false);
		}
        return this.hoursAttended;
    }

	public void setHoursAttended(Integer hoursAttended) {
		if(objectContext != null) {
			objectContext.prepareForAccess(this, HOURS_ATTENDED_PROPERTY, false);
		}
        Object oldValue = this.hoursAttended;
        this.hoursAttended = hoursAttended;
        if(objectContext != null) {
			objectContext.propertyChanged(this, HOURS_ATTENDED_PROPERTY, oldValue, hoursAttended);
		}
    }

	public Long getId() {
        if(objectContext != null) {
			objectContext.prepareForAccess(this, ID_PROPERTY, false);
		}
        return this.id;
    }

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

	public Date getModifiedOn() {
        if(objectContext != null) {
			objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
		}
        return this.modifiedOn;
    }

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

	/**
	 * BigDecimal value; through setValueForKey, 1.50 and 1.5 compare equal with compareTo, so
	 * swapping one for the other makes no change and fires no propertyChanged, though calling this
	 * setter directly still records it.
	 */
	public BigDecimal getReportableHours() {
        if(objectContext != null) {
			objectContext.prepareForAccess(this, REPORTABLE_HOURS_PROPERTY, false);
		}
        return this.reportableHours;
    }

	public void setReportableHours(BigDecimal reportableHours) {
		if(objectContext != null) {
			objectContext.prepareForAccess(this, REPORTABLE_HOURS_PROPERTY, false);
		}
        Object oldValue = this.reportableHours;
        this.reportableHours = reportableHours;
        if(objectContext != null) {
			objectContext.propertyChanged(this, REPORTABLE_HOURS_PROPERTY, oldValue, reportableHours);
		}
    }

	public String getSpecificProgramIdentifier() {
        if(objectContext != null) {
			objectContext.prepareForAccess(this, SPECIFIC_PROGRAM_IDENTIFIER_PROPERTY, false);
		}
        return this.specificProgramIdentifier;
    }

	public void setSpecificProgramIdentifier(String specificProgramIdentifier) {
		if(objectContext != null) {
			objectContext.prepareForAccess(this, SPECIFIC_PROGRAM_IDENTIFIER_PROPERTY, false);
		}
        Object oldValue = this.specificProgramIdentifier;
        this.specificProgramIdentifier = specificProgramIdentifier;
        if(objectContext != null) {
			objectContext.propertyChanged(this, SPECIFIC_PROGRAM_IDENTIFIER_PROPERTY, oldValue, specificProgramIdentifier);
		}
    }

	public Date getStartDate() {
        if(objectContext != null) {
			objectContext.prepareForAccess(this, START_DATE_PROPERTY, false);
		}
        return this.startDate;
    }

	public void setStartDate(Date startDate) {
		if(objectContext != null) {
			objectContext.prepareForAccess(this, START_DATE_PROPERTY, false);
		}
        Object oldValue = this.startDate;
        this.startDate = startDate;
        if(objectContext != null) {
			objectContext.propertyChanged(this, START_DATE_PROPERTY, oldValue, startDate);
		}
    }

	public OutcomeStatus getStatus() {
        if(objectContext != null) {
			objectContext.prepareForAccess(this, STATUS_PROPERTY, false);
		}
        return this.status;
    }

	/**
	 * Enum value; setValueForKey has no equality short-cut for enums, so an unchanged status
	 * passed by key still reaches this setter.
	 */
	public void setStatus(OutcomeStatus status) {
		if(objectContext != null) {
			objectContext.prepareForAccess(this, STATUS_PROPERTY, false);
		}
        Object oldValue = this.status;
        this.status = status;
        if(objectContext != null) {
			objectContext.propertyChanged(this, STATUS_PROPERTY, oldValue, status);
		}
    }

	public String getVetFundingSourceStateID() {
        if(objectContext != null) {
			objectContext.prepareForAccess(this, VET_FUNDING_SOURCE_STATE_ID_PROPERTY, false);
		}
        return this.vetFundingSourceStateID;
    }

	public void setVetFundingSourceStateID(String vetFundingSourceStateID) {
		if(objectContext != null) {
			objectContext.prepareForAccess(this, VET_FUNDING_SOURCE_STATE_ID_PROPERTY, false);
		}
        Object oldValue = this.vetFundingSourceStateID;
        this.vetFundingSourceStateID = vetFundingSourceStateID;
        if(objectContext != null) {
			objectContext.propertyChanged(this, VET_FUNDING_SOURCE_STATE_ID_PROPERTY, oldValue, vetFundingSourceStateID);
		}
    }

	public String getVetPurchasingContractID() {
        if(objectContext != null) {
			objectContext.prepareForAccess(this, VET_PURCHASING_CONTRACT_ID_PROPERTY, false);
		}
        return this.vetPurchasingContractID;
    }

	public void setVetPurchasingContractID(String vetPurchasingContractID) {
		if(objectContext != null) {
			objectContext.prepareForAccess(this, VET_PURCHASING_CONTRACT_ID_PROPERTY, false);
		}
        Object oldValue = this.vetPurchasingContractID;
        this.vetPurchasingContractID = vetPurchasingContractID;
        if(objectContext != null) {
			objectContext.propertyChanged(this, VET_PURCHASING_CONTRACT_ID_PROPERTY, oldValue, vetPurchasingContractID);
		}
    }

	public String getVetPurchasingContractScheduleID() {
        if(objectContext != null) {
			objectContext.prepareForAccess(this, VET_PURCHASING_CONTRACT_SCHEDULE_ID_PROPERTY, false);
		}
        return this.vetPurchasingContractScheduleID;
    }

	public void setVetPurchasingContractScheduleID(String vetPurchasingContractScheduleID) {
		if(objectContext != null) {
			objectContext.prepareForAccess(this, VET_PURCHASING_CONTRACT_SCHEDULE_ID_PROPERTY, false);
		}
        Object oldValue = this.vetPurchasingContractScheduleID;
        this.vetPurchasingContractScheduleID = vetPurchasingContractScheduleID;
        if(objectContext != null) {
			objectContext.propertyChanged(this, VET_PURCHASING_CONTRACT_SCHEDULE_ID_PROPERTY, oldValue, vetPurchasingContractScheduleID);
		}
    }

	public Long getWillowId() {
        if(objectContext != null) {
			objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
		}
        return this.willowId;
    }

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
	 * The true flag marks a relationship access. The result is a fresh copy wrapped unmodifiable,
	 * so a caller cannot change the relationship through it, and later adds or removes are not
	 * reflected in a list already returned.
	 */
	public List<CertificateOutcome> getCertificateOutcomes() {
		if(objectContext != null) {
			objectContext.prepareForAccess(this, CERTIFICATE_OUTCOMES_PROPERTY, true);
		}
		return certificateOutcomes == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<CertificateOutcome>(certificateOutcomes));
	}

	/**
	 * Adds one certificate outcome to the to-many list; with a context, the argument is swapped
	 * for this context's own registered instance, so the list only holds objects of this context.
	 */
	public void addToCertificateOutcomes(CertificateOutcome object) {
		if(objectContext != null) {
			if (object != null) {
				// A NEW object from another context has no committed id that this context could
				// resolve, so it is refused with IllegalArgumentException.
				if (!objectContext.equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				// localObject returns the instance registered in this context for the same id, so
				// a committed object from another context is accepted but the list receives this
				// context's copy.
				object = (CertificateOutcome)objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, CERTIFICATE_OUTCOMES_PROPERTY, true);
		}
		certificateOutcomes.add(object);
	}

	/**
	 * Removal goes by equals on the raw list and does no localObject swap, so the argument should
	 * be the instance belonging to this context.
	 */
	public void removeFromCertificateOutcomes(CertificateOutcome object) {
		if(objectContext != null) {
			objectContext.prepareForAccess(this, CERTIFICATE_OUTCOMES_PROPERTY, true);
		}
		certificateOutcomes.remove(object);
	}

	/**
	 * Resolves the to-one relationship through the holder and casts it to Enrolment; the
	 * prepareForAccess call lets the context fault the relationship in first.
	 */
	public Enrolment getEnrolment() {
        if(objectContext != null) {
			objectContext.prepareForAccess(this, ENROLMENT_PROPERTY, true);
		}
        return (Enrolment)this.enrolment.getValue();
    }

	/**
	 * A null argument skips every check and clears the link. A non-null one is checked and swapped
	 * for this context's registered instance before it is stored.
	 */
	public void setEnrolment(Enrolment enrolment) {
		if(objectContext != null) {
			if (enrolment != null) {
				// Linking to a DELETED record is refused with IllegalArgumentException before
				// anything changes.
				if (enrolment.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + enrolment);
				}
				// Only a NEW enrolment in a different context is refused; a committed one from
				// elsewhere passes and is localised on the next line.
				if (!objectContext.equals(enrolment.getObjectContext()) && enrolment.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + enrolment);
				}
				//force to use the object which is getting
				//registered in the target context in case of premature getting
				enrolment = (Enrolment)this.getObjectContext().localObject(enrolment.getObjectId(), null);
			}
		    objectContext.prepareForAccess(this, ENROLMENT_PROPERTY, true);
        }
		// Stored through the holder; unlike the attribute setters, no explicit propertyChanged
		// call is made here.
		this.enrolment.setValue(enrolment);
    }

	public Module getModule() {
        if(objectContext != null) {
			objectContext.prepareForAccess(this, MODULE_PROPERTY, true);
		}
        return (Module)this.module.getValue();
    }

	/**
	 * Same rules as setEnrolment: null clears, DELETED or foreign NEW throws, otherwise the
	 * context-local instance is stored.
	 */
	public void setModule(Module module) {
		if(objectContext != null) {
			if (module != null) {
				if (module.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + module);
				}
				if (!objectContext.equals(module.getObjectContext()) && module.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + module);
				}
				//force to use the object which is getting
				//registered in the target context in case of premature getting
				module = (Module)this.getObjectContext().localObject(module.getObjectId(), null);
			}
		    objectContext.prepareForAccess(this, MODULE_PROPERTY, true);
        }
		this.module.setValue(module);
    }

	public PriorLearning getPriorLearning() {
        if(objectContext != null) {
			objectContext.prepareForAccess(this, PRIOR_LEARNING_PROPERTY, true);
		}
        return (PriorLearning)this.priorLearning.getValue();
    }

	/**
	 * Same rules as setEnrolment, applied to the prior learning link.
	 */
	public void setPriorLearning(PriorLearning priorLearning) {
		if(objectContext != null) {
			if (priorLearning != null) {
				if (priorLearning.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + priorLearning);
				}
				if (!objectContext.equals(priorLearning.getObjectContext()) && priorLearning.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + priorLearning);
				}
				//force to use the object which is getting
				//registered in the target context in case of premature getting
				priorLearning = (PriorLearning)this.getObjectContext().localObject(priorLearning.getObjectId(), null);
			}
		    objectContext.prepareForAccess(this, PRIOR_LEARNING_PROPERTY, true);
        }
		this.priorLearning.setValue(priorLearning);
    }


	
	/**
	 * _PropertyKeys is an unmodifiable set that contains all property keys of this entity.
	 * 
	 * @return All property keys contained in this entity     
	 */
	public static Set<String> getEntityPropertyKeys() {
		// The same shared unmodifiable set is returned on each call.
		return _PropertyKeys;
	}
	
	/**
	 * Returns the property data type
	 * @param aProperty The property key 
	 */
	public static Class<?> getDataTypeForKey(String aProperty) {
		
    	// Each key is tested in turn by constant.equals(aProperty), so a null key matches nothing
    	// and falls through to the superclass.
    	if (CREATED_ON_PROPERTY.equals(aProperty)) {
			return Date.class;
		}
    	if (DELIVERY_MODE_PROPERTY.equals(aProperty)) {
			return DeliveryMode.class;
		}
    	if (END_DATE_PROPERTY.equals(aProperty)) {
			return Date.class;
		}
    	if (FUNDING_SOURCE_PROPERTY.equals(aProperty)) {
			return ClassFundingSource.class;
		}
    	if (HOURS_ATTENDED_PROPERTY.equals(aProperty)) {
			return Integer.class;
		}
    	if (ID_PROPERTY.equals(aProperty)) {
			return Long.class;
		}
    	if (MODIFIED_ON_PROPERTY.equals(aProperty)) {
			return Date.class;
		}
    	if (REPORTABLE_HOURS_PROPERTY.equals(aProperty)) {
			return BigDecimal.class;
		}
    	if (SPECIFIC_PROGRAM_IDENTIFIER_PROPERTY.equals(aProperty)) {
			return String.class;
		}
    	if (START_DATE_PROPERTY.equals(aProperty)) {
			return Date.class;
		}
    	if (STATUS_PROPERTY.equals(aProperty)) {
			return OutcomeStatus.class;
		}
    	if (VET_FUNDING_SOURCE_STATE_ID_PROPERTY.equals(aProperty)) {
			return String.class;
		}
    	if (VET_PURCHASING_CONTRACT_ID_PROPERTY.equals(aProperty)) {
			return String.class;
		}
    	if (VET_PURCHASING_CONTRACT_SCHEDULE_ID_PROPERTY.equals(aProperty)) {
			return String.class;
		}
    	if (WILLOW_ID_PROPERTY.equals(aProperty)) {
			return Long.class;
		}
    	// For the to-many relationship the element type CertificateOutcome is returned, not List.
    	if (CERTIFICATE_OUTCOMES_PROPERTY.equals(aProperty)) {
			return CertificateOutcome.class;
		}
    	if (ENROLMENT_PROPERTY.equals(aProperty)) {
			return Enrolment.class;
		}
    	if (MODULE_PROPERTY.equals(aProperty)) {
			return Module.class;
		}
    	if (PRIOR_LEARNING_PROPERTY.equals(aProperty)) {
			return PriorLearning.class;
		}
    	
		// Keys not declared here are answered by PersistentObject.
		return PersistentObject.getDataTypeForKey(aProperty);
	}
	
	/**
	 * Sets the value of a property in this persistent object.
	 *
	 * @param aProperty is the key name of the property
	 * @param aValue is the value to set into the property
	 */
	@Override
	public void setValueForKey(String aProperty, Object aValue) {
	
		// A null key is ignored and nothing is set.
		if (aProperty == null) {
			return;
		}
		
		// Don't set the value if it's both equals?
		if (aValue != null && this.getValueForKey(aProperty) != null) {
			// Equality short-cut: for example, a current reportableHours of 2.0 and an incoming
			// 2.00 compare equal and the method returns without calling any setter. Only
			// BigDecimal, Integer, String and Date get this check; Long, enum and relationship
			// values fall through to their setters even when unchanged. getValueForKey may run
			// twice here, each time preparing the property.
			if (aValue instanceof BigDecimal) {
				if (((BigDecimal)aValue).compareTo((BigDecimal)this.getValueForKey(aProperty)) == 0) {
					return;
				}
			} else if (aValue instanceof Integer) {
				if (((Integer)aValue).compareTo((Integer)this.getValueForKey(aProperty)) == 0) {
					return;
				}
			} else if (aValue instanceof String) {
				if (((String)aValue).equals(this.getValueForKey(aProperty))) {
					return;
				}
			} else if (aValue instanceof Date ) {
				if (((Date)aValue).compareTo((Date)this.getValueForKey(aProperty)) == 0) {
					return;
				}
			}
		} else if (aValue == null && this.getValueForKey(aProperty) == null) {
			// When both the new and the current value are null, nothing is set and no change is
			// recorded.
			return;
		}
		
    	// Each cast assumes aValue has the property's type; a value of another type throws
    	// ClassCastException. The certificateOutcomes key has no branch here and goes on to the
    	// superclass.
    	if (CREATED_ON_PROPERTY.equals(aProperty)) {
			setCreatedOn((java.util.Date) aValue);
			return;
		}
    	if (DELIVERY_MODE_PROPERTY.equals(aProperty)) {
			setDeliveryMode((ish.common.types.DeliveryMode) aValue);
			return;
		}
    	if (END_DATE_PROPERTY.equals(aProperty)) {
			setEndDate((java.util.Date) aValue);
			return;
		}
    	if (FUNDING_SOURCE_PROPERTY.equals(aProperty)) {
			setFundingSource((ish.common.types.ClassFundingSource) aValue);
			return;
		}
    	if (HOURS_ATTENDED_PROPERTY.equals(aProperty)) {
			setHoursAttended((java.lang.Integer) aValue);
			return;
		}
    	if (ID_PROPERTY.equals(aProperty)) {
			setId((java.lang.Long) aValue);
			return;
		}
    	if (MODIFIED_ON_PROPERTY.equals(aProperty)) {
			setModifiedOn((java.util.Date) aValue);
			return;
		}
    	if (REPORTABLE_HOURS_PROPERTY.equals(aProperty)) {
			setReportableHours((java.math.BigDecimal) aValue);
			return;
		}
    	if (SPECIFIC_PROGRAM_IDENTIFIER_PROPERTY.equals(aProperty)) {
			setSpecificProgramIdentifier((java.lang.String) aValue);
			return;
		}
    	if (START_DATE_PROPERTY.equals(aProperty)) {
			setStartDate((java.util.Date) aValue);
			return;
		}
    	if (STATUS_PROPERTY.equals(aProperty)) {
			setStatus((ish.common.types.OutcomeStatus) aValue);
			return;
		}
    	if (VET_FUNDING_SOURCE_STATE_ID_PROPERTY.equals(aProperty)) {
			setVetFundingSourceStateID((java.lang.String) aValue);
			return;
		}
    	if (VET_PURCHASING_CONTRACT_ID_PROPERTY.equals(aProperty)) {
			setVetPurchasingContractID((java.lang.String) aValue);
			return;
		}
    	if (VET_PURCHASING_CONTRACT_SCHEDULE_ID_PROPERTY.equals(aProperty)) {
			setVetPurchasingContractScheduleID((java.lang.String) aValue);
			return;
		}
    	if (WILLOW_ID_PROPERTY.equals(aProperty)) {
			setWillowId((java.lang.Long) aValue);
			return;
		}
    	if (ENROLMENT_PROPERTY.equals(aProperty)) {
			setEnrolment((ish.oncourse.cayenne.Enrolment) aValue);
			return;
		}
    	if (MODULE_PROPERTY.equals(aProperty)) {
			setModule((ish.oncourse.cayenne.Module) aValue);
			return;
		}
    	if (PRIOR_LEARNING_PROPERTY.equals(aProperty)) {
			setPriorLearning((ish.oncourse.cayenne.PriorLearning) aValue);
			return;
		}
    	
	
		// Keys not handled above, including the to-many key, are passed to the superclass.
		super.setValueForKey(aProperty, aValue);
	}
	
	/**
	 * 
	 * Obtains the value of a property in this persistent object.
	 *
	 * @param aProperty is the key name of the property
	  * @return the value of the property
	 */
	@Override
	public Object getValueForKey(String aProperty) {
	
    	// Mirrors setValueForKey, routing to the typed getters, so every read still triggers
    	// prepareForAccess when a context is attached.
    	if (CREATED_ON_PROPERTY.equals(aProperty)) {
			return getCreatedOn();
		}
    	if (DELIVERY_MODE_PROPERTY.equals(aProperty)) {
			return getDeliveryMode();
		}
    	if (END_DATE_PROPERTY.equals(aProperty)) {
			return getEndDate();
		}
    	if (FUNDING_SOURCE_PROPERTY.equals(aProperty)) {
			return getFundingSource();
		}
    	if (HOURS_ATTENDED_PROPERTY.equals(aProperty)) {
			return getHoursAttended();
		}
    	if (ID_PROPERTY.equals(aProperty)) {
			return getId();
		}
    	if (MODIFIED_ON_PROPERTY.equals(aProperty)) {
			return getModifiedOn();
		}
    	if (REPORTABLE_HOURS_PROPERTY.equals(aProperty)) {
			return getReportableHours();
		}
    	if (SPECIFIC_PROGRAM_IDENTIFIER_PROPERTY.equals(aProperty)) {
			return getSpecificProgramIdentifier();
		}
    	if (START_DATE_PROPERTY.equals(aProperty)) {
			return getStartDate();
		}
    	if (STATUS_PROPERTY.equals(aProperty)) {
			return getStatus();
		}
    	if (VET_FUNDING_SOURCE_STATE_ID_PROPERTY.equals(aProperty)) {
			return getVetFundingSourceStateID();
		}
    	if (VET_PURCHASING_CONTRACT_ID_PROPERTY.equals(aProperty)) {
			return getVetPurchasingContractID();
		}
    	if (VET_PURCHASING_CONTRACT_SCHEDULE_ID_PROPERTY.equals(aProperty)) {
			return getVetPurchasingContractScheduleID();
		}
    	if (WILLOW_ID_PROPERTY.equals(aProperty)) {
			return getWillowId();
		}
    	if (CERTIFICATE_OUTCOMES_PROPERTY.equals(aProperty)) {
			// This returns the unmodifiable copy, so a caller cannot change the relationship
			// through the returned list.
			return getCertificateOutcomes();
		}
    	if (ENROLMENT_PROPERTY.equals(aProperty)) {
			return getEnrolment();
		}
    	if (MODULE_PROPERTY.equals(aProperty)) {
			return getModule();
		}
    	if (PRIOR_LEARNING_PROPERTY.equals(aProperty)) {
			return getPriorLearning();
		}
    	
	
		// Unknown keys are answered by the superclass.
		return super.getValueForKey(aProperty);
	}
	
	/**
	 * The add method is to be used only with relationship properties expected to
	 * be arrays. This method adds an object into this persistent object's
	 * associated array.
	 * 
	 * @param aKey relationship to add an object to
	 * @param aValue is the object to add to the relationship
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void addValueForKey(String aKey, Object aValue) {
		// A null key is ignored.
		if (aKey == null) {
			return;
		}
		
		// Do not add the value if it's already on the relationship.
		List l = (List) this.getValueForKey(aKey);
		// Duplicate guard: if the current list already holds an element equal to aValue, for
		// example X in a list of three, the call returns and X is not added twice. The scan is
		// linear in the list size.
		if ( l != null ) {
			for(int i = 0; i < l.size(); i ++) {
				if (l.get(i).equals(aValue)) {
					return;
				}
			}
		}
		
	
    	// Only the certificateOutcomes relationship is handled here; it goes through
    	// addToCertificateOutcomes with its context checks.
    	if (CERTIFICATE_OUTCOMES_PROPERTY.equals(aKey)) {
			addToCertificateOutcomes((ish.oncourse.cayenne.CertificateOutcome) aValue);
			return;
		}
    	
	
		// Other keys are passed to the superclass.
		super.addValueForKey(aKey, aValue);
	}
	
	/**
	 * The remove method is to be used only with relationship properties expected to
	 * be arrays. This method removes an object from this persistent object's
	 * associated array for the specified key name.
	 * 
	 * @param aKey is the relationship name to remove the object
	 * @param aValue is the object to remove
	 */
	@Override
	public void removeValueForKey(String aKey, Object aValue) {
		// A null key is ignored.
		if (aKey == null) {
			return;
		}
		
	
    	// Only the certificateOutcomes relationship is handled here; unlike the add path, there is
    	// no prior membership check.
    	if (CERTIFICATE_OUTCOMES_PROPERTY.equals(aKey)) {
			removeFromCertificateOutcomes((ish.oncourse.cayenne.CertificateOutcome) aValue);
			return;
		}
    	
	
		// Other keys are passed to the superclass.
		super.removeValueForKey(aKey, aValue);
	}
	
	/**
	 * Used by Cayenne Validator to evaluate validation rules on this object.
	 */
	@Override
	public void validateForSave(ValidationResult validationResult) {
	
		// Each check adds a failure and carries on, so one save can report several. Null passes,
		// exactly 10 characters passes, and an 11-character value such as ABCDEFGHIJK fails.
		if (getSpecificProgramIdentifier() != null && getSpecificProgramIdentifier().length() > 10)
		    validationResult.addFailure(ValidationFailure.validationFailure(this, 
			SPECIFIC_PROGRAM_IDENTIFIER_PROPERTY, "The maximum width for this field is 10."));
		// Up to 12 characters is allowed; null is not checked.
		if (getVetFundingSourceStateID() != null && getVetFundingSourceStateID().length() > 12)
		    validationResult.addFailure(ValidationFailure.validationFailure(this, 
			VET_FUNDING_SOURCE_STATE_ID_PROPERTY, "The maximum width for this field is 12."));
		// Same 12-character limit as the funding source state id.
		if (getVetPurchasingContractID() != null && getVetPurchasingContractID().length() > 12)
		    validationResult.addFailure(ValidationFailure.validationFailure(this, 
			VET_PURCHASING_CONTRACT_ID_PROPERTY, "The maximum width for this field is 12."));
		// Limit of 3 characters, so a value such as 1234 fails.
		if (getVetPurchasingContractScheduleID() != null && getVetPurchasingContractScheduleID().length() > 3)
		    validationResult.addFailure(ValidationFailure.validationFailure(this, 
			VET_PURCHASING_CONTRACT_SCHEDULE_ID_PROPERTY, "The maximum width for this field is 3."));
	
		// Superclass rules run last and add their failures to the same result.
		super.validateForSave(validationResult);
	}
	
}
