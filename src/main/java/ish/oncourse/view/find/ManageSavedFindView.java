/*
 * Shows saved searches in a table list, with a dark red message label and an OK button below it.
 * The columns come from createTableColumnModel, which maps the SavedFind properties "name" and
 * "isPrivate" to the headers "Name" and "Only visible to me". The list, message and button are
 * keyed "list", "message" and "ok_action" for the controller given to the ViewPanel superclass.
 */
package ish.oncourse.view.find;

import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.controller.find.ManageSavedFindController;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.StyleManager;
import ish.view.components.Button;
import ish.view.components.LabelComponent;
import ish.view.components.SubrecordList;
import ish.view.components.ViewPanel;

import java.awt.Color;

import net.miginfocom.swing.MigLayout;

/**
 * A view to list and remove saved finds
 */
public class ManageSavedFindView extends ViewPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * @param controller
	 *            the controller
	 */
	public ManageSavedFindView(ManageSavedFindController controller) {
		super(controller);

		initComponents();
	}

	/**
	 * @return the columnModel for the view
	 */
	public static PersistentObjectTableColumnModel createTableColumnModel() {
		PersistentObjectTableColumnModel columnModel = new PersistentObjectTableColumnModel(
				SavedFind.class);
		columnModel.addColumn(new PersistentObjectTableColumn("name", "Name"));
		columnModel.addColumn(new PersistentObjectTableColumn("isPrivate",
				"Only visible to me"));
		return columnModel;
	}

	private void initComponents() {
		SubrecordList<SavedFind> savedFindList = new SubrecordList<SavedFind>();
		Button okButton = new Button();
		LabelComponent messageLabel = new LabelComponent();

		savedFindList.setAddButtonAction("");
		savedFindList.setLabelText("Saved searches");
		savedFindList.setPropertyKey("list");
		savedFindList.setTableModel(new PersistentObjectTableModel<>(
				createTableColumnModel()));
		savedFindList.setRemoveButtonDeletesFromDb(true);

		okButton.setLabelText("OK");
		okButton.setPropertyKey("ok_action");

		messageLabel.setForeground(new Color(153, 0, 0));
		messageLabel.setFont(StyleManager.LabelFont);
		messageLabel.setPropertyKey("message");

		// ======== this ========
		setLayout(new MigLayout("wrap 2", "[grow, fill][80!]",
				"[grow, fill][]20[]"));
		add(savedFindList, "span 2");
		add(messageLabel);
		add(okButton);
	}
}
