package ish.oncourse;

/**
 * The mode the client was deployed in, read at start from the system property applicationDeployMode.
 */
public enum LoginType {
	/** The ordinary desktop installation. */
	STANDARD
}
