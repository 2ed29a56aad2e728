/*
 * Renders a ContactRelation cell as its relation type named from the other contact's side. For
 * example, when orginatingContactTo is set, it shows the type's from-contact name, then " of ",
 * then the to-contact's name. A missing relation type shows "not selected".
 */
package ish.oncourse.view.cell;

import ish.oncourse.cayenne.ContactRelation;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;

public class TableCellRendererContactRelationType extends JLabel implements javax.swing.table.TableCellRenderer
{
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(TableCellRendererContactRelationType.class);

	public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected, boolean hasFocus, 
			int row, int column) {

		setOpaque(true);
		setHorizontalAlignment(JLabel.LEFT);
		setBorder(new EmptyBorder(0,2,0,2));
		if(value != null) {
			ContactRelation cr = (ContactRelation)value;
			if(cr.getRelationType() != null) {
				// If orginatingContactTo is set but the to-contact is missing, this falls through
				// to the from-contact branch and uses the type's to-contact name. If that contact
				// is missing too, no text is set.
				if(cr.orginatingContactTo && cr.getToContact() != null) {
					setText(cr.getRelationType().getFromContactName() + " of " + cr.getToContact().getName());
				} else if(cr.getFromContact() != null) {
					setText(cr.getRelationType().getToContactName() + " of " + cr.getFromContact().getName());
				}
			} else {
				setText("not selected");
			}
		}
		return this;
	}
}
