// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.beans;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;

import javax.swing.border.Border;

import com.miginfocom.calendar.datearea.DateAreaContainer;
import com.miginfocom.calendar.layout.ActivityLayout;
import com.miginfocom.util.dates.DateChangeListener;
import com.miginfocom.util.gfx.geometry.AbsRect;
import com.miginfocom.util.gfx.geometry.numbers.AtNumber;

/**
 * A date area with its date headers, set up through bean properties. The grid: time runs along the primary dimension
 * (0 across, 1 down) in cells of the cell type and count, and a new line starts at each wrap boundary (null: never);
 * see the boundary types of DateRangeI. The category root, design time help, no-fit icon, layout optimisation boundary,
 * pressed selection paint and grid line layer are kept for the callers and have no effect here.
 */
public class DateAreaBean extends DateAreaContainer {

	private static final long serialVersionUID = 1L;

	public void setNorthDateHeader(DateHeaderBean header) {
		add(header, BorderLayout.NORTH);
		header.setDateArea(dateArea, true);
	}

	public void setWestDateHeader(DateHeaderBean header) {
		add(header, BorderLayout.WEST);
		header.setDateArea(dateArea, false);
	}

	public void setDateAreaInnerBorder(Border border) {
		dateArea.setBorder(border);
	}

	public void setDateAreaOuterBorder(Border border) {
		setBorder(border);
	}

	public void addDateChangeListener(DateChangeListener l) {
		dateArea.addDateChangeListener(l);
	}

	public int getSelectionBoundaryType() {
		return dateArea.getSelectionBoundaryType();
	}

	/** @param layouts the first one places the activities */
	public void setActivityLayouts(ActivityLayout[] layouts) {
		dateArea.setLook("activityLayouts", layouts);
	}

	/** @param context the paint context of the ActivityAShapeBean that draws the activities */
	public void setActivityPaintContext(String context) {
		dateArea.setLook("activityPaintContext", context);
	}

	/** @param wrap the boundary type at which a new grid line starts, or null for one line */
	public void setWrapBoundary(Integer wrap) {
		dateArea.setLook("wrapBoundary", wrap);
	}

	/** @param type 0 for no selection by mouse, else a click on empty space selects */
	public void setSelectionType(int type) {
		dateArea.setLook("selectionType", type);
	}

	public void setPrimaryDimension(int value) {
		dateArea.setLook("primaryDimension", value);
	}

	public void setPrimaryDimensionCellType(int value) {
		dateArea.setLook("primaryDimensionCellType", value);
	}

	public void setPrimaryDimensionCellTypeCount(int value) {
		dateArea.setLook("primaryDimensionCellTypeCount", value);
	}

	public void setPrimaryDimensionLayout(GridDimensionLayoutBean value) {
		dateArea.setLook("primaryDimensionLayout", value);
	}

	public void setSecondaryDimensionLayout(GridDimensionLayoutBean value) {
		dateArea.setLook("secondaryDimensionLayout", value);
	}

	public void setSelectionBoundaryType(int value) {
		dateArea.setLook("selectionBoundaryType", value);
	}

	public void setSelectionPaint(Paint value) {
		dateArea.setLook("selectionPaint", value);
	}

	public void setActivitiesSupported(boolean value) {
		dateArea.setLook("activitiesSupported", value);
	}

	public void setBackgroundPaint(Paint value) {
		dateArea.setLook("backgroundPaint", value);
	}

	public void setDividerPaint(Paint value) {
		dateArea.setLook("dividerPaint", value);
	}

	public void setSelectedActivitiesOntop(boolean value) {
		dateArea.setLook("selectedActivitiesOntop", value);
	}

	public void setMouseOverActivitiesOntop(boolean value) {
		dateArea.setLook("mouseOverActivitiesOntop", value);
	}

	public void setHorizontalGridLinePaintEven(Paint value) {
		dateArea.setLook("horizontalGridLinePaintEven", value);
	}

	public void setHorizontalGridLinePaintOdd(Paint value) {
		dateArea.setLook("horizontalGridLinePaintOdd", value);
	}

	public void setVerticalGridLinePaintEven(Paint value) {
		dateArea.setLook("verticalGridLinePaintEven", value);
	}

	public void setVerticalGridLinePaintOdd(Paint value) {
		dateArea.setLook("verticalGridLinePaintOdd", value);
	}

	public void setHorizontalGridLineShowFirst(boolean value) {
		dateArea.setLook("horizontalGridLineShowFirst", value);
	}

	public void setHorizontalGridLineShowLast(boolean value) {
		dateArea.setLook("horizontalGridLineShowLast", value);
	}

	public void setVerticalGridLineShowFirst(boolean value) {
		dateArea.setLook("verticalGridLineShowFirst", value);
	}

	public void setVerticalGridLineShowLast(boolean value) {
		dateArea.setLook("verticalGridLineShowLast", value);
	}

	public void setLabelDateFormat(String value) {
		dateArea.setLook("labelDateFormat", value);
	}

	public void setLabelFirstDateFormat(String value) {
		dateArea.setLook("labelFirstDateFormat", value);
	}

	public void setLabelFont(Font value) {
		dateArea.setLook("labelFont", value);
	}

	public void setLabelForeground(Color value) {
		dateArea.setLook("labelForeground", value);
	}

	public void setLabelShadowForeground(Color value) {
		dateArea.setLook("labelShadowForeground", value);
	}

	public void setLabelPlaceRect(AbsRect value) {
		dateArea.setLook("labelPlaceRect", value);
	}

	public void setLabelAlignX(AtNumber value) {
		dateArea.setLook("labelAlignX", value);
	}

	public void setLabelAlignY(AtNumber value) {
		dateArea.setLook("labelAlignY", value);
	}

	public void setLabelAntiAlias(int value) {
		dateArea.setLook("labelAntiAlias", value);
	}

	public void setLabelBorder(Border value) {
		dateArea.setLook("labelBorder", value);
	}

	public void setLabelNowBackground(Color value) {
		dateArea.setLook("labelNowBackground", value);
	}

	public void setLabelNowForeground(Color value) {
		dateArea.setLook("labelNowForeground", value);
	}

	public void setLabelNowShadowForeground(Color value) {
		dateArea.setLook("labelNowShadowForeground", value);
	}

	public void setLabelNowBorder(Border value) {
		dateArea.setLook("labelNowBorder", value);
	}

	public void setCategoryShowRoot(boolean value) {
		dateArea.setLook("categoryShowRoot", value);
	}

	public void setDesignTimeHelp(boolean value) {
		dateArea.setLook("designTimeHelp", value);
	}

	public void setShowNoFitIcon(boolean value) {
		dateArea.setLook("showNoFitIcon", value);
	}

	public void setLayoutOptimizeBoundary(int value) {
		dateArea.setLook("layoutOptimizeBoundary", value);
	}

	public void setSelectionMousePressedPaint(Paint value) {
		dateArea.setLook("selectionMousePressedPaint", value);
	}

	public void setLayerForGridLines(int value) {
		dateArea.setLook("layerForGridLines", value);
	}
}
