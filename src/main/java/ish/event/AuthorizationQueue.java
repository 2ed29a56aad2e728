package ish.event;

import ish.oncourse.cayenne.ACLAccessKey;
import ish.oncourse.cayenne.ACLRole;
import ish.oncourse.cayenne.SystemUser;

/**
 * Access Queue class that will distribute AccessRightsChangeEvents.
 */
public class AuthorizationQueue {

	/**
	 * private non-arg constructor to avoid external instantiation.
	 */
	private AuthorizationQueue() {
	}

	/**
	 * Shared by every caller, so listeners subscribed anywhere receive every authorize call.
	 */
	private static CustomEventDispatcher dispatcher = new CustomEventDispatcher();

	/**
	 * Accepts any CustomListener, but the dispatcher registers it only under the listener
	 * interfaces it implements.
	 */
	public static void subscribe(CustomListener l) {
		dispatcher.addListener(l);
	}

	public static void unsubscribe(AccessRightsChangeListener l) {
		dispatcher.removeListener(l);
	}

	private static void fireEvent(AccessRightsChangeEvent e) {
		dispatcher.fireEvent(e);
	}

	/**
	 * fire access rights events for every access key of every role of the
	 * given user
	 */
	public static void authorize(SystemUser user) {
		// A null user or null role collection fires nothing; a role with a null key collection
		// would still throw.
		if ((user != null) && (user.getAclRoles() != null)) {
			for (ACLRole role : user.getAclRoles()) {
				for (ACLAccessKey key : role.getAccessKeys()) {
					// Each event gets a fresh source object, so listeners cannot tell events apart
					// by source; the key code string is the property key.
					AccessRightsChangeEvent e = new AccessRightsChangeEvent(
							new Object(), key.getKeycode().toString(), key.getMask());
					fireEvent(e);
				}
			}
		}
	}
}
