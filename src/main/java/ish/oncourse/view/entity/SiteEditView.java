/*
 * Builds the site editor once, at construction, from components that each get a label and a
 * property key. The name field sits above an inherited tabbed pane: its General tab holds the
 * tags, flags, address, location, rooms and attachments, and its Directions tab holds three
 * Textile-enabled text areas. Most keys name properties of the site, but the Find button and the
 * directions panel use SiteEditController constants. The Find button is the one component that
 * calls the controller directly. The General tab uses hidemode 3, so fields the controller hides
 * give up their space instead of leaving gaps.
 */
package ish.oncourse.view.entity;

import ish.common.types.KeyCode;
import ish.oncourse.cayenne.AttachmentInfo;
import ish.oncourse.cayenne.Country;
import ish.oncourse.cayenne.Room;
import ish.oncourse.controller.entity.SiteEditController;
import ish.oncourse.view.timetable.TimetabledEditView;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.components.Button;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.CustomComponent;
import ish.view.components.SubrecordList;
import ish.view.components.TagsComponent;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Site editor: a General tab (flags, address, location, rooms and attachments) and a Directions tab inside a
 * timetabled edit view. The address and directions fields are hidden by the controller while the site is virtual.
 */
public class SiteEditView extends TimetabledEditView {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept so that the Find button's action can reach the controller after construction; the same
	 * instance is also handed to the superclass.
	 */
	private final SiteEditController controller;

	/**
	 * initComponents fills tabbedPane, a field inherited from TimetabledEditView, and runs only
	 * after this.controller is set.
	 */
	public SiteEditView(SiteEditController controller) {
		super(controller);
		this.controller = controller;
		initComponents();
	}

	/**
	 * Creates every component and sets its label and property key first, then places them with add
	 * calls whose order, under each wrap setting, decides the row and column of each component.
	 */
	private void initComponents() {
		TextFieldWithLabel name = new TextFieldWithLabel();
		name.setLabelText("Name");
		name.setPropertyKey("name");

		TagsComponent tags = new TagsComponent();
		tags.setPropertyKey("taggingRelations");

		ComboBox administrationCentre = new ComboBox();
		administrationCentre.setLabelText("Administration centre");
		administrationCentre.setPropertyKey("isAdministrationCentre");

		CheckBox isVirtual = new CheckBox();
		isVirtual.setLabelText("Virtual site");
		isVirtual.setPropertyKey("isVirtual");

		CheckBox isShownOnWeb = new CheckBox();
		isShownOnWeb.setLabelText("Shown on the web");
		isShownOnWeb.setPropertyKey("isShownOnWeb");

		TextFieldWithLabel street = new TextFieldWithLabel();
		street.setLabelText("Street");
		street.setPropertyKey("street");

		TextFieldWithLabel suburb = new TextFieldWithLabel();
		suburb.setLabelText("Suburb");
		suburb.setPropertyKey("suburb");

		TextFieldWithLabel state = new TextFieldWithLabel();
		state.setLabelText("State");
		state.setPropertyKey("state");

		TextFieldWithLabel postcode = new TextFieldWithLabel();
		postcode.setLabelText("Postcode");
		postcode.setPropertyKey("postcode");

		// The country is chosen from Country records shown by their name property; record creation
		// is turned off, so typing an unknown name does not add a new country.
		ClairvoyanceField<Country> country = new ClairvoyanceField<Country>(Country.class);
		country.setLabelText("Country");
		country.setDisplayFieldPropertyKey("name");
		country.setPropertyKey("country");
		country.setAllowsRecordCreation(false);

		ComboBox timezone = new ComboBox();
		timezone.setLabelText("Time zone");
		timezone.setPropertyKey("localTimezone");

		TextFieldWithLabel latitude = new TextFieldWithLabel();
		latitude.setLabelText("Latitude");
		latitude.setPropertyKey("latitude");

		TextFieldWithLabel longitude = new TextFieldWithLabel();
		longitude.setLabelText("Longitude");
		longitude.setPropertyKey("longitude");

		// The button looks the address up online through the controller.
		Button findLocation = new Button() {
			private static final long serialVersionUID = 1L;

			// The action command is ignored, so every click leads to the same controller call.
			@Override
			protected void fireAction(String command) {
				controller.showLocationCoords();
			}
		};
		findLocation.setLabelText("Find this location");
		// The key is a SiteEditController constant rather than a site property.
		findLocation.setPropertyKey(SiteEditController.FIND_THIS_LOCATION_PROPERTY_KEY);

		PersistentObjectTableColumnModel roomColumns = new PersistentObjectTableColumnModel(Room.class);
		roomColumns.addColumn(new PersistentObjectTableColumn("name", "Name"));
		roomColumns.addColumn(new PersistentObjectTableColumn("seatedCapacity", "Seated capacity"));
		// Unlike the attachment list, the room list is created with KeyCode.ROOM; each row shows a
		// room's name and seated capacity.
		SubrecordList<Room> rooms = new SubrecordList<Room>(KeyCode.ROOM);
		rooms.setLabelText("Rooms");
		rooms.setObjectClass(Room.class);
		rooms.setPropertyKey("rooms");
		rooms.setTableModel(new PersistentObjectTableModel<Room>(roomColumns));

		PersistentObjectTableColumnModel attachmentColumns = new PersistentObjectTableColumnModel(AttachmentInfo.class);
		// The MIME type column has an empty header, so it gets no title in the table.
		attachmentColumns.addColumn(new PersistentObjectTableColumn("mimeType", ""));
		attachmentColumns.addColumn(new PersistentObjectTableColumn("name", "Name"));
		attachmentColumns.addColumn(new PersistentObjectTableColumn("isWebVisible", "Web visible"));
		attachmentColumns.addColumn(new PersistentObjectTableColumn("byteSize", "Size"));
		SubrecordList<AttachmentInfo> attachments = new SubrecordList<AttachmentInfo>();
		// Removing an attachment only unlinks it from the site.
		attachments.setRemoveButtonDeletesFromDb(false);
		attachments.setLabelText("Attachments");
		attachments.setObjectClass(AttachmentInfo.class);
		attachments.setPropertyKey("attachmentInfos");
		attachments.setTableModel(new PersistentObjectTableModel<AttachmentInfo>(attachmentColumns));

		JPanel generalTab = new JPanel();
		generalTab.setOpaque(false);
		// Four columns: the flags, then the address (street across the row), the location with its button, and the
		// two lists sharing the spare height.
		generalTab.setLayout(new MigLayout("wrap 4, hidemode 3", "[grow, fill][grow, fill][grow, fill][grow, fill]",
				"[][][][][][grow, fill][grow, fill]"));
		// With wrap 4, the rows fill as follows: tags across all four columns; administration
		// centre, virtual, shown on web (two columns); street; suburb, state, postcode, country;
		// time zone, latitude, longitude, Find button; rooms; attachments.
		generalTab.add(tags, "span 4");
		generalTab.add(administrationCentre);
		// bottom keeps the check boxes level with the lower edge of the administration centre
		// combo box in the same row.
		generalTab.add(isVirtual, "bottom");
		generalTab.add(isShownOnWeb, "span 2, bottom");
		generalTab.add(street, "span 4");
		generalTab.add(suburb);
		generalTab.add(state);
		generalTab.add(postcode);
		generalTab.add(country);
		generalTab.add(timezone);
		generalTab.add(latitude);
		generalTab.add(longitude);
		// bottom lines the button up with the lower edge of the time zone, latitude and longitude
		// fields in its row.
		generalTab.add(findLocation, "bottom");
		generalTab.add(rooms, "span 4");
		generalTab.add(attachments, "span 4");

		TextAreaWithLabel drivingDirections = new TextAreaWithLabel();
		drivingDirections.setLabelText("Driving directions");
		drivingDirections.setPropertyKey("drivingDirections");
		drivingDirections.setTextileEnabled(true);

		TextAreaWithLabel publicTransportDirections = new TextAreaWithLabel();
		publicTransportDirections.setLabelText("Public transport directions");
		publicTransportDirections.setPropertyKey("publicTransportDirections");
		publicTransportDirections.setTextileEnabled(true);

		TextAreaWithLabel specialInstructions = new TextAreaWithLabel();
		specialInstructions.setLabelText("Special instructions");
		specialInstructions.setPropertyKey("specialInstructions");
		specialInstructions.setTextileEnabled(true);

		// The controller hides the whole panel for a virtual site.
		CustomComponent<Object> directionsPanel = new CustomComponent<Object>();
		directionsPanel.setOpaque(false);
		// Marked as holding other custom components, since the three text areas added below carry
		// their own property keys.
		directionsPanel.setContainsOtherCustomComponents(true);
		directionsPanel.setPropertyKey(SiteEditController.DIRECTIONS_PANEL_PROPERTY_KEY);
		// One column and three grow rows, so the three text areas share the tab's height.
		directionsPanel.setLayout(new MigLayout("wrap 1", "[grow, fill]", "[grow, fill][grow, fill][grow, fill]"));
		directionsPanel.add(drivingDirections);
		directionsPanel.add(publicTransportDirections);
		directionsPanel.add(specialInstructions);

		// General is added first, so it takes index 0 and Directions index 1.
		tabbedPane.setPropertyKey("tabPanel");
		tabbedPane.addTab("General", generalTab);
		tabbedPane.addTab("Directions", directionsPanel);

		// The tab row grows; at least 800 wide and 600 high.
		setLayout(new MigLayout("wrap 1", "[grow, fill, 800::]", "[][grow, fill, 600::]"));
		add(name);
		add(tabbedPane);
	}
}
