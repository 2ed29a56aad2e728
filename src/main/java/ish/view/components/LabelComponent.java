package ish.view.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.ParseException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultFormatter;

/**
 * A read-only text bound to a property key. Without a value it shows the text given by
 * {@link #setLabelText(String)}. A value that is an icon is shown as icon. Clicks are passed to the
 * listener: with a click action key as a property change named by that key (new value "newValue",
 * or "newValue-rightclick" for the popup trigger), with a shown link as a property change named by
 * the link action key, and for a label underlined or with an arrow on mouse over as an action named
 * by the property key.
 */
public class LabelComponent extends CustomComponent<Object> implements SwingConstants {

	private static final long serialVersionUID = 1L;

	private final JLabel valueLabel = new JLabel();
	private String labelText;
	private Icon icon;
	private boolean wrap;
	private boolean hideWhenNull;
	private String clickActionKey;
	private boolean showLink;
	private String linkActionKey;
	private String suppressActionLinkKey;
	private boolean linkSuppressed;
	private boolean underlineWhenMouseOver;
	private boolean showArrowIconWhenMouseOver;
	private boolean mouseOver;

	public LabelComponent() {
		setOpaque(false);
		setLayout(new BorderLayout());
		add(valueLabel, BorderLayout.CENTER);
		valueLabel.setFont(getFont());
		MouseAdapter clicks = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				clicked(e);
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				setMouseOver(true);
			}

			@Override
			public void mouseExited(MouseEvent e) {
				setMouseOver(false);
			}
		};
		addMouseListener(clicks);
	}

	/**
	 * Listens to the inner label too, which gets the events once it has listeners of its own (e.g.
	 * as a drag source).
	 */
	@Override
	public synchronized void addMouseListener(MouseListener l) {
		super.addMouseListener(l);
		// valueLabel is still null if this runs from the superclass constructor, before field
		// initialisers.
		if (valueLabel != null) {
			valueLabel.addMouseListener(l);
		}
	}

	@Override
	protected JComponent getEditor() {
		return valueLabel;
	}

	@Override
	public void setLabelText(String text) {
		labelText = text;
		updateLabel();
	}

	@Override
	protected void showValue(Object value) {
		super.showValue(value);
		if (value instanceof Icon) {
			valueLabel.setIcon((Icon) value);
		}
		if (getSuppressActionLinkKey() != null && getCustomComponentListener() != null) {
			// Rechecked only when a new value arrives; until then the link keeps its state.
			linkSuppressed = Boolean.TRUE.equals(getCustomComponentListener().getValueForKey(suppressActionLinkKey));
		}
		updateLabel();
	}

	/**
	 * @return the text shown for the current value, or the label text when there is none (or it is empty)
	 */
	private String displayText() {
		Object value = getCurrentValue();
		// An empty string counts as no value, so the label text shows instead.
		if (value == null || value instanceof Icon || "".equals(value)) {
			return labelText;
		}
		DefaultFormatter formatter = getCustomComponentListener() == null || getPropertyKey() == null ? null
				: getCustomComponentListener().getFormatterForKey(getPropertyKey());
		if (formatter != null) {
			try {
				return formatter.valueToString(value);
			} catch (ParseException | RuntimeException e) {
				// a value the formatter of the key does not take is shown as it is
				return value.toString();
			}
		}
		return value.toString();
	}

	private void updateLabel() {
		String text = displayText();
		boolean empty = text == null || text.length() == 0;
		// a text with HTML markup in it (e.g. "name <font size=1>(code)</font>") is shown as HTML
		boolean markup = !empty && text.matches("(?s).*</[a-zA-Z]+>.*");
		// JLabel wraps only HTML text, so wrapping and underlining need the <html> form; text that
		// already starts with <html> is left as it is.
		if (!empty && (markup || wrap || (underlineWhenMouseOver && mouseOver)) && !text.startsWith("<html>")) {
			// & is replaced first so the entities added after it are not escaped again: "a<b & c"
			// becomes "a&lt;b &amp; c".
			text = markup ? text : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			text = "<html>" + (underlineWhenMouseOver && mouseOver ? "<u>" + text + "</u>" : text) + "</html>";
		}
		valueLabel.setText(text);
		// Icon precedence: a value that is an icon, then the link icon, then the arrow on mouse
		// over, then the icon set.
		if (getCurrentValue() instanceof Icon) {
			valueLabel.setIcon((Icon) getCurrentValue());
		} else if (isLinkShown()) {
			valueLabel.setIcon(LINK_ICON);
		} else if (showArrowIconWhenMouseOver && mouseOver) {
			valueLabel.setIcon(ARROW);
		} else {
			valueLabel.setIcon(icon);
		}
		boolean clickable = clickActionKey != null || isLinkShown() || underlineWhenMouseOver || showArrowIconWhenMouseOver;
		setCursor(Cursor.getPredefinedCursor(clickable ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR));
		if (hideWhenNull) {
			// With an icon the label stays visible even without text.
			setVisible(!empty || valueLabel.getIcon() != null);
		}
		revalidate();
		repaint();
	}

	private boolean isLinkShown() {
		return showLink && !linkSuppressed;
	}

	private void setMouseOver(boolean over) {
		mouseOver = over;
		if (underlineWhenMouseOver || showArrowIconWhenMouseOver) {
			updateLabel();
		}
	}

	private void clicked(MouseEvent e) {
		if (!isEnabled()) {
			return;
		}
		if (clickActionKey != null) {
			// A right-button click counts as a popup request even when the click event is not the
			// popup trigger.
			boolean popup = e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e);
			fireListenerPropertyChange(clickActionKey, null, popup ? "newValue-rightclick" : "newValue");
		} else if (isLinkShown() && linkActionKey != null) {
			fireListenerPropertyChange(linkActionKey, null, getCurrentValue());
		} else if (underlineWhenMouseOver || showArrowIconWhenMouseOver) {
			fireAction(getPropertyKey());
		}
	}

	/**
	 * Handles "clearTextPropertyChange" and "clearIconPropertyChange" besides the common requests.
	 */
	@Override
	protected void propertyChanged(String id, Object value) {
		if ("clearTextPropertyChange".equals(id)) {
			labelText = null;
			// Only the stored value is cleared here; updateLabel then leaves the label without
			// text.
			super.showValue(null);
			updateLabel();
		} else if ("clearIconPropertyChange".equals(id)) {
			icon = null;
			// Only the icon on screen is cleared; a value icon, link or arrow comes back on the
			// next update.
			valueLabel.setIcon(null);
		} else {
			super.propertyChanged(id, value);
		}
	}

	public String getClickActionKey() {
		return clickActionKey;
	}

	/**
	 * @param clickActionKey name of the property change sent to the listener on a click
	 */
	public void setClickActionKey(String clickActionKey) {
		this.clickActionKey = clickActionKey;
		updateLabel();
	}

	/**
	 * @param showLink true shows a link icon; clicking then sends the link action
	 */
	public void setShowLink(boolean showLink) {
		this.showLink = showLink;
		updateLabel();
	}

	public void setLinkActionKey(String linkActionKey) {
		this.linkActionKey = linkActionKey;
	}

	public String getSuppressActionLinkKey() {
		return suppressActionLinkKey;
	}

	/**
	 * @param suppressActionLinkKey key of a Boolean of the listener; while it is true no link is shown
	 */
	public void setSuppressActionLinkKey(String suppressActionLinkKey) {
		this.suppressActionLinkKey = suppressActionLinkKey;
	}

	public void setUnderlineWhenMouseOver(boolean underlineWhenMouseOver) {
		this.underlineWhenMouseOver = underlineWhenMouseOver;
		updateLabel();
	}

	public void setShowArrowIconWhenMouseOver(boolean showArrowIconWhenMouseOver) {
		this.showArrowIconWhenMouseOver = showArrowIconWhenMouseOver;
		updateLabel();
	}

	/**
	 * @param wrap true lets long text wrap over several lines
	 */
	public void setWrap(boolean wrap) {
		this.wrap = wrap;
		updateLabel();
	}

	/**
	 * @param hideWhenNull true hides the label while it has nothing to show
	 */
	public void setHideWhenNull(boolean hideWhenNull) {
		this.hideWhenNull = hideWhenNull;
		updateLabel();
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
		updateLabel();
	}

	/**
	 * Shows the icon scaled to the given size.
	 */
	public void setCustomIcon(ImageIcon image, int width, int height) {
		// getScaledInstance does not keep the proportions; a negative width or height is derived
		// from the other to keep them.
		setIcon(image == null ? null : new ImageIcon(image.getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH)));
	}

	public void setHorizontalAlignment(int alignment) {
		valueLabel.setHorizontalAlignment(alignment);
	}

	public void setHorizontalTextPosition(int position) {
		valueLabel.setHorizontalTextPosition(position);
	}

	public void setVerticalAlignment(int alignment) {
		valueLabel.setVerticalAlignment(alignment);
	}

	public void setIconTextGap(int gap) {
		valueLabel.setIconTextGap(gap);
	}

	/**
	 * @param right true aligns the text to the right
	 */
	public void setAlignsTextRight(boolean right) {
		setHorizontalAlignment(right ? RIGHT : LEADING);
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		// Null when called from the superclass constructor, before field initialisers run.
		if (valueLabel != null) {
			valueLabel.setFont(font);
		}
	}

	@Override
	public void setForeground(Color color) {
		super.setForeground(color);
		if (valueLabel != null) {
			valueLabel.setForeground(color);
		}
	}

	/**
	 * Small arrow pointing down, shown on mouse over.
	 */
	private static final Icon ARROW = new ArrowIcon(false);

	/**
	 * Small arrow pointing right, marking a link to a record.
	 */
	public static final Icon LINK_ICON = new ArrowIcon(true);

	private static final class ArrowIcon implements Icon {
		private final boolean right;

		ArrowIcon(boolean right) {
			this.right = right;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			// The triangle takes the component's foreground, or grey while it is disabled, and
			// fits in the 10x10 size below.
			g.setColor(c.isEnabled() ? c.getForeground() : Color.GRAY);
			if (right) {
				g.fillPolygon(new int[] { x + 2, x + 8, x + 2 }, new int[] { y + 1, y + 5, y + 9 }, 3);
			} else {
				g.fillPolygon(new int[] { x, x + 8, x + 4 }, new int[] { y + 2, y + 2, y + 7 }, 3);
			}
		}

		public int getIconWidth() {
			return 10;
		}

		public int getIconHeight() {
			return 10;
		}
	}
}
