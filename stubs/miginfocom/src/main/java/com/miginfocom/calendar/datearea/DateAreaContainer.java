// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.calendar.datearea;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/** A panel holding a date area in its centre (and its headers around it). */
public class DateAreaContainer extends JPanel {

	private static final long serialVersionUID = 1L;

	protected final DefaultDateArea dateArea = new DefaultDateArea();

	public DateAreaContainer() {
		super(new BorderLayout());
		add(dateArea, BorderLayout.CENTER);
	}

	public DefaultDateArea getDateArea() {
		return dateArea;
	}
}
