/*
 * Runs a dialog with two actions over a selection of items: creating certificate records for the
 * VET items and printing attendance certificates for the non VET items. The subclass counts the
 * items in initialiseWithData, which the constructor calls before init. init uses those counts to
 * set default values and to hide options that do not apply. MESSAGE and PRINT_BACKGROUND are not
 * kept in the normal value store: MESSAGE is built from the counts, and PRINT_BACKGROUND reads and
 * writes the overlay preference of the report currently chosen. Pressing the save button,
 * relabelled Proceed, closes the dialog and then calls the subclass's createCertificates.
 */
package ish.oncourse.controller.entity;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.Report;
import ish.oncourse.cayenne.ReportOverlay;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.CertificateCreationView;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.CustomComponent;
import ish.view.components.CustomComponentInterface;
import ish.view.components.ProgressComponent;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * CertificateCreationController base class
 */
public abstract class CertificateCreationController extends ViewController {
	
	private static Logger logger = Logger.getLogger(CertificateCreationController.class);
	
	public static final String PRINT_NON_VET = "print_non_vet";
	public static final String CREATE_VET_CERTIFICATES = "create_vet_certificates";

	/**
	 * Cache of background choices, filled on first request and set back to null after a background
	 * is imported, so the list is rebuilt.
	 */
	private Map<String, Long> backgrounds = null;
	public static final String PRINT_BACKGROUND = "print_background";
	
	/**
	 * Static cache shared by every instance: it is loaded once, using the context of the first
	 * caller, and is never reset here.
	 */
	private static Map<String, Report> reports = null;
	public static final String PRINT_REPORT = "print_report";
	public static final String MESSAGE = "message";
	public static final String PRINT_OPTIONS_LABEL = "print_options_label";
	
	/**
	 * Set by the subclass inside initialiseWithData, because init reads them right after that call
	 * and before the constructor returns.
	 */
	protected int vetItemsCount = 0;
	protected int nonVetItemsCount = 0;
	
	ProgressComponent progressBar;
	
	/**
	 * Constructor.
	 * 
	 * @param parent
	 */
	public CertificateCreationController(ViewController parent) {
		super(parent, true, parent.getContext());
        // initialiseWithData runs inside this constructor, so a subclass's own field initialisers
        // have not run yet when it is called; it should only set state it assigns itself.
        if (initialiseWithData()) {
        	init();
        } else {
        	// When there is nothing to work on, the controller is disposed without calling init,
        	// so the view panel is never built.
        	dispose();
        }
	}
	
	/**
	 * Loads the data and counts the VET and non VET items.
	 * @return false if the controller should be disposed instead of shown
	 */
	protected abstract boolean initialiseWithData();
	
	/**
	 * init
	 */
	@Override
	protected void init() {
		setValueForKey(PRINT_OPTIONS_LABEL, "Please choose the print options:");
		// Each option starts ticked only when there is at least one item of its kind, for example
		// 0 VET and 4 non VET leaves only PRINT_NON_VET ticked.
		setValueForKey(CREATE_VET_CERTIFICATES, (vetItemsCount > 0));
		setValueForKey(PRINT_NON_VET, (nonVetItemsCount > 0));
		// Preselects the first form in the map's iteration order; the guards skip this when no
		// forms are available, leaving PRINT_REPORT unset.
		if (getReportMap() != null && getReportMap().values() != null && getReportMap().size() > 0) {
			setValueForKey(PRINT_REPORT, getReportMap().values().iterator().next());
		}
	    
		setViewPanel(new CertificateCreationView(this), "CONTROL_PANEL_EDIT");

		super.init();

		fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_PREV_PROPERTY", 0));
		fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_NEXT_PROPERTY", 0));
	    fireEvent(new CustomPropertyChangeEvent(this, "CONTROL_PANEL_SAVE_PROPERTY", "label_changed", "Proceed"));
	    
	    // hide the options which do not apply to the selected items
    	if (vetItemsCount == 0) {
    		fireEvent(new AccessRightsChangeEvent(this, CREATE_VET_CERTIFICATES, 0));
    	}
    	
    	if (nonVetItemsCount == 0) {
    		fireEvent(new AccessRightsChangeEvent(this, PRINT_NON_VET, 0));
    		fireEvent(new AccessRightsChangeEvent(this, PRINT_REPORT, 0));
    		fireEvent(new AccessRightsChangeEvent(this, PRINT_BACKGROUND, 0));
    		fireEvent(new AccessRightsChangeEvent(this, PRINT_OPTIONS_LABEL, 0));
    	}
    	
    	// With no items of either kind, the save button is given access level 1.
    	if (vetItemsCount == 0 && nonVetItemsCount == 0) {
    		fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_SAVE_PROPERTY", 1));
    	}
	    
    	// Option labels take the subclass token, the same word that replaces _items_ in MESSAGE.
    	fireEvent(new CustomPropertyChangeEvent(this, PRINT_NON_VET, "label_changed", "Print Certificate of Attendance (for non VET " + messageReplacementToken() + ")"));
	    fireEvent(new CustomPropertyChangeEvent(this, CREATE_VET_CERTIFICATES, "label_changed", "Create certificate records (for VET " + messageReplacementToken() + ")"));
	}

	@Override
	public Object getValueForKey(String key) {
		// MESSAGE is computed from the counts on each read, for example 2 VET and 3 non VET gives
		// "You have selected 2 VET _items_ and 3 non VET _items_. Please choose from options
		// below:" before the token is substituted.
		if (MESSAGE.equals(key)) {
			String result;
			if (vetItemsCount > 0 && nonVetItemsCount > 0) {
				result = "You have selected " + vetItemsCount + " VET _items_ and " + nonVetItemsCount + " non VET _items_. Please choose from options below:";
			} else if (vetItemsCount == 0 && nonVetItemsCount > 0) {
				result = "You have selected " + nonVetItemsCount + " non VET _items_.";
			} else if (vetItemsCount > 0 && nonVetItemsCount == 0) {
				result = "You have selected " + vetItemsCount + " VET _items_.";
			} else {
				result = "You have selected no _items_.";
			}
			
			// The token is passed to replaceAll as a replacement string, so a $ or \ in it would
			// be read as special characters.
			result = result.replaceAll("_items_", messageReplacementToken());
			
			return result;			
		} else if (PRINT_BACKGROUND.equals(key)) {
			// The background is not stored on the controller: it is the preferred overlay id of
			// the selected report, or null when no Report is chosen.
			if (getValueForKey(PRINT_REPORT) instanceof Report) {
				return (ReportOverlay.getPreferredOverlayIdForReport((Report) getValueForKey(PRINT_REPORT)));
			} else {
				return null;
			}
			
		}
		return super.getValueForKey(key);
	}
	
	@Override
	public void setValueForKey(String key, Object value) {
		// Writing PRINT_BACKGROUND stores the overlay as a preference under the selected report's
		// key code, parsing the value with Long.valueOf(toString()). If no Report is selected, the
		// value goes to the normal store instead.
		if (PRINT_BACKGROUND.equals(key) && getValueForKey(PRINT_REPORT) instanceof Report) {
			Report r = (Report) getValueForKey(PRINT_REPORT);
			PreferenceController.getController().setReportOverlay(r.getKeyCode(), (value == null ? null : Long.valueOf(value.toString())));
			logger.info("for report " + r.getKeyCode() + " set background " + value);
		} else {
			super.setValueForKey(key, value);
		}
	}
	
	/**
	 * @return the word put in place of "_items_" in the messages
	 */
	protected abstract String messageReplacementToken();

	@Override
	public Map<String, ?> getChoicesForKey(String key) {
		if (PRINT_REPORT.equals(key)) {
			return getReportMap();
		} else if (PRINT_BACKGROUND.equals(key)) {
			return getBackgroundChoices();
		} else {
			return super.getChoicesForKey(key);
		}
	}
	
	private Map<String, Long> getBackgroundChoices() {
		// Reloads when the cache is null or empty, so an empty result is fetched again on the next
		// request.
		if (backgrounds == null || backgrounds.size() == 0) {
			backgrounds = ReportOverlay.getBackgroundChoices(getContext());
		}
		return backgrounds;
	}
	
	/**
	 * @return the reports available for enrolments
	 */
	protected Map<String, Report> getReportMap() {
		if (reports == null) {
			reports = new LinkedHashMap<String, Report>();
			// Only forms registered for the "Enrolment" entity are offered.
			reports = Report.availableForms(getContext(), Arrays.asList(new String[] {"Enrolment"}));
		}
		return reports;
	}

	/* (non-Javadoc)
	 * @see ish.oncourse.controller.BasicController#setDefaultButton()
	 */
	@Override
	public void setDefaultButton() {
		// Makes the Proceed button the default button of this controller's frame.
		fireEvent(new CustomPropertyChangeEvent(this, "CONTROL_PANEL_SAVE_PROPERTY", "default_button_changed", getFrame()));
	}
	
	/**
	 * It has the real window so we do nothing for it
	 */
	@Override
	public void setFrameTitle(ViewController controller) {
	}
	
	/* (non-Javadoc)
	 * @see ish.oncourse.controller.BasicController#getPreferenceIdentifier()
	 */
	@Override
	public String getPreferenceIdentifier() {
		return "createCertificates";
	}
	
	/**
	 * Checks if CONTROL_PANEL_SAVE_PROPERTY is clicked, then disposes the controller and creates the certificates
	 * 
	 * @param e
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the CONTROL_PANEL_SAVE_PROPERTY component is intercepted. The dialog is disposed
		// before createCertificates runs, and other actions go to the superclass.
		if (e.getSource() instanceof CustomComponent) {
			CustomComponent c = (CustomComponent) e.getSource();
			if ("CONTROL_PANEL_SAVE_PROPERTY".equals(c.getPropertyKey())) {
				dispose();
				createCertificates();
				return;
			}
		}
		super.actionPerformed(e);
	}	
	
	protected abstract void createCertificates();
	
	/**
	 * Perform local validation.
	 * 
	 * @return validation result object, containing list of failures. If the list is empty then whole validation succeeded.
	 */
	@Override
	public ValidationResult performLocalValidation() {
		ValidationResult vr = super.performLocalValidation();
		
		// Relies on init having stored Boolean values under both option keys. When both are false,
		// three failures are added so the options and the report field are all marked.
		if (!((Boolean) getValueForKey(CertificateCreationController.CREATE_VET_CERTIFICATES)) && !((Boolean) getValueForKey(CertificateCreationController.PRINT_NON_VET))) {
			vr.addFailure(ValidationFailure.validationFailure(this, CertificateCreationController.PRINT_NON_VET, "At least one option must be selected"));
			vr.addFailure(ValidationFailure.validationFailure(this, CertificateCreationController.CREATE_VET_CERTIFICATES, "At least one option must be selected"));			
			vr.addFailure(ValidationFailure.validationFailure(this, CertificateCreationController.PRINT_REPORT, "Please select the report"));				
		}
		
		return vr;
	}

	@Override
	public void valueChanged(CustomComponentInterface source, Object value) {
		// Choosing the import entry in the background list imports a background for the selected
		// report instead of storing the entry itself. That sentinel value is never passed to the
		// superclass.
		if (PRINT_BACKGROUND.equals(source.getPropertyKey()) && ReportOverlay.IMPORT_BACKGROUND_VALUE.equals(value)) {
			Report report = (Report) getValueForKey(PRINT_REPORT);
			ReportOverlay.importBackground(report, getFrame());
			
			// reload the background choices on next request
			backgrounds = null;

			
			// The refresh is deferred with invokeLater so it runs after the current event is
			// handled, and the component then asks for its choices again, now rebuilt.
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
}
