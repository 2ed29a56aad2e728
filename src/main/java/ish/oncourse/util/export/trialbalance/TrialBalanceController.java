/*
 * Collects a transaction date range and a background overlay choice, then prints the trial balance
 * report over all accounts. init seeds the end date, installs the view and relabels the save
 * button, and actionPerformed routes that button to print and then closes the window. The two
 * dates live in the controller's key-value store under the AdditionalParameters names and are
 * passed to the report as parameters. The background choice bypasses that store: it is read from
 * and written to preferences keyed by the report's key code, and its choice list is cached in a
 * field that an overlay import resets.
 */
package ish.oncourse.util.export.trialbalance;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.Report;
import ish.oncourse.cayenne.ReportOverlay;
import ish.oncourse.controller.PrintController;
import ish.oncourse.controller.ViewController;
import ish.persistence.CommonExpressionFactory;
import ish.print.AdditionalParameters;
import ish.util.DateTimeFormatter;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.CustomComponent;
import ish.view.components.CustomComponentInterface;
import ish.view.components.ProgressComponent;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.text.DefaultFormatter;

import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.query.SortOrder;

public class TrialBalanceController extends ViewController {

	/** identifier to be used in preferences */
	public static final String PREFERENCE_IDENTIFIER = "trialBalance_report";

	/** title to be used for the window */
	public static final String FRAME_TITLE = "Trial Balance Report";

	/** property containing overlay choice for Background layer */
	public static final String BACKGROUND_PROP = "background_prop";

	/**
	 * Maps overlay names to overlay IDs and is null until first requested; getBackgroundChoices
	 * fills it and valueChanged sets it back to null after an import.
	 */
	private Map<String, Long> backgrounds = null;
	
	/** key code of the trial balance report */
	private static final String TRIAL_BALANCE_REPORT_KEYCODE = "ish.onCourse.trialBalance";
	
	/**
	 * Default constructor calls init().
	 */
	public TrialBalanceController() {
		init();
	}
	
	/**
	 * @see ish.oncourse.controller.ViewController#init()
	 */
	@Override
	protected void init() {
		
		// setting up properties
		setValueForKey(AdditionalParameters.DATERANGE_TO.toString(), CommonExpressionFactory.previousMidnight(new Date()));

		// Only the end date is seeded (previous midnight); the start date begins empty, so
		// performLocalValidation reports it until the user enters one.
		setViewPanel(new TrialBalanceView(this), CONTROL_PANEL_EDIT);
		super.init();

		// disable next / previous navigation buttons
		fireEvent(new AccessRightsChangeEvent(this, CONTROL_PANEL_PREV_PROPERTY, 0));
		// With the line above, a rights value of 0 for both navigation buttons leaves the save
		// button, relabelled Print below, as the way to act on this form.
		fireEvent(new AccessRightsChangeEvent(this, CONTROL_PANEL_NEXT_PROPERTY, 0));

		// set print button label
		fireEvent(new CustomPropertyChangeEvent(this, ViewController.CONTROL_PANEL_SAVE_PROPERTY, ViewController.LABEL_CHANGED, "Print"));
	}


	/**
	 * @see ish.oncourse.controller.ViewController#getFormatterForKey(String)
	 */
	@Override
	public DefaultFormatter getFormatterForKey(String key) {

		// Both range keys get a DateTimeFormatter so the field text is parsed as a date; every
		// other key uses the inherited formatter.
		if (AdditionalParameters.DATERANGE_FROM.toString().equals(key) || AdditionalParameters.DATERANGE_TO.toString().equals(key)) {
			return new DateTimeFormatter();
		} else {
			return super.getFormatterForKey(key);
		}
	}

	/**
	 * @see ish.oncourse.controller.ViewController#performLocalValidation()
	 */
	@Override
	protected ValidationResult performLocalValidation() {
		ValidationResult vr = super.performLocalValidation();

		// The two dates are checked separately, so an empty form yields two failures; they are
		// never compared, so a start date after the end date still passes.
		if (getValueForKey(AdditionalParameters.DATERANGE_FROM.toString()) == null) {
			vr.addFailure(ValidationFailure.validationFailure(this, AdditionalParameters.DATERANGE_FROM.toString(), "From date should be set."));
		}
		if (getValueForKey(AdditionalParameters.DATERANGE_TO.toString()) == null) {
			vr.addFailure(ValidationFailure.validationFailure(this, AdditionalParameters.DATERANGE_TO.toString(), "To date should be set."));
		}
	
		return vr;
	}

	/**
	 * @see ish.oncourse.controller.ViewController#setFrameTitle(ish.oncourse.controller.ViewController)
	 */
	@Override
	public void setFrameTitle(ViewController controller) {

		// The controller argument is ignored; the title is always the fixed report title.
		getFrame().setTitle(FRAME_TITLE);
	}

	/**
	 * @see ish.oncourse.controller.ViewController#getPreferenceIdentifier()
	 */
	@Override
	public String getPreferenceIdentifier() {

		return PREFERENCE_IDENTIFIER;
	}

	/**
	 * Returns all {@link ish.oncourse.cayenne.Account} records ordered by account code.
	 * 
	 * @return list of {@link ish.oncourse.cayenne.Account} records to be printed.
	 */
	private List<Account> getRecordsToPrint() {

		// No filter is applied, so every account is printed in ascending code order; the date
		// range reaches the report only through the parameters built in print.
		SelectQuery query = new SelectQuery(Account.class);
		query.addOrdering(Account.ACCOUNT_CODE_PROPERTY, SortOrder.ASCENDING);
		return getContext().performQuery(query);
	}

	/**
	 * @see ish.oncourse.controller.ViewController#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {

		if (((CustomComponent) evt.getSource()).getPropertyKey().equals(CONTROL_PANEL_SAVE_PROPERTY)) {
			print();
			// The window closes after print returns in every case, including when the report was
			// missing and only the warning dialog was shown.
			this.dispose();
		} else {
			super.actionPerformed(evt);
		}
	}

	protected void print() {

		// The report is looked up by key code on each print and is null when it is not installed,
		// which leads to the dialog below.
		Report report = Report.getReportWithKeyCode(TRIAL_BALANCE_REPORT_KEYCODE, getContext());
		if (report != null) {
			ProgressComponent progressBar = ProgressComponent.createProgressOverlay(getFrame(), false);

			Map<String, Object> additionalParameters = new HashMap<String, Object>();
			// The parameter names match the controller keys, and the values are passed as they
			// stand, null included, so the report reads whatever the fields currently hold.
			additionalParameters.put(AdditionalParameters.DATERANGE_FROM.toString(), getValueForKey(AdditionalParameters.DATERANGE_FROM.toString()));
			additionalParameters.put(AdditionalParameters.DATERANGE_TO.toString(), getValueForKey(AdditionalParameters.DATERANGE_TO.toString()));
			// The progress overlay is created here and handed to printRecords together with the
			// frame, and an empty map is passed as the fourth argument.
			PrintController.printRecords(report, getRecordsToPrint(), additionalParameters, Collections.EMPTY_MAP, progressBar, getFrame());
		} else {
			getFrame().createModalDialog("The Trial Balance report cannot be printed, make sure that the report is installed.");
		}
	}

	/**
	 * @see ish.oncourse.controller.ViewController#getChoicesForKey(String)
	 */
	@Override
	public Map<String, ?> getChoicesForKey(String key) {
		
		if (BACKGROUND_PROP.equals(key)) { 
			 return getBackgroundChoices(); 
		}

		// Keys other than the background return null instead of deferring to the superclass.
		return null;
	}
	
	/**
	 * @see ish.oncourse.controller.ViewController#valueChanged(ish.view.components.CustomComponentInterface, java.lang.Object)
	 */
	@Override
	public void valueChanged(CustomComponentInterface source, Object value) {
		
		// Picking the import entry starts an overlay import instead of storing a choice, and
		// because super is not called the import value never reaches setValueForKey.
		if (BACKGROUND_PROP.equals(source.getPropertyKey()) && ReportOverlay.IMPORT_BACKGROUND_VALUE.equals(value)) {
			Report report = Report.getReportWithKeyCode(TRIAL_BALANCE_REPORT_KEYCODE, getContext());
			if (report != null) {
				// import report overlay
				ReportOverlay.importBackground(report, getFrame());
				// clear cached background values so the properties list is updated
				backgrounds = null;
				// The refresh is deferred with invokeLater so it runs after the current event has
				// finished; inside the Runnable, this refers to the Runnable and not the
				// controller.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						fireEvent(new CustomValueChangeEvent(this, BACKGROUND_PROP));
					}
				});
			}
		} else {
			// proceed with normal event processing
			super.valueChanged(source, value);
		}
	}	
	
	/**
	 * @see ish.oncourse.controller.ViewController#getValueForKey(java.lang.String)
	 */
	@Override
	public Object getValueForKey(String key) {
		
		// The background value comes from the report's preferred overlay; if the report is
		// missing, the lookup falls through to the superclass store.
		if (BACKGROUND_PROP.equals(key)) {
			Report r = Report.getReportWithKeyCode(TRIAL_BALANCE_REPORT_KEYCODE, getContext());
			if (r != null) {
				return ReportOverlay.getPreferredOverlayIdForReport(r);
			}
		}
		return super.getValueForKey(key);
	}
	
	/**
	 * @see ish.oncourse.controller.ViewController#setValueForKey(java.lang.String, java.lang.Object)
	 */
	@Override
	public void setValueForKey(String key, Object value) {
		
		// the background choice is stored in the preferences for the report
		if (BACKGROUND_PROP.equals(key)) {
			Report r = Report.getReportWithKeyCode(TRIAL_BALANCE_REPORT_KEYCODE, getContext());
			if (r != null) {
				// The value is converted through toString and Long.valueOf, so it must be a Long
				// or a numeric string, and null clears the preference; if the report is missing
				// the value is dropped.
				PreferenceController.getController().setReportOverlay(r.getKeyCode(), value == null ? null : Long.valueOf(value.toString()));
			}
		} else {
			super.setValueForKey(key, value);
		}
	}

	
	/**
	 * Returns a map of overlay choices, loaded once and cached.
	 * 
	 * @return map of overlay choices to overlay IDs
	 */
	private Map<String, Long> getBackgroundChoices() {

		// An empty map also triggers a reload, so when there are no overlays the choices are
		// queried again on every call.
		if (backgrounds == null || backgrounds.size() == 0) {
			backgrounds = ReportOverlay.getBackgroundChoices(getContext());
		}

		return backgrounds;
	}
}
