/*
 * Builds a confirmation panel for an invoice and its enrolments, then prints the selected
 * documents. It adds one line for the invoice's contact and one line per student contact that has
 * enrolments in a final status. The enrolments behind each line are grouped in a map for later
 * use. The invoice and enrolment report forms and their backgrounds are chosen through keyed
 * values. Each choice is written back to preferences: forms as default keycodes, backgrounds as
 * per-report overlays. On OK, the invoice is printed if its line is ticked, the enrolments of
 * every ticked student line are printed together, and the parent controller is then disposed.
 */
package ish.oncourse.controller.qe;

import ish.common.types.EnrolmentStatus;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.Report;
import ish.oncourse.cayenne.ReportOverlay;
import ish.oncourse.controller.PrintController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.qe.QEConfirmation;
import ish.print.PrintTransformationsFactory;
import ish.print.transformations.PrintTransformation;
import ish.view.components.CustomComponentInterface;
import ish.view.components.ProgressComponent;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class QEConfirmationController extends ViewController {

	private static final Logger logger = Logger.getLogger(QEConfirmationController.class);

	public final static String RESULT = "result";
	public final static String OK_BUTTON = "ok_button";
	public final static String INVOICE_HEADER_DESCRIPTION = "invoice_desc";
	public final static String INVOICE_PRINT_FORM = "invoice_print_form";
	public final static String INVOICE_PRINT_BACKGROUND = "invoice_print_background";
	public final static String ENROLMENT_HEADER_DESCRIPTION = "enrolment_desc";
	public final static String ENROLMENT_PRINT_FORM = "enrolment_print_form";
	public final static String ENROLMENT_PRINT_BACKGROUND = "enrolment_print_background";

	/**
	 * Student-contact lines in the order their first final enrolment appears; the invoice line is
	 * held apart in invoiceeLine.
	 */
	private List<QEConfirmationLineController> lines = new ArrayList<QEConfirmationLineController>();
	private QEConfirmationLineController invoiceeLine;

	private List<Enrolment> enrolments;
	private Invoice invoice;
	/**
	 * Filled by init and read by actionPerformed. Each student contact maps to all of their
	 * final-status enrolments.
	 */
	private Map<Contact, List<Enrolment>> enrolmentMap = new HashMap<Contact, List<Enrolment>>();

	private Map<String, Report> invoicePrintForms = new TreeMap<String, Report>();
	private Map<String, Report> enrlmentPrintForms = new TreeMap<String, Report>();

	public QEConfirmationController(ViewController parent, Invoice invoice,
			final List<Enrolment> enrolments) {
		super(parent, false, parent.getContext());
		this.enrolments = enrolments;
		this.invoice = invoice;

		String defaultEnrolmentReportKeycode = PreferenceController
				.getController().getDefaultQEEnrolmentReportKeycode();
		String defaultInvoiceReportKeycode = PreferenceController
				.getController().getDefaultQEInvoiceReportKeycode();

		// A report is looked up from each preferred keycode. If no report matches, the form value
		// is not a Report, and the background getters below then return null.
		Report defaultInvoiceReport = Report.getReportWithKeyCode(
				defaultInvoiceReportKeycode, getContext());
		Report defaultEnrolmentReport = Report.getReportWithKeyCode(
				defaultEnrolmentReportKeycode, getContext());

		// The forms are set before the backgrounds because setValueForKey for a background key
		// needs a Report form. Setting a form also writes its keycode back as the default.
		setValueForKey(INVOICE_PRINT_FORM, defaultInvoiceReport);
		setValueForKey(ENROLMENT_PRINT_FORM, defaultEnrolmentReport);
		setValueForKey(INVOICE_PRINT_BACKGROUND, ReportOverlay
				.getPreferredOverlayIdForReport(defaultInvoiceReport));
		setValueForKey(ENROLMENT_PRINT_BACKGROUND, ReportOverlay
				.getPreferredOverlayIdForReport(defaultEnrolmentReport));
		setValueForKey(INVOICE_HEADER_DESCRIPTION, "");
		setValueForKey(ENROLMENT_HEADER_DESCRIPTION, "");
		// init runs last, so the view it builds can read the keyed values set above.
		init();

	}

	@Override
	protected final void init() {
		String string = "Please select the notifications you would like to print.";
		setValueForKey(RESULT, string);
		// The view panel must exist before addLine runs, because addLine places each line on it.
		setViewPanel(new QEConfirmation(this), "CONTROL_PANEL_OK");

		List<Contact> addedContacts;
		getViewPanel().addInvoiceHeadingLine();
		invoiceeLine = addLine(invoice.getContact_2(), true);
		
		// The heading depends on the full enrolment list, so it can appear even when no enrolment
		// has a final status and no line follows it.
		if (enrolments.size() > 0) {
			getViewPanel().addEnrolmentHeadingLine();
		}
		addedContacts = new ArrayList<Contact>();
		for (Enrolment e : enrolments) {
			if (EnrolmentStatus.STATUSES_FINAL.contains(e.getStatus())) {
				List<Enrolment> enrol;
				if ((enrol = enrolmentMap.get(e.getStudent().getContact_2())) == null) {
					enrol = new ArrayList<Enrolment>();
					enrolmentMap.put(e.getStudent().getContact_2(), enrol);
				}
				enrol.add(e);
				// any new line we need?
				if (!addedContacts.contains(e.getStudent().getContact_2())) {
					addedContacts.add(e.getStudent().getContact_2());
					lines.add(addLine(e.getStudent().getContact_2(), false));
				}
			}
		}

		// The parent init runs only after every line exists, and the panel is then placed in the
		// parent's edit view.
		super.init();
		getParentController().getEditView().setEditView(getViewPanel());

		if (!PreferenceController.getController().hasEmailBeenConfigured()) {
			getFrame().createModalDialog(
					"Emails can not be sent. Please set your email preferences"+
					" in the general preferences window.");
		}

	}

	private QEConfirmationLineController addLine(Contact c, boolean isTaxInvoice) {
		QEConfirmationLineController line = new QEConfirmationLineController(
				this, c, isTaxInvoice);
		getViewPanel().addLine(line.getEditView());
		return line;
	}

	private QEConfirmation getViewPanel() {
		return (QEConfirmation) getEditView();
	}

	@Override
	public QEController getParentController() {
		return (QEController) super.getParentController();
	}

	@Override
	public String getPreferenceIdentifier() {
		return "qeMessageSendDialog";
	}

	@Override
	public void setFrameTitle(ViewController controller) {
	}

	@Override
	public boolean commitChanges(boolean closeFrame, ProgressComponent progress) {
		return super.commitChanges(closeFrame, progress);
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		if (OK_BUTTON.equals(evt.getActionCommand())) {
			boolean printInvoice = false;
			List<Contact> printContacts = new ArrayList<Contact>();
			// first grab invoice
			if (invoiceeLine.print()) {
				// print invoice locally
				printInvoice = true;
			}

			boolean willPrintEnrolments = false;

			ArrayList<Contact> enrolmentPrintList = new ArrayList<Contact>();

			for (QEConfirmationLineController line : lines) {
				// The contains check keeps any contact out of the print list twice, so their
				// enrolments are not printed twice.
				if (line.print() && !enrolmentPrintList.contains(line.getContact())) {
					//there can be multiple enrolments for one contact
					//so remove duplicate contacts
					enrolmentPrintList.add(line.getContact());
				}
			}
			boolean willPrintInvoice = printInvoice;
			willPrintEnrolments = enrolmentPrintList.size() > 0;

			Report selectedInvoiceReport = (Report) this
					.getValueForKey(INVOICE_PRINT_FORM);
			Report selectedEnrolmentReport = (Report) this
					.getValueForKey(ENROLMENT_PRINT_FORM);
			// The invoice and the enrolments share one try block, so if printing the invoice
			// throws, the enrolments are not printed; the error is only logged.
			try {
				if (willPrintInvoice) {
					ProgressComponent progressBar = ProgressComponent
							.createProgressOverlay(getFrame(), false);
					// The transformation is registered under the Invoice class name and built for
					// Invoice with InvoiceLine, matching the entities the invoice forms are listed
					// for.
					Map<String, PrintTransformation> transformations = new HashMap<String, PrintTransformation>();
					transformations
							.put(
									Invoice.class.getSimpleName(),
									PrintTransformationsFactory
											.getPrintTransformationFor(
													Invoice.class
															.getSimpleName(),
													"InvoiceLine"));
					PrintController.printRecords(selectedInvoiceReport, Arrays
							.asList(invoice), Collections.EMPTY_MAP,
							transformations, progressBar, getFrame());
				}
				if (willPrintEnrolments) {
					ProgressComponent progressBar = ProgressComponent
							.createProgressOverlay(getFrame(), false);

					ArrayList<Enrolment> listForPrint = new ArrayList<Enrolment>();
					for (Contact contact : enrolmentPrintList) {
						// The enrolments of every selected contact are merged into one print run
						// with a single progress overlay.
						listForPrint.addAll(enrolmentMap.get(contact));
					}
					
					PrintController.printRecords(selectedEnrolmentReport, listForPrint,
							Collections.<String, Object> emptyMap(),
							Collections.<String, PrintTransformation> emptyMap(), progressBar, getFrame());
				}
			} catch (Exception e) {
				logger
						.warn("Failed to print from QE: ", e);
			} finally {
				// The parent is disposed whether printing succeeded, failed or printed nothing.
				this.getParentController().dispose();
			}
		} else {
			super.actionPerformed(evt);
		}
	}

	@Override
	public Object getValueForKey(String key) {
		// The header texts are computed on every read, so the empty strings set in the constructor
		// are never returned. The plural counts all enrolments passed in, not only those with a
		// final status.
		if (INVOICE_HEADER_DESCRIPTION.equals(key)) {
			return "Invoice " + invoice.getInvoiceNumber();
		}
		if (ENROLMENT_HEADER_DESCRIPTION.equals(key)) {
			return "Enrolment confirmation"
					+ (enrolments.size() > 1 ? "s" : "");
		}
		if (ENROLMENT_PRINT_BACKGROUND.equals(key)) {
			// A background is not stored here. It is derived from the current form's preferred
			// overlay, so changing the form also changes the background shown.
			if (getValueForKey(ENROLMENT_PRINT_FORM) instanceof Report) {
				return ReportOverlay
						.getPreferredOverlayIdForReport((Report) getValueForKey(ENROLMENT_PRINT_FORM));
			} else
				return null;
		}
		if (INVOICE_PRINT_BACKGROUND.equals(key)) {
			if (getValueForKey(INVOICE_PRINT_FORM) instanceof Report) {
				return ReportOverlay
						.getPreferredOverlayIdForReport((Report) getValueForKey(INVOICE_PRINT_FORM));
			} else
				return null;
		}
		return super.getValueForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object value) {
		// With a Report form, the background is saved as that report's overlay in preferences and
		// is not stored locally. The value goes through toString, so "42" becomes 42L, and null
		// clears the overlay.
		if (ENROLMENT_PRINT_BACKGROUND.equals(key)) {
			if (getValueForKey(ENROLMENT_PRINT_FORM) instanceof Report) {
				Report r = (Report) getValueForKey(ENROLMENT_PRINT_FORM);
				PreferenceController.getController().setReportOverlay(
						r.getKeyCode(),
						value == null ? null : Long.valueOf(value.toString()));
				logger.info("for report " + r.getKeyCode()
						+ " set background " + value);
				return;
			}
		} else if (INVOICE_PRINT_BACKGROUND.equals(key)) {
			if (getValueForKey(INVOICE_PRINT_FORM) instanceof Report) {
				Report r = (Report) getValueForKey(INVOICE_PRINT_FORM);
				PreferenceController.getController().setReportOverlay(
						r.getKeyCode(),
						value == null ? null : Long.valueOf(value.toString()));
				logger.info("for report " + r.getKeyCode()
						+ " set background " + value);
				return;
			}
		}

		// Form keys, and background keys when no Report form is chosen, are stored locally. A
		// chosen Report form is then saved as the new default keycode.
		super.setValueForKey(key, value);
		if (INVOICE_PRINT_FORM.equals(key)) {
			if (getValueForKey(INVOICE_PRINT_FORM) instanceof Report) {
				Report r = (Report) getValueForKey(INVOICE_PRINT_FORM);
				PreferenceController.getController()
						.setDefaultQEInvoiceReportKeycode(r.getKeyCode());
			}
		} else if (ENROLMENT_PRINT_FORM.equals(key)) {
			if (getValueForKey(ENROLMENT_PRINT_FORM) instanceof Report) {
				Report r = (Report) getValueForKey(ENROLMENT_PRINT_FORM);
				PreferenceController.getController()
						.setDefaultQEEnrolmentReportKeycode(r.getKeyCode());
			}
		}
	}

	@Override
	public Map<String, ?> getChoicesForKey(String key) {
		if (ENROLMENT_PRINT_FORM.equals(key)) {
			// The form lists are loaded on the first request and cached. An empty result is loaded
			// again on the next request.
			if (enrlmentPrintForms.isEmpty()) {
				enrlmentPrintForms = Report.availableForms(getContext(),
						Arrays.asList(Enrolment.class.getSimpleName()));
			}
			return enrlmentPrintForms;
		} else if (INVOICE_PRINT_FORM.equals(key)) {
			if (invoicePrintForms.isEmpty()) {
				// Invoice forms are those available for either Invoice or InvoiceLine.
				invoicePrintForms = Report.availableForms(getContext(), Arrays
						.asList(Invoice.class.getSimpleName(),
								"InvoiceLine"));
			}
			return invoicePrintForms;
		} else if (ENROLMENT_PRINT_BACKGROUND.equals(key)
				|| INVOICE_PRINT_BACKGROUND.equals(key)) {
			return getBackgroundChoices();
		} else {
			return null;
		}
	}

	@Override
	public void valueChanged(final CustomComponentInterface source, Object value) {
		// This branch runs only when the import choice is picked in a background selector.
		if ((INVOICE_PRINT_BACKGROUND.equals(source.getPropertyKey()) || ENROLMENT_PRINT_BACKGROUND.equals(source.getPropertyKey()))
				&& ReportOverlay.IMPORT_BACKGROUND_VALUE.equals(value)) {
			Report report = null;
			if(INVOICE_PRINT_BACKGROUND.equals(source.getPropertyKey())) {
				report = (Report) getValueForKey(INVOICE_PRINT_FORM);
			} else {
				report = (Report) getValueForKey(ENROLMENT_PRINT_FORM);
			}
			ReportOverlay.importBackground(report, this.getFrame());
			// Clearing the cache makes getBackgroundChoices reload, so the new background appears.
			// The change event is posted to run after the current event, so the selector reads the
			// fresh choices.
			backgrounds = null;
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					fireEvent(new CustomValueChangeEvent(this, source.getPropertyKey()));
				}
			});
		} else {
			super.valueChanged(source, value);
		}
	}

	/**
	 * Holds the background choices for both selectors. It is null until first requested or after
	 * an import, and an empty result is loaded again.
	 */
	private Map<String, Long> backgrounds = null;

	private Map<String, Long> getBackgroundChoices() {
		if (backgrounds == null || backgrounds.size() == 0) {
			backgrounds = ReportOverlay.getBackgroundChoices(this.getContext());
		}
		return backgrounds;

	}
}
