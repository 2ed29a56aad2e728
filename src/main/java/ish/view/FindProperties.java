package ish.view;

import ish.oncourse.cayenne.PersistentObjectI;

import java.util.ArrayList;
import java.util.List;

/**
 * The properties of an entity a list can be searched by, in the order offered, each with the name shown for it.
 *
 * @param <T> the entity searched
 */
public class FindProperties<T extends PersistentObjectI> {

	private final Class<T> persistentClass;
	private final List<String> propertyNames = new ArrayList<String>();
	private final List<String> displayNames = new ArrayList<String>();

	public FindProperties(Class<T> persistentClass) {
		this.persistentClass = persistentClass;
	}

	/**
	 * Adds a property shown under a name made from its key, e.g. "Created on" for "createdOn" and "Room name" for
	 * "room.name".
	 */
	public void add(String propertyName) {
		add(propertyName, displayName(propertyName));
	}

	public void add(String propertyName, String displayName) {
		// The two lists always grow together, so one index gives a key and its display name.
		propertyNames.add(propertyName);
		displayNames.add(displayName);
	}

	public int size() {
		return propertyNames.size();
	}

	public String getPropertyName(int index) {
		return propertyNames.get(index);
	}

	public String getDisplayName(int index) {
		return displayNames.get(index);
	}

	public Class<T> getPersistentClass() {
		return persistentClass;
	}

	private static String displayName(String key) {
		StringBuilder result = new StringBuilder();
		// Starts as a space so that a leading capital is not taken as part of a run.
		char previous = ' ';
		for (char c : key.toCharArray()) {
			// Dots and underscores become spaces: "room.name" gives "room name".
			if (c == '.' || c == '_') {
				result.append(' ');
			} else if (Character.isUpperCase(c)) {
				// a run of capitals (e.g. "ID") is one word
				result.append(Character.isUpperCase(previous) ? "" : " ").append(Character.toLowerCase(c));
			} else {
				result.append(c);
			}
			previous = c;
		}
		// Collapses doubled spaces, e.g. "room.Name" gives "room name", and capitalises the first
		// letter. An empty key gives "".
		String name = result.toString().replaceAll(" +", " ").trim();
		return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}
}
