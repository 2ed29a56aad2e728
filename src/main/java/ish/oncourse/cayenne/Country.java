package ish.oncourse.cayenne;

import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.glue._Country;
import ish.validation.ValidationFailure;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ObjectContext;
import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.validation.ValidationResult;
import org.apache.log4j.Logger;

/**
 * The country list is supplied by the system and users cannot add or remove to it.
 * 
 *
 */
public class Country extends _Country {
    
	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(Country.class);

	@SuppressWarnings("hiding")
	public static final Set<String> allPropertyKeys = Collections.unmodifiableSet(Country._PropertyKeys);
	
	
	private static Country defaultCountry = null;
	private static Object staticLock = new Object();
	
	public static Country defaultCountry(CayenneContext cc) {
		// The lock makes the lazy lookup run once across threads. The cached object lives in the
		// shared context, so each caller gets a copy local to its own context.
		synchronized (staticLock) {
			if (defaultCountry == null) {
				// Matches by name ignoring case; if nothing matches, null is returned and the
				// lookup is retried on the next call.
				Expression ausQualifier = ExpressionFactory.likeIgnoreCaseExp("name", "Australia");
				SelectQuery query = new SelectQuery(Country.class, ausQualifier);
				@SuppressWarnings("unchecked")
				List<Country> results = ContextManager.getSharedContext().performQuery(query);
				if (results != null && results.size() > 0) {
					defaultCountry = results.get(0);
				} 
			}
			if (defaultCountry != null) {
				return (Country)cc.localObject(defaultCountry);
			} else {
				return null;
			}
		}
	}


	/**
	 * Called when a new entity belonging to this class is created in database
	 */
	@Override
	public void onEntityCreation() {
		// Creating a country is always refused and the attempt logged; the country list is fixed.
		IllegalStateException e = new IllegalStateException("Cannot create countries");
		logger.error("Countries are supplied by the system", e);
		throw e;
	}

	
	/**
	 * Callback function for modification detected on database entity belonging to this class
	 */
	@Override
	public void onEntityModification() {
		super.onEntityModification();
	}

	@Override
	public void validateForSave(ValidationResult result) {
		// Ensuring that if it is already validated we won't do it again.
		if (result instanceof ish.validation.ValidationResult) {
			// Skips countries already validated in this pass, so a country reached through several
			// objects reports its failure only once.
			if (((ish.validation.ValidationResult)result).isValidated(this, Country.class)) {
				return;
			}
		}
		
		super.validateForSave(result);
		// Catches new or deleted countries at save time even if the creation or delete callbacks
		// were bypassed.
		if (getPersistenceState() == PersistenceState.NEW || getPersistenceState() == PersistenceState.DELETED) {
			result.addFailure(ValidationFailure.validationFailure(this, "name", "Countries may not be deleted or created."));
		}
	}

	@Override
	public void validateForDelete(ValidationResult result) {
		super.validateForDelete(result);
		result.addFailure(ValidationFailure.validationFailure(this, "name", "Countries may not be deleted."));
		// The fresh Exception is logged only for its stack trace, showing where the delete came
		// from.
		logger.error("Attempt to delete un-deletable record.", new Exception());
	}

	
	/**
	 * Returns the country with the supplied SACC code; throws if not exactly one country matches.
	 */
	public static Country getCountryWithCode(Integer countryCode, ObjectContext context) throws Exception {
		ObjectContext aContext = context;
		// With no context given, a new dedicated context is used, so the returned country is not
		// local to any caller's context.
		if (aContext == null) {
			aContext = ContextManager.getNewDedicatedContext();
		}
		Expression expr = ExpressionFactory.matchExp("saccCode", countryCode);
		@SuppressWarnings("unchecked")
		List<Country> countries = aContext.performQuery(new SelectQuery(Country.class, expr));
		// Both zero matches and duplicate codes throw, as does a null code that matches nothing.
		if (countries.size() == 1) {
			return countries.get(0);
		} else {
			throw new Exception("Found " + countries.size() + " countries with code " + countryCode + "."); 
		}
	}
	

}
