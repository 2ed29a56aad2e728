/*
 * A read-only list of account transactions, with each row's account prefetched and shown by
 * account code, description and type. Opening a row shows a modal message instead of an editor.
 * Creating a new record starts a general-ledger journal entry through the application's controller
 * manager. Quick search matches the start of the account code. Three core filters split rows by
 * their source table name.
 */
package ish.oncourse.controller.preference;

import ish.common.types.AccountTransactionType;
import ish.common.types.KeyCode;
import ish.oncourse.AngelApp;
import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.AccountTransaction;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.searchtree.SearchTreeNode;
import ish.persistence.CommonExpressionFactory;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import java.util.Arrays;
import java.util.List;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;

public class TransactionListController extends ListController<AccountTransaction> {

    public TransactionListController() {
        // The no-argument form uses the application's shared context and no saved find.
        this(ContextManager.getSharedContext(), null);
    }

    public TransactionListController(CayenneContext context, SavedFind sf) {
        super(AccountTransaction.class, context, true, true, false, sf);
    }

    @Override
    public String getPluralEntityName() {
        return "Transactions";
    }

    @Override
    protected String[] getPrefetches() {
        // The account is prefetched because three columns and the quick search read account
        // fields, so each row would otherwise fetch its account on its own.
        return new String[] {"account"};
    }

    @Override
    public void loadRecord(PersistentObjectI record, int index) {
        // Both arguments are ignored; every row gets the same refusal, whichever is chosen.
        getFrame().createModalDialog("Transactions cannot be edited");
    }

    @Override
    protected PersistentObjectTableColumnModel createTableColumnModel() {
        final PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(getObjectClass());
        model.addColumn(new PersistentObjectTableColumn("transactionDate", "Date"));
        model.addColumn(new PersistentObjectTableColumn("account.accountCode", "Account Code"));
        model.addColumn(new PersistentObjectTableColumn("account.description", "Account Description"));
        model.addColumn(new PersistentObjectTableColumn("account.type", "Account Type"));
        model.addColumn(new PersistentObjectTableColumn("amount", "Amount"));
        model.addColumn(new PersistentObjectTableColumn("tableName", "Source"));
        return model;
    }

    @Override
    public FindProperties getFindProperties() {
        // If the constructor throws, null is returned; if an add throws, the fields added before
        // it are still returned.
        FindProperties props = null;
        try {
            props = new FindProperties(getObjectClass());
            props.add("account.accountCode", "Account Code");
            props.add("transactionDate", "Date");
            props.add("amount", "Amount");
            props.add("tableName", "Source");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return props;
    }

    @Override
    public List<String> getReportableEntities() {
        // The entity name comes from the context's mapping, so reports are offered only for the
        // entity that AccountTransaction maps to.
        final String transaction = getContext().getEntityResolver().lookupObjEntity(AccountTransaction.class).getName();
        return Arrays.asList(transaction);
    }

    @Override
    public Expression getReportsQualifier() {
        // The parent's qualifier is kept and narrowed further: any report whose keyCode equals
        // this exact value is left out.
        return super.getReportsQualifier().andExp(ExpressionFactory.noMatchExp("keyCode", "ish.onCourse.prifitLossStatement"));
    }

    /**
    * Initialise the action objects of the ListController
    */
    @Override
    protected void initActions() {
        super.initActions(KeyCode.TRANSACTION);
    }

    @Override
    public void setQuickSearchText(String searchString) {
        // Each call replaces the whole find filter, so searching "12" keeps only transactions
        // whose account code begins with "12", such as "1200".
        setFindFilter(CommonExpressionFactory.createExpression(AccountTransaction.class, "account.accountCode", "STRING_BEGINS", searchString));
    }

    @Override
    protected void initCoreFilters() {
        final Expression invoiceLines = ExpressionFactory.matchExp("tableName", AccountTransactionType.INVOICE_LINE);
        final Expression paymentLines = ExpressionFactory.matchExp("tableName", AccountTransactionType.PAYMENT_IN_LINE)
                .orExp(ExpressionFactory.matchExp("tableName", AccountTransactionType.PAYMENT_OUT_LINE));
        // "Other" is built as neither invoice nor payment, so it stays the complement of the first
        // two filters if their source types change.
        final Expression other = invoiceLines.notExp().andExp(paymentLines.notExp());

        addCustomSearchNode(new SearchTreeNode("Invoices", invoiceLines), true);
        addCustomSearchNode(new SearchTreeNode("Payments", paymentLines), true);
        addCustomSearchNode(new SearchTreeNode("Other", other), false);
    }

    @Override
    public ViewController newRecord() {
        // Null is returned because the journal entry is opened by the controller manager, not by a
        // view controller handed back here.
        AngelApp.application().controllerManager().createNewGLJournalEntry();
        return null;
    }

}
