// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.calendar.category;

import java.util.HashMap;
import java.util.Map;

import javax.swing.tree.DefaultTreeModel;

/** The categories known to the calendar, as a tree under an unnamed root. */
public final class CategoryDepository {

	private static final Category ROOT = new Category(null, "", null);
	private static final DefaultTreeModel MODEL = new DefaultTreeModel(ROOT);
	private static final Map<Object, Category> BY_ID = new HashMap<>();

	private CategoryDepository() {
	}

	public static synchronized boolean containsCategory(Object id) {
		return BY_ID.containsKey(id);
	}

	/**
	 * Adds the category under its parent (or the root when the parent is unknown).
	 *
	 * @param broker who brokers the category
	 * @param index the place among the parent's children
	 */
	public static synchronized void addBrokedCategory(Category category, Object broker, int index) {
		Category parent = BY_ID.getOrDefault(category.getParentId(), ROOT);
		BY_ID.put(category.getId(), category);
		MODEL.insertNodeInto(category, parent, Math.min(Math.max(index, 0), parent.getChildCount()));
	}

	public static DefaultTreeModel getTreeModel() {
		return MODEL;
	}
}
