package ish.oncourse.controller.payslip;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.math.Money;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Payslip;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.qe.TwoViewController;
import ish.util.MoneyFormatter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.text.DefaultFormatter;

import org.apache.log4j.Logger;

/**
 * A base class for all payslip groupings.
 */
public abstract class PayslipsGroupingController <T extends PersistentObject> extends TwoViewController<T> implements
        PayslipViewLineListing {
	
    /**
     * Logger for this controller.
     */
    private static final Logger logger = Logger.getLogger(PayslipsGroupingController.class);

    /**
     * Creates a new instance of a payslip view hierarchy begin at the root record.
     * 
     * @throws IllegalStateException if this controller is a disabled user
     *         session
     * @throws NullPointerException if record is null
     */
    public PayslipsGroupingController(final ViewController parent,
            final CayenneContext context, final T record, final boolean isModal)
            throws IllegalStateException, NullPointerException {

        super(parent, context, record, isModal);

        // A finalised payslip has its quantity and value fields locked by sending access-rights
        // events with level 1. This happens once, at construction.
        if (record instanceof Payslip
                && ((Payslip) record).getIsFinalised()) {

            // all fields should no longer be editable

            fireEvent(new AccessRightsChangeEvent(this, "quantity", 1));
            fireEvent(new AccessRightsChangeEvent(this, "value", 1));
        }
    }

    /**
     * Cancels editing in every editable child controller before cancelling
     * this one.
     * 
     * @see TwoViewController#cancelEditRecord(boolean)
     */
    @Override
    public boolean cancelEditRecord(final boolean operateImmediately) {
        // Every editable child is cancelled without immediate operation before this controller
        // cancels. The super call then decides how and when the cancel is applied.
        for (final Iterator<ViewController> i = getChildControllers().iterator(); i
                .hasNext();) {

            final ViewController vc = i.next();
            if (vc instanceof EditController) {
                ((EditController) vc).cancelEditRecord(false);
            }
        }

        return super.cancelEditRecord(operateImmediately);
    }

    /**
     * @param buff the buffer to add non breaking space characters to
     * @param count the number of non breaking spaces to add to the buffer
     */
    protected void addNonBreakingSpaces(final StringBuilder buff,
            final int count) {
        for (int i = 0; i < count; i++) {
            // Appends the HTML entity for a non-breaking space, so the buffer is intended for HTML
            // rendering. A count of zero or less appends nothing.
            buff.append("&nbsp;");
        }
    }

    /**
     * @return the actual rate per unit
     */
    @Override
    public Money getActualRate() {
        // Child rates are summed, not averaged. For example, children at 20 and 30 give 50.
        // Children returning null are skipped, and with no children the result is zero.
        Money result = Money.ZERO;
        for (final Iterator<PayslipViewLineListing> i = getChildPayslipViewLines()
                .iterator(); i.hasNext();) {

            final Money childResult = i.next().getActualRate();
            if (childResult != null) {
                result = result.add(childResult);
            }
        }

        return result;
    }

    /**
     * @return the total units
     */
    @Override
    public BigDecimal getActualUnits() {
        // Sum of the children's actual units. Null child values are ignored, and with no children
        // the result is zero.
        BigDecimal result = BigDecimal.ZERO;
        for (final Iterator<PayslipViewLineListing> i = getChildPayslipViewLines()
                .iterator(); i.hasNext();) {

            final BigDecimal childResult = i.next().getActualUnits();
            if (childResult != null) {
                result = result.add(childResult);
            }
        }

        return result;
    }

    /**
     * @return the total budgeted rate per unit
     */
    @Override
    public Money getBudgetRate() {
        // Child budget rates are summed in the same way as the actual rates. For example, 15 and
        // 25 give 40.
        Money result = Money.ZERO;
        for (final Iterator<PayslipViewLineListing> i = getChildPayslipViewLines()
                .iterator(); i.hasNext();) {

            final Money childResult = i.next().getBudgetRate();
            if (childResult != null) {
                result = result.add(childResult);
            }
        }

        return result;
    }

    /**
     * @return a collection of payslip view lines as implemented by this
     *         {@link ViewController}'s children
     */
    protected final List<PayslipViewLineListing> getChildPayslipViewLines() {

        // Only child controllers that implement the listing interface are included, in child
        // order. Callers receive a read-only list built fresh on each call.
        final List<PayslipViewLineListing> results = new ArrayList<PayslipViewLineListing>();
        for (final Iterator<ViewController> i = getChildControllers().iterator(); i
                .hasNext();) {
            final ViewController childController = i.next();
            if (childController instanceof PayslipViewLineListing) {
                results.add((PayslipViewLineListing) childController);
            }
        }
        return Collections.unmodifiableList(results);
    }

    /**
     * @return the collection of dates to display for
     */
    @Override
    public Collection<Date> getDatesFor() {
        // Dates from all children are concatenated, and duplicates are kept. A child returning
        // null from getDatesFor would make addAll throw.
        final List<Date> results = new ArrayList<Date>();
        for (final PayslipViewLineListing child : getChildPayslipViewLines()) {
            results.addAll(child.getDatesFor());
        }

        return results;
    }

    /**
     * @see ViewController#getFormatterForKey(String)
     */
    @Override
    public DefaultFormatter getFormatterForKey(final String key) {
        DefaultFormatter result = null;

        // The dates key has no formatter here and falls through to the super call. Money keys use
        // the money formatter, and unit keys use a plain default formatter.
        if (ACTUAL_RATE_KEY.equals(key)) {
            result = MoneyFormatter.getInstance();
        } else if (ACTUAL_UNITS_KEY.equals(key)) {
            result = new DefaultFormatter();
        } else if (BUDGET_RATE_KEY.equals(key)) {
            result = MoneyFormatter.getInstance();
        } else if (ROSTERED_UNITS_KEY.equals(key)) {
            result = new DefaultFormatter();
        } else if (TOTAL_KEY.equals(key)) {
            result = MoneyFormatter.getInstance();
        } else {
            // call super to ensure this is handled
            result = super.getFormatterForKey(key);
        }
        return result;
    }

    /**
     * @return the total units
     */
    @Override
    public BigDecimal getRosteredUnits() {
        // Sum of the children's rostered units. Null child values are ignored.
        BigDecimal result = BigDecimal.ZERO;
        for (final Iterator<PayslipViewLineListing> i = getChildPayslipViewLines()
                .iterator(); i.hasNext();) {

            final BigDecimal childResult = i.next().getRosteredUnits();
            if (childResult != null) {
                result = result.add(childResult);
            }
        }

        return result;
    }

    /**
     * @return the total amount
     */
    @Override
    public Money getTotal() {

        // The total is the sum of the children's totals, not this level's actual rate multiplied
        // by its actual units. Because rates are summed, those two figures generally differ.
        Money result = Money.ZERO;
        for (final Iterator<PayslipViewLineListing> i = getChildPayslipViewLines()
                .iterator(); i.hasNext();) {

            final Money lineTotal = i.next().getTotal();
            if (lineTotal != null) {
                result = result.add(lineTotal);
            }

        }
        return result;
    }

    /**
     * @see ViewController#getValueForKey(String)
     */
    @Override
    public Object getValueForKey(final String key) {
        Object result = null;

        // Each listing key is answered from the aggregated getters, which recompute over the
        // children on every call. Any other key is delegated to the super call.
        if (ACTUAL_RATE_KEY.equals(key)) {
            result = getActualRate();
        } else if (ACTUAL_UNITS_KEY.equals(key)) {
            result = getActualUnits();
        } else if (BUDGET_RATE_KEY.equals(key)) {
            result = getBudgetRate();
        } else if (DATES_FOR_KEY.equals(key)) {
            result = getDatesFor();
        } else if (ROSTERED_UNITS_KEY.equals(key)) {
            result = getRosteredUnits();
        } else if (TOTAL_KEY.equals(key)) {
            result = getTotal();
        } else {
            // call super to ensure this is handled
            result = super.getValueForKey(key);
        }
        return result;
    }

    /**
     * Refresh appropriate custom components - fired in internal calls to
     * {@link #refreshCustomComponents()}.
     * 
     * @see ish.oncourse.controller.ViewController#refreshCustomComponents()
     */
    protected void refreshListing() {
        // Events are fired for the five numeric keys only. No change event is sent for the dates
        // key.
        fireEvent(new CustomValueChangeEvent(this, ACTUAL_RATE_KEY));
        fireEvent(new CustomValueChangeEvent(this, ACTUAL_UNITS_KEY));
        fireEvent(new CustomValueChangeEvent(this, BUDGET_RATE_KEY));
        fireEvent(new CustomValueChangeEvent(this, ROSTERED_UNITS_KEY));
        fireEvent(new CustomValueChangeEvent(this, TOTAL_KEY));
    }

    /**
     * Listing and child controllers are updated.
     *
     * @see ish.oncourse.controller.ViewController#refreshCustomComponents()
     */
    @Override
    public void refreshCustomComponents() {

        // This controller's own listing events are fired first, then each child refreshes
        // recursively, and the super call runs last.
        refreshListing();

        for (final ViewController viewController : getChildControllers()) {
            viewController.refreshCustomComponents();
        }
        super.refreshCustomComponents();
    }
}
