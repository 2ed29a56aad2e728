/*
 * A cascading popup menu of tags. Each NodeMenu shows one tag, creates child menus for its child
 * tags the first time it is opened, and on click attaches its tag to the record being edited by
 * the shared controller. All menus in one tree share the same controller and the same root popup,
 * which is hidden once a tag has been added. Painting is custom, drawing the background, the name
 * and a submenu arrow itself.
 */
package ish.oncourse.view.cell;

import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.glue.TaggablePersistentObject;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.EditController;
import ish.view.StyleManager;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.log4j.Logger;

public class NodeMenu<T extends TaggablePersistentObject> extends JMenu implements MenuListener, MouseListener {

	private static final long serialVersionUID = 1L;
	
	private Tag node;
	private EditController<T> controller;
	private static final Logger logger = Logger.getLogger(NodeMenu.class);
	private JPopupMenu rootPopupMenu;
	private Color bgColour;

	public NodeMenu(Tag node, EditController<T> controller,JPopupMenu pop) {
		this.node = node;
		this.rootPopupMenu = pop;
		// Captured at construction, before any selection, so paintComponent can restore the
		// unselected background.
		this.bgColour = getBackground();
		this.controller = controller;
		setText(node.getName());
		addMenuListener(this);

		addMouseListener(this);
		// Submenus open 500 ms after the pointer rests on the item.
		setDelay(500);
	}

	public EditController<T> getController() {
		return controller;
	}

	public Tag getNode() {
		return node;
	}

	public void mouseClicked(MouseEvent event) {
		// Tag groups only open submenus; clicking one adds nothing.
		if (!getNode().isTagGroup()) {
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					TaggablePersistentObject record = (TaggablePersistentObject) getController().getRecord();
					// The tag is first brought into the controller's editing context, so the new
					// relationship links two objects of the same context.
					Tag tag = (Tag) getController().getContext().localObject(getNode());
					record.addToTags(tag);
					getController().fireEvent(new CustomValueChangeEvent(this, "taggingRelations"));
					getController().processValidation();
					rootPopupMenu.setVisible(false);
				}

			});
		}
	}

	public void mouseEntered(MouseEvent event) {
	}

	public void mouseExited(MouseEvent event) {
	}

	public void mousePressed(MouseEvent event) {
	}

	public void mouseReleased(MouseEvent event) {
	}

	public void menuCanceled(MenuEvent e) {
	}

	public void menuDeselected(MenuEvent e) {
	}

	public void menuSelected(MenuEvent e) {
		// Children are built only on the first opening; later openings find the items already
		// present and reuse them.
		if (getItemCount() == 0) {
			setIcon(ResourcesUtil.imageIcon("/resources/images/throbber.gif"));
			List<Tag> childTags = getNode().getChildTags();
			for (Tag t : childTags) {
				NodeMenu tnm = new NodeMenu(t, controller,rootPopupMenu);
				add(tnm);
			}
			setIcon(null);
		}
	}

	@Override
	public void paintComponent(Graphics g) {

		// background
		if (isSelected()) {
			g.setColor(new Color(51, 111, 203));
		} else {
			g.setColor(bgColour);
		}
		g.fillRect(0, 0, getWidth(), getHeight());

		g.setColor(Color.BLACK);
		// text
		int h = g.getFontMetrics(StyleManager.PopupMenuFont).getHeight();
		g.setFont(StyleManager.PopupMenuFont);
		// The text baseline sits one font height below the top, two pixels in from the left.
		g.drawString(getText(), 2, h);

		// folder symbol
		if (getNode().getChildTags().size() > 0) {
			g.setColor(Color.LIGHT_GRAY);
			// Right-pointing triangle near the right edge; for an item 100 wide and 20 high its
			// corners are (90,4), (95,10) and (90,16).
			g.fillPolygon(new Polygon(new int[] { getWidth() - 10, getWidth() - 5, getWidth() - 10 }, new int[] { 4,
					getHeight() / 2, getHeight() - 4 }, 3));
		}
	}

}
