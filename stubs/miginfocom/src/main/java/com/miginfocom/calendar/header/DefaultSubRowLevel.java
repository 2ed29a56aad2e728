// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.calendar.header;

import java.awt.Font;
import java.awt.Paint;

import com.miginfocom.util.gfx.geometry.AbsRect;
import com.miginfocom.util.gfx.geometry.numbers.AtNumber;

/**
 * A level of a category header: one cell per category, labelled from a template in which "$gridRowName$" stands for
 * the category's name. This stand-in draws one level of unrotated cells; borders, rotations, gaps and the level number
 * are taken for the callers and not used.
 */
public class DefaultSubRowLevel {

	private final String template;
	private final AtNumber size;
	private final AbsRect labelPlace;
	private final Paint[] backgrounds, foregrounds;
	private final int maxCells;
	private final Font[] fonts;
	private final AtNumber alignX, alignY;

	public DefaultSubRowLevel(String template, AtNumber size, AbsRect labelPlace, Paint[] backgrounds, Paint[] foregrounds, Paint[] borders, int maxCells,
			Font[] fonts, Integer[] rotations, AtNumber alignX, AtNumber alignY, int cellGap, int level) {
		this.template = template;
		this.size = size;
		this.labelPlace = labelPlace;
		this.backgrounds = backgrounds;
		this.foregrounds = foregrounds;
		this.maxCells = maxCells;
		this.fonts = fonts;
		this.alignX = alignX;
		this.alignY = alignY;
	}

	public String getText(String rowName) {
		return template.replace("$gridRowName$", rowName);
	}

	public int getSize() {
		return Math.round(size.getValue(0, 0));
	}

	public AbsRect getLabelPlace() {
		return labelPlace;
	}

	public int getMaxCells() {
		return maxCells;
	}

	public Paint getBackground(int i) {
		return backgrounds != null && backgrounds.length > 0 ? backgrounds[i % backgrounds.length] : null;
	}

	public Paint getForeground(int i) {
		return foregrounds != null && foregrounds.length > 0 ? foregrounds[i % foregrounds.length] : null;
	}

	public Font getFont(int i) {
		return fonts != null && fonts.length > 0 ? fonts[i % fonts.length] : null;
	}

	public AtNumber getAlignX() {
		return alignX;
	}

	public AtNumber getAlignY() {
		return alignY;
	}
}
