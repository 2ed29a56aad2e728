/*
 * Drives the course screens of the client as admin: creating courses and traineeships, adding
 * modules and related courses, opening waiting lists and classes from a course, and recording
 * course unavailability. Tests seed records with the static helpers, which create objects without
 * committing, so each test commits its context itself. openCourse sets the RTO preference only
 * while the editor opens, sheet and press find components inside the controller's frame, and
 * course() rereads the result by code. close() rolls back or cancels each editor of a window
 * before disposing it, so a test leaves no unsaved edits behind.
 */
package ish.oncourse.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ish.oncourse.PreferenceController;
import ish.oncourse.TestClient;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.CourseCourseRelation;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.Module;
import ish.oncourse.cayenne.UnavailableRule;
import ish.oncourse.cayenne.WaitingList;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.entity.ClassEditController;
import ish.oncourse.controller.entity.CourseEditController;
import ish.oncourse.controller.entity.UnavailableRuleEditController;
import ish.oncourse.controller.qe.QEController;
import ish.oncourse.controller.timetable.CalendarViewController;
import ish.oncourse.controller.timetable.TimetableViewController;
import ish.oncourse.view.entity.CourseRelationDialog;
import ish.oncourse.view.entity.ModuleDialog;
import ish.oncourse.view.entity.TraineeshipEditView;
import ish.persistence.CommonPreferenceController;
import ish.view.components.clairvoyance.ClairvoyanceField;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.junit.Before;
import org.junit.Test;

/**
 * C1-C6, C17, C19, C20: courses, their modules, relations, waiting lists, classes and unavailability; traineeships.
 */
public class CoursesTest {

	@Before
	public void login() throws Exception {
		// Each test starts logged in as admin.
		TestClient.loginAsAdmin();
	}

	@Test
	public void c2_createCourse() throws Exception {
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_COURSES_ACTION);
		EditController<?> editor = TestClient.newRecord(list);
		TestClient.type(editor, "name", "Course C2");
		TestClient.type(editor, "code", "C2");
		// This status is saved as a course shown on the web, which the assertion on
		// getIsShownOnWeb checks.
		TestClient.choose(editor, "status_prop", Course.STATUS_ENABLED_AND_VISIBLE);
		TestClient.save(editor);

		Course course = course("C2");
		assertEquals("Course C2", course.getName());
		assertTrue(course.getIsShownOnWeb());
		// The list refreshes after the save, so it is polled until the new course appears.
		TestClient.waitFor(() -> list.selectedRecords().stream().anyMatch(c -> "C2".equals(((Course) c).getCode())));
		close(list);
	}

	@Test
	public void c3_addModule() throws Exception {
		CayenneContext context = TestClient.context();
		// The course and the module are committed together; until then neither is stored.
		newCourse(context, "C3");
		Module module = context.newObject(Module.class);
		module.setNationalCode("C3UNIT");
		module.setTitle("C3 unit");
		context.commitChanges();

		// vet is true because the module list sits on the VET tab.
		CourseEditController editor = openCourse("C3", true);
		TestClient.click(editor, "modules");
		ModuleDialog sheet = sheet(editor, ModuleDialog.class);
		// The lookup is filled by the module's national code.
		pick(sheet, "module", "C3UNIT");
		press(sheet, "OK");
		TestClient.save(editor);

		assertEquals("C3UNIT", course("C3").getModules().get(0).getNationalCode());
		close(editor.getParentController());
	}

	@Test
	public void c3_modulesLockedByEnrolments() throws Exception {
		CayenneContext context = TestClient.context();
		CourseClass cc = newClass(context, "C3E");
		// A successful enrolment in a class of the course is what locks the module list.
		enrol(context, cc, "C3E");
		context.commitChanges();

		CourseEditController editor = openCourse("C3E", true);
		// The refusal dialog shows when the modules control is clicked, so its answer is set up
		// first.
		Future<String> shown = TestClient.answerNextDialog("OK");
		TestClient.click(editor, "modules");
		assertTrue(shown.get().contains("There are enrolments in this course"));
		close(editor.getParentController());
	}

	@Test
	public void c4_relateCourse() throws Exception {
		CayenneContext context = TestClient.context();
		newCourse(context, "C4A");
		newCourse(context, "C4B");
		context.commitChanges();

		CourseEditController editor = openCourse("C4A", false);
		TestClient.click(editor, Course.RELATED_COURSES_PROPERTY);
		CourseRelationDialog sheet = sheet(editor, CourseRelationDialog.class);
		pick(sheet, "course", "C4B");
		press(sheet, "OK");
		TestClient.save(editor);

		// The relation is reached from the course it was added on, through getFromCourses.
		CourseCourseRelation relation = course("C4A").getFromCourses().get(0);
		assertEquals("C4B", relation.getToCourse().getCode());
		close(editor.getParentController());
	}

	@Test
	public void c5_jumpToWaitingList() throws Exception {
		CayenneContext context = TestClient.context();
		Course course = newCourse(context, "C5");
		WaitingList wl = context.newObject(WaitingList.class);
		wl.setCourse(course);
		wl.setStudent(student(context, "C5").getStudent());
		wl.setStudentCount(1);
		context.commitChanges();

		CourseEditController editor = openCourse("C5", false);
		TestClient.onEdt(() -> {
			Component label = TestClient.component(editor, Course.STUDENTS_WAITINGLIST_PROPERTY);
			// A plain click on the waiting-list label opens the waiting list's editor.
			label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
			return null;
		});
		EditController<?> wlEditor = openEditor(WaitingList.class, w -> "C5".equals(w.getCourse().getCode()));
		assertEquals("C5", ((WaitingList) wlEditor.getRecord()).getCourse().getCode());
		close(wlEditor);
		close(editor.getParentController());
	}

	@Test
	public void c6_addClassFromCourse() throws Exception {
		CayenneContext context = TestClient.context();
		newCourse(context, "C6");
		context.commitChanges();

		CourseEditController editor = openCourse("C6", false);
		// Clicking the classes control opens an editor for a new class of this course, found below
		// by the course code.
		TestClient.click(editor, "courseClasses");
		ClassEditController classEditor = (ClassEditController) openEditor(CourseClass.class, c -> "C6".equals(c.getCourse().getCode()));
		TestClient.type(classEditor, "code", "1");
		TestClient.save(classEditor);

		assertEquals("1", course("C6").getCourseClasses().get(0).getCode());
		close(editor.getParentController());
	}

	@Test
	public void c17_courseUnavailability() throws Exception {
		CayenneContext context = TestClient.context();
		newCourse(context, "C17");
		context.commitChanges();

		CourseEditController editor = openCourse("C17", false);
		TimetableViewController timetable = child(editor, TimetableViewController.class);
		// The unavailability action belongs to the calendar inside the editor's timetable; the
		// rule editor is then taken from the timetable.
		TestClient.click(child(timetable, CalendarViewController.class), CalendarViewController.UNAVAILABILITY_FOR_ENTITY);
		UnavailableRuleEditController ruleEditor = timetable.getUnavailableEditController();
		TestClient.type(ruleEditor, "explanation", "Closed C17");
		TestClient.click(ruleEditor, "allDay");
		// Only the course editor is saved; the rule is stored with it.
		TestClient.save(editor);

		UnavailableRule rule = course("C17").getUnavailableRules().get(0);
		assertEquals("Closed C17", rule.getExplanation());
		assertTrue(rule.getAllDay());
		close(editor.getParentController());
	}

	@Test
	public void c19_createTraineeshipCourse() throws Exception {
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_TRAINEESHIP_COURSES_ACTION);
		EditController<?> editor = TestClient.newRecord(list);
		// The traineeship list opens its own edit view for new courses.
		assertTrue(editor.getEditView() instanceof TraineeshipEditView);
		TestClient.type(editor, "name", "Traineeship C19");
		TestClient.type(editor, "code", "C19");
		TestClient.save(editor);

		assertTrue(course("C19").getIsTraineeship());
		TestClient.waitFor(() -> list.selectedRecords().stream().anyMatch(c -> "C19".equals(((Course) c).getCode())));
		close(list);
	}

	@Test
	public void c20_newTraineeshipStartsPrivateBooking() throws Exception {
		CayenneContext context = TestClient.context();
		newCourse(context, "C20").setIsTraineeship(true);
		context.commitChanges();

		ListController<?> list = TestClient.openList(ActionsHub.OPEN_TRAINEESHIPS_ACTION);
		// A new traineeship opens a QE window instead of an editor, set up with one private
		// booking.
		TestClient.newRecord(list);
		QEController qe = (QEController) TestClient.waitFor(() -> ClassesTest.windowOf(QEController.class));
		assertEquals(1, qe.getPrivateBookingControllers().size());
		close(qe);
		close(list);
	}

	// ---- helpers of the area

	static Course course(String code) {
		// Returns the first course with the code and, unlike the contact lookup, does not check
		// that the code is unique; with no match get(0) throws.
		return (Course) TestClient.context().performQuery(
				new SelectQuery(Course.class, ExpressionFactory.matchExp(Course.CODE_PROPERTY, code))).get(0);
	}

	static Course newCourse(CayenneContext context, String code) {
		Course course = context.newObject(Course.class);
		course.setCode(code);
		// The name is derived from the code: "C2" gives "Course C2".
		course.setName("Course " + code);
		return course;
	}

	static CourseClass newClass(CayenneContext context, String courseCode) {
		CourseClass cc = context.newObject(CourseClass.class);
		// Each call creates a new course as well, so one class means one course with the given
		// code.
		cc.setCourse(newCourse(context, courseCode));
		cc.setCode("1");
		return cc;
	}

	static Contact student(CayenneContext context, String name) {
		Contact c = context.newObject(Contact.class);
		c.setFirstName("Student");
		c.setLastName(name);
		c.setIsStudent(true);
		return c;
	}

	static Enrolment enrol(CayenneContext context, CourseClass cc, String name) {
		Enrolment e = context.newObject(Enrolment.class);
		e.setCourseClass(cc);
		e.setStudent(student(context, name).getStudent());
		// The enrolment is given a successful status, the kind that locks a course's modules.
		e.setStatus(ish.common.types.EnrolmentStatus.SUCCESS);
		return e;
	}

	/**
	 * Opens the course from the course list; with vet, the VET tab (and its module list) is shown.
	 */
	static CourseEditController openCourse(String code, boolean vet) throws Exception {
		CommonPreferenceController prefs = PreferenceController.getController();
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_COURSES_ACTION);
		// The old value is kept and restored in finally, so the preference changes only while the
		// editor opens, even when opening fails.
		Object before = prefs.getValueForKey(CommonPreferenceController.SHOW_RTO_GUI);
		prefs.setValueForKey(CommonPreferenceController.SHOW_RTO_GUI, vet);
		try {
			return TestClient.openRecord(list, (Course c) -> code.equals(c.getCode()));
		} finally {
			prefs.setValueForKey(CommonPreferenceController.SHOW_RTO_GUI, before);
		}
	}

	/**
	 * @return the open editor of a record of the class matching the condition
	 */
	@SuppressWarnings("unchecked")
	static <R> EditController<?> openEditor(Class<R> type, Predicate<R> which) throws Exception {
		return TestClient.waitFor(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				// Hidden windows contribute no listeners; an edit controller matches when its
				// record is of the type and passes the test, and the cast after the isInstance
				// check is what the warning suppression covers.
				for (Object l : w.isShowing() ? w.getWindowListeners() : new Object[0]) {
					if (l instanceof EditController && type.isInstance(((EditController<?>) l).getRecord())
							&& which.test((R) ((EditController<?>) l).getRecord())) {
						return (EditController<?>) l;
					}
				}
			}
			return null;
		});
	}

	/**
	 * @return the child controller of the type
	 */
	static <T extends ViewController> T child(ViewController parent, Class<T> type) {
		// Returns the first child of the type. When there is none it fails with, for example, "no
		// CalendarViewController in TimetableViewController".
		for (ViewController c : parent.getChildControllers()) {
			if (type.isInstance(c)) {
				return type.cast(c);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " in " + parent.getClass().getSimpleName());
	}

	/**
	 * Closes the window of the controller, dropping the unsaved changes of its editors.
	 */
	static void close(ViewController controller) throws Exception {
		TestClient.onEdt(() -> {
			// Copies the child list and adds the controller itself last, so the loop is not
			// iterating a list that disposing can change.
			List<ViewController> editors = new ArrayList<ViewController>(controller.getChildControllers());
			editors.add(controller);
			for (ViewController c : editors) {
				// Modified editors have their context rolled back before they are disposed;
				// unmodified editors are cancelled.
				if (c instanceof EditController && ((EditController<?>) c).isModifiedRecord()) {
					c.getContext().rollbackChanges();
					c.dispose();
				} else if (c instanceof EditController) {
					((EditController<?>) c).cancelEditRecord(false);
				}
			}
			// The result of dispose is handed back through onEdt.
			return controller.dispose();
		});
	}

	/**
	 * @return the sheet of the type shown over the controller's window
	 */
	static <T extends Component> T sheet(ViewController controller, Class<T> type) throws Exception {
		// Sheets are searched in the frame's layered pane, and only showing ones count, so a sheet
		// still opening is waited for.
		return TestClient.waitFor(() -> find(controller.getFrame().getLayeredPane(), type, t -> t.isShowing()));
	}

	/**
	 * Types the text into the lookup field of the key in the container and leaves it.
	 */
	static void pick(Container root, String key, String text) throws Exception {
		TestClient.onEdt(() -> {
			ClairvoyanceField<?> field = find(root, ClairvoyanceField.class, f -> key.equals(f.getPropertyKey()));
			JTextField textField = find(field, JTextField.class, f -> true);
			// After the text is set, each focus listener is told the field lost focus, as when a
			// user leaves it.
			textField.setText(text);
			// the listeners are told directly: where another component holds the focus, a focus event would go there
			for (java.awt.event.FocusListener l : textField.getFocusListeners()) {
				l.focusLost(new FocusEvent(textField, FocusEvent.FOCUS_LOST));
			}
			return null;
		});
	}

	/**
	 * Presses the button with the text in the container.
	 */
	static void press(Container root, String text) throws Exception {
		// Only an enabled button with exactly this text counts; it is found by polling and then
		// clicked on the event thread.
		AbstractButton button = TestClient.waitFor(() -> find(root, AbstractButton.class, b -> text.equals(b.getText()) && b.isEnabled()));
		TestClient.onEdt(() -> {
			button.doClick(0);
			return null;
		});
	}

	@SuppressWarnings("unchecked")
	static <T> T find(Component c, Class<T> type, Predicate<T> which) {
		// Matches the component itself before its descendants, depth first; the unchecked cast
		// follows the isInstance check.
		if (type.isInstance(c) && which.test((T) c)) {
			return (T) c;
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type, which);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
