package ish.print;

import ish.print.transformations.PrintTransformation;
import ish.print.transformations.PrintTransformationField;

import java.lang.reflect.Method;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * Finds how records of one entity are printed by a report on another entity, from the entity classes.
 */
public final class PrintTransformationsFactory {

	private static final Logger logger = Logger.getLogger(PrintTransformationsFactory.class);

	private static final String ENTITY_PACKAGE = "ish.oncourse.cayenne.";

	/** the print dialog's choice of timetable layout (PrintController.TIMETABLE_TYPE), asked when sessions are printed */
	private static final String TIMETABLE_TYPE = "timetable_type";

	private PrintTransformationsFactory() {
	}

	/**
	 * The output may be an entity related to the input (the first relationship, by name, of that type is followed)
	 * or a type the input entity is, e.g. an interface such as PaymentInterface (the records are kept).
	 *
	 * @param inputEntity simple name of the entity class of the records given to print
	 * @param outputEntity the entity, or interface, of the report
	 * @return the transformation, or null if the report prints the input records as they are or cannot use them
	 */
	public static PrintTransformation getPrintTransformationFor(String inputEntity, String outputEntity) {
		// The same entity on both sides needs no transformation, so null is returned and the
		// records are printed as given.
		if (inputEntity == null || outputEntity == null || inputEntity.equals(outputEntity)) {
			return null;
		}
		Class<?> input = entityClass(inputEntity);
		Class<?> output = entityClass(outputEntity);
		if (input == null || output == null) {
			return null;
		}
		String path = null;
		// The output is a supertype or interface of the input, so the empty path prints the
		// records themselves.
		if (output.isAssignableFrom(input)) {
			path = "";
		} else {
			try {
				Method keysMethod = input.getMethod("getEntityPropertyKeys");
				Method typeMethod = input.getMethod("getDataTypeForKey", String.class);
				@SuppressWarnings("unchecked")
				Set<String> keys = new TreeSet<String>((Set<String>) keysMethod.invoke(null));
				for (String key : keys) {
					if (output.equals(typeMethod.invoke(null, key))) {
						path = key;
						break;
					}
				}
			} catch (Exception e) {
				// An entity without these methods, or a failing call, leaves the path null, so no
				// transformation is returned.
				logger.warn("cannot read the relationships of " + inputEntity, e);
			}
		}
		if (path == null) {
			return null;
		}
		PrintTransformation transformation = new PrintTransformation(inputEntity, outputEntity, path);
		if ("Session".equals(outputEntity)) {
			// Sessions need a timetable layout from the user, starting at "monthView".
			transformation.getFields().add(new PrintTransformationField(TIMETABLE_TYPE, "Timetable", String.class, "monthView"));
		}
		return transformation;
	}

	private static Class<?> entityClass(String name) {
		try {
			// Names are simple class names in the entity package. An unknown name gives null.
			return Class.forName(ENTITY_PACKAGE + name);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
}
