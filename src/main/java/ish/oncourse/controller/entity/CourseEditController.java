/*
 * Edits a course, or a traineeship when the record's traineeship flag is TRUE, and picks the view
 * and entity name to match. init sets the display-current-classes and waiting-list flags, runs the
 * base init, refreshes the VET fields, the class filter and the add-class button, and attaches a
 * timetable child controller. Property change events are dispatched by name to open waiting lists,
 * module and related-course dialogs, and class editors, and to remove modules and relations. Value
 * changes on the qualification, display-current-classes and currentlyOffered fields each trigger
 * the matching refresh.
 */
package ish.oncourse.controller.entity;

import foxtrot.Job;
import foxtrot.Worker;

import ish.common.types.KeyCode;
import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.CourseRelation;
import ish.oncourse.cayenne.Module;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.WaitingList;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.timetable.TimetableViewController;
import ish.oncourse.view.clairvoyance.ClairvoyanceQualificationListRenderer;
import ish.oncourse.view.entity.CourseEditView;
import ish.oncourse.view.entity.CourseRelationDialog;
import ish.oncourse.view.entity.ModuleDialog;
import ish.oncourse.view.entity.TraineeshipEditView;
import ish.oncourse.view.timetable.TimetableEditView;
import ish.oncourse.view.timetable.TimetabledEditView;
import ish.view.components.CustomComponent;
import ish.view.components.CustomComponentInterface;
import ish.view.components.clairvoyance.ClairvoyanceListRenderer;

import java.beans.PropertyChangeEvent;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Class extends EditController for Course
 */
public class CourseEditController extends EditController<Course> {
	private static Logger logger = Logger.getLogger(CourseEditController.class);

	public static final String TIMETABLE = "timetable";
    public static final String DISPLAY_CURRENT_CLASSES = "display_current_classes";
    public static final String DISPLAY_CURRENT_ENROLMENTS = "display_current_enrolments";
	public static final String SUPPRESS_WAITINGLIST_COURSE_ACTION_PROPERTY = "suppress_waitinglist_course_action";
	public static final String WAITINGLIST_COURSE_ACTION_PROP = "waitinglist_course_action";

	public CourseEditController(ViewController parent, CayenneContext context, Course record,Boolean isModal) throws IllegalStateException,
			NullPointerException {
		super(parent, context, record, isModal);
	}

	@SuppressWarnings("unchecked")
	public void init() {
		keyCode = KeyCode.COURSE;
        TimetabledEditView main;
        // Only Boolean.TRUE selects the traineeship view; a null or false flag gives the course
        // view.
        if (Boolean.TRUE.equals(getRecord().getIsTraineeship())) {
            main = (TraineeshipEditView)new TraineeshipEditView(this);
        } else {
        	main = (CourseEditView)new CourseEditView(this);
        }
		setViewPanel(main, "CONTROL_PANEL_EDIT");

	   	// filterClasses later unboxes this value into a boolean, so it is set here before anything
	   	// reads it.
	   	setValueForKey(DISPLAY_CURRENT_CLASSES, true);
	   	
	   	setLinkToWaitingList();

		super.init();

		// The VET, filter and button refreshes run after the base init, reading values through the
		// same key interface.
		refreshVETComponents();
		
        filterClasses();

        refreshClassAddButton();
		
		// hide VET tab if user don't have rights to work with it
		if (!LoginController.getCurrentUser().can(KeyCode.VET_COURSE, 4)) {
			fireEvent(new AccessRightsChangeEvent(this, "qualification", 1));
			fireEvent(new AccessRightsChangeEvent(this, "isVET", 1));
			fireEvent(new AccessRightsChangeEvent(this, "modules", 1));
			fireEvent(new AccessRightsChangeEvent(this, "isSufficientForQualification", 1));
			fireEvent(new AccessRightsChangeEvent(this, "fieldOfEducation", 1));
			fireEvent(new AccessRightsChangeEvent(this, "reportableHours", 1));
			fireEvent(new AccessRightsChangeEvent(this, "qualification", 1));
		}
		
		// The timetable is managed by a child controller, and its edit view is embedded in the
		// main course view.
		TimetableViewController timetableController = new TimetableViewController(this, false, getContext(), getRecord(), null);
		addChild(timetableController);
		
		main.setTimetableView((TimetableEditView) timetableController.getEditView());

		// A record not yet saved sends the class list the same level-1 access-rights event.
		if (getRecord().isNewRecord()) {
			fireEvent(new AccessRightsChangeEvent(this, "courseClasses", 1));
		}
        
	}

	private void setLinkToWaitingList() {
		// Waiting-list actions are suppressed when the count is zero; any other count enables
		// them.
		if (getRecord().getWaitingListCount() == 0) {
			setValueForKey(SUPPRESS_WAITINGLIST_COURSE_ACTION_PROPERTY, true);			
		} else {
			setValueForKey(SUPPRESS_WAITINGLIST_COURSE_ACTION_PROPERTY, false);			
		}
	}
	
	@Override
	public void nextRecord() {
		// Moving to another record recomputes the waiting-list flag for the newly shown record.
		super.nextRecord();
		
		setLinkToWaitingList();
	}
	
	@Override
	public void previousRecord() {
		super.previousRecord();
		
		setLinkToWaitingList();
	}
	
	public String getEntityName() {
        // Only Boolean.TRUE gives "Traineeship"; a null or false flag gives "Course".
        if (Boolean.TRUE.equals(getRecord().getIsTraineeship()))
            return "Traineeship";
		
        return "Course";
	}

	public String getRecordDescription() {
		return getRecord().getName();
	}

    @Override
    public String getPreferenceIdentifier()
    {
        // The same preference identifier is returned for both courses and traineeships.
        return "traineeship.edit";
    }

	/**
     * Additionaly handles add_module action
     * @see PropertyChangeListener#propertyChange(PropertyChangeEvent)
    */
	public void propertyChange(final PropertyChangeEvent evt) {
		// Events without a property name are ignored before any dispatch.
		if(evt.getPropertyName() == null){
			return;
		}
     if (WAITINGLIST_COURSE_ACTION_PROP.equals(evt.getPropertyName())) {
			// Exactly one waiting list opens its editor directly, more than one opens the shared
			// waiting-lists action, and zero does nothing. Any exception thrown while opening is
			// discarded.
			try {
				int numberWaitingLists = getRecord().getWaitingListCount();
				if (numberWaitingLists == 1) {
					WaitingList wl = ((Course) this.getRecord()).getWaitingLists().get(0);
					EditController<?> aController = (EditController<?>) ControllerFactory
							.createEditController(wl, null, false);
					controllerManager().addController(aController);
				} else if (numberWaitingLists > 1) {
					ActionsHub.OPEN_WAITING_LISTS_ACTION.actionPerformed(null);
				}
			} catch (Exception e) {
			}
		} else
		if("add_module".equals(evt.getPropertyName())){
			// Worker.post runs the job off the event thread while keeping the GUI responsive, and
			// the dialog is built back on the Swing thread through invokeLater. The module dialog
			// opens only when the source component's key is "modules" and the course has no
			// enrolments; with enrolments, a message is shown instead.
			Worker.post(new Job() {
				public  Object run(){

					if(!getRecord().hasEnrolments()){	
						String propertykey = ((CustomComponent)evt.getSource()).getPropertyKey();
						if("modules".equals(propertykey)){
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									ModuleDialog modalPanel = new ModuleDialog((CourseEditController)thisController());
									getFrame().createSheet(modalPanel);
									modalPanel.prepare();
								}
							});
						}
						
					}else{
						getFrame().createModalDialog("There are enrolments in this course, modifing the modules is not allowed.");
					}
					return null;

				}
			});
       }else
		if("add_course_relation".equals(evt.getPropertyName())){
			// The relation dialog is constructed inside the worker job but attached and prepared
			// on the Swing thread. This happens only when the source component's key is
			// "related_courses".
			Worker.post(new Job() {
				public  Object run(){
					String propertykey = ((CustomComponent)evt.getSource()).getPropertyKey();
					if("related_courses".equals(propertykey)){
						final CourseRelationDialog modalPanel = new CourseRelationDialog((CourseEditController)thisController());
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								getFrame().createSheet(modalPanel);
								modalPanel.prepare();
							}
						});
					}
					return null;
				}
			});
		}else
		if("remove_module".equals(evt.getPropertyName())){
			logger.debug("fired remove modules action");

			// Modules cannot be removed once the course has enrolments. A null module skips the
			// removal but still refreshes the modules view.
			if(!getRecord().hasEnrolments()){
				Module aModule = (Module)evt.getNewValue();
				logger.debug("removing module:"+aModule);
				if(aModule != null){
					getRecord().removeFromModules(aModule);
				}
				fireEvent(new CustomValueChangeEvent(this, "modules"));
			}else{
				getFrame().createModalDialog("There are enrolments in this course, modifing the modules is not allowed.");						
			}
		}else
		if("remove_course_relation".equals(evt.getPropertyName())){
			logger.debug("fired remove course relation action");

			CourseRelation aRelation = (CourseRelation)evt.getNewValue();

			logger.debug("removing course relation:"+aRelation);
			
			// The relation object is deleted from the context, and the related_courses view is
			// refreshed.
			getContext().deleteObject(aRelation);

			fireEvent(new CustomValueChangeEvent(this, "related_courses"));
		}else
		if("add_courseclass".equals(evt.getPropertyName())){
			logger.debug("fired add courseclass action");
			
			// A new class editor gets this course set on its record before it is registered. It is
			// then validated and its components refreshed, so the view shows the preset course.
			ClassEditController newController = (ClassEditController)ControllerFactory.createEditController(CourseClass.class, null, false);
            newController.getRecord().setCourse(getRecord());
            controllerManager().addController(newController);
			newController.processValidation();
			newController.refreshCustomComponents();
		}else
		if("load_courseclass".equals(evt.getPropertyName())){
			logger.debug("fired load courseclass action");
			
			// Opens the existing class carried in the event's new value in its own editor.
			ClassEditController newController = (ClassEditController)ControllerFactory.createEditController((CourseClass)evt.getNewValue(), null, false);
			controllerManager().addController(newController);
		}else
			super.propertyChange(evt);		
	}
	
	public void valueChanged(CustomComponentInterface source, Object value) {
		// The base handler runs first, so the record already holds the new value when the
		// refreshes below read it.
		super.valueChanged(source, value);
		
		if ("qualification".equals(source.getPropertyKey())) {
			// A qualification change redisplays the qualification level, recomputes the VET field
			// states and revalidates.
			fireEvent(new CustomValueChangeEvent(source, "qualification.level"));
			refreshVETComponents();
			processValidation();
		} else if (DISPLAY_CURRENT_CLASSES.equals(source.getPropertyKey())){
			filterClasses();
		} else if("currentlyOffered".equals(source.getPropertyKey())) {
			refreshClassAddButton();
		}
	}

	private void refreshClassAddButton() {
		// Only the course view has an add-class button, so the traineeship view is left unchanged.
		boolean offered = (Boolean) getValueForKey("currentlyOffered");
		if (getEditView() instanceof CourseEditView) {
			((CourseEditView) getEditView()).setAddClassEnabled(offered);
		}
	}
	
	private void refreshVETComponents() {
		// All three VET fields are redisplayed. With a qualification, isVET and fieldOfEducation
		// get access level 1 and isSufficientForQualification gets 4; without one, these levels
		// are swapped.
		fireEvent(new CustomValueChangeEvent(this, "isVET"));
		fireEvent(new CustomValueChangeEvent(this, "fieldOfEducation"));
		fireEvent(new CustomValueChangeEvent(this, "isSufficientForQualification"));
		if (getRecord().getQualification() != null) {
			fireEvent(new AccessRightsChangeEvent(this, "isVET", 1));
			fireEvent(new AccessRightsChangeEvent(this, "fieldOfEducation", 1));
			fireEvent(new AccessRightsChangeEvent(this, "isSufficientForQualification", 4));
		} else {
			fireEvent(new AccessRightsChangeEvent(this, "fieldOfEducation", 4));
			fireEvent(new AccessRightsChangeEvent(this, "isSufficientForQualification", 1));
			fireEvent(new AccessRightsChangeEvent(this, "isVET", 4));
		}

	}
    
    private void filterClasses() {
        // When the flag is true, the class list is limited to classes that have not ended or have
        // no end date. When false, a null expression removes that filter.
        boolean display = (Boolean)getValueForKey(CourseEditController.DISPLAY_CURRENT_CLASSES);
        if (display) {
            fireEvent(new CustomPropertyChangeEvent(this, "courseClasses", "expressionChanged",
                    CourseClass.getExpressionForClassesWhichNotEndedOrHaveNoEndDate()));
        } else {
            fireEvent(new CustomPropertyChangeEvent(this, "courseClasses", "expressionChanged",
                    null));
        }
       
    }

	/**
	 * @see EditController#getClairvoyanceListRendererForKey(String, Class)
	 */
	public Class<? extends ClairvoyanceListRenderer> getClairvoyanceListRendererForKey(String key, Class<? extends PersistentObjectI> entityClass) {
		// The qualification field uses the qualification-specific renderer; other keys use the
		// base choice.
		if ("qualification".equals(key)) {
			return ClairvoyanceQualificationListRenderer.class;
		} else {
			return super.getClairvoyanceListRendererForKey(key, entityClass);
		}
	}

}
