package ish.common.util;

import org.apache.cayenne.ExtendedEnumeration;

/**
 * An enumeration stored in the database by its database value (see {@link ExtendedEnumeration}) that also has a name
 * to show to the user. Choice lists of such types are keyed by that name.
 */
public interface DisplayableExtendedEnumeration extends ExtendedEnumeration {

	/**
	 * @return the human readable name of this value
	 */
	String getDisplayName();
}
