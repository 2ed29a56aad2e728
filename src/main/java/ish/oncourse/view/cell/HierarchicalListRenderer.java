/*
 * Renders tree nodes whose user object is a persistent record by showing one property of that
 * record, read by key, in the entry-field font. Any other node keeps the default label from the
 * superclass. The renderer is built once with the property key and reused for every row the tree
 * paints.
 */
package ish.oncourse.view.cell;

import ish.oncourse.cayenne.glue.PersistentObject;
import ish.view.StyleManager;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.apache.log4j.Logger;

public class HierarchicalListRenderer<T extends PersistentObject> extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(HierarchicalListRenderer.class);
	private String property;

	public HierarchicalListRenderer(String property) {
		this.property = property;
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf,
			int row, boolean hasFocus) {
		Component c = super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		// Only DefaultMutableTreeNode values and label components are accepted; anything else
		// raises IllegalArgumentException before any cast is made.
		if (!(value instanceof DefaultMutableTreeNode) || !(c instanceof JLabel)) { throw new IllegalArgumentException(); }
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
		if(node.getUserObject()!=null){
			logger.warn( (node.getUserObject()).getClass() );
		}
		
		if (node.getUserObject() instanceof PersistentObject) {
			@SuppressWarnings("unchecked")
			T object = (T) node.getUserObject();
	        JLabel label = ((JLabel) c);
	        label.setFont(StyleManager.EntryFieldFont);
	        // The key given to the constructor is looked up on every paint, so the label follows
	        // the record's current value.
	        Object displayString = object.getValueForKey(property);
	        
            label.setText(displayString.toString());
            logger.warn(property + " " + displayString);    
            
            return label;
		}
		return c;
	}

}
