/*
 * Renders report nodes in a tree by their name in the entry-field font with no icon. In debug mode
 * it appends the version number, for example "Name (v.3)". Nodes holding anything other than a
 * Report keep the default rendering from the superclass.
 */
package ish.oncourse.view.cell;

import ish.oncourse.AngelApp;
import ish.oncourse.cayenne.Report;
import ish.view.StyleManager;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.apache.log4j.Logger;

public class ReportSourceTreeCellRenderer extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 1L;
	
	private static final Logger logger = Logger.getLogger(ReportSourceTreeCellRenderer.class);

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf,
			int row, boolean hasFocus) {
		Component c = super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		// Non-node values or non-label components raise IllegalArgumentException.
		if (!(value instanceof DefaultMutableTreeNode) || !(c instanceof JLabel)) { throw new IllegalArgumentException(); }
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
		if (node.getUserObject() instanceof Report) {
			Report object = (Report) node.getUserObject();
	        JLabel label = ((JLabel) c);
	        label.setFont(StyleManager.EntryFieldFont);
	        Object displayString = object.getName();
	        if (AngelApp.DEBUG_MODE) {
            	displayString = displayString + " (v." + object.getVersionNumber() + ")";
            }
 
            label.setText(displayString.toString());
            // The default leaf or folder icon set by the superclass is removed for reports.
            label.setIcon(null);
            return label;
		}
		return c;
	}

}
