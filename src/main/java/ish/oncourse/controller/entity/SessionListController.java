package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.Session;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.timetable.TimetableViewController;
import ish.oncourse.searchtree.SearchTreeNode;
import ish.persistence.CommonExpressionFactory;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumnModel;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.log4j.Logger;

/**
 * The timetable window of all sessions: the list of the sessions found, and under it a timetable whose calendar shows
 * them. Sessions are created and deleted in the timetables of their classes; opening a session opens its class.
 */
public class SessionListController extends ListController<Session> {

	private static final Logger logger = Logger.getLogger(SessionListController.class);

	/** Key of the sessions the timetable shows, read by its controller from this one. */
	public static final String SESSIONS_PROPERTY = "sessions_prop";

	// Created while the super constructor builds the window: it must have no initialiser.
	private TimetableViewController timetableController;

	public SessionListController() {
		super(Session.class, false, true, false);
	}

	/**
	 * Adds the timetable under the list before the window is made.
	 */
	@Override
	protected void createFrame() {
		// createFrame() can run during the super constructor, before the field initialisers. This
		// guard adds the timetable only once, even if the frame is made again.
		if (timetableController == null) {
			timetableController = new TimetableViewController(this, false, getContext(), null, new ArrayList<Session>());
			addChild(timetableController);
			// The timetable goes on a new row under the list and grows with the window. Its height
			// is at least 300 pixels, with half the window preferred.
			getEditView().add(timetableController.getEditView(), "newline, grow, push, h 300:50%");
		}
		super.createFrame();
	}

	@Override
	protected PersistentObjectTableColumnModel createTableColumnModel() {
		return Session.createTableColumnModelForSession(true, true, true, false);
	}

	@Override
	public FindProperties getFindProperties() {
		FindProperties<Session> p = new FindProperties<Session>(Session.class);
		p.add("startDatetime", "Start date/time");
		p.add("endDatetime", "End date/time");
		p.add("courseClass.course.name", "Course name");
		p.add("courseClass.course.code", "Course code");
		p.add("courseClass.code", "Class code");
		p.add("room.name", "Room");
		p.add("room.site.name", "Site");
		p.add("tutorRoles.tutor.contact.lastName", "Tutor last name");
		return p;
	}

	@Override
	protected void initActions() {
		super.initActions(KeyCode.SESSION);
	}

	/**
	 * The sessions of current classes (not ended, or without an end date, and not cancelled) are shown at first.
	 */
	@Override
	protected void initCoreFilters() {
		// Only "Current classes" is ticked at first. "Past classes" are classes that ended before
		// last midnight and were not cancelled.
		addCustomSearchNode(new SearchTreeNode("Current classes", Session.getExpressionForSessionsInClassesWhichNotEndedOrHaveNoEndDate()),
				true);
		addCustomSearchNode(new SearchTreeNode("Past classes", ExpressionFactory.lessExp("courseClass.endDateTime",
				CommonExpressionFactory.previousMidnight(new Date())).andExp(Session.getExpressionForSessionsInNotCancelledClasses())), false);
		addCustomSearchNode(new SearchTreeNode("Cancelled classes", ExpressionFactory.matchExp("courseClass.isCancelled", Boolean.TRUE)), false);
	}

	@Override
	protected String[] getPrefetches() {
		return new String[] { "courseClass", "courseClass.course", "room", "room.site" };
	}

	/**
	 * Quick search matches the start of the course name or of the class code.
	 */
	@Override
	public void setQuickSearchText(String searchString) {
		// Both parts match the start of the text, so "ABC" matches the class code "ABC-12". A % or
		// _ in the text acts as a wildcard in the code match.
		Expression courseName = CommonExpressionFactory.createExpression(Session.class, "courseClass.course.name", "STRING_BEGINS", searchString);
		setFindFilter(courseName.orExp(ExpressionFactory.likeIgnoreCaseExp("courseClass.code", searchString + "%")));
	}

	/**
	 * A session is edited in the timetable of its class, so its class opens.
	 */
	@Override
	public void loadRecord(PersistentObjectI record, int index) throws Exception {
		// The session's class opens, at the session's row index.
		super.loadRecord(((Session) record).getCourseClass(), index);
	}

	@Override
	public Object getValueForKey(String key) {
		if (SESSIONS_PROPERTY.equals(key)) {
			// A copy is returned, so the timetable never holds the list's own selection.
			return new ArrayList<Session>(selectedRecords());
		}
		return super.getValueForKey(key);
	}

	/**
	 * Reloads the list, then shows the sessions found in the timetable.
	 */
	@Override
	public void updateList() {
		super.updateList();
		// the rows are replaced on the event thread, so the timetable follows them there
		if (SwingUtilities.isEventDispatchThread()) {
			refreshTimetable();
		} else {
			SwingUtilities.invokeLater(this::refreshTimetable);
		}
	}

	private void refreshTimetable() {
		// The timetable is null while the super constructor runs, in case the list is loaded then.
		if (timetableController != null) {
			List<Session> sessions = new ArrayList<Session>(selectedRecords());
			logger.debug("showing " + sessions.size() + " sessions in the timetable");
			timetableController.propertyChange(new PropertyChangeEvent(this, SESSIONS_PROPERTY, null, sessions));
		}
	}
}
