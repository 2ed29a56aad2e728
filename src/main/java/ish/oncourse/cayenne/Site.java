/*
 * Site is a persistent Cayenne entity for a location. On top of the generated _Site it adds a
 * derived "sessions" key, default flags applied at creation, and save and delete validation. It
 * also provides static lookups that query the shared context, plus form helpers for formatters and
 * choice lists. getAdministrationCentres is used in three ways: it decides the admin flag for a
 * new site, it guards deletion of the last admin centre, and it feeds choice maps. The admin flag
 * is protected twice: the setter ignores clearing it while payments exist, and save validation
 * rejects a cleared flag while payments or users are linked.
 */
package ish.oncourse.cayenne;

import ish.messaging.ISite;
import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.cayenne.glue._Site;
import ish.util.TimeZoneUtil;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.text.DefaultFormatter;
import javax.swing.text.NumberFormatter;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.validation.ValidationResult;
import org.apache.log4j.Logger;

public class Site extends _Site implements ISite, CalendarEnabled
{
	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(Site.class);

	/**
	 * Site future sessions.
	 */
	public final static String FUTURE_SESSIONS_PROPERTY = "sessions";

	/**
	 * Both getAdministrationCentres and getVirtualSites synchronize on this one lock, so at most
	 * one of their shared-context queries runs at a time.
	 */
	private static final Object staticLock = new Object();

	public static final Set<String> allPropertyKeys;

	/**
	 * Holds the generated keys followed by FUTURE_SESSIONS_PROPERTY, in insertion order, inside an
	 * unmodifiable wrapper so callers cannot change the shared set.
	 */
	static
	{
		Set<String> propkeys = new LinkedHashSet<String>(_PropertyKeys);
		propkeys.add(FUTURE_SESSIONS_PROPERTY);
		allPropertyKeys = Collections.unmodifiableSet(propkeys);
	}

    /**
     * Builds expressions for the boolean keys, where false also matches null values.
     */
    public static Expression createExpressionForKey(String key, Object condition, Object value)
    {
        // For the two flag keys the condition argument is ignored. TRUE matches true only, FALSE
        // matches false or null, and any other value, such as null, returns a null expression
        // instead of reaching the generic builder.
        if ("isAdministrationCentre".equals(key))
        {
            Expression result = null;
            if (Boolean.TRUE.equals(value))
                result = ExpressionFactory.matchExp("isAdministrationCentre", true);
            else if (Boolean.FALSE.equals(value))
                result = ExpressionFactory.matchExp("isAdministrationCentre", false).orExp(
                        ExpressionFactory.matchExp("isAdministrationCentre", null));
            return result;
        }
        else if ("isShownOnWeb".equals(key))
        {
            Expression result = null;
            if (Boolean.TRUE.equals(value))
                result = ExpressionFactory.matchExp("isShownOnWeb", true);
            else if (Boolean.FALSE.equals(value))
                result = ExpressionFactory.matchExp("isShownOnWeb", false).orExp(
                        ExpressionFactory.matchExp("isShownOnWeb", null));
            return result;
        }

        // Every other key goes to the generic builder, with Site.class as the entity.
        return PersistentObject.createExpressionForKey(key, condition, value, Site.class);
    }

    /**
     * Returns list of additional taggable properties in the class
     * 
     * @return
     */
    public static List<String> getAdditionalTaggables()
    {
        // A new empty list is built on each call, so a caller may add to it without affecting
        // other callers.
        return new ArrayList<String>();
    }
    
    @Override
	protected TaggableClasses getEntityIdentifier()
	{
		return TaggableClasses.SITE;
	}

	@Override
	protected Expression getRelatedTagsExpression() {
		return null;
	}

	/**
     * @see org.apache.cayenne.CayenneDataObject#onEntityCreation()
     */
    @Override
	public void onEntityCreation()
    {
        super.onEntityCreation();

        // The admin flag defaults to true only when the shared-context query finds no
        // administration centres, so the first site becomes one and later sites default to false.
        if (getIsAdministrationCentre() == null)
            setIsAdministrationCentre(getAdministrationCentres().size() == 0);
        if (getIsShownOnWeb() == null)
            setIsShownOnWeb(false);
        if (getIsVirtual() == null)
            setIsVirtual(false);
    }

	/**
     * @see org.apache.cayenne.CayenneDataObject#onEntityModification()
     */
    @Override
	public void onEntityModification()
	{
		super.onEntityModification();
	}

    @Override
    public void validateForSave(ValidationResult result)
    {
        // Validation is skipped when the project's ValidationResult reports that this object was
        // already validated as a Site; a plain Cayenne result always runs the checks.
        if (result instanceof ish.validation.ValidationResult)
            if (((ish.validation.ValidationResult) result).isValidated(this, Site.class))
            {
                return;
            }

        super.validateForSave(result);

        if (getName() == null || getName().length() == 0)
        {
            result.addFailure(ValidationFailure.validationFailure(this, "name",
                    "A site must have a name with which to identify it."));
        }
        
        // Only strict comparisons fail, so values exactly equal to MAX_LATITUDE or MIN_LATITUDE
        // pass, and a null latitude is not checked at all.
        if (getLatitude() != null)
        {
        	if (getLatitude().compareTo(MAX_LATITUDE) > 0)
        		result.addFailure(ValidationFailure.validationFailure(this, "latitude", "Latitude must be smaller than 90."));
        	if (getLatitude().compareTo(MIN_LATITUDE) < 0)
        		result.addFailure(ValidationFailure.validationFailure(this, "latitude", "Latitude must be bigger than -90."));        	
        }
        if (getLongitude() != null)
        {
        	if (getLongitude().compareTo(MAX_LONGITUDE) > 0)
        		result.addFailure(ValidationFailure.validationFailure(this, "longitude", "Longitude must be smaller than 180."));
           	if (getLongitude().compareTo(MIN_LONGITUDE) < 0)
        		result.addFailure(ValidationFailure.validationFailure(this, "longitude", "Longitude must be bigger than -180."));        	
        }

        // The setter already ignores a false flag while payments exist. This check also covers
        // linked users, and payments attached after the flag was cleared.
        if (Boolean.FALSE.equals(getIsAdministrationCentre()))
        {
            // a site connected to payments, receipts or users
            // cannot be turned into a non-admin site
            if ((getPaymentsIn() != null && getPaymentsIn().size() > 0)
                    || (getPaymentsOut() != null && getPaymentsOut().size() > 0) || (getUsers() != null && getUsers().size() > 0))
            {
                result.addFailure(ValidationFailure.validationFailure(this, "isAdministrationCentre",
                        "The site cannot be changed to non-admin site, there are payments related to it."));
            }
        }
    }

    /**
     * Ignores attempts to unset the admin flag while payments are attached to the site.
     */
    @Override
    public void setIsAdministrationCentre(Boolean isAdministrationCentre)
    {
        // The attempt is dropped silently and no failure is reported. For example, false on a site
        // with one incoming payment keeps the old value, while null and true are always stored.
        if (Boolean.FALSE.equals(isAdministrationCentre))
        {
            if ((getPaymentsIn() != null && getPaymentsIn().size() > 0) || (getPaymentsOut() != null && getPaymentsOut().size() > 0))
                return;
        }
        super.setIsAdministrationCentre(isAdministrationCentre);
    }

    /**
	 * @see org.apache.cayenne.CayenneDataObject#getDefaultFormatterForKey(java.lang.String)
	 */
	public static DefaultFormatter getDefaultFormatterForKey(String key)
	{
		if ("latitude".equals(key) || "longitude".equals(key))
		{
			DecimalFormat f = (DecimalFormat) DecimalFormat.getInstance();
			f.setDecimalSeparatorAlwaysShown(true);
			f.setMinimumFractionDigits(0);
			f.setMaximumFractionDigits(8);
			f.setMinimumIntegerDigits(1);
			NumberFormatter result = new NumberFormatter(f);
			result.setValueClass(BigDecimal.class);
			result.setOverwriteMode(false);

			return result;
		}
		// Any other key has no formatter.
		return null;
	}


	/**
	 * @see ish.oncourse.cayenne.glue.PersistentObject#validateForDelete(org.apache.cayenne.validation.ValidationResult)
	 */
	@Override
	public void validateForDelete(ValidationResult result)
	{
		// The checks after super run in order and return on the first hit, so at most one of the
		// three failures below is added.
		super.validateForDelete(result);

		// The count comes from the shared-context query, so deleting the only stored admin centre
		// is refused.
		if (getIsAdministrationCentre() != null && getIsAdministrationCentre() && getAdministrationCentres().size() == 1)
		{
			result.addFailure(ValidationFailure.validationFailure(this, "name", "Can't delete the last administrative centre."));

			return;
		}

		// if some classes in the site's rooms are not cancelled
		// you are not allowed to delete this site
		for (Room room : getRooms())
		{
			for (CourseClass courseClass : room.getCourseClasses())
			{
				if (!courseClass.getIsCancelled())
				{
					result
							.addFailure(ValidationFailure
									.validationFailure(this, "name", "Can't delete this site because it is attached to classes that are not cancelled or deleted."));
					return;
				}
			}
		}
		
		List<PaymentIn> paymentsIn = this.getPaymentsIn();
		List<PaymentOut> paymentsOut = this.getPaymentsOut();
		
		// if any payments are linked to the site, it can't be deleted
		if (paymentsIn != null && !paymentsIn.isEmpty() || paymentsOut != null && !paymentsOut.isEmpty()) {
			result
            .addFailure(ValidationFailure
                    .validationFailure(this, "name", "Some payments are reffered to this site."));
			return;
		}
	}

    /**
     * @see org.apache.cayenne.CayenneDataObject#getChoicesForKey(java.lang.String)
     */
    public static Map<String, ?> getChoicesForKey(String key)
    {
        // The admin flag offers yes/no options without a null entry, and the time zone offers
        // TimeZoneUtil's list; other keys have no choice list.
        if ("isAdministrationCentre".equals(key))
            return YesNoOptionsWithoutNull;
        else if ("localTimezone".equals(key))
        	return TimeZoneUtil.getChoices();
        
        return null;
    }

    /**
     * @see org.apache.cayenne.CayenneDataObject#getValueForKey(java.lang.String)
     */
    @Override
    public Object getValueForKey(String key)
    {
        if (FUTURE_SESSIONS_PROPERTY.equals(key))
        {
            // The derived key is computed on every call and never stored; all other keys use the
            // generated attribute lookup.
            return Session.getSessionsForObject(this, true);
        }
        else
            return super.getValueForKey(key);
    }

    /**
     * Get the complete array of sites
     * 
     * @return a Map of key: Site.name, value: Site
     */
    public static Map<String, Site> getSites()
    {
        // LinkedHashMap keeps the query's order. Sites with the same name collapse into one entry,
        // and the later site replaces the earlier one.
        Map<String, Site> hash = new LinkedHashMap<String, Site>();
        List<Site> records = ContextManager.getSharedContext().performQuery(new SelectQuery(Site.class));
        for (Site record : records)
        {
            hash.put(record.getName(), record);
        }

        return hash;
    }

    @Override
    public Expression getSessionsExpression()
    {
        // Matches sessions whose room belongs to this site.
        return ExpressionFactory.matchExp("room.site", this);
    }

    /**
     * Get a short description of the site. Currently returns 'site' with the name
     * (e.g. site Main University Campus)
     */
    @Override
    public String getShortRecordDescription()
    {
        return "site " + getName();
    }

    /**
     * Retrieve a List of all of the administration centres.
     */
    public static List<Site> getAdministrationCentres()
    {
        synchronized(staticLock) {
            return ContextManager.getSharedContext().performQuery(
                    new SelectQuery(Site.class, ExpressionFactory.matchExp("isAdministrationCentre", Boolean.TRUE)));
        }
    }

    /**
     * Retrieve a Map of all of the administration centres.
     */
    public static Map<String, Site> getAdministrationCentresMap()
    {
        // Built like getSites but limited to admin centres, with the same last-wins rule for
        // duplicate names.
        Map<String, Site> hash = new LinkedHashMap<String, Site>();

        List<Site> sites = getAdministrationCentres();

        for (Site site : sites)
        {
            hash.put(site.getName(), site);
        }

        return hash;
    }

	/**
	 * @return a list of Site records with isVirtual set to true
	 */
	public static List<Site> getVirtualSites() {
        synchronized(staticLock) {
            return ContextManager.getSharedContext().performQuery(
                    new SelectQuery(Site.class, ExpressionFactory.matchExp("isVirtual", Boolean.TRUE)));
        }
	}

	/**
	 * @return a map of all Virtual sites
	 */
	public static Map<String, Site> getVirtualSitesMap()
	{
		// Unlike the other site maps, this one is a HashMap, so iteration order does not follow
		// the query order.
		Map<String, Site> map = new HashMap<String, Site>();

		List<Site> sites = getVirtualSites();
		for (Site site : sites)
		{
			map.put(site.getName(), site);
		}

		return map;
	}

    @Override
    public String calendarTitle()
    {
        return this.getName();
    }

    @Override
    public void addToAttachmentRelations(AttachmentRelation relation) {
    	// The cast throws ClassCastException for any relation that is not a
    	// SiteAttachmentRelation.
    	addToAttachmentRelations((SiteAttachmentRelation) relation);    	
    }

    @Override
    public void removeFromAttachmentRelations(AttachmentRelation relation)
    {
    	// The relation is marked for deletion in its own context before being unlinked from this
    	// site.
    	relation.getObjectContext().deleteObjects(relation);
    	removeFromAttachmentRelations((SiteAttachmentRelation) relation);    	
    }

    /**
     * @return all unavailable rules connected with this site.
     */
    @Override
    public List<UnavailableRule> getUnavailableRules()
    {
    	// A new list is built on each call with one rule per relation record, so two relations
    	// that point at the same rule give that rule twice.
    	ArrayList<UnavailableRule> rules = new ArrayList<UnavailableRule>();
    	
    	for (SiteUnavailableRuleRelation rel : getUnavailableRuleRelations())
    	{
    		rules.add(rel.getRule());
    	}
    	
    	return rules;
    }
    
    @Override
    public TimeZone getTimeZone()
    {
    	String tzString = getLocalTimezone();
    	// A null stored zone gives null even for a virtual site. A virtual site with a zone set
    	// gets the JVM default and ignores the stored id. Any other site resolves the id, and
    	// TimeZone.getTimeZone returns GMT for an unknown id.
    	return tzString == null ? null : getIsVirtual() ? TimeZone.getDefault() : TimeZone.getTimeZone(tzString);
    }

    /**
     * Also renames the only room of a virtual site.
     */
    @Override
    public void setName(String name) {
    	// The site name is stored first; the room is renamed only when the site is virtual and has
    	// exactly one room.
    	super.setName(name);
    	if (getIsVirtual() && getRooms().size() == 1) {
    		((Room)getRooms().get(0)).setName(name);
    	}
    }
}
