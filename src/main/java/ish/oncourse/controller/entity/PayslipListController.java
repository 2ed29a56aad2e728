/*
 * Lists payslips and offers three cog-menu actions on the highlighted rows: mark completed, mark
 * approved and finalise. Each action copies the highlighted payslips into a new dedicated context,
 * changes only those that qualify, and commits and reloads the list only when something changed.
 * Deletion is refused while any highlighted payslip is finalised or approved. Quick search matches
 * the start of the contact's last name.
 */
package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.common.types.PayslipStatus;
import ish.oncourse.ContextManager;
import ish.oncourse.actions.IActionStrategy;
import ish.oncourse.actions.PermissibleAction;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Payslip;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.controller.ListController;
import ish.persistence.CommonExpressionFactory;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import javax.swing.JMenuItem;

import org.apache.log4j.Logger;

public class PayslipListController extends ListController<Payslip>
{
	private static final Logger logger = Logger.getLogger(PayslipListController.class);


	public PayslipListController(CayenneContext context, SavedFind sf)
	{
		super(Payslip.class, context, true, true, true, sf);
	}

	public PayslipListController()
	{
		super(Payslip.class, true, true, true);
	}

	private void finalisePayslips() 
	{
		// Finalises every highlighted payslip not already finalised, whatever its status.
		List<Payslip> records = highlightedRecords();
		if (records != null) {
			CayenneContext tempContext = ContextManager.getNewDedicatedContext();
			for (Payslip payslip : records) {
				Payslip localPayslip = (Payslip) tempContext.localObject(payslip);
				if (!localPayslip.getIsFinalised()) {
					localPayslip.setIsFinalised(true);
				}
			}

			// When nothing qualified, for example when all highlighted payslips were already
			// finalised, both the commit and the reload are skipped.
			if (tempContext.hasChanges()) {
				tempContext.commitChanges();
				updateList();
			}
		}
	}

	private void approvePayslips()
	{
		// Sets APPROVED on each highlighted payslip that is not finalised, replacing any earlier
		// status.
		List<Payslip> records = highlightedRecords();
		if (records != null) {
			CayenneContext tempContext = ContextManager.getNewDedicatedContext();
			for (Payslip payslip : records) {
				Payslip localPayslip = (Payslip) tempContext.localObject(payslip);
				if (!localPayslip.getIsFinalised()) {
					localPayslip.setStatus(PayslipStatus.APPROVED);
				}
			}

			if (tempContext.hasChanges()) {
				tempContext.commitChanges();
				updateList();
			}
		}
	}

	private void completePayslips()
	{
		List<Payslip> records = highlightedRecords();
		if (records != null) {
			CayenneContext tempContext = ContextManager.getNewDedicatedContext();
			for (Payslip payslip : records) {
				Payslip localPayslip = (Payslip) tempContext.localObject(payslip);
				// Sets COMPLETED only on payslips that are neither finalised nor approved.
				if (!localPayslip.getIsFinalised() && !localPayslip.getIsApproved()) {
					localPayslip.setStatus(PayslipStatus.COMPLETED);
				}
			}

			if (tempContext.hasChanges()) {
				tempContext.commitChanges();
				updateList();
			}
		}
	}

	@Override
	public List<JMenuItem> getCogMenuItems()
	{
		List<JMenuItem> cogItems = new ArrayList<JMenuItem>();
		final int count = highlightedRecordsCount();

		// The counts come from the status field. For example, three highlighted payslips with
		// statuses FINALISED, APPROVED and something else give countToApprove 2 and
		// countToComplete 1.
		int countToComplete = 0;
		int countToApprove = 0;
		for (Payslip p : highlightedRecords()) {
			if (!PayslipStatus.FINALISED.equals(p.getStatus())) {
				countToApprove++;
				if (!PayslipStatus.APPROVED.equals(p.getStatus())) {
					countToComplete++;
				}
			}
		}

		CogItem cogItemComplete = new CogItem(new IActionStrategy() {
			public void execute(EventObject e)
			{
				completePayslips();
			}
		}, null);
		cogItemComplete.setEnabled(countToComplete > 0);
		// The label uses the full highlighted count, not the number that qualify. A count of 0 or
		// 1 gives "tutor pay", and 2 gives "tutor pays".
		cogItemComplete.setText("Mark " + count + " tutor pay" + (count <= 1 ? "" : "s") + " as completed");
		cogItems.add(cogItemComplete);

		CogItem cogItemApprove = new CogItem(new IActionStrategy() {
			public void execute(EventObject e)
			{
				approvePayslips();
			}
		}, null);
		cogItemApprove.setEnabled(countToApprove > 0);
		cogItemApprove.setText("Mark " + count + " tutor pay" + (count <= 1 ? "" : "s") + " as approved");
		cogItems.add(cogItemApprove);
		
		CogItem cogItemfinalise = new CogItem(new IActionStrategy() {
			public void execute(EventObject e)
			{
				finalisePayslips();
			}
		}, null);
		// Finalise is enabled whenever at least one row is highlighted.
		cogItemfinalise.setEnabled(count > 0);
		cogItemfinalise.setText("Finalise " + count + " tutor pay" + (count <= 1 ? "" : "s"));
		cogItems.add(cogItemfinalise);
		
		

		// Each item's action is named after its menu text, and this controller is added as a
		// listener. The cast assumes every item carries a PermissibleAction.
		for (JMenuItem menuItem : cogItems) {
			if (menuItem != null) {
				((PermissibleAction) menuItem.getAction()).setName(menuItem.getText());
				menuItem.addActionListener(this);
			}
		}

		return cogItems;
	}

	@Override
	protected String[] getPrefetches()
	{
		// Loads each payslip's paylines as part of the list query.
		return new String[]{"paylines"};
	}

	@Override
	protected PersistentObjectTableColumnModel createTableColumnModel()
	{
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(getObjectClass());

		model.addColumn(new PersistentObjectTableColumn("contact.full_name", "Name"));
		model.addColumn(new PersistentObjectTableColumn("createdOn", "Created"));
		model.addColumn(new PersistentObjectTableColumn("status", "Status"));
		// Sorts on the second column, Created.
		model.setSortColumn(1, true);

		return model;
	}

	public static FindProperties findProperties()
	{
		FindProperties p = new FindProperties<Payslip>(Payslip.class);
		p.add("createdOn");
		p.add("status");
		p.add("contact.lastName");
		return p;
	}

	/**
	 * @see ish.oncourse.controller.ListController#canDeleteHighlightedRecords()
	 */
	public boolean canDeleteHighlightedRecords()
	{
		boolean allowDelete = true;
		// A single finalised or approved payslip blocks deletion of the whole selection; the
		// superclass check must also pass.
		for (Payslip p : highlightedRecords())
		{
			if (p.getIsFinalised() || p.getIsApproved()) {
				allowDelete = false;
			}
		}

		return super.canDeleteHighlightedRecords() && allowDelete;
	}

	public FindProperties getFindProperties()
	{
		return findProperties();
	}

    @Override
    public List<String> getReportableEntities() {
        // Unlike payments out, only the Payslip entity itself is offered to reports.
        String entityName = getContext().getEntityResolver().lookupObjEntity(getObjectClass()).getName();
        return Arrays.asList(entityName);
    }

	@Override
	protected void initActions()
	{
		super.initActions(KeyCode.PAYSLIP);
	}
	
	/**
	 * Filters the list to payslips whose contact's last name begins with the given text.
	 */
	public void setQuickSearchText(String searchString)
	{
		setFindFilter(CommonExpressionFactory.createExpression(Payslip.class, "contact.lastName", "STRING_BEGINS", searchString));
	}
}
