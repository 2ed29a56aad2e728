// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.calendar.grid;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import com.miginfocom.beans.GridDimensionLayoutBean;
import com.miginfocom.util.dates.DateRangeI;

/**
 * The geometry of a date area: its range is cut into lines (at each wrap boundary) and each line into cells. In primary
 * dimension 0 time runs along x and the lines stack downwards (a month); in dimension 1 time runs downwards and the
 * lines stand side by side (days of a week).
 */
public class DateGrid {

	private final long[] lines;
	private final long[][] cells;
	private final int[][] cellPos;
	private final int dimension, lineSize, primaryWeight;
	private final Rectangle bounds;

	/**
	 * @param wrap the boundary type that starts a new line, or null for one line
	 * @param primaryLayout sizes the cells along the time axis, or null for equal cells
	 * @param secondaryLayout sizes the lines, or null to share the room equally
	 */
	public DateGrid(DateRangeI range, int cellType, int cellCount, Integer wrap, int dimension, GridDimensionLayoutBean primaryLayout,
			GridDimensionLayoutBean secondaryLayout, Rectangle bounds) {
		this.dimension = dimension;
		this.bounds = bounds;
		TimeZone zone = TimeZone.getDefault();
		Locale locale = Locale.getDefault();
		long t = DateRangeI.floor(range.getStartMillis(), wrap != null ? wrap : cellType, zone, locale);
		long end = Math.max(range.getEndMillis(), t + 1);
		List<Long> l = new ArrayList<>();
		l.add(t);
		while (t < end)
			l.add(t = DateRangeI.add(t, wrap != null ? wrap : cellType, wrap != null ? 1 : cellCount, zone, locale));
		if (wrap == null)
			l.subList(1, l.size() - 1).clear();
		lines = l.stream().mapToLong(Long::longValue).toArray();

		int n = lines.length - 1, primary = dimension == 0 ? bounds.width : bounds.height, secondary = dimension == 0 ? bounds.height : bounds.width;
		cells = new long[n][];
		cellPos = new int[n][];
		int firstWeight = 0;
		for (int k = 0; k < n; k++) {
			List<Long> c = new ArrayList<>();
			List<Integer> w = new ArrayList<>();
			for (long s = lines[k]; s < lines[k + 1]; s = Math.min(DateRangeI.add(s, cellType, cellCount, zone, locale), lines[k + 1])) {
				c.add(s);
				w.add(primaryLayout != null ? primaryLayout.getRowSize(s, zone) : 20);
			}
			c.add(lines[k + 1]);
			cells[k] = c.stream().mapToLong(Long::longValue).toArray();
			int total = w.stream().mapToInt(Integer::intValue).sum(), sum = 0;
			double scale = primaryLayout == null || primaryLayout.isExpandRowsToFit() || total > primary ? (double) primary / Math.max(1, total) : 1;
			cellPos[k] = new int[c.size()];
			for (int j = 0; j < w.size(); j++)
				cellPos[k][j + 1] = (int) Math.round((sum += w.get(j)) * scale);
			if (k == 0)
				firstWeight = total;
		}
		primaryWeight = firstWeight;
		int fit = secondary / n;
		lineSize = secondaryLayout == null || secondaryLayout.isExpandRowsToFit() ? fit : Math.min(fit, secondaryLayout.getRowSize(lines[0], zone));
	}

	public long getStartMillis() {
		return lines[0];
	}

	public long getEndMillis() {
		return lines[lines.length - 1];
	}

	public int getLineCount() {
		return lines.length - 1;
	}

	/** @return the cell boundaries of the line, its start and end included */
	public long[] getCellBoundaries(int line) {
		return cells[line].clone();
	}

	/** @return the size along the time axis that the primary layout asks for a line */
	public int getPrimaryWeight() {
		return primaryWeight;
	}

	/** @return one rectangle for each line that the range [start, end) touches (a point range gives an empty one) */
	public List<Rectangle> getRects(long start, long end) {
		List<Rectangle> r = new ArrayList<>();
		for (int k = 0; k < getLineCount(); k++) {
			long a = Math.max(start, lines[k]), b = Math.min(end, lines[k + 1]);
			if (a < b || start == end && start >= lines[k] && start < lines[k + 1])
				r.add(rect(k, position(k, a), b >= lines[k + 1] ? cellPos[k][cellPos[k].length - 1] : position(k, b)));
		}
		return r;
	}

	/** @return the instant at the point, which is moved into the grid first */
	public long getTimeAt(Point p) {
		int k = lineAt(p), j = cellAt(k, p), at = primaryAt(p);
		long[] c = cells[k];
		int[] pos = cellPos[k];
		return c[j] + (long) ((double) (Math.min(Math.max(at, pos[j]), pos[j + 1]) - pos[j]) * (c[j + 1] - c[j]) / Math.max(1, pos[j + 1] - pos[j]));
	}

	/** @return the start and end of the cell at the point, which is moved into the grid first */
	public long[] getCellAt(Point p) {
		int k = lineAt(p), j = cellAt(k, p);
		return new long[] { cells[k][j], cells[k][j + 1] };
	}

	/** @return the places of the grid lines along x (dimension 0) or y (dimension 1), both edges included */
	public int[] getLines(int dim) {
		int n = dim == dimension ? cellPos[0].length : lines.length, origin = dim == 0 ? bounds.x : bounds.y;
		int[] r = new int[n];
		for (int i = 0; i < n; i++)
			r[i] = origin + (dim == dimension ? cellPos[0][i] : i * lineSize);
		return r;
	}

	/**
	 * @param dim 0 for the column at the point, 1 for the row
	 * @return the row or column, or null when the point lies more than maxDistance pixels outside the grid
	 */
	public GridRow getRowAt(int dim, Point p, int maxDistance) {
		Rectangle around = new Rectangle(bounds);
		around.grow(maxDistance, maxDistance);
		if (!around.contains(p))
			return null;
		int[] at = getLines(dim);
		int i = 0;
		while (i < at.length - 2 && (dim == 0 ? p.x : p.y) >= at[i + 1])
			i++;
		return new GridRow(dim, i);
	}

	private Rectangle rect(int k, int p1, int p2) {
		int c = k * lineSize;
		return dimension == 0 ? new Rectangle(bounds.x + p1, bounds.y + c, p2 - p1, lineSize) : new Rectangle(bounds.x + c, bounds.y + p1, lineSize, p2 - p1);
	}

	private int position(int k, long t) {
		long[] c = cells[k];
		int j = 0;
		while (j < c.length - 2 && t >= c[j + 1])
			j++;
		return cellPos[k][j] + (int) ((t - c[j]) * (cellPos[k][j + 1] - cellPos[k][j]) / Math.max(1, c[j + 1] - c[j]));
	}

	private int primaryAt(Point p) {
		return dimension == 0 ? p.x - bounds.x : p.y - bounds.y;
	}

	private int lineAt(Point p) {
		int c = dimension == 0 ? p.y - bounds.y : p.x - bounds.x;
		return Math.min(Math.max(c / Math.max(1, lineSize), 0), getLineCount() - 1);
	}

	private int cellAt(int k, Point p) {
		int at = primaryAt(p), j = 0;
		while (j < cellPos[k].length - 2 && at >= cellPos[k][j + 1])
			j++;
		return j;
	}
}
