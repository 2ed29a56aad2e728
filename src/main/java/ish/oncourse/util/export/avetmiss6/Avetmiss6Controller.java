package ish.oncourse.util.export.avetmiss6;

import ish.common.types.OutcomeStatus;
import ish.common.types.TypesUtil;
import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.common.ExportJurisdiction;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.persistence.CommonPreferenceController;
import ish.util.DateFormatter;
import ish.util.SwingUtil;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.CustomComponentInterface;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.text.DefaultFormatter;

/**
 * The AVETMISS 6.1 export window. Opened from the File menu (no parent) it exports the outcomes of the chosen date
 * range; opened from the cog menu of the class or enrolment list it exports the highlighted classes or enrolments
 * (their outcomes within the date range, when both dates are given), or the date range when none is highlighted.
 * Export runs {@link ExportRunner}, which writes the NAT files (or the AQTF files) into a new folder under the folder
 * chosen here and tells the result.
 */
public class Avetmiss6Controller extends ViewController {

	/** Key of the jurisdiction (flavour) of the export. */
	public static final String EXPORT_JURISDICTION = "export_jurisdiction";

	private static final String EXPORT_FROM = "export_from";
	private static final String EXPORT_TO = "export_to";
	private static final String EXPORT_PATH = "export_path";
	private static final String EXPORT_PATH_CHANGE = "export_path_change";
	private static final String EXPORT_VET = "export_vet";
	private static final String DEFAULT_OUTCOME = "default_outcome";
	private static final String DEFAULT_OUTCOME_VALUE = "default_outcome_value";

	/** The highlighted classes or enrolments of the list the export was opened from; empty to export by dates. */
	private final List<PersistentObject> records = new ArrayList<PersistentObject>();

	/**
	 * @param parent the class or enrolment list whose highlighted records are exported, or null to export by dates
	 */
	public Avetmiss6Controller(ViewController parent) {
		super(parent, parent != null);
		// Only classes and enrolments are kept from the highlighted records. With none of those
		// highlighted, or with a parent that is not a list, the list stays empty and the export
		// goes by dates.
		if (parent instanceof ListController) {
			for (PersistentObjectI record : ((ListController<?>) parent).highlightedRecords()) {
				if (record instanceof CourseClass || record instanceof Enrolment) {
					records.add((PersistentObject) record);
				}
			}
		}

		// this calendar year: AVETMISS is reported by calendar year
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Clearing first zeroes the time fields, so both dates fall at midnight. In 2024 the range
		// is 1 Jan 2024 00:00 to 31 Dec 2024 00:00.
		calendar.clear();
		calendar.set(year, Calendar.JANUARY, 1);
		setValueForKey(EXPORT_FROM, calendar.getTime());
		calendar.set(year, Calendar.DECEMBER, 31);
		setValueForKey(EXPORT_TO, calendar.getTime());
		// The home folder is the export folder until another one is chosen.
		setValueForKey(EXPORT_PATH, System.getProperty("user.home"));
		setValueForKey(EXPORT_VET, Boolean.FALSE);
		setValueForKey(DEFAULT_OUTCOME, Boolean.FALSE);
		setValueForKey(DEFAULT_OUTCOME_VALUE, OutcomeStatus.STATUS_ASSESSABLE_PASS);
		ExportJurisdiction jurisdiction = (ExportJurisdiction) PreferenceController.getController().getValueForKey(
				CommonPreferenceController.AVETMISS_JURISDICTION);
		// With no jurisdiction preference saved, the national layout (PLAIN) is used.
		setValueForKey(EXPORT_JURISDICTION, jurisdiction == null ? ExportJurisdiction.PLAIN : jurisdiction);
		// init runs after every value is set, because it reads the default outcome flag and the
		// records to enable the fields.
		init();
	}

	@Override
	protected void init() {
		setViewPanel(new ExportView(this), CONTROL_PANEL_EDIT);
		super.init();
		fireEvent(new AccessRightsChangeEvent(this, CONTROL_PANEL_PREV_PROPERTY, 0));
		fireEvent(new AccessRightsChangeEvent(this, CONTROL_PANEL_NEXT_PROPERTY, 0));
		fireEvent(new CustomPropertyChangeEvent(this, CONTROL_PANEL_SAVE_PROPERTY, LABEL_CHANGED, "Export"));
		// the VET filter applies to the date range only
		fireEvent(new AccessRightsChangeEvent(this, EXPORT_VET, records.isEmpty() ? 5 : 0));
		enableDefaultOutcome();
		refreshCustomComponents();
	}

	private void enableDefaultOutcome() {
		// Called again whenever the default outcome checkbox changes, so the outcome choice
		// follows the checkbox.
		fireEvent(new AccessRightsChangeEvent(this, DEFAULT_OUTCOME_VALUE, Boolean.TRUE.equals(getValueForKey(DEFAULT_OUTCOME)) ? 5 : 1));
	}

	@Override
	public void setFrameTitle(ViewController controller) {
		getFrame().setTitle("AVETMISS 6.1 export");
	}

	@Override
	public String getPreferenceIdentifier() {
		return "avetmiss6_export";
	}

	@Override
	public DefaultFormatter getFormatterForKey(String key) {
		if (EXPORT_FROM.equals(key) || EXPORT_TO.equals(key)) {
			return new DateFormatter();
		}
		return super.getFormatterForKey(key);
	}

	@Override
	public Map<String, ?> getChoicesForKey(String key) {
		if (EXPORT_JURISDICTION.equals(key)) {
			return TypesUtil.getValuesAsMap(ExportJurisdiction.class);
		} else if (DEFAULT_OUTCOME_VALUE.equals(key)) {
			Map<String, OutcomeStatus> choices = TypesUtil.getValuesAsMap(OutcomeStatus.class);
			// "Not set" is not offered as a default outcome; the choices are keyed by display
			// name.
			choices.remove(OutcomeStatus.STATUS_NOT_SET.getDisplayName());
			return choices;
		}
		return super.getChoicesForKey(key);
	}

	@Override
	public void valueChanged(CustomComponentInterface component, Object value) {
		super.valueChanged(component, value);
		if (DEFAULT_OUTCOME.equals(component.getPropertyKey())) {
			enableDefaultOutcome();
		}
	}

	/**
	 * The folder and the jurisdiction are needed; so are both dates when the date range picks the records, and the
	 * start may not be after the end.
	 */
	@Override
	protected ValidationResult performLocalValidation() {
		ValidationResult result = super.performLocalValidation();
		Date from = (Date) getValueForKey(EXPORT_FROM);
		Date to = (Date) getValueForKey(EXPORT_TO);
		// The dates are required only when no records were highlighted, but their order is checked
		// whenever both are given.
		if (records.isEmpty() && from == null) {
			result.addFailure(ValidationFailure.validationFailure(this, EXPORT_FROM, "Choose the start of the export period."));
		}
		if (records.isEmpty() && to == null) {
			result.addFailure(ValidationFailure.validationFailure(this, EXPORT_TO, "Choose the end of the export period."));
		}
		// The order failure is shown on the end date field.
		if (from != null && to != null && from.after(to)) {
			result.addFailure(ValidationFailure.validationFailure(this, EXPORT_TO, "The end of the export period is before its start."));
		}
		if (getValueForKey(EXPORT_PATH) == null) {
			result.addFailure(ValidationFailure.validationFailure(this, EXPORT_PATH, "Choose the folder to export to."));
		}
		if (getValueForKey(EXPORT_JURISDICTION) == null) {
			result.addFailure(ValidationFailure.validationFailure(this, EXPORT_JURISDICTION, "Choose the AVETMISS flavour."));
		}
		return result;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The key is the component's property key, or the action command for sources that are not
		// custom components.
		String key = e.getSource() instanceof CustomComponentInterface ? ((CustomComponentInterface) e.getSource()).getPropertyKey()
				: e.getActionCommand();
		if (EXPORT_PATH_CHANGE.equals(key)) {
			String path = (String) getValueForKey(EXPORT_PATH);
			File folder = SwingUtil.selectDirDialog(path == null ? null : new File(path), "Choose the folder to export to");
			// Null means the chooser was cancelled, and the folder is left as it was.
			if (folder != null) {
				setValueForKey(EXPORT_PATH, folder.getAbsolutePath());
				// Tells the view that the path changed, then validates again so that a
				// missing-folder failure is re-checked.
				fireEvent(new CustomValueChangeEvent(this, EXPORT_PATH));
				processValidation();
			}
		} else if (CONTROL_PANEL_SAVE_PROPERTY.equals(key)) {
			export();
		} else {
			super.actionPerformed(e);
		}
	}

	/**
	 * Starts the export in the background and closes this window; the export tells its result when done.
	 */
	private void export() {
		// With failures the window stays open and nothing is exported.
		processValidation();
		if (getValidationResult().hasFailures()) {
			return;
		}
		String path = (String) getValueForKey(EXPORT_PATH);
		Date from = (Date) getValueForKey(EXPORT_FROM);
		Date to = (Date) getValueForKey(EXPORT_TO);
		boolean isVet = Boolean.TRUE.equals(getValueForKey(EXPORT_VET));
		// The outcome is passed only while the checkbox is ticked; otherwise it is null, even if a
		// value was chosen.
		OutcomeStatus defaultOutcome = Boolean.TRUE.equals(getValueForKey(DEFAULT_OUTCOME)) ? (OutcomeStatus) getValueForKey(DEFAULT_OUTCOME_VALUE)
				: null;
		ExportJurisdiction jurisdiction = (ExportJurisdiction) getValueForKey(EXPORT_JURISDICTION);

		// Null records tell the runner to export by the date range.
		ExportRunner runner = new ExportRunner(path, from, to, isVet, defaultOutcome, jurisdiction, records.isEmpty() ? null : records);
		// Every value the runner needs was read above, so the window can close before the export
		// starts.
		dispose();
		runner.start();
	}
}
