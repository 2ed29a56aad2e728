package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._CertificateAttachmentRelation;

import java.util.Set;

/**
 * Links an attachment to a Certificate. The identifier is the simple class name "Certificate".
 */
public class CertificateAttachmentRelation extends _CertificateAttachmentRelation {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PropertyKeys;

	@Override
	public Attachable getAttachedRelation() {
		return getAttachedCertificate();
	}

	@Override
	public void setAttachedRelation(Attachable relation) {
		// Any other Attachable throws ClassCastException.
		setAttachedCertificate((Certificate) relation);
	}

	@Override
	public String getEntityIdentifier() {
		// Follows the class name, so renaming Certificate changes the identifier.
		return Certificate.class.getSimpleName();
	}
}
