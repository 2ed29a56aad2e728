package ish.oncourse.searchtree;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.cayenne.exp.Expression;

/**
 * A node of the search tree of a list: a named filter that can be ticked. The records of the list are those matching
 * the expression of any ticked node.
 */
public class SearchTreeNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final Expression expression;
	/**
	 * A node starts unticked.
	 */
	private boolean selected;

	public SearchTreeNode(String name, Expression expression) {
		// The name is also the node's user object, so it is the label the tree shows.
		super(name);
		this.name = name;
		this.expression = expression;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the filter of this node
	 */
	public Expression getExpression() {
		return expression;
	}

	/**
	 * @return true when the node is ticked, so its filter applies
	 */
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
