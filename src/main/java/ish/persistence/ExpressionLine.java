package ish.persistence;

import ish.common.types.TypesUtil;
import ish.common.util.DisplayableExtendedEnumeration;
import ish.math.Money;
import ish.oncourse.ContextManager;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.cayenne.Cayenne;
import org.apache.cayenne.Persistent;
import org.apache.cayenne.exp.Expression;

/**
 * One line of a find: a property of an entity, a condition and a value (see {@link CommonExpressionFactory}).
 * <p>
 * As text (see {@link #toString()}) a line is its property, condition and value, each URL encoded and separated by a
 * space; the condition and value start with a letter telling their type. A saved find is its query operator on the
 * first line followed by one line per find line.
 */
public class ExpressionLine {

	private final Class<?> entity;
	private final String property;
	private final Object condition;
	private final Object value;

	/**
	 * @param entity the entity searched
	 * @param searchClass the type of the property; the expression is built from the condition, so it is not kept
	 * @param property the property key
	 * @param condition the condition, e.g. "STRING_BEGINS"
	 * @param value the value compared
	 */
	public ExpressionLine(Class<?> entity, Class<?> searchClass, String property, Object condition, Object value) {
		// searchClass is not stored; lines read back by fromString pass null for it.
		this.entity = entity;
		this.property = property;
		this.condition = condition;
		this.value = value;
	}

	public String getProperty() {
		return property;
	}

	public Object getCondition() {
		return condition;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * @return the query expression of this line
	 */
	public Expression toExpression() {
		return CommonExpressionFactory.createExpression(entity, property, condition, value);
	}

	@Override
	public String toString() {
		// URL encoding turns spaces into "+" and line breaks into "%0A", so fromString can split
		// on single spaces and a saved find on line breaks, e.g. value "Jo Smith" is written
		// "SJo+Smith".
		return encode(property) + " " + encode(encodeValue(condition)) + " " + encode(encodeValue(value));
	}

	/**
	 * Reads a line written by {@link #toString()}.
	 * 
	 * @throws IllegalArgumentException if the text is malformed or names a value that no longer exists
	 */
	public static ExpressionLine fromString(String text, Class<?> entity) {
		String[] parts = text.trim().split(" ");
		// Text not written by toString, such as extra spaces between parts, is refused here.
		if (parts.length != 3) {
			throw new IllegalArgumentException("Malformed find line: " + text);
		}
		return new ExpressionLine(entity, null, decode(parts[0]), decodeValue(decode(parts[1])), decodeValue(decode(parts[2])));
	}

	/**
	 * @return the text of a saved find: the query operator, then the lines
	 */
	public static String assembleExpressionLinesForSavedFind(Integer queryOperator, List<ExpressionLine> lines) {
		// A null operator is written as "null", which getQueryOperator refuses.
		StringBuilder result = new StringBuilder().append(queryOperator);
		for (ExpressionLine line : lines) {
			result.append('\n').append(line);
		}
		return result.toString();
	}

	/**
	 * @return the query operator of a saved find's text
	 * @throws IllegalArgumentException if the text does not start with one
	 */
	public static Integer getQueryOperator(String savedFind) {
		try {
			return Integer.valueOf(savedFind.split("\n", 2)[0].trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Malformed saved find: " + savedFind, e);
		}
	}

	static List<String> linesOfSavedFind(String savedFind) {
		// Called only to reject text without an operator before the lines are returned.
		getQueryOperator(savedFind);
		List<String> lines = new ArrayList<String>(Arrays.asList(savedFind.split("\n")));
		// Drops the operator; a find with no lines gives an empty list.
		lines.remove(0);
		return lines;
	}

	/**
	 * Encodes a value with a leading type letter: N null, S string, I integer, L long, F float, D decimal, M money, T
	 * date (milliseconds), B boolean, E enumeration (class:database value), O record (entity:primary key).
	 */
	private static String encodeValue(Object v) {
		if (v == null) {
			return "N";
		} else if (v instanceof String) {
			return "S" + v;
		} else if (v instanceof Integer) {
			return "I" + v;
		} else if (v instanceof Long) {
			return "L" + v;
		} else if (v instanceof Float) {
			return "F" + v;
		} else if (v instanceof BigDecimal) {
			// Plain text, e.g. 1E+3 is written "D1000".
			return "D" + ((BigDecimal) v).toPlainString();
		} else if (v instanceof Money) {
			return "M" + v;
		} else if (v instanceof Date) {
			return "T" + ((Date) v).getTime();
		} else if (v instanceof Boolean) {
			return "B" + v;
		} else if (v instanceof DisplayableExtendedEnumeration && v instanceof Enum) {
			return "E" + ((Enum<?>) v).getDeclaringClass().getName() + ":" + ((DisplayableExtendedEnumeration) v).getDatabaseValue();
		} else if (v instanceof Persistent) {
			Persistent p = (Persistent) v;
			return "O" + p.getObjectId().getEntityName() + ":" + Cayenne.longPKForObject(p);
		}
		throw new IllegalArgumentException("A find value of type " + v.getClass() + " cannot be saved");
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object decodeValue(String text) {
		// Every encoded value has at least its type letter.
		String v = text.substring(1);
		switch (text.charAt(0)) {
		case 'N':
			return null;
		case 'S':
			return v;
		case 'I':
			// Bad numbers throw NumberFormatException, an IllegalArgumentException, as fromString
			// documents.
			return Integer.valueOf(v);
		case 'L':
			return Long.valueOf(v);
		case 'F':
			return Float.valueOf(v);
		case 'D':
			return new BigDecimal(v);
		case 'M':
			return new Money(new BigDecimal(v));
		case 'T':
			return new Date(Long.parseLong(v));
		case 'B':
			return Boolean.valueOf(v);
		case 'E':
			try {
				Class type = Class.forName(v.substring(0, v.lastIndexOf(':')));
				Object result = TypesUtil.getEnumForDatabaseValue(v.substring(v.lastIndexOf(':') + 1), type);
				// Null when the database value no longer exists; that and a missing class end in
				// the exception below.
				if (result != null) {
					return result;
				}
			} catch (ClassNotFoundException e) {
				// reported below
			}
			break;
		case 'O':
			Object record = Cayenne.objectForPK(ContextManager.getSharedContext(), v.substring(0, v.lastIndexOf(':')),
					Long.valueOf(v.substring(v.lastIndexOf(':') + 1)));
			if (record != null) {
				return record;
			}
			break;
		default:
		}
		throw new IllegalArgumentException("Unknown find value " + text);
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this is not expected.
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
