/*
 * End-to-end GUI tests that log in as administrator before each test, seed records through a
 * shared Cayenne context and commit them, then drive list, editor and sheet windows through
 * TestClient and check what those windows show. Each test commits its data before opening any
 * window, because the windows find records by codes or names that carry the test's tag (E2, E7,
 * E8, E9), and the tags keep tests from matching one another's records. Swing work on components
 * runs inside TestClient.onEdt, and the private helpers at the end wrap field entry, radio clicks,
 * tag-tree clicks and the Save state in that call.
 */
package ish.oncourse.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ish.common.types.MessageStatus;
import ish.common.types.MessageType;
import ish.common.types.NodeType;
import ish.math.Money;
import ish.oncourse.TestClient;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Message;
import ish.oncourse.cayenne.MessagePerson;
import ish.oncourse.cayenne.Room;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.VoucherProduct;
import ish.oncourse.cayenne.WaitingList;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.entity.AddClassController;
import ish.oncourse.controller.entity.ClassCancellationController;
import ish.oncourse.controller.entity.ClassListController;
import ish.oncourse.controller.entity.CorporatePassEditController;
import ish.oncourse.controller.entity.CourseEditController;
import ish.oncourse.controller.entity.MessagePersonEditController;
import ish.oncourse.controller.entity.UnavailableRuleEditController;
import ish.oncourse.controller.entity.VoucherAddCourseController;
import ish.oncourse.controller.entity.VoucherProductEditController;
import ish.oncourse.controller.timetable.CalendarViewController;
import ish.oncourse.controller.timetable.TimetableViewController;
import ish.view.components.CustomComponent;

import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.util.Date;
import java.util.concurrent.Future;

import javax.swing.AbstractButton;
import javax.swing.JFormattedTextField;
import javax.swing.JRadioButton;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.junit.Before;
import org.junit.Test;

/**
 * What an editor shows after a sheet or another window changed its records, the validation it tells, tags
 * and mailing lists in a record's tag tree, the text of a delivered message.
 */
public class EditorsTest {

	/**
	 * One day in milliseconds (24 × 60 × 60 × 1000), used to place class and unavailability dates
	 * relative to the current time.
	 */
	private static final long DAY = 86400000L;

	@Before
	public void login() throws Exception {
		// Runs before every test, so each test starts from an administrator session whatever order
		// the tests run in.
		TestClient.loginAsAdmin();
	}

	/** What a sheet adds to the record of the editor under it shows in its lists and Save state at once. */
	@Test
	public void e2_sheetAdditionsShowInTheEditor() throws Exception {
		CayenneContext context = TestClient.context();
		VoucherProduct product = context.newObject(VoucherProduct.class);
		product.setName("Voucher E2");
		product.setSku("E2");
		product.setValue(new Money(new BigDecimal("100")));
		product.setPriceExTax(new Money(new BigDecimal("100")));
		product.setMaxCoursesRedemption(null);
		// The course lookups on both sheets below search for "Course E2P", the course of this
		// class.
		CoursesTest.newClass(context, "E2P");
		Contact company = context.newObject(Contact.class);
		company.setIsCompany(true);
		company.setLastName("CorpE2");
		// Committed before any window opens, so the lists and lookups can find the voucher, the
		// course and the company.
		context.commitChanges();

		ListController<?> vouchers = TestClient.openList(ActionsHub.OPEN_VOUCHER_PRODUCTS_ACTION);
		EditController<?> editor = TestClient.openRecord(vouchers, (VoucherProduct p) -> "E2".equals(p.getSku()));
		// The redeem type is chosen before redemptionCourses is clicked; that control opens the
		// add-course sheet.
		TestClient.choose(editor, VoucherProductEditController.REDEEM_TYPE_PROPERTY, "enrolment in");
		TestClient.click(editor, "redemptionCourses");
		VoucherAddCourseController addCourse = TestClient.sheet(editor, VoucherAddCourseController.class);
		clickRadio(addCourse, "Course");
		TestClient.lookup(addCourse, VoucherAddCourseController.COURSE, "Course E2P");
		TestClient.click(addCourse, VoucherAddCourseController.ACTION_ADD_COURSE);
		// The label is read from the editor under the sheet right after the Add click and without
		// a save, so the editor must pick up the sheet's change on its own.
		assertEquals("Courses (1)", TestClient.text(editor, "redemptionCourses"));
		// Once one course is added, the missing-courses message must be gone from the editor's
		// validation failures.
		assertFalse(editor.getValidationResult().getFailures().toString().contains("specify some redemption courses"));
		CoursesTest.close(vouchers);

		ListController<?> passes = TestClient.openList(ActionsHub.OPEN_CORPORATE_PASS_ACTION);
		// A new, unsaved pass; the company committed above is found by its last name.
		editor = TestClient.newRecord(passes);
		TestClient.lookup(editor, "contact", "CorpE2");
		TestClient.click(editor, CorporatePassEditController.CLASSES_PROPERTY);
		AddClassController addClass = TestClient.sheet(editor, AddClassController.class);
		TestClient.choose(addClass, AddClassController.ADD_CLASSES, "classes from a course");
		TestClient.lookup(addClass, AddClassController.COURSE, "Course E2P");
		TestClient.click(addClass, AddClassController.ACTION_ADD_CLASS_ADD);
		// The lower-case "classes (1)" is matched exactly against this editor's label, unlike the
		// voucher's "Courses (1)".
		assertEquals("classes (1)", TestClient.text(editor, CorporatePassEditController.CLASSES_PROPERTY));
		CoursesTest.close(passes);
	}

	/**
	 * A class added from an open course shows in the course's classes when its window is active again; a cancelled
	 * class leaves the "current" filter of the open class list.
	 */
	@Test
	public void e2_classChangesShowInOpenWindows() throws Exception {
		CayenneContext context = TestClient.context();
		CoursesTest.newCourse(context, "E2C");
		CourseClass current = CoursesTest.newClass(context, "E2X");
		// The class starts a day ago and ends a day from now, so it falls under the class list's
		// "current" filter until it is cancelled.
		current.setStartDateTime(new Date(System.currentTimeMillis() - DAY));
		current.setEndDateTime(new Date(System.currentTimeMillis() + DAY));
		context.commitChanges();

		CourseEditController course = CoursesTest.openCourse("E2C", false);
		// Clicking courseClasses opens a class editor for course E2C, which is found below by its
		// course code and given code "1" before saving.
		TestClient.click(course, "courseClasses");
		EditController<?> classEditor = CoursesTest.openEditor(CourseClass.class, c -> "E2C".equals(c.getCourse().getCode()));
		TestClient.type(classEditor, "code", "1");
		TestClient.save(classEditor);
		// The test raises the activation event itself on the EDT instead of bringing the window
		// forward; the class count is read only after this event.
		TestClient.onEdt(() -> {
			course.windowActivated(new WindowEvent(course.getFrame(), WindowEvent.WINDOW_ACTIVATED));
			return null;
		});
		assertEquals("Classes (1)", TestClient.text(course, "courseClasses"));
		// Closes the list controller that the course editor belongs to.
		CoursesTest.close(course.getParentController());

		ClassListController list = TestClient.openList(ActionsHub.OPEN_COURSE_CLASSES_ACTION);
		TestClient.highlight(list, (CourseClass c) -> c.getObjectId().equals(current.getObjectId()));
		ClassesTest.cog(list, "Cancel class");
		TestClient.click(ClassesTest.sheet(list, ClassCancellationController.class), ViewController.CONTROL_PANEL_SAVE_PROPERTY);
		// Both checks are polled: first the stored class must be cancelled, then the open list's
		// selected records must no longer contain it.
		TestClient.waitFor(() -> ClassesTest.courseClass("E2X").getIsCancelled());
		TestClient.waitFor(() -> list.selectedRecords().stream().noneMatch(c -> c.getObjectId().equals(current.getObjectId())));
		CoursesTest.close(list);
	}

	/**
	 * A code the course refuses marks its field (the mark stays when the field repaints itself); deleting a course with
	 * classes tells the course's reason; an unavailability rule's dates lock and unlock the Save of the room.
	 */
	@Test
	public void e7_validationIsTold() throws Exception {
		CayenneContext context = TestClient.context();
		// The course gets a class and a waiting-list entry, so it has dependants when its delete
		// is tried below.
		CourseClass cc = CoursesTest.newClass(context, "E7D");
		WaitingList wl = context.newObject(WaitingList.class);
		wl.setCourse(cc.getCourse());
		wl.setStudent(CoursesTest.student(context, "E7D").getStudent());
		wl.setStudentCount(1);
		// A site and a room for the unavailability check at the end; every site flag is set
		// explicitly before the commit.
		Site site = context.newObject(Site.class);
		site.setName("E7 Site");
		site.setIsAdministrationCentre(false);
		site.setIsVirtual(false);
		site.setIsShownOnWeb(false);
		Room room = context.newObject(Room.class);
		room.setSite(site);
		room.setName("E7 Room");
		room.setSeatedCapacity(10);
		context.commitChanges();

		ListController<?> courses = TestClient.openList(ActionsHub.OPEN_COURSES_ACTION);
		EditController<?> editor = TestClient.newRecord(courses);
		TestClient.type(editor, "name", "Course E7");
		// The space in the code makes the course refuse it, and the field must then be drawn in
		// the failure colour.
		TestClient.type(editor, "code", "E 7");
		JFormattedTextField code = CoursesTest.find(TestClient.component(editor, "code"), JFormattedTextField.class, f -> true);
		// The field is painted at once and the toolkit is synced before its screen position is
		// read, so the Robot below samples a freshly painted pixel.
		Point corner = TestClient.onEdt(() -> {
			code.paintImmediately(code.getVisibleRect());
			Toolkit.getDefaultToolkit().sync();
			return code.getLocationOnScreen();
		});
		// Samples the field's top-left pixel on the real screen, so this check needs a display and
		// a visible, unobscured window.
		assertEquals(CustomComponent.FAILURE_COLOUR, new Robot().getPixelColor(corner.x, corner.y));
		CoursesTest.close(editor);

		TestClient.highlight(courses, (Course c) -> "E7D".equals(c.getCode()));
		// Both answers are registered before the click, in the order the dialogs appear: first the
		// delete confirmation, then the message that refuses the delete.
		Future<String> confirmation = TestClient.answerNextDialog("Delete");
		Future<String> refusal = TestClient.answerNextDialog("OK");
		TestClient.click(courses, ListController.ACTION_DELETE);
		// Waits for the confirmation to be answered before it reads the refusal's text.
		confirmation.get();
		assertTrue(refusal.get(), refusal.get().contains("A course with classes cannot be deleted."));
		CoursesTest.close(courses);

		ListController<?> rooms = TestClient.openList(ActionsHub.OPEN_ROOMS_ACTION);
		EditController<?> roomEditor = TestClient.openRecord(rooms, (Room r) -> "E7 Room".equals(r.getName()));
		// The room editor holds a timetable with a calendar inside it; the calendar's
		// unavailability button opens the rule editor that the timetable keeps.
		TimetableViewController timetable = CoursesTest.child(roomEditor, TimetableViewController.class);
		TestClient.click(CoursesTest.child(timetable, CalendarViewController.class), CalendarViewController.UNAVAILABILITY_FOR_ENTITY);
		UnavailableRuleEditController rule = timetable.getUnavailableEditController();
		TestClient.type(rule, "explanation", "Closed E7");
		long now = System.currentTimeMillis();
		// The end, two days out, falls before the start, three days out, so the room's Save must
		// be disabled.
		enter(rule, "startDateTime", new Date(now + 3 * DAY));
		enter(rule, "endDateTime", new Date(now + 2 * DAY));
		assertFalse(saveEnabled(roomEditor));
		// Moving the end to four days out puts it after the start, and Save must be enabled again.
		enter(rule, "endDateTime", new Date(now + 4 * DAY));
		assertTrue(saveEnabled(roomEditor));
		CoursesTest.close(rooms);
	}

	/** A mailing list shows in a contact's tag tree; a tag ticked in the same edit can be unticked. */
	@Test
	public void e8_tagsAndMailingLists() throws Exception {
		CayenneContext context = TestClient.context();
		Tag news = context.newObject(Tag.class);
		news.setName("E8 News");
		news.setNodeType(NodeType.TAG);
		// Parented under the mailing-list node, so this tag is a mailing list; the test checks
		// that it still appears in the contact's tag tree.
		news.setParentTag(Tag.getMailingListNode(context));
		CoursesTest.student(context, "E8");
		context.commitChanges();

		ListController<?> contacts = TestClient.openList(ActionsHub.OPEN_CONTACTS_ACTION);
		EditController<?> editor = TestClient.openRecord(contacts, (Contact c) -> "E8".equals(c.getLastName()));
		Contact contact = (Contact) editor.getRecord();
		// The first click ticks the tag; the result of the click also shows that the tree holds
		// the node.
		assertTrue("the mailing list is in the tag tree", clickTag(editor, "E8 News"));
		assertEquals(1, contact.getTags().size());
		// A second click in the same unsaved edit unticks the tag, leaving the contact with no
		// tags.
		clickTag(editor, "E8 News");
		assertTrue(contact.getTags().isEmpty());
		// A third click ticks the tag again, so the save stores exactly this one tag.
		clickTag(editor, "E8 News");
		TestClient.save(editor);

		// After the save, the contact is read again through a query on last name E8 and checked
		// through that result.
		Contact saved = (Contact) TestClient.context().performQuery(
				new SelectQuery(Contact.class, ExpressionFactory.matchExp(Contact.LAST_NAME_PROPERTY, "E8"))).get(0);
		assertEquals("E8 News", saved.getTags().get(0).getName());
		CoursesTest.close(contacts);
	}

	/** The delivery of an email sent as HTML only shows that HTML. */
	@Test
	public void e9_htmlOnlyEmailShowsItsText() throws Exception {
		CayenneContext context = TestClient.context();
		Contact contact = CoursesTest.student(context, "E9");
		contact.setEmail("e9@example.org");
		Message message = context.newObject(Message.class);
		message.setEmailSubject("E9 subject");
		// Only an HTML body is set; the message has no plain-text body.
		message.setEmailHtmlBody("<p>E9 news</p>");
		MessagePerson delivery = context.newObject(MessagePerson.class);
		delivery.setMessage(message);
		delivery.setContact(contact);
		delivery.setType(MessageType.EMAIL);
		delivery.setStatus(MessageStatus.SENT);
		// The messages row below is picked by this destination address.
		delivery.setDestinationAddress("e9@example.org");
		context.commitChanges();

		ListController<?> contacts = TestClient.openList(ActionsHub.OPEN_CONTACTS_ACTION);
		EditController<?> editor = TestClient.openRecord(contacts, (Contact c) -> "E9".equals(c.getLastName()));
		TestClient.clickRow(editor, "messages", 2, (MessagePerson m) -> "e9@example.org".equals(m.getDestinationAddress()));
		MessagePersonEditController view = TestClient.sheet(editor, MessagePersonEditController.class);
		// The delivery sheet must show the HTML source itself as the message text.
		assertEquals("<p>E9 news</p>", TestClient.text(view, MessagePerson.MESSAGE_PROP));
		CoursesTest.close(contacts);
	}

	// ---- helpers

	/** @return true if the Save button of the editor's window is enabled */
	private static boolean saveEnabled(ViewController editor) throws Exception {
		// Reads isEnabled on the EDT from the first AbstractButton found under the Save control.
		return TestClient.onEdt(() -> CoursesTest.find(TestClient.component(editor, ViewController.CONTROL_PANEL_SAVE_PROPERTY),
				AbstractButton.class, b -> true).isEnabled());
	}

	/** Enters the value into the formatted field of the key, as a committed edit does. */
	private static void enter(ViewController controller, String key, Object value) throws Exception {
		TestClient.onEdt(() -> {
			// setValue replaces the field's value directly and fires its value property change, so
			// the controller sees a date without any text being typed or parsed.
			CoursesTest.find(TestClient.component(controller, key), JFormattedTextField.class, f -> true).setValue(value);
			return null;
		});
	}

	/**
	 * Finds the radio button whose text equals label anywhere in the controller's edit view;
	 * doClick(0) presses it without a visible hold.
	 */
	private static void clickRadio(ViewController controller, String label) throws Exception {
		TestClient.onEdt(() -> {
			CoursesTest.find(controller.getEditView(), JRadioButton.class, b -> label.equals(b.getText())).doClick(0);
			return null;
		});
	}

	/**
	 * Clicks the tag of the name in the tag tree of the editor.
	 * 
	 * @return false if the tree has no such tag
	 */
	private static boolean clickTag(ViewController editor, String name) throws Exception {
		// The tree is found before the EDT call; walking its rows and dispatching the click both
		// happen inside that call.
		JTree tree = CoursesTest.find(TestClient.component(editor, "taggingRelations"), JTree.class, t -> true);
		return TestClient.onEdt(() -> {
			// Only the rows the tree currently shows are walked, so a tag under a collapsed node
			// is not found and the method returns false.
			for (int row = 0; row < tree.getRowCount(); row++) {
				// Each row's node holds its record as the user object; rows whose object is not a
				// Tag fail the instanceof check and are skipped.
				Object node = ((DefaultMutableTreeNode) tree.getPathForRow(row).getLastPathComponent()).getUserObject();
				if (node instanceof Tag && name.equals(((Tag) node).getName())) {
					// The click goes 5 pixels in from the row's left edge at half its height; a
					// row at x=20, y=40 with height 18 is clicked at (25, 49). Only a
					// MOUSE_CLICKED event is sent, with no press or release.
					java.awt.Rectangle r = tree.getRowBounds(row);
					tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, r.x + 5, r.y + r.height
							/ 2, 1, false, MouseEvent.BUTTON1));
					return true;
				}
			}
			return false;
		});
	}
}
