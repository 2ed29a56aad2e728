package ish.view.components;

import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.controller.EditController;
import ish.view.PersistentObjectTableModel;
import ish.view.StyleManager;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

/**
 * A sheet choosing records to link to the record of an editor: the candidates are listed in a
 * table; OK (or a double click) adds the selected ones to the collection of the given key of the
 * record, in the editor's context, then closes the sheet and refreshes the editor. Sorting the table
 * fires the property change "sortOrderChanged".
 * 
 * @param <T> type of the records chosen
 */
public class ManyToManyModal<T extends PersistentObjectI> extends JPanel {

	private static final long serialVersionUID = 1L;

	private final EditController<?> controller;
	private final String propertyKey;
	private final Table table;

	/**
	 * @param model the candidates, with their columns
	 * @param controller the editor of the record the chosen ones are added to
	 * @param propertyKey the key of the collection they are added to
	 */
	public ManyToManyModal(PersistentObjectTableModel<T> model, EditController<?> controller, String propertyKey) {
		this.controller = controller;
		this.propertyKey = propertyKey;
		this.table = new Table(model);
		table.addPropertyChangeListener("sortOrderChanged", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				firePropertyChange("sortOrderChanged", evt.getOldValue(), evt.getNewValue());
			}
		});
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A double click below the last row does nothing; on a row it adds the selection,
				// which the first click has already set.
				if (e.getClickCount() == 2 && table.rowAtPoint(e.getPoint()) >= 0) {
					addSelected();
				}
			}
		});

		JLabel title = new JLabel("Select the records to add");
		title.setFont(StyleManager.SubHeadFont);
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setPreferredSize(new Dimension(500, 250));
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addSelected();
			}
		});

		setLayout(new MigLayout("wrap 1, insets 15", "[grow, fill]", "[][grow, fill][]"));
		add(title);
		add(scrollPane);
		// The cancel and ok tags let MigLayout put the buttons in the platform's order; sizegroup
		// b gives both the same width.
		add(cancel, "split 2, tag cancel, sizegroup b");
		add(ok, "tag ok, sizegroup b");
	}

	private void addSelected() {
		PersistentObjectI record = (PersistentObjectI) controller.getRecord();
		// With no row selected nothing is added, but the sheet still closes.
		for (int row : table.getSelectedRows()) {
			// Each chosen record is brought into the record's own context first, because Cayenne
			// relates only objects of the same context.
			record.addValueForKey(propertyKey, record.getObjectContext().localObject(table.getRow(row)));
		}
		close();
	}

	private void close() {
		// Cancel goes through here too, so the editor is refreshed and validated even when nothing
		// was added.
		controller.getFrame().removeSheet();
		// The value change for the key makes the components bound to it show the new collection.
		controller.fireEvent(new CustomValueChangeEvent(this, propertyKey));
		controller.processValidation();
	}
}
