package ish.oncourse.cayenne;

import ish.common.types.AccountType;
import ish.common.types.TypesUtil;
import ish.oncourse.cayenne.glue._AccountTransaction;
import ish.oncourse.view.cell.TableCellRendererChoices;
import ish.oncourse.view.cell.TableCellRendererDateTime;
import ish.validation.ValidationFailure;

import java.util.Collections;
import java.util.Set;

import javax.swing.table.TableCellRenderer;

import org.apache.cayenne.validation.ValidationResult;
import org.apache.log4j.Logger;

/**
 * Business logic class. (See _AccountTransaction for additional details.) 
 * 
 * 
 *
 */
public class AccountTransaction extends _AccountTransaction implements AccountTransactionInterface {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(AccountTransaction.class);

	public final static Set<String>	allPropertyKeys = Collections.unmodifiableSet(AccountTransaction._PropertyKeys);

	
	/**
	 * Skips validation already performed for this object, otherwise runs the standard validation.
	 * 
	 *@see org.apache.cayenne.validation.Validatable#validateForSave(org.apache.cayenne.validation.ValidationResult)
	 */
	@Override
	public void validateForSave(ValidationResult result) {
		// Skips checks already run for this object in the same result; otherwise only the standard
		// validation applies.
		if (result instanceof ish.validation.ValidationResult && ((ish.validation.ValidationResult)result).isValidated(this, AccountTransaction.class))
			return;

		super.validateForSave(result);

	}

	/**
	 * This is extended to stop the user from being able to delete this entity. If users can delete these records, 
	 * the data becomes inconsistent because the <i>invariant</i> property of these objects is lost. 
	 */
	@Override
	public void validateForDelete(ValidationResult result) {
		super.validateForDelete(result);
		
		// Delete always fails. The new Exception records the stack trace of the attempt in the
		// log.
		result.addFailure(ValidationFailure.validationFailure(this, "foreignRecordId", "The transaction is not to be deleted on client."));		
		logger.error("The transaction is not to be deleted on client.", new Exception());
	}

	
	@Override
	public void onEntityCreation() {
		// if we are here, this is clearly a new object
		super.onEntityCreation();
	}
	
	@Override
	public void onEntityModification() {
		super.onEntityModification();		
	}

    /**
     * Method that provides the Table pane with an appropriate cell renderer.
     * 
     * @see javax.swing.table.TableCellRenderer
     * 
     * @param key
     *            String path to the property
     * @return TableCellRenderer to use
     */
    public static TableCellRenderer getDefaultRendererForKey(String key) {

        // Both timestamp columns use the date-time renderer.
        if ("createdOn".equals(key) || "transactionDate".equals(key)) {
            return new TableCellRendererDateTime();
        }

        // The account type column shows the names from the type choices map instead of raw values.
        if ("account.type".equals(key))
            return new TableCellRendererChoices(TypesUtil
                    .getValuesAsMap(AccountType.class));

        // Other keys get null, so the table falls back to its own default renderer.
        return null;
    }
	
    public void setAccount (AccountInterface accountInterface) {
        // Any implementation other than Account throws ClassCastException here.
        setAccount((Account) accountInterface);
    }
}
