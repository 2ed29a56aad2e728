package ish.view;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;

/**
 * The fonts, colours and margins the views share, so that every screen looks alike.
 */
public final class StyleManager {

	/**
	 * One logical family for all fonts, which Java maps to the platform's sans serif font.
	 */
	private static final String FAMILY = Font.SANS_SERIF;

	/** text typed into fields */
	public static final Font EntryFieldFont = new Font(FAMILY, Font.PLAIN, 12);
	/** labels of fields */
	public static final Font LabelFont = new Font(FAMILY, Font.PLAIN, 11);
	/**
	 * LabelFont in bold, same size.
	 */
	public static final Font BoldLabelFont = new Font(FAMILY, Font.BOLD, 11);
	/**
	 * One point smaller than LabelFont.
	 */
	public static final Font SmallLabelFont = new Font(FAMILY, Font.PLAIN, 10);
	/** headings of sections */
	public static final Font SubHeadFont = new Font(FAMILY, Font.BOLD, 13);
	public static final Font ButtonFont = new Font(FAMILY, Font.PLAIN, 12);
	public static final Font PopupMenuFont = new Font(FAMILY, Font.PLAIN, 12);
	public static final Font TabPanelFont = new Font(FAMILY, Font.PLAIN, 11);
	/** rows of the main lists */
	public static final Font ListCellFont = new Font(FAMILY, Font.PLAIN, 12);
	/** rows of the lists inside editors */
	public static final Font SublistCellFont = new Font(FAMILY, Font.PLAIN, 11);
	public static final Font SplashVersionFont = new Font(FAMILY, Font.PLAIN, 10);

	/** text of a checkbox whose value fails validation */
	public static final Color VALIDATION_ERROR_COLOR_CHECKBOX = new Color(204, 0, 0);
	/** background of the content of a tab under Mac OS X */
	public static final Color DEFAULT_BG_COLOR_OSX_TAB = new Color(232, 232, 232);

	/** margins of the edit screens, in pixels (used as MigLayout gaps) */
	public static final Insets editScreenInsets = new Insets(10, 20, 10, 20);

	/**
	 * Constants only; no instances.
	 */
	private StyleManager() {
	}
}
