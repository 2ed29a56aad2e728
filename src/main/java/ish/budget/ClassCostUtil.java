package ish.budget;

import ish.common.types.ClassCostRepetitionType;
import ish.math.Money;
import ish.oncourse.cayenne.ClassCost;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Session;

import java.math.BigDecimal;

/**
 * Budget calculations of class costs.
 */
public final class ClassCostUtil {

	/**
	 * Holds static methods only, so it is never instantiated.
	 */
	private ClassCostUtil() {
	}

	/**
	 * Returns the budgeted amount of a cost including oncosts, as the class budget shows it (see
	 * {@link ClassCost#getBudgetedAmount()}): the amount per unit times the number of units, limited to the minimum and
	 * maximum cost when those are set (they apply to per session and per hour costs), then increased by the oncost rate.
	 * For example $50 per timetabled hour for 10 hours with a maximum of $400 and an oncost rate of 0.1 gives $440.
	 */
	public static Money getBudgetedCost(ClassCost cost) {
		return cost.getBudgetedAmount();
	}

	/**
	 * Sets the unit count of a cost to the count its repetition type takes from the class (see
	 * {@link #getBudgetedCost(ClassCost)}); a per unit cost keeps the count entered.
	 */
	public static void resetUnitCount(ClassCost cost) {
		if (!ClassCostRepetitionType.PER_UNIT.equals(cost.getRepetitionType())) {
			// Overwrites the stored count. A fixed cost, a cost without a repetition type and a
			// cost without a class all get 1.
			cost.setUnitCount(getUnitCount(cost));
		}
	}

	/**
	 * The number of units a cost is budgeted for: 1 for a fixed cost, the entered count for a per unit cost, and from the
	 * class the budgeted places (per enrolment, discount), the sessions, the timetabled hours, or the timetabled hours times
	 * the budgeted places (per student contact hour).
	 */
	private static BigDecimal getUnitCount(ClassCost cost) {
		ClassCostRepetitionType type = cost.getRepetitionType();
		if (ClassCostRepetitionType.PER_UNIT.equals(type)) {
			// A per unit cost with no count entered counts as zero units.
			return cost.getUnitCount() == null ? BigDecimal.ZERO : cost.getUnitCount();
		}
		CourseClass courseClass = cost.getCourseClass();
		// A cost with no class has nothing to count, so it is taken once, like a fixed cost.
		if (type == null || ClassCostRepetitionType.FIXED.equals(type) || courseClass == null) {
			return BigDecimal.ONE;
		}
		// Unset budgeted places count as 0, so per student and contact hour counts stay 0 until
		// places are entered.
		BigDecimal places = BigDecimal.valueOf(courseClass.getBudgetedPlaces() == null ? 0 : courseClass.getBudgetedPlaces());
		switch (type) {
		case PER_ENROLMENT:
		case DISCOUNT:
			return places;
		case PER_SESSION:
			// Counts every session, whatever its length.
			return BigDecimal.valueOf(courseClass.getSessions().size());
		// Reached by the two hour based types. Sessions without a duration add nothing. For
		// example, three 2.5 hour sessions with 12 places give 7.5 hours, or 90 student contact
		// hours.
		default:
			BigDecimal hours = BigDecimal.ZERO;
			for (Session session : courseClass.getSessions()) {
				if (session.getDurationInHours() != null) {
					hours = hours.add(session.getDurationInHours());
				}
			}
			return ClassCostRepetitionType.PER_STUDENT_CONTACT_HOUR.equals(type) ? hours.multiply(places) : hours;
		}
	}
}
