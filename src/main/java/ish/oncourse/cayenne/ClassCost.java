package ish.oncourse.cayenne;

import ish.common.types.AttendanceType;
import ish.common.types.ClassCostFlowType;
import ish.common.types.ClassCostRepetitionType;
import ish.math.Money;
import ish.oncourse.cayenne.glue._ClassCost;
import ish.payroll.IPayrollCosting;
import ish.payroll.IPayrollLine;
import ish.util.DateFormatter;
import ish.util.MoneyUtil;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;

/**
 * A budget item of a class: an income (fees), a discount, an expense or the wages of a tutor. Its amount is an amount per unit
 * times a number of units taken from the class (places, sessions, hours), kept between the minimum and the maximum cost for
 * session and hour based items, and increased by the oncost rate. Wages are paid through the pay lines of tutor pays.
 */
public class ClassCost extends _ClassCost implements IPayrollCosting {

	private static final long serialVersionUID = 1L;

	/** The "invoice to" choice of an income not invoiced to each student: it is stored as invoiceToStudent = false. */
	public static final Boolean INVOICE_TO_CONTACT = Boolean.FALSE;
	public static final Boolean INVOICE_TO_STUDENT = Boolean.TRUE;

	public static final String TYPE_SUMMARY = "type_summary";
	public static final String MAXIMUM_DISPLAY_STRING = "maximum_displayString";
	public static final String BUDGETED_DISPLAY_STRING = "budgeted_displayString";
	public static final String ACTUAL_DISPLAY_STRING = "actual_displayString";
	/** The amount each excluding tax, as the edit views of expenses and wages show it. */
	public static final String DISPLAYED_AMOUNT = "displayed_amount";
	/** The amount each including tax: the expense view uses the first key, the income views the second. */
	public static final String DISPLAYED_AMOUNT_INC = "displayed_amount_inc";
	public static final String PER_UNIT_AMOUNT_INC = "per_unit_amount_inc";

	public static final Set<String> allPropertyKeys;

	static {
		// Derived keys are added to the generated ones; getValueForKey serves them.
		Set<String> propkeys = new LinkedHashSet<String>(_PropertyKeys);
		propkeys.add(TYPE_SUMMARY);
		propkeys.add(MAXIMUM_DISPLAY_STRING);
		propkeys.add(BUDGETED_DISPLAY_STRING);
		propkeys.add(ACTUAL_DISPLAY_STRING);
		propkeys.add(DISPLAYED_AMOUNT);
		propkeys.add(DISPLAYED_AMOUNT_INC);
		propkeys.add(PER_UNIT_AMOUNT_INC);
		allPropertyKeys = Collections.unmodifiableSet(propkeys);
	}

	/**
	 * Insertion order is the order the choices are listed; keys with no choices give null.
	 */
	public static Map<String, ?> getChoicesForKey(String key) {
		if (INVOICE_TO_STUDENT_PROPERTY.equals(key)) {
			Map<String, Boolean> result = new LinkedHashMap<String, Boolean>();
			result.put("each student", INVOICE_TO_STUDENT);
			result.put("contact", INVOICE_TO_CONTACT);
			return result;
		} else if (TAX_PROPERTY.equals(key)) {
			return Tax.getTaxes();
		}
		return null;
	}

	public static Class<?> getDataTypeForKey(String key) {
		if (TYPE_SUMMARY.equals(key)) {
			return String.class;
		} else if (MAXIMUM_DISPLAY_STRING.equals(key) || BUDGETED_DISPLAY_STRING.equals(key) || DISPLAYED_AMOUNT.equals(key)
				|| DISPLAYED_AMOUNT_INC.equals(key) || PER_UNIT_AMOUNT_INC.equals(key)) {
			return Money.class;
		} else if (ACTUAL_DISPLAY_STRING.equals(key)) {
			// A pair: the actual amount first, then the budgeted one.
			return Money[].class;
		}
		return _ClassCost.getDataTypeForKey(key);
	}

	@Override
	public Contact getContact() {
		return getContact_2();
	}

	/**
	 * @return the pay rate of the tutor role of these wages for the class, or null
	 */
	public PayRate getRelevantPayRate() {
		if (getDefinedTutorRole() == null) {
			return null;
		}
		return getDefinedTutorRole().getPayRateForCourseClass(getCourseClass());
	}

	/**
	 * @return the amount each; for wages left at the rate of their tutor role (no amount set), that rate
	 */
	@Override
	public Money getPerUnitAmountExTax() {
		Money amount = super.getPerUnitAmountExTax();
		// A stored amount always wins; the tutor role's rate is used only when none is stored, and
		// the result is null when neither exists.
		PayRate rate = amount == null ? getRelevantPayRate() : null;
		return rate == null ? amount : rate.getRate();
	}

	/**
	 * @return the amount for the class filled with the number of enrolments given: the amount per unit times the units, limited to
	 *         the minimum and maximum cost for session and hour based items, plus the oncost; for a discount, its value on the class
	 *         fee for the share of the enrolments expected to get it
	 */
	public Money getAmountForPlaces(int places) {
		CourseClass courseClass = getCourseClass();
		// Discount value on the class fee excluding GST, times places, times the expected share;
		// e.g. a 20.00 discount, 10 places and a share of 0.3 give 60.00.
		if (ClassCostFlowType.DISCOUNT.equals(getFlowType())) {
			DiscountCourseClass dcc = getDiscountCourseClass();
			if (dcc == null || dcc.getDiscount() == null || courseClass == null) {
				return Money.ZERO;
			}
			// A null share counts as every enrolment getting the discount.
			BigDecimal share = dcc.getPredictedStudentsPercentage() == null ? BigDecimal.ONE : dcc.getPredictedStudentsPercentage();
			return dcc.getDiscount().getDiscountValue(courseClass.getFeeExGst()).multiply(BigDecimal.valueOf(places).multiply(share));
		}
		if (getPerUnitAmountExTax() == null) {
			return Money.ZERO;
		}
		// E.g. 50.00 per session over 3 sessions gives 150.00; a minimum of 200.00 raises it to
		// 200.00, and an oncost rate of 0.1 then makes 220.00.
		Money total = getPerUnitAmountExTax().multiply(getUnits(places));
		ClassCostRepetitionType type = getRepetitionType();
		if (ClassCostRepetitionType.PER_SESSION.equals(type) || ClassCostRepetitionType.PER_TIMETABLED_HOUR.equals(type)
				|| ClassCostRepetitionType.PER_STUDENT_CONTACT_HOUR.equals(type)) {
			if (getMinimumCost() != null && total.isLessThan(getMinimumCost())) {
				total = getMinimumCost();
			}
			// A zero maximum means no cap.
			if (getMaximumCost() != null && !getMaximumCost().isZero() && total.isGreaterThan(getMaximumCost())) {
				total = getMaximumCost();
			}
		}
		// The oncost is applied after the limits, so it can take the total past the maximum.
		if (getOnCostRate() != null) {
			total = total.multiply(BigDecimal.ONE.add(getOnCostRate()));
		}
		return total;
	}

	private BigDecimal getUnits(int places) {
		ClassCostRepetitionType type = getRepetitionType();
		CourseClass courseClass = getCourseClass();
		// The unit count applies even without a class; a null count gives zero units.
		if (ClassCostRepetitionType.PER_UNIT.equals(type)) {
			return getUnitCount() == null ? BigDecimal.ZERO : getUnitCount();
		} else if (type == null || ClassCostRepetitionType.FIXED.equals(type) || courseClass == null) {
			return BigDecimal.ONE;
		} else if (ClassCostRepetitionType.PER_ENROLMENT.equals(type) || ClassCostRepetitionType.DISCOUNT.equals(type)) {
			return BigDecimal.valueOf(places);
		} else if (ClassCostRepetitionType.PER_SESSION.equals(type)) {
			return BigDecimal.valueOf(courseClass.getSessions().size());
		}
		BigDecimal hours = courseClass.getClassroomHours();
		// Per student contact hour multiplies hours by places, e.g. 12 hours and 8 places give 96
		// units.
		return ClassCostRepetitionType.PER_STUDENT_CONTACT_HOUR.equals(type) ? hours.multiply(BigDecimal.valueOf(places)) : hours;
	}

	private static int orZero(Integer places) {
		return places == null ? 0 : places;
	}

	/**
	 * @return the amount when the class is full
	 */
	public Money getMaximumAmount() {
		// A null number of places counts as zero.
		return getCourseClass() == null ? Money.ZERO : getAmountForPlaces(orZero(getCourseClass().getMaximumPlaces()));
	}

	/**
	 * @return the amount for the budgeted places
	 */
	public Money getBudgetedAmount() {
		return getCourseClass() == null ? Money.ZERO : getAmountForPlaces(orZero(getCourseClass().getBudgetedPlaces()));
	}

	/**
	 * @return the amount for the enrolments made; for wages, what the pay lines of the tutor pays hold
	 */
	public Money getActualAmount() {
		if (getCourseClass() == null) {
			return Money.ZERO;
		}
		// Wages with no pay lines fall back to the amount for the valid enrolments.
		if (ClassCostFlowType.WAGES.equals(getFlowType()) && !getPaylines().isEmpty()) {
			Money result = Money.ZERO;
			for (PayLine line : getPaylines()) {
				result = result.add(line.getTotal());
			}
			return result;
		}
		return getAmountForPlaces(getCourseClass().getValidEnrolmentCount());
	}

	private BigDecimal getTaxRate() {
		// No tax counts as a zero rate.
		return getTax_2() == null ? BigDecimal.ZERO : getTax_2().getRateOrZero();
	}

	/**
	 * @return the amount each with its tax: the amount excluding tax plus the tax on it plus the tax adjustment
	 */
	public Money getPerUnitAmountIncTax() {
		if (getPerUnitAmountExTax() == null) {
			return null;
		}
		// E.g. 100.00 at a rate of 0.1 with an adjustment of 0.01 gives 110.01.
		Money result = getPerUnitAmountExTax().add(getPerUnitAmountExTax().multiply(getTaxRate()));
		return getTaxAdjustment() == null ? result : result.add(getTaxAdjustment());
	}

	/**
	 * Sets the amount each from an amount with tax; the tax adjustment keeps it exact.
	 */
	public void setPerUnitAmountIncTax(Money amountIncTax) {
		// A null amount stores zero, not null. E.g. 110.00 at a rate of 0.1 gives 100.00 excluding
		// tax, and the adjustment is recomputed.
		Money amount = amountIncTax == null ? Money.ZERO : amountIncTax;
		Money amountExTax = amount.divide(BigDecimal.ONE.add(getTaxRate()));
		setPerUnitAmountExTax(amountExTax);
		setTaxAdjustment(MoneyUtil.calculateTaxAdjustment(amount, amountExTax, getTaxRate()));
	}

	/**
	 * @return the amount per unit and how it repeats, e.g. "50.00 per session"
	 */
	public String getTypeSummary() {
		if (ClassCostFlowType.DISCOUNT.equals(getFlowType())) {
			DiscountCourseClass dcc = getDiscountCourseClass();
			return dcc == null || dcc.getDiscount() == null ? "" : dcc.getDiscount().getName();
		}
		String amount = getPerUnitAmountExTax() == null ? Money.ZERO.toString() : getPerUnitAmountExTax().toString();
		if (getRepetitionType() == null || ClassCostRepetitionType.FIXED.equals(getRepetitionType())) {
			return amount;
		} else if (ClassCostRepetitionType.PER_UNIT.equals(getRepetitionType())) {
			return getUnitCount() + " x " + amount;
		}
		return amount + " " + getRepetitionType().getDisplayName();
	}

	@Override
	public Object getValueForKey(String key) {
		if (TYPE_SUMMARY.equals(key)) {
			return getTypeSummary();
		} else if (MAXIMUM_DISPLAY_STRING.equals(key)) {
			return getMaximumAmount();
		} else if (BUDGETED_DISPLAY_STRING.equals(key)) {
			return getBudgetedAmount();
		} else if (ACTUAL_DISPLAY_STRING.equals(key)) {
			return new Money[] { getActualAmount(), getBudgetedAmount() };
		} else if (DISPLAYED_AMOUNT.equals(key)) {
			return getPerUnitAmountExTax();
		} else if (DISPLAYED_AMOUNT_INC.equals(key) || PER_UNIT_AMOUNT_INC.equals(key)) {
			return getPerUnitAmountIncTax();
		}
		return super.getValueForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object value) {
		if (DISPLAYED_AMOUNT.equals(key)) {
			// A value of another type throws ClassCastException.
			setPerUnitAmountExTax((Money) value);
		} else if (DISPLAYED_AMOUNT_INC.equals(key) || PER_UNIT_AMOUNT_INC.equals(key)) {
			setPerUnitAmountIncTax((Money) value);
		} else {
			super.setValueForKey(key, value);
		}
	}

	// payroll

	/**
	 * @return the roles of the tutor of these wages in the class
	 */
	private List<CourseClassTutor> getTutorRoles() {
		List<CourseClassTutor> result = new ArrayList<CourseClassTutor>();
		if (getCourseClass() != null && getContact_2() != null) {
			for (CourseClassTutor role : getCourseClass().getTutorRoles()) {
				// Matches by contact; when a tutor role is defined, only roles of that kind count.
				if (role.getTutor() != null && getContact_2().equals(role.getTutor().getContact())
						&& (getDefinedTutorRole() == null || getDefinedTutorRole().equals(role.getDefinedTutorRole()))) {
					result.add(role);
				}
			}
		}
		return result;
	}

	/**
	 * @return the attendance of the tutor of these wages at the session, or null when he is not rostered on it
	 */
	private TutorAttendance getTutorAttendance(Session session) {
		// The first role with an attendance at the session wins.
		for (CourseClassTutor role : getTutorRoles()) {
			TutorAttendance attendance = session.getTutorAttendanceForRole(role);
			if (attendance != null) {
				return attendance;
			}
		}
		return null;
	}

	private static boolean isPayable(TutorAttendance attendance, boolean includeUnapproved, boolean includeUnmarked) {
		AttendanceType type = attendance.getAttendanceType();
		// A null or unmarked attendance is paid only when asked.
		if (type == null || AttendanceType.UNMARKED.equals(type)) {
			return includeUnmarked;
		}
		// Any type other than attended or partial is never paid.
		if (!AttendanceType.ATTENDED.equals(type) && !AttendanceType.PARTIAL.equals(type)) {
			return false;
		}
		return includeUnapproved || Boolean.TRUE.equals(attendance.getApproved());
	}

	/**
	 * Brings the unpaid pay lines of these wages up to date until the date: for session and hour based wages a line for each
	 * session before the date that the tutor attended (or that is unmarked or unapproved, if asked), otherwise a single line once the
	 * class has started. Unpaid lines that no longer apply are deleted; lines already on a tutor pay are kept.
	 */
	@Override
	public void updatePayslipLines(Date until, boolean includeUnapprovedAttendance, boolean includeUnmarkedAttendance) {
		// Only wages with a class and an amount each get lines.
		if (!ClassCostFlowType.WAGES.equals(getFlowType()) || getCourseClass() == null || getPerUnitAmountExTax() == null) {
			return;
		}
		ClassCostRepetitionType type = getRepetitionType();
		boolean perSession = ClassCostRepetitionType.PER_SESSION.equals(type) || ClassCostRepetitionType.PER_TIMETABLED_HOUR.equals(type)
				|| ClassCostRepetitionType.PER_STUDENT_CONTACT_HOUR.equals(type);
		List<PayLine> unpaid = new ArrayList<PayLine>();
		List<Session> paidSessions = new ArrayList<Session>();
		boolean paidOnce = false;
		// Lines on a tutor pay are never changed; their sessions are skipped and, for other wages,
		// any paid line stops a new one.
		for (PayLine line : getPaylines()) {
			if (line.getPayslip() == null) {
				unpaid.add(line);
			} else {
				paidSessions.add(line.getSession());
				paidOnce = true;
			}
		}
		// The rate includes the oncost, e.g. 40.00 with 0.1 gives 44.00 per unit; the minimum and
		// maximum cost play no part here.
		BigDecimal rate = getPerUnitAmountExTax().toBigDecimal().multiply(
				BigDecimal.ONE.add(getOnCostRate() == null ? BigDecimal.ZERO : getOnCostRate()));
		if (perSession) {
			for (Session session : getCourseClass().getSessions()) {
				// Only sessions starting strictly before the date count; unpaid lines of skipped
				// or unpayable sessions stay in the list and are deleted below.
				if (session.getStartDatetime() == null || !session.getStartDatetime().before(until) || paidSessions.contains(session)) {
					continue;
				}
				TutorAttendance attendance = getTutorAttendance(session);
				PayLine line = findLine(unpaid, session);
				if (attendance != null && isPayable(attendance, includeUnapprovedAttendance, includeUnmarkedAttendance)) {
					BigDecimal units = BigDecimal.ONE;
					if (!ClassCostRepetitionType.PER_SESSION.equals(type)) {
						// The tutor's own duration wins over the session's payable duration.
						Integer minutes = attendance.getDurationMinutes() != null ? attendance.getDurationMinutes() : session.getPayableDurationInMinutes();
						// Minutes become hours at two decimals, e.g. 90 gives 1.50 and 50 gives
						// 0.83.
						units = BigDecimal.valueOf(minutes == null ? 0 : minutes).divide(BigDecimal.valueOf(60), 2, RoundingMode.HALF_UP);
						if (ClassCostRepetitionType.PER_STUDENT_CONTACT_HOUR.equals(type)) {
							units = units.multiply(BigDecimal.valueOf(getCourseClass().getValidEnrolmentCount()));
						}
					}
					if (line == null) {
						line = newPayLine(session.getStartDatetime(), session);
					} else {
						// Taken off the list so the reused line is not deleted.
						unpaid.remove(line);
					}
					line.setBudget(units, new Money(rate));
				}
			}
		} else if (!paidOnce && getCourseClass().getStartDateTime() != null && getCourseClass().getStartDateTime().before(until)) {
			// The first unpaid line is reused; any others are deleted below.
			PayLine line = unpaid.isEmpty() ? newPayLine(getCourseClass().getStartDateTime(), null) : unpaid.remove(0);
			BigDecimal units = getUnits(getCourseClass().getValidEnrolmentCount());
			// Fixed wages always pay one unit.
			if (ClassCostRepetitionType.FIXED.equals(type) || type == null) {
				units = BigDecimal.ONE;
			}
			line.setBudget(units, new Money(rate));
		}
		// lines still in the list no longer apply
		for (PayLine line : unpaid) {
			// Unlinked first, then deleted from the context.
			removeFromPaylines(line);
			getObjectContext().deleteObjects(line);
		}
	}

	private static PayLine findLine(List<PayLine> lines, Session session) {
		for (PayLine line : lines) {
			if (session.equals(line.getSession())) {
				return line;
			}
		}
		return null;
	}

	private PayLine newPayLine(Date dateFor, Session session) {
		PayLine line = getObjectContext().newObject(PayLine.class);
		line.setClassCost(this);
		line.setSession(session);
		line.setDateFor(dateFor);
		// E.g. a description "Tutor fee" gives "Tutor fee, session of " plus the date in the
		// session's time zone; no description gives just "session of " and the date.
		StringBuilder description = new StringBuilder(getDescription() == null ? "" : getDescription());
		if (session != null) {
			description.append(description.length() == 0 ? "" : ", ").append("session of ")
					.append(DateFormatter.formatDate(session.getStartDatetime(), session.getTimeZone()));
		}
		line.setDescription(description.toString());
		return line;
	}

	/**
	 * @return the pay lines of these wages not yet on a tutor pay, dated before the date
	 */
	@Override
	public List<IPayrollLine> unpaidPayslipLines(Date until) {
		List<IPayrollLine> result = new ArrayList<IPayrollLine>();
		for (PayLine line : getPaylines()) {
			// Undated lines are never returned; a line dated on the date itself is excluded.
			if (line.getPayslip() == null && line.getDateFor() != null && line.getDateFor().before(until)) {
				result.add(line);
			}
		}
		return result;
	}

	@Override
	public void onEntityCreation() {
		super.onEntityCreation();
		if (getIsSunk() == null) {
			setIsSunk(Boolean.FALSE);
		}
		if (getInvoiceToStudent() == null) {
			// New income is invoiced to a contact, not to each student.
			setInvoiceToStudent(INVOICE_TO_CONTACT);
		}
		if (getPayableOnEnrolment() == null) {
			setPayableOnEnrolment(Boolean.FALSE);
		}
		if (getTaxAdjustment() == null) {
			setTaxAdjustment(Money.ZERO);
		}
		if (getRepetitionType() == null) {
			setRepetitionType(ClassCostRepetitionType.FIXED);
		}
	}

	@Override
	public void validateForSave(ValidationResult result) {
		super.validateForSave(result);
		if (getFlowType() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, FLOW_TYPE_PROPERTY, "The type of the budget item must be set."));
		}
		if (getRepetitionType() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, REPETITION_TYPE_PROPERTY, "The repetition of the budget item must be set."));
		}
		if (getCourseClass() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, COURSE_CLASS_PROPERTY, "The budget item must belong to a class."));
		}
		if (ClassCostFlowType.WAGES.equals(getFlowType()) && getContact_2() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, CONTACT_PROPERTY, "The wages must be paid to a tutor."));
		}
		// A zero maximum is never compared, as it means no cap.
		if (getMinimumCost() != null && getMaximumCost() != null && !getMaximumCost().isZero() && getMaximumCost().isLessThan(getMinimumCost())) {
			result.addFailure(ValidationFailure.validationFailure(this, MAXIMUM_COST_PROPERTY, "The maximum cost cannot be less than the minimum cost."));
		}
	}

	/**
	 * Wages already paid are kept.
	 */
	@Override
	public boolean canBeDeletedFromDatabase() {
		// A single line on a tutor pay blocks deletion.
		for (PayLine line : getPaylines()) {
			if (line.getPayslip() != null) {
				return false;
			}
		}
		return true;
	}
}
