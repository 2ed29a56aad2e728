package ish.view.components;

import ish.oncourse.cayenne.PersistentObjectI;
import ish.view.PersistentObjectTableModel;
import ish.view.StyleManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;
import javax.swing.table.TableCellRenderer;

/**
 * A table of records of a {@link PersistentObjectTableModel}, with its columns. Rows alternate
 * their background; clicking a header sorts by that column (again reverses the order) and fires
 * the property change "sortOrderChanged". Clicks and moves over a cell drawn by an
 * {@link ish.oncourse.view.cell.TableCellRenderer} are passed to it (x relative to the cell, y to the
 * table) so it can open links. A record dragged from the table is transferred as itself.
 */
public class Table extends JTable {

	private static final long serialVersionUID = 1L;

	public static final Color ROW_BACKGROUND_COLOUR_EVEN = Color.WHITE;
	public static final Color ROW_BACKGROUND_COLOUR_ODD = new Color(237, 243, 254);

	private final boolean displayLinks = true;
	private boolean sortable = true;

	public Table(final PersistentObjectTableModel<?> model) {
		super(model, model.getColumnModel());
		setAutoCreateColumnsFromModel(false);
		setFont(StyleManager.SublistCellFont);
		setRowHeight(20);
		setShowGrid(false);
		setIntercellSpacing(new Dimension(0, 0));
		setFillsViewportHeight(true);

		MouseAdapter toRenderer = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				passToRenderer(e);
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				passToRenderer(e);
			}
		};
		addMouseListener(toRenderer);
		addMouseMotionListener(toRenderer);

		getTableHeader().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int column = columnAtPoint(e.getPoint());
				if (column < 0 || !sortable) {
					return;
				}
				boolean ascending = model.getColumnModel().getSortColumn() != model.getColumnModel().getColumn(column)
						|| !model.getColumnModel().isSortAscending();
				model.getColumnModel().setSortColumn(column, ascending);
				model.sort();
				firePropertyChange("sortOrderChanged", null, model.getColumnModel().getColumn(column).getKey());
			}
		});

		setTransferHandler(new TransferHandler() {
			private static final long serialVersionUID = 1L;

			@Override
			public int getSourceActions(JComponent c) {
				return COPY_OR_MOVE | LINK;
			}

			@Override
			protected Transferable createTransferable(JComponent c) {
				return getSelectedRow() < 0 ? null : (Transferable) getRow(getSelectedRow());
			}
		});
	}

	/**
	 * @return the record shown in the given row of the view
	 */
	public PersistentObjectI getRow(int viewRow) {
		return viewRow < 0 || viewRow >= getRowCount() ? null : ((PersistentObjectTableModel<?>) getModel()).getRow(convertRowIndexToModel(viewRow));
	}

	/**
	 * @param sortable false keeps the order of the rows when a header is clicked
	 */
	public void setSortable(boolean sortable) {
		this.sortable = sortable;
	}

	/**
	 * @return true when cell renderers draw their links
	 */
	public boolean getDisplayLinks() {
		return displayLinks;
	}

	private void passToRenderer(MouseEvent e) {
		int row = rowAtPoint(e.getPoint());
		int column = columnAtPoint(e.getPoint());
		if (row < 0 || column < 0) {
			return;
		}
		TableCellRenderer renderer = getCellRenderer(row, column);
		if (renderer instanceof ish.oncourse.view.cell.TableCellRenderer) {
			Rectangle cell = getCellRect(row, column, false);
			MouseEvent inCell = new MouseEvent(this, e.getID(), e.getWhen(), e.getModifiersEx(), e.getX() - cell.x, e.getY(),
					e.getClickCount(), e.isPopupTrigger(), e.getButton());
			if (e.getID() == MouseEvent.MOUSE_CLICKED) {
				((ish.oncourse.view.cell.TableCellRenderer) renderer).mouseClicked(inCell);
			} else {
				((ish.oncourse.view.cell.TableCellRenderer) renderer).mouseMoved(inCell);
			}
			repaint(cell);
		}
	}

	/**
	 * Alternates the background of the rows that are not selected, unless the record asks for its
	 * own colours; every cell of a selected row shows the selection colours.
	 */
	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		Component c = super.prepareRenderer(renderer, row, column);
		if (!isRowSelected(row)) {
			PersistentObjectI record = getRow(row);
			Color background = record == null ? null : record.getSpecialColorForTableBackground();
			Color foreground = record == null ? null : record.getSpecialColorForTableForeground();
			c.setBackground(background != null ? background : row % 2 == 0 ? ROW_BACKGROUND_COLOUR_EVEN : ROW_BACKGROUND_COLOUR_ODD);
			c.setForeground(foreground != null ? foreground : getForeground());
		} else {
			c.setBackground(getSelectionBackground());
			c.setForeground(getSelectionForeground());
		}
		return c;
	}
}
