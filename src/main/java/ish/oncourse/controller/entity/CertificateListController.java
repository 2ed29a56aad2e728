/*
 * List screen controller for Certificate records. It defines the table columns, the extra find
 * fields, a quick search on the student's last name, and a cog-menu action that opens the revoking
 * dialog for the highlighted rows. The static prepareCertificatesToPrint checks certificates
 * before printing and stamps printedOn in a separate context, committing only when every
 * certificate passes.
 */
package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.common.types.OutcomeStatus;
import ish.oncourse.ContextManager;
import ish.oncourse.actions.IActionStrategy;
import ish.oncourse.actions.PermissibleAction;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Certificate;
import ish.oncourse.cayenne.Outcome;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.ListController;
import ish.persistence.CommonExpressionFactory;
import ish.print.PrintableObject;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JMenuItem;

/**
 * CertificateListController
 */
public class CertificateListController extends ListController<Certificate> {
    /**
     * @see ish.oncourse.controller.ListController#ListController(Class<T>, CayenneContext, boolean, boolean, boolean, SavedFind)
     */
    public CertificateListController(CayenneContext context, SavedFind savedFind) {
        super(Certificate.class, context, true, true, true, savedFind);
    }

    /**
     * @see ish.oncourse.controller.ListController#ListController(java.lang.Class, boolean, boolean, boolean)
     */
    public CertificateListController() {
        super(Certificate.class, true, true, true);

    }

	/**
	 * @return true if at least one record is highlighted and none of the highlighted was revoked
	 */
	private boolean canRevokeHightlightedCertificates() {
		
		// Returns true only when at least one row is highlighted and none of them has a revokedOn
		// date; one revoked certificate among five makes it false.
		boolean result = false;
		
		if (highlightedRecordsCount() > 0) {
			result = true;
			for (Certificate po : highlightedRecords()) {
				if (po.getRevokedOn() != null) {
					result = false;
				}
			}
		}
		return result;
	}

    /**
     * Adds the custom find properties for the certificate
     */
    public static FindProperties findProperties() {
        // If building the properties throws, the stack trace is printed and null is returned.
        FindProperties p = null;
        try {
            p = new FindProperties(Certificate.class);

            // add some additional fields for searching
            p.add("isQualification", "Is Full Qualification");
            p.add("qualification.nationalCode", "Qualification code");
            p.add("qualification.level", "Qualification level");
            p.add("qualification.title", "Qualification title");
            p.add("certificateNumber", "Certificate number");
            p.add("createdOn", "Date created");
            p.add("printedOn", "Date printed");
            p.add("revokedOn", "Revoked on");
            p.add("studentFirstName", "Student first name");
            p.add("studentLastName", "Student last name");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return p;
    }


    /**
     * @see ish.oncourse.controller.ViewController#getCogMenuItems()
     */
    @Override
    public List<JMenuItem> getCogMenuItems() {
        final List<JMenuItem> cogItems = new ArrayList<JMenuItem>();
        
        // The count drives the label, giving "Revoke 1 certificate" or "Revoke 3 certificates".
        // The item is enabled only when no highlighted certificate is already revoked.
        int count = highlightedRecordsCount();
        
        CogItem cogItem = new CogItem(new IActionStrategy() {
            @Override
            public void execute(EventObject e) {
                revokeHighlightedCertificates();
            }
        }, null);
        
        cogItem.setEnabled(count > 0 && canRevokeHightlightedCertificates());        
        cogItem.setText("Revoke " + count + " certificate" + ((count == 1) ? "" : "s"));
        cogItems.add(cogItem);

        // Each non-null item has its action's name set to the item text and this controller added
        // as its listener.
        for (JMenuItem menuItem : cogItems) {
            if (menuItem != null) {
                ((PermissibleAction) menuItem.getAction()).setName(menuItem.getText());
                menuItem.addActionListener(this);
            }
        }

        return cogItems;
    }
    
    

    /**
     * @see ish.oncourse.controller.ListController#getPrefetches()
     */
    @Override
    protected String[] getPrefetches() {
        // Prefetches the relationships that the table columns read, so rows do not fetch them one
        // at a time.
        return new String[]{"qualification", "student", "student.contact"};
    }

    /**
     * Just new default table model that adds certain columns.
     */
    @Override
    protected PersistentObjectTableColumnModel createTableColumnModel() {
        PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(getObjectClass());
        model.addColumn(new PersistentObjectTableColumn("student.contact.firstName", "Student first name"));
        model.addColumn(new PersistentObjectTableColumn("student.contact.lastName", "Student last name"));
        model.addColumn(new PersistentObjectTableColumn("isQualification", "Is Full Qualification"));
        model.addColumn(new PersistentObjectTableColumn("qualification.nationalCode", "Qualification code"));
        model.addColumn(new PersistentObjectTableColumn("qualification.level", "Qualification level"));
        model.addColumn(new PersistentObjectTableColumn("qualification.title", "Qualification title"));
        model.addColumn(new PersistentObjectTableColumn("certificateNumber", "Certificate number"));
        model.addColumn(new PersistentObjectTableColumn("createdOn", "Date created"));
        model.addColumn(new PersistentObjectTableColumn("printedOn", "Date printed"));

        return model;
    }
    

    /**
     * Overriden base method that returns custome find properties.
     *
     * @see ish.oncourse.controller.ListController#getFindProperties()
     */
    @Override
    public FindProperties getFindProperties() {
        return findProperties();
    }
    
    /**
     * @see ish.oncourse.controller.ListController#getReportableEntities()
     */
    @Override
    public List<String> getReportableEntities() {
        // The reportable entity name comes from the Cayenne entity resolver for Certificate.
        String entityName = getContext().getEntityResolver().lookupObjEntity(getObjectClass()).getName();
        return Arrays.asList(new String[]{entityName});
    }    
    
	/**
	 * Executes marking the certificates as printed
	 * @param objects records to be printed
	 * @return error message, or null if all the certificates can be printed
	 */
	public static String prepareCertificatesToPrint(List<? extends PrintableObject> objects) {
		String result = null;
		// A dedicated context lets the printedOn changes be committed or rolled back without
		// touching the caller's objects.
		CayenneContext cc = ContextManager.getNewDedicatedContext();
		List<Certificate> certificatesToRefresh = new Vector<Certificate>();
		
		// Stops at the first error; objects that are not certificates are skipped.
		for (int i = 0; i < objects.size() && result == null; i++) {
			if (objects.get(i) instanceof Certificate) {
				Certificate po = (Certificate) objects.get(i);
				certificatesToRefresh.add(po);
				Certificate cert = (Certificate) cc.localObject(po);
				
				// A revoked certificate fails at once; the outcome check runs only when revocation
				// did not already fail.
				if (cert.getRevokedOn() != null) {
					result = "The certificate " + cert.getCertificateNumber() + " cannot be printed, it is revoked";
				}
				
				if (result == null) {
					for (Outcome outcome : cert.getOutcomes()) {
						// Any outcome whose status is STATUS_NOT_SET blocks printing.
						if (OutcomeStatus.STATUS_NOT_SET.equals(outcome.getStatus())) {
							result = "The certificate " + cert.getCertificateNumber() + " cannot be printed, not all the outcomes are set";
						}
					}	
				}
				
				// Also stamped on a certificate that failed; that change is discarded by the
				// rollback below.
				cert.setPrintedOn(new Date());
			}
		}
				
		// All or nothing: one failure rolls back every stamped date, otherwise they are all
		// committed together.
		if (result != null) {
			cc.rollbackChanges();
		} else {
			cc.commitChanges();
			// The caller's original objects are refreshed so they show the committed printedOn.
			for (Iterator iterator = certificatesToRefresh.iterator(); iterator.hasNext();) {
				PersistentObject po = (Certificate) iterator.next();
				// hollow, so the committed values are fetched again
				po.setPersistenceState(5);
				
			}			
		}
		
		return result;
	}   
	
	@Override
	protected void initActions() {
		// Actions are set up under the CERTIFICATE key code.
		super.initActions(KeyCode.CERTIFICATE);
	}	
	
    /**
     * Revoke selected certificates
     */
    private void revokeHighlightedCertificates() {
		// The dialog does its work from its constructor, so no reference to it is kept.
		new CertificateListRevokingDialogController(this);
	}   
    

	@Override
	public void setQuickSearchText(String searchString) {
		// Quick search matches certificates whose studentLastName begins with the typed text.
		setFindFilter(CommonExpressionFactory.createExpression(Certificate.class,
				"studentLastName", "STRING_BEGINS",
				searchString));
		
	}	
    
    
}
