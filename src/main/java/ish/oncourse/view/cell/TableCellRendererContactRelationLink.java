/*
 * Handles clicks on a related-contacts table cell by opening an edit window for the contact on the
 * other side of the clicked row's ContactRelation. The controller is created and registered inside
 * a foxtrot Job posted with Worker.post, which runs it on a worker thread while the Swing event
 * thread keeps dispatching events until the job ends.
 */
package ish.oncourse.view.cell;

import foxtrot.Job;
import foxtrot.Worker;

import ish.oncourse.AngelApp;
import ish.oncourse.cayenne.ContactRelation;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.ViewController;
import ish.view.PersistentObjectTableModel;
import ish.view.components.Table;

import java.awt.event.MouseEvent;

/**
 * Link to contact record in related contacts table.
 * 
 */
public class TableCellRendererContactRelationLink extends TableCellRendererLink
{
	private static final long serialVersionUID = 1L;
	
	public TableCellRendererContactRelationLink() {
		super(null);
	}

	public void mouseClicked(MouseEvent e) {
		Table t = (Table)e.getSource();
		PersistentObjectI record = ((PersistentObjectTableModel)t.getModel()).getRow(t.rowAtPoint(e.getPoint()));
		if(record != null) {
			// Every row in this table must be a ContactRelation, because the record is cast
			// without a check.
			final ContactRelation cr = (ContactRelation)record;
			// Chooses the side the same way as TableCellRendererContactRelationContact, so the
			// window opens for the contact that renderer names; an empty side opens nothing.
			if(cr.orginatingContactTo) {
				if(cr.getToContact() != null) {
					Worker.post(new Job() {
						public Object run() {
							ViewController contr = ControllerFactory.createEditController(cr.getToContact(), null, false);
							AngelApp.application().controllerManager().addController(contr);
							return null;
						}
					});

				}
			} else {
				if(cr.getFromContact() != null) {
					Worker.post(new Job() {
						public Object run() {
							ViewController contr = ControllerFactory.createEditController(cr.getFromContact(), null, false);
							AngelApp.application().controllerManager().addController(contr);
							return null;
						}
					});
				}
			}
		}
	}
}
