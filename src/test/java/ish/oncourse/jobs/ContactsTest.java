/*
 * Drives the contact, student and tutor screens of the Swing client through TestClient, logged in
 * as admin, and checks what reaches the database. Most tests seed records in a Cayenne context,
 * open a list window by an ActionsHub action, and work an editor or a sheet over it. They then
 * save and reread the record by last name with contact(). Helpers walk component trees (find,
 * shown) and the open windows (window, clickShown) to reach controls the TestClient calls don't
 * cover. Swing work goes through TestClient.onEdt, and waits for windows and text go through
 * TestClient.waitFor.
 */
package ish.oncourse.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ish.common.types.MessageStatus;
import ish.common.types.MessageType;
import ish.oncourse.TestClient;
import ish.oncourse.cayenne.AttachmentInfo;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ConcessionType;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.ContactRelation;
import ish.oncourse.cayenne.ContactRelationType;
import ish.oncourse.cayenne.Message;
import ish.oncourse.cayenne.MessagePerson;
import ish.oncourse.cayenne.StudentConcession;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.deduplication.Difftable;
import ish.oncourse.controller.deduplication.DifftableRenderer;
import ish.oncourse.controller.entity.AttachmentInfoEditController;
import ish.oncourse.controller.entity.ContactEditController;
import ish.oncourse.controller.entity.ContactListController;
import ish.oncourse.controller.entity.ContactRelationEditController;
import ish.oncourse.controller.entity.MessageEditController;
import ish.oncourse.controller.entity.MessagePersonEditController;
import ish.oncourse.controller.entity.StudentConcessionEditController;
import ish.oncourse.controller.find.FindRelatedRecordsController;
import ish.util.DateFormatter;
import ish.view.components.ImageComponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.junit.Before;
import org.junit.Test;

/**
 * B1-B11: contacts, students, tutors.
 */
public class ContactsTest {

	@Before
	public void login() throws Exception {
		// Runs before each test, so every test starts with an admin session.
		TestClient.loginAsAdmin();
	}

	@SuppressWarnings("unchecked")
	private static Contact contact(String lastName) {
		// matchExp compares the whole last name, so "Acme CoB4" finds only a contact whose last
		// name holds both words.
		List<Contact> found = TestClient.context().performQuery(
				new SelectQuery(Contact.class, ExpressionFactory.matchExp(Contact.LAST_NAME_PROPERTY, lastName)));
		// A second contact with the same last name, for example one left by an earlier run against
		// the same database, fails the test here rather than returning an arbitrary match.
		assertEquals(1, found.size());
		return found.get(0);
	}

	/** Saves a person, a student or a tutor in a context of its own. */
	private static Contact person(String first, String last, boolean student, boolean tutor) {
		// The helper takes its own context, so its commit does not carry along objects a test has
		// left uncommitted in another context.
		CayenneContext context = TestClient.context();
		Contact c = context.newObject(Contact.class);
		c.setFirstName(first);
		c.setLastName(last);
		c.setIsStudent(student);
		c.setIsTutor(tutor);
		// Commits before returning, so a list window opened afterwards can query the new row.
		context.commitChanges();
		return c;
	}

	private static void search(ListController<?> list, String text) throws Exception {
		TestClient.search(list, text);
		// onEdt hands back the task's result, so it waits for the task; this empty task runs only
		// after the Swing work the search queued before it, so the list is settled before the
		// caller reads it.
		TestClient.onEdt(() -> null);
	}

	private static String names(ListController<?> list) {
		// Joins the selected records as "Last, First;" in list order. For example, Cy OtherB1
		// alone gives "OtherB1, Cy;", and the trailing separator is part of the expected text.
		StringBuilder s = new StringBuilder();
		for (Object o : list.selectedRecords()) {
			s.append(((Contact) o).getName(false)).append(';');
		}
		return s.toString();
	}

	@Test
	public void b1_searchContacts() throws Exception {
		// Two contacts share a last name, one of them a student, so the search below must find
		// both whatever their role.
		person("Ann", "FindB1", false, false);
		person("Bob", "FindB1", true, false);
		person("Cy", "OtherB1", false, false);
		CayenneContext context = TestClient.context();
		// This contact has an email address, so the address search below has something to match.
		Contact mailed = context.newObject(Contact.class);
		mailed.setFirstName("Di");
		mailed.setLastName("MailB1");
		mailed.setEmail("di.b1@example.com");
		context.commitChanges();
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_CONTACTS_ACTION);
		search(list, "FindB1");
		assertEquals(2, list.selectedRecordsCount());
		// Two words narrow the match to first and last name together, leaving only Cy.
		search(list, "Cy OtherB1");
		assertEquals("OtherB1, Cy;", names(list));
		// The upper-case part "DI.B1@" still finds the lower-case address, so the email search
		// ignores case and matches part of the address.
		search(list, "DI.B1@");
		assertEquals("MailB1, Di;", names(list));
		list.dispose();
	}

	/** The titles of the tabs of the editor, sorted (the AVETMISS tab shows only while the RTO preference is on). */
	private static String tabs(EditController<?> editor) throws Exception {
		return TestClient.onEdt(() -> {
			// Takes the first tabbed pane found depth first in the edit view; the titles are
			// sorted so the assertions don't depend on tab order.
			JTabbedPane pane = find(editor.getEditView(), JTabbedPane.class);
			List<String> titles = new ArrayList<String>();
			for (int i = 0; i < pane.getTabCount(); i++) {
				titles.add(pane.getTitleAt(i));
			}
			Collections.sort(titles);
			return titles.toString();
		});
	}

	@Test
	public void b2_b3_studentsAndTutorsLists() throws Exception {
		// The student and the tutor share a last name, so each role list must filter by role and
		// show only its own one.
		person("Stu", "ListB2", true, false);
		person("Tu", "ListB2", false, true);
		ListController<?> students = TestClient.openList(ActionsHub.OPEN_STUDENTS_ACTION);
		search(students, "ListB2");
		assertEquals("ListB2, Stu;", names(students));
		ListController<?> tutors = TestClient.openList(ActionsHub.OPEN_TUTORS_ACTION);
		search(tutors, "ListB2");
		assertEquals("ListB2, Tu;", names(tutors));

		// The new record comes from the students list and isStudent is never clicked; the
		// assertions below show it is still saved as a student.
		EditController<?> editor = TestClient.newRecord(students);
		TestClient.type(editor, "firstName", "New");
		TestClient.type(editor, "lastName", "StudentB2");
		// The dotted key reaches a field of the contact's Student record rather than of the
		// Contact itself.
		TestClient.type(editor, "student.specialNeeds", "Ramp B2");
		assertEquals("[Enrolments, Financial, General, Messages, Notes, Timetable]", tabs(editor));
		TestClient.save(editor);
		editor = TestClient.newRecord(tutors);
		TestClient.type(editor, "firstName", "New");
		TestClient.type(editor, "lastName", "TutorB3");
		TestClient.type(editor, "tutor.payrollRef", "PAYB3");
		TestClient.type(editor, "tutor.resume", "Taught B3");
		// A tutor editor has Resume and Tutor tabs where a student editor has Enrolments.
		assertEquals("[Financial, General, Messages, Notes, Resume, Timetable, Tutor]", tabs(editor));
		TestClient.save(editor);

		Contact student = contact("StudentB2");
		assertTrue(student.getIsStudent());
		assertNotNull(student.getStudent());
		// A student number is present after saving even though none was typed.
		assertNotNull(student.getStudent().getStudentNumber());
		assertEquals("Ramp B2", student.getStudent().getSpecialNeeds());
		Contact tutor = contact("TutorB3");
		assertTrue(tutor.getIsTutor());
		assertNotNull(tutor.getTutor());
		// A contact created from the tutors list is a tutor only.
		assertFalse(tutor.getIsStudent());
		assertEquals("PAYB3", tutor.getTutor().getPayrollRef());
		assertEquals("Taught B3", tutor.getTutor().getResume());
		students.dispose();
		tutors.dispose();
	}

	@Test
	public void b4_createPersonContact() throws Exception {
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_CONTACTS_ACTION);
		EditController<?> editor = TestClient.newRecord(list);
		TestClient.type(editor, "firstName", "Ann");
		TestClient.type(editor, "lastName", "LeeB4");
		TestClient.type(editor, "email", "ann.b4@example.com");
		TestClient.type(editor, "suburb", "Newtown");
		// Ticks the student box; the saved contact must keep it.
		TestClient.click(editor, "isStudent");
		TestClient.save(editor);

		Contact c = contact("LeeB4");
		assertEquals("Ann", c.getFirstName());
		assertEquals("ann.b4@example.com", c.getEmail());
		assertEquals("Newtown", c.getSuburb());
		assertTrue(c.getIsStudent());
		list.dispose();
	}

	@Test
	public void b4_createCompany() throws Exception {
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_CONTACTS_ACTION);
		EditController<?> editor = TestClient.newRecord(list);
		TestClient.type(editor, "firstName", "Acme");
		TestClient.type(editor, "lastName", "CoB4");
		// Ticking isCompany changes how the names are stored, as the lookup below shows.
		TestClient.click(editor, "isCompany");
		TestClient.save(editor);

		// A company keeps its whole name in the last name: "Acme" and "CoB4" are saved as last
		// name "Acme CoB4", and the first name is null.
		Contact c = contact("Acme CoB4");
		assertTrue(c.getIsCompany());
		assertEquals(null, c.getFirstName());
		list.dispose();
	}

	@Test
	public void b5_relateContacts() throws Exception {
		CayenneContext context = TestClient.context();
		// The relation type needs both direction names, because the test later reads the to-name
		// back through the saved relation.
		ContactRelationType type = context.newObject(ContactRelationType.class);
		type.setFromContactName("GuardianB5");
		type.setToContactName("WardB5");
		context.commitChanges();
		person("Kid", "KidB5", true, false);
		person("Guard", "GuardB5", false, false);

		ListController<?> list = TestClient.openList(ActionsHub.OPEN_CONTACTS_ACTION);
		EditController<?> editor = TestClient.openRecord(list, (Contact c) -> "KidB5".equals(c.getLastName()));
		// Clicking the related-contacts control opens a ContactRelation sheet over the kid's
		// editor.
		TestClient.click(editor, Contact.RELATED_CONTACTS_PROP);
		ContactRelationEditController relation = TestClient.sheet(editor, ContactRelationEditController.class);
		// The sheet's first contact is filled from the open editor's record.
		assertEquals("KidB5, Kid", TestClient.text(relation, ContactRelationEditController.CONTACT1_LABEL));
		// With neither the other contact nor the type chosen, validation reports both at once.
		String refused = failures(relation);
		assertTrue(refused, refused.contains("Please choose the contact to relate."));
		assertTrue(refused, refused.contains("Please choose the relation."));
		TestClient.lookup(relation, ContactRelationEditController.CONTACT2, "KidB5");
		// Choosing the kid as the other contact is refused; validation runs again after each
		// choice.
		assertTrue(failures(relation).contains("A contact cannot be related to itself."));
		TestClient.lookup(relation, ContactRelationEditController.CONTACT2, "GuardB5");
		// Chooses the type by its from-name; the saved relation then has GuardB5 as its from
		// contact and WardB5 as the type's to-name.
		TestClient.choose(relation, ContactRelationEditController.RELATIONSHIP_TYPE_PROXY, "GuardianB5");
		TestClient.save(relation);
		// The sheet is saved first and then the contact editor; the record is reread only after
		// both saves.
		TestClient.save(editor);

		Contact kid = contact("KidB5");
		assertEquals(1, kid.getFromContacts().size());
		ContactRelation saved = kid.getFromContacts().get(0);
		assertEquals("GuardB5", saved.getFromContact().getLastName());
		assertEquals("WardB5", saved.getRelationType().getToContactName());

		// the link of the relation opens the other contact
		EditController<?> kid2 = TestClient.openRecord(list, (Contact c) -> "KidB5".equals(c.getLastName()));
		// Windows already open are remembered, so window() below sees only the one the click
		// opens.
		Set<Window> before = new HashSet<Window>(Arrays.asList(Window.getWindows()));
		TestClient.waitFor(() -> TestClient.onEdt(() -> {
			JTable table = find(TestClient.component(kid2, Contact.RELATED_CONTACTS_PROP), JTable.class);
			// The related-contacts table may still be empty while it loads; returning null makes
			// waitFor try again.
			if (table.getRowCount() == 0) {
				return null;
			}
			// The click lands 2 pixels inside the top-left corner of the cell in row 0, column 1,
			// which holds the relation's link.
			Rectangle r = table.getCellRect(0, 1, true);
			// The event is dispatched straight to the table as a single left click, so no real
			// mouse or focus is needed.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
			return true;
		}));
		// The guardian's editor is found among the newly opened windows by the last name of its
		// record.
		ContactEditController guard = window(before, ContactEditController.class, e -> "GuardB5".equals(e.getRecord().getLastName()));
		TestClient.onEdt(() -> guard.dispose());
		list.dispose();
	}

	@Test
	public void b6_recordConcession() throws Exception {
		CayenneContext context = TestClient.context();
		ConcessionType type = context.newObject(ConcessionType.class);
		type.setName("PensionB6");
		// The type requires both a concession number and an expiry date, so the sheet has to
		// refuse the entry until both are given.
		type.setHasConcessionNumber(true);
		type.setHasExpiryDate(true);
		type.setIsEnabled(true);
		type.setIsConcession(true);
		context.commitChanges();
		person("Pat", "ConcB6", true, false);

		ListController<?> list = TestClient.openList(ActionsHub.OPEN_STUDENTS_ACTION);
		EditController<?> editor = TestClient.openRecord(list, (Contact c) -> "ConcB6".equals(c.getLastName()));
		TestClient.click(editor, "student.concessions");
		StudentConcessionEditController concession = TestClient.sheet(editor, StudentConcessionEditController.class);
		TestClient.choose(concession, "concessionType", "PensionB6");
		TestClient.onEdt(() -> {
			// Validation runs on the event thread with only the type chosen; its first failure
			// must be the missing number.
			concession.processValidation();
			return null;
		});
		assertEquals("Please enter the concession number", concession.getValidationResult().getFailures().get(0).getError());
		TestClient.type(concession, "concessionNumber", "CN-123");
		// The date is typed day first, so "1/2/2031" is read back below as "1 Feb 2031".
		TestClient.type(concession, "expiresOn", "1/2/2031");
		TestClient.save(concession);
		TestClient.save(editor);

		StudentConcession saved = contact("ConcB6").getStudent().getConcessions().get(0);
		assertEquals("PensionB6", saved.getConcessionType().getName());
		assertEquals("CN-123", saved.getConcessionNumber());
		assertEquals("1 Feb 2031", DateFormatter.formatDate(saved.getExpiresOn()));
		list.dispose();
	}

	@Test
	public void b7_viewMessageDelivery() throws Exception {
		CayenneContext context = TestClient.context();
		// The contact, the message and both deliveries are created in one context and committed
		// once; the deliveries differ in type, status and address.
		Contact contact = context.newObject(Contact.class);
		contact.setFirstName("Mel");
		contact.setLastName("MsgB7");
		Message message = context.newObject(Message.class);
		message.setPostDescription("Letter B7");
		message.setEmailSubject("Letter B7");
		MessagePerson post = context.newObject(MessagePerson.class);
		post.setMessage(message);
		post.setContact(contact);
		post.setType(MessageType.POST);
		post.setStatus(MessageStatus.QUEUED);
		post.setDestinationAddress("1 Post St");
		MessagePerson email = context.newObject(MessagePerson.class);
		email.setMessage(message);
		email.setContact(contact);
		email.setType(MessageType.EMAIL);
		email.setStatus(MessageStatus.SENT);
		email.setDestinationAddress("mel.b7@example.com");
		context.commitChanges();

		ListController<?> list = TestClient.openList(ActionsHub.OPEN_CONTACTS_ACTION);
		EditController<?> editor = TestClient.openRecord(list, (Contact c) -> "MsgB7".equals(c.getLastName()));
		// only a postal delivery takes its status and send time by hand
		TestClient.clickRow(editor, Contact.MESSAGES_PROPERTY, 2, (MessagePerson m) -> m.getType() == MessageType.EMAIL);
		MessagePersonEditController emailed = TestClient.sheet(editor, MessagePersonEditController.class);
		assertEquals("mel.b7@example.com", TestClient.text(emailed, "destinationAddress"));
		// For an emailed delivery the status and send time can't be edited.
		assertFalse(TestClient.component(emailed, "status").getEditable());
		assertFalse(TestClient.component(emailed, "sentOn").getEditable());
		// Closes the email sheet before the postal row is opened.
		TestClient.onEdt(() -> emailed.cancelEditRecord(false));

		TestClient.clickRow(editor, Contact.MESSAGES_PROPERTY, 2, (MessagePerson m) -> m.getType() == MessageType.POST);
		MessagePersonEditController delivery = TestClient.sheet(editor, MessagePersonEditController.class);
		assertEquals("1 Post St", TestClient.text(delivery, "destinationAddress"));
		assertEquals("Letter B7", TestClient.text(delivery, "message_prop"));
		TestClient.choose(delivery, "status", "Sent");
		// "3/4/2020" is typed day first and saved as 3 April 2020.
		TestClient.type(delivery, "sentOn", "3/4/2020");
		TestClient.save(delivery);
		TestClient.save(editor);

		// Brings the seeded postal delivery into a fresh context, so the saved status and date are
		// read rather than the values held in memory.
		MessagePerson saved = (MessagePerson) TestClient.context().localObject(post);
		assertEquals(MessageStatus.SENT, saved.getStatus());
		assertEquals("3 Apr 2020", DateFormatter.formatDate(saved.getSentOn()));
		list.dispose();
	}

	@Test
	public void b8_attachFileAndProfilePicture() throws Exception {
		person("Al", "AttachB8", false, false);
		File text = File.createTempFile("notesB8", ".txt");
		// The text file's content is known, so the stored attachment data can be compared byte for
		// byte after decoding.
		Files.write(text.toPath(), "attached B8".getBytes("UTF-8"));
		File png = File.createTempFile("faceB8", ".png");
		// A 4 by 3 pixel PNG, whose width is checked in the saved picture.
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);

		ListController<?> list = TestClient.openList(ActionsHub.OPEN_CONTACTS_ACTION);
		EditController<?> editor = TestClient.openRecord(list, (Contact c) -> "AttachB8".equals(c.getLastName()));
		TestClient.click(editor, Contact.ATTACHMENT_INFOS_PROPERTY);
		AttachmentInfoEditController attachment = TestClient.sheet(editor, AttachmentInfoEditController.class);
		// The answer is set up before the click, because the chooser opens during the click; get()
		// waits until the chooser has been answered.
		Future<String> chooser = TestClient.answerNextChooser(text);
		TestClient.click(attachment, AttachmentInfoEditController.LOCATE_FILE_ACTION);
		chooser.get();
		// The attachment's name field is filled from the chosen file's name.
		assertEquals(text.getName(), TestClient.text(attachment, "name"));
		TestClient.save(attachment);

		TestClient.onEdt(() -> {
			ImageComponent picture = (ImageComponent) TestClient.component(editor, Contact.PROFILE_PICTURE);
			// A double click (click count 2) on the profile picture opens a second attachment
			// sheet.
			picture.dispatchEvent(new MouseEvent(picture, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 2, false, MouseEvent.BUTTON1));
			return null;
		});
		AttachmentInfoEditController profile = TestClient.sheet(editor, AttachmentInfoEditController.class);
		chooser = TestClient.answerNextChooser(png);
		TestClient.click(profile, AttachmentInfoEditController.LOCATE_FILE_ACTION);
		chooser.get();
		TestClient.save(profile);
		TestClient.save(editor);

		Contact saved = contact("AttachB8");
		// The profile picture counts as one of the contact's attachment infos, so the file and the
		// picture make two.
		assertEquals(2, saved.getAttachmentInfos().size());
		AttachmentInfo picture = saved.getProfilePicture();
		assertEquals("image/png", picture.getMimeType());
		// The width comes from the 4-pixel-wide image written above.
		assertEquals(Integer.valueOf(4), picture.getPixelWidth());
		for (AttachmentInfo a : saved.getAttachmentInfos()) {
			// Compares by identity to skip the picture; the other attachment must be the text
			// file.
			if (a != picture) {
				assertEquals(text.getName(), a.getName());
				assertEquals("attached B8", new String(a.getAttachmentData().getContent(), "UTF-8"));
			}
		}
		list.dispose();
	}

	/** B9 has no entry in the program: its diff table is drawn here as the merge screen would draw it. */
	@Test
	public void b9_dedupeDiffTableShowsRecords() throws Exception {
		CayenneContext context = TestClient.context();
		// None of these objects is committed; the renderers only need their in-memory values.
		Contact contact = context.newObject(Contact.class);
		contact.setFirstName("Dee");
		contact.setLastName("DupB9");
		ConcessionType type = context.newObject(ConcessionType.class);
		type.setName("SeniorB9");
		Message message = context.newObject(Message.class);
		message.setEmailSubject("HelloB9");
		MessagePerson delivery = context.newObject(MessagePerson.class);
		// Each row holds a label and the two sides A and B. The Concession row puts a concession
		// type beside a message, and the Delivery row puts a delivery beside a boolean.
		Object[][] rows = { { "Contact", contact, null }, { "Concession", type, message }, { "Delivery", delivery, Boolean.TRUE } };

		List<String> shown = TestClient.onEdt(() -> {
			Difftable table = new Difftable();
			table.setModel(new DefaultTableModel(rows, new Object[] { "", "A", "B" }));
			List<String> texts = new ArrayList<String>();
			for (int row = 0; row < rows.length; row++) {
				// Each cell gets its own renderer: the plain one in the label column, then true
				// for column A and false for column B.
				table.setCellRenderer(row, 0, new DifftableRenderer());
				table.setCellRenderer(row, 1, new DifftableRenderer(true));
				table.setCellRenderer(row, 2, new DifftableRenderer(false));
				for (int col = 0; col < 3; col++) {
					// The renderer output is a JLabel; HTML open and close tags and one following
					// space are stripped so plain text is compared.
					texts.add(((JLabel) table.prepareRenderer(table.getCellRenderer(row, col), row, col)).getText()
							.replaceAll("</?HTML> ?", ""));
				}
			}
			return texts;
		});
		// Shows how each value is rendered: a contact as "Last, First", null as empty, a
		// concession type by name, a message as "message" plus its subject, a delivery without
		// details as "MessagePerson" and TRUE as "Yes".
		assertEquals(Arrays.asList("Contact", "DupB9, Dee", "", "Concession", "SeniorB9", "message HelloB9",
				"Delivery", "MessagePerson", "Yes"), shown);
	}

	/** Clicks the showing component of the type whose text is given, e.g. a menu item of a popup menu. */
	private static void clickShown(Class<? extends AbstractButton> type, String text) throws Exception {
		// Searches every window; waitFor repeats the search while it returns null, so a popup menu
		// that is still opening is found once it shows.
		TestClient.waitFor(() -> TestClient.onEdt(() -> {
			for (Window w : Window.getWindows()) {
				AbstractButton b = shown(w, type, text);
				if (b != null) {
					// A zero press time clicks at once.
					b.doClick(0);
					return true;
				}
			}
			return null;
		}));
	}

	private static AbstractButton shown(Component c, Class<? extends AbstractButton> type, String text) {
		// Only a showing component of the type with exactly this text matches; the type check
		// comes before the cast.
		if (type.isInstance(c) && c.isShowing() && text.equals(((AbstractButton) c).getText())) {
			return (AbstractButton) c;
		}
		if (c instanceof Container) {
			// Depth first: the first matching descendant in component order is returned.
			for (Component child : ((Container) c).getComponents()) {
				AbstractButton found = shown(child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void b10_findRelatedRecords() throws Exception {
		CayenneContext context = TestClient.context();
		// One relation type links the mentor to two mentees, all committed together below.
		ContactRelationType type = context.newObject(ContactRelationType.class);
		type.setFromContactName("MentorB10");
		type.setToContactName("MenteeB10");
		Contact mentor = context.newObject(Contact.class);
		mentor.setFirstName("Meg");
		mentor.setLastName("MentorB10");
		for (String name : new String[] { "OneB10", "TwoB10" }) {
			Contact mentee = context.newObject(Contact.class);
			mentee.setFirstName("Ty");
			mentee.setLastName(name);
			ContactRelation relation = context.newObject(ContactRelation.class);
			relation.setRelationType(type);
			relation.setFromContact(mentor);
			relation.setToContact(mentee);
		}
		context.commitChanges();

		ListController<?> list = TestClient.openList(ActionsHub.OPEN_CONTACTS_ACTION);
		TestClient.highlight(list, (Contact c) -> "MentorB10".equals(c.getLastName()));
		// The cog button opens the popup menu that clickShown then searches for the item.
		TestClient.click(list, ListController.ACTION_COG);
		clickShown(JMenuItem.class, "Find related records...");
		FindRelatedRecordsController find = TestClient.sheet(list, FindRelatedRecordsController.class);
		// The label names the highlighted contact in "First Last" order.
		assertEquals("Show records related to Meg MentorB10:", TestClient.text(find, FindRelatedRecordsController.LABEL_PROP));

		// no invoices: the sheet says so and closes
		Future<String> dialog = TestClient.answerNextDialog("OK");
		TestClient.click(find, "CONTROL_PANEL_SAVE_PROPERTY");
		assertTrue(dialog.get().contains("No related records were found"));

		TestClient.click(list, ListController.ACTION_COG);
		clickShown(JMenuItem.class, "Find related records...");
		FindRelatedRecordsController related = TestClient.sheet(list, FindRelatedRecordsController.class);
		// The radio button is reached through the open windows, since it has no TestClient key.
		clickShown(JRadioButton.class, "Contacts related as");
		TestClient.choose(related, FindRelatedRecordsController.RELATION_TYPE, "MenteeB10");
		// The contact lists open before the search are remembered, so the list it opens can be
		// told apart.
		Set<ListController<?>> before = new HashSet<ListController<?>>(TestClient.manager().getListControllersOfType(ContactListController.class));
		TestClient.click(related, "CONTROL_PANEL_SAVE_PROPERTY");
		// Returns the first contact list not in the snapshot; waitFor retries until one appears.
		ListController<?> found = TestClient.waitFor(() -> {
			for (ListController<?> l : TestClient.manager().getListControllersOfType(ContactListController.class)) {
				if (!before.contains(l)) {
					return l;
				}
			}
			return null;
		});
		// Lets queued Swing work finish before the new list's records are read.
		TestClient.onEdt(() -> null);
		List<String> names = new ArrayList<String>();
		for (Object c : found.selectedRecords()) {
			names.add(((Contact) c).getLastName());
		}
		// Sorted, so the check doesn't depend on the list's order.
		Collections.sort(names);
		assertEquals(Arrays.asList("OneB10", "TwoB10"), names);
		found.dispose();
		list.dispose();
	}

	/**
	 * Depth first, testing the component itself before its children. A component that is not a
	 * Container yields an empty child array, so the recursion stops there.
	 */
	private static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c)) {
			return type.cast(c);
		}
		for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
			T found = find(child, type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Waits for a window not in the given set whose controller is of the type and matches the condition. */
	private static <T> T window(Set<Window> before, Class<T> type, Predicate<T> which) throws Exception {
		// The controllers of the client windows are found among each window's window listeners.
		// Windows in the before set and hidden windows contribute no listeners, so only newly
		// shown windows are searched.
		return TestClient.waitFor(() -> TestClient.onEdt(() -> {
			for (Window w : Window.getWindows()) {
				for (WindowListener l : before.contains(w) || !w.isShowing() ? new WindowListener[0] : w.getWindowListeners()) {
					if (type.isInstance(l) && which.test(type.cast(l))) {
						return type.cast(l);
					}
				}
			}
			return null;
		}));
	}

	/** Sends a message to the highlighted contacts and clicks the link of those who cannot be reached. */
	private static void openNotContactable(ListController<?> list, String cogItem) throws Exception {
		// Snapshot taken before the cog item, so the message editor it opens is the window found
		// below.
		Set<Window> before = new HashSet<Window>(Arrays.asList(Window.getWindows()));
		assertTrue(TestClient.cog(list, cogItem));
		MessageEditController message = window(before, MessageEditController.class, m -> true);
		// The expected label follows the highlighted count: 1 gives "1 person won't be
		// contacted.", and any other count gives the two-people text, since the tests use only 1
		// or 2.
		String expected = list.highlightedRecordsCount() == 1 ? "1 person won't be contacted." : "2 people won't be contacted.";
		// The count label fills in after the editor opens, so its text is polled.
		TestClient.waitFor(() -> TestClient.text(message, MessageEditController.NOT_CONTACTABLE_COUNT).contains(expected));
		TestClient.onEdt(() -> {
			Component label = TestClient.component(message, MessageEditController.NOT_CONTACTABLE_COUNT);
			// Clicking the count opens the contacts that can't be reached: a contact editor for
			// one of them, a contact list for two.
			label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
			return null;
		});
		TestClient.onEdt(() -> message.dispose());
	}

	@Test
	public void b11_openNotContactableContacts() throws Exception {
		CayenneContext context = TestClient.context();
		for (String name : new String[] { "Sol SoloB11", "Pa1 PairB11", "Pa2 PairB11" }) {
			Contact c = context.newObject(Contact.class);
			c.setFirstName(name.split(" ")[0]);
			c.setLastName(name.split(" ")[1]);
			// Postal delivery is impossible for each of them and no other address is set, so none
			// can be reached.
			c.setDeliveryStatusPost(Contact.DELIVERY_IMPOSSIBLE);
		}
		context.commitChanges();
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_CONTACTS_ACTION);

		Set<Window> before = new HashSet<Window>(Arrays.asList(Window.getWindows()));
		TestClient.highlight(list, (Contact c) -> "SoloB11".equals(c.getLastName()));
		openNotContactable(list, "Send message to 1 contact");
		// With one contact highlighted, the link opens that contact's editor.
		ContactEditController editor = window(before, ContactEditController.class, e -> "SoloB11".equals(e.getRecord().getLastName()));
		TestClient.onEdt(() -> editor.dispose());

		search(list, "PairB11");
		TestClient.onEdt(() -> {
			// Selecting all table rows highlights both PairB11 contacts found by the search.
			find(list.getEditView(), JTable.class).selectAll();
			return null;
		});
		// Windows opened during the first round are added, so the second wait sees only what the
		// second click opens.
		before.addAll(Arrays.asList(Window.getWindows()));
		openNotContactable(list, "Send message to 2 contacts");
		ContactListController found = window(before, ContactListController.class, l -> true);
		assertEquals("PairB11, Pa1;PairB11, Pa2;", names(found));
		// The new list is registered with the manager like any other contact list.
		assertTrue(TestClient.manager().getListControllersOfType(ContactListController.class).contains(found));
		found.dispose();
		list.dispose();
	}

	private static String failures(EditController<?> editor) throws Exception {
		return TestClient.onEdt(() -> {
			// Validation must run on the event thread; the failures are turned into one string so
			// callers can test for each message with contains.
			editor.processValidation();
			return String.valueOf(editor.getValidationResult().getFailures());
		});
	}

	@Test
	public void b4_validationRefusals() throws Exception {
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_CONTACTS_ACTION);
		EditController<?> editor = TestClient.newRecord(list);
		// Both names are left empty, so the name failures are expected along with the bad email
		// and the future birth date.
		TestClient.type(editor, "email", "not an address");
		TestClient.type(editor, "birthDate", "1/1/2999");
		String refused = failures(editor);
		assertTrue(refused, refused.contains("You need to enter a contact last name."));
		assertTrue(refused, refused.contains("You need to enter a contact first name."));
		assertTrue(refused, refused.contains("Please enter an email address in the correct format."));
		assertTrue(refused, refused.contains("The birth date cannot be in future."));

		// Turning the record into a company swaps the name rule: a company name is required and no
		// first-name failure remains.
		TestClient.click(editor, "isCompany");
		refused = failures(editor);
		assertTrue(refused, refused.contains("You need to enter a company name."));
		assertFalse(refused, refused.contains("first name"));
		// A company can't be made a student.
		assertFalse(TestClient.component(editor, "isStudent").getEditable());
		TestClient.onEdt(() -> editor.dispose());
		list.dispose();
	}

	@Test
	public void b4_savedRolesStay() throws Exception {
		person("Ro", "RoleB4", true, false);
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_CONTACTS_ACTION);
		EditController<?> editor = TestClient.openRecord(list, (Contact c) -> "RoleB4".equals(c.getLastName()));
		// Once a contact is saved as a student, its student and company boxes are locked.
		assertFalse(TestClient.component(editor, "isStudent").getEditable());
		assertFalse(TestClient.component(editor, "isCompany").getEditable());
		// Three clicks leave isTutor ticked (off, on, off, on), so the saved contact has both
		// roles.
		TestClient.click(editor, "isTutor");
		TestClient.click(editor, "isTutor");
		TestClient.click(editor, "isTutor");
		TestClient.save(editor);
		Contact saved = contact("RoleB4");
		assertTrue(saved.getIsStudent());
		assertTrue(saved.getIsTutor());
		list.dispose();
	}

	/** Opens the attachment sheet of the contact's editor and chooses the file in it. */
	private static AttachmentInfoEditController attach(EditController<?> editor, File file) throws Exception {
		// Clicks the attachments control, waits for the sheet, answers the file chooser before
		// clicking Locate, then waits for the answer.
		TestClient.click(editor, Contact.ATTACHMENT_INFOS_PROPERTY);
		AttachmentInfoEditController attachment = TestClient.sheet(editor, AttachmentInfoEditController.class);
		Future<String> chooser = TestClient.answerNextChooser(file);
		TestClient.click(attachment, AttachmentInfoEditController.LOCATE_FILE_ACTION);
		chooser.get();
		return attachment;
	}

	@Test
	public void b8_storedFileReusedAndUnsupportedImageRefused() throws Exception {
		person("Fi", "FirstB8", false, false);
		person("Se", "SecondB8", false, false);
		File text = File.createTempFile("sharedB8", ".txt");
		Files.write(text.toPath(), "shared B8".getBytes("UTF-8"));
		File tiff = File.createTempFile("scanB8", ".tif");
		// Three arbitrary bytes in a .tif file are enough to get the image-type refusal.
		Files.write(tiff.toPath(), new byte[] { 1, 2, 3 });
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_CONTACTS_ACTION);

		EditController<?> editor = TestClient.openRecord(list, (Contact c) -> "FirstB8".equals(c.getLastName()));
		TestClient.save(attach(editor, text));
		TestClient.save(editor);

		editor = TestClient.openRecord(list, (Contact c) -> "SecondB8".equals(c.getLastName()));
		// The refusal dialog shows while the file is being chosen, so its answer is set up before
		// attach.
		Future<String> refused = TestClient.answerNextDialog("OK");
		AttachmentInfoEditController scan = attach(editor, tiff);
		assertTrue(refused.get().contains("These image types are currently not supported"));
		// After the refusal the sheet holds no file.
		assertTrue(failures(scan).contains("Please select a file."));
		TestClient.onEdt(() -> scan.cancelEditRecord(false));
		// The same text file is then attached to the second contact.
		TestClient.save(attach(editor, text));
		TestClient.save(editor);

		AttachmentInfo shared = contact("SecondB8").getAttachmentInfos().get(0);
		assertEquals(text.getName(), shared.getName());
		// Both contacts point at the same stored attachment, so a file already stored is reused
		// rather than stored twice.
		assertEquals(shared.getObjectId(), contact("FirstB8").getAttachmentInfos().get(0).getObjectId());
		list.dispose();
	}
}
