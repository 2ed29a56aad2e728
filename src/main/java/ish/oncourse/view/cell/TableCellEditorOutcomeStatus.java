/*
 * Table cell editor that sets an Outcome's status from a combo box of display names. The choice
 * list depends on whether the outcome has a module: without one the non-VET status map is used,
 * with one the VET map. Display names are the map keys, and each selection maps the picked key
 * back to its status.
 */
package ish.oncourse.view.cell;

import ish.common.types.OutcomeStatus;
import ish.oncourse.cayenne.Outcome;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.view.PersistentObjectTableModel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;

import org.apache.log4j.Logger;

public class TableCellEditorOutcomeStatus extends DefaultCellEditor {
	
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(TableCellEditorOutcomeStatus.class);
	
	public TableCellEditorOutcomeStatus() throws NullPointerException {
		super(new JComboBox());
		logger.debug("init");
	}
	
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		ComboEditor ce = new ComboEditor( ((PersistentObjectTableModel) table.getModel()).getRow(row));
		ce.setFont(table.getFont());
        return ce;
    }
	
	
	public boolean stopCellEditing() {
		cancelCellEditing();
		return true;
	}
	
	
	
	 protected class ComboEditor extends JComboBox implements ActionListener {
	
		private static final long serialVersionUID = 1L;
		Outcome o;
	    
		/**
		 * Recomputed on every call, so both the list and the lookup follow the outcome's current
		 * module.
		 */
		private Map<String,OutcomeStatus> values() {
			if (o.getModule() == null) {
				/* non vet */
				return OutcomeStatus.STATUS_CHOICES_NON_VET;
			} 
				return OutcomeStatus.STATUS_CHOICES_VET;
			}

	       public ComboEditor(PersistentObjectI value) {
	           o = (Outcome)value;
	           setModel(new DefaultComboBoxModel(values().keySet().toArray()));
	           // The outcome must already have a status. It is selected before the listener is
	           // added, so showing the current status writes nothing.
	           setSelectedItem( o.getStatus().getDisplayName());
	           addActionListener(this);
	       }

	       public void actionPerformed(ActionEvent actionEvent) {
	           o.setStatus(values().get(getSelectedItem()));
	       }
	   }
}
