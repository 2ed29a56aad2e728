/*
 * A read-only Swing table that lets callers give single cells their own renderer, keyed by row and
 * column. Any cell without one falls back to a new default renderer. setCellRenderer adds or
 * removes entries, cleanRenderers drops them all, and getCellRenderer looks them up when the table
 * paints.
 */
package ish.oncourse.controller.deduplication;

import java.awt.Color;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.apache.log4j.Logger;

public class Difftable extends JTable {

	private static final Logger logger = Logger.getLogger(Difftable.class);
	
	/**
	 * Default serial version UID.
	 */
	private static final long serialVersionUID = 1L;

	private Map<String, TableCellRenderer> cellRenderers;

	/**
	 * Default constructor.
	 * 
	 */
	public Difftable() {
		super();
		// The map is created here because getCellRenderer reads it without a null check.
		this.cleanRenderers();
		this.setGridColor(Color.WHITE.darker());
		this.setShowVerticalLines(false);
	}
	
	/**
	 * Keys join row and column with a comma, so cell (3, 12) maps to "3,12". The separator keeps
	 * (31, 2) and (3, 12) apart.
	 */
	private String createKey (int row, int col) {
		return row + "," + col;
	}

	
	public TableCellRenderer getCellRenderer(int row, int column) {
		logger.debug("getting r : " + row + " " + column);
		Object rendderer = cellRenderers.get(createKey(row, column));
		if (rendderer == null) {
			return new DefaultTableCellRenderer();
		}
		return (TableCellRenderer) rendderer;
	}
	
	
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	public void setCellRenderer (int row, int column, TableCellRenderer tcr) {
		logger.debug("setting r : " + row + " " + column);
		 String key = createKey(row, column);
		 // A null renderer removes the cell's entry, so the cell goes back to the default
		 // renderer.
		 if (tcr == null) {
			 cellRenderers.remove(key);
		 }
		 else{
			 cellRenderers.put(key, tcr);
		 }
	 }
	
	public void cleanRenderers() {
		 // Replaces the map instead of clearing it, which discards every per-cell renderer at
		 // once.
		 this.cellRenderers = new LinkedHashMap<String, TableCellRenderer>();
	 }

	
}
