package ish.oncourse;

import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Preference;
import ish.oncourse.cayenne.SystemUser;
import ish.oncourse.controller.LoginController;
import ish.persistence.CommonPreferenceController;

import java.util.Date;
import java.util.List;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;

/**
 * The preferences of the client, stored in the Preference records of the server: a shared preference has no user, a
 * user preference belongs to the current user.
 * <p>
 * {@link #getController()} reads and writes in the shared context of the session and saves each change at once. An
 * instance created for a context (e.g. by a preferences window) changes the preferences in that context only; they are
 * saved when the context is committed.
 */
public class PreferenceController extends CommonPreferenceController {

	/**
	 * Set at start when {@code ResourcesUtil.getLicenseBypass()} is on, which nothing can switch on. The licences are
	 * only ever read from the license.* preferences.
	 */
	public static boolean LICENSE_BYPASS_MODE = false;

	/**
	 * The controller of the current shared context; it is replaced whenever the session's shared
	 * context changes.
	 */
	private static PreferenceController sharedController;

	private final CayenneContext context;
	private final boolean commitEachChange;

	/**
	 * @param context the context in which the preferences are read and changed
	 */
	public PreferenceController(CayenneContext context) {
		this(context, false);
	}

	private PreferenceController(CayenneContext context, boolean commitEachChange) {
		this.context = context;
		this.commitEachChange = commitEachChange;
	}

	/**
	 * @return the controller of the preferences in the shared context of the current session
	 */
	public static synchronized PreferenceController getController() {
		CayenneContext shared = ContextManager.getSharedContext();
		// Compared by identity: once a new session brings a new shared context, a new controller
		// is made, so no writes go to the context of an earlier session.
		if (sharedController == null || sharedController.context != shared) {
			sharedController = new PreferenceController(shared, true);
			setController(sharedController);
		}
		return sharedController;
	}

	@Override
	protected String getValue(String key, boolean isUserPref) {
		Preference preference = findPreference(key, isUserPref);
		// A missing preference reads as null, the same as one stored with a null value.
		return preference == null ? null : preference.getValue();
	}

	/**
	 * Changes the preference; while the program quits with the connection to the server lost the change is dropped,
	 * as it cannot be saved (e.g. the dashboard's tab).
	 */
	@Override
	protected void setValue(String key, boolean isUserPref, String value) {
		// The change could not reach the server, so it is not made.
		if (AngelApp.application().controllerManager().isConnectionLost() && AngelApp.application().isQuitSignalCaught()) {
			return;
		}
		Preference preference = findPreference(key, isUserPref);
		if (preference == null) {
			// Clearing a preference that does not exist creates no record.
			if (value == null) {
				return;
			}
			preference = context.newObject(Preference.class);
			preference.setName(key);
			preference.setCreatedOn(new Date());
			if (isUserPref) {
				// The user is brought into this context, as a relationship has to join objects of
				// the same context.
				preference.setUser(context.localObject(LoginController.getCurrentUser()));
			}
		}
		preference.setValue(value);
		preference.setModifiedOn(new Date());
		// Controllers made with the public constructor leave the commit to whoever owns the
		// context.
		if (commitEachChange) {
			context.commitChanges();
		}
	}

	/**
	 * @return the preference with the name, shared or of the current user; new preferences of the context first
	 */
	private Preference findPreference(String key, boolean isUserPref) {
		SystemUser user = LoginController.getCurrentUser();
		Expression qualifier = ExpressionFactory.matchExp(Preference.NAME_PROPERTY, key).andExp(
				ExpressionFactory.matchExp(Preference.USER_PROPERTY, isUserPref ? user : null));
		// New records are checked first because the server query cannot see records not yet
		// committed; without this, two changes before a commit would create two records with the
		// same name.
		for (Object o : context.newObjects()) {
			if (o instanceof Preference && key.equals(((Preference) o).getName())
					&& (isUserPref ? ((Preference) o).getUser() != null : ((Preference) o).getUser() == null)) {
				return (Preference) o;
			}
		}
		@SuppressWarnings("unchecked")
		List<Preference> found = context.performQuery(new SelectQuery(Preference.class, qualifier));
		// When several records match, the first one returned is used.
		return found.isEmpty() ? null : found.get(0);
	}
}
