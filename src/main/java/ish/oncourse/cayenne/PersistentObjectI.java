package ish.oncourse.cayenne;

import java.awt.Color;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import org.apache.cayenne.Persistent;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.validation.ValidationResult;

/**
 * Common contract of every client entity: key-value access, record state, validation and drag and drop of the record
 * itself. Implemented by {@link ish.oncourse.cayenne.glue.PersistentObject}.
 */
public interface PersistentObjectI extends Persistent, Transferable {

	/**
	 * The flavour under which a record is dragged: the transfer data is the record itself.
	 */
	DataFlavor DATA_FLAVOUR = new DataFlavor(PersistentObjectI.class, "PersistentObject");

	/**
	 * @return the context of this record, or null for a record outside any context
	 */
	CayenneContext getContext();

	Expression getExpressionForKey(String key);

	/**
	 * Subclasses answer their computed keys first, such as Product's price_with_tax, then fall
	 * back to the stored properties.
	 */
	Object getValueForKey(String key);

	void setValueForKey(String key, Object value);

	void addValueForKey(String key, Object value);

	void removeValueForKey(String key, Object value);

	boolean isNewRecord();

	boolean isModifiedRecord();

	boolean isValidRecord();

	boolean isNewAndEdited();

	void setIsNewAndEdited(boolean isNewAndEdited);

	/**
	 * Failures are added to the given result rather than thrown. The classes shown call the super
	 * method first, so inherited checks run too.
	 */
	void validateForSave(ValidationResult validationResult);

	void nullifyRelationships();

	/**
	 * This is the short text naming the record, for example "payment out " followed by the payee
	 * and the amount.
	 */
	String getShortRecordDescription();

	String defaultCacheKeyForEntity();

	Color getSpecialColorForTableBackground();

	Color getSpecialColorForTableForeground();

	String getValidationTooltip();
}
