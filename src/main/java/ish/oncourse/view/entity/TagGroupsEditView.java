package ish.oncourse.view.entity;

import ish.oncourse.cayenne.Taggable;
import ish.oncourse.controller.entity.TagGroupsEditController;
import ish.view.StyleManager;
import ish.view.components.CheckBox;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.TreeComponent;
import ish.view.components.ViewPanel;

import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Tag group editor: the group (name, short name, web visibility), the entities it can tag with their requirements,
 * and the tree of its tags with the fields of the tag chosen in it.
 */
public class TagGroupsEditView extends ViewPanel {

	private static final long serialVersionUID = 1L;

	public TagGroupsEditView(TagGroupsEditController controller) {
		super(controller);

		TextFieldWithLabel name = new TextFieldWithLabel();
		name.setLabelText("Tag group name");
		name.setPropertyKey("name");

		CheckBox shortNameToggle = new CheckBox();
		shortNameToggle.setLabelText("Short name");
		shortNameToggle.setPropertyKey(TagGroupsEditController.TAG_GROUP_SHORT_NAME_VISIBLE_TOGGLE);

		TextFieldWithLabel shortName = new TextFieldWithLabel();
		shortName.setLabelText(null);
		shortName.setPropertyKey("shortName");

		CheckBox isWebVisible = new CheckBox();
		isWebVisible.setLabelText("Web visible");
		isWebVisible.setPropertyKey("isWebVisible");

		// One row per taggable entity: whether the group tags it, whether a tag is mandatory, whether several
		// tags of the group are allowed on one record. The keys are read back by the controller.
		JPanel entities = new JPanel();
		entities.setOpaque(false);
		// Three cells per row: the headings fill the first row and each entity adds exactly three
		// more, so one extra cell would put every later check box in the wrong column.
		entities.setLayout(new MigLayout("wrap 3, insets 0", "[fill][fill][fill]push", ""));
		entities.add(heading("Used for"));
		entities.add(heading("Mandatory"));
		entities.add(heading("Several tags allowed"));
		// The keys are built from the simple class name: a class simply named Course gives VOCAB +
		// "Course", "Course-isRequired" and "Course-manyTermsAllowed". Two taggable classes with
		// the same simple name would share keys.
		for (Map.Entry<Class<? extends Taggable>, String> entry : TagGroupsEditController.TaggableEntities.entrySet()) {
			String type = entry.getKey().getSimpleName();
			CheckBox vocab = new CheckBox();
			vocab.setLabelText(entry.getValue());
			vocab.setPropertyKey(TagGroupsEditController.VOCAB + type);
			CheckBox isRequired = new CheckBox();
			isRequired.setLabelText(null);
			isRequired.setPropertyKey(type + "-isRequired");
			CheckBox manyTermsAllowed = new CheckBox();
			manyTermsAllowed.setLabelText(null);
			manyTermsAllowed.setPropertyKey(type + "-manyTermsAllowed");
			entities.add(vocab);
			entities.add(isRequired, "center");
			entities.add(manyTermsAllowed, "center");
		}

		TreeComponent tree = new TreeComponent();
		tree.setLabelText("Tags");
		tree.setPropertyKey("this_object");

		TextFieldWithLabel tagName = new TextFieldWithLabel();
		tagName.setLabelText("Tag name");
		// The SELECTED_NODE prefix binds these fields to the tag chosen in the tree, not to the
		// group.
		tagName.setPropertyKey(TagGroupsEditController.SELECTED_NODE + "name");

		CheckBox tagShortNameToggle = new CheckBox();
		tagShortNameToggle.setLabelText("Short name");
		tagShortNameToggle.setPropertyKey(TagGroupsEditController.TAG_SHORT_NAME_VISIBLE_TOGGLE);

		TextFieldWithLabel tagShortName = new TextFieldWithLabel();
		tagShortName.setLabelText(null);
		tagShortName.setPropertyKey(TagGroupsEditController.SELECTED_NODE + "shortName");

		CheckBox tagWebVisible = new CheckBox();
		tagWebVisible.setLabelText("Web visible");
		tagWebVisible.setPropertyKey(TagGroupsEditController.SELECTED_NODE + "isWebVisible");

		TextAreaWithLabel contents = new TextAreaWithLabel();
		contents.setLabelText("Description");
		contents.setPropertyKey(TagGroupsEditController.SELECTED_NODE + "contents");

		// Left: the group and its entities. Right: the tag tree over the fields of the chosen tag.
		setLayout(new MigLayout("wrap 2, hidemode 3", "[grow, fill, 300::][grow, fill, 300::]",
				"[][][][grow, fill, 200::][][][][grow, fill, 100::]"));
		// The cells fill eight rows: name; the short name toggle and field; web visible. From row
		// four, entities spans rows four to eight in the left column. The tree (growing row four)
		// and the tag fields (growing description in row eight) stack in the right column.
		add(name, "span 2");
		// growx 0 keeps the toggle at its natural width, so the short name field takes the rest of
		// the shared cell.
		add(shortNameToggle, "split 2, growx 0");
		// The split cell fills only the first column; the wrap starts row three for the web
		// visible box.
		add(shortName, "wrap");
		add(isWebVisible, "span 2");
		add(entities, "spany 5, top");
		add(tree);
		add(tagName);
		add(tagShortNameToggle, "split 2, growx 0");
		add(tagShortName);
		add(tagWebVisible);
		add(contents);
	}

	private static JLabel heading(String text) {
		JLabel label = new JLabel(text);
		label.setFont(StyleManager.SubHeadFont);
		return label;
	}
}
