package ish.view.components;

import ish.view.StyleManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.miginfocom.swing.MigLayout;

/**
 * A tree bound to a property key. With a tree model supplied by the listener for the key, the tree
 * is a choice: the object of the node chosen is passed to the listener as value. Otherwise the value
 * is the root node of a tree of records the user edits: choosing a node sends the property change
 * "select_node" (new value the node), and the + and - buttons send "add_node" and "remove_node" (old
 * value the JTree, new value the chosen node or null). The requests "select_node" and "refresh_node"
 * choose a node and redraw it.
 */
public class TreeComponent extends CustomComponent<Object> {

	private static final long serialVersionUID = 1L;

	private final JTree tree = new JTree(new DefaultTreeModel(null));
	private final JScrollPane scrollPane = new JScrollPane(tree);
	private final JPanel buttons = new JPanel();
	private boolean choice;
	private boolean updating;

	public TreeComponent() {
		setOpaque(false);
		setLayout(new BorderLayout(0, 2));
		captionLabel.setFont(StyleManager.LabelFont);
		add(captionLabel, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);
		buttons.setOpaque(false);
		buttons.setLayout(new MigLayout("insets 0", "[][]push"));
		buttons.add(createButton("+", "add_node"));
		buttons.add(createButton("-", "remove_node"));
		add(buttons, BorderLayout.SOUTH);
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				if (updating) {
					return;
				}
				// a click chooses the node before the field typed in loses the focus: the field's
				// text goes first, to the node it was typed for, as Enter would send it
				Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
				if (owner instanceof JFormattedTextField) {
					Action enter = ((JFormattedTextField) owner).getActionMap().get(JTextField.notifyAction);
					if (enter.isEnabled()) {
						enter.actionPerformed(new ActionEvent(owner, ActionEvent.ACTION_PERFORMED, null));
					}
				}
				if (choice) {
					fireValueChanged(userObject(selectedNode()));
				} else {
					fireListenerPropertyChange("select_node", null, selectedNode());
				}
			}
		});
	}

	private JButton createButton(String text, final String action) {
		JButton button = new JButton(text);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fireListenerPropertyChange(action, tree, selectedNode());
			}
		});
		return button;
	}

	private Object selectedNode() {
		return tree.getSelectionPath() == null ? null : tree.getSelectionPath().getLastPathComponent();
	}

	private static Object userObject(Object node) {
		return node instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) node).getUserObject() : node;
	}

	@Override
	protected JComponent getEditor() {
		return scrollPane;
	}

	@Override
	public void refresh() {
		TreeModel model = getCustomComponentListener() == null || getPropertyKey() == null ? null
				: getCustomComponentListener().getTreeModelForKey(getPropertyKey());
		choice = model != null;
		buttons.setVisible(!choice);
		updating = true;
		try {
			if (choice) {
				tree.setModel(model);
				tree.setRootVisible(false);
				tree.setShowsRootHandles(true);
			}
			super.refresh();
		} finally {
			updating = false;
		}
	}

	@Override
	protected void showValue(Object value) {
		super.showValue(value);
		updating = true;
		try {
			if (choice) {
				select(findNode((TreeNode) tree.getModel().getRoot(), value));
			} else if (value instanceof TreeNode && tree.getModel().getRoot() != value) {
				tree.setModel(new DefaultTreeModel((TreeNode) value));
				tree.setRootVisible(true);
			} else if (!(value instanceof TreeNode)) {
				tree.setModel(new DefaultTreeModel(null));
			}
		} finally {
			updating = false;
		}
	}

	/**
	 * @return the node under the given one holding the object (the node itself or its user object)
	 */
	private static TreeNode findNode(TreeNode node, Object object) {
		if (node == null || object == null) {
			return null;
		}
		if (node == object || object.equals(userObject(node))) {
			return node;
		}
		for (int i = 0; i < node.getChildCount(); i++) {
			TreeNode found = findNode(node.getChildAt(i), object);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private void select(TreeNode node) {
		if (node == null) {
			tree.clearSelection();
			return;
		}
		int depth = 0;
		for (TreeNode n = node; n != null; n = n.getParent()) {
			depth++;
		}
		Object[] path = new Object[depth];
		for (TreeNode n = node; n != null; n = n.getParent()) {
			path[--depth] = n;
		}
		TreePath treePath = new TreePath(path);
		tree.setSelectionPath(treePath);
		tree.scrollPathToVisible(treePath);
	}

	/**
	 * Handles "select_node" (chooses the node, telling the listener) and "refresh_node" (redraws the
	 * node) besides the common requests.
	 */
	@Override
	protected void propertyChanged(String id, Object value) {
		if ("select_node".equals(id)) {
			select(findNode((TreeNode) tree.getModel().getRoot(), value));
		} else if ("refresh_node".equals(id)) {
			TreeNode node = findNode((TreeNode) tree.getModel().getRoot(), value);
			if (node != null && tree.getModel() instanceof DefaultTreeModel) {
				((DefaultTreeModel) tree.getModel()).nodeChanged(node);
			}
		} else {
			super.propertyChanged(id, value);
		}
	}

	@Override
	protected void updateEnabled(boolean enabled) {
		tree.setEnabled(enabled);
		for (java.awt.Component c : buttons.getComponents()) {
			c.setEnabled(enabled);
		}
	}
}
