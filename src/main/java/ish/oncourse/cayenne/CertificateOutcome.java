/*
 * Adds nothing to its generated base except a serial version and the property key set, exposed
 * unchanged.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._CertificateOutcome;

import java.util.Set;

/**
 * Puts an outcome on a certificate.
 */
public class CertificateOutcome extends _CertificateOutcome {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PropertyKeys;
}
