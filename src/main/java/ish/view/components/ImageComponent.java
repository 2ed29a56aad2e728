package ish.view.components;

import ish.oncourse.cayenne.PersistentObjectI;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

/**
 * Shows an image bound to a property key, scaled to fit and centred. The value may be an image, an
 * icon, the bytes of an image file or an attachment record (its content is shown). A replacement
 * image ("replacement_image") is shown instead while set; a placeholder while there is no image. A
 * double click sends the action "image_double_clicked_action" to the listener.
 */
public class ImageComponent extends CustomComponent<Object> {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(ImageComponent.class);

	private Image image;
	private Image replacementImage;
	private Image placeholder;

	public ImageComponent() {
		setOpaque(false);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && isEnabled()) {
					fireAction("image_double_clicked_action");
				}
			}
		});
	}

	/**
	 * @param placeholder shown while there is no image
	 */
	public void setDisplayImagePlaceholderWhenNull(ImageIcon placeholder) {
		this.placeholder = placeholder == null ? null : placeholder.getImage();
		repaint();
	}

	@Override
	protected void showValue(Object value) {
		super.showValue(value);
		image = toImage(value);
		repaint();
	}

	private static Image toImage(Object value) {
		// An attachment record stands for its content, which then goes through the same
		// conversions below.
		if (value instanceof PersistentObjectI) {
			value = ((PersistentObjectI) value).getValueForKey("attachmentData.content");
		}
		if (value instanceof Image) {
			return (Image) value;
		} else if (value instanceof ImageIcon) {
			return ((ImageIcon) value).getImage();
		} else if (value instanceof byte[]) {
			try {
				// ImageIO.read returns null for bytes in a format it has no reader for, so such
				// content shows the placeholder too.
				return ImageIO.read(new ByteArrayInputStream((byte[]) value));
			} catch (IOException e) {
				logger.warn("content is not a readable image", e);
			}
		}
		return null;
	}

	/**
	 * Handles "replacement_image" (an image shown instead of the value, null to show the value)
	 * besides the common requests.
	 */
	@Override
	protected void propertyChanged(String id, Object value) {
		if ("replacement_image".equals(id)) {
			replacementImage = toImage(value);
			repaint();
		} else {
			super.propertyChanged(id, value);
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// The replacement image wins over the value, and the value wins over the placeholder; with
		// none of them nothing is drawn.
		Image shown = replacementImage != null ? replacementImage : image != null ? image : placeholder;
		// -1 while the image is still loading; this component, as the image's observer, is
		// repainted once the size is known.
		int w = shown == null ? -1 : shown.getWidth(this);
		int h = shown == null ? -1 : shown.getHeight(this);
		if (w <= 0 || h <= 0) {
			return;
		}
		// The image only shrinks, never grows: a 400x200 image in a 100x100 component gets scale
		// 0.25, is drawn 100x50 and sits 25 pixels from the top.
		double scale = Math.min(1.0, Math.min((double) getWidth() / w, (double) getHeight() / h));
		int sw = (int) (w * scale);
		int sh = (int) (h * scale);
		g.drawImage(shown, (getWidth() - sw) / 2, (getHeight() - sh) / 2, sw, sh, this);
	}
}
