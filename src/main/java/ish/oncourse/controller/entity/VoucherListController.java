/*
 * Lists vouchers stored as ProductItem rows with type 3. It supplies table columns, find fields, a
 * quick search on the redeemable contact's last name, and Active, Expired and Redeemed side
 * filters. The cog menu offers resending voucher codes by email for highlighted rows and
 * cancelling one active voucher. Resending posts a background job that sends one message request
 * to the server. Cancelling opens VoucherCancellationController in a new dedicated context.
 */
package ish.oncourse.controller.entity;

import foxtrot.Job;
import foxtrot.Worker;

import ish.common.types.KeyCode;
import ish.common.types.MessageType;
import ish.common.types.ProductStatus;
import ish.messaging.MessageParameter;
import ish.oncourse.ContextManager;
import ish.oncourse.PreferenceController;
import ish.oncourse.actions.IActionStrategy;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.Voucher;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.searchtree.SearchTreeNode;
import ish.persistence.CommonExpressionFactory;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.components.ProgressComponent;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import javax.swing.JMenuItem;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;

/**
 * List controller for vouchers
 */
public class VoucherListController extends ListController<Voucher> {

	/**
	 * Static so find fields can be built without a list instance; getFindProperties returns a new
	 * set on each call.
	 */
	public static FindProperties findProperties() {
		FindProperties p = null;
		p = new FindProperties<Voucher>(Voucher.class);
		p.add("expiryDate");
		p.add("createdOn");
		p.add("redeemableBy.lastName", "Redeemable by last name");
		p.add("redeemableBy.firstName", "Redeemable by first name");
		p.add("product.name", "Voucher name");

		return p;
	}

	public VoucherListController(CayenneContext context, SavedFind sf) {
		super(Voucher.class, context, false, true, false, sf);
	}

	/**
	 * Constructor for top level list
	 */
	public VoucherListController() {
		super(Voucher.class, false, true, false);
	}

	@Override
	protected PersistentObjectTableColumnModel createTableColumnModel() {
		PersistentObjectTableColumnModel model =
			new PersistentObjectTableColumnModel(getObjectClass());

		model.addColumn(
				new PersistentObjectTableColumn("source",
						"Source"));
		model.addColumn(new PersistentObjectTableColumn(
				"product.sku", "SKU"));
		model.addColumn(new PersistentObjectTableColumn(
				"product.name", "Name"));

		model.addColumn(new PersistentObjectTableColumn(
				"expiryDate", "Expires"));

		model.addColumn(new PersistentObjectTableColumn("status_string",
				"Status"));
		model.addColumn(new PersistentObjectTableColumn("invoiceLine.invoice.contact.full_name",
				"Purchased by"));
		model.addColumn(new PersistentObjectTableColumn(
				"redeemableBy.full_name", "Redeemable by"));

		model.addColumn(new PersistentObjectTableColumn("value_remaining_string",
				"Value remaining"));
		return model;
	}

	@Override
	public void setQuickSearchText(String searchString) {
		// Quick search matches vouchers whose redeemable contact's last name begins with the typed
		// text.
		setFindFilter(CommonExpressionFactory.createExpression(Voucher.class,
				"redeemableBy.lastName",
				"STRING_BEGINS", searchString));
	}

	@Override
	public FindProperties getFindProperties() {
		return findProperties();
	}

	@Override
	protected void initActions() {
		super.initActions(KeyCode.PRODUCT);
	}

	@Override
	protected void initCoreFilters() {
		// Active and Expired both need ACTIVE status and split on the midnight boundary computed
		// from now. For example, a voucher expiring on the boundary date falls under Active, and
		// one expiring the day before falls under Expired.
		Expression activeExp = ExpressionFactory.matchExp(
				"status", ProductStatus.ACTIVE).andExp(ExpressionFactory
						.greaterOrEqualExp("expiryDate",
								CommonExpressionFactory.previousMidnight(new Date())));

		Expression expiredExp = ExpressionFactory.matchExp(
				"status", ProductStatus.ACTIVE).andExp(ExpressionFactory
						.lessExp("expiryDate",
								CommonExpressionFactory.previousMidnight(new Date())));

		// Redeemed is filtered by status alone, with no date condition.
		Expression redeemedExp = ExpressionFactory.matchExp(
				"status", ProductStatus.REDEEMED);

		SearchTreeNode activeNode = new SearchTreeNode("Active", activeExp);
		// The Active node is added with true and the other two with false.
		addCustomSearchNode(activeNode, true);

		SearchTreeNode expiredNode = new SearchTreeNode("Expired", expiredExp);
		addCustomSearchNode(expiredNode, false);

		SearchTreeNode redeemedNode = new SearchTreeNode("Redeemed", redeemedExp);
		addCustomSearchNode(redeemedNode, false);
	}

	@Override
	public Expression getBaseQueryFilter() {
		return ExpressionFactory.matchExp("type", 3);
	}

	@Override
	protected String getNameOfDbEntity() {
		return "ProductItem";
	}

	@Override
	public List<JMenuItem> getCogMenuItems() {

		List<JMenuItem> cogItems = new ArrayList<JMenuItem>();
		int count = highlightedRecordsCount();

		CogItem cog2 = new CogItem(new IActionStrategy() {
			public void execute(EventObject e) {
				resendVoucherPurchaseConfirmations();
			}
		}, null);
		// Resend needs at least one highlighted row, and the label becomes plural when more than
		// one is highlighted.
		cog2.setEnabled(count > 0);
		cog2.setText("Resend voucher code" + (count > 1 ? "s" : "") + " by email");
		cogItems.add(cog2);

		CogItem cancelCog = new CogItem(new IActionStrategy() {
			public void execute(EventObject e) {
				cancelVoucher();
			}
		}, null);
		// Cancel is enabled only for exactly one highlighted row, matching the check inside
		// cancelVoucher.
		cancelCog.setEnabled(count == 1);
		cancelCog.setText("Cancel voucher");
		cogItems.add(cancelCog);

		return cogItems;
	}

	public void resendVoucherPurchaseConfirmations() {
		highlightedRecords();

		final ProgressComponent progressBar = ProgressComponent.createProgressOverlay(getFrame(), false);
		// Worker.post runs the job on a worker thread and returns once it ends. The progress
		// overlay is disposed in the finally block on every path through the try.
		Worker.post(new Job() {
			public Object run() {
				if (!PreferenceController.getController().hasEmailBeenConfigured()) {
					getFrame().createModalDialog("Error sending enrolment confirmations: email preferences have not been specified.");
					return null;
				}

				progressBar.setProgress(0, "Creating confirmations");

				try {

					MessageParameter param = new MessageParameter();
					param.setEntity(getEntityName());
					param.setMessageType(MessageType.EMAIL);
					// The message is sent on behalf of the logged-in user.
					param.setUserId(LoginController.getCurrentUser().getId());

					// Each voucher is paired with the contact on its purchase invoice, which
					// becomes that email's recipient.
					for (Voucher enrollment : highlightedRecords()) {
						param.add(enrollment.getId(), enrollment.getInvoiceLine().getInvoice().getContact().getId());
					}

					// A single server call sends the whole batch; its boolean result selects the
					// success or failure dialog.
					boolean result = ContextManager.getServerSecureProxy().sendMessage(param);

					progressBar.setText(" Refreshing lists ...");


					progressBar.setText("Saving changes ...");

					if (result) {
						getFrame().createModalDialog("Enrolment confirmations sent.");
					} else {
						getFrame().createModalDialog("Email sending failed.");
					}
				} catch (IllegalStateException e) {
					getFrame().createModalDialog("Error during the sending enrolment confirmations: "
							+ e.getMessage());
					return null;
				} finally {
					progressBar.dispose();
				}

				return null;
			}
		});
	}

	/**
	 * cancel one voucher
	 */
	private void cancelVoucher() {

		// The count is checked again because this method is public to the menu strategy, and it
		// does nothing unless exactly one row is highlighted.
		if (highlightedRecordsCount() == 1) {
			Voucher voucherToCancel = highlightedRecords().get(0);
			if (ProductStatus.ACTIVE.equals(voucherToCancel.getStatus())) {
				// The cancellation dialog gets its own fresh context, and its constructor brings
				// the voucher into that context.
				new VoucherCancellationController(thisController(), ContextManager.getNewDedicatedContext(), highlightedRecords().get(0));
			} else {
				getFrame().createModalDialog("Selected voucher is not active.");
			}
		}
	}

}
