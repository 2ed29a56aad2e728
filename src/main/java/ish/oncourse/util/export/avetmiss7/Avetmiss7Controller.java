package ish.oncourse.util.export.avetmiss7;

import foxtrot.Job;
import foxtrot.Worker;

import ish.common.types.OutcomeStatus;
import ish.common.types.TypesUtil;
import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.common.ExportJurisdiction;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.persistence.CommonPreferenceController;
import ish.util.DateFormatter;
import ish.util.SwingUtil;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.CustomComponentInterface;
import ish.view.components.ProgressComponent;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.text.DefaultFormatter;

/**
 * The AVETMISS 7 export window. Opened from the File menu (no parent) it exports the outcomes of the chosen date
 * range; opened from the cog menu of the class or enrolment list it exports the outcomes of the highlighted classes or
 * enrolments (within the date range when both dates are given), or the date range when none is highlighted. The
 * export gathers the outcomes, then {@link ExportRunner} writes the NAT files into a new folder under the folder
 * chosen here, in the background, and tells the result.
 */
public class Avetmiss7Controller extends ViewController {

	/** Key of the jurisdiction (flavour) of the export. */
	public static final String EXPORT_JURISDICTION = "export_jurisdiction";

	private static final String EXPORT_FROM = "export_from";
	private static final String EXPORT_TO = "export_to";
	private static final String EXPORT_PATH = "export_path";
	private static final String EXPORT_PATH_CHANGE = "export_path_change";
	private static final String EXPORT_VET = "export_vet";
	private static final String DEFAULT_OUTCOME = "default_outcome";
	private static final String DEFAULT_OUTCOME_VALUE = "default_outcome_value";

	/** The highlighted classes of the list the export was opened from. */
	private final List<CourseClass> classes = new ArrayList<CourseClass>();
	/** The highlighted enrolments of the list the export was opened from. */
	private final List<Enrolment> enrolments = new ArrayList<Enrolment>();

	/**
	 * @param parent the class or enrolment list whose highlighted records are exported, or null to export by dates
	 */
	public Avetmiss7Controller(ViewController parent) {
		super(parent, parent != null);
		// Only classes and enrolments are taken. Highlighted records of any other type are
		// ignored.
		if (parent instanceof ListController) {
			for (PersistentObjectI record : ((ListController<?>) parent).highlightedRecords()) {
				if (record instanceof CourseClass) {
					classes.add((CourseClass) record);
				} else if (record instanceof Enrolment) {
					enrolments.add((Enrolment) record);
				}
			}
		}

		// this calendar year: AVETMISS is reported by calendar year
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Cleared so that both dates fall at midnight. The end of the default period is therefore
		// the start of 31 December.
		calendar.clear();
		calendar.set(year, Calendar.JANUARY, 1);
		setValueForKey(EXPORT_FROM, calendar.getTime());
		calendar.set(year, Calendar.DECEMBER, 31);
		setValueForKey(EXPORT_TO, calendar.getTime());
		setValueForKey(EXPORT_PATH, System.getProperty("user.home"));
		setValueForKey(EXPORT_VET, Boolean.FALSE);
		setValueForKey(DEFAULT_OUTCOME, Boolean.FALSE);
		setValueForKey(DEFAULT_OUTCOME_VALUE, OutcomeStatus.STATUS_ASSESSABLE_PASS);
		Object jurisdiction = PreferenceController.getController().getValueForKey(CommonPreferenceController.AVETMISS_JURISDICTION);
		// The saved jurisdiction is used only if it is offered here. Otherwise, for example when
		// it is AQTF or not set, the national flavour is used.
		setValueForKey(EXPORT_JURISDICTION, getChoicesForKey(EXPORT_JURISDICTION).containsValue(jurisdiction) ? jurisdiction
				: ExportJurisdiction.PLAIN);
		// Called last, because init reads the highlighted records and the default outcome flag set
		// above.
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
		fireEvent(new AccessRightsChangeEvent(this, EXPORT_VET, byDates() ? 5 : 0));
		enableDefaultOutcome();
		refreshCustomComponents();
	}

	/**
	 * @return true if the date range picks the outcomes, no class or enrolment being highlighted
	 */
	private boolean byDates() {
		return classes.isEmpty() && enrolments.isEmpty();
	}

	private void enableDefaultOutcome() {
		// Access to the default result follows the checkbox, and is fired again each time the
		// checkbox changes.
		fireEvent(new AccessRightsChangeEvent(this, DEFAULT_OUTCOME_VALUE, Boolean.TRUE.equals(getValueForKey(DEFAULT_OUTCOME)) ? 5 : 1));
	}

	@Override
	public void setFrameTitle(ViewController controller) {
		getFrame().setTitle("AVETMISS 7 export");
	}

	@Override
	public String getPreferenceIdentifier() {
		return "avetmiss7_export";
	}

	@Override
	public DefaultFormatter getFormatterForKey(String key) {
		if (EXPORT_FROM.equals(key) || EXPORT_TO.equals(key)) {
			return new DateFormatter();
		}
		return super.getFormatterForKey(key);
	}

	/**
	 * The flavours are those of the NAT files (not the AQTF files), the default outcomes the results of a unit.
	 */
	@Override
	public Map<String, ?> getChoicesForKey(String key) {
		if (EXPORT_JURISDICTION.equals(key)) {
			// The removal happens on a copy, so the map TypesUtil returned is left as it was.
			Map<String, ExportJurisdiction> choices = new LinkedHashMap<String, ExportJurisdiction>(
					TypesUtil.<ExportJurisdiction> getValuesAsMap(ExportJurisdiction.class));
			choices.values().remove(ExportJurisdiction.AQTF);
			return choices;
		} else if (DEFAULT_OUTCOME_VALUE.equals(key)) {
			Map<String, OutcomeStatus> choices = new LinkedHashMap<String, OutcomeStatus>(OutcomeStatus.STATUS_CHOICES_VET);
			// Not set is not offered as a default result; leaving the box unticked already writes
			// outcomes with no result that way.
			choices.values().remove(OutcomeStatus.STATUS_NOT_SET);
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
	 * The folder and the jurisdiction are needed; so are both dates when the date range picks the outcomes, and the
	 * start may not be after the end.
	 */
	@Override
	protected ValidationResult performLocalValidation() {
		ValidationResult result = super.performLocalValidation();
		Date from = (Date) getValueForKey(EXPORT_FROM);
		Date to = (Date) getValueForKey(EXPORT_TO);
		// Both dates are needed only when exporting by dates. When both are given, their order is
		// always checked.
		if (byDates() && from == null) {
			result.addFailure(ValidationFailure.validationFailure(this, EXPORT_FROM, "Choose the start of the export period."));
		}
		if (byDates() && to == null) {
			result.addFailure(ValidationFailure.validationFailure(this, EXPORT_TO, "Choose the end of the export period."));
		}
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
		// Components report their property key, and other sources report their action command.
		String key = e.getSource() instanceof CustomComponentInterface ? ((CustomComponentInterface) e.getSource()).getPropertyKey()
				: e.getActionCommand();
		if (EXPORT_PATH_CHANGE.equals(key)) {
			String path = (String) getValueForKey(EXPORT_PATH);
			File folder = SwingUtil.selectDirDialog(path == null ? null : new File(path), "Choose the folder to export to");
			if (folder != null) {
				setValueForKey(EXPORT_PATH, folder.getAbsolutePath());
				fireEvent(new CustomValueChangeEvent(this, EXPORT_PATH));
				// Validation runs again so that a failure about the folder clears as soon as one
				// is chosen.
				processValidation();
			}
		} else if (CONTROL_PANEL_SAVE_PROPERTY.equals(key)) {
			export();
		} else {
			super.actionPerformed(e);
		}
	}

	/**
	 * Gathers the outcomes to export, closes this window and starts writing the files in the background; the runner
	 * tells the result when done.
	 */
	private void export() {
		// Validation runs again here so that no export starts with a failing field.
		processValidation();
		if (getValidationResult().hasFailures()) {
			return;
		}
		final ExportRunner runner = new ExportRunner();
		runner.setDestinationPath((String) getValueForKey(EXPORT_PATH));
		runner.setExportStartDate((Date) getValueForKey(EXPORT_FROM));
		runner.setExportEndDate((Date) getValueForKey(EXPORT_TO));
		runner.setVet(Boolean.TRUE.equals(getValueForKey(EXPORT_VET)));
		// When the box is unticked the default is null, and outcomes of a unit with no result are
		// written as 00.
		runner.setDefaultOutcome(Boolean.TRUE.equals(getValueForKey(DEFAULT_OUTCOME)) ? (OutcomeStatus) getValueForKey(DEFAULT_OUTCOME_VALUE)
				: null);
		runner.setJurisdiction((ExportJurisdiction) getValueForKey(EXPORT_JURISDICTION));

		final ProgressComponent progress = ProgressComponent.createProgressOverlay(getFrame(), true);
		progress.setText("Gathering the outcomes to export...");
		progress.display();
		// Worker.post returns only after the job has run, with the window kept responsive
		// meanwhile. The runner is therefore filled before this window closes and the runner
		// starts.
		Worker.post(new Job() {
			@Override
			public Object run() {
				// Highlighted classes take precedence over highlighted enrolments. With neither
				// highlighted, the date range is used.
				if (!classes.isEmpty()) {
					runner.initFromClassList(classes);
				} else if (!enrolments.isEmpty()) {
					runner.initFromEnrolmentList(enrolments);
				} else {
					runner.initFromDateRange();
				}
				return null;
			}
		});
		progress.dispose();
		dispose();
		// The runner starts only after this window has closed. It writes the files and reports the
		// result on its own.
		runner.start();
	}
}
