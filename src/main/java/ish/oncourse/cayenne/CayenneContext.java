package ish.oncourse.cayenne;

import ish.oncourse.AngelApp;
import ish.oncourse.ControllerManager;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.LoginController;

import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.apache.cayenne.DataChannel;
import org.apache.cayenne.ObjectContext;
import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.QueryResponse;
import org.apache.cayenne.cache.MapQueryCache;
import org.apache.cayenne.cache.NestedQueryCache;
import org.apache.cayenne.graph.GraphDiff;
import org.apache.cayenne.map.EntityResolver;
import org.apache.cayenne.map.LifecycleEvent;
import org.apache.cayenne.query.Query;
import org.apache.cayenne.query.RefreshQuery;
import org.apache.cayenne.remote.service.MissingSessionException;
import org.apache.cayenne.validation.ValidationException;
import org.apache.log4j.Logger;

import com.google.inject.Inject;
import com.google.inject.Injector;

/**
 * The client's object context. Besides the plain Cayenne client context it carries the Guice injector that injects the services of the records registered in it.
 */
public class CayenneContext extends org.apache.cayenne.CayenneContext {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(CayenneContext.class);

	/**
	 * The entity resolvers whose records already get their lifecycle callbacks; contexts on one channel share one.
	 */
	private static final Set<EntityResolver> resolversWithCallbacks = Collections.newSetFromMap(new WeakHashMap<EntityResolver, Boolean>());

	@Inject
	private transient Injector injector;

	/** true while {@link #commitChanges()} brings the amounts owing up to date: the new payments it saves count then */
	private transient boolean committing;

	/**
	 * @param channel the channel to the server
	 * @param changeEventsEnabled whether the context posts change events
	 * @param lifecycleEventsEnabled whether the context runs lifecycle callbacks
	 * @param shared true for the shared context of the session, false for a dedicated (editing) context; the context
	 *            works the same either way
	 */
	public CayenneContext(DataChannel channel, boolean changeEventsEnabled, boolean lifecycleEventsEnabled, boolean shared) {
		super(channel, changeEventsEnabled, lifecycleEventsEnabled);
		// the cache whose groups invalidateQueryCacheWithIdentifier drops
		setQueryCache(new MapQueryCache());
		registerLifecycleCallbacks(getEntityResolver());
	}

	/**
	 * Makes every record created in a context on this resolver run its onEntityCreation(), where it sets its defaults.
	 */
	private static void registerLifecycleCallbacks(EntityResolver resolver) {
		synchronized (resolversWithCallbacks) {
			// add returns false for a resolver already present, so the listener is added once and
			// each new record runs onEntityCreation once, not once per context. A null resolver is
			// skipped.
			if (resolver != null && resolversWithCallbacks.add(resolver)) {
				resolver.getCallbackRegistry().addListener(LifecycleEvent.POST_ADD, PersistentObject.class, "onEntityCreation");
			}
		}
	}

	/**
	 * @return a context nested in this one: its commits go to this context
	 */
	@Override
	public CayenneContext createChildContext() {
		// The child's channel is this context, so its queries and commits go through onQuery and
		// onContextFlush here.
		CayenneContext child = new CayenneContext(this, isChangeEventsEnabled(), isLifecycleEventsEnabled(), false);
		if (queryCache != null) {
			// The child's cache is built on this context's cache rather than starting empty.
			child.setQueryCache(new NestedQueryCache(queryCache));
		}
		// The child is made with new, not by Guice, so it gets this context's injector here.
		child.injector = injector;
		return child;
	}

	/**
	 * Creates a record and sets the given initial values on it, by key.
	 */
	public <T> T newObject(Class<T> type, Map<String, Object> values) {
		T object = newObject(type);
		// Values are set in the map's iteration order. The type has to implement
		// PersistentObjectI, or the cast throws ClassCastException.
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			((PersistentObjectI) object).setValueForKey(entry.getKey(), entry.getValue());
		}
		return object;
	}

	/**
	 * @return the injector given to this context, or else the application's injector
	 */
	public Injector getInjector() {
		return injector != null ? injector : AngelApp.getInjector();
	}

	/**
	 * Drops the cached results of the queries of a cache group, here and on the server, so they are fetched again.
	 * 
	 * @param cacheGroup the group, e.g. {@link PersistentObject#defaultCacheKeyForEntity(Class)} of an entity
	 */
	public void invalidateQueryCacheWithIdentifier(String cacheGroup) {
		performGenericQuery(new RefreshQuery(cacheGroup));
	}

	/**
	 * Saves the changes, after bringing up to date what the invoices of the changed payments and payment lines owe: the
	 * lines of a payment count once it succeeded (see {@link Invoice#updateAmountOwing()}), e.g. when it is saved as
	 * succeeded.
	 */
	@Override
	public void commitChanges() {
		Set<Invoice> invoices = new HashSet<Invoice>();
		// A set, so an invoice reached by several lines is updated only once. Deleted records are
		// skipped.
		for (Object o : uncommittedObjects()) {
			if (((PersistentObjectI) o).getPersistenceState() == PersistenceState.DELETED) {
				continue;
			}
			List<? extends PaymentLineInterface> lines = o instanceof PaymentIn ? ((PaymentIn) o).getPaymentInLines()
					: o instanceof PaymentOut ? ((PaymentOut) o).getPaymentOutLines() : o instanceof PaymentLineInterface ? Collections
							.singletonList((PaymentLineInterface) o) : Collections.<PaymentLineInterface> emptyList();
			for (PaymentLineInterface line : lines) {
				// Lines with no invoice, or whose invoice is not an Invoice, are skipped.
				if (line.getInvoice() instanceof Invoice) {
					invoices.add((Invoice) line.getInvoice());
				}
			}
		}
		// The flag is on only while the amounts are updated, not during the save itself; finally
		// clears it even when an update throws.
		committing = true;
		try {
			for (Invoice invoice : invoices) {
				invoice.updateAmountOwing();
			}
		} finally {
			committing = false;
		}
		try {
			// The amounts are updated first, so the changed invoices are saved in the same commit.
			super.commitChanges();
		} catch (RuntimeException e) {
			serverCallFailed(e);
			// Rethrown after being reported, so the caller still sees the failure.
			throw e;
		}
	}

	/**
	 * Drops the changes, here and on the server.
	 */
	@Override
	public void rollbackChanges() {
		try {
			super.rollbackChanges();
		} catch (RuntimeException e) {
			serverCallFailed(e);
			throw e;
		}
	}

	/**
	 * Runs the query of this context or of a context nested in it, through the server unless it is cached.
	 */
	@Override
	public QueryResponse onQuery(ObjectContext context, Query query) {
		try {
			return super.onQuery(context, query);
		} catch (RuntimeException e) {
			serverCallFailed(e);
			throw e;
		}
	}

	/**
	 * Takes the changes a nested context commits, and saves them on the server when the commit cascades.
	 */
	@Override
	protected GraphDiff onContextFlush(ObjectContext originatingContext, GraphDiff changes, boolean cascade) {
		try {
			return super.onContextFlush(originatingContext, changes, cascade);
		} catch (RuntimeException e) {
			serverCallFailed(e);
			throw e;
		}
	}

	/**
	 * Tells the user that a call to the server through the channel the user is logged in with failed: a lost
	 * connection (see {@link #ignoreableException(Throwable)}) is told and quits the program, any other failure is told
	 * as a server error, then logged for the error report. Failures of a nested context are told by the context it is
	 * nested in; a record that fails its validation before it is sent is no server failure.
	 */
	private void serverCallFailed(RuntimeException e) {
		SystemUser user = LoginController.getCurrentUser();
		// A nested context's channel is the context it is nested in, not the login channel, so
		// only the top context reports; this stops one failure from showing several dialogs.
		if (e instanceof ValidationException || user == null || user.getObjectContext() == null
				|| user.getObjectContext().getChannel() != getChannel()) {
			return;
		}
		ControllerManager manager = AngelApp.application().controllerManager();
		if (ignoreableException(e)) {
			manager.showServerConnectionLostDialog();
		} else {
			manager.showServerErrorDialog();
		}
		// Only logged: each caller rethrows the exception itself.
		runtimeExceptionThrown(e, true, false);
	}

	/**
	 * @return true while the changes are being saved, so that the new records being saved count as saved
	 */
	public boolean isCommitting() {
		return committing;
	}

	/**
	 * @return the modified records of this context that are of the type
	 */
	public List<PersistentObject> getModifiedObjectsOfType(Class<? extends PersistentObject> type) {
		return objectsOfType(modifiedObjects(), type);
	}

	/**
	 * @return the new records of this context that are of the type
	 */
	public List<PersistentObject> getNewObjectsOfType(Class<? extends PersistentObject> type) {
		return objectsOfType(newObjects(), type);
	}

	private static List<PersistentObject> objectsOfType(Collection<?> objects, Class<? extends PersistentObject> type) {
		List<PersistentObject> result = new ArrayList<PersistentObject>();
		for (Object object : objects) {
			if (type.isInstance(object)) {
				result.add((PersistentObject) object);
			}
		}
		return result;
	}

	/**
	 * Handles an exception raised while talking to the server.
	 * 
	 * @param e the exception
	 * @param log whether to log it
	 * @param rethrow whether to throw it on to the caller
	 */
	public static void runtimeExceptionThrown(RuntimeException e, boolean log, boolean rethrow) {
		if (log) {
			// A connection failure is logged as a warning with its message only, with no stack
			// trace.
			if (ignoreableException(e)) {
				logger.warn("Connection to the server failed: " + e.getMessage());
			} else {
				logger.error("Server call failed", e);
			}
		}
		if (rethrow) {
			throw e;
		}
	}

	/**
	 * Tells whether the exception comes from a failed connection to the server (the server is unreachable, refused
	 * the login or no longer knows the session, e.g. after a restart) rather than from the call itself. Such exceptions
	 * are reported where the connection is handled, so code that would only log a failure passes them on instead.
	 * 
	 * @return true if the exception or one of its causes is a connection failure
	 */
	public static boolean ignoreableException(Throwable e) {
		// Walks the chain of causes; it stops at a throwable that names itself as its cause.
		for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
			if (t instanceof ConnectException || t instanceof NoRouteToHostException || t instanceof UnknownHostException
					|| t instanceof SocketException || t instanceof HttpRetryException || t instanceof MissingSessionException) {
				return true;
			}
		}
		return false;
	}
}
