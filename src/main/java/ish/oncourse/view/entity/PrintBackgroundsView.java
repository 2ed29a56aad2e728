/*
 * Builds a panel with a heading label over a one-column list of ReportOverlay records, bound
 * through the "backgrounds" property key. Each row shows an overlay's name, and the remove button
 * is enabled while no add action is set. The constructor hands the controller to ViewPanel first
 * and only then creates and lays out the components.
 */
package ish.oncourse.view.entity;

import ish.oncourse.cayenne.ReportOverlay;
import ish.oncourse.controller.entity.PrintBackgroundsController;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.StyleManager;
import ish.view.components.Label;
import ish.view.components.SubrecordList;
import ish.view.components.ViewPanel;

public class PrintBackgroundsView extends ViewPanel {

	private static final long serialVersionUID = 1L;
	
	public PrintBackgroundsView(PrintBackgroundsController controller) {
		super(controller);
		initComponents();
	}

	private void initComponents() {
		
		Label lbl = new Label();
		lbl.setText("Rename or delete print backgrounds");
		lbl.setFont(StyleManager.EntryFieldFont);
		lbl.setRequestFocusEnabled(false);
		
		
		// Single column that reads each ReportOverlay's "name" property under the heading "Name".
		PersistentObjectTableColumnModel reportOverlayModel = new PersistentObjectTableColumnModel(ReportOverlay.class);
		
		reportOverlayModel.addColumn(new PersistentObjectTableColumn("name","Name"));
		
		SubrecordList<ReportOverlay> reportOverlaysList = new SubrecordList<ReportOverlay>();
		reportOverlaysList.setPropertyKey("backgrounds");
		reportOverlaysList.setAddButtonAction(null);
		reportOverlaysList.setTableModel(new PersistentObjectTableModel(reportOverlayModel));
		reportOverlaysList.setRemoveButtonEnabled(true);
		reportOverlaysList.setDisplayCount(false);
		reportOverlaysList.setLabelText(null);
		reportOverlaysList.setRemoveButtonDeletesFromDb(true);
		reportOverlaysList.setShowAddRemoveButtonsOnModal(true);
		
		// One stretching column; the second row, which holds the list, is at least 200 pixels tall
		// and takes any spare height.
		setLayout(new net.miginfocom.swing.MigLayout("wrap 1", "[grow, fill]", "[][200::, grow, fill]"));
		add(lbl);
		add(reportOverlaysList);
		
	}
}
