package ish.oncourse.view.timetable;

import ish.oncourse.controller.ViewController;
import ish.view.components.TabbedPanel;
import ish.view.components.ViewPanel;

/**
 * Base of the views of records that have a timetable (classes, courses, rooms, contacts): their tabs are in
 * {@link #tabbedPane}, and the timetable is added to them as a tab of its own.
 */
public class TimetabledEditView extends ViewPanel {

	private static final long serialVersionUID = 1L;

	/** The tabs of the view; subclasses add their tabs to it. */
	protected TabbedPanel tabbedPane = new TabbedPanel();

	public TimetabledEditView(ViewController controller) {
		super(controller);
	}

	/**
	 * Adds the timetable as the last tab.
	 */
	public void setTimetableView(TimetableEditView timetableView) {
		// Inserting at the current tab count places the timetable after the last tab.
		setTimetableView(timetableView, tabbedPane.getTabCount());
	}

	/**
	 * Adds the timetable as the tab at the given position (the last tab when there are fewer tabs).
	 */
	public void setTimetableView(TimetableEditView timetableView, int index) {
		// An index past the end is clamped to the tab count, so the timetable is appended; a
		// negative index is passed on unchanged.
		tabbedPane.insertTab("Timetable", null, timetableView, null, Math.min(index, tabbedPane.getTabCount()));
	}
}
