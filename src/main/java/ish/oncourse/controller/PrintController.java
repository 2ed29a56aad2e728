/*
 * Shows a print-settings sheet over the parent controller's frame and lets the user pick a report
 * form, a background overlay, which records to print and any extra fields the chosen form needs.
 * Choices live in the inherited key-value store, and several keys are computed in getValueForKey
 * or written to preferences in setValueForKey. On print the records and field values go into a
 * PrintRequest sent to the server. The server is then polled once a second until it finishes, and
 * a successful result is written to a temporary PDF and opened with the desktop handler. The form
 * list is loaded once, while overlay choices and transformation fields are rebuilt each time the
 * form changes.
 */
package ish.oncourse.controller;

import foxtrot.Job;
import foxtrot.Worker;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.AngelApp;
import ish.oncourse.ContextManager;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.Report;
import ish.oncourse.cayenne.ReportOverlay;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.entity.CertificateListController;
import ish.oncourse.controller.entity.ContactListController;
import ish.oncourse.controller.financial.ReconcileViewController;
import ish.print.PrintRequest;
import ish.print.PrintResult;
import ish.print.PrintTransformationsFactory;
import ish.print.PrintableObject;
import ish.print.transformations.PrintTransformation;
import ish.print.transformations.PrintTransformationField;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.CustomComponentInterface;
import ish.view.components.ProgressComponent;
import ish.view.frame.IshFrame;
import ish.view.frame.PrintDialog;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.rmi.server.UID;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * Controller that manages print request. It shows view with settings that
 * globally impact printing (e.g. print form) and allows to set parameters it is
 * capable to.
 * 
 */
public class PrintController extends ViewController {

	/**
	 * Static so the static printRecords and saveReport can log without an instance.
	 */
	private static final Logger logger = Logger.getLogger(PrintController.class);

	private static final String PDF_FILE_EXTENSION = ".pdf";

	// property keys
	public static final String RECORDS_FOR_PRINT_DESC = "printedrecord.desc";
	/**
	 * These values are stored under PRINT_RECORDS, and getListToPrint maps each one to a record
	 * set of the parent list controller.
	 */
	public static final String PRINT_ALL_RECORDS = "print_all_records";
	public static final String PRINT_SELECTED_RECORDS = "print_selected_records";
	public static final String PRINT_HIGHLIGHTED_RECORDS = "print_highlighted_records";

	/**
	 * Keys for the count labels that showPrintScreen fills, for example "12 available records".
	 */
	public static final String PRINT_ALL_RECORDS_COUNT = "print_all_records_count";
	public static final String PRINT_SELECTED_RECORDS_COUNT = "print_selected_records_count";
	public static final String PRINT_HIGHLIGHTED_RECORDS_COUNT = "print_highlighted_records_count";

	public static final String PRINT_FORM = "print_forms";
	public static final String PRINT_FORM_DESCRIPTION = "print_form_description";
	public static final String PRINT_RECORDS = "print_records";
	public static final String PRINT_REPORT_TITLE = "reportTitle";
	public static final String TIMETABLE_TYPE = "timetable_type";
	public static final String TIMETABLE_SESSIONS = "timetable_sessions";
	public static final String ACTION_PRINT = "print_action";
	public static final String ACTION_CANCEL = "cancel_action";
	public static final String USER_NAME = "userName";
	public static final String BACKGROUND_PROP = "background_prop";

	/**
	 * Cached overlay choices. printFormChanged and a background import set this to null, so the
	 * next getBackgroundChoices call reloads them.
	 */
	private Map<String, Long> backgrounds = null;

	// report forms
	private Map<String, Report> printForms = new TreeMap<String, Report>();

	/**
	 * Created in init; getDialog returns the same object through getEditView.
	 */
	private PrintDialog view;

	/**
	 * When true, finishing or aborting a print disposes the parent controller instead of only
	 * re-enabling its frame.
	 */
	private boolean disposeParentOnExit = false;

	// Key is the class name for the list controller that is using us to print
	private Map<String, PrintTransformation> printTransformations = new HashMap<String, PrintTransformation>();
	private boolean isDisplayed = false; // indicates whether the print view is
											// displayed in a sheet
	// percentage complete will be shown if set to true
	private boolean showProgress = true;
	/**
	 * Created inside the print job and disposed by printCompleted, disposeProgressBarAndShowDialog
	 * or printRecords on empty or failed results.
	 */
	private ProgressComponent progressBar;
	/**
	 * When set, getRecords uses this list and ignores the parent's selection.
	 */
	private List<? extends PersistentObjectI> recordsToPrint;

	public PrintController(ViewController parent) {
		super(parent, false, parent.getContext());

		// initialize the print forms for the dialog.
		setValueForKey(PRINT_FORM, defaultForm());
		// Highlighted records are the default when the parent list has any; otherwise the
		// displayed (selected) records are.
		if (parent instanceof ListController && ((ListController) parent).highlightedRecordsCount() > 0)
			setValueForKey(PRINT_RECORDS, PRINT_HIGHLIGHTED_RECORDS);
		else
			setValueForKey(PRINT_RECORDS, PRINT_SELECTED_RECORDS);

		// Must run before printFormChanged, which reaches the dialog through getDialog and so
		// needs the view that init creates.
		init();

		// Builds the additional-field panel and transformation for the default form set above.
		printFormChanged();
	}

	/**
	 * Superclass override. Creates view and attaches it to the controller.
	 */
	@Override
	public final void init() {
		// The view is attached before super.init runs.
		view = new PrintDialog(this);
		setViewPanel(view, "CONTROL_PANEL_EDIT");
		super.init();
	}

	public void setRecordsToPrint(List<PersistentObjectI> recordsToPrint) {
		this.recordsToPrint = recordsToPrint;
	}

	/**
	 * Returns the first available print form, or null if there is none.
	 */
	private Report defaultForm() {
		Map<String, Report> forms = availableForms();
		if (forms != null && forms.size() > 0) {
			// printForms is a TreeMap, so this is the report whose name sorts first.
			return forms.values().iterator().next();
		} else
			return null;
	}

	/**
	 * Displays the print parameters dialog.
	 */
	public void showPrintScreen() {
		// setFrameTitle is overridden to do nothing, so this call changes no title.
		this.setFrameTitle(this);
		if (getParentController() instanceof ListController) {
			// Counts are read when the sheet opens, so they match the parent list at that moment.
			int allRecords = ((ListController) getParentController()).allRecordsCount();
			int selectedRecords = ((ListController) getParentController()).selectedRecordsCount();
			int highlightedRecords = ((ListController) getParentController()).highlightedRecordsCount();
			setValueForKey(PRINT_ALL_RECORDS_COUNT, allRecords + " " + "available records");
			setValueForKey(PRINT_SELECTED_RECORDS_COUNT, selectedRecords + " " + "displayed records");
			setValueForKey(PRINT_HIGHLIGHTED_RECORDS_COUNT, highlightedRecords + " " + "highlighted records");

			fireEvent(new CustomValueChangeEvent(this, PRINT_ALL_RECORDS_COUNT));
			fireEvent(new CustomValueChangeEvent(this, PRINT_SELECTED_RECORDS_COUNT));
			fireEvent(new CustomValueChangeEvent(this, PRINT_HIGHLIGHTED_RECORDS_COUNT));
		}
		// isDisplayed stays true until dispose, cancelPrint or print removes the sheet.
		getFrame().createSheet(view);
		isDisplayed = true;
	}

	@Override
	public boolean dispose() {
		// Unlike cancelPrint, this path also clears the frame's default button.
		getFrame().removeSheet();
		isDisplayed = false;
		getFrame().getRootPane().setDefaultButton(null);
		return super.dispose();
	}

	/**
	 * Uncloaks the app when print dialog is closed without doing anything.
	 */
	public void cancelPrint() {
		getFrame().removeSheet();
		isDisplayed = false;
		// Calls the superclass dispose directly, so the overridden dispose above, with its
		// default-button reset, does not run here.
		super.dispose();
		// Returns keyboard focus to the first component of the parent's edit view.
		getParentController().getEditView().getComponent(0).requestFocusInWindow();
	}

	private Report getReport() {
		return (Report) getValueForKey(PRINT_FORM);
	}

	public void print() {

		// clear the sheet and force focus on the first component in the edit view
		getFrame().removeSheet();
		isDisplayed = false;
		// The sheet is removed and focus restored before any checks, so an aborted print also
		// leaves the dialog closed.
		getParentController().getEditView().getComponent(0).requestFocusInWindow();

		// For contact lists, a form whose name starts with "Student" or "Tutor" requires each
		// record to be a contact with that role. Any mismatch sets failMessage, and printing stops
		// before a request is built.
		if (ContactListController.class.isAssignableFrom(getParentController().getClass())) {
			Report report = (Report) getValueForKey(PRINT_FORM);
			String failMessage = null;

			if (report.getName().startsWith("Student")) {
				for (PersistentObject po : getListToPrint()) {
					if (po instanceof Contact && ((Contact) po).getIsStudent()) {

					} else {
						failMessage = "You have choosen to print " + report.getName() + " but within the records you selected to print there is a non-student.";
					}
				}
			}

			if (report.getName().startsWith("Tutor")) {
				for (PersistentObject po : getListToPrint()) {
					if (po instanceof Contact && ((Contact) po).getIsTutor()) {

					} else {
						failMessage = "You have choosen to print " + report.getName() + " but within the records you selected to print there is a non-tutor.";
					}
				}
			}

			if (failMessage != null) {
				getFrame().createModalDialog(failMessage);
				return;
			}
		} else if (getParentController() instanceof CertificateListController) {
			// A non-null message from the certificate preparation aborts the print after showing
			// it, and the parent is disposed or re-enabled as after a normal print.
			String result = CertificateListController.prepareCertificatesToPrint(getListToPrint());
			if (result != null) {
				getFrame().createModalDialog(result);
				if (disposeParentOnExit)
					getParentController().dispose();
				else
					getParentController().getFrame().setEnabled(true);
				return;
			}
		}

		// Foxtrot's Worker.post runs the job on a worker thread while the event thread keeps
		// dispatching, so the progress sheet repaints during polling and post returns only when
		// run ends.
		Worker.post(new Job() {

			public Object run() {

				if (showProgress) {
					progressBar = ProgressComponent.createProgressSheet(getFrame(), false);
					progressBar.display();
					progressBar.setProgress(0, "Initialising print");
				}

				Report report = (Report) getValueForKey(PRINT_FORM);
				Map<String, Object> addParams = getAdditionalParameters();

				// Passes this controller's transformations, which are keyed by the parent list's
				// entity name, to the shared static routine.
				PrintController.printRecords(report, getRecords(), addParams, printTransformations, progressBar, getFrame());

				// Runs after printRecords returns in every case, including an empty record list, a
				// refused request or a failed report.
				printCompleted();

				return null;
			}
		});

	}

	/**
	 * Closes the progress sheet, then either disposes the parent or re-enables its frame,
	 * depending on disposeParentOnExit.
	 */
	public void printCompleted() {
		if (progressBar != null) {
			progressBar.dispose();
		}
		if (disposeParentOnExit) {
			getParentController().dispose();
		} else
			getParentController().getFrame().setEnabled(true);
	}

	public static void saveReport(byte[] report, String prefix, IshFrame frame) {

		// The name is the prefix, a dash, twelve digits from two-digit year down to seconds, and
		// ".pdf", such as "Invoice-" followed by those digits. Two saves with the same prefix in
		// one second share a file name.
		SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
		String fileName = prefix + "-" + format.format(new Date()) + PDF_FILE_EXTENSION;
		File exportDest = new File(System.getProperty("java.io.tmpdir"), fileName);

		// When the system temp directory is missing, nothing is written or opened.
		if (exportDest.getParentFile() != null && exportDest.getParentFile().exists()) {

			try {
				FileUtils.writeByteArrayToFile(exportDest, report);
			} catch (IOException e) {
				// A write failure is only logged; the open below is still attempted.
				logger.warn("Could not save report " + exportDest.getAbsolutePath(), e);
			}

			logger.info("Report created, opening file " + exportDest.getAbsolutePath());

			try {
				Desktop.getDesktop().open(exportDest);
			} catch (IOException e) {
				logger.warn("Could not open file " + exportDest.getAbsolutePath(), e);
				// Any failure to open the file is also shown to the user, with the exception
				// message appended.
				frame.createModalDialog("An error occurred while opening the report. Please ensure Adobe Acrobat is installed. " + e.getMessage());
			}

			// The file stays on disk until the JVM exits.
			exportDest.deleteOnExit();

		}
	}

	public static void printRecords(Report report, List<? extends PersistentObjectI> records, Map<String, Object> additionalParameters,
			Map<String, PrintTransformation> transformations, ProgressComponent progressBar, IshFrame frame) {

		// An empty list gets a "Nothing to print" dialog and no server call. The caller's
		// printCompleted still runs afterwards.
		if (records.isEmpty()) {

			// we must dispose the progress bar here as its display was started
			// in print
			if (progressBar != null) {
				progressBar.dispose();
			}
			progressBar = null;

			frame.createModalDialog("Nothing to print");

			// no need to dispose the parent controller in this case.
			return;
		}

		PrintRequest printRequest = new PrintRequest();
		// Records and transformations travel together, so the server can apply each transformation
		// to records of its keyed entity.
		printRequest.setRecords(records);

		// transformations are keyed by the list controller's entity, so the request knows
		// which objects to transform
		for (Map.Entry<String, PrintTransformation> transformation : transformations.entrySet()) {
			printRequest.addPrintTransformation(transformation.getKey(), transformation.getValue());
		}

		// The server identifies the report by its entity and key code, not by the display name.
		printRequest.setEntity(report.getEntity());
		printRequest.setReportCode(report.getKeyCode());

		for (Map.Entry<String, Object> entry : additionalParameters.entrySet()) {

			// skip values that aren't serialisable
			if (entry.getValue() != null && !(entry.getValue() instanceof Serializable)) {
				logger.warn("cannot add " + entry.getKey() + " to the print request, the value is not serialisable: " + entry.getValue());
				continue;
			}
			printRequest.setValueForKey(entry.getKey(), entry.getValue());
		}

		if (logger.isInfoEnabled()) {
			logger.info("sending print request: " + printRequest.toString());
		}

		// print request is sent to the server, if it is accepted the request is
		// registered and can be tracked
		// otherwise some error happened on the server
		if (ContextManager.getServerSecureProxy().print(printRequest)) {

			// The UID the request carries is the handle used to poll for this request's result.
			UID uuid = printRequest.getUID();
			PrintResult result = ContextManager.getServerSecureProxy().getPrintResult(uuid);

			// Polls once a second until the result type is one of the finished types, updating the
			// progress bar each time. An interrupt is ignored and polling continues.
			while (!PrintResult.ResultType.RESULTS_FINISHED.contains(result.getResultType())) {

				if (progressBar != null) {
					progressBar.setProgress(result.getProgress(), "Preparing report...");
				}

				try {
					// sleep for one second, to let report preparation progress
					Thread.sleep(1000);
				} catch (InterruptedException ignore) {
				}
				// Each poll is a fresh server call; the loop has no time limit.
				result = ContextManager.getServerSecureProxy().getPrintResult(uuid);
			}

			// then, if the file was prepared successfully and wasn't cancelled,
			// save and open the report
			if (PrintResult.ResultType.SUCCESS.equals(result.getResultType())) {
				// The report name becomes the file-name prefix in saveReport.
				PrintController.saveReport(result.getResult(), report.getName(), frame);
			} else if (PrintResult.ResultType.FAILED.equals(result.getResultType())) {
				// A failed result shows the server's error text. Any other finished type ends
				// silently, and a refused request skips this whole block.
				if (progressBar != null)
					progressBar.dispose();
				progressBar = null;
				frame.createModalDialog(result.getError());
			}
		}
	}

	/**
	 * @return Map of reports keyed by name, which can be printed for current object (called
	 *         from editor controller) or for the selected entity(called from
	 *         the list controller)
	 */
	private Map<String, Report> availableForms() {

		// Loaded only once, on the first call; later changes on the parent are not picked up for
		// this controller.
		if (printForms.isEmpty()) {
			Report[] reports = getParentController().getReportList();

			for (Report report : reports) {
				String reportName = report.getName();
				logger.debug("Report Name = " + reportName);
				// In debug mode the version is appended, so two versions of the same report name
				// get separate entries. Otherwise a later report with the same name replaces the
				// earlier one.
				if (AngelApp.DEBUG_MODE) {
					reportName += " (v." + report.getVersionNumber() + ")";
				}
				printForms.put(reportName, report);
			}
		}

		return printForms;
	}

	private Map<String, Long> getBackgroundChoices() {
		// Reloads when the cache was reset to null or came back empty.
		if (backgrounds == null || backgrounds.size() == 0) {
			backgrounds = ReportOverlay.getBackgroundChoices(getContext());
		}
		return backgrounds;
	}

	@Override
	public Map<String, ?> getChoicesForKey(String key) {

		if (PRINT_FORM.equals(key))
			return availableForms();
		else if (TIMETABLE_TYPE.equals(key)) {
			// A LinkedHashMap keeps the labels in this display order; each maps to the value
			// stored under TIMETABLE_TYPE.
			Map<String, Object> types = new LinkedHashMap<String, Object>();
			types.put("Month view", "monthView");
			types.put("Week view", "weekView");
			types.put("8 Week View", "VIEW_8_WEEKS");
			return types;
		} else if (BACKGROUND_PROP.equals(key)) {
			return getBackgroundChoices();
		}

		// Keys without fixed choices get null.
		return null;
	}

	@Override
	public void setFrameTitle(ViewController controller) {
		// overriden to disable
	}

	@Override
	public String getPreferenceIdentifier() {
		return "print";
	}

	@Override
	public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
		// no operation
	}

	public PrintDialog getDialog() {
		return (PrintDialog) getEditView();
	}

	/**
	 * Reset steps come first: cached overlays, old transformations, UI notifications and the old
	 * extra-fields panel. Only then is the new form's transformation built. The result is stored
	 * under the parent list's entity class simple name, such as "Contact".
	 */
	public final void printFormChanged() {
		backgrounds = null;
		printTransformations.clear();
		fireEvent(new CustomValueChangeEvent(this, BACKGROUND_PROP));
		fireEvent(new CustomValueChangeEvent(this, PRINT_FORM_DESCRIPTION));
		getDialog().removeAdditionalFieldsPanel();

		Report report = (Report) getValueForKey(PRINT_FORM);

		if (report != null) {
			PrintTransformation t = createPrintTransformation(report);
			if (t != null)
				if (getParentController() instanceof ListController)
					printTransformations.put(((ListController) getParentController()).getObjectClass().getSimpleName(), t);
		}
	}

	/**
	 * Looks up a transformation from the list's entity to the report's entity. Each of its fields
	 * is added to the dialog and reset to its default, with a change event so the widget shows it.
	 * Parents that are not lists get null and no extra fields.
	 */
	protected PrintTransformation createPrintTransformation(Report report) {
		if (getParentController() instanceof ListController) {
			PrintTransformation pt = PrintTransformationsFactory.getPrintTransformationFor(
					(((ListController) getParentController()).getObjectClass()).getSimpleName(), report.getEntity());
			if (pt != null) {
				getDialog().prepareAdditionalFieldsArea(pt.getFields().size());
				for (PrintTransformationField field : pt.getFields()) {
					getDialog().addField(field);

					// reset the values of the fields after the change in the print form
					setValueForKey(field.getFieldCode(), field.getDefaultValue());
					fireEvent(new CustomValueChangeEvent(this, field.getFieldCode()));
				}
			}
			return pt;
		}
		return null;
	}

	@Override
	public void valueChanged(CustomComponentInterface source, Object value) {

		// Picking the import entry in the background popup opens an import for the current form
		// instead of storing that entry.
		if (BACKGROUND_PROP.equals(source.getPropertyKey()) && ReportOverlay.IMPORT_BACKGROUND_VALUE.equals(value)) {

			// first we want to import the new background and only after this we want to cause any updates
			// to the popup menu, this is why it is done asynchronously
			Report report = (Report) getValueForKey(PRINT_FORM);
			ReportOverlay.importBackground(report, getFrame());
			// Drops the cache so the refreshed popup reloads choices that include the imported
			// background.
			backgrounds = null;
			// Deferred so the popup refresh runs after the import above and after the current
			// event handling finishes.
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					fireEvent(new CustomValueChangeEvent(this, BACKGROUND_PROP));
				}
			});
		} else {
			// The value is stored first, so printFormChanged reads the newly chosen form.
			super.valueChanged(source, value);
			if (PRINT_FORM.equals(source.getPropertyKey())) {
				printFormChanged();
				// this is necessary to show that the additional fields have
				// changed
				getDialog().revalidate();
			}
		}

	}

	/**
	 * Casts the parent to ListController without checking. A PRINT_RECORDS value outside the three
	 * known ones yields null.
	 */
	public List<? extends PersistentObject> getListToPrint() {
		Object listToPrint = getValueForKey(PRINT_RECORDS);
		if (PRINT_HIGHLIGHTED_RECORDS.equals(listToPrint))
			return ((ListController) getParentController()).highlightedRecords();
		else if (PRINT_ALL_RECORDS.equals(listToPrint))
			return ((ListController) getParentController()).allRecords();
		else if (PRINT_SELECTED_RECORDS.equals(listToPrint))
			return ((ListController) getParentController()).selectedRecords();

		return null;
	}

	/**
	 * Priority order is an explicit list, then the parent list's chosen set, then the reconcile
	 * view, then the edit controller's single record. Any other parent gives null.
	 */
	public List<? extends PersistentObjectI> getRecords() {
		List<? extends PersistentObjectI> records = null;
		if (recordsToPrint != null) {
			records = recordsToPrint;
		}
		// records are set within the ListController (case of
		// multiple record printing)
		else if (getParentController() instanceof ListController) {
			records = getListToPrint();
		} else if (getParentController() instanceof ReconcileViewController) {
			records = Collections.singletonList((PersistentObjectI) getReport());
		}
		// records are set within the EditController (case of single record
		// printing)
		else if (getParentController() instanceof EditController) {
			records = Collections.singletonList(((EditController) getParentController()).getRecord());
		}
		return records;
	}

	@Override
	public Object getValueForKey(String key) {
		// Zero records give "no records", two or more give "multiple records", and exactly one
		// gives that record's short description.
		if (RECORDS_FOR_PRINT_DESC.equals(key)) {
			List<? extends PrintableObject> list = getListToPrint();
			if (list.size() == 0) {
				return "no records";
			} else if (list.size() > 1) {
				return "multiple records";
			} else {
				return list.get(0).getShortRecordDescription();
			}

		} else if (PRINT_REPORT_TITLE.equals(key)) {
			// Assumes the parent is a ListController.
			return ((ListController) getParentController()).getReportTitleForReport(this);
		} else if (USER_NAME.equals(key)) {
			// Built as first name, space, last name of the logged-in user.
			return LoginController.getCurrentUser().getFirstName() + " " + LoginController.getCurrentUser().getLastName();
		} else if (PRINT_FORM_DESCRIPTION.equals(key)) {
			// The description is derived from the current form each time rather than stored.
			if (getValueForKey(PRINT_FORM) instanceof Report) {
				return ((Report) getValueForKey(PRINT_FORM)).getDescription();
			} else {
				return null;
			}
		} else if (BACKGROUND_PROP.equals(key)) {

			// The background is read from the per-report preference, not from the key-value store,
			// so it follows the form.
			if (getValueForKey(PRINT_FORM) instanceof Report) {
				return ReportOverlay.getPreferredOverlayIdForReport((Report) getValueForKey(PRINT_FORM));
			} else {
				return null;
			}

		} else {
			return super.getValueForKey(key);
		}
	}

	@Override
	public void setValueForKey(String key, Object value) {

		// With a form chosen, the background is saved as a preference under the report's key code.
		// The value is parsed from its string form, so "42" becomes 42L, and null clears it.
		// Without a form the value goes to normal storage.
		if (BACKGROUND_PROP.equals(key) && (getValueForKey(PRINT_FORM) instanceof Report)) {
			Report r = (Report) getValueForKey(PRINT_FORM);
			PreferenceController.getController().setReportOverlay(r.getKeyCode(), value == null ? null : Long.valueOf(value.toString()));
			logger.info("for report " + r.getKeyCode() + " set background " + value);
		} else {
			super.setValueForKey(key, value);
		}

	}

	public void setDisposeParentOnExit(boolean b) {
		disposeParentOnExit = b;
	}

	public boolean getIsDisplayed() {
		return isDisplayed;
	}

	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	@Override
	protected ValidationResult performLocalValidation() {
		ValidationResult vr = super.performLocalValidation();
		// A missing form is the only check added here; super's checks still apply.
		if (getValueForKey(PRINT_FORM) == null)
			vr.addFailure(ValidationFailure.validationFailure(this, PRINT_FORM, "Please select print form to print"));
		return vr;
	}

	@Override
	public void postValidationDelegate() {
		logger.debug("post validation delegate");
		super.postValidationDelegate();
		// Sends one access level for the print action when validation fails and another when it
		// passes, which the view uses to gate printing.
		if (getValidationResult().hasFailures()) {
			fireEvent(new AccessRightsChangeEvent(this, ACTION_PRINT, 1));
		} else {
			fireEvent(new AccessRightsChangeEvent(this, ACTION_PRINT, 4));
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Print and cancel are handled here; other commands fall through to the superclass.
		if (ACTION_PRINT.equals(e.getActionCommand())) {
			print();
		} else if (ACTION_CANCEL.equals(e.getActionCommand())) {
			cancelPrint();
		} else {
			super.actionPerformed(e);
		}
	}

	/**
	 * Overrides the superclass method to make the default button behave like a print button.
	 */
	@Override
	public void setDefaultButton() {
		// Instead of setting a default button directly, this asks the view to make the print
		// action the frame's default button.
		fireEvent(new CustomPropertyChangeEvent(this, ACTION_PRINT, "default_button_changed", getFrame()));
	}

	/**
	 * Disposes the progress bar and displays a modal error/info dialog.
	 * 
	 * @param massage
	 *            String<br>
	 */
	public void disposeProgressBarAndShowDialog(String massage) {
		if (progressBar != null)
			progressBar.dispose();
		// Cleared so a later disposal does not act on the same sheet twice.
		progressBar = null;
		// The parent frame is re-enabled before the modal dialog opens, so the dialog is shown
		// over a usable frame.
		getParentController().getFrame().setEnabled(true);
		getParentController().getFrame().createModalDialog(massage);
	}

	/**
	 * Handles creation of model for tree.
	 */
	@Override
	public TreeModel getTreeModelForKey(String key) {
		// The root is one node and each report from availableForms is a child, in the map's sorted
		// order.
		if (PRINT_FORM.equals(key)) {

			DefaultMutableTreeNode root = new DefaultMutableTreeNode("root (invisible)");
			Map<String, Report> entityReports = availableForms();
			for (Report report : entityReports.values()) {
				root.add(new DefaultMutableTreeNode(report));
			}
			return new DefaultTreeModel(root);
		} else
			return null;

	}

	/**
	 * Gets the map of additional parameters for the printing request
	 */
	protected Map<String, Object> getAdditionalParameters() {
		// Maps each transformation field code to its current value. A code that appears in more
		// than one transformation keeps the value from the last one visited. Without a
		// transformation the map is empty.
		Map<String, Object> result = new HashMap<String, Object>();
		if (printTransformations != null && printTransformations.size() > 0) {
			for (Map.Entry<String, PrintTransformation> t : printTransformations.entrySet()) {
				if (!t.getValue().getFields().isEmpty()) {
					for (PrintTransformationField f : t.getValue().getFields()) {
						result.put(f.getFieldCode(), getValueForKey(f.getFieldCode()));
					}
				}
			}
		}

		logger.info("will send following additional params with print request" + result);

		return result;
	}
}
