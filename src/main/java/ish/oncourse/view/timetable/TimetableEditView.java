package ish.oncourse.view.timetable;

import ish.oncourse.controller.timetable.CalendarViewController;
import ish.oncourse.controller.timetable.TimetableViewController;
import ish.oncourse.view.entity.ClassEditTimetableView;
import ish.view.components.ViewPanel;

import java.awt.CardLayout;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The timetable of a record: the calendar, and beside it one editor at a time, either the session editor (tabs All,
 * Selected and New sessions) or the editor of the unavailability rule chosen in the calendar.
 */
public class TimetableEditView extends ViewPanel {

	private static final long serialVersionUID = 1L;

	private static final String SESSION_EDITOR = "session_editor";
	private static final String UNAVAILABLE_EDITOR = "unavailable_editor";

	private final ClassEditTimetableView sessionEditor;
	private final JPanel editors = new JPanel(new CardLayout());

	/**
	 * @param controller the timetable, whose unavailability rule editor is already created
	 * @param calendarView the view of the calendar of the timetable
	 */
	public TimetableEditView(TimetableViewController controller, CalendarView calendarView) {
		super(controller);

		sessionEditor = new ClassEditTimetableView(controller);
		// the fields of the session editor are bound to the timetable like those of this view
		sessionEditor.setContainsOtherCustomComponents(true);
		editors.add(sessionEditor, SESSION_EDITOR);
		// The rule editor's view must exist before this view is built.
		editors.add(controller.getUnavailableEditController().getEditView(), UNAVAILABLE_EDITOR);
		// The editors stay hidden until showTimetableEditor; with "hidemode 3" the calendar then
		// takes the whole width.
		editors.setVisible(false);

		// a click on a session in the calendar is told to the calendar's controller, which selects it for editing
		calendarView.addPropertyChangeListener(CalendarViewController.SELECT_SESSION_ACTION, calendarView.controller());

		// The calendar column grows; the editor column is fixed at 300 pixels.
		setLayout(new MigLayout("insets 0, hidemode 3", "[grow, fill]related[300!, fill]", "[grow, fill]"));
		// The calendar is at least 400 wide, preferably 600, and at least 300 high, preferably
		// 450.
		add(calendarView, "w 400:600:, h 300:450:");
		add(editors);
	}

	/**
	 * Selects a tab of the session editor: 0 all sessions, 1 selected sessions, 2 new sessions.
	 */
	public void selectTab(int tabIndex) {
		sessionEditor.selectTab(tabIndex);
	}

	public void setTabEnabled(int tabIndex, boolean enabled) {
		sessionEditor.setTabEnabled(tabIndex, enabled);
	}

	/**
	 * Shows the named editor ("session_editor" or "unavailable_editor") beside the calendar, or hides the editor
	 * shown.
	 */
	public void showTimetableEditor(boolean show, String editor) {
		// The name must be SESSION_EDITOR or UNAVAILABLE_EDITOR. CardLayout ignores an unknown
		// name and keeps the editor last shown.
		if (show) {
			((CardLayout) editors.getLayout()).show(editors, editor);
		}
		editors.setVisible(show);
		// The layout is redone so the calendar widens or narrows as the editor hides or shows.
		revalidate();
		repaint();
	}
}
