package ish.export;

import java.io.Serializable;

/**
 * The output of an export: the bytes of the file produced by the template. Sent by the server.
 */
public class ExportResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private byte[] result;

	/**
	 * @return the content of the exported file
	 */
	public byte[] getResult() {
		return result;
	}

	public void setResult(byte[] result) {
		// The array is kept as given, not copied, so later changes made by the caller show
		// through.
		this.result = result;
	}
}
