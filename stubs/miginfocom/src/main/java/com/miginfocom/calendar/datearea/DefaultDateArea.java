// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.calendar.datearea;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeListener;

import com.miginfocom.ashape.interaction.InteractionEvent;
import com.miginfocom.ashape.interaction.InteractionListener;
import com.miginfocom.ashape.interaction.MouseInteractionEvent;
import com.miginfocom.beans.ActivityAShapeBean;
import com.miginfocom.beans.GridDimensionLayoutBean;
import com.miginfocom.calendar.activity.Activity;
import com.miginfocom.calendar.activity.ActivityDepository;
import com.miginfocom.calendar.activity.view.ActivityView;
import com.miginfocom.calendar.grid.DateGrid;
import com.miginfocom.calendar.grid.DefaultGridLineProvider;
import com.miginfocom.calendar.grid.GridLineRepetition;
import com.miginfocom.calendar.grid.GridLineSpecProvider;
import com.miginfocom.calendar.grid.GridLineSpecification;
import com.miginfocom.calendar.layout.ActivityLayout;
import com.miginfocom.calendar.layout.TimeBoundsLayout;
import com.miginfocom.util.dates.DateChangeEvent;
import com.miginfocom.util.dates.DateChangeListener;
import com.miginfocom.util.dates.DateRange;
import com.miginfocom.util.dates.DateRangeI;
import com.miginfocom.util.dates.ImmutableDateRange;
import com.miginfocom.util.dates.MutableDateRange;
import com.miginfocom.util.gfx.TextPainter;
import com.miginfocom.util.gfx.geometry.AbsRect;
import com.miginfocom.util.gfx.geometry.numbers.AtFraction;
import com.miginfocom.util.gfx.geometry.numbers.AtNumber;
import com.miginfocom.util.gfx.geometry.numbers.AtStart;
import com.miginfocom.util.states.ToolTipProvider;

/**
 * Shows its visible range as a grid of dates (see {@link DateGrid}) with the activities of its depository context
 * drawn as labelled boxes. The user can select a range by clicking empty space, drag activities to move them, and
 * interact with them (see {@link InteractionEvent}). It paints a small "unlicensed" note: this stand-in validates no
 * licence key.
 */
public class DefaultDateArea extends JComponent implements DateArea {

	private static final long serialVersionUID = 1L;
	private static final Color SELECTION = new Color(90, 120, 180, 50);
	private static final ActivityLayout DEFAULT_LAYOUT = new TimeBoundsLayout(null, new AtStart(0), null, new AtStart(0), null, 0, null, null, null, null, null);

	private final Map<String, Object> look = new HashMap<>();
	private ImmutableDateRange visibleRange, selectedRange;
	private DateGrid grid;
	private Rectangle gridBounds;
	private GridLineSpecProvider gridLineSpecProvider;
	private ToolTipProvider toolTipProvider;
	private ActivityDepository depository;
	private final ChangeListener depositoryListener = e -> recreateActivityViews();
	private final List<ActivityMoveListener> moveListeners = new CopyOnWriteArrayList<>();
	private final List<InteractionListener> interactionListeners = new CopyOnWriteArrayList<>();
	private final List<DateChangeListener> dateChangeListeners = new CopyOnWriteArrayList<>();
	private final InteractionListener dispatcher = e -> interactionListeners.forEach(l -> l.interactionOccured(e));
	private final Map<ActivityView, List<Rectangle>> boxes = new LinkedHashMap<>();
	private final StateHandler stateHandler = new StateHandler();
	private final Timer layoutTimer = new Timer(0, e -> repaint());
	private boolean useVisibilityOptimizations = true;
	private ActivityView hovered, dragged;
	private Point dragFrom;
	private MutableDateRange dragRange;

	public DefaultDateArea() {
		long today = DateRangeI.floor(System.currentTimeMillis(), DateRangeI.DAY, null, null);
		visibleRange = range(today, DateRangeI.add(today, DateRangeI.DAY, 1, null, null));
		look.put("primaryDimension", 0);
		look.put("primaryDimensionCellType", DateRangeI.DAY);
		look.put("primaryDimensionCellTypeCount", 1);
		look.put("wrapBoundary", DateRangeI.WEEK);
		look.put("activitiesSupported", true);
		look.put("selectionType", 0);
		layoutTimer.setRepeats(false);
		Mouse mouse = new Mouse();
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	/** Sets one of the look and layout properties that the DateAreaBean passes on. */
	public void setLook(String key, Object value) {
		look.put(key, value);
		grid = null;
		revalidate();
		repaint();
	}

	public int getSelectionBoundaryType() {
		Object type = look.get("selectionBoundaryType");
		return type != null ? (Integer) type : number("primaryDimensionCellType");
	}

	@Override
	public ImmutableDateRange getVisibleDateRange() {
		return visibleRange;
	}

	public void setVisibleDateRange(ImmutableDateRange range) {
		visibleRange = range;
		grid = null;
		revalidate();
		(getParent() != null ? getParent() : this).repaint();
	}

	/** Selects the range and tells the date change listeners. */
	public void setSelectedRange(DateRangeI range) {
		selectedRange = range != null ? range.getImmutable() : null;
		repaint();
		DateChangeEvent e = new DateChangeEvent(this, DateChangeEvent.SELECTED, selectedRange);
		dateChangeListeners.forEach(l -> l.dateRangeChanged(e));
	}

	public void addDateChangeListener(DateChangeListener l) {
		dateChangeListeners.add(l);
	}

	public void addActivityMoveListener(ActivityMoveListener l) {
		moveListeners.add(l);
	}

	public void addInteractionListener(InteractionListener l) {
		interactionListeners.add(l);
	}

	public void setToolTipProvider(ToolTipProvider provider) {
		toolTipProvider = provider;
		ToolTipManager.sharedInstance().registerComponent(this);
	}

	public void setGridLineSpecProvider(GridLineSpecProvider provider) {
		gridLineSpecProvider = provider;
		repaint();
	}

	/** Shows the activities of the depository of that context. */
	public void setActivityDepositoryContext(String context) {
		if (depository != null)
			depository.removeChangeListener(depositoryListener);
		depository = ActivityDepository.getInstance(context);
		depository.addChangeListener(depositoryListener);
		recreateActivityViews();
	}

	/** @param b true to paint only the activities inside the clip of each paint, false to paint them all */
	public void setUseVisibilityOptimizations(boolean b) {
		useVisibilityOptimizations = b;
	}

	/** @param millis how long after a change the activities are laid out again (changes in between are gathered) */
	public void setActivityLayoutDelay(int millis) {
		layoutTimer.setInitialDelay(millis);
	}

	/** Lays the activities out again after their list or their ranges changed. */
	public void recreateActivityViews() {
		if (layoutTimer.getInitialDelay() > 0)
			layoutTimer.restart();
		else
			repaint();
	}

	/** @return the views of the activities shown */
	public List<ActivityView> getActivityViews() {
		layoutActivities();
		return new ArrayList<>(boxes.keySet());
	}

	public StateHandler getStateHandler() {
		return stateHandler;
	}

	/**
	 * @param cellStart true for the range to start where the cell at the point starts, false at the point's instant
	 * @param cellEnd true for the range to end where the cell ends, false at the point's instant
	 * @param nullOutside true to return null for a point outside the grid (else the nearest place counts)
	 */
	public MutableDateRange getDateRangeForPoint(Point p, boolean cellStart, boolean cellEnd, boolean nullOutside) {
		if (nullOutside && !SwingUtilities.calculateInnerArea(this, null).contains(p))
			return null;
		long t = getDateGrid().getTimeAt(p);
		long[] cell = getDateGrid().getCellAt(p);
		return new DateRange(new Date(cellStart ? cell[0] : t), new Date(cellEnd ? cell[1] : t), false, null, null);
	}

	@Override
	public DateGrid getDateGrid() {
		Rectangle in = SwingUtilities.calculateInnerArea(this, null);
		in.setSize(Math.max(0, in.width), Math.max(0, in.height));
		if (grid == null || !in.equals(gridBounds)) {
			grid = grid(in);
			gridBounds = in;
		}
		return grid;
	}

	private DateGrid grid(Rectangle bounds) {
		return new DateGrid(visibleRange, number("primaryDimensionCellType"), number("primaryDimensionCellTypeCount"), (Integer) look.get("wrapBoundary"),
				number("primaryDimension"), (GridDimensionLayoutBean) look.get("primaryDimensionLayout"),
				(GridDimensionLayoutBean) look.get("secondaryDimensionLayout"), bounds);
	}

	@Override
	public Dimension getPreferredSize() {
		if (isPreferredSizeSet())
			return super.getPreferredSize();
		DateGrid g = grid(new Rectangle());
		GridDimensionLayoutBean secondary = (GridDimensionLayoutBean) look.get("secondaryDimensionLayout");
		int along = g.getPrimaryWeight(), across = g.getLineCount() * (secondary != null ? secondary.getRowSize(g.getStartMillis(), TimeZone.getDefault()) : 40);
		Insets i = getInsets();
		return number("primaryDimension") == 0 ? new Dimension(along + i.left + i.right, across + i.top + i.bottom)
				: new Dimension(across + i.left + i.right, along + i.top + i.bottom);
	}

	@Override
	public String getToolTipText(MouseEvent e) {
		if (toolTipProvider == null)
			return null;
		ActivityView v = viewAt(e.getPoint());
		JToolTip tip = createToolTip();
		return toolTipProvider.configureToolTip(tip, e, v != null ? v : this) > 0 ? tip.getTipText() : null;
	}

	@Override
	protected void paintComponent(Graphics g0) {
		Graphics2D g = (Graphics2D) g0.create();
		Rectangle in = SwingUtilities.calculateInnerArea(this, null);
		Paint background = paint("backgroundPaint");
		if (background != null || isOpaque()) {
			g.setPaint(background != null ? background : getBackground());
			g.fill(in);
		}
		if (look.get("labelAntiAlias") != null && number("labelAntiAlias") != 0)
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		DateGrid grid = getDateGrid();
		paintLabels(g, grid);
		if (selectedRange != null) {
			g.setPaint(paint("selectionPaint") != null ? paint("selectionPaint") : SELECTION);
			grid.getRects(selectedRange.getStartMillis(), selectedRange.getEndMillis()).forEach(g::fill);
		}
		GridLineSpecification spec = gridLineSpecProvider != null ? gridLineSpecProvider.createSpecification(this) : null;
		paintGridLines(g, grid.getLines(1), true, spec != null ? spec.getHorizontal() : null, in);
		paintGridLines(g, grid.getLines(0), false, spec != null ? spec.getVertical() : null, in);
		if (paint("dividerPaint") != null) {
			g.setPaint(paint("dividerPaint"));
			g.fillRect(in.x, in.y, in.width, 1);
			g.fillRect(in.x, in.y, 1, in.height);
		}
		layoutActivities();
		ActivityAShapeBean shape = ActivityAShapeBean.getBean((String) look.get("activityPaintContext"));
		Rectangle clip = g.getClipBounds();
		boxes.forEach((v, rects) -> rects.stream().filter(r -> !useVisibilityOptimizations || clip == null || clip.intersects(r))
				.forEach(r -> shape.paintActivity(g, v, r)));
		if (dragRange != null) {
			g.setPaint(Color.darkGray);
			g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, new float[] { 3, 3 }, 0));
			grid.getRects(dragRange.getStartMillis(), dragRange.getEndMillis()).forEach(r -> g.drawRect(r.x, r.y, r.width - 1, Math.max(r.height - 1, 4)));
		}
		g.setFont(new Font(Font.DIALOG, Font.PLAIN, 9));
		g.setColor(new Color(120, 120, 120, 170));
		g.drawString("unlicensed", in.x + in.width - g.getFontMetrics().stringWidth("unlicensed") - 3, in.y + in.height - 3);
		g.dispose();
	}

	/** Draws the date label of each cell, when a label date format is set. */
	private void paintLabels(Graphics2D g, DateGrid grid) {
		if (look.get("labelDateFormat") == null)
			return;
		SimpleDateFormat format = new SimpleDateFormat((String) look.get("labelDateFormat"));
		SimpleDateFormat first = look.get("labelFirstDateFormat") != null ? new SimpleDateFormat((String) look.get("labelFirstDateFormat")) : format;
		Font font = (Font) look.getOrDefault("labelFont", new Font(Font.DIALOG, Font.PLAIN, 10));
		AbsRect place = (AbsRect) look.get("labelPlaceRect");
		AtNumber alignX = (AtNumber) look.getOrDefault("labelAlignX", new AtFraction(0.5f)), alignY = (AtNumber) look.getOrDefault("labelAlignY", new AtFraction(0.5f));
		long now = System.currentTimeMillis();
		for (int k = 0; k < grid.getLineCount(); k++) {
			long[] cells = grid.getCellBoundaries(k);
			for (int j = 0; j < cells.length - 1; j++) {
				Rectangle cell = grid.getRects(cells[j], cells[j + 1]).get(0), r = place != null ? place.getRect(cell, cell.width, cell.height) : cell;
				boolean today = now >= cells[j] && now < cells[j + 1];
				if (today && paint("labelNowBackground") != null) {
					g.setPaint(paint("labelNowBackground"));
					g.fill(r);
				}
				Border border = (Border) look.get(today && look.get("labelNowBorder") != null ? "labelNowBorder" : "labelBorder");
				if (border != null)
					border.paintBorder(this, g, r.x, r.y, r.width, r.height);
				boolean firstOfMonth = DateRangeI.floor(cells[j], DateRangeI.MONTH, null, null) == cells[j];
				Paint fg = paint(today && paint("labelNowForeground") != null ? "labelNowForeground" : "labelForeground");
				TextPainter.paint(g, (firstOfMonth ? first : format).format(new Date(cells[j])), font, fg != null ? fg : Color.darkGray,
						paint(today ? "labelNowShadowForeground" : "labelShadowForeground"), r, alignX, alignY);
			}
		}
	}

	/**
	 * Draws the horizontal or vertical grid lines, by the provider's repetitions or else in the even and odd line paints.
	 */
	private void paintGridLines(Graphics2D g, int[] at, boolean horizontal, DefaultGridLineProvider provider, Rectangle in) {
		String kind = horizontal ? "horizontal" : "vertical";
		int lo = horizontal ? in.x : in.y, hi = horizontal ? in.x + in.width : in.y + in.height, edge = horizontal ? in.y + in.height : in.x + in.width;
		for (int i = 0; i < at.length; i++) {
			if (i == 0 && !flag(kind + "GridLineShowFirst") || i == at.length - 1 && !flag(kind + "GridLineShowLast"))
				continue;
			GridLineRepetition rep = provider != null ? provider.getRepetition(i) : null;
			Paint p = provider != null ? (rep != null ? rep.getPaint() : null) : paint(kind + "GridLinePaint" + (i % 2 == 0 ? "Even" : "Odd"));
			int thickness = rep != null ? rep.getThickness() : 1;
			if (p == null || thickness <= 0)
				continue;
			int a = rep != null && rep.getStart() != null ? Math.round(rep.getStart().getValue(lo, hi)) : lo;
			int b = rep != null && rep.getEnd() != null ? Math.round(rep.getEnd().getValue(lo, hi)) : hi, pos = Math.min(at[i], edge - thickness);
			g.setPaint(p);
			if (horizontal)
				g.fillRect(a, pos, b - a, thickness);
			else
				g.fillRect(pos, a, thickness, b - a);
		}
	}

	/** Places the views of the depository's activities in the grid (into boxes, in paint order). */
	private void layoutActivities() {
		boxes.clear();
		if (depository == null || !flag("activitiesSupported"))
			return;
		DateGrid grid = getDateGrid();
		ImmutableDateRange within = new ImmutableDateRange(new Date(grid.getStartMillis()), new Date(grid.getEndMillis()), false, null, null);
		ActivityLayout[] layouts = (ActivityLayout[]) look.get("activityLayouts");
		ActivityLayout layout = layouts != null && layouts.length > 0 ? layouts[0] : DEFAULT_LAYOUT;
		boolean down = number("primaryDimension") == 1;
		List<ActivityView> views = new ArrayList<>();
		for (Activity a : depository.getActivities())
			views.addAll(Arrays.asList(a.getViews(this, dispatcher, within)));
		Activity over = hovered != null ? hovered.getModel() : null;
		views.sort(Comparator.comparingInt(v -> v.getModel().getLayerIndex() * 4 + (flag("selectedActivitiesOntop") && v.getModel().getStates().isStateSet(2) ? 1 : 0)
				+ (flag("mouseOverActivitiesOntop") && v.getModel() == over ? 2 : 0)));
		Map<Integer, List<Item>> lines = new TreeMap<>();
		for (ActivityView v : views) {
			boxes.put(v, new ArrayList<>());
			MutableDateRange r = v.getViewDateRange().getDateRangeClone();
			if (layout.getRounder() != null)
				layout.getRounder().round(r);
			for (Rectangle cell : grid.getRects(r.getStartMillis(), r.getEndMillis())) {
				Rectangle p = layout.getPlace().getRect(cell, cell.width, cell.height);
				if (down)
					p.height = Math.max(p.height, layout.getMinLength());
				else
					p.width = Math.max(p.width, layout.getMinLength());
				lines.computeIfAbsent(down ? cell.x : cell.y, x -> new ArrayList<>()).add(new Item(v, p, down));
			}
		}
		for (List<Item> line : lines.values())
			pack(line, layout, down);
		boxes.values().removeIf(List::isEmpty);
	}

	/** Gives overlapping items of a grid line their own lanes; each cluster of overlapping items shares the room. */
	private void pack(List<Item> items, ActivityLayout layout, boolean down) {
		items.sort(Comparator.comparingInt((Item i) -> i.start).thenComparingInt(i -> -i.end));
		List<Item> cluster = new ArrayList<>();
		List<Integer> laneEnds = new ArrayList<>();
		int clusterEnd = Integer.MIN_VALUE;
		for (Item it : items) {
			if (it.start >= clusterEnd) {
				place(cluster, laneEnds.size(), layout, down);
				cluster.clear();
				laneEnds.clear();
			}
			int lane = 0;
			while (lane < laneEnds.size() && laneEnds.get(lane) > it.start)
				lane++;
			if (lane == laneEnds.size())
				laneEnds.add(it.end);
			else
				laneEnds.set(lane, it.end);
			it.lane = lane;
			cluster.add(it);
			clusterEnd = Math.max(clusterEnd, it.end);
		}
		place(cluster, laneEnds.size(), layout, down);
	}

	private void place(List<Item> cluster, int lanes, ActivityLayout layout, boolean down) {
		for (Item it : cluster) {
			Rectangle p = it.place;
			int across = down ? p.width : p.height, gap = layout.getGap();
			int size = layout.getSize() > 0 ? layout.getSize() : (across - gap * (lanes - 1)) / lanes, offset = it.lane * (size + gap);
			if (layout.getSize() > 0 && offset + size > across)
				continue; // no room left in the cell
			boxes.get(it.view).add(down ? new Rectangle(p.x + offset, p.y, size, p.height) : new Rectangle(p.x, p.y + offset, p.width, size));
		}
	}

	private ActivityView viewAt(Point p) {
		ActivityView hit = null;
		for (Map.Entry<ActivityView, List<Rectangle>> e : boxes.entrySet())
			for (Rectangle r : e.getValue())
				if (r.contains(p))
					hit = e.getKey();
		return hit;
	}

	private static boolean same(ActivityView a, ActivityView b) {
		return a == b || a != null && b != null && a.getModel() == b.getModel() && a.getViewDateRange().equals(b.getViewDateRange());
	}

	private void hover(ActivityView v, MouseEvent e) {
		if (same(v, hovered))
			return;
		if (hovered != null)
			interact(hovered, "mouseExited", e);
		hovered = v;
		if (v != null)
			interact(v, "mouseEntered", e);
		if (flag("mouseOverActivitiesOntop"))
			repaint();
	}

	private void interact(ActivityView v, String command, MouseEvent e) {
		InteractionListener l = v.getInteractionListener();
		if (l != null)
			l.interactionOccured(new InteractionEvent(this, v, command, e));
		ActivityAShapeBean.getBean((String) look.get("activityPaintContext")).fireMouseInteraction(new MouseInteractionEvent(v));
	}

	private void select(Point p) {
		Object type = look.get("selectionBoundaryType");
		long[] cell = getDateGrid().getCellAt(p);
		long s = type != null ? DateRangeI.floor(cell[0], (Integer) type, null, null) : cell[0];
		long e = type != null ? Math.max(DateRangeI.add(s, (Integer) type, 1, null, null), cell[1]) : cell[1];
		setSelectedRange(range(s, e));
	}

	/** @return the dragged activity's range moved by whole cells as far as the mouse went, or null when not moved */
	private MutableDateRange movedRange(Point p) {
		DateGrid grid = getDateGrid();
		long[] cell = grid.getCellAt(dragFrom);
		long snap = Math.max(1, cell[1] - cell[0]);
		long delta = Math.round((double) (grid.getTimeAt(p) - grid.getTimeAt(dragFrom)) / snap) * snap;
		if (delta == 0)
			return null;
		MutableDateRange r = dragged.getModel().getBaseDateRange().getDateRangeClone();
		Calendar start = r.getStart(), end = r.getEnd();
		start.setTimeInMillis(start.getTimeInMillis() + delta);
		end.setTimeInMillis(end.getTimeInMillis() + delta);
		r.setStart(start);
		r.setEnd(end, false);
		return r;
	}

	/**
	 * Tells the move listeners of the drop (they may set the range back); moves the activity to the range they leave;
	 * then tells them once more, with the activity in its new place.
	 */
	private void drop(MouseEvent e) {
		Activity a = dragged.getModel();
		fireMove(a, dragRange, e);
		if (!dragRange.equals(a.getBaseDateRange())) {
			a.setBaseDateRange(dragRange.getImmutable());
			fireMove(a, a.getBaseDateRange().getDateRangeClone(), e);
		}
		recreateActivityViews();
	}

	private void fireMove(Activity a, MutableDateRange r, MouseEvent e) {
		ActivityMoveEvent event = new ActivityMoveEvent(this, a, r, e);
		moveListeners.forEach(l -> l.activityMoved(event));
	}

	private static ImmutableDateRange range(long start, long end) {
		return new ImmutableDateRange(new Date(start), new Date(end), false, null, null);
	}

	private int number(String key) {
		return ((Number) look.get(key)).intValue();
	}

	private boolean flag(String key) {
		return Boolean.TRUE.equals(look.get(key));
	}

	private Paint paint(String key) {
		return (Paint) look.get(key);
	}

	/** Sets states of the activities shown. */
	public final class StateHandler {

		/**
		 * Sets or clears a state (e.g. 2, selected) on an activity; setting it takes it from the other activities of the area.
		 *
		 * @param groupContext kept for the callers; every activity of the area is one group here
		 */
		public void setState(int state, boolean set, Activity activity, Object groupContext) {
			if (set && depository != null)
				for (Activity a : depository.getActivities())
					if (a != activity)
						a.getStates().setStates(state, false);
			activity.getStates().setStates(state, set);
			repaint();
		}
	}

	/** A stretch of a grid line that an activity view covers, and the lane it gets. */
	private static final class Item {

		final ActivityView view;
		final Rectangle place;
		final int start, end;
		int lane;

		Item(ActivityView view, Rectangle place, boolean down) {
			this.view = view;
			this.place = place;
			start = down ? place.y : place.x;
			end = down ? place.y + place.height : place.x + place.width;
		}
	}

	private final class Mouse extends MouseAdapter {

		@Override
		public void mouseMoved(MouseEvent e) {
			hover(viewAt(e.getPoint()), e);
		}

		@Override
		public void mouseExited(MouseEvent e) {
			if (dragged == null)
				hover(null, e);
		}

		@Override
		public void mousePressed(MouseEvent e) {
			if (!isEnabled())
				return;
			ActivityView v = viewAt(e.getPoint());
			if (v != null && e.isPopupTrigger())
				interact(v, "popupTriggger", e);
			else if (v != null && SwingUtilities.isLeftMouseButton(e)) {
				dragged = v;
				dragFrom = e.getPoint();
			} else if (v == null && SwingUtilities.isLeftMouseButton(e) && number("selectionType") != 0)
				select(e.getPoint());
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			if (dragged != null) {
				dragRange = movedRange(e.getPoint());
				repaint();
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			if (!isEnabled())
				return;
			ActivityView v = viewAt(e.getPoint());
			if (v != null && e.isPopupTrigger())
				interact(v, "popupTriggger", e);
			if (dragged != null && dragRange != null)
				drop(e);
			dragged = null;
			dragRange = null;
			repaint();
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			ActivityView v = viewAt(e.getPoint());
			if (isEnabled() && v != null && SwingUtilities.isLeftMouseButton(e))
				interact(v, e.getClickCount() == 2 ? "doubleClicked" : "clicked", e);
		}
	}
}
