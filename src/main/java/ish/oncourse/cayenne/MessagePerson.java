package ish.oncourse.cayenne;

import ish.common.types.MessageType;
import ish.oncourse.cayenne.glue._MessagePerson;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The delivery of a message to one contact by one means (email, SMS or post), with its status.
 */
public class MessagePerson extends _MessagePerson {

	private static final long serialVersionUID = 1L;

	/**
	 * The same key string as on Message.
	 */
	public static final String SHORT_DESC = Message.SHORT_DESC;
	public static final String MESSAGE_PROP = "message_prop";

	public static final Set<String> allPropertyKeys;

	static {
		Set<String> propkeys = new LinkedHashSet<String>(_PropertyKeys);
		propkeys.add(SHORT_DESC);
		propkeys.add(MESSAGE_PROP);
		allPropertyKeys = Collections.unmodifiableSet(propkeys);
	}

	public Contact getContact_2() {
		return getContact();
	}

	/**
	 * @return the text sent by the means of this delivery: the email body (the HTML one when there is no plain one), the
	 *         SMS text or the postal description
	 */
	public String getMessageText() {
		// A delivery without a message has no text.
		if (getMessage() == null) {
			return null;
		} else if (MessageType.SMS.equals(getType())) {
			return getMessage().getSmsText();
		} else if (MessageType.POST.equals(getType())) {
			return getMessage().getPostDescription();
		}
		// an email sent as HTML only has no plain body
		String body = getMessage().getEmailBody();
		// An empty plain body also falls back to the HTML body. Any type other than SMS or POST,
		// null included, is treated as email.
		return body == null || body.isEmpty() ? getMessage().getEmailHtmlBody() : body;
	}

	@Override
	public Object getValueForKey(String key) {
		if (SHORT_DESC.equals(key)) {
			// Null-safe: a delivery without a message has no short description.
			return getMessage() == null ? null : getMessage().getShortDescription();
		} else if (MESSAGE_PROP.equals(key)) {
			return getMessageText();
		}
		return super.getValueForKey(key);
	}

	public static Class<?> getDataTypeForKey(String key) {
		if (SHORT_DESC.equals(key) || MESSAGE_PROP.equals(key)) {
			return String.class;
		}
		return _MessagePerson.getDataTypeForKey(key);
	}
}
