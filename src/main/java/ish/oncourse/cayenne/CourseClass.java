/*
 * Models one run of a course and adds derived values on top of the persistent fields of the
 * generated superclass, exposing them through string keys. The static helpers give the list and
 * search screens a query expression, a choice map, a data type, a renderer and an ordering for
 * each key, so computed columns filter and sort on the stored fields they come from.
 * getValueForKey and setValueForKey send those same keys to the derived getters and setters.
 * Status is held in three flags (cancelled, active, shown online): getStatus reads them and
 * setStatus and the mass-edit actions write them. Sessions, tutor links, discount links and costs
 * are created in the class's own object context, and updateStartEndDates brings the class dates
 * and session count back in line after sessions change. Life-cycle hooks fill defaults on creation
 * and check code, places and dates before save, and rollover copies the class into another with
 * dates shifted and the next free code.
 */
package ish.oncourse.cayenne;

import ish.common.types.ClassCostFlowType;
import ish.common.types.ClassCostRepetitionType;
import ish.common.types.ClassFundingSource;
import ish.common.types.DeliveryMode;
import ish.common.types.EnrolmentStatus;
import ish.common.types.KeyCode;
import ish.common.types.SessionRepetitionType;
import ish.common.types.TypesUtil;
import ish.math.Money;
import ish.oncourse.ContextManager;
import ish.oncourse.PreferenceController;
import ish.oncourse.actions.MassEditAction;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.cayenne.glue._CourseClass;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.view.cell.TableCellRendererIcon;
import ish.payroll.IPayrollCosting;
import ish.payroll.IPayrollGenerating;
import ish.util.AccountUtil;
import ish.util.DateFormatter;
import ish.util.MoneyUtil;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.table.TableCellRenderer;

import org.apache.cayenne.ObjectContext;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.Ordering;
import org.apache.cayenne.query.SortOrder;
import org.apache.cayenne.validation.ValidationResult;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;

/**
 * A class: one run of a course, with its sessions, tutors, enrolments, fee and budget. Its code is unique within its course;
 * the course code and the class code together ("ABC-12") identify it. A class is enabled for enrolment or not, visible online or
 * not, or cancelled.
 */
public class CourseClass extends _CourseClass implements IPayrollGenerating, CalendarEnabled {

	private static final long serialVersionUID = 1L;

	/**
	 * Used only by rollover, to log each copy at debug level.
	 */
	private static final Logger logger = Logger.getLogger(CourseClass.class);

	public static final SessionRepetitionType WEEK_CHOICE = SessionRepetitionType.WEEK_CHOICE;
	public static final SessionRepetitionType MONTH_CHOICE = SessionRepetitionType.MONTH_CHOICE;

	/**
	 * The four status labels serve both as display text and as the values that getStatus returns
	 * and setStatus accepts; getStatus always returns one of them.
	 */
	public static final String STATUS_ENABLED_AND_VISIBLE = "Enabled and visible online";
	public static final String STATUS_ENABLED = "Enabled";
	public static final String STATUS_ENROLMENT_DISABLED = "Enrolment disabled";
	public static final String STATUS_CANCELLED = "Cancelled";

	/**
	 * These keys name computed values, not stored columns; getValueForKey and the static key
	 * helpers recognise them, and other keys fall through to the superclass.
	 */
	public static final String UNIQUE_CODE = "uniqueCode";
	public static final String FULL_CODE = "full_code_prop";
	public static final String STATUS = "status_prop";
	public static final String STATUS_ICON = "status_icon";
	public static final String FEE_WITH_TAX = "fee_with_tax";
	public static final String DISPLAYABLE_START_DATE = "displayable_start_date";
	public static final String DISPLAYABLE_END_DATE = "displayable_end_date";
	public static final String ENROLMENTS_COUNT = "enrolments_count";
	public static final String SUCCESS_AND_QUEUED_ENROLMENTS_COUNT = "successAndQueuedEnrolmentsCount";
	public static final String PLACES_LEFT = "places_left";
	public static final String SESSIONS_COUNT = "sessions_count_prop";
	public static final String TUTOR_NAMES = "tutor_names";
	public static final String TUTOR_NAMES_ABRIDGED = "tutor_names_abridged";
	public static final String STUDENT_NAMES_ABRIDGED = "student_names_abridged";
	/**
	 * A search key: createExpressionForKey turns it into a filter on tutor confirmation and
	 * getDataTypeForKey types it Boolean.
	 */
	public static final String FIND_NOT_CONFIRMED_TUTOR = "find_not_confirmed_tutor";
	public static final String DISCOUNTS = "discounts";
	public static final String OUTCOMES = "outcomes";
	public static final String UNIQUE_SESSION_MODULES = "unique_session_modules";
	public static final String TIMETABLE_SUMMARY = "timetableSummary";
	public static final String CANCELLED_STRING = "class_cancelled_string";
	public static final String ROOM_CAPACITY = "room_capacity";
	public static final String SUMMARY_FEE = "summary_fee";
	public static final String SUMMARY_FEE_DISCOUNTS = "summary_fee_discounts";
	public static final String SUMMARY_TUTOR = "summary_tutor";
	public static final String ENROLMENTS_TO_PROCEED = "enrolments_to_proceed";
	public static final String ENROLMENTS_TO_PROFIT = "enrolments_to_profit";
	public static final String NOMINAL_HOURS = "nominalHoursProp";
	public static final String CLASSROOM_HOURS = "classroomHoursProp";
	public static final String STUDENT_CONTACT_HOURS = "studentContactHoursProp";
	/** Prefix of the budget totals: classBudget_(maximum|budgeted|actual)_(fee_income|other_income|discounts|total_income|sunk_cost|running_cost|total_cost|total_profit). */
	public static final String BUDGET_PREFIX = "classBudget_";

	/**
	 * Maps each status label to itself, so a choice list shows and stores the same text; filled in
	 * the static block below.
	 */
	private static final Map<String, String> STATUSES;

	/**
	 * The icons are loaded once, when the class loads, and shared by every instance through
	 * getStatusIcon.
	 */
	private static final ImageIcon ICON_ENABLED_AND_VISIBLE = ResourcesUtil.imageIcon("/resources/images/class_status/visible.png");
	private static final ImageIcon ICON_ENABLED = ResourcesUtil.imageIcon("/resources/images/class_status/enabled.png");
	private static final ImageIcon ICON_ENROLMENT_DISABLED = ResourcesUtil.imageIcon("/resources/images/class_status/disabled.png");
	private static final ImageIcon ICON_CANCELLED = ResourcesUtil.imageIcon("/resources/images/class_status/cancelled.png");

	/**
	 * The generated keys plus the computed ones, exposed as an unmodifiable set.
	 */
	public static final Set<String> allPropertyKeys;

	static {
		// The LinkedHashSet keeps the generated keys first and the computed ones after them in the
		// order listed, and drops any key already present. FULL_CODE is not in the list, although
		// getValueForKey answers it.
		Set<String> propkeys = new LinkedHashSet<String>(_PropertyKeys);
		propkeys.addAll(Arrays.asList(UNIQUE_CODE, STATUS, STATUS_ICON, FEE_WITH_TAX, DISPLAYABLE_START_DATE, DISPLAYABLE_END_DATE,
				ENROLMENTS_COUNT, SUCCESS_AND_QUEUED_ENROLMENTS_COUNT, PLACES_LEFT, SESSIONS_COUNT, TUTOR_NAMES, TUTOR_NAMES_ABRIDGED,
				STUDENT_NAMES_ABRIDGED, DISCOUNTS, OUTCOMES, TIMETABLE_SUMMARY, NOMINAL_HOURS, CLASSROOM_HOURS, STUDENT_CONTACT_HOURS));
		allPropertyKeys = Collections.unmodifiableSet(propkeys);

		// The LinkedHashMap keeps the choices in the order from enabled-and-visible to cancelled,
		// the same order in which the labels are written above.
		Map<String, String> statuses = new LinkedHashMap<String, String>();
		for (String status : new String[] { STATUS_ENABLED_AND_VISIBLE, STATUS_ENABLED, STATUS_ENROLMENT_DISABLED, STATUS_CANCELLED }) {
			statuses.put(status, status);
		}
		STATUSES = Collections.unmodifiableMap(statuses);
	}

	// expressions

	public static Expression getExpressionForNotCancelledClasses() {
		// Matches each class whose cancelled flag is not TRUE.
		return ExpressionFactory.noMatchExp(IS_CANCELLED_PROPERTY, Boolean.TRUE);
	}

	public static Expression getExpressionForCancelledClasses() {
		return ExpressionFactory.matchExp(IS_CANCELLED_PROPERTY, Boolean.TRUE);
	}

	/**
	 * Classes ending today count as not ended.
	 */
	public static Expression getExpressionForClassesWhichNotEnded() {
		// The bound is midnight today in the JVM default time zone, not the class time zone: at
		// 15:00 on the 5th a class ending at 10:00 on the 5th still passes, while one ending at
		// 23:00 on the 4th does not.
		return ExpressionFactory.greaterOrEqualExp(END_DATE_TIME_PROPERTY, DateUtils.truncate(new Date(), Calendar.DAY_OF_MONTH));
	}

	/**
	 * @return the classes not cancelled that have not ended or have no end date
	 */
	public static Expression getExpressionForClassesWhichNotEndedOrHaveNoEndDate() {
		// The or-expression is built first and the not-cancelled test is joined to its result, so
		// the grouping is (not ended OR no end date) AND not cancelled, and cancelled classes are
		// dropped from both branches.
		return getExpressionForClassesWhichNotEnded().orExp(ExpressionFactory.matchExp(END_DATE_TIME_PROPERTY, null))
				.andExp(getExpressionForNotCancelledClasses());
	}

	/**
	 * @return the self paced classes that are neither cancelled nor disabled
	 */
	public static Expression getExpressionForActiveDistanceLearningClasses() {
		// The noMatchExp on the active flag drops only classes explicitly disabled for enrolment;
		// together with the other two terms, all three conditions must hold.
		return ExpressionFactory.matchExp(IS_DISTANT_LEARNING_COURSE_PROPERTY, Boolean.TRUE).andExp(getExpressionForNotCancelledClasses())
				.andExp(ExpressionFactory.noMatchExp(IS_ACTIVE_PROPERTY, Boolean.FALSE));
	}

	/**
	 * Expressions for the search keys: the status, a tutor not yet confirmed, and the full code ("course code-class code").
	 */
	public static Expression createExpressionForKey(String key, Object condition, Object value) {
		if (STATUS.equals(key)) {
			return getExpressionForStatus((String) value);
		} else if (FIND_NOT_CONFIRMED_TUTOR.equals(key)) {
			// The path runs through the tutor roles, so a class matches when one of its roles has
			// no confirmation date. Only a value of Boolean.FALSE inverts the test; TRUE, null or
			// any other value keeps it.
			Expression notConfirmed = ExpressionFactory.matchExp("tutorRoles.confirmedOn", null);
			return Boolean.FALSE.equals(value) ? notConfirmed.notExp() : notConfirmed;
		} else if (FULL_CODE.equals(key)) {
			// The full code is split at its last dash: "ABC-12" matches course code "ABC"
			// case-insensitively and class codes starting "12", and "AB-C-3" splits into "AB-C"
			// and "3". Text without a dash matches course codes starting with it, and a null value
			// becomes the pattern "%".
			String text = value == null ? "" : value.toString();
			int dash = text.lastIndexOf('-');
			if (dash < 0) {
				return ExpressionFactory.likeIgnoreCaseExp("course.code", text + "%");
			}
			return ExpressionFactory.likeIgnoreCaseExp("course.code", text.substring(0, dash)).andExp(
					ExpressionFactory.likeIgnoreCaseExp(CODE_PROPERTY, text.substring(dash + 1) + "%"));
		}
		// Any other key gets the generic expression built for this entity class.
		return PersistentObject.createExpressionForKey(key, condition, value, CourseClass.class);
	}

	/**
	 * "active" means not disabled for enrolment and not cancelled. The last branch handles
	 * "Enabled" but also any unknown label or null, giving active classes not shown online. As in
	 * getStatus, cancelled takes precedence over the other flags.
	 */
	private static Expression getExpressionForStatus(String status) {
		Expression active = ExpressionFactory.noMatchExp(IS_ACTIVE_PROPERTY, Boolean.FALSE).andExp(getExpressionForNotCancelledClasses());
		if (STATUS_CANCELLED.equals(status)) {
			return getExpressionForCancelledClasses();
		} else if (STATUS_ENROLMENT_DISABLED.equals(status)) {
			return ExpressionFactory.matchExp(IS_ACTIVE_PROPERTY, Boolean.FALSE).andExp(getExpressionForNotCancelledClasses());
		} else if (STATUS_ENABLED_AND_VISIBLE.equals(status)) {
			return active.andExp(ExpressionFactory.matchExp(IS_SHOWN_ON_WEB_PROPERTY, Boolean.TRUE));
		}
		return active.andExp(ExpressionFactory.noMatchExp(IS_SHOWN_ON_WEB_PROPERTY, Boolean.TRUE));
	}

	/**
	 * Only the status, delivery mode and funding source have fixed choices; null means the key has
	 * none here.
	 */
	public static Map<String, ?> getChoicesForKey(String key) {
		if (STATUS.equals(key)) {
			return STATUSES;
		} else if (DELIVERY_MODE_PROPERTY.equals(key)) {
			return TypesUtil.getValuesAsMap(DeliveryMode.class);
		} else if (FUNDING_SOURCE_PROPERTY.equals(key)) {
			return TypesUtil.getValuesAsMap(ClassFundingSource.class);
		}
		return null;
	}

	public static Class<?> getDataTypeForKey(String key) {
		// Every key starting with the budget prefix is typed Money, matching what getBudgetFigure
		// returns through getValueForKey.
		if (FEE_WITH_TAX.equals(key) || (key != null && key.startsWith(BUDGET_PREFIX))) {
			return Money.class;
		} else if (STATUS_ICON.equals(key)) {
			return ImageIcon.class;
		} else if (ENROLMENTS_COUNT.equals(key) || SUCCESS_AND_QUEUED_ENROLMENTS_COUNT.equals(key) || PLACES_LEFT.equals(key)
				|| SESSIONS_COUNT.equals(key)) {
			return Integer.class;
		} else if (NOMINAL_HOURS.equals(key) || CLASSROOM_HOURS.equals(key) || STUDENT_CONTACT_HOURS.equals(key)) {
			return BigDecimal.class;
		} else if (FIND_NOT_CONFIRMED_TUTOR.equals(key)) {
			return Boolean.class;
		} else if (UNIQUE_CODE.equals(key) || FULL_CODE.equals(key) || STATUS.equals(key) || DISPLAYABLE_START_DATE.equals(key)
				|| DISPLAYABLE_END_DATE.equals(key) || TUTOR_NAMES.equals(key) || TUTOR_NAMES_ABRIDGED.equals(key)
				|| STUDENT_NAMES_ABRIDGED.equals(key)) {
			return String.class;
		}
		// Stored properties get the type the superclass gives them.
		return _CourseClass.getDataTypeForKey(key);
	}

	public static TableCellRenderer getDefaultRendererForKey(String key) {
		// Only the status icon column needs a renderer of its own; null leaves the choice to the
		// caller.
		if (STATUS_ICON.equals(key)) {
			return new TableCellRendererIcon();
		}
		return null;
	}

	/**
	 * The computed columns sort by the stored values they come from.
	 */
	public static List<Ordering> getOrderingsForKey(String key, Boolean ascending) {
		// Codes sort case-insensitively, and dates and fee by value. Class codes sort as text, so
		// "10" comes before "2".
		SortOrder order = ascending ? SortOrder.ASCENDING : SortOrder.DESCENDING;
		SortOrder textOrder = ascending ? SortOrder.ASCENDING_INSENSITIVE : SortOrder.DESCENDING_INSENSITIVE;
		if (UNIQUE_CODE.equals(key)) {
			// The unique code sorts by course code first and class code second, so classes of the
			// same course stay together.
			return Arrays.asList(new Ordering("course.code", textOrder), new Ordering(CODE_PROPERTY, textOrder));
		} else if (FEE_WITH_TAX.equals(key)) {
			// Sorting by the fee without tax gives the same order as the fee with tax only when
			// the classes share a tax rate and adjustment.
			return Collections.singletonList(new Ordering(FEE_EX_GST_PROPERTY, order));
		} else if (DISPLAYABLE_START_DATE.equals(key)) {
			return Collections.singletonList(new Ordering(START_DATE_TIME_PROPERTY, order));
		} else if (DISPLAYABLE_END_DATE.equals(key)) {
			return Collections.singletonList(new Ordering(END_DATE_TIME_PROPERTY, order));
		}
		return null;
	}

	/**
	 * @return the cog actions that set the status of the classes; each works in a new context and commits
	 */
	public static List<MassEditAction<CourseClass>> getMassEditActions(final List<CourseClass> classes) {
		// One action is built for each status except cancelled, which setStatus ignores.
		List<MassEditAction<CourseClass>> result = new ArrayList<MassEditAction<CourseClass>>();
		for (final String status : new String[] { STATUS_ENABLED_AND_VISIBLE, STATUS_ENABLED, STATUS_ENROLMENT_DISABLED }) {
			// For three classes the text reads "Set 3 classes to 'Enabled'"; for one, "Set 1 class
			// to 'Enabled'". The same text heads the confirmation question.
			final String text = "Set " + classes.size() + " class" + (classes.size() == 1 ? "" : "es") + " to '" + status + "'";
			result.add(new MassEditAction<CourseClass>(text, KeyCode.CLASS) {

				private static final long serialVersionUID = 1L;

				@Override
				public boolean confirmationDialog() {
					// The dialog has no parent window, and the edit goes ahead only when the user
					// presses OK.
					return JOptionPane.showConfirmDialog(null, text + "? Cancelled classes, and classes with enrolments for '"
							+ STATUS_ENROLMENT_DISABLED + "', are left as they are.", "Change classes", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;
				}

				@Override
				public boolean performMassEdit() {
					// A new dedicated context keeps the edits apart from the context the classes
					// came from until the commit; localObject fetches each class into it by object
					// id.
					ObjectContext context = ContextManager.getNewDedicatedContext();
					for (CourseClass courseClass : classes) {
						CourseClass local = (CourseClass) context.localObject(courseClass.getObjectId(), null);
						// Cancelled classes are skipped, and so is disabling a class that still
						// has valid enrolments; all changes go out in one commit and the action
						// reports true.
						if (!Boolean.TRUE.equals(local.getIsCancelled())
								&& !(STATUS_ENROLMENT_DISABLED.equals(status) && local.getValidEnrolmentCount() > 0)) {
							local.setStatus(status);
						}
					}
					context.commitChanges();
					return true;
				}
			});
		}
		return result;
	}

	// codes, status, fee

	/**
	 * @return the course code and the class code, e.g. "ABC-12"
	 */
	public String getUniqueCode() {
		// A missing course or code leaves its part empty, giving "-12" or "ABC-".
		return (getCourse() == null ? "" : getCourse().getCode()) + "-" + (getCode() == null ? "" : getCode());
	}

	public String getStatus() {
		// The checks run in order of precedence: a class that is cancelled and also disabled reads
		// "Cancelled", and visibility only matters for an active class.
		if (Boolean.TRUE.equals(getIsCancelled())) {
			return STATUS_CANCELLED;
		} else if (Boolean.FALSE.equals(getIsActive())) {
			return STATUS_ENROLMENT_DISABLED;
		}
		return Boolean.TRUE.equals(getIsShownOnWeb()) ? STATUS_ENABLED_AND_VISIBLE : STATUS_ENABLED;
	}

	/**
	 * Sets the flags of the status. A class is cancelled only through its cancellation.
	 */
	public void setStatus(String status) {
		// Null and "Cancelled" leave the flags unchanged, so this path never cancels or uncancels.
		// Any other text, including an unknown label, sets active unless it is "Enrolment
		// disabled", and shown online only for "Enabled and visible online".
		if (status == null || STATUS_CANCELLED.equals(status)) {
			return;
		}
		setIsActive(!STATUS_ENROLMENT_DISABLED.equals(status));
		setIsShownOnWeb(STATUS_ENABLED_AND_VISIBLE.equals(status));
	}

	public ImageIcon getStatusIcon() {
		// The icon follows getStatus, so the same precedence applies.
		String status = getStatus();
		if (STATUS_CANCELLED.equals(status)) {
			return ICON_CANCELLED;
		} else if (STATUS_ENROLMENT_DISABLED.equals(status)) {
			return ICON_ENROLMENT_DISABLED;
		}
		return STATUS_ENABLED_AND_VISIBLE.equals(status) ? ICON_ENABLED_AND_VISIBLE : ICON_ENABLED;
	}

	/**
	 * Private bookings (made for one customer in quick enrol) are neither enrolled online nor shown online.
	 */
	public void setIsPrivateBooking(boolean isPrivateBooking) {
		// Passing false changes nothing; only true forces the flags.
		if (isPrivateBooking) {
			setIsShownOnWeb(Boolean.FALSE);
			setIsActive(Boolean.TRUE);
		}
	}

	/**
	 * Returns the same tax as getTax.
	 */
	public Tax getTax_2() {
		return getTax();
	}

	private BigDecimal getTaxRate() {
		// A class without a tax counts as untaxed, so its fee with tax equals its fee plus any
		// adjustment.
		return getTax() == null ? BigDecimal.ZERO : getTax().getRateOrZero();
	}

	/**
	 * @return the fee with its tax: the fee excluding tax plus the tax on it plus the tax adjustment
	 */
	public Money getFeeIncGst() {
		// Example: fee 100.00 at rate 0.10 with adjustment 0.00 gives 110.00; an adjustment of
		// -0.01 gives 109.99. A null fee counts as zero, leaving only the adjustment.
		Money fee = getFeeExGst() == null ? Money.ZERO : getFeeExGst();
		Money result = fee.add(fee.multiply(getTaxRate()));
		return getTaxAdjustment() == null ? result : result.add(getTaxAdjustment());
	}

	/**
	 * Sets the fee from an amount with tax; the tax adjustment keeps it exact.
	 */
	public void setFeeIncGst(Money feeIncTax) {
		Money fee = feeIncTax == null ? Money.ZERO : feeIncTax;
		// The divisor is one plus the rate, so 110.00 at 10% gives a fee of 100.00. The rate comes
		// from the current tax, so the tax must be set before this call; changing the tax
		// afterwards changes what getFeeIncGst returns.
		Money feeExTax = fee.divide(BigDecimal.ONE.add(getTaxRate()));
		setFeeExGst(feeExTax);
		setTaxAdjustment(MoneyUtil.calculateTaxAdjustment(fee, feeExTax, getTaxRate()));
	}

	// enrolments and places

	/**
	 * @return the number of enrolments that are new, queued, in transaction or successful
	 */
	public int getValidEnrolmentCount() {
		// Walks every enrolment on each call; the places left, the mass-edit check and the fee
		// summary all rely on this count.
		int result = 0;
		for (Enrolment enrolment : getEnrolments()) {
			if (EnrolmentStatus.STATUSES_LEGIT.contains(enrolment.getStatus())) {
				result++;
			}
		}
		return result;
	}

	/**
	 * Narrower than the valid count: only successful and queued enrolments. It feeds the matching
	 * count key and the student contact hours.
	 */
	public List<Enrolment> getSuccessAndQueuedEnrolments() {
		List<Enrolment> result = new ArrayList<Enrolment>();
		for (Enrolment enrolment : getEnrolments()) {
			if (EnrolmentStatus.SUCCESS.equals(enrolment.getStatus()) || EnrolmentStatus.QUEUED.equals(enrolment.getStatus())) {
				result.add(enrolment);
			}
		}
		return result;
	}

	/**
	 * @return the maximum places less the valid enrolments; negative when overbooked
	 */
	public int getPlacesLeft() {
		// Null maximum places count as zero, so a class with no maximum and 3 valid enrolments
		// reports -3.
		return (getMaximumPlaces() == null ? 0 : getMaximumPlaces()) - getValidEnrolmentCount();
	}

	/**
	 * @return the outcomes of all the enrolments
	 */
	public List<Outcome> getOutcomes() {
		// Outcomes are added in enrolment order, without removing duplicates.
		List<Outcome> result = new ArrayList<Outcome>();
		for (Enrolment enrolment : getEnrolments()) {
			result.addAll(enrolment.getOutcomes());
		}
		return result;
	}

	// tutors

	public List<Tutor> getTutors() {
		List<Tutor> result = new ArrayList<Tutor>();
		// A tutor holding two roles appears once, at the position of its first role; roles with no
		// tutor are skipped.
		for (CourseClassTutor role : getTutorRoles()) {
			if (role.getTutor() != null && !result.contains(role.getTutor())) {
				result.add(role.getTutor());
			}
		}
		return result;
	}

	public String getTutorNames() {
		List<String> names = new ArrayList<String>();
		for (Tutor tutor : getTutors()) {
			names.add(tutor.getContact().getName(true));
		}
		// The names are joined with ", "; with no tutors the result is empty.
		return StringUtils.join(names, ", ");
	}

	/**
	 * @return the first tutor's name and how many more there are, e.g. "Jo Brown and 2 more"
	 */
	public String getTutorNamesAbridged() {
		List<Tutor> tutors = getTutors();
		if (tutors.isEmpty()) {
			return "";
		}
		String first = tutors.get(0).getContact().getName(true);
		// Three tutors give "first and 2 more"; a single tutor gives just the name.
		return tutors.size() == 1 ? first : first + " and " + (tutors.size() - 1) + " more";
	}

	/**
	 * @return the first validly enrolled student's name and how many more there are, e.g. "Jo Brown and 2 more"
	 */
	public String getStudentNamesAbridged() {
		List<Student> students = new ArrayList<Student>();
		for (Enrolment enrolment : getEnrolments()) {
			// Each student is counted once even with several valid enrolments, and enrolments
			// without a student are skipped.
			if (EnrolmentStatus.STATUSES_LEGIT.contains(enrolment.getStatus()) && enrolment.getStudent() != null
					&& !students.contains(enrolment.getStudent())) {
				students.add(enrolment.getStudent());
			}
		}
		if (students.isEmpty()) {
			return "";
		}
		String first = students.get(0).getContact().getName(true);
		return students.size() == 1 ? first : first + " and " + (students.size() - 1) + " more";
	}

	// discounts

	public List<Discount> getDiscounts() {
		List<Discount> result = new ArrayList<Discount>();
		// Links without a discount are skipped.
		for (DiscountCourseClass dcc : getDiscountCourseClasses()) {
			if (dcc.getDiscount() != null) {
				result.add(dcc.getDiscount());
			}
		}
		return result;
	}

	public void addToDiscounts(Discount discount) {
		// The check keeps one link per discount. The link is made in this class's context, so the
		// discount passed in should belong to that context, as rollover makes sure by using
		// localObject.
		if (!getDiscounts().contains(discount)) {
			DiscountCourseClass dcc = getObjectContext().newObject(DiscountCourseClass.class);
			dcc.setDiscount(discount);
			dcc.setCourseClass(this);
		}
	}

	/**
	 * Unlinks the discount, with the budget items that predicted it.
	 */
	public void removeFromDiscounts(Discount discount) {
		// The loop walks a copy because removing each link changes the relationship list it comes
		// from. A link's budget item is removed from the costs and deleted before the link itself.
		for (DiscountCourseClass dcc : new ArrayList<DiscountCourseClass>(getDiscountCourseClasses())) {
			if (discount.equals(dcc.getDiscount())) {
				if (dcc.getClassCost() != null) {
					removeFromCosts(dcc.getClassCost());
					getObjectContext().deleteObjects(dcc.getClassCost());
				}
				removeFromDiscountCourseClasses(dcc);
				getObjectContext().deleteObjects(dcc);
			}
		}
	}

	// sessions, timetable, modules

	public boolean hasSessions() {
		return !getSessions().isEmpty();
	}

	/**
	 * @return the sessions in order of start
	 */
	private List<Session> getSortedSessions() {
		// Sorting a copy leaves the relationship list in its own order; orderList sorts the list
		// in place.
		List<Session> result = new ArrayList<Session>(getSessions());
		Ordering.orderList(result, Collections.singletonList(new Ordering(Session.START_DATETIME_PROPERTY, SortOrder.ASCENDING)));
		return result;
	}

	/**
	 * Sets the start and end of the class to those of its first and last sessions, and the number of sessions. A class without
	 * sessions keeps its dates.
	 */
	public void updateStartEndDates() {
		Date start = null;
		Date end = null;
		for (Session session : getSessions()) {
			// Sessions without a start or end are ignored. If the class has sessions but none are
			// dated, the class dates become null, and the count still includes the undated
			// sessions.
			if (session.getStartDatetime() != null && (start == null || session.getStartDatetime().before(start))) {
				start = session.getStartDatetime();
			}
			if (session.getEndDatetime() != null && (end == null || session.getEndDatetime().after(end))) {
				end = session.getEndDatetime();
			}
		}
		if (hasSessions()) {
			setStartDateTime(start);
			setEndDateTime(end);
			setSessionsCount(getSessions().size());
		}
	}

	/**
	 * @return the length of the sessions (ms) when they all last the same, otherwise null
	 */
	public Long getDurationForAllSessions() {
		// Example: three sessions of two hours give 7,200,000; if one lasts 90 minutes, or has no
		// duration, the result is null. A class without sessions also gives null.
		Long result = null;
		for (Session session : getSessions()) {
			Long duration = session.getDuration();
			if (duration == null || (result != null && !result.equals(duration))) {
				return null;
			}
			result = duration;
		}
		return result;
	}

	/**
	 * @return the payable minutes of the sessions when they are all the same, otherwise null
	 */
	public Integer getPayableTimeForAllSessions() {
		// Follows the same rule as the duration: any differing or missing payable time gives null.
		Integer result = null;
		for (Session session : getSessions()) {
			Integer minutes = session.getPayableDurationInMinutes();
			if (minutes == null || (result != null && !result.equals(minutes))) {
				return null;
			}
			result = minutes;
		}
		return result;
	}

	/**
	 * @return true when the sessions are in more than one room
	 */
	public boolean isInMultipleRooms() {
		// Sessions without a room are passed over: rooms A, none, A give false; A, none, B give
		// true.
		Room room = null;
		for (Session session : getSessions()) {
			if (room != null && session.getRoom() != null && !room.equals(session.getRoom())) {
				return true;
			}
			room = session.getRoom() != null ? session.getRoom() : room;
		}
		return false;
	}

	/**
	 * Creates a session of this class a week after its last session (or tomorrow at 9am for the first), as long as its sessions
	 * last, in the room of the class, taught by the tutors of the class.
	 */
	public Session newSessionForClass() {
		// The start is chosen in order: a week after the latest session start, then the class
		// start when no session is dated, then 9:00 tomorrow in the JVM default time zone.
		List<Session> sessions = getSortedSessions();
		Date start;
		if (!sessions.isEmpty() && sessions.get(sessions.size() - 1).getStartDatetime() != null) {
			start = DateUtils.addWeeks(sessions.get(sessions.size() - 1).getStartDatetime(), 1);
		} else if (getStartDateTime() != null) {
			start = getStartDateTime();
		} else {
			start = DateUtils.addHours(DateUtils.truncate(DateUtils.addDays(new Date(), 1), Calendar.DAY_OF_MONTH), 9);
		}
		// Without one shared session length, the class minutes per session are used (90 minutes
		// gives 5,400,000 ms), and after that the session default.
		Long duration = getDurationForAllSessions();
		if (duration == null) {
			duration = getMinutesPerSession() != null ? getMinutesPerSession() * 60000L : Session.DEFAULT_DURATION;
		}
		Session session = getObjectContext().newObject(Session.class);
		session.setCourseClass(this);
		session.setRoom(getRoom());
		session.setStartDatetime(start);
		session.setEndDatetime(new Date(start.getTime() + duration));
		// Every tutor role of the class is added to the new session. Updating the dates last lets
		// the class dates take in the new session.
		for (CourseClassTutor role : getTutorRoles()) {
			session.addToTutorRoles(role);
		}
		updateStartEndDates();
		return session;
	}

	/**
	 * Creates a run of sessions: the first at the start, each next one the interval of the repetition later (in the time zone of
	 * the class), a session landing on a weekend moved on by another interval when weekends are skipped. Each session lasts the
	 * duration (ms), pays the payable minutes, is in the room and is taught in the tutor roles given.
	 * 
	 * @param replaceExisting whether the sessions the class has are deleted first
	 */
	public void createSessions(Date start, long duration, int payableMinutes, Integer interval, SessionRepetitionType repeatType,
			Integer count, Room room, List<CourseClassTutor> tutorRoles, boolean skipWeekends, boolean replaceExisting) {
		// Nothing happens for a null start or a count below one; existing sessions are then kept
		// even when replacement was asked for.
		if (start == null || count == null || count < 1) {
			return;
		}
		if (replaceExisting) {
			for (Session session : getSessions()) {
				// Deletion marks the sessions in this class's context; they go from the database
				// on commit.
				getObjectContext().deleteObjects(session);
			}
		}
		// Stepping a Calendar in the class time zone keeps the local clock time when days, weeks
		// or months are added across a daylight-saving change; hour steps add elapsed hours.
		Calendar calendar = Calendar.getInstance(getTimeZone());
		calendar.setTime(start);
		// A null or non-positive interval becomes one.
		int step = interval == null || interval < 1 ? 1 : interval;
		// a step of whole weeks keeps the weekday, so a session landing on a weekend stays there
		boolean canLeaveWeekend = SessionRepetitionType.HOUR_CHOICE.equals(repeatType) ? step % (7 * 24) != 0
				: SessionRepetitionType.DAY_CHOICE.equals(repeatType) ? step % 7 != 0
				: SessionRepetitionType.MONTH_CHOICE.equals(repeatType) || SessionRepetitionType.YEAR_CHOICE.equals(repeatType);
		// The first session always falls on the start itself and is never moved off a weekend.
		// Whole-week steps (hours in multiples of 168, days in multiples of 7, or weeks) never
		// leave a weekend, so the skip loop is switched off for them.
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				// With weekends skipped, a landing on Saturday or Sunday steps again: every 2 days
				// from Friday lands on Sunday and then moves on to Tuesday. A null or unlisted
				// repetition type steps by weeks.
				do {
					if (SessionRepetitionType.HOUR_CHOICE.equals(repeatType)) {
						calendar.add(Calendar.HOUR, step);
					} else if (SessionRepetitionType.DAY_CHOICE.equals(repeatType)) {
						calendar.add(Calendar.DATE, step);
					} else if (SessionRepetitionType.MONTH_CHOICE.equals(repeatType)) {
						calendar.add(Calendar.MONTH, step);
					} else if (SessionRepetitionType.YEAR_CHOICE.equals(repeatType)) {
						calendar.add(Calendar.YEAR, step);
					} else {
						calendar.add(Calendar.WEEK_OF_YEAR, step);
					}
				} while (skipWeekends && canLeaveWeekend && (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY));
			}
			Session session = getObjectContext().newObject(Session.class);
			session.setCourseClass(this);
			// The room is brought into this class's context before it is linked; a null room
			// leaves the session without one.
			session.setRoom(room == null ? null : (Room) getObjectContext().localObject(room.getObjectId(), null));
			session.setStartDatetime(calendar.getTime());
			// The end is the start plus the duration in milliseconds, so it follows elapsed time
			// rather than the local clock.
			session.setEndDatetime(new Date(calendar.getTimeInMillis() + duration));
			session.setPayableDurationInMinutes(payableMinutes);
			if (tutorRoles != null) {
				for (CourseClassTutor role : tutorRoles) {
					session.addToTutorRoles(role);
				}
			}
		}
		updateStartEndDates();
	}

	/**
	 * @return the sessions in hours
	 */
	public BigDecimal getClassroomHours() {
		BigDecimal minutes = BigDecimal.ZERO;
		for (Session session : getSessions()) {
			Integer duration = session.getDurationInMinutes();
			if (duration != null) {
				minutes = minutes.add(BigDecimal.valueOf(duration));
			}
		}
		// Minutes are summed and divided to two places, rounding half up: 100 minutes give 1.67
		// hours. Sessions without a duration add nothing.
		return minutes.divide(BigDecimal.valueOf(60), 2, RoundingMode.HALF_UP);
	}

	/**
	 * @return the nominal hours of the modules of the course
	 */
	public BigDecimal getNominalHours() {
		// Modules without nominal hours add nothing, and a class without a course gives zero.
		BigDecimal result = BigDecimal.ZERO;
		if (getCourse() != null) {
			for (Module module : getCourse().getModules()) {
				if (module.getNominalHours() != null) {
					result = result.add(module.getNominalHours());
				}
			}
		}
		return result;
	}

	/**
	 * @return a line about the timetable, e.g. "10 sessions, 5 Mar 2012 to 7 May 2012"
	 */
	public String timetableSummary() {
		// Self-paced classes ignore their sessions. For the others, the dates shown are the class
		// start and end, formatted in the class time zone.
		if (Boolean.TRUE.equals(getIsDistantLearningCourse())) {
			return "Self paced";
		}
		int count = getSessions().size();
		if (count == 0) {
			return "No sessions";
		}
		return count + (count == 1 ? " session, " : " sessions, ") + DateFormatter.formatDate(getStartDateTime(), getTimeZone()) + " to "
				+ DateFormatter.formatDate(getEndDateTime(), getTimeZone());
	}

	public String getDisplayableStartDate() {
		return getDisplayableDate(getStartDateTime());
	}

	public String getDisplayableEndDate() {
		return getDisplayableDate(getEndDateTime());
	}

	private String getDisplayableDate(Date date) {
		// Self-paced classes show "Self paced" for both dates, and a missing date reads "Not set".
		if (Boolean.TRUE.equals(getIsDistantLearningCourse())) {
			return "Self paced";
		}
		return date == null ? "Not set" : DateFormatter.formatDate(date, getTimeZone());
	}

	/**
	 * @return the time zone of the site of the class room; the default one for virtual sites or without a room
	 */
	@Override
	public TimeZone getTimeZone() {
		// All four conditions must hold: a room, a site, a site not marked virtual, and a time
		// zone id. An id Java does not recognise yields GMT from TimeZone.getTimeZone.
		if (getRoom() != null && getRoom().getSite() != null && !Boolean.TRUE.equals(getRoom().getSite().getIsVirtual())
				&& getRoom().getSite().getLocalTimezone() != null) {
			return TimeZone.getTimeZone(getRoom().getSite().getLocalTimezone());
		}
		return TimeZone.getDefault();
	}

	public boolean hasModules() {
		// Looks at the course modules, not at the session training plans.
		return getCourse() != null && !getCourse().getModules().isEmpty();
	}

	/**
	 * @return the modules of all the sessions
	 */
	public List<SessionModule> getSessionModules() {
		List<SessionModule> result = new ArrayList<SessionModule>();
		for (Session session : getSessions()) {
			result.addAll(session.getSessionModules());
		}
		return result;
	}

	/**
	 * @return one session module for each module of the training plan
	 */
	public List<SessionModule> getUniqueSessionModules() {
		// The first session module found for each module is kept, in session order; modules are
		// compared by equals.
		List<SessionModule> result = new ArrayList<SessionModule>();
		List<Module> modules = new ArrayList<Module>();
		for (SessionModule sessionModule : getSessionModules()) {
			if (!modules.contains(sessionModule.getModule())) {
				modules.add(sessionModule.getModule());
				result.add(sessionModule);
			}
		}
		return result;
	}

	/**
	 * Adds the module to the training plan of every session that does not have it.
	 */
	public void addModuleToAllSessions(Module module) {
		for (Session session : getSessions()) {
			// Sessions that already have the module are skipped, so calling this twice adds
			// nothing new. The module is brought into this class's context before it is linked.
			if (!session.hasModule(module)) {
				SessionModule sessionModule = getObjectContext().newObject(SessionModule.class);
				sessionModule.setSession(session);
				sessionModule.setModule((Module) getObjectContext().localObject(module.getObjectId(), null));
			}
		}
	}

	// budget

	public List<ClassCost> getCostsOfType(ClassCostFlowType type) {
		List<ClassCost> result = new ArrayList<ClassCost>();
		for (ClassCost cost : getCosts()) {
			// The type is compared by calling its own equals, so it must not be null.
			if (type.equals(cost.getFlowType())) {
				result.add(cost);
			}
		}
		return result;
	}

	/**
	 * @return the wages of the class to pay up to the date: none when the class starts on or after it; sunk wages of a
	 *         cancelled class are left out
	 */
	@Override
	public List<IPayrollCosting> payslipCostings(Date until) {
		List<IPayrollCosting> result = new ArrayList<IPayrollCosting>();
		if (getStartDateTime() == null || !getStartDateTime().before(until)) {
			return result;
		}
		for (ClassCost cost : getCostsOfType(ClassCostFlowType.WAGES)) {
			// Only wage costs tied to a contact are paid. A sunk wage is dropped only when the
			// class is cancelled: for a cancelled class a sunk tutor fee is left out while a
			// running wage stays in.
			if (cost.getContact() != null && !(Boolean.TRUE.equals(cost.getIsSunk()) && Boolean.TRUE.equals(getIsCancelled()))) {
				result.add(cost);
			}
		}
		return result;
	}

	private static boolean isFeeIncome(ClassCost cost) {
		// Fee income is income charged per enrolment and invoiced to the student; every other
		// income line counts as other income.
		return ClassCostFlowType.INCOME.equals(cost.getFlowType()) && ClassCostRepetitionType.PER_ENROLMENT.equals(cost.getRepetitionType())
				&& Boolean.TRUE.equals(cost.getInvoiceToStudent());
	}

	/**
	 * Returns a budget figure for a column (maximum, budgeted or actual) and an item (fee_income, other_income, discounts,
	 * total_income, sunk_cost, running_cost, total_cost, total_profit).
	 */
	public Money getBudgetFigure(String column, String item) {
		Money feeIncome = Money.ZERO, otherIncome = Money.ZERO, discounts = Money.ZERO, sunk = Money.ZERO, running = Money.ZERO;
		for (ClassCost cost : getCosts()) {
			// "maximum" and "actual" pick those amounts, and any other column, "budgeted" among
			// them, picks the budgeted amount.
			Money amount = "maximum".equals(column) ? cost.getMaximumAmount() : "actual".equals(column) ? cost.getActualAmount() : cost
					.getBudgetedAmount();
			if (ClassCostFlowType.DISCOUNT.equals(cost.getFlowType())) {
				discounts = discounts.add(amount);
			} else if (ClassCostFlowType.INCOME.equals(cost.getFlowType())) {
				if (isFeeIncome(cost)) {
					feeIncome = feeIncome.add(amount);
				} else {
					otherIncome = otherIncome.add(amount);
				}
			} else if (Boolean.TRUE.equals(cost.getIsSunk())) {
				sunk = sunk.add(amount);
			} else {
				running = running.add(amount);
			}
		}
		// Example: fee income 1000, other income 200, discounts 100, sunk 300 and running 500 give
		// total income 1100, total cost 800 and profit 300.
		Money income = feeIncome.add(otherIncome).subtract(discounts);
		if ("fee_income".equals(item)) {
			return feeIncome;
		} else if ("other_income".equals(item)) {
			return otherIncome;
		} else if ("discounts".equals(item)) {
			return discounts;
		} else if ("total_income".equals(item)) {
			return income;
		} else if ("sunk_cost".equals(item)) {
			return sunk;
		} else if ("running_cost".equals(item)) {
			return running;
		} else if ("total_cost".equals(item)) {
			return sunk.add(running);
		} else if ("total_profit".equals(item)) {
			return income.subtract(sunk).subtract(running);
		}
		// An unknown item throws, so a misspelt budget key fails loudly instead of showing zero.
		throw new IllegalArgumentException("no budget item " + item);
	}

	/**
	 * @return the fewest enrolments for which the income covers the running costs (or all costs), or -1 when the maximum places
	 *         do not
	 */
	public int getEnrolmentsToBreakEven(boolean includeSunkCosts) {
		// Each place count from zero up to the maximum is tried by rebuilding the balance from
		// every cost at that count. The first count with a balance of zero or more is returned;
		// zero places is returned when nothing is owed at zero enrolments. Running costs are
		// always subtracted, and sunk ones only when asked for.
		int maximum = getMaximumPlaces() == null ? 0 : getMaximumPlaces();
		for (int places = 0; places <= maximum; places++) {
			Money balance = Money.ZERO;
			for (ClassCost cost : getCosts()) {
				Money amount = cost.getAmountForPlaces(places);
				if (ClassCostFlowType.INCOME.equals(cost.getFlowType())) {
					balance = balance.add(amount);
				} else if (ClassCostFlowType.DISCOUNT.equals(cost.getFlowType())) {
					balance = balance.subtract(amount);
				} else if (includeSunkCosts || !Boolean.TRUE.equals(cost.getIsSunk())) {
					balance = balance.subtract(amount);
				}
			}
			if (!balance.isLessThan(Money.ZERO)) {
				return places;
			}
		}
		return -1;
	}

	private static String enrolmentsText(int enrolments, String purpose) {
		// A result of -1 becomes a sentence; otherwise 1 gives "1 enrolment to proceed" and 4
		// gives "4 enrolments to profit".
		if (enrolments < 0) {
			return "The maximum places do not reach the enrolments to " + purpose;
		}
		return enrolments + " enrolment" + (enrolments == 1 ? "" : "s") + " to " + purpose;
	}

	// key value coding

	@Override
	public Object getValueForKey(String key) {
		// A null key returns null before any comparison. The full code and the unique code give
		// the same text.
		if (key == null) {
			return null;
		} else if (UNIQUE_CODE.equals(key) || FULL_CODE.equals(key)) {
			return getUniqueCode();
		} else if (STATUS.equals(key)) {
			return getStatus();
		} else if (STATUS_ICON.equals(key)) {
			return getStatusIcon();
		} else if (FEE_WITH_TAX.equals(key)) {
			return getFeeIncGst();
		} else if (DISPLAYABLE_START_DATE.equals(key)) {
			return getDisplayableStartDate();
		} else if (DISPLAYABLE_END_DATE.equals(key)) {
			return getDisplayableEndDate();
		} else if (ENROLMENTS_COUNT.equals(key)) {
			return getValidEnrolmentCount();
		} else if (SUCCESS_AND_QUEUED_ENROLMENTS_COUNT.equals(key)) {
			return getSuccessAndQueuedEnrolments().size();
		} else if (PLACES_LEFT.equals(key)) {
			return getPlacesLeft();
		} else if (SESSIONS_COUNT.equals(key)) {
			return getSessions().size();
		} else if (TUTOR_NAMES.equals(key)) {
			return getTutorNames();
		} else if (TUTOR_NAMES_ABRIDGED.equals(key)) {
			return getTutorNamesAbridged();
		} else if (STUDENT_NAMES_ABRIDGED.equals(key)) {
			return getStudentNamesAbridged();
		} else if (DISCOUNTS.equals(key)) {
			return getDiscounts();
		} else if (OUTCOMES.equals(key)) {
			return getOutcomes();
		} else if (UNIQUE_SESSION_MODULES.equals(key)) {
			return getUniqueSessionModules();
		} else if (TIMETABLE_SUMMARY.equals(key)) {
			return timetableSummary();
		} else if (CANCELLED_STRING.equals(key)) {
			// A class that is not cancelled gives an empty string, so this key can be printed
			// without a check.
			return Boolean.TRUE.equals(getIsCancelled()) ? "This class is cancelled." : "";
		} else if (ROOM_CAPACITY.equals(key)) {
			return getRoom() == null || getRoom().getSeatedCapacity() == null ? "" : "room capacity " + getRoom().getSeatedCapacity();
		} else if (SUMMARY_FEE.equals(key)) {
			// The fee with tax is followed by " inc GST" only for a GST type of tax, then "valid
			// of maximum places taken", with null maximum places shown as 0.
			return getFeeIncGst() + (getTax() != null && Boolean.TRUE.equals(getTax().getIsGSTTaxType()) ? " inc GST" : "") + ", "
					+ getValidEnrolmentCount() + " of " + (getMaximumPlaces() == null ? 0 : getMaximumPlaces()) + " places taken";
		} else if (SUMMARY_FEE_DISCOUNTS.equals(key)) {
			List<String> names = new ArrayList<String>();
			for (Discount discount : getDiscounts()) {
				names.add(discount.getName());
			}
			return names.isEmpty() ? "No discounts" : "Discounts: " + StringUtils.join(names, ", ");
		} else if (SUMMARY_TUTOR.equals(key)) {
			List<String> roles = new ArrayList<String>();
			for (CourseClassTutor role : getTutorRoles()) {
				if (role.getTutor() != null) {
					roles.add(role.getTutor().getContact().getName(true)
							+ (role.getDefinedTutorRole() == null ? "" : " (" + role.getDefinedTutorRole().getName() + ")"));
				}
			}
			return roles.isEmpty() ? "No tutors" : StringUtils.join(roles, ", ");
		} else if (ENROLMENTS_TO_PROCEED.equals(key)) {
			// Proceeding leaves sunk costs out and profit counts them, so the profit figure is
			// never lower than the proceed figure unless either is -1.
			return enrolmentsText(getEnrolmentsToBreakEven(false), "proceed");
		} else if (ENROLMENTS_TO_PROFIT.equals(key)) {
			return enrolmentsText(getEnrolmentsToBreakEven(true), "profit");
		} else if (NOMINAL_HOURS.equals(key)) {
			return getNominalHours();
		} else if (CLASSROOM_HOURS.equals(key)) {
			return getClassroomHours();
		} else if (STUDENT_CONTACT_HOURS.equals(key)) {
			// Classroom hours times the successful and queued enrolments: 20.00 hours and 5
			// students give 100.00.
			return getClassroomHours().multiply(BigDecimal.valueOf(getSuccessAndQueuedEnrolments().size()));
		} else if (key.startsWith(BUDGET_PREFIX)) {
			// The rest of the key is split at its first underscore:
			// "classBudget_actual_total_income" gives column "actual" and item "total_income", so
			// items may hold underscores but columns may not.
			String rest = key.substring(BUDGET_PREFIX.length());
			return getBudgetFigure(rest.substring(0, rest.indexOf('_')), rest.substring(rest.indexOf('_') + 1));
		}
		return super.getValueForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object value) {
		// Only the status and the fee with tax are writable among the computed keys; every other
		// key goes to the superclass.
		if (STATUS.equals(key)) {
			setStatus((String) value);
		} else if (FEE_WITH_TAX.equals(key)) {
			setFeeIncGst((Money) value);
		} else {
			super.setValueForKey(key, value);
		}
	}

	// duplication

	/**
	 * Copies this class into the new class, moved by the number of days: the course, settings, fee and sessions, and as asked the
	 * tutors, the training plans, the discounts, the budget, the sites and rooms, and the notes. The new class gets the next free
	 * code of the course.
	 */
	public void rollover(CourseClass newClass, int days, boolean copyTutors, boolean copyTrainingPlans, boolean applyDiscounts,
			boolean copyCosts, boolean copySitesAndRooms, boolean removeNotes) {
		// The new objects are made in the new class's context, and objects of this class are
		// brought into it with localObject before they are linked.
		ObjectContext context = newClass.getObjectContext();
		newClass.setCourse(getCourse());
		// The code is worked out from this class's code and the classes of its course.
		newClass.setCode(nextFreeCode());
		for (String property : new String[] { BUDGETED_PLACES_PROPERTY, DELIVERY_MODE_PROPERTY, DEPOSIT_PROPERTY, EXPECTED_HOURS_PROPERTY,
				FEE_EX_GST_PROPERTY, FUNDING_SOURCE_PROPERTY, IS_ACTIVE_PROPERTY, IS_CLASS_FEE_APPLICATION_ONLY_PROPERTY,
				IS_DISTANT_LEARNING_COURSE_PROPERTY, IS_SHOWN_ON_WEB_PROPERTY, MATERIALS_PROPERTY, MAXIMUM_DAYS_PROPERTY,
				MAXIMUM_PLACES_PROPERTY, MESSAGE_PROPERTY, MINIMUM_PLACES_PROPERTY, MINUTES_PER_SESSION_PROPERTY,
				REPORTABLE_HOURS_PROPERTY, SESSION_REPEAT_INTERVAL_PROPERTY, SESSION_REPEAT_TYPE_PROPERTY, SESSIONS_COUNT_PROPERTY,
				SESSIONS_SKIP_WEEKENDS_PROPERTY, SUPPRESS_AVETMISS_EXPORT_PROPERTY, TAX_ADJUSTMENT_PROPERTY, VET_COURSE_SITE_ID_PROPERTY,
				VET_FUNDING_SOURCE_STATE_ID_PROPERTY, VET_PURCHASING_CONTRACT_ID_PROPERTY, VET_PURCHASING_CONTRACT_SCHEDULE_ID_PROPERTY,
				WEB_DESCRIPTION_PROPERTY, TAX_PROPERTY, INCOME_ACCOUNT_PROPERTY }) {
			// A property is copied only when this class has a value for it, so a null leaves
			// whatever the new class already holds, such as its creation defaults.
			if (getValueForKey(property) != null) {
				duplicateObject(newClass, new String[] { property });
			}
		}
		// The copy is never cancelled, even when the source is.
		newClass.setIsCancelled(Boolean.FALSE);
		if (!removeNotes) {
			newClass.setNotes(getNotes());
		}
		if (copySitesAndRooms && getRoom() != null) {
			newClass.setRoom((Room) context.localObject(getRoom().getObjectId(), null));
		}
		if (getStartDateTime() != null) {
			// Dates move by whole calendar days in the JVM default time zone; a negative number
			// moves them back.
			newClass.setStartDateTime(DateUtils.addDays(getStartDateTime(), days));
		}
		if (getEndDateTime() != null) {
			newClass.setEndDateTime(DateUtils.addDays(getEndDateTime(), days));
		}
		// newRoles runs parallel to this class's tutor roles: entry i is the copy of role i, which
		// lets each session map its tutors below. Without tutor copying the list stays empty and
		// the new sessions get no tutors.
		List<CourseClassTutor> newRoles = new ArrayList<CourseClassTutor>();
		if (copyTutors) {
			for (CourseClassTutor role : getTutorRoles()) {
				CourseClassTutor newRole = context.newObject(CourseClassTutor.class);
				newRole.setCourseClass(newClass);
				role.duplicateObject(newRole, new String[] { CourseClassTutor.TUTOR_PROPERTY, CourseClassTutor.DEFINED_TUTOR_ROLE_PROPERTY,
						CourseClassTutor.IN_PUBLICITY_PROPERTY });
				newRoles.add(newRole);
			}
		}
		// Sessions are copied in start order and keep their times shifted by the same days; the
		// rooms are copied only when asked for.
		for (Session session : getSortedSessions()) {
			Session newSession = context.newObject(Session.class);
			newSession.setCourseClass(newClass);
			if (copySitesAndRooms && session.getRoom() != null) {
				newSession.setRoom((Room) context.localObject(session.getRoom().getObjectId(), null));
			}
			newSession.setStartDatetime(session.getStartDatetime() == null ? null : DateUtils.addDays(session.getStartDatetime(), days));
			newSession.setEndDatetime(session.getEndDatetime() == null ? null : DateUtils.addDays(session.getEndDatetime(), days));
			newSession.setPayAdjustment(session.getPayAdjustment());
			for (int i = 0; i < newRoles.size(); i++) {
				// A copied role joins the new session only if the old session has a tutor
				// attendance for the matching original role.
				if (session.getTutorAttendanceForRole(getTutorRoles().get(i)) != null) {
					newSession.addToTutorRoles(newRoles.get(i));
				}
			}
			if (copyTrainingPlans) {
				for (SessionModule sessionModule : session.getSessionModules()) {
					SessionModule newModule = context.newObject(SessionModule.class);
					newModule.setSession(newSession);
					newModule.setModule((Module) context.localObject(sessionModule.getModule().getObjectId(), null));
				}
			}
		}
		if (applyDiscounts) {
			for (Discount discount : getDiscounts()) {
				// Each discount is brought into the new context and linked through addToDiscounts,
				// which skips any already linked.
				newClass.addToDiscounts((Discount) context.localObject(discount.getObjectId(), null));
			}
		}
		if (copyCosts) {
			for (ClassCost cost : getCosts()) {
				// Discount lines are never copied, and wages are copied only along with the
				// tutors.
				if (ClassCostFlowType.DISCOUNT.equals(cost.getFlowType()) || (!copyTutors && ClassCostFlowType.WAGES.equals(cost.getFlowType()))) {
					continue;
				}
				ClassCost newCost = context.newObject(ClassCost.class);
				newCost.setCourseClass(newClass);
				cost.duplicateObject(newCost, new String[] { ClassCost.DESCRIPTION_PROPERTY, ClassCost.FLOW_TYPE_PROPERTY,
						ClassCost.INVOICE_TO_STUDENT_PROPERTY, ClassCost.IS_SUNK_PROPERTY, ClassCost.MAXIMUM_COST_PROPERTY,
						ClassCost.MINIMUM_COST_PROPERTY, ClassCost.ON_COST_RATE_PROPERTY, ClassCost.PAYABLE_ON_ENROLMENT_PROPERTY,
						ClassCost.PER_UNIT_AMOUNT_EX_TAX_PROPERTY, ClassCost.REPETITION_TYPE_PROPERTY, ClassCost.TAX_ADJUSTMENT_PROPERTY,
						ClassCost.UNIT_COUNT_PROPERTY, ClassCost.CONTACT_PROPERTY, ClassCost.DEFINED_TUTOR_ROLE_PROPERTY, ClassCost.TAX_PROPERTY });
			}
		}
		logger.debug("class " + getUniqueCode() + " duplicated as " + newClass.getUniqueCode());
	}

	/**
	 * @return the code after the last one of the course classes: the digits at the end of this code counted up until free
	 */
	private String nextFreeCode() {
		// Trailing digits are counted up until the code is free among the course's classes: "12"
		// becomes "13" (or "14" if "13" is taken), "A9" becomes "A10", and "ABC" becomes "ABC1". A
		// null code gives "1".
		String code = getCode() == null ? "" : getCode();
		String stem = code.replaceAll("[0-9]+$", "");
		long number = stem.length() < code.length() ? Long.parseLong(code.substring(stem.length())) : 0;
		List<String> used = new ArrayList<String>();
		for (CourseClass courseClass : getCourse().getCourseClasses()) {
			used.add(courseClass.getCode());
		}
		String result;
		do {
			number++;
			result = stem + number;
		} while (used.contains(result));
		return result;
	}

	// life cycle

	@Override
	public void onEntityCreation() {
		// The superclass runs first; after that, defaults are set only for fields still null, so
		// values set before creation survive.
		super.onEntityCreation();
		if (getIsCancelled() == null) {
			setIsCancelled(Boolean.FALSE);
		}
		if (getIsActive() == null) {
			setIsActive(Boolean.TRUE);
		}
		if (getIsShownOnWeb() == null) {
			setIsShownOnWeb(Boolean.FALSE);
		}
		if (getIsDistantLearningCourse() == null) {
			setIsDistantLearningCourse(Boolean.FALSE);
		}
		if (getIsClassFeeApplicationOnly() == null) {
			setIsClassFeeApplicationOnly(Boolean.FALSE);
		}
		if (getSuppressAvetmissExport() == null) {
			setSuppressAvetmissExport(Boolean.FALSE);
		}
		PreferenceController prefs = PreferenceController.getController();
		if (getMinimumPlaces() == null) {
			// The minimum and maximum places come from preferences, falling back to 1 and 10. The
			// maximum is set before the budgeted places because those copy it.
			Integer places = (Integer) prefs.getValueForKey("courseclass_default_minimumPlaces");
			setMinimumPlaces(places == null ? 1 : places);
		}
		if (getMaximumPlaces() == null) {
			Integer places = (Integer) prefs.getValueForKey("courseclass_default_maximumPlaces");
			setMaximumPlaces(places == null ? 10 : places);
		}
		if (getDeliveryMode() == null) {
			setDeliveryMode((DeliveryMode) prefs.getValueForKey("courseclass_default_deliveryMode"));
		}
		if (getBudgetedPlaces() == null) {
			setBudgetedPlaces(getMaximumPlaces());
		}
		if (getFeeExGst() == null) {
			setFeeExGst(Money.ZERO);
		}
		if (getTaxAdjustment() == null) {
			setTaxAdjustment(Money.ZERO);
		}
		if (getSessionsSkipWeekends() == null) {
			setSessionsSkipWeekends(Boolean.FALSE);
		}
		if (getTax() == null) {
			// The default tax and income account are looked up in this object's context.
			setTax(Tax.getDefaultTax(getContext()));
		}
		if (getIncomeAccount() == null) {
			setIncomeAccount(AccountUtil.getDefaultStudentEnrolmentsAccount(getContext(), Account.class));
		}
		if (getFundingSource() == null) {
			setFundingSource((ClassFundingSource) prefs.getValueForKey("courseclass_default_fundingSource"));
		}
	}

	@Override
	public void validateForSave(ValidationResult result) {
		// A class already checked in this validation result is skipped, so its failures are not
		// added twice.
		if (result instanceof ish.validation.ValidationResult && ((ish.validation.ValidationResult) result).isValidated(this, CourseClass.class)) {
			return;
		}
		super.validateForSave(result);
		if (getCourse() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, COURSE_PROPERTY, "The class must belong to a course."));
		}
		// At most one code failure is added: blank comes first, then characters other than ASCII
		// letters and digits, then a clash with another class of the course that is not deleted.
		// The clash test ignores case, so "abc" and "ABC" collide, and the loop stops at the first
		// clash.
		if (StringUtils.isBlank(getCode())) {
			result.addFailure(ValidationFailure.validationFailure(this, CODE_PROPERTY, "The class must have a code."));
		} else if (!getCode().matches("[A-Za-z0-9]+")) {
			result.addFailure(ValidationFailure.validationFailure(this, CODE_PROPERTY, "The class code can only contain letters and digits."));
		} else if (getCourse() != null) {
			for (CourseClass other : getCourse().getCourseClasses()) {
				if (other != this && !other.getIsDeleted() && getCode().equalsIgnoreCase(other.getCode())) {
					result.addFailure(ValidationFailure.validationFailure(this, CODE_PROPERTY, "The code " + getUniqueCode() + " is already used."));
					break;
				}
			}
		}
		// Equal minimum and maximum places pass; only a minimum above the maximum fails.
		if (getMinimumPlaces() != null && getMaximumPlaces() != null && getMinimumPlaces() > getMaximumPlaces()) {
			result.addFailure(ValidationFailure.validationFailure(this, MINIMUM_PLACES_PROPERTY, "The minimum places cannot be more than the maximum places."));
		}
		if (getMaximumPlaces() != null && getMaximumPlaces() < 0) {
			result.addFailure(ValidationFailure.validationFailure(this, MAXIMUM_PLACES_PROPERTY, "The maximum places cannot be negative."));
		}
		// Ending at the same moment it starts is allowed; only an end before the start fails.
		if (getStartDateTime() != null && getEndDateTime() != null && getEndDateTime().before(getStartDateTime())) {
			result.addFailure(ValidationFailure.validationFailure(this, END_DATE_TIME_PROPERTY, "The class cannot end before it starts."));
		}
	}

	/**
	 * Classes with enrolments are kept; they are cancelled instead.
	 */
	@Override
	public boolean canBeDeletedFromDatabase() {
		// Any enrolment blocks deletion, whatever its status.
		return getEnrolments().isEmpty();
	}

	@Override
	protected TaggableClasses getEntityIdentifier() {
		return TaggableClasses.COURSE_CLASS;
	}

	@Override
	protected Expression getRelatedTagsExpression() {
		// A class adds no related tags expression.
		return null;
	}

	@Override
	public void addToAttachmentRelations(AttachmentRelation relation) {
		// The relation is cast, so only a class attachment relation can be passed in; any other
		// kind throws ClassCastException.
		addToAttachmentRelations((CourseClassAttachmentRelation) relation);
	}

	@Override
	public void removeFromAttachmentRelations(AttachmentRelation relation) {
		removeFromAttachmentRelations((CourseClassAttachmentRelation) relation);
	}

	@Override
	public String getShortRecordDescription() {
		return "class " + getUniqueCode();
	}

	@Override
	public String calendarTitle() {
		return getUniqueCode();
	}

	@Override
	public Expression getSessionsExpression() {
		// The calendar picks out the sessions whose class is this one.
		return ExpressionFactory.matchExp(Session.COURSE_CLASS_PROPERTY, this);
	}

	/**
	 * @return none: rules are set on courses, sites, rooms and tutors; the calendar of a class shows those of the rooms,
	 *         sites and tutors of its sessions
	 */
	@Override
	public List<UnavailableRule> getUnavailableRules() {
		// Returns a new empty list on each call, so a caller's changes to it go nowhere.
		return new ArrayList<UnavailableRule>();
	}
}
