package ish.messaging;

import ish.oncourse.cayenne.Message;
import ish.oncourse.cayenne.MessagePerson;

/**
 * The entity classes the messaging code creates: the message and the record of each of its recipients.
 */
public class ObjectTypes {

	/**
	 * @return the entity holding a message's content
	 */
	public Class<Message> getMessageClass() {
		return Message.class;
	}

	/**
	 * @return the entity holding one recipient of a message, with the delivery status
	 */
	public Class<MessagePerson> getMessagePersonClass() {
		return MessagePerson.class;
	}
}
