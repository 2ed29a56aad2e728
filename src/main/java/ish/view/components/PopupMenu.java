package ish.view.components;

import ish.view.StyleManager;

import java.awt.Component;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A pop-up menu of a window, in the menu font of the views.
 */
public class PopupMenu extends JPopupMenu {

	private static final long serialVersionUID = 1L;

	/**
	 * @param owner the window the menu belongs to, its invoker until it is shown over a component
	 */
	public PopupMenu(Component owner) {
		setInvoker(owner);
		setFont(StyleManager.PopupMenuFont);
	}

	@Override
	public JMenuItem add(JMenuItem item) {
		// Each item takes the menu font as it is added, so items need no font of their own.
		item.setFont(StyleManager.PopupMenuFont);
		return super.add(item);
	}
}
