package ish.print.transformations;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns the records of one entity into the records of the entity a report prints: the report gets the objects
 * reached from each record through a relationship path (an empty path keeps the records, seen as the output type).
 */
public class PrintTransformation implements Serializable {

	/**
	 * Kept fixed so a transformation sent between client and server stays readable.
	 */
	private static final long serialVersionUID = 1L;

	private final String inputEntity;
	private final String outputEntity;
	private final String path;
	/**
	 * Callers add to this list after construction, as the factory does for sessions. The fields
	 * are serialized with the transformation.
	 */
	private final ArrayList<PrintTransformationField> fields = new ArrayList<PrintTransformationField>();

	/**
	 * @param inputEntity the entity of the records given to print
	 * @param outputEntity the entity (or interface) the report prints
	 * @param path the relationship path from an input record to the output records, "" for the record itself
	 */
	public PrintTransformation(String inputEntity, String outputEntity, String path) {
		this.inputEntity = inputEntity;
		this.outputEntity = outputEntity;
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	/**
	 * @return the values the user gives for this transformation, in the order shown
	 */
	public List<PrintTransformationField> getFields() {
		return fields;
	}

	@Override
	public String toString() {
		// For example "Contact -> Invoice via invoices". An empty path leaves out the "via" part.
		return inputEntity + " -> " + outputEntity + (path.length() == 0 ? "" : " via " + path);
	}
}
