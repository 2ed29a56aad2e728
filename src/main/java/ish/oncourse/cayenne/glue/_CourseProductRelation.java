package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.EntityRelation;
import ish.oncourse.cayenne.Product;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

/**
 * Generated base of CourseProductRelation: relates a course to a product sold with it.
 */
public abstract class _CourseProductRelation extends EntityRelation implements KeyCoding {

	private static final long serialVersionUID = 1L;

	public static final String COURSE_PROPERTY = "course";
	public static final String PRODUCT_PROPERTY = "product";

	public static final Set<String> _PropertyKeys;

	static {
		Set<String> properties = new LinkedHashSet<>();
		// The parent's keys come first, then the two added here, in that order.
		properties.addAll(EntityRelation._PropertyKeys);
		properties.add(COURSE_PROPERTY);
		properties.add(PRODUCT_PROPERTY);
		_PropertyKeys = Collections.unmodifiableSet(properties);
	}

	protected ValueHolder course;
	protected ValueHolder product;

	public Course getCourse() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, COURSE_PROPERTY, true);
		}
		return (Course) course.getValue();
	}

	/**
	 * A deleted target, or a NEW target from another context, is refused; any other target is replaced by its
	 * instance in this context. Null clears the relationship.
	 */
	public void setCourse(Course course) {
		if (objectContext != null) {
			if (course != null) {
				if (course.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + course);
				}
				// A NEW target in another context has no stored row yet, so this context could not
				// load it by its id.
				if (!getObjectContext().equals(course.getObjectContext()) && course.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + course);
				}
				// This context's instance is swapped in so the relationship never holds an object
				// owned by another context.
				course = (Course) getObjectContext().localObject(course.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, COURSE_PROPERTY, true);
		}
		// Without a context the target is stored as given, unchecked.
		this.course.setValue(course);
	}

	public Product getProduct() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PRODUCT_PROPERTY, true);
		}
		return (Product) product.getValue();
	}

	/**
	 * A deleted target, or a NEW target from another context, is refused; any other target is replaced by its
	 * instance in this context. Null clears the relationship.
	 */
	public void setProduct(Product product) {
		if (objectContext != null) {
			if (product != null) {
				if (product.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + product);
				}
				if (!getObjectContext().equals(product.getObjectContext()) && product.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + product);
				}
				product = (Product) getObjectContext().localObject(product.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, PRODUCT_PROPERTY, true);
		}
		this.product.setValue(product);
	}

	public static Set<String> getEntityPropertyKeys() {
		return _PropertyKeys;
	}

	/**
	 * @return the type of the attribute, or the target type of the relationship (the element type for to-many)
	 */
	public static Class<?> getDataTypeForKey(String key) {
		if (COURSE_PROPERTY.equals(key)) {
			return Course.class;
		}
		if (PRODUCT_PROPERTY.equals(key)) {
			return Product.class;
		}
		// Keys not declared here are resolved by EntityRelation.
		return EntityRelation.getDataTypeForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object value) {
		// A null key is ignored rather than treated as an error.
		if (key == null) {
			return;
		}
		// an unchanged value is not set again, so the record does not become modified
		Object oldValue = getValueForKey(key);
		// Course and Product values match none of these types, so a relationship is always passed
		// on to its setter, even when unchanged. BigDecimal uses compareTo so a difference only in
		// scale is not a change.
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
		// A value of the wrong type for its key fails here with ClassCastException.
		if (COURSE_PROPERTY.equals(key)) {
			setCourse((Course) value);
			return;
		}
		if (PRODUCT_PROPERTY.equals(key)) {
			setProduct((Product) value);
			return;
		}
		// Keys not handled here, including those of EntityRelation, go to the parent setter only
		// after the unchanged-value check above.
		super.setValueForKey(key, value);
	}

	@Override
	public Object getValueForKey(String key) {
		if (COURSE_PROPERTY.equals(key)) {
			return getCourse();
		}
		if (PRODUCT_PROPERTY.equals(key)) {
			return getProduct();
		}
		return super.getValueForKey(key);
	}

	@Override
	public void addValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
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
