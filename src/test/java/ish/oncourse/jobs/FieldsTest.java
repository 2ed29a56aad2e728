/*
 * Checks two Swing behaviours of the admin client. First, a child tag name typed into the tag
 * editor's node field is kept on the record when focus moves to the tag tree. Second, the quick
 * enrol class-code lookup popup grows to show its two wide rows whole, without scroll bars. Each
 * test drives components on the event dispatch thread through TestClient. Each finds its
 * components with CoursesTest.find, by type and a predicate.
 */
package ish.oncourse.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ish.oncourse.TestClient;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.qe.QEController;
import ish.oncourse.controller.qe.QEEnrolmentController;
import ish.view.components.clairvoyance.ClairvoyanceField;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.JFormattedTextField;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.Before;
import org.junit.Test;

/**
 * Fields, trees, lookups and quick enrol lines.
 */
public class FieldsTest {

	/**
	 * Runs before every test, so each one starts in an admin session.
	 */
	@Before
	public void login() throws Exception {
		TestClient.loginAsAdmin();
	}

	/** A tag name typed and not yet committed stays with its tag when the group's node is clicked. */
	@Test
	public void typedTagNameKeptOnTreeClick() throws Exception {
		// A new tag record is created from the tags list; that list is closed at the end of the
		// test.
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_TAGS_ACTION);
		EditController<?> editor = TestClient.newRecord(list);
		TestClient.type(editor, "name", "Interests");
		TestClient.click(editor, "vocab-Contact");
		// The predicate accepts any tree, so the first JTree under "this_object" is taken.
		JTree tree = CoursesTest.find(TestClient.component(editor, "this_object"), JTree.class, t -> true);
		// The "+" button is picked by its text and adds a child node to the group, which the
		// "selected_node-name" field then edits.
		AbstractButton plus = CoursesTest.find(TestClient.component(editor, "this_object"), AbstractButton.class, b -> "+".equals(b.getText()));
		TestClient.onEdt(() -> {
			plus.doClick(0);
			return null;
		});
		JFormattedTextField field = CoursesTest.find(TestClient.component(editor, "selected_node-name"), JFormattedTextField.class, f -> true);
		// The field must own focus before text is set, so that clicking the tree takes focus from
		// it while the typed value is still uncommitted.
		TestClient.onEdt(() -> field.requestFocusInWindow());
		TestClient.waitFor(() -> field.isFocusOwner());
		TestClient.onEdt(() -> {
			field.setText("Cooking");
			Rectangle r = tree.getRowBounds(0);
			// All three events are sent, because the tree may act on any of them; each lands on
			// row 0, the group's node, 5 px in from its left edge and half-way down its height, as
			// a single left click.
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
				tree.dispatchEvent(new MouseEvent(tree, id, System.currentTimeMillis(), 0, r.x + 5, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
			}
			return null;
		});
		// Waiting until the tree owns focus means the field has lost focus before the record is
		// read.
		TestClient.waitFor(() -> tree.isFocusOwner());
		Tag group = (Tag) editor.getRecord();
		assertEquals("Interests", group.getName());
		// The group keeps "Interests" while its first child carries the name typed just before the
		// click.
		assertEquals("Cooking", group.getChildTags().get(0).getName());
		CoursesTest.close(list);
	}

	/** A lookup entry wider than the field shows whole in its popup, no scroll bar over it. */
	@Test
	public void lookupEntryWiderThanPopupShows() throws Exception {
		CourseClass cc = QuickEnrolTest.courseClass("F5", "100.00");
		cc.getCourse().setName("F5 Watercolour painting for beginners and improvers");
		// two rows show whole too, with no scroll bar over the second
		CourseClass second = cc.getObjectContext().newObject(CourseClass.class);
		second.setCourse(cc.getCourse());
		second.setCode("2");
		second.setMaximumPlaces(10);
		second.setStartDateTime(cc.getStartDateTime());
		second.setEndDateTime(cc.getEndDateTime());
		// Both classes are committed before quick enrol opens, so the lookup can offer both of
		// them.
		cc.getObjectContext().commitChanges();
		QEController qe = QuickEnrolTest.openQuickEnrol();
		QEEnrolmentController enrolment = qe.getContactControllers().get(0).getEnrolmentControllers().get(0);
		ClairvoyanceField<?> code = CoursesTest.find(enrolment.getEditView(), ClairvoyanceField.class,
				f -> "code".equals(f.getDisplayFieldPropertyKey()));
		// The lookup's rows live in a private field named "list", read by reflection; renaming
		// that field makes getDeclaredField throw NoSuchFieldException.
		Field rows = ClairvoyanceField.class.getDeclaredField("list");
		rows.setAccessible(true);
		JList<?> list = (JList<?>) rows.get(code);
		JTextField text = CoursesTest.find(code, JTextField.class, f -> true);
		TestClient.onEdt(() -> text.requestFocusInWindow());
		TestClient.waitFor(() -> text.isFocusOwner());
		TestClient.onEdt(() -> {
			text.setText("F5C");
			return null;
		});
		// The wait reads Swing state on the event thread and ends once the popup shows with a
		// viewport of non-zero height.
		TestClient.waitFor(() -> TestClient.onEdt(() -> list.isShowing() && list.getParent().getHeight() > 0));
		TestClient.onEdt(() -> {
			assertEquals(2, list.getModel().getSize());
			// The list's parent is its viewport; a viewport at least as tall as the list's
			// preferred height means no row is cut off, and the failure message prints both sizes.
			assertTrue(list.getParent().getSize() + " shows " + list.getPreferredSize(),
					list.getParent().getHeight() >= list.getPreferredSize().height);
			// The viewport's parent is taken as the JScrollPane, whose bars must both be hidden.
			JScrollPane scroll = (JScrollPane) list.getParent().getParent();
			assertFalse(scroll.getVerticalScrollBar().isVisible() || scroll.getHorizontalScrollBar().isVisible());
			return null;
		});
		QuickEnrolTest.close(qe);
	}
}
