/*
 * Edits one course class record and keeps its form, budget figures and child editors in step with
 * it. init seeds a new class with a zero student fee cost and builds the class view around an
 * attendance controller and a timetable child controller. Edits then arrive through
 * setValueForKey, valueChanged, actionPerformed and propertyChange. These refuse some changes,
 * copy the class fee into a sole income cost, open cost and tutor-role editors, and fire
 * CustomValueChangeEvent or AccessRightsChangeEvent so the view redraws or flips fields between
 * access levels 0 and 4. performLocalValidation adds class-specific checks on top of the base
 * checks.
 */
package ish.oncourse.controller.entity;

import ish.common.types.AccountType;
import ish.common.types.ClassCostFlowType;
import ish.common.types.ClassCostRepetitionType;
import ish.common.types.KeyCode;
import ish.event.AccessRightsChangeEvent;
import ish.event.CustomComponentListener;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.math.Money;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ClassCost;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.CourseClassTutor;
import ish.oncourse.cayenne.DefinedTutorRole;
import ish.oncourse.cayenne.Discount;
import ish.oncourse.cayenne.Module;
import ish.oncourse.cayenne.PayRate;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.Report;
import ish.oncourse.cayenne.Room;
import ish.oncourse.cayenne.Session;
import ish.oncourse.cayenne.SessionModule;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.cayenne.TutorAttendance;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.attendance.AttendanceController;
import ish.oncourse.controller.classcost.ClassCostEditController;
import ish.oncourse.controller.timetable.TimetableViewController;
import ish.oncourse.view.entity.ClassEditView;
import ish.oncourse.view.timetable.TimetableEditView;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.validation.ValidationWarning;
import ish.view.components.Button;
import ish.view.components.CustomComponent;
import ish.view.components.CustomComponentInterface;
import ish.view.components.ProgressComponent;
import ish.view.components.SubrecordList;

import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;

/**
 * Registers as the view's action and component listener, so budget buttons, the fee link and
 * subrecord lists all route back into the handlers below.
 */
public class ClassEditController extends EditController<CourseClass> implements ActionListener, CustomComponentListener {
	
	private static Logger logger = Logger.getLogger(ClassEditController.class);
	
	public static final String SITE_PROPERTY = "ish.oncourse.controller.entity.ClassEditController.SITE_PROPERTY";
	public static final String TAB_PANEL = "tabPanel";
	public static final String BUDGET_PANEL = "bugdet_panel";
	public static final String CLASS_COST_ADD_BUTTON = "class_cost_add";
	/**
	 * Pseudo-property with no column of its own. getValueForKey reads it from the room's site,
	 * setValueForKey turns a chosen site into that site's first room, and getChoicesForKey lists
	 * the virtual sites.
	 */
	public static final String VIRTUAL_SITE_PROPERTY = "virtual_site_prop";
	public static final String ENABLE_OVERALL_TIMING = "enable_overall_timing";

	/**
	 * getValueForKey answers this key with the link text "edit". A click on a component with this
	 * key opens the first student-invoiced income cost in its own editor.
	 */
	public static final String EDIT_FEE_LINK = "edit_fee_link";
	
	/**
	 * Relationship paths handed out by getPrefetches. They cover the class's course, enrolments,
	 * sessions, tutor roles, discounts and costs, as the handlers below walk these.
	 */
	public static final String [] COURSE_CLASS_PREFETCHES = {"course",
		"tax",
		"enrolments", "enrolments.student",
		"enrolments.student.contact",
		"enrolments.outcomes",
		"enrolments.outcomes.module",
		"enrolments.invoiceLine",
		"enrolments.invoiceLine.invoiceLineDiscounts",
		"enrolments.invoiceLine.invoiceLineDiscounts.discount",
		"course",
		"course.qualification",
		"course.courseModules",
		"course.courseModules.module",
		"attachmentRelations",
		"taggingRelations",
		"room",
		"room.site",
		"sessions",
		"sessions.room",
		"sessions.room.unavailableRuleRelations",
		"sessions.room.site",
		"sessions.room.site.unavailableRuleRelations",
		"sessions.sessionTutors",
		"sessions.attendance",
		"sessions.attendance.student",
		"sessions.attendance.student.contact",
		"sessions.sessionModules",
		"sessions.sessionModules.module",
		"tutorRoles",
		"tutorRoles.definedTutorRole",
		"tutorRoles.tutor",
		"tutorRoles.tutor.contact",
		"tutorRoles.tutor.contact.unavailableRuleRelations",
		"tutorRoles.sessionsTutors",
		"discountCourseClasses",
		"discountCourseClasses.discount",
		"costs",
		"costs.discountCourseClass",
		"costs.discountCourseClass.discount",
		"costs.contact"
	};
	
	/**
	 * Assigned in setupViewPanel; init later places the timetable view into it at index 3.
	 */
	private ClassEditView classEditView;
	
	/**
	 * Stays null until setupViewPanel runs, which is why updateAttendance checks it before use.
	 */
	AttendanceController attendanceController;
	
	
    /**
     * Only passes its arguments to the base controller; the view, the timetable child and any
     * default fee are built later, in init.
     */
    public ClassEditController(ViewController parent, CayenneContext context,
			CourseClass theRecord, Boolean isModal) throws IllegalStateException,
			NullPointerException {
		super(parent, context, theRecord, isModal);
	}
    
    
    
	/**
	 * Before the base commit, each tutor attendance that a session lists as removed is pointed
	 * back at that session and then deleted through the context. This puts those deletions into
	 * the same commit the base class performs.
	 */
	@Override
	public boolean commitChanges(boolean close, ProgressComponent progress) {
		CourseClass courseClass = (CourseClass)getRecord();
		for(Session s : courseClass.getSessions()) {
			for(TutorAttendance ta : s.getRemovedAttendances()){
				ta.setSession(s);
				getContext().deleteObjects(new TutorAttendance[]{ta});
			}
		}
		
		return super.commitChanges(close, progress);
	}

	private Map<String,?> definedTutorRolesAsMap()
	{
		return DefinedTutorRole.mapALLRecordsToKey(getContext(),"name");
	}
	
	
	
	@Override
	public String getEntityName() {
		return "Class";
	}
	
	
	@Override
	public String getPreferenceIdentifier() {
		return "courseclass.edit";
	}

	/**
	 * Joins course name, course code and class code. Example: course "Art" with code "ART" and
	 * class code "3" gives "Art ART-3". An empty string comes back when there is no record or no
	 * course.
	 */
	@Override
	public String getRecordDescription() {
		if(getRecord() != null && getRecord().getCourse() != null)
			return "" + getRecord().getCourse().getName() + " " + getRecord().getCourse().getCode() + "-" + getRecord().getCode();
		else
			return "";
	}

	

	/**
	 * The attendance controller must exist first because ClassEditView takes it in its
	 * constructor; the finished view is then installed as the panel "CONTROL_PANEL_EDIT".
	 */
	protected void setupViewPanel() {
		attendanceController  = new AttendanceController(this, getContext(), getRecord(), Boolean.FALSE);
		classEditView = new ClassEditView(this, attendanceController);
		setViewPanel(classEditView, "CONTROL_PANEL_EDIT");
		updateSessions();
	}
	
	/**
	 * Order matters: new-record defaults are set, then the view is built, then super.init runs.
	 * The events fired afterwards assume the view and its fields already exist.
	 */
	public void init() {
		// Sets the inherited key code to CLASS for this editor.
		keyCode = KeyCode.CLASS;
		if(isNewRecord()){
			// A new class opened modally from a course editor takes that editor's course, so the
			// user does not choose it.
			if(isModal() && getParentController()!=null && getParentController() instanceof CourseEditController)
			{
				getRecord().setCourse(((CourseEditController)getParentController()).getRecord());
			}
			// Each new class starts with one per-enrolment income cost, invoiced to the student
			// and payable on enrolment, at zero ex-tax with the default tax.
			// performLocalValidation demands such a line, and setValueForKey copies the fee into
			// it while it is the only income cost.
			ClassCost studentFee = ((org.apache.cayenne.CayenneContext)getContext()).newObject(ClassCost.class);
			studentFee.setCourseClass(getRecord());
			studentFee.setFlowType(ClassCostFlowType.INCOME);
			studentFee.setRepetitionType(ClassCostRepetitionType.PER_ENROLMENT);
			studentFee.setDescription("Student fee");
			studentFee.setInvoiceToStudent(Boolean.TRUE);
			studentFee.setPayableOnEnrolment(Boolean.TRUE);
			studentFee.setIsSunk(false);
			studentFee.setPerUnitAmountExTax(Money.ZERO);
			studentFee.setTax(Tax.getDefaultTax(getContext()));
		} 
		// The view panel is built before super.init and before any event below is fired.
		setupViewPanel();
		super.init();
				
		// When embedded in a course editor, the course field gets level 1 and sessions level 0,
		// and the three tutorRoles action properties are set to empty strings.
		if(isModal() && getParentController() instanceof CourseEditController)
		{
			logger.debug("init turning off editing of course");
			this.fireEvent(new AccessRightsChangeEvent(this,"course",1));
			this.fireEvent(new AccessRightsChangeEvent(this,"sessions",0));
			this.fireEvent(new CustomPropertyChangeEvent(this,"tutorRoles","ADD_RECORD_ACTION_PROP",""));
			this.fireEvent(new CustomPropertyChangeEvent(this,"tutorRoles","REMOVE_RECORD_ACTION_PROP",""));
			this.fireEvent(new CustomPropertyChangeEvent(this,"tutorRoles","LOAD_RECORD_ACTION_PROP",""));
		} else {
			logger.debug("allowing editing of course");
		}

		// The timetable controller shares this context and record and is added as a child; the
		// tutor-role removal branch in propertyChange later finds it among the child controllers.
		TimetableViewController timetableController = new TimetableViewController(this,false, getContext(), getRecord(), null);
		addChild(timetableController);
		
		((ClassEditView) this.getEditView()).setTimetableView((TimetableEditView) timetableController.getEditView(), 3);
		
		// Course code is set to level 1 on every path, modal or not.
		this.fireEvent(new AccessRightsChangeEvent(this,"course.code",    1));
					
		// The calendar only jumps when the class has a start date; undated classes leave it where
		// it is.
		if(this.getRecord().getStartDateTime()!=null)
			timetableController.displayDateOnCalendar(this.getRecord().getStartDateTime());
		
		// Forces the costs list and status field to redraw from the record, including the default
		// fee just created for a new class.
		this.fireEvent(new CustomValueChangeEvent(this, "costs"));
		this.fireEvent(new CustomValueChangeEvent(this, "status_prop"));
		
		refreshBudget();
		updateTrainingPlanVisibility();

		// Decides which field group gets level 4 from the distant-learning flag. The same toggle
		// is repeated in valueChanged when the user flips the flag.
		if (getRecord().getIsDistantLearningCourse()) {
			showSelfPacedFields();
		}else
			hideSelfPacedFields();

		updateCancelledLabel();
	}
 
	/**
	 * Refreshes both the maximum and budgeted/actual budget groups.
	 */
	public void refreshBudget() {
		refreshBudget(true, true);
	}
	
	/**
	 * The costs list is always refreshed. maximum refreshes the figures based on maximum places;
	 * budget refreshes the budgeted and actual figures. valueChanged passes (false, true) for
	 * budgetedPlaces and (true, false) for maximumPlaces, so only the affected group redraws.
	 */
	public void refreshBudget(boolean maximum, boolean budget) {
		fireEvent(new CustomValueChangeEvent(this, "costs"));
		if(maximum) {
			this.fireEvent(new CustomValueChangeEvent(this, "classBudget_maximum_total_cost"));
			this.fireEvent(new CustomValueChangeEvent(this, "classBudget_maximum_running_cost"));
			this.fireEvent(new CustomValueChangeEvent(this, "classBudget_maximum_total_income"));
			this.fireEvent(new CustomValueChangeEvent(this, "classBudget_maximum_discounts"));
			this.fireEvent(new CustomValueChangeEvent(this, "classBudget_maximum_other_income"));
			this.fireEvent(new CustomValueChangeEvent(this, "classBudget_maximum_total_cost"));
			this.fireEvent(new CustomValueChangeEvent(this, "classBudget_maximum_total_profit"));
		}
		
		if(budget) {
			this.fireEvent(new CustomValueChangeEvent(this, "classBudget_budgeted_total_cost"));
			this.fireEvent(new CustomValueChangeEvent(this, "classBudget_budgeted_running_cost"));
			this.fireEvent(new CustomValueChangeEvent(this, "classBudget_budgeted_total_income"));
			this.fireEvent(new CustomValueChangeEvent(this, "classBudget_budgeted_discounts"));
			this.fireEvent(new CustomValueChangeEvent(this, "classBudget_budgeted_other_income"));
			this.fireEvent(new CustomValueChangeEvent(this, "classBudget_budgeted_total_cost"));
			this.fireEvent(new CustomValueChangeEvent(this, "classBudget_budgeted_total_profit"));
			this.fireEvent(new CustomValueChangeEvent(this, "classBudget_actual_sunk_cost"));
			this.fireEvent(new CustomValueChangeEvent(this, "classBudget_actual_running_cost"));
			this.fireEvent(new CustomValueChangeEvent(this, "classBudget_actual_other_income"));
			this.fireEvent(new CustomValueChangeEvent(this, "classBudget_actual_discounts"));
			this.fireEvent(new CustomValueChangeEvent(this, "classBudget_actual_fee_income"));
			this.fireEvent(new CustomValueChangeEvent(this, "classBudget_actual_total_cost"));
			this.fireEvent(new CustomValueChangeEvent(this, "classBudget_actual_total_profit"));
		}
	}
	
	/**
	 * Refreshes the room field and its capacity display.
	 */
	public void refreshRoom() {
		fireEvent(new CustomValueChangeEvent(this, "room"));
		fireEvent(new CustomValueChangeEvent(this, "room_capacity"));
	}
		
	/**
	 * The room always refreshes. Saved records also get session modules for course modules they
	 * lack and an updated training-plan state; new records skip this step. The budget refreshes
	 * last.
	 */
	@Override
	public void recordChanged() {
		fireEvent(new CustomValueChangeEvent(this, "room"));
		if (!this.isNewRecord()){
			createMissingSessionModules();
			fireEvent(new CustomValueChangeEvent(this, "unique_session_modules"));
			updateTrainingPlanVisibility();
		}
		refreshBudget();
	}

	/**
	 * Object-level changes go to the base first; a module selection change only needs the
	 * training-plan module list redrawn.
	 */
	@Override
	public void valueChanged(PersistentObjectI object, String property, Object value) {
		super.valueChanged(object, property, value);
		if("module_is_selected".equals(property)) {
			fireEvent(new CustomValueChangeEvent(this, "unique_session_modules"));
		}
	}
	
	/**
	 * Component-level changes go to the base first and are then dispatched on the component's
	 * property key; several keys can act in this one call.
	 */
	public void valueChanged(CustomComponentInterface source, Object value) {
		logger.debug("valueChanged: " + source.getPropertyKey() + " in " + source);
		super.valueChanged(source, value);
		if("budgetedPlaces".equals(source.getPropertyKey()))
			refreshBudget(false, true);
		else if("maximumPlaces".equals(source.getPropertyKey()))
			refreshBudget(true, false);
		else if("course".equals(source.getPropertyKey()))
			fireEvent(new CustomValueChangeEvent(this,"code"));
		else if("isDistantLearningCourse".equals(source.getPropertyKey())) {
			// Turning the distant-learning flag on while sessions exist asks for confirmation, and
			// a result of 1 is treated as consent. On consent all sessions are deleted and the
			// start and end dates are cleared; without sessions the self-paced fields are simply
			// shown.
			if (Boolean.TRUE.equals(value)) { //turned on offline delivery
				//we have already sessions
				if (!((CourseClass) getRecord()).getSessions().isEmpty()) {
					int result = getFrame().createModalDialog("You are about to delete all sessions from this class. This will also remove any attendance records and any training plan details.", "Delete", "Cancel");
					if (result == 1) {
						//remove sessions and attendance records
						getContext().deleteObjects(((CourseClass) getRecord()).getSessions());
						getRecord().setStartDateTime(null);
						getRecord().setEndDateTime(null);
						showSelfPacedFields();
					}
					//revert
					else {
						// Refusal resets the flag through setValueForKey and redraws the field, so
						// both the record and the checkbox go back to false.
						setValueForKey("isDistantLearningCourse", Boolean.FALSE);
						fireEvent(new CustomValueChangeEvent(this, "isDistantLearningCourse"));
					}
				}
				else
					showSelfPacedFields();
			}
			
			else {
				hideSelfPacedFields();
			}
		}
		// Training-plan visibility depends on both the course's modules and the distant-learning
		// flag, so a change to either re-evaluates it.
		if("course".equals(source.getPropertyKey()) || "isDistantLearningCourse".equals(source.getPropertyKey())) {
			updateTrainingPlanVisibility();
		}
		if ("class_cancelled_string".equals(source.getPropertyKey()))
			updateCancelledLabel();
	}


	/**
	 * Has three stages: vetoes that return before anything is stored, the base store, then
	 * follow-up events and the fee copy.
	 */
	@Override
	public void setValueForKey(String key, Object value) {		
		logger.debug(key + " => " + value);
		// A rejected status is never passed to the base. Choosing cancelled also redraws the
		// status field so it shows the stored value again; disabling enrolments is refused while
		// getValidEnrolmentCount is above 0.
		if ("status_prop".equals(key))
		{
			//disallow choosing 'cancelled' as a status from drop down menu
			// and also if trying to disable enrolments but there are active enrolments
			if (CourseClass.STATUS_CANCELLED.equals(value))
			{
				getFrame().createModalDialog("To cancel class please go to class list and use the cog in the top right corner");
				fireEvent(new CustomValueChangeEvent(this, "status_prop"));
				return;
			}else if (CourseClass.STATUS_ENROLMENT_DISABLED.equals(value) &&
					getRecord().getValidEnrolmentCount() > 0) {
				getFrame().createModalDialog("There are active enrolments in the class.");
				return;
			}
		}
		else if (VIRTUAL_SITE_PROPERTY.equals(key)) {
			// Picking a virtual site sets the class room to that site's first room. A site with no
			// rooms leaves the room unchanged, and the site value still goes on to the base store.
			Site virtualSite = (Site)value;
			if (!virtualSite.getRooms().isEmpty()) {
				getRecord().setRoom((Room) virtualSite.getRooms().get(0));
			}
		}
		super.setValueForKey(key, value);
		// Fee with tax and fee ex tax are linked: changing either one redraws the other, and a tax
		// change redraws the with-tax figure.
		if ("fee_with_tax".equals(key)) {
			fireEvent(new CustomValueChangeEvent(this, "feeExGst"));
		}
		else if ("tax".equals(key) || "feeExGst".equals(key)) {
			fireEvent(new CustomValueChangeEvent(this, "fee_with_tax"));
		}
		else if("course".equals(key))
			fireEvent(new CustomValueChangeEvent(this,"course.code"));
		
		//if user changes the fee in the ClassEdit screen then this fee needs to be propogated to the class cost line item
		//the line item should then control the amount of fee rather than the CourseClass table
		if ("fee_with_tax".equals(key) || "feeExGst".equals(key) || "taxAdjustment".equals(key) || "tax".equals(key)) {
			// Counts income costs of any kind. Only when exactly one exists are the class fee ex
			// tax and tax adjustment copied into it. Example: a student fee plus one funding
			// income gives a count of 2, so neither cost is touched; the events below fire either
			// way.
			List<ClassCost> costs = ((CourseClass) getRecord()).getCosts();
			int incomeCostDefined = 0;
			ClassCost incomeCost = null;
			for (ClassCost cc : costs) {
				if (ClassCostFlowType.INCOME.equals(cc.getFlowType())) {
					incomeCostDefined++;
					incomeCost = cc;
				}
			}
			//we have only one cost defined
			if (incomeCostDefined == 1 && incomeCost != null) {
				incomeCost.setPerUnitAmountExTax(getRecord().getFeeExGst());
				incomeCost.setTaxAdjustment(getRecord().getTaxAdjustment());
			}
			
			fireEvent(new CustomValueChangeEvent(this, "costs"));
			fireEvent(new CustomValueChangeEvent(this, "summary_fee"));
		}
		
	}
	
	/**
	 * Answers the two pseudo-keys here; every other key goes to the base controller.
	 */
	public Object getValueForKey(String key) {
		if (EDIT_FEE_LINK.equals(key)) {
			return "edit";
		}
		else if (VIRTUAL_SITE_PROPERTY.equals(key) && getRecord() != null && getRecord().getRoom() != null) {
			// With no room, this branch is skipped and the key falls through to the base lookup.
			return getRecord().getRoom().getSite_2();
		}
		else
			return super.getValueForKey(key);
	}	
	
	
	
	/**
	 * A click on the add-cost button shows a popup with one item per kind of cost and returns
	 * without calling the base. The fee link and all other sources fall through to
	 * super.actionPerformed at the end.
	 */
	public void actionPerformed(ActionEvent e) {
		
		if (e.getSource() instanceof Button) {
			if(CLASS_COST_ADD_BUTTON.equals(((Button)e.getSource()).getPropertyKey())) {
				// Without the budget licence, adding is refused once the class has more than one
				// cost. Example: with 1 cost the menu opens; with 2 it does not.
				if (!PreferenceController.getController().getLicenseBudget() && ((CourseClass)getRecord()).getCosts().size() > 1) {
		    		getFrame().createModalDialog("The budgeting feature is limited in this version of onCourse. Please contact ish group to have this feature enabled.");
		    		return;
		    	}
				// The popup and its wage submenu are rebuilt on every click, so they reflect the
				// tutor roles as they are now.
				final JPopupMenu popup = new JPopupMenu();
				final JMenuItem costItem = new JMenuItem("Expense/Cost");
				costItem.addActionListener(new ActionListener(){			
					public void actionPerformed(ActionEvent e) {
						// A new class gets its cost in the class's own context; a saved class uses
						// a child context of it. In both cases the cost opens in a modal
						// ClassCostEditController whose parent is this controller.
						CayenneContext context = getRecord().isNewRecord()?getContext() :
							((CayenneContext)getContext()).createChildContext();
						ClassCost newCost = ((org.apache.cayenne.CayenneContext)context).newObject(ClassCost.class);
						newCost.setFlowType(ClassCostFlowType.EXPENSE);
						newCost.setRepetitionType(ClassCostRepetitionType.FIXED);
						ClassCostEditController newController = (ClassCostEditController)ControllerFactory.createEditController(newCost, thisController(), true, context);
						controllerManager().addController(newController);
					}
				});
				popup.add(costItem);
				final JMenuItem feeIncomeItem = new JMenuItem("Fee income");
				feeIncomeItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						//license only one fee/cost entry
						for (ClassCost cc : ((CourseClass)getRecord()).getCosts()) {
							if (ClassCostFlowType.INCOME.equals(cc.getFlowType()) && ClassCostRepetitionType.PER_ENROLMENT.equals(cc.getRepetitionType()) && cc.getInvoiceToStudent()) {
					    		getFrame().createModalDialog("Your license does not allow you to create multiple fee components.");
					    		return;
					    	}			
						}
						CayenneContext context = ((CayenneContext)getContext()).createChildContext();
						ClassCost newCost = ((org.apache.cayenne.CayenneContext)context).newObject(ClassCost.class);
						newCost.setFlowType(ClassCostFlowType.INCOME);
						newCost.setInvoiceToStudent(Boolean.TRUE);
						newCost.setRepetitionType(ClassCostRepetitionType.PER_ENROLMENT);
						newCost.setPayableOnEnrolment(Boolean.TRUE);
						newCost.setIsSunk(Boolean.FALSE);
						ClassCostEditController newController = (ClassCostEditController)ControllerFactory.createEditController(newCost, thisController(), true, context);
						controllerManager().addController(newController);
					}
				});
				popup.add(feeIncomeItem);
				final JMenuItem incomeItem = new JMenuItem("Income/Funding");
				incomeItem.addActionListener(new ActionListener(){			
					public void actionPerformed(ActionEvent e) {
						CayenneContext context = getRecord().isNewRecord()?getContext() :
							((CayenneContext)getContext()).createChildContext();
						ClassCost newCost = ((org.apache.cayenne.CayenneContext)context).newObject(ClassCost.class);
						newCost.setFlowType(ClassCostFlowType.INCOME);
						newCost.setInvoiceToStudent(Boolean.FALSE);
						newCost.setRepetitionType(ClassCostRepetitionType.FIXED);
						newCost.setPayableOnEnrolment(Boolean.FALSE);
						newCost.setIsSunk(Boolean.FALSE);
						ClassCostEditController newController = (ClassCostEditController)ControllerFactory.createEditController(newCost, thisController(), true, context);
						controllerManager().addController(newController);
					}
				});
				popup.add(incomeItem);
				final JMenu wageItem = new JMenu("Wage");
				popup.add(wageItem);
				
				// The permission is read once when the popup is built and checked only when a wage
				// entry is clicked, so the entries appear even without the right.
				final boolean canCreateWages = LoginController.getCurrentUser().can(KeyCode.BUDGET, 2);
				
				// Adds one wage entry per tutor role that has both a tutor and a contact; roles
				// without these add nothing and are not counted.
				Iterator<?> iterator=((CourseClass)getRecord()).getTutorRoles().iterator();
				int rolesCount = 0;
				while (iterator.hasNext()){
					final CourseClassTutor tutorRole = (CourseClassTutor)iterator.next();
					if(tutorRole.getTutor()!=null){
						final Contact contact=tutorRole.getTutor().getContact_2();
						if(contact!=null){
							JMenuItem contactItem = new JMenuItem(contact.getName(false));
							contactItem.addActionListener(new ActionListener(){			
								public void actionPerformed(ActionEvent e) {
									if (!canCreateWages) {
							    		getFrame().createModalDialog("You dont have permissions to create wages.");
							    		return;
							    	}
									// A child context is used unless the record exists and is new;
									// a null record also leads to a child context.
									boolean createChildContext = getRecord() == null || !getRecord().isNewRecord();
									CayenneContext childContext = createChildContext ? ((CayenneContext)getContext()).createChildContext() : (CayenneContext) getContext();
									DefinedTutorRole definedTutorRole = tutorRole.getDefinedTutorRole();
									// The wage cost takes its repetition type and per-unit ex-tax
									// amount from the pay rate found for this role and class. With
									// no pay rate, a message is shown and no cost is created.
									PayRate payRate = definedTutorRole.getPayRateForCourseClass((CourseClass)getRecord());
									if (payRate == null) {
										getFrame().createModalDialog("There are no pay rates defined for the tutor role "+definedTutorRole.getName()+".");
							    		return;
									}
									ClassCost newCost=((org.apache.cayenne.CayenneContext)childContext).newObject(ClassCost.class);
									newCost.setFlowType(ClassCostFlowType.WAGES);
									newCost.setContact(contact);
									newCost.setDefinedTutorRole(definedTutorRole);
									newCost.setRepetitionType(payRate.getType());
									newCost.setPerUnitAmountExTax(payRate.getRate());
									newCost.setDescription("Wages for "+contact.getName(false));
									
									ClassCostEditController newController = (ClassCostEditController)ControllerFactory.createEditController(newCost, thisController(), true, childContext);
									controllerManager().addController(newController);
								}
							});
							wageItem.add(contactItem);
							rolesCount++;
						}
					}
				}
				// An empty submenu is disabled rather than hidden.
				if (rolesCount == 0) {
					wageItem.setEnabled(false);
				}
				// The popup opens under the mouse pointer when it is over the button, else at the
				// button's own x and y.
				JComponent component = (JComponent) e.getSource();
				Point position = component.getMousePosition();
				int xPoint = position != null ? (int)position.getX() : component.getX();
				int yPoint = position != null ? (int)position.getY() : component.getY();
				popup.show(component, xPoint, yPoint);
				return;
			} 
		}
		else
			if(e.getSource() instanceof CustomComponent && EDIT_FEE_LINK.equals(((CustomComponent) e.getSource()).getPropertyKey())) {
			//jump to budget section and edit the main student fee
			fireEvent(new CustomPropertyChangeEvent(this, TAB_PANEL, "tab_clicked", "Budget"));
			try {
				Thread.sleep(200);
			} catch (InterruptedException e1) {
			}
			Toolkit.getDefaultToolkit().removeAWTEventListener(this);
			
			PersistentObject object = null;
			for (ClassCost cost : ((CourseClass)getRecord()).getCosts()) {
				if ((Boolean.TRUE.equals(cost.getInvoiceToStudent()) && ClassCostFlowType.INCOME.equals(cost.getFlowType()))) {
					object = cost;
					break;
				}
			}
			if (object != null) {
				EditController<?> anEditController = ControllerFactory.createEditController(object, this, true, getContext(), true);
				controllerManager().addController(anEditController);
			}
		}
		super.actionPerformed(e);
	}
	
	
	
	/**
	 * Handles add, remove and load actions from subrecord lists for tutor roles, costs and
	 * discounts, plus tab clicks; anything not caught goes to the base handler.
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
		if (evt.getSource() instanceof SubrecordList)
		{
		
			SubrecordList sourceList = (SubrecordList) evt.getSource();
		
			if ("ADD_RECORD_ACTION".equals(evt.getPropertyName()))
			{
				// Tutor roles are added through addTutor instead of the base add action.
				if (sourceList.getObjectClass() == CourseClassTutor.class) {
					addTutor();
				} else {
					super.propertyChange(evt);
				}
				
				return;
			}
			else if ("REMOVE_RECORDS_ACTION".equals(evt.getPropertyName()))
			{
				// Removing a wage needs budget right 8. Removing a per-enrolment, student-invoiced
				// income is refused when it is the last one. Example: one such fee plus an expense
				// filters to 1, so the fee stays.
				if(sourceList.getObjectClass() == ClassCost.class) {
					ClassCost recordToBeDeleted = (ClassCost) evt.getNewValue();
					if (ClassCostFlowType.WAGES.equals(recordToBeDeleted.getFlowType()) && !LoginController.getCurrentUser().can(KeyCode.BUDGET, 8)) {
						getFrame().createModalDialog("You don't have permissions to delete wages.");
						return;
					}
					
					if (ClassCostFlowType.INCOME.equals(recordToBeDeleted.getFlowType()) && ClassCostRepetitionType.PER_ENROLMENT.equals(recordToBeDeleted.getRepetitionType()) && recordToBeDeleted.getInvoiceToStudent()) {
						List<ClassCost> costs = ((CourseClass)getRecord()).getCostsOfType(ClassCostFlowType.INCOME);
						Expression exp = ExpressionFactory.matchExp("repetitionType", ClassCostRepetitionType.PER_ENROLMENT);
						exp = exp.andExp(ExpressionFactory.matchExp("invoiceToStudent", Boolean.TRUE));				
						
						if (exp.filterObjects(costs).size() <= 1) {
							getFrame().createModalDialog("The class must have at least one income fee line. Fee amount can be set to $0.");
							return;
						}
						
					}
					// The cost leaves the class's cost list before the base removal runs, and the
					// budget is recalculated afterwards.
					getRecord().removeFromCosts(recordToBeDeleted);
					super.propertyChange(evt);
					refreshBudget();
					return;
				}
				if(sourceList.getObjectClass() == Discount.class )
				{
					// A discount is unlinked at once, and the discounts field redraws twice: now,
					// and again on the Swing event queue along with a component refresh and
					// validation. This branch then continues to the base removal below.
					Discount recordToBeDeleted = (Discount) evt.getNewValue();
					getRecord().removeFromDiscounts(recordToBeDeleted);
					fireEvent(new CustomValueChangeEvent(this, "discounts"));
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							fireEvent(new CustomValueChangeEvent(this, "discounts"));
							refreshCustomComponents(evt.getSource());
							processValidation();
						}
						
					});
					
				}
				else if(sourceList.getObjectClass() == CourseClassTutor.class)
				{
					// Wages are offered for removal first. The role's tutor attendances are
					// deleted, then the role is unlinked and deleted in its own context. The
					// timetable child is told to redraw its sessions and the tutor summary
					// refreshes; the base removal is not called.
					CourseClassTutor recordToBeDeleted = (CourseClassTutor) evt.getNewValue();
					removeWagesOfTutor(recordToBeDeleted);
					for(TutorAttendance attendance : recordToBeDeleted.getSessionsTutors()) {
						recordToBeDeleted.removeFromSessionsTutors(attendance);
						recordToBeDeleted.getContext().deleteObjects(new TutorAttendance[]{attendance});
					}
					getRecord().removeFromTutorRoles(recordToBeDeleted);
					recordToBeDeleted.getContext().deleteObjects(new CourseClassTutor[]{recordToBeDeleted});
					for(ViewController vk : getChildControllers()) {
						if(vk instanceof TimetableViewController) {
							((TimetableViewController)vk).propertyChange(new PropertyChangeEvent(this, "timetable-sessions-editor", null, null));
							break;
						}
					}
					fireEvent(new CustomValueChangeEvent(this, "summary_tutor"));	
					return;
				}
				super.propertyChange(evt);
				return;
			}
			else if ("LOAD_RECORD_ACTION".equals(evt.getPropertyName()))
			{
				if(sourceList.getObjectClass() == ClassCost.class) {
											
					ClassCost record = (ClassCost) evt.getNewValue();
					// Opening a wage for editing needs budget right 4; all other loads go straight
					// to the base.
					if (ClassCostFlowType.WAGES.equals(record.getFlowType()) && !LoginController.getCurrentUser().can(KeyCode.BUDGET, 4)) {
			    		getFrame().createModalDialog("You dont have permissions to edit wages.");
			    		return;
			    	}
					super.propertyChange(evt);
					return;
				}
				else
				{
					super.propertyChange(evt);
					return;
				}
			}
		}
		else if("tab_clicked".equals(evt.getPropertyName())) {
			if (evt.getNewValue()=="Attendance")
				updateAttendance();
			return;
		}
		super.propertyChange(evt);
	}
	
	/**
	 * Creates the role in this controller's context, already linked to the class, and opens it in
	 * a TutorRoleEditController with both boolean flags set to true.
	 */
	public void addTutor(){
		CourseClassTutor role = ((org.apache.cayenne.CayenneContext)this.getContext()).newObject(CourseClassTutor.class);
		role.setCourseClass(getRecord());
		TutorRoleEditController trec = new TutorRoleEditController(thisController(), getContext(), role, Boolean.valueOf(true), Boolean.valueOf(true));
		this.controllerManager().addController(trec);
	}
	
	/**
	 * The question appears when the tutor's contact has any class cost at all. On answer 1, only
	 * this class's wage costs for that contact are unlinked and deleted, with the costs and budget
	 * redrawn after each one.
	 */
	public void removeWagesOfTutor(final CourseClassTutor tutorRole) {
		// a tutor role may have been added without choosing a tutor
		if (tutorRole.getTutor() != null && !tutorRole.getTutor().getContact_2().getClassCosts().isEmpty()) {
			Integer result = getFrame().createModalDialog("Do you want also to remove the Wage for "+tutorRole.getTutor().getContact_2().getName(false)+"?", 2, new String[]{"Yes", "No"});
			if (result.intValue() == 1) {
				for (ClassCost cc : tutorRole.getTutor().getContact_2().getClassCosts()) {
					if (cc.getCourseClass().equals(getRecord()) && cc.getFlowType().equals(ClassCostFlowType.WAGES)) {
						getRecord().removeFromCosts(cc);
						getContext().deleteObjects(new ClassCost[]{cc});
						fireEvent(new CustomValueChangeEvent(this, "costs"));
						refreshBudget();
					}
					
				}
				
			}
		}
	}
	
	/**
	 * After the base swaps the record, the sessions and attendance views are brought up to date
	 * for the new one.
	 */
	@Override
	public void setRecord(PersistentObjectI newRecord, boolean refreshChild) {
		
		super.setRecord(newRecord, refreshChild);
		updateSessions();
		updateAttendance();
	}


    /**
     * Offers only reports named "Schedule", queried from this controller's context.
     */
    @Override
	public Report[] getReportList() {
    	List<Report> results = new ArrayList<Report>();		
		Expression aQualifier = ExpressionFactory.matchExp("name", "Schedule");		
		SelectQuery aQuery = new SelectQuery(Report.class,aQualifier);
		results = getContext().performQuery(aQuery);			
		return results.toArray(new Report[results.size()]);
	}
    
   
   /**
    * Adds the discount in this context's own copy. Returns true when it was added and false when
    * the class already had it, so duplicates are never linked twice.
    */
   public boolean addDiscountToRelationship(Discount discount){
	   Discount localDiscount = (Discount)getContext().localObject(discount);
	   if(!((CourseClass)getRecord()).getDiscounts().contains(localDiscount)){
		   getRecord().addToDiscounts(localDiscount);
		   return true;
	   } else{
		   return false;
	   }
   }

    
	/**
	 * Adds to the base result: date warnings when sessions exist, one failure for each tutor role
	 * without a tutor, a places check and a required enrolment fee.
	 */
	public ValidationResult performLocalValidation() {
		ValidationResult vr = super.performLocalValidation();
		if (hasSessions()) {
			vr.addFailure(ValidationWarning.validationWarning(this, "startDateTime", "The start date cannot be edited, because you have created timetable sessions."));
			vr.addFailure(ValidationWarning.validationWarning(this, "endDateTime", "The end date cannot be edited, because you have created timetable sessions."));
		}
		for (CourseClassTutor cct : ((CourseClass)getRecord()).getTutorRoles()) {
			if (cct.getTutor() == null) {
				vr.addFailure(ValidationFailure.validationFailure(this, "tutorRoles", "One of the tutor roles is not filled in."));
			}
		}
		// A null maximum skips the check. Example: maximum 10 with 12 valid enrolments fails; 12
		// with 12 passes.
		if (getRecord().getMaximumPlaces() != null && getRecord().getMaximumPlaces().intValue() < getRecord().getValidEnrolmentCount()) {
			vr.addFailure(ValidationFailure.validationFailure(this, "maximumPlaces", "The number of maximum places cannot be less than current valid enrolments."));
		}
		// Needs at least one income cost that is per-enrolment and invoiced to the student; the
		// default fee made in init meets this.
		boolean containsEnrolmentFee = false;
		for (ClassCost cost : ((CourseClass)getRecord()).getCosts()) {
			if (cost.getInvoiceToStudent() && ClassCostRepetitionType.PER_ENROLMENT.equals(cost.getRepetitionType()) && ClassCostFlowType.INCOME.equals(cost.getFlowType())) {
				containsEnrolmentFee = true;
				break;
			}
		}
		if (!containsEnrolmentFee) {
			vr.addFailure(ValidationFailure.validationFailure(this, "costs", "Class doesn't have any enrolment fee"));
		}
		
		return vr;
	}

        
    private void updateSessions() {
    	if (attendanceController != null) {
    	}
		
	}

    
	/**
	 * Updates the attendance controller when it exists, then pushes the sessions list and the
	 * record itself to the view with the flag TRUE.
	 */
	public void updateAttendance() {
    	if (attendanceController != null) {
    		attendanceController.update(getRecord());
    	}
    	fireEvent(new CustomValueChangeEvent(this, "sessions", ((CourseClass)getRecord()).getSessions(), Boolean.TRUE));
    	fireEvent(new CustomValueChangeEvent(this, "this_object", getRecord(), Boolean.TRUE));
    }
    
    public void updateProxiesForSelectedSessions(){
    }

    
    /**
     * False for a null record, a null session list or an empty one.
     */
    public boolean hasSessions(){
    	return getRecord()!=null&&((CourseClass)getRecord()).getSessions()!=null&&((CourseClass)getRecord()).getSessions().size()>0;
    }
    
    
    /**
     * Income accounts are listed with the class's current income account passed in when there is a
     * record, and without it otherwise; the virtual site key lists virtual sites.
     */
    public Map<String, ?> getChoicesForKey(String key) {
    	if ("incomeAccount".equals(key)) {
    		if (getRecord() != null) {
    			return Account.getAccountsForType(AccountType.INCOME, ((CourseClass)getRecord()).getIncomeAccount());
    		}
    		return Account.getAccountsForType(AccountType.INCOME);
    	}
		else if (VIRTUAL_SITE_PROPERTY.equals(key)) {
			return Site.getVirtualSitesMap();
		}
    	return super.getChoicesForKey(key);
    }
    
    /**
     * After the base refresh, the status field and cancelled label are re-toggled so they match
     * the record.
     */
    @Override
    public void refreshCustomComponents() {
    	super.refreshCustomComponents();
    	updateCancelledLabel();
    }
    
    /**
     * Also counts as modified when the shared context holds any new or changed object, such as an
     * added cost or session.
     */
    @Override
    public boolean isModifiedRecord() {
    	return super.isModifiedRecord() || !getContext().newObjects().isEmpty() || !getContext().modifiedObjects().isEmpty();
    }
    
    @Override
    public String[] getPrefetches() {
    	return COURSE_CLASS_PREFETCHES;
    }

    /**
     * Sets maximum days, expected hours and virtual site to level 0 and the timetable summary and
     * view to 4; showSelfPacedFields applies the opposite levels.
     */
    private void hideSelfPacedFields() {
    	fireEvent(new AccessRightsChangeEvent(this, "maximumDays", 0));
		fireEvent(new AccessRightsChangeEvent(this, "expectedHours", 0));
		fireEvent(new AccessRightsChangeEvent(this, VIRTUAL_SITE_PROPERTY, 0));
		fireEvent(new AccessRightsChangeEvent(this, "timetableSummary", 4));
		fireEvent(new AccessRightsChangeEvent(this, "timetable_view_prop", 4));
		
    }
    private void showSelfPacedFields(){
    	fireEvent(new AccessRightsChangeEvent(this, "timetableSummary", 0));
		fireEvent(new AccessRightsChangeEvent(this, "timetable_view_prop", 0));
		fireEvent(new AccessRightsChangeEvent(this, "maximumDays", 4));
		fireEvent(new AccessRightsChangeEvent(this, "expectedHours", 4));
		fireEvent(new AccessRightsChangeEvent(this, VIRTUAL_SITE_PROPERTY, 4));

    }
    
	/**
	 * This method updates the visibility of training plan summary.
	 */
	private void updateTrainingPlanVisibility() {
		// Level 4 only when the course has modules and the flag is explicitly FALSE; a null flag
		// gives level 0.
		if (getRecord().hasModules() && (Boolean.FALSE.equals(getRecord().getIsDistantLearningCourse()))) {
			fireEvent(new AccessRightsChangeEvent(this, "unique_session_modules", 4));
		}
		else {
			fireEvent(new AccessRightsChangeEvent(this, "unique_session_modules", 0));
		}
	}
    
	/**
	 * This method will change the label when the cancelled status is changed
	 */
	private void updateCancelledLabel() {
		// A null flag counts as not cancelled, so the editable status field gets level 4 and the
		// label 0.
		if (Boolean.TRUE.equals(getRecord().getIsCancelled())) {
			fireEvent(new AccessRightsChangeEvent(this, "status_prop", 0));
			fireEvent(new AccessRightsChangeEvent(this, "class_cancelled_string", 4));
		}
		else {
			fireEvent(new AccessRightsChangeEvent(this, "status_prop", 4));
			fireEvent(new AccessRightsChangeEvent(this, "class_cancelled_string", 0));
		}
	}

	/**
	 * This method creates the sessions modules if there are some modules on the course which are missed at the class
	 * 
	 */
	private void createMissingSessionModules() {
		// Example: course modules A and B, with session modules only for A, leads to B being added
		// to every session; modules already present are left alone.
		List<SessionModule> allSessionModules = ((CourseClass)getRecord()).getSessionModules();
		for (Module module : getRecord().getCourse().getModules()) {
			Expression sessionsWithModuleExp = ExpressionFactory.matchExp("module", module);
			if (sessionsWithModuleExp.filterObjects(allSessionModules).isEmpty()) {
				getRecord().addModuleToAllSessions(module);
			}
		}
	}
    
}
