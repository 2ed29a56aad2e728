/*
 * Edits an UnavailableRule for a parent view controller, giving new records default dates and a
 * sequence, and mapping the rule's until date and repetition count to a single END_OPTION choice.
 * Reading END_OPTION derives it from those two fields until a choice has been stored. Writing it
 * clears whichever field the choice does not use. Other value writes also go to the parent
 * controller, and refreshCustomComponents recomputes access-rights masks for the date, repeat and
 * ending fields, then asks a timetable parent to reload its calendar. Action events are all passed
 * up to the parent.
 */
package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.common.types.SessionRepetitionType;
import ish.event.AccessRightsChangeEvent;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.UnavailableRule;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.timetable.TimetableViewController;
import ish.oncourse.view.entity.UnavailableRuleEditView;
import ish.util.IntegerNumberFormatter;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.Date;
import java.util.Map;

import javax.swing.text.DefaultFormatter;

import org.apache.log4j.Logger;

public class UnavailableRuleEditController extends EditController<UnavailableRule> {
    /**
     * View keys for labels and the ending choice that are not rule properties;
     * refreshCustomComponents sends them masks, and END_OPTION also has its own choices and value.
     */
    public static final String REPEAT_EVERY_LABEL = "REPEAT_EVERY_LABEL";
    public static final String TIMES_LABEL = "TIMES_LABEL";
    public static final String END_OPTION = "END_OPTION";
    public static final String END_LABEL = "END_LABEL";

    private static Logger logger = Logger.getLogger(UnavailableRuleEditController.class);

    public UnavailableRuleEditController(ViewController parent, CayenneContext context, UnavailableRule record, Boolean isModal) throws IllegalStateException, NullPointerException {
        // call to super
        super(parent,context,record, isModal);
    }

    @Override
    public void init() {
    	this.keyCode = KeyCode.CLASS;
    	// The record may be null because allowNullRecord returns true, so defaults are applied
    	// only to a new, non-null record.
    	if (this.getRecord() != null && this.getRecord().isNewRecord()){
    		// Start and end both default to the current moment, so a new rule begins as a
    		// zero-length period.
    		this.getRecord().setStartDateTime(new Date());
    		this.getRecord().setEndDateTime(new Date());
            this.getRecord().setSequence(100);
    	}
        // set view
        this.setViewPanel(new UnavailableRuleEditView(this), "CONTROL_PANEL_EDIT");
        // call to super
        super.init();

        // Runs after super.init so the first set of masks reflects the record as it was loaded and
        // defaulted.
        this.refreshCustomComponents();
    }

    @Override
    public String getEntityName() {
        return "UnavailableRule";
    }

    @Override
    public String getRecordDescription() {
        return "Unavailable Rule";
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        logger.debug("property change event for " + evt.getPropertyName());
        // The selected rule replaces the edited record, and the masks are recomputed before the
        // superclass sees the event; a null new value is accepted because null records are
        // allowed.
        if ("cal_unavailable_rule_selected".equals(evt.getPropertyName())) {
            logger.debug("selecting rule for edit)");
            this.setRecord((UnavailableRule) evt.getNewValue());
            this.refreshCustomComponents();
        }
        super.propertyChange(evt);
    }

    @Override
    public DefaultFormatter getFormatterForKey(String key) {
        // Both count fields are edited as integers; any other key uses the superclass formatter.
        if ("recurrenceInterval".equals(key) || "repetitionCount".equals(key)) {
            return new IntegerNumberFormatter();
        } else {
            return super.getFormatterForKey(key);
        }
    }


    @Override
    public Map<String, ?> getChoicesForKey(String key) {
        logger.debug("getting options for " + key);
        if (END_OPTION.equals(key)) {
            // The strings "Never", "On date" and "After" that getValueForKey and setValueForKey
            // compare against must match the values offered here.
            return UnavailableRule.StandardRepetitionEndings;
        }
        else
            return super.getChoicesForKey(key);
    }

    @Override
    public Object getValueForKey(String key) {
        // Derivation happens only when no END_OPTION is stored and a record exists; an until date
        // wins over a count, so until set with count 3 gives "On date", and a count of 0 or null
        // with no until date gives "Never".
        if (END_OPTION.equals(key) && super.getValueForKey(END_OPTION) == null && this.getRecord() != null) {
            if (this.getRecord().getUntilDateTime() != null) {
                return "On date";
            } else if (this.getRecord().getRepetitionCount() != null && this.getRecord().getRepetitionCount() > 0) {
                return "After";
            } else {
                return "Never";
            }
        }else
                return super.getValueForKey(key);
    }

    @Override
    public void setValueForKey(String key, Object value) {
        // The all-day flag is written only when the view is an UnavailableRuleEditView; copying
        // start into end goes back through this method's general branch, so endDateTime is also
        // sent to the parent.
        if ("allDay".equals(key)) {
            if (this.getEditView() instanceof UnavailableRuleEditView) {
                this.getRecord().setAllDay((Boolean) value);
                this.setValueForKey("endDateTime", this.getValueForKey("startDateTime"));
            }
            refreshCustomComponents();
        } else {
            if (END_OPTION.equals(key)) {
                // Each choice clears the field it does not use: "On date" keeps an existing until
                // date or uses now, and "After" keeps an existing count or uses 1; an unknown
                // value leaves both fields alone.
                if ("Never".equals(value)) {
                    this.getRecord().setRepetitionCount(null);
                    this.getRecord().setUntilDateTime(null);
                } else if ("On date".equals(value)) {
                    this.getRecord().setRepetitionCount(null);
                    if (this.getRecord().getUntilDateTime() == null) {
                        this.getRecord().setUntilDateTime(new Date());
                    }
                    
                } else if ("After".equals(value)) {
                    this.getRecord().setUntilDateTime(null);
                    if (this.getRecord().getRepetitionCount() == null) {
                        this.getRecord().setRepetitionCount(1);
                    }
                }
                // Storing the choice makes getValueForKey return it instead of deriving one; the
                // early return keeps END_OPTION from reaching the parent controller.
                super.setValueForKey(key, value);
                refreshCustomComponents();
                return;
            }

            // The parent receives the value before this controller stores it.
            this.getParentController().setValueForKey(key, value);
            super.setValueForKey(key, value);
            // For a rule with no rule relation, every change re-runs local validation and sends
            // SAVE_UNAVAILABLE_RULE a mask of 1 on failure and 4 otherwise.
            if(this.getRecord().getRuleRelation() == null) {
                fireEvent(new AccessRightsChangeEvent(this, "SAVE_UNAVAILABLE_RULE",
                    (this.performLocalValidation().hasFailures()? 1: 4)));
            }
            // the repeat frequency decides which fields are enabled
            if ("recurrenceFrequency".equals(key)) {
                this.refreshCustomComponents();
            }
        }
    }

    @Override
    public void refreshCustomComponents() {
        // call to super
        super.refreshCustomComponents();

        // 1 when no record is loaded and 4 otherwise; the same mask goes to allDay, startDateTime
        // and endDateTime.
        int mask = (this.getRecord() == null? 1: 4);
        // enable or disable special fields according to the all day attribute
        fireEvent(new AccessRightsChangeEvent(this, "allDay", mask));
        if (this.getRecord() != null && (this.getEditView() instanceof UnavailableRuleEditView)) {
            ((UnavailableRuleEditView)this.getEditView()).setAllDay(this.getRecord().getAllDay());
        }

        // repeatMask is 4 only for CUSTOM_CHOICE, and untilMask is 0 only for NONE_CHOICE; a null
        // frequency gives repeatMask 0 and untilMask 4.
        SessionRepetitionType repeatChoice = (SessionRepetitionType) this.getValueForKey("recurrenceFrequency");
        int repeatMask = SessionRepetitionType.CUSTOM_CHOICE.equals(repeatChoice)?
                4: 0;
        int untilMask = SessionRepetitionType.NONE_CHOICE.equals(repeatChoice)?
                0: 4;

        fireEvent(new AccessRightsChangeEvent(this, "startDateTime", mask));
        fireEvent(new AccessRightsChangeEvent(this, "endDateTime", mask));

        fireEvent(new AccessRightsChangeEvent(this, "recurrenceInterval", repeatMask));
        fireEvent(new AccessRightsChangeEvent(this, REPEAT_EVERY_LABEL, repeatMask));

        // The count and its label get untilMask only when the ending is "After", and the until
        // date only when it is "On date"; otherwise 0. For example, a daily rule with "After"
        // sends repetitionCount 4 and untilDateTime 0.
        fireEvent(new AccessRightsChangeEvent(this, "repetitionCount",
                "After".equals(this.getValueForKey(END_OPTION))? untilMask: 0));
        fireEvent(new AccessRightsChangeEvent(this, "untilDateTime",
                "On date".equals(this.getValueForKey(END_OPTION))? untilMask: 0));

        fireEvent(new AccessRightsChangeEvent(this, TIMES_LABEL,
                "After".equals(this.getValueForKey(END_OPTION))? untilMask: 0));
        fireEvent(new AccessRightsChangeEvent(this, END_LABEL, untilMask));
        fireEvent(new AccessRightsChangeEvent(this, END_OPTION, untilMask));

        // reload calendar contents
        if (this.getParentController() != null) {
            // Only a timetable parent is asked to reload, so rule edits show up in its calendar at
            // once; a null parent is only logged.
            if (this.getParentController() instanceof TimetableViewController) {
                logger.debug("reloading calendar contents");
                ((TimetableViewController) this.getParentController()).updateCalendarContents();
            }
        } else
            logger.warn("Wot! No parent controller?");
}

    @Override
    public boolean allowNullRecord() {
        return true;
    }

    /**
     * A no-op override, so nothing is done with the previous record when another one is loaded.
     */
    @Override
    protected void deleteOldRecord(PersistentObjectI oldRecord) {

    }

    @Override
    protected boolean allowsLoadingModifiedRecords() {
        return true;
    }

    /**
     * Nothing is handled locally and the superclass handler is not called.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // just pass it up to the parent controller
        this.getParentController().actionPerformed(e);
    }

}
