package ish.oncourse;

import ish.oncourse.common.ResourcesUtil;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * The icons the views use. Where an icon is the only face of a control or the only sign of a state, a plain placeholder
 * image ships at its path; the other art is not part of the sources and is a blank (transparent) placeholder of the
 * size the views lay out for it, made in code.
 */
public final class IconStore {

	/**
	 * blankIcon makes a new image on each call, so every placeholder constant is its own icon
	 * object.
	 */
	public static final ImageIcon ONCOURSE_IMAGE = blankIcon(32, 32);

	public static final ImageIcon ICON_PLACEHOLDER = blankIcon(12, 12);
	/**
	 * Like every field here, these load once, when IconStore is first used.
	 */
	public static final ImageIcon ICON_LINK = ResourcesUtil.imageIcon("/resources/images/link.png");
	public static final ImageIcon ICON_LINK_ROLLOVER = ResourcesUtil.imageIcon("/resources/images/link_rollover.png");

	/**
	 * The sizes match the space the views lay out, so swapping in the real art keeps the layout.
	 */
	public static final ImageIcon ADD_ICON_BIG = blankIcon(32, 32);
	public static final ImageIcon ADD_ICON_BIG_DISABLED = blankIcon(32, 32);
	public static final ImageIcon ADD_ICON_BIG_PRESSED = blankIcon(32, 32);

	public static final ImageIcon EMAIL_ICON = blankIcon(16, 16);
	public static final ImageIcon SMS_ICON = blankIcon(16, 16);
	public static final ImageIcon POST_ICON = blankIcon(16, 16);
	public static final ImageIcon EMAIL_ICON_12 = ResourcesUtil.imageIcon("/resources/images/contact/email_12.png");
	public static final ImageIcon SMS_ICON_12 = ResourcesUtil.imageIcon("/resources/images/contact/sms_12.png");
	public static final ImageIcon POST_ICON_12 = ResourcesUtil.imageIcon("/resources/images/contact/post_12.png");

	/** contact type icons shown in lists */
	public static final ImageIcon PERSON_ICON = ResourcesUtil.imageIcon("/resources/images/contact/person_16.png");
	public static final ImageIcon STUDENT_ICON = ResourcesUtil.imageIcon("/resources/images/contact/student_16.png");
	public static final ImageIcon TUTOR_ICON = ResourcesUtil.imageIcon("/resources/images/contact/tutor_16.png");
	public static final ImageIcon STUDENTTUTOR_ICON = ResourcesUtil.imageIcon("/resources/images/contact/studenttutor_16.png");
	public static final ImageIcon COMPANY_ICON = ResourcesUtil.imageIcon("/resources/images/contact/company_16.png");

	/**
	 * contact type toggles of the contact header, in their two states: the views show STUDENT (filled) while the contact
	 * has the role and STUDENT_SELECTED (outlined) while it has not
	 */
	public static final ImageIcon STUDENT = ResourcesUtil.imageIcon("/resources/images/contact/student_32.png");
	/**
	 * The _off file is the outlined art, which the views show while the contact lacks the role.
	 */
	public static final ImageIcon STUDENT_SELECTED = ResourcesUtil.imageIcon("/resources/images/contact/student_off_32.png");
	public static final ImageIcon TUTOR = ResourcesUtil.imageIcon("/resources/images/contact/tutor_32.png");
	public static final ImageIcon TUTOR_SELECTED = ResourcesUtil.imageIcon("/resources/images/contact/tutor_off_32.png");
	public static final ImageIcon COMPANY = ResourcesUtil.imageIcon("/resources/images/contact/company_32.png");
	public static final ImageIcon COMPANY_SELECTED = ResourcesUtil.imageIcon("/resources/images/contact/company_off_32.png");

	/**
	 * Only static icons; never instantiated.
	 */
	private IconStore() {
	}

	/**
	 * @return a new transparent icon of the given size, the placeholder for art that is not available
	 */
	public static ImageIcon blankIcon(int width, int height) {
		// A new TYPE_INT_ARGB image has every pixel zero, alpha included, so it is fully
		// transparent. A width or height below 1 makes BufferedImage throw
		// IllegalArgumentException.
		return new ImageIcon(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
	}
}
