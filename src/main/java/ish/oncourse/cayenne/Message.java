package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._Message;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.cayenne.exp.Expression;

/**
 * A message (email, SMS and/or post) sent to contacts; each recipient has a MessagePerson with the delivery status. A mailing list
 * tag the message was sent to tags it.
 */
public class Message extends _Message {

	private static final long serialVersionUID = 1L;

	public static final String SHORT_DESC = "short_desc";
	public static final String EMAIL_WEBURL = "emailWeburl";

	public static final Set<String> allPropertyKeys;

	static {
		// The two extra keys are computed or transient, listed here so lists can read them by key.
		Set<String> propkeys = new LinkedHashSet<String>(_PropertyKeys);
		propkeys.add(SHORT_DESC);
		propkeys.add(EMAIL_WEBURL);
		allPropertyKeys = Collections.unmodifiableSet(propkeys);
	}

	/**
	 * Transient: the address of a web page to send as the HTML body; the page is read when the message is sent.
	 */
	private transient String emailWeburl;

	public String getEmailWeburl() {
		return emailWeburl;
	}

	public void setEmailWeburl(String emailWeburl) {
		this.emailWeburl = emailWeburl;
	}

	/**
	 * @return the email subject, else the SMS text, else the postal description
	 */
	public String getShortDescription() {
		// A subject or SMS text of whitespace only counts as empty. The postal description is
		// returned as is and may be null.
		if (getEmailSubject() != null && getEmailSubject().trim().length() > 0) {
			return getEmailSubject();
		} else if (getSmsText() != null && getSmsText().trim().length() > 0) {
			return getSmsText();
		}
		return getPostDescription();
	}

	@Override
	public Object getValueForKey(String key) {
		if (SHORT_DESC.equals(key)) {
			return getShortDescription();
		} else if (EMAIL_WEBURL.equals(key)) {
			return getEmailWeburl();
		}
		return super.getValueForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object value) {
		// Only EMAIL_WEBURL is set here; SHORT_DESC is derived and has no setter.
		if (EMAIL_WEBURL.equals(key)) {
			// Throws ClassCastException for a value that is not a String.
			setEmailWeburl((String) value);
		} else {
			super.setValueForKey(key, value);
		}
	}

	public static Class<?> getDataTypeForKey(String key) {
		if (SHORT_DESC.equals(key) || EMAIL_WEBURL.equals(key)) {
			return String.class;
		}
		return _Message.getDataTypeForKey(key);
	}

	@Override
	protected TaggableClasses getEntityIdentifier() {
		return TaggableClasses.MESSAGE;
	}

	@Override
	protected Expression getRelatedTagsExpression() {
		return null;
	}

	@Override
	public String getShortRecordDescription() {
		return "message " + getShortDescription();
	}
}
