/*
 * Builds and sends one new Message to a set of contacts by email, by SMS and as a postal CSV
 * export. A constructor creates the Message and takes the contacts, either as a list or from a
 * mailing-list tag, then calls refreshContactList. That method queues doRefresh on a single
 * background thread, which splits the contacts into email, SMS, post and not-contactable lists.
 * refreshComplete then runs on the Swing thread to update labels and re-run validation. Validation
 * blocks saving until every queued refresh has finished; commitChanges then creates one
 * MessagePerson per contact and channel, writes the CSV, and commits again after dropping contacts
 * that fail validation.
 */
package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.common.types.MessageStatus;
import ish.common.types.MessageType;
import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.IconStore;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Message;
import ish.oncourse.cayenne.MessagePerson;
import ish.oncourse.cayenne.MessageTagRelation;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.SystemUser;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.cell.TableCellEditorCheckbox;
import ish.oncourse.view.entity.MessageEditView;
import ish.util.RuntimeUtil;
import ish.util.SwingUtil;
import ish.validation.ValidationResult;
import ish.view.components.CustomComponentInterface;
import ish.view.components.ProgressComponent;
import ish.view.frame.IshFrame;

import java.beans.PropertyChangeEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;
import javax.swing.text.DefaultFormatter;

import org.apache.cayenne.Cayenne;
import org.apache.cayenne.ObjectContext;
import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.ObjectIdQuery;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.validation.ValidationException;
import org.apache.cayenne.validation.ValidationFailure;
import org.apache.log4j.Logger;

/**
 * Edit controller for a single new Message. It also listens for tab changes on the message view,
 * where stateChanged clears the fields of the email form that is not selected.
 */
@SuppressWarnings("all")
public class MessageEditController extends EditController<Message> implements ChangeListener {
	private static final Logger logger = Logger.getLogger(MessageEditController.class);

	/**
	 * Property keys passed to setValueForKey and fireEvent so view components can find their
	 * values and rights; CONTACT_LIST holds an ArrayList copy of contactList.
	 */
	public static final String CONTACT_LIST = "contact_list";
	public static final String SEND_EMAIL_PLUS_SMS = "email&sms";
	public static final String SEND_EMAIL_PLUS_POST = "email&post";
	/**
	 * When this value is true, doRefresh leaves out the allowEmail, allowSms and allowPost
	 * filters, so contacts with those flags off are still included.
	 */
	public static final String SEND_TO_SUPPRESSED = "forceSend";
	public static final String NOT_CONTACTABLE_COUNT = "notContactableCount";
	public static final String SUPPRESSED_HELP_LABEL = "helpLabel";
	public static final String SEND_EMAIL_LABEL = "send_email_label";
	public static final String SEND_SMS_LABEL = "send_sms_label";
	public static final String SEND_POST_LABEL = "send_post_label";


	/**
	 * Holds the same text that propertyChange compares event property names against.
	 */
	public static final String NOT_CONTACTABLE_CONTACT_ACTION_PROP = "contactNotContactableProp";
	
	/**
	 * Both flags are read from preferences in init; when one is false, init switches that channel
	 * off before the view is initialised.
	 */
	private boolean smsGatewayConfigured = true;
	private boolean emailGatewayConfigured = true;
	
	/**
	 * With a single thread, refreshes run one at a time in the order they were queued, so the
	 * lists a later refresh builds replace an earlier one's; dispose shuts the executor down.
	 */
	private ExecutorService executorService = Executors.newSingleThreadExecutor();
	/**
	 * Contacts as handed to the list constructor. fetchContacts turns them into objects of this
	 * controller's context, and it only reads them while contactsFaulted is false.
	 */
	private List<Contact> sourceContactList;
	/**
	 * Set of contacts in this controller's context, so a contact added twice counts once; each
	 * channel list, the not-contactable list and the commit loop are built from it.
	 */
	private Set<Contact> contactList;

	// lists for all possible message types
	private List<Contact> emailList;
	/**
	 * Holds SMS recipients; unless email&sms is set, doRefresh removes anyone already in
	 * emailList, and the lists are null while their channel is off.
	 */
	private List<Contact> smsList;
	/**
	 * Postal recipients, minus email recipients unless email&post is set.
	 */
	private List<Contact> postList;
	/**
	 * Contacts that are in none of the three channel lists; propertyChange opens these for
	 * editing.
	 */
	private List<Contact> neitherList;

	/**
	 * False until contactList holds local contacts; doRefresh calls fetchContacts only while it is
	 * false, so the fetch happens once.
	 */
	private boolean contactsFaulted = false;
	/**
	 * This is true once every refresh requested has finished. Until then, validation blocks saving.
	 */
	private boolean listsBuilt = false;
	/** Refreshes requested and not yet complete; the lists count as built only when none is left. */
	private int refreshesPending = 0;

	/**
	 * Same as the four-argument constructor with no mailing-list tag.
	 */
	public MessageEditController(ViewController parent, CayenneContext context, List<Contact> list) {
		this(parent, context, list, null);
	}

	/**
	 * contactList starts empty here and is filled on the background thread by the first doRefresh,
	 * through fetchContacts.
	 */
	public MessageEditController(ViewController parent, CayenneContext context, List<Contact> list, Tag mailingList) {
		super(parent, context, (Message) context.newObject(Message.class), false);

		if (!getRecord().isNewRecord()) {
			throw new RuntimeException("Message edit controller cannot be invoked for exisitng message record");
		}

		// The current user is brought into this controller's context with localObject before being
		// set as creator, so both ends of the relationship share one context.
		getRecord().setCreatedBy((SystemUser) getContext().localObject(LoginController.getCurrentUser()));
		
		if (mailingList != null)
			tagWithMailingList(mailingList, context);
		
		sourceContactList = list;
		contactList = new HashSet<Contact>();
		// The first refresh runs fetchContacts because contactsFaulted is still false.
		refreshContactList();
	}
	
	/**
	 * Generates the contact list from the contacts tagged with the given mailing list.
	 * 
	 * @param parent
	 * @param context
	 * @param mailingList
	 */
	public MessageEditController(ViewController parent, CayenneContext context, Tag mailingList) {
		super(parent, context, (Message) context.newObject(Message.class), false);
		
		if (mailingList == null)
			throw new IllegalArgumentException("mailingList cannot be null.");
		
		if (!getRecord().isNewRecord()) {
			throw new RuntimeException("Message edit controller cannot be invoked for exisitng message record");
		}
		
		getRecord().setCreatedBy((SystemUser) getContext().localObject(LoginController.getCurrentUser()));
		
		tagWithMailingList(mailingList, context);
		
		// Matches contacts whose tagging relations point at the mailing list's id; the query runs
		// at once on the calling thread, not on the executor.
		Expression recipientsExpression = ExpressionFactory.matchExp("taggingRelations.tag.id",
				mailingList.getId());
		
		SelectQuery recipientsQuery = new SelectQuery(Contact.class, recipientsExpression);
		
		List<Contact> recipients = ((CayenneContext) getContext()).performQuery(recipientsQuery);
		
		// The result goes into a set, so any contact returned more than once counts once.
		contactList = new HashSet<Contact>(recipients);
		
		setValueForKey(CONTACT_LIST, new ArrayList<Contact>(contactList));
		// Setting contactsFaulted before the refresh makes doRefresh skip fetchContacts, which
		// would otherwise read the sourceContactList this constructor never sets.
		contactsFaulted = true;
		refreshContactList();
	}

	/**
	 * Tags the current message record with provided tag. Message record will be saved in provided
	 * context.
	 * 
	 * @param mailingList an instance of the mailingList to tag the message with.
	 * @param context context that will be used for creating tag relation.
	 */
	private void tagWithMailingList(Tag mailingList, ObjectContext context) {
		// The relation is only created in the given context here, with this record as the tagged
		// message; it is saved when that context is committed.
		MessageTagRelation tagRelation = (MessageTagRelation) context
				.newObject(MessageTagRelation.class);
		tagRelation.setTaggedMessage(getRecord());
		tagRelation.setTag(mailingList);
	}

	/**
	 * Cancelling saves nothing itself and just releases the controller.
	 */
	public void cancel() {
		dispose();
	}

	@Override
	public boolean dispose() {
		// shutdown lets a refresh already queued run to the end but rejects any new task, so
		// refreshContactList must not be called after dispose.
		executorService.shutdown();
		return super.dispose();
	}

	public ProgressComponent getCommitProgressComponent(IshFrame frame) {
		// Returns a progress sheet attached to the given frame.
		return ProgressComponent.createProgressSheet(frame, false);
	}

	/**
	 * Handles "Not Contactable" property change events.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// TODO:: Why are we using manually declared string instead of built in constant?
		if ("contactNotContactableProp".equals(evt.getPropertyName())) {
			// neitherList comes from the last completed refresh; before any refresh has finished
			// it is null, and the resulting exception ends up in the catch below like any other
			// failure.
			try {
				int numberNeitherList = neitherList.size();

				// One contact opens its own edit controller; two or more open a contact list; an
				// empty list does nothing.
				if (numberNeitherList == 1) {
					// there is only 1 contact, so open an edit controller for it
					Contact con = neitherList.get(0);
					EditController<?> controller = ControllerFactory.createEditController(con, null, false);
					controllerManager().addController(controller);
				} else if (numberNeitherList > 1) {
					// more than 1 so build a list with the contacts.
					Expression exp = null;
					// ORs one id match per contact: for ids 5 and 9 the filter becomes id = 5 or
					// id = 9.
					for (Contact neither : neitherList) {
						if (exp == null) {
							exp = ExpressionFactory.matchExp("id", neither.getId());
						} else {
							exp = exp.orExp(ExpressionFactory.matchExp("id", neither.getId()));
						}
					}
					// A final copy is needed so the anonymous list controller below can capture
					// the expression.
					final Expression expression = exp;

					// Overriding the base filter limits the list controller to exactly the
					// not-contactable contacts.
					ContactListController clc = new ContactListController() {
						public Expression getBaseQueryFilter() {
							return expression;
						}
					};
					controllerManager().addController(clc);
					// Custom components are refreshed before the list is loaded.
					clc.refreshCustomComponents();
					clc.updateList();
				}
			} catch (Exception e) {
				// creating an edit controller for a contact was unsuccessful
			}
		}
	}

	/**
	 * A channel is kept only if its checkbox is on and its list from the last refresh is
	 * non-empty. A dropped channel has its fields set to null so that no unused content is saved
	 * with the message.
	 */
	public boolean commitChanges(boolean disposeFrameAfterCommit, ProgressComponent progress) {

		// Validate recipient list.
		boolean sendEmail = (Boolean) getValueForKey("sendEmail");
		
		boolean sendSMS = (Boolean) getValueForKey("sendSms");
		boolean sendPost = (Boolean) getValueForKey("sendPost");
		
		// TODO:: Replace 0 with constant
		if (!sendEmail || this.emailList == null || this.emailList.size() == 0) {
			getRecord().setEmailBody(null);
			getRecord().setEmailHtmlBody(null);
			getRecord().setEmailSubject(null);
			sendEmail = false;
		} else {
			// Applies only when the HTML body is empty and a web URL was given: the page at that
			// URL is downloaded and becomes the HTML body.
			if ((getRecord().getEmailHtmlBody() == null || getRecord().getEmailHtmlBody().length() == 0)
					&& getRecord().getEmailWeburl() != null && getRecord().getEmailWeburl().length() > 0) {
				
				String urlStr = getRecord().getEmailWeburl();
				StringBuffer content = new StringBuffer();
				try {
					URL url = new URL(urlStr);
					BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
					// The page is read in 2048-character chunks until the stream reports -1 at its
					// end.
					char[] buffer = new char[2048];
	
					int charactersRead = 0;
					while ((charactersRead = in.read(buffer)) != -1) {
						content.append(buffer, 0, charactersRead);
					}
					in.close();
					
					// Finds the first opening HEAD tag in any letter case, with or without
					// attributes, stopping at its first '>', so a tag such as <head lang="en">
					// matches whole.
					Pattern p = Pattern.compile("(<\\s*HEAD\\b.*?>)",
							Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
					Matcher m = p.matcher(content);
					
					String head = null;
					if (m.find()) {
						head = m.group(1);
					}
					
					// A single trailing slash is stripped, so a URL ending in /news/ becomes one
					// ending in /news before it goes into the base tag.
					if (urlStr.endsWith("/")) {
						urlStr = urlStr.substring(0, urlStr.length() -1);
					}
					
					// The URL is cleared so only the downloaded HTML is kept. A base tag is
					// inserted straight after the head tag so relative links in the page resolve
					// against the URL.
					getRecord().setValueForKey("emailWeburl", null);
					getRecord().setEmailHtmlBody(
							content.toString().replaceFirst(head,
									head + "<base href=\"" + urlStr + "\"/>"));
					
					// An empty result counts as a failure and takes the catch path.
					if (getRecord().getEmailHtmlBody() == null || getRecord().getEmailHtmlBody().isEmpty()) {
						throw new IllegalStateException("html email has not been created corectly");
					}
				} catch (Exception e) {
					// unable to parse supplied url
					getRecord().setEmailHtmlBody("Error loading " + urlStr);
					// Any failure, including a network error or a page with no head tag, puts an
					// error text in the HTML body, shows it in the view and drops email; SMS and
					// post can still go out.
					fireEvent(new CustomValueChangeEvent(this, "emailHtmlBody"));
					sendEmail = false;
				}
			}
		}
		
		// TODO:: Replace 0 with constant
		if (!sendSMS || this.smsList == null || this.smsList.size() == 0) {
			getRecord().setSmsText(null);
			sendSMS = false;
		}
		
		// TODO:: Replace 0 with constant
		if (!sendPost || this.postList == null || this.postList.size() == 0) {
			getRecord().setPostDescription(null);
			sendPost = false;
		}
		
		// With no channel left, nothing further happens and the caller gets false.
		if (!sendEmail && !sendSMS && !sendPost) {
			logger.error("No recipients available for message", new IllegalStateException(
					"Recipients zero"));
			return false;
		}

		// Hands off to the inherited three-argument commit with disposal turned off, so the
		// controller is still alive for the steps below.
		commitChanges(false,progress, false); // don't dispose on return

		progress.setText("Creating messages.");
		progress.setProgress(0);

		BufferedWriter fileOutput = null;
		// Post needs a target file; if the dialog is cancelled or the file cannot be opened, the
		// method returns false.
		if (sendPost) {
			try {
				File destination = getExportDestination("MailingList "
						+ getRecord().getPostDescription());
				if (destination == null) {
					return false;
				}
				fileOutput = new BufferedWriter(new FileWriter(destination));
				// The header row is written once, before any contact row.
				fileOutput
						.write("LastName,FirstName,Street address,Suburb,Postcode,State"
								+ RuntimeUtil.LINE_SEPARATOR);
			} catch (IOException e) {
				// if we cant write to the destination file then just return
				// and leave the user to try again
				return false;
			}
		}
	
		// TODO:: Replace 0 with constant
		int i = 0;
		// The loop walks every contact, not just the lists. A contact gets one MessagePerson for
		// each channel whose list holds it, and only while that contact's willReceive flag is
		// still Boolean.TRUE.
		for (Contact c : contactList) {

			if (sendEmail && emailList.contains(c)) {
				if (c.getValueForKey("willReceiveEmail") == Boolean.TRUE) {
					createMessagePerson(c,MessageType.EMAIL);
				}
			}

			if (sendSMS && smsList.contains(c)) {
				if (c.getValueForKey("willReceiveSms") == Boolean.TRUE) {
					createMessagePerson(c, MessageType.SMS);
				}
			}

			// fileOutput is non-null only when post was selected and the file opened.
			if (fileOutput != null && postList.contains(c)) {
				if (c.getValueForKey("willReceivePost") == Boolean.TRUE) {
					createMessagePerson(c, MessageType.POST);
					try {
						// Each field goes through escape, in this order: last name, first name,
						// street, suburb, postcode, state, email.
						fileOutput.write(escape(c.getLastName()));
						fileOutput.write(",");
						fileOutput.write(escape(c.getFirstName()));
						fileOutput.write(",");
						fileOutput.write(escape(c.getStreet()));
						fileOutput.write(",");
						fileOutput.write(escape(c.getSuburb()));
						fileOutput.write(",");
						fileOutput.write(escape(c.getPostcode()));
						fileOutput.write(",");
						fileOutput.write(escape(c.getState()));
						fileOutput.write(",");
						fileOutput.write(escape(c.getEmail()));
						fileOutput.write(RuntimeUtil.LINE_SEPARATOR);
					} catch (IOException e) {
						// ignore the exception, its only a single write
					}
				}
			}

			// Progress is updated every 100 contacts: with 250 contacts it shows 40 at contact 100
			// and 80 at contact 200, and it is set to 100 after the loop.
			i++;

			if (i % 100 == 0)
				progress.setProgress(100 * i / contactList.size());
		}

		// Closing flushes the buffered rows to the file.
		if (fileOutput != null)
			try {
				fileOutput.close();
			} catch (IOException e) {
				// cannot close the file, ignore, its not so dramatic
			}

		boolean result = false;
		boolean fixableValidationExceptionsFound = false;
		String validationMessage = null;
		String contactsRemovedMessage = null;
		
		// Each pass commits the whole context. Contacts that fail validation are taken out and the
		// commit is tried again. The loop ends on success, on a validation failure whose source is
		// not a Contact, or on any other throwable.
		do {
			// we have to check for all the possible exceptions when committing changes
			// its because if we are sending a message to a huge list there might be invalid contacts
			// and we want to continue removing those contacts from the list until the message is sent 
			try {
				getContext().commitChanges();
				result = true;
			} catch (ValidationException ve) {
				fixableValidationExceptionsFound = true;
				for (ValidationFailure vf : ve.getValidationResult().getFailures()) {
					if (vf.getSource() instanceof Contact) {
						Contact contact = (Contact)vf.getSource();
						// remove the contact from the list of receipients
						List<MessagePerson> messages = contact.getMessages();
						for (MessagePerson mp : messages) {
							if (mp.isNewRecord())
								getContext().deleteObjects(mp);
						}
						// add the contact to the list of removed contacts
						if (contactsRemovedMessage == null) {
							// Names of removed contacts are joined with "; " for the final dialog.
							contactsRemovedMessage = contact.getName();
						}
						else {
							contactsRemovedMessage += "; " + contact.getName();
						}
						// mark the contact hollow so its invalid changes are not committed
						// and the remaining recipients can still be saved
						contact.setPersistenceState(PersistenceState.HOLLOW);
					}
					else {
						// we dont know how to handle other then Contact validation and therefore will exit the loop
						fixableValidationExceptionsFound = false;
						// Only the first non-contact failure is recorded; break skips the failures
						// after it in this exception.
						validationMessage = vf.getDescription();
						break;
					}
				}
				// the loop will be exited if the result is true, or if not we dont know how to fix validation exception.
			} catch (Throwable t) {
				// we have found a not validation exception, can do nothing about it and therefore exit...
				logger.error("Failed to create messages", t);
				// The error dialog is not shown when the connection has been lost; the failure is
				// still logged.
				if (!controllerManager().isConnectionLost()) {
					showMessage("Cannot create messages: " + t.getMessage());
				}
				result = false;
				fixableValidationExceptionsFound = false;
			}
		} while (((result == false) && (fixableValidationExceptionsFound == true)));
			

		progress.setProgress(100);

		// On success the dialog names any contacts that were dropped by the retry loop.
		if (result) {
			if (contactsRemovedMessage == null)
				getFrame().createModalDialog("Messages created successfully");
			else
				getFrame().createModalDialog("Messages created successfully, but following contacts were removed from the recipients list due to invalid data: " + contactsRemovedMessage);
		}
		else {
			// Only an unfixable validation failure returns here without dispose; other failures
			// fall through, dispose the controller and return false.
			if (fixableValidationExceptionsFound == false && validationMessage != null) {
				getFrame().createModalDialog("Cannot create messages, detected validation issues:\n" + validationMessage);
				return false;
			}
		}

		dispose();
		
		return result;
	}

	/**
	 * Links a new MessagePerson to this message and to the contact brought into this context. It
	 * starts QUEUED with attempt count 0 and takes the mobile phone, email or postal address as
	 * destination. POST entries start as SENT instead, since their addresses go to the CSV file.
	 */
	private void createMessagePerson(Contact c, MessageType type) {
		Contact contactLocal = (Contact)getContext().localObject(c);
		
		MessagePerson messagePerson = (MessagePerson)((CayenneContext)getContext()).newObject(MessagePerson.class);
		messagePerson.setAttemptCount(0);
		messagePerson.setMessage(getRecord());
		messagePerson.setStatus(MessageStatus.QUEUED);
		messagePerson.setType(type);
		
		switch (type) {
		case SMS:
			messagePerson.setDestinationAddress(contactLocal.getMobilePhone());
			break;
		case EMAIL:
			messagePerson.setDestinationAddress(contactLocal.getEmail());
			break;
		case POST:
			messagePerson.setDestinationAddress(contactLocal.getAddress());
			messagePerson.setStatus(MessageStatus.SENT);
			break;
		default:
			break;
		}
		
		messagePerson.setContact(contactLocal);
	}

	/**
	 * A null field becomes an empty, unquoted string. Otherwise the text is trimmed, each "
	 * becomes \" and the result is wrapped in quotes, so He said "hi" is written as "He said
	 * \"hi\"".
	 */
	private String escape(String in) {
		if (in == null)
			return "";

		in = in.trim().replaceAll("\"", Matcher.quoteReplacement("\\\""));

		return "\"" + in + "\"";
	}

	// TODO:: Replace this with a call to SaveFileDialog which will create the
	// suggested filename automatically.
	private File getExportDestination(String suggestedName) {
		// The save dialog opens in the folder remembered from the last export. A chosen file that
		// has a parent folder makes that folder the new default; cancelling, or a file with no
		// parent, gives null.
		final File preferredDir = PreferenceController.getController()
				.getExportMailingListDestination();
		File file = SwingUtil.saveFileDialog(preferredDir, "Save the mailing list report.",
				suggestedName, "csv");
		if (file != null && file.getParent() != null) {
			PreferenceController.getController().setExportMailingListDestination(file.getParentFile());
			return file;
		}
		return null;
	}

	/**
	 * Reads the suppressed flag, treating a missing value as false.
	 */
	private boolean getSendToSuppressed() {
		Boolean b = ((Boolean) getValueForKey(SEND_TO_SUPPRESSED));

		return (b == null ? false : b);
	}

	private void disableComponents() {
		Boolean smsServiceEnabled = false;
		try {
			// If reading the SMS licence fails with an exception CayenneContext treats as
			// ignorable, it is rethrown; any other failure is logged and SMS counts as unlicensed.
			smsServiceEnabled = PreferenceController.getController().getLicenseSms();
		} catch (Exception e) {
			if (CayenneContext.ignoreableException(e)) {
				throw (RuntimeException) e;
			}
			logger.error("Failed to read sms delivery preference", e);
		}
		Boolean sendEmail = (Boolean) getValueForKey("sendEmail");
		Boolean sendSMS = (Boolean) getValueForKey("sendSms");
		Boolean sendPost = (Boolean) getValueForKey("sendPost");

		// TODO:: Simplify these boolean conditions
		boolean enableSMSTextfield = smsServiceEnabled && sendSMS;
		// For example, with SMS licensed, SMS on and email off, the SMS text is editable but the
		// email&sms toggle is read-only.
		boolean enableSMSandEmailButton = smsServiceEnabled && sendSMS && sendEmail;
		boolean enablePostandEmailButton = sendPost && sendEmail;
		boolean disableSuppressedCheckbox = sendEmail == false && sendSMS == false
				&& sendPost == false;

		// access rights: 4 = editable, 1 = unmodifiable
		fireEvent(new AccessRightsChangeEvent(this, "sendSms",
				smsServiceEnabled ? 4
						: 1));
		fireEvent(new AccessRightsChangeEvent(this, "emailFrom",
				sendEmail ? 4
						: 1));
		fireEvent(new AccessRightsChangeEvent(this, "emailSubject",
				sendEmail ? 4
						: 1));
		fireEvent(new AccessRightsChangeEvent(this, "emailBody",
				sendEmail ? 4
						: 1));
		fireEvent(new AccessRightsChangeEvent(this, "emailHtmlBody",
				sendEmail ? 4
						: 1));
		
		fireEvent(new AccessRightsChangeEvent(this, "smsText",
				enableSMSTextfield ? 4
						: 1));
		fireEvent(new AccessRightsChangeEvent(this, "postDescription",
				sendPost ? 4
						: 1));

		// With no channel selected, the suppressed option is forced to false and locked along with
		// its help label.
		if (disableSuppressedCheckbox) {
			// set the property value to false
			setValueForKey(MessageEditController.SEND_TO_SUPPRESSED, false);
			fireEvent(new CustomValueChangeEvent(this, this.SEND_TO_SUPPRESSED));

			fireEvent(new AccessRightsChangeEvent(this, SEND_TO_SUPPRESSED,
					1));
			fireEvent(new AccessRightsChangeEvent(this, SUPPRESSED_HELP_LABEL,
					1));
		} else {
			// set to writable.
			fireEvent(new AccessRightsChangeEvent(this, SEND_TO_SUPPRESSED,
					4));
			fireEvent(new AccessRightsChangeEvent(this, SUPPRESSED_HELP_LABEL,
					4));
		}

		fireEvent(new AccessRightsChangeEvent(this, SEND_EMAIL_PLUS_SMS,
				(enableSMSandEmailButton ? 4
						: 1)));
		fireEvent(new AccessRightsChangeEvent(this, SEND_EMAIL_PLUS_POST,
				(enablePostandEmailButton ? 4
						: 1)));
	}

	/**
	 * Key under which this controller's preferences are stored.
	 */
	public String getPreferenceIdentifier() {
		return "mass.message";
	}

	/**
	 * Defaults are email on, SMS and post off, both combined options off and suppressed off. Count
	 * labels stay blank until a refresh ends. The view is built after these values are seeded.
	 */
	protected void init() {

		setValueForKey("emailFrom", PreferenceController.getController().getEmailFromAddress());
		setValueForKey(SEND_TO_SUPPRESSED, Boolean.FALSE);
		setValueForKey(SEND_EMAIL_PLUS_SMS, Boolean.FALSE);
		setValueForKey(SEND_EMAIL_PLUS_POST, Boolean.FALSE);
		setValueForKey("sendEmail", Boolean.TRUE);
		setValueForKey("sendSms", Boolean.FALSE);
		setValueForKey("sendPost", Boolean.FALSE);
		setValueForKey(SEND_EMAIL_LABEL, "");
		setValueForKey(SEND_SMS_LABEL, "");
		setValueForKey(SEND_POST_LABEL, "");
		setValueForKey(NOT_CONTACTABLE_COUNT, "");
		setValueForKey(SUPPRESSED_HELP_LABEL,
				"<HTML> (who have requested to not be contacted for marketing purposes) </HTML>");

		setViewPanel(new MessageEditView(this), "CONTROL_PANEL_EDIT");

		// A channel whose gateway is not configured is switched off before super.init.
		emailGatewayConfigured = PreferenceController.getController().hasEmailBeenConfigured();
		
		if (!emailGatewayConfigured) {
			sendEmail(false);
		}
		
		smsGatewayConfigured = PreferenceController.getController().hasSMSBeenConfigured();
		
		if (!smsGatewayConfigured) {
			sendSMS(false);
		}
		
		super.init();

		// Record stepping makes no sense for a single new message, so the previous and next
		// controls get rights value 0.
		fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_PREV_PROPERTY",
				0));
		fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_NEXT_PROPERTY",
				0));

		// TODO:: Extract this hardcoded value and use propriate resources for
		// future localisatioon.
		fireEvent(new CustomPropertyChangeEvent(this, "CONTROL_PANEL_SAVE_PROPERTY", "label_changed",
				"Send"));

		// Field rights are set from the seeded flags, then validation runs; it blocks saving here
		// because listsBuilt is still false.
		disableComponents();
		processValidation();
	}

	/**
	 * Sets the flag and notifies the view only; the lists are rebuilt when valueChanged sees the
	 * change.
	 */
	public void sendToSuppressed(boolean force) {
		
		setValueForKey(SEND_TO_SUPPRESSED, force);
		fireEvent(new CustomValueChangeEvent(this, SEND_TO_SUPPRESSED));

	}

	/**
	 * Sets the email flag and tells the view to redraw the checkbox.
	 */
	public void sendEmail(boolean send) {
		setValueForKey("sendEmail", send);
		fireEvent(new CustomValueChangeEvent(this, "sendEmail"));
	}

	/**
	 * Puts the text into the record's email body and notifies the view.
	 */
	public void sendEmailMessage(String message) {
		getRecord().setEmailBody(message);
		fireEvent(new CustomValueChangeEvent(this, "emailBody"));
	}

	/**
	 * Puts the subject into the record and notifies the view.
	 */
	public void sendEmailSubject(String subject) {
		getRecord().setEmailSubject(subject);
		fireEvent(new CustomValueChangeEvent(this, "emailSubject"));
	}

	/**
	 * Sets the SMS flag and tells the view to redraw the checkbox.
	 */
	public void sendSMS(boolean send) {
		setValueForKey("sendSms", send);
		fireEvent(new CustomValueChangeEvent(this, "sendSms"));
	}

	/**
	 * Puts the text into the record's SMS text and notifies the view.
	 */
	public void sendSMSMessage(String message) {
		getRecord().setSmsText(message);
		fireEvent(new CustomValueChangeEvent(this, "smsText"));
	}

	public void setFrameTitle(ViewController controller) {
		getFrame().setTitle("Send message");
	}

	/**
	 * Unboxes the stored flag directly; init seeds it with FALSE before any refresh reads it.
	 */
	private boolean sendToSuppressed() {
		return (Boolean) getValueForKey(SEND_TO_SUPPRESSED);
	}

	/**
	 * @see ValueChangeListener#valueChanged(CustomComponentInterface,Object)
	 */
	public void valueChanged(CustomComponentInterface source, Object value) {
		if (source != null) {
			super.valueChanged(source, value);

			// Ticking SMS or email while its gateway is unconfigured shows a dialog and turns the
			// box back off. Every channel option, in each branch, rebuilds the lists and resets
			// field rights, and validation runs after any change.
			if ("sendSms".equals(source.getPropertyKey())) {
				if (PreferenceController.getController().hasSMSBeenConfigured() == false) {
					getFrame().createModalDialog(
							"SMS feature has not been enabled or the preferences have not been configured.<br>These can be set in the preferences window.");
					setValueForKey("sendSms", false);
					fireEvent(new CustomValueChangeEvent(this, "sendSms"));
				}
				refreshContactList();
				disableComponents();
			} else if ("sendEmail".equals(source.getPropertyKey())) {
				if (PreferenceController.getController().hasEmailBeenConfigured() == false) {
					getFrame().createModalDialog(
							"Email preferences have not been configured.<br>These can be set in the preferences window.");
					setValueForKey("sendEmail", false);
					fireEvent(new CustomValueChangeEvent(this, "sendEmail"));
				}
				refreshContactList();
				disableComponents();
			} else if ("sendPost".equals(source.getPropertyKey())) {

				refreshContactList();
				disableComponents();
			} else if (SEND_EMAIL_PLUS_SMS.equals(source.getPropertyKey())
					|| SEND_TO_SUPPRESSED.equals(source.getPropertyKey())) {

				refreshContactList();
				disableComponents();
			} else if (SEND_EMAIL_PLUS_POST.equals(source.getPropertyKey())
					|| SEND_TO_SUPPRESSED.equals(source.getPropertyKey())) {
				refreshContactList();
				disableComponents();
			}

			processValidation();
		}
	}

	/**
	 * @see ValueChangeListener#valueChanged(PersistentObjectI,String,Object)
	 */
	public void valueChanged(PersistentObjectI object, String property, Object value) {
		// Toggling one of a contact's willReceive flags in the recipient table changes who is
		// eligible, so the lists are rebuilt.
		super.valueChanged(object, property, value);

		// user has changed the checkbox for contact's willReceiveMail property
		// refresh the contact list.
		if ("willReceiveEmail".equals(property) || "willReceiveSms".equals(property)
				|| "willReceivePost".equals(property)) {
			refreshContactList();
		}

	}

	/**
	 * The pending count rises before the task is queued, so validation treats the lists as unbuilt
	 * at once. The table is locked, the not-contactable label shows a waiting text, and the
	 * channel labels lose their counts until refreshComplete.
	 */
	private void refreshContactList() {
		refreshesPending++;
		listsBuilt = false;
		// lock the list of contacts while it is being refreshed
		fireEvent(new AccessRightsChangeEvent(this, CONTACT_LIST,
				(contactsFaulted ? 1
						: 0)));
		fireEvent(new AccessRightsChangeEvent(this, NOT_CONTACTABLE_COUNT,
				4));
		fireEvent(new CustomPropertyChangeEvent(this, NOT_CONTACTABLE_COUNT, "label_changed",
				"List of recipients is beeing refreshed..."));

		setValueForKey(SEND_EMAIL_LABEL, "Send Email");
		fireEvent(new CustomValueChangeEvent(this, SEND_EMAIL_LABEL));

		setValueForKey(SEND_SMS_LABEL, "Send SMS");
		fireEvent(new CustomValueChangeEvent(this, SEND_SMS_LABEL));

		setValueForKey(SEND_POST_LABEL, "Export postal addresses for mail merge");
		fireEvent(new CustomValueChangeEvent(this, SEND_POST_LABEL));

		// start a new background thread to do the heavy lifting.
		executorService.execute(new Runnable() {
			public void run() {
				doRefresh();
			}
		});
	}


	/**
	 * Runs on the background thread during the first doRefresh. It loads each source contact by
	 * object id into this controller's context, then publishes the list to the view.
	 */
	private void fetchContacts() {
		for (Contact contact : sourceContactList) {
			Contact localContact = (Contact) Cayenne.objectForQuery(getContext(), new ObjectIdQuery(contact.getObjectId()));
			contactList.add(localContact);
		}
		
		contactsFaulted = true;
		setValueForKey(CONTACT_LIST, new ArrayList<Contact>(contactList));
		fireEvent(new CustomValueChangeEvent(this, CONTACT_LIST));
	}

	/**
	 * Filters run in memory with filterObjects over a fresh copy of contactList, so the set itself
	 * is not changed. Email needs a non-null, non-empty address, deliveryStatusEmail below
	 * DELIVERY_IMPOSSIBLE and willReceiveEmail TRUE, plus allowEmail unless suppressed is on.
	 */
	public void doRefresh() {
		if (!contactsFaulted)
			fetchContacts();
		
		boolean sendEmail = (Boolean) getValueForKey("sendEmail");
		boolean sendSMS = (Boolean) getValueForKey("sendSms");
		boolean sendPost = (Boolean) getValueForKey("sendPost");
		boolean smsAndEmail = (Boolean) getValueForKey(SEND_EMAIL_PLUS_SMS);
		boolean postAndEmail = (Boolean) getValueForKey(SEND_EMAIL_PLUS_POST);

		// TODO:: Merge technique for ArrayList filters and qualifiers
		if (sendEmail) {
			Expression emailEx = ExpressionFactory.noMatchExp("email", null);
			emailEx = emailEx.andExp(ExpressionFactory.noMatchExp("email", ""));
			emailEx = emailEx.andExp(ExpressionFactory.lessExp(
					"deliveryStatusEmail", Contact.DELIVERY_IMPOSSIBLE));
			emailEx = emailEx.andExp(ExpressionFactory.matchExp("willReceiveEmail", Boolean.TRUE));
			
			if (sendToSuppressed() == false) {
				emailEx = emailEx.andExp(ExpressionFactory.matchExp("allowEmail",
						true));
			}

			this.emailList = emailEx.filterObjects(new ArrayList<Contact>(contactList));
		} else {
			emailList = null;
		}

		// SMS uses the same rules on mobilePhone, deliveryStatusSms, willReceiveSms and allowSms.
		if (sendSMS) {
			Expression smsEx = ExpressionFactory
					.noMatchExp("mobilePhone", null);
			smsEx = smsEx.andExp(ExpressionFactory.noMatchExp("mobilePhone", ""));
			smsEx = smsEx.andExp(ExpressionFactory.lessExp(
					"deliveryStatusSms", Contact.DELIVERY_IMPOSSIBLE));
			smsEx = smsEx.andExp(ExpressionFactory.matchExp("willReceiveSms", Boolean.TRUE));

			if (sendToSuppressed() == false) {
				smsEx = smsEx.andExp(ExpressionFactory.matchExp("allowSms",
						true));
			}
			smsList = smsEx.filterObjects(new ArrayList<Contact>(contactList));

			// A contact with both an email and a mobile stays only in emailList unless email&sms
			// is on, and then appears in both lists.
			if (!smsAndEmail && emailList != null) {
				smsList.removeAll(emailList);
			}
		} else {
			smsList = null;
		}

		if (sendPost) {
			// Post checks delivery status, willReceivePost and allowPost only; it does not test
			// any address field.
			Expression postEx = ExpressionFactory.lessExp(
							"deliveryStatusPost", Contact.DELIVERY_IMPOSSIBLE);
			postEx = postEx.andExp(ExpressionFactory.matchExp("willReceivePost", Boolean.TRUE));

			if (sendToSuppressed() == false) {
				postEx = postEx.andExp(ExpressionFactory.matchExp("allowPost",
						true));
			}
			postList = postEx.filterObjects(new ArrayList<Contact>(contactList));

			if (!postAndEmail && emailList != null) {
				postList.removeAll(emailList);
			}
		} else {
			postList = null;
		}

		// find out contacts who won't get the message through any of the available
		// media

		// the neitherlist list is generated by starting with the whole listof contacts
		// and then removing any contacts who will receive email from the list
		// and then any contacts who will receive sms and then any contacs who will receive letters.
		neitherList = new ArrayList<Contact>(contactList);
		if (emailList != null) {
			neitherList.removeAll(emailList);
		}
		if (smsList != null) {
			neitherList.removeAll(smsList);
		}
		if (postList != null) {
			neitherList.removeAll(postList);
		}
		
		// The UI update is posted to the Swing thread because doRefresh runs on the executor
		// thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				refreshComplete();
			}
		});
	}

	private void refreshComplete() {
		// With two refreshes queued, the first completion takes the count from 2 to 1 and leaves
		// listsBuilt false; only the second, at 0, sets it true.
		listsBuilt = --refreshesPending == 0;
		fireEvent(new CustomValueChangeEvent(this, CONTACT_LIST));

		setValueForKey(SEND_EMAIL_LABEL, "Send Email (" + (emailList == null ? 0 : emailList.size())
				+ " recipients)");
		fireEvent(new CustomValueChangeEvent(this, SEND_EMAIL_LABEL));

		setValueForKey(SEND_SMS_LABEL, "Send SMS (" + (smsList == null ? 0 : smsList.size())
				+ " recipients)");
		fireEvent(new CustomValueChangeEvent(this, SEND_SMS_LABEL));

		setValueForKey(SEND_POST_LABEL, "Export postal addresses for mail merge ("
				+ (postList == null ? 0 : postList.size()) + " recipients)");
		fireEvent(new CustomValueChangeEvent(this, SEND_POST_LABEL));

		// The not-contactable label is hidden when everyone is reachable and uses "person" for one
		// contact, "people" for more.
		if (neitherList == null || neitherList.size() == 0) {
			fireEvent(new AccessRightsChangeEvent(this, NOT_CONTACTABLE_COUNT,
					0));
		} else {
			fireEvent(new AccessRightsChangeEvent(this, NOT_CONTACTABLE_COUNT,
					4));
			if (neitherList.size() == 1) {
				// TODO:: Extract these strings to the resource bundle

				fireEvent(new CustomPropertyChangeEvent(this, NOT_CONTACTABLE_COUNT, "label_changed",
						neitherList.size() + " person won't be contacted."));
			} else {
				fireEvent(new CustomPropertyChangeEvent(this, NOT_CONTACTABLE_COUNT, "label_changed",
						neitherList.size() + " people won't be contacted."));
			}
		}

		// Each willReceive column is shown only while its channel is selected.
		if (Boolean.TRUE.equals(getValueForKey("sendSms"))) {
			fireEvent(new CustomPropertyChangeEvent(this, CONTACT_LIST, "show_column",
					new String[] { "willReceiveSms", "" }));
		} else {
			fireEvent(new CustomPropertyChangeEvent(this, CONTACT_LIST, "hide_column",
					"willReceiveSms"));
		}

		if (Boolean.TRUE.equals(getValueForKey("sendEmail"))) {
			fireEvent(new CustomPropertyChangeEvent(this, CONTACT_LIST, "show_column",
					new String[] { "willReceiveEmail", "" }));
		} else {
			fireEvent(new CustomPropertyChangeEvent(this, CONTACT_LIST, "hide_column",
					"willReceiveEmail"));
		}

		if (Boolean.TRUE.equals(getValueForKey("sendPost"))) {
			fireEvent(new CustomPropertyChangeEvent(this, CONTACT_LIST, "show_column",
					new String[] { "willReceivePost", "" }));
		} else {
			fireEvent(new CustomPropertyChangeEvent(this, CONTACT_LIST, "hide_column",
					"willReceivePost"));
		}
		
		// The table is unlocked and validation re-run with the new lists.
		fireEvent(new AccessRightsChangeEvent(this, CONTACT_LIST,
				4));

		processValidation();
	}

	public String getEntityName() {
		return "Message";
	}

	/**
	 * Prefers the email subject and falls back to the SMS text, which may be null.
	 */
	public String getRecordDescription() {
		if (getRecord().getEmailSubject() != null) {
			return getRecord().getEmailSubject();
		}

		return getRecord().getSmsText();
	}

	/**
	 * Adds failures for no channel selected, for an empty list once all refreshes are done, for
	 * lists still building, and for missing send privileges.
	 */
	public ValidationResult performLocalValidation() {
		ValidationResult result = super.performLocalValidation();

		// validate that message type check box is checked, if not then display
		// an error and disable the ok/save button.
		Boolean sendEmail = (Boolean) getValueForKey("sendEmail");
		Boolean sendSMS = (Boolean) getValueForKey("sendSms");
		Boolean sendPost = (Boolean) getValueForKey("sendPost");
		if (!sendEmail && !sendSMS && !sendPost) {
			result
					.addFailure(ish.validation.ValidationFailure.validationFailure(this, "CONTROL_PANEL_OK",
							"Please select message type."));

			result.addFailure(ish.validation.ValidationFailure.validationFailure(this, "emailSubject",
					"Please select message type."));
			result.addFailure(ish.validation.ValidationFailure.validationFailure(this, "emailBody",
					"Please select message type."));
			result.addFailure(ish.validation.ValidationFailure.validationFailure(this, "emailHtmlBody",
					"Please select message type."));
			result.addFailure(ish.validation.ValidationFailure.validationFailure(this, "smsText",
					"Please select message type."));
			result.addFailure(ish.validation.ValidationFailure.validationFailure(this, "postDescription",
					"Please select message type."));
		}

		// These empty-list checks only apply once the refreshes have finished. Until then, the
		// single "please wait" failure blocks saving.
		if ((postList == null || postList.size() == 0) && listsBuilt && sendPost) {
			result.addFailure(ish.validation.ValidationFailure.validationFailure(this, "postDescription",
					"There are no recipients for the post."));
		}

		if ((smsList == null || smsList.size() == 0) && listsBuilt && sendSMS) {
			result.addFailure(ish.validation.ValidationFailure.validationFailure(this, "smsText",
					"There are no recipients for the SMS."));
		}

		if ((emailList == null || emailList.size() == 0) && listsBuilt && sendEmail) {
			result.addFailure(ish.validation.ValidationFailure.validationFailure(this, "emailSubject",
					"There are no recipients for the email."));
			result.addFailure(ish.validation.ValidationFailure.validationFailure(this, "emailBody",
					"There are no recipients for the email."));
		}

		if (!listsBuilt) {
			result.addFailure(ish.validation.ValidationFailure.validationFailure(this, "notContactableCount",
					"Please wait for the lists to build."));
		}

		// Up to 50 email recipients need the 50-recipient right; more than 50, or a list not yet
		// built, needs the mass right, so 51 recipients require mass.
		if (sendEmail) {
			String message = null;
			if (emailList != null && emailList.size() <= 50) {
				// check the access rights for the Special Email_50
				if (!LoginController.getCurrentUser().can(KeyCode.SPECIAL_EMAIL_50,
						1)) {
					message = "You don't have sufficient privileges to send an email message.";
				}
			} else {
				if (!LoginController.getCurrentUser().can(KeyCode.SPECIAL_EMAIL_MASS,
						1)) {
					message = "You don't have sufficient privileges to send an email message to more than 50 contacts.";
				}
			}
			if (message != null) {
				result.addFailure(ish.validation.ValidationFailure.validationFailure(this, "emailSubject", message));
				result.addFailure(ish.validation.ValidationFailure.validationFailure(this, "emailBody", message));
			}
		}

		// SMS uses the same 50-recipient threshold with its own pair of rights.
		if (sendSMS) {
			String message = null;
			if (smsList != null && smsList.size() <= 50) {
				// check the access rights for the Special SMS_50
				if (!LoginController.getCurrentUser().can(KeyCode.SPECIAL_SMS_50,
						1)) {
					message = "You don't have sufficient privileges to send an SMS message.";
				}
			} else {
				if (!LoginController.getCurrentUser().can(KeyCode.SPECIAL_SMS_MASS,
						1)) {
					message = "You don't have sufficient privileges to send an SMS message to more than 50 contacts.";
				}
			}
			if (message != null) {
				result.addFailure(ish.validation.ValidationFailure.validationFailure(this, "smsText", message));
			}
		}

		return result;
	}

	/**
	 * The web URL field and the not-contactable label get a plain DefaultFormatter; other keys use
	 * the inherited choice.
	 */
	public DefaultFormatter getFormatterForKey(String key) {
		if ("emailWeburl".equals(key)) {
			return new DefaultFormatter();
		} else if (NOT_CONTACTABLE_COUNT.equals(key)) {
			return new DefaultFormatter();
		}

		return super.getFormatterForKey(key);
	}

	public void stateChanged(ChangeEvent e) {
		Object source = e.getSource();
		// The source is cast to JTabbedPane, so this listener may only be registered on one. Tab 0
		// is the plain-text form; choosing it clears the HTML body and URL, and any other tab
		// clears the plain body, so one email form is kept.
		boolean isPlainMessage = ((JTabbedPane) source).getSelectedIndex() == 0;
		
		if (isPlainMessage) {
			getRecord().setValueForKey("emailHtmlBody", null);
			getRecord().setValueForKey("emailWeburl", null);

			fireEvent(new CustomValueChangeEvent(this, "emailHtmlBody"));
			fireEvent(new CustomValueChangeEvent(this, "emailWeburl"));
		} else {
			getRecord().setValueForKey("emailBody", null);
			fireEvent(new CustomValueChangeEvent(this, "emailBody"));
		}

		processValidation();
	}
	
	/**
	 * @see ish.oncourse.controller.EditController#getEditorForKey(java.lang.Class, java.lang.String)
	 */
	@Override
	public TableCellEditor getEditorForKey(Class<? extends PersistentObjectI> entityClass,
			String key) {
		// Checkbox editors with channel icons for the three willReceive properties, the same ones
		// whose changes make valueChanged rebuild the lists.
		if ("willReceiveEmail".equals(key)) {
			return new TableCellEditorCheckbox("willReceiveEmail", this, IconStore.EMAIL_ICON_12,
					IconStore.ICON_PLACEHOLDER);
		}
		if ("willReceivePost".equals(key)) {
			return new TableCellEditorCheckbox("willReceivePost", this, IconStore.POST_ICON_12,
					IconStore.ICON_PLACEHOLDER);
		}
		if ("willReceiveSms".equals(key)) {
			return new TableCellEditorCheckbox("willReceiveSms", this, IconStore.SMS_ICON_12,
					IconStore.ICON_PLACEHOLDER);
		}

		return super.getEditorForKey(entityClass, key);
	}
}
