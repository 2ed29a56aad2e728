package ish.oncourse.util.export.myob;

import foxtrot.Job;
import foxtrot.Worker;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.export.ExportParameter;
import ish.export.ExportResult;
import ish.oncourse.ContextManager;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.AccountTransaction;
import ish.oncourse.controller.ViewController;
import ish.persistence.CommonExpressionFactory;
import ish.util.DateTimeFormatter;
import ish.util.SwingUtil;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.CustomComponent;
import ish.view.components.ProgressComponent;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.text.DefaultFormatter;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.query.SortOrder;

/**
 * Form controller for exporting account transactions created within a chosen date range to a file
 * using the MYOB export template. The end date of each successful export is stored as the last
 * export date.
 */
public class MYOBExportController extends ViewController {
	
	/** identifier for the date field containing start of the transaction dates range */
	public static final String EXPORT_FROM = "export_from"; 

	/** identifier for the date field containing end of the transaction dates range */
	public static final String EXPORT_TO = "export_to"; 

	public static final String PREVIOUS_EXPORT_LABEL = "previos_export_label";

	/**
	 * Identifier of the window. This code is used for window positioning to store 
	 * and load window dimensions and position.
	 */
	public static final String PREFERENCE_IDENTIFIER = "myob_export";

	public static final String FRAME_TITLE = "Export to MYOB";

	/** date format used for the transaction dates range */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("d MMMMM yyyy");

	/** start of the export range used when no export was done before */
	private static final Date FIRST_EXPORT_DEFAULT_DATE = new Date(63090000000L);

	/** message to be used when no records are exported by the utility before */
	private static final String FIRST_EXPORT_LABEL_STRING = "You have not previously exported transaction data.";

	/** message pattern to show the date when a transaction data was exported */
	private static final String EXPORT_LABEL_PATTERN = "You have previously exported transaction data until %s.";

	/** key code identifying the AccountTransaction MYOB export template */
	private static final String EXPORT_TEMPLATE_KEY_CODE = "ish.onCourse.accountTransactionMYOB";

	/** progress displays the process of obtaining and exporting data */
	private ProgressComponent progressBar;

	/**
	 * Default constructor calls init().
	 */
	public MYOBExportController() {
		init();
	}

	/**
	 * @see ish.oncourse.controller.ViewController#init()
	 */
	@Override
	protected void init() {
		
		// setting up properties method calls
		Date lastExportDate = PreferenceController.getController().getMYOBLastExportDate();
		// With a stored date, the new range starts exactly where the previous export ended, so
		// consecutive exports need no manual date entry.
		if (lastExportDate == null) {
			lastExportDate = FIRST_EXPORT_DEFAULT_DATE;
		}
		setValueForKey(EXPORT_FROM, lastExportDate);
		// The upper bound defaults to the midnight before now, so transactions created today are
		// left for a later export.
		setValueForKey(EXPORT_TO, CommonExpressionFactory.previousMidnight(new Date()));
		
		// The view panel is set before super.init(), and the export range values are set before
		// the panel is created.
		setViewPanel(new MYOBExportView(this), CONTROL_PANEL_EDIT);
		
		super.init();

		// disable next / previous navigation buttons
		fireEvent(new AccessRightsChangeEvent(this, CONTROL_PANEL_PREV_PROPERTY, 0));
		// The form edits a single date range, so previous and next record navigation is switched
		// off.
		fireEvent(new AccessRightsChangeEvent(this, CONTROL_PANEL_NEXT_PROPERTY, 0));
		
		// set export button label
		fireEvent(new CustomPropertyChangeEvent(this, ViewController.CONTROL_PANEL_SAVE_PROPERTY, ViewController.LABEL_CHANGED, "Export"));
	}

	/**
	 * @see ish.oncourse.controller.ViewController#getFormatterForKey(String)
	 */
	@Override
	public DefaultFormatter getFormatterForKey(String key) {

		if (EXPORT_FROM.equals(key) || EXPORT_TO.equals(key)) {
			return new DateTimeFormatter();
		} else {
			return super.getFormatterForKey(key);
		}
	}

	/**
	 * @see ish.oncourse.controller.ViewController#getValueForKey(String) 
	 */
	@Override
	public Object getValueForKey(String key) {

		// This key has no stored value. The text is rebuilt from preferences on every read, so it
		// follows any change to the last export date.
		if (PREVIOUS_EXPORT_LABEL.equals(key)) {
			return getExportLabel();
		}

		return super.getValueForKey(key);
	}

	/**
	 * @see ish.oncourse.controller.ViewController#performLocalValidation()
	 */
	@Override
	protected ValidationResult performLocalValidation() {
		ValidationResult vr = super.performLocalValidation();

		// Both bounds must be present because getRecordsToExport() passes them straight into a
		// between expression.
		if (getValueForKey(EXPORT_FROM) == null) {
			vr.addFailure(ValidationFailure.validationFailure(this, EXPORT_FROM, "Export from date should be set."));
		}
		if (getValueForKey(EXPORT_TO) == null) {
			vr.addFailure(ValidationFailure.validationFailure(this, EXPORT_TO, "Export to date should be set."));
		}
	
		return vr;
	}

	/**
	 * Builds a string to be displayed in the form of information about last transaction data export. The string depends on whether the user has 
	 * exported data before.
	 * 
	 * @return string to be displayed in the form of information about last transaction data export.
	 */
	private String getExportLabel() {

		// Reads the preference again rather than the EXPORT_FROM value, so the label shows the
		// stored date even if the user has edited the field.
		Date lastExportDate = PreferenceController.getController().getMYOBLastExportDate();

		if (lastExportDate == null) {
			return FIRST_EXPORT_LABEL_STRING;
		} else {
			return String.format(EXPORT_LABEL_PATTERN, DATE_FORMAT.format(lastExportDate));
		}
	}

	/**
	 * @see ish.oncourse.controller.ViewController#setFrameTitle(ish.oncourse.controller.ViewController)
	 */
	@Override
	public void setFrameTitle(ViewController controller) {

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
	 * Returns a list of {@link ish.oncourse.cayenne.AccountTransaction} IDs that should be exported.
	 * 
	 * @return list of {@link ish.oncourse.cayenne.AccountTransaction} IDs that should be exported.
	 */
	private List<Long> getRecordsToExport() {

		// Filters on creation date with a between expression over the two chosen bounds. Results
		// are sorted by creation date so the exported order is stable.
		Expression exp = ExpressionFactory.betweenExp(AccountTransaction.CREATED_ON_PROPERTY, getValueForKey(EXPORT_FROM), getValueForKey(EXPORT_TO));
		SelectQuery query = new SelectQuery(AccountTransaction.class, exp);
		query.addOrdering(AccountTransaction.CREATED_ON_PROPERTY, SortOrder.ASCENDING);
		List<AccountTransaction> records = getContext().performQuery(query);

		List<Long> recordIds = new ArrayList<Long>();
		for (AccountTransaction record : records) {
			recordIds.add(record.getId());
		}

		return recordIds;
	}

	/**
	 * @see ish.oncourse.controller.ViewController#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {

		// The save button of the control panel triggers the export. Every other control keeps the
		// default behaviour.
		if (((CustomComponent) evt.getSource()).getPropertyKey().equals(CONTROL_PANEL_SAVE_PROPERTY)) {
			export();
		} else {
			super.actionPerformed(evt);
		}
	}

	/**
	 * Starts the process of transactions export to the MYOB compatbile text file.
	 */
	private void export() {

		// obtaining destination file to write
        File file = SwingUtil.saveFileDialog(null, "Please enter the file name to save.", "AccountTransactionExport", "txt");

        // A null file means the save dialog was cancelled. Nothing is exported and the stored last
        // export date is left unchanged.
        if (file == null) {
          return;
        }

        // running export process in another thread
		Worker.post(new Job() {
			public Object run() {

				// initialise progress sheet
				progressBar = ProgressComponent.createProgressSheet(getFrame(), false);
				progressBar.display();
				progressBar.setProgress(0, "Initialising export");

				// the client side - get parameters and set up the targetEntity.
				ExportParameter expParam = new ExportParameter();
				expParam.setXslKeyCode (EXPORT_TEMPLATE_KEY_CODE);

				// get ids to be exported
				if (progressBar != null) {
					// Progress values are fixed milestones (0, 10, 56, 99). They do not measure
					// the work actually done.
					progressBar.setProgress(10, "Aggregating records");
				}

				List<Long> ids = getRecordsToExport();
				// An empty range ends the export early with a message. The last export date is
				// left unchanged, so the same range can be retried.
				if (ids.isEmpty()) {
					if (progressBar != null) {
						progressBar.dispose();
					}
					getFrame().createModalDialog("No records to be exported.");
					return null;
				}
				// The query runs a second time here. The ids sent to the server can therefore
				// differ from the list checked for emptiness above.
				expParam.setIds(getRecordsToExport());
				expParam.setEntity(AccountTransaction.class.getSimpleName());
				
				// call the export server method
				if (progressBar != null) {
					progressBar.setProgress(56, "Querying for records and assembling report file");
				}

				try {
					// The file is produced on the server and returned as bytes. A null result
					// still creates or truncates the target file, leaving it empty.
					ExportResult result = ContextManager.getServerSecureProxy().export(expParam);
					byte[] resultStream = result.getResult();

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
					getFrame().createModalDialog("There was a problem generating the output file. Please check onCourse Server log for more detail.");

					return null;
				}

				// finalise export
				if (progressBar != null) {
					progressBar.setProgress(99, "Finalising ...");
				}

				if (progressBar != null) {
					progressBar.dispose();
				}

				// The last export date is advanced only after the file has been written, so a
				// failed export can be repeated over the same range.
				PreferenceController.getController().setMYOBLastExportDate((Date) getValueForKey(EXPORT_TO));
				dispose();

				return null;
			}
		});
	}

}
