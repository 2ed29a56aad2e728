package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._InvoiceAttachmentRelation;

import java.util.Set;

/**
 * Links an attachment to a Invoice. The identifier is the simple class name "Invoice".
 */
public class InvoiceAttachmentRelation extends _InvoiceAttachmentRelation {

	private static final long serialVersionUID = 1L;

	/**
	 * Exposes the generated property keys unchanged; no computed keys are added.
	 */
	public static final Set<String> allPropertyKeys = _PropertyKeys;

	@Override
	public Attachable getAttachedRelation() {
		return getAttachedInvoice();
	}

	@Override
	public void setAttachedRelation(Attachable relation) {
		// Throws ClassCastException unless the relation is an Invoice.
		setAttachedInvoice((Invoice) relation);
	}

	@Override
	public String getEntityIdentifier() {
		// The identifier is the simple class name, so renaming Invoice changes it.
		return Invoice.class.getSimpleName();
	}
}
