/*
 * SiteUnavailableRuleRelation links an unavailability rule to a Site through the generic
 * calendar-entity accessors; Site.getUnavailableRules reads the rules back through these records.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._SiteUnavailableRuleRelation;

import java.util.Set;

public class SiteUnavailableRuleRelation extends _SiteUnavailableRuleRelation {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PropertyKeys;

	@Override
	public String getEntityIdentifier()
	{
		return Site.class.getSimpleName();
	}

	@Override
	public CalendarEnabled getEntity()
	{
		return getSite();
	}

	@Override
	public void setEntity(CalendarEnabled relation)
	{
		setSite((Site)relation);
	}
}
