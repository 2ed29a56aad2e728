package ish.messaging;

import java.util.TimeZone;

/**
 * A session named in messages.
 */
public interface ISession {

	/**
	 * @return the zone the session's times are given in
	 */
	TimeZone getTimeZone();
}
