// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.calendar.header;

import java.awt.Font;
import java.awt.Paint;

import com.miginfocom.util.dates.DateFormatList;
import com.miginfocom.util.gfx.geometry.AbsRect;
import com.miginfocom.util.gfx.geometry.numbers.AtNumber;
import com.miginfocom.util.repetition.DefaultRepetition;

/**
 * A row of a date header: one cell, with a date label, for each unit of a boundary type. Backgrounds, foregrounds, fonts
 * and rotations are used in turn from cell to cell.
 */
public class CellDecorationRow {

	private final int boundaryType;
	private final DateFormatList format;
	private final AtNumber size;
	private final AbsRect labelPlace;
	private final Paint[] backgrounds, foregrounds;
	private final DefaultRepetition repetition;
	private final Font[] fonts;
	private final Integer[] rotations;
	private final AtNumber alignX, alignY;

	/**
	 * @param size the thickness of the row
	 * @param labelPlace where labels go in a cell
	 * @param repetition which cells get a label, or null for all
	 * @param rotations quarter turns of the labels, null entries for the header's own
	 */
	public CellDecorationRow(int boundaryType, DateFormatList format, AtNumber size, AbsRect labelPlace, Paint[] backgrounds, Paint[] foregrounds,
			DefaultRepetition repetition, Font[] fonts, Integer[] rotations, AtNumber alignX, AtNumber alignY) {
		this.boundaryType = boundaryType;
		this.format = format;
		this.size = size;
		this.labelPlace = labelPlace;
		this.backgrounds = backgrounds;
		this.foregrounds = foregrounds;
		this.repetition = repetition;
		this.fonts = fonts;
		this.rotations = rotations;
		this.alignX = alignX;
		this.alignY = alignY;
	}

	public int getBoundaryType() {
		return boundaryType;
	}

	public DateFormatList getFormat() {
		return format;
	}

	public int getSize() {
		return Math.round(size.getValue(0, 0));
	}

	public AbsRect getLabelPlace() {
		return labelPlace;
	}

	public Paint getBackground(int i) {
		return backgrounds != null && backgrounds.length > 0 ? backgrounds[i % backgrounds.length] : null;
	}

	public Paint getForeground(int i) {
		return foregrounds != null && foregrounds.length > 0 ? foregrounds[i % foregrounds.length] : null;
	}

	public DefaultRepetition getRepetition() {
		return repetition;
	}

	public Font getFont(int i) {
		return fonts != null && fonts.length > 0 ? fonts[i % fonts.length] : null;
	}

	public Integer getRotation(int i) {
		return rotations != null && rotations.length > 0 ? rotations[i % rotations.length] : null;
	}

	public AtNumber getAlignX() {
		return alignX;
	}

	public AtNumber getAlignY() {
		return alignY;
	}
}
