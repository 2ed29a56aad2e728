package ish.oncourse.actions;

import ish.common.types.KeyCode;
import ish.event.AccessRightsChangeEvent;
import ish.event.AccessRightsChangeListener;
import ish.event.AuthorizationQueue;
import ish.oncourse.AngelApp;
import ish.oncourse.ControllerManager;
import ish.oncourse.cayenne.SystemUser;
import ish.oncourse.controller.LoginController;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.apache.log4j.Logger;

/**
 * Subclasses the popular {@link AbstractAction} and adds process of indirectly
 * enabling by the authorization queue. It always listens to changes in access rights
 * and their masks. You can set {@link KeyCode} and mask
 * property and those values reflect in the enable status of an instance of this
 * class (or instance of a successive class).
 */
public abstract class PermissibleAction extends AbstractAction implements AccessRightsChangeListener {

	private static final long serialVersionUID = 1L;

	private KeyCode keyCode;
	private int mask;

	private IActionStrategy actionStrategy;

	private static final Logger logger = Logger.getLogger(PermissibleAction.class);

	/**
	 * @param name
	 *            (optional) the name of the action that would appear in the menu and associated components.
	 * @param keyCode
	 *            the keyCode that is associated to this action. The {@link SystemUser} 's roles
	 *            'can' determines enable/disable action.
	 */
	public PermissibleAction(String name, KeyCode keyCode) {
		super(name);
		this.keyCode = keyCode;

		// The action registers for access-rights events here and starts disabled, so it stays off
		// until the first event arrives.
		addAcessRightsChangeListener(this);
		setEnabled(false);
	}

	/**
	 * default constructor.
	 */
	public PermissibleAction() {
		this(null, null);
	}

	/**
	 * @param name
	 *            (optional) the name of the action that would appear in the menu and associated components.
	 */
	public PermissibleAction(String name) {
		this(name, null);
	}

	public KeyCode getKeyCode() {
		return keyCode;
	}

	public void setKeyCode(KeyCode keyCode) {
		this.keyCode = keyCode;
	}

	public int getMask() {
		return mask;
	}

	public void setMask(int mask) {
		this.mask = mask;
	}

	public void setName(String name) {
		putValue(AbstractAction.NAME, name);
	}

	public String getName() {
		return getValue(AbstractAction.NAME).toString();
	}

	public IActionStrategy getActionStrategy() {
		return actionStrategy;
	}

	public void setActionStrategy(IActionStrategy actionStrategy) {
		this.actionStrategy = actionStrategy;
	}

	/**
	 * Runs the strategy only while isEnabled() is true. A strategy must be set before an enabled
	 * action is triggered.
	 */
	public void actionPerformed(ActionEvent e) {
		if (isEnabled()) {
			actionStrategy.execute(e);
		}
	}

	protected ControllerManager controllerManager() {
		return AngelApp.application().controllerManager();
	}

	/**
	 * @return {@link SystemUser} instance that is logged.
	 */
	protected final SystemUser getCurrentUser() {
		return LoginController.getCurrentUser();
	}

	/**
	 * These action have a different look from normal actions, that is because
	 * some of the user doesn't have the permission to access such actions, i.e.
	 * not enabling it by default.
	 */
	@Override
	public boolean isEnabled() {
		// The result is recomputed from the logged-in user on every call, regardless of the flag
		// set by setEnabled. It is false when nobody is logged in.
		return getCurrentUser() != null && getCurrentUser().can(keyCode, mask);
	}

	/**
	 * Admins and actions without a key code are always enabled. Events for other key codes leave
	 * the state unchanged. With a matching key, every mask bit must be granted: mask 5 with event
	 * mask 7 gives 7 & 5 = 5 and enables, while event mask 1 gives 1 and disables.
	 */
	public void dispatchEvent(AccessRightsChangeEvent e) {
		if (getCurrentUser() != null && getCurrentUser().getIsAdmin()) {
			setEnabled(true);
		} else if (keyCode == null) {
			// if key code is null assume that action is visible
			setEnabled(true);
		} else if (keyCode == KeyCode.valueOf(e.getPropertyKey())) {
			boolean isEnabled = ((e.maskValue() & mask) == mask);
			setEnabled(isEnabled);
		}
	}

	private void addAcessRightsChangeListener(AccessRightsChangeListener listener) {
		AuthorizationQueue.subscribe(listener);
	}

}
