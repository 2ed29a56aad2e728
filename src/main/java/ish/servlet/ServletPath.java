package ish.servlet;

/**
 * The paths, relative to the server address, at which the server answers the client.
 */
public enum ServletPath {

	/** Hessian endpoint of the remote data channel and of {@link SecureRemoteServiceInterface}, behind the login. */
	SECURE("/hessian/secure");

	private final String path;

	private ServletPath(String path) {
		// Clients append the path as it is to the server address.
		this.path = path;
	}

	/**
	 * @return the path, starting with a slash, to append to the server address
	 */
	public String path() {
		return path;
	}
}
