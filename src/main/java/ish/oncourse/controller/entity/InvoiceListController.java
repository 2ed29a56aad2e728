/*
 * Drives the list screen for invoices and credit notes: it tells the generic ListController which
 * relations to prefetch, which fields can be searched, which columns to show and how the sidebar
 * splits records into unbalanced and other. The cog menu works on the highlighted rows and offers
 * three actions: resend, show related payments and contra a credit note. Each action is enabled
 * from the current highlight count when the menu is built. Resending runs through Foxtrot's Worker
 * behind a progress overlay, and each invoice gets its own MessageHandler. Contacts whose message
 * could not be queued are collected and reported in one dialog at the end.
 */
package ish.oncourse.controller.entity;

import foxtrot.Job;
import foxtrot.Worker;

import ish.common.types.KeyCode;
import ish.math.Money;
import ish.messaging.MessageHandler;
import ish.oncourse.ContextManager;
import ish.oncourse.PreferenceController;
import ish.oncourse.actions.IActionStrategy;
import ish.oncourse.actions.PermissibleAction;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.Room;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.Site;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.financial.ContraInvoiceViewController;
import ish.oncourse.searchtree.SearchTreeNode;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.components.ProgressComponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JMenuItem;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;

public class InvoiceListController extends ListController<Invoice> {
    public InvoiceListController(CayenneContext context, SavedFind sf) {
        super(Invoice.class, context, true, true, false, sf);
    }

    public InvoiceListController() {
        super(Invoice.class);
    }

    /**
     * Contacts, invoice lines and each line's tax are loaded along with the list rows, so the name
     * and total columns can be shown without a separate fetch for each row.
     */
    protected String[] getPrefetches() {
        return new String[]{"contact", "invoiceLines", "invoiceLines.tax"};
    }

    /**
     * Builds a new FindProperties on every call, so callers may change the returned object without
     * affecting other screens; entries without a label are passed by property path only.
     */
    static public FindProperties findProperties() {
        FindProperties props = null;
        props = new FindProperties<Invoice>(Invoice.class);
        props.add("amountOwing");
        props.add("billToAddress", "Billing address");
        props.add("createdByUser.login", "Created by user");
        props.add("createdOn");
        props.add("customerPO");
        props.add("dateDue");
        props.add("debtorsAccount");
        props.add("description");
        props.add("invoiceDate");
        props.add("invoiceNumber");
        props.add("modifiedOn");
        props.add("contact.firstName");
        props.add("contact.lastName");
        props.add("privateNotes");
        props.add("publicNotes");
        props.add("shippingAddress");
        props.add("source");
        props.add("customerReference");
        return props;
    }

    @Override
    protected void initCoreFilters() {

        // An invoice counts as unbalanced when amountOwing is neither null nor zero: 12.50 and
        // -5.00 both match, while 0.00 and a null amount do not.
        Expression unbalancedExpr = ExpressionFactory.noMatchExp("amountOwing", null).andExp(
                ExpressionFactory.noMatchExp("amountOwing", Money.ZERO));

        SearchTreeNode unbalancedNode = new SearchTreeNode("Unbalanced", unbalancedExpr);
        addCustomSearchNode(unbalancedNode, true);

        // The negation of the unbalanced expression, so every invoice falls under exactly one of
        // the two nodes; zero and null amounts land here.
        SearchTreeNode otherNode = new SearchTreeNode("Other", unbalancedExpr.notExp());

        addCustomSearchNode(otherNode, false);
    }

    @Override
    protected PersistentObjectTableColumnModel createTableColumnModel() {
        PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(
                getObjectClass());
        model.addColumn(new PersistentObjectTableColumn("invoiceNumber", "No"));
        model.addColumn(new PersistentObjectTableColumn("source", "Source"));
        model.addColumn(new PersistentObjectTableColumn("dateDue", "Date due"));
        model.addColumn(new PersistentObjectTableColumn("invoiceNumber", "Invoice number"));
        model.addColumn(new PersistentObjectTableColumn("contact.full_name", "Contact name"));
        model.addColumn(new PersistentObjectTableColumn("amountOwing", "Owing"));
        model.addColumn(new PersistentObjectTableColumn("invoice_total_inc_property", "Total"));

        return model;
    }

    @Override
    public String getEntityName() {
        return "Invoice / Credit Note";
    }

    @Override
    public String getPluralEntityName() {
        return "Invoices / Credit Notes";
    }

    @Override
    public FindProperties getFindProperties() {
        return findProperties();
    }

    /**
     * Reports can target both the invoice entity, whose name is looked up from Cayenne's entity
     * resolver instead of being hard-coded, and its lines.
     */
    @Override
    public List<String> getReportableEntities() {
        String entityName = getContext().getEntityResolver()
                .lookupObjEntity(getObjectClass()).getName();
        return Arrays.asList(entityName, "InvoiceLine");
    }

    protected void initActions() {
        super.initActions(KeyCode.INVOICE);
    }

    @Override
    public List<JMenuItem> getCogMenuItems() {
        final List<JMenuItem> cogItems = new ArrayList<JMenuItem>();
        // The count is read once, when the menu is built, so the enabled flags and labels reflect
        // the highlight at that moment.
        final int count = highlightedRecordsCount();
        CogItem cog1 = new CogItem(new IActionStrategy() {
            public void execute(EventObject e) {
                resendInvoiceConfirmations();
            }
        }, KeyCode.SPECIAL_EMAIL_50);
        cog1.setEnabled(count > 0);
        // The label is made plural only for more than one row: a count of 3 gives "Resend
        // invoices", and a count of 1 gives "Resend invoice".
        cog1.setText("Resend invoice" + (count > 1 ? "s" : ""));
        cogItems.add(cog1);
        final CogItem cog2 = new CogItem(new IActionStrategy() {
            public void execute(EventObject e) {
                showRelatedPayments();
            }
        }, KeyCode.PAYMENT_IN);
        // Needs exactly one highlighted invoice, because showRelatedPayments filters on the id of
        // the first highlighted record.
        cog2.setEnabled(count == 1);
        cog2.setText("Show payments related to this invoice");
        cogItems.add(cog2);
        // A null entry is placed between the first two items and the contra item; the loop below
        // skips it.
        cogItems.add(null);
        final CogItem cogContra = new CogItem(new IActionStrategy() {

            public void execute(EventObject e) {
                contraInvoice();
            }
        }, null);
        // Enabled only for a single highlighted record whose amountOwing is present and negative,
        // i.e. a credit: -20.00 enables it, while 0.00 or 15.00 do not.
        cogContra.setEnabled(highlightedRecords().size() == 1
                && highlightedRecords().get(0).getAmountOwing() != null
                && highlightedRecords().get(0).getAmountOwing().isLessThan(Money.ZERO));
        cogContra.setText("Contra invoice...");
        cogItems.add(cogContra);

        // Each real item's action is cast to PermissibleAction and renamed to the item's label,
        // and this controller is registered as the item's action listener.
        for (JMenuItem cogItem : cogItems) {
            if (cogItem != null) {
                ((PermissibleAction) cogItem.getAction()).setName(cogItem.getText());
                cogItem.addActionListener(this);
            }
        }
        return cogItems;
    }

    private void contraInvoice() {
        Invoice invoice = highlightedRecords().get(0);
        // Before opening the contra screen, the credit note's contact must have outstanding
        // invoices; a null or empty collection shows a message and stops here.
        if (invoice.getContact_2().getOwingInvoices() == null || invoice.getContact_2().getOwingInvoices().isEmpty()) {
            getFrame().createModalDialog("You cannot contra this credit note because no outstanding invoices exist for this contact.");
            return;
        }
        if (invoice.getAmountOwing().isLessThan(Money.ZERO)) {
            // The contra screen works in a new dedicated context, so its edits stay apart from the
            // objects held by this list's context.
            CayenneContext context = ContextManager.getNewDedicatedContext();
            ContraInvoiceViewController controller = new ContraInvoiceViewController(null, context, invoice, false);
            controllerManager().addController(controller);
        }
    }


    private void showRelatedPayments() {
        PaymentInListController iCont = new PaymentInListController();
        // The payments list is limited to payments that have a payment line pointing at the
        // highlighted invoice's id.
        iCont.setFindFilter(ExpressionFactory.matchExp("paymentInLines.invoice.id", highlightedRecords().get(0).getId()));
        iCont.resetTreeFilter();
        this.controllerManager().addController(iCont);
    }

    @Override
    public void setQuickSearchText(String searchString) {
        // Quick search replaces the find filter with a contact-name match on the invoice's
        // "contact" relation, instead of searching invoice fields.
        Expression nameExp = Contact.createNameExpressionToSearchContacts(
                searchString, "contact");
        setFindFilter(nameExp);
    }

    public void resendInvoiceConfirmations() {
        // The highlighted list is captured before the job is posted, so the job sends exactly the
        // rows that were highlighted when the action fired.
        final List<Invoice> invoices = highlightedRecords();
        final ProgressComponent progressBar = ProgressComponent.createProgressOverlay(getFrame(), false);

        // Foxtrot's Worker.post runs the job off the event thread while keeping the UI responsive,
        // and it returns only after the job finishes.
        Worker.post(new Job() {
            @Override
            public Object run() {
                progressBar.setProgress(0, "Creating confirmations");
                try {
                    // A set, so a contact with several failed invoices is named only once in the
                    // failure message.
                    Set<Contact> notEmailed = new HashSet<>();
                    for (final Invoice e : invoices) {
                        // A fresh MessageHandler, with its own new dedicated context, is built for
                        // each invoice.
                        MessageHandler<Course, Site, Room, CourseClass> messageHandler =
                                new MessageHandler<>(ContextManager.getNewDedicatedContext(),
                                        PreferenceController.getController(),
                                        ContextManager.getObjectTypes(),
                                        LoginController.getCurrentUser());
                        // When queueInvoiceForPayer returns false, the invoice's contact is
                        // recorded as not emailed; the loop then moves on to the next invoice.
                        if (!messageHandler.queueInvoiceForPayer(e)) {
                            notEmailed.add(e.getContact_2());
                        }

                    }
                    progressBar.setText(" Refreshing lists ...");
                    progressBar.setText("Saving changes ...");

                    if (notEmailed.isEmpty())
                        getFrame().createModalDialog("Invoices sent.");
                    else {
                        StringBuilder notEmailedString = new StringBuilder();
                        // Joins the names with ", " and no leading separator: two contacts give
                        // "A, B", and one gives just "A".
                        for (Contact c : notEmailed)
                            if (notEmailedString.length() > 0)
                                notEmailedString.append(", ").append(c.getName(true));
                            else
                                notEmailedString.append(c.getName(true));
                        getFrame().createModalDialog(
                                "Email sending to " + notEmailedString + " failed. Please update their contact record with a valid email address and try again");
                    }

                } catch (IllegalStateException e) {
                    // Only IllegalStateException is turned into a dialog; the finally block still
                    // removes the overlay on every exit path.
                    getFrame().createModalDialog("Error during the sending of invoices: " + e.getMessage());
                } finally {
                    progressBar.dispose();
                }
                return null;
            }
        });
    }
}
