package ish.view.components;

import ish.view.StyleManager;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.UIManager;

/**
 * A push button; its caption is the button text. A click sends an action named by the property key
 * to the listener, unless an action was given to it ("action_changed"), which then runs instead. It
 * can become the default button of a window ("default_button_changed") and be pressed by a key.
 */
public class Button extends CustomComponent<Object> {

	private static final long serialVersionUID = 1L;

	private final JButton button = new JButton() {
		private static final long serialVersionUID = 1L;

		@Override
		protected void fireActionPerformed(ActionEvent event) {
			// an action given to the button gets the click from this component, named by its key, as the listener does
			super.fireActionPerformed(getAction() == null ? event : new ActionEvent(Button.this, event.getID(), getPropertyKey(), event
					.getWhen(), event.getModifiers()));
		}
	};

	public Button() {
		setOpaque(false);
		setLayout(new BorderLayout());
		add(button, BorderLayout.CENTER);
		button.setFont(StyleManager.ButtonFont);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// With an action set, the action runs and the listener is not sent the click.
				if (button.getAction() == null) {
					fireAction(getPropertyKey());
				}
			}
		});
	}

	@Override
	protected JComponent getEditor() {
		return button;
	}

	@Override
	public void setLabelText(String text) {
		button.setText(text);
		// a button without a caption is its icon alone: the look and feel's margins would push it out of the small
		// place the views give it
		button.setMargin(text == null || text.length() == 0 ? new Insets(0, 0, 0, 0) : UIManager.getInsets("Button.margin"));
	}

	/**
	 * Handles "action_changed" (the Action run by the button) and "default_button_changed" (the
	 * window whose default button this becomes) besides the common requests.
	 */
	@Override
	protected void propertyChanged(String id, Object value) {
		if ("action_changed".equals(id)) {
			// setAction replaces the text with the action's name, so the caption is kept and put
			// back.
			String text = button.getText();
			button.setAction((Action) value);
			button.setText(text);
		} else if ("default_button_changed".equals(id)) {
			// Any other value is ignored.
			if (value instanceof RootPaneContainer) {
				((RootPaneContainer) value).getRootPane().setDefaultButton(button);
			}
		} else {
			super.propertyChanged(id, value);
		}
	}

	/**
	 * @param keyCode the key pressing the button anywhere in its window: Escape alone, any other key
	 *            with the menu shortcut modifier
	 */
	public void setActionKey(int keyCode) {
		// The menu shortcut mask is Command on Mac OS X and Control elsewhere.
		int modifiers = keyCode == KeyEvent.VK_ESCAPE ? 0 : Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
		// One name per key code, so binding the same key again replaces the earlier action.
		String name = "press_" + keyCode;
		button.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(keyCode, modifiers), name);
		button.getActionMap().put(name, new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				// The key works anywhere in the window, so a disabled or hidden button must not be
				// clicked by it.
				if (button.isEnabled() && button.isShowing()) {
					// doClick takes the same path as a mouse click: the action or the listener
					// gets it.
					button.doClick();
				}
			}
		});
	}

	public void addActionListener(ActionListener l) {
		button.addActionListener(l);
	}

	public void setIcon(Icon icon) {
		button.setIcon(icon);
	}

	public void setDisabledIcon(Icon icon) {
		button.setDisabledIcon(icon);
	}

	public void setPressedIcon(Icon icon) {
		button.setPressedIcon(icon);
	}

	public void setContentAreaFilled(boolean filled) {
		button.setContentAreaFilled(filled);
	}

	public void setBorderPainted(boolean painted) {
		button.setBorderPainted(painted);
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		// The JPanel constructor sets the font before the fields are initialised, so button can
		// still be null here.
		if (button != null) {
			button.setFont(font);
		}
	}
}
