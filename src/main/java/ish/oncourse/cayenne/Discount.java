package ish.oncourse.cayenne;

import ish.common.types.DiscountType;
import ish.common.types.EnrolmentStatus;
import ish.math.Money;
import ish.math.MoneyRounding;
import ish.oncourse.cayenne.glue._Discount;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;
import org.apache.commons.lang.StringUtils;

/**
 * A discount on class fees. Its value on a fee depends on its type: a percentage of the fee (kept between the minimum and the
 * maximum), a dollar amount, or a fee override. Students qualify by age, postcode, recent enrolment, concession or membership.
 */
public class Discount extends _Discount {

	private static final long serialVersionUID = 1L;

	/**
	 * Exposes the generated property keys unchanged; no computed keys are added here.
	 */
	public static final Set<String> allPropertyKeys = _PropertyKeys;

	/**
	 * @return the discounts linked to the class that are valid now
	 */
	public static List<Discount> getApplicableDiscounts(CourseClass courseClass) {
		List<Discount> result = new ArrayList<Discount>();
		for (DiscountCourseClass dcc : courseClass.getDiscountCourseClasses()) {
			Discount discount = dcc.getDiscount();
			// A discount linked to the class more than once is listed once; validity is checked
			// against now.
			if (discount != null && discount.isValidOn(new Date()) && !result.contains(discount)) {
				result.add(discount);
			}
		}
		return result;
	}

	/**
	 * @return true when the date is within the validity period; a missing bound leaves that side open
	 */
	public boolean isValidOn(Date date) {
		// Both bounds are inclusive: a discount valid to a moment is still valid at that exact
		// moment.
		return (getValidFrom() == null || !getValidFrom().after(date)) && (getValidTo() == null || !getValidTo().before(date));
	}

	/**
	 * @return the classes this discount is linked to, or null when it is linked to none and so applies to every class
	 */
	public List<CourseClass> getCourseClasses() {
		// Null and an empty list differ: null means the discount is not limited to any class.
		if (getDiscountCourseClasses().isEmpty()) {
			return null;
		}
		List<CourseClass> result = new ArrayList<CourseClass>();
		for (DiscountCourseClass dcc : getDiscountCourseClasses()) {
			result.add(dcc.getCourseClass());
		}
		return result;
	}

	/**
	 * Returns the amount this discount takes off a fee (excluding tax). The amount is never negative nor greater than the fee; the
	 * discounted fee is rounded as the rounding of the discount says.
	 */
	public Money getDiscountValue(Money feeExTax) {
		// No fee, no discount.
		if (feeExTax == null) {
			return Money.ZERO;
		}
		Money value = Money.ZERO;
		if (DiscountType.PERCENT.equals(getDiscountType())) {
			if (getDiscountPercent() != null) {
				value = feeExTax.multiply(getDiscountPercent());
			}
			if (getDiscountMin() != null && value.isLessThan(getDiscountMin())) {
				value = getDiscountMin();
			}
			// A maximum of zero means there is no maximum.
			if (getDiscountMax() != null && !getDiscountMax().isZero() && value.isGreaterThan(getDiscountMax())) {
				value = getDiscountMax();
			}
		} else if (DiscountType.DOLLAR.equals(getDiscountType())) {
			if (getDiscountDollar() != null) {
				value = getDiscountDollar();
			}
		} else if (DiscountType.FEE_OVERRIDE.equals(getDiscountType())) {
			if (getDiscountDollar() != null) {
				// The override is the new fee, so the discount is the difference: a fee of 120
				// overridden to 100 takes off 20. An override above the fee gives a negative
				// value, cut to zero below.
				value = feeExTax.subtract(getDiscountDollar());
			}
		}
		// Clamped before rounding so the discounted fee stays between zero and the fee.
		if (value.isGreaterThan(feeExTax)) {
			value = feeExTax;
		}
		if (value.isLessThan(Money.ZERO)) {
			value = Money.ZERO;
		}
		// Rounding applies to the discounted fee, not to the discount: a fee of 100 with 12.34
		// off, rounded to the dollar, gives 87.66, then 88, so 12 off.
		Money discount = feeExTax.subtract(round(feeExTax.subtract(value)));
		// Rounding up can pass the fee: a fee of 99.70 with nothing off rounds to 100, a discount
		// of -0.30, returned as zero.
		return discount.isLessThan(Money.ZERO) ? Money.ZERO : discount;
	}

	private Money round(Money price) {
		BigDecimal step;
		if (MoneyRounding.ROUNDING_10C.equals(getRounding())) {
			step = new BigDecimal("0.10");
		} else if (MoneyRounding.ROUNDING_50C.equals(getRounding())) {
			step = new BigDecimal("0.50");
		} else if (MoneyRounding.ROUNDING_1D.equals(getRounding())) {
			step = BigDecimal.ONE;
		} else {
			return price;
		}
		// Rounds to the nearest step, halves up: 12.34 becomes 12.30 at 10c, 12.50 at 50c and 12
		// at a dollar.
		return new Money(price.toBigDecimal().divide(step, 0, RoundingMode.HALF_UP).multiply(step));
	}

	/**
	 * Checks the student against the conditions of this discount: age (e.g. "<18" or ">65"), postcodes (a comma separated
	 * list), an enrolment within the last days, a current concession of one of the concession types, an active membership of one
	 * of the membership products.
	 */
	public boolean isStudentEligibile(Student student) {
		if (student == null) {
			// Without a student, only a discount with no student conditions applies.
			return !hasStudentConditions();
		}
		Contact contact = student.getContact();
		// Every condition that is set must be met; the first one failing ends the check.
		if (StringUtils.isNotBlank(getStudentAge()) && !isAgeEligible(contact.getAge())) {
			return false;
		}
		if (StringUtils.isNotBlank(getStudentPostcode())) {
			boolean found = false;
			// Entries compare exactly after trimming: "2000, 2010" matches 2010. A contact without
			// a postcode matches only an empty entry.
			for (String postcode : getStudentPostcode().split(",")) {
				found = found || postcode.trim().equals(StringUtils.trimToEmpty(contact.getPostcode()));
			}
			if (!found) {
				return false;
			}
		}
		// Zero or less means there is no enrolment condition.
		if (getStudentEnrolledWithinDays() != null && getStudentEnrolledWithinDays() > 0) {
			Calendar since = Calendar.getInstance();
			// The window counts back from now, to the current time of day. Only successful
			// enrolments created after it count.
			since.add(Calendar.DAY_OF_YEAR, -getStudentEnrolledWithinDays());
			boolean found = false;
			for (Enrolment enrolment : student.getEnrolments()) {
				found = found || (EnrolmentStatus.SUCCESS.equals(enrolment.getStatus()) && enrolment.getCreatedOn() != null
						&& enrolment.getCreatedOn().after(since.getTime()));
			}
			if (!found) {
				return false;
			}
		}
		if (!getDiscountConcessionTypes().isEmpty()) {
			boolean found = false;
			for (DiscountConcessionType dct : getDiscountConcessionTypes()) {
				for (StudentConcession concession : student.getConcessions()) {
					// Any unexpired concession of any listed type is enough.
					found = found || (concession.getConcessionType() != null && concession.getConcessionType().equals(dct.getConcessionType())
							&& concession.isNotExpired());
				}
			}
			if (!found) {
				return false;
			}
		}
		if (!getDiscountMemberships().isEmpty()) {
			boolean found = false;
			for (DiscountMembership dm : getDiscountMemberships()) {
				for (Membership membership : contact.getMemberships()) {
					// Likewise, any active membership of any listed product is enough.
					found = found || (membership.getProduct() != null && membership.getProduct().equals(dm.getMembershipProduct()) && membership.isActive());
				}
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}

	private boolean hasStudentConditions() {
		return StringUtils.isNotBlank(getStudentAge()) || StringUtils.isNotBlank(getStudentPostcode())
				|| (getStudentEnrolledWithinDays() != null && getStudentEnrolledWithinDays() > 0) || !getDiscountConcessionTypes().isEmpty()
				|| !getDiscountMemberships().isEmpty();
	}

	/**
	 * The age condition is a number with an optional comparison before it: "<18" younger than 18, ">65" older than 65, "18" of
	 * 18 or more. An unreadable condition is not met.
	 */
	private boolean isAgeEligible(Integer age) {
		if (age == null) {
			// Without a known age the age condition is not met.
			return false;
		}
		String condition = getStudentAge().trim();
		try {
			if (condition.startsWith("<")) {
				// A sign makes the bound strict: "<18" takes 17 but not 18, while a bare "18"
				// takes 18.
				return age < Integer.parseInt(condition.substring(1).trim());
			} else if (condition.startsWith(">")) {
				return age > Integer.parseInt(condition.substring(1).trim());
			}
			return age >= Integer.parseInt(condition);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * @return true if this discount may be combined with other discounts on one fee
	 */
	public boolean isCombinable() {
		// A null combination type counts as not combinable.
		return Boolean.TRUE.equals(getCombinationType());
	}

	@Override
	public void onEntityCreation() {
		super.onEntityCreation();
		if (getDiscountType() == null) {
			setDiscountType(DiscountType.PERCENT);
		}
		if (getRounding() == null) {
			setRounding(MoneyRounding.ROUNDING_NONE);
		}
		if (getCombinationType() == null) {
			setCombinationType(Boolean.FALSE);
		}
	}

	@Override
	public void validateForSave(ValidationResult result) {
		super.validateForSave(result);
		if (StringUtils.isBlank(getName())) {
			result.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY, "The discount must have a name."));
		}
		if (getDiscountType() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, DISCOUNT_TYPE_PROPERTY, "The discount type must be set."));
		} else if (DiscountType.PERCENT.equals(getDiscountType()) && getDiscountPercent() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, DISCOUNT_PERCENT_PROPERTY, "The discount percentage must be set."));
		} else if (!DiscountType.PERCENT.equals(getDiscountType()) && getDiscountDollar() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, DISCOUNT_DOLLAR_PROPERTY, "The discount amount must be set."));
		}
		// Equal from and to dates are allowed.
		if (getValidFrom() != null && getValidTo() != null && getValidTo().before(getValidFrom())) {
			result.addFailure(ValidationFailure.validationFailure(this, VALID_TO_PROPERTY, "The discount cannot end before it starts."));
		}
	}

	@Override
	public String getShortRecordDescription() {
		return "discount " + getName();
	}
}
