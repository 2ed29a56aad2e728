package ish.oncourse.entity.services;

import ish.oncourse.cayenne.StudentConcession;
import ish.persistence.CommonExpressionFactory;

import java.util.Date;

/**
 * Validity of a student's concession. Injected into StudentConcession.
 */
public class StudentConcessionService {

	/**
	 * @return true if the concession has no expiry date or expires today or later
	 */
	public boolean isNotExpired(StudentConcession concession) {
		Date expiresOn = concession.getExpiresOn();
		// Comparing against last midnight means a concession expiring at any time today still
		// counts as not expired.
		return expiresOn == null || !expiresOn.before(CommonExpressionFactory.previousMidnight(new Date()));
	}
}
