package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._DefinedTutorRole;
import ish.validation.ValidationFailure;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.cayenne.ObjectContext;
import org.apache.cayenne.query.Ordering;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.query.SortOrder;
import org.apache.cayenne.validation.ValidationResult;

/**
 * A role tutors take in classes (e.g. "Lecturer"). Its pay rates apply from their valid-from dates, each until the next
 * one starts.
 */
public class DefinedTutorRole extends _DefinedTutorRole {

	private static final long serialVersionUID = 1L;

	/**
	 * Exposes the generated property keys unchanged; no computed keys are added here.
	 */
	public static final Set<String> allPropertyKeys = _PropertyKeys;

	/**
	 * Maps every defined tutor role by the value of one of its properties, e.g. by "name" for a choice list.
	 * 
	 * @return the roles by the text of the property, in the order of that text
	 */
	public static Map<String, DefinedTutorRole> mapALLRecordsToKey(ObjectContext context, String key) {
		SelectQuery query = new SelectQuery(DefinedTutorRole.class);
		query.addOrdering(new Ordering(key, SortOrder.ASCENDING_INSENSITIVE));
		Map<String, DefinedTutorRole> result = new LinkedHashMap<String, DefinedTutorRole>();
		for (DefinedTutorRole role : (List<DefinedTutorRole>) context.performQuery(query)) {
			// Roles with equal text keep only the last one read, at the position of the first; a
			// null value is keyed as "null".
			result.put(String.valueOf(role.getValueForKey(key)), role);
		}
		return result;
	}

	/**
	 * @return the pay rate that applies on the date: the one with the latest valid-from date not after it; null if none
	 *         has started by then
	 */
	public PayRate getPayRateForDate(Date date) {
		PayRate result = null;
		// Rates without a valid-from date never apply, and a rate starting on the date itself
		// does. Of two rates starting together the first read is kept. The date must not be null.
		for (PayRate rate : getPayRates()) {
			if (rate.getValidFrom() != null && !rate.getValidFrom().after(date)
					&& (result == null || rate.getValidFrom().after(result.getValidFrom()))) {
				result = rate;
			}
		}
		return result;
	}

	/**
	 * @return the pay rate that applies when the class starts, or now for a class without a start date
	 */
	public PayRate getPayRateForCourseClass(CourseClass courseClass) {
		// A missing class or start date is priced at the rate that applies now.
		Date date = courseClass == null || courseClass.getStartDateTime() == null ? new Date() : courseClass.getStartDateTime();
		return getPayRateForDate(date);
	}

	@Override
	public String getComboBoxDisplayString() {
		return getName();
	}

	@Override
	public void validateForSave(ValidationResult result) {
		if (result instanceof ish.validation.ValidationResult && ((ish.validation.ValidationResult) result).isValidated(this, DefinedTutorRole.class)) {
			return;
		}
		super.validateForSave(result);
		if (getName() == null || getName().trim().length() == 0) {
			result.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY, "The role must have a name."));
		}
	}

	@Override
	public void validateForDelete(ValidationResult result) {
		super.validateForDelete(result);
		// A role still referenced by tutor roles or class costs cannot be deleted.
		if (!getTutorRoles().isEmpty() || !getClassCosts().isEmpty()) {
			result.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY, "The role is used by tutors of classes and cannot be deleted."));
		}
	}
}
