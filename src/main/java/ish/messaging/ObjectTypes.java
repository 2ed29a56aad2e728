package ish.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * The entity classes the messaging code works with, registered by the program (see ContextManager): the message and
 * the record of each of its recipients, and the records a message is written about.
 */
public class ObjectTypes {

	/**
	 * Keyed by the fixed names the setters write; calling a setter again replaces the class
	 * registered before.
	 */
	private final Map<String, Class<?>> types = new HashMap<String, Class<?>>();

	@SuppressWarnings("unchecked")
	private <T> Class<T> get(String name) {
		// The cast is unchecked: a caller asking for the wrong T gets no error here, only a
		// ClassCastException where the result is used.
		Class<T> type = (Class<T>) types.get(name);
		// Fails at once rather than returning null, so a class the program never registered shows
		// up at the lookup.
		if (type == null) {
			throw new IllegalStateException("no entity class registered for " + name);
		}
		return type;
	}

	/**
	 * @return the entity holding a message's content
	 */
	public <T> Class<T> getMessageClass() {
		// "message" is the key setMessageType(Class) writes; the two must stay in step, or the
		// lookup fails.
		return get("message");
	}

	/**
	 * @return the entity holding one recipient of a message, with the delivery status
	 */
	public <T> Class<T> getMessagePersonClass() {
		// "messagePerson" is the key setMessagePersonType writes.
		return get("messagePerson");
	}

	public void setContactType(Class<?> type) {
		types.put("contact", type);
	}

	public void setCourseClassTutorType(Class<?> type) {
		types.put("courseClassTutor", type);
	}

	public void setCourseClassType(Class<?> type) {
		types.put("courseClass", type);
	}

	public void setCourseType(Class<?> type) {
		types.put("course", type);
	}

	public void setEnrolmentType(Class<?> type) {
		types.put("enrolment", type);
	}

	public void setInvoiceLineType(Class<?> type) {
		types.put("invoiceLine", type);
	}

	public void setInvoiceType(Class<?> type) {
		types.put("invoice", type);
	}

	public void setMessagePersonType(Class<?> type) {
		types.put("messagePerson", type);
	}

	public void setMessageTemplateType(Class<?> type) {
		types.put("messageTemplate", type);
	}

	public void setMessageType(Class<?> type) {
		types.put("message", type);
	}

	public void setRoomType(Class<?> type) {
		types.put("room", type);
	}

	public void setSiteType(Class<?> type) {
		types.put("site", type);
	}

	public void setStudentType(Class<?> type) {
		types.put("student", type);
	}

	public void setSystemUserType(Class<?> type) {
		types.put("systemUser", type);
	}

	public void setTaxType(Class<?> type) {
		types.put("tax", type);
	}

	public void setTutorType(Class<?> type) {
		types.put("tutor", type);
	}
}
