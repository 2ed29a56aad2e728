// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.calendar.category;

import java.util.HashMap;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

/** A category of activities, a node of the category tree, with properties (e.g. whether it is checked). */
public class Category extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	private final Object id, parentId;
	private final Map<Object, Object> properties = new HashMap<>();

	/** @param parentId the id of the parent category, or null for a top category */
	public Category(Object id, String name, Object parentId) {
		super(name);
		this.id = id;
		this.parentId = parentId;
	}

	public Object getId() {
		return id;
	}

	public Object getParentId() {
		return parentId;
	}

	public Object getProperty(Object key) {
		return properties.get(key);
	}

	public void setProperty(Object key, Object value) {
		properties.put(key, value);
	}
}
