/*
 * Drives the find sheet of list windows through TestClient to check quick search, multi-line
 * finds, and saving, managing and running saved finds. Each test seeds records through a Cayenne
 * context, then opens a list, usually through openFind. It sets find lines by choosing property
 * and condition labels and typing values. It then waits until the sorted labels of the records the
 * list shows equal the expected ones. The list field is shared between the tests and helpers:
 * openFind and openList set it, shown reads its records, and close disposes it after each test
 * unless a test has set it to null.
 */
package ish.oncourse.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ish.oncourse.TestClient;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.SystemUser;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.Taggable;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.find.FindController;
import ish.oncourse.controller.find.FindLineController;
import ish.oncourse.controller.find.ManageSavedFindController;
import ish.oncourse.controller.find.SaveFindController;
import ish.oncourse.view.find.FindLineView;
import ish.oncourse.view.find.SaveFindView;
import ish.persistence.CommonExpressionFactory;
import ish.persistence.ExpressionLine;
import ish.view.components.Table;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;
import java.util.function.Function;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenuItem;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * L1-L5: quick search, advanced find, saving, managing and running saved finds, in the list of courses; with L2 an
 * "any" find with a tag line in the list of contacts, and a find line switched between types in the list of classes
 * and left empty or newly added in the list of contacts.
 */
public class FindTest {

	/**
	 * The list window opened by the current test; shown, sheet lookups and close all read it.
	 */
	private ListController<?> list;

	@Before
	public void login() throws Exception {
		// Each test runs as the admin, so finds saved later belong to
		// LoginController.getCurrentUser and appear in the cog menu under that user's first name.
		TestClient.loginAsAdmin();
	}

	@After
	public void close() throws Exception {
		// Null when no list was opened or when the test already disposed its own windows and
		// cleared the field.
		if (list != null) {
			TestClient.onEdt(() -> list.dispose());
		}
	}

	@Test
	public void l1_quickSearch() throws Exception {
		courses(null, "L1AX", "L1BX");
		list = TestClient.openList(ActionsHub.OPEN_COURSES_ACTION);
		// The lower-case "l1a" must still match L1AX, so the expected result holds only if quick
		// search ignores case.
		TestClient.search(list, "l1a");
		// Polls until exactly L1AX is shown, so L1BX must be left out, not just L1AX added.
		TestClient.waitFor(() -> shownCodes().equals(Arrays.asList("L1AX")));
	}

	@Test
	public void l2_findByCodeAndTag() throws Exception {
		Tag tag = tag("L2tag");
		courses(tag, "L2A1", "L2B1");
		courses(null, "L2A2");
		FindController<?> find = openFind();
		// An empty value is set first so that the disabled Find button can be checked before the
		// real value is typed.
		codeBegins(lines(find).get(0), "");
		assertFalse("a line without its value cannot be run", TestClient.component(find, FindController.ACTION_FIND).isEnabled());
		codeBegins(lines(find).get(0), "L2A");
		TestClient.click(find, FindController.ACTION_ADDLINE);
		FindLineController<?> tagLine = lines(find).get(1);
		TestClient.choose(tagLine, FindLineController.FIND_PROPERTY_PROP, "Tagged with");
		// The condition label is the group name, " / ", then the tag name, following the names the
		// tag helper gives.
		TestClient.choose(tagLine, FindLineController.FIND_CONDITION_PROP, "L2tag group / L2tag");
		TestClient.click(find, FindController.ACTION_FIND);
		// Code begins L2A and tagged: L2A1 passes, L2B1 fails on code, and L2A2 fails on the tag.
		TestClient.waitFor(() -> shownCodes().equals(Arrays.asList("L2A1")));
	}

	@Test
	public void l2_anyFindWithTagKeepsUntagged() throws Exception {
		Tag tag = tag("L2b tag", Contact.class);
		contact("Lee", "L2bLee", tag);
		contact("Moss", "L2bMoss", tag);
		contact("Bob", "L2bHart", null);
		// Runs the same two-line find twice, each time on a fresh contacts list, changing only the
		// operator and the typed name.
		for (String operator : new String[] { "any", "all" }) {
			FindController<?> find = openFind(ActionsHub.OPEN_CONTACTS_ACTION);
			TestClient.choose(find, FindController.QUERY_OPERATOR, operator);
			FindLineController<?> tagLine = lines(find).get(0);
			TestClient.choose(tagLine, FindLineController.FIND_PROPERTY_PROP, "Tagged with");
			TestClient.choose(tagLine, FindLineController.FIND_CONDITION_PROP, "L2b tag group / L2b tag");
			TestClient.click(find, FindController.ACTION_ADDLINE);
			FindLineController<?> nameLine = lines(find).get(1);
			TestClient.choose(nameLine, FindLineController.FIND_PROPERTY_PROP, "Last name / company name");
			TestClient.choose(nameLine, FindLineController.FIND_CONDITION_PROP, "begins with");
			// With "any", tagged or named from L2bHart gives Hart, Lee and Moss. With "all",
			// tagged and named from L2b gives only Lee and Moss, since Hart has no tag.
			TestClient.type(nameLine, FindLineController.FIND_VALUE_PROP, "any".equals(operator) ? "L2bHart" : "L2b");
			TestClient.click(find, FindController.ACTION_FIND);
			List<String> expected = "any".equals(operator) ? Arrays.asList("L2bHart", "L2bLee", "L2bMoss") : Arrays.asList("L2bLee", "L2bMoss");
			TestClient.waitFor(() -> shown(c -> ((Contact) c).getLastName()).equals(expected));
			// Each window is disposed here because the next openFind overwrites the list field.
			// The block returns null because it runs through onEdt, which the file also uses to
			// fetch values.
			TestClient.onEdt(() -> {
				list.dispose();
				return null;
			});
		}
		// The last window is already disposed, so clearing the field keeps close from disposing it
		// again.
		list = null;
	}

	@Test
	public void l2_lineSwitchesBetweenTypes() throws Exception {
		QuickEnrolTest.courseClass("L2c", "10");
		FindController<?> find = openFind(ActionsHub.OPEN_COURSE_CLASSES_ACTION);
		FindLineController<?> line = lines(find).get(0);
		TestClient.choose(line, FindLineController.FIND_PROPERTY_PROP, "Course Code");
		TestClient.choose(line, FindLineController.FIND_CONDITION_PROP, "begins with");
		TestClient.type(line, FindLineController.FIND_VALUE_PROP, "Bob");
		// text to date, date to text, text to money, money to date, date to money, money to tag, tag to text; each with a value
		String[] steps = { "Created on", "today", "Course Code", "Bob", "Fee ex-GST", "5", "Created on", "today", "Fee ex-GST", "5",
				"Tagged with", null, "Course Code", null };
		// Steps come in pairs of property label and value, so i moves by two. A null value means
		// nothing is typed, as with the tag line.
		for (int i = 0; i < steps.length; i += 2) {
			TestClient.choose(line, FindLineController.FIND_PROPERTY_PROP, steps[i]);
			if (steps[i + 1] != null) {
				TestClient.type(line, FindLineController.FIND_VALUE_PROP, steps[i + 1]);
			}
		}
		// After the last switch back to text, the condition list must offer text conditions again.
		// The key check proves "begins with" maps to STRING_BEGINS rather than to a leftover from
		// the tag type.
		TestClient.choose(line, FindLineController.FIND_CONDITION_PROP, "begins with");
		assertEquals("STRING_BEGINS", TestClient.onEdt(() -> line.getValueForKey(FindLineController.FIND_CONDITION_PROP)));
		// Replaces the value "Bob" typed before the switches, so only the class with course code
		// L2cC should match.
		TestClient.type(line, FindLineController.FIND_VALUE_PROP, "L2cC");
		TestClient.click(find, FindController.ACTION_FIND);
		TestClient.waitFor(() -> shown(c -> ((CourseClass) c).getCourse().getCode()).equals(Arrays.asList("L2cC")));
	}

	@Test
	public void l2_emptyLineAfterSwitchDisablesFind() throws Exception {
		FindController<?> find = openFind(ActionsHub.OPEN_CONTACTS_ACTION);
		// a new line is checked at once: the sheet's default line, one added, and one added after all were removed
		assertFalse(TestClient.component(find, FindController.ACTION_FIND).isEnabled());
		TestClient.click(find, FindController.ACTION_ADDLINE);
		assertFalse(TestClient.component(find, FindController.ACTION_FIND).isEnabled());
		// Removes every line, including the sheet's default line, leaving a find with no lines,
		// which the next check expects to be enabled.
		for (FindLineController<?> added : lines(find)) {
			TestClient.click(added, FindLineController.ACTION_REMOVE);
		}
		assertTrue(TestClient.component(find, FindController.ACTION_FIND).isEnabled());
		TestClient.click(find, FindController.ACTION_ADDLINE);
		assertFalse(TestClient.component(find, FindController.ACTION_FIND).isEnabled());
		FindLineController<?> line = lines(find).get(0);
		// "Student" is the yes/no property, so choosing it alone makes the line complete.
		TestClient.choose(line, FindLineController.FIND_PROPERTY_PROP, "Student");
		assertTrue(TestClient.component(find, FindController.ACTION_FIND).isEnabled());
		// a yes/no line needs no value, a date line does
		TestClient.choose(line, FindLineController.FIND_PROPERTY_PROP, "Birth date");
		assertFalse(TestClient.component(find, FindController.ACTION_FIND).isEnabled());
		TestClient.type(line, FindLineController.FIND_VALUE_PROP, "today");
		assertTrue(TestClient.component(find, FindController.ACTION_FIND).isEnabled());
	}

	@Test
	public void l3_saveFindPrivate() throws Exception {
		FindController<?> find = openFind();
		codeBegins(lines(find).get(0), "L3A");
		cogMenu(find, "Save find...");
		// Fetches the controller of the save sheet shown over the list window.
		SaveFindController save = TestClient.sheet(list, SaveFindController.class);
		TestClient.type(save, SaveFindController.FIND_NAME, "L3 find");
		TestClient.click(save, SaveFindController.ACTION_SAVE);

		// Reads the saved row back through TestClient's context to check what was stored, not what
		// the sheet holds.
		SavedFind saved = savedFind(TestClient.context(), "L3 find");
		assertEquals("Course", saved.getTableName());
		assertEquals(LoginController.getCurrentUser().getLogin(), saved.getSystemUser().getLogin());
		// The stored string is parsed back into expression lines; the first is the single code
		// line entered.
		ExpressionLine line = CommonExpressionFactory.recreateExpressionFromString(saved.getExpressionString(), Course.class)[0];
		// The labels "Code" and "begins with" are stored as the key code and STRING_BEGINS, with
		// the typed value L3A.
		assertEquals("code STRING_BEGINS L3A", line.getProperty() + " " + line.getCondition() + " " + line.getValue());

		// a second find of the same name is refused
		TestClient.waitFor(() -> find(list.getFrame().getLayeredPane(), SaveFindView.class, null) == null);
		cogMenu(find, "Save find...");
		SaveFindController again = TestClient.sheet(list, SaveFindController.class);
		TestClient.type(again, SaveFindController.FIND_NAME, "L3 find");
		// The duplicate name is refused by validation as it is typed, without clicking Save.
		assertEquals("Entered name is already in use", again.getValidationResult().getFailures().get(0).getError());
		assertFalse(TestClient.component(again, SaveFindController.ACTION_SAVE).isEnabled());
		TestClient.click(again, SaveFindController.ACTION_CANCEL);
	}

	@Test
	public void l4_manageDeletesFind() throws Exception {
		// Creates "L4 Course" and "L4 Contact". The sheet opened from the course list should list
		// only finds for the Course table.
		savedFinds("L4 ", "Course", "Contact");
		FindController<?> find = openFind();
		cogMenu(find, "Manage find...");
		ManageSavedFindController manage = TestClient.sheet(list, ManageSavedFindController.class);
		// The saved finds are shown in a Table found inside the sheet's LIST component.
		Table table = find(TestClient.component(manage, ManageSavedFindController.LIST), Table.class, null);
		List<String> names = TestClient.onEdt(() -> {
			List<String> result = new ArrayList<String>();
			for (int row = 0; row < table.getRowCount(); row++) {
				result.add(((SavedFind) table.getRow(row)).getName());
			}
			return result;
		});
		// Checking the frequency rather than contains also fails if the same find is listed twice.
		assertEquals(1, Collections.frequency(names, "L4 Course"));
		assertFalse(names.contains("L4 Contact"));
		// The remove button has no key and is found by its "-" text.
		AbstractButton remove = find(TestClient.component(manage, ManageSavedFindController.LIST), AbstractButton.class, "-");
		TestClient.onEdt(() -> {
			// The row is selected first so the button knows which find to delete. doClick(0)
			// presses it without a hold delay.
			table.setRowSelectionInterval(names.indexOf("L4 Course"), names.indexOf("L4 Course"));
			remove.doClick(0);
			return null;
		});
		// The row is already deleted before OK is pressed.
		assertNull(savedFind(TestClient.context(), "L4 Course"));
		TestClient.click(manage, ManageSavedFindController.ACTION_OK);
		// After OK the find sheet must be back on the list.
		TestClient.sheet(list, FindController.class);
	}

	@Test
	public void l5_runSavedFind() throws Exception {
		courses(null, "L5A1", "L5B1");
		savedFinds("L5 ", "Course");
		FindController<?> find = openFind();
		// Saved finds appear in the cog menu as their name followed by the owner's first name in
		// brackets.
		cogMenu(find, "L5 Course (" + LoginController.getCurrentUser().getFirstName() + ")");
		FindLineController<?> line = lines(find).get(0);
		// Loading the find fills the line with L5A, built by savedFinds from the trimmed prefix
		// "L5" plus "A".
		assertEquals("L5A", TestClient.text(line, FindLineController.FIND_VALUE_PROP));
		TestClient.click(find, FindController.ACTION_FIND);
		TestClient.waitFor(() -> shownCodes().equals(Arrays.asList("L5A1")));
	}

	@Test
	public void l5_brokenSavedFindIsRemoved() throws Exception {
		savedFinds("L5b ", "Course");
		CayenneContext context = TestClient.context();
		// Gives the stored find an expression string that loading is expected to reject.
		savedFind(context, "L5b Course").setExpressionString("0\nbroken");
		context.commitChanges();
		FindController<?> find = openFind();
		// The dialog answer is registered before the click that raises the dialog, so the dialog
		// cannot appear before the test is ready for it.
		Future<String> message = TestClient.answerNextDialog("OK");
		cogMenu(find, "L5b Course (" + LoginController.getCurrentUser().getFirstName() + ")");
		// get() blocks until the dialog has been shown and returns its message.
		assertTrue(message.get().contains("L5b Course has failed"));
		assertNull(savedFind(TestClient.context(), "L5b Course"));
		// After the failure the sheet holds no lines at all.
		assertEquals(0, lines(find).size());
	}

	/** Creates courses with the codes, tagged with the tag where one is given. */
	private static void courses(Tag tag, String... codes) {
		// All courses are made in one context and stored by a single commit at the end.
		CayenneContext context = TestClient.context();
		for (String code : codes) {
			Course course = context.newObject(Course.class);
			course.setCode(code);
			course.setName("Course " + code);
			course.setIsTraineeship(false);
			if (tag != null) {
				// localObject brings the tag into this context, since Cayenne relationships join
				// objects of the same context.
				course.addToTags((Tag) context.localObject(tag));
			}
		}
		context.commitChanges();
	}

	/** Creates a contact, tagged with the tag where one is given. */
	private static void contact(String first, String last, Tag tag) {
		CayenneContext context = TestClient.context();
		Contact contact = context.newObject(Contact.class);
		contact.setFirstName(first);
		contact.setLastName(last);
		if (tag != null) {
			contact.addToTags((Tag) context.localObject(tag));
		}
		context.commitChanges();
	}

	/** Creates a tag group for courses with one tag. */
	private static Tag tag(String name) {
		return tag(name, Course.class);
	}

	/** Creates a tag group for the type with one tag. */
	private static Tag tag(String name, Class<? extends Taggable> type) {
		// The group carries a requirement for the type, so its child tag can be used on that type.
		// Names follow the pattern "X group / X" that the find menu shows.
		CayenneContext context = TestClient.context();
		Tag group = context.newObject(Tag.class);
		group.setName(name + " group");
		group.createTagRequirement(type);
		Tag tag = context.newObject(Tag.class);
		tag.setName(name);
		tag.setParentTag(group);
		context.commitChanges();
		return tag;
	}

	/** Creates private finds named with the prefix and the table, finding codes beginning with the prefix's first word + A. */
	private static void savedFinds(String prefix, String... tables) {
		CayenneContext context = TestClient.context();
		// One line serves every table: course code begins with the trimmed prefix plus "A", so "L4
		// " gives L4A. The Contact row gets this same line too.
		ExpressionLine line = new ExpressionLine(Course.class, String.class, "code", "STRING_BEGINS", prefix.trim() + "A");
		for (String table : tables) {
			SavedFind sf = context.newObject(SavedFind.class);
			sf.setName(prefix + table);
			sf.setTableName(table);
			// The single line is joined with AND; with one line the operator has no effect.
			sf.setExpressionString(ExpressionLine.assembleExpressionLinesForSavedFind(Expression.AND, Arrays.asList(line)));
			// Ownership by the logged-in user makes the find private to them and shown in their
			// cog menu.
			sf.setSystemUser((SystemUser) context.localObject(LoginController.getCurrentUser()));
		}
		context.commitChanges();
	}

	private static SavedFind savedFind(CayenneContext context, String name) {
		// Matches the name exactly and returns the first row when several share it, or null when
		// there is none.
		List<?> found = context.performQuery(new SelectQuery(SavedFind.class, ExpressionFactory.matchExp(SavedFind.NAME_PROPERTY, name)));
		return found.isEmpty() ? null : (SavedFind) found.get(0);
	}

	private List<String> shownCodes() throws Exception {
		return shown(c -> ((Course) c).getCode());
	}

	/** The labels of the records the list shows, sorted. */
	private List<String> shown(Function<Object, String> label) throws Exception {
		return TestClient.onEdt(() -> {
			List<String> labels = new ArrayList<String>();
			// Labels are sorted so that tests can compare them with sorted expected lists,
			// whatever order the list uses.
			for (Object r : list.selectedRecords()) {
				labels.add(label.apply(r));
			}
			Collections.sort(labels);
			return labels;
		});
	}

	/** Opens the list of courses and its find sheet. */
	private FindController<?> openFind() throws Exception {
		return openFind(ActionsHub.OPEN_COURSES_ACTION);
	}

	/** Opens the list of the action and its find sheet. */
	private FindController<?> openFind(Action action) throws Exception {
		// Kept in the field so that shown reads this window and close disposes it.
		list = TestClient.openList(action);
		TestClient.click(list, ListController.ACTION_FIND);
		// Returns the find sheet once it appears among the list's child controllers. Until then
		// the lambda yields null and waitFor keeps waiting.
		return TestClient.waitFor(() -> {
			for (ViewController c : list.getChildControllers()) {
				if (c instanceof FindController) {
					return (FindController<?>) c;
				}
			}
			return null;
		});
	}

	private static void codeBegins(FindLineController<?> line, String text) throws Exception {
		// Sets a line to "Code", "begins with" and the text, the shape of find that the course
		// tests and savedFinds use.
		TestClient.choose(line, FindLineController.FIND_PROPERTY_PROP, "Code");
		TestClient.choose(line, FindLineController.FIND_CONDITION_PROP, "begins with");
		TestClient.type(line, FindLineController.FIND_VALUE_PROP, text);
	}

	/** The controllers of the find sheet's lines, in their order. */
	private static List<FindLineController<?>> lines(FindController<?> find) throws Exception {
		return TestClient.onEdt(() -> {
			List<FindLineController<?>> result = new ArrayList<FindLineController<?>>();
			// Line views are looked for exactly one level inside the edit view's containers;
			// deeper or direct children are not collected.
			for (Component c : find.getEditView().getComponents()) {
				if (c instanceof Container) {
					for (Component line : ((Container) c).getComponents()) {
						if (line instanceof FindLineView) {
							result.add((FindLineController<?>) ((FindLineView) line).getViewController());
						}
					}
				}
			}
			return result;
		});
	}

	/** Chooses the item of the find sheet's cog menu. */
	private static void cogMenu(FindController<?> find, String item) throws Exception {
		TestClient.onEdt(() -> {
			// Only top-level menu items are searched, and the first with the exact text is
			// clicked. If none matches, an AssertionError is thrown from inside onEdt.
			for (Component c : find.getFindMenu(find.getEditView(), find).getComponents()) {
				if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(item)) {
					((JMenuItem) c).doClick(0);
					return null;
				}
			}
			throw new AssertionError("no menu item " + item);
		});
	}

	/** The first component of the type (and of the text, for a button) in the container. */
	private static <T> T find(Component c, Class<T> type, String text) {
		// Searches depth-first, parent before children. The text is checked only when given, by
		// casting to AbstractButton, so it must only be passed for button types.
		if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
			return type.cast(c);
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
