// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.calendar.activity.view;

import javax.swing.JComponent;

import com.miginfocom.ashape.interaction.InteractionListener;
import com.miginfocom.calendar.activity.Activity;
import com.miginfocom.util.dates.ImmutableDateRange;

/** The plain activity view; its container lays it out and draws it. */
public class DefaultActivityView implements ActivityView {

	private final JComponent container;
	private final Activity model;
	private final ImmutableDateRange viewRange;
	private InteractionListener listener;

	/** @param viewRange the occurrence shown, or null for the activity's own (current) range */
	public DefaultActivityView(JComponent container, Activity model, InteractionListener listener, ImmutableDateRange viewRange) {
		this.container = container;
		this.model = model;
		this.listener = listener;
		this.viewRange = viewRange;
	}

	@Override
	public Activity getModel() {
		return model;
	}

	@Override
	public JComponent getContainer() {
		return container;
	}

	@Override
	public ImmutableDateRange getViewDateRange() {
		return viewRange != null ? viewRange : model.getBaseDateRange();
	}

	@Override
	public void setInteractionListener(InteractionListener listener) {
		this.listener = listener;
	}

	@Override
	public InteractionListener getInteractionListener() {
		return listener;
	}

	@Override
	public void repaint() {
		if (container != null)
			container.repaint();
	}

	@Override
	public void invalidate() {
		if (container != null) {
			container.revalidate();
			container.repaint();
		}
	}
}
