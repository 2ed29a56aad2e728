package ish.view.components;

import ish.event.AccessRightsChangeEvent;
import ish.event.AccessRightsChangeListener;
import ish.event.CustomComponentListener;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomPropertyChangeListener;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Tabs whose choice is reported to the listener as the property change "tab_clicked" with the
 * title of the tab chosen; the request "tab_clicked" with a title chooses that tab. A tab added with
 * an action is enabled only while the action is.
 */
public class TabbedPanel extends JTabbedPane implements CustomComponentInterface, CustomPropertyChangeListener,
		AccessRightsChangeListener {

	private static final long serialVersionUID = 1L;

	private String propertyKey;
	private CustomComponentListener listener;
	private String selectedTitle;

	public TabbedPanel() {
		addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// With no tab selected the title is null, which is not reported.
				String title = getSelectedIndex() < 0 ? null : getTitleAt(getSelectedIndex());
				String old = selectedTitle;
				selectedTitle = title;
				// Only a change to a different title is reported; choosing the same title again
				// fires nothing.
				if (listener != null && title != null && !title.equals(old)) {
					listener.propertyChange(new PropertyChangeEvent(TabbedPanel.this, "tab_clicked", old, title));
				}
			}
		});
	}

	/**
	 * Adds a tab enabled only while the action is; without an action the tab is always enabled.
	 */
	public void addTab(final String title, final Component component, final Action action) {
		addTab(title, component);
		if (action == null) {
			return;
		}
		// The tab takes the action's current state at once, then follows its "enabled" changes.
		setEnabledAt(indexOfComponent(component), action.isEnabled());
		action.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// The index is looked up on every change, since tabs added or removed before it
				// shift it; a removed tab is ignored.
				int index = indexOfComponent(component);
				if ("enabled".equals(evt.getPropertyName()) && index >= 0) {
					setEnabledAt(index, action.isEnabled());
				}
			}
		});
	}

	public String getPropertyKey() {
		return propertyKey;
	}

	public void setPropertyKey(String propertyKey) {
		this.propertyKey = propertyKey;
	}

	public CustomComponentListener getCustomComponentListener() {
		return listener;
	}

	public void setCustomComponentListener(CustomComponentListener newListener) {
		// Leaves the old listener's dispatcher before joining the new one, so events come from one
		// listener only.
		if (listener != null && listener.getCustomEventDispatcher() != null) {
			listener.getCustomEventDispatcher().removeListener(this);
		}
		listener = newListener;
		if (listener != null && listener.getCustomEventDispatcher() != null) {
			listener.getCustomEventDispatcher().addListener(this);
		}
	}

	/**
	 * "tab_clicked" chooses the enabled tab with the given title.
	 */
	public void dispatchEvent(final CustomPropertyChangeEvent e) {
		if (propertyKey != null && propertyKey.equals(e.getPropertyKey()) && "tab_clicked".equals(e.getId())) {
			CustomComponent.onEdt(new Runnable() {
				public void run() {
					// A disabled tab, or a title no tab has, leaves the selection as it is.
					int index = indexOfTab(String.valueOf(e.getValue()));
					if (index >= 0 && isEnabledAt(index)) {
						setSelectedIndex(index);
					}
				}
			});
		}
	}

	/**
	 * Mask 0 hides the tabs, any other shows them.
	 */
	public void dispatchEvent(final AccessRightsChangeEvent e) {
		if (propertyKey != null && propertyKey.equals(e.getPropertyKey())) {
			CustomComponent.onEdt(new Runnable() {
				public void run() {
					// The tabs only hide; a mask of 0 does not deselect or disable them.
					setVisible(e.maskValue() != 0);
				}
			});
		}
	}
}
