/*
 * Adds to the attachment-relation entity one to-one link to a PriorLearning record and plugs it
 * into key-based access. Generic callers use setValueForKey and getValueForKey. These send the
 * attachedPriorLearning key to the typed accessors and every other key to AttachmentRelation.
 * setValueForKey first drops some writes that would not change the stored value. The typed setter
 * checks the target's state and context, then stores this context's instance of it in the value
 * holder.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.AttachmentRelation;
import ish.oncourse.cayenne.PriorLearning;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _PriorLearningAttachmentRelation extends AttachmentRelation
		implements KeyCoding {

	private static final long serialVersionUID = 1L;

	public static final String ATTACHED_PRIOR_LEARNING_PROPERTY = "attachedPriorLearning";

	public static final Set<String> _PropertyKeys;

	static {
		// A LinkedHashSet keeps the inherited keys first, in their order, with the one new key at
		// the end. Wrapping it makes the published set read-only.
		Set<String> propertyKeys = new LinkedHashSet<String>();
		propertyKeys.addAll(AttachmentRelation._PropertyKeys);
		propertyKeys.add(ATTACHED_PRIOR_LEARNING_PROPERTY);
		_PropertyKeys = Collections.unmodifiableSet(propertyKeys);
	}

	/**
	 * Holds the to-one target, which is read and written only through getValue and setValue.
	 */
	protected ValueHolder attachedPriorLearning;

	public PriorLearning getAttachedPriorLearning() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ATTACHED_PRIOR_LEARNING_PROPERTY,
					true);
		}

		return (PriorLearning) attachedPriorLearning.getValue();
	}

	public void setAttachedPriorLearning(PriorLearning attachedPriorLearning) {
		if (objectContext != null) {
			if (attachedPriorLearning != null) {
				// A deleted target is refused outright. A NEW target from another context is
				// refused because it has no counterpart here. A committed object from another
				// context is let through.
				if (attachedPriorLearning.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException(
							"Cannot setup a relationship from "
							+ this
							+ " to a deleted record: "
							+ attachedPriorLearning);
				}

				if (!getObjectContext().equals(
						attachedPriorLearning.getObjectContext())
						&& attachedPriorLearning.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException(
							"Cannot setup a relationship between two new objects in different contexts: "
							+ this
							+ " and "
							+ attachedPriorLearning);
				}

				// Only the ObjectId is passed, so the holder receives the instance this object's
				// context keeps for that id, not the caller's object.
				attachedPriorLearning = (PriorLearning) getObjectContext()
						.localObject(attachedPriorLearning.getObjectId(), null);
			}

			objectContext.prepareForAccess(this, ATTACHED_PRIOR_LEARNING_PROPERTY,
					true);
		}

		this.attachedPriorLearning.setValue(attachedPriorLearning);
	}

	public static Set<String> getEntityPropertyKeys() {
		return _PropertyKeys;
	}

	public static Class<?> getDataTypeForKey(String key) {
		if (ATTACHED_PRIOR_LEARNING_PROPERTY.equals(key)) {
			return PriorLearning.class;
		}

		return AttachmentRelation.getDataTypeForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}

		// Skips the write when nothing would change: both values are null, or the values are equal
		// BigDecimal, Integer, String or Date values. For example, setting a BigDecimal 2.50 over
		// a stored 2.5 returns early, because compareTo ignores scale. A PriorLearning value is
		// not compared and always reaches the setter.
		if (value != null) {
			if (getValueForKey(key) != null) {
				if (value instanceof BigDecimal) {
					if (((BigDecimal) value)
							.compareTo((BigDecimal) getValueForKey(key)) == 0) {
						return;
					}
				} else if (value instanceof Integer) {
					if (((Integer) value)
							.compareTo((Integer) getValueForKey(key)) == 0) {
						return;
					}
				} else if (value instanceof String) {
					if (((String) value).equals(getValueForKey(key))) {
						return;
					}
				} else if (value instanceof Date) {
					if (((Date) value).compareTo((Date) getValueForKey(key)) == 0) {
						return;
					}
				}
			}
		} else {
			if (getValueForKey(key) == null) {
				return;
			}
		}

		if (ATTACHED_PRIOR_LEARNING_PROPERTY.equals(key)) {
			this.setAttachedPriorLearning((PriorLearning) value);
		} else {
			super.setValueForKey(key, value);
		}
	}

	@Override
	public Object getValueForKey(String key) {
		if (ATTACHED_PRIOR_LEARNING_PROPERTY.equals(key)) {
			return this.getAttachedPriorLearning();
		}

		return super.getValueForKey(key);
	}

	@Override
	public void addValueForKey(String aKey, Object aValue) {
		if (aKey == null) {
			return;
		}
		// If the list for aKey already holds an equal element, found by a linear scan, aValue is
		// ignored. A null list skips the scan and goes straight to the superclass.
		List<Object> list = (List<Object>) getValueForKey(aKey);
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).equals(aValue)) {
					return;
				}
			}
		}

		super.addValueForKey(aKey, aValue);
	}

	@Override
	public void removeValueForKey(String aKey, Object aValue) {
		if (aKey == null) {
			return;
		}

		super.removeValueForKey(aKey, aValue);
	}

	@Override
	public void validateForSave(ValidationResult result) {
		super.validateForSave(result);
	}

}
