package ish.view.components;

import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.TagRelation;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.cayenne.glue.TaggablePersistentObject;
import ish.oncourse.controller.EditController;
import ish.oncourse.view.cell.NodeMenu;
import ish.view.StyleManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import org.apache.cayenne.ObjectId;

/**
 * The tags of the record being edited, bound to its tagging relations: a tree of the tag groups
 * available to the record with a tick box for every tag. Ticking a tag tags the record with it,
 * clearing it removes it; the new tagging relations are then passed to the listener.
 */
public class TagsComponent extends CustomComponent<Object> {

	private static final long serialVersionUID = 1L;

	private final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
	private final JTree tree = new JTree(root);
	private final JScrollPane scrollPane = new JScrollPane(tree);
	private final Set<ObjectId> taggedIds = new HashSet<ObjectId>();
	private TaggablePersistentObject record;

	public TagsComponent() {
		setOpaque(false);
		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.setCellRenderer(new TreeCellRenderer() {
			private final JCheckBox checkBox = new JCheckBox();
			private final JLabel groupLabel = new JLabel();

			public Component getTreeCellRendererComponent(JTree t, Object value, boolean selected, boolean expanded, boolean leaf,
					int row, boolean hasFocus) {
				Object node = ((DefaultMutableTreeNode) value).getUserObject();
				if (!(node instanceof Tag)) {
					return groupLabel;
				}
				Tag tag = (Tag) node;
				if (((DefaultMutableTreeNode) value).getLevel() == 1) {
					groupLabel.setText(tag.getName());
					groupLabel.setFont(StyleManager.BoldLabelFont);
					return groupLabel;
				}
				checkBox.setText(tag.getName());
				checkBox.setFont(StyleManager.EntryFieldFont);
				checkBox.setOpaque(false);
				checkBox.setSelected(taggedIds.contains(tag.getObjectId()));
				checkBox.setEnabled(t.isEnabled());
				return checkBox;
			}
		});
		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				TreePath path = tree.getPathForLocation(e.getX(), e.getY());
				if (path != null && path.getPathCount() > 2 && tree.isEnabled() && SwingUtilities.isLeftMouseButton(e)) {
					toggle((Tag) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject());
				}
			}

			@Override
			public void mousePressed(MouseEvent e) {
				showTagMenu(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				showTagMenu(e);
			}
		});
	}

	@Override
	protected JComponent getEditor() {
		return scrollPane;
	}

	@Override
	protected void updateEnabled(boolean enabled) {
		tree.setEnabled(enabled);
		tree.repaint();
	}

	/**
	 * Shows the tag groups of the record (the listener's "this_object") with its tags ticked.
	 */
	@Override
	protected void showValue(Object value) {
		super.showValue(value);
		Object o = getCustomComponentListener() == null ? null : getCustomComponentListener().getValueForKey(PersistentObject.THIS_OBJECT);
		record = o instanceof TaggablePersistentObject ? (TaggablePersistentObject) o : null;
		taggedIds.clear();
		root.removeAllChildren();
		if (record != null) {
			for (Tag tag : record.getTags()) {
				taggedIds.add(tag.getObjectId());
			}
			for (Tag group : record.getTagGroups()) {
				root.add(node(group));
			}
		}
		((DefaultTreeModel) tree.getModel()).reload();
		for (int i = 0; i < tree.getRowCount(); i++) {
			tree.expandRow(i);
		}
	}

	/**
	 * The popup menu of the tag groups of the record: choosing a tag in it tags the record of the editor.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void showTagMenu(MouseEvent e) {
		if (e.isPopupTrigger() && tree.isEnabled() && record != null && getCustomComponentListener() instanceof EditController) {
			JPopupMenu menu = new JPopupMenu();
			for (Tag group : record.getTagGroups()) {
				menu.add(new NodeMenu(group, (EditController) getCustomComponentListener(), menu));
			}
			menu.show(tree, e.getX(), e.getY());
		}
	}

	private static DefaultMutableTreeNode node(Tag tag) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(tag);
		for (Tag child : tag.getChildTags()) {
			node.add(node(child));
		}
		return node;
	}

	private void toggle(Tag tag) {
		if (record == null) {
			return;
		}
		Tag local = (Tag) record.getObjectContext().localObject(tag);
		if (taggedIds.contains(tag.getObjectId())) {
			// the record's own links: one made in this edit is not yet among the tag's links, where removeFromTags looks
			for (TagRelation relation : new ArrayList<TagRelation>(record.getTaggingRelations())) {
				if (local.equals(relation.getTag())) {
					record.getObjectContext().deleteObjects(relation);
				}
			}
		} else {
			record.addToTags(local);
		}
		fireValueChanged(record.getTaggingRelations());
		refresh();
	}
}
