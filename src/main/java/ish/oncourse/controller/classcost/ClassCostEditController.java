/*
 * Edit controllers for class budget items build on this abstract base, which reads and writes a
 * ClassCost record through key-based getValueForKey and setValueForKey calls from the view.
 * Derived amounts and description strings are computed on request from the record rather than
 * stored, so setValueForKey fires value-change events for them whenever an input field they depend
 * on changes. The repetition type drives most of the behaviour: it picks the amount label, which
 * fields are hidden through updateFields, and whether invoicing to the student is allowed. init
 * and setRecord push the initial label and field visibility, and commitChanges tells a parent
 * class editor to refresh its budget.
 */
package ish.oncourse.controller.classcost;

import ish.budget.ClassCostUtil;
import ish.common.types.AccountType;
import ish.common.types.ClassCostFlowType;
import ish.common.types.ClassCostRepetitionType;
import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.math.Money;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ClassCost;
import ish.oncourse.cayenne.DefinedTutorRole;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.entity.ClassEditController;
import ish.util.PercentFormatter;
import ish.view.components.ProgressComponent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.text.DefaultFormatter;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public abstract class ClassCostEditController extends EditController<ClassCost> {
	public static final String CALCULATED_ONCOSTS_AMOUNT_KEY = "calculatedOncostsAmount";
	public static final String CALCULATED_SUBTOTAL_AMOUNT_DESCRIPTION_KEY = "calculatedSubtotalAmountDescription";
	public static final String CALCULATED_SUBTOTAL_AMOUNT_KEY = "calculatedSubtotalAmount";
	public static final String CALCULATED_SUBTOTAL_AMOUNT_WITH_TYPE_DESCRIPTION_KEY = "calculatedSubtotalAmountWithDescription";
	public static final String CALCULATED_SUBTOTAL_TYPE_DESCRIPTION_KEY = "calculatedSubtotalTypeDescription";
	public static final String CALCULATED_TOTAL_AMOUNT_KEY = "calculatedTotalAmount";
	
	private static final Logger logger = Logger.getLogger(ClassCostEditController.class);

	public static final String MAIN_LABEL_KEY = "mainLabel";

	public static final String TOTAL_AMOUNT_LABEL_KEY = "totalAmountLabel";
		
	/**
	 * Keys served only by getValueForKey below; each gets a value-change event when a key in the
	 * next list is set, so the view re-reads them.
	 */
	private static final List<String> Z_CALCULATED_KEYS = Arrays.asList(CALCULATED_SUBTOTAL_AMOUNT_DESCRIPTION_KEY,
			CALCULATED_SUBTOTAL_TYPE_DESCRIPTION_KEY, CALCULATED_SUBTOTAL_AMOUNT_KEY,
			CALCULATED_SUBTOTAL_AMOUNT_WITH_TYPE_DESCRIPTION_KEY, CALCULATED_ONCOSTS_AMOUNT_KEY,
			CALCULATED_TOTAL_AMOUNT_KEY);
	
	// fields whose changes require the calculated values to be refreshed
	private static final List<String> Z_CALCULATING_FIELD_KEYS = Arrays.asList("definedTutorRole",
			"displayed_amount", "unitCount", "tax",
			"repetitionType", "maximumCost", "minimumCost",
			"onCostRate");

	/**
	 * Keys added here still have their value stored by setValueForKey, but it returns before
	 * firing the repetition and recalculation events for them.
	 */
	protected Set<String> ignorableEventKeys = new HashSet<String>();

	/**
	 * Designated constructor.
	 * 
	 * @param parent parent controller
	 */
	public ClassCostEditController(ViewController parent, CayenneContext context, ClassCost record, Boolean isModal)
			throws IllegalStateException, NullPointerException {
		super(parent, context, record, isModal);
	}

	/**
	 * Choices for the tutor role field, keyed by each role's name.
	 */
	private Map<String, ?> definedTutorRolesAsMap() {
		return DefinedTutorRole.mapALLRecordsToKey(getContext(), "name");
	}

	/* (non-Javadoc)
	 * @see ish.oncourse.controller.EditController#commitChanges(boolean, ish.view.components.ProgressComponent)
	 */
	@Override
	public boolean commitChanges(boolean closeFrame, ProgressComponent progress) {
		boolean result = commitChanges(closeFrame, progress, true);
		// A modal editor is assumed to have a ClassEditController parent, since the cast below has
		// no type check; the refresh is skipped once the connection is lost.
		if (isModal() && (getParentController() != null) 
				&& !controllerManager().isConnectionLost()) {
				((ClassEditController) getParentController()).refreshBudget();
		}
		return result;
	}

	/**
	 * @param key String
	 * @param id String
	 * @param value Object
	 */
	protected void firePropertyChangedEvent(String key, String id, Object value) {
		fireEvent(new CustomPropertyChangeEvent(this, key, id, value));
		
	}

	/**
	 * @param key String
	 */
	protected void fireValueChangedEvent(String key) {
		fireEvent(new CustomValueChangeEvent(this, key));
	}
	
	/**
	 * @return calculated value from the associated class cost
	 */
	private Money getCalculatedTotalAmount() {
		// The total comes straight from the budget utility, and the two methods below are derived
		// from it.
		return ClassCostUtil.getBudgetedCost(getRecord());
	}

	/**
	 * @return calculated value from the associated class cost
	 */
	private Money getCalculatedOncostsAmount() {
		// On-costs are the remainder of the total after the subtotal, e.g. total 110 and subtotal
		// 100 give 10.
		return getCalculatedTotalAmount().subtract(getCalculatedSubtotalAmount());
	}

	/**
	 * @return calculated value from the associated class cost
	 */
	private Money getCalculatedSubtotalAmount() {
		// The total is divided by one plus the on-cost rate to remove on-costs, e.g. total 110 at
		// rate 0.1 gives 110 / 1.1 = 100.
		BigDecimal rate = BigDecimal.ONE.add(getRecord().getOnCostRate());
		return ClassCostUtil.getBudgetedCost(getRecord()).divide(rate);
	}

	/**
	 * @return details about the amount such as '$10 per student' or '$10 per unit'
	 */
	private String getCalculatedSubtotalAmountDescription() {
		StringBuilder buff = new StringBuilder();
		ClassCostRepetitionType type = getRecord().getRepetitionType();
		Money perUnitAmount = getRecord().getPerUnitAmountExTax();
		if (perUnitAmount != null) {
			// With no per-unit amount the result is the empty string, which the combined
			// description then drops.
			buff.append(perUnitAmount.toString()).append(' ');
			
			// Only these per-quantity types add a type name after the amount; other types leave
			// just the amount and a trailing space.
			if (ClassCostRepetitionType.PER_ENROLMENT.equals(type) || ClassCostRepetitionType.PER_UNIT.equals(type)
					|| ClassCostRepetitionType.PER_SESSION.equals(type)
					|| ClassCostRepetitionType.PER_TIMETABLED_HOUR.equals(type)
					|| ClassCostRepetitionType.PER_STUDENT_CONTACT_HOUR.equals(type)) {
				buff.append(type.getDisplayName());
			}
		}
		return buff.toString();
	}

	/**
	 * @return details about the amount such as '$10 per student' and the units such as '@ 5 students'
	 */
	private String getCalculatedSubtotalAmountWithTypeDescription() {
		StringBuilder buff = new StringBuilder();
		String subTotalAmountDescription = getCalculatedSubtotalAmountDescription();
		// Blank parts are skipped so that a single space separates the amount and unit texts only
		// when both are present.
		if (StringUtils.isNotBlank(subTotalAmountDescription)) {
			buff.append(subTotalAmountDescription);
		}
		String subTotalTypeDescription = getCalculatedSubtotalTypeDescription();
		if (StringUtils.isNotBlank(subTotalTypeDescription)) {
			if (buff.length() > 0) {
				buff.append(' ');
			}
			buff.append(subTotalTypeDescription);
		}
		return buff.toString();
	}

	/**
	 * @return details about the number of units the amount relates to
	 */
	private String getCalculatedSubtotalTypeDescription() {
		StringBuilder buff = new StringBuilder();
		ClassCostRepetitionType type = getRecord().getRepetitionType();
		
		BigDecimal count = getRecord().getUnitCount();
		// Gives an empty string when the unit count is missing or the type is not one of the
		// per-quantity types, matching the condition used for the amount description.
		if (count != null && (ClassCostRepetitionType.PER_ENROLMENT.equals(type) || ClassCostRepetitionType.PER_UNIT.equals(type)
				|| ClassCostRepetitionType.PER_SESSION.equals(type) || ClassCostRepetitionType.PER_TIMETABLED_HOUR.equals(type)
				|| ClassCostRepetitionType.PER_STUDENT_CONTACT_HOUR.equals(type))) {
			
			// display a long value if there is no fractional part
			BigDecimal longValue = BigDecimal.valueOf(count.longValue());
			// A count of 5.00 truncates to 5 with a zero difference and is shown as 5; 2.5
			// truncates to 2, the difference is -0.5, so 2.5 is kept.
			BigDecimal fraction = longValue.subtract(count);
			if (BigDecimal.ZERO.compareTo(fraction) == 0) {
				count = longValue;
			} 
			buff.append("@ ").append(count).append(' ');

			// BigDecimal.equals also compares scale, so the trimming above is what lets a count of
			// 1.00 pick the singular unit name.
			if (BigDecimal.ONE.equals(count)) {
				buff.append(type.getSingularUnitName());
			} else {
				buff.append(type.getMultipleUnitsName());
			}
		}
		return buff.toString();
	}

	/**
	 * Specialised choices for the income account, the tutor role and the repetition type.
	 * @see ish.oncourse.controller.ViewController#getChoicesForKey(java.lang.String)
	 */
	@Override
	public Map<String, ?> getChoicesForKey(String key) {
		// The superclass choices are the default for every key and are only replaced for the three
		// keys handled here.
		Map<String, ?> result = super.getChoicesForKey(key);
		// When a record exists, its current account is passed along with the income type to build
		// the account choices.
		if ("income_account_prop".equals(key)) {
			if (getRecord() != null) {
				return Account.getAccountsForType(AccountType.INCOME, (Account) getRecord().getValueForKey(key));
			} else {
				return Account.getAccountsForType(AccountType.INCOME);
			}
		} else if ("definedTutorRole".equals(key)) {
			result = definedTutorRolesAsMap();
		} else if ("repetitionType".equals(key)) {
			// Unless the cost's flow type is DISCOUNT, the DISCOUNT repetition type is removed
			// from the offered choices.
			ClassCostFlowType fundingType = (ClassCostFlowType) getValueForKey("flowType");
			if (!ClassCostFlowType.DISCOUNT.equals(fundingType)) {
				// The choices are copied into a new sorted map so entries can be removed without
				// changing the map returned by the superclass.
				Map<String, ClassCostRepetitionType> types = new TreeMap<String, ClassCostRepetitionType>();
				types.putAll((Map<? extends String, ? extends ClassCostRepetitionType>) result);
				types.remove(ClassCostRepetitionType.DISCOUNT.toString());
				result = Collections.unmodifiableMap(types);
			}
			if ((getRecord().getContact_2() != null) && ClassCostFlowType.WAGES.equals(getRecord().getFlowType())) {
				// hide the repetition types already used by another wages cost for the same contact
				List<ClassCostRepetitionType> possibleTypes = Arrays.asList(ClassCostRepetitionType.PER_ENROLMENT,
						ClassCostRepetitionType.PER_SESSION, ClassCostRepetitionType.PER_TIMETABLED_HOUR);
				// Each other wages cost in the same class for the same contact and using
				// per-enrolment, per-session or per-timetabled-hour repetition has that type's
				// display name removed from the choices.
				List<ClassCost> currentCosts = getRecord().getCourseClass().getCosts();
				Set<String> keysToDitch = new HashSet<String>();
				for (ClassCost cost : currentCosts) {
					if (!(getRecord().equals(cost)) && ClassCostFlowType.WAGES.equals(cost.getFlowType())
							&& getRecord().getContact_2().equals(cost.getContact_2())
							&& possibleTypes.contains(cost.getRepetitionType())) {
						keysToDitch.add(cost.getRepetitionType().getDisplayName());
					}
				}
				if (keysToDitch.size() > 0) {
					Map<String, ClassCostRepetitionType> types = new TreeMap<String, ClassCostRepetitionType>();
					types.putAll((Map<? extends String, ? extends ClassCostRepetitionType>) result);
					for (String keyToDitch : keysToDitch) {
						types.remove(keyToDitch);
					}
					result = Collections.unmodifiableMap(types);
				}
			}
		}
		return result;
	}

	/**
	 * @return ClassCost record in the current context
	 */
	protected ClassCost getClassCost() {
		return getRecord();
	}
	
	/* (non-Javadoc)
	 * @see ish.oncourse.controller.EditController#getEntityName()
	 */
	@Override
	public String getEntityName() {
		// Gives "Budget item", followed by ": " and the flow type display name when a record with
		// a flow type exists.
		StringBuilder buff = new StringBuilder();
		buff.append("Budget item");
		if ((getRecord() != null) && (getRecord().getFlowType() != null)) {
			buff.append(": ");
			buff.append(getRecord().getFlowType().getDisplayName());
		}
		return buff.toString();
	}
	
	/**
	 * @see ish.oncourse.controller.ViewController#getFormatterForKey(java.lang.String)
	 */
	@Override
	public DefaultFormatter getFormatterForKey(String key) {
		// The on-cost rate field is formatted as a percentage; other keys use the superclass
		// formatter.
		if ("onCostRate".equals(key)) {
			return new PercentFormatter(2);
		}
		return super.getFormatterForKey(key);
	}

	/**
	 * @return the label shown for the main field of the edit view
	 */
	public abstract String getMainLabel();

	/* (non-Javadoc)
	 * @see ish.oncourse.controller.EditController#getRecordDescription()
	 */
	@Override
	public String getRecordDescription() {
		return getClassCost().getDescription();
	}

	/**
	 * @see ish.oncourse.controller.ViewController#getValueForKey(java.lang.String)
	 */
	@Override
	public Object getValueForKey(String key) {
		// These keys are answered by this controller; any other key falls through to the record
		// through the superclass.
		if (ClassCostEditController.MAIN_LABEL_KEY.equals(key)) {
			return getMainLabel();
		} else if (TOTAL_AMOUNT_LABEL_KEY.equals(key)) {
			return "Total amount for this class";

		} else if (CALCULATED_SUBTOTAL_AMOUNT_DESCRIPTION_KEY.equals(key)) {
			return getCalculatedSubtotalAmountDescription();
		} else if (CALCULATED_SUBTOTAL_TYPE_DESCRIPTION_KEY.equals(key)) {
			return getCalculatedSubtotalTypeDescription();
		} else if (CALCULATED_SUBTOTAL_AMOUNT_KEY.equals(key)) {
			return getCalculatedSubtotalAmount();
		} else if (CALCULATED_SUBTOTAL_AMOUNT_WITH_TYPE_DESCRIPTION_KEY.equals(key)) {
			return getCalculatedSubtotalAmountWithTypeDescription();
		} else if (CALCULATED_ONCOSTS_AMOUNT_KEY.equals(key)) {
			return getCalculatedOncostsAmount();
		} else if (CALCULATED_TOTAL_AMOUNT_KEY.equals(key)) {
			return getCalculatedTotalAmount();
		} else {
			return super.getValueForKey(key);
		}
	}
	
	/**
	 * @see ish.oncourse.controller.EditController#init()
	 */
	@Override
	public void init() {
		super.init();
		
		// A FIXED cost is labelled "Cost" and every other repetition type "Cost each";
		// setValueForKey sends the same label whenever the repetition type changes.
		fireEvent(new CustomPropertyChangeEvent(this, "displayed_amount", "label_changed",
				(ClassCostRepetitionType.FIXED.equals(getClassCost().getRepetitionType()) ? "Cost" : "Cost each")));
		updateFields();
		
		// When the parent shares this editor's context, the cancel control gets access value 1.
		if ((getParentController() != null) && ((Object) getParentController().getContext()).equals(getContext())) {
			fireEvent(new AccessRightsChangeEvent(this,
					"CONTROL_PANEL_CANCEL_PROPERTY", 1));
		}
		processValidation();
	}

	/**
	 * @see ish.oncourse.controller.EditController#setRecord(ish.oncourse.cayenne.PersistentObjectI)
	 */
	@Override
	public void setRecord(PersistentObjectI record) {
		super.setRecord(record);
		fireEvent(new CustomPropertyChangeEvent(this, "displayed_amount", "label_changed",
				(ClassCostRepetitionType.FIXED.equals(getClassCost().getRepetitionType()) ? "Cost" : "Cost each")));
		updateFields();
	}

	/** Set a value for a key with two specialised cases: invoiceToStudent and repetitionType. If invoicing to
	 * the student is selected, the repetition type is forced to PER_ENROLMENT. If the repetition type changes
	 * away from PER_ENROLMENT while invoicing to the student, invoicing falls back to the contact.
	 * @see ish.oncourse.controller.EditController#setValueForKey(java.lang.String, java.lang.Object)
	 */
	@Override
	public void setValueForKey(String key, Object value) {
		// An INVOICE_TO_CONTACT value stores false; any other value stores true and, unless the
		// repetition is already PER_ENROLMENT, switches it to PER_ENROLMENT and refreshes the
		// label and unit count.
		if ("invoiceToStudent".equals(key)) {
			if (ClassCost.INVOICE_TO_CONTACT.equals(value)) {
				super.setValueForKey("invoiceToStudent", Boolean.FALSE);
			} else {
				super.setValueForKey("invoiceToStudent", Boolean.TRUE);
				if (!ClassCostRepetitionType.PER_ENROLMENT.equals(getClassCost().getRepetitionType())) {
					getClassCost().setRepetitionType(ClassCostRepetitionType.PER_ENROLMENT);
					fireEvent(new CustomValueChangeEvent(this, "repetitionType"));
					firePropertyChangedEvent("displayed_amount", "label_changed",
							(ClassCostRepetitionType.FIXED.equals(getClassCost().getRepetitionType()) ? "Cost" : "Cost each"));
					fireValueChangedEvent("unitCount");
				}
			}
			updateFields();
		} else {
			super.setValueForKey(key, value);
			// Follow-up events are skipped for ignorable keys, after the value has been stored.
			if (ignorableEventKeys.contains(key)) {
				return;
			}
			// A repetition type other than PER_ENROLMENT cannot be combined with invoicing to the
			// student, so invoicing is reset to the contact and the label and field visibility are
			// refreshed.
			if ("repetitionType".equals(key)) {
				if (!ClassCostRepetitionType.PER_ENROLMENT.equals(getClassCost().getRepetitionType())
						&& Boolean.TRUE.equals(getClassCost().getInvoiceToStudent())) {
					// Calls the superclass setter directly, so the invoiceToStudent branch of this
					// method is not entered again.
					super.setValueForKey("invoiceToStudent", ClassCost.INVOICE_TO_CONTACT);
					fireEvent(new CustomValueChangeEvent(this, "invoiceToStudent"));
				}
				firePropertyChangedEvent("displayed_amount", "label_changed",
						(ClassCostRepetitionType.FIXED.equals(getClassCost().getRepetitionType()) ? "Cost" : "Cost each"));
				fireValueChangedEvent("unitCount");
				updateFields();
			}
			// For example, setting "unitCount" fires change events for all six calculated keys, so
			// the view fetches new totals and descriptions.
			if (Z_CALCULATING_FIELD_KEYS.contains(key)) {
				for (String calculatedKey : Z_CALCULATED_KEYS) {
					fireValueChangedEvent(calculatedKey);
				}
			}
		}
	}

	/** Configure the edit panel depending on the repetition type
	 */
	protected final void updateFields() {
		// Starts from empty lists, so each call decides visibility only from the current
		// repetition type and any additions by an overriding method.
		updateFields(new ArrayList<String>(), new ArrayList<String>());
	}
	
	/**
	 * @param hiddenFields
	 * @param disabledFields
	 */
	protected void updateFields(List<String> hiddenFields, List<String> disabledFields) {
		// FIXED and PER_ENROLMENT hide the min, max, unit count and total label; PER_UNIT keeps
		// the unit count; the session and hour types hide only the unit count.
		if (ClassCostRepetitionType.FIXED.equals(getClassCost().getRepetitionType())) {
			hiddenFields.add("maximumCost");
			hiddenFields.add("minimumCost");
			hiddenFields.add("unitCount");
			hiddenFields.add(TOTAL_AMOUNT_LABEL_KEY);
		} else if (ClassCostRepetitionType.PER_ENROLMENT.equals(getClassCost().getRepetitionType())) {
			hiddenFields.add("maximumCost");
			hiddenFields.add("minimumCost");
			hiddenFields.add("unitCount");
			hiddenFields.add(TOTAL_AMOUNT_LABEL_KEY);
		} else if (ClassCostRepetitionType.PER_UNIT.equals(getClassCost().getRepetitionType())) {
			hiddenFields.add("maximumCost");
			hiddenFields.add("minimumCost");
			hiddenFields.add(TOTAL_AMOUNT_LABEL_KEY);
		} else if (ClassCostRepetitionType.PER_SESSION.equals(getClassCost().getRepetitionType())) {
			hiddenFields.add("unitCount");
		} else if (ClassCostRepetitionType.PER_TIMETABLED_HOUR.equals(getClassCost().getRepetitionType())) {
			hiddenFields.add("unitCount");
		} else if (ClassCostRepetitionType.PER_STUDENT_CONTACT_HOUR.equals(getClassCost().getRepetitionType())) {
			hiddenFields.add("unitCount");
		}
		
		// Every field with a listener gets an access event; a key in both lists is treated as
		// disabled, because that check comes first.
		for (String s : getCustomEventDispatcher().getListenerKeys()) {
			if (disabledFields.contains(s)) {
				fireEvent(new AccessRightsChangeEvent(this, s, 1));
			} else if (hiddenFields.contains(s)) {
				fireEvent(new AccessRightsChangeEvent(this, s, 0));
			} else {
				fireEvent(new AccessRightsChangeEvent(this, s, 4));
			}
		}
		processValidation();
	}
}
