/*
 * Lets the user attach redemption courses to the voucher product held by the parent edit
 * controller. There are three modes: one chosen course, every course under a chosen tag and its
 * child tags, or all currently offered courses. valueChanged switches which selector is enabled
 * when the mode changes. performLocalValidation enables or disables the add action based on
 * whether the active mode has its input. On the add action, actionPerformed gathers courses for
 * the current mode, hands each to addCourse, and then disposes the dialog.
 */
package ish.oncourse.controller.entity;

import ish.event.AccessRightsChangeEvent;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.TagRequirement;
import ish.oncourse.cayenne.VoucherProduct;
import ish.oncourse.cayenne.glue.TaggablePersistentObject;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.VoucherAddCourseView;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.CustomComponentInterface;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;

/**
 * Controller to add redemption courses to the voucher product
 *
 * @see VoucherProductEditController
 */
public class VoucherAddCourseController extends ViewController {
	/**
	 * Key for the selected mode; its value is one of the three ADD_COURSES_* constants.
	 */
	public static final String ADD_COURSES = "add_courses";

	public static final String ACTION_ADD_COURSE = "action_add_course";
	public static final String ACTION_CANCEL = "action_add_course_cancel";

	public static final String ADD_COURSES_COURSE = "add_courses_course";
	public static final String ADD_COURSES_TAG = "add_courses_tag";
	public static final String ADD_COURSES_ALL = "add_courses_all";

	public static final String COURSE_TAG = "course_tag";
	public static final String COURSE = "course_selected";

	public VoucherAddCourseController(ViewController parent, CayenneContext context) {
		super(parent, true, context);
		init();
	}

	/**
	 * @see ish.oncourse.controller.ViewController#getChoicesForKey(java.lang.String)
	 */
	@Override
	public Map<String, ?> getChoicesForKey(String key) {
		// Tag choices are the children of every tag group that applies to courses, merged into one
		// insertion-ordered map, so a key found in a later group replaces the earlier entry.
		if (COURSE_TAG.equals(key)) {
			Map<String, Tag> tags = new LinkedHashMap<>();
			List<Tag> tagGroups = TagRequirement.getTagGroupsFor(Course.class);
			for (Tag tagGroup : tagGroups) {
				tags.putAll(tagGroup.getAllChildren());
			}
			return tags;
		} else {
			return super.getChoicesForKey(key);
		}
	}

	/**
	 * @see ViewController#init()
	 */
	@Override
	public void init() {
		// The mode is set before the view is built, so the dialog opens in the "all courses" mode.
		setValueForKey(ADD_COURSES, ADD_COURSES_ALL);

		setViewPanel(new VoucherAddCourseView(this), "CONTROL_PANEL_NONE");

		super.init();

		// Both selectors get level 1 here, the same levels the ADD_COURSES_ALL branch of
		// valueChanged sends, so the start state matches that mode.
		fireEvent(new AccessRightsChangeEvent(this, COURSE_TAG, 1));
		fireEvent(new AccessRightsChangeEvent(this, COURSE, 1));
	}

	/**
	 * @see ish.oncourse.controller.ViewController#setFrameTitle(ViewController)
	 */
	@Override
	public void setFrameTitle(ViewController controller) {

	}

	/**
	 * @see AbstractRootController#getPreferenceIdentifier()
	 */
	@Override
	public String getPreferenceIdentifier() {
		return "addCourse";
	}

	/**
	 * @see ish.oncourse.controller.ViewController#valueChanged(ish.view.components.CustomComponentInterface,
	 *      java.lang.Object)
	 */
	@Override
	public void valueChanged(CustomComponentInterface source, Object value) {
		super.valueChanged(source, value);

		// Only a change of mode matters here. Each mode gives level 4 to its own selector and
		// level 1 to the other, and the "all" mode gives level 1 to both.
		if (ADD_COURSES.equals(source.getPropertyKey())) {
			if (ADD_COURSES_COURSE.equals(value)) {
				fireEvent(new AccessRightsChangeEvent(this, COURSE_TAG, 1));
				fireEvent(new AccessRightsChangeEvent(this, COURSE, 4));
			} else if (ADD_COURSES_TAG.equals(value)) {
				fireEvent(new AccessRightsChangeEvent(this, COURSE_TAG, 4));
				fireEvent(new AccessRightsChangeEvent(this, COURSE, 1));
			} else if (ADD_COURSES_ALL.equals(value)) {
				fireEvent(new AccessRightsChangeEvent(this, COURSE_TAG, 1));
				fireEvent(new AccessRightsChangeEvent(this, COURSE, 1));
			}
		}
	}

	/**
	 * @param e command event
	 * @see ViewController#actionPerformed(ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (ACTION_ADD_COURSE.equals(e.getActionCommand())) {
			// The mode is read again at action time, so the courses added always follow the mode
			// selected when the button is pressed.
			if (ADD_COURSES_COURSE.equals(getValueForKey(ADD_COURSES))) {
				addCourse((Course) getValueForKey(COURSE));
			} else if (ADD_COURSES_TAG.equals(getValueForKey(ADD_COURSES))) {
				// A set is used so that a course tagged with both the parent tag and one of its
				// children is collected only once.
				Set<Course> courses = new HashSet<>();

				Tag t = (Tag) getValueForKey(COURSE_TAG);
				List<Tag> tags = new ArrayList<>(t.getAllChildren().values());
				// The chosen tag itself is added to its descendants. For example, a tag with two
				// children yields three tags whose courses are gathered.
				tags.add(t);

				for (Tag tag : tags) {
					List<? extends TaggablePersistentObject> objects = tag.getRelatedObjects(Course.class);

					for (TaggablePersistentObject o : objects) {
						courses.add((Course) o);
					}
				}

				addCourses(courses);
			} else if (ADD_COURSES_ALL.equals(getValueForKey(ADD_COURSES))) {
				// Only courses whose currentlyOffered flag is true are fetched, through this
				// controller's context.
				Expression exp = ExpressionFactory.matchExp("currentlyOffered", true);
				List<Course> courses = getContext().performQuery(new SelectQuery(Course.class, exp));
				for (Course c : courses) {
					addCourse(c);
				}
			}

			// The dialog closes after any add, including one where nothing new was added.
			dispose();
		} else if (ACTION_CANCEL.equals(e.getActionCommand())) {
			dispose();
		} else {
			super.actionPerformed(e);
		}
	}

	/**
	 * @see ish.oncourse.controller.ViewController#performLocalValidation()
	 */
	@Override
	public ValidationResult performLocalValidation() {
		ValidationResult result = super.performLocalValidation();

		// Each mode checks only its own input. The "all" mode needs nothing, so it never fails
		// here.
		if (ADD_COURSES_COURSE.equals(getValueForKey(ADD_COURSES))) {
			if (getValueForKey(COURSE) == null) {
				result.addFailure(ValidationFailure.validationFailure(this, COURSE, "Course is not specified."));
			}
		} else if (ADD_COURSES_TAG.equals(getValueForKey(ADD_COURSES))) {
			if (getValueForKey(COURSE_TAG) == null) {
				result.addFailure(ValidationFailure.validationFailure(this, COURSE_TAG, "Tag is not specified."));
			}
		}

		// The add action's access level follows the result, so the user cannot confirm while the
		// course or tag is missing.
		if (result.hasFailures()) {
			// prevent committing
			fireEvent(new AccessRightsChangeEvent(this, ACTION_ADD_COURSE, 1));
		} else {
			fireEvent(new AccessRightsChangeEvent(this, ACTION_ADD_COURSE, 4));
		}

		return result;
	}

	/**
	 * The course is brought into this controller's context before it is checked against the
	 * product's redemption courses. Courses already on the list are skipped, so repeated adds do
	 * not duplicate them.
	 */
	private void addCourse(Course c) {
		Course course = getContext().localObject(c);
		if (!getVoucherProduct().getRedemptionCourses().contains(course)) {
			getVoucherProduct().addToRedemptionCourses(course);
		}
	}

	private void addCourses(Collection<Course> courses) {
		for (Course course : courses) {
			addCourse(course);
		}
	}

	/**
	 * The parent must be a VoucherProductEditController; with any other parent the cast throws.
	 */
	private VoucherProduct getVoucherProduct() {
		return ((VoucherProductEditController) getParentController()).getRecord();
	}
}
