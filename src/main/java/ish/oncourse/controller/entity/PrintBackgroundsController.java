/*
 * Loads every ReportOverlay into a dedicated Cayenne context and publishes that list under the
 * BACKGROUNDS key for PrintBackgroundsView. Edits stay in that context until the save control
 * fires. Deleting a row from the view's SubrecordList takes the overlay out of the shared list and
 * marks it deleted in the context, and the database sees the deletion only when the save action
 * commits. The constructor must fill the list before init() runs, because init() hands the list
 * reference to the view.
 */
package ish.oncourse.controller.entity;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.ReportOverlay;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.PrintBackgroundsView;
import ish.view.components.CustomComponent;
import ish.view.components.SubrecordList;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;

/**
 * Controller class for the print backgrounds dialog.
 */
public class PrintBackgroundsController extends ish.oncourse.controller.ViewController {

	private static Logger logger = Logger.getLogger(PrintBackgroundsController.class);

	public static final String BACKGROUNDS = "backgrounds";

	private List<ReportOverlay> backgrounds;

	public PrintBackgroundsController(ViewController parent) {
		super(parent, true, ContextManager.getNewDedicatedContext());
		// Order matters: initialiseWithData fills backgrounds before init() publishes it under
		// BACKGROUNDS.
		initialiseWithData();
		init();
	}

	private void initialiseWithData() {
		SelectQuery query = new SelectQuery(ReportOverlay.class);
		// The query has no filter, so the result holds every overlay; this same list object is
		// later changed in place when a row is removed.
		backgrounds = getContext().performQuery(query);
	}

	@Override
	protected void init() {
		setValueForKey(BACKGROUNDS, backgrounds);
		setViewPanel(new PrintBackgroundsView(this), "CONTROL_PANEL_EDIT");
		super.init();
		fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_PREV_PROPERTY", 0));
		fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_NEXT_PROPERTY", 0));
	}

	@Override
	public void setFrameTitle(ViewController controller) {
	}

	@Override
	public String getPreferenceIdentifier() {
		return "managePrintBackgrounds";
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() instanceof CustomComponent) {
			CustomComponent c = ((CustomComponent) e.getSource());
			if (c.getPropertyKey().equals("CONTROL_PANEL_SAVE_PROPERTY")) {
				// The commit runs before super.actionPerformed, so pending deletions and edits are
				// stored before the base controller handles the save control.
				getContext().commitChanges();
			}
		}
		super.actionPerformed(e);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getSource() instanceof SubrecordList) {
			@SuppressWarnings("unchecked")
			SubrecordList<? extends PersistentObject> sourceList = (SubrecordList<? extends PersistentObject>) evt.getSource();
			if ("REMOVE_RECORDS_ACTION".equals(evt.getPropertyName())) {
				if (!(evt.getNewValue() instanceof ReportOverlay)) {
					return; // we only do something if we're dealing with an overlay here
				}
				ReportOverlay recordToBeDeleted = (ReportOverlay) evt.getNewValue();
				// The overlay leaves the list first so the refresh fired below redraws without it;
				// the context deletion stays pending until save commits.
				backgrounds.remove(recordToBeDeleted);
				getContext().deleteObjects(recordToBeDeleted);
				// The refresh is queued on the Swing event thread, so it runs after the current
				// property-change dispatch has finished.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						fireEvent(new CustomValueChangeEvent(this, BACKGROUNDS, null, true));
					}
				});
			}
		} else {
			// Events from anything other than a SubrecordList go to the base controller;
			// SubrecordList events other than REMOVE_RECORDS_ACTION are dropped here.
			super.propertyChange(evt);
		}
	}

}
