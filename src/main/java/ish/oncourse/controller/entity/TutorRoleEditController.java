/*
 * Drives the edit form for one tutor's role in a course class, a CourseClassTutor, mixing record
 * properties with form-only keys such as wage amount, wage type and payroll flags. For a new
 * record, init takes the class from the parent controller and fills in defaults. enableElements
 * then sends access levels for each key to the view. setValueForKey and getValueForKey exchange
 * the "tutor" key as a Contact, and picking a role copies its pay rate into the wage keys.
 * performLocalValidation checks tutor, role, wage and duplicates. commitChanges links the role to
 * the class's sessions and adds a wage ClassCost before the superclass commit, then notifies a
 * timetable sibling.
 */
package ish.oncourse.controller.entity;

import ish.budget.ClassCostUtil;
import ish.common.types.AccountType;
import ish.common.types.ClassCostFlowType;
import ish.common.types.ClassCostRepetitionType;
import ish.common.types.KeyCode;
import ish.common.types.TypesUtil;
import ish.event.AccessRightsChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.math.Money;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ClassCost;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.CourseClassTutor;
import ish.oncourse.cayenne.DefinedTutorRole;
import ish.oncourse.cayenne.PayRate;
import ish.oncourse.cayenne.Session;
import ish.oncourse.cayenne.Tutor;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.timetable.TimetableViewController;
import ish.oncourse.view.entity.TutorRoleEditView;
import ish.util.MoneyFormatter;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.validation.ValidationWarning;
import ish.view.components.CustomComponentInterface;
import ish.view.components.ProgressComponent;

import java.beans.PropertyChangeEvent;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.text.DefaultFormatter;

import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;

public class TutorRoleEditController extends EditController<CourseClassTutor> {
	/**
	 * commitChanges adds the tutor to sessions for any value except Boolean.FALSE, so a null value
	 * counts as yes.
	 */
	public static final String ADD_TUTOR_TO_SESSIONS = "add_tutor_to_sessions";
	/**
	 * Only Boolean.TRUE turns on the payroll checks in validation and the creation of a wage
	 * ClassCost on commit.
	 */
	public static final String ADD_TUTOR_TO_PAYROLL = "add_tutor_to_payroll"; 
	public static final String AMOUNT = "wage_amount";
	/**
	 * Read only when the wage type is PER_UNIT; its access level is reset whenever WAGETYPE is
	 * stored through setValueForKey.
	 */
	public static final String WAGE_PER_UNIT_COUNT = "count";
	public static final String WAGETYPE = "wage_type";
	public static final String WAGE_ACCOUNT = "wage_account";	
	public static final String LABEL = "label";

	private static Logger logger = Logger.getLogger(TutorRoleEditController.class);

	public TutorRoleEditController(ViewController parent, CayenneContext context, CourseClassTutor record, 
			Boolean isModal) throws IllegalStateException, NullPointerException {

		super(parent, context, record, isModal);
	}

	/*
	 * A <code>null</code> <code>addTutorToSessions</code> is treated as <code>true</code>.
	 */ 
	public TutorRoleEditController(ViewController parent, CayenneContext context,
			CourseClassTutor record, Boolean isModal,
			Boolean addTutorToSessions) throws IllegalStateException,
			NullPointerException {

		super(parent, context, record, isModal);
		// The event lets the view pick up the flag, which was stored after the superclass
		// constructor had already run.
		setValueForKey(ADD_TUTOR_TO_SESSIONS, addTutorToSessions == null ? true : addTutorToSessions);
		fireEvent(new CustomValueChangeEvent(this, ADD_TUTOR_TO_SESSIONS));
	}

	@Override
	public void init() {		
		// Set before super.init so the superclass runs with the class key code.
		super.keyCode = KeyCode.CLASS;
		// Defaults are filled in only for new records; an existing role keeps the values already
		// stored.
		if (getRecord().isNewRecord()) {
			
			setValueForKey(ADD_TUTOR_TO_SESSIONS, true);
			setValueForKey(WAGE_ACCOUNT, null);

			// The class comes from the parent: the record of a parent EditController, or the class
			// shown by a timetable parent.
			CourseClass courseClass = null;
			if (getParentController() != null) {
				if (getParentController() instanceof EditController)
			courseClass = ((EditController<CourseClass>)getParentController()).getRecord();
				else if (getParentController() instanceof TimetableViewController)
			courseClass = 
				((TimetableViewController)getParentController()).getTimetabledCourseClass(); 				
			}
			else
				if (getParentController() != null && getParentController() instanceof EditController) {
					courseClass = ((EditController<CourseClass>)getParentController()).getRecord();
			}

			if (courseClass != null) {
				// localObject brings the class into this controller's context before it is linked
				// to the record.
				getRecord().setCourseClass( localObject(courseClass) );
			}

			if (getRecord().isNewAndEdited()) {
				// looks for a new cost of this tutor in the class; the result is not used
				for (ClassCost cc : getRecord().getTutor().getContact_2().getClassCosts()) {
					if (cc.getCourseClass().equals(courseClass) && cc.isNewRecord()) {
						break;
						}
					}
			}
			// The payroll flag starts as true only for users with PAYSLIP rights at level 2.
			setValueForKey(ADD_TUTOR_TO_PAYROLL, LoginController.getCurrentUser().can(KeyCode.PAYSLIP, 2));

			// Starting values: wage per timetabled hour, a zero amount and a unit count of one.
			setValueForKey(WAGETYPE, ClassCostRepetitionType.PER_TIMETABLED_HOUR);
			setValueForKey("inPublicity", true);
			setValueForKey(AMOUNT, Money.ZERO);
			setValueForKey("count", BigDecimal.ONE);
		}
		// The view is set before super.init, and enableElements runs after it, so the access
		// events follow the view's setup.
		setViewPanel(new TutorRoleEditView(this), "CONTROL_PANEL_EDIT");

		super.init();
		enableElements();
	}

	/**
	 * Null-safe, returning null when there is no record; enableElements and commitChanges rely on
	 * it.
	 */
	private CourseClass getCourseClass() {
		return (getRecord() != null) ? getRecord().getCourseClass() : null; 
	}

	private Tutor getTutor() {
		return (getRecord() != null) ? getRecord().getTutor() : null;
	}

	/**
	 * Enable or disable elements on the view. Depends on the viewer details.
	 *
	 */
	
	private void enableElements() {

		// New records get access levels from the user's rights, while existing roles are locked in
		// the else branch.
		if (getRecord().isNewRecord()) {
			// Wage editing needs TUTOR_ROLE or PAYSLIP rights at level 4.
			boolean enableWageEdit = LoginController.getCurrentUser().can(KeyCode.TUTOR_ROLE, 4) ||
					LoginController.getCurrentUser().can(KeyCode.PAYSLIP, 4);
			// Wage editing is turned off when the tutor's contact already holds a new, unsaved
			// ClassCost for this same class.
			if (getRecord().isNewAndEdited() && enableWageEdit) {
			for (ClassCost cc : getRecord().getTutor().getContact_2().getClassCosts()) {
				if (cc.getCourseClass().equals(getRecord().getCourseClass()) && cc.isNewRecord()) {
					enableWageEdit = false;
					break;
					}
				}
			}
			// For example, a user with PAYSLIP 4 but no BUDGET 4 gets payroll level 4, while
			// amount, type and account get level 1.
			int wageAccessLevel = enableWageEdit ? 4 : 0;
			boolean canAlterWage = LoginController.getCurrentUser().can(KeyCode.BUDGET, 4);
			
			fireEvent(new AccessRightsChangeEvent(this, ADD_TUTOR_TO_PAYROLL, wageAccessLevel));
			fireEvent(new AccessRightsChangeEvent(this, AMOUNT, 
					canAlterWage ? wageAccessLevel : 1 ));
			fireEvent(new AccessRightsChangeEvent(this, WAGETYPE, 
					canAlterWage ? wageAccessLevel : 1 ));
			fireEvent(new AccessRightsChangeEvent(this, WAGE_ACCOUNT, 
					canAlterWage ? wageAccessLevel : 1 ));
			
			// The unit count gets level 4 only with BUDGET rights and a PER_UNIT wage type;
			// otherwise it gets 0.
			fireEvent(new AccessRightsChangeEvent(this, WAGE_PER_UNIT_COUNT, canAlterWage && 
												ClassCostRepetitionType.PER_UNIT.equals(getValueForKey(WAGETYPE)) ? 
															4 : 0));
								
			fireEvent(new AccessRightsChangeEvent(this, "tutor", 4));
			fireEvent(new AccessRightsChangeEvent(this, "definedTutorRole", 4));
			
			// With wage editing on, the sessions flag gets level 4 if the class has at least one
			// session and 1 if it has none; with wage editing off it gets 0.
			if (enableWageEdit) {
				fireEvent(new AccessRightsChangeEvent(this, ADD_TUTOR_TO_SESSIONS,
						( (getCourseClass() != null ) && (getCourseClass().getSessions().size() > 0) ) ? 
								4 : 1)); 
			}
			else {
				fireEvent(new AccessRightsChangeEvent(this, ADD_TUTOR_TO_SESSIONS, 0)); 				
			}
				
			
		}
		else {
			// Existing roles keep tutor and role at level 1, and every wage and session key goes
			// to 0.
			fireEvent(new AccessRightsChangeEvent(this, "tutor", 1));
			fireEvent(new AccessRightsChangeEvent(this, "definedTutorRole", 1));
			
			fireEvent(new AccessRightsChangeEvent(this, ADD_TUTOR_TO_SESSIONS, 0));
			fireEvent(new AccessRightsChangeEvent(this, ADD_TUTOR_TO_PAYROLL, 0));
			fireEvent(new AccessRightsChangeEvent(this, AMOUNT, 0));
			fireEvent(new AccessRightsChangeEvent(this, WAGETYPE, 0));
			fireEvent(new AccessRightsChangeEvent(this, WAGE_ACCOUNT, 0));
			fireEvent(new AccessRightsChangeEvent(this, WAGE_PER_UNIT_COUNT, 0));
		}

	}
	
	/**
	 * Checks that the wage is non-negative. When AMOUNT is null, it falls back to the role's pay
	 * rate for the current time rounded to the hour. For example, -5 gives false, 0 gives true,
	 * and null with no role or no rate gives false.
	 */
	private boolean isValidMoneyAmount() {
		Money amount = (Money)getValueForKey(AMOUNT); 
		if (amount == null && getRecord().getDefinedTutorRole() != null) {
			PayRate rate = getRecord().getDefinedTutorRole().getPayRateForDate( 
					DateUtils.round(new Date(), Calendar.HOUR ) );
			if (rate != null) 
				amount = rate.getRate();
		} 

		return (amount != null) && (amount.isGreaterThan(Money.ZERO) || amount.isZero()) ;
	}


	@Override
	public String getEntityName() {

		return "Tutor";
	}

	@Override
	public String getRecordDescription() {

		// Uses the tutor contact's name, or a generic label while no tutor is chosen.
		if (getRecord().getTutor() != null)
			return getRecord().getTutor().getContact_2().getName();

			else
				return "Tutor role";
	}

	private boolean isAddingToTutorPayroll() {

		// Both null and FALSE give false.
		return Boolean.TRUE.equals(getValueForKey(ADD_TUTOR_TO_PAYROLL));
		}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {

		super.propertyChange(evt);

	}

	@Override
	public void valueChanged(CustomComponentInterface source, Object value) {
		super.valueChanged(source, value);
		
		// A new tutor can change the unsaved-cost check, so access levels are worked out again.
		if ("tutor".equals(source.getPropertyKey() )) {
			enableElements();
		}
		
		// Picking a role copies its rate, type and expense account into the form and revalidates.
		// If the role has no rate for the class, the entered values stay as they are. The
		// "tutors_displayed" event is sent either way.
		if ("definedTutorRole".equals(source.getPropertyKey() )) {
			
			DefinedTutorRole role = (DefinedTutorRole)getValueForKey("definedTutorRole");
			if (role != null) { 
				PayRate rate = role.getPayRateForCourseClass(getRecord().getCourseClass());	
				if (rate != null) {
					setValueForKey(AMOUNT, rate.getRate());
					fireEvent(new CustomValueChangeEvent(this, AMOUNT));
					setValueForKey(WAGETYPE, rate.getType());
					fireEvent(new CustomValueChangeEvent(this, WAGETYPE));
					setValueForKey(WAGE_ACCOUNT, role.getExpenseAccount());
					fireEvent(new CustomValueChangeEvent(this, WAGE_ACCOUNT));
					processValidation();
					
				}

			}
			fireEvent(new CustomValueChangeEvent(this, "tutors_displayed"));			
		}
	}

	/**
	 * For the "tutor" key the value is a <code>Contact</code>, whose tutor is set on the record.
	 */
	@Override
	public void setValueForKey(String key, Object value) {
		// The value is a Contact, brought into this context, and the record's tutor is set from it
		// directly. The early return means the value is never passed to the superclass store.
		if ("tutor".equals(key)) {
			Contact c = (Contact)getContext().localObject((Contact) value);
			getRecord().setTutor((c == null) ? null : c.getTutor());
			return;
		}
		
		// The unit count gets level 4 only when the new type is PER_UNIT, before the value is
		// stored.
		if (WAGETYPE.equals(key)) {
			fireEvent(new AccessRightsChangeEvent(this, WAGE_PER_UNIT_COUNT, 
					ClassCostRepetitionType.PER_UNIT.equals(value) ? 4 : 0));
		}
		
		super.setValueForKey(key, value);
		
	}

	/**
	 * Reads property value.
	 * <p>
	 * If property "tutor" requested, then the related Contact object is returned
	 * </p>
	 */
	@Override
	public Object getValueForKey(String key) {
		// With no tutor, the lookup falls through to the superclass.
		if ("tutor".equals(key)) {
			if (getRecord().getTutor() != null) {
				return getRecord().getTutor().getContact_2();
			}
		}
		return super.getValueForKey(key);
	}

	/**
	 * Performs validation on record values before it will be stored in the database.
	 * Fails if the same tutor with the same role has already been added to the class.
	 * 
	 * @see ish.oncourse.controller.EditController#performLocalValidation()
	 */
	@Override
	public ValidationResult performLocalValidation() {

		// Failures and warnings are added to the result from the superclass and returned together.
		ValidationResult vr = super.performLocalValidation();

		if (getRecord().getTutor() == null)
			vr.addFailure(ValidationFailure.validationFailure(this, "tutor", "The tutor name is required"));
		
		// The wage checks run only when the role will be added to payroll.
		if (isAddingToTutorPayroll()) {
			if (!isValidMoneyAmount()) {
				vr.addFailure(ValidationFailure.validationFailure(this, AMOUNT, "Please enter non-negative cost when adding to payroll"));
			}
	
			
			// The role comparisons are skipped when no role is chosen; that case fails further
			// down once a tutor is set.
			DefinedTutorRole role = getRecord().getDefinedTutorRole();
			if (role != null) {
				PayRate rate = role.getPayRateForCourseClass(getRecord().getCourseClass());	
				Money currentRate = null;
				ClassCostRepetitionType type = null;
				if (rate != null) {
					currentRate = rate.getRate();
					type = rate.getType();
				}
				
				// Exactly one amount warning is added. The role has no rate; or the entered amount
				// differs from it (rate 40, amount 45); or it matches (rate 40, amount 40), which
				// says the amount follows the role.
				if (isValidMoneyAmount()) {
					Money chosenRate =(Money)getValueForKey(AMOUNT); 
					if (currentRate == null) {
						vr.addWarning(ValidationWarning.validationWarning(this, AMOUNT, 
								"The selected role does not define a wage rate."));
					} else if (chosenRate != null && currentRate.compareTo(chosenRate) != 0) {
							vr.addWarning(ValidationWarning.validationWarning(this, AMOUNT, 
								"The amount entered differs from the rate defined for the chosen role."));
					} else 
						vr.addWarning(ValidationWarning.validationWarning(this, AMOUNT,
						"The amount is automatically assigned and updated via the chosen role."));
				}
				
				ClassCostRepetitionType selectedType = (ClassCostRepetitionType)getValueForKey(WAGETYPE);
				// A type warning is added when the role has no type or the chosen type differs; a
				// matching type adds nothing.
				if (type == null) {
					vr.addWarning(ValidationWarning.validationWarning(this, WAGETYPE, 
							"The selected role does not define a wage type."));
				} else if (!type.equals(selectedType)) {
						vr.addWarning(ValidationWarning.validationWarning(this, WAGETYPE, 
							"The selected type differs from the type defined for the chosen role."));
				} 
				
				BigDecimal perUnitCount = (BigDecimal) getValueForKey(WAGE_PER_UNIT_COUNT);
				// compareTo != 1 treats zero and negative counts like null, so a PER_UNIT wage
				// needs a count above zero.
				if ( ( perUnitCount == null || perUnitCount.compareTo(BigDecimal.ZERO) != 1) && 
						 ClassCostRepetitionType.PER_UNIT.equals(selectedType)) {
					vr.addFailure(ValidationFailure.validationFailure(this, WAGE_PER_UNIT_COUNT, "You must enter a positive unit count for this cost type."));
				}
			}
		}
		
		// Duplicates are checked among the class's tutor roles, leaving out this record: the same
		// tutor with the same role adds a failure for each match.
		if (getRecord().getTutor() != null) {
			DefinedTutorRole role = getRecord().getDefinedTutorRole();
			if (role != null ) {
				Tutor tutor = getRecord().getTutor();
				List<CourseClassTutor> tutors = getCourseClass().getTutorRoles();
				for (CourseClassTutor cctutor : tutors) {
						
					if (!cctutor.equals(getRecord() )) {
					
						if (cctutor.getTutor().equals(tutor)  && cctutor.getDefinedTutorRole().equals(role) ) {					
							vr.addFailure(ValidationFailure.validationFailure(this, "definedTutorRole", "Please select another role. Tutor with such role has already been added."));
						}
					}
				}
			} else {
				// Once a tutor is chosen, a role is required.
				vr.addFailure(ValidationFailure.validationFailure(this, "definedTutorRole", "Please select a role."));
			}
		}
		
		return vr;
	}

	/**
	 * Returns formatter for specified key.
	 */
	@Override
	public DefaultFormatter getFormatterForKey(String key) {

		// Amounts use the money formatter, and the unit count uses ClassCost's formatter for
		// "unitCount".
		if (AMOUNT.equals(key)) {
			return MoneyFormatter.getInstance();
		}
		if (WAGE_PER_UNIT_COUNT.equals(key)) {
			return ClassCost.getDefaultFormatterForKey(ClassCost.class, "unitCount");
		}
		return super.getFormatterForKey(key);
	}

	@Override
	public Map<String, ?> getChoicesForKey(String key) {
		if ("definedTutorRole".equals(key)) {
			return definedTutorRolesAsMap();
		}
		
		// Wage types offer every ClassCostRepetitionType value, and wage accounts offer the
		// accounts of EXPENSE type.
		if (WAGETYPE.equals(key)) {
			return TypesUtil.getValuesAsMap(ClassCostRepetitionType.class);
		}
		
		if (WAGE_ACCOUNT.equals(key)) {
			return Account.getAccountsForType(AccountType.EXPENSE);
		}
		return super.getChoicesForKey(key);	
	}

	private  Map<String,?> definedTutorRolesAsMap() {
		// All DefinedTutorRole records in this context, keyed by name.
		return DefinedTutorRole.mapALLRecordsToKey(getContext(), "name");
	}


	@Override
	public boolean commitChanges(boolean disposeFrameAfterCommit, ProgressComponent progress) {
		
		// Session links and the wage cost are made only for new records; edits to an existing role
		// skip straight to the superclass commit.
		if (getRecord() !=null && getRecord().isNewRecord()) {
		
		
			// Needs a class with at least one session and a sessions flag that is not FALSE.
			if (getRecord().getCourseClass() != null &&
					(getRecord().getCourseClass().getSessions() != null && getRecord().getCourseClass().getSessions().size() > 0) &&
								!Boolean.FALSE.equals(getValueForKey(TutorRoleEditController.ADD_TUTOR_TO_SESSIONS))) {
							for (Session s : getRecord().getCourseClass().getSessions()) {
								s.addToTutorRoles(getRecord());
							}

						} 
			
			// The wage cost is created only when payroll is TRUE and the amount check passes. It
			// is made in the editing context before the superclass commit runs.
			if (Boolean.TRUE.equals(getValueForKey(ADD_TUTOR_TO_PAYROLL)) && isValidMoneyAmount()) {
				logger.debug("adding cost...");
				
				DefinedTutorRole role = (DefinedTutorRole)getValueForKey("definedTutorRole");
				ClassCost cc = (ClassCost) ((org.apache.cayenne.CayenneContext)getContext()).newObject(ClassCost.class);
				logger.debug("adding cost for role:" + role.getName());

				cc.setCourseClass(getRecord().getCourseClass());
				cc.setContact(getTutor().getContact_2());
				cc.setCreatedBy(LoginController.getCurrentUser());
				cc.setDefinedTutorRole(role);
				cc.setFlowType(ClassCostFlowType.WAGES);
				cc.setIsSunk(false);
				cc.setTax(null);
				Money amount = (Money)getValueForKey(AMOUNT);
				// An amount is set on the cost only when it differs from the role's rate for the
				// class. For example, with rate 40 an amount of 45 is set, while 40 leaves the
				// cost's amount unset.
				if (getRecord().getDefinedTutorRole() != null && getRecord().getDefinedTutorRole().getPayRateForCourseClass(getRecord().getCourseClass()) != null &&
						amount != null && !amount.equals( getRecord().getDefinedTutorRole().getPayRateForCourseClass(getRecord().getCourseClass()).getRate())) { 
					cc.setPerUnitAmountExTax(amount);
				}
			
				// A unit count is kept only for PER_UNIT; any other type has its count reset
				// through ClassCostUtil.
				cc.setRepetitionType((ClassCostRepetitionType)getValueForKey(WAGETYPE));
				if (ClassCostRepetitionType.PER_UNIT.equals(cc.getRepetitionType())) {
					cc.setUnitCount((BigDecimal) getValueForKey(WAGE_PER_UNIT_COUNT));
				} else {
					ClassCostUtil.resetUnitCount(cc);
				}
				cc.setDescription("Wage for " + getRecord().getTutor().getContact_2().getName(false));
			}
		}

		// After the commit, the first TimetableViewController among the parent's children gets a
		// "timetable-sessions-editor" property change; no other child is notified.
		boolean commitResult = super.commitChanges(disposeFrameAfterCommit, progress);
		
		if (getParentController() != null) { 
			for (ViewController child : getParentController().getChildControllers())  {
				if (child instanceof TimetableViewController) {
					child.propertyChange(new PropertyChangeEvent(getParentController(), "timetable-sessions-editor", null, null));
					break;
				}
			}
		}
		return commitResult;
	}

	@Override
	public boolean cancelEditRecord(boolean showDialog) {
		// Cancelling a new, edited role deletes the new WAGES costs of the tutor's contact for
		// this class before the superclass cancels the edit.
		if (getRecord().isNewAndEdited() && getTutor() != null) {
			for (ClassCost cc : getRecord().getTutor().getContact_2().getClassCosts()) {
				if (cc.getCourseClass().equals(getRecord().getCourseClass()) && cc.isNewRecord()) {
					if (cc.getFlowType().equals(ClassCostFlowType.WAGES))
					getContext().deleteObjects(cc);
					}
				}
			}
		
		return super.cancelEditRecord(showDialog);
	}
}
