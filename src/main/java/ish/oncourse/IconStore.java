package ish.oncourse;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * The icons the views use. Where an icon is the only face of a control or the only sign of a state, a plain placeholder
 * image ships at its path; the other art is not part of the sources and is a blank (transparent) placeholder of the
 * size the views lay out for it, made in code.
 */
public final class IconStore {

	public static final ImageIcon ONCOURSE_IMAGE = blankIcon(32, 32);

	public static final ImageIcon ICON_PLACEHOLDER = blankIcon(12, 12);
	public static final ImageIcon ICON_LINK = imageIcon("/resources/images/link.png", 16, 16);
	public static final ImageIcon ICON_LINK_ROLLOVER = imageIcon("/resources/images/link_rollover.png", 16, 16);

	public static final ImageIcon ADD_ICON_BIG = blankIcon(32, 32);
	public static final ImageIcon ADD_ICON_BIG_DISABLED = blankIcon(32, 32);
	public static final ImageIcon ADD_ICON_BIG_PRESSED = blankIcon(32, 32);

	public static final ImageIcon EMAIL_ICON = blankIcon(16, 16);
	public static final ImageIcon SMS_ICON = blankIcon(16, 16);
	public static final ImageIcon POST_ICON = blankIcon(16, 16);
	public static final ImageIcon EMAIL_ICON_12 = imageIcon("/resources/images/contact/email_12.png", 12, 12);
	public static final ImageIcon SMS_ICON_12 = imageIcon("/resources/images/contact/sms_12.png", 12, 12);
	public static final ImageIcon POST_ICON_12 = imageIcon("/resources/images/contact/post_12.png", 12, 12);

	/** contact type icons shown in lists */
	public static final ImageIcon PERSON_ICON = imageIcon("/resources/images/contact/person_16.png", 16, 16);
	public static final ImageIcon STUDENT_ICON = imageIcon("/resources/images/contact/student_16.png", 16, 16);
	public static final ImageIcon TUTOR_ICON = imageIcon("/resources/images/contact/tutor_16.png", 16, 16);
	public static final ImageIcon STUDENTTUTOR_ICON = imageIcon("/resources/images/contact/studenttutor_16.png", 16, 16);
	public static final ImageIcon COMPANY_ICON = imageIcon("/resources/images/contact/company_16.png", 16, 16);

	/**
	 * contact type toggles of the contact header, in their two states: the views show STUDENT (filled) while the contact
	 * has the role and STUDENT_SELECTED (outlined) while it has not
	 */
	public static final ImageIcon STUDENT = imageIcon("/resources/images/contact/student_32.png", 32, 32);
	public static final ImageIcon STUDENT_SELECTED = imageIcon("/resources/images/contact/student_off_32.png", 32, 32);
	public static final ImageIcon TUTOR = imageIcon("/resources/images/contact/tutor_32.png", 32, 32);
	public static final ImageIcon TUTOR_SELECTED = imageIcon("/resources/images/contact/tutor_off_32.png", 32, 32);
	public static final ImageIcon COMPANY = imageIcon("/resources/images/contact/company_32.png", 32, 32);
	public static final ImageIcon COMPANY_SELECTED = imageIcon("/resources/images/contact/company_off_32.png", 32, 32);

	private IconStore() {
	}

	/**
	 * @return the image at the path on the class path, or a blank icon of the given size if the program does not ship it
	 */
	public static ImageIcon imageIcon(String path, int width, int height) {
		URL url = IconStore.class.getResource(path);
		return url != null ? new ImageIcon(url) : blankIcon(width, height);
	}

	/**
	 * @return a new transparent icon of the given size, the placeholder for art that is not available
	 */
	public static ImageIcon blankIcon(int width, int height) {
		return new ImageIcon(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
	}
}
