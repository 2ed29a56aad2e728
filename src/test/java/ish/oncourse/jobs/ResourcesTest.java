/*
 * Exercises the list and editor screens for training packages, qualifications, modules, sites and
 * rooms. Each test commits records with distinct codes or names, opens the list through its
 * action, opens or creates a record through TestClient, saves, and rereads the result through
 * fetch. Lists and editors are disposed by each test itself.
 */
package ish.oncourse.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ish.common.types.QualificationType;
import ish.oncourse.TestClient;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Module;
import ish.oncourse.cayenne.Qualification;
import ish.oncourse.cayenne.Room;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.TrainingPackage;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ListController;

import java.util.concurrent.Future;

import org.apache.cayenne.Cayenne;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.junit.Before;
import org.junit.Test;

/**
 * I1-I3: training packages, qualifications, modules; J1-J3: sites and rooms.
 */
public class ResourcesTest {

	@Before
	public void login() throws Exception {
		TestClient.loginAsAdmin();
	}

	/**
	 * Cayenne.objectForQuery returns the single match or null for none and throws when more than
	 * one row matches, so each test relies on its unique code or name.
	 */
	private static <T> T fetch(Class<T> type, String property, Object value) {
		return type.cast(Cayenne.objectForQuery(TestClient.context(),
				new SelectQuery(type, ExpressionFactory.matchExp(property, value))));
	}

	@Test
	public void i1_viewTrainingPackage() throws Exception {
		CayenneContext context = TestClient.context();
		TrainingPackage tp = context.newObject(TrainingPackage.class);
		tp.setNationalISC("I1X");
		tp.setTitle("Package I1");
		context.commitChanges();

		ListController<?> list = TestClient.openList(ActionsHub.OPEN_TRAINING_PACKAGES_ACTION);
		EditController<?> editor = TestClient.openRecord(list, r -> "I1X".equals(((TrainingPackage) r).getNationalISC()));
		// The title is shown but its field is disabled, so the national title cannot be edited
		// here.
		assertEquals("Package I1", TestClient.text(editor, "title"));
		assertFalse(TestClient.component(editor, "title").isEnabled());
		editor.dispose();
		list.dispose();
	}

	@Test
	public void i2_editQualificationHoursAndNotOffered() throws Exception {
		CayenneContext context = TestClient.context();
		Qualification q = context.newObject(Qualification.class);
		q.setNationalCode("I2Q");
		q.setTitle("Certificate I2");
		q.setType(QualificationType.QUALIFICATION_TYPE);
		q.setIsOffered(true);
		context.commitChanges();

		ListController<?> list = TestClient.openList(ActionsHub.OPEN_QUALIFICATIONS_ACTION);
		EditController<?> editor = TestClient.openRecord(list, r -> "I2Q".equals(((Qualification) r).getNationalCode()));
		assertFalse(TestClient.component(editor, "title").isEnabled());
		// Clicking the offered control flips it from the committed true to false, which the reread
		// record must show along with the typed hours.
		TestClient.type(editor, "nominalHours", "120");
		TestClient.click(editor, "isOffered");
		TestClient.save(editor);

		Qualification saved = fetch(Qualification.class, Qualification.NATIONAL_CODE_PROPERTY, "I2Q");
		assertEquals(120, saved.getNominalHours().intValue());
		assertFalse(saved.getIsOffered());
		list.dispose();
	}

	@Test
	public void i3_editModuleHoursAndNotOffered() throws Exception {
		CayenneContext context = TestClient.context();
		Module m = context.newObject(Module.class);
		m.setNationalCode("I3M");
		m.setTitle("Unit I3");
		m.setIsModule(false);
		m.setIsOffered(true);
		context.commitChanges();

		ListController<?> list = TestClient.openList(ActionsHub.OPEN_MODULES_ACTION);
		EditController<?> editor = TestClient.openRecord(list, r -> "I3M".equals(((Module) r).getNationalCode()));
		assertFalse(TestClient.component(editor, "title").isEnabled());
		// Same steps as for the qualification: hours typed, offered flipped from true to false,
		// both checked after saving.
		TestClient.type(editor, "nominalHours", "40");
		TestClient.click(editor, "isOffered");
		TestClient.save(editor);

		Module saved = fetch(Module.class, Module.NATIONAL_CODE_PROPERTY, "I3M");
		assertEquals(40, saved.getNominalHours().intValue());
		assertFalse(saved.getIsOffered());
		list.dispose();
	}

	/**
	 * Sets all three flags, as a site is committed here with no other fields.
	 */
	private static Site site(CayenneContext context, String name) {
		Site site = context.newObject(Site.class);
		site.setName(name);
		site.setIsAdministrationCentre(false);
		site.setIsVirtual(false);
		site.setIsShownOnWeb(false);
		return site;
	}

	/**
	 * Gives every room a seated capacity of 10.
	 */
	private static Room room(CayenneContext context, Site site, String name) {
		Room room = context.newObject(Room.class);
		room.setSite(site);
		room.setName(name);
		room.setSeatedCapacity(10);
		return room;
	}

	@Test
	public void j1_quickSearchSites() throws Exception {
		CayenneContext context = TestClient.context();
		site(context, "J1 Northside");
		site(context, "J1x Southside");
		context.commitChanges();

		ListController<?> list = TestClient.openList(ActionsHub.OPEN_SITES_ACTION);
		// "J1 N" matches only the first site, so the search must leave exactly one record
		// selected, and it must be that site.
		TestClient.search(list, "J1 N");
		TestClient.waitFor(() -> list.selectedRecords().size() == 1
				&& "J1 Northside".equals(((Site) list.selectedRecords().get(0)).getName()));
		list.dispose();
	}

	@Test
	public void j2_createSite() throws Exception {
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_SITES_ACTION);
		EditController<?> editor = TestClient.newRecord(list);
		TestClient.type(editor, "name", "J2 Campus");
		// The administration centre field is a choice of "Yes" or "No", stored as a boolean.
		TestClient.choose(editor, "isAdministrationCentre", "Yes");
		TestClient.type(editor, "street", "1 Main St");
		TestClient.type(editor, "suburb", "J2ville");
		TestClient.type(editor, "postcode", "2000");
		TestClient.type(editor, "drivingDirections", "Turn left");
		TestClient.save(editor);

		Site site = fetch(Site.class, Site.NAME_PROPERTY, "J2 Campus");
		assertEquals("J2ville", site.getSuburb());
		assertEquals("2000", site.getPostcode());
		assertEquals("Turn left", site.getDrivingDirections());
		assertTrue(site.getIsAdministrationCentre());
		list.dispose();
	}

	/** A virtual site keeps exactly one room, named as the site; a site with two rooms cannot become virtual. */
	@Test
	public void j2_virtualSiteRooms() throws Exception {
		CayenneContext context = TestClient.context();
		Site two = site(context, "J2 Two rooms");
		room(context, two, "J2 A");
		room(context, two, "J2 B");
		context.commitChanges();

		ListController<?> list = TestClient.openList(ActionsHub.OPEN_SITES_ACTION);
		EditController<?> editor = TestClient.newRecord(list);
		TestClient.type(editor, "name", "J2 Online");
		// A new site ticked as virtual must be saved with exactly one room that takes the site's
		// name.
		TestClient.click(editor, "isVirtual");
		TestClient.save(editor);
		Site virtual = fetch(Site.class, Site.NAME_PROPERTY, "J2 Online");
		assertTrue(virtual.getIsVirtual());
		assertEquals(1, virtual.getRooms().size());
		assertEquals("J2 Online", virtual.getRooms().get(0).getName());

		editor = TestClient.openRecord(list, r -> "J2 Two rooms".equals(((Site) r).getName()));
		// The answer is set up before the click because ticking virtual on the site with two rooms
		// raises the refusal at once, and the record must stay non-virtual.
		Future<String> refusal = TestClient.answerNextDialog("OK");
		TestClient.click(editor, "isVirtual");
		assertTrue(refusal.get().contains("more than one room"));
		assertFalse(((Site) editor.getRecord()).getIsVirtual());
		editor.dispose();
		list.dispose();
	}

	@Test
	public void j3_createRoom() throws Exception {
		CayenneContext context = TestClient.context();
		site(context, "J3 Site");
		context.commitChanges();

		ListController<?> list = TestClient.openList(ActionsHub.OPEN_ROOMS_ACTION);
		EditController<?> editor = TestClient.newRecord(list);
		TestClient.type(editor, "name", "J3 Lab");
		TestClient.type(editor, "seatedCapacity", "24");
		// The room is tied to its site by a lookup on the site's name.
		TestClient.lookup(editor, "site", "J3 Site");
		TestClient.type(editor, "facilities", "Projector");
		TestClient.type(editor, "directions", "Level 2");
		TestClient.save(editor);

		Room room = fetch(Room.class, Room.NAME_PROPERTY, "J3 Lab");
		assertEquals(24, room.getSeatedCapacity().intValue());
		assertEquals("J3 Site", room.getSite().getName());
		assertEquals("Projector", room.getFacilities());
		assertEquals("Level 2", room.getDirections());
		list.dispose();
	}
}
