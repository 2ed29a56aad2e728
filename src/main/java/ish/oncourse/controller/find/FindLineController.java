/*
 * Drives one criterion row of a find dialog: a searchable property, a condition and an optional
 * value, all checked against the parent FindController's FindProperties. Choosing a property runs
 * findPropertyChanged. That calls updateConditionChoices, which rebuilds the condition list and
 * decides whether the value field is enabled, then pushes a new formatter, resets the value when
 * the data type changes and revalidates. While the value field is disabled, the chosen condition
 * is itself the search value: getUpdatedExpression writes it as an EQUALS line, and the
 * constructor maps stored EQUALS lines back into the condition. Validation builds the expression
 * and round-trips it through its string form.
 */
package ish.oncourse.controller.find;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.math.Money;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.TagRelation;
import ish.oncourse.cayenne.TagRequirement;
import ish.oncourse.cayenne.Taggable;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.find.FindLineView;
import ish.persistence.CommonExpressionFactory;
import ish.persistence.ExpressionLine;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.FindProperties;
import ish.view.components.CustomComponentInterface;

import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.text.DefaultFormatter;

import org.apache.log4j.Logger;

public class FindLineController<T extends PersistentObjectI> extends ViewController {

	private static final Logger logger = Logger.getLogger(FindLineController.class);

	/**
	 * Action command that makes actionPerformed ask the parent FindController to remove this row;
	 * any other command goes to the superclass.
	 */
	public static final String ACTION_REMOVE = "remove_action";

	/**
	 * Read-write property which contains info of field of find property.
	 */
	public static final String FIND_PROPERTY_PROP = "property";

	/**
	 * Maps display name to property name in FindProperties order; the first value is the default
	 * property for a new row.
	 */
	Map<String, String> propertyChoices;

	/**
	 * Read-write property which contains the find condition.
	 */
	public static final String FIND_CONDITION_PROP = "condition";

	/**
	 * Maps label to condition code, or to a tag id or fixed value when the value field is
	 * disabled; replaced on each property change.
	 */
	Map<String, Object> conditionChoices;

	/**
	 * Read-write property which contains entered value of a find condition.
	 */
	public static final String FIND_VALUE_PROP = "value";

	/**
	 * Decides whether getUpdatedExpression reads FIND_VALUE_PROP or uses the condition itself as
	 * the value.
	 */
	private boolean findValueFieldEnabled;

	/**
	 * Formatter last sent to the value field; refreshed only while the field is enabled.
	 */
	private DefaultFormatter findValueFieldFormatter;

	/**
	 * Property choices are built first because both branches read them. A stored EQUALS line has
	 * no separate value, so its value goes into the condition slot, which mirrors how
	 * getUpdatedExpression writes such lines. findPropertyChanged runs again after init so its
	 * events are fired once the view exists.
	 */
	public FindLineController(FindController<T> fController, ExpressionLine expressionLine) {
		super(fController, false);

		this.updatePropertyChoices();

		if (expressionLine != null) {
			setValueForKey(FIND_PROPERTY_PROP, expressionLine.getProperty());
			if (expressionLine.getCondition().equals("EQUALS")) {
				setValueForKey(FIND_CONDITION_PROP, expressionLine.getValue());
			} else {
				setValueForKey(FIND_CONDITION_PROP, expressionLine.getCondition());
				setValueForKey(FIND_VALUE_PROP, expressionLine.getValue());
			}
		} else {
			// A new row defaults to the first listed property; an empty property list makes next()
			// throw NoSuchElementException.
			setValueForKey(FIND_PROPERTY_PROP, propertyChoices.values().iterator().next());
			findPropertyChanged(null);
		}

		init();
		findPropertyChanged(null);
	}

	@Override
	public CayenneContext getContext() {
		// Returns null: the row holds no CayenneContext of its own.
		return null;
	}

	@Override
	public void init() {

		setViewPanel(new FindLineView(this), "CONTROL_PANEL_NONE");

		super.init();
	}

	/**
	 * Stores the flag and tells the view through an access-rights event on FIND_VALUE_PROP, with
	 * level 4 when enabling and 0 when disabling.
	 */
	private void enableFindValue(boolean enable) {
		if (enable) {
			findValueFieldEnabled = true;
			this.fireEvent(new AccessRightsChangeEvent(this, FindLineController.FIND_VALUE_PROP, 4));
		} else {
			findValueFieldEnabled = false;
			this.fireEvent(new AccessRightsChangeEvent(this, FindLineController.FIND_VALUE_PROP, 0));
		}
	}

	/**
	 * Additional validations for this (find line) group validation.
	 */
	@Override
	protected ValidationResult performLocalValidation() {
		ValidationResult vr = super.performLocalValidation();

		String searchProperty = (String) this.getValueForKey(FIND_PROPERTY_PROP);

		Object condition = getValueForKey(FIND_CONDITION_PROP);
		Object value = getValueForKey(FIND_VALUE_PROP);

		Class<?> searchClass = PersistentObject.getDataTypeForKey(getFindProperties().getPersistentClass(), searchProperty);

		// Tag choices map to Long ids, so a tag row fails unless a tag is chosen.
		if (searchProperty.equals("tag_find_prop") || searchProperty.equals("any_tag_find_prop")) {
			if (!(condition instanceof Long)) {
				vr.addFailure(ValidationFailure.validationFailure(this, FIND_CONDITION_PROP, "Please choose one"));
			}
		} else if (searchClass != Boolean.class) {
			if (condition == null) {
				vr.addFailure(ValidationFailure.validationFailure(this, FIND_CONDITION_PROP, "Please choose one"));
			} else if (value == null || value.equals("") || value.equals("null")) {
				if (condition.equals("DATE_>") || condition.equals("DATE_<")
						|| condition.equals("DATE_=")) {
					vr.addFailure(ValidationFailure.validationFailure(this, FIND_VALUE_PROP, "Please enter value"));
				} else if (condition.equals("NUMBER_>")
						|| condition.equals("NUMBER_<")) {
					vr.addFailure(ValidationFailure.validationFailure(this, FIND_VALUE_PROP, "Please enter value"));
				} else if (condition.equals("STRING_CONTAINS") || condition.equals("STRING_ENDS")
						|| condition.equals("STRING_BEGINS")) {
					vr.addFailure(ValidationFailure.validationFailure(this, FIND_VALUE_PROP, "Please enter value"));
				}
			}
		}

		ExpressionLine line = null;
		// Only a row that passed the field checks is built and round-tripped through toString and
		// ExpressionLine.fromString; any exception there becomes a failure on the condition field.
		if (!vr.hasFailures()) {
			try {
				line = this.getUpdatedExpression();
				logger.debug("verifying line " + line.toString());
				ExpressionLine.fromString(line.toString(), this.getFindProperties().getPersistentClass());
			} catch (Exception e) {
				vr.addFailure(ValidationFailure.validationFailure(this, FIND_CONDITION_PROP, "Please fill in all fields"));
				logger.warn("verification failed:", e);
			}
		}

		return vr;
	}

	private FindProperties getFindProperties() {
		// Assumes the parent is a FindController; the cast fails otherwise.
		return ((FindController<?>) this.getParentController()).getFindProperties();
	}

	/**
	 * Serves the maps built by updatePropertyChoices and updateConditionChoices; other keys fall
	 * through.
	 */
	@Override
	public Map<String, ?> getChoicesForKey(String key) {
		if (FIND_PROPERTY_PROP.equals(key)) {
			return propertyChoices;
		}
		if (FIND_CONDITION_PROP.equals(key)) {
			return conditionChoices;
		}
		return super.getChoicesForKey(key);
	}

	@Override
	public DefaultFormatter getFormatterForKey(String key) {
		DefaultFormatter formatter = null;

		// The key is ignored while a property is selected: the formatter follows the selected
		// property's data type, whatever field asks.
		if (this.getValueForKey(FIND_PROPERTY_PROP) != null) {
			formatter = PersistentObject.getDefaultFormatterForKey(getFindProperties().getPersistentClass(), (String) this
					.getValueForKey(FIND_PROPERTY_PROP));
		} else {
			formatter = super.getFormatterForKey(key);
		}

		return formatter;
	}

	@Override
	public void valueChanged(CustomComponentInterface source, Object value) {
		logger.debug("[" + source.getPropertyKey() + "] setting value : " + value);

		String oldSearchProperty = (String) getValueForKey(FIND_PROPERTY_PROP);

		// This first pass runs before super.valueChanged stores the new property, so searchClass
		// comes from the new property while updateConditionChoices inside it still reads the
		// stored old one.
		if (FIND_PROPERTY_PROP.equals(source.getPropertyKey()) && !value.equals(oldSearchProperty)) {
			findPropertyChanged(oldSearchProperty, (String) value);
		}

		super.valueChanged(source, value);

		// Second pass after the value is stored, now using the new property throughout; it runs
		// only if the stored property actually changed.
		if (FIND_PROPERTY_PROP.equals(source.getPropertyKey()) && !this.getValueForKey(FIND_PROPERTY_PROP).equals(oldSearchProperty)) {
			findPropertyChanged(oldSearchProperty);
		} else if (FIND_CONDITION_PROP.equals(source.getPropertyKey())) {
			getParentController().processValidation();
		} else if (FIND_VALUE_PROP.equals(source.getPropertyKey())) {
			getParentController().processValidation();
		}
	}

	/**
	 * Takes the new property from the stored value.
	 */
	private void findPropertyChanged(String oldSearchProperty) {
		String searchProperty = (String) getValueForKey(FIND_PROPERTY_PROP);
		findPropertyChanged(oldSearchProperty, searchProperty);
	}

	/**
	 * Method updates dependant values if findProperty value is changed. E.g. If
	 * field of date type is selected as findProperty choices for find
	 * conditions are changed and value for find condition is cleared and
	 * formatter for findValue textField is changed.
	 * 
	 * @param oldSearchProperty
	 * @param searchProperty
	 */
	private void findPropertyChanged(String oldSearchProperty, String searchProperty) {
		Class<?> searchClass = null;
		Class<?> oldSearchClass = null;

		// Tag rows count as TagRelation and leave oldSearchClass null, so the value is never reset
		// for them. A null old property does the same, which keeps a value the constructor loaded.
		if (searchProperty.equals("tag_find_prop") || searchProperty.equals("any_tag_find_prop")) {
			searchClass = TagRelation.class;
		} else {
			searchClass = PersistentObject.getDataTypeForKey(getFindProperties().getPersistentClass(), searchProperty);
			if (oldSearchProperty != null) {
				oldSearchClass = PersistentObject.getDataTypeForKey(getFindProperties().getPersistentClass(), oldSearchProperty);
			}
		}

		// Compares Class identity; for example, moving from a String field to an Integer field
		// gives true, and the block below sets the value to 0.
		boolean searchClassChanged = oldSearchClass != searchClass;

		updateConditionChoices();

		// updateConditionChoices has just set the enable flag for the new property, so the
		// formatter is only pushed when that property takes a typed value.
		if (findValueFieldEnabled) {
			findValueFieldFormatter = getFormatterForKey(searchProperty);
			this.fireEvent(new CustomPropertyChangeEvent(this, FIND_VALUE_PROP, "formatter_changed", findValueFieldFormatter));
		}
		// When the data type changes, the value is reset to that type's zero, for example "" for
		// String or Money.ZERO for Money, so the value shown next suits the new formatter (the
		// field does not hand the formatter sent above its old value). Types not listed get null.
		if (searchClassChanged && oldSearchClass != null) {
			if (String.class == searchClass) {
				this.setValueForKey(FIND_VALUE_PROP, "");
			} else if (Money.class == searchClass) {
				this.setValueForKey(FIND_VALUE_PROP, Money.ZERO);
			} else if (Integer.class == searchClass) {
				this.setValueForKey(FIND_VALUE_PROP, 0);
			} else if (Float.class == searchClass) {
				this.setValueForKey(FIND_VALUE_PROP, 0f);
			} else if (BigDecimal.class == searchClass) {
				this.setValueForKey(FIND_VALUE_PROP, BigDecimal.ZERO);
			} else {
				this.setValueForKey(FIND_VALUE_PROP, null);
			}
		}

		// Parent and row both revalidate after every property change.
		this.getParentController().processValidation();
		this.processValidation();
	}

	/**
	 * Walks a tag's subtree depth first, mapping each descendant's path name to its id so children
	 * follow their parent in the choice list; a repeated path name keeps the later id at the
	 * earlier position.
	 */
	private void addNestedNodes(Map<String, Object> map, Tag node, int depth) {
		for (Tag childTag : node.getChildTags()) {
			map.put(childTag.getPathName(), childTag.getId());
			addNestedNodes(map, childTag, depth + 1);
		}
	}

	/**
	 * Rebuilt in FindProperties index order; if two properties share a display name, the later
	 * property name replaces the earlier one.
	 */
	private void updatePropertyChoices() {
		FindProperties fp = getFindProperties();
		propertyChoices = new LinkedHashMap<String, String>();

		for (int i = 0; i < fp.size(); i++) {
			propertyChoices.put(fp.getDisplayName(i), fp.getPropertyName(i));
		}
	}

	/**
	 * update condition choices for currently selected property.
	 */
	private void updateConditionChoices() {
		// temp ends up as the value-field enable state: it stays true only for generic conditions
		// on non-Boolean types.
		boolean temp = true;

		Class<?> searchClass = PersistentObject.getDataTypeForKey(getFindProperties().getPersistentClass(),
				(String) this.getValueForKey(FIND_PROPERTY_PROP));
		Map<String, Object> oldChoices = conditionChoices;

		String searchProperty = (String) getValueForKey(FIND_PROPERTY_PROP);

		// contains also matches dotted paths to a related entity's tag property; the exact names
		// mean tags of the searched class itself.
		if (searchProperty.contains("tag_find_prop") || searchProperty.contains("any_tag_find_prop")) {

			List<Tag> tempMap = null;

			if (searchProperty.equals("tag_find_prop") || searchProperty.equals("any_tag_find_prop")) {
				tempMap = TagRequirement.getTagGroupsFor(getFindProperties().getPersistentClass());
			} else if (searchProperty.endsWith("tag_find_prop") || searchProperty.endsWith("any_tag_find_prop")) {
				// tag property on a related entity: look up tag groups of that entity
				Class<?> c = PersistentObject.getDataTypeForKey(getFindProperties().getPersistentClass(), searchProperty.substring(0, searchProperty
						.lastIndexOf(".")));
				// For a path like a.b.tag_find_prop, the type of a.b is looked up, and only a
				// Taggable type supplies tag groups.
				if (Taggable.class.isAssignableFrom(c)) {
					tempMap = TagRequirement.getTagGroupsFor((Class<? extends Taggable>) c);
				}
			}

			// Each group and nested tag maps its path name to its id; the value field is disabled
			// because the chosen id is the search value.
			if (tempMap != null) {
				conditionChoices = new LinkedHashMap<String, Object>();
				for (Tag node : tempMap) {
					conditionChoices.put(node.getPathName(), node.getId());
					addNestedNodes(conditionChoices, node, 1);
				}
				searchClass = TagRelation.class;
				temp = false;
			}
		} else {
			// Properties with a fixed value list get those values as choices; null means the
			// property has none.
			conditionChoices = PersistentObject.getChoicesForKey(getFindProperties().getPersistentClass(), (String) this
					.getValueForKey(FIND_PROPERTY_PROP));
		}

		// Any fixed choice list turns the value field off. Otherwise the type's generic conditions
		// are used, and Boolean still needs no value.
		if (conditionChoices != null) {
			temp = false;
		} else {
			conditionChoices = CommonExpressionFactory.conditionsForClass(searchClass);

			if (searchClass == Boolean.class) {
				temp = false;
			}
		}

		enableFindValue(temp);

		// The condition changes only when the choices differ: emptied choices clear it, and a
		// condition missing from the new choices falls back to the first one, so a selection that
		// is still valid survives.
		if (oldChoices == null || !oldChoices.equals(conditionChoices)) {
			if (conditionChoices == null || conditionChoices.values() == null || conditionChoices.values().size() == 0) {
				this.setValueForKey(FIND_CONDITION_PROP, null);
			} else if (!conditionChoices.containsValue(this.getValueForKey(FIND_CONDITION_PROP))) {
				this.setValueForKey(FIND_CONDITION_PROP, conditionChoices.values().iterator().next());
			}
		}

		// Fired on every call so the view reloads the condition list.
		fireEvent(new CustomValueChangeEvent(this, FIND_CONDITION_PROP));
	}

	/**
	 * With the value field disabled, the selected choice is the value and the condition is EQUALS;
	 * otherwise condition and value go in as entered.
	 */
	public ExpressionLine getUpdatedExpression() {
		String searchProperty = (String) this.getValueForKey(FIND_PROPERTY_PROP);
		Class<?> searchClass = PersistentObject.getDataTypeForKey(getFindProperties().getPersistentClass(), searchProperty);
		Object findCondition = getValueForKey(FIND_CONDITION_PROP);

		if (!findValueFieldEnabled) {
			return new ExpressionLine(getFindProperties().getPersistentClass(), searchClass, searchProperty, "EQUALS",
					findCondition);
		}
		Object findValue = getValueForKey(FIND_VALUE_PROP);
		logger.debug("value:" + findValue);
		return new ExpressionLine(getFindProperties().getPersistentClass(), searchClass, searchProperty, findCondition, findValue);
	}

	@Override
	public void setFrameTitle(ViewController controller) {
		// Do nothing, we want the title the same as the parent (FindController)
	}

	@Override
	public String getPreferenceIdentifier() {
		return "findLine";
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (ACTION_REMOVE.equals(e.getActionCommand())) {
			((FindController<T>) this.getParentController()).removeSearchLine(this);
		} else {
			super.actionPerformed(e);
		}
	}
}
