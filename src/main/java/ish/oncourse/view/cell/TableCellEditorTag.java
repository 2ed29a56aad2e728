/*
 * Table cell editor that picks the tag of a TagRelation from the children of the tag shown one
 * column to the left. Each edit builds a ComboEditor that lists those child tags, indented by
 * depth, and writes the chosen tag to the relation straight away. When the cell or the left-hand
 * tag is null, an empty combo box with no listener is returned.
 */
package ish.oncourse.view.cell;

import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.TagRelation;
import ish.oncourse.cayenne.glue.PersistentObject;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;

import org.apache.log4j.Logger;

public class TableCellEditorTag extends DefaultCellEditor {
	
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(TableCellEditorTag.class);
	
	public TableCellEditorTag() throws NullPointerException {
		super(new JComboBox());
		logger.debug("init");
	}
	
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		
		// The column to the left must hold the parent Tag, and this cell a TagRelation.
		if(value!=null && table.getValueAt(row, column-1)!=null){
			Map<String, Tag> choices = ((Tag)table.getValueAt(row,column-1)).getAllChildren();
			return new ComboEditor( (PersistentObject) value, choices);
		}
		return new JComboBox();	
    }
	
	
	public boolean stopCellEditing() {
		cancelCellEditing();
		return true;
	}
	
	
	
	 protected class ComboEditor extends JComboBox implements ActionListener {
	
		private static final long serialVersionUID = 1L;
		TagRelation tr;
	    
	       public ComboEditor(PersistentObject value, Map<String,Tag> values) {
	    	   // The items are the Tag objects themselves; the map's string keys are not shown.
	    	   super(values.values().toArray());
	           tr = (TagRelation)value;
	           setSelectedItem( tr.getTag() );
	           addActionListener(this);
	           setRenderer(new TreeNodeListCellRenderer());
	       }

	       public void actionPerformed(ActionEvent actionEvent) {
	           tr.setTag(((Tag)getSelectedItem()) );
	       }
	   }
	 
	 public class TreeNodeListCellRenderer extends DefaultListCellRenderer {
			
		private static final long serialVersionUID = 1L;
			
		@Override
		public Component getListCellRendererComponent(
				JList list, 
				Object value, 
				int index, 
				boolean isSelected, 
				boolean cellHasFocus) {	
			
			Tag node = (Tag)value;
			String text = node.getName();
			
			// indent the name by the tag's depth in the tree
			while (node != null) {
				node = node.getParentTag_2();
				// Two spaces per step up, counting the step from a root to null, so a root tag
				// gets two spaces and its child four.
				text = "  " + text;
			}
			
			return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
				
		}
	}
}
