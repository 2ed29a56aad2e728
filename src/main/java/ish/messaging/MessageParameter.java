package ish.messaging;

import ish.common.types.MessageType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A request to send one kind of message about records of an entity, each to a contact, on behalf of a user. Sent to
 * the server.
 */
public class MessageParameter implements Serializable {

	private static final long serialVersionUID = 1L;

	private String entity;
	private MessageType messageType;
	private Long userId;
	/**
	 * recordIds and contactIds are parallel lists: the record at an index is messaged to the
	 * contact at the same index. The getters hand out these same lists, so a change through one of
	 * them must be made to the other as well.
	 */
	private ArrayList<Long> recordIds = new ArrayList<Long>();
	private ArrayList<Long> contactIds = new ArrayList<Long>();

	public String getEntity() {
		return entity;
	}

	/**
	 * @param entity the entity name of the records the messages are about, e.g. "Voucher"
	 */
	public void setEntity(String entity) {
		this.entity = entity;
	}

	public MessageType getMessageType() {
		return messageType;
	}

	public void setMessageType(MessageType messageType) {
		this.messageType = messageType;
	}

	public Long getUserId() {
		return userId;
	}

	/**
	 * @param userId id of the SystemUser sending the messages
	 */
	public void setUserId(Long userId) {
		this.userId = userId;
	}

	/**
	 * Adds a message about the record of the given id, to the contact of the given id.
	 */
	public void add(Long recordId, Long contactId) {
		// Both lists always grow together; appending to only one would pair every later record
		// with the wrong contact. Null ids are appended as given.
		recordIds.add(recordId);
		contactIds.add(contactId);
	}

	/**
	 * @return the record ids, in the order added; the contact of each is at the same index of {@link #getContactIds()}
	 */
	public List<Long> getRecordIds() {
		return recordIds;
	}

	public List<Long> getContactIds() {
		return contactIds;
	}
}
