// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.beans;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

/** Shows a date and steps it by one unit of a calendar field with arrows; a connector passes the date on. */
public class DateSpinnerBean extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JTextField editor = new JTextField();
	private final Calendar date = Calendar.getInstance();
	private int calendarField = Calendar.YEAR, arrowSize = 8;
	private Color arrowShadowColor = Color.lightGray;
	private String dateFormatString = "yyyy";
	private transient DateGroupConnectorBean connector;

	public DateSpinnerBean() {
		super(new FlowLayout(FlowLayout.CENTER, 2, 0));
		setOpaque(false);
		editor.setOpaque(false);
		editor.setBorder(null);
		editor.addActionListener(e -> {
			try {
				date.setTime(new SimpleDateFormat(dateFormatString).parse(editor.getText()));
			} catch (ParseException ex) {
				// an unreadable entry keeps the date, which is shown again below
			}
			changed();
		});
		add(arrow(-1));
		add(editor);
		add(arrow(1));
		changed();
	}

	private JButton arrow(int step) {
		JButton b = new JButton(new Arrow(step));
		b.setBorderPainted(false);
		b.setContentAreaFilled(false);
		b.setFocusable(false);
		b.setMargin(new Insets(0, 0, 0, 0));
		b.addActionListener(e -> {
			date.add(calendarField, step);
			changed();
		});
		return b;
	}

	private void changed() {
		editor.setText(new SimpleDateFormat(dateFormatString).format(date.getTime()));
		revalidate();
		if (connector != null)
			connector.setDate(date.getTime());
	}

	/** @param field the java.util.Calendar field the arrows step */
	public void setCalendarField(int field) {
		calendarField = field;
	}

	public void setDateFormatString(String format) {
		dateFormatString = format;
		changed();
	}

	public void setDateGroupConnector(DateGroupConnectorBean connector) {
		this.connector = connector;
		changed();
	}

	public void setEditable(boolean b) {
		editor.setEditable(b);
	}

	public void setEditorBorder(Border border) {
		editor.setBorder(border);
	}

	/** @param alignment a SwingConstants alignment of the date text */
	public void setAlignment(int alignment) {
		editor.setHorizontalAlignment(alignment);
	}

	public void setArrowSize(int size) {
		arrowSize = size;
		revalidate();
	}

	public void setArrowShadowColor(Color color) {
		arrowShadowColor = color;
		repaint();
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		if (editor != null)
			editor.setFont(font);
	}

	/** A triangle pointing left (step -1) or right, with a shadow. */
	private final class Arrow implements Icon {

		private final int step;

		Arrow(int step) {
			this.step = step;
		}

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			int[] xs = step < 0 ? new int[] { x + arrowSize, x + arrowSize, x } : new int[] { x, x, x + arrowSize };
			int[] ys = { y, y + arrowSize, y + arrowSize / 2 };
			g.translate(1, 1);
			g.setColor(arrowShadowColor);
			g.fillPolygon(xs, ys, 3);
			g.translate(-1, -1);
			g.setColor(c.isEnabled() ? c.getForeground() : Color.gray);
			g.fillPolygon(xs, ys, 3);
		}

		@Override
		public int getIconWidth() {
			return arrowSize + 1;
		}

		@Override
		public int getIconHeight() {
			return arrowSize + 1;
		}
	}
}
