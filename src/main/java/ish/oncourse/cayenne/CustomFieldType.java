package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._CustomFieldType;
import ish.validation.ValidationFailure;

import java.util.List;
import java.util.Set;

import org.apache.cayenne.ObjectContext;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.Ordering;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.query.SortOrder;
import org.apache.cayenne.validation.ValidationResult;

/**
 * A field the college adds to every contact. Each contact holds its value in a {@link CustomField}; a contact without
 * one reads the type's default value.
 */
public class CustomFieldType extends _CustomFieldType {

	private static final long serialVersionUID = 1L;

	/**
	 * Exposes the generated property keys unchanged; no computed keys are added here.
	 */
	public static final Set<String> allPropertyKeys = _PropertyKeys;

	/**
	 * @return all the custom field types, ordered by name
	 */
	public static List<CustomFieldType> getTypes(ObjectContext context) {
		SelectQuery query = new SelectQuery(CustomFieldType.class);
		query.addOrdering(new Ordering(NAME_PROPERTY, SortOrder.ASCENDING_INSENSITIVE));
		return context.performQuery(query);
	}

	/**
	 * @return the custom field types with the given name
	 */
	public static List<CustomFieldType> getTypes(ObjectContext context, String name) {
		// Matches the name exactly; validateForSave uses it to find duplicates.
		return context.performQuery(new SelectQuery(CustomFieldType.class, ExpressionFactory.matchExp(NAME_PROPERTY, name)));
	}

	@Override
	public void onEntityCreation() {
		super.onEntityCreation();
		if (getIsMandatory() == null) {
			setIsMandatory(Boolean.FALSE);
		}
	}

	@Override
	public Boolean getIsMandatory() {
		// A stored null reads as false, so callers can test the flag without a null check.
		Boolean result = super.getIsMandatory();
		return result == null ? Boolean.FALSE : result;
	}

	@Override
	public void validateForSave(ValidationResult result) {
		// Returns at once when this result has already validated this record, so its checks and
		// failures are not repeated.
		if (result instanceof ish.validation.ValidationResult && ((ish.validation.ValidationResult) result).isValidated(this, CustomFieldType.class)) {
			return;
		}
		super.validateForSave(result);
		if (getName() == null || getName().trim().length() == 0) {
			result.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY, "The custom field must have a name."));
		} else if (getContext() != null) {
			// The query may return this record itself; only another record with the same name is a
			// duplicate, and one failure is enough.
			for (CustomFieldType type : getTypes(getContext(), getName())) {
				if (type != this) {
					result.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY, "The name of the custom field must be unique."));
					break;
				}
			}
		}
	}
}
