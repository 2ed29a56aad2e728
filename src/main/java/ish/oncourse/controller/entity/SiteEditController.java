/*
 * Runs the edit form for one Site record. init builds the view and adds a child timetable
 * controller whose edit view is embedded in the form. It also gives the record a time zone if it
 * has none and hides the address fields when the site is virtual. valueChanged checks two
 * properties before passing a change on: it refuses to clear the last administration centre, and
 * when a site becomes virtual it leaves it with a single zero-seat room. Fields are shown or
 * hidden by firing access-rights events for one fixed list of property keys. showLocationCoords
 * opens a map lookup for the street and suburb.
 */
package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.event.AccessRightsChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Room;
import ish.oncourse.cayenne.Site;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.timetable.TimetableViewController;
import ish.oncourse.view.entity.SiteEditView;
import ish.oncourse.view.timetable.TimetableEditView;
import ish.util.URILauncher;
import ish.view.components.CustomComponentInterface;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;

import org.apache.log4j.Logger;

public class SiteEditController extends EditController<Site> {
	private static final Logger logger = Logger.getLogger(SiteEditController.class);
	/**
	 * These two keys name form parts that are not record attributes, yet they are hidden and shown
	 * together with the address fields.
	 */
	public static final String FIND_THIS_LOCATION_PROPERTY_KEY = "find_this_location_property";
	public static final String DIRECTIONS_PANEL_PROPERTY_KEY = "directions_panel_property";

	/**
	 * The form view is kept so init can hand it the timetable view after the child controller
	 * exists.
	 */
	private SiteEditView main;


	public SiteEditController(ViewController parent,CayenneContext context, Site record, Boolean isModal) throws IllegalStateException, NullPointerException {
		super(parent, context, record, isModal);
		logger.debug("init");
	}

	@Override
	public void init() {
		this.keyCode = KeyCode.SITE;
		main = new SiteEditView(this);
		setViewPanel(main,"CONTROL_PANEL_EDIT");
		super.init();
		
		logger.warn("creating timetableController with parent controller = "+this);
		// The timetable controller takes this controller as parent and gets the same context and
		// site. Its edit view is cast to TimetableEditView, so the two classes must stay paired.
		TimetableViewController timetableController = new TimetableViewController(this,false,getContext(),getSite(), null);
		addChild(timetableController);
		main.setTimetableView((TimetableEditView) timetableController.getEditView());
		
		/**
		 * set default the local time zone.
		 */
		if(getValueForKey("localTimezone") == null) {
			// A missing zone takes the JVM default zone ID, such as "Europe/London". The event
			// that follows lets components bound to localTimezone show a value set outside the
			// view.
			setValueForKey("localTimezone",Calendar.getInstance().getTimeZone().getID());
			fireEvent(new CustomValueChangeEvent(this,"localTimezone"));
		}
		
		// Boolean.TRUE.equals treats a null isVirtual as not virtual, so details stay visible.
		if (Boolean.TRUE.equals(getValueForKey("isVirtual"))) {
			hideSiteDetails();
		}
	}

	public Site getSite() {
		return getRecord();
	}

	@Override
	public String getEntityName() {
		return "Site";
	}

	public String getRecordDescription()
	{
		return getSite().getName();
	}
	
	@Override
	public void valueChanged(CustomComponentInterface source, Object value) {
		if ("isAdministrationCentre".equals(source.getPropertyKey())) {
			if (Boolean.FALSE.equals(value)) {
				List<Site> administrationCentres = Site.getAdministrationCentres();
				// The change is blocked in two cases: a new record when no centre exists yet, or a
				// saved record that is the only centre. For example, if site 5 is being edited and
				// the list holds only site 5, the change is refused. Returning here skips
				// super.valueChanged, so the false value is never passed on.
				if ((administrationCentres.size() == 0 && this.isNewRecord()) || (!this.isNewRecord() && administrationCentres.size() == 1 && administrationCentres.get(0).getId().equals(this.getRecord().getId()))) {
					this.getFrame().createModalDialog("There must be at least one administration centre defined");
					fireEvent(new CustomValueChangeEvent(this,source.getPropertyKey()));
					return;
				}
			}
		} else if ("isVirtual".equals(source.getPropertyKey())) {
			if (Boolean.TRUE.equals(value)) {
				// A site with more than one room cannot become virtual, and the change is not
				// passed on.
				if (getRecord() != null && ((Site) getRecord()).getRooms().size() > 1) {
					this.getFrame().createModalDialog("This site can not be set as a virtual site as it already has more than one room attached");
					fireEvent(new CustomValueChangeEvent(this,"isVirtual"));
					return;
				} else if (getRecord() != null && ((Site) getRecord()).getRooms().size() == 1) {// on virtual site should by only one room
					// An existing single room is reused: it takes the site's name and its seated
					// capacity is set to 0.
					Room room = (Room) ((Site) getRecord()).getRooms().get(0);
					room.setName(getRecord().getName());
					room.setSeatedCapacity(0);
				} else if (getRecord() != null) { // new virtual site
					// A site with no rooms gets a new Room created in this controller's context.
					// The cast exposes Cayenne's newObject.
					Room room = (Room) ((org.apache.cayenne.CayenneContext)getContext()).newObject(Room.class);
					room.setSite(getRecord());
					room.setName(getRecord().getName());
					room.setSeatedCapacity(0);
				}
				hideSiteDetails();
			} else {
				showSiteDetails();
			}
		}
		// Only reached when no check above returned early.
		super.valueChanged(source, value);
	}

	/**
	 * Fires level 0 for fifteen keys. showSiteDetails fires 0xFF for the same keys, so a key added
	 * to one list needs adding to the other.
	 */
	private void hideSiteDetails() {
		fireEvent(new AccessRightsChangeEvent(this,"drivingDirections", 0));
		fireEvent(new AccessRightsChangeEvent(this,"publicTransportDirections", 0));
		fireEvent(new AccessRightsChangeEvent(this,"specialInstructions", 0));
		fireEvent(new AccessRightsChangeEvent(this,"country", 0));
		fireEvent(new AccessRightsChangeEvent(this,"state", 0));
		fireEvent(new AccessRightsChangeEvent(this,"postcode", 0));
		fireEvent(new AccessRightsChangeEvent(this,"suburb", 0));
		fireEvent(new AccessRightsChangeEvent(this,"street", 0));
		fireEvent(new AccessRightsChangeEvent(this,"rooms", 0));
		fireEvent(new AccessRightsChangeEvent(this,"attachmentInfos", 0));
		fireEvent(new AccessRightsChangeEvent(this,"localTimezone", 0));
		fireEvent(new AccessRightsChangeEvent(this,"latitude", 0));
		fireEvent(new AccessRightsChangeEvent(this,"longitude", 0));
		fireEvent(new AccessRightsChangeEvent(this,SiteEditController.FIND_THIS_LOCATION_PROPERTY_KEY, 0));
		fireEvent(new AccessRightsChangeEvent(this,SiteEditController.DIRECTIONS_PANEL_PROPERTY_KEY, 0));
	}

	private void showSiteDetails() {
		fireEvent(new AccessRightsChangeEvent(this,"drivingDirections", 0xFF));
		fireEvent(new AccessRightsChangeEvent(this,"publicTransportDirections", 0xFF));
		fireEvent(new AccessRightsChangeEvent(this,"specialInstructions", 0xFF));
		fireEvent(new AccessRightsChangeEvent(this,"country", 0xFF));
		fireEvent(new AccessRightsChangeEvent(this,"state", 0xFF));
		fireEvent(new AccessRightsChangeEvent(this,"postcode", 0xFF));
		fireEvent(new AccessRightsChangeEvent(this,"suburb", 0xFF));
		fireEvent(new AccessRightsChangeEvent(this,"street", 0xFF));
		fireEvent(new AccessRightsChangeEvent(this,"rooms", 0xFF));
		fireEvent(new AccessRightsChangeEvent(this,"attachmentInfos", 0xFF));
		fireEvent(new AccessRightsChangeEvent(this,"localTimezone", 0xFF));
		fireEvent(new AccessRightsChangeEvent(this,"latitude", 0xFF));
		fireEvent(new AccessRightsChangeEvent(this,"longitude", 0xFF));
		fireEvent(new AccessRightsChangeEvent(this,SiteEditController.FIND_THIS_LOCATION_PROPERTY_KEY, 0xFF));
		fireEvent(new AccessRightsChangeEvent(this,SiteEditController.DIRECTIONS_PANEL_PROPERTY_KEY, 0xFF));
	}

	/**
	 * The query is built from whatever address parts exist. Street "1 High St" and suburb
	 * "Ashford" give "1 High St, Ashford", which is URL-encoded into the map parameter. With
	 * neither part set, the base URL opens without a query.
	 */
	public void showLocationCoords() {
		String baseUrl = "http://www.vendor.example/coordinates";
		String queryUrl = null;
		if (getSite().getStreet() != null && getSite().getSuburb() != null) {
			queryUrl = getSite().getStreet() + ", " + getSite().getSuburb();
		} else if (getSite().getStreet() != null) {
			queryUrl = getSite().getStreet();
		} else if (getSite().getSuburb() != null) {
			queryUrl = getSite().getSuburb();
		}
		try {
			if (queryUrl != null) {
				URILauncher.openURL(baseUrl + "?map=" + URLEncoder.encode(queryUrl, "UTF-8"));
			} else {
				URILauncher.openURL(baseUrl);
			}
		} catch (Exception e) {
			this.getFrame().createModalDialog("The site address cannot be checked online.");
		}
	}
	
}
