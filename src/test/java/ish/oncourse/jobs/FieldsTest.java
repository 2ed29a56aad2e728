package ish.oncourse.jobs;

import static org.junit.Assert.assertEquals;

import ish.oncourse.TestClient;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ListController;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JFormattedTextField;
import javax.swing.JTree;

import org.junit.Before;
import org.junit.Test;

/**
 * Issue 24: fields, trees, lookups and quick enrol lines.
 */
public class FieldsTest {

	@Before
	public void login() throws Exception {
		TestClient.loginAsAdmin();
	}

	/** A tag name typed and not yet committed stays with its tag when the group's node is clicked. */
	@Test
	public void typedTagNameKeptOnTreeClick() throws Exception {
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_TAGS_ACTION);
		EditController<?> editor = TestClient.newRecord(list);
		TestClient.type(editor, "name", "Interests");
		TestClient.click(editor, "vocab-Contact");
		JTree tree = CoursesTest.find(TestClient.component(editor, "this_object"), JTree.class, t -> true);
		AbstractButton plus = CoursesTest.find(TestClient.component(editor, "this_object"), AbstractButton.class, b -> "+".equals(b.getText()));
		TestClient.onEdt(() -> {
			plus.doClick(0);
			return null;
		});
		JFormattedTextField field = CoursesTest.find(TestClient.component(editor, "selected_node-name"), JFormattedTextField.class, f -> true);
		TestClient.onEdt(() -> field.requestFocusInWindow());
		TestClient.waitFor(() -> field.isFocusOwner());
		TestClient.onEdt(() -> {
			field.setText("Cooking");
			Rectangle r = tree.getRowBounds(0);
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
				tree.dispatchEvent(new MouseEvent(tree, id, System.currentTimeMillis(), 0, r.x + 5, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
			}
			return null;
		});
		TestClient.waitFor(() -> tree.isFocusOwner());
		Tag group = (Tag) editor.getRecord();
		assertEquals("Interests", group.getName());
		assertEquals("Cooking", group.getChildTags().get(0).getName());
		CoursesTest.close(list);
	}
}
