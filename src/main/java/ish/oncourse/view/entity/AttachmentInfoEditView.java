package ish.oncourse.view.entity;

import ish.oncourse.cayenne.AttachmentInfo;
import ish.oncourse.controller.entity.AttachmentInfoEditController;
import ish.view.StyleManager;
import ish.view.components.Button;
import ish.view.components.ComboBox;
import ish.view.components.ImageComponent;
import ish.view.components.LabelComponent;
import ish.view.components.TagsComponent;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import java.awt.Dimension;

import net.miginfocom.swing.MigLayout;

/**
 * Edit form of an attachment: a field to pick an attachment already stored (shown until a file is chosen), the name,
 * the buttons to choose a file and to save the content to disk, the web visibility, a description of the content,
 * its preview and the tags.
 */
public class AttachmentInfoEditView extends ViewPanel {
	private static final long serialVersionUID = 1L;

	public AttachmentInfoEditView(AttachmentInfoEditController controller) {
		super(controller);
		initComponents();
	}

	private void initComponents() {
		// Picks a stored attachment; text typed without picking one names a new attachment.
		ClairvoyanceField<AttachmentInfo> existing = new ClairvoyanceField<AttachmentInfo>(AttachmentInfo.class);
		existing.setPropertyKey("this_object");
		existing.setDisplayFieldPropertyKey("name");
		existing.setAllowsRecordCreation(false);
		existing.setShowLinkIcon(false);
		existing.setLabelText("Existing attachment or name of a new one");

		TextFieldWithLabel name = new TextFieldWithLabel();
		name.setPropertyKey("name");
		name.setLabelText("Name");

		Button locate = new Button();
		locate.setPropertyKey(AttachmentInfoEditController.LOCATE_FILE_ACTION);
		locate.setLabelText("Choose file...");

		Button save = new Button();
		save.setPropertyKey(AttachmentInfoEditController.SAVE_FILE_ACTION);
		save.setLabelText("Save to disk...");

		ComboBox visibility = new ComboBox();
		visibility.setPropertyKey("isWebVisible");
		visibility.setLabelText("Web visibility");

		LabelComponent description = new LabelComponent();
		description.setPropertyKey(AttachmentInfoEditController.DESCRIPTION);
		description.setFont(StyleManager.LabelFont);

		// A double click on the preview saves the content to disk.
		ImageComponent preview = new ImageComponent();
		preview.setPropertyKey("attachmentData.content");
		// The preview is 200 wide, the fixed width of the right column.
		preview.setPreferredSize(new Dimension(200, 150));

		TagsComponent tags = new TagsComponent();
		tags.setPropertyKey("taggingRelations");

		// Left column: fields and buttons; right column: the preview over the tags.
		setLayout(new MigLayout("wrap 2, hidemode 3", "[grow, fill, 300::]15[fill, 200!]", "[][][][][]push"));
		// The picker spans both columns. Below it the name sits beside the preview, which spans
		// four rows, then come the buttons, visibility and description. The tags span both columns
		// last.
		add(existing, "span 2");
		add(name);
		add(preview, "spany 4, growy");
		// With split 2, both buttons sit in one cell, and growx 0 keeps them at their own width.
		add(locate, "split 2, growx 0");
		add(save, "growx 0");
		add(visibility);
		add(description);
		// The tags are at least 120 high, preferably 150. The push after the fifth row sends spare
		// height into the gap above them.
		add(tags, "span 2, h 120:150");
	}
}
