package ish.oncourse.controller.payslip;

import ish.math.Money;
import ish.oncourse.cayenne.ContactInterface;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.payroll.IPayrollCosting;
import ish.payroll.IPayrollFactory;
import ish.payroll.IPayrollGenerating;
import ish.payroll.IPayrollLine;
import ish.payroll.IPayslip;
import ish.view.components.ProgressComponent;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Drives payslip generation activities.
 */
public class PayslipsGenerationController implements Runnable {

	/**
	 * Logger for this controller; the debug lines in run() trace each costing and contact as it is
	 * processed.
	 */
	private static final Logger logger = Logger
			.getLogger(PayslipsGenerationController.class);

	private final IPayrollFactory factory;

	private boolean includeUnapprovedTimesheetAttendance;
	private boolean includeUnmarkedTimesheetAttendance;

	/**
	 * The costings, generators and lines fields are never changed in place. Each add builds a copy
	 * and stores it as an unmodifiable collection, so a collection already returned by a getter
	 * does not change under the caller.
	 */
	private Set<IPayrollCosting> payrollCostings;
	private Set<IPayrollGenerating> payrollGenerators;
	private Map<ContactInterface, Set<IPayrollLine>> payrollLines;

	/**
	 * Unlike the other result fields, this map is mutable and is filled during run(). It is
	 * replaced, not emptied, by clearResults().
	 */
	private Map<ContactInterface, IPayslip> resultingPayslips;

	private final Date untilDate;
	private ProgressComponent progressComponent;
	/**
	 * @param aFactory
	 *            the creator of payslips
	 * @param until
	 *            the date to run payslips until for incomes marked as
	 *            recurring
	 * @param pc
	 *            the component used to display generation progress
	 */
	public PayslipsGenerationController(
			final IPayrollFactory aFactory, final Date until, ProgressComponent pc) {

		super();

		factory = aFactory;
		untilDate = until;
		progressComponent = pc;
		
		// Sets every collection to an empty value, so the getters never return null before the
		// first run().
		clear();
	}

	/**
	 * Adds a single tutor pay for the indicated tutor - to appear in the
	 * listing.
	 * 
	 * @param pay
	 */
	private void addPayrollCosting(final IPayrollCosting pay) {
		if (pay != null) {
			addPayrollCostings(Arrays.asList(pay));
		}
	}

	/**
	 * Adds the indicated tutor pays.
	 * 
	 * @param pays collection of tutor pays
	 */
	private void addPayrollCostings(final Collection<IPayrollCosting> pays) {

		if (pays != null && pays.size() > 0) {

			// Copies the current set and then replaces it. Costings already present, by equals,
			// are not added twice.
			final Set<IPayrollCosting> newPayrollCostings = new HashSet<IPayrollCosting>(
					getCostings());
			newPayrollCostings.addAll(pays);
			payrollCostings = Collections.unmodifiableSet(newPayrollCostings);
		}
	}

	/**
	 * Adds a single payroll line for the indicated contact
	 * 
	 * @param line
	 *            a payroll line
	 * @param contact
	 *            a payroll contact
	 */
	private void addPayrollLineForContact(final IPayrollLine line,
			final ContactInterface contact) {

		if (line != null) {

			addPayrollLinesForContact(Arrays.asList(line), contact);

		}
	}

	/**
	 * Adds payroll lines for the indicated contact.
	 * 
	 * @param lines
	 * @param contact
	 */
	private void addPayrollLinesForContact(final Collection<IPayrollLine> lines,
			final ContactInterface contact) {

		if (lines != null && lines.size() > 0) {
			logger.debug("adding payroll lines:" + lines);
			// Only the outer map is copied. The per-contact sets inside it are shared with the
			// previous map, so the addAll below also changes the set that the old map refers to.
			final Map<ContactInterface, Set<IPayrollLine>> newMap = new HashMap<ContactInterface, Set<IPayrollLine>>(
					getPaylines());

			Set<IPayrollLine> payroll_lines = newMap.get(contact);

			// A null contact is accepted here as a HashMap key. However, run() later calls getName
			// on every key.
			if (payroll_lines == null) {// contact was not found

				payroll_lines = new HashSet<IPayrollLine>();
				newMap.put(contact, payroll_lines);
			}

			payroll_lines.addAll(lines);
			payrollLines = Collections.unmodifiableMap(newMap);
		}
	}

	/**
	 * Adds a single payroll for the indicated lines and contact.
	 * 
	 * @param lines
	 *            collection of tutor pay lines
	 * @param contact
	 *            a tutor
	 */
	private void addPayslipForLinesWithContact(
			final Collection<IPayrollLine> lines, final ContactInterface contact) {

		if (lines != null && lines.size() > 0 && contact != null) {

			logger.debug("adding tutor pay line:" + lines.size() + " contact:"
					+ contact.getName(false));

			// A contact whose lines are all non-payable gets no payslip at all. A single payable
			// line is enough to create one.
			boolean hasMoneyToPay = false;

			for (final IPayrollLine line : lines) {
				if (isPaylinePayable(line)) {
					hasMoneyToPay = true;
					break;
				}
			}

			logger.debug("has money to pay "+hasMoneyToPay);
			
			if (!hasMoneyToPay) {
				return;
			}

			// If a payslip already exists for this contact, new payable lines are added to it, so
			// there is at most one payslip per contact per run.
			IPayslip pay = resultingPayslips.get(contact);
			logger.debug("tutor pay:" + pay);
			if (pay == null) {

				pay = newPayslip(contact, lines);
				resultingPayslips.put(contact, pay);
			} else {

				for (final IPayrollLine payline : lines) {
					if (isPaylinePayable(payline)) {
						pay.addPayline(payline);
					}
				}
			}

			logger.debug("tutor pay updated:" + lines.size() + " - "
					+ pay.getPayslipPaymentLines().size());
		}
	}

	/**
	 * Adds tutor pay generating objects to be used to generate the pays.
	 * 
	 * @param gen
	 *            an generating tutor pay
	 */
	synchronized public void addPayslipGenerator(final IPayrollGenerating gen) {
		if (gen != null) {
			addPayslipGenerators(Arrays.asList(gen));
		}
	}

	/**
	 * Adds tutor pay generating objects to be used to generate the pays.
	 * 
	 * @param gens
	 *            generating tutor pays
	 */
	synchronized public void addPayslipGenerators(
			final Collection<? extends IPayrollGenerating> gens) {
		if (gens != null && gens.size() > 0) {
			final Set<IPayrollGenerating> newGenerators = new HashSet<IPayrollGenerating>(
					getGenerators());
			newGenerators.addAll(gens);
			payrollGenerators = Collections.unmodifiableSet(newGenerators);
		}
	}

	/**
	 * Hook for cleaning up before recalculation; currently does nothing.
	 */
	private void cleanupFromPreviousGenerations() {
	}

	/**
	 * Clears all contents to start again else when {@link #run()} is called
	 * subsequently then all entities will be doubly registered.
	 */
	synchronized public void clear() {
		// Unlike clearResults(), this also drops the registered generators, so they must be added
		// again before the next run().
		payrollGenerators = Collections.emptySet();
		clearResults();
	}

	/**
	 * Clears all results to start again else when {@link #run()} is called
	 * subsequently then all entities will be doubly registered.
	 */
	private void clearResults() {
		// The generators are kept, so run() can be called again. The costings, lines and payslips
		// are reset so that nothing from an earlier run is registered twice.
		payrollCostings = Collections.emptySet();
		payrollLines = Collections.emptyMap();
		resultingPayslips = new HashMap<ContactInterface, IPayslip>();
	}

	/**
	 * @return the collection of potential costings to revise
	 */
	private Collection<IPayrollCosting> getCostings() {
		return payrollCostings;
	}

	/**
	 * @return the pay factory, or null if none
	 */
	synchronized public IPayrollFactory getFactory() {
		return factory;
	}

	/**
	 * @return the generators that will operate to determine pay calculations
	 *         prior to any tutor pay generation
	 */
	synchronized public Collection<IPayrollGenerating> getGenerators() {
		return payrollGenerators;
	}

	/**
	 * @return {@code true} if unapproved attendance should be included in the
	 *         payslip generation process, {@code false} otherwise.
	 */
	synchronized public boolean getIncludeUnapprovedTimesheetAttendance() {
		return includeUnapprovedTimesheetAttendance;
	}

	/**
	 * @return {@code true} if unmarked attendance should be included in the
	 *         payslip generation process, {@code false} otherwise.
	 */
	synchronized public boolean getIncludeUnmarkedTimesheetAttendance() {
		return includeUnmarkedTimesheetAttendance;
	}

	/**
	 * @return the payslip lines organized by payable contact
	 */
	private Map<ContactInterface, Set<IPayrollLine>> getPaylines() {
		return payrollLines;
	}

	/**
	 * Typically only called after an {@link #run()} invocation which will
	 * generate results.
	 * 
	 * @return the resulting payslips
	 */
	synchronized public Collection<IPayslip> getResultingPayslips() {

		logger.debug("return results:" + resultingPayslips.values().size());

		// Returns a live view of the current map's values. The next run() installs a new map, so a
		// view obtained earlier stops reflecting later results.
		return resultingPayslips.values();
	}

	/**
	 * @return the date to generate pays until
	 */
	synchronized public Date getUntilDate() {
		return untilDate;
	}

	/**
	 * @param payline
	 *            a potential payable item
	 * @return true iff the indicated payline should be rendered paid
	 */
	private boolean isPaylinePayable(final IPayrollLine payline) {
		if (payline == null) {
			return false;
		}

		final Money budgetAmount = payline.getPayslipBudgetAmount();
		final BigDecimal budgetQuantity = payline.getPayslipBudgetUnits();
		logger.debug("budget amount and quantity "+budgetAmount+" "+budgetQuantity);

		// A line is payable only when both the budget amount and the budget units are present and
		// strictly positive. For example, amount 50 with units 0, or amount 0 with units 2, is not
		// payable.
		return (budgetAmount != null)
				&& Money.ZERO.isLessThan(budgetAmount)
				&& (budgetQuantity != null)
				&& BigDecimal.ZERO.compareTo(budgetQuantity) < 0;
	}

	/**
	 * Creates pays for the specified lines and known contact for those lines.
	 * 
	 * @param contact
	 * @param lines
	 * @return the specified tutor pay, or null if none can be made
	 */
	private IPayslip newPayslip(final ContactInterface contact,
			final Collection<IPayrollLine> lines) {

		IPayslip result = null;

		// Returns null for a null contact or for empty lines. The only caller has already checked
		// both.
		if (contact != null && lines != null && lines.size() > 0) {
			result = getFactory()
					.newInstance();

			result.setContact(contact);

			for (final IPayrollLine payline : lines) {
				result.addPayline(payline);
			}
		}
		return result;
	}

	/**
	 * Generates {@link IPayrollCosting} objects, then populates those
	 * {@link IPayrollLine} entities, then groups the entities by contact, then
	 * creates pays for each grouping combining as appropriate.
	 * 
	 * @see Runnable#run()
	 */
	@Override
	synchronized public void run() {
		// Progress is reported at 0, 30, 60 and 90 as each stage completes. This method never sets
		// it to 100.
		progressComponent.display();
		progressComponent.setProgress(0);

		// Results are reset at the start of every run, so calling run() twice does not duplicate
		// costings, lines or payslips.
		clearResults();

		logger.debug("running generator with settings : include unapproved : "
				+ getIncludeUnapprovedTimesheetAttendance() + " unmarked : "
				+ getIncludeUnmarkedTimesheetAttendance());

		for (final IPayrollGenerating gen : getGenerators()) {
			addPayrollCostings(gen.payslipCostings(getUntilDate()));
		}

		logger.debug("costings count:" + getCostings().size());
		progressComponent.setProgress(30);
		cleanupFromPreviousGenerations();

		for (final IPayrollCosting costing : getCostings()) {
			// Every costing is cast to PersistentObject for logging. A costing that is not a
			// PersistentObject throws ClassCastException here.
			logger.debug("costing:"
					+ ((PersistentObject) costing).getObjectId());
			// The lines must be recalculated before the unpaid lines are read. Otherwise
			// unpaidPayslipLines would return lines from before this run's until date and
			// attendance settings.
			costing.updatePayslipLines(getUntilDate(),
					getIncludeUnapprovedTimesheetAttendance(),
					getIncludeUnmarkedTimesheetAttendance());

			logger.debug("obtain:"
					+ ((PersistentObject) costing).getObjectId());
			final List<IPayrollLine> payslipLines = costing
					.unpaidPayslipLines(getUntilDate());
			logger.debug("adding:" + payslipLines.size());
			// Lines are grouped by the costing's contact, so several costings for the same contact
			// merge into one set of lines.
			addPayrollLinesForContact(payslipLines, costing
					.getContact());
		}

		progressComponent.setProgress(60);

		logger.debug("generating tutor pay...");
		// Every contact key must be non-null, because getName is called on it for logging.
		for (final ContactInterface contact : getPaylines().keySet()) {
			logger.debug("next contact..." + contact.getName(false) + " : "
					+ getPaylines().get(contact).size());
			addPayslipForLinesWithContact(getPaylines().get(contact), contact);
		}
		progressComponent.setProgress(90);

	}


	/**
	 * @param flag
	 *            whether signed off but unapproved attendance records should be
	 *            included when generating tutor pay
	 */
	synchronized public void setIncludeUnapprovedTimesheetAttendance(
			final boolean flag) {
		this.includeUnapprovedTimesheetAttendance = flag;
	}

	/**
	 * @param flag
	 *            whether unmarked attendance records should be included when
	 *            generating tutor pay
	 */
	synchronized public void setIncludeUnmarkedTimesheetAttendance(
			final boolean flag) {
		this.includeUnmarkedTimesheetAttendance = flag;
	}
}
