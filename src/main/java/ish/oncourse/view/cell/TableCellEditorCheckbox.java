/*
 * Table cell editor that toggles a Boolean property on the row's record. Each edit builds a fresh
 * CheckboxEditor for the row, which writes the new value as soon as it is clicked, either through
 * the optional listener or straight onto the record, so stopping the edit has nothing left to
 * commit. Optional flags show a null value as a partial tick and let clicks cycle back to null.
 * Custom ticked and unticked icons can replace the shared ones from TableCellRendererBoolean.
 */
package ish.oncourse.view.cell;

import ish.event.CustomComponentListener;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.view.PersistentObjectTableModel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JTable;

import org.apache.log4j.Logger;

public class TableCellEditorCheckbox extends DefaultCellEditor {
	
	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(TableCellEditorCheckbox.class);
	
	String property;
	CustomComponentListener listener;
	/**
	 * When true, a null property shows the partial icon instead of an unticked box.
	 */
	private boolean displayNullAsPartial;
	/**
	 * Used only together with displayNullAsPartial; lets a click set the property back to null.
	 */
	private boolean allowPartialSelection;

	ImageIcon tickedImage;
	ImageIcon untickedImage;
	
	public TableCellEditorCheckbox(String property, CustomComponentListener listener) throws NullPointerException {
		super(new JCheckBox());
		
		this.property = property;
		this.listener = listener;
	}
	
	public TableCellEditorCheckbox(String property, CustomComponentListener listener, boolean partialDisplay, boolean partialSelection) throws NullPointerException {
		this(property, listener);
		this.displayNullAsPartial = partialDisplay;
		this.allowPartialSelection = partialSelection;
	}
	
	public TableCellEditorCheckbox(String property) throws NullPointerException {
		this(property, null);
	}
	
	public TableCellEditorCheckbox(String property, CustomComponentListener listener, ImageIcon tickedImage, ImageIcon untickedImage) throws NullPointerException {
		this(property, listener);
		// Custom icons mean a plain two-state box, so both partial flags are forced off.
		displayNullAsPartial = false;
		allowPartialSelection = false;
		this.tickedImage = tickedImage;
		this.untickedImage = untickedImage;
	}
	

	
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		CheckboxEditor ce = new CheckboxEditor( ((PersistentObjectTableModel) table.getModel()).getRow(row),table );
		ce.setFont(table.getFont());
		ce.setSelectedIcon(getTickedIcon());
		// A partial icon set by the constructor is kept; otherwise the unticked icon is applied.
		if (!ce.isUnknown()) {
			ce.setIcon(getUntickedIcon());
		}
        return ce;
    }
	
	
	 public boolean stopCellEditing() {
		 // The value was already written in actionPerformed, so the edit is cancelled rather than
		 // committed.
		 cancelCellEditing();
		 return true;
	 }
	
	
	
	
	 public CustomComponentListener getListener() {
		 return listener;
	 }
	
	 public Icon getTickedIcon() {
		 if (tickedImage != null) {
			 return tickedImage;
		 }
		 return TableCellRendererBoolean.ICON_SELECTED;
	 }
	
	 public Icon getUntickedIcon() {
		 if (untickedImage != null) {
			 return untickedImage;
		 }
		 return TableCellRendererBoolean.ICON_NOT_SELECTED;
	 }

	protected class CheckboxEditor extends JCheckBox implements ActionListener {
		private static final long serialVersionUID = 1L;
		PersistentObjectI po;
		JTable table;

		public CheckboxEditor(PersistentObjectI value,JTable table) {
			this.table=table;
			// With no record the box stays unticked and no action listener is added.
			if (value ==null) {
				return;
			}
		   Object currentValue = value.getValueForKey(property);
		   Boolean b = (Boolean) currentValue;
		   if (displayNullAsPartial) {
			   setSelected(b != null && b.booleanValue());
		   } else {
			   if (b == null) {
				   b = Boolean.FALSE;
			   }
               this.setSelected(b);
		   }
           this.po = value;
           this.addActionListener(this);
           this.setOpaque(false);
           if (displayNullAsPartial) {
        	   this.setIsUnknown(b == null);
           }
       }
		
		
		public void actionPerformed(ActionEvent actionEvent) {
			// Clicks on a disabled table flip the box but write nothing.
			if(table.isEnabled() == true){
				// Three-state cycle. JCheckBox flips its selection before this runs, so starting
				// from null: click 1 leaves the box selected but still unknown, and the else
				// branch writes true; click 2 leaves it unselected and writes false; click 3
				// leaves it selected and not unknown, so the first branch clears it, shows the
				// partial icon and writes null.
				if (displayNullAsPartial && allowPartialSelection) {
					if (isSelected() && !isUnknown()) {
						setSelected(false);
						setIsUnknown(true);
						// A listener, when present, receives the change in place of the direct
						// write.
						if (getListener() != null) {
							getListener().valueChanged(po, property, null);
						} else {
							po.setValueForKey(property, null);
						}
					} else {
						setIsUnknown(false);
				
						if (getListener() != null) {
							getListener().valueChanged(po, property, isSelected());
						} else {
							po.setValueForKey(property, isSelected());
						}
					}
				} else {
					setIsUnknown(false);
					
					if (getListener() != null) {
						getListener().valueChanged(po, property, isSelected());
					} else {
						po.setValueForKey(property, isSelected());
					}
				}
			}
		}
		
		
		
		public void setIsUnknown(boolean unknown) {
			if (unknown) {
				setIcon(TableCellRendererBoolean.ICON_PARTIALLY_SELECTED);
			} else {
				setIcon(isSelected() ? getTickedIcon() : getUntickedIcon());
			}
		}
		
		public boolean isUnknown() {
			// The unknown state is held only in which icon is showing, not in a separate field.
			return TableCellRendererBoolean.ICON_PARTIALLY_SELECTED.equals(getIcon());
		}
	}

}
