package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._AttachmentData;
import ish.oncourse.common.ResourcesUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Set;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * The content of an attachment, kept apart from its description (AttachmentInfo) so lists do not load it.
 */
public class AttachmentData extends _AttachmentData {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(AttachmentData.class);

	public static final Set<String> allPropertyKeys = _PropertyKeys;

	/**
	 * Reads the file as the content, and describes it in the attachment info: size, mime type, pixel size of an image, and the
	 * file name when the attachment has no name yet.
	 */
	public void setContent(File file) {
		byte[] content;
		try {
			// The whole file is read into memory.
			content = FileUtils.readFileToByteArray(file);
		} catch (IOException e) {
			// When reading fails, nothing is changed: the content stays as it was.
			throw new IllegalStateException("cannot read the file " + file, e);
		}
		setContent(content);
		AttachmentInfo info = getAttachmentInfo();
		// Without an attachment info, only the content is set.
		if (info != null) {
			info.setByteSize((long) content.length);
			info.setMimeType(ResourcesUtil.getMimeType(file.getName()));
			// Cleared first, so a non-image replacing an image keeps no stale size.
			info.setPixelWidth(null);
			info.setPixelHeight(null);
			if (info.getMimeType() != null && info.getMimeType().startsWith("image/")) {
				try {
					BufferedImage image = ImageIO.read(new ByteArrayInputStream(content));
					// ImageIO.read returns null when it has no reader for the format; the pixel
					// size then stays null.
					if (image != null) {
						info.setPixelWidth(image.getWidth());
						info.setPixelHeight(image.getHeight());
					}
				} catch (IOException e) {
					// An image that cannot be decoded still keeps its content; only its pixel size
					// is missing.
					logger.warn("cannot read the image " + file, e);
				}
			}
			// A name already given is kept; a blank name counts as none.
			if (info.getName() == null || info.getName().trim().length() == 0) {
				info.setName(file.getName());
			}
		}
	}
}
