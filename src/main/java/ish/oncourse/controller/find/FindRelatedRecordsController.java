/*
 * Lets the user pick a kind of record related to the contacts highlighted in the parent list, then
 * opens a list of those records. The contacts are read once at construction. init preselects
 * invoices, disables the previous and next buttons and relabels save as Find. On save from a
 * ContactListController, actionPerformed gathers the chosen kind into a set and opens a matching
 * list controller filled with just that set, or shows a message when nothing is found.
 * Transactions come from one query per line, and related contacts are filtered by the
 * relation_type choice built in getChoicesForKey.
 */
package ish.oncourse.controller.find;

import ish.common.types.AccountTransactionType;
import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.oncourse.cayenne.AccountTransaction;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.ContactRelation;
import ish.oncourse.cayenne.ContactRelationType;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.cayenne.PaymentInLine;
import ish.oncourse.cayenne.PaymentOut;
import ish.oncourse.cayenne.PaymentOutLine;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.entity.CertificateListController;
import ish.oncourse.controller.entity.ClassListController;
import ish.oncourse.controller.entity.ContactListController;
import ish.oncourse.controller.entity.EnrolmentListController;
import ish.oncourse.controller.entity.InvoiceListController;
import ish.oncourse.controller.entity.MailingListListController;
import ish.oncourse.controller.entity.MembershipListController;
import ish.oncourse.controller.entity.WaitingListListController;
import ish.oncourse.controller.preference.TransactionListController;
import ish.oncourse.view.find.FindRelatedRecordsView;
import ish.view.components.CustomComponent;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;

public class FindRelatedRecordsController extends ViewController {

	private static org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(FindRelatedRecordsController.class);

	/**
	 * Values of the choice property.
	 */
	public static final Integer INVOICES = 1;
	/**
	 * These numbers are matched by the literal case labels in actionPerformed, so changing one
	 * means changing the switch too.
	 */
	public static final Integer ENROLMENTS = 2;
	public static final Integer CLASSES_ENROLLED = 3;
	public static final Integer CLASSES_TAUGHT = 4;
	public static final Integer WAITING_LISTS = 5;
	public static final Integer MEMBERSHIP = 6;
	public static final Integer TRANSACTIONS = 7;
	public static final Integer CERTIFICATES = 8;
	public static final Integer MAILING_LISTS = 9;
	public static final Integer RELATED = 10;
	
	/**
	 * Its value is "to:" or "from:" followed by a relation type hash, as built in
	 * getChoicesForKey.
	 */
	public static final String RELATION_TYPE = "relation_type";

	/**
	 * Readwrite choice property.
	 */
	public static final String CHOICE_PROP = "choice";

	/**
	 * Readonly label property.
	 */
	public static final String LABEL_PROP = "label";
	
	/**
	 * Snapshot of the parent's highlighted contacts taken at construction; later highlighting does
	 * not change it.
	 */
	private int contactCount;
	private List<Contact> contacts;

	public FindRelatedRecordsController(ViewController parent) {
		// Shares the parent's context, which the transaction and relation lookups query through.
		// initialiseWithData must run before init because the label text reads contacts.
		super(parent, true, parent.getContext());

		initialiseWithData();

		init();
	}

	private void initialiseWithData() {
		// Assumes the parent is a ListController.
		contacts = ((ListController)getParentController()).highlightedRecords();
		contactCount = contacts.size();
	}

	@Override
	public Object getValueForKey(String key) {
		if (LABEL_PROP.equals(key)) {
			// One contact gives a named prompt; any other count, zero included, uses the count
			// form, so 3 contacts give "For the 3 highlighted contacts, show:".
			if (contactCount == 1) {
				return "Show records related to " + contacts.get(0).getFirstName() + " " + contacts.get(0).getLastName() + ":";
			} else {
				return "For the " + contactCount + " highlighted contacts, show:";
			}
		}

		return super.getValueForKey(key);
	}

	/**
	 * Component initialisation.
	 */
	@Override
	protected void init() {

		// Invoices is preselected before the view is built.
		this.setValueForKey(FindRelatedRecordsController.CHOICE_PROP, FindRelatedRecordsController.INVOICES);

		setViewPanel(new FindRelatedRecordsView(this), "CONTROL_PANEL_EDIT");

		super.init();

		// Previous and next get access level 0, and the save button is relabelled Find.
		fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_PREV_PROPERTY", 0));
		fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_NEXT_PROPERTY", 0));
		fireEvent(new CustomPropertyChangeEvent(this, "CONTROL_PANEL_SAVE_PROPERTY", "label_changed", "Find"));

	}

	@Override
	public String getPreferenceIdentifier() {
		return "findRelated";
	}

	@Override
	public void setFrameTitle(ViewController controller) {
		getFrame().setTitle("Find related records");
	}

	/**
	 * Only the save button does anything here, and only when the parent is a contact list; in
	 * every case the event still reaches super.actionPerformed.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() instanceof CustomComponent) {
			CustomComponent c = (CustomComponent) e.getSource();

			if (c.getPropertyKey().equals("CONTROL_PANEL_SAVE_PROPERTY") && getParentController() instanceof ContactListController) {
				int choice = (Integer) getValueForKey(FindRelatedRecordsController.CHOICE_PROP);
				// The HashSet drops records that are equal under equals, such as the same object
				// reached through two contacts.
				Set<PersistentObject> records = new HashSet<PersistentObject>();
				ListController contr = null;

				switch (choice) {
				case 1: // 'Invoices'
					for (Contact contact : contacts) {
						records.addAll(contact.getInvoices());						
					}
					if (records.size() > 0) {
						// Each target list overrides initialListUpdate with a no-op so it loads
						// none of its own rows; its table is filled below only from records. A
						// controller is created only when something was found.
						contr = new InvoiceListController() {
							@Override
							protected void initialListUpdate() {
								// do nothing
							}
						};
					} 
					break;
				case 2: // 'Enrolments'
					for (Contact contact : contacts) {
						// Student-only kinds skip contacts that are not students.
						if (contact.getIsStudent()) {
							records.addAll(contact.getStudent().getEnrolments());
						}						
					}
					if (records.size() > 0) {
						contr = new EnrolmentListController() {
							@Override
							protected void initialListUpdate() {
								// do nothing
							}
						};
					} 
					break;
				case 3: // Classes taken
					for (Contact contact : contacts) {
						if (contact.getIsStudent()) {
							// Each enrolment yields its class, and the set collapses a class that
							// has several enrolments.
							for (Enrolment en : contact.getStudent().getEnrolments()) {
								records.add(en.getCourseClass());
							}
						}						
					}
					if (records.size() > 0) {
						contr = new ClassListController() {
							@Override
							protected void initialListUpdate() {
								// do nothing
							}
						};
					} 
					break;
				case 4: // 'Classes taught '
					for (Contact contact : contacts) {
						if (contact.getIsTutor()) {
							records.addAll(contact.getTutor().getCourseClasses());
						}						
					}
					if (records.size() > 0) {
						contr = new ClassListController() {
							@Override
							protected void initialListUpdate() {
								// do nothing
							}
						};
					} 
					break;
				case 5: //'Own waiting lists'
					for (Contact contact : contacts) {
						if (contact.getIsStudent()) {
							records.addAll(contact.getStudent().getWaitingLists());
						}						
					}
					if (records.size() > 0) {
						contr = new WaitingListListController() {
							@Override
							protected void initialListUpdate() {
								// do nothing
							}
						};
					} 
					break;
				case 6: // 'Memberships'
					for (Contact contact : contacts) {
						records.addAll(contact.getMemberships());					
					}
					if (records.size() > 0) {
						contr = new MembershipListController() {
							@Override
							protected void initialListUpdate() {
								// do nothing
							}
						};
					} 
					break;
				case 7: // 'Related financial transactions'
					addRelatedTransactions(records);
					if (records.size() > 0) {
						contr = new TransactionListController() {
							@Override
							protected void initialListUpdate() {
								//do nothing
							}
						};
					} 
					break;
				case 8: // 'Certificates'
					for (Contact contact : contacts) {
						if (contact.getIsStudent()) {
							records.addAll(contact.getStudent().getCertificates());
						}						
					}
					if (records.size() > 0) {
						contr = new CertificateListController() {
							@Override
							protected void initialListUpdate() {
								//do nothing
							}
						};
					} 
					break;
					
				case 9: // 'Mailing lists'
					for (Contact contact : contacts) {
						for (Tag tag : contact.getTags()) {
							// Only tags in a mailing-list group are collected.
							if (tag.isMailingListTagGroup()) {
								records.add(tag);
							}
						}										
					}
					if (records.size() > 0) {
						contr = new MailingListListController() {
							@Override
							protected void initialListUpdate() {
								//do nothing
							}
						};
					} 
					break;
				case 10: // 'Related'
					addRelatedContacts(records);
					if (records.size() > 0) {
						contr = new ContactListController() {
							@Override
							protected void initialListUpdate() {
								//do nothing
							}
						};
					} 
					break;
				}

				// The new list is registered, loaded with the records in the set's iteration order
				// (which a HashSet does not fix) and refreshed before this dialog is disposed.
				if (contr != null) {
						
					controllerManager().addController(contr);
					List<Object> resultList = new ArrayList<Object>();
					resultList.addAll(records);
					
					contr.getTableModel().updateWithList(resultList, false);
					
					contr.refreshCustomComponents();
					
					this.dispose();
				} else {
					// With nothing found, the sheet is removed, a message dialog is shown, and the
					// dialog is disposed.
					this.getFrame().removeSheet();
					this.getFrame().createModalDialog("No related records were found");
					this.dispose();
				}
			}
		}

		super.actionPerformed(e);
	}

	/**
	 * Runs one AccountTransaction query per invoice line, payment-in line and payment-out line of
	 * every contact, matching tableName to the line kind and foreignRecordId to the line's record
	 * id. A contact with 2 invoices of 3 lines each costs 6 queries for invoices alone.
	 */
	@SuppressWarnings("unchecked")
	private void addRelatedTransactions(Set<PersistentObject> records) {
		for (Contact contact : contacts) {
			for (Invoice invoice : contact.getInvoices()) {
				for (InvoiceLine invoiceLine : invoice.getInvoiceLines()) {
					records.addAll(getContext().performQuery(
							new SelectQuery(AccountTransaction.class, ExpressionFactory.matchExp("tableName", AccountTransactionType.INVOICE_LINE)
							.andExp(ExpressionFactory.matchExp("foreignRecordId", invoiceLine.getRecordId())))));
				}
			}

			for (PaymentIn paymentIn : contact.getPaymentsIn()) {
				for (PaymentInLine paymentInLine : paymentIn.getPaymentInLines()) {
					records.addAll(getContext().performQuery(
							new SelectQuery(AccountTransaction.class, ExpressionFactory.matchExp("tableName", AccountTransactionType.PAYMENT_IN_LINE)
							.andExp(ExpressionFactory.matchExp("foreignRecordId", paymentInLine.getRecordId())))));
				}
			}

			for (PaymentOut paymentOut : contact.getPaymentsOut()) {
				for (PaymentOutLine paymentOutLine : paymentOut.getPaymentOutLines()) {
					records.addAll(getContext().performQuery(
							new SelectQuery(AccountTransaction.class, ExpressionFactory.matchExp("tableName", AccountTransactionType.PAYMENT_OUT_LINE)
							.andExp(ExpressionFactory.matchExp("foreignRecordId", paymentOutLine.getRecordId())))));
				}
			}
		}
	}

	private void addRelatedContacts(Set<PersistentObject> records) {
		
		// The hash is everything after the first colon, so "to:" plus a hash yields that hash, and
		// a value with no colon yields the whole string.
		String val = (String)getValueForKey(RELATION_TYPE);
		String typeHash =  val == null? null :val.substring(val.indexOf(":") + 1);
		ContactRelationType matchType = null;
		
		boolean to = val == null ? false :val.startsWith("to:");
		
		if(val != null) {
			List<ContactRelationType> list = ContactRelationType.getRelationshipTypes(getContext());
			// If several types share the hash, the last one wins; no match adds nothing, which
			// ends in the no-records message.
			for(ContactRelationType type : list) {
				if(type.hash().equals(typeHash)) {
					matchType = type;
				}
			}
			if(matchType != null) {
				boolean isBidirectional = false;
				// A hash whose first two dash-separated parts are equal, like x-x, collects both
				// directions whatever prefix was chosen, while x-y uses only the chosen direction.
				// A hash with no dash makes relations[1] throw ArrayIndexOutOfBoundsException.
				String[] relations = typeHash.split("-");
				if(relations[0].equals(relations[1])) {				
					isBidirectional = true;
				}
				if(!isBidirectional) {
					for (Contact contact : contacts) {
						// "to:" takes the to-contacts of this contact's getToContacts relations,
						// and "from:" takes the from-contacts of getFromContacts.
						if (to) {
							for (ContactRelation cr : contact.getToContacts()) {
								if (matchType.equals(cr.getRelationType())) {
									records.add(cr.getToContact());
								}
							}
						} else {
							for (ContactRelation cr : contact.getFromContacts()) {
								if (matchType.equals(cr.getRelationType())) {
									records.add(cr.getFromContact());
								}
							}
							
						}
					}
					
				} else {
					for (Contact contact : contacts) {
						for (ContactRelation cr : contact.getToContacts()) {
							if (matchType.equals(cr.getRelationType())) {
								records.add(cr.getToContact());
							}
						}
						for (ContactRelation cr : contact.getFromContacts()) {
							if (matchType.equals(cr.getRelationType())) {
								records.add(cr.getFromContact());
							}
						}
					}
				}
			}
		} else {
			// With no relation type chosen, every related contact in either direction is added.
			for (Contact contact : contacts) {
				for (ContactRelation cr : contact.getFromContacts()) {
					records.add(cr.getFromContact());
				}
				for (ContactRelation cr : contact.getToContacts()) {
					records.add(cr.getToContact());
				}
			}
		}
		
	}

	/**
	 * Each relation type adds two entries: its to-name maps to "to:" plus its hash, and its
	 * from-name to "from:" plus its hash. A repeated name overwrites the earlier entry, so a type
	 * whose two names are equal keeps only the from entry.
	 */
	@Override
	public Map<String, ?> getChoicesForKey(String key) {
		if(RELATION_TYPE.equals(key)) {
			Map<String, String> result = new LinkedHashMap<String, String>();
			List<ContactRelationType> list = ContactRelationType.getRelationshipTypes();
			for(ContactRelationType type : list) {	
				result.put(type.getToContactName(), "to:" + type.hash());
				result.put(type.getFromContactName(), "from:" + type.hash());
			}
			return result;
		}
			
		return super.getChoicesForKey(key);
	}
	
	
}
