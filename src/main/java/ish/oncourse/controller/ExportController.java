package ish.oncourse.controller;

import foxtrot.Job;
import foxtrot.Worker;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.export.ExportParameter;
import ish.export.ExportResult;
import ish.oncourse.AngelApp;
import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.ExportTemplate;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.util.SwingUtil;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.ProgressComponent;
import ish.view.frame.ExportDialog;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Controller for the export sheet. It exports the parent list's records through a server-side
 * template. During an export the parent is cast to ListController, so any other parent fails
 * there.
 */
public class ExportController extends ViewController {

	// key between methods and getValueForKey final Strings
	private static final Logger logger = Logger.getLogger(ExportController.class);

	public final static String XSLT_RECORDS = "xslt_records";
	public final static String XSL_TRANSFORM = "xsl_transform";
	public final static String XSLT_ALL_RECORDS = "xslt_all_records";
	public final static String XSLT_SELECTED_RECORDS = "xslt_selected_records";
	public final static String XSLT_HIGHLIGHTED_RECORDS = "xslt_highlighted_records";
	public final static String XSLT_ALL_RECORDS_COUNT = "xslt_all_records_count";
	public final static String XSLT_SELECTED_RECORDS_COUNT = "xslt_selected_records_count";
	public final static String XSLT_HIGHLIGHTED_RECORDS_COUNT = "xslt_highlighted_records_count";

	public final static String ACTION_CANCEL = "cancel_action";
	public final static String ACTION_EXPORT = "export_action";

	// all transformations we can perform
	private TreeMap<String, ExportTemplate> xslTransformations = new TreeMap<String, ExportTemplate>();
	private ExportDialog view;
	private ish.view.components.ProgressComponent progressBar;
	private boolean isDisplayed = false;

	/**
	 * The default template and record scope are stored before init() builds the dialog, so the
	 * dialog opens with them already chosen.
	 */
	public ExportController(ViewController parent) {
		super(parent, false, parent.getContext());
		// set default transform and default to the selected records
		setValueForKey(XSL_TRANSFORM, defaultExportTemplate());
		setValueForKey(XSLT_RECORDS, XSLT_SELECTED_RECORDS);
		init();
	}

	public void init() {
		logger.debug("init");
		view = new ExportDialog(this);
		setViewPanel(view, "CONTROL_PANEL_EDIT");
		super.init();
	}

	/**
	 * The map is a TreeMap, so this returns the template whose label sorts first. It returns null
	 * when the parent offers no templates, and performLocalValidation then reports that.
	 */
	private ExportTemplate defaultExportTemplate() {
		Map<String, ExportTemplate> templates = availableXSLs();
		if (templates != null && templates.size() > 0) {
			return (ExportTemplate) templates.values().iterator().next();

		}
		return null;
	}

	public void actionPerformed(ActionEvent e) {
		if (ACTION_EXPORT.equals(e.getActionCommand())) {
			export();
		} else if (ACTION_CANCEL.equals(e.getActionCommand())) {
			cancelExport();
		} else {
			super.actionPerformed(e);
		}
	}

	/**
	 * The sheet is removed and isDisplayed cleared before the save dialog, so they stay that way
	 * even if no file is chosen.
	 */
	public void export() {
		// clean up export dialog
		getFrame().removeSheet();
		isDisplayed = false;

		// get export template
		final ExportTemplate template = (ExportTemplate) getValueForKey(XSL_TRANSFORM);

		if (template != null) {

			// pick the file extension from the template key code
			final String fileFormat =
					(template.getKeyCode().endsWith("Xml") || template.getKeyCode().endsWith("xml") ? "xml" : (template.getKeyCode()
							.endsWith("Csv") ? "csv" : "txt"));
			// put up a file save dialog
			final File file =
					SwingUtil.saveFileDialog(null, "Please enter the file name to save.", (template.getEntity() + "Export"),
							fileFormat);

			// exit if no file name given
			if (file != null) {

				final boolean showProgress = true;
				// start running new Thread to allow the progress display
				Worker.post(new Job() {

					public Object run() {

						progressBar = ProgressComponent.createProgressSheet(getFrame(), false);
						progressBar.display();
						progressBar.setProgress(0, "Initialising export");

						ExportParameter expParam = new ExportParameter();
						expParam.setXslKeyCode(template.getKeyCode());

						if (progressBar != null) {
							progressBar.setProgress(10, "Aggregating records");
						}

						// how many ?
						Object recordsToExport = getValueForKey(XSLT_RECORDS);
						// For highlighted or selected, only the record ids are sent, and each id
						// must be a Long. For all, a null expression is sent with no ids. Any
						// other value sets neither.
						if (XSLT_HIGHLIGHTED_RECORDS.equals(recordsToExport)) {

							// add the ids of all the highlighted records to the list
							List<? extends PersistentObject> records =
									((ListController) getParentController()).highlightedRecords();
							List<Long> ids = new LinkedList<Long>();
							for (PersistentObject record : records) {
								ids.add((Long) record.getRecordId());
							}
							expParam.setIds(ids);

						} else if (XSLT_ALL_RECORDS.equals(recordsToExport)) {
							expParam.setExpression(null);
						} else if (XSLT_SELECTED_RECORDS.equals(recordsToExport)) {
							// add the ids of all the selected records to the list
							List<? extends PersistentObject> records =
									((ListController) getParentController()).selectedRecords();
							List<Long> ids = new LinkedList<Long>();
							for (PersistentObject record : records) {
								ids.add((Long) record.getRecordId());
							}
							expParam.setIds(ids);
						}

						// The entity name is the simple class name of the parent list's object
						// class.
						expParam.setEntity(((ListController) getParentController()).getObjectClass().getSimpleName());

						if (progressBar != null) {
							progressBar.setProgress(56, "Querying for records and assembling report file");
						}

						// call remote service
						try {
							ExportResult result = ContextManager.getServerSecureProxy().export(expParam);
							byte[] resultStream = result.getResult();
							// The file is created or truncated even when the result has no bytes,
							// leaving it empty.
							OutputStream out = new FileOutputStream(file);
							if (resultStream != null) {
								out.write(resultStream);
							}
							out.flush();
							out.close();
						} catch (Exception e) {
							if (progressBar != null) {
								progressBar.dispose();
							}
							getFrame()
									.createModalDialog(
											"There was a problem generating the output file. Please check onCourse Server log for more detail.");
							return null;
						}
						if (progressBar != null) {
							progressBar.setProgress(99, "Finalising ...");
						}

						if (progressBar != null) {
							progressBar.dispose();
						}

						// The list is refreshed only after a successful write.
						if (getParentController() instanceof ListController) {
							((ListController) getParentController()).updateList();
						}
						return null;
					}
				});
			}
		}
	}

	public void cancelExport() {
		getFrame().removeSheet();
		isDisplayed = false;
		super.dispose();
	}

	/**
	 * @see ViewController#getPreferenceIdentifier()
	 */
	public String getPreferenceIdentifier() {
		return "xslt";
	}

	/**
	 * Do not set a frame title for this controller.
	 * 
	 * @see ViewController#setFrameTitle(ViewController)
	 */
	public void setFrameTitle(ViewController controller) {
	}

	public boolean getIsDisplayed() {
		return isDisplayed;
	}

	/** dispays the sheet dialog with a view of possible export records */
	public void showExportScreen() {
		setFrameTitle(this);

		// set the values for the radio buttons
		if (getParentController() instanceof ListController) {
			// what records are we displaying
			int allRecords = ((ListController) getParentController()).allRecordsCount();
			int selectedRecords = ((ListController) getParentController()).selectedRecordsCount();
			int highlightedRecords = ((ListController) getParentController()).highlightedRecordsCount();

			// set the counts for the export records from the parent controller
			// but this should be done before the edit panel is created.
			setValueForKey(XSLT_ALL_RECORDS_COUNT, allRecords);
			setValueForKey(XSLT_SELECTED_RECORDS_COUNT, selectedRecords);
			setValueForKey(XSLT_HIGHLIGHTED_RECORDS_COUNT, highlightedRecords);
			fireEvent(new CustomValueChangeEvent(this, XSLT_ALL_RECORDS_COUNT));
			fireEvent(new CustomValueChangeEvent(this, XSLT_SELECTED_RECORDS_COUNT));
			fireEvent(new CustomValueChangeEvent(this, XSLT_HIGHLIGHTED_RECORDS_COUNT));

			// access state of the highlighted radio button
			// depends on whether there are highlighted records
			int showHighligheted = -1;
			// The highlighted option's access state depends on whether any record is highlighted.
			// It is sent for both the count key and the radio key.
			if (highlightedRecords == 0) {
				showHighligheted = 1;
			} else {
				showHighligheted = 4;
			}
			fireEvent(new AccessRightsChangeEvent(this, XSLT_HIGHLIGHTED_RECORDS_COUNT, showHighligheted));
			fireEvent(new AccessRightsChangeEvent(this, "xslt_records-highlighted", showHighligheted));

			// access state of the all radio button depends on
			// whether there is a difference between the all and selected records
			// sets
			int showAll = -1;
			// The all option's access state depends on whether every record is already selected.
			if (allRecords == selectedRecords) {
				showAll = 0;
			} else {
				showAll = 4;
			}
			fireEvent(new AccessRightsChangeEvent(this, XSLT_ALL_RECORDS_COUNT, showAll));
			fireEvent(new AccessRightsChangeEvent(this, "xslt_records-all", showAll));
		}

		// do this at the end so the above changes happen before the
		// panel is created in the following call
		getFrame().createSheet(view);
		isDisplayed = true;
	}

	/**
	 * Beyond closing the sheet, this also clears the frame's default button.
	 */
	public boolean dispose() {
		getFrame().removeSheet();
		isDisplayed = false;
		getFrame().getRootPane().setDefaultButton(null);
		return super.dispose();
	}

	private Map<String, ExportTemplate> availableXSLs() {
		// if this list has already been calculated return it
		if (xslTransformations.isEmpty()) {
			// cache the list of possible xslTransforms available as a map from
			// Label to template
			int listCount = getParentController().getExportTemplateList().length;
			for (int i = 0; i < listCount; i++) {
				ExportTemplate template = getParentController().getExportTemplateList()[i];
				logger.debug("ExportTemplate Name ..= " + template.getName());
				String templateName = template.getName();
				if (AngelApp.DEBUG_MODE) {
					templateName += " (v." + template.getVersionNumber() + ")";
				}
				// Keys are display names, so a later template with the same name replaces an
				// earlier one. In debug mode the version suffix can keep them apart.
				xslTransformations.put(templateName, template);
			}
		}
		return xslTransformations;
	}

	public Map<String, ?> getChoicesForKey(String key) {
		if (XSL_TRANSFORM.equals(key)) {
			return availableXSLs();
		}
		return null;
	}

	/** retrieve the current sheet page panel */
	public ExportDialog getDialog() {
		return (ExportDialog) getEditView();
	}

	/**
	 * An export needs a chosen template. Without one, validation fails on XSL_TRANSFORM.
	 */
	protected ValidationResult performLocalValidation() {
		ValidationResult vr = super.performLocalValidation();

		if (getValueForKey(XSL_TRANSFORM) == null) {
			vr.addFailure(ValidationFailure.validationFailure(this, XSL_TRANSFORM, "Please select a tranformation to export"));
		}

		return vr;
	}

	private ExportController getController() {
		return this;
	}
}
