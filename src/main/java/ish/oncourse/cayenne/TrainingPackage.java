package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._TrainingPackage;

import java.util.Set;

/**
 * A national training package, holding qualifications and modules.
 */
public class TrainingPackage extends _TrainingPackage {

	private static final long serialVersionUID = 1L;

	/**
	 * The generated key set is used as is; no computed keys are added here.
	 */
	public static final Set<String> allPropertyKeys = _PropertyKeys;
}
