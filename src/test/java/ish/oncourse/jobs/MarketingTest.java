/*
 * Drives the desktop client's marketing screens as the administrator, covering tags, tag groups,
 * mailing lists, messages, attachments and message templates. Each test seeds records in a Cayenne
 * context, opens a list or editor, and acts on its Swing components. It then reads the stored
 * records back to check the outcome. Helpers locate components by walking container trees and
 * dispatch synthetic mouse events on the event thread. Tests that create messages run inside
 * withEmail, which sets the SMTP host and sender preferences and puts the earlier values back
 * afterwards. Every test disposes of the list it opened as its last step.
 */
package ish.oncourse.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ish.common.types.AttachmentInfoVisibility;
import ish.common.types.MessageStatus;
import ish.common.types.NodeType;
import ish.oncourse.PreferenceController;
import ish.oncourse.TestClient;
import ish.oncourse.cayenne.AttachmentInfo;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.MessagePerson;
import ish.oncourse.cayenne.MessageTemplate;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.TagRequirement;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.entity.AttachmentInfoEditController;
import ish.oncourse.controller.entity.MessageEditController;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.cayenne.Cayenne;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.junit.Before;
import org.junit.Test;

/**
 * K1-K10: tags, mailing lists, messages, attachments, web pages, message templates.
 */
public class MarketingTest {

	/**
	 * Runs before each test, so each one starts logged in as the administrator.
	 */
	@Before
	public void login() throws Exception {
		TestClient.loginAsAdmin();
	}

	/**
	 * Reads one stored record whose property equals the value. Cayenne.objectForQuery returns null
	 * when nothing matches and throws when more than one record matches, so each name a test looks
	 * up must match at most one stored record.
	 */
	private static <T> T fetch(Class<T> type, String property, Object value) {
		return type.cast(Cayenne.objectForQuery(TestClient.context(),
				new SelectQuery(type, ExpressionFactory.matchExp(property, value))));
	}

	/** Presses the button showing the text inside the component of the key. */
	private static void press(ViewController controller, String key, final String text) throws Exception {
		// Searches the component registered under the key for a button whose text equals the given
		// text exactly. A missing button fails the test with its text in the message.
		final AbstractButton button = (AbstractButton) find(TestClient.component(controller, key),
				c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()));
		assertNotNull("no button " + text, button);
		// doClick(0) runs on the event thread and keeps the button pressed for no time, so the
		// click's action completes inside this call.
		TestClient.onEdt(() -> {
			button.doClick(0);
			return null;
		});
	}

	/** @return the first component at or under c that matches */
	private static Component find(Component c, Predicate<Component> which) {
		// Depth-first and pre-order, so the component itself is tested before its children and the
		// first match in child order wins.
		if (which.test(c)) {
			return c;
		}
		// Only containers are descended into; a non-matching leaf ends its branch with null.
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				Component found = find(child, which);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Builds a student contact in the given context without committing it; the caller's commit
	 * saves it with any other pending objects.
	 */
	private static Contact person(CayenneContext context, String last) {
		Contact c = context.newObject(Contact.class);
		c.setFirstName("Pat");
		c.setLastName(last);
		c.setIsStudent(true);
		c.setIsTutor(false);
		return c;
	}

	/**
	 * Creates a tag group through the UI, links it to contacts and adds one child tag. It then
	 * checks the stored group and waits for the list's selection to include it.
	 */
	@Test
	public void k1_createTagGroup() throws Exception {
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_TAGS_ACTION);
		EditController<?> editor = TestClient.newRecord(list);
		TestClient.type(editor, "name", "K1 Group");
		// Ticking the Contact vocabulary is what creates the group's TagRequirement for Contact,
		// asserted below.
		TestClient.click(editor, "vocab-Contact");
		// The + button on the tree adds a child node, whose name is then typed into the selected
		// node's field.
		press(editor, "this_object", "+");
		TestClient.type(editor, "selected_node-name", "K1 Tag");
		TestClient.save(editor);

		Tag group = fetch(Tag.class, Tag.NAME_PROPERTY, "K1 Group");
		assertTrue(group.getIsVocabulary());
		assertEquals(1, group.getChildTags().size());
		assertEquals("K1 Tag", group.getChildTags().get(0).getName());
		assertNotNull(group.getTagRequirement(Contact.class));
		TestClient.waitFor(() -> list.selectedRecords().stream().anyMatch(t -> "K1 Group".equals(((Tag) t).getName())));
		list.dispose();
	}

	/** Mandatory is refused for a group without tags, and while some records of the entity are untagged. */
	@Test
	public void k1_mandatoryRefusals() throws Exception {
		// Builds a group with a Contact requirement but no tags, then tries to make it mandatory
		// twice. The first try should be refused for lacking tags, and the second for untagged
		// records.
		CayenneContext context = TestClient.context();
		// This contact is committed with the group and left untagged, so at least one Contact is
		// not linked when the second refusal is checked.
		person(context, "K1 Untagged");
		Tag group = context.newObject(Tag.class);
		group.setName("K1 Mandatory");
		group.setNodeType(NodeType.TAG);
		group.setIsVocabulary(true);
		group.setIsWebVisible(true);
		group.createTagRequirement(Contact.class);
		context.commitChanges();

		ListController<?> list = TestClient.openList(ActionsHub.OPEN_TAGS_ACTION);
		EditController<?> editor = TestClient.openRecord(list, r -> "K1 Mandatory".equals(((Tag) r).getName()));
		// The answer is arranged before the click so the dialog that the click raises is answered
		// and its text is captured in the future.
		Future<String> refusal = TestClient.answerNextDialog("OK");
		TestClient.click(editor, "Contact-isRequired");
		assertTrue(refusal.get(), refusal.get().contains("add tags to this tag group"));

		press(editor, "this_object", "+");
		TestClient.type(editor, "selected_node-name", "K1 Only tag");
		refusal = TestClient.answerNextDialog("OK");
		TestClient.click(editor, "Contact-isRequired");
		// (?s) lets the dots span line breaks in the dialog text; \d+ accepts whatever number of
		// untagged records exists.
		assertTrue(refusal.get(), refusal.get().matches("(?s).*There are \\d+ records not linked to this tag.*"));
		TestClient.save(editor);

		// After both refusals the stored requirement must still be not required.
		TagRequirement requirement = fetch(Tag.class, Tag.NAME_PROPERTY, "K1 Mandatory").getTagRequirement(Contact.class);
		assertFalse(requirement.getIsRequired());
		list.dispose();
	}

	/** A tag group for sites with the tags of the names; one site tagged with each tag. */
	private static Tag siteTags(String group, String... tags) {
		// Creates a web-visible group required for sites and, per name, a child tag and a site
		// named after it carrying that tag, all in one commit. siteTags("K2 Colours", "K2 Red",
		// "K2 Blue"), for example, gives sites "K2 Red site" and "K2 Blue site".
		CayenneContext context = TestClient.context();
		Tag g = context.newObject(Tag.class);
		g.setName(group);
		g.setNodeType(NodeType.TAG);
		g.setIsVocabulary(true);
		g.setIsWebVisible(true);
		g.createTagRequirement(Site.class);
		for (String name : tags) {
			Tag tag = context.newObject(Tag.class);
			tag.setName(name);
			tag.setNodeType(NodeType.TAG);
			tag.setIsVocabulary(false);
			tag.setIsWebVisible(true);
			g.addToChildTags(tag);
			Site site = context.newObject(Site.class);
			site.setName(name + " site");
			site.setIsAdministrationCentre(false);
			site.setIsVirtual(false);
			site.setIsShownOnWeb(false);
			site.addToTags(tag);
		}
		context.commitChanges();
		return g;
	}

	/** Clicks the node of the name in the search tree of the list: a left click ticks it, a popup click shows its menu. */
	private static void clickTreeNode(ListController<?> list, final String name, final boolean popup) throws Exception {
		// The first JTree in the list's edit view is taken as the tag search tree.
		final JTree tree = (JTree) find(list.getEditView(), c -> c instanceof JTree);
		// waitFor keeps polling while the result is null, so the search repeats until the tree
		// shows a node of the name; true ends the wait.
		TestClient.waitFor(() -> TestClient.onEdt(() -> {
			for (int row = 0; row < tree.getRowCount(); row++) {
				// Expanding each row as it is visited adds its children as later rows, and
				// getRowCount is re-read each pass, so nested tags are reached in the same loop.
				tree.expandRow(row);
				Object node = tree.getPathForRow(row).getLastPathComponent();
				if (name.equals(((DefaultMutableTreeNode) node).toString())) {
					Rectangle r = tree.getRowBounds(row);
					// A popup click sends a press then a release, with the popup flag set only on
					// the press, using the right button. A left click is a single MOUSE_CLICKED
					// event.
					for (int id : popup ? new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED } : new int[] { MouseEvent.MOUSE_CLICKED }) {
						// The event lands 5 pixels in from the row's left edge at half its height,
						// inside the node's label.
						tree.dispatchEvent(new MouseEvent(tree, id, System.currentTimeMillis(), 0, r.x + 5, r.y + r.height / 2,
								1, popup && id == MouseEvent.MOUSE_PRESSED, popup ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
					}
					return true;
				}
			}
			return null;
		}));
	}

	/**
	 * Joins the names of the list's current records, each followed by ';'. A list holding only the
	 * red site gives "K2 Red site;".
	 */
	private static String siteNames(ListController<?> list) {
		StringBuilder s = new StringBuilder();
		for (Object o : list.selectedRecords()) {
			s.append(((Site) o).getName()).append(';');
		}
		return s.toString();
	}

	/**
	 * Ticking Red narrows the list to Red's site alone. Ticking Blue as well then brings the count
	 * to two, so both ticked tags' sites are listed together.
	 */
	@Test
	public void k2_filterSitesByTag() throws Exception {
		siteTags("K2 Colours", "K2 Red", "K2 Blue");
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_SITES_ACTION);
		clickTreeNode(list, "K2 Red", false);
		TestClient.waitFor(() -> "K2 Red site;".equals(siteNames(list)));
		clickTreeNode(list, "K2 Blue", false);
		TestClient.waitFor(() -> list.selectedRecordsCount() == 2);
		list.dispose();
	}

	/** @return the showing component of the type and text (a button or menu item) in any window, or null */
	private static Component showing(Class<? extends AbstractButton> type, String text) {
		// Searches every window, popups included, in Window.getWindows order and returns the first
		// showing component of the type whose text equals the given text.
		for (Window w : Window.getWindows()) {
			Component c = find(w, m -> type.isInstance(m) && m.isShowing() && text.equals(((AbstractButton) m).getText()));
			if (c != null) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Removes one tag from all sites through the search tree's popup menu, confirms, and checks
	 * that only that tag's site loses its tags.
	 */
	@Test
	public void k4_untagAllSites() throws Exception {
		siteTags("K4 Group", "K4 Tag", "K4 Other");
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_SITES_ACTION);
		clickTreeNode(list, "K4 Tag", true);
		Future<String> confirmation = TestClient.answerNextDialog("Continue");
		TestClient.clickMenuItem("Remove this tag from all sites");
		// The dialog text carries the tag name followed by the HTML entity &quot;, which the match
		// includes.
		assertTrue(confirmation.get(), confirmation.get().contains("K4 Tag&quot; from all sites"));

		// Polled because the check reads stored records, which change only once the removal has
		// been saved.
		TestClient.waitFor(() -> fetch(Site.class, Site.NAME_PROPERTY, "K4 Tag site").getTags().isEmpty());
		assertEquals(1, fetch(Site.class, Site.NAME_PROPERTY, "K4 Other site").getTags().size());
		list.dispose();
	}

	@Test
	public void k3_tagSiteFromPopup() throws Exception {
		// Tags an untagged site through the popup menu of its editor's tag tree: first the group
		// item, then the tag item in its submenu. The tag is then saved.
		siteTags("K3 Group", "K3 Gold");
		CayenneContext context = TestClient.context();
		// Only the name is set, so this site starts with no tags.
		Site plain = context.newObject(Site.class);
		plain.setName("K3 Plain");
		context.commitChanges();

		ListController<?> list = TestClient.openList(ActionsHub.OPEN_SITES_ACTION);
		EditController<?> editor = TestClient.openRecord(list, r -> "K3 Plain".equals(((Site) r).getName()));
		final JTree tags = (JTree) find(TestClient.component(editor, "taggingRelations"), c -> c instanceof JTree);
		// A popup-trigger press at (5,5) inside the tree asks for its context menu, whose items
		// are then picked by text.
		TestClient.onEdt(() -> {
			tags.dispatchEvent(new MouseEvent(tags, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, true,
					MouseEvent.BUTTON3));
			return null;
		});
		TestClient.clickMenuItem("K3 Group");
		// The group's submenu appears after the group item is clicked, so the wait polls all
		// windows until the K3 Gold item is showing.
		final JMenuItem gold = TestClient.waitFor(() -> TestClient.onEdt(() -> (JMenuItem) showing(JMenuItem.class, "K3 Gold")));
		TestClient.onEdt(() -> {
			// The item gets a MOUSE_CLICKED event at (2,2) rather than doClick.
			gold.dispatchEvent(new MouseEvent(gold, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 2, 2, 1, false,
					MouseEvent.BUTTON1));
			return null;
		});
		// Waits until the editor's unsaved record holds the tag before saving it.
		TestClient.waitFor(() -> !((Site) editor.getRecord()).getTags().isEmpty());
		TestClient.save(editor);

		assertEquals("K3 Gold", fetch(Site.class, Site.NAME_PROPERTY, "K3 Plain").getTags().get(0).getName());
		list.dispose();
	}

	/** A contact with the email, allowing marketing email or not, saved in the context. */
	private static Contact emailContact(CayenneContext context, String last, boolean allowEmail) {
		Contact c = person(context, last);
		c.setEmail(last.replace(' ', '.') + "@example.org");
		c.setAllowEmail(allowEmail);
		return c;
	}

	/** Waits for the window of a controller of the type that is not in the set of known ones. */
	private static <T extends ViewController> T window(final Class<T> type) throws Exception {
		// Polls all windows for a showing one that has a window listener of the type, and returns
		// that listener cast to the controller type.
		return TestClient.waitFor(() -> TestClient.onEdt(() -> {
			for (Window w : Window.getWindows()) {
				for (java.awt.event.WindowListener l : w.getWindowListeners()) {
					if (type.isInstance(l) && w.isShowing()) {
						return type.cast(l);
					}
				}
			}
			return null;
		}));
	}

	/** Runs the test with email set up (a sender and an SMTP host), restoring the preferences afterwards. */
	private static void withEmail(Callable<Void> test) throws Exception {
		// Saves the current SMTP host and sender, which may be null, before overwriting them for
		// the test.
		PreferenceController prefs = PreferenceController.getController();
		Object host = prefs.getValueForKey(PreferenceController.EMAIL_SMTP_HOST);
		Object from = prefs.getValueForKey(PreferenceController.EMAIL_FROM);
		prefs.setValueForKey(PreferenceController.EMAIL_SMTP_HOST, "localhost");
		prefs.setValueForKey(PreferenceController.EMAIL_FROM, "college@example.org");
		try {
			test.call();
		} finally {
			// The finally block restores both values even when the test throws or an assertion
			// fails.
			prefs.setValueForKey(PreferenceController.EMAIL_SMTP_HOST, host);
			prefs.setValueForKey(PreferenceController.EMAIL_FROM, from);
		}
	}

	@SuppressWarnings("unchecked")
	private static List<MessagePerson> messages(String subject) {
		return TestClient.context().performQuery(
				new SelectQuery(MessagePerson.class, ExpressionFactory.matchExp("message.emailSubject", subject)));
	}

	@Test
	public void k5_createMailingListAndCountSubscribers() throws Exception {
		// Creates a mailing list in its editor, subscribes two new contacts to it directly in the
		// database, and then reopens it. The editor's subscriber text and the list's SUBSCRIBERS
		// value should both report two.
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_MAILING_LISTS_ACTION);
		EditController<?> editor = TestClient.newRecord(list);
		TestClient.type(editor, "name", "K5 News");
		TestClient.type(editor, "contents", "Monthly news");
		TestClient.save(editor);

		Tag news = fetch(Tag.class, Tag.NAME_PROPERTY, "K5 News");
		assertTrue(news.isMailingListTagGroup());
		CayenneContext context = TestClient.context();
		// localObject gives a copy of the fetched tag in the context where the new contacts are
		// made, so they can be linked to it before one commit.
		Tag local = (Tag) context.localObject(news);
		person(context, "K5 One").addToTags(local);
		person(context, "K5 Two").addToTags(local);
		context.commitChanges();

		// The list is refreshed so the reopened record reflects the subscriptions committed
		// outside it.
		list.updateList();
		editor = TestClient.openRecord(list, r -> "K5 News".equals(((Tag) r).getName()));
		final EditController<?> opened = editor;
		TestClient.waitFor(() -> TestClient.text(opened, "user_count").contains("There are 2 users subscribed"));
		assertEquals(2, ((Tag) TestClient.highlight(list, r -> "K5 News".equals(((Tag) r).getName()))).getValueForKey(Tag.SUBSCRIBERS));
		editor.dispose();
		list.dispose();
	}

	@Test
	public void k6_emailMailingList() throws Exception {
		// Emails a one-member mailing list through the list's cog menu and checks that a single
		// queued message for the reader's address was stored.
		withEmail(() -> {
			CayenneContext context = TestClient.context();
			Tag k6 = context.newObject(Tag.class);
			k6.setName("K6 List");
			// Setting the mailing list node as parent is what makes this tag a mailing list.
			k6.setParentTag(Tag.getMailingListNode(context));
			emailContact(context, "K6 Reader", true).addToTags(k6);
			context.commitChanges();

			ListController<?> list = TestClient.openList(ActionsHub.OPEN_MAILING_LISTS_ACTION);
			TestClient.highlight(list, r -> "K6 List".equals(((Tag) r).getName()));
			TestClient.cog(list, "Send email");
			MessageEditController message = window(MessageEditController.class);
			// The member allows email, so the send label reports one recipient.
			TestClient.waitFor(() -> TestClient.text(message, MessageEditController.SEND_EMAIL_LABEL).contains("(1 recipients)"));
			TestClient.type(message, "emailSubject", "K6 Subject");
			TestClient.type(message, "emailBody", "Hello list");
			// Arranged before saving, so the result dialog is answered with OK and its text
			// returned.
			Future<String> done = TestClient.answerNextDialog("OK");
			TestClient.save(message);
			assertTrue(done.get(), done.get().contains("Messages created successfully"));

			List<MessagePerson> sent = messages("K6 Subject");
			assertEquals(1, sent.size());
			assertEquals("K6.Reader@example.org", sent.get(0).getDestinationAddress());
			// The message is only queued on save, not delivered.
			assertEquals(MessageStatus.QUEUED, sent.get(0).getStatus());
			assertEquals("Hello list", sent.get(0).getMessage().getEmailBody());
			list.dispose();
			return null;
		});
	}

	/** From the contacts: suppressed contacts get the email only when asked; SMS stays off without its licence. */
	@Test
	public void k7_messageContactsIncludingSuppressed() throws Exception {
		// Messages two contacts chosen from the contacts list, one of whom refuses marketing
		// email. That contact is counted only once sending to suppressed contacts is switched on,
		// and SMS is checked to be disabled.
		withEmail(() -> {
			CayenneContext context = TestClient.context();
			emailContact(context, "K7 Allowed", true);
			emailContact(context, "K7 Suppressed", false);
			context.commitChanges();

			ListController<?> list = TestClient.openList(ActionsHub.OPEN_CONTACTS_ACTION);
			TestClient.search(list, "K7");
			// Both new contacts match the search, and all table rows are then selected so the cog
			// action names two contacts.
			TestClient.waitFor(() -> list.selectedRecordsCount() == 2);
			TestClient.onEdt(() -> {
				((javax.swing.JTable) find(list.getEditView(), c -> c instanceof javax.swing.JTable)).selectAll();
				return null;
			});
			TestClient.cog(list, "Send message to 2 contacts");
			MessageEditController message = window(MessageEditController.class);
			// At first only the contact that allows email is counted as a recipient.
			TestClient.waitFor(() -> TestClient.text(message, MessageEditController.SEND_EMAIL_LABEL).contains("(1 recipients)"));
			assertFalse(TestClient.component(message, "sendSms").isEnabled());
			TestClient.type(message, "emailSubject", "K7 Subject");
			TestClient.type(message, "emailBody", "Hello all");
			assertFalse(message.getValidationResult().hasFailures());
			// the recipients of the earlier lists cannot be sent to while the lists are rebuilt
			assertTrue(TestClient.onEdt(() -> {
				// The click and the validation check run in the same event-thread task, so the
				// result is read straight after the click. The test expects it to have failures at
				// that moment.
				TestClient.find(TestClient.component(message, MessageEditController.SEND_TO_SUPPRESSED), javax.swing.AbstractButton.class).doClick(0);
				return message.getValidationResult().hasFailures();
			}));
			// Once the recipients are rebuilt the count includes the suppressed contact, giving
			// two.
			TestClient.waitFor(() -> TestClient.text(message, MessageEditController.SEND_EMAIL_LABEL).contains("(2 recipients)"));
			Future<String> done = TestClient.answerNextDialog("OK");
			TestClient.save(message);
			done.get();

			// Two MessagePerson rows, one for each contact.
			assertEquals(2, messages("K7 Subject").size());
			list.dispose();
			return null;
		});
	}

	@Test
	public void k8_uploadAndSaveAttachment() throws Exception {
		// Uploads a text file as an attachment, checks its stored size and visibility, then saves
		// the stored file back to disk and compares the bytes.
		File file = File.createTempFile("k8-notes", ".txt");
		// "K8 content" is 10 bytes in UTF-8, which both the byte size check and the copy length
		// check depend on.
		Files.write(file.toPath(), "K8 content".getBytes("UTF-8"));
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_ATTACHMENTS_ACTION);
		EditController<?> editor = TestClient.newRecord(list);
		// The chooser answer is set up before the click opens the chooser; get() waits until it
		// has been answered.
		Future<String> chooser = TestClient.answerNextChooser(file);
		TestClient.click(editor, AttachmentInfoEditController.LOCATE_FILE_ACTION);
		chooser.get();
		TestClient.type(editor, "name", "K8 Notes");
		TestClient.choose(editor, "isWebVisible", "Public");
		TestClient.save(editor);

		AttachmentInfo saved = fetch(AttachmentInfo.class, AttachmentInfo.NAME_PROPERTY, "K8 Notes");
		assertEquals(10, saved.getByteSize().intValue());
		assertEquals(AttachmentInfoVisibility.PUBLIC, saved.getIsWebVisible());

		editor = TestClient.openRecord(list, r -> "K8 Notes".equals(((AttachmentInfo) r).getName()));
		// nanoTime makes the copy name unique in the temporary directory.
		File copy = new File(file.getParentFile(), "k8-copy-" + System.nanoTime());
		chooser = TestClient.answerNextChooser(copy);
		TestClient.click(editor, AttachmentInfoEditController.SAVE_FILE_ACTION);
		chooser.get();
		// The copy may still be being written when the chooser returns, so its length is polled
		// until all 10 bytes are there.
		TestClient.waitFor(() -> copy.length() == 10);
		assertEquals("K8 content", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
		editor.dispose();
		list.dispose();
		file.delete();
		copy.delete();
	}

	/** An image over 1 Mb is kept off the web site: it starts private and cannot be made public. */
	@Test
	public void k8_largeImageStaysPrivate() throws Exception {
		// Builds a PNG over 1 MiB, uploads it, and checks that it starts private and that choosing
		// Public is refused and leaves it private.
		File file = File.createTempFile("k8-large", ".png");
		BufferedImage image = new BufferedImage(800, 800, BufferedImage.TYPE_INT_RGB);
		// The fixed seed gives the same pixels on every run. Random pixels compress poorly, so the
		// 800 by 800 image (1,920,000 bytes of raw RGB) stays over 1 MiB as PNG, as the next
		// assertion confirms.
		java.util.Random random = new java.util.Random(8);
		for (int x = 0; x < 800; x++) {
			for (int y = 0; y < 800; y++) {
				image.setRGB(x, y, random.nextInt());
			}
		}
		ImageIO.write(image, "png", file);
		assertTrue(file.length() > 1024 * 1024);

		ListController<?> list = TestClient.openList(ActionsHub.OPEN_ATTACHMENTS_ACTION);
		EditController<?> editor = TestClient.newRecord(list);
		Future<String> chooser = TestClient.answerNextChooser(file);
		TestClient.click(editor, AttachmentInfoEditController.LOCATE_FILE_ACTION);
		chooser.get();
		AttachmentInfo info = (AttachmentInfo) editor.getRecord();
		assertEquals(AttachmentInfoVisibility.PRIVATE, info.getIsWebVisible());
		Future<String> refusal = TestClient.answerNextDialog("OK");
		TestClient.choose(editor, "isWebVisible", "Public");
		// The refusal names a 500Kb limit, which the image of over 1 MiB exceeds.
		assertTrue(refusal.get(), refusal.get().contains("bigger than 500Kb"));
		assertEquals(AttachmentInfoVisibility.PRIVATE, info.getIsWebVisible());
		// The edit is cancelled without saving, so the oversized attachment is not stored.
		editor.cancelEditRecord(false);
		editor.dispose();
		list.dispose();
		file.delete();
	}

	/** Message templates: a list to read, with no editor to create or open one. */
	@Test
	public void k10_browseMessageTemplates() throws Exception {
		// Stores a template directly, finds it in the template list, and checks that the list's
		// New action is disabled and its Open action hidden.
		CayenneContext context = TestClient.context();
		MessageTemplate template = context.newObject(MessageTemplate.class);
		template.setName("K10 Welcome");
		template.setSubject("Welcome");
		template.setMessage("Dear student");
		context.commitChanges();

		ListController<?> list = TestClient.openList(ActionsHub.OPEN_MESSAGE_TEMPLATE_ACTION);
		TestClient.highlight(list, r -> "K10 Welcome".equals(((MessageTemplate) r).getName()));
		assertFalse(TestClient.component(list, ListController.ACTION_NEW).isEnabled());
		assertFalse(TestClient.component(list, ListController.ACTION_OPEN).isVisible());
		list.dispose();
	}
}
