/*
 * Cell editor for tables and trees that edits one property of a record as formatted text. Each
 * edit creates a FormattedEditor bound to the record. Every text insertion or removal is parsed
 * with the formatter and written to the record at once, so stopping the edit just cancels. The
 * formatter is the one given to the constructor or, when none is given, the default that
 * PersistentObject supplies for the record's class and key.
 */
package ish.oncourse.view.cell;

import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.view.PersistentObjectTableModel;

import java.awt.Component;
import java.text.ParseException;

import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;

import org.apache.log4j.Logger;

public class TableCellEditorFormattedField extends DefaultCellEditor {
	
	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(TableCellEditorFormattedField.class);
	
	String key;
	DefaultFormatter formatter;

	
	public TableCellEditorFormattedField(String key, DefaultFormatter formatter) {
		super(new JFormattedTextField());
		logger.debug("init");
		
		this.key = key;
		this.formatter = formatter;
	}
	
	public TableCellEditorFormattedField(String key) {
		// The cast selects the two-argument constructor with a null formatter.
		this(key, (DefaultFormatter) null);
	}

	@Override
	public Component getTreeCellEditorComponent(JTree tree, Object value,
			boolean isSelected, boolean expanded, boolean leaf, int row) {
		// The tree node value must itself be the record being edited.
		FormattedEditor fe = new FormattedEditor((PersistentObject) value);
		fe.setFont(tree.getFont());
        return fe;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		FormattedEditor fe = new FormattedEditor(  ((PersistentObjectTableModel) table.getModel()).getRow(row));
		fe.setFont(table.getFont());
        return fe;
    }
	
	
	 public boolean stopCellEditing() {
		 cancelCellEditing();
		 return true;
	 }
	
	
	

	protected class FormattedEditor extends JFormattedTextField implements DocumentListener {
		
		private static final long serialVersionUID = 1L;
		PersistentObjectI object;

	    public FormattedEditor(PersistentObjectI value) {
	            object = value;
	            if (formatter == null) {
	              DefaultFormatter defaultFormatter = PersistentObject.getDefaultFormatterForKey(object.getClass(), key);
	              // The same formatter serves as default, display and edit formatter.
	              DefaultFormatterFactory factory = new DefaultFormatterFactory(defaultFormatter, defaultFormatter, defaultFormatter);
	              setFormatterFactory(factory);
	            } else {
	            	 DefaultFormatterFactory factory = new DefaultFormatterFactory(formatter, formatter, formatter);
	            	 setFormatterFactory(factory);
	            }
	            setValue(object.getValueForKey(key));
	            // The listener is attached after setValue, so loading the initial text does not
	            // write back to the record.
	            this.getDocument().addDocumentListener(this);
	    }

	    public void insertUpdate(DocumentEvent documentEvent) {
	           // The current text is parsed here, since getValue may still hold the previous
	           // value while typing.
	           copyTextToObject();
		}

		/**
		 * Deletions are parsed the same way as insertions, so removing characters updates the
		 * record too.
		 */
		public void removeUpdate(DocumentEvent documentEvent) {
	           copyTextToObject();
		}

		private void copyTextToObject() {
			try {
				object.setValueForKey(key, getFormatter().stringToValue(getText()));
			} catch (ParseException e) {
				// incomplete input: keep the last stored value
			}
		}

		/**
		 * Attribute changes leave the text as it is, so nothing is written.
		 */
		public void changedUpdate(DocumentEvent documentEvent) {}
	   }
	
}
