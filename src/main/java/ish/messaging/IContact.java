package ish.messaging;

/**
 * A contact messages can be sent to.
 */
public interface IContact {

	/**
	 * @return the contact the messages go to
	 */
	IContact getContact();
}
