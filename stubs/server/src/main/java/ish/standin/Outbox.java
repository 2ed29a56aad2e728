// A plain stand-in for the program's server, which is not part of this code.
package ish.standin;

import ish.common.types.MessageType;
import ish.messaging.MessageParameter;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.cayenne.CayenneDataObject;
import org.apache.cayenne.DataObjectUtils;
import org.apache.cayenne.ObjectContext;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.map.ObjAttribute;
import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;

/**
 * "Sends" messages by writing each, composed, as a text file into the outbox folder: no mail leaves the machine. A
 * message reads: the sender (the email.from preference, or the college name for SMS and post), the recipient (the
 * contact's email address, mobile phone or postal address by the message type), the subject and the record's values.
 */
class Outbox {

	private static final Logger logger = Logger.getLogger(Outbox.class);

	private final ObjectContext context;
	private final File folder;

	Outbox(ObjectContext context, File folder) {
		this.context = context;
		this.folder = folder;
	}

	/**
	 * @return true if every message was written; a contact without the address the type needs gets none
	 */
	boolean send(MessageParameter parameter) throws IOException {
		String college = preference("college.name");
		String from = parameter.getMessageType() == MessageType.EMAIL ? preference("email.from") : college;
		CayenneDataObject user = parameter.getUserId() == null ? null : (CayenneDataObject) DataObjectUtils.objectForPK(context,
				"SystemUser", parameter.getUserId());
		boolean all = true;
		List<Long> records = parameter.getRecordIds();
		for (int i = 0; i < records.size(); i++) {
			CayenneDataObject contact = (CayenneDataObject) DataObjectUtils.objectForPK(context, "Contact", parameter.getContactIds().get(i));
			CayenneDataObject record = (CayenneDataObject) DataObjectUtils.objectForPK(context, parameter.getEntity(), records.get(i));
			String to = contact == null ? null : address(contact, parameter.getMessageType());
			if (to == null || to.trim().length() == 0 || record == null) {
				logger.warn("no message about " + parameter.getEntity() + " " + records.get(i) + ": no record or no address of the contact");
				all = false;
				continue;
			}
			StringBuilder message = new StringBuilder();
			message.append("From: ").append(from == null ? "" : from).append('\n');
			message.append("To: ").append(contact.readProperty("firstName")).append(' ').append(contact.readProperty("lastName"))
					.append(" <").append(to).append(">\n");
			message.append("Date: ").append(new Date()).append('\n');
			message.append("Type: ").append(parameter.getMessageType()).append('\n');
			if (user != null) {
				message.append("Sent by: ").append(user.readProperty("login")).append('\n');
			}
			message.append("Subject: ").append(college == null ? "" : college + ": ").append("your ").append(parameter.getEntity().toLowerCase())
					.append("\n\nDear ").append(contact.readProperty("firstName")).append(",\n\n");
			Map<String, Object> values = new TreeMap<String, Object>();
			for (ObjAttribute attribute : context.getEntityResolver().getObjEntity(record.getObjectId().getEntityName()).getAttributes()) {
				Object value = record.readProperty(attribute.getName());
				if (value != null && !(value instanceof byte[])) {
					values.put(attribute.getName(), value);
				}
			}
			for (Map.Entry<String, Object> value : values.entrySet()) {
				message.append(value.getKey()).append(": ").append(value.getValue()).append('\n');
			}
			logger.info("wrote the message " + StandInServer.store(folder, "message-", message.toString()));
		}
		return all;
	}

	private static String address(CayenneDataObject contact, MessageType type) {
		if (type == MessageType.SMS) {
			return (String) contact.readProperty("mobilePhone");
		} else if (type == MessageType.POST) {
			return contact.readProperty("street") == null ? null : contact.readProperty("street") + ", " + contact.readProperty("suburb") + " "
					+ contact.readProperty("state") + " " + contact.readProperty("postcode");
		}
		return (String) contact.readProperty("email");
	}

	private String preference(String name) {
		@SuppressWarnings("unchecked")
		List<CayenneDataObject> found = context.performQuery(new SelectQuery("Preference", ExpressionFactory.matchExp("name", name).andExp(
				ExpressionFactory.matchExp("user", null))));
		return found.isEmpty() ? null : (String) found.get(0).readProperty("value");
	}
}
