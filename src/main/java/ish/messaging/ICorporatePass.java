package ish.messaging;

/**
 * A corporate pass, whose messages go to its contact.
 */
public interface ICorporatePass {

	/**
	 * @return the contact the messages about the pass go to
	 */
	IContact getContact();
}
