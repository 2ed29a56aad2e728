// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.beans;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import com.miginfocom.util.gfx.geometry.SizeSpec;
import com.miginfocom.util.gfx.geometry.numbers.AtFixed;

/** Sizes the rows of a date grid along one dimension; rows in the compressed ranges get the compressed size. */
public class GridDimensionLayoutBean {

	/** The compress ranges format in which ranges are times of day, "HH.mm-HH.mm", separated by commas. */
	private static final int TIME_OF_DAY = 1;

	private SizeSpec rowSizeNormal = new SizeSpec(new AtFixed(20), null, null), rowSizeCompressed;
	private int compressRowsFormat;
	private final List<int[]> compressed = new ArrayList<>();
	private boolean expandRowsToFit;

	public void setRowSizeNormal(SizeSpec size) {
		rowSizeNormal = size;
	}

	public void setRowSizeCompressed(SizeSpec size) {
		rowSizeCompressed = size;
	}

	/** @param format 1: the compress ranges are times of day */
	public void setCompressRowsFormat(int format) {
		compressRowsFormat = format;
	}

	/** @param ranges e.g. "00.00-08.00"; several separated by commas */
	public void setCompressRowsRanges(String ranges) {
		compressed.clear();
		for (String range : ranges.split(",")) {
			String[] ends = range.trim().split("-");
			compressed.add(new int[] { minutes(ends[0]), minutes(ends[1]) });
		}
	}

	/** @param b true to stretch the rows to fill the room, false to keep them at most their size */
	public void setExpandRowsToFit(boolean b) {
		expandRowsToFit = b;
	}

	public boolean isExpandRowsToFit() {
		return expandRowsToFit;
	}

	/** @return the size of the row that starts at the instant */
	public int getRowSize(long start, TimeZone zone) {
		if (rowSizeCompressed != null && compressRowsFormat == TIME_OF_DAY) {
			Calendar c = Calendar.getInstance(zone);
			c.setTimeInMillis(start);
			int minute = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
			for (int[] range : compressed)
				if (minute >= range[0] && minute < range[1])
					return rowSizeCompressed.getPreferred();
		}
		return rowSizeNormal.getPreferred();
	}

	private static int minutes(String time) {
		String[] hm = time.trim().split("[.:]");
		return Integer.parseInt(hm[0]) * 60 + (hm.length > 1 ? Integer.parseInt(hm[1]) : 0);
	}
}
