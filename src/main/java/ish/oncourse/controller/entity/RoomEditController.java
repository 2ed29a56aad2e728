/*
 * Edits a room in the standard edit panel and embeds a timetable controller for that same room as
 * a child. init() sets the key code, fills in the site when the parent is a site editor, installs
 * the view and runs the base init. Only then is the timetable view attached.
 */
package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Room;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.timetable.TimetableViewController;
import ish.oncourse.view.entity.RoomEditView;
import ish.oncourse.view.timetable.TimetableEditView;

/**
 * Edit controller for a Room, with the room's timetable as a tab. A new room opened from a site editor belongs to that
 * site.
 */
public class RoomEditController extends EditController<Room> {

	public RoomEditController(ViewController parent, CayenneContext context, Room record, Boolean isModal)
			throws IllegalStateException, NullPointerException {
		super(parent, context, record, isModal);
	}

	@Override
	public void init() {
		keyCode = KeyCode.ROOM;
		// Only an unsaved room with no site takes the parent's site, so an existing room's site or
		// one already set is never overwritten.
		if (isNewRecord() && getRecord().getSite() == null && getParentController() instanceof SiteEditController) {
			getRecord().setSite(((SiteEditController) getParentController()).getSite());
		}
		RoomEditView main = new RoomEditView(this);
		setViewPanel(main, CONTROL_PANEL_EDIT);
		super.init();

		// The timetable works in this editor's context on this room, not in a context of its own.
		TimetableViewController timetableController = new TimetableViewController(this, false, getContext(), getRecord(), null);
		addChild(timetableController);
		main.setTimetableView((TimetableEditView) timetableController.getEditView());
	}

	@Override
	public String getEntityName() {
		return "Room";
	}

	@Override
	public String getRecordDescription() {
		return getRecord().getName();
	}
}
