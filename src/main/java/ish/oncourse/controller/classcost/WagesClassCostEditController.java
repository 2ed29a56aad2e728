package ish.oncourse.controller.classcost;

import ish.common.types.ClassCostFlowType;
import ish.common.types.ClassCostRepetitionType;
import ish.event.AccessRightsChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.math.Money;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ClassCost;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.CourseClassTutor;
import ish.oncourse.cayenne.DefinedTutorRole;
import ish.oncourse.cayenne.PayRate;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.entity.ClassEditController;
import ish.oncourse.view.classcost.ClassCostWagesEditView;
import ish.validation.ValidationResult;
import ish.validation.ValidationWarning;

import java.util.List;

/**
 * Edits a wages cost for a contact. It compares the chosen role, amount, type and oncosts with the
 * tutor's role on the class and that role's pay rate. It presets fields from the role and warns
 * where the record overrides the role.
 */
public class WagesClassCostEditController extends ClassCostEditController {

	public static final String OVERRIDES_DEFAULT_PAYRATE_KEY = "overridesDefaultPayrate";

	/**
	 * Null means not yet determined. Once computed or set, the value is cached and never
	 * recomputed from later record changes.
	 */
	private Boolean overridesDefaultPayrate;

	public WagesClassCostEditController(ViewController parent,
			CayenneContext context, ClassCost record, Boolean isModal)
			throws IllegalStateException, NullPointerException {
		super(parent, context, record, isModal);
	}

	public void init() {
		if (isNewRecord() && isModal() && getParentController() != null
				&& getParentController() instanceof ClassEditController) {
			getClassCost().setCourseClass(
					((ClassEditController) getParentController()).getRecord());
		}

		setViewPanel(new ClassCostWagesEditView(this),
				"CONTROL_PANEL_EDIT");

		super.init();

		// the 'previous/next' buttons shouldn't be shown in this controller
		fireEvent(new AccessRightsChangeEvent(this,
				"CONTROL_PANEL_NEXT_PROPERTY", 0));
		fireEvent(new AccessRightsChangeEvent(this,
				"CONTROL_PANEL_PREV_PROPERTY", 0));
	}

	/**
	 * Returns the defined role of the class tutor matching the record's contact, or null.
	 */
	private DefinedTutorRole getCorrespondingDefinedTutorRole() {
		// Returns the role of the first class tutor matching the contact's tutor. It gives null
		// when there is no contact, the contact is not a tutor, there is no class, or nothing
		// matches.
		DefinedTutorRole result = null;
		Contact contact = getRecord().getContact_2();
		if (contact != null && contact.getTutor() != null) {
			if (getRecord().getCourseClass() != null ) {
				List<CourseClassTutor> tutorRoles = getRecord().getCourseClass().getTutorRoles();
				for (CourseClassTutor role : tutorRoles) {
					if (contact.getTutor().equals(role.getTutor())) {
						result = role.getDefinedTutorRole();
						break;
					}
				}
			}
		}
		return result;
	}

	@Override
	public String getMainLabel() {

		// The contact is shown after the text, followed by the role for tutors, e.g.
		// "Wages for <name> (<role>)"
		// _or_
		// "Wages for <name>"

		StringBuilder buff = new StringBuilder();
		buff.append("Wages for ");
		// Requires a contact. The role is shown only for a tutor contact with a defined role.
		buff.append(getRecord().getContact_2().getName(false));
		if (getRecord().getContact_2().getTutor() != null && getRecord().getDefinedTutorRole() != null) {
			buff.append(" (");
			buff.append(getRecord().getDefinedTutorRole().getName());
			buff.append(")");
		}
		return buff.toString();
	}

	public boolean getOverridesDefaultPayrate() {
		if (overridesDefaultPayrate == null) {
			// Really determine:
			DefinedTutorRole role = getRecord().getDefinedTutorRole();
			DefinedTutorRole correspondingDefinedTutorRole = getCorrespondingDefinedTutorRole();
			// With no role selected, the flag stays unset and ends up false.
			if (role != null) {
				if (correspondingDefinedTutorRole != null) {
					if (!role.equals(correspondingDefinedTutorRole)) {
						overridesDefaultPayrate = true;
					}
				}
				PayRate definedRate = getRecord().getRelevantPayRate();
				Money rateValue = getRecord().getPerUnitAmountExTax();
				if (definedRate != null && definedRate.getRate() != null) {
					// Both tests must fail before this counts as an override. An amount that is
					// not equal but compares as zero is not an override.
					if (rateValue != null && 
							!rateValue.equals(definedRate.getRate()) &&
							rateValue.compareTo(definedRate.getRate()) != 0)
						overridesDefaultPayrate = true;
				} else {
					// role doesn't define a rate. Does this class cost provide one?
					if (rateValue != null) {
						// When the role defines no rate, any entered amount counts as an override.
						overridesDefaultPayrate = true;
					}
				}
			}
		}
		// Caching false here means later edits only change the flag through
		// setOverridesDefaultPayrate.
		if (overridesDefaultPayrate == null) {
			overridesDefaultPayrate = false;
		}
		return overridesDefaultPayrate;
	}

	public void setOverridesDefaultPayrate(boolean flag) {
		overridesDefaultPayrate = flag;
	}

	@Override
	public Object getValueForKey(final String key) {
		// Exposes the flag as a virtual key, so the view can bind to it like a record field.
		if (OVERRIDES_DEFAULT_PAYRATE_KEY.equals(key)) {
			return getOverridesDefaultPayrate();
		} else {
			return super.getValueForKey(key);
		}
	}

	@Override
	public ValidationResult performLocalValidation() {
		ValidationResult result = super.performLocalValidation();

		DefinedTutorRole role = getRecord().getDefinedTutorRole();
		ClassCostRepetitionType currentType = getRecord().getRepetitionType();

		DefinedTutorRole correspondingDefinedTutorRole = getCorrespondingDefinedTutorRole();

		boolean addDefaultWageWarning = false;
		boolean addTypeNotDefinedWarning = false;
		boolean addTypeDiffersWarning = false;

		// All role-related warnings need a role. Without one, the three flags stay false and only
		// the superclass results come back.
		if (role != null) {
			// flag for appropriate warnings
			addDefaultWageWarning = true;
			addTypeNotDefinedWarning = true;
			addTypeDiffersWarning = true;

			// warn if the selected role differs from the role assigned to
			// the tutor for this class
			if (correspondingDefinedTutorRole != null) {
				if (!role.equals(correspondingDefinedTutorRole)) {
					result.addWarning(ValidationWarning.validationWarning(
							this, "definedTutorRole",
							"The selected role differs from the role assigned to the tutor for this class."));
				}
			}

			PayRate definedRate = getRecord().getRelevantPayRate();
			Money rateValue = getRecord().getPerUnitAmountExTax();

			// This flag stays true only when the role has no rate and no amount is entered. The
			// branch below clears it in every other case.
			addDefaultWageWarning = (definedRate != null && definedRate.getRate() != null);

			if (definedRate != null && definedRate.getRate() != null) {
				addDefaultWageWarning = false;

				// warn if the entered amount differs from the role's defined rate;
				// an amount that is equivalent but not equal gets its own warning
				if (rateValue != null) {
					if (!rateValue.equals(definedRate.getRate())) {
						if (rateValue.compareTo(definedRate.getRate()) != 0) {
							result
									.addWarning(ValidationWarning
											.validationWarning(
													this,
													"displayed_amount",
													"The rate/amount entered differs from, and will override, what is defined for the chosen role."));
						} else {
							result
									.addWarning(ValidationWarning
											.validationWarning(
													this,
													"displayed_amount",
													"The rate/amount entered happens to equal what is defined for the role, but will override any automatic updating from defined pay rates for the role."));
						}
					}
				}
			} else {
				// an amount is specified where the role defines none
				if (rateValue != null) {
					addDefaultWageWarning = false;
					result
							.addWarning(ValidationWarning
									.validationWarning(
											this,
											"displayed_amount",
											"The rate/amount entered differs from, and will override, what is defined for the chosen role, which is undefined."));
				}
			}

			// Warn about the type whenever the current value does not
			// equal the role's pay rate type value.

			// Warning will not appear if there's an OnCost specified, but no
			// role!

			ClassCostRepetitionType definedType = null;
			if (definedRate != null && definedRate.getType() != null) {
				definedType = definedRate.getType();
			}

			addTypeNotDefinedWarning = (definedType == null);

			// -1 stands for a missing type. A type missing on both sides therefore counts as a
			// match and gives no type warning.
			int definedTypeValue = ((definedType != null) ? definedType
					.getDatabaseValue().intValue() : -1);
			int currentTypeValue = ((currentType != null) ? currentType
					.getDatabaseValue().intValue() : -1);

			if (definedTypeValue == currentTypeValue) {
				addTypeNotDefinedWarning = false;
				addTypeDiffersWarning = false;
			}

			// A missing pay rate, or a rate with no oncost, counts as different from any entered
			// oncost.
			if (getRecord().getOnCostRate() != null) {
				PayRate relevantRate = getRecord().getRelevantPayRate();
				// add warning if onCost is not def'd on role or different to def'd value:
				if (relevantRate == null || relevantRate.getOncostRate() == null
						|| relevantRate.getOncostRate().compareTo(getRecord().getOnCostRate()) != 0) {
					// Warn that user has overridden the oncosts
					result.addWarning(ValidationWarning.validationWarning(this, "onCostRate",
							"The oncosts amount entered differs from and overrides the chosen role's oncosts value."));
				}
			}
		}

		if (addDefaultWageWarning) {
			result
					.addWarning(ValidationWarning
							.validationWarning(
									this,
									"displayed_amount",
									"The selected role does not defined a wage rate."));
		}

		// "Not defined" wins over "differs", so only one type warning is ever added.
		if (addTypeNotDefinedWarning) {
			result
					.addWarning(ValidationWarning
							.validationWarning(
									this,
									"repetitionType",
									"Custom value selected. The selected role does not define a wage type."));
		} else if (addTypeDiffersWarning) {
			result
					.addWarning(ValidationWarning
							.validationWarning(
									this,
									"repetitionType",
									"The selected type does not match the defined role's type."));
		}

		return result;
	}

	@Override
	public void setValueForKey(String key, Object value) {
		super.setValueForKey(key, value);

		// check 'ignore' status
		if (ignorableEventKeys.contains(key)) {
			return;
		}

		if (OVERRIDES_DEFAULT_PAYRATE_KEY.equals(key)) {
			// A null value, or any text other than a case-insensitive "true", clears the flag.
			setOverridesDefaultPayrate(Boolean
					.valueOf((value == null) ? "false" : value.toString()));
			updateFields();
		}

		// a changed contact or flow type may select the tutor's role and its type
		if ("contact".equals(key) || "flowType".equals(key)) {
			Contact contact = getRecord().getContact_2();
			ClassCostFlowType isFunding = getRecord().getFlowType();

			// This can re-enter setValueForKey with "definedTutorRole" and so preset the amount
			// and type.
			updateTutorRole(contact, isFunding);
			if ("flowType".equals(key)) {
				fireValueChangedEvent("repetitionType");
			}
			updateFields();
		}

		// User picks or selects a defined role, which presets the amount and
		// type.
		if ("definedTutorRole".equals(key)) {
			DefinedTutorRole role = (DefinedTutorRole) getValueForKey("definedTutorRole");
			if (role != null) {
				PayRate rate = role.getPayRateForCourseClass(getRecord()
						.getCourseClass());
				if (rate != null) {
					Money rateAmount = rate.getRate();
					if (rateAmount != null) {
						// store locally, not referencing the payrate's money object.
						Money newAmount = new Money(rateAmount.toBigDecimal());
						getRecord().setPerUnitAmountExTax(newAmount);
						fireValueChangedEvent("displayed_amount");

						ClassCostRepetitionType payType = rate.getType();
						if (payType != null) {
							// The type is copied only when the rate also has an amount.
							getRecord().setValueForKey(
									"repetitionType",
									payType);
							fireValueChangedEvent("repetitionType");
						}
					}
				}
			}
			updateFields();
		}

	}

	private void updateTutorRole(Contact contact, ClassCostFlowType isFunding) {
		// Make sure that the course class has been set (it is when loading view at least, else might return null)
		if (contact != null && ClassCostFlowType.WAGES.equals(isFunding)) {
			CourseClass costClass = getRecord().getCourseClass();
			if (costClass != null) {
				// just skip if there is no tutor associated
				if (contact.getTutor() != null) {
					DefinedTutorRole definedRole = getCorrespondingDefinedTutorRole();
					if (definedRole != null) {
						PayRate currentRate = definedRole.getPayRateForCourseClass(getRecord().getCourseClass());

						// the role value is posted explicitly so the drop-down menu keeps it
						setValueForKey("definedTutorRole", definedRole);
						fireEvent(new CustomValueChangeEvent(this, "definedTutorRole"));

						// the type is only set if the role's rate defines one
						if (currentRate != null && currentRate.getType() != null) {
							setValueForKey("repetitionType",
									currentRate.getType());
							fireEvent(new CustomValueChangeEvent(this, "repetitionType"));
						}
					}
				}
			}
		}
	}

	/**
	 * Called by super when it refreshes the view.
	 * 
	 * @param hiddenFields
	 * @param disabledFields
	 */
	@Override
	protected void updateFields(List<String> hiddenFields, List<String> disabledFields) {

		// If the user does not override the preset pay rates, these fields are hidden.
		if (!getOverridesDefaultPayrate()) {
			// Without an override, the role's pay rate supplies these values, so the inputs are
			// hidden.
			hiddenFields.add("repetitionType");
			hiddenFields.add("unitCount");
			hiddenFields.add("displayed_amount");
			hiddenFields.add("definedTutorRole");
		}
		super.updateFields(hiddenFields, disabledFields);
	}
}
