/*
 * Drives the dialog that generates tutor pay for the records highlighted in the parent list, up to
 * a chosen date. The constructor first sets up state (today's date, the parent's highlighted
 * records, two timesheet flags) and then builds the view. Values are read and written by key;
 * changing the date or either flag re-fires change events for five attendance summary rows and
 * their description texts, some of which depend on the flags. Pressing save generates payslips in
 * a separate dedicated context, commits them, opens them in a new list and closes the dialog.
 */
package ish.oncourse.controller.entity;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.foundation.KeyValueCoding;
import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.Attendance;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ListDataSourceContext;
import ish.oncourse.cayenne.Payslip;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.payslip.PayslipsGenerationController;
import ish.oncourse.view.entity.PayslipGenerationDialog;
import ish.payroll.IPayrollFactory;
import ish.payroll.IPayrollGenerating;
import ish.payroll.IPayslip;
import ish.util.DateFormatter;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.CustomComponent;
import ish.view.components.ProgressComponent;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.text.DefaultFormatter;

import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;

public class PayslipGenerationDialogController extends ish.oncourse.controller.ViewController implements ish.foundation.KeyValueCoding
{
	public static final String DESCRIPTION_LABEL_KEY = "descriptionLabel";
	public static final String INCLUDE_UNAPPROVED_TIMESHEET_ATTENDANCE_KEY = "includeUnapprovedTimesheetAttendance";
	public static final String INCLUDE_UNMARKED_TIMESHEET_ATTENDANCE_KEY = "includeUnmarkedTimesheetAttendance";
	private static final Logger logger = Logger.getLogger(PayslipGenerationDialogController.class);
	public static final String UNTIL_DATE_KEY = "untilDate";
	public static final String Z_SUMMARY_DESCRIPTION_SUFFIX = "Description";
	public static final List<String> Z_SUMMARY_DESCRIPTION_KEYS;
	public static final List<String> Z_SUMMARY_IMAGE_KEYS;
	private static final List<String> Z_OBSERVABLE_KEYS;
	static {
		// The five summary row keys. updateEvents builds a method name from each by appending
		// "UpdateEvents" (for example "attended" gives attendedUpdateEvents), and a description
		// key by appending the suffix (for example "attendedDescription").
		Z_SUMMARY_IMAGE_KEYS = Arrays.asList(new String[]{
				"attended"
				,"absentWithReason"
				,"absentNoReason"
				,"partialAttendance"
				,"notMarked"
		});
		List<String> keys = new ArrayList<String>();
		for (String key : Z_SUMMARY_IMAGE_KEYS){
			keys.add(key + Z_SUMMARY_DESCRIPTION_SUFFIX);
		}
		Z_SUMMARY_DESCRIPTION_KEYS = Collections.unmodifiableList(keys);
		keys = new ArrayList<String>();
		keys.add(UNTIL_DATE_KEY);
		keys.add(INCLUDE_UNMARKED_TIMESHEET_ATTENDANCE_KEY);
		keys.add(INCLUDE_UNAPPROVED_TIMESHEET_ATTENDANCE_KEY);
		// Only these three keys make setValueForKey refresh the summary rows; any other key is set
		// without refiring events.
		Z_OBSERVABLE_KEYS = Collections.unmodifiableList(keys);
	}

	/**
	 * Built lazily by getDescriptionLabel and never cleared, so it keeps the record count from its
	 * first build.
	 */
	private String descriptionLabel;
	private boolean includeUnapprovedTimesheetAttendance;
	private boolean includeUnmarkedTimesheetAttendance;
	/**
	 * Never null once initData has run: setSelectedRecords stores either an empty list or an
	 * unmodifiable view.
	 */
	private List<? extends IPayrollGenerating> selectedRecords;
	private Date untilDate;

	public PayslipGenerationDialogController(ViewController parent)
	{
		this(parent, parent.getContext());
	}

	/**
	 * initData must come before init, because init builds the view and calls updateEvents, which
	 * reads the flags and the selection.
	 */
	public PayslipGenerationDialogController(ViewController parent, CayenneContext context)
	{
		super(parent, true, context);
		
		initData();
		init();
	}

	public void absentNoReasonUpdateEvents()
	{
		// Always gray, because absences without a reason are never included, whatever the flags
		// say.
		fireEvent(new CustomPropertyChangeEvent(this, "absentNoReason" + Z_SUMMARY_DESCRIPTION_SUFFIX, "foregroundPropertyChange", Color.GRAY));
	}

	public void absentWithReasonUpdateEvents()
	{
		fireEvent(new CustomPropertyChangeEvent(this, "absentWithReason" + Z_SUMMARY_DESCRIPTION_SUFFIX, "foregroundPropertyChange", Color.BLACK));
	}

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		// Only the save control is handled here. If generation throws, the error is logged and
		// dispose is skipped, so the dialog stays open. The return keeps the save event from
		// reaching the superclass.
		if (evt.getSource() instanceof CustomComponent) {
			CustomComponent button = (CustomComponent) evt.getSource();

			if ("CONTROL_PANEL_SAVE_PROPERTY".equals(button.getPropertyKey())) {
				try {
					doGeneration();
					dispose();
				} catch (Exception e) {
					logger.error("Failed to generate tutor pay", e);
				}
				return;
			}
		}

		super.actionPerformed(evt);
	}

	public void attendedUpdateEvents()
	{
		fireEvent(new CustomPropertyChangeEvent(this, "attended" + Z_SUMMARY_DESCRIPTION_SUFFIX, "foregroundPropertyChange", Color.BLACK));
	}

	/**
	 * Works in a new dedicated context so that generation and its commit do not touch the dialog's
	 * own context. The factory creates each Payslip in that same context, so the single commit
	 * below saves them all.
	 */
	private void doGeneration()
	{
		Date until = getUntilDate();
		List<IPayrollGenerating> records = Collections.unmodifiableList (getSelectedRecords());
		logger.warn("will generate tutor pay for " +records.size() + " classes");

		CayenneContext context = ContextManager.getNewDedicatedContext();
		 // Each record is copied into the new context; the cast assumes every selected generator
		 // is a PersistentObject.
		 List<IPayrollGenerating> localRecords = new ArrayList<IPayrollGenerating>(records.size());
        for(IPayrollGenerating generator :records ) {
            IPayrollGenerating localGenerator = (IPayrollGenerating) context.localObject((PersistentObject) generator);
            localRecords.add(localGenerator);
		}
        
		ProgressComponent pc = ProgressComponent.createProgressFrame(false);
		PayslipsGenerationController controller = new PayslipsGenerationController (new IPayrollFactory () {
            @Override
            public IPayslip newInstance(){
            	// Casts to Cayenne's own context class to reach newObject, which registers the
            	// payslip in the dedicated context.
            	return (Payslip) ((org.apache.cayenne.CayenneContext) context).newObject(Payslip.class);
            }
        },until, pc);	

		// The flags must be copied before run, because they decide which timesheet attendance
		// counts.
		controller.setIncludeUnapprovedTimesheetAttendance(getIncludeUnapprovedTimesheetAttendance());
		controller.setIncludeUnmarkedTimesheetAttendance(getIncludeUnmarkedTimesheetAttendance());
		
		controller.addPayslipGenerators(Collections.unmodifiableList(localRecords));
		controller.run();

		try 
		{
			// If the commit throws a RuntimeException, the pending changes are rolled back and the
			// exception is rethrown to actionPerformed, which logs it.
			context.commitChanges();
		} 
		catch (RuntimeException e) 
		{
			context.rollbackChanges();
            throw e;
		} 

		Collection<?> results = controller.getResultingPayslips();
        // Assumes every result is a Payslip; the copy is wrapped so the list handed on cannot be
        // changed.
        List<Payslip> payslipsList = Collections.unmodifiableList(new ArrayList<Payslip>((Collection<? extends Payslip>) results));
		
		logger.debug("doGeneration results:" + payslipsList.size());
	    // Wraps the generated payslips in an in-memory data source on this dialog's channel, so
	    // the new list shows exactly these payslips and not the result of a query.
	    ListDataSourceContext<Payslip> inMemoryContext = new ListDataSourceContext<Payslip>(Payslip.class.getSimpleName(), payslipsList, getContext().getChannel());
		logger.debug("doGeneration init PayslipListController...");
		PayslipListController payslipListController = new PayslipListController(inMemoryContext, null);
		logger.debug("doGeneration adding controller in thread");
		controllerManager().addController(payslipListController);
		logger.debug("doGeneration done");
		pc.setProgress(100);
		pc.dispose();
	}

	public String getAbsentNoReasonDescription()
	{
		return "Non attendance will not be included";
	}

	public String getAbsentWithReasonDescription()
	{
		// Wording follows the unapproved flag; the partial attendance text does the same.
		if (getIncludeUnapprovedTimesheetAttendance()) {
			return "Non attendance (with reason) will be included even if not marked as approved";
		} else {
			return "Non attendance (with reason) will be included only if marked as approved";
		}
	}

	public String getAttendedDescription()
	{
		return "Full attendance will be included";
	}

	public String getDescriptionLabel()
	{
		// Built once. For example, 3 records under a ContactListController give "<b>For 3 tutors
		// with unprocessed wages <u>until</u> the following date:</b>", and 1 record under a
		// ClassListController gives "For 1 class …".
		if (descriptionLabel == null) {
			StringBuilder buff = new StringBuilder();
			buff.append("<b>For ");
			int size = getSelectedRecords().size();
			buff.append(size);
			buff.append(' ');
			if (getParentController() instanceof ContactListController) {
				buff.append("tutor");
				if (size > 1) {
					buff.append('s');
				}
			} else if (getParentController() instanceof ClassListController) {
				buff.append("class");
				if (size > 1) {
					buff.append("es");
				}
			}
			buff.append(" with unprocessed wages <u>until</u> the following date:</b>");
			descriptionLabel = buff.toString();
		}

		return descriptionLabel;
	}

	@Override
	public DefaultFormatter getFormatterForKey(String key)
	{
		// Only the until-date field gets a date formatter; every other key uses the superclass
		// choice.
		if (UNTIL_DATE_KEY.equals(key)) {
			return new DateFormatter();
		} else {
			return super.getFormatterForKey(key);
		}
	}

	public boolean getIncludeUnapprovedTimesheetAttendance()
	{
		return includeUnapprovedTimesheetAttendance;
	}

	public boolean getIncludeUnmarkedTimesheetAttendance()
	{
		return includeUnmarkedTimesheetAttendance;
	}

	public String getNoNoteDescription()
	{
		// Both flags give "Include both", exactly one gives the name of that one, and none gives
		// "neither".
		if (getIncludeUnapprovedTimesheetAttendance() && getIncludeUnmarkedTimesheetAttendance()) {
			return "Include both";
		} else if (getIncludeUnapprovedTimesheetAttendance()) {
			return "Include unapproved";
		} else if (getIncludeUnmarkedTimesheetAttendance()) {
			return "Include unmarked";
		}

		return "neither";
	}

	public String getNoteAttachedDescription()
	{
		// Same flag mapping as getNoNoteDescription.
		if (getIncludeUnapprovedTimesheetAttendance() && getIncludeUnmarkedTimesheetAttendance()) {
			return "Include both";
		} else if (getIncludeUnapprovedTimesheetAttendance()) {
			return "Include unapproved";
		} else if (getIncludeUnmarkedTimesheetAttendance()) {
			return "Include unmarked";
		}

		return "neither";
	}

	public String getNotMarkedDescription()
	{
		if (getIncludeUnmarkedTimesheetAttendance()) {
			return "Unmarked attendance will be included";
		} else {
			return "Unmarked attendance will be excluded";
		}
	}

	public String getPartialAttendanceDescription()
	{
		if (getIncludeUnapprovedTimesheetAttendance()) {
			return "Partial attendance will be included even if not marked as approved";
		} else {
			return  "Partial attendance will only be included if marked as approved";
		}
	}

	public String getPreferenceIdentifier()
	{
		return "generatePayslips";
	}

	private List<? extends IPayrollGenerating> getSelectedRecords()
	{
		return selectedRecords;
	}

	public Date getUntilDate()
	{
		return untilDate;
	}

	/**
	 *
	 * @see ish.foundation.KeyValueCoding#getValueForKey(java.lang.String)
	 * @param key java.lang.String
	 * @return Object
	 */
	public Object getValueForKey(String key)
	{
		// Image keys are answered by a fresh Attendance.ImageKVC; every other key falls through to
		// the default key-value lookup on this controller.
		if (Attendance.ImageKVC.IMAGES_PER_KEY.containsKey(key)) {
			return new Attendance.ImageKVC().getValueForKey(key);
		}

		return KeyValueCoding.DefaultImplementation.getValueForKey(this, key);
	}

	@Override
	protected void init()
	{
		setViewPanel(new PayslipGenerationDialog(this), "CONTROL_PANEL_EDIT");

		super.init();

		// Fired after the view panel is set and super.init has run. updateEvents then pushes the
		// initial state of the summary rows.
		fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_NEXT_PROPERTY", 0));
		fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_PREV_PROPERTY", 0));

		updateEvents();
	}

	private void initData()
	{
		// Cuts the time of day off, so an afternoon launch gives midnight at the start of today.
		Date today = DateUtils.truncate(new Date(), Calendar.DATE);
		setUntilDate(today);
		// A parent that is not a list gives an empty selection, which performLocalValidation then
		// rejects.
		if (getParentController() instanceof ListController) {
			ListController<?> ownerController = (ListController) getParentController();
			// Unchecked cast: assumes the highlighted records implement IPayrollGenerating.
			setSelectedRecords((List<? extends IPayrollGenerating>) ownerController.highlightedRecords());
		} else {
			setSelectedRecords(null);
		}
		
		// Defaults: unapproved timesheet attendance is left out, unmarked attendance is included.
		setIncludeUnapprovedTimesheetAttendance(false);
		setIncludeUnmarkedTimesheetAttendance(true);
	}

	public void notMarkedUpdateEvents()
	{
		// The only summary row whose colour depends on a flag: black when unmarked attendance is
		// included, gray otherwise.
		Color color = getIncludeUnmarkedTimesheetAttendance() ? Color.BLACK : Color.GRAY;
		fireEvent(new CustomPropertyChangeEvent(this, "notMarked" + Z_SUMMARY_DESCRIPTION_SUFFIX, "foregroundPropertyChange", color));
	}

	public void partialAttendanceUpdateEvents()
	{
		fireEvent(new CustomPropertyChangeEvent(this, "partialAttendance" + Z_SUMMARY_DESCRIPTION_SUFFIX, "foregroundPropertyChange", Color.BLACK));
	}

	@Override
	public ValidationResult performLocalValidation()
	{
		ValidationResult result = super.performLocalValidation();

		// A missing date fails under the date key. An empty selection is reported under the
		// description label key, since no field exists for the records.
		if (getValueForKey(UNTIL_DATE_KEY) == null) {
			result.addFailure(ValidationFailure.validationFailure(this, UNTIL_DATE_KEY, "A valid date must be supplied"));
		}

		if (getSelectedRecords().size() == 0){
			result.addFailure(ValidationFailure.validationFailure(this, DESCRIPTION_LABEL_KEY, "No records were selected for processing"));
		}
		
		return result;
	}

	public void setFrameTitle(ViewController controller)
	{
		getFrame().setTitle("Generate tutor pay...");
	}

	public void setIncludeUnapprovedTimesheetAttendance(boolean includeUnapprovedTimesheetAttendance)
	{
		this.includeUnapprovedTimesheetAttendance = includeUnapprovedTimesheetAttendance;
	}

	public void setIncludeUnmarkedTimesheetAttendance(boolean flag)
	{
		this.includeUnmarkedTimesheetAttendance = flag;
	}
	
	public void setSelectedRecords(List<? extends IPayrollGenerating> records)
	{
		// Null becomes an empty list, so callers such as getDescriptionLabel and
		// performLocalValidation can call size() without a null check.
		if (records == null) {
			this.selectedRecords = Collections.emptyList();
		} else {
			this.selectedRecords = Collections.unmodifiableList(records);
		}
	}

	public void setUntilDate(Date untilDate)
	{
		this.untilDate = untilDate;
	}

	/**
	 *
	 * @param key java.lang.String
	 * @param value java.lang.Object
	 * @see ish.foundation.KeyValueCoding#setValueForKey(java.lang.Object, java.lang.String)
	 */
	public void setValueForKey(Object value, String key)
	{
		KeyValueCoding.DefaultImplementation.setValueForKey(this, value, key);
		// The value is stored before updateEvents runs, so the refreshed rows and descriptions see
		// the new value.
		if (Z_OBSERVABLE_KEYS.contains(key)) {
			updateEvents();
		}
	}
	
	/**
	 * Same as {@link #setValueForKey(Object, String)} with the arguments swapped.
	 */
	@Override
	public void setValueForKey(String key, Object value)
	{
		// Argument-order overload that delegates, so both forms trigger the refresh.
		setValueForKey(value, key);
	}

	private void updateEvents()
	{
		// For each row: signal a value change, call its UpdateEvents method to set the colour,
		// then fire an access value of 1. The description keys are signalled afterwards so their
		// texts are re-read with the current flags.
		for (String eventKey : Z_SUMMARY_IMAGE_KEYS){
			fireEvent(new CustomValueChangeEvent(this, eventKey));
			KeyValueCoding.Utility.invokeVOIDKey(this, eventKey + "UpdateEvents");
			fireEvent(new AccessRightsChangeEvent(this, eventKey, 1));
		}
		
		for (String eventKey : Z_SUMMARY_DESCRIPTION_KEYS){
			fireEvent(new CustomValueChangeEvent(this, eventKey));
		}
	}
	
}
