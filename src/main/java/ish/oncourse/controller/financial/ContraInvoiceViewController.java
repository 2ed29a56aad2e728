/*
 * Settles a credit taken as the negated amount owing of the edited invoice against the contact's
 * owing invoices, using one CONTRA payment. init() creates that payment for the record's contact.
 * Each invoice selection event allocates or deallocates part of the payment against the chosen
 * invoice, then recomputes the payment amount from its lines and the credit still left. On commit
 * the record itself is allocated the negated payment amount, and the payment must net to zero
 * before the edit is saved and open invoice and payment-in lists are refreshed.
 */
package ish.oncourse.controller.financial;

import ish.common.types.KeyCode;
import ish.common.types.PaymentType;
import ish.event.AccessRightsChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.math.Money;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.cayenne.PaymentInLine;
import ish.oncourse.cayenne.PaymentLineInterface;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.entity.InvoiceListController;
import ish.oncourse.controller.entity.PaymentInListController;
import ish.oncourse.view.financial.ContraInvoiceView;
import ish.util.InvoiceUtil;
import ish.util.MoneyFormatter;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.ProgressComponent;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.text.DefaultFormatter;

import org.apache.cayenne.PersistenceState;

public class ContraInvoiceViewController extends EditController<Invoice> {
	
	public static final String OWING_INVOICES = "owing_invoices";
	public static final String AMOUNT_LEFT_PROPERTY = "amount_left";
	public static final String CREDIT_AMOUNT_MESSAGE = "credit_amount_message"; 
		
	/**
	 * New CONTRA payment created in init() in the editing context; invoice allocations add its
	 * lines.
	 */
	private PaymentIn payment;

	/**
	 * Tracks the payment lines allocated to and deallocated from the payment.
	 */
	private List<PaymentLineInterface> paymentInLines = new ArrayList<PaymentLineInterface>();
	
	/**
	 * Constructor of a contra invoice controller.
	 * 
	 * @param parent
	 *            parent controller
	 * @param context
	 *            the context this entity will modify in
	 * @param record
	 *            the record to operate upon
	 * @param isModal
	 *            true if the dialog should be modal
	 */
	public ContraInvoiceViewController(ViewController parent, CayenneContext context,Invoice record, boolean isModal) {
		super(parent, context, record, isModal);
	}
	
	/**
	 * The payment is created before any view work because reading AMOUNT_LEFT_PROPERTY, as
	 * updateView() causes, needs its amount.
	 */
	@Override
    public void init()
    {
        keyCode = KeyCode.INVOICE;
		payment = (PaymentIn)((org.apache.cayenne.CayenneContext)getContext()).newObject(PaymentIn.class);
		payment.setType(PaymentType.CONTRA);
		payment.setPayer(getRecord().getContact_2());
		setViewPanel(new ContraInvoiceView(this), "CONTROL_PANEL_EDIT");
        setValueForKey("contact", getRecord().getContact_2());
        setValueForKey(OWING_INVOICES, getRecord().getContact_2().getOwingInvoices());

        super.init();
        updateView();
    }
	
	
	/**
	 * Fires relevant events for updating the view.
	 */
	private void updateView() {
		fireEvent(new CustomValueChangeEvent(this, "contact"));
		fireEvent(new AccessRightsChangeEvent(this, "contact", 1));
		fireEvent(new CustomValueChangeEvent(this, OWING_INVOICES));
		fireEvent(new CustomValueChangeEvent(this,AMOUNT_LEFT_PROPERTY));
	}
	
	public DefaultFormatter getFormatterForKey(String key)
    {
        if ("amount".equals(key))
        	return MoneyFormatter.getInstance();
        else if (AMOUNT_LEFT_PROPERTY.equals(key))
        	return MoneyFormatter.getInstance();
        return super.getFormatterForKey(key);
    }
    
    /**
     * OWING_INVOICES and AMOUNT_LEFT_PROPERTY are computed on every read, so anything stored under
     * them with setValueForKey is never returned here.
     */
    public Object getValueForKey(String key)
    {
        if (OWING_INVOICES.equals(key))
        {
        	return getRecord().getContact_2().getOwingInvoices();
        }
        else if(AMOUNT_LEFT_PROPERTY.equals(key))
        {
        	// Credit still free is the negated amount owing minus the payment so far, e.g. owing
        	// -100 with a payment of 30 gives 70.
        	return ((Money)getRecord().getAmountOwing().negate()).subtract
        		((Money)getPayment().getAmount());
        } 
        else if(CREDIT_AMOUNT_MESSAGE.equals(key)) 
        {
        	return "Please choose one or more invoices to contra against the credit note for a total value of " + 
        			getRecord().getAmountOwing().negate();
        }
        return super.getValueForKey(key);
    }
    
    public void propertyChange(PropertyChangeEvent evt)
    {
    	// The event's new value is the clicked invoice; its to-be-paid amount and the credit left
    	// choose what happens.
    	if ("SELECT_RECORD_ACTION".equals(evt.getPropertyName()))
		{
			Invoice inv = (Invoice)evt.getNewValue();
            
            Money toBePaid = (Money) inv.getValueForKey("invoice_to_be_paid_property");
            Money amountLeft = (Money) getValueForKey(AMOUNT_LEFT_PROPERTY);
            
            // With nothing to pay and no credit left, the click is refused and nothing changes.
            if (toBePaid.isZero() && amountLeft.isZero()) {
            	getFrame().createModalDialog("There is no more money to allocate, unselect some other invoice first");
            	return;
            } else {
            	// An invoice with nothing yet to pay receives the whole credit left. An unselected
            	// invoice with an amount to pay receives that amount. Any other case, such as a
            	// selected invoice with something to pay, has its allocation removed.
            	if(toBePaid.isZero() && amountLeft.isGreaterThan(Money.ZERO)) {
            		InvoiceUtil.invoiceAllocate(inv,amountLeft,getPayment(),paymentInLines);
            	} else if(!inv.getIsSelected() && toBePaid.isGreaterThan(Money.ZERO) && amountLeft.isGreaterThan(Money.ZERO)) {
            		InvoiceUtil.invoiceAllocate(inv,toBePaid,getPayment(),paymentInLines);
            	} else {
            		InvoiceUtil.invoiceDeallocate(inv,getPayment(),paymentInLines);
            	} 
            } 
            // Refresh order matters: first the invoice's owing, then the payment total from its
            // lines, then the credit left, which depends on that total.
            inv.updateAmountOwing();
            updatePaymentAmount();
            
            setValueForKey(AMOUNT_LEFT_PROPERTY, ((Money)getRecord().getAmountOwing().negate()).subtract
            		((Money)getPayment().getAmount()));
        	
            fireEvent(new CustomValueChangeEvent(this,OWING_INVOICES));
            fireEvent(new CustomValueChangeEvent(this,AMOUNT_LEFT_PROPERTY));
            
        	processValidation();
		} else {
			super.propertyChange(evt);
		}
    }
    
	@Override
	public String getEntityName() {
		return "Contra Invoice";
	}
	
	@Override
	public String getRecordDescription() {
		return "";
	}
	
	private PaymentIn getPayment() {
		return payment;
	}
	
	/**
	 * The payment amount is the sum of all its lines, so it follows every allocation change.
	 */
	private void updatePaymentAmount() {
		
		Money sum = Money.ZERO;
		
		for (PaymentInLine pil : getPayment().getPaymentInLines()) {
			sum = sum.add(pil.getAmount());
		}
	
		getPayment().setAmount(sum);
	}
	
	public boolean commitChanges(boolean disposeFrameAfterCommit,ProgressComponent progressBar) {
		
		// The record takes the negated payment amount, e.g. invoice lines of 40 and 30 make the
		// payment 70 and the credit note is allocated -70. After re-summing, the amount must be
		// zero or the commit is refused before anything is saved.
		InvoiceUtil.invoiceAllocate(getRecord(),getPayment().getAmount().negate(),getPayment(),paymentInLines);
			
		updatePaymentAmount();
		
		if(!getPayment().getAmount().isZero()) {
			getFrame().createModalDialog("Error during contra operation: invoces are not matching.");
			return false;
		}
		
		boolean success = super.commitChanges(disposeFrameAfterCommit, progressBar);
		
		// After a successful save, every open invoice list and payment-in list is reloaded.
		if(success) {
			List<ListController<? extends PersistentObject>> controllers = new Vector<ListController<? extends PersistentObject>>();
			controllers.addAll(controllerManager().getListControllersOfType(InvoiceListController.class));
			controllers.addAll(controllerManager().getListControllersOfType(PaymentInListController.class));
			for(ListController<? extends PersistentObject> lc : controllers) {
				lc.updateList();
			}
		}
		return success;
	}

	@Override
	public ValidationResult performLocalValidation() {
		ValidationResult validationResult = super.performLocalValidation();
		
		// A payment with no lines fails validation.
		if (getPayment().getPaymentInLines() == null || getPayment().getPaymentInLines().size() == 0) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, "paymentInLines",
					"There are no invoices selected."));
		} 
		
		Money paymentInLinesSum = Money.ZERO;

		// Lines in the DELETED state are left out of the sum.
		for (PaymentInLine pinline : getPayment().getPaymentInLines()) {
			if(pinline.getPersistenceState() != PersistenceState.DELETED) {
				paymentInLinesSum = paymentInLinesSum.add(pinline.getAmount());
			}
		}
		
		// The lines must add up to the payment amount; any difference adds the same failure to
		// both the lines and the amount field.
		Money total = paymentInLinesSum.add(getPayment().getAmount().negate());
		if(total.compareTo(Money.ZERO) != 0) {
			validationResult.addFailure(ValidationFailure.validationFailure(this,"paymentInLines","The payment total does not match the allocated amount."));
			validationResult.addFailure(ValidationFailure.validationFailure(this, "amount","The payment total does not match the allocated amount."));
		}
		
        return validationResult;
    }
}
