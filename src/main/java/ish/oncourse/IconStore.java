package ish.oncourse;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * The icons the views use. Their art is not part of the sources: each is a blank (transparent) placeholder of the
 * size the views lay out for it, made in code.
 */
public final class IconStore {

	public static final ImageIcon ONCOURSE_IMAGE = blankIcon(32, 32);

	public static final ImageIcon ICON_PLACEHOLDER = blankIcon(12, 12);
	public static final ImageIcon ICON_LINK = blankIcon(16, 16);
	public static final ImageIcon ICON_LINK_ROLLOVER = blankIcon(16, 16);

	public static final ImageIcon ADD_ICON_BIG = blankIcon(32, 32);
	public static final ImageIcon ADD_ICON_BIG_DISABLED = blankIcon(32, 32);
	public static final ImageIcon ADD_ICON_BIG_PRESSED = blankIcon(32, 32);

	public static final ImageIcon EMAIL_ICON = blankIcon(16, 16);
	public static final ImageIcon SMS_ICON = blankIcon(16, 16);
	public static final ImageIcon POST_ICON = blankIcon(16, 16);
	public static final ImageIcon EMAIL_ICON_12 = blankIcon(12, 12);
	public static final ImageIcon SMS_ICON_12 = blankIcon(12, 12);
	public static final ImageIcon POST_ICON_12 = blankIcon(12, 12);

	/** contact type icons shown in lists */
	public static final ImageIcon PERSON_ICON = blankIcon(16, 16);
	public static final ImageIcon STUDENT_ICON = blankIcon(16, 16);
	public static final ImageIcon TUTOR_ICON = blankIcon(16, 16);
	public static final ImageIcon STUDENTTUTOR_ICON = blankIcon(16, 16);
	public static final ImageIcon COMPANY_ICON = blankIcon(16, 16);

	/** contact type toggles of the contact header, in their two states */
	public static final ImageIcon STUDENT = blankIcon(32, 32);
	public static final ImageIcon STUDENT_SELECTED = blankIcon(32, 32);
	public static final ImageIcon TUTOR = blankIcon(32, 32);
	public static final ImageIcon TUTOR_SELECTED = blankIcon(32, 32);
	public static final ImageIcon COMPANY = blankIcon(32, 32);
	public static final ImageIcon COMPANY_SELECTED = blankIcon(32, 32);

	private IconStore() {
	}

	/**
	 * @return a new transparent icon of the given size, the placeholder for art that is not available
	 */
	public static ImageIcon blankIcon(int width, int height) {
		return new ImageIcon(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
	}
}
