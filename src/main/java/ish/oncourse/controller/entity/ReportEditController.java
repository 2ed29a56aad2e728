/*
 * Edits a Report record. For reports whose key code marks them as internal, it locks the main
 * fields and shows a warning. After each commit it clears cached Report queries and refreshes the
 * print controllers of several open list windows. init() sets the view, runs the base
 * initialisation, and fires a name refresh before applying the lock. commitChanges returns the
 * base result but runs the cache and refresh steps whatever that result is.
 */
package ish.oncourse.controller.entity;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.AngelApp;
import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Report;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.ReportEditView;
import ish.view.components.ProgressComponent;

import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Report edit controller
 */
public class ReportEditController extends EditController<Report> {

	private static final Logger logger = Logger.getLogger(ReportEditController.class);
	
	/**
	 * This key holds the lock warning, which is stored through setValueForKey during init().
	 */
	public static final String WARN_MESSAGE = "warning";

	public ReportEditController(ViewController parent, CayenneContext context, Report record, Boolean isModal) throws IllegalStateException,
			NullPointerException {
		super(parent, context, record, isModal);
	}

	@Override
	public void init() {

		setViewPanel(new ReportEditView(this), "CONTROL_PANEL_EDIT");

		super.init();

		// Fired after super.init(), so the view picks up the current name.
		this.fireEvent(new CustomValueChangeEvent(this, "name"));

		// Reports whose key code starts with "ish" are locked unless DEBUG_MODE is on. A null key
		// code is treated as not locked.
		if (getRecord().getKeyCode() != null && getRecord().getKeyCode().startsWith("ish") && !AngelApp.DEBUG_MODE) {

			// Each of these six fields gets access level 1 only when the lock condition holds.
			this.fireEvent(new AccessRightsChangeEvent(this, "name", 1));
			this.fireEvent(new AccessRightsChangeEvent(this, "keyCode", 1));
			this.fireEvent(new AccessRightsChangeEvent(this, "entity", 1));
			this.fireEvent(new AccessRightsChangeEvent(this, "versionNumber", 1));
			this.fireEvent(new AccessRightsChangeEvent(this, "report", 1));
			this.fireEvent(new AccessRightsChangeEvent(this, "sortOn", 1));

			this.setValueForKey(WARN_MESSAGE, "This is a internal report which cannot be edited. It can only be made inactive.");
		}
	}

	@Override
	public String getRecordDescription() {
		return getRecord().getName();
	}

	@Override
	public String getEntityName() {
		return "Report";
	}

	@Override
	public boolean commitChanges(boolean closeFrame, ProgressComponent progress, boolean disposeProgressOnSuccess) {
		boolean result = super.commitChanges(closeFrame, progress, disposeProgressOnSuccess);

		// Drops cached Report query results in the shared context, so later report lookups there
		// fetch fresh rows that include this change.
		ContextManager.getSharedContext().invalidateQueryCacheWithIdentifier(PersistentObject.defaultCacheKeyForEntity(Report.class));

		// Collects the open list controllers of five types: contact, class, course, enrolment and
		// site. Each one then refreshes its print controller.
		List<ListController<? extends PersistentObject>> controllers = new Vector<ListController<? extends PersistentObject>>();
		controllers.addAll(controllerManager().getListControllersOfType(ContactListController.class));
		controllers.addAll(controllerManager().getListControllersOfType(ClassListController.class));
		controllers.addAll(controllerManager().getListControllersOfType(CourseListController.class));
		controllers.addAll(controllerManager().getListControllersOfType(EnrolmentListController.class));
		controllers.addAll(controllerManager().getListControllersOfType(SiteListController.class));
		for (ListController<? extends PersistentObject> lc : controllers) {
			lc.refreshPrintController();
		}

		// The base commit result is returned, even though the cache and refresh steps above ran
		// without checking it.
		return result;

	}

}
