package ish.oncourse.view.frame;

import ish.common.types.KeyCode;
import ish.event.CustomComponentListener;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.LoginController;
import ish.view.StyleManager;
import ish.view.components.CustomComponentInterface;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.Action;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 * A button of the dashboard: an icon over the name of its action, which it runs when clicked. Tab buttons stay pressed
 * while their tab is selected. It is enabled when the current user may view its key code, and tells its controller
 * when the mouse enters ("mouse_entered") or leaves ("mouse_exited") it, so that its description can be shown.
 */
public class ToolbarButton extends JToggleButton implements CustomComponentInterface {

	private static final long serialVersionUID = 1L;

	private String description;
	private String propertyKey;
	private CustomComponentListener listener;

	public ToolbarButton(String iconName, KeyCode keyCode, Action action) {
		this(iconName, keyCode, action, false);
	}

	/**
	 * @param iconName the name of the icon among the toolbar images
	 * @param keyCode the key code the user needs the view right of, null for none
	 * @param action the action run by the button
	 * @param isTab true for the buttons that switch the tabs of the dashboard
	 */
	public ToolbarButton(String iconName, KeyCode keyCode, Action action, boolean isTab) {
		super(action);
		// The button is disabled only when a user is logged in and lacks right level 1 on the key
		// code. With no key code or no current user it stays enabled.
		if (keyCode != null && LoginController.getCurrentUser() != null && !LoginController.getCurrentUser().can(keyCode, 1)) {
			setEnabled(false);
		}
		// The property key is the icon name until setPropertyKey replaces it.
		this.propertyKey = iconName;
		setIcon(ResourcesUtil.imageIcon("/resources/images/toolbar/" + iconName + ".png"));
		String name = (String) action.getValue(Action.NAME);
		// Tab buttons get a capitalised first letter, for example "courses" becomes "Courses". A
		// null or empty name is set as it is.
		setText(isTab && name != null && name.length() > 0 ? Character.toUpperCase(name.charAt(0)) + name.substring(1) : name);
		setFont(StyleManager.LabelFont);
		setFocusPainted(false);
		// Other buttons show their text under the icon with no border or fill. Tab buttons keep
		// the toggle look, so their pressed state shows.
		if (!isTab) {
			setVerticalTextPosition(SwingConstants.BOTTOM);
			setHorizontalTextPosition(SwingConstants.CENTER);
			setBorderPainted(false);
			setContentAreaFilled(false);
		}
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				tellListener("mouse_entered");
			}

			@Override
			public void mouseExited(MouseEvent e) {
				tellListener("mouse_exited");
			}
		});
	}

	private void tellListener(String name) {
		if (listener != null) {
			// The event's new value is the description, possibly null; the old value is always
			// null.
			listener.propertyChange(new PropertyChangeEvent(this, name, null, description));
		}
	}

	/**
	 * A click runs the action without changing the selection: only the controller selects a tab (setSelected).
	 */
	@Override
	protected void fireActionPerformed(ActionEvent event) {
		// The toggle model has already flipped the selection when this runs; flipping it back
		// undoes that before the action fires.
		setSelected(!isSelected());
		super.fireActionPerformed(event);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
		// The description doubles as the tooltip.
		setToolTipText(description);
	}

	public String getPropertyKey() {
		return propertyKey;
	}

	public void setPropertyKey(String propertyKey) {
		this.propertyKey = propertyKey;
	}

	public void setCustomComponentListener(CustomComponentListener listener) {
		this.listener = listener;
	}

	public CustomComponentListener getCustomComponentListener() {
		return listener;
	}
}
