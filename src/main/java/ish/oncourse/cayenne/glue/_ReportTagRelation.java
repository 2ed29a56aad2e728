/*
 * Adds one to-one relationship, to a Report, on top of TagRelation, and extends TagRelation's
 * keys, types and key-coding. Its key set starts with TagRelation's keys and appends taggedReport.
 * Each key-coding method handles that one key before deferring to TagRelation. The relationship
 * setter brings the report into this record's context before storing it in the ValueHolder.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Report;
import ish.oncourse.cayenne.TagRelation;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

/**
 * Generated base of ReportTagRelation: the tag of a report.
 */
public abstract class _ReportTagRelation extends TagRelation implements KeyCoding {

	private static final long serialVersionUID = 1L;

	public static final String TAGGED_REPORT_PROPERTY = "taggedReport";

	/**
	 * Hides TagRelation._PropertyKeys, so which set a caller gets depends on the class it names.
	 */
	public static final Set<String> _PropertyKeys;

	static {
		Set<String> properties = new LinkedHashSet<>();
		// Parent keys are added first, so iteration gives them before taggedReport; a repeated
		// name would be kept only once.
		properties.addAll(TagRelation._PropertyKeys);
		properties.add(TAGGED_REPORT_PROPERTY);
		_PropertyKeys = Collections.unmodifiableSet(properties);
	}

	protected ValueHolder taggedReport;

	public Report getTaggedReport() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, TAGGED_REPORT_PROPERTY, true);
		}
		// Cast to Report; a null result means no report is linked.
		return (Report) taggedReport.getValue();
	}

	/**
	 * A deleted target, or a NEW target from another context, is refused; any other target is replaced by its
	 * instance in this context. Null clears the relationship.
	 */
	public void setTaggedReport(Report taggedReport) {
		if (objectContext != null) {
			if (taggedReport != null) {
				if (taggedReport.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + taggedReport);
				}
				if (!getObjectContext().equals(taggedReport.getObjectContext()) && taggedReport.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + taggedReport);
				}
				// Same checks as other relationship setters, so the stored report always belongs
				// to this record's context.
				taggedReport = (Report) getObjectContext().localObject(taggedReport.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, TAGGED_REPORT_PROPERTY, true);
		}
		this.taggedReport.setValue(taggedReport);
	}

	public static Set<String> getEntityPropertyKeys() {
		return _PropertyKeys;
	}

	/**
	 * @return the type of the attribute, or the target type of the relationship (the element type for to-many)
	 */
	public static Class<?> getDataTypeForKey(String key) {
		if (TAGGED_REPORT_PROPERTY.equals(key)) {
			return Report.class;
		}
		// This is a static call, so it reaches TagRelation's lookup by name and is not dispatched
		// by the object's runtime class.
		return TagRelation.getDataTypeForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		// an unchanged value is not set again, so the record does not become modified
		Object oldValue = getValueForKey(key);
		// This test runs before the key is matched, so an unchanged parent property is also
		// skipped here, before TagRelation is reached.
		if (value != null && oldValue != null) {
			if (value instanceof BigDecimal && oldValue instanceof BigDecimal) {
				if (((BigDecimal) value).compareTo((BigDecimal) oldValue) == 0) {
					return;
				}
			} else if (value instanceof Integer || value instanceof String || value instanceof Date) {
				if (value.equals(oldValue)) {
					return;
				}
			}
		} else if (value == null && oldValue == null) {
			return;
		}
		if (TAGGED_REPORT_PROPERTY.equals(key)) {
			setTaggedReport((Report) value);
			return;
		}
		// Every key other than taggedReport, including the keys inherited from TagRelation, is set
		// by the superclass.
		super.setValueForKey(key, value);
	}

	@Override
	public Object getValueForKey(String key) {
		if (TAGGED_REPORT_PROPERTY.equals(key)) {
			return getTaggedReport();
		}
		// All other keys, null included, are answered by TagRelation.
		return super.getValueForKey(key);
	}

	@Override
	public void addValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		// A null key is dropped; every other key goes to TagRelation.
		super.addValueForKey(key, value);
	}

	@Override
	public void removeValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		super.removeValueForKey(key, value);
	}

	@Override
	public void validateForSave(ValidationResult result) {
		super.validateForSave(result);
	}
}
