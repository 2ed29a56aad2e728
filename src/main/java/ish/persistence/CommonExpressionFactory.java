package ish.persistence;

import ish.math.Money;
import ish.oncourse.cayenne.glue.PersistentObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.commons.lang.time.DateUtils;

/**
 * Builds the query expressions of find lines and quick searches from a property key, a condition and a value.
 * <p>
 * Conditions: "STRING_BEGINS", "STRING_CONTAINS", "STRING_ENDS", "STRING_=", "STRING_&lt;&gt;" (case insensitive except
 * = and &lt;&gt;); "NUMBER_&gt;", "NUMBER_&lt;", "NUMBER_=", "NUMBER_&lt;&gt;"; "DATE_&gt;" (after the day),
 * "DATE_&lt;" (before the day), "DATE_=" (during the day); "EQUALS" matches the value, where the values "BOOLEAN_TRUE",
 * "BOOLEAN_FALSE" and "BOOLEAN_NULL" stand for true, false and no value.
 */
public final class CommonExpressionFactory {

	public static final String EQUALS = "EQUALS";

	/**
	 * These maps keep insertion order and are unmodifiable, so choices keep the order listed and
	 * callers cannot change them.
	 */
	private static final Map<String, Integer> QUERY_OPERATORS;
	private static final Map<String, Object> STRING_CONDITIONS;
	private static final Map<String, Object> NUMBER_CONDITIONS;
	private static final Map<String, Object> DATE_CONDITIONS;
	private static final Map<String, Object> BOOLEAN_CONDITIONS;

	static {
		Map<String, Integer> operators = new LinkedHashMap<String, Integer>();
		operators.put("all", Expression.AND);
		operators.put("any", Expression.OR);
		QUERY_OPERATORS = Collections.unmodifiableMap(operators);
		STRING_CONDITIONS = conditions("begins with", "STRING_BEGINS", "contains", "STRING_CONTAINS", "ends with", "STRING_ENDS", "is",
				"STRING_=", "is not", "STRING_<>");
		NUMBER_CONDITIONS = conditions("is more than", "NUMBER_>", "is less than", "NUMBER_<", "is", "NUMBER_=", "is not", "NUMBER_<>");
		DATE_CONDITIONS = conditions("is after", "DATE_>", "is before", "DATE_<", "is on", "DATE_=");
		BOOLEAN_CONDITIONS = conditions("is true", "BOOLEAN_TRUE", "is false", "BOOLEAN_FALSE", "is not set", "BOOLEAN_NULL");
	}

	private CommonExpressionFactory() {
	}

	/**
	 * Names and values alternate; an odd count throws ArrayIndexOutOfBoundsException.
	 */
	private static Map<String, Object> conditions(String... namesAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			map.put(namesAndValues[i], namesAndValues[i + 1]);
		}
		return Collections.unmodifiableMap(map);
	}

	/**
	 * @return the ways to join find lines, by display name: "all" ({@link Expression#AND}) first, "any"
	 *         ({@link Expression#OR})
	 */
	public static Map<String, Integer> getQueryOperatorChoices() {
		return QUERY_OPERATORS;
	}

	/**
	 * @return the find conditions for a property of the given type, by display name; empty for types that have none
	 */
	public static Map<String, Object> conditionsForClass(Class<?> type) {
		// Types match exactly, or as a subclass of Number or Date. Primitive types such as
		// int.class or boolean.class, and null, get the empty map.
		if (type == String.class) {
			return STRING_CONDITIONS;
		} else if (type != null && (Number.class.isAssignableFrom(type) || type == Money.class)) {
			return NUMBER_CONDITIONS;
		} else if (type != null && Date.class.isAssignableFrom(type)) {
			return DATE_CONDITIONS;
		} else if (type == Boolean.class) {
			return BOOLEAN_CONDITIONS;
		}
		return Collections.emptyMap();
	}

	/**
	 * Creates the expression matching records of the entity whose property meets the condition. An entity may build
	 * expressions for its own keys in a static method createExpressionForKey(String key, Object condition, Object
	 * value); tag keys of taggable entities are handled by {@link PersistentObject#createExpressionForKey}; any other key
	 * is a property path compared as the condition says.
	 * 
	 * @throws IllegalArgumentException for an unknown condition
	 */
	@SuppressWarnings("unchecked")
	public static Expression createExpression(Class<?> entity, String key, Object condition, Object value) {
		try {
			// Only a public method is found, and it is invoked with no instance, so it must be
			// static. A null result falls through to the handling below.
			Method m = entity.getMethod("createExpressionForKey", String.class, Object.class, Object.class);
			Expression result = (Expression) m.invoke(null, key, condition, value);
			if (result != null) {
				return result;
			}
		} catch (NoSuchMethodException e) {
			// the entity builds no expressions of its own
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (InvocationTargetException e) {
			// An exception thrown by the entity's own method is rethrown with its cause.
			throw new IllegalArgumentException("Cannot create the expression for " + key, e.getCause());
		}
		// Tag keys are tried next, before the key is taken as a plain property path.
		if (PersistentObject.class.isAssignableFrom(entity)) {
			Expression result = PersistentObject.createExpressionForKey(key, condition, value, (Class<? extends PersistentObject>) entity);
			if (result != null) {
				return result;
			}
		}

		if (EQUALS.equals(condition)) {
			// The boolean tokens become true, false or null; any other value is matched as given.
			if ("BOOLEAN_TRUE".equals(value)) {
				return ExpressionFactory.matchExp(key, Boolean.TRUE);
			} else if ("BOOLEAN_FALSE".equals(value)) {
				return ExpressionFactory.matchExp(key, Boolean.FALSE);
			} else if ("BOOLEAN_NULL".equals(value)) {
				return ExpressionFactory.matchExp(key, null);
			}
			return ExpressionFactory.matchExp(key, value);
		} else if ("STRING_BEGINS".equals(condition)) {
			// "Smi" becomes the pattern "Smi%"; the match ignores case.
			return ExpressionFactory.likeIgnoreCaseExp(key, value + "%");
		} else if ("STRING_CONTAINS".equals(condition)) {
			return ExpressionFactory.likeIgnoreCaseExp(key, "%" + value + "%");
		} else if ("STRING_ENDS".equals(condition)) {
			return ExpressionFactory.likeIgnoreCaseExp(key, "%" + value);
		} else if ("STRING_=".equals(condition) || "NUMBER_=".equals(condition)) {
			// matchExp compares exactly, so "is" and "is not" are case sensitive.
			return ExpressionFactory.matchExp(key, value);
		} else if ("STRING_<>".equals(condition) || "NUMBER_<>".equals(condition)) {
			return ExpressionFactory.noMatchExp(key, value);
		} else if ("NUMBER_>".equals(condition)) {
			return ExpressionFactory.greaterExp(key, value);
		} else if ("NUMBER_<".equals(condition)) {
			return ExpressionFactory.lessExp(key, value);
		} else if ("DATE_>".equals(condition)) {
			// After the day: for a value at 14:30 the bound is 00:00 of the next day, so no time
			// on the same day matches. The value must be a non-null Date.
			return ExpressionFactory.greaterOrEqualExp(key, nextMidnight((Date) value));
		} else if ("DATE_<".equals(condition)) {
			// Before the day means strictly earlier than 00:00 of the value's day.
			return ExpressionFactory.lessExp(key, previousMidnight((Date) value));
		} else if ("DATE_=".equals(condition)) {
			// During the day runs from 00:00 inclusive to the next 00:00 exclusive, so
			// 23:59:59.999 still matches.
			return ExpressionFactory.greaterOrEqualExp(key, previousMidnight((Date) value)).andExp(
					ExpressionFactory.lessExp(key, nextMidnight((Date) value)));
		}
		// This is also reached for a null condition.
		throw new IllegalArgumentException("Unknown find condition " + condition + " for " + key);
	}

	/**
	 * @return the start (00:00) of the day of the date
	 */
	public static Date previousMidnight(Date date) {
		// Truncation uses the JVM's default time zone, so day boundaries follow it.
		return DateUtils.truncate(date, Calendar.DATE);
	}

	/**
	 * @return the start (00:00) of the day after the date
	 */
	public static Date nextMidnight(Date date) {
		// A calendar day is added, so across a daylight saving change the result is 23 or 25 hours
		// later but still midnight.
		return DateUtils.addDays(previousMidnight(date), 1);
	}

	/**
	 * @return the last millisecond of the day of the date
	 */
	public static Date nextMidnightMinusOne(Date date) {
		// For example, any time on a day gives 23:59:59.999 of that day.
		return new Date(nextMidnight(date).getTime() - 1);
	}

	/**
	 * Reads the find lines of a saved find (see {@link ExpressionLine#assembleExpressionLinesForSavedFind}).
	 * 
	 * @param expressionString the saved find's expression string
	 * @param entity the entity searched
	 * @return the lines, or null for a null string
	 * @throws IllegalArgumentException if the string is malformed
	 */
	public static ExpressionLine[] recreateExpressionFromString(String expressionString, Class<?> entity) {
		if (expressionString == null) {
			return null;
		}
		// Gives one ExpressionLine per saved line, in the saved order.
		List<String> lines = ExpressionLine.linesOfSavedFind(expressionString);
		ExpressionLine[] result = new ExpressionLine[lines.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ExpressionLine.fromString(lines.get(i), entity);
		}
		return result;
	}
}
