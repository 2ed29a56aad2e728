package ish.messaging;

import java.util.TimeZone;

/**
 * A site named in messages.
 */
public interface ISite {

	/**
	 * @return the zone times at the site are given in
	 */
	TimeZone getTimeZone();
}
