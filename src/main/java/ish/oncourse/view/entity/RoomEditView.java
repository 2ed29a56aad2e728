/*
 * Builds a room edit view on top of TimetabledEditView: a name field above a tabbed pane with a
 * General tab (tags, seated capacity, site, facilities, directions, attachments) and a Notes tab.
 * The attachment column model is a field that the constructor fills before initComponents wraps it
 * in the list's table model. The components are kept as fields.
 */
package ish.oncourse.view.entity;

import ish.oncourse.cayenne.AttachmentInfo;
import ish.oncourse.cayenne.Site;
import ish.oncourse.controller.entity.RoomEditController;
import ish.oncourse.view.timetable.TimetabledEditView;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.components.SubrecordList;
import ish.view.components.TagsComponent;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import javax.swing.JPanel;

public class RoomEditView extends TimetabledEditView {
		
	private static final long serialVersionUID = 1L;

    private ClairvoyanceField<Site> siteClair;
    private TextFieldWithLabel roomName;
    private JPanel generalTabPanel;
    private TextFieldWithLabel seatedCapacity;
    private TextAreaWithLabel directions;
    private TextAreaWithLabel facilities;
    private SubrecordList<AttachmentInfo> attachments;
    private PersistentObjectTableColumnModel attachmentListModel = new PersistentObjectTableColumnModel(AttachmentInfo.class);
    private TextAreaWithLabel notes;

    public RoomEditView(RoomEditController controller) {
        super(controller);
        // Columns must be added before initComponents runs, because it wraps this model in the
        // attachment list's table model; the first column has an empty header.
        attachmentListModel.addColumn(new PersistentObjectTableColumn("mimeType", ""));
        attachmentListModel.addColumn(new PersistentObjectTableColumn("name", "Name"));
        attachmentListModel.addColumn(new PersistentObjectTableColumn("isWebVisible", "Web visible"));
        attachmentListModel.addColumn(new PersistentObjectTableColumn("byteSize", "Size"));
        initComponents();
    }

	private void initComponents() {
		
		TagsComponent tagsComponent1 = new TagsComponent();
		tagsComponent1.setPropertyKey("taggingRelations");

		roomName = new ish.view.components.TextFieldWithLabel();
		// tabbedPane is not declared in this class, so this assigns the field inherited from
		// TimetabledEditView.
		tabbedPane = new ish.view.components.TabbedPanel();
		generalTabPanel = new javax.swing.JPanel();

		facilities = new ish.view.components.TextAreaWithLabel();
		directions = new ish.view.components.TextAreaWithLabel();
		seatedCapacity = new ish.view.components.TextFieldWithLabel();
		// Site picker typed to Site; it shows each site's name and stores the choice in the room's
		// site property.
		siteClair = new ClairvoyanceField<Site>(Site.class);
		notes = new ish.view.components.TextAreaWithLabel();

		roomName.setLabelText("Name");
		roomName.setPropertyKey("name");

		tabbedPane.setPropertyKey("tabPanel");

		generalTabPanel.setOpaque(false);

		facilities.setLabelText("Facilities");
		facilities.setPropertyKey("facilities");
		facilities.setTextileEnabled(true);
		
		directions.setLabelText("Directions");
		directions.setPropertyKey("directions");
		directions.setTextileEnabled(true);

		attachments = new ish.view.components.SubrecordList<AttachmentInfo>();
		// The remove button is set not to delete attachments from the database.
		attachments.setRemoveButtonDeletesFromDb(false);
		attachments.setPropertyKey("attachmentInfos");
		attachments.setObjectClass(AttachmentInfo.class);
		attachments.setLabelText("Attachments");
		attachments.setTableModel(new ish.view.PersistentObjectTableModel<AttachmentInfo>(attachmentListModel));
		
		seatedCapacity.setLabelText("Seated capacity");
		seatedCapacity.setPropertyKey("seatedCapacity");

		siteClair.setLabelText("Site");
		siteClair.setDisplayFieldPropertyKey("name");
		siteClair.setPropertyKey("site");

		notes.setPropertyKey("notes");
		// The label is empty because the notes area fills its own tab titled "Notes".
		notes.setLabelText("");

		// One stretching column. The rows are tags, then capacity split with site, then
		// facilities, directions and attachments, and those last three all grow to share the extra
		// height.
		generalTabPanel.setLayout(new net.miginfocom.swing.MigLayout("wrap 1",
				"[grow, fill]",
				"[][][grow, fill][grow, fill][grow, fill]"));
		generalTabPanel.add(tagsComponent1);
		generalTabPanel.add(seatedCapacity, "split 2");
		generalTabPanel.add(siteClair, "growx");
		generalTabPanel.add(facilities);
		generalTabPanel.add(directions);
		generalTabPanel.add(attachments);
		
		tabbedPane.addTab("General", generalTabPanel);
		tabbedPane.addTab("Notes", notes);

		// The column is at least 800 pixels wide; the second row, which holds the tabs, is at
		// least 600 pixels tall and grows.
		setLayout(new net.miginfocom.swing.MigLayout("wrap 1",
				"[grow, fill, 800::]",
				"[][grow, fill, 600::]"));
		add(roomName);
		add(tabbedPane);
	}

}
