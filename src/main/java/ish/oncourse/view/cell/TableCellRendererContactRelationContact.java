/*
 * Renders a ContactRelation cell as the full name of the contact on the other side of the
 * relation. This is the to-contact when orginatingContactTo is set and the from-contact otherwise,
 * or "not selected" when that side is empty.
 */
package ish.oncourse.view.cell;

import ish.oncourse.cayenne.ContactRelation;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;

public class TableCellRendererContactRelationContact extends JLabel implements javax.swing.table.TableCellRenderer
{
	private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(TableCellRendererContactRelationContact.class);
	public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected, boolean hasFocus, 
			int row, int column) {

		setOpaque(true);
		setHorizontalAlignment(JLabel.LEFT);
		setBorder(new EmptyBorder(0,2,0,2));
		// A null value sets no text, so the label keeps whatever the previous cell left in it,
		// because this one label is reused for every cell.
		if(value != null) {
			ContactRelation cr = (ContactRelation)value;
			if(cr.orginatingContactTo) {
				if(cr.getToContact() == null) {
					setText("not selected");
				} else {
					setText(cr.getToContact().getFullName());
				}	
			} else {
				if(cr.getFromContact() == null) {
					setText("not selected");
				} else {
					setText(cr.getFromContact().getFullName());
				}
			}
		}
		return this;
	}
}
