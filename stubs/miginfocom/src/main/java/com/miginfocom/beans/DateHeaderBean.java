// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.beans;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.swing.JComponent;

import com.miginfocom.calendar.datearea.DefaultDateArea;
import com.miginfocom.calendar.grid.DateGrid;
import com.miginfocom.calendar.grid.GridLineException;
import com.miginfocom.calendar.header.CellDecorationRow;
import com.miginfocom.util.dates.DateRangeI;
import com.miginfocom.util.gfx.TextPainter;
import com.miginfocom.util.gfx.geometry.numbers.AtFraction;

/**
 * The header above (north) or beside (west) a date area: in each of its rows a cell, with a date label, for each unit
 * of the row's boundary type, lined up with the first row (north) or column (west) of the area's grid. Cells are
 * separated by lines unless a grid line exception leaves them out. Expanding into the corner is kept for the callers
 * and has no effect here.
 */
public class DateHeaderBean extends JComponent {

	private static final long serialVersionUID = 1L;
	private static final Color SEPARATOR = new Color(0, 0, 0, 40);

	private transient CellDecorationRow[] headerRows = new CellDecorationRow[0];
	private transient Paint backgroundPaint;
	private transient GridLineException[] gridLineExceptions = new GridLineException[0];
	private int labelRotation, textAntiAlias, expandToCorner;
	private DefaultDateArea dateArea;
	private boolean north;

	public void setHeaderRows(CellDecorationRow[] rows) {
		headerRows = rows;
		revalidate();
		repaint();
	}

	public void setBackgroundPaint(Paint paint) {
		backgroundPaint = paint;
		repaint();
	}

	public void setGridLineExceptions(GridLineException[] exceptions) {
		gridLineExceptions = exceptions;
		repaint();
	}

	/** @param quarterTurns how far the labels are turned clockwise (3: reading upwards) */
	public void setLabelRotation(int quarterTurns) {
		labelRotation = quarterTurns;
		repaint();
	}

	/** @param antiAlias 0 for plain text, else anti-aliased */
	public void setTextAntiAlias(int antiAlias) {
		textAntiAlias = antiAlias;
		repaint();
	}

	public void setExpandToCorner(int corner) {
		expandToCorner = corner;
	}

	/** Puts the header beside the date area. */
	public void setDateArea(DefaultDateArea area, boolean north) {
		this.dateArea = area;
		this.north = north;
		revalidate();
	}

	@Override
	public Dimension getPreferredSize() {
		if (isPreferredSizeSet() || dateArea == null)
			return super.getPreferredSize();
		int thickness = 0;
		for (CellDecorationRow row : headerRows)
			thickness += row.getSize();
		Dimension area = dateArea.getPreferredSize();
		return north ? new Dimension(area.width, thickness) : new Dimension(thickness, area.height);
	}

	@Override
	protected void paintComponent(Graphics g0) {
		Graphics2D g = (Graphics2D) g0.create();
		if (backgroundPaint != null) {
			g.setPaint(backgroundPaint);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		if (dateArea == null)
			return;
		if (textAntiAlias != 0)
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		DateGrid grid = dateArea.getDateGrid();
		int offset = north ? dateArea.getX() - getX() : dateArea.getY() - getY(), band = 0;
		for (CellDecorationRow row : headerRows) {
			int type = row.getBoundaryType(), lastEnd = Integer.MIN_VALUE, lead = 0;
			long start = type == DateRangeI.WHOLE ? grid.getStartMillis() : DateRangeI.floor(grid.getStartMillis(), type, null, null);
			for (int k = 0; start < grid.getEndMillis(); k++) {
				long end = type == DateRangeI.WHOLE ? grid.getEndMillis() : DateRangeI.add(start, type, 1, null, null);
				int[] span = span(grid.getRects(start, end), grid);
				if (span != null) {
					Rectangle cell = north ? new Rectangle(span[0] + offset, band, span[1] - span[0], row.getSize())
							: new Rectangle(band, span[0] + offset, row.getSize(), span[1] - span[0]);
					if (row.getBackground(k) != null) {
						g.setPaint(row.getBackground(k));
						g.fill(cell);
					}
					if (!excepted(k)) {
						g.setColor(SEPARATOR);
						g.fillRect(cell.x, cell.y, north ? 1 : cell.width, north ? cell.height : 1);
					}
					long date = type == DateRangeI.WHOLE ? (dateArea.getVisibleDateRange().getStartMillis() + dateArea.getVisibleDateRange().getEndMillis()) / 2 : start;
					// a label that would run into the one before is left out
					int at = north ? cell.x : cell.y;
					if ((row.getRepetition() == null || row.getRepetition().matches(k)) && at + lead >= lastEnd) {
						int[] drawn = paintLabel(g, row, k, new Date(date), cell);
						if (drawn != null) {
							lead = drawn[0] - at;
							lastEnd = drawn[1];
						}
					}
				}
				start = end;
			}
			band += row.getSize();
		}
		g.dispose();
	}

	/** @return the span along the header of the rectangles in the grid's first row (north) or column (west), or null */
	private int[] span(List<Rectangle> rects, DateGrid grid) {
		int[] s = null;
		int first = grid.getLines(north ? 1 : 0)[0];
		for (Rectangle r : rects)
			if ((north ? r.y : r.x) == first) {
				int lo = north ? r.x : r.y, hi = lo + (north ? r.width : r.height);
				s = s == null ? new int[] { lo, hi } : new int[] { Math.min(s[0], lo), Math.max(s[1], hi) };
			}
		return s;
	}

	private boolean excepted(int index) {
		for (GridLineException e : gridLineExceptions)
			if (e.isException(index))
				return true;
		return false;
	}

	/** @return where along the header the label starts and ends, or null when none was drawn */
	private int[] paintLabel(Graphics2D g, CellDecorationRow row, int k, Date date, Rectangle cell) {
		Font font = row.getFont(k) != null ? row.getFont(k) : getFont() != null ? getFont() : new Font(Font.DIALOG, Font.PLAIN, 10);
		Paint fg = row.getForeground(k) != null ? row.getForeground(k) : Color.black;
		int turns = row.getRotation(k) != null ? row.getRotation(k) : labelRotation;
		Rectangle r = row.getLabelPlace() != null ? row.getLabelPlace().getRect(cell, cell.width, cell.height) : cell;
		String text = row.getFormat().format(date, TimeZone.getDefault(), g.getFontMetrics(font), turns % 2 == 0 ? r.width : r.height);
		if (turns % 4 == 0) {
			Rectangle drawn = TextPainter.paint(g, text, font, fg, null, r, row.getAlignX(), row.getAlignY());
			return drawn == null ? null : north ? new int[] { drawn.x, drawn.x + drawn.width } : new int[] { drawn.y, drawn.y + drawn.height };
		}
		Graphics2D t = (Graphics2D) g.create();
		t.translate(r.getCenterX(), r.getCenterY());
		t.rotate(turns * Math.PI / 2);
		Rectangle turned = turns % 2 == 0 ? new Rectangle(-r.width / 2, -r.height / 2, r.width, r.height) : new Rectangle(-r.height / 2, -r.width / 2, r.height, r.width);
		TextPainter.paint(t, text, font, fg, null, turned, new AtFraction(0.5f), new AtFraction(0.5f));
		t.dispose();
		return north ? new int[] { r.x, r.x + r.width } : new int[] { r.y, r.y + r.height };
	}
}
