/*
 * Tracks the controllers behind the open windows and governs how they open and close. Singleton
 * controllers are kept one per concrete class and are created on demand through a static
 * sharedInstance method. Other top-level controllers sit in a set. Every method that reads or
 * writes either collection takes the manager's lock, and frame work is mostly done outside it. The
 * connectionLost flag ties error dialogs to the quit path. Once it is set, disposeControllers
 * closes unsaved editors instead of throwing the IllegalStateException that AngelApp.handleQuit
 * takes as a cancelled quit.
 */
package ish.oncourse;

import foxtrot.AsyncTask;
import foxtrot.AsyncWorker;

import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.EULAController;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.SplashController;
import ish.oncourse.controller.ToolbarController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.financial.BankedViewController;
import ish.oncourse.controller.financial.CreateJournalEntryController;
import ish.oncourse.controller.financial.ReconcileViewController;
import ish.oncourse.controller.preference.ChangePasswordEditController;
import ish.oncourse.controller.preference.FinancialPreferenceController;
import ish.oncourse.controller.preference.PreferenceViewController;
import ish.oncourse.controller.qe.QEController;
import ish.oncourse.util.export.ImportAvetmissStudents;
import ish.oncourse.util.xmlimport.ImportManager;
import ish.oncourse.view.frame.CommonFrame;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Manage any number of controllers that correspond to views being open at a given time.
 * 
 */
public class ControllerManager {

	private static final Logger logger = Logger.getLogger(ControllerManager.class);

	/**
	 * Holds only non-singleton controllers that have no parent controller, since child controllers
	 * are left out by addController.
	 */
	private final Set<ViewController> generalControllers;
	/**
	 * Keyed by the controller's runtime class, so adding a second singleton of the same class
	 * replaces the first entry.
	 */
	private final Map<Class<? extends ViewController>, ViewController> singletonControllers;

	/**
	 * Volatile because it is set from dialog handlers and read during quit, possibly on other
	 * threads. Nothing shown here clears it again.
	 */
	private volatile boolean connectionLost = false;

	/**
	 * Not public; AngelApp.controllerManager() creates the one instance lazily.
	 */
	protected ControllerManager() {
		singletonControllers = new HashMap<Class<? extends ViewController>, ViewController>();
		generalControllers = new HashSet<ViewController>();
	}

	// -------------------------------------------------------------------------
	// Accessors
	// -------------------------------------------------------------------------

	public synchronized void addController(ViewController controller) {

		// Singletons are checked first, so a singleton that has a parent is still kept in the map.
		if (controller.isSingleton()) {
			singletonControllers.put(controller.getClass(), controller);
		} else if (controller.getParentController() == null) {
			generalControllers.add(controller);
		}

	}

	/**
	 * Creates controller in background thread and add it to controllerManager.
	 * throw IllegalArgumentException if controllerClass is null
	 * 
	 * @param controllerClass - control class
	 */
	public void addControllerInThread(final Class<? extends ViewController> controllerClass) {
		if (controllerClass == null) {
			throw new IllegalArgumentException("Controller class cannot be null");
		}
		// Foxtrot's AsyncWorker runs the task off the event thread and does not block the caller.
		// The class needs an accessible no-argument constructor. If instantiation fails, the error
		// is only logged, and success and failure do nothing.
		AsyncWorker.post(new AsyncTask() {

			@Override
			public Object run() {
				try {
					addController(controllerClass.newInstance());
				} catch (Exception e) {
					logger.warn("Controller of class " + controllerClass.getName() + " cannot be instantiated.", e);
				}
				return null;
			}

			@Override
			public void success(Object arg0) {
			}

			@Override
			public void failure(Throwable arg0) {
			}
		});
	}

	/** Remove a view from being displayed; can use this to switch windows etc. */
	public void removeController(ViewController controller) {

		if (controller.isSingleton()) {
			// A singleton that only hides its frame stays in the map, so the next viewSingleton
			// call shows the same instance again instead of creating a new one.
			if (!controller.hidesFrameOnDispose()) {
				controller.disposeFrame();
				synchronized (this) {
					singletonControllers.remove(controller.getClass());
				}
			} else {
				controller.hideFrame();
			}
		} else {
			synchronized (this) {
				generalControllers.remove(controller);
			}
		}
	}

	/** Creates and adds Quick Enrolment controller to the controllers collection, but does not show it. */
	public QEController createQuickEnrolController() {
		try {
			// This dedicated context keeps the quick-enrolment edits apart from the shared
			// context. With no data channel it throws IllegalStateException, which ends up as a
			// logged error and a null return.
			CayenneContext context = ContextManager.getNewDedicatedContext();
			// The context is cast to Cayenne's own CayenneContext to call newObject, which creates
			// a new Invoice registered in the dedicated context.
			QEController qe = new QEController(null, context, ((org.apache.cayenne.CayenneContext) context).newObject(Invoice.class));
			addController(qe);
			return qe;
		} catch (Exception e) {
			logger.error("Could not create quick enrol.", e);
			return null;
		}
	}

	/** Create and add to controller collection GENERAL LEDGER create journal entry controller */
	public void createNewGLJournalEntry() {
		try {
			CreateJournalEntryController qe = new CreateJournalEntryController();
			addController(qe);
		} catch (Exception e) {
			logger.error("Could not create controller.", e);
		}
	}

	/** Create new controller for change current user password */
	public void changeCurrentUserPassword() {
		try {
			ChangePasswordEditController qe = new ChangePasswordEditController();
			addController(qe);
		} catch (Exception e) {
			logger.error("Could not create controller.", e);
		}
	}

	/**
	 * Returns the open list controllers of the given type.
	 * 
	 * @return list of controllers, possibly empty
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T extends ListController<? extends PersistentObject>> List<T> getListControllersOfType(
			Class<T> listClass) {
		// Only the general set is scanned, so singleton list controllers are never returned.
		// isAssignableFrom also matches subclasses of listClass.
		List<T> results = new ArrayList<T>();
		for (ViewController aController : generalControllers) {
			if (aController instanceof ListController && listClass.isAssignableFrom(aController.getClass())) {
				results.add((T) aController);
			}
		}
		return results;
	}

	// -------------------------------------------------------------------------
	// Singleton views
	// -------------------------------------------------------------------------

	/** Returns the login controller. */
	public synchronized LoginController getLoginController() {
		// Returns null until viewLogin has created the login singleton, and again after
		// removeController disposes it.
		return (LoginController) singletonControllers.get(LoginController.class);
	}

	/** Returns the toolbar controller. */
	public synchronized ToolbarController getToolbarController() {
		return (ToolbarController) singletonControllers.get(ToolbarController.class);
	}

	// -------------------------------------------------------------------------
	// Other views
	// -------------------------------------------------------------------------

	public void importAvetmiss(JFrame parent) {
		ImportAvetmissStudents.start(parent);
	}

	public void importXML() {
		ImportManager.run();
	}

	public boolean isConnectionLost() {
		return connectionLost;
	}

	public synchronized void disposeControllers() {

		// The loops work on a copy, so controllers that call removeController during disposal do
		// not change what is being iterated. The lock is reentrant, so such a call works on this
		// thread.
		ViewController[] aGeneralControllers = generalControllers.toArray(new ViewController[generalControllers
				.size()]);

		boolean result = false;

		for (ViewController controller : aGeneralControllers) {
			if (controller instanceof EditController) {
				// Editors are cancelled before anything else is disposed. With a live connection,
				// the first one that refuses throws out of this method. Controllers already
				// handled stay closed and the rest stay open.
				result = ((EditController) controller).cancelEditRecord(false);
				terminateQuitProcess(result, controller);
			}
		}

		for (ViewController controller : aGeneralControllers) {
			if (!(controller instanceof EditController)) {
				result = controller.dispose();
				terminateQuitProcess(result, controller);
			}
		}
		aGeneralControllers = null;

		ViewController[] aSingletonControllers = singletonControllers.values().toArray(
				new ViewController[singletonControllers.values().size()]);

		for (int i = 0; i < aSingletonControllers.length; i++) {
			
			// The login controller is kept so that AngelApp.handleQuit can log out and dispose it
			// after this method returns.
			if(aSingletonControllers[i].getClass() != LoginController.class)			
			{
				aSingletonControllers[i].disposeFrame();
				synchronized (this) {
					singletonControllers.remove(aSingletonControllers[i].getClass());
				}
			}
		}
		aSingletonControllers = null;
		
		
	}

	/**
	 * Stops the quit process if the controller could not be closed, unless the connection is lost,
	 * in which case its frame is disposed.
	 */
	private void terminateQuitProcess(boolean result, ViewController controller) {
		if (!result) {
			// This exception is the signal that handleQuit catches to cancel the quit and clear
			// its flag.
			if (!isConnectionLost())
				throw new IllegalStateException("Stop Pending User Confirmation");
			else {
				// After a lost connection the refusal is ignored and the frame is closed outright.
				controller.getFrame().dispose();
			}
		}
	}

	public void showBankingReport() {
		viewSingleton(BankedViewController.class, null);
	}

	public void showReconcileStatement() {
		viewSingleton(ReconcileViewController.class, null);
	}

	public void showServerConnectionLostDialog() {
		// The flag is set before handleQuit runs, so unsaved editors are closed without asking.
		// When a quit is already underway, neither the dialog nor a second quit happens.
		this.connectionLost = true;
		if (!AngelApp.application().isQuitSignalCaught()) {

			CommonFrame
					.createGlobalModalDialog(
							"Connection to the server was lost.\nThis may be due to a network problem or your server may no longer be running.",
							"Connection to server lost.", JOptionPane.ERROR_MESSAGE);

			AngelApp.application().handleQuit();
		}
	}

	public void showServerErrorDialog() {
		// No quit is started, but any later quit will close refusing editors without confirmation.
		this.connectionLost = true;
		CommonFrame
				.createGlobalModalDialog(
						"onCourse server responded with an error, please log the details of your recent actions in the following dialog.",
						"Server side error.", JOptionPane.ERROR_MESSAGE);
	}

	public void viewFinancialPreferences() {
		viewSingleton(FinancialPreferenceController.class, null);
	}

	public void viewLogin() {
		viewSingleton(LoginController.class, null);
	}

	public void viewPreferences() {
		viewSingleton(PreferenceViewController.class, null);
	}

	/** Creates the controller (if necessary) and shows it. */
	public void viewSingleton(Class<? extends ViewController> type, Map<String, ? extends Object> params) {

		// Only the splash and login screens may open before a user is logged in. Any other type
		// returns quietly without showing anything.
		if (type == SplashController.class || type == LoginController.class) {

		} else if (getLoginController() == null || !getLoginController().isUserLoggedIn()) {
			return;
		}

		ViewController aController = null;

		synchronized (this) {
			aController = singletonControllers.get(type);
		}

		if (aController == null) {

			try {
				// The static sharedInstance method is called with a null target. Exceptions from
				// inside it arrive wrapped in InvocationTargetException, so they are logged rather
				// than rethrown, and nothing is shown.
				Method m = type.getMethod("sharedInstance");
				aController = (ViewController) m.invoke(null);
				addController(aController);
			} catch (RuntimeException e) {
				logger.debug("Failed to instantiate singleton [" + type + "]", e);
				throw e;
			} catch (Exception e) {
				logger.error("Failed to instantiate singleton [" + type + "]", e);
			}
		}

		if (aController != null) {
			// Parameters pass straight to the controller. The splash, for example, gets a single
			// entry "timeout": 6 at normal startup, 1 in debug mode and 0 from About.
			aController.showFrameWithParams(params);
		}
	}

	public void viewSplash(int timeout) {
		viewSingleton(SplashController.class, Collections.singletonMap("timeout", timeout));
	}

	public void viewEULA() {
		viewSingleton(EULAController.class, null);
	}

	/** Displays the main menu portion of the user interface. */
	public void viewToolbar() {
		viewSingleton(ToolbarController.class, null);
	}

	public boolean isToolbarVisible() {
		// The map is read here without taking the manager's lock, unlike hideToolbar and
		// restoreToolbar.
		return ((ToolbarController) singletonControllers.get(ToolbarController.class)).isToolbarVisible();
	}

	/**
	 * Checks user eula and shows the main application GUI.
	 */
	public void loginComplete() {

		try {

			String eulaRevision = PreferenceController.getController().getEulaAgreement(
					LoginController.getCurrentUser().getLogin());

			// A stored revision equal to the current EULA revision opens the toolbar. A null or
			// different revision adds a new EULAController instead. Any failure is only logged, so
			// the user gets no window.
			if (eulaRevision != null && eulaRevision.equals(EULAController.getEULARevision())) {
				logger.info("displaying toolbar");
				viewToolbar();
			} else {
				logger.info("displaying EULA");
				addController(new EULAController());
			}

		} catch (Exception e) {
			logger.warn("whoops.. failed to show gui after login:", e);
		}
	}

	public void hideToolbar() {
		ToolbarController aController = null;
		// The lookup happens under the lock, and the toolbar call runs after it is released.
		synchronized (this) {
			aController = (ToolbarController) singletonControllers.get(ToolbarController.class);
		}
		((ToolbarController) aController).hideToolbar();
	}

	public void restoreToolbar() {
		ToolbarController aController = null;
		synchronized (this) {
			aController = (ToolbarController) singletonControllers.get(ToolbarController.class);
		}
		((ToolbarController) aController).restoreToolbar();
	}
}
