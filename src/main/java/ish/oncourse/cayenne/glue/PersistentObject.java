package ish.oncourse.cayenne.glue;

import ish.common.types.PaymentStatus;
import ish.common.types.PaymentType;
import ish.common.types.TypesUtil;
import ish.common.util.DisplayableExtendedEnumeration;
import ish.math.Money;
import ish.oncourse.actions.MassEditAction;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.PaymentInterface;
import ish.oncourse.cayenne.PaymentLineInterface;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.Taggable;
import ish.oncourse.view.cell.TableCellRendererBoolean;
import ish.oncourse.view.cell.TableCellRendererChoices;
import ish.oncourse.view.cell.TableCellRendererCurrency;
import ish.oncourse.view.cell.TableCellRendererCurrencyRatio;
import ish.oncourse.view.cell.TableCellRendererDate;
import ish.oncourse.view.cell.TableCellRendererNumber;
import ish.print.PrintableObject;
import ish.util.DateFormatter;
import ish.util.MapsUtil;
import ish.util.MoneyFormatter;
import ish.validation.ValidationFailure;
import ish.view.components.clairvoyance.ClairvoyanceListModel;
import ish.view.components.clairvoyance.ClairvoyanceListRenderer;

import java.awt.Color;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.NumberFormatter;

import org.apache.cayenne.DataObjectUtils;
import org.apache.cayenne.ObjectContext;
import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.Persistent;
import org.apache.cayenne.Validating;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.Ordering;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.query.SortOrder;
import org.apache.cayenne.validation.ValidationResult;
import org.apache.log4j.Logger;

public abstract class PersistentObject extends org.apache.cayenne.PersistentObject implements PersistentObjectI, Validating, PrintableObject {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(PersistentObject.class);

	/**
	 * this_object
	 **/
	public static final String THIS_OBJECT = "this_object";

	public static final String HASH_CODE = "hash_code";

	protected static final DataFlavor[] SUPPORTED_FLAVOURS = {DATA_FLAVOUR};

	public static final String CUSTOM_FIELD_PREFIX = "custom_field_";

	/**
	 * Marks a new record that has been edited. The flag is reset whenever the record leaves the new state. It is transient, so it is never
	 * persisted.
	 */
	private transient boolean isNewAndEdited = false;

	/** choices "Not stated", "Yes", "No" mapped to null, TRUE, FALSE **/
	public static final Map<String, Boolean> YesNoOptions;
	/** choices "Yes", "No" mapped to TRUE, FALSE **/
	public static final Map<String, Boolean> YesNoOptionsWithoutNull;
	static {
		// Insertion order is the order in which the choices are offered. LinkedHashMap accepts the
		// null value for "Not stated".
		Map<String, Boolean> yesNoMap = new LinkedHashMap<>();
		yesNoMap.put("Not stated", null);
		yesNoMap.put("Yes", Boolean.TRUE);
		yesNoMap.put("No", Boolean.FALSE);
		YesNoOptions = Collections.unmodifiableMap(yesNoMap);

		yesNoMap = new LinkedHashMap<>();
		yesNoMap.put("Yes", Boolean.TRUE);
		yesNoMap.put("No", Boolean.FALSE);
		YesNoOptionsWithoutNull = Collections.unmodifiableMap(yesNoMap);
	}

	/**
	 * Returns the object context as a CayenneContext, or null if there is no context. Any other context type is an illegal state.
	 */
	@Override
	public CayenneContext getContext() {
		if (getObjectContext() == null) {
			return null;
		} else if (getObjectContext() instanceof CayenneContext) {
			return (CayenneContext) getObjectContext();
		} else {
			throw new IllegalStateException("the object context is not instance of ish.oncourse.cayenne.CayenneContext, " + this);
		}
	}

	@Override
	public Expression getExpressionForKey(String key) {
		return null;
	}

	@Override
	public Object getValueForKey(String key) {
		if (key != null) {
			// custom field not supported here
			if (key.startsWith(CUSTOM_FIELD_PREFIX)) {
				throw new IllegalArgumentException("this feature is not implemented for all entities yet");
			}
			// if key ends with "_concatenated" (like paymentIn.paymentInLines.code_concatenated), all the objects
			// have property code should be concatenated with ", " delimiter
			if (key.endsWith("_concatenated")) {
				String concatenated = "";
				String list = null;
				String property = null;
				// The suffix is stripped before finding the last dot. The suffix sits at the end
				// of the key, so that index is also valid in the original key. Example:
				// "paymentIn.paymentInLines.code_concatenated" gives list
				// "paymentIn.paymentInLines" and property "code".
				int lastDot = key.replace("_concatenated", "").lastIndexOf(".");
				if (lastDot > 0) {
					// list is e.g. paymentIn.paymentInLines
					list = key.substring(0, lastDot);
					// and the property is "code"
					property = key.replace("_concatenated", "").substring(lastDot + 1);
				}
				// A key with no dot before "_concatenated" has no list part and throws below. A
				// relationship that is not a List yields an empty string.
				if (list != null) {
					Object relationship = getValueForKey(list);
					if (relationship instanceof List) {
						@SuppressWarnings("unchecked")
						List<? extends PersistentObject> relationships = (List<? extends PersistentObject>) relationship;
						for (PersistentObject o : relationships) {
							concatenated += (", " + o.getValueForKey(property));
						}
					}
					// replace the first comma
					concatenated = concatenated.replaceFirst(",", "").trim();
					return concatenated;
				} else {
					throw new IllegalArgumentException("translation of " + key + " failed. debug values:" + list + ", " + property);
				}
			} else if (key.indexOf('.') > 0) {
				// Only the first path segment is read here, and the rest of the path is delegated
				// to the related object. A null or non-persistent intermediate value is only
				// logged, and the method returns null.
				Object intermediateObject = getValueForKey(key.substring(0, key.indexOf('.')));
				if (intermediateObject instanceof PersistentObject) {
					return ((PersistentObject) intermediateObject).getValueForKey(key.substring(key.indexOf('.') + 1));
				} else {
					logger.info("Trying to get value, but the intermediate object is null." + key + ", " + this);
				}
			} else if (THIS_OBJECT.equals(key)) {
				return this;
			} else if (HASH_CODE.equals(key)) {
				return "" + this.hashCode();
			}
		}
		return null;

	}

	public Object getRecordId() {
		return DataObjectUtils.pkForObject(this);
	}

	public boolean getIsDeleted() {
		// Transient objects count as deleted too, so records that were removed from a context are
		// treated like deleted ones.
		return PersistenceState.DELETED == getPersistenceState() || PersistenceState.TRANSIENT == getPersistenceState();
	}

	@Override
	public boolean isNewRecord() {
		return getPersistenceState() == PersistenceState.NEW;
	}

	@Override
	public boolean isModifiedRecord() {
		return getPersistenceState() == PersistenceState.MODIFIED;
	}

	@Override
	public boolean isValidRecord() {
		ValidationResult result = new ValidationResult();
		// Runs only the save rules, against a fresh result, so failures already recorded elsewhere
		// do not count.
		validateForSave(result);
		return !result.hasFailures();
	}

	@Override
	public void setValueForKey(String key, Object value) {
		if (key != null) {
			// custom field not supported here
			if (key.startsWith(CUSTOM_FIELD_PREFIX)) {
				throw new RuntimeException("this feature is not implemented for all entities yet");
			} else if (THIS_OBJECT.equals(key)) {
				throw new IllegalArgumentException("The property 'THIS_OBJECT' should never be set");
			} else if (key.indexOf(".") > 0) {
				// Only dotted paths are handled at this level. A plain key falls through and
				// nothing is set.
				Object intermediateObject = getValueForKey(key.substring(0, key.indexOf(".")));
				if (intermediateObject != null && intermediateObject instanceof PersistentObject) {
					((PersistentObject) intermediateObject).setValueForKey(key.substring(key.indexOf('.') + 1), value);
				} else {
					logger.info("Trying to set value, but the intermediate object is null." + key + ", " + this);
				}
				return;
			}
		}

	}

	@Override
	public void addValueForKey(String key, Object value) {
		if (key != null && key.indexOf('.') > 0) {
			Object intermediateObject = getValueForKey(key.substring(0, key.indexOf(".")));
			if (intermediateObject != null && intermediateObject instanceof PersistentObject) {
				((PersistentObject) intermediateObject).addValueForKey(key.substring(key.indexOf('.') + 1), value);
				return;
			} else {
				logger.info("Trying to add value to relationship, but the intermediate object is null." + key + ", " + this);
			}
		}

		// Reached for a null key, a key without a dot, or a path whose first segment does not
		// resolve to a persistent object.
		throw new IllegalArgumentException("The key : " + key + " cannot be found in " + this);
	}

	@Override
	public void removeValueForKey(String key, Object value) {
		if (key != null && key.indexOf('.') > 0) {
			Object intermediateObject = getValueForKey(key.substring(0, key.indexOf(".")));
			if (intermediateObject != null && intermediateObject instanceof PersistentObject) {
				((PersistentObject) intermediateObject).removeValueForKey(key.substring(key.indexOf(".") + 1), value);
				return;
			} else {
				logger.info("Trying to remove value from relationship, but the intermediate object is null." + key + ", " + this);
			}
		}

		throw new IllegalArgumentException("The key : " + key + " cannot be found in " + this);
	}

	/**
	 * All inherited implementations of these validate methods <b>should</b> call the super() method, so that common validation rules are applied.
	 */
	@Override
	public void validateForSave(ValidationResult validationResult) {
		// Returns early when this object was already validated for this result. No rule is applied
		// at this level.
		if (validationResult instanceof ish.validation.ValidationResult
				&& ((ish.validation.ValidationResult) validationResult).isValidated(this, PersistentObject.class)) {
			return;
		}
	}

	@Override
	public void validateForDelete(ValidationResult validationResult) {
		// New records can always be deleted. The failure is attached to the "createdOn" property.
		if (!this.canBeDeletedFromDatabase() && !isNewRecord()) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, "createdOn", "This record cannot be deleted."));
		}
	}

	@Override
	public void validateForInsert(ValidationResult validationResult) {
		validateForSave(validationResult);
	}

	@Override
	public void validateForUpdate(ValidationResult validationResult) {
		validateForSave(validationResult);
	}

	public static DefaultFormatter getDefaultFormatterForKey(String key) {
		// shouldn't actually be invoked
		return null;
	}

	public static DefaultFormatter getDefaultFormatterForKey(Class<? extends PersistentObjectI> entityClass, String key) {
		if (key == null) {
			return null;
		}
		DefaultFormatter result = null;
		// try to get the formatter by the invocation a method from the entityClass, but only if it's defined in the class !
		try {
			// getMethod also finds inherited public static methods. An entity that does not
			// declare its own formatter method reaches the single-argument stub above, which
			// returns null, so the type-based fallback runs. Any throwable from the lookup or the
			// call is swallowed.
			Method m = entityClass.getMethod("getDefaultFormatterForKey", String.class);
			result = (DefaultFormatter) m.invoke(entityClass, key);
			if (result != null) {
				return result;
			}
		} catch (Throwable throwable) {
			// no method defined
		}

		// otherwise pick a formatter by the data type of the key
		Class<?> dataType = getDataTypeForKey(entityClass, key);
		// The data type is computed for the whole path first, so an invalid path throws
		// IllegalArgumentException from getDataTypeForKey before this branch is reached.
		if ((key.indexOf(".") > 0) && !key.startsWith(CUSTOM_FIELD_PREFIX)) {
			// resolve the formatter on the related entity
			String prefix = key.substring(0, key.indexOf("."));
			Class intermediateObjectClass = getDataTypeForKey(entityClass, prefix);
			if (intermediateObjectClass != null) {
				result = getDefaultFormatterForKey(intermediateObjectClass, key.replace(prefix + ".", ""));
			} else {
				logger.info("Trying to get formatter, but the intermediate object is null." + key + ", " + entityClass.getSimpleName());
			}
		} else if (dataType == Integer.class || dataType == Long.class) {
			// Empty text parses to null instead of raising ParseException, so a field can be
			// cleared.
			result = new NumberFormatter(NumberFormat.getIntegerInstance()) {
				private static final long serialVersionUID = 1L;

				@Override
				public Object stringToValue(String text) throws ParseException {
					if (text == null || text.length() == 0) {
						return null;
					}
					return super.stringToValue(text);
				}
			};
			result.setOverwriteMode(false);
			result.setValueClass(dataType);
		} else if (dataType == Float.class || dataType == BigDecimal.class) {
			// locale decimal format with two fraction digits and the decimal separator always shown
			DecimalFormat formatter = (DecimalFormat) DecimalFormat.getInstance();
			formatter.setDecimalSeparatorAlwaysShown(true);
			formatter.setMinimumFractionDigits(2);
			formatter.setMaximumFractionDigits(2);
			formatter.setMinimumIntegerDigits(1);
			result = new NumberFormatter(formatter) {
				private static final long serialVersionUID = 1L;

				@Override
				public Object stringToValue(String text) throws ParseException {
					if (text == null || text.length() == 0) {
						return null;
					}
					return super.stringToValue(text);
				}
			};
			result.setValueClass(dataType);
			result.setOverwriteMode(false);
		} else if (dataType == Money.class) {
			result = MoneyFormatter.getInstance();
		} else if (dataType != null && Date.class.isAssignableFrom(dataType)) {
			result = new DateFormatter();
			result.setValueClass(Date.class);
		} else if (dataType != null) {
			result = new ish.util.DefaultFormatter();
			result.setValueClass(dataType);
			result.setOverwriteMode(false);
		}
		return result;
	}

	public static TableCellRenderer getDefaultRendererForKey(String key) {
		// shouldn't actually be invoked
		return null;
	}

	public static TableCellRenderer getDefaultRendererForKey(Class<? extends PersistentObjectI> entityClass, String key) {
		TableCellRenderer result = null;
		// try to get the renderer by the invocation a method from the entityClass, but only if it's defined in the class !
		try {
			// Same lookup rule as for formatters: an entity without its own method reaches the
			// stub, which returns null, and the type-based choice is used.
			Method m = entityClass.getMethod("getDefaultRendererForKey", String.class);
			result = (TableCellRenderer) m.invoke(entityClass, key);
			if (result != null) {
				return result;
			}
		} catch (Throwable throwable) {
			// no method defined
		}

		// otherwise pick a renderer by the data type of the key
		Class<?> dataType = getDataTypeForKey(entityClass, key);
		// for a key path, the renderer of the related entity gets the path prefix
		if (key.indexOf(".") > 0) {
			String prefix = key.substring(0, key.indexOf("."));
			Class intermediateObjectClass = getDataTypeForKey(entityClass, prefix);
			if (intermediateObjectClass != null) {
				result = getDefaultRendererForKey(intermediateObjectClass, key.replace(prefix + ".", ""));
				// The renderer was built for the related entity, so it is given the path prefix of
				// the outer key.
				if (result instanceof ish.oncourse.view.cell.TableCellRenderer) {
					((ish.oncourse.view.cell.TableCellRenderer) result).addKeyPathPrefix(prefix);
				}
			} else {
				logger.info("Trying to get renderer, but the intermediate object is null." + key + ", " + entityClass.getSimpleName());
			}
		} else if (dataType == Money.class) {
			result = new TableCellRendererCurrency();
		} else if (dataType == Money[].class) {
			result = new TableCellRendererCurrencyRatio();
		} else if (dataType == Integer.class || dataType == Long.class || dataType == Float.class) {
			result = new TableCellRendererNumber();
		} else if (dataType == Boolean.class) {
			result = new TableCellRendererBoolean();
		} else if (dataType == Date.class) {
			result = new TableCellRendererDate();
			// the source property is rendered as one of the payment sources
		} else if ("source".equals(key)) {
			return new TableCellRendererChoices(PaymentInterface.SOURCES);
		} else if (dataType != null) {
			result = new ish.oncourse.view.cell.TableCellRenderer();
		}
		return result;
	}

	public static TableCellEditor getDefaultEditorForKey(String key) {
		// shouldn't be invoked
		return null;
	}

	public static TableCellEditor getDefaultEditorForKey(Class<? extends PersistentObjectI> entityClass, String key) {
		// try to get the editor by the invocation a method from the entityClass, but only if it's defined in the class !
		try {
			// There is no type-based fallback for editors. An entity that does not define its own
			// method reaches the stub and gets null.
			Method m = entityClass.getMethod("getDefaultEditorForKey", String.class);
			TableCellEditor result = (TableCellEditor) m.invoke(entityClass, key);
			if (result == null) {
				return null;
			}
			return result;
		} catch (Throwable throwable) {
			// no method defined
			return null;
		}
	}

	/**
	 * Returns the key the given value is mapped to.
	 */
	public static Object getKeyForValue(Object value, Map<?, ?> map) {
		return MapsUtil.getKeyForValue(value, map);
	}

	/**
	 * Returns a list of orderings to be applied for a key.
	 */
	@SuppressWarnings("unchecked")
	public static List<Ordering> getOrderingsForKey(Class<? extends PersistentObjectI> entityClass, String key, boolean ascending) {
		List<Ordering> result = null;
		try {
			// The entity method must declare a Boolean wrapper parameter. A primitive boolean
			// signature is not found, and the default ordering is used instead.
			Method m = entityClass.getMethod("getOrderingsForKey", String.class, Boolean.class);
			result = (List<Ordering>) m.invoke(entityClass, key, ascending);
		} catch (Throwable throwable) {
			// no method defined
		}
		if (result == null) {
			// An invalid key leaves the result null.
			if (isPropertyKeyValid(entityClass, key)) {
				// ordering
				String orderingKey = key;
				// The single-argument getDataTypeForKey returns null for keys without a dot, so
				// only dotted keys can get the case-insensitive ordering.
				if (getDataTypeForKey(key) == String.class) {
					result = Collections.singletonList(
							new Ordering(orderingKey, ascending ? SortOrder.ASCENDING_INSENSITIVE : SortOrder.DESCENDING_INSENSITIVE));
				} else {
					result = Collections.singletonList(new Ordering(orderingKey, ascending ? SortOrder.ASCENDING : SortOrder.DESCENDING));
				}
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public static boolean isPropertyKeyValid(Class<? extends PersistentObjectI> entityClass, String key) {
		// a key listed in _PropertyKeys is valid
		Set<String> propKeys = getEntityPropertyKeys(entityClass);
		if (propKeys != null && propKeys.contains(key)) {
			return true;
		}

		// otherwise try to decompose the key and check the remaining path on the related entity
		if (key.indexOf(".") > 0) {
			String key1 = key.substring(0, key.indexOf("."));
			// try the mapping via the entity data field definitions
			Class<?> intermediateObject = getDataTypeForKey(key1);
			// if the mapping wasn't successful, try the class name - e.g. "paymentIn" to "ish.oncourse.cayenne.PaymentIn"
			if (intermediateObject == null) {
				try {
					intermediateObject = Class
							.forName("ish.oncourse.cayenne." + key1.substring(0, 1).toUpperCase() + key1.substring(1));
				} catch (Exception ex) {
				}
			}
			// if the intermediateObject was mapped to something sensible, check the remaining key
			if (intermediateObject != null && PersistentObject.class.isAssignableFrom(intermediateObject))
				return isPropertyKeyValid((Class<? extends PersistentObjectI>) intermediateObject, key.substring(key.indexOf(".") + 1));
		}
		// Logged at info level for every key that does not resolve.
		logger.info("Failed to check the validity of the key :" + key + ", " + entityClass);
		return false;

	}

	/**
	 * Returns the key the given value is mapped to, as a String.
	 */
	public static String getChoiceForValue(Object value, Map<?, ?> map) {
		Object o = getKeyForValue(value, map);
		if (o == null) {
			return null;
		}
		if (o instanceof String) {
			return (String) o;
		}
		return o.toString();
	}

	// Entity Lifecycle callbacks

	/**
	 * Called on entity creation; delegates to onEntityModification() by default.
	 */
	public void onEntityCreation() {
		onEntityModification();
	}

	/**
	 * Called on entity modification; does nothing by default.
	 */
	public void onEntityModification() {
	}

	@Override
	public void setPersistenceState(int persistenceState) {
		super.setPersistenceState(persistenceState);
		// just to enable tracking - construct,setPersistenceState,postPersist,setPersistenceState
		if (logger.isDebugEnabled()) {
			logger.debug("setPersistenceState " + this);
		}
		// reset the isNewAndEdited flag, if we state another state than PersistenceState.NEW.
		if (getPersistenceState() != PersistenceState.NEW) {
			setIsNewAndEdited(false);
		}
	}

	/**
	 * Reads the _PropertyKeys set declared by the superclass of an entity, or else by the entity class itself.
	 * 
	 * @param entityClass
	 *            the entity whose property keys will be returned.
	 * @return a set of keys if such a field exists, {@code null} otherwise.
	 */
	@SuppressWarnings("unchecked")
	public static Set<String> getEntityPropertyKeys(Class<? extends PersistentObjectI> entityClass) {
		try {
			// getField also returns inherited public fields. Interfaces have no superclass, so for
			// them the result is null. field.get(null) needs a static field; a failure here is
			// only logged at debug level before the entity class is tried.
			if ((entityClass.getSuperclass() != null) && (entityClass != PersistentObject.class)) {
				Field field = entityClass.getSuperclass().getField("_PropertyKeys");
				return (Set<String>) field.get(null);
			} 
		} catch (Exception e) {
			logger.debug("Error while executing getAllPropertyKeys for entity class: " + entityClass, e);
		}
		try {
			if ((entityClass.getSuperclass() != null) && (entityClass != PersistentObject.class)) {
				Field field = entityClass.getField("_PropertyKeys");
				return (Set<String>) field.get(null);
			} else {
				return null;
			}
		} catch (Exception e) {
			logger.error("Error while executing getAllPropertyKeys for entity class: " + entityClass, e);
		}
		return null;
	}

	/**
	 * Used to enumerate all property keys defined in an entity.
	 * 
	 * @param entityClass
	 *            the entity whose allPropertyKeys will be returned.
	 * @return a set of keys if this class declares them, {@code null} otherwise.
	 */
	@SuppressWarnings("unchecked")
	public static Set<String> getAllPropertyKeys(Class<? extends PersistentObjectI> entityClass) {
		try {
			Field field = entityClass.getField("allPropertyKeys");
			return (Set<String>) field.get(null);
		} catch (Exception e) {
			logger.error("Error while executing getAllPropertyKeys for entity class: " + entityClass, e);
		}
		return null;
	}

	/**
	 * Returns the data type for a key. Key paths are resolved through the related entities; an invalid path throws an exception.
	 * 
	 * @return {@code null} if the mapping is not existing, the class otherwise.
	 */
	@SuppressWarnings("unchecked")
	public static Class<?> getDataTypeForKey(Class<? extends PersistentObjectI> entityClass, String key) {
		if (key == null) {
			return null;
		}
		// These two keys resolve to String before the null class check, so they work even without
		// an entity class.
		if (HASH_CODE.equals(key)) {
			return String.class;
		}
		if (key.startsWith(CUSTOM_FIELD_PREFIX)) {
			return String.class;
		}
		if (null == entityClass) {
			return null;
		}
		// process the prefix
		if (key.indexOf(".") > 0) {
			String prefix = key.substring(0, key.indexOf("."));
			// Example: "payment.amount" on PaymentLineInterface resolves "payment" to
			// PaymentInterface, then "amount" to Money.
			Class<? extends PersistentObjectI> intermediateClass = (Class<? extends PersistentObjectI>) getDataTypeForKey(entityClass, prefix);
			if (intermediateClass != null && PersistentObjectI.class.isAssignableFrom(intermediateClass)) {
				return getDataTypeForKey(intermediateClass, key.replace(prefix + ".", ""));
			} else {
				// An unresolvable prefix throws instead of returning null, unlike an unknown plain
				// key.
				throw new IllegalArgumentException("The provided path to property is not valid : " + key + ", " + entityClass.getSimpleName());
			}
		} else {
			// interfaces do not support the method implementation
			if (entityClass.isInterface()) {
				if (entityClass == PaymentLineInterface.class) {
					if ("payment".equals(key)) {
						return PaymentInterface.class;
					} else if ("amount".equals(key)) {
						return Money.class;
					}
				}
				if (entityClass == PaymentInterface.class) {
					if ("createdOn".equals(key)) {
						return Date.class;
					} else if ("status".equals(key)) {
						return PaymentStatus.class;
					} else if ("paymentType".equals(key)) {
						return PaymentType.class;
					} else if ("source".equals(key)) {
						return String.class;
					} else if ("cc_trans".equals(key)) {
						return String.class;
					} else if ("dateBanked".equals(key)) {
						return Date.class;
					} else if ("type".equals(key)) {
						return PaymentType.class;
					} else if ("amount".equals(key)) {
						return Money.class;
					} else if ("displayableAmount".equals(key)) {
						return Money.class;
					}
				}
				return null;
			} else
				try {
					// An entity that does not declare this method reaches the static
					// single-argument version in this class. For a plain key that version returns
					// null, except Long for the tag keys.
					Method method = entityClass.getMethod("getDataTypeForKey", String.class);
					return (Class<?>) method.invoke(entityClass, key);
				} catch (Exception e) {
					logger.error("Error while executing getDataTypeForKey for entity class: " + entityClass + " and key: " + key, e);
					return null;
				}
		}
	}

	/**
	 * Returns Long for tag_find_prop / any_tag_find_prop. Other key paths are resolved by the entity class named by the first path component.
	 * The class variant is preferred !
	 */
	public static Class<?> getDataTypeForKey(String key) {
		// Checked before the null test; equals on the literal is safe for a null key.
		if ("tag_find_prop".equals(key) || "any_tag_find_prop".equals(key)) {
			return Long.class;
		}
		if (null == key) {
			logger.warn("some component has property key not set, but yet asking for data type !");
			return null;
		}
		if (key.indexOf(".") > 0) {
			// Only the first segment names the class, with its first letter upper-cased.
			// "paymentIn.amount" loads "ish.oncourse.cayenne.PaymentIn" and asks it for "amount".
			String className = "ish.oncourse.cayenne." + key.substring(0, 1).toUpperCase() + key.substring(1, key.indexOf("."));
			try {
				Class<?> myClass = Class.forName(className);
				Method m = myClass.getMethod("getDataTypeForKey", String.class);
				return (Class<?>) m.invoke(myClass, key.substring(1 + key.indexOf(".")));
			} catch (Exception e) {
				logger.error("Error while executing getDataTypeForKey for entity class: " + className, e);
				return null;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> getChoicesForKey(Class<? extends PersistentObjectI> entityClass, String key) {
		if (key == null) {
			logger.warn("some component has property key not set, but yet asking for value !");
			return null;
		}
		// for a key path, the choices come from the related entity
		if (key.indexOf(".") > 0) {
			// If the prefix has no type, the recursive call gets a null class: the reflective
			// lookup fails, the type lookup returns null, and so does the result.
			Class<? extends PersistentObjectI> intermediateClass = (Class<? extends PersistentObjectI>) getDataTypeForKey(entityClass,
					key.substring(0, key.indexOf(".")));
			return getChoicesForKey(intermediateClass, key.substring(key.indexOf(".") + 1));
		}
		try {
			Method method = entityClass.getMethod("getChoicesForKey", String.class);
			Map<String, Object> result = (Map<String, Object>) method.invoke(entityClass, key);
			if (result != null) {
				return result;
			}
		} catch (Throwable ex) {
			// it's safe to ignore this exception, because there's no reason to expect each entity to have a
			// getChoicesForKey method !
			logger.info("(This exception is safe) no getChoicesForKey method for entity class: " + entityClass + " and key: " + key);
		}
		Class<?> dataType = getDataTypeForKey(entityClass, key);
		if (dataType != null) {
			// enumeration types offer their values as choices
			if (DisplayableExtendedEnumeration.class.isAssignableFrom(dataType)) {
				// Copied into a LinkedHashMap to widen the value type to Object while keeping the
				// iteration order of the source map.
				Map<String, ? extends DisplayableExtendedEnumeration> map = TypesUtil.getValuesAsMap(dataType);
				Map<String, Object> result = new LinkedHashMap<>();
				for (Map.Entry<String, ? extends DisplayableExtendedEnumeration> entry : map.entrySet()) {
					result.put(entry.getKey(), entry.getValue());
				}
				return result;
			}
		}
		return null;
	}

	// transferable interface (very limited support)

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return SUPPORTED_FLAVOURS;
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor aFlavour) {
		return DATA_FLAVOUR.equals(aFlavour);
	}

	@Override
	public Object getTransferData(DataFlavor aFlavour) throws UnsupportedFlavorException {
		if (isDataFlavorSupported(aFlavour)) {
			return this;
		} else {
			throw new UnsupportedFlavorException(aFlavour);
		}
	}

	@Override
	public boolean isNewAndEdited() {
		return isNewAndEdited;
	}

	@Override
	public void setIsNewAndEdited(boolean isNewAndEdited) {
		this.isNewAndEdited = isNewAndEdited;
	}

	/**
	 * Return true if the record can be deleted from database. Checked by validateForDelete, which ignores it for new records.
	 */
	public boolean canBeDeletedFromDatabase() {
		return true;
	}

	public String getEntityName() {
		return this.getClass().getSimpleName();
	}

	/**
	 * Only new or transient records may have their relationships nullified; for any other record an error is logged.
	 */
	@Override
	public void nullifyRelationships() {
		// Nothing is nullified at this level. For committed records an exception is created only
		// so that the stack trace is logged; nothing is thrown.
		if (getPersistenceState() != PersistenceState.NEW && getPersistenceState() != PersistenceState.TRANSIENT) {
			logger.error("The commited records cannot be edited this way. " + this.getClass(), new Exception());
		}
	}

	public boolean equals(Persistent object) {
		// This overloads rather than overrides equals(Object), so collections do not use it. The
		// context checks only log, and the result is always the inherited equality.
		if (getObjectContext() == null || object == null || object.getObjectContext() == null) {
			logger.debug("One of compared objects has no context !");
		} else if (!getObjectContext().equals(object.getObjectContext())) {
			logger.debug(
					"Comparing objects from different contexts ! The objects may actually represent the same db entity, but this method won't give a proper result.");
		}
		return super.equals(object);
	}

	@Override
	public String getShortRecordDescription() {
		return null;
	}

	public static Expression createExpressionForKey(String key, Object condition, Object value, Class<? extends PersistentObject> entity) {
		logger.debug("creating expresion for key: " + key + " " + condition + " " + value + " " + entity);
		Expression expressionForKey = null;

		// Only Taggable entities produce an expression. For every other entity the result is null.
		if (Taggable.class.isAssignableFrom(entity)) {
			expressionForKey = TaggablePersistentObject.createExpressionForKey(key, condition, value, entity);
		}

		return expressionForKey;
	}

	public boolean equalsIgnoreContext(PersistentObjectI obj) {
		if (obj instanceof PersistentObject) {
			// Objects with the same ObjectId are equal even when they belong to different
			// contexts.
			return super.equals(obj) || (getObjectId().equals(obj.getObjectId()));
		}
		return false;
	}

	/**
	 * Used for relationships to be properly validated, one of the purposes is to add the relationship name to validationFailure.
	 * 
	 * @param propertyKey
	 *            the key to validate against
	 * @param result
	 *            the validation result the failures are added to
	 */
	public void validateRelatedObject(String propertyKey, ValidationResult result) {
		Object objectToValidate = getValueForKey(propertyKey);
		if (objectToValidate != null) {
			if (objectToValidate instanceof PersistentObject) {
				((PersistentObject) objectToValidate).validateForSave(result);
				// The related object's failures are added again against this object, with the
				// property prefixed. Example: key "payment" and failure property "amount" give
				// "payment.amount". The original failures stay in the result, and only ish
				// ValidationFailure instances are copied.
				for (org.apache.cayenne.validation.ValidationFailure vf : result.getFailures(objectToValidate)) {
					if (vf instanceof ValidationFailure) {
						ValidationFailure localvf = (ValidationFailure) vf;
						result.addFailure(
								ValidationFailure.validationFailure(this, propertyKey + "." + localvf.getProperty(), localvf.getError()));
					}
				}
			}
		}
	}

	/**
	 * Detects a duplicate, with null values never matching.
	 * 
	 * @param properties
	 *            the properties to take in consideration
	 * @return the duplicate entity or null if no duplicate has been found
	 * @see #detectDuplicate(String[], boolean[])
	 */
	public PersistentObject detectDuplicate(String[] properties) {
		return detectDuplicate(properties, null);
	}

	/**
	 * Detects a duplicate, comparing values case sensitively.
	 * 
	 * @param properties
	 *            the properties to take in consideration
	 * @param nullIsAMatch
	 *            flag indicating if null value should be consider as a match.
	 * 
	 * @return the duplicate entity or null if no duplicate has been found
	 * @see #detectDuplicate(String[], boolean[], boolean)
	 */
	public PersistentObject detectDuplicate(String[] properties, boolean[] nullIsAMatch) {
		// call the other implementation with case sensitivity activated
		return detectDuplicate(properties, nullIsAMatch, false);
	}

	/**
	 * Detects duplicate objects. Duplicate object are searched depending on some specified properties. The properties that can be examined should have as
	 * value a String, an Integer, ... but not a compound object (i.e. a PersistentObject).
	 * 
	 * The duplicates are searched in memory (in the current context) then in the database.
	 * 
	 * If the Object is deleted the method will return a null object directly.
	 * 
	 * @param properties
	 *            the properties to take in consideration
	 * @param nullIsAMatch
	 *            flag indicating if null value should be consider as a match.
	 * @param caseInsensitive
	 *            compare String properties ignoring case
	 * 
	 * @return the duplicate entity or null if no duplicate has been found
	 */
	public PersistentObject detectDuplicate(String[] properties, boolean[] nullIsAMatch, boolean caseInsensitive) {
		if (properties == null) {
			throw new IllegalArgumentException("null properties specified");
		}
		if ((nullIsAMatch != null) && (properties.length != nullIsAMatch.length)) {
			throw new IllegalArgumentException("lenght of two array parameters must be equal");
		}

		// Checks if the object has been marked as deleted, if so there's no duplicate possible
		if (getIsDeleted())
			return null;
		// first check for duplicates in current context (as we may not be able to commit)
		List<PersistentObject> similarObjectsInContext = new ArrayList<>();
		// Iterates over a copy, so nodes registered while values are read do not disturb the loop.
		List<Object> registeredNodes = new ArrayList<>(getObjectContext().getGraphManager().registeredNodes());
		for (Object o : registeredNodes) {
			if (o instanceof PersistentObject) {
				PersistentObject po = (PersistentObject) o;
				// Only objects of exactly the same class are compared, and this object is
				// excluded.
				if ((po.getClass() == this.getClass()) && (!equals(po))) {
					if (!po.getIsDeleted()) {
						boolean propertiesMatch = true;
						// A property matches only when this object's value is non-null and equal,
						// or when it is null, nullIsAMatch allows it, and the other value is null
						// too. With an empty properties array, the first other live object of the
						// same class matches.
						for (int i = 0; i < properties.length; i++) {
							String property = properties[i];
							boolean propertyMatches = false;
							if ((nullIsAMatch != null) && (nullIsAMatch[i]) && (getValueForKey(property) == null)) {
								propertyMatches = (po.getValueForKey(property) == null);
							}
							// if case insensitive search ! only for strings !
							else if (caseInsensitive && (String.class
									.equals(PersistentObject.getDataTypeForKey(this.getClass(), property))) && this.getValueForKey(property) != null
									&& po.getValueForKey(property) != null) {
								propertyMatches = this.getValueForKey(property).toString().equalsIgnoreCase(po.getValueForKey(property).toString());
							} else {
								if (this.getValueForKey(property) != null) {
									propertyMatches = this.getValueForKey(property).equals(po.getValueForKey(property));
								}
							}
							propertiesMatch = propertiesMatch && propertyMatches;
						}
						if (propertiesMatch) {
							return po;
						}
					}
					// Every same-class object seen in memory, deleted or not, is recorded. Its
					// in-context state overrides whatever the database returns below.
					similarObjectsInContext.add(po);
				}
			}
		}
		Expression expr = null;
		for (int i = 0; i < properties.length; i++) {
			String property = properties[i];
			// A null property without nullIsAMatch adds no condition. If no condition is added for
			// a non-empty properties array, no database duplicate is possible.
			boolean hasValue = getValueForKey(property) != null;
			boolean matchingNull = nullIsAMatch != null && nullIsAMatch[i];
			if (hasValue || matchingNull) {
				Expression anExpression = null;

				// matching null of case insensitivity
				if (hasValue && caseInsensitive && String.class
						.equals(PersistentObject.getDataTypeForKey(this.getClass(), property))) {
					// LIKE ~ means case insensitive !
					anExpression = ExpressionFactory.likeIgnoreCaseExp(property, getValueForKey(property));
				} else {
					anExpression = ExpressionFactory.matchExp(property, getValueForKey(property));
				}

				expr = (expr == null) ? anExpression : expr.andExp(anExpression);
			}
		}

		if (expr == null && properties.length > 0) {
			return null;
		}
		List<PersistentObject> list = getObjectContext().performQuery(new SelectQuery(getClass(), expr));
		if (list != null && list.size() != 0) {
			for (PersistentObject persistentObject : list) {
				PersistentObject po = (persistentObject);
				// A database row counts only when it is neither this object by ObjectId nor one of
				// the objects already compared in memory.
				if (!po.equalsIgnoreContext((PersistentObjectI) this) && (similarObjectsInContext.indexOf(po) < 0)) {
					return po;
				}
			}
			return null;
		}

		return null;
	}

	/**
	 * Cache key built from the fully qualified class name with dots replaced by underscores.
	 */
	public static final String defaultCacheKeyForEntity(Class<? extends PersistentObjectI> c) {
		// Example: "ish.oncourse.cayenne.PaymentIn" becomes "ish_oncourse_cayenne_PaymentIn".
		return c.getName().replace('.', '_');
	}

	@Override
	public final String defaultCacheKeyForEntity() {
		return defaultCacheKeyForEntity(getClass());
	}

	public void duplicateObject(PersistentObject newObject, String[] properties) {
		for (String key : properties) {
			Object value = getValueForKey(key);
			// normal code for setting value this way, doesn't work for relationship to object in another
			// context.
			if (value instanceof PersistentObject) {
				// Related objects are fetched into the new object's context by ObjectId. To-many
				// values are rejected.
				value = newObject.getObjectContext().localObject(((PersistentObject) value).getObjectId(), null);
			} else if (value instanceof List) {
				throw new IllegalArgumentException("To many properties are not supported : " + key);
			}
			newObject.setValueForKey(key, value);
		}
	}

	@Override
	public Color getSpecialColorForTableBackground() {
		return null;
	}

	@Override
	public Color getSpecialColorForTableForeground() {
		return null;
	}

	public static List<MassEditAction<? extends PersistentObjectI>> getMassEditActions(List<? extends PersistentObjectI> list,
			Class<? extends PersistentObjectI> entityClass) {
		try {
			// Same reflective fallback as the other lookups. An entity that does not define the
			// method gets null.
			Method method = entityClass.getMethod("getMassEditActions", List.class);
			@SuppressWarnings("unchecked")
			List<MassEditAction<? extends PersistentObjectI>> result = (List<MassEditAction<? extends PersistentObjectI>>) method
					.invoke(entityClass, list);
			if (result == null) {
				return null;
			}
			return result;
		} catch (Throwable ex) {
			// it's safe to ignore this exception, because there's no reason to expect each entity to have a
			// getMassEditActions method !
			logger.info("(This exception is safe) no getChoicesForKey method for entity class: " + entityClass);
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public static Class<? extends ClairvoyanceListModel> getDefaultClairvoyanceListModelForKey(Class<? extends PersistentObjectI> entityClass,
			String key) {
		if (key == null) {
			return null;
		}
		try {
			Method m = entityClass.getMethod("getDefaultClairvoyanceListModelForKey", String.class);
			Class<? extends ClairvoyanceListModel> result = (Class<? extends ClairvoyanceListModel>) m.invoke(entityClass, key);
			if (result == null) {
				return null;
			}
			return result;
		} catch (Throwable throwable) {
			// no method defined
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public static Class<? extends ClairvoyanceListRenderer> getDefaultClairvoyanceListRendererForKey(Class<? extends PersistentObjectI> entityClass,
			String key) {
		if (key == null) {
			return null;
		}
		try {
			Method m = entityClass.getMethod("getDefaultClairvoyanceListRendererForKey", String.class);
			Class<? extends ClairvoyanceListRenderer> result = (Class<? extends ClairvoyanceListRenderer>) m.invoke(entityClass, key);
			if (result == null) {
				return null;
			}
			return result;
		} catch (Throwable throwable) {
			// no method defined
		}
		return null;
	}

	/**
	 * Overridden in subclasses, doesn't provide any global support yet.
	 */
	@Override
	public String getValidationTooltip() {
		return null;
	}

	/**
	 * Updates the exported state after an export finished. Does nothing by default.
	 */
	public void setExported() {
	}

	/** This display string is used in combobox models */
	public String getComboBoxDisplayString() {
		// Every entity shown through getMapOfObjectsForComboBoxModel must override this method.
		throw new IllegalStateException("The getComboBoxDisplayString method hasn't been implemented for " + this.getClass().getName());
	}

	public static <T extends PersistentObject> Map<String, T> getMapOfObjectsForComboBoxModel(CayenneContext context, Class<T> cclass, Expression expr, T currentValue) {
		LinkedHashMap<String, T> result = new LinkedHashMap<>();
		// The current value is added last when the query did not return it. Display strings are
		// the map keys, so a later object with the same string replaces an earlier one.
		List<T> list = context.performQuery(new SelectQuery(cclass, expr));
		// make sure the current value is in the list of objects.
		if (currentValue != null) {
			if (!list.contains(currentValue)) {
				list.add(currentValue);
			}
		}
		for (T o : list) {
			result.put(o.getComboBoxDisplayString(), o);
		}
		return result;
	}

	@Override
	public void setObjectContext(ObjectContext objectContext) {
		super.setObjectContext(objectContext);
		if (objectContext != null) {
			// Members are injected only once a context is set. A context of any other type throws
			// from getContext.
			getContext().getInjector().injectMembers(this);
		}
	}

	/**
	 * Subclasses may return the time zone of the record; none by default.
	 */
	public TimeZone getTimeZone() {
		return null;
	}
}
