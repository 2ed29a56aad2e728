package ish.view.components.clairvoyance;

import ish.oncourse.cayenne.PersistentObjectI;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

import org.apache.cayenne.ObjectContext;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.Ordering;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.query.SortOrder;

/**
 * The records offered by a {@link ClairvoyanceField} for the text typed: those of its entity whose
 * display property starts with the text (ignoring case) and that match its expression, sorted by
 * that property. Records created but not yet saved in the context can be offered too. When records
 * may be created, a {@link ClairvoyanceNewObjectPlaceholder} for the text ends the list unless a
 * record shows the text exactly. Subclasses change the search and its order.
 */
public class ClairvoyanceListModel extends AbstractListModel<Object> {

	private static final long serialVersionUID = 1L;

	/**
	 * Most records fetched for one search.
	 */
	public static final int FETCH_LIMIT = 50;

	private final List<Object> items = new ArrayList<Object>();
	private Class<? extends PersistentObjectI> entityClass;
	private String displayFieldPropertyKey;
	private Expression expression;
	private boolean searchForNewObjects;
	private boolean allowsRecordCreation;

	/**
	 * Sets what the model searches; called once by the field after creating the model.
	 */
	public void configure(Class<? extends PersistentObjectI> entityClass, String displayFieldPropertyKey, Expression expression,
			boolean searchForNewObjects, boolean allowsRecordCreation) {
		this.entityClass = entityClass;
		this.displayFieldPropertyKey = displayFieldPropertyKey;
		this.expression = expression;
		this.searchForNewObjects = searchForNewObjects;
		this.allowsRecordCreation = allowsRecordCreation;
	}

	public Class<? extends PersistentObjectI> getEntityClass() {
		return entityClass;
	}

	public String getDisplayFieldPropertyKey() {
		return displayFieldPropertyKey;
	}

	/**
	 * @return the qualifier of the records offered for the text
	 */
	protected Expression createQualifier(String text) {
		// Prefix match ignoring case: "ab" finds "Abbot". Because this is a LIKE pattern, a % or _
		// typed by the user acts as a wildcard.
		return ExpressionFactory.likeIgnoreCaseExp(displayFieldPropertyKey, text + "%");
	}

	/**
	 * @return the order of the records offered
	 */
	protected List<Ordering> createOrderings() {
		List<Ordering> result = new ArrayList<Ordering>();
		result.add(new Ordering(displayFieldPropertyKey, SortOrder.ASCENDING_INSENSITIVE));
		return result;
	}

	/**
	 * Replaces the records offered with those for the text, fetched in the context.
	 */
	public void search(ObjectContext context, String text) {
		Expression qualifier = createQualifier(text);
		if (expression != null) {
			qualifier = qualifier.andExp(expression);
		}
		SelectQuery query = new SelectQuery(entityClass, qualifier);
		query.addOrderings(createOrderings());
		// Caps only the database fetch. Unsaved records and the placeholder are added after it and
		// do not count toward the 50.
		query.setFetchLimit(FETCH_LIMIT);
		List<Object> found = new ArrayList<Object>(context.performQuery(query));
		if (searchForNewObjects) {
			for (Object o : context.newObjects()) {
				// Unsaved records are tested in memory against the same qualifier. contains keeps
				// a record already fetched from appearing twice.
				if (entityClass.isInstance(o) && qualifier.match(o) && !found.contains(o)) {
					found.add(o);
				}
			}
		}
		boolean exact = false;
		for (Object o : found) {
			exact |= text.equalsIgnoreCase(displayText(o));
		}
		// The placeholder is always the last entry, and never appears for blank text.
		if (allowsRecordCreation && !exact && text.trim().length() > 0) {
			found.add(new ClairvoyanceNewObjectPlaceholder(text.trim()));
		}
		int oldSize = items.size();
		items.clear();
		items.addAll(found);
		// The whole list is replaced by a removal and an addition. Both ranges are inclusive, so
		// each is fired only when non-empty; an empty range would be 0..-1.
		if (oldSize > 0) {
			fireIntervalRemoved(this, 0, oldSize - 1);
		}
		if (!items.isEmpty()) {
			fireIntervalAdded(this, 0, items.size() - 1);
		}
	}

	/**
	 * Empties the list.
	 */
	public void clear() {
		int oldSize = items.size();
		items.clear();
		if (oldSize > 0) {
			fireIntervalRemoved(this, 0, oldSize - 1);
		}
	}

	/**
	 * @return the text of the display property of a record, the entered text of a placeholder
	 */
	public String displayText(Object o) {
		if (o instanceof ClairvoyanceNewObjectPlaceholder) {
			return ((ClairvoyanceNewObjectPlaceholder) o).getEnteredValue();
		}
		// A non-record shows its toString, and null shows as empty.
		Object value = o instanceof PersistentObjectI ? ((PersistentObjectI) o).getValueForKey(displayFieldPropertyKey) : o;
		return value == null ? "" : value.toString();
	}

	public int getSize() {
		return items.size();
	}

	public Object getElementAt(int index) {
		return items.get(index);
	}
}
