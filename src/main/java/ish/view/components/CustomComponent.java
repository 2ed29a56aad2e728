package ish.view.components;

import ish.event.AccessRightsChangeEvent;
import ish.event.AccessRightsChangeListener;
import ish.event.CustomComponentListener;
import ish.event.CustomEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomPropertyChangeListener;
import ish.event.CustomValueChangeEvent;
import ish.event.CustomValueChangeListener;
import ish.event.ValidationChangeEvent;
import ish.event.ValidationChangeListener;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.validation.ValidationWarning;
import ish.view.CustomComponentLoadingType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Base of the custom components: a panel bound by its property key to a value of its
 * {@link CustomComponentListener}. It reloads the value on value change events for its key, hides
 * itself or becomes read only on access rights events, marks the validation failures for its key
 * and handles the common property change requests ("label_changed", "foregroundPropertyChange").
 * Used as is, it is a plain container; with containsOtherCustomComponents set, the custom components
 * inside it are bound to the same listener as the view around it.
 * 
 * @param <T> type of the value shown
 */
public class CustomComponent<T> extends JPanel implements CustomComponentInterface, CustomValueChangeListener,
		CustomPropertyChangeListener, AccessRightsChangeListener, ValidationChangeListener {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(CustomComponent.class);

	/**
	 * Colours of the validation marks.
	 */
	public static final Color FAILURE_COLOUR = new Color(204, 0, 0);
	public static final Color WARNING_COLOUR = new Color(230, 140, 0);

	private String propertyKey;
	private CustomComponentListener listener;
	private boolean containsOtherCustomComponents = false;
	private CustomComponentLoadingType loadEventType;
	private Object currentValue;
	private boolean enabledByView = true;
	private boolean editableByRights = true;
	private Color validationColour;
	private String validationMessage;
	private String toolTip;

	/**
	 * Caption of the component, set by {@link #setLabelText(String)}. Subclasses place it in their
	 * layout; it is hidden while empty.
	 */
	protected final JLabel captionLabel = new JLabel();

	public CustomComponent() {
		// Hidden until a non-empty caption is set.
		captionLabel.setVisible(false);
	}

	public String getPropertyKey() {
		return propertyKey;
	}

	public void setPropertyKey(String propertyKey) {
		this.propertyKey = propertyKey;
	}

	/**
	 * @return true when the custom components inside this one are bound like the others of the view
	 */
	public boolean getContainsOtherCustomComponents() {
		return containsOtherCustomComponents;
	}

	public void setContainsOtherCustomComponents(boolean containsOtherCustomComponents) {
		this.containsOtherCustomComponents = containsOtherCustomComponents;
	}

	/**
	 * With {@link CustomComponentLoadingType#WHEN_EVENT_FIRED} the value is loaded only from value
	 * change events fired with forceLoadEvent, not when bound nor on ordinary refreshes.
	 */
	public void setLoadEventType(CustomComponentLoadingType loadEventType) {
		this.loadEventType = loadEventType;
	}

	public CustomComponentListener getCustomComponentListener() {
		return listener;
	}

	public void setCustomComponentListener(CustomComponentListener newListener) {
		// Leaves the old dispatcher first, so events of the former controller no longer reach this
		// component.
		if (listener != null && listener.getCustomEventDispatcher() != null) {
			listener.getCustomEventDispatcher().removeListener(this);
		}
		listener = newListener;
		if (listener != null) {
			if (listener.getCustomEventDispatcher() != null) {
				listener.getCustomEventDispatcher().addListener(this);
			}
			// Such components wait for a forced value change event instead of loading now.
			if (loadEventType != CustomComponentLoadingType.WHEN_EVENT_FIRED) {
				refresh();
			}
		}
	}

	/**
	 * @return the value shown last (loaded or entered)
	 */
	public Object getCurrentValue() {
		return currentValue;
	}

	/**
	 * Reloads the value for the key from the listener and shows it. Containers of other custom
	 * components have no value of their own.
	 */
	public void refresh() {
		// Containers of other custom components have no value to load.
		if (listener != null && propertyKey != null && !containsOtherCustomComponents) {
			showValue(listener.getValueForKey(propertyKey));
		}
	}

	/**
	 * Shows the value; subclasses display it and call this to keep it as the current value.
	 */
	protected void showValue(Object value) {
		currentValue = value;
	}

	/**
	 * Passes a value entered by the user to the listener.
	 */
	protected void fireValueChanged(Object value) {
		// Kept before the listener is told, so getCurrentValue already returns the entered value
		// while the listener handles it.
		currentValue = value;
		if (listener != null) {
			listener.valueChanged(this, value);
		}
	}

	/**
	 * Sends an action with this component as source to the listener.
	 */
	protected void fireAction(String command) {
		if (listener != null) {
			listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command));
		}
	}

	/**
	 * Sends a property change with this component as source to the listener.
	 */
	protected void fireListenerPropertyChange(String name, Object oldValue, Object newValue) {
		if (listener != null) {
			listener.propertyChange(new PropertyChangeEvent(this, name, oldValue, newValue));
		}
	}

	/**
	 * @param text caption of the component, null or empty for none
	 */
	public void setLabelText(String text) {
		captionLabel.setText(text);
		captionLabel.setVisible(text != null && text.length() > 0);
	}

	/**
	 * Keeps the state set by the view and the one given by access rights apart: the component is
	 * enabled only when both allow it.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// The view's wish is kept apart from the access rights so that neither overwrites the
		// other.
		enabledByView = enabled;
		applyEnabled();
	}

	/**
	 * @return true when both the view and the access rights let the user change the value
	 */
	public boolean getEditable() {
		return enabledByView && editableByRights;
	}

	private void applyEnabled() {
		boolean enabled = enabledByView && editableByRights;
		// super, so that this class's setEnabled does not overwrite enabledByView.
		super.setEnabled(enabled);
		updateEnabled(enabled);
	}

	/**
	 * Passes the enabled state on to the parts of the component; containers of other custom
	 * components leave them to their own events.
	 */
	protected void updateEnabled(boolean enabled) {
		// Their parts are custom components with access rights of their own.
		if (!containsOtherCustomComponents) {
			for (Component c : getComponents()) {
				c.setEnabled(enabled);
			}
		}
	}

	protected boolean isMine(CustomEvent e) {
		// A component without a key receives no events.
		return propertyKey != null && propertyKey.equals(e.getPropertyKey());
	}

	/**
	 * Runs on the event dispatch thread: at once when already there, later otherwise.
	 */
	protected static void onEdt(Runnable r) {
		// Events can arrive on any thread, while Swing components may only be changed on the event
		// dispatch thread.
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}

	/**
	 * A forced event with a value shows that value, any other reloads from the listener.
	 */
	public void dispatchEvent(final CustomValueChangeEvent e) {
		// Filtered on the calling thread, so events for other keys never reach the event queue.
		if (!isMine(e) || (loadEventType == CustomComponentLoadingType.WHEN_EVENT_FIRED && !e.isForceLoadEvent())) {
			return;
		}
		onEdt(new Runnable() {
			public void run() {
				// A forced event with a null value reloads from the listener rather than showing
				// null.
				if (e.isForceLoadEvent() && e.getValue() != null) {
					showValue(e.getValue());
				} else {
					refresh();
				}
			}
		});
	}

	public void dispatchEvent(final CustomPropertyChangeEvent e) {
		if (isMine(e)) {
			onEdt(new Runnable() {
				public void run() {
					propertyChanged(e.getId(), e.getValue());
				}
			});
		}
	}

	/**
	 * Handles a property change request for this component; subclasses add their own ids.
	 */
	protected void propertyChanged(String id, Object value) {
		if ("label_changed".equals(id)) {
			setLabelText(value == null ? null : value.toString());
		} else if ("foregroundPropertyChange".equals(id)) {
			// value must be a Color or null; anything else fails the cast.
			setForeground((Color) value);
		} else {
			logger.debug("property change " + id + " not handled by " + getClass().getSimpleName() + " " + propertyKey);
		}
	}

	/**
	 * Mask 0 hides the component; otherwise it shows, editable when the edit bit (4) is set. The rights replace a state
	 * set by the view before, which a later {@link #setEnabled(boolean)} can restrict again.
	 */
	public void dispatchEvent(final AccessRightsChangeEvent e) {
		if (isMine(e)) {
			onEdt(new Runnable() {
				public void run() {
					setVisible(e.maskValue() != 0);
					// Access rights clear a setEnabled(false) made by the view before.
					enabledByView = true;
					editableByRights = e.allowEdit();
					applyEnabled();
					if (getParent() != null) {
						// The parent lays out again so that a hidden component frees its space.
						getParent().revalidate();
					}
				}
			});
		}
	}

	/**
	 * Marks the failures (or else the warnings) reported for the key.
	 */
	public void dispatchEvent(ValidationChangeEvent e) {
		// Only events carrying a ValidationResult are handled.
		if (propertyKey == null || !(e.getValue() instanceof ValidationResult)) {
			return;
		}
		StringBuilder failures = new StringBuilder();
		StringBuilder warnings = new StringBuilder();
		for (Object o : ((ValidationResult) e.getValue()).getFailures()) {
			if (o instanceof ValidationFailure && propertyKey.equals(((ValidationFailure) o).getProperty())) {
				StringBuilder b = o instanceof ValidationWarning ? warnings : failures;
				// Messages are joined with <br> for the HTML tooltip: failures "A" and "B" become
				// "A<br>B".
				b.append(b.length() > 0 ? "<br>" : "").append(((ValidationFailure) o).getError());
			}
		}
		// Failures are shown in preference to warnings; with neither, the message is null and the
		// mark is cleared.
		final String message = failures.length() > 0 ? failures.toString() : warnings.length() > 0 ? warnings.toString() : null;
		// Also true when there is no message, in which case the flag is not used.
		final boolean warning = failures.length() == 0;
		// The messages are collected on the calling thread; only the marking moves to the event
		// dispatch thread.
		onEdt(new Runnable() {
			public void run() {
				markValidation(message, warning);
			}
		});
	}

	/**
	 * @return the part of the component showing the value (e.g. the text field), or null for none
	 */
	protected JComponent getEditor() {
		return null;
	}

	/**
	 * The tooltip is given to the editor too, which receives the mouse over it. A validation message
	 * shows instead of it while there is one.
	 */
	@Override
	public void setToolTipText(String text) {
		toolTip = text;
		applyToolTip();
	}

	private void applyToolTip() {
		// The view's tooltip is kept in toolTip, so it returns when the validation message is
		// cleared.
		String text = validationMessage != null ? "<html>" + validationMessage + "</html>" : toolTip;
		super.setToolTipText(text);
		if (getEditor() != null) {
			getEditor().setToolTipText(text);
		}
	}

	/**
	 * Shows a validation message as tooltip and a coloured frame, or clears both with null.
	 */
	protected void markValidation(String message, boolean warning) {
		validationMessage = message;
		validationColour = message == null ? null : warning ? WARNING_COLOUR : FAILURE_COLOUR;
		applyToolTip();
		repaint();
	}

	/**
	 * @return the area framed by a validation mark: the editor when it is a direct part of this
	 *         component, else the whole component inside its border
	 */
	protected Rectangle getValidationBounds() {
		// An editor nested deeper, as in a scroll pane, has bounds relative to its own parent, so
		// the whole area is framed instead.
		if (getEditor() != null && getEditor().getParent() == this) {
			return getEditor().getBounds();
		}
		Insets i = getInsets();
		return new Rectangle(i.left, i.top, getWidth() - i.left - i.right, getHeight() - i.top - i.bottom);
	}

	/**
	 * While marked, a repaint of the editor alone starts here, so that the mark is drawn over it again.
	 */
	@Override
	protected boolean isPaintingOrigin() {
		return validationColour != null;
	}

	@Override
	protected void paintChildren(Graphics g) {
		super.paintChildren(g);
		// Drawn after the children so the frame lies over the editor.
		if (validationColour != null) {
			Rectangle r = getValidationBounds();
			g.setColor(validationColour);
			// drawRect covers width + 1 pixels, so a 100-pixel-wide area is framed at x 0 to 99.
			g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
		}
	}
}
