/*
 * Abstract link from an unavailable rule to one calendar-enabled entity. Subclasses supply the
 * identifier and typed entity access.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._UnavailableRuleRelation;

import java.util.Set;

@SuppressWarnings("all")
public abstract class UnavailableRuleRelation extends _UnavailableRuleRelation {

	private static final long serialVersionUID = 1L;
	public final static Set<String> allPropertyKeys = _UnavailableRuleRelation._PropertyKeys;
	
	@Override
	public abstract String getEntityIdentifier();
	
	@Override
	public void onEntityCreation() {
		super.onEntityCreation();
		// Copies the subclass's identifier into the stored field only when that field is still
		// empty.
		if (super.getEntityIdentifier()==null) {
			setEntityIdentifier(getEntityIdentifier());
		}
	}
	
	abstract public void setEntity(CalendarEnabled entity);
	
	abstract public CalendarEnabled getEntity();
}
