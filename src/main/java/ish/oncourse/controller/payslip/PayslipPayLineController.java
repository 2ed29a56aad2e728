/*
 * Drives one pay line of a payslip editor: the view reads and writes its fields by key, and
 * getValueForKey and setValueForKey pass date, description, quantity, value and isEnabled to a
 * field handler. The handler is picked once in init(), from whether the record has a class cost:
 * cost lines take their rate from getValue, other lines read getPriceEachExTax. Turning a line off
 * deletes its record from the context, and turning it back on restores or rebuilds it. After any
 * change, fields, access rights and the totals row up the controller tree are refreshed. Column
 * labels and which columns are hidden follow the class cost's repetition type.
 */
package ish.oncourse.controller.payslip;

import ish.common.types.ClassCostRepetitionType;
import ish.event.AccessRightsChangeEvent;
import ish.event.CustomEvent;
import ish.event.CustomValueChangeEvent;
import ish.math.Money;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.PayLine;
import ish.oncourse.cayenne.Payslip;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.payslip.PayslipPayLineEditView;
import ish.oncourse.view.payslip.PayslipPayLineLine;
import ish.util.DateFormatter;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.validation.ValidationWarning;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.text.DefaultFormatter;

import org.apache.cayenne.PersistenceState;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;

public class PayslipPayLineController extends PayslipsGroupingController<PayLine> {
    /**
     * Maps the four editable fields to the current record and shares the "has value" checks and
     * deletion. Only sendEvent checks the disableEvents flag; direct fireEvent calls are not gated
     * by it.
     */
    private abstract class _FieldHandler {
        private volatile boolean disableEvents;

        abstract public Date getDate();

        abstract public String getDescription();

        abstract public BigDecimal getQuantity();

        abstract public Money getRate();

        abstract public Payslip getPayslip();

        void deleteRecord() {
            getContext().deleteObjects(getRecord());
        }

        void disableEvents() {
            disableEvents = true;
        }

        void enableEvents() {
            disableEvents = false;
        }

        boolean hasDate() {
            return getDate() != null;
        }

        boolean hasDescription() {
            return StringUtils.isNotBlank(getDescription());
        }

        boolean hasQuantity() {
            // compareTo rather than equals, so a quantity of 0.00 also counts as no quantity.
            return (getQuantity() != null) && getQuantity().compareTo(BigDecimal.ZERO) != 0;
        }

        boolean hasRate() {
            return (getRate() != null) && !Money.ZERO.equals(getRate());
        }

        boolean hasRecord() {
            return getRecord() != null;
        }

        abstract public void init();

        abstract public boolean isEnabled();

        /**
         * Returns the given result unchanged; each subclass adds its own warnings or failures to
         * it.
         */
        ValidationResult performLocationValidation(final ValidationResult performLocalValidation) {
            return performLocalValidation;
        }

        void sendEvent(CustomEvent e) {
            if (!disableEvents) {
                fireEvent(e);
            }
        }

        abstract public void setDate(Date date);

        abstract public void setDescription(String value);

        abstract public void setIsEnabled(boolean flag);

        abstract public void setQuantity(BigDecimal quantity);

        abstract public void setRate(Money rate);
    }

    /**
     * Handler for lines tied to a class cost; the rate shown and edited is the record's value.
     */
    private class CostLineFieldHandler extends _FieldHandler {
        private boolean isEnabled;

        public Date getDate() {
            return getRecord().getDateFor();
        }

        public String getDescription() {
            return getRecord().getDescription();
        }

        public BigDecimal getQuantity() {
            return getRecord().getQuantity();
        }

        public Money getRate() {
            return getRecord().getValue();
        }

        public void init() {
            // A cost line starts enabled only with a record, a date and a nonzero rate and
            // quantity. For example, quantity 2 at rate 0 starts disabled, and setIsEnabled(false)
            // then deletes the record from the context.
            setIsEnabled(hasRecord() && !(isEitherZero()) && hasDate());
        }

        public boolean isEnabled() {
            return isEnabled;
        }

        @Override
        ValidationResult performLocationValidation(ValidationResult validation) {
            ValidationResult result = super.performLocationValidation(validation);

            // Only warnings are added here, so a disabled or zero-valued cost line never fails
            // validation.
            if (!isEnabled()) {
                result.addWarning(ValidationWarning.validationWarning(this, "total", "Defer payment until next tutor pay."));
            } else if (isEitherZero()) {
                result.addWarning(ValidationWarning.validationWarning(this, "total", "Deny payment for this item."));
            }

            return result;
        }

        public void setDate(Date date) {
            getRecord().setDateFor(date);
        }

        public void setDescription(String value) {
            getRecord().setDescription(value);
        }

        public void setIsEnabled(boolean flag) {
            // Enabling keeps the edited quantity and rate, invalidates the record to drop other
            // unsaved changes, then writes them back; disabling deletes the record. Handler events
            // stay off while this runs and come back on in finally, even if a step throws.
            isEnabled = flag;

            disableEvents();

            try {
                if (isEnabled()) {
                    final BigDecimal quantity = getQuantity();
                    final Money rate = getRate();

                    undoRecordChanges();

                    // equals is scale-sensitive, so only an exact BigDecimal.ZERO is skipped; 0.00
                    // or null is written back.
                    if (!BigDecimal.ZERO.equals(quantity)) {
                        setQuantity(quantity);
                    }

                    if (!Money.ZERO.equals(rate)) {
                        setRate(rate);
                    }

                    refreshAllFields();
                } else {
                    deleteRecord();
                }
            } finally {
                enableEvents();
            }

            // Runs after the record change, so access rights and totals reflect the new enabled
            // state.
            updateFieldsAccess(isEnabled());

            updateTotals();
        }

        public void setQuantity(BigDecimal quantity) {
            // Each setter refreshes the totals so the totals row follows every edit.
            getRecord().setQuantity(quantity);
            updateTotals();
        }

        public void setRate(Money rate) {
            getRecord().setValue(rate);
            updateTotals();
        }

        private void undoRecordChanges() {
            getContext().invalidateObjects(Arrays.asList(getRecord()));
        }

        @Override
        public Payslip getPayslip() {
            return getRecord().getPayslip();
        }
    }

    /**
     * Handler for lines without a class cost; it starts enabled, and the rate is read through
     * getPriceEachExTax but written through setValue.
     */
    private class CustomLineFieldHandler extends _FieldHandler {
        boolean isEnabled = true;

        /**
         * Does nothing when no record is present. Otherwise it builds a new PayLine that
         * copies the payslip, date, description, quantity and rate, in that order, from the
         * current record.
         */
        private void createRecord() {
            if (hasRecord()) {
                // retrieve the required data while the old object is still queryable
                final Payslip payslip = getPayslip();
                final BigDecimal quantity = getQuantity();
                final Money rate = getRate();
                final String description = getDescription();
                final Date date = getDate();

                // Cast to Cayenne's own context for newObject; setRecord makes every later get or
                // set act on the new line instead of the dropped one.
                setRecord(((org.apache.cayenne.CayenneContext) getContext()).newObject(PayLine.class));
                getRecord().setPayslip(payslip);

                getRecord().setDateFor(date);
                getRecord().setDescription(description);
                getRecord().setQuantity(quantity);
                getRecord().setValue(rate);
            }
        }

        private void undoRecordChanges() {
            getContext().invalidateObjects(Arrays.asList(getRecord()));
        }

        public Date getDate() {
            return getRecord().getDateFor();
        }

        public String getDescription() {
            return getRecord().getDescription();
        }

        public BigDecimal getQuantity() {
            return getRecord().getQuantity();
        }

        public Money getRate() {
            return getRecord().getPriceEachExTax();
        }

        public void init() {
            // Enabled whenever a record exists. Missing values then get defaults: today's date,
            // quantity 1, rate zero.
            setIsEnabled(hasRecord());

            if (!hasDate()) {
                // Truncating to Calendar.DATE drops the time, so 14:35 today becomes 00:00 today.
                setDate(DateUtils.truncate(new Date(), Calendar.DATE));
            }
            if (!hasQuantity()) {
                setQuantity(BigDecimal.ONE);
            }
            if (!hasRate()) {
                setRate(Money.ZERO);
            }
        }

        public boolean isEnabled() {
            return isEnabled;
        }

        ValidationResult performLocationValidation(ValidationResult validation) {
            ValidationResult result = super.performLocationValidation(validation);

            // A disabled line only warns. An enabled one fails without a date or description, and
            // only warns on a zero quantity or rate.
            if (!isEnabled()) {
                result.addWarning(ValidationWarning.validationWarning(this, "total", "When disabled this item will be marked for deletion."));
            } else {
                if (!hasDate()) {
                    result.addFailure(ValidationFailure.validationFailure(this, "dateFor", "A valid date is required"));
                }

                if (!hasDescription()) {
                    result.addFailure(ValidationFailure.validationFailure(this, "description", "A valid description is required"));
                }

                if (!hasQuantity()) {
                    result.addWarning(ValidationWarning.validationWarning(this, "quantity", "We suggest a value greater than zero."));
                }

                if (!hasRate()) {
                    result.addWarning(ValidationWarning.validationWarning(this, "value", "We suggest a value greater than zero."));
                }
            }

            return result;
        }

        public void setDate(Date date) {
            getRecord().setDateFor(date);
        }

        public void setDescription(String value) {
            getRecord().setDescription(value);
        }

        public void setIsEnabled(boolean flag) {
            isEnabled = flag;

            // Events stay off during the rebuild or delete and are turned back on in finally.
            disableEvents();

            try {
                if (isEnabled()) {
                    // A saved line gets its saved values back; a new line, dropped when it was
                    // disabled, is built again from its values.
                    if (getRecord().getPersistenceState() == PersistenceState.TRANSIENT) {
                        createRecord();
                    } else {
                        undoRecordChanges();
                    }

                    refreshAllFields();
                } else {
                    deleteRecord();
                }
            } finally {
                enableEvents();
            }

            updateFieldsAccess(isEnabled());

            updateTotals();
        }

        public void setQuantity(BigDecimal quantity) {
            // A null entry is stored as zero, so clearing the quantity field leaves 0 rather than
            // null on the record.
            getRecord().setQuantity(quantity == null ? BigDecimal.ZERO : quantity);
            updateTotals();
        }

        public void setRate(Money rate) {
            getRecord().setValue(rate == null ? Money.ZERO : rate);
            updateTotals();
        }

        @Override
        public Payslip getPayslip() {
            // a hollow or dropped record takes its payslip from the enclosing payslip edit controller
            if (getRecord().getPersistenceState() == PersistenceState.HOLLOW || getRecord().getPersistenceState() == PersistenceState.TRANSIENT) {
                // Assumes the grandparent controller is a PayslipEditController; any other type
                // throws ClassCastException.
                PayslipEditController rootController = ((PayslipEditController) getParentController().getParentController());
                return rootController.getRecord();
            } else {
                return getRecord().getPayslip();
            }
        }
    }

    private static final Logger logger = Logger.getLogger(PayslipPayLineController.class);
    /**
     * Keys for the column labels, answered by getValueForKey and hidden by
     * hideRelevantSubheadings.
     */
    public static final String SUBHEADING_ACTUAL_RATE_DESCRIPTION_KEY = "subheadingActualRateDescription";
    public static final String SUBHEADING_ACTUAL_UNITS_DESCRIPTION_KEY = "subheadingActualUnitsDescription";
    public static final String SUBHEADING_BUDGETED_RATE_DESCRIPTION_KEY = "subheadingBudgetedRateDescription";
    public static final String SUBHEADING_BUDGETED_UNITS_DESCRIPTION_KEY = "subheadingBudgetedUnitsDescription";
    public static final String SUBHEADING_DATE_FOR_DESCRIPTION_KEY = "subheadingDateForDescription";
    public static final String SUBHEADING_ENABLED_DESCRIPTION_KEY = "subheadingEnabledDescription";
    public static final String SUBHEADING_TOTAL_DESCRIPTION_KEY = "subheadingTotalDescription";

    public final static String IS_ENABLED_KEY = "isEnabled";

    /**
     * Created by init(); it must exist before any field key is read or written.
     */
    private _FieldHandler handler;

    private final boolean includeSubheadings;

    public PayslipPayLineController(final ViewController parent, final CayenneContext context, final PayLine record) throws IllegalStateException, NullPointerException {
        this(parent, context, record, true);
    }

    public PayslipPayLineController(final ViewController parent, final CayenneContext context, final PayLine record, boolean includeSubheadings) throws IllegalStateException, NullPointerException {
        // includeSubheadings is stored before initView because hideRelevantSubheadings reads it.
        super(parent, context, record, false);

        this.includeSubheadings = includeSubheadings;

        initView();

        // lock controls to restrict the users access.
        if (record.getPayslip().getIsFinalised()) {
            fireEvent(new AccessRightsChangeEvent(this, IS_ENABLED_KEY, 0));
            fireEvent(new AccessRightsChangeEvent(this, "quantity", 1));
            fireEvent(new AccessRightsChangeEvent(this, "value", 1));
        }
    }

    public Money getActualRate() {
        return getRecord().getValue();
    }

    public BigDecimal getActualUnits() {
        return getRecord().getQuantity();
    }

    public Money getBudgetRate() {
        return getRecord().getBudgetedValue();
    }

    /**
     * Holds one date, or none when the line has no date.
     */
    public Collection<Date> getDatesFor() {
        if (getRecord().getDateFor() != null) {
            return Arrays.asList(getRecord().getDateFor());
        }

        return Collections.emptyList();
    }

    public String getEntityName() {
        return null;
    }

    @Override
    public DefaultFormatter getFormatterForKey(String key) {
        // Only cost lines get the date formatter; other keys and custom lines use the inherited
        // one.
        if ("dateFor".equals(key) && handler instanceof CostLineFieldHandler) {
            return new DateFormatter(true);
        } else {
            return super.getFormatterForKey(key);
        }
    }

    @Override
    public PayslipPayLineLine getLineView() {
        return (PayslipPayLineLine) super.getLineView();
    }

    public String getRecordDescription() {
        return null;
    }

    public BigDecimal getRosteredUnits() {
        return getRecord().getBudgetedQuantity();
    }

    public String getSubheadingActualRateDescription() {
        // Fixed costs are labelled as amounts; every other type, including lines with no class
        // cost, as rates.
        String result = "Actual rate";

        if (isFixedCost()) {
            result = "Actual amount";
        }

        return result;
    }

    public String getSubheadingActualUnitsDescription() {
        // Checked in this order; PER_UNIT and PER_TIMETABLED_HOUR both show hours, and a line with
        // no class cost falls through to "Actual units".
        String result = null;

        if (isPerEnrolmentCost()) {
            result = "Actual Enrolments";
        } else if (isPerHourCost() || isPerTimetabledHourCost()) {
            result = "Actual hours";
        } else if (isPerSessionCost()) {
            result = "Actual sessions";
        } else if (isFixedCost()) {
            result = "Actual amount";
        } else {
            result = "Actual units";
        }

        return result;
    }

    public String getSubheadingBudgetedRateDescription() {
        String result = "Budgeted rate";

        if (isFixedCost()) {
            result = "Budgeted amount";
        }

        return result;
    }

    public String getSubheadingBudgetedUnitsDescription() {
        // Same choice as the actual-units label, with "Budgeted" in place of "Actual".
        String result = null;

        if (isPerEnrolmentCost()) {
            result = "Budgeted Enrolments";
        } else if (isPerHourCost() || isPerTimetabledHourCost()) {
            result = "Budgeted hours";
        } else if (isPerSessionCost()) {
            result = "Budgeted sessions";
        } else if (isFixedCost()) {
            result = "Budgeted amount";
        } else {
            result = "Budgeted units";
        }

        return result;
    }

    public String getSubheadingDateForDescription() {
        return "Date";
    }

    public String getSubheadingEnabledDescription() {
        return "";
    }

    public String getSubheadingTotalDescription() {
        return "Total";
    }

    public Money getTotal() {
        // Zero when the handler is disabled or there is no record. Disabled lines therefore add
        // nothing to the sum in PayslipPaylinesTotalController.
        Money total = Money.ZERO;

        if (handler.isEnabled() && (getRecord() != null)) {
            total = getRecord().getTotal();
        }

        return total;
    }

    @Override
    public Object getValueForKey(final String key) {
        if (SUBHEADING_ACTUAL_RATE_DESCRIPTION_KEY.equals(key)) {
            return getSubheadingActualRateDescription();
        } else if (SUBHEADING_ACTUAL_UNITS_DESCRIPTION_KEY.equals(key)) {
            return getSubheadingActualUnitsDescription();
        } else if (SUBHEADING_BUDGETED_RATE_DESCRIPTION_KEY.equals(key)) {
            return getSubheadingBudgetedRateDescription();
        } else if (SUBHEADING_BUDGETED_UNITS_DESCRIPTION_KEY.equals(key)) {
            return getSubheadingBudgetedUnitsDescription();
        } else if (SUBHEADING_DATE_FOR_DESCRIPTION_KEY.equals(key)) {
            return getSubheadingDateForDescription();
        } else if (SUBHEADING_ENABLED_DESCRIPTION_KEY.equals(key)) {
            return getSubheadingEnabledDescription();
        } else if (SUBHEADING_TOTAL_DESCRIPTION_KEY.equals(key)) {
            return getSubheadingTotalDescription();
        } else if ("isEnabled".equals(key)) {
            return handler.isEnabled();
        } else if ("dateFor".equals(key)) {
            return handler.getDate();
        } else if ("quantity".equals(key)) {
            return handler.getQuantity();
        } else if ("value".equals(key)) {
            return handler.getRate();
        } else if ("description".equals(key)) {
            return handler.getDescription();
        }

        return super.getValueForKey(key);
    }

    /**
     * Hides every label when subheadings are off. Fixed and per-session costs hide both units
     * labels, and per-enrolment hides only the budgeted one; each hidden key gets an access-right
     * event at level 0.
     */
    private void hideRelevantSubheadings() {
        List<String> allKeys = Arrays.asList(
                SUBHEADING_ACTUAL_RATE_DESCRIPTION_KEY,
                SUBHEADING_ACTUAL_UNITS_DESCRIPTION_KEY,
                SUBHEADING_BUDGETED_RATE_DESCRIPTION_KEY,
                SUBHEADING_BUDGETED_UNITS_DESCRIPTION_KEY,
                SUBHEADING_DATE_FOR_DESCRIPTION_KEY,
                SUBHEADING_ENABLED_DESCRIPTION_KEY,
                SUBHEADING_TOTAL_DESCRIPTION_KEY
        );

        Set<String> keys = new HashSet<String>();

        if (!includeSubheadings) {
            keys.addAll(allKeys);
        } else if (isFixedCost() || isPerSessionCost() || isPerEnrolmentCost()) {
            if (!isPerEnrolmentCost()) {
                keys.add(SUBHEADING_ACTUAL_UNITS_DESCRIPTION_KEY);
            }
            keys.add(SUBHEADING_BUDGETED_UNITS_DESCRIPTION_KEY);
        }

        for (String key : keys) {
            fireEvent(new AccessRightsChangeEvent(this, key, 0));
        }
    }

    protected void init() {
        // Chosen once. A class cost added to or removed from the record later does not switch the
        // handler.
        handler = isCostLine() ? new CostLineFieldHandler() : new CustomLineFieldHandler();
    }

    private void initView() {
        // The view panel and line view are set before super.init(). handler.init() runs before
        // refreshAllFields so the views show any defaults it wrote. Validation runs last, on the
        // settled values.
        setViewPanel(new PayslipPayLineEditView(this), "CONTROL_PANEL_NONE");
        setLineView(new PayslipPayLineLine(this, getRootEditController().getAllViewLines()));

        super.init();

        handler.init();

        refreshAllFields();

        hideRelevantSubheadings();

        processValidation();
    }

    public boolean showSubheadings() {
        return includeSubheadings;
    }

    private boolean isBothZero() {
        // True only when the value is Money.ZERO and the quantity compares equal to zero; a null
        // quantity gives false.
        return Money.ZERO.equals(getValueForKey("value")) && handler.getQuantity() != null && handler.getQuantity().compareTo(BigDecimal.ZERO) == 0;
    }

    private boolean isCostLine() {
        return getRecord().getClassCost() != null;
    }

    private boolean isEitherZero() {
        // Either factor at zero is enough: rate 0 with quantity 3 gives true. A null rate or null
        // quantity does not count as zero here.
        return Money.ZERO.equals(handler.getRate()) || (handler.getQuantity() != null && handler.getQuantity().compareTo(BigDecimal.ZERO) == 0);
    }

    private boolean isFixedCost() {
        // False when there is no record or no class cost, as in the other repetition-type checks
        // below.
        if ((getRecord() != null) && (getRecord().getClassCost() != null) && ClassCostRepetitionType.FIXED.equals(getRecord().getClassCost().getRepetitionType())) {
            return true;
        }

        return false;
    }

    private boolean isPerEnrolmentCost() {
        if ((getRecord() != null) && (getRecord().getClassCost() != null) && ClassCostRepetitionType.PER_ENROLMENT.equals(getRecord().getClassCost().getRepetitionType())) {
            return true;
        }

        return false;
    }

    private boolean isPerHourCost() {
        if ((getRecord() != null) && (getRecord().getClassCost() != null) && ClassCostRepetitionType.PER_UNIT.equals(getRecord().getClassCost().getRepetitionType())) {
            return true;
        }

        return false;
    }

    private boolean isPerSessionCost() {
        if ((getRecord() != null) && (getRecord().getClassCost() != null) && ClassCostRepetitionType.PER_SESSION.equals(getRecord().getClassCost().getRepetitionType())) {
            return true;
        }

        return false;
    }

    private boolean isPerTimetabledHourCost() {
        if ((getRecord() != null) && (getRecord().getClassCost() != null) && ClassCostRepetitionType.PER_TIMETABLED_HOUR.equals(getRecord().getClassCost().getRepetitionType())) {
            return true;
        }

        return false;
    }

    /**
     * Pads with "&nbsp;" until the length reaches len. Each entity adds six characters, so the
     * result can run past len. For example, "ab" padded to 5 gives "ab&nbsp;", eight characters
     * long.
     */
    private String paddedString(String string, int len) {
        StringBuilder buff = new StringBuilder();

        if (string != null) {
            buff.append(string);
        }

        while (buff.length() < len) {
            buff.append("&nbsp;");
        }

        return buff.toString();
    }

    public ValidationResult performLocalValidation() {
        // The inherited checks run first, and the handler then adds its own warnings and failures
        // to the same result.
        return handler.performLocationValidation(super.performLocalValidation());
    }

    void refreshAllFields() {
        // Tells the views to reload all four fields, needed after the record is invalidated,
        // rebuilt or deleted.
        List<String> keys = Arrays.asList(
                "dateFor",
                "description",
                "quantity",
                "value"
        );

        for (String key : keys) {
            fireEvent(new CustomValueChangeEvent(this, key));
        }
    }

    void refreshQuantity() {
        fireEvent(new CustomValueChangeEvent(this, "quantity"));
    }

    void refreshRate() {
        fireEvent(new CustomValueChangeEvent(this, "value"));
    }

    public void select() {
    }

    public void setValueForKey(final String key, final Object value) {
        if (IS_ENABLED_KEY.equals(key)) {
            // Boolean.valueOf on the text: null becomes "false", "TRUE" gives true, and any text
            // other than a case-insensitive "true" gives false. The other keys cast directly and
            // throw ClassCastException on a wrong type.
            handler.setIsEnabled(Boolean.valueOf(value == null ? "false" : value.toString()));
        } else if ("dateFor".equals(key)) {
            handler.setDate((Date) value);
        } else if ("description".equals(key)) {
            handler.setDescription((String) value);
        } else if ("quantity".equals(key)) {
            handler.setQuantity((BigDecimal) value);
        } else if ("value".equals(key)) {
            handler.setRate((Money) value);
        } else {
            super.setValueForKey(key, value);
        }
    }

    void updateFieldsAccess(boolean enable) {
        // Every field gets level 4 when enabled and 1 when not. Fixed, per-session and
        // per-enrolment costs then override budgetedQuantity to 0, and quantity to 0, or to 1 for
        // per-enrolment, whatever the enabled state. The events leave in HashMap order, which is
        // unspecified.
        List<String> keys = Arrays.asList("dateFor", "description", "quantity", "value");

        Map<String, Integer> keyValues = new HashMap<String, Integer>();

        for (String key : keys) {
            keyValues.put(key, enable ? 4 : 1);
        }

        if (isFixedCost() || isPerSessionCost() || isPerEnrolmentCost()) {
            keyValues.put("budgetedQuantity", 0);

            if (!isPerEnrolmentCost()) {
                keyValues.put("quantity", 0);
            } else {
                keyValues.put("quantity", 1);
            }
        }

        // finally send an event out to all parties interested in this change
        for (Map.Entry<String, Integer> entry : keyValues.entrySet()) {
            fireEvent(new AccessRightsChangeEvent(this, entry.getKey(), entry.getValue()));
        }

        updateIsEnabled();

        updateTotals();
    }

    private void updateIsEnabled() {
        fireEvent(new CustomValueChangeEvent(this, "isEnabled"));
    }

    private void updateTotals() {
        // refresh the totals across the whole controller tree
        getRootController().fireEvent(new CustomValueChangeEvent(this, "total"), true);
        getRootController().fireEvent(new CustomValueChangeEvent(this, PayslipPaylinesTotalController.SUBHEADINGS_DESCRIPTION_KEY), true);
    }

    public PayslipEditController getRootEditController() {
        // Walks up the parents until it reaches a PayslipEditController; returns null if there is
        // none.
        ViewController parentController = getParentController();

        while ((parentController != null) && !(parentController instanceof PayslipEditController)) {
            parentController = parentController.getParentController();
        }

        return (PayslipEditController) parentController;
    }
}
