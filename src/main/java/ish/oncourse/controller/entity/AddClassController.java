/*
 * Drives a dialog that collects course classes and hands them to a delegate. It has four modes:
 * every current or pending class, the classes of one course, one single class, or the classes
 * linked to a tag. The mode and the course, class and tag selections are stored as key values.
 * Each edit reaches valueChanged, which fires value and access events so the view refreshes its
 * fields and the info label, then reruns validation, which also turns the Add action on or off. On
 * Add, getClassList builds the final list without classes the delegate already holds, and each
 * class is passed through this controller's context to the delegate.
 */
package ish.oncourse.controller.entity;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.TagRequirement;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.AddClassView;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.CustomComponentInterface;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;

/**
 * The Controller for the AddClass View.
 * 
 * 
 */
public class AddClassController extends ViewController {
	// Keys for the public properties
	public static final String ADD_CLASSES = "add_classes",
			ADD_CLASSES_TAG = "add_classes_cat",
			ADD_CLASSES_COURSE = "add_classes_course",
			ADD_CLASSES_CLASS = "add_classes_class",
			ADD_CLASSES_ALL = "add_classes_all", TAGS = "tags",
			COURSE = "course_code", COURSE_CLASS_CODE = "cclass_code",
			INFO_LABEL = "info_label", ACTION_ADD_CLASS_ADD = "add_class_add",
			ACTION_ADD_CLASS_CANCEL = "add_class_cancel";

	// Only allow adding non cancelled classes that have not ended or have no end date
	private static final Expression classFilter = ExpressionFactory
			.greaterOrEqualExp("endDateTime", Calendar.getInstance().getTime())
			.orExp(ExpressionFactory.matchExp("endDateTime", null)).andExp(
					ExpressionFactory.noMatchExp("isCancelled", Boolean.TRUE));

	/**
	 * Must be non-null, since addClass and filterAddedClasses call it directly.
	 */
	private AddClassDelegate delegate;

	/**
	 * Controller contructor.
	 * 
	 * @param parent
	 *            The parent view controller
	 * @param context
	 *            The context to use
	 * @param delegate
	 *            The delegate that receives the added classes.
	 */
	public AddClassController(ViewController parent, CayenneContext context,
			AddClassDelegate delegate) {
		super(parent, true, context);
		this.delegate = delegate;
		// The delegate is stored before init runs, so anything init triggers that builds the class
		// list can already reach it.
		init();
	}

	/**
	 * @see ish.oncourse.controller.ViewController#
	 *      getChoicesForKey(java.lang.String)
	 */
	@SuppressWarnings("unchecked")
	public Map<String, ?> getChoicesForKey(String key) {

		// Gathers every tag under the Course and CourseClass tag groups into one map. If a key
		// appears under both groups, putAll leaves the later group's tag.
		if (TAGS.equals(key)) {
			Map<String, Tag> nodes = new LinkedHashMap<String, Tag>();
			List<Tag> tagGroups = TagRequirement.getTagGroupsFor(Course.class);
			tagGroups.addAll(TagRequirement.getTagGroupsFor(CourseClass.class));
			for (Tag tagGroup : tagGroups) {
				nodes.putAll(tagGroup.getAllChildren());
			}
			return nodes;
		} else if (COURSE_CLASS_CODE.equals(key)) {
			LinkedHashMap<String, CourseClass> map = new LinkedHashMap<String, CourseClass>();

			// get the currently selected course object
			if (getValueForKey(COURSE) != null) {
				Course course = (Course) getValueForKey(COURSE);

				// create a map with the corresponding course class objects;
				// the course class code is used as the map key
				for (int i = 0; i < course.getCourseClasses().size(); i++) {
					CourseClass cc = (CourseClass) course.getCourseClasses()
							.get(i);
					// Keys are class codes, so two classes with the same code leave only the later
					// one.
					map.put(cc.getCode(), cc);
				}
			}
			return map;
		} else if (ADD_CLASSES.equals(key)) {
			// Keys are the labels the view shows. Values are the mode constants stored under
			// ADD_CLASSES.
			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
			map.put("all current and pending classes", ADD_CLASSES_ALL);
			map.put("classes from a course", ADD_CLASSES_COURSE);
			map.put("a class", ADD_CLASSES_CLASS);
			map.put("classes tagged with", ADD_CLASSES_TAG);
			return map;
		}
		return super.getChoicesForKey(key);
	}

	/**
	 * @see ish.oncourse.controller.ViewController#init()
	 */
	protected void init() {
		// Starts in all-classes mode with every selection cleared, before the view is created.
		setValueForKey(ADD_CLASSES, ADD_CLASSES_ALL);
		setValueForKey(COURSE_CLASS_CODE, null);
		setValueForKey(COURSE, null);
		setValueForKey(TAGS, null);
		setViewPanel(new AddClassView(this), "CONTROL_PANEL_NONE");
		super.init();
		// updateGui runs last to apply the all-classes field states and run a first validation.
		updateGui();
	}

	/**
	 * @see ish.oncourse.controller.ActionController#setDefaultButton()
	 */
	public void setDefaultButton() {
		fireEvent(new CustomPropertyChangeEvent(this, ACTION_ADD_CLASS_ADD,
				"default_button_changed", getFrame()));
	}

	/**
	 * @see ish.oncourse.controller.ViewController#setFrameTitle(ish.oncourse.controller.ViewController)
	 */
	public void setFrameTitle(ViewController controller) {
		// the frame title is left unchanged
	}

	/**
	 * @see ish.oncourse.controller.ViewController#getPreferenceIdentifier()
	 */
	public String getPreferenceIdentifier() {
		return "addClass";
	}

	private void addClasses(List<CourseClass> classes) {
		for (CourseClass c : classes) {
			addClass(c);
		}
	}

	private void addClass(CourseClass c) {
		// localObject gives this context's instance of the class before it reaches the delegate.
		c = (CourseClass) getContext().localObject(c);
		delegate.addClass(c);
	}

	/**
	 * @see ish.oncourse.controller.ViewController#getValueForKey(java.lang.String)
	 */
	public Object getValueForKey(String key) {

		// info label property

		if (INFO_LABEL.equals(key)) {
			if (getClassList() == null) {
				return "";
			}
			StringBuffer buff = new StringBuffer();
			// Single-class mode shows the start date instead of a count. A class without a start
			// date gives an empty label.
			if (ADD_CLASSES_CLASS.equals(getValueForKey(ADD_CLASSES))) {
				CourseClass selectedClass = (CourseClass) getValueForKey(COURSE_CLASS_CODE);
				if (selectedClass != null && selectedClass.getStartDateTime() != null) {
					buff.append("Starting ");
					buff.append(selectedClass.getDisplayableStartDate());
				}
			} else {
				// Other modes show the count after filtering. For example, 12 matching classes
				// with 2 already added gives "10 classes will be added".
				buff.append(getClassList().size());
				buff.append(" classes will be added");
			}
			return buff.toString();
		}

		return super.getValueForKey(key);
	}

	private List<CourseClass> filterAddedClasses(List<CourseClass> source) {
		ArrayList<CourseClass> result = new ArrayList<CourseClass>();
		for (CourseClass courseClass : source) {
			if (!delegate.isAdded(courseClass)) {
				result.add(courseClass);
			}
		}
		return result;
	}

	/**
	 * Gets the classes that are selected to add
	 */

	private List<CourseClass> getClassList() {

		// Stays empty when the mode's selection is missing, for example course mode with no course
		// chosen.
		List<CourseClass> result = Collections.EMPTY_LIST;

		// Classes from a Course
		if (ADD_CLASSES_COURSE.equals(getValueForKey(ADD_CLASSES))
				&& getValueForKey(COURSE) instanceof Course) {
			Course course = (Course) getValueForKey(COURSE);
			// Only the course's classes that pass classFilter are kept.
			result = classFilter.filterObjects(course.getCourseClasses());
		}

		// A Class
		else if (ADD_CLASSES_CLASS.equals(getValueForKey(ADD_CLASSES))
				&& getValueForKey(COURSE_CLASS_CODE) instanceof CourseClass) {
			// A single chosen class is not passed through classFilter, unlike in the other modes.
			result = Arrays.asList((CourseClass) getValueForKey(COURSE_CLASS_CODE));
		}

		// All current and pending classes
		else if (ADD_CLASSES_ALL.equals(getValueForKey(ADD_CLASSES))) {
			// All-classes mode queries every CourseClass that matches classFilter.
			result = getContext().performQuery(
					new SelectQuery(CourseClass.class, classFilter));
		}

		// From a tag category
		else if (ADD_CLASSES_TAG.equals(getValueForKey(ADD_CLASSES))) {
			Tag node = (Tag) getValueForKey(TAGS);

			result = new ArrayList<CourseClass>();
			if (node != null) {
				// A tag can link to courses, classes or both. A linked course contributes all of
				// its classes, and a linked class is added directly.
				List<?> objects = node.getRelatedObjects(new Class[] { Course.class,
						CourseClass.class });

				for (Object o : objects) {

					// if o is a Course object add all corresponding class
					// objects to result

					if (o instanceof Course) {
						result.addAll(((Course) o).getCourseClasses());
					} else if (o instanceof CourseClass) {
						result.add((CourseClass) o);
					}
				}
			}
			// the expression classFilter filters out all elements who do not
			// match the filter criteria
			result = classFilter.filterObjects(result);
		}

		// Every mode ends by dropping the classes the delegate reports as already added.
		return filterAddedClasses(result);
	}

	/**
	 * @see ish.oncourse.controller.ActionController#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		if (ACTION_ADD_CLASS_ADD.equals(e.getActionCommand())) {
			// The list is rebuilt when Add is pressed, so it reflects the selections at that
			// moment.
			addClasses(getClassList());
			dispose();
		} else if (ACTION_ADD_CLASS_CANCEL.equals(e.getActionCommand())) {
			dispose();
		} else {
			super.actionPerformed(e);
		}
	}

	/**
	 * @see ish.oncourse.controller.ViewController#valueChanged(ish.view.components.CustomComponentInterface,
	 *      java.lang.Object)
	 */
	public void valueChanged(CustomComponentInterface source, Object value) {
		super.valueChanged(source, value);
		// A mode change goes through updateGui, which resets the class selection and the field
		// access.
		if (ADD_CLASSES.equals(source.getPropertyKey())) {
			updateGui();
		} else if (COURSE.equals(source.getPropertyKey())) {
			// Auto select the first CourseClass when the Course changes

			// Clear the selection if no classes available
			if (getChoicesForKey(COURSE_CLASS_CODE).size() == 0) {
				setValueForKey(COURSE_CLASS_CODE, null);
			} else {
				setValueForKey(COURSE_CLASS_CODE, getChoicesForKey(
						COURSE_CLASS_CODE).values().iterator().next());
			}
			fireEvent(new CustomValueChangeEvent(this, COURSE_CLASS_CODE));
			fireEvent(new CustomValueChangeEvent(this, INFO_LABEL));
		} else if (COURSE_CLASS_CODE.equals(source.getPropertyKey())) {
			fireEvent(new CustomValueChangeEvent(this, INFO_LABEL));
		} else if (TAGS.equals(source.getPropertyKey())) {
			fireEvent(new CustomValueChangeEvent(this, INFO_LABEL));
		}
		// Validation runs after every change, and it also sets whether the Add action is
		// available.
		processValidation();
	}

	private void updateGui() {
		// The class choice is cleared on each mode switch, so a class picked in single-class mode
		// does not carry over.
		setValueForKey(COURSE_CLASS_CODE, null);
		if (ADD_CLASSES_ALL.equals(getValueForKey(ADD_CLASSES))) {
			// Each mode sends level 4 to the fields it uses and level 0 to the others.
			fireEvent(new AccessRightsChangeEvent(this, COURSE, 0));
			fireEvent(new AccessRightsChangeEvent(this, COURSE_CLASS_CODE, 0));
			fireEvent(new AccessRightsChangeEvent(this, TAGS, 0));
		} else if (ADD_CLASSES_COURSE.equals(getValueForKey(ADD_CLASSES))) {
			fireEvent(new AccessRightsChangeEvent(this, COURSE, 4));
			fireEvent(new AccessRightsChangeEvent(this, COURSE_CLASS_CODE, 0));
			fireEvent(new AccessRightsChangeEvent(this, TAGS, 0));
		} else if (ADD_CLASSES_CLASS.equals(getValueForKey(ADD_CLASSES))) {
			fireEvent(new AccessRightsChangeEvent(this, COURSE, 4));
			fireEvent(new AccessRightsChangeEvent(this, COURSE_CLASS_CODE, 4));
			fireEvent(new AccessRightsChangeEvent(this, TAGS, 0));
		} else if (ADD_CLASSES_TAG.equals(getValueForKey(ADD_CLASSES))) {
			fireEvent(new AccessRightsChangeEvent(this, COURSE, 0));
			fireEvent(new AccessRightsChangeEvent(this, COURSE_CLASS_CODE, 0));
			fireEvent(new AccessRightsChangeEvent(this, TAGS, 4));
		}
		// Value events for all fields are sent whatever the mode, so the view rereads each one,
		// including the info label.
		fireEvent(new CustomValueChangeEvent(this, COURSE));
		fireEvent(new CustomValueChangeEvent(this, COURSE_CLASS_CODE));
		fireEvent(new CustomValueChangeEvent(this, TAGS));
		fireEvent(new CustomValueChangeEvent(this, INFO_LABEL));
		processValidation();
	}

	/**
	 * @see ish.oncourse.controller.CommonEditController#performLocalValidation()
	 */
	@Override
	public ValidationResult performLocalValidation() {
		ValidationResult vr = super.performLocalValidation();

		// All-classes mode always passes, even if the query would return no classes.
		if (ADD_CLASSES_ALL.equals(getValueForKey(ADD_CLASSES))) {
			enableAddButton(true);
		} else if (ADD_CLASSES_COURSE.equals(getValueForKey(ADD_CLASSES))) {
			if (getValueForKey(COURSE) != null) {

				// allow only to add a course with at least one class
				if (this.getClassList().size() == 0) {
					enableAddButton(false);
					vr.addFailure(ValidationFailure.validationFailure(this,
							COURSE, "No classes from selected course can be added"));
				} else {
					enableAddButton(true);
				}
			} else {
				vr.addFailure(ValidationFailure.validationFailure(this, COURSE,
						"Please enter a course code"));
				enableAddButton(false);
			}
		} else if (ADD_CLASSES_CLASS.equals(getValueForKey(ADD_CLASSES))) {
			// A missing class is reported against the COURSE key.
			if (getValueForKey(COURSE_CLASS_CODE) != null) {
				enableAddButton(true);
			} else {
				vr.addFailure(ValidationFailure.validationFailure(this, COURSE,
						"Please enter a course code"));
				enableAddButton(false);
			}
		} else if (ADD_CLASSES_TAG.equals(getValueForKey(ADD_CLASSES))) {
			if (getValueForKey(TAGS) != null) {
				enableAddButton(true);
			} else {
				vr.addFailure(ValidationFailure.validationFailure(this, TAGS,
						"Please enter a tag"));
				enableAddButton(false);
			}
		}
		return vr;
	}

	private void enableAddButton(boolean enable) {
		// Sends level 4 to the Add action when enabling and level 1 when disabling.
		if (enable) {
			fireEvent(new AccessRightsChangeEvent(this,
					ACTION_ADD_CLASS_ADD, 4));
		} else {
			fireEvent(new AccessRightsChangeEvent(this,
					ACTION_ADD_CLASS_ADD, 1));
		}
	}

	/**
	 * Implemented by the owner of the classes being added. isAdded filters candidates before they
	 * are counted or added, and addClass receives each class after it has been moved into this
	 * controller's context.
	 */
	static interface AddClassDelegate {
		/**
		 * Adds a class.
		 * 
		 * @param cClass
		 */
		public void addClass(CourseClass cClass);

		/**
		 * Returns true if class has been already added to the object implementing AddClassDelegate.
		 * 
		 * @param cClass
		 */
		public boolean isAdded(CourseClass cClass);

	}
}
