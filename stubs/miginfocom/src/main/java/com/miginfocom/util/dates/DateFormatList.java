// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.util.dates;

import java.awt.FontMetrics;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A list of date formats, separated by "|", from the longest to the shortest; the first whose text fits is used. Besides
 * SimpleDateFormat patterns, "nE" gives the first n letters of the day's name.
 */
public class DateFormatList {

	private final String[] formats;
	private final Locale locale;

	/** @param locale null for the default locale */
	public DateFormatList(String formats, Locale locale) {
		this.formats = formats.split("\\|");
		this.locale = locale != null ? locale : Locale.getDefault();
	}

	/** @return the text of the first format that fits the width in the font, else of the last one */
	public String format(Date date, TimeZone zone, FontMetrics fm, int width) {
		String text = "";
		for (String f : formats) {
			if (f.matches("\\d+E")) {
				text = format("EEE", date, zone);
				text = text.substring(0, Math.min(text.length(), Integer.parseInt(f.substring(0, f.length() - 1))));
			} else
				text = format(f, date, zone);
			if (fm == null || fm.stringWidth(text) <= width)
				break;
		}
		return text;
	}

	private String format(String pattern, Date date, TimeZone zone) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, locale);
		f.setTimeZone(zone != null ? zone : TimeZone.getDefault());
		return f.format(date);
	}
}
