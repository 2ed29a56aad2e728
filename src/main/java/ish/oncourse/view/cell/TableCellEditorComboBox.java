/*
 * Table cell editor offering a fixed map of choices. The combo box lists the map's keys and, when
 * one is picked, stores the matching map value on the record under the given key. Each edit builds
 * a new ComboEditor bound either to the cell value itself, when that is a persistent object, or to
 * the table row's record. Tag records get a renderer that indents each entry by its depth in the
 * tag tree.
 */
package ish.oncourse.view.cell;

import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.view.PersistentObjectTableModel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;

import org.apache.log4j.Logger;

public class TableCellEditorComboBox extends DefaultCellEditor {

	private static final long serialVersionUID = 1L;
	
	private static final Logger logger = Logger.getLogger(TableCellEditorComboBox.class);
	
	private String key;
	private Map<String, ?> choices;
	
	public TableCellEditorComboBox(String key, Map<String, ?> choices) throws NullPointerException {
		// The map must be non-null, since its keys fill the base combo box.
		super(new JComboBox(choices.keySet().toArray()));
		logger.debug("init");
		
		this.key = key;
		this.choices = choices;
	}
	
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		ComboEditor ce = null;
		// A persistent object in the cell is edited directly; any other value means the row's
		// record is edited.
		if (value instanceof PersistentObject) {
			ce = new ComboEditor((PersistentObject) value, choices);
		} else {
			 ce = new ComboEditor( ((PersistentObjectTableModel) table.getModel()).getRow(row), choices);
		}
		ce.setFont(table.getFont());
        return ce;
    }
	
	
	public boolean stopCellEditing() {
		// The selection is written in actionPerformed, so there is nothing to commit here.
		cancelCellEditing();
		return true;
	}
	
	
	
	 protected class ComboEditor extends JComboBox implements ActionListener {
	
		private static final long serialVersionUID = 1L;
		PersistentObjectI po;
	    Map<String,?> values;

	       public ComboEditor(PersistentObjectI value, Map<String,?> values) {
	           this.po = value;
	           this.values = values;
	           setModel(new DefaultComboBoxModel(values.keySet().toArray()));
	           // The current property value is passed as the selected item, so it is matched
	           // against the map's keys, not its values.
	           setSelectedItem(value.getValueForKey(key));
	           // The listener is added after the initial selection, so showing the current value
	           // does not write back to the record.
	           addActionListener(this);
	           
	           if (value instanceof Tag) {
	           	setRenderer(new TreeNodeListCellRenderer());
	           }
	       }

	       public void actionPerformed(ActionEvent actionEvent) {
	           po.setValueForKey(key, values.get(getSelectedItem()));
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
				text = " " + text;
			}
			
			return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
				
		}
	}
}
