package ish.oncourse.controller.entity;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.ClassDuplicateDialog;
import ish.util.DateFormatter;
import ish.util.IntegerNumberFormatter;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.CustomComponentInterface;

import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.text.DefaultFormatter;

import org.apache.commons.lang.time.DateUtils;

/**
 * Sheet over the class list that asks how the highlighted classes are duplicated: by how many days the copies are
 * moved (or, the same thing, on which date the earliest copy starts) and what is copied with them. The work is done by
 * {@link ClassListController#duplicateHighlightedClasses(int, boolean, boolean, boolean, boolean, boolean, boolean)}.
 */
public class ClassDuplicateController extends ViewController {

	public static final String MESSAGE = "message";
	public static final String ADVANCE_DAYS = "advance_days";
	public static final String NEW_START_DATE = "new_start_date";
	public static final String COPY_TUTORS = "copy_tutors";
	public static final String COPY_TRAINING_PLANS = "copy_training_plans";
	public static final String APPLY_DISCOUNTS = "apply_discounts";
	public static final String COPY_COSTS = "copy_costs";
	public static final String COPY_SITES_AND_ROOMS = "copy_sites_and_rooms";
	public static final String REMOVE_NOTES = "remove_notes";

	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds.
	 */
	private static final long DAY_MILLISECONDS = 24L * 60 * 60 * 1000;

	private final int count;

	/** The start of the earliest highlighted class; null when none of them is scheduled. */
	private final Date earliestStart;

	/**
	 * @param parent the class list whose highlighted classes are duplicated
	 */
	public ClassDuplicateController(ViewController parent) {
		super(parent, true);
		Date earliest = null;
		int classes = 0;
		for (CourseClass courseClass : ((ClassListController) parent).highlightedRecords()) {
			classes++;
			// Classes without a start date are counted but do not affect the earliest start.
			if (courseClass.getStartDateTime() != null && (earliest == null || courseClass.getStartDateTime().before(earliest))) {
				earliest = courseClass.getStartDateTime();
			}
		}
		this.count = classes;
		this.earliestStart = earliest;
		init();
	}

	@Override
	protected void init() {
		// By default the copies move forward by 7 days.
		setValueForKey(ADVANCE_DAYS, 7);
		setValueForKey(COPY_TUTORS, Boolean.TRUE);
		setValueForKey(COPY_TRAINING_PLANS, Boolean.TRUE);
		setValueForKey(APPLY_DISCOUNTS, Boolean.TRUE);
		setValueForKey(COPY_COSTS, Boolean.TRUE);
		setValueForKey(COPY_SITES_AND_ROOMS, Boolean.TRUE);
		setValueForKey(REMOVE_NOTES, Boolean.FALSE);
		// without a scheduled class there are no dates to move
		setViewPanel(new ClassDuplicateDialog(this, earliestStart == null), CONTROL_PANEL_EDIT);

		super.init();

		fireEvent(new AccessRightsChangeEvent(this, CONTROL_PANEL_PREV_PROPERTY, 0));
		fireEvent(new AccessRightsChangeEvent(this, CONTROL_PANEL_NEXT_PROPERTY, 0));
		fireEvent(new CustomPropertyChangeEvent(this, CONTROL_PANEL_SAVE_PROPERTY, LABEL_CHANGED, "Duplicate"));
	}

	@Override
	public Object getValueForKey(String key) {
		if (MESSAGE.equals(key)) {
			return "You are about to duplicate " + count + " class" + (count == 1 ? "" : "es") + ".";
		} else if (NEW_START_DATE.equals(key)) {
			Integer days = (Integer) getValueForKey(ADVANCE_DAYS);
			// The date is worked out from the days each time it is read and keeps the earliest
			// start's time of day. For example, an earliest start on the 3rd plus 7 days gives the
			// 10th.
			return earliestStart == null || days == null ? null : DateUtils.addDays(earliestStart, days);
		}
		return super.getValueForKey(key);
	}

	/**
	 * A new start date is kept as the number of days between the earliest start and that date.
	 */
	@Override
	public void setValueForKey(String key, Object value) {
		if (NEW_START_DATE.equals(key)) {
			// When the value is not a Date, or no class is scheduled, the days keep their current
			// value.
			if (value instanceof Date && earliestStart != null) {
				// Both dates are cut to midnight, so the time of day does not count. Rounding
				// turns a day of 23 or 25 hours across a daylight saving change into 1 day. For
				// example, an earliest start at 9:00 on the 3rd and a new date of the 10th gives
				// 7; an earlier date gives a negative number.
				long difference = DateUtils.truncate((Date) value, Calendar.DAY_OF_MONTH).getTime()
						- DateUtils.truncate(earliestStart, Calendar.DAY_OF_MONTH).getTime();
				super.setValueForKey(ADVANCE_DAYS, (int) Math.round((double) difference / DAY_MILLISECONDS));
			}
		} else {
			super.setValueForKey(key, value);
		}
	}

	/**
	 * The days and the new start date show each other's changes.
	 */
	@Override
	public void valueChanged(CustomComponentInterface source, Object value) {
		super.valueChanged(source, value);
		if (ADVANCE_DAYS.equals(source.getPropertyKey())) {
			fireEvent(new CustomValueChangeEvent(this, NEW_START_DATE));
		} else if (NEW_START_DATE.equals(source.getPropertyKey())) {
			// Both fields are refreshed, so the date the user entered is shown again as it is
			// worked out from the days.
			fireEvent(new CustomValueChangeEvent(this, ADVANCE_DAYS));
			fireEvent(new CustomValueChangeEvent(this, NEW_START_DATE));
		}
	}

	@Override
	public DefaultFormatter getFormatterForKey(String key) {
		if (ADVANCE_DAYS.equals(key)) {
			return new IntegerNumberFormatter();
		} else if (NEW_START_DATE.equals(key)) {
			return new DateFormatter();
		}
		return super.getFormatterForKey(key);
	}

	@Override
	public ValidationResult performLocalValidation() {
		ValidationResult vr = super.performLocalValidation();
		// Only the days are required, because without a scheduled class there is no new start
		// date.
		if (getValueForKey(ADVANCE_DAYS) == null) {
			vr.addFailure(ValidationFailure.validationFailure(this, ADVANCE_DAYS, "Please enter the number of days."));
		}
		return vr;
	}

	@Override
	public void setDefaultButton() {
		fireEvent(new CustomPropertyChangeEvent(this, CONTROL_PANEL_SAVE_PROPERTY, DEFAULT_BUTTON_CHANGED, getFrame()));
	}

	/**
	 * It is a sheet on the list's frame, so it has no title of its own.
	 */
	@Override
	public void setFrameTitle(ViewController controller) {
	}

	@Override
	public String getPreferenceIdentifier() {
		return "duplicateClasses";
	}

	/**
	 * Duplicate closes the sheet and lets the list duplicate its highlighted classes.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() instanceof CustomComponentInterface
				&& CONTROL_PANEL_SAVE_PROPERTY.equals(((CustomComponentInterface) e.getSource()).getPropertyKey())) {
			processValidation();
			if (getValidationResult().hasFailures()) {
				return;
			}
			// The parent is read before dispose() closes the sheet.
			ClassListController list = (ClassListController) getParentController();
			dispose();
			// Validation has rejected empty days, so unboxing the Integer cannot fail here.
			list.duplicateHighlightedClasses((Integer) getValueForKey(ADVANCE_DAYS), flag(COPY_TUTORS), flag(COPY_TRAINING_PLANS),
					flag(APPLY_DISCOUNTS), flag(COPY_COSTS), flag(COPY_SITES_AND_ROOMS), flag(REMOVE_NOTES));
			return;
		}
		super.actionPerformed(e);
	}

	private boolean flag(String key) {
		// A null value counts as false.
		return Boolean.TRUE.equals(getValueForKey(key));
	}
}
