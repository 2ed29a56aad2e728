package ish.messaging;

import ish.common.types.MessageStatus;
import ish.common.types.MessageType;
import ish.math.Money;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.cayenne.Message;
import ish.oncourse.cayenne.MessagePerson;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.SystemUser;
import ish.util.DateFormatter;
import ish.util.TimeFormatter;
import ish.validation.ValidationUtil;

import java.text.NumberFormat;
import java.util.TimeZone;

import org.apache.cayenne.ObjectContext;
import org.apache.log4j.Logger;

/**
 * Queues emails to contacts: each is saved as a Message with one MessagePerson (status QUEUED), which the server
 * sends. Each queued message is committed in the handler's context at once.
 *
 * @param <C> the course entity the messages describe
 * @param <S> the site entity
 * @param <R> the room entity
 * @param <CC> the class entity
 */
public class MessageHandler<C, S, R, CC> {

	private static final Logger logger = Logger.getLogger(MessageHandler.class);

	private final ObjectContext context;
	private final PreferenceController preferences;
	private final ObjectTypes objectTypes;
	private final SystemUser user;

	/**
	 * @param context the context the messages are created and committed in
	 * @param preferences the college's settings (sender address, college name)
	 * @param objectTypes the entities of messages and recipients
	 * @param user the user sending the messages
	 */
	public MessageHandler(ObjectContext context, PreferenceController preferences, ObjectTypes objectTypes, SystemUser user) {
		this.context = context;
		this.preferences = preferences;
		this.objectTypes = objectTypes;
		this.user = user;
	}

	/**
	 * Queues the confirmation of the enrolment to its student.
	 *
	 * @return false if the student has no valid email address (nothing is queued)
	 * @throws IllegalStateException if email is not set up or the message cannot be saved
	 */
	public boolean queueEnrolmentConfirmation(Enrolment enrolment) {
		// The handler works on the copy in its own context, so the new message and recipient can
		// refer to it before the commit.
		Enrolment e = (Enrolment) context.localObject(enrolment);
		Contact contact = e.getStudent().getContact();
		CourseClass courseClass = e.getCourseClass();
		StringBuilder body = new StringBuilder(greeting(contact));
		body.append("This confirms your enrolment in ").append(courseClass.getCourse().getName()).append(" (").append(courseClass.getCourse().getCode())
				.append("-").append(courseClass.getCode()).append(")");
		if (courseClass.getStartDateTime() != null) {
			// The zone comes from the room's site. With no room or no site, null is passed to the
			// formatters.
			Site site = courseClass.getRoom() == null ? null : courseClass.getRoom().getSite_2();
			TimeZone zone = site == null ? null : site.getTimeZone();
			body.append(", starting ").append(DateFormatter.formatDate(courseClass.getStartDateTime(), zone)).append(" at ")
					.append(TimeFormatter.formatTime(courseClass.getStartDateTime(), zone));
			// The room cannot be null here, because the site is only ever taken from a room.
			if (site != null) {
				body.append(" at ").append(site.getName()).append(", ").append(courseClass.getRoom().getName());
			}
		}
		body.append(".\n");
		return queueEmail(contact, "Enrolment confirmation: " + courseClass.getCourse().getName(), body);
	}

	/**
	 * Queues the invoice to its payer.
	 *
	 * @return false if the payer has no valid email address (nothing is queued)
	 * @throws IllegalStateException if email is not set up or the message cannot be saved
	 */
	public boolean queueInvoiceForPayer(Invoice invoice) {
		Invoice i = (Invoice) context.localObject(invoice);
		Contact contact = i.getContact();
		StringBuilder body = new StringBuilder(greeting(contact));
		body.append("Please find below your tax invoice ").append(i.getInvoiceNumber()).append(" of ").append(DateFormatter.formatDate(i.getInvoiceDate()))
				.append(".\n\n");
		for (InvoiceLine line : i.getInvoiceLines()) {
			body.append(line.getTitle()).append("  x").append(line.getQuantity()).append("  ").append(format(line.getPriceTotalIncTax())).append("\n");
		}
		body.append("\nTotal (inc. tax): ").append(format(i.getTotalIncTax())).append("\nAmount owing: ").append(format(i.getAmountOwing()));
		if (i.getDateDue() != null) {
			body.append(", due ").append(DateFormatter.formatDate(i.getDateDue()));
		}
		body.append("\n");
		return queueEmail(contact, "Tax invoice " + i.getInvoiceNumber(), body);
	}

	private String greeting(Contact contact) {
		return "Dear " + (contact.getFirstName() == null ? contact.getName(true) : contact.getFirstName()) + ",\n\n";
	}

	private boolean queueEmail(Contact contact, String subject, StringBuilder body) {
		// This is checked before the address, so a missing email setup throws even for contacts
		// without an email address.
		if (!preferences.hasEmailBeenConfigured()) {
			throw new IllegalStateException("email preferences have not been specified.");
		}
		String email = contact.getEmail();
		// An unusable address returns false before any object is created, so the context gains
		// nothing new in that case.
		if (email == null || !ValidationUtil.isValidEmailAddress(email)) {
			return false;
		}
		String college = preferences.getCollegeName();
		// The sign-off is appended to the caller's builder only after the checks pass, so it is
		// added only to bodies that get queued.
		body.append("\nRegards,\n").append(college == null ? "" : college).append("\n");

		Message message = context.newObject(objectTypes.getMessageClass());
		// The user is brought into this context because related objects must share the message's
		// context.
		message.setCreatedBy((SystemUser) context.localObject(user));
		message.setEmailFrom(preferences.getEmailFromAddress());
		message.setEmailSubject(subject);
		message.setEmailBody(body.toString());

		MessagePerson recipient = context.newObject(objectTypes.getMessagePersonClass());
		// A recipient starts with 0 attempts and the status QUEUED, the state in which the server
		// picks messages up.
		recipient.setAttemptCount(0);
		recipient.setMessage(message);
		recipient.setStatus(MessageStatus.QUEUED);
		recipient.setType(MessageType.EMAIL);
		recipient.setDestinationAddress(email);
		recipient.setContact(contact);
		try {
			// This commits everything pending in the context, not only this message, so other
			// unsaved changes made in it are saved too.
			context.commitChanges();
		} catch (RuntimeException e) {
			logger.warn("cannot queue the message " + subject + " to " + email, e);
			// The rollback discards the unsaved message and recipient, so the context is left
			// without them after the failure.
			context.rollbackChanges();
			throw new IllegalStateException("the message to " + email + " cannot be saved: " + e.getMessage(), e);
		}
		return true;
	}

	private static String format(Money amount) {
		// The default locale of the JVM decides the currency sign and separators. A null amount
		// prints as an empty string.
		return amount == null ? "" : NumberFormat.getCurrencyInstance().format(amount.toBigDecimal());
	}
}
