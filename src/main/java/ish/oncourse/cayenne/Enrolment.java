/*
 * Adds enrolment behaviour on top of the generated _Enrolment persistent class. It covers bulk
 * cancelling and refunding of successful enrolments, keeps the linked invoice line in step with
 * the chosen class, and validates the enrolment before save. It also supplies key-based accessors
 * that table views, renderers, sort orderings and search expressions use. A refund runs in two
 * layers: the private refund builds a refund invoice copied from the original, calls the public
 * refund to add the negated and fee lines, then recomputes the amounts owing and allocates a
 * zero-amount contra payment. Setting the course class runs updateInvoiceLine, which in turn
 * rewrites the line's title and description. Status text, attendance percent and the attendance
 * icon are recomputed on every read through getValueForKey.
 */
package ish.oncourse.cayenne;

import ish.common.types.AttendanceType;
import ish.common.types.ClassFundingSource;
import ish.common.types.EnrolmentStatus;
import ish.common.types.PaymentSource;
import ish.common.types.PaymentType;
import ish.common.types.StudyReason;
import ish.math.Money;
import ish.messaging.IEnrolment;
import ish.oncourse.ContextManager;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.cayenne.glue._Enrolment;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.entity.MessageEditController;
import ish.oncourse.view.cell.TableCellRendererChoices;
import ish.persistence.CommonExpressionFactory;
import ish.util.AccountUtil;
import ish.util.DurationFormatter;
import ish.util.InvoiceUtil;
import ish.util.RuntimeUtil;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.ProgressComponent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.table.TableCellRenderer;

import org.apache.cayenne.CayenneContext;
import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.Ordering;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.query.SortOrder;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class Enrolment extends _Enrolment implements IEnrolment {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(Enrolment.class);

	/**
	 * Virtual key read through getValueForKey. It yields "Complete" for a successful enrolment
	 * whose class has ended, and otherwise the status display name. In getOrderingsForKey it sorts
	 * by status and then by class end date.
	 */
	public static final String STATUS_STRING = "status_string";

	public static final String CREATED_ON_DAY_OF_YEAR_PROPERTY = "createdOnDayOfYearProperty";

	/**
	 * Virtual keys for the attendance percentage as text, such as "85%", and for the matching
	 * icon. They are not generated properties, so getDataTypeForKey declares String and Icon for
	 * them.
	 */
	public static final String ATTENDANCE_PERCENT = "attendance_percent";
	public static final String ATTENDANCE_PERCENT_ICON = "attendance_percent_icon";

	/**
	 * Icons chosen by getValueForKey. ATTENDANCE_UNDER_70 is for below 70 percent,
	 * ATTENDANCE_UNDER_80 for 70 up to 79, and ATTENDANCE_OVER_80 for 80 or more.
	 */
	public static final ImageIcon ATTENDANCE_UNDER_70 = ResourcesUtil.imageIcon("/resources/images/attendance/under70.png");
	public static final ImageIcon ATTENDANCE_UNDER_80 = ResourcesUtil.imageIcon("/resources/images/attendance/over70.png");
	public static final ImageIcon ATTENDANCE_OVER_80 = ResourcesUtil.imageIcon("/resources/images/attendance/over80.png");

	/**
	 * Virtual key mapped onto the invoice line's discount including tax. Writes are dropped when
	 * there is no invoice line, and reads then give zero.
	 */
	public static final String DISCOUNT = "discount_prop";

	/**
	 * The generated property keys plus invoiceLine and the discount key, kept in insertion order
	 * and made unmodifiable.
	 */
	public static final Set<String> allPropertyKeys;

	/**
	 * Maps display name to status. It serves as the choice list for the status column, and
	 * getStatusString uses it to turn a status back into its display text. Its order follows the
	 * put calls in the static block.
	 */
	private static final Map<String, EnrolmentStatus> Statuses;
	
	static {
		// LinkedHashSet keeps the generated keys in their order, with the two extra keys appended
		// at the end.
		Set<String> propkeys = new LinkedHashSet<String>(_PropertyKeys);
		propkeys.add("invoiceLine");
		propkeys.add(DISCOUNT);
		allPropertyKeys = Collections.unmodifiableSet(propkeys);
	
		Map<String, EnrolmentStatus> statuses = new LinkedHashMap<String, EnrolmentStatus>();
		statuses.put(EnrolmentStatus.SUCCESS.getDisplayName(), EnrolmentStatus.SUCCESS);
		statuses.put(EnrolmentStatus.QUEUED.getDisplayName(), EnrolmentStatus.QUEUED);
		statuses.put(EnrolmentStatus.FAILED.getDisplayName(), EnrolmentStatus.FAILED);
		statuses.put(EnrolmentStatus.FAILED_NO_PLACES.getDisplayName(), EnrolmentStatus.FAILED_NO_PLACES);
		statuses.put(EnrolmentStatus.CANCELLED.getDisplayName(), EnrolmentStatus.CANCELLED);
		statuses.put(EnrolmentStatus.REFUNDED.getDisplayName(), EnrolmentStatus.REFUNDED);
		statuses.put(EnrolmentStatus.IN_TRANSACTION.getDisplayName(), EnrolmentStatus.IN_TRANSACTION);
		statuses.put(EnrolmentStatus.NEW.getDisplayName(), EnrolmentStatus.NEW);
		Statuses = Collections.unmodifiableMap(statuses);
	}

	/**
	 * Cancels each enrolment in turn and returns those that moved from SUCCESS to CANCELLED;
	 * others are skipped without a failure. The loop stops once vr holds any failure. Progress is
	 * reported before the current item is counted, so with 4 enrolments it shows 0, 25, 50 and 75
	 * percent. The progress bar is dereferenced on every pass, so it must not be null here.
	 */
	public static List<Enrolment> cancelEnrolments(List<Enrolment> enrolments, ValidationResult vr,
            ProgressComponent progressBar) {
        List<Enrolment> cancelledEnrolments = new ArrayList<Enrolment>();
        for (int i = 0; i < enrolments.size() && !vr.hasFailures(); i++) {
            Enrolment enr = enrolments.get(i);
            if (enr.cancel(vr)) {
                cancelledEnrolments.add(enr);
            }
            progressBar.setProgress((100 * i) / enrolments.size(), "Done "
                    + i + " of " + enrolments.size() + " enrolments");
        }
        return cancelledEnrolments;
    }

	/**
	 * Refunds enrolment. Creates a new refund Invoice and links it to the
	 * contact. The created invoice however is not saved or committed.
	 *
	 * where: <ul>
	 *          <li>fee is the amount of fee that the student gets to keep</li>
	 *          <li>tax is the tax used for the cancellation fee
	 *          <li>account is a revenue account to be used for the cancellation
	 *          fee.</li>
	 *          <li>vr is validation result object</li>
	 *          </ul>
	 */
	public static List<Enrolment> refundEnrolments(List<Enrolment> enrolments, Money fee, Tax tax, Account account,
			ValidationResult vr, ProgressComponent progressBar) {

		List<Enrolment> refundedEnrolments = new ArrayList<Enrolment>();
		// Enrolments not in SUCCESS status are skipped silently. Once vr holds a failure, the
		// remaining enrolments are left untouched.
		for (int i = 0; i < enrolments.size() && !vr.hasFailures(); i++) {
			Enrolment enr = enrolments.get(i);

			if (enr.refund(fee, tax, account, vr))
				refundedEnrolments.add(enr);

			// Unlike cancelEnrolments, this method accepts a null progress bar.
			if (progressBar != null)
				progressBar.setProgress((100 * i) / enrolments.size(), "Done "
						+ i + " of " + enrolments.size() + " enrolments");

		}

		return refundedEnrolments;
	}

	/**
	 * Only a SUCCESS enrolment is cancelled, and only its status changes. No invoice, refund or
	 * failure is created, so the caller gets false for any other status.
	 */
	private boolean cancel(org.apache.cayenne.validation.ValidationResult result) {
		if (!EnrolmentStatus.SUCCESS.equals(getStatus()))
			return false;
		setStatus(EnrolmentStatus.CANCELLED);
		return true;
	}

	/**
	 * @see PersistentObject#getChoicesForKey(String)
	 */
	public static Map<String, ?> getChoicesForKey(String key) {

		// "status" maps display names to EnrolmentStatus values and "source" uses the payment
		// source choices. Any other key gives null.
		if ("status".equals(key)) {
			return getStatuses();
		}
		if ("source".equals(key)) {
			return PaymentInterface.SOURCES;
		}
		return null;
	}

	/**
	 * The attendance keys are virtual, so their types are declared here. All other keys fall back
	 * to the generated class.
	 */
	public static Class<?> getDataTypeForKey(String key) {

		if (ATTENDANCE_PERCENT.equals(key)) {
			return String.class;
		}

		if (ATTENDANCE_PERCENT_ICON.equals(key)) {
			return Icon.class;
		}

		return _Enrolment.getDataTypeForKey(key);
	}

	private static Map<String, EnrolmentStatus> getStatuses() {
		return Statuses;
	}

	/**
	 * see documentation for refund(Money, Tax, Account, ValidationResult, Invoice, Invoice)
	 *  it works exactly the same way except it takes care of creating 
	 *  new invoice and invoice lines and contra payment
	 * @param account 
	 * @param tax 
	 * @param cancellationFee 
	 * @param result 
	 */
	private boolean refund(Money cancellationFee, Tax tax, Account account, org.apache.cayenne.validation.ValidationResult result) {
		// Returns false without a failure for a non-SUCCESS enrolment, but adds a failure when
		// there is no invoice line. A true result means the refund objects were created in the
		// object context; the caller must still save or commit them.
		if (!EnrolmentStatus.SUCCESS.equals(getStatus()))
			return false;

		if (getInvoiceLine() == null) {
			result
					.addFailure(ValidationFailure
							.validationFailure(this, "status",
									"The enrolment is not related to any invoice."));
			return false;
		}

		// find invoice to refund, invoice line to refund
		// create new invoice and invoiceline
		// link it to the student
		
		InvoiceLine invoiceLineToRefund = getInvoiceLine();
		// The refund invoice copies addresses, notes, debtors account and contact from the invoice
		// holding the enrolment's line. It is dated and due today.
		Invoice invoiceToRefund = invoiceLineToRefund.getInvoice_2();
		
		Invoice refundInvoice = (Invoice) this.getObjectContext().newObject(
				Invoice.class);
		refundInvoice.setBillToAddress(invoiceToRefund.getBillToAddress());
		refundInvoice.setDescription("Refund for enrolment : "
				+ invoiceLineToRefund.getDescription());
		refundInvoice.setPrivateNotes(invoiceToRefund.getPrivateNotes());
		refundInvoice.setPublicNotes(invoiceToRefund.getPublicNotes());
		refundInvoice.setShippingAddress(invoiceToRefund.getShippingAddress());
		refundInvoice.setInvoiceDate(new Date());
		refundInvoice.setDateDue(new Date());
		refundInvoice.setDebtorsAccount(invoiceToRefund.getDebtorsAccount());
		refundInvoice.setContact(invoiceToRefund.getContact_2());

		// This call adds the negated line and any fee line, sets the status to REFUNDED and
		// validates. Failures go into result but do not stop the steps below.
		refund(cancellationFee, tax, account, result, invoiceToRefund,
				refundInvoice);

		// these updates need to be done after all final db updates so that the
		// amount owing figures will be correct
		InvoiceUtil.updateAmountOwing(invoiceToRefund);
		InvoiceUtil.updateAmountOwing(refundInvoice);

		// A zero-amount CONTRA payment for the invoice's contact is built and passed to
		// allocateMoneyToInvoices together with Money.ZERO and an empty cheque list.
		PaymentIn contraPayment = (PaymentIn) this.getObjectContext().newObject(PaymentIn.class);

		contraPayment.setPayer(invoiceToRefund.getContact_2());
		contraPayment.setType(PaymentType.CONTRA);
		contraPayment.setSource(PaymentSource.SOURCE_ONCOURSE);
		contraPayment.setAmount(Money.ZERO);

		// The candidates are the contact's owing invoices plus the original and refund invoices.
		// The contains checks ensure each of these two appears once, even when the owing list
		// already holds it.
		List<InvoiceInterface> invoices = new ArrayList<InvoiceInterface>();
		invoices.addAll(invoiceToRefund.getContact_2()
		  .getOwingInvoices());
		if (!invoices.contains(invoiceToRefund))
			invoices.add(invoiceToRefund);
		if (!invoices.contains(refundInvoice))
			invoices.add(refundInvoice);
		InvoiceUtil.allocateMoneyToInvoices(Money.ZERO, invoices,
				contraPayment, new ArrayList()/*
												 * no
												 * cheques
												 * allocated
												 * in a
												 * contra
												 * payment
												 */);
		return true;
	}

	/**
	 * creates invoicelines in refund invoice and validates it together with the
	 * refund invoice
	 * 
	 * cancellationFee is refund fee that the student may (or may not)
	 * keep
	 * 
	 * result is the validation result to add failures to
	 * 
	 */
	public void refund(Money cancellationFee, Tax tax, Account account, org.apache.cayenne.validation.ValidationResult result,
			Invoice invoiceToRefund, Invoice refundInvoice) {
		// The guards match the private refund. Calling this directly on a non-SUCCESS enrolment
		// does nothing, and a missing invoice line only records a failure.
		if (!EnrolmentStatus.SUCCESS.equals(getStatus()))
			return;

		if (getInvoiceLine() == null) {
			result
					.addFailure(ValidationFailure
							.validationFailure(this, "status",
									"The enrolment is not related to any invoice."));
			return;
		}

		// The status changes before validation, so validateForSave below sees REFUNDED. Because
		// isSuccessfullOrQueued is then false, the database duplicate check is skipped.
		setStatus(EnrolmentStatus.REFUNDED);

		// find invoice line to refund
		// create refund invoice lines in the refund invoice

		InvoiceLine invoiceLineToRefund = getInvoiceLine();
		// The refund line mirrors the original at quantity 1, with price, discount and tax each
		// negated, and keeps the original sort order. For example, a price of 100.00 with a 10.00
		// discount and 9.00 tax becomes -100.00, -10.00 and -9.00.
		InvoiceLine refundInvoiceLine = (InvoiceLine) this.getObjectContext()
				.newObject(InvoiceLine.class);
		refundInvoiceLine.setAccount(invoiceLineToRefund.getAccount());
		refundInvoiceLine.setPrepaidFeesAccount(invoiceLineToRefund
				.getPrepaidFeesAccount());
		refundInvoiceLine.setDescription("Refund for enrolment : "
				+ invoiceLineToRefund.getDescription());
		refundInvoiceLine.setInvoice(refundInvoice);
		refundInvoiceLine.setSortOrder(this.getInvoiceLine().getSortOrder());
		refundInvoiceLine.setTitle(invoiceLineToRefund.getTitle());
		refundInvoiceLine.setUnit(invoiceLineToRefund.getUnit());
		refundInvoiceLine.setQuantity(new BigDecimal("1.00"));
		refundInvoiceLine.setTax(invoiceLineToRefund.getTax_2());
		refundInvoiceLine.setPriceEachExTax(invoiceLineToRefund
				.getPriceEachExTax().negate());
		refundInvoiceLine.setDiscountEachExTax(invoiceLineToRefund
				.getDiscountEachExTax().negate());
		refundInvoiceLine.setTaxEach(invoiceLineToRefund.getTaxEach().negate());

		// A fee line is added only for a positive fee; a null or zero fee adds none. For example,
		// a fee of 20.00 adds a line priced 20.00 with no discount, booked to the given account
		// beside the negated line.
		if (cancellationFee != null && Money.ZERO.isLessThan(cancellationFee)) {
			InvoiceLine cancelaltionFeeLine = (InvoiceLine) this
					.getObjectContext().newObject(InvoiceLine.class);
			cancelaltionFeeLine.setAccount(account);
			cancelaltionFeeLine.setPrepaidFeesAccount(invoiceLineToRefund
					.getPrepaidFeesAccount());
			cancelaltionFeeLine
					.setDescription("Cancellation fee for enrolment : "
							+ invoiceLineToRefund.getDescription());
			cancelaltionFeeLine.setInvoice(refundInvoice);
			cancelaltionFeeLine.setSortOrder(this.getInvoiceLine()
					.getSortOrder());
			cancelaltionFeeLine.setTitle("Cancellation fee");
			cancelaltionFeeLine.setUnit("");
			cancelaltionFeeLine.setQuantity(new BigDecimal("1.00"));
			// Tax is needed only when a fee line is made, and a missing tax throws instead of
			// adding a failure. By that point the status is already REFUNDED and the refund line
			// already exists in the context.
			if (tax == null) {
				throw new RuntimeException("no tax set");
			}
			// The tax is fetched by id into the fee line's own object context, so the relationship
			// stays within one context.
			cancelaltionFeeLine
					.setTax((Tax) cancelaltionFeeLine.getObjectContext()
							.localObject(tax.getObjectId(), null));
			cancelaltionFeeLine.setPriceEachExTax(cancellationFee);
			cancelaltionFeeLine.setDiscountEachExTax(Money.ZERO);
		}

		// The enrolment, refund invoice, refund line and student contact are validated into the
		// same result.
		this.validateForSave(result);
		refundInvoice.validateForSave(result);
		refundInvoiceLine.validateForSave(result);
		this.getStudent().getContact_2().validateForSave(result);
	}

	/**
	 *
	 * @param aModule
	 * @return outcome to module. If there are more outcomes to module, no
	 *         outcome is returned
	 */
	public Outcome getOutcomeForModule(Module aModule) {
		// Filters the outcomes in memory. Both zero matches and several matches give null.
		Expression anExpression = ExpressionFactory.matchExp("module", aModule);
		List<Outcome> moduleOutcomes = anExpression.filterObjects(getOutcomes());
		if (moduleOutcomes.size() == 1)
			return (Outcome) moduleOutcomes.get(0);
		return null;
	}


	@Override
	public void onEntityCreation() {
		// Defaults are filled only where the value is still null, so values set earlier are kept.
		// The defaults are source oncourse, status NEW, the three flags false and study reason not
		// stated.
		super.onEntityCreation();
		if  (getSource() == null)
			setSource(PaymentSource.SOURCE_ONCOURSE);
		if (getStatus() == null)
			setStatus(EnrolmentStatus.NEW);
		if (getEligibilityExemptionIndicator() == null)
			setEligibilityExemptionIndicator(false);
		if (getVetIsFullTime() == null)
			setVetIsFullTime(false);
		if (getVetFeeIndicator() == null)
			setVetFeeIndicator(false);
		if (getStudyReason() == null)
			setStudyReason(StudyReason.STUDY_REASON_NOT_STATED);
	}

	@Override 
	public void onEntityModification() {
		super.onEntityModification();
	}

	@Override
	public void setCourseClass(CourseClass courseClass) {

		// A class from another context is swapped for its copy in this enrolment's context, so the
		// relationship does not cross contexts.
		if (courseClass != null && getContext() != courseClass.getContext()) {
			courseClass = (CourseClass) getContext().localObject(
					courseClass.getObjectId(), courseClass);
		}
		if (courseClass != null)
			// touch the class enrolments so they are loaded
			courseClass.getEnrolments().size();

		super.setCourseClass(courseClass);

		// Refreshes the invoice line after the class is set, so price, tax and accounts follow the
		// new class. This has an effect only while the enrolment is a new record.
		updateInvoiceLine();
	}

	/**
	 * Changes the line only while the enrolment is NEW. Saved enrolments keep their invoiced
	 * values when the class changes.
	 */
	public void updateInvoiceLine() {

		logger.debug("updating invoice lines");

		if (getInvoiceLine() != null && getPersistenceState() == PersistenceState.NEW) {
			getInvoiceLine().setQuantity(BigDecimal.ONE);

			// With a class, the line takes the class's tax, fee ex GST and income account. With no
			// class these are cleared, and the quantity stays 1.
			if (getCourseClass() != null) {
				getInvoiceLine().setTax(getCourseClass().getTax_2());
				getInvoiceLine().setPriceEachExTax(getCourseClass().getFeeExGst());
				getInvoiceLine().setSortOrder(InvoiceLine.SORT_ORDER_ENROLMENT);
				getInvoiceLine().setAccount(getCourseClass().getIncomeAccount());
				// If no default prepaid fees account is found, the line keeps whatever prepaid
				// account it already had.
				try {
					getInvoiceLine().setPrepaidFeesAccount( (Account) AccountUtil.getDefaultPrepaidFeesAccount(getContext(), Account.class));
				} catch (Exception e) {
					/* NO default PFA account set, but it is not a validation failure */
				}
			} else {
				getInvoiceLine().setTax(null);
				getInvoiceLine().setPriceEachExTax(null);
				getInvoiceLine().setAccount(null);
			}

			// This also runs when the class is null, but the description method then changes
			// nothing.
			updateInvoiceLineDescriptionData();
		}
	}

	public void updateInvoiceLineDescriptionData() {
		// A student, a class and a course are all required; otherwise title and description keep
		// their previous values. When all three are present, an invoice line must exist, because
		// it is used without a null check.
		if (getStudent() != null && getCourseClass() != null
				&& getCourseClass().getCourse() != null) {

			// The title has the form "<contact name> enrolled in <class unique code>", and the
			// description starts with the unique code followed by the course name.
			StringBuffer title = new StringBuffer();
			title.append(getStudent().getContact_2().getName(true));
			title.append(" enrolled in ");
			title.append(getCourseClass().getUniqueCode());
			this.getInvoiceLine().setTitle(title.toString());

			StringBuffer description = new StringBuffer();
			description.append(getCourseClass().getUniqueCode());
			description.append(" ");
			description.append(getCourseClass().getCourse().getName());

			// Named discounts are listed after the course name, for example " (discounts
			// applied:A, B)" for two discounts. The counter drops by one per item, so no comma
			// follows the last name. With no discount records, a non-zero discount amount is
			// labelled Manual instead.
			if (!this.getInvoiceLine().getInvoiceLineDiscounts().isEmpty()) {
				int disocuntsApplied = this.getInvoiceLine().getInvoiceLineDiscounts().size();
				if (disocuntsApplied == 1) {
					description.append(" (discount applied:");
				} else {
					description.append(" (discounts applied:");
				}
				for (InvoiceLineDiscount ild : this.getInvoiceLine().getInvoiceLineDiscounts()) {
					description.append(ild.getDiscount().getName());
					if (--disocuntsApplied > 0)
						description.append(", ");
				}
				description.append(")");
			} else if (!Money.ZERO.equals(this.getInvoiceLine()
					.getDiscountEachExTax())) {
				description.append(" (discount applied: Manual)");
			}

			this.getInvoiceLine().setDescription(description.toString());
		}
	}

	/**
	 * check that student is not double enrolled in a course class context is
	 * used for its infrastructure to check it against created and changed
	 * objects if not given, it is taken from argument
	 */
	@Override
	public void validateForSave(org.apache.cayenne.validation.ValidationResult result) {
		// Returns at once when the result is the ish ValidationResult and reports this enrolment
		// as already validated. This stops repeated calls in one pass from adding the same
		// failures twice.
		if ((result instanceof ValidationResult) && ((ValidationResult)result).isValidated(this, Enrolment.class)) {
			return;
		}

		// The two training contract fields must be both empty or both filled. A one-sided entry
		// flags the empty field, so at most one of these two failures is ever added.
		if (getVetClientID() != null && getVetClientID().length() > 0
				&& (getVetTrainingContractID() == null || getVetTrainingContractID().length() == 0)) {
			result.addFailure(ValidationFailure.validationFailure(
					this,
					"vetTrainingContractID",
					"If you enter data in either the Training Contract ID or the Training Contract Client ID, then you must fill out both."));
		}

		if (getVetTrainingContractID() != null && getVetTrainingContractID().length() > 0
				&& (getVetClientID() == null || getVetClientID().length() == 0)) {
			result.addFailure(ValidationFailure
					.validationFailure(
							this,
							"vetClientID",
							"If you enter data in either the Training Contract ID or the Training Contract Client ID, then you must fill out both."));
		}

		super.validateForSave(result);

		// The duplicate check runs only when both a student and a class exist and the status is
		// null, SUCCESS or QUEUED. It queries the database.
		if (getStudent() == null) {
			result.addFailure(ValidationFailure.validationFailure(this,
					"student",
					"You must enter a student for this enrolment."));
		} else
			if (getCourseClass() != null
					&& isSuccessfullOrQueued()
					&& isDuplicateEnroment()) {
				result
						.addFailure(ValidationFailure
								.validationFailure(
										this,
										"courseClass",
										"Student "
												+ getStudent().getContact_2().getName(false)
												+ " is already enrolled in course "
												+ getCourseClass().getCourse().getName()
												+ " ( class code : "
												+ getCourseClass().getUniqueCode() + ")"));
			}

		// The discount, places, cancelled and active checks apply only to new records. Existing
		// enrolments therefore still save after their class fills up or is cancelled.
		if (getCourseClass() == null) {
			result.addFailure(ValidationFailure.validationFailure(this,
					"courseClass",
					"You must enter a class for this enrolment."));
		} else if (isNewRecord()) {
			// Compares the fee including GST with the discount including tax. For example, a
			// 100.00 fee with a 120.00 discount fails, while an equal discount passes.
			if (getCourseClass().getFeeIncGst().compareTo(getDiscount()) < 0) {
				result.addFailure(ValidationFailure.validationFailure(this,
						"discount_prop",
					"Discount cannot be greater than the fee."));
			}
			// A places-left count of zero passes; only a negative count fails.
			if (getCourseClass().getPlacesLeft() < 0) {
				result.addFailure(ValidationFailure.validationFailure(this,
						"courseClass", "This enrolment cannot be processed since there are not enough places left in the class."));
			}
			if (getCourseClass().getIsCancelled()) {
				result.addFailure(ValidationFailure.validationFailure(this,
						"courseClass", "This enrolment cannot be processed since you cannot enrol in a cancelled class."));
			}

			if (!getCourseClass().getIsActive())
				result
						.addFailure(ValidationFailure
								.validationFailure(this, "courseClass",
												"Enrolments for this class are currently disabled."));
		}

		// When set, the industry code must be between 1 and 99 inclusive, so 0 or 100 fail.
		if (getStudentIndustryANZSICCode() != null
				&& (getStudentIndustryANZSICCode().intValue() > 99 || getStudentIndustryANZSICCode()
						.intValue() < 1))
			result.addFailure(ValidationFailure.validationFailure(this,
					"studentIndustryANZSICCode",
					"Status code must be between 1-99."));
	}

	/**
	 * A null status counts as successful or queued, so enrolments without a status still get the
	 * duplicate check.
	 */
	public boolean isSuccessfullOrQueued() {
		return getStatus() == null || getStatus().equals(EnrolmentStatus.SUCCESS) || getStatus().equals(EnrolmentStatus.QUEUED);
	}

	/**
	 * Always adds a failure and logs an error with a stack trace, so no enrolment ever passes
	 * delete validation.
	 */
	public void validateForDelete(ValidationResult result) {
		super.validateForDelete(result);
		result.addFailure(ValidationFailure.validationFailure(this,
				"createdOn", "Enrolments cannot be deleted."));
		logger.error("Attempt to delete un-deletable record.", new Exception());
	}

	/**
	 * @see PersistentObject#canBeDeletedFromDatabase()
	 *
	 * @return always false
	 */
	@Override
	public boolean canBeDeletedFromDatabase() {
		return false;
	}

	@Override
	public void setValueForKey(String key, Object value) {

		// The discount key writes the invoice line's discount including tax, and the value must be
		// a Money. With no invoice line, the value is dropped.
		if (DISCOUNT.equals(key)) {
			if (getInvoiceLine() != null)
				getInvoiceLine().setDiscountEachIncTax((Money) value);
		} else if ("student".equals(key) && value instanceof Contact ) {
			Contact contact = (Contact) value;

			if (contact.getIsCompany())
				return;

			if (!contact.getIsStudent())
				contact.setIsStudent(Boolean.TRUE);

			super.setValueForKey(key, contact.getStudent());
		} else {
			super.setValueForKey(key, value);
		}
	}

	@Override
	public Object getValueForKey(String key) {
		// Virtual keys are computed on every call; any other key goes to the generated accessor.
		if (DISCOUNT.equals(key))
			return getDiscount();
		if (STATUS_STRING.equals(key))
			return getStatusString();
		if (ATTENDANCE_PERCENT.equals(key)) {
			Integer percent = getAttendancePercent();
			if (percent == null)
				return null;
			return getAttendancePercent() + "%";
		}
		if (ATTENDANCE_PERCENT_ICON.equals(key)) {
			Integer percent = getAttendancePercent();
			if (percent == null)
				return null;
			// For example, 69 gives the under-70 icon, 75 gives the 70-79 icon, and 80 gives the
			// top icon.
			if (percent < 70)
				return ATTENDANCE_UNDER_70;
			if (percent < 80)
				return ATTENDANCE_UNDER_80;
			return ATTENDANCE_OVER_80;
		}
		if (CREATED_ON_DAY_OF_YEAR_PROPERTY.equals(key)) {
			// Day of year of the creation date in the default time zone, where January 1 is 1.
			// createdOn must be set, because it is used without a null check.
			Calendar currentCalendar = Calendar.getInstance();
			currentCalendar.setTime(getCreatedOn());
			return currentCalendar.get(Calendar.DAY_OF_YEAR);
		}
		if ("is_successfull_or_queued".equals(key))
			return isSuccessfullOrQueued();
		return super.getValueForKey(key);
	}

	/**
	 * Discounts are attached through the invoice line, so without one the call does nothing.
	 */
	public void addDiscount(Discount discount) {
		if (getInvoiceLine() != null) {
			getInvoiceLine().addToDiscounts(discount);
		}
	}

	public void removeAllDiscounts() {
		if (getInvoiceLine() != null) {
			// Iterates over a copy, because removing discounts from the line while looping over
			// its live list would change the collection being iterated.
			List<Discount> discounts = new ArrayList<Discount>(getInvoiceLine().getDiscountsAttempted());
			for (Discount d : discounts) {
				getInvoiceLine().removeFromDiscounts(d);
			}
		}
	}

	/**
	 * Gives zero when there is no invoice line, which is what validateForSave then compares
	 * against the class fee.
	 */
	public Money getDiscount() {
		if (getInvoiceLine() != null)
			return getInvoiceLine().getDiscountEachIncTax();
		return Money.ZERO;
	}

	public static TableCellRenderer getDefaultRendererForKey(String key) {
		// Status and source columns render their stored value through the same choice maps that
		// getChoicesForKey returns.
		if ("status".equals(key))
			return new TableCellRendererChoices(getChoicesForKey("status"));
		if ("source".equals(key))
			return new TableCellRendererChoices(getChoicesForKey("source"));
		return PersistentObject.getDefaultRendererForKey(key);
	}

	/**
	 * Return a list of ordering used to order Enrolment by the specified key.
	 *
	 * @see PersistentObject#getOrderingsForKey(String,
	 *      Boolean)
	 */
	public static List<Ordering> getOrderingsForKey(String key, Boolean ascending) {
		// The fee-with-tax column is sorted by the stored fee ex GST. The ascending argument is
		// unboxed, so it must not be null.
		if ("courseClass.fee_with_tax".equals(key)) {
			return Collections.singletonList(new Ordering("courseClass.feeExGst",
					ascending.booleanValue() ? SortOrder.ASCENDING
							: SortOrder.DESCENDING));
		}
		// Class code sorts case-insensitively, first by course code and then by class code.
		if ("courseClass.uniqueCode".equals(key)) {
			ArrayList<Ordering> orderings = new ArrayList<Ordering>();
			orderings.add(new Ordering("courseClass.course.code",
					ascending.booleanValue() ? SortOrder.ASCENDING_INSENSITIVE
							: SortOrder.DESCENDING_INSENSITIVE));
			orderings.add(new Ordering("courseClass.code",
					ascending.booleanValue() ? SortOrder.ASCENDING_INSENSITIVE
							: SortOrder.DESCENDING_INSENSITIVE));
			return orderings;
		}
		if ("student.contact.full_name".equals(key)) {
			ArrayList<Ordering> result = new ArrayList<Ordering>();
			result.add(new Ordering("student.contact.lastName",
					ascending.booleanValue() ? SortOrder.ASCENDING_INSENSITIVE
							: SortOrder.DESCENDING_INSENSITIVE));
			result.add(new Ordering("student.contact.firstName",
					ascending.booleanValue() ? SortOrder.ASCENDING_INSENSITIVE
							: SortOrder.DESCENDING_INSENSITIVE));
			return result;
		}

		// by status, then by class end date in the opposite direction
		if (STATUS_STRING.equals(key)) {
			// For example, ascending gives status ascending and, within one status, the
			// latest-ending classes first.
			return Arrays.asList(new Ordering("status", ascending.booleanValue() ? SortOrder.ASCENDING
					: SortOrder.DESCENDING), new Ordering("courseClass.endDateTime",
					ascending.booleanValue() ? SortOrder.DESCENDING : SortOrder.ASCENDING));
		}
		// Null means this key has no custom ordering here.
		return null;
	}

	/**
	 * Creates a MessageEditController object, adds the students and fills in
	 * the message details.
	 *
	 * @param enrolments
	 * @param controller
	 */
	public static void sendEnrolmentCancelMessage(List<Enrolment> enrolments, ViewController controller) {

		// Enrolments lacking a student or class are skipped. A student appears in the contact list
		// once per listed enrolment, while the set keeps each class only once.
		if (enrolments != null) {
			List<Contact> contacts = new ArrayList<Contact>();
			Set<CourseClass> classes = new HashSet<CourseClass>();
			for (Enrolment enrolment : enrolments) {
				if (enrolment.getStudent() != null && enrolment.getCourseClass() != null) {
					contacts.add(enrolment.getStudent().getContact_2());
					classes.add(enrolment.getCourseClass());
				}
			}

			StringBuffer emailMessage = new StringBuffer("We are sorry to notify you that your enrolment in ");

			StringBuffer smsMessage = new StringBuffer("Your enrolment for ");

			// With several classes, the email puts the class list on its own lines and joins the
			// classes with no separator. The SMS separates them with commas.
			if (classes.size() > 1) 
				emailMessage.append(RuntimeUtil.LINE_SEPARATOR);

			// HashSet iteration order is unspecified, so the order of classes in the messages can
			// vary between runs.
			for (Iterator<CourseClass> iter = classes.iterator(); iter.hasNext();) {
				CourseClass cclass = iter.next();
				// Each class reads as "<course name> <course code>-<class code>".
				StringBuffer classDescription = new StringBuffer();
				classDescription.append(cclass.getCourse().getName());
				classDescription.append(" ");
				classDescription.append(cclass.getCourse().getCode());
				classDescription.append("-");
				classDescription.append(cclass.getCode());
				emailMessage.append(classDescription.toString());
				smsMessage.append(classDescription.toString());

				if (iter.hasNext()) {
					smsMessage.append(", ");
				}
			}

			if (classes.size() > 1) {
				emailMessage.append(RuntimeUtil.LINE_SEPARATOR);
			}

			emailMessage.append(" has been cancelled. ");
			smsMessage.append(" was cancelled. ");

			String phone = PreferenceController.getController().getAvetmissPhone();
			// When no college phone is set, wording without a number is used instead.
			if (StringUtils.isEmpty(phone)) {
				emailMessage.append("Please contact the college if you require further assistance.");
				smsMessage.append("Please contact the college for details.");
			} else {
				emailMessage.append("Please contact the college on ");
				emailMessage.append(phone);
				emailMessage.append(" if you require further assistance.");

				smsMessage.append("Call ");
				smsMessage.append(phone);
				smsMessage.append(" for further details.");
			}

			// The message editor gets a new dedicated context and the gathered contacts, prefilled
			// with the subject, the email body and the SMS body.
			MessageEditController mmc = new MessageEditController(controller, ContextManager.getNewDedicatedContext(), contacts);
			mmc.sendToSuppressed(true);
			mmc.sendEmailSubject("Your enrolment has been cancelled.");
			mmc.sendEmailMessage(emailMessage.toString());
			mmc.sendSMSMessage(smsMessage.toString());
		}
	}

	/**
	 * If no funding source was previously set in the enrollment, the class
	 * funding source is returned.
	 */
	@Override
	public ClassFundingSource getFundingSource() {
		ClassFundingSource result = super.getFundingSource();
		if (result != null)
			return result;

		if (getCourseClass() != null)
			return getCourseClass().getFundingSource();
		return null;
	}

	/**
	 *
	 * @return null - if there are no attendances marked
	 */
	public Integer getAttendancePercent() {
		// Sums minutes over ended sessions that have a marked attendance. ATTENDED counts the full
		// session, PARTIAL counts the recorded minutes capped at the session length, and any other
		// marked type adds only to the total. For example, two ended 60-minute sessions, one
		// attended and one partial with 90 minutes, give 120 of 120, or 100. With one attended and
		// one absent, the result is 50.
		double minutesPassed = 0.0;
		double minutesPresent = 0.0;
		Date now = new Date();
		
		// getAttendances may create UNMARKED placeholders, and the condition below skips them.
		for (Attendance a : getAttendances()) {
			// ignore attendances of sessions which have not ended yet
			if (a.getSession().getEndDatetime().before(now)
					&& a.getAttendanceType() != null && !AttendanceType.UNMARKED.equals(a.getAttendanceType())) {

				double sessionDuration = a.getSession().getDurationInMinutes().doubleValue();
				minutesPassed += sessionDuration;
				if (AttendanceType.ATTENDED.equals(a.getAttendanceType())) {
					minutesPresent += sessionDuration;
				} else if (AttendanceType.PARTIAL.equals(a.getAttendanceType())) {
					Integer partialDuration = a.getDurationMinutes();
					if (partialDuration == null) {
						// The session's minutes were already added to minutesPassed, so a partial
						// without minutes counts as fully absent.
						continue;
					}
					minutesPresent += (partialDuration > sessionDuration) ? sessionDuration
							: partialDuration.doubleValue();
				}
			}
		}

		if (minutesPassed == 0.0)
			return null;
		
		// The percentage is truncated toward zero. For example, 45 of 60 minutes gives 75, and
		// 59.9 percent gives 59.
		return (int)((100.0 * minutesPresent) / minutesPassed);
	}

	/**
	 * Returns one attendance per session of the class. For any session with no attendance for this
	 * student, it creates an UNMARKED attendance and registers it as a new object in this context.
	 * A course class is required, and the context must be a CayenneContext.
	 */
	public List<Attendance> getAttendances() {
		List<Attendance> attendances = new ArrayList<Attendance>();

		if(getCourseClass().getSessions().isEmpty())
			return attendances;

		for (Session s : getCourseClass().getSessions()) {
			Attendance attendance = null;
			// Attendances are matched by student, and the first match in each session is used.
			for (Attendance a : s.getAttendance()) {
				if (a.getStudent().equals(getStudent())) {
					attendance = a;
					break;
				}
			}

			if (attendance == null) {
				attendance = (Attendance) ((CayenneContext) getContext()).newObject(Attendance.class);
				attendance.setAttendanceType(AttendanceType.UNMARKED);
				attendance.setSession(s);
				attendance.setStudent(getStudent());
			}

			attendances.add(attendance);
		}

		return attendances;
	}

	public BigDecimal getDurationInMinutes(Date start, Date end) {
		// Gives zero when start or end is null; otherwise the whole minutes come from
		// DurationFormatter.
		if (start == null || end == null)
			return new BigDecimal("0");

		return new BigDecimal(DurationFormatter.parseDurationInMinutes(start, end).intValue());
	}

	@Override
	public void addToAttachmentRelations(AttachmentRelation relation) {
		// Casts to the enrolment-specific relation type, so any other AttachmentRelation subclass
		// throws ClassCastException.
		addToAttachmentRelations((EnrolmentAttachmentRelation) relation);
	}

	@Override
	public void removeFromAttachmentRelations(AttachmentRelation relation) {
		removeFromAttachmentRelations((EnrolmentAttachmentRelation) relation);
	}

	/**
	 * Caches the day-of-year value. It is filled on the first read and never cleared afterwards.
	 */
	private Integer createdOnDayOfYearProperty;

	public Integer getCreatedOnDayOfYearProperty() {
		if (createdOnDayOfYearProperty == null)
			createdOnDayOfYearProperty = (Integer) getValueForKey(CREATED_ON_DAY_OF_YEAR_PROPERTY);
		return createdOnDayOfYearProperty;
	}

	/**
	 *
	 * @return true if this enrolment is duplicit (student has more enrolments
	 *         in the same course class). The checking is done against the
	 *         database.
	 */
	public boolean isDuplicateEnroment() {
		// Students and classes that are not yet saved cannot have stored enrolments, so the check
		// is skipped for them. The query matches this student in this class with a null or
		// STATUSES_LEGIT status. For example, one match that is this record gives false, while one
		// match that is another record, or two matches, give true.
		if (getStudent() == null || getStudent().isNewRecord())
			return false;
		if (getCourseClass() == null || getCourseClass().isNewRecord())
			return false;

		Expression e = ExpressionFactory.matchExp("status", null);
		e = e.orExp(ExpressionFactory.inExp("status", EnrolmentStatus.STATUSES_LEGIT));

		e = e.andExp(ExpressionFactory.matchExp("student", getStudent()));
		e = e.andExp(ExpressionFactory.matchExp("courseClass", getCourseClass()));
		SelectQuery refreshQuery = new SelectQuery(Enrolment.class, e);
		List<Enrolment> enrolments = getObjectContext().performQuery(refreshQuery);

		if (enrolments.size() == 0)
			return false;

		if (enrolments.size() == 1 && enrolments.contains(this))
			return false;

		return true;
	}

	/**
	 * A few search keys are built here and all others go to the shared builder with Student.class.
	 * A key handled here but given an unmatched condition also falls through to that builder.
	 */
	public static Expression createExpressionForKey(String key, Object condition, Object value) {

		// tricky custom tags
		if ("student.find_prop_has_email".equals(key)) {
			String path = "student.contact.email";
			// True means the email contains an @. False and null both match a null email. The
			// value must not be null here.
			if (value.equals("BOOLEAN_TRUE"))
				return ExpressionFactory.likeExp(path, "%@%");

			if (value.toString().equals("BOOLEAN_FALSE"))
				return ExpressionFactory.matchExp(path, null);

			if (value.toString().equals("BOOLEAN_NULL"))
				return ExpressionFactory.matchExp(path, null);
		} else if ("student.contact.postcode".equals(key)) {
			String path = "student.contact.postcode";
			// Postcode conditions are case-insensitive except for = and <>, which match exactly.
			if (condition.equals("STRING_CONTAINS"))
				return ExpressionFactory.likeIgnoreCaseExp(path, "%" + value + "%");
			if (condition.equals("STRING_ENDS"))
				return ExpressionFactory.likeIgnoreCaseExp(path, "%" + value);
			if (condition.equals("STRING_="))
				return ExpressionFactory.matchExp(path, value);
			if (condition.equals("STRING_<>"))
				return ExpressionFactory.noMatchExp(path, value);
			if (condition.equals("STRING_BEGINS"))
				return ExpressionFactory.likeIgnoreCaseExp(path, value + "%");
		} else if ("student.contact.find_prop_age".equals(key)) {
			String path = "student.contact.birthDate";
			// Age is turned into a birth-date threshold by subtracting that many years from today.
			// A null value with = matches a null birth date, and with any other condition matches
			// a non-null one.
			GregorianCalendar gc = new GregorianCalendar();
			if (value == null) {
				if (condition.equals("NUMBER_="))
					return ExpressionFactory.matchExp(path, null);
				else
					return ExpressionFactory.noMatchExp(path, null);
			}

			gc.add(Calendar.YEAR, 0 - ((Integer) value).intValue());
			Date date = gc.getTime();

			// NUMBER_< matches birth dates from the end of the threshold day onwards, and NUMBER_>
			// matches those before the start of that day.
			if (condition.equals("NUMBER_<")) {
				// age is smaller, birthday day is bigger
				return ExpressionFactory.greaterOrEqualExp(path, CommonExpressionFactory
						.nextMidnightMinusOne(date));
			}
			if (condition.equals("NUMBER_>")) {
				return ExpressionFactory.lessExp(path, CommonExpressionFactory.previousMidnight(date));
			}

			// For example, age 30 matches birth dates from the start of the day 31 years ago up to
			// the end of the day 30 years ago.
			if (condition.equals("NUMBER_=")) {
				GregorianCalendar c = new GregorianCalendar();
				c.setTime(date);
				c.add(Calendar.YEAR, -1);
				Date from = c.getTime();

				Expression exp = ExpressionFactory.greaterOrEqualExp(path, CommonExpressionFactory
						.previousMidnight(from));
				exp = exp.andExp(ExpressionFactory.lessExp(path, CommonExpressionFactory.nextMidnight(date)));
				return exp;
			}

			if (condition.equals("NUMBER_<>")) {
				GregorianCalendar c = new GregorianCalendar();
				c.setTime(date);
				c.add(Calendar.YEAR, -1);
				Date from = c.getTime();

				Expression exp = ExpressionFactory.greaterOrEqualExp(path, CommonExpressionFactory
						.previousMidnight(date));
				exp = exp.orExp(ExpressionFactory.lessExp(path, CommonExpressionFactory.nextMidnight(from)));
				return exp;
			}

		} else if ("courseClass.feeExGst".equals(key)) {
			String path = "courseClass.feeExGst";
			// For the fee, NUMBER_> also includes values equal to the given one.
			if (condition.equals("NUMBER_>"))
				return ExpressionFactory.greaterOrEqualExp(path, value);
			if (condition.equals("NUMBER_<"))
				return ExpressionFactory.lessExp(path, value);
			if (condition.equals("NUMBER_="))
				return ExpressionFactory.matchExp(path, value);
			if (condition.equals("NUMBER_<>"))
				return ExpressionFactory.noMatchExp(path, value);
		} else if ("courseClass.course.tag_find_prop".equals(key) || "courseClass.tag_find_prop".equals(key)) {
			Expression expression = null;
			// The + in the path marks an outer join in the Cayenne path syntax. Tag keys always
			// return here, whatever the condition.
			String keyPath = "courseClass.tag_find_prop".equals(key) ? "courseClass.taggingRelations+.tag"
					: "courseClass.course.taggingRelations+.tag";
			expression = ExpressionFactory.matchExp(keyPath, value);
			return expression;
		}

		return PersistentObject.createExpressionForKey(key, condition, value, Student.class);
	}

	/**
	 * A SUCCESS enrolment whose class ended before now reads "Complete". Otherwise the display
	 * name is looked up from the status map.
	 */
	private String getStatusString() {

		Date now = new Date();

		if (getCourseClass() != null && getCourseClass().getEndDateTime() != null
				&& getCourseClass().getEndDateTime().before(now) && EnrolmentStatus.SUCCESS.equals(getStatus()))
			return "Complete";

		return (String) PersistentObject.getKeyForValue(this.getStatus(), getStatuses());
	}

	public boolean isInFinalStatus() {
		// Tests the current status, including null, for membership in STATUSES_FINAL.
		return EnrolmentStatus.STATUSES_FINAL.contains(getStatus());
	}
	
	/**
	 * @return true if there is at least one outcome with not null module
	 */
	public boolean hasVETOutcomes() {
		for (Outcome outcome : getOutcomes()) {
			if (outcome.getModule() != null)
				return true;
		}
		return false;
	}
}
