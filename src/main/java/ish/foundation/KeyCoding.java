package ish.foundation;

/**
 * Read and write access to the properties and relationships of an object by their string keys. Persistent objects
 * implement it for every attribute and relationship; a key may be a dotted path through related objects.
 */
public interface KeyCoding {

	/**
	 * @return the value of the property with the given key
	 */
	Object getValueForKey(String key);

	/**
	 * Sets the value of the property with the given key.
	 */
	void setValueForKey(String key, Object value);

	/**
	 * Adds a value to the to-many relationship with the given key.
	 */
	void addValueForKey(String key, Object value);

	/**
	 * Removes a value from the to-many relationship with the given key.
	 */
	void removeValueForKey(String key, Object value);
}
